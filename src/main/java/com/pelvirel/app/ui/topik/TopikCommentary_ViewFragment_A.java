/*
 * Shows the commentary for one multiple-choice question. newInstance stores the item in the
 * arguments bundle under "data", and onCreateView reads it back, binds every view, then calls
 * setData to fill them. setData picks which text or image views are visible from the item's
 * context_type and answer_type, and setImage hands image addresses to ImageLoadUtil. The answer
 * and explanation are filled only when an item was passed.
 */
package com.pelvirel.app.ui.topik;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseFragment;
import com.pelvirel.app.base.dao.TopikExplanItemDao;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.utils.ImageLoadUtil;

/**
 * 퀴즈 디테일_A
 */
public class TopikCommentary_ViewFragment_A extends BaseFragment {

	private View _view;
	/**
	 * Item read from the arguments in onCreateView; it stays null when no arguments were set, and
	 * setData then fills nothing.
	 */
	private TopikExplanItemDao mDao;

	// 지시사항
	private TextView tv_instruction;

	// 문제
	private TextView tv_content;
	private TextView tv_question;
	private ImageView iv_content;

	// 답변
	private TextView tv_example_1;
	private TextView tv_example_2;
	private TextView tv_example_3;
	private TextView tv_example_4;
	private ImageView iv_example_1;
	private ImageView iv_example_2;
	private ImageView iv_example_3;
	private ImageView iv_example_4;
	private TextView tv_answer;
	private TextView tv_desc;

	private TextView tv_example;    // 예시문제

	private RelativeLayout rl_example;

	private TextView tv_pre_example;        // 듣기 예시문제
	private RelativeLayout rl_play_b;

	private LinearLayout ll_text_example;
	private LinearLayout ll_img_example;

	/**
	 * Passing the item through the arguments bundle lets Android hand it back when it recreates
	 * the fragment; the key "data" must match the one read in onCreateView.
	 */
	public static TopikCommentary_ViewFragment_A newInstance(TopikExplanItemDao item) {
		TopikCommentary_ViewFragment_A fragment = new TopikCommentary_ViewFragment_A();
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", item);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		_view = inflater.inflate(R.layout.frg_topik_commentary_a, container, false);

		if (this.getArguments() != null) {

			mDao = (TopikExplanItemDao) this.getArguments().getSerializable("data");

		}

		// 지시사항
		tv_instruction = (TextView) _view.findViewById(R.id.tv_instruction);

		// 문제
		tv_content = (TextView) _view.findViewById(R.id.tv_content);
		tv_question = (TextView) _view.findViewById(R.id.tv_question);
		iv_content = (ImageView) _view.findViewById(R.id.iv_content);

		// 답변
		tv_example_1 = (TextView) _view.findViewById(R.id.tv_example_1);
		tv_example_2 = (TextView) _view.findViewById(R.id.tv_example_2);
		tv_example_3 = (TextView) _view.findViewById(R.id.tv_example_3);
		tv_example_4 = (TextView) _view.findViewById(R.id.tv_example_4);

		iv_example_1 = (ImageView) _view.findViewById(R.id.iv_example_1);
		iv_example_2 = (ImageView) _view.findViewById(R.id.iv_example_2);
		iv_example_3 = (ImageView) _view.findViewById(R.id.iv_example_3);
		iv_example_4 = (ImageView) _view.findViewById(R.id.iv_example_4);

		tv_answer = (TextView) _view.findViewById(R.id.tv_answer);
		tv_desc = (TextView) _view.findViewById(R.id.tv_desc);

		tv_example = (TextView) _view.findViewById(R.id.tv_example);
		rl_example = (RelativeLayout) _view.findViewById(R.id.rl_example);

		tv_pre_example = (TextView) _view.findViewById(R.id.tv_pre_example);
		rl_play_b = (RelativeLayout) _view.findViewById(R.id.rl_play_b);

		ll_text_example = (LinearLayout) _view.findViewById(R.id.ll_text_example);
		ll_img_example = (LinearLayout) _view.findViewById(R.id.ll_img_example);

		// setData must run after every findViewById above, since it writes to all of these fields.
		setData();

		return _view;
	}

