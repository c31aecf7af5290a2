/*
 * Renders one quiz item from a TopikSolveItemDao passed in the fragment arguments, choosing text
 * or image views for the passage and the four answer choices from the item's type fields.
 * onCreateView reads the item, looks up every view and wires the listeners, then calls setData,
 * which must come last because it reads and toggles those views. Up to three play buttons send
 * play and pause requests, by index 0, 1 and 2, to the hosting Topik_Q_Type_A_Activity, and the
 * handlers leave at most one button selected at a time. Tapping one of four choice rows marks it
 * selected, and getNumber reads the picked index back.
 */
package com.pelvirel.app.ui.topik;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseFragment;
import com.pelvirel.app.base.dao.TopikSolveItemDao;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.utils.ImageLoadUtil;

public class Topik_Q_Type_A_ViewFragment extends BaseFragment {

	private View _view;
	private TextView tv_instruction;
	private TextView tv_content;
	private ImageView iv_content;
	private TextView tv_question;
	private TextView tv_example;
	private TextView tv_pre_example;
	private TextView tv_example_1;
	private TextView tv_example_2;
	private TextView tv_example_3;
	private TextView tv_example_4;
	private ImageView iv_example_1;
	private ImageView iv_example_2;
	private ImageView iv_example_3;
	private ImageView iv_example_4;
	private LinearLayout ll_pick_1;
	private LinearLayout ll_pick_2;
	private LinearLayout ll_pick_3;
	private LinearLayout ll_pick_4;
	private LinearLayout ll_text_example;
	private LinearLayout ll_img_example;
	/**
	 * The selected state of these three buttons is the fragment's record of which track it treats
	 * as playing; the click handlers keep at most one of them selected.
	 */
	public Button btn_play_a;
	public Button btn_play_b;
	public Button btn_play_c;
	/**
	 * These stay empty unless the item's context_type is audio, in which case setData copies
	 * instruction_data, example_data and context_data into paths a, b and c.
	 */
	public String mAudioPath_a = "";
	public String mAudioPath_b = "";
	public String mAudioPath_c = "";
    private LinearLayout ll_play_a;
    private RelativeLayout rl_play_b;
    private LinearLayout ll_play_c;
    private RelativeLayout rl_example;
	/**
	 * Read from the "data" argument; it stays null if no arguments were set, and then setData
	 * leaves the content views as inflated.
	 */
	private TopikSolveItemDao mDao;

