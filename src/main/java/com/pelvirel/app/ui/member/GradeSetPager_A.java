/*
 * A fragment page with ten grade options that act as a single-choice group through their selected
 * state, with option "a" selected at start. The host reads the choice from `checkType` as a number
 * from 1 to 10, or 0 if nothing is selected. The view fields are filled in `onCreateView`, so
 * `checkType` must not be called before the view exists.
 */
package com.pelvirel.app.ui.member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseFragment;

public class GradeSetPager_A extends BaseFragment {
    private TextView tv_topik_grade_1, tv_topik_grade_2, tv_topik_grade_3, tv_topik_grade_4,
            tv_topik_grade_5, tv_topik_grade_6, tv_topik_grade_another, tv_topik_grade_a,
            tv_topik_grade_b, tv_topik_grade_c;

    /**
     * The arguments bundle is empty; the fragment takes no parameters.
     */
    public static GradeSetPager_A newInstance() {
        GradeSetPager_A fragment = new GradeSetPager_A();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frg_grade_set_pager_a, container, false);

        tv_topik_grade_1 = (TextView) v.findViewById(R.id.tv_topik_grade_1);
        tv_topik_grade_2 = (TextView) v.findViewById(R.id.tv_topik_grade_2);
        tv_topik_grade_3 = (TextView) v.findViewById(R.id.tv_topik_grade_3);
        tv_topik_grade_4 = (TextView) v.findViewById(R.id.tv_topik_grade_4);
        tv_topik_grade_5 = (TextView) v.findViewById(R.id.tv_topik_grade_5);
        tv_topik_grade_6 = (TextView) v.findViewById(R.id.tv_topik_grade_6);
        tv_topik_grade_another = (TextView) v.findViewById(R.id.tv_topik_grade_another);
        tv_topik_grade_a = (TextView) v.findViewById(R.id.tv_topik_grade_a);
        tv_topik_grade_b = (TextView) v.findViewById(R.id.tv_topik_grade_b);
        tv_topik_grade_c = (TextView) v.findViewById(R.id.tv_topik_grade_c);

        // All ten views share one listener, which keeps at most one of them selected.
        bindTextView(tv_topik_grade_1, tv_topik_grade_2, tv_topik_grade_3, tv_topik_grade_4,
                tv_topik_grade_5, tv_topik_grade_6, tv_topik_grade_another, tv_topik_grade_a,
                tv_topik_grade_b, tv_topik_grade_c);

        // The preset selection makes `checkType` return 8 until the user picks another option.
        tv_topik_grade_a.setSelected(true);

        return v;
    }

    private void bindTextView(TextView ... array) {
        // Clears every option, then selects the one whose id matches the clicked view; this relies
        // on each option having a distinct id in the layout.
        View.OnClickListener listener = view -> {
            for(TextView v : array) {
                v.setSelected(false);

                if(v.getId() == view.getId()) {
                    v.setSelected(true);
                }
            }
        };

        for(TextView v : array) {
            v.setOnClickListener(listener);
        }
    }

    /**
     * Each line keeps the earlier result unless its own view is selected, so if several were
     * selected the last in this order would win. For example, only `tv_topik_grade_b` selected
     * gives 9, and none selected gives 0.
     */
    public int checkType() {
        int ret = 0;
        ret = tv_topik_grade_1.isSelected()         ? 1 : ret;
        ret = tv_topik_grade_2.isSelected()         ? 2 : ret;
        ret = tv_topik_grade_3.isSelected()         ? 3 : ret;
        ret = tv_topik_grade_4.isSelected()         ? 4 : ret;
        ret = tv_topik_grade_5.isSelected()         ? 5 : ret;
        ret = tv_topik_grade_6.isSelected()         ? 6 : ret;
        ret = tv_topik_grade_another.isSelected()   ? 7 : ret;
        ret = tv_topik_grade_a.isSelected()         ? 8 : ret;
        ret = tv_topik_grade_b.isSelected()         ? 9 : ret;
        ret = tv_topik_grade_c.isSelected()         ? 10 : ret;

        return ret;
    }
}
