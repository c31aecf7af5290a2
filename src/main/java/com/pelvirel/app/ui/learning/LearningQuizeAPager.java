/*
 * Shows one multiple-choice question page. The arguments carry the page position, the total count
 * and an AtypeQuizDao, and displayView turns that DAO into four BasicEduAnswerItemDao choices
 * shown by Quiz_A_ListAdapter in a two-column grid. The adapter reports a tapped choice as a
 * position string, and the listener here keeps exactly one choice selected. A help icon toggles
 * the explanatory text under the item name.
 */
package com.pelvirel.app.ui.learning;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseFragment;
import com.pelvirel.app.base.dao.BasicEduAnswerItemDao;
import com.pelvirel.app.base.dao.BasicEduQuizItemDao;
import com.pelvirel.app.base.dao.CommonItemDao;
import com.pelvirel.app.base.listener.SelectListItemListener;
import com.pelvirel.app.ui.learning.adapter.Quiz_A_ListAdapter;

import java.util.ArrayList;

/**
 * < 기초 유형별 학습 객관식 1. 객 - 이미지 없는 것 >
 */
public class LearningQuizeAPager extends BaseFragment {

    private RecyclerView recyclerView;
    private Quiz_A_ListAdapter mAdapter;
    public ArrayList<BasicEduAnswerItemDao> mData;

    /**
     * Values go into the argument Bundle so they survive fragment recreation; the quiz DAO travels
     * through putSerializable.
     */
    public static LearningQuizeAPager newInstance(int position, int total, BasicEduQuizItemDao.AtypeQuizDao data) {
        LearningQuizeAPager fragment = new LearningQuizeAPager();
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
    private TextView tv_word;               // 항목명
    private TextView tv_word_help;          // 항목별 설명
    private ImageView iv_question;          // 도움말 버튼
    public BasicEduQuizItemDao.AtypeQuizDao mDao;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mDao is set only from the arguments, and displayView reads it without a check, so a page
        // must be created through newInstance.
        if (getArguments() != null) {
            mPosition = getArguments().getInt("position", 0);
            mTotal = getArguments().getInt("total", 0);
            mDao = (BasicEduQuizItemDao.AtypeQuizDao) getArguments().getSerializable("data");
        }

        View view = inflater.inflate(R.layout.frg_learning_quiz_a, container, false);

        tv_rubric = (TextView) view.findViewById(R.id.tv_rubric);
        tv_word = (TextView) view.findViewById(R.id.tv_word);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);      // 객관식 답변
        tv_word_help = (TextView) view.findViewById(R.id.tv_word_help);
        iv_question = (ImageView) view.findViewById(R.id.iv_question);          // 도움말

        iv_question.setOnClickListener(v -> {
            // The icon's selected flag holds the toggle state. The first tap finds it unselected,
            // shows the help and then marks it selected; the next tap hides the help with
            // INVISIBLE, which keeps its layout space so the page does not shift.
            if(v.isSelected() == false) {
                tv_word_help.setVisibility(View.VISIBLE);
            }else {
                tv_word_help.setVisibility(View.INVISIBLE);
            }
            v.setSelected(!v.isSelected());
        });

        // A new list is built on every view creation, so a recreated view does not pile up
        // duplicate choices; the adapter shares this list, and the later adds show up after
        // notifyDataSetChanged.
        mData = new ArrayList<>();
        mAdapter = new Quiz_A_ListAdapter(getContext(), mData, R.layout.item_quiz_type_a);
        mAdapter.mSelectListItemListener = new SelectListItemListener() {
            @Override
            public void onSelectItem(CommonItemDao dao) {
            }

            @Override
            public void onSelectItem(String position) {
                // The position string must parse as an index from 0 to 3. For example, "2" clears
                // all four flags and then marks only the third choice, so at most one choice is
                // selected at a time.
                int _position = Integer.parseInt(position);
                for (BasicEduAnswerItemDao _dao : mData) {
                    _dao.isSelected = false;
                }
                mData.get(_position).isSelected = true;
                mAdapter.notifyDataSetChanged();
            }
        };

        // Two columns lay the four choices out as a 2×2 grid.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(mAdapter);

        // Runs after the adapter is attached, so its notifyDataSetChanged call redraws the grid
        // with the filled list.
        displayView();

        return view;
    }

    private void displayView() {
        tv_rubric.setText(mDao.instruction);
        tv_word.setText(mDao.context_eng);
        tv_word_help.setText(mDao.context);

        // Each answer's text and its data are copied as a pair into one item, so the adapter shows
        // them together.
        BasicEduAnswerItemDao item1 = new BasicEduAnswerItemDao();
        item1.answerData = mDao.answer1_data;
        item1.anwerStr = mDao.answer1;

        BasicEduAnswerItemDao item2 = new BasicEduAnswerItemDao();
        item2.answerData = mDao.answer2_data;
        item2.anwerStr = mDao.answer2;

        BasicEduAnswerItemDao item3 = new BasicEduAnswerItemDao();
        item3.answerData = mDao.answer3_data;
        item3.anwerStr = mDao.answer3;

        BasicEduAnswerItemDao item4 = new BasicEduAnswerItemDao();
        item4.answerData = mDao.answer4_data;
        item4.anwerStr = mDao.answer4;

        // The order of adding fixes each choice's adapter position: answer1 is position 0 and
        // answer4 is position 3, and these are the indexes the select listener receives.
        mData.add(item1);
        mData.add(item2);
        mData.add(item3);
        mData.add(item4);

        mAdapter.notifyDataSetChanged();
    }
}
