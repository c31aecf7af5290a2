/*
 * Builds the side drawer menu. Each menu row and the profile image forward a fixed action string
 * to mSelectFragmentListener, inherited from BaseFragment, so the choice of screen is left to that
 * listener and the drawer never switches screens itself. The header shows the logged-in user's
 * name, organization and wallet balance from the shared LOGIN_DAO. It is redrawn through reload(),
 * which runs when called from outside or when a CommonEvent whose data is EVENT_UPDATE_PROFILE
 * arrives while the fragment is not hidden. The event receiver is created in onCreate, subscribed
 * in onResume and unsubscribed in onDestroy.
 */
package com.pelvirel.app.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseFragment;
import com.pelvirel.app.base.event.CommonEvent;
import com.pelvirel.app.base.event.LocalEventBus;
import com.pelvirel.app.base.event.LocalReceiver;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.utils.ImageLoadUtil;
import com.makeramen.roundedimageview.RoundedImageView;

public class SlideDrawerMenuFragment extends BaseFragment {

    private View rootView = null;
    /**
     * Points at this same instance once onCreate has run, and is null before that.
     */
    public SlideDrawerMenuFragment mSlideDrawerMenuFragment = null;
    /**
     * Created in onCreate, which runs before onResume, so the subscribe call in onResume always
     * gets a non-null receiver.
     */
    private EventReceiver mEventReceiver;

    private RoundedImageView iv_profile;
    private TextView tv_nickname;
    private TextView tv_organ;

    public SlideDrawerMenuFragment() { }

    /**
     * Create a new instance of Fragment
     */
    public static SlideDrawerMenuFragment newInstance() {
        SlideDrawerMenuFragment f = new SlideDrawerMenuFragment();
        // An empty Bundle is attached so getArguments() returns non-null, even though no values
        // are passed.
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CommonUtils.log(getClass());
        super.onCreate(savedInstanceState);
        getArguments();
        mSlideDrawerMenuFragment = this;
        mEventReceiver = new EventReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.frg_menu_drawer, container, false);

        iv_profile = (RoundedImageView) rootView.findViewById(R.id.iv_profile);
        tv_nickname = (TextView) rootView.findViewById(R.id.tv_nickname);
        tv_organ = (TextView) rootView.findViewById(R.id.tv_organ);

        //-------------------- 메인화면 갱신 --------------------//
        rootView.findViewById(R.id.btn_home).setOnClickListener(v -> {
            // Each click handler checks mSelectFragmentListener for null, so a tap made before a
            // host has set the listener does nothing instead of throwing.
            if (mSelectFragmentListener != null) {
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_HOME");
            }
        });
        //-------------------- 공지사항 --------------------//
        rootView.findViewById(R.id.ll_menu_notice).setOnClickListener(v -> {
            if (mSelectFragmentListener != null) {
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_NOTICE");
            }
        });

        //-------------------- 온라인 강좌 --------------------//
        // 기초 학습
        rootView.findViewById(R.id.ll_menu_basic).setOnClickListener(v -> {
            if (mSelectFragmentListener != null) {
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_LEARNING");
            }
        });
        // 쓰기 학습
        rootView.findViewById(R.id.ll_menu_write).setOnClickListener(v -> {
            if (mSelectFragmentListener != null) {
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_WRITING");
            }
        });
        // 읽기 학습
        rootView.findViewById(R.id.ll_menu_read).setOnClickListener(v -> {
            if (mSelectFragmentListener != null) {
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_READING");
            }
        });
        // 스피킹 학습
        rootView.findViewById(R.id.ll_menu_speaking).setOnClickListener(v -> {
            if (mSelectFragmentListener != null) {
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_SPEAKING");
            }
        });
        // 인공지능 챗봇
        rootView.findViewById(R.id.ll_menu_chat).setOnClickListener(v -> {
            if (mSelectFragmentListener != null) {
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_CHAT_BOT");
            }
        });

        //-------------------- TOPIK 시험대비 문제풀이 --------------------//
        rootView.findViewById(R.id.ll_menu_topik).setOnClickListener(v -> {
            if (mSelectFragmentListener != null) {
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_TOPIK");
            }
        });

