/*
 * Shows one explanation page per exam item passed in through the intent, lets the user save or
 * remove the shown item as a favorite note on the server, and returns the favorite state to the
 * caller on exit. onCreate reads the items, position and year, builds a fragment for each item,
 * and calls setSolveTitle at start and on every page change. setSolveTitle refreshes the header
 * and syncs the favorite button to the shown item's isFavor flag. The button picks
 * requestCancelNote or requestSaveNote from its selected state; both requests share isLoading, so
 * only one is in flight at a time.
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

public class TopikCommentary_B_Activity extends BaseActivity {

    /**
     * tv_title is the header rebuilt per page; tv_progress shows "current/total".
     */
    private TextView tv_title, tv_progress;
    private Button btn_favor;
    /**
     * ll_big_favor is the sticker faded out after a save; ll_root is the content faded back in.
     */
    private LinearLayout ll_big_favor, ll_root;

    private ViewPager viewPager;
    private PagerAdapter mPager;
    /**
     * One fragment per item in mData, in the same order, so pager position equals item index.
     */
    private ArrayList<BaseFragment> mFragments;

    private ArrayList<TopikExplanItemDao> mData;
    /**
     * mPos comes from "position" and is only returned in onBackPressed; mYear comes from "year"
     * (default 0) and leads the title.
     */
    private int mPos, mYear;
    /**
     * Guards against overlapping save or cancel requests; cleared on every failure path and after
     * success handling.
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

        // This local toolbar title shadows the field; the field is assigned below via
        // this.tv_title.
        TextView tv_title = findViewById(R.id.tv_navy_tile);
        tv_title.setText(R.string.text_topik_19);

        // Unchecked cast of the "data" extra; a null list throws in the loop below, and an empty
        // one throws in setSolveTitle(0).
        mData = (ArrayList<TopikExplanItemDao>) getIntent().getSerializableExtra("data");
        mPos = getIntent().getIntExtra("position", 0);
        mYear = getIntent().getIntExtra("year", 0);

        this.tv_title = findViewById(R.id.tv_title);
        this.tv_progress = findViewById(R.id.tv_progress);

        viewPager = findViewById(R.id.viewPager);
        btn_favor = findViewById(R.id.btn_favor);
        ll_big_favor = findViewById(R.id.ll_big_favor);
        ll_root = findViewById(R.id.ll_root);

        // A selected button means the current page's item is saved, so a tap cancels it; otherwise
        // it saves.
        btn_favor.setOnClickListener(view -> {
            int pos = viewPager.getCurrentItem();
            mData.get(pos);

            if(btn_favor.isSelected()) {
                requestCancelNote(pos);
            }else {
                requestSaveNote(pos);
            }

        });

        mFragments = new ArrayList<>();
        // Builds a page per item, e.g. three items give three pages and progress "1/3" to "3/3".
        for(TopikExplanItemDao item : mData) {
            mFragments.add(TopikCommentary_ViewFragment_B.newInstance(item));
        }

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

        // Fills the header and button state for the first page at start.
        setSolveTitle(0);
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK with the button's state for the page now shown, the first item's
        // noteId and the original position; the toolbar back arrow ends here too.
        Intent intent = new Intent();
        intent.putExtra("isFavor", btn_favor.isSelected());
        intent.putExtra("mNoteId", mData.get(0).noteId);
        intent.putExtra("position", mPos);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void showFavorSticker() {

        // The sticker is made fully opaque, then after a 50 ms offset it fades to 0.0 over 1500 ms
        // while the root fades from 0.25 to 1.0. fillAfter holds both end states.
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
        // Example: position 1 of three fragments gives "2/3".
        String progress = String.valueOf(position + 1) + "/" + mFragments.size();
        tv_progress.setText(progress);

        String type;
        // mType 0, 1 or 2 picks one of three labels; any other value gives an empty label and two
        // spaces in a row in the title.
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
        // Title order is year, formatted round (turn), type label, formatted question number,
        // joined by single spaces.
        tv_title.setText(mYear + " " + getString(R.string.text_topik_6, turn) + " " + type + " " + getString(R.string.text_topik_17, qnum));
        // Because this runs on each page change, the button always reflects the item now shown,
        // which decides the next tap's action.
        btn_favor.setSelected(mData.get(position).isFavor);
    }

    /**
     * 즐겨찾기 등록
     */
    private void requestSaveNote(final int pos) {

        // The connection check comes before the isLoading guard, so an offline tap leaves the flag
        // untouched.
        if (!mConnection.isConnectingToInternet()) {
            openSnackbar(getString(R.string.text_alert_3), null, this);
            return;
        }

        if(isLoading) return;
        isLoading = true;
        showLoadingDialog();

        Http http = new Http();
        // The body carries the token and user_seq from the shared login plus the item's
        // identifying fields; the reply's note_id is what cancel later sends.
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

                // A reply with an "error" key selects the error path, whose text comes from
                // "Message".
                if (CommonUtils.isErrorReply(data)) {
                    try {
                        // Cleared before parsing, so the lock is released even if the reply is not
                        // valid JSON.
                        isLoading = false;
                        JSONObject json = new JSONObject(data);
                        String msg = CommonUtils.getJsonValue(json, "Message", "");
                        openSnackbar(msg, null, TopikCommentary_B_Activity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject json = new JSONObject(data);
                        // A missing "code" reads as 0 and goes to the else branch, which shows
                        // "msg", or an empty text if that is absent.
                        int code = CommonUtils.getJsonValue(json, "code", 0);
                        if (code == 200) {
                            // note_id defaults to 0L if the reply lacks it; pos is the page
                            // tapped, captured before the request.
                            mData.get(pos).noteId = CommonUtils.getJsonValue(json, "note_id", 0L);
                            // The flag is set before the lock is released, and the button follows
                            // the page shown now; the sticker plays 100 ms later only if the saved
                            // item is still the one shown.
                            mData.get(pos).isFavor = true;
                            btn_favor.setSelected(mData.get(viewPager.getCurrentItem()).isFavor);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (pos == viewPager.getCurrentItem()) showFavorSticker();
                                }
                            }, 100);
                        } else {
                            String msg = CommonUtils.getJsonValue(json, "msg", "");
                            openSnackbar(msg, null, TopikCommentary_B_Activity.this);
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
                        openSnackbar(msg, null, TopikCommentary_B_Activity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject json = new JSONObject(data);
                        int code = CommonUtils.getJsonValue(json, "code", 0);
                        // On 200 the button is cleared and the tapped item's flag returns to
                        // unsaved; no animation plays.
                        if (code == 200) {
                            btn_favor.setSelected(false);
                            mData.get(pos).isFavor = false;
                        } else {
                            String msg = CommonUtils.getJsonValue(json, "msg", "");
                            openSnackbar(msg, null, TopikCommentary_B_Activity.this);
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
     * Hands out fragments from mFragments by position, with the count following its size.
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
