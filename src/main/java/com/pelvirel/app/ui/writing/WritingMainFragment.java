/*
 * Shows the writing section's home screen: a title bar whose menu and home buttons report an
 * action string to the host, and three rows that each start a separate writing activity. The
 * fragment keeps no data of its own, so every tap either calls back to the host through
 * mSelectFragmentListener or launches an activity.
 */
package com.pelvirel.app.ui.writing;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseFragment;
import com.pelvirel.app.base.utils.CommonUtils;

public class WritingMainFragment extends BaseFragment {
    /**
     * Holds the root inflated in onCreateView and is replaced each time the view is recreated.
     */
    private View _view = null;

    /**
     * Attaches an empty arguments Bundle, so getArguments() is non-null even though nothing is
     * read from it here.
     */
    public static WritingMainFragment newInstance() {
        WritingMainFragment frg = new WritingMainFragment();
        frg.setArguments(new Bundle());
        return frg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonUtils.log(getClass());
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        _view = inflater.inflate(R.layout.frg_writing_main, container, false);
        // 메뉴 버튼 클릭
        ImageButton _btn_navy_menu = _view.findViewById(R.id.btn_navy_menu);
        // With no listener attached the tap does nothing; what "ACTION_OPEN_MENU" does is up to
        // the host.
        _btn_navy_menu.setOnClickListener(v -> {
            if (mSelectFragmentListener != null)
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_MENU");
        });
        // Common Title Bar 영역 설정
        TextView _tv_navy_tile = _view.findViewById(R.id.tv_navy_tile);
        _tv_navy_tile.setText(R.string.text_writing_title);
        TextView _tv_navy_sub_tile = _view.findViewById(R.id.tv_navy_sub_tile);
        _tv_navy_sub_tile.setVisibility(View.VISIBLE);
        _tv_navy_sub_tile.setText(R.string.text_home_14);
        ImageButton _btn_navy_home = _view.findViewById(R.id.btn_navy_home);
        _btn_navy_home.setVisibility(View.VISIBLE);
        _btn_navy_home.setOnClickListener(v -> {
            if (mSelectFragmentListener != null)
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_HOME");
        });
        // TOPIK 문제
        _view.findViewById(R.id.ll_topik).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), WritingTopikMainActivity.class);
            // SINGLE_TOP stops a repeated tap from stacking a second copy when that activity is
            // already on top of the stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        });
        // Writing 문제
        _view.findViewById(R.id.ll_writing_drill).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), WritingDrillMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        });
        // Writing 숙제
        _view.findViewById(R.id.ll_homework).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), WritingHomeworkMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        });
        return _view;
    }
}