        //-------------------- 시험응시 --------------------//
        // TOPIK 실시간시험
        rootView.findViewById(R.id.ll_menu_topik_test).setOnClickListener(v -> {
            if (mSelectFragmentListener != null) {
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_TOPIK_TEST");
            }
        });

        //-------------------- 콕아 충전/사용 --------------------//
        // 콕아 내역
        rootView.findViewById(R.id.ll_my_kokoa).setOnClickListener(v -> {
            if (mSelectFragmentListener != null) {
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_MYKOKOA");
            }
        });
        // 콕아 충전
        rootView.findViewById(R.id.ll_my_kokoa_charge).setOnClickListener(v -> {
            if (mSelectFragmentListener != null) {
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_MYKOKOA_CHARGE");
            }
        });

        //-------------------- 설정 --------------------//
        rootView.findViewById(R.id.btn_setting).setOnClickListener(v -> {
            if (mSelectFragmentListener != null) {
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_SETTING");
            }
        });

        //-------------------- 마이페이지 --------------------//
        iv_profile.setOnClickListener(v -> {
            if (mSelectFragmentListener != null) {
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_PROFILE");
            }
        });


        // The profile row and the profile image (above) send the same ACTION_OPEN_PROFILE string,
        // so either tap target reaches the same screen.
        rootView.findViewById(R.id.ll_my_profile).setOnClickListener(v -> {
            if (mSelectFragmentListener != null) {
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_PROFILE");
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Event delivery is tied to the resumed state; mEventReceiver must already exist, which
        // onCreate ensures.
        LocalEventBus.getInstance(getContext()).subscribe(CommonEvent.class, mEventReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The same receiver instance that was subscribed is passed, so the bus can match it for
        // removal.
        LocalEventBus.getInstance(getContext()).unsubscribe(mEventReceiver);
    }

    @Override
    public void reload() {
        // Overrides the BaseFragment hook and redraws only the header; the menu listeners set in
        // onCreateView stay untouched.
        displayView();
    }

    private void displayView() {

        // Reads the shared login data directly, so LOGIN_DAO must be populated before the header
        // is drawn.
        tv_nickname.setText(DataShareUtils.shared().LOGIN_DAO.user_name);
        getUserProfileImage();

        // 학원, 회사 이름
        String organ_name = DataShareUtils.shared().LOGIN_DAO.organ_name;
        // A null or empty organization name uses GONE rather than INVISIBLE, so the empty row
        // takes no space; for example, organ_name "" hides the line and "Seoul Academy" shows it.
        if(organ_name == null || "".equals(organ_name)) {
            tv_organ.setVisibility(View.GONE);
        }else {
            tv_organ.setVisibility(View.VISIBLE);
            tv_organ.setText(organ_name);
        }

        // The balance view is looked up on every redraw instead of being cached; String.valueOf
        // turns a wallet value of 1500 into the text "1500".
        TextView tv_mykokoa = (TextView) rootView.findViewById(R.id.tv_mykokoa);
        tv_mykokoa.setText(String.valueOf(DataShareUtils.shared().LOGIN_DAO.userWallet));
    }

    // --------------------마이페이지 프로필 사진 업데이트 --------------------//
    private void getUserProfileImage() {
        // getContext() is null once the fragment is detached, and in that case the image load is
        // skipped.
        if(getContext() == null) return;
        ImageLoadUtil.getUserProfileImage(iv_profile, getContext());
    }

    // 이벤트 리시버
    public class EventReceiver extends LocalReceiver {
        @Override
        public void onEvent(CommonEvent event) {

            // eventType is used only in the log lines below and does not affect which events
            // trigger a reload.
            String eventType = event.getClassType().toString();

            CommonUtils.log("==================================================");
            CommonUtils.log(eventType + ": " + event.getData());
            CommonUtils.log("==================================================");

            // [마이페이지] 프로파일 사진 업데이트
            if("EVENT_UPDATE_PROFILE".equals(event.getData()) && !isHidden()) {
                // Calling equals on the literal keeps an event with null data from throwing, and
                // the isHidden() check skips redraws while the drawer fragment is hidden.
                reload();
            }
        }
    }
}