	private void setData() {
		if(getContext() == null) return;

		if(mDao != null) {

			// 지시사항
			tv_instruction.setText(CommonUtils.fromHtml(mDao.instruction));

			// The listening example block is shown only when example holds text; null and empty
			// both hide it.
			if(mDao.example == null || "".equals(mDao.example)) {
				rl_play_b.setVisibility(View.GONE);
			} else {
				rl_play_b.setVisibility(View.VISIBLE);
				tv_pre_example.setText(CommonUtils.fromHtml(mDao.example));
			}

			// 문제
			if ("text".equals(mDao.context_type)) {

				if(mDao.context_data == null || "".equals(mDao.context_data)) {

					// The text view is hidden when context is null or empty.
					if("".equals(mDao.context) || mDao.context == null) {
						tv_content.setVisibility(View.GONE);
					} else {
						tv_content.setText(CommonUtils.fromHtml(mDao.context));
						tv_content.setVisibility(View.VISIBLE);
					}

					iv_content.setVisibility(View.GONE);

				} else {
					tv_content.setVisibility(View.GONE);
					iv_content.setVisibility(View.VISIBLE);
					setImage(mDao.context_data, iv_content);
				}

			} else if ("img".equals(mDao.context_type)) {

				tv_content.setVisibility(View.GONE);
				iv_content.setVisibility(View.VISIBLE);

				setImage(mDao.context_data, iv_content);

			} else if ("audio".equals(mDao.context_type)) {

				iv_content.setVisibility(View.GONE);
				tv_content.setVisibility(View.GONE);

			}

			// The question line is hidden only when question is exactly empty and qnum is 0.
			// Otherwise it shows "qnum. question", falling back to text_topik_26 when question is
			// null or empty. For qnum 5 and a null question the line reads "5. " followed by that
			// string; a null question with qnum 0 still shows "0. " and the fallback.
			if("".equals(mDao.question) && mDao.qnum == 0) {
				tv_question.setVisibility(View.GONE);

			} else {

				String question = mDao.question;
				if(question == null || "".equals(question)) {
					question = this.getString(R.string.text_topik_26);
				}

				tv_question.setText(CommonUtils.fromHtml(mDao.qnum + ". " + question));
				tv_question.setVisibility(View.VISIBLE);

			}

			// The example block shows substance, as the question page does; it is hidden when
			// substance is empty.
			if("".equals(mDao.substance) || mDao.substance == null) {
				rl_example.setVisibility(View.GONE);
			} else {
				rl_example.setVisibility(View.VISIBLE);
				tv_example.setText(CommonUtils.fromHtml(mDao.substance));
			}

			// 답변
			if ("text".equals(mDao.answer_type)) {

				tv_example_1.setText(CommonUtils.fromHtml(mDao.answer1));
				tv_example_2.setText(CommonUtils.fromHtml(mDao.answer2));
				tv_example_3.setText(CommonUtils.fromHtml(mDao.answer3));
				tv_example_4.setText(CommonUtils.fromHtml(mDao.answer4));

				ll_text_example.setVisibility(View.VISIBLE);
				ll_img_example.setVisibility(View.GONE);

			} else if ("img".equals(mDao.answer_type)) {

				iv_example_1.setVisibility(View.VISIBLE);
				iv_example_2.setVisibility(View.VISIBLE);
				iv_example_3.setVisibility(View.VISIBLE);
				iv_example_4.setVisibility(View.VISIBLE);

				tv_example_1.setVisibility(View.GONE);
				tv_example_2.setVisibility(View.GONE);
				tv_example_3.setVisibility(View.GONE);
				tv_example_4.setVisibility(View.GONE);

				setImage(mDao.answer1_data, iv_example_1);
				setImage(mDao.answer2_data, iv_example_2);
				setImage(mDao.answer3_data, iv_example_3);
				setImage(mDao.answer4_data, iv_example_4);

				ll_text_example.setVisibility(View.GONE);
				ll_img_example.setVisibility(View.VISIBLE);

			}

		}

		// The answer and explanation are written only when there is an item; correct_answer goes
		// through String.valueOf before the HTML conversion.
		if(mDao == null) return;

		// 정답 & 해설
		tv_answer.setText(CommonUtils.fromHtml(String.valueOf(mDao.correct_answer)));
		tv_desc.setText(CommonUtils.fromHtml(mDao.explanation));

	}

	/**
	 * Loading is skipped when the fragment has no context, because ImageLoadUtil is given that
	 * context.
	 */
	private void setImage(String url, ImageView iv) {
		if (getContext() == null) return;

		ImageLoadUtil.getTopikQuizImage(iv, getContext(), url);
	}


}
