/*
 * Shows one word-ordering quiz page: the item's instruction, its English context, and a translated
 * help line that the question icon toggles. Below that, the answer words are split on "@",
 * shuffled and laid out as tappable pieces in rows of limited width. displayView builds the word
 * rows and the same number of empty answer rows, and it must run after onCreateView has found the
 * views. With dragable false, every tap goes to newOnClickListener: tapping a word piece hides it
 * and puts a tagged copy in the answer rows, and tapping the copy removes it and shows the word
 * again. The layout code and the listeners share mWordTargetList, mBlankTargetList and maxWidth.
 */
package com.pelvirel.app.ui.learning;

import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Color;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseFragment;
import com.pelvirel.app.base.dao.BasicEduQuizItemDao;
import com.pelvirel.app.base.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;

public class LearningQuizeEPager extends BaseFragment {
    private View _view;

    private int mPosition = 0;
    private int mTotal = 0;

    /**
     * Quiz item read back from the "data" argument in onCreateView; displayView reads its
     * instruction, context_eng, context and answerArr fields.
     */
    public BasicEduQuizItemDao.EtypeQuizDao mDao;

    /**
     * Puts position, total and the item into the fragment's arguments, so the values come back
     * through getArguments in onCreateView even when the system recreates the fragment; the item
     * therefore has to be Serializable.
     */
    public static LearningQuizeEPager newInstance(int position, int total, BasicEduQuizItemDao.EtypeQuizDao dao) {
        LearningQuizeEPager fragment = new LearningQuizeEPager();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("total", total);
        args.putSerializable("data", dao);
        fragment.setArguments(args);
        return fragment;
    }

    private TextView tv_rubric;

    private TextView tv_example;
    public LinearLayout ll_blank_target;

    private LinearLayout ll_word_target;

    /**
     * Inner row layouts of the word area, from top to bottom; the tap handler searches them to
     * find the row that holds a piece.
     */
    private ArrayList<LinearLayout> mWordTargetList;
    /**
     * Inner row layouts of the answer area; the tap handler may add rows to the end, and the order
     * of this list decides where copies are placed.
     */
    private ArrayList<LinearLayout> mBlankTargetList;

    private ImageView iv_question;

    /**
     * Row width limit, set from 300 through CommonUtils.pxFromDp; layout, drop and tap placement
     * all compare summed piece widths against it.
     */
    private int maxWidth;

    /**
     * Chooses the input mode: false gives each piece newOnClickListener, true gives it long-press
     * dragging and puts a DragListener on every row. No code in this class changes it.
     */
    private boolean dragable = false;