	/**
	 * The item goes into the arguments bundle rather than a field, so onCreateView reads it back
	 * even when the framework re-creates the fragment.
	 */
	public static Topik_Q_Type_A_ViewFragment newInstance(TopikSolveItemDao dao) {
		Topik_Q_Type_A_ViewFragment frg = new Topik_Q_Type_A_ViewFragment();
		Bundle arguments = new Bundle();
		arguments.putSerializable("data", dao);
		frg.setArguments(arguments);
		return frg;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_view = inflater.inflate(R.layout.frg_topik_type_a_view, container, false);
		
		if (getArguments() != null) {
			mDao = (TopikSolveItemDao) getArguments().getSerializable("data");
		}
		
		tv_instruction = (TextView) _view.findViewById(R.id.tv_instruction);
		tv_content = (TextView) _view.findViewById(R.id.tv_content);
		iv_content = (ImageView) _view.findViewById(R.id.iv_content);
		tv_question = (TextView) _view.findViewById(R.id.tv_question);
		tv_example = (TextView) _view.findViewById(R.id.tv_example);
		tv_example_1 = (TextView) _view.findViewById(R.id.tv_example_1);
		tv_example_2 = (TextView) _view.findViewById(R.id.tv_example_2);
		tv_example_3 = (TextView) _view.findViewById(R.id.tv_example_3);
		tv_example_4 = (TextView) _view.findViewById(R.id.tv_example_4);
		iv_example_1 = (ImageView) _view.findViewById(R.id.iv_example_1);
		iv_example_2 = (ImageView) _view.findViewById(R.id.iv_example_2);
		iv_example_3 = (ImageView) _view.findViewById(R.id.iv_example_3);
		iv_example_4 = (ImageView) _view.findViewById(R.id.iv_example_4);
		ll_pick_1 = (LinearLayout) _view.findViewById(R.id.ll_pick_1);
		ll_pick_2 = (LinearLayout) _view.findViewById(R.id.ll_pick_2);
		ll_pick_3 = (LinearLayout) _view.findViewById(R.id.ll_pick_3);
		ll_pick_4 = (LinearLayout) _view.findViewById(R.id.ll_pick_4);
		ll_text_example = (LinearLayout) _view.findViewById(R.id.ll_text_example);
		ll_img_example = (LinearLayout) _view.findViewById(R.id.ll_img_example);
		tv_pre_example = (TextView) _view.findViewById(R.id.tv_pre_example);
		btn_play_a = (Button) _view.findViewById(R.id.btn_play_a);
		btn_play_b = (Button) _view.findViewById(R.id.btn_play_b);
		btn_play_c = (Button) _view.findViewById(R.id.btn_play_c);
		ll_play_a = (LinearLayout) _view.findViewById(R.id.ll_play_a);
		rl_play_b = (RelativeLayout) _view.findViewById(R.id.rl_play_b);
		ll_play_c = (LinearLayout) _view.findViewById(R.id.ll_play_c);
		rl_example = (RelativeLayout) _view.findViewById(R.id.rl_example);
		
		// Tapping a selected button deselects it and pauses track 0. Tapping an unselected one
		// first deselects and pauses tracks 1 and 2, then selects this button and plays track 0.
		// The selected state changes even when isPrepared_a is false; only the play or pause call
		// is skipped.
		btn_play_a.setOnClickListener((v) -> {
			if (getActivity() != null) {
				Topik_Q_Type_A_Activity activity = (Topik_Q_Type_A_Activity) getActivity();
				if (btn_play_a.isSelected()) {	// 재생중
					btn_play_a.setSelected(false);
					if (activity.isPrepared_a) activity.pause(0);
				} else {						// 일시정지중
					if (btn_play_b.isSelected()) {
						btn_play_b.setSelected(false);
						if (activity.isPrepared_b) activity.pause(1);
					}
					if (btn_play_c.isSelected()) {
						btn_play_c.setSelected(false);
						if (activity.isPrepared_c) activity.pause(2);
					}
					
					btn_play_a.setSelected(true);
					if (activity.isPrepared_a) activity.play(0);
				}
			}
		});
		
		// Same toggle as button a, with this button's track at index 1 and the other two at 0 and
		// 2.
		btn_play_b.setOnClickListener((v) -> {
			if (getActivity() != null) {
				Topik_Q_Type_A_Activity activity = (Topik_Q_Type_A_Activity) getActivity();
				if (btn_play_b.isSelected()) {	// 재생중
					btn_play_b.setSelected(false);
					if (activity.isPrepared_b) activity.pause(1);
				} else {						// 일시정지중
					if (btn_play_a.isSelected()) {
						btn_play_a.setSelected(false);
						if (activity.isPrepared_a) activity.pause(0);	
					}
					if (btn_play_c.isSelected()) {
						btn_play_c.setSelected(false);
						if (activity.isPrepared_c) activity.pause(2);
					}
					
					btn_play_b.setSelected(true);
					if (activity.isPrepared_b) activity.play(1);
				}
			}
		});
		
		// Same toggle again, with this button's track at index 2 and the other two at 0 and 1.
		btn_play_c.setOnClickListener((v) -> {
			if (getActivity() != null) {
				Topik_Q_Type_A_Activity activity = (Topik_Q_Type_A_Activity) getActivity();
				if (btn_play_c.isSelected()) {	// 재생중
					btn_play_c.setSelected(false);
					if (activity.isPrepared_c) activity.pause(2);
				} else {						// 일시정지중
					if (btn_play_a.isSelected()) {
						btn_play_a.setSelected(false);
						if (activity.isPrepared_a) activity.pause(0);	
					}
					if (btn_play_b.isSelected()) {
						btn_play_b.setSelected(false);
						if (activity.isPrepared_b) activity.pause(1);	
					}
					
					btn_play_c.setSelected(true);
					if (activity.isPrepared_c) activity.play(2);
				}
			}
		});
		
		// The rows map to indices 0 to 3, the same values getNumber returns.
		ll_pick_1.setOnClickListener((v) -> setNumber(0));
		ll_pick_2.setOnClickListener((v) -> setNumber(1));
		ll_pick_3.setOnClickListener((v) -> setNumber(2));
		ll_pick_4.setOnClickListener((v) -> setNumber(3));
		
		setData();		
		return _view;
	}
	
	
    /**
     * With no attached context this returns before touching any view. With a null mDao it skips
     * the content and only recomputes the three row containers from the visibilities the layout
     * was inflated with.
     */
    private void setData() {
		if (getContext() == null) return;  // 예외처리
		
		if (mDao != null) {
			tv_instruction.setText(CommonUtils.fromHtml(mDao.instruction));  // 지시어
			
			// 예문
			if (mDao.example == null || "".equals(mDao.example)) {
				tv_pre_example.setVisibility(View.GONE);
			} else {
				tv_pre_example.setVisibility(View.VISIBLE);
				tv_pre_example.setText(CommonUtils.fromHtml(mDao.example));
			}
			
			// content 이미지인 경우 대응
			if ("text".equals(mDao.context_type)) {
				if (mDao.context_data != null && !"".equals(mDao.context_data)) {
					tv_content.setVisibility(View.GONE);
					iv_content.setVisibility(View.VISIBLE);
					setImage(mDao.context_data, iv_content);					
				} else {
					if (!"".equals(mDao.context) && mDao.context != null) {
						tv_content.setText(CommonUtils.fromHtml(mDao.context));
						tv_content.setVisibility(View.VISIBLE);
					} else {
						tv_content.setVisibility(View.GONE);
					}
					iv_content.setVisibility(View.GONE);
				}
			} else if ("img".equals(mDao.context_type)) {  // img형식만
				tv_content.setVisibility(View.GONE);
				iv_content.setVisibility(View.VISIBLE);
				setImage(mDao.context_data, iv_content);
			} else if ("audio".equals(mDao.context_type)) {
				tv_content.setVisibility(View.GONE);
				iv_content.setVisibility(View.GONE);
				
				// 오디오 설정
				mAudioPath_a = mDao.instruction_data;
				mAudioPath_b = mDao.example_data;
				mAudioPath_c = mDao.context_data;
			}
			
			// 문제가 없을경우 숨김
			if ("".equals(mDao.question) && mDao.qnum == 0) {
				tv_question.setVisibility(View.GONE);
			} else {
				String question = mDao.question;
				if (question == null || "".equals(question)) question = getString(R.string.text_topik_26);
				tv_question.setText(CommonUtils.fromHtml(mDao.qnum + ". " + question));
				tv_question.setVisibility(View.VISIBLE);
			}
			
			// 보기
			if (!"".equals(mDao.substance) && mDao.substance != null) {
				rl_example.setVisibility(View.VISIBLE);
				tv_example.setText(CommonUtils.fromHtml(mDao.substance));
			} else {
				rl_example.setVisibility(View.GONE);
			}
			
			// 선택지
			if ("text".equals(mDao.answer_type)) {  // text형식만
				tv_example_1.setText(Html.fromHtml(mDao.answer1));
				tv_example_2.setText(Html.fromHtml(mDao.answer2));
				tv_example_3.setText(Html.fromHtml(mDao.answer3));	
				tv_example_4.setText(Html.fromHtml(mDao.answer4));
				ll_text_example.setVisibility(View.VISIBLE);
				ll_img_example.setVisibility(View.GONE);
			} else if ("img".equals(mDao.answer_type)) {  // img형식만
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
			
			// 오디오 버튼
            if ("듣기".equals(mDao.domain)) {  // 듣기형식만
                if (mDao.instruction_data != null && !"".equals(mDao.instruction_data)) btn_play_a.setVisibility(View.VISIBLE);
                else btn_play_a.setVisibility(View.GONE);

                if (mDao.example_data != null && !"".equals(mDao.example_data)) btn_play_b.setVisibility(View.VISIBLE);
                else btn_play_b.setVisibility(View.GONE);

                if (mDao.context_data != null && !"".equals(mDao.context_data)) btn_play_c.setVisibility(View.VISIBLE);
                else btn_play_c.setVisibility(View.GONE);

            } else {
                btn_play_a.setVisibility(View.GONE);
                btn_play_b.setVisibility(View.GONE);
                btn_play_c.setVisibility(View.GONE);
            }
		}

		// 버튼과 텍스트가 모두 보이지 않으면 해당 줄을 숨김
        if (btn_play_a.getVisibility() == View.VISIBLE || tv_instruction.getVisibility() == View.VISIBLE)
            ll_play_a.setVisibility(View.VISIBLE);
        else
            ll_play_a.setVisibility(View.GONE);

        // These row checks must follow the branches above, since they read the visibilities those
        // branches set. Row b holds the pre-example text and button b.
        if (btn_play_b.getVisibility() == View.VISIBLE || tv_pre_example.getVisibility() == View.VISIBLE)
            rl_play_b.setVisibility(View.VISIBLE);
        else
            rl_play_b.setVisibility(View.GONE);

        // Row c holds the question line and button c. An item with its question hidden and no
        // visible button c loses the whole row.
        if (btn_play_c.getVisibility() == View.VISIBLE || tv_question.getVisibility() == View.VISIBLE)
            ll_play_c.setVisibility(View.VISIBLE);
        else
            ll_play_c.setVisibility(View.GONE);
	}
	
	
	/**
	 * All four rows are cleared before one is selected, so at most one stays selected. An index
	 * outside 0 to 3 leaves none selected, which getNumber then reports as -1.
	 */
	private void setNumber(int no) {
		ll_pick_1.setSelected(false);
		ll_pick_2.setSelected(false);
		ll_pick_3.setSelected(false);
		ll_pick_4.setSelected(false);
		
		switch (no) {
			case 0:
				ll_pick_1.setSelected(true);
				break;
			case 1:
				ll_pick_2.setSelected(true);
				break;
			case 2:
				ll_pick_3.setSelected(true);
				break;
			case 3:
				ll_pick_4.setSelected(true);
				break;
		}
	}
	
	
	/**
	 * Returns the first selected row in order 1 to 4 as 0 to 3, or -1 when no choice has been
	 * tapped yet.
	 */
	public int getNumber() {
		int no = -1;
		
		if (ll_pick_1.isSelected())
			no = 0;
		else if (ll_pick_2.isSelected())
			no = 1;
		else if (ll_pick_3.isSelected())
			no = 2;
		else if (ll_pick_4.isSelected())
			no = 3;
		
		return no;
	}
	
	
	/**
	 * Does nothing while the fragment has no context. Otherwise the path and target view go to
	 * ImageLoadUtil.getTopikQuizImage.
	 */
	private void setImage(String _path, ImageView iv) {
		if (getContext() == null) return;
		// 문제 이미지
		ImageLoadUtil.getTopikQuizImage(iv, getContext(), _path);
	}
}
