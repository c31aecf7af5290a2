/*
 * Shows explanation pages for exam items passed in through the intent, lets the user save or
 * remove the shown item as a favorite note on the server, and hands the favorite state back to the
 * caller on exit. onCreate reads the item list, position, domain and origin from the intent,
 * builds the pager, and calls setSolveTitle at start and on each page change. setSolveTitle fills
 * the header and syncs the favorite button to the item's isFavor flag. The button picks
 * requestCancelNote or requestSaveNote from its selected state, and both requests share isLoading
 * so only one runs at a time.
 */
package com.pelvirel.app.ui.topik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.BaseFragment;
import com.pelvirel.app.base.dao.TopikExplanItemDao;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.base.utils.LocaleHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TopikCommentary_A_Activity extends BaseActivity {

    /**
     * tv_title is the header line rebuilt by setSolveTitle; tv_progress shows "current/total".
     */
    private TextView tv_title, tv_progress;
    private Button btn_favor;
    /**
     * ll_big_favor is the sticker that showFavorSticker fades out; ll_root is the content it fades
     * back in.
     */
    private LinearLayout ll_big_favor, ll_root;

    private ViewPager viewPager;
    private PagerAdapter mPager;
    /**
     * Backing list for PagerAdapter; its size is both the page count and the total shown in
     * tv_progress.
     */
    private ArrayList<BaseFragment> mFragments;

    /**
     * Items from the "data" extra, indexed by pager position, so a page and its item share the
     * same index.
     */
    private ArrayList<TopikExplanItemDao> mData;
    /**
     * The "position" extra (default 0) plays no part in paging here and is only echoed back in
     * onBackPressed.
     */
    private int mPos;
    private String mDomain, mFrom;
    /**
     * Set when a save or cancel request starts and cleared on every failure path and after success
     * handling, so taps while a request is in flight are ignored.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.log(getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_topik_commentary);

        // The toolbar shows only the back button, with its divider hidden but still taking space.
        ImageButton btn_menu = findViewById(R.id.btn_navy_menu);
        btn_menu.setVisibility(View.GONE);
        findViewById(R.id.navy_divider).setVisibility(View.INVISIBLE);

        ImageButton btn_back = findViewById(R.id.btn_navy_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(view -> { onBackPressed(); });

        // Missing extras give null; mDomain is joined into the title as is, so a null domain
        // prints as "null".
        mDomain = getIntent().getStringExtra("domain");
        mFrom = getIntent().getStringExtra("from");

        // This local toolbar title shadows the field; the field is assigned separately below via
        // this.tv_title.
        TextView tv_title = findViewById(R.id.tv_navy_tile);
        tv_title.setText(R.string.text_topik_19);

        // Unchecked cast of the "data" extra; the caller must pass a non-empty list, since item 0
        // is read below and a null or empty list throws there.
        mData = (ArrayList<TopikExplanItemDao>) getIntent().getSerializableExtra("data");
        mPos = getIntent().getIntExtra("position", 0);

        this.tv_title = findViewById(R.id.tv_title);
        this.tv_progress = findViewById(R.id.tv_progress);

        viewPager = findViewById(R.id.viewPager);
        btn_favor = findViewById(R.id.btn_favor);
        ll_big_favor = findViewById(R.id.ll_big_favor);
        ll_root = findViewById(R.id.ll_root);

        // When opened from "test" the favorite button is hidden, so no save or cancel can be
        // started.
        if("test".equals(mFrom)) {
            btn_favor.setVisibility(View.GONE);
        }

        // A selected button means the shown item is already saved, so a tap cancels it; otherwise
        // it saves. The item index is the pager's current page.
        btn_favor.setOnClickListener(view -> {

            int pos = viewPager.getCurrentItem();
            mData.get(pos);

            if(btn_favor.isSelected()) {
                requestCancelNote(pos);
            }else {
                requestSaveNote(pos);
            }

        });

        // Only one page is built, from the first item, so the pager count is 1 and progress reads
        // "1/1".
        mFragments = new ArrayList<>();
        mFragments.add(TopikCommentary_ViewFragment_A.newInstance(mData.get(0)));

        viewPager = findViewById(R.id.viewPager);
        mPager = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                setSolveTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // Fills the header and the button state for page 0 at start.
        setSolveTitle(0);
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK with the button's selected state, the first item's noteId and the
        // original position. The toolbar back arrow goes through here too.
        Intent intent = new Intent();
        intent.putExtra("isFavor", btn_favor.isSelected());
        intent.putExtra("mNoteId", mData.get(0).noteId);
        intent.putExtra("position", mPos);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void showFavorSticker() {

        // The sticker is made fully opaque first, then after a 50 ms offset it fades from 1.0 to
        // 0.0 over 1500 ms. Meanwhile the root fades from 0.25 to 1.0; fillAfter keeps both end
        // states, so the sticker stays invisible.
        ll_big_favor.setAlpha(1.0f);
        AlphaAnimation ani = new AlphaAnimation(1.0f, 0.0f);
        ani.setDuration(1500);
        ani.setStartOffset(50);
        ani.setFillAfter(true);
        ll_big_favor.startAnimation(ani);

        AlphaAnimation ani2 = new AlphaAnimation(0.25f, 1.0f);
        ani2.setDuration(1500);
        ani2.setStartOffset(50);
        ani2.setFillAfter(true);
        ll_root.startAnimation(ani2);
    }

    private void setSolveTitle(int position) {
        // Example: position 0 with one fragment gives "1/1".
        String progress = String.valueOf(position + 1) + "/" + mFragments.size();
        tv_progress.setText(progress);

        String type;
        // mType 0, 1 or 2 selects one of three labels; any other value leaves the label empty, so
        // the title has two spaces in a row there.
        switch (mData.get(position).mType) {
            case 0:
                type = getString(R.string.text_topik_3);
                break;
            case 1:
                type = getString(R.string.text_topik_4);
                break;
            case 2:
                type = getString(R.string.text_topik_5);
                break;
            default:
                type = "";
                break;
        }

        String turn = String.valueOf(mData.get(position).turn);
        String qnum = String.valueOf(mData.get(position).qnum);

        LocaleHelper.getLanguage(getApplicationContext());
        // Title order is domain, formatted round (turn), type label, formatted question number,
        // joined by single spaces.
        tv_title.setText(mDomain + " " + getString(R.string.text_topik_6, turn) + " " + type + " " + getString(R.string.text_topik_17, qnum));
        // Keeps the button in step with the item now shown, which decides whether the next tap
        // saves or cancels.
        btn_favor.setSelected(mData.get(position).isFavor);
    }

    /**
     * 즐겨찾기 등록
     */
    private void requestSaveNote(final int pos) {

        // The connection check comes before the isLoading guard, so an offline tap only shows a
        // snackbar and leaves the flag untouched.
        if (!mConnection.isConnectingToInternet()) {
            openSnackbar(getString(R.string.text_alert_3), null, this);
            return;
        }

        if(isLoading) return;
        isLoading = true;
        showLoadingDialog();

        Http http = new Http();
        // The body carries the token and user_seq from the shared login plus the item's
        // identifying fields; the note_id in the reply is what cancel later sends.
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("token", DataShareUtils.shared().LOGIN_DAO.token);
        dataMap.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        dataMap.put("topik_id", mData.get(pos).topik_id);
        dataMap.put("turn", mData.get(pos).turn);
        dataMap.put("domain", mData.get(pos).domain);
        dataMap.put("qnum", mData.get(pos).qnum);
        dataMap.put("topik_type", mData.get(pos).topik_type);

        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                isLoading = false;
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int code) {
                isLoading = false;
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail ----->" + code);
            }

            @Override
            public void onRequestSuccess(String result) {
                hiddenLoadingDialog();
                // Drops a space before "}" before parsing; escapes and the quotes next to braces
                // inside values are kept.
                String data = result.replace(" }", "}");
                CommonUtils.log("onRequestSuccess ----->" + data);

                // A reply with an "error" key takes this branch, and the message is read from
                // "Message" rather than "msg".
                if (CommonUtils.isErrorReply(data)) {
                    try {
                        // The flag is cleared before parsing, so it is released even if the reply
                        // is not valid JSON.
                        isLoading = false;
                        JSONObject json = new JSONObject(data);
                        String msg = CommonUtils.getJsonValue(json, "Message", "");
                        openSnackbar(msg, null, TopikCommentary_A_Activity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject json = new JSONObject(data);
                        // A missing "code" reads as 0 and falls to the else branch, which shows
                        // "msg", or an empty text if it is absent.
                        int code = CommonUtils.getJsonValue(json, "code", 0);
                        if (code == 200) {
                            // note_id defaults to 0L when the reply lacks it.
                            mData.get(pos).noteId = CommonUtils.getJsonValue(json, "note_id", 0L);
                            // The selected state and flag are set before the lock is released, so
                            // the next tap cancels this note; the sticker plays 100 ms later on
                            // this thread's looper, after the loading dialog is hidden.
                            btn_favor.setSelected(true);
                            mData.get(pos).isFavor = true;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showFavorSticker();
                                }
                            }, 100);
                        } else {
                            String msg = CommonUtils.getJsonValue(json, "msg", "");
                            openSnackbar(msg, null, TopikCommentary_A_Activity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs whether parsing succeeded or threw, so the lock is always released
                        // on this path.
                        isLoading = false;
                    }
                }
            }
        }, "/topik/saveNote.do", HttpBaseService.getJsonString(dataMap));
    }

    /**
     * 즐겨찾기 제거
     */
    private void requestCancelNote(final int pos) {

        // Same offline check and guard ordering as the save request.
        if (!mConnection.isConnectingToInternet()) {
            openSnackbar(getString(R.string.text_alert_3), null, this);
            return;
        }

        if(isLoading) return;
        isLoading = true;
        showLoadingDialog();

        Http http = new Http();
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("token", DataShareUtils.shared().LOGIN_DAO.token);
        dataMap.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        // Only the note id is sent, so this depends on noteId having been set by a save or carried
        // in the passed item.
        dataMap.put("note_id", mData.get(pos).noteId);

        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                isLoading = false;
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int code) {
                isLoading = false;
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail ----->" + code);
            }

            @Override
            public void onRequestSuccess(String result) {
                hiddenLoadingDialog();
                String data = result.replace(" }", "}");
                CommonUtils.log("onRequestSuccess ----->" + data);

                if (CommonUtils.isErrorReply(data)) {
                    try {
                        isLoading = false;
                        JSONObject json = new JSONObject(data);
                        String msg = CommonUtils.getJsonValue(json, "Message", "");
                        openSnackbar(msg, null, TopikCommentary_A_Activity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject json = new JSONObject(data);
                        int code = CommonUtils.getJsonValue(json, "code", 0);
                        // On 200 the button and the item's flag both return to unsaved; no
                        // animation is played.
                        if (code == 200) {
                            btn_favor.setSelected(false);
                            mData.get(pos).isFavor = false;
                        } else {
                            String msg = CommonUtils.getJsonValue(json, "msg", "");
                            openSnackbar(msg, null, TopikCommentary_A_Activity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        isLoading = false;
                    }
                }
            }
        }, "/topik/cancelNote.do", HttpBaseService.getJsonString(dataMap));
    }

    /**
     * Serves fragments straight from mFragments by index, with the count following its size.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
