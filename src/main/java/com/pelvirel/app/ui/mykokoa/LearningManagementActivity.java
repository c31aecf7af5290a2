/*
 * Hosts two learning-management pages in a ViewPager and keeps a TabLayout in step with it. The
 * fragments are built once into mFragments, which the inner PagerAdapter serves by index. Each
 * tab's position equals a page index, so tab order and fragment order must change together. A
 * swipe selects the matching tab and a tab tap moves the pager.
 */
package com.pelvirel.app.ui.mykokoa;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.BaseFragment;
import com.pelvirel.app.base.utils.CommonUtils;

import java.util.ArrayList;

public class LearningManagementActivity extends BaseActivity {

    //Info View
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Index 0 is LearningManagementPager_A under the text_learning_manage_1 tab, and index 1 is
     * LearningManagementPager_B under text_learning_manage_5.
     */
    private ArrayList<BaseFragment> mFragments;
    private PagerAdapter mPager;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        CommonUtils.log(getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_learning_management);

        ImageButton btn_menu = (ImageButton) findViewById(R.id.btn_navy_menu);
        btn_menu.setVisibility(View.GONE);
        ImageButton btn_back = findViewById(R.id.btn_navy_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(view -> onBackPressed());

        TextView tv_title = (TextView) findViewById(R.id.tv_navy_tile);
        tv_title.setText(R.string.text_mykokoa_4);

        TextView tv_sub_title = (TextView) findViewById(R.id.tv_navy_sub_tile);
        tv_sub_title.setVisibility(View.VISIBLE);
        tv_sub_title.setText(R.string.text_mykokoa_8);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        mFragments = new ArrayList<>();

        // With two fragments the offscreen limit set below is 2 - 1 = 1, so the page not on screen
        // is kept alive as well.
        mFragments.add(LearningManagementPager_A.newInstance());
        mFragments.add(LearningManagementPager_B.newInstance());

        // pager
        viewPager.setOffscreenPageLimit(mFragments.size() - 1);
        mPager = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mPager);
        // The listener reads tabLayout when a page change is reported, not when it is registered,
        // so it uses the field assigned further down. The null check skips any position that has
        // no tab.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (tabLayout.getTabAt(position) != null) {
                    tabLayout.getTabAt(position).select();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.text_learning_manage_1));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.text_learning_manage_5));
        // A tapped tab moves the pager to the same index; reselecting the current tab does
        // nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Returns the pre-built instances from mFragments rather than creating new ones. getCount
     * follows the list size, so adding a fragment also needs a matching tab.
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
