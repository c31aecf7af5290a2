/*
 * Shows the commentary for a writing question. The item arrives in the arguments under "data";
 * onCreateView binds the views and wires two tabs, and setData fills the instruction, the question
 * body and both answer texts. The first tab shows the model text from explanation and the second
 * the user's own answer from userInputAnswer; each tab click swaps which of the two is visible.
 */
package com.pelvirel.app.ui.topik;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseFragment;
import com.pelvirel.app.base.dao.TopikExplanItemDao;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.utils.ImageLoadUtil;

/**
 * 퀴즈 해설 디테일_B - 쓰기 문제
 */
public class TopikCommentary_ViewFragment_B extends BaseFragment {

	private View _view;
	private TopikExplanItemDao mDao;

	// 지시사항
	private TextView tv_instruction;

	// 문제
	private TextView tv_content;
	private RelativeLayout rl_image;
	private ImageView iv_content;

	// 답변
	private TextView tv_tab_a;      // 정답
	private TextView tv_tab_b;      // 내 답변
	private TextView tv_answer_a;   // A탭 정답
	private TextView tv_answer_b;   // B탭 내 답변

	public static TopikCommentary_ViewFragment_B newInstance(TopikExplanItemDao item) {
		TopikCommentary_ViewFragment_B fragment = new TopikCommentary_ViewFragment_B();
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", item);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		_view = inflater.inflate(R.layout.frg_topik_commentary_b, container, false);

		if (this.getArguments() != null) {

			mDao = (TopikExplanItemDao) this.getArguments().getSerializable("data");

		}

		// 지시사항
		tv_instruction = (TextView) _view.findViewById(R.id.tv_instruction);

		// 문제
		tv_content = (TextView) _view.findViewById(R.id.tv_content);
		rl_image = (RelativeLayout) _view.findViewById(R.id.rl_image);
		iv_content = (ImageView) _view.findViewById(R.id.iv_content);

		// 답변
		tv_tab_a = (TextView) _view.findViewById(R.id.tv_tab_a);
		tv_tab_b = (TextView) _view.findViewById(R.id.tv_tab_b);
		tv_answer_a = (TextView) _view.findViewById(R.id.tv_answer_a);
		tv_answer_b = (TextView) _view.findViewById(R.id.tv_answer_b);

		// tab
		tv_tab_a.setSelected(true);
		tv_tab_a.setOnClickListener(v -> {
			tv_tab_a.setSelected(true);
			tv_tab_b.setSelected(false);

			tv_answer_b.setVisibility(View.GONE);
			tv_answer_a.setVisibility(View.VISIBLE);
		});
		tv_tab_b.setOnClickListener(v -> {
			tv_tab_a.setSelected(false);
			tv_tab_b.setSelected(true);

			tv_answer_a.setVisibility(View.GONE);
			tv_answer_b.setVisibility(View.VISIBLE);
		});

		setData();

		return _view;
	}

	private void setData() {
		if(getContext() == null) return;
		// Nothing is filled when the fragment has no context or no item, so the views keep their
		// inflated content.
		if(mDao == null) return;

		// 지시사항
		tv_instruction.setText(CommonUtils.fromHtml(mDao.instruction));

		// 문제
		if ("text".equals(mDao.context_type)) {

			if(mDao.context_data == null || "".equals(mDao.context_data)) {

				// 이미지가 없으면 text 만 내리 보여줌
				tv_content.setVisibility(View.VISIBLE);
				rl_image.setVisibility(View.GONE);
				tv_content.setText(CommonUtils.fromHtml(mDao.context));

			} else {

				// 이미지가 있을 때만 이미지와 우선 보여줌
				tv_content.setVisibility(View.GONE);
				rl_image.setVisibility(View.VISIBLE);
				setImage(mDao.context_data, iv_content);

			}

		} else if ("img".equals(mDao.context_type)) {

			tv_content.setVisibility(View.GONE);
			rl_image.setVisibility(View.VISIBLE);

			setImage(mDao.context_data, iv_content);

		}


		// Both answers are filled no matter which tab is selected, so switching tabs only changes
		// visibility.
		tv_answer_a.setText(CommonUtils.fromHtml(mDao.explanation));
		tv_answer_b.setText(CommonUtils.fromHtml(mDao.userInputAnswer));

	}

	private void setImage(String url, ImageView iv) {
		if (getContext() == null) return;

		ImageLoadUtil.getTopikQuizImage(iv, getContext(), url);
	}


}
