/*
 * Builds the settings tab: a header with menu and home buttons, an entry that opens
 * AccountSettingActivity, a row of language choices and a log-out entry. Language rows are wired
 * from two parallel arrays; picking a new language stores it through LocaleHelper, sets
 * DataShareUtils.CHANGE_LOCAL_INFO and brings HomeActivity to the top again. Log-out asks for
 * confirmation in a popup and then calls globalLogout on the hosting BaseActivity.
 */
package com.pelvirel.app.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.BaseFragment;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.base.utils.LocaleHelper;
import com.pelvirel.app.ui.home.HomeActivity;

/**
 * Settings tab of the home container: account settings, the UI language and log-out.
 */
public class SettingFragment extends BaseFragment {

    private View _view = null;

    /* 언어 선택 (보기 id, 언어 코드) */
    private static final int[] LANGUAGE_VIEWS = {R.id.tv_lang_ko, R.id.tv_lang_ja, R.id.tv_lang_zh, R.id.tv_lang_vi, R.id.tv_lang_en};
    /**
     * Parallel to LANGUAGE_VIEWS: entry i of each goes together, so R.id.tv_lang_ja at index 1
     * pairs with "ja". Both arrays must keep the same length and order.
     */
    private static final String[] LANGUAGE_CODES = {"ko", "ja", "zh", "vi", "en"};

    public static SettingFragment newInstance() {
        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonUtils.log(getClass());
        _view = inflater.inflate(R.layout.frg_setting, container, false);

        // 메뉴 버튼 클릭
        _view.findViewById(R.id.btn_navy_menu).setOnClickListener(v -> {
            if (mSelectFragmentListener != null)
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_MENU");
        });
        ((TextView) _view.findViewById(R.id.tv_navy_tile)).setText(R.string.text_setting_title);
        ImageButton btn_home = _view.findViewById(R.id.btn_navy_home);
        btn_home.setVisibility(View.VISIBLE);
        btn_home.setOnClickListener(v -> {
            if (mSelectFragmentListener != null)
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_HOME");
        });

        // 계정 설정
        _view.findViewById(R.id.ll_account).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), AccountSettingActivity.class);
            // With FLAG_ACTIVITY_SINGLE_TOP, a tap while AccountSettingActivity is already on top
            // reuses it instead of stacking another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        });

        // 언어 설정
        String language = LocaleHelper.getLanguage(getContext());
        // Marks the row whose code equals the stored language as selected; if the stored code
        // matches none of the five, no row is selected.
        for (int i = 0; i < LANGUAGE_VIEWS.length; i++) {
            // A final copy per pass, so each row's listener keeps its own code rather than the
            // loop's last one.
            final String code = LANGUAGE_CODES[i];
            View tv_lang = _view.findViewById(LANGUAGE_VIEWS[i]);
            tv_lang.setSelected(code.equals(language));
            tv_lang.setOnClickListener(v -> changeLanguage(code));
        }

        // 로그아웃
        _view.findViewById(R.id.ll_logout).setOnClickListener(v -> {
            // Stops a second confirmation popup from opening while one is already showing.
            if (mCustomPopup != null && mCustomPopup.isShowing())
                return;

            openPopup(getString(R.string.text_setting_2), getString(R.string.text_setting_3), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCustomPopup.dismiss();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCustomPopup.dismiss();
                    // Log-out runs only when the host activity is a BaseActivity; otherwise the
                    // popup just closes.
                    if (getActivity() instanceof BaseActivity)
                        ((BaseActivity) getActivity()).globalLogout();
                }
            }, getString(R.string.text_com_2), getString(R.string.text_setting_2));
        });

        return _view;
    }

    /**
     * Stores the language and marks CHANGE_LOCAL_INFO; bringing HomeActivity to the top again
     * resumes it, and its onResume restarts it in the new language.
     */
    private void changeLanguage(String code) {
        // Tapping the language already in use, or a tap after the fragment has left its activity,
        // does nothing.
        if (getActivity() == null || code.equals(LocaleHelper.getLanguage(getContext())))
            return;

        LocaleHelper.setLocale(getActivity().getApplicationContext(), code);
        DataShareUtils.CHANGE_LOCAL_INFO = true;

        // Moves the selected mark to the new row before the restart, so the row shows the choice
        // even if starting HomeActivity fails.
        for (int i = 0; i < LANGUAGE_VIEWS.length; i++) {
            _view.findViewById(LANGUAGE_VIEWS[i]).setSelected(code.equals(LANGUAGE_CODES[i]));
        }

        // Any exception from startActivity is printed and swallowed, leaving the new language
        // stored and the flag set.
        try {
            Intent intent = new Intent(getContext(), HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
