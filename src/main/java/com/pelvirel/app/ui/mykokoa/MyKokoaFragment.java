/*
 * Builds the main page of this fragment from one layout. Header buttons forward action strings to
 * the host's fragment listener, four rows each open an activity, and two mail buttons open popups.
 * The view is created again on each onCreateView call and kept in _view. The two popup fields hold
 * the most recent popup opened by each mail button.
 */
package com.pelvirel.app.ui.mykokoa;

import android.content.DialogInterface;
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
import com.pelvirel.app.ui.dialog.MailReceivePopup;
import com.pelvirel.app.ui.dialog.MailSendPopup;

public class MyKokoaFragment extends BaseFragment {

    ImageButton ib_mail;
    ImageButton ib_send;
    private View _view = null;

    /**
     * getArguments() returns a non-null but empty Bundle for fragments made here, so nothing is
     * read from it.
     */
    public static MyKokoaFragment newInstance() {
        MyKokoaFragment fragment = new MyKokoaFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        CommonUtils.log(getClass());

        //XML 데이터를 동적으로 선언
        _view = inflater.inflate(R.layout.frg_mykokoa_main, container, false);

        // Header actions are sent as plain strings. With no listener attached, these taps do
        // nothing.
        _view.findViewById(R.id.btn_navy_menu).setOnClickListener(v -> {
            if(mSelectFragmentListener != null)
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_MENU");
        });

        ((TextView)_view.findViewById(R.id.tv_navy_tile)).setText(R.string.text_mykokoa_title);

        // The home button is switched to VISIBLE here, while the menu button keeps the visibility
        // set in the layout.
        ImageButton btn_home = (ImageButton)_view.findViewById(R.id.btn_navy_home);
        btn_home.setVisibility(View.VISIBLE);
        btn_home.setOnClickListener(view -> {
            if(mSelectFragmentListener != null)
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_HOME");
        });

        ib_send = _view.findViewById(R.id.ib_send);
        ib_mail = _view.findViewById(R.id.ib_mail);

        // 오답 노트
        _view.findViewById(R.id.ll_note).setOnClickListener(view -> {
            // SINGLE_TOP stops a repeated tap from stacking a second copy when that activity is
            // already on top.
            Intent intent = new Intent(getContext(), NoteMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        });
        // 어휘 학습
        _view.findViewById(R.id.ll_voca).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), VocaMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        });
        // 작문 첨삭
        _view.findViewById(R.id.ll_writing).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), CorrListMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        });
        // 학습현황 관리
        _view.findViewById(R.id.ll_learning_management).setOnClickListener(view -> {
            Intent intent = new Intent(getContext(), LearningManagementActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        });
        // 우편 발송
        ib_send.setOnClickListener(view -> {
            // The button stays selected while the popup is showing. The dismiss listener is what
            // clears it, so any way of closing the popup resets the button.
            ib_send.setSelected(true);

            // Each tap builds a new popup and overwrites the field. An earlier popup is not closed
            // here.
            mailSendPopup = new MailSendPopup(getContext());
            mailSendPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    ib_send.setSelected(false);
                }
            });

            mailSendPopup.show();
        });
        // 우편 열람
        ib_mail.setOnClickListener(view -> {
            // The receive popup uses the same selected-while-open pattern as the send button.
            ib_mail.setSelected(true);

            mailReceivePopup = new MailReceivePopup(getContext());
            mailReceivePopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    ib_mail.setSelected(false);
                }
            });

            mailReceivePopup.show();
        });

        return _view;
    }

    /**
     * Each field is assigned by one click handler. Nothing else in this class reads them.
     */
    private MailSendPopup mailSendPopup;
    private MailReceivePopup mailReceivePopup;
}
