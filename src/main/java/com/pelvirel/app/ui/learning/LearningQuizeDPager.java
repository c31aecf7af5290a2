/*
 * Shows one fill-in-the-blank multiple-choice page from a DtypeQuizDao. The instruction and the
 * context sentence are shown as text, and the four answers become single-selection rows through
 * Quiz_B_ListAdapter with the same item_quiz_type_b row layout as the B-type page. A blank made of
 * bold, underlined spaces is drawn whose width grows with the length of correct_answer, hinting at
 * the answer's size without showing it.
 */
package com.pelvirel.app.ui.learning;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseFragment;
import com.pelvirel.app.base.dao.BasicEduAnswerItemDao;
import com.pelvirel.app.base.dao.BasicEduQuizItemDao;
import com.pelvirel.app.base.dao.CommonItemDao;
import com.pelvirel.app.base.listener.SelectListItemListener;
import com.pelvirel.app.ui.learning.adapter.Quiz_B_ListAdapter;

import java.util.ArrayList;

/**
 * < 기초 유형별 학습 4. 객 - 텍스트 있는 것>
 */
public class LearningQuizeDPager extends BaseFragment {

    private RecyclerView recyclerView;
    private Quiz_B_ListAdapter mAdapter;
    public ArrayList<BasicEduAnswerItemDao> mData;

    public static LearningQuizeDPager newInstance(int position, int total, BasicEduQuizItemDao.DtypeQuizDao data) {
        LearningQuizeDPager fragment = new LearningQuizeDPager();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("total", total);
        args.putSerializable("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    private int mPosition = 0;
    private int mTotal = 0;

    private TextView tv_rubric;         // 조건
    private TextView tv_example;        // 보기
    /**
     * Holds only spaces under an underline span, never the answer text itself.
     */
    private TextView tv_blank;          // 답(밑줄로만)
    public BasicEduQuizItemDao.DtypeQuizDao mDao;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            mPosition = getArguments().getInt("position", 0);
            mTotal = getArguments().getInt("total", 0);
            // mDao, including its correct_answer, must be present; displayView reads both without
            // null checks.
            mDao = (BasicEduQuizItemDao.DtypeQuizDao) getArguments().getSerializable("data");
        }

        View view = inflater.inflate(R.layout.frg_learning_quiz_d, container, false);

        tv_rubric = (TextView) view.findViewById(R.id.tv_rubric);
        tv_example = (TextView) view.findViewById(R.id.tv_example);
        tv_blank = (TextView) view.findViewById(R.id.tv_blank);             // 정답
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        mData = new ArrayList<>();
        mAdapter = new Quiz_B_ListAdapter(getContext(), mData, R.layout.item_quiz_type_b);
        mAdapter.mSelectListItemListener = new SelectListItemListener() {
            @Override
            public void onSelectItem(CommonItemDao dao) {
            }

            @Override
            public void onSelectItem(String position) {
                // Parses the adapter's position string, clears every flag and then marks the
                // tapped row, so at most one answer stays selected.
                int _position = Integer.parseInt(position);
                for (BasicEduAnswerItemDao _dao : mData) {
                    _dao.isSelected = false;
                }
                mData.get(_position).isSelected = true;
                mAdapter.notifyDataSetChanged();
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);

        displayView();

        return view;
    }

    private void displayView() {
        tv_rubric.setText(mDao.instruction);
        tv_example.setText(mDao.context);

        BasicEduAnswerItemDao item1 = new BasicEduAnswerItemDao();
        item1.anwerStr = mDao.answer1;

        BasicEduAnswerItemDao item2 = new BasicEduAnswerItemDao();
        item2.anwerStr = mDao.answer2;

        BasicEduAnswerItemDao item3 = new BasicEduAnswerItemDao();
        item3.anwerStr = mDao.answer3;

        BasicEduAnswerItemDao item4 = new BasicEduAnswerItemDao();
        item4.anwerStr = mDao.answer4;

        mData.add(item1);
        mData.add(item2);
        mData.add(item3);
        mData.add(item4);


        mAdapter.notifyDataSetChanged();

        // 정답수만큼 밑줄 표시
        int rightAnswer = mDao.correct_answer.length();
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rightAnswer; i++) {
            s.append("   ");
        }
        tv_blank.setText(s.toString());

        // len is 3 × rightAnswer, so 9 in the 3-character example; the spans below cover exactly
        // that range.
        int len = tv_blank.getText().toString().length();

        // The spans are applied to a SpannableStringBuilder and set again, because the plain
        // string set above carries no styling. Underline makes the run of spaces show as a line,
        // and bold widens it slightly. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
        // outside the style.
        SpannableStringBuilder ssb = new SpannableStringBuilder(tv_blank.getText().toString());
        ssb.setSpan(new UnderlineSpan(), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_blank.setText(ssb);
    }
}
