/*
 * Shows one short-answer question page, built from a CtypeQuizDao passed in the arguments. The
 * page shows the instruction, the item name and an example image loaded through ImageLoadUtil from
 * context_data. The answer is typed into et_answer. A help icon toggles tv_word_help, which holds
 * the DAO's correct_answer, so opening the help shows the expected answer.
 */
package com.pelvirel.app.ui.learning;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseFragment;
import com.pelvirel.app.base.dao.BasicEduQuizItemDao;
import com.pelvirel.app.utils.ImageLoadUtil;

/**
 * < 기초 유형별 학습 3. 주관식 - 이미지, 텍스트 있는 것 >
 */
public class LearningQuizeCPager extends BaseFragment {

    public static LearningQuizeCPager newInstance(int position, int total, BasicEduQuizItemDao.CtypeQuizDao data) {
        LearningQuizeCPager fragment = new LearningQuizeCPager();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("total", total);
        args.putSerializable("data", data);
        fragment.setArguments(args);

        return fragment;
    }

    private int mPosition = 0;
    private int mTotal = 0;

    private TextView tv_rubric;             // 조건
    private TextView tv_word;               // 도움말 항목명
    private TextView tv_word_help;          // 도움말 항목별 설명
    private ImageView iv_question;          // 도움말 버튼
    private ImageView iv_example;           // 도움말 이미지
    /**
     * Public, and not read anywhere in this class, so the typed answer is not checked here.
     */
    public EditText et_answer;
    public BasicEduQuizItemDao.CtypeQuizDao mDao;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            mPosition = getArguments().getInt("position", 0);
            mTotal = getArguments().getInt("total", 0);
            // Without arguments mDao stays null and displayView would dereference it, so use
            // newInstance.
            mDao = (BasicEduQuizItemDao.CtypeQuizDao) getArguments().getSerializable("data");
        }

        View view = inflater.inflate(R.layout.frg_learning_quiz_c, container, false);

        tv_rubric = (TextView) view.findViewById(R.id.tv_rubric);
        iv_example = (ImageView) view.findViewById(R.id.iv_example);        // 도움말 예시 이미지
        et_answer = (EditText) view.findViewById(R.id.et_answer);           // 주관식
        tv_word = (TextView) view.findViewById(R.id.tv_word);               // 도움말 항목명
        tv_word_help = (TextView) view.findViewById(R.id.tv_word_help);     // 도움말 항목설명
        iv_question = (ImageView) view.findViewById(R.id.iv_question);      // 도움말 버튼

        iv_question.setOnClickListener(v -> {
            // The icon's selected flag holds the toggle state: unselected shows the help text,
            // selected hides it with INVISIBLE, and the flag is flipped after each tap.
            if(v.isSelected() == false){
                tv_word_help.setVisibility(View.VISIBLE);
            }else{
                tv_word_help.setVisibility(View.INVISIBLE);
            }
            v.setSelected(!v.isSelected());
        });

        displayView();

        return view;
    }


    private void displayView() {
        tv_rubric.setText(mDao.instruction);
        tv_word.setText(mDao.context_eng);
        // The help line is filled with correct_answer, so the help toggle reveals the answer
        // itself.
        tv_word_help.setText(mDao.correct_answer);

        // Called from onCreateView, while the fragment is attached, so getContext() is available
        // for the image load.
        ImageLoadUtil.getBasicQuizImage(iv_example, getContext(), mDao.context_data);
    }
}