    private TextView tv_example_help;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            mPosition = getArguments().getInt("position", 0);
            mTotal = getArguments().getInt("total", 0);
            mDao = (BasicEduQuizItemDao.EtypeQuizDao) getArguments().getSerializable("data");
        }
        _view = inflater.inflate(R.layout.frg_learning_quiz_e, container, false);

        tv_rubric = (TextView) _view.findViewById(R.id.tv_rubric);
        tv_example = (TextView) _view.findViewById(R.id.tv_example);
        ll_blank_target = (LinearLayout) _view.findViewById(R.id.ll_blank_target);
        ll_word_target = (LinearLayout) _view.findViewById(R.id.ll_word_target);
        iv_question = (ImageView) _view.findViewById(R.id.iv_question);

        tv_example_help = (TextView) _view.findViewById(R.id.tv_example_help);

        mWordTargetList = new ArrayList<>();
        mBlankTargetList = new ArrayList<>();

        // The icon's selected state records whether help is showing: the first tap finds it
        // unselected, shows the help text and then marks the icon selected, and the next tap hides
        // the text and clears the state.
        iv_question.setOnClickListener(v -> {
            if (!v.isSelected()) {
                tv_example_help.setVisibility(View.VISIBLE);
            } else {
                tv_example_help.setVisibility(View.INVISIBLE);
            }
            v.setSelected(!v.isSelected());
        });

        // Runs after every view lookup, since it fills tv_rubric, tv_example, tv_example_help and
        // both row containers.
        displayView();

        return _view;
    }

    private void displayView() {
        // Skips all filling when the fragment has no Context, because the inflation and pxFromDp
        // calls below need one.
        if (getContext() == null) return;

        tv_rubric.setText(mDao.instruction);

        tv_example.setText(mDao.context_eng);
        tv_example_help.setText(mDao.context);

        String word = mDao.answerArr;

        // Each "@"-separated part becomes its own piece, so a repeated word gives separate pieces.
        String[] arr = word.split("@");
        ArrayList<String> randomWords = new ArrayList<>();
        for (String ss : arr) {
            randomWords.add(ss);
        }

        // Shuffles the list so the pieces appear in a random order each time the view is built.
        Collections.shuffle(randomWords);

        maxWidth = (int) CommonUtils.pxFromDp(getContext(), 300.0F);

        // ll_line is the row added to the word container, and ll_target is its inner layout, which
        // holds the pieces and goes into mWordTargetList.
        LinearLayout ll_line = (LinearLayout) View.inflate(getContext(), R.layout.view_blank_line, null);
        LinearLayout ll_target = (LinearLayout) ll_line.findViewById(R.id.ll_black);
        // Word rows start transparent, so they show no fill until a drag highlights
        // them.
        ll_target.setBackgroundColor(Color.TRANSPARENT);

        int blankCount = 0;
        int t_width = 0;
        int idx = 0;
        for (String w : randomWords) {
            LinearLayout v_view = (LinearLayout) View.inflate(getContext(), R.layout.view_word_piece, null);
            // The tag is the word plus its shuffled index, which keeps repeated words distinct:
            // parts a, b, a give tags a0, b1, a2. The copy's tag and the lookup back to the
            // original both rely on this.
            v_view.setTag(w + idx);
            ((TextView) v_view.findViewById(R.id.tv_word)).setText(w);
            if (dragable) v_view.setOnLongClickListener(new LongClickListener());
            else v_view.setOnClickListener(newOnClickListener);
            // Measuring with unspecified specs gives the piece's natural width before layout;
            // getWidth would still return 0 at this point.
            v_view.measure(0, 0);
            int width = v_view.getMeasuredWidth();
            t_width += width;
            // With maxWidth 900 and widths 400, 400, 300, the running sums are 400 and 800, so the
            // first two pieces share a row; 1100 exceeds 900, so that row is closed and the third
            // piece starts the next one with t_width 300. If the very first piece alone exceeds
            // the limit, the still empty first row is closed and added as it is.
            if (t_width > maxWidth) { // 한계 넓이를 넘으면 한줄 더 만들기
                ll_word_target.addView(ll_line);
                mWordTargetList.add(ll_target);

                ll_line = (LinearLayout) View.inflate(getContext(), R.layout.view_blank_line, null);
                ll_target = (LinearLayout) ll_line.findViewById(R.id.ll_black);
                ll_target.setBackgroundColor(Color.TRANSPARENT);
                t_width = width;

                ll_target.addView(v_view);
                // Counts each finished row; with the final row added after the loop, the blank
                // area starts with as many rows as the word area.
                blankCount++;
            } else {
                ll_target.addView(v_view);
            }
            idx++;
        }

        // Closes the last row, which is still open because the loop only adds a row when the next
        // one starts.
        ll_word_target.addView(ll_line);
        mWordTargetList.add(ll_target);
        blankCount++;
        // 폼 만들기
        for (int i = 0; i < blankCount; i++) {
            LinearLayout v_line = (LinearLayout) View.inflate(getContext(), R.layout.view_blank_line, null);
            ll_blank_target.addView(v_line);
            mBlankTargetList.add((LinearLayout) v_line.findViewById(R.id.ll_black));
        }

        // In drag mode every row of both areas gets a DragListener, so a piece can be dropped into
        // any row.
        if (dragable) {
            for (LinearLayout ll : mWordTargetList) {
                ll.setOnDragListener(new DragListener());
            }

            for (LinearLayout ll : mBlankTargetList) {
                ll.setOnDragListener(new DragListener());
            }
        }
    }

    /**
     * Starts a drag on long press and passes the pressed piece as local state, so the drop handler
     * can move the view itself; the clip text is the piece's tag.
     */
    private final class LongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View view) {
            /*
             * ClipData를 나중에 drop 받을 view에서 사용하기 위해 생성하고
             * 기록합니다.  이 추상화를 사용하면 주어진 MIME 유형의 모든
             * 종류의 데이터의 이동을 좀더 용이하게 제어할 수 있습니다.
             */
            ClipData.Item item = new ClipData.Item((CharSequence) view.getTag());

            String[] clipDescription = {ClipDescription.MIMETYPE_TEXT_PLAIN};
            ClipData dragData = new ClipData(view.getTag().toString(), clipDescription, item);

            View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view);

            view.startDrag(dragData,  // 드래그하려는 데이터
                    myShadow,  // 드래그 섀도우 빌더
                    view,   // 드래그 중인 뷰를 전달하는 로컬 데이터 오브젝트
                    0          // 제어 플래그로서 사용되지 않음
            );
            // Hides the source while it is dragged; DragListener shows it again on drop, on end,
            // and on any event outside the handled cases.
            view.setVisibility(View.INVISIBLE);
            return true;
        }
    }

    /**
     * Handles drag events on each row: it highlights a row while a piece is over it, sets the
     * row's color back on exit and end, and on a drop moves or reorders the piece. It returns true
     * for every event, so the row keeps receiving the rest of the drag.
     */
    private class DragListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View v, DragEvent event) {
            int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    if (mWordTargetList.contains(v)) {
                        v.setBackgroundColor(Color.parseColor("#e8e8e8"));
                    } else if (mBlankTargetList.contains(v)) {
                        v.setBackgroundColor(Color.parseColor("#d6d6d6"));
                    }
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    if (mWordTargetList.contains(v)) {
                        v.setBackgroundColor(Color.parseColor("#f6f6f6"));
                    } else if (mBlankTargetList.contains(v)) {
                        v.setBackgroundColor(Color.parseColor("#e3e3e3"));
                    }
                    break;
                case DragEvent.ACTION_DROP:
                    // The local state is the dragged piece that LongClickListener passed to
                    // startDrag.
                    View tempView = (View) event.getLocalState();

                    if (mWordTargetList.contains(v) || mBlankTargetList.contains(v)) {
                        ViewGroup owner = (ViewGroup) tempView.getParent();
                        LinearLayout container = (LinearLayout) v;
                        // A drop on a different row moves the piece only if that row's current
                        // widths plus the piece's width stay strictly below maxWidth; otherwise
                        // the piece stays in its row.
                        if (owner != container) {

                            int t_width = 0;
                            for (int j = 0; j < container.getChildCount(); j++) {
                                int width = container.getChildAt(j).getWidth();
                                t_width += width;
                            }

                            if (t_width + tempView.getWidth() < maxWidth) {
                                owner.removeView(tempView);
                                container.addView(tempView);
                            }
                        } else {
                            // 같은 줄 안에서 드롭 위치의 왼쪽 단어와 자리를 바꾼다
                            float x = event.getX();

                            // Picks as targetIdx the other piece with the largest x that is not
                            // past the drop x, where event.getX is relative to this row. With
                            // pieces D, B, C at x 0, 200, 400, D dragged and dropped at x 350,
                            // replaceIdx is 0 and targetIdx is 1. A piece at x 0 never qualifies,
                            // because leftX must be below its x, so targetIdx stays 0 when no
                            // other piece qualifies.
                            float leftX = 0;
                            int replaceIdx = 0;
                            int targetIdx = 0;
                            for (int j = 0; j < container.getChildCount(); j++) {
                                View view = container.getChildAt(j);
                                if (view == tempView) {
                                    replaceIdx = j;
                                } else {
                                    if (x >= view.getX() && leftX < view.getX()) {
                                        leftX = view.getX();
                                        targetIdx = j;
                                    }
                                }
                            }

                            // temp is read before anything moves, so it is still the chosen piece;
                            // placing the dragged piece at targetIdx and then temp at replaceIdx
                            // swaps the two, turning D, B, C into B, D, C.
                            View temp = container.getChildAt(targetIdx);

                            container.removeView(tempView);
                            container.addView(tempView, targetIdx);

                            container.removeView(temp);
                            container.addView(temp, replaceIdx);
                        }
                    }
                    tempView.setVisibility(View.VISIBLE);
                    break;
                // Android sends this event to every row that returned true for the drag start,
                // whether or not the drop landed on it, so each row resets its own color and the
                // piece is shown again even after a drop outside any row.
                case DragEvent.ACTION_DRAG_ENDED:
                    if (mWordTargetList.contains(v)) {
                        v.setBackgroundColor(Color.parseColor("#f6f6f6"));
                    } else if (mBlankTargetList.contains(v)) {
                        v.setBackgroundColor(Color.parseColor("#e3e3e3"));
                    }
                    View child = (View) event.getLocalState();
                    child.setVisibility(View.VISIBLE);
                    break;
                default:
                    ((View) event.getLocalState()).setVisibility(View.VISIBLE);
                    break;
            }
            return true;
        }
    }

    /**
     * Tap handler used while dragging is off. It first checks, by comparing tag strings, whether
     * the tapped view is an original piece in the word rows; copies carry a "/clone" suffix, so
     * they fail this check and take the removal branch.
     */
    private View.OnClickListener newOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isWordList = false;
            for (LinearLayout ll : mWordTargetList) {
                int childCount = ll.getChildCount();
                for (int j = 0; j < childCount; j++) {
                    String tag = ll.getChildAt(j).getTag().toString();
                    if (v.getTag().toString().equals(tag)) {
                        isWordList = true;
                        break;
                    }
                }

                if (isWordList) break;
            }

            if (isWordList) {
                // Words tapped in another order than the word rows', and the stricter width test
                // below, can need more blank rows than there are word rows: a word that the last
                // row has no room for gets one more row.
                LinearLayout ll_last = mBlankTargetList.get(mBlankTargetList.size() - 1);
                int last_width = v.getWidth();
                for (int j = 0; j < ll_last.getChildCount(); j++) {
                    last_width += ll_last.getChildAt(j).getWidth();
                }
                // An empty last row never gets a new row added after it, even when the piece alone
                // reaches maxWidth.
                if (ll_last.getChildCount() > 0 && last_width >= maxWidth) {
                    LinearLayout v_line = (LinearLayout) View.inflate(getContext(), R.layout.view_blank_line, null);
                    ll_blank_target.addView(v_line);
                    mBlankTargetList.add((LinearLayout) v_line.findViewById(R.id.ll_black));
                }

                int idx = 0;
                for (LinearLayout ll_target : mBlankTargetList) { // 블랭크란을 순회
                    int childCount = 0;

                    // A row is tried only if it is the last row or the next row is still empty, so
                    // rows before the last filled row are passed over and pieces fill the rows in
                    // order. With three rows where only row 0 holds pieces, row 0 is tried first
                    // and, if the piece does not fit there, row 1 next.
                    if (idx == mBlankTargetList.size() - 1 || mBlankTargetList.get(idx + 1).getChildCount() == 0) { // 회답 배열중 마지막이 아니고, 우죽 방향의 다음노드의 간수가 0이 아닌 경우 다음의 빈 자리를 조사하러간다.
                        childCount = ll_target.getChildCount();
                    } else {
                        idx++;
                        continue;
                    }

                    int t_width = 0;
                    for (int j = 0; j < childCount; j++) { // 최대폭을 넘는 경우는 다음 칸 조사
                        int width = ll_target.getChildAt(j).getWidth();
                        t_width += width;
                    }

                    // A row that would reach maxWidth is skipped; the last row always has room,
                    // as above, unless the word alone reaches maxWidth.
                    if (t_width + v.getWidth() >= maxWidth) {
                        idx++;
                        continue;
                    } else { // 아닌 경우 이 안에 복필하고 원본은 비표시로 한다.
                        // The original is made invisible rather than removed, so it keeps its
                        // place and the word rows do not reflow; tapping the copy shows it again.
                        v.setVisibility(View.INVISIBLE);

                        LinearLayout ll_word_view = (LinearLayout) View.inflate(getContext(), R.layout.view_word_piece, null);
                        // The copy's tag is the original's tag plus "/clone", for example
                        // a2/clone, which the removal branch strips to find the original.
                        ll_word_view.setTag(v.getTag() + "/clone");
                        ((TextView) ll_word_view.findViewById(R.id.tv_word)).setText(((TextView) v.findViewById(R.id.tv_word)).getText().toString());
                        if (dragable) ll_word_view.setOnLongClickListener(new LongClickListener());
                        else ll_word_view.setOnClickListener(newOnClickListener);
                        ll_target.addView(ll_word_view);
                        // Stops at the first row that fits, so each tap places exactly one copy.
                        break;
                    }
                }
            } else { // 다중선택중 삭제 실행
                // idx ends at the answer row that holds the tapped copy; if no row holds it,
                // isChild stays false and the tap does nothing.
                int idx = 0;
                boolean isChild = false;

                for (LinearLayout ll : mBlankTargetList) {
                    int childCount = ll.getChildCount();
                    for (int j = 0; j < childCount; j++) {
                        String tag = ll.getChildAt(j).getTag().toString();
                        if (v.getTag().toString().equals(tag)) {
                            isChild = true;
                            break;
                        }
                    }

                    if (isChild) break;
                    idx++;
                }

                if (isChild) {
                    for (LinearLayout ll : mWordTargetList) {
                        int childCount = ll.getChildCount();
                        for (int j = 0; j < childCount; j++) {
                            String tag = ll.getChildAt(j).getTag().toString();

                            // Stripping "/clone" gives the original's tag; the copy is removed
                            // from its answer row, and the hidden original is shown again in its
                            // place.
                            if (tag.equals(v.getTag().toString().replace("/clone", ""))) {
                                mBlankTargetList.get(idx).removeView(v);
                                ll.getChildAt(j).setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }
                }
            }
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean isChild = false;
            int idx = 0;
            for (LinearLayout ll : mWordTargetList) {
                int childCount = ll.getChildCount();


                for (int j = 0; j < childCount; j++) {
                    if (v.getTag() == ll.getChildAt(j).getTag()) {
                        isChild = true;
                        break;
                    }
                }

                if (isChild) break;
                idx++;
            }

            if (isChild) {
                LinearLayout ll_target = mWordTargetList.get(idx);

                int i = 0;
                for (LinearLayout targetLL : mBlankTargetList) {
                    int t_width = 0;
                    if (i == mBlankTargetList.size() - 1
                            || mBlankTargetList.get(i + 1).getChildCount() == 0) {
                        int childCount = targetLL.getChildCount();
                        for (int j = 0; j < childCount; j++) {
                            int width = targetLL.getChildAt(j).getWidth();
                            t_width += width;
                        }
                    } else {
                        i++;
                        continue;
                    }

                    if (t_width + v.getWidth() >= maxWidth) {
                        i++;
                        continue;
                    } else {
                        ll_target.removeView(v);
                        targetLL.addView(v);
                        break;
                    }
                }
            } else {
                int i = 0;

                for (LinearLayout ll : mBlankTargetList) {
                    int childCount = ll.getChildCount();
                    for (int j = 0; j < childCount; j++) {
                        if (v.getTag() == ll.getChildAt(j).getTag()) {
                            isChild = true;
                            break;
                        }
                    }

                    if (isChild) break;
                    i++;
                }

                if (isChild) {
                    LinearLayout ll_target = mBlankTargetList.get(i);
                    for (LinearLayout ll : mWordTargetList) {
                        int childCount = ll.getChildCount();
                        int t_width = 0;
                        for (int j = 0; j < childCount; j++) {
                            int width = ll.getChildAt(j).getWidth();
                            t_width += width;
                        }
                        if (t_width + v.getWidth() >= maxWidth) continue;
                        else {
                            ll_target.removeView(v);
                            ll.addView(v);
                            break;
                        }
                    }
                }
            }
        }
    };
}
