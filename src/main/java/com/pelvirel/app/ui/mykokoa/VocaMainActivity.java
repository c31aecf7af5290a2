/*
 * Hosts two VocaListFragment pages in a pager, with tabs in the same order: index 0 shows the
 * unfiltered list and index 1 shows the favourites filter. requestData sends the session token and
 * user_seq to the word-list endpoint and turns each element of "list" into a WordListDao. It hands
 * the one resulting list to every page's setData, and each page filters it by its own pos. Code
 * 204 clears every page through noData. The fragments call requestData again after a mark or
 * delete succeeds, so this activity holds the single loaded copy of the list.
 */
package com.pelvirel.app.ui.mykokoa;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.BaseFragment;
import com.pelvirel.app.base.dao.WordListDao;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.base.widget.NonScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VocaMainActivity extends BaseActivity {

    private TabLayout tabLayout;
    private NonScrollViewPager viewPager;
    private PagerAdapter mPager;
    private ArrayList<BaseFragment> mFragments;
    /**
     * Holds the last successfully loaded word list. It is rebuilt on each 200 reply and passed to
     * both pages.
     */
    private ArrayList<WordListDao> mData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        CommonUtils.log(getClass());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_voca_main);

        ImageButton btn_navy_menu = (ImageButton) findViewById(R.id.btn_navy_menu);
        btn_navy_menu.setVisibility(View.GONE);

        ImageButton btn_navy_back = (ImageButton) findViewById(R.id.btn_navy_back);
        btn_navy_back.setVisibility(View.VISIBLE);
        btn_navy_back.setOnClickListener(view -> onBackPressed());

        TextView tv_navy_tile = (TextView) findViewById(R.id.tv_navy_tile);
        tv_navy_tile.setText(R.string.text_mykokoa_2);

        TextView tv_navy_sub_tile = (TextView) findViewById(R.id.tv_navy_sub_tile);
        tv_navy_sub_tile.setVisibility(View.VISIBLE);
        tv_navy_sub_tile.setText(R.string.text_mykokoa_6);

        // Tabs: all words, favorites
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.text_mykokoa_2));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.text_mykokoa_9));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab moves the pager. When the page actually changes, this leads to
                // onPageSelected below.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        viewPager = (NonScrollViewPager) findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // The page index i matches mFragments, because the adapter serves pages from that
                // list by position.
                mFragments.get(i).reload();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // With only two pages, a limit of 2 keeps both fragments instantiated, so setData reaches
        // both of them.
        viewPager.setOffscreenPageLimit(2);

        // The insertion order sets the page index, and it must match the tab order added above.
        mFragments = new ArrayList<>();
        mFragments.add(VocaListFragment.newInstance(0));
        mFragments.add(VocaListFragment.newInstance(1));

        mPager = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mPager);

        // 데이터 요청하기
        requestData();
    }


    public void requestData() {

        // 인터넷 연결을 확인한다.
        if (!mConnection.isConnectingToInternet()) {
            openSnackbar(getString(R.string.text_alert_3), null, this);
            return;
        }

        showLoadingDialog();

        Http http = new Http();

        HashMap<String, Object> data = new HashMap<>();
        data.put("token", DataShareUtils.shared().LOGIN_DAO.token);
        data.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);

        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int code) {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail ----->" + code);
            }

            @Override
            public void onRequestSuccess(String response) {

                hiddenLoadingDialog();

                // Reply text is cleaned up by string replacement before parsing, the same as in the
                // fragment; escapes inside values are kept.
                response = response.replace(" }", "}");

                CommonUtils.log("onRequestSuccess ----->" + response);

                if (CommonUtils.isErrorReply(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String message = CommonUtils.getJsonValue(jsonObject, "Message", "");
                        openSnackbar(message, null, VocaMainActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = CommonUtils.getJsonValue(jsonObject, "code", 0);

                    if (code == 200) {

                        // This clear happens only on a 200 reply, so a failed or 204 request
                        // leaves the previous list in this field.
                        mData.clear();

                        // A 200 reply without "list" yields an empty array, so every page shows
                        // its empty text.
                        JSONArray jsonArray = CommonUtils.getJsonValue(jsonObject, "list", new JSONArray());
                        int size = jsonArray.length();
                        for (int i = 0; i < size; i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            WordListDao dao = new WordListDao();
                            dao.definition = CommonUtils.getJsonValue(jsonObject, "definition", "");
                            // A missing markup_YN becomes 0, which the favourites page does not
                            // show.
                            dao.markup_YN = CommonUtils.getJsonValue(jsonObject, "markup_YN", 0);
                            dao.word = CommonUtils.getJsonValue(jsonObject, "word", "");
                            dao.word_seq = CommonUtils.getJsonValue(jsonObject, "word_seq", 0L);
                            dao.dic_word_id = CommonUtils.getJsonValue(jsonObject, "dic_word_id", 0L);

                            mData.add(dao);
                        }

                        // Every page receives the same list, and each one copies the entries it
                        // keeps into its own list.
                        for (BaseFragment fragment : mFragments) {

                            if (fragment instanceof VocaListFragment) {
                                ((VocaListFragment) fragment).setData(mData);
                            }
                        }
                    } else if (code == 204) {

                        for (BaseFragment fragment : mFragments) {

                            if (fragment instanceof VocaListFragment) {
                                ((VocaListFragment) fragment).noData();
                            }
                        }

                    } else {
                        String message = CommonUtils.getJsonValue(jsonObject, "msg", "");
                        openSnackbar(message, null, VocaMainActivity.this);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unlike the fragment's requests, a parse failure here also shows a generic
                    // alert to the user.
                    openSnackbar(getString(R.string.text_alert_21), null, VocaMainActivity.this);
                }

            }
        }, "/mykokoa/wordList.do", HttpBaseService.getJsonString(data));
    }


    /**
     * Serves pages from mFragments by position, so the page count follows the size of that list.
     */
    private class PagerAdapter extends FragmentPagerAdapter {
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

        /** After a recreation the pager shows the fragments restored by the manager; the list then
         * holds those, so data goes to the pages shown. */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
            mFragments.set(position, fragment);
            return fragment;
        }
    }

}
