/*
 * Shows one multiple-choice listening question page. The arguments carry the position, the total
 * and a BtypeQuizDao, whose four answer texts become BasicEduAnswerItemDao rows in a vertical list
 * through Quiz_B_ListAdapter. As on the other quiz pages, a tapped row clears every selection flag
 * and marks only itself. The listening button switches between an animated speaker and a static
 * one and asks the host LearningViewActivity to play or pause its audio, but only when that
 * activity reports isPrepared.
 */
package com.pelvirel.app.ui.learning;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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
 * < 기초 유형별 학습 2. 객 - 이미지 없는 것>
 */
public class LearningQuizeBPager extends BaseFragment {

    private RecyclerView recyclerView;
    private Quiz_B_ListAdapter mAdapter;
    public ArrayList<BasicEduAnswerItemDao> mData;

    public static LearningQuizeBPager newInstance(int position, int total, BasicEduQuizItemDao.BtypeQuizDao data) {
        LearningQuizeBPager fragment = new LearningQuizeBPager();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("total", total);
        args.putSerializable("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    private int mPosition = 0;
    private int mTotal = 0;

    /**
     * The button's selected state stands for "listening on": it is set when the animation starts
     * and cleared when the static icon comes back.
     */
    public ImageButton btn_listening;
    private TextView tv_rubric;                 //조건
    public BasicEduQuizItemDao.BtypeQuizDao mDao;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            mPosition = getArguments().getInt("position", 0);
            mTotal = getArguments().getInt("total", 0);
            // mDao stays null when there are no arguments, and displayView reads it without a
            // check, so pages must come from newInstance.
            mDao = (BasicEduQuizItemDao.BtypeQuizDao) getArguments().getSerializable("data");
        }

        View view = inflater.inflate(R.layout.frg_learning_quiz_b, container, false);

        tv_rubric = (TextView) view.findViewById(R.id.tv_rubric);
        btn_listening = (ImageButton) view.findViewById(R.id.btn_listening);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        mData = new ArrayList<>();
        mAdapter = new Quiz_B_ListAdapter(getContext(), mData, R.layout.item_quiz_type_b);
        mAdapter.mSelectListItemListener = new SelectListItemListener() {
            @Override
            public void onSelectItem(CommonItemDao dao) {
            }

            @Override
            public void onSelectItem(String position) {
                // The position is parsed from the adapter's string; the resulting index 0–3
                // matches the order of rows added in displayView.
                int _position = Integer.parseInt(position);
                for (BasicEduAnswerItemDao _dao : mData) {
                    _dao.isSelected = false;
                }
                mData.get(_position).isSelected = true;
                mAdapter.notifyDataSetChanged();
            }
        };

        // A vertical linear list puts each answer text on its own full-width row.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);

        // 오디오 버튼 재생
        btn_listening.setOnClickListener(v -> {
            // After the fragment detaches, getActivity() is null and the tap is ignored. The cast
            // below requires the host to be LearningViewActivity, or it throws ClassCastException.
            if (getActivity() != null) {
                LearningViewActivity fragmentActivity = (LearningViewActivity) getActivity();
                // A second tap stops: it clears the selected flag, pauses only if the player is
                // prepared, and puts back the static speaker image, which replaces the running
                // animation.
                if (btn_listening.isSelected()) {
                    btn_listening.setSelected(false);

                    if (fragmentActivity.isPrepared) {
                        fragmentActivity.pause();
                    }

                    btn_listening.setBackgroundResource(R.drawable.img_speacker);
                } else {
                    // Three frames at 500 ms each give a 1.5 s cycle. AnimationDrawable is not
                    // one-shot by default, so the cycle repeats until the background is replaced.
                    AnimationDrawable drawable = new AnimationDrawable();
                    drawable.addFrame(this.getContext().getDrawable(R.drawable.img_speacker_0), 500);
                    drawable.addFrame(this.getContext().getDrawable(R.drawable.img_speacker_1), 500);
                    drawable.addFrame(this.getContext().getDrawable(R.drawable.img_speacker), 500);
                    btn_listening.setBackground(drawable);
                    drawable.start();
                    // The button is marked selected and animates even when isPrepared is false; in
                    // that case play() is simply not called.
                    btn_listening.setSelected(true);

                    if (fragmentActivity.isPrepared) {
                        fragmentActivity.play();
                    }
                }
            }
        });


        displayView();

        return view;
    }

    /**
     * Only the answer texts are used here; this question type has no per-answer data field.
     */
    private void displayView() {
        tv_rubric.setText(mDao.instruction);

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
    }

}
