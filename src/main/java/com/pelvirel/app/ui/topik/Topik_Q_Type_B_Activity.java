/*
 * Runs a multi-question quiz session. The question list and year arrive as intent extras, each
 * item gets its own Topik_Q_Type_B_ViewFragment in a ViewPager, and the title bar shows the
 * current position and question details. Two submit controls run the same collection, pairing each
 * fragment's answer with the topik_id of the item at the same index. requestExplanData then copies
 * each item into a TopikExplanItemDao, attaches the answers, hands the list to
 * TopikCommentary_B_Activity and closes this screen.
 */
package com.pelvirel.app.ui.topik;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.BaseFragment;
import com.pelvirel.app.base.dao.TopikExplanItemDao;
import com.pelvirel.app.base.dao.TopikSolveItemDao;
import com.pelvirel.app.base.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Topik_Q_Type_B_Activity extends BaseActivity {
	
	private TextView tv_title;
	private TextView tv_progress;
	private ViewPager viewPager;
	/**
	 * Built once in onCreate in mSolveList order. The submit handlers rely on index i of both
	 * lists being the same question.
	 */
	private ArrayList<BaseFragment> mFragments;
	private ArrayList<TopikSolveItemDao> mSolveList;  // 문제 데이터
	private PagerAdapter mPager;
	/**
	 * Taken from the "year" extra, or 0 when it is absent. It is shown in the title and passed on
	 * to the commentary screen.
	 */
	private int mYear;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		START_ANIMATION = false;
		CommonUtils.log(getClass());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_topik_quiq_type_b);
		
		mSolveList = (ArrayList<TopikSolveItemDao>) getIntent().getSerializableExtra("data");
		mYear = getIntent().getIntExtra("year", 0);
		
		// NAVY VIEW SETUP
		ImageButton menu = (ImageButton) findViewById(R.id.btn_navy_menu);
		menu.setVisibility(View.GONE);
		findViewById(R.id.navy_divider).setVisibility(View.INVISIBLE);
		
		ImageButton close = (ImageButton) findViewById(R.id.btn_navy_close);
		close.setVisibility(View.VISIBLE);
		close.setOnClickListener((v) -> {
			finish();
		});
		
		
		LinearLayout ll_submit = (LinearLayout) findViewById(R.id.ll_submit);
		// Every fragment must be a Topik_Q_Type_B_ViewFragment. Any exception during collection, a
		// failed cast included, is logged here and ends the submit without leaving the screen.
		ll_submit.setOnClickListener((v) -> {
			try {
				HashMap<Long, String> map = new HashMap<Long, String>();
				int index = 0;
				for (BaseFragment frg : mFragments) {
					String userAnswer = ((Topik_Q_Type_B_ViewFragment) frg).getAnswer();
					// Answers are keyed by topik_id, so when two items share an id only the later
					// item's answer survives.
					map.put(mSolveList.get(index).topik_id, userAnswer);
					index++;
				}
				requestExplanData(map);
			} catch (Exception e) {
				CommonUtils.log("@# E CLICK : " + e.getMessage());
				e.printStackTrace();
			}
		});

		// btn_submit
		ImageButton btn_submit = (ImageButton) findViewById(R.id.btn_submit);
		// Runs the same collection as ll_submit, but a failure here only prints the stack trace.
		btn_submit.setOnClickListener((v) -> {
			try {
				HashMap<Long, String> map = new HashMap<Long, String>();
				int index = 0;
				for (BaseFragment frg : mFragments) {
					String userAnswer = ((Topik_Q_Type_B_ViewFragment) frg).getAnswer();
					map.put(mSolveList.get(index).topik_id, userAnswer);
					index++;
				}
				requestExplanData(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});

		// TITLE
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_progress = (TextView) findViewById(R.id.tv_progress);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		mFragments = new ArrayList<BaseFragment>();
		for (TopikSolveItemDao dto : mSolveList) {
			mFragments.add(Topik_Q_Type_B_ViewFragment.newInstance(dto));
		}

		// 어댑터 세팅
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		mPager = new PagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(mPager);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageSelected(int i) {
				setSolveTitle(i);
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});

		// The title for page 0 is set by hand, because the listener only fires when the page
		// changes.
		setSolveTitle(0);
	}
	
	
	/**
	 * For i = 2 with 10 pages the progress reads "3/10". mType 0, 1 or 2 picks one of three
	 * strings, and any other value leaves the type part empty. The title joins year, formatted
	 * turn, type and formatted question number with spaces.
	 */
	private void setSolveTitle(int i) {
		String progress = String.valueOf( i + 1) + "/" + mFragments.size();
		tv_progress.setText(progress);
		
		String type = "";
		switch (mSolveList.get(i).mType) {
		case 0:
			type = getString(R.string.text_topik_3);
			break;
		case 1:
			type = getString(R.string.text_topik_4);
			break;
		case 2:
			type = getString(R.string.text_topik_5);
			break;
		}
		
		String turn = String.valueOf(mSolveList.get(i).turn);
		String qno = String.valueOf(mSolveList.get(i).qnum);
		tv_title.setText(mYear + " " + getString(R.string.text_topik_6, turn) + " " + type + " " + getString(R.string.text_topik_17, qno));
	}
	
	
	/**
	 * getItem returns the prebuilt instances from mFragments instead of creating new ones, so the
	 * submit handlers query the same fragment objects the pager shows.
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
	
		
	/**
	 * Builds one explanation per question in mSolveList order, then fills userInputAnswer from the
	 * map of answers.
	 */
	private void requestExplanData(HashMap<Long, String> map) {
		CommonUtils.log("@# REQUET???");
		
		ArrayList<TopikExplanItemDao> explanList = new ArrayList<TopikExplanItemDao>();
		int count = mSolveList.size();
		for (int i = 0; i < count; i++) {
			TopikSolveItemDao solveDao = mSolveList.get(i);
			TopikExplanItemDao explanDao = new TopikExplanItemDao();
			
			explanDao.topik_id = solveDao.topik_id;
			explanDao.turn = solveDao.turn;
			explanDao.domain = solveDao.domain;
			explanDao.qnum = solveDao.qnum;
			explanDao.instruction = solveDao.instruction;
			explanDao.context_type = solveDao.context_type;
			explanDao.context = solveDao.context;
			explanDao.explanation = solveDao.explanation;
			explanDao.instruction_data = solveDao.instruction_data;
			explanDao.context_data = solveDao.context_data;
			explanDao.example_data = solveDao.example_data;
			explanDao.substance = solveDao.substance;
			explanDao.answer1_data = solveDao.answer1_data;
			explanDao.answer2_data = solveDao.answer2_data;
			explanDao.answer3_data = solveDao.answer3_data;
			explanDao.answer4_data = solveDao.answer4_data;
			// Every entry takes mType from the first item, while topik_type is copied per item.
			explanDao.mType = mSolveList.get(0).mType;
			explanDao.topik_type = mSolveList.get(i).topik_type;
			
			explanList.add(explanDao);
		}
		
		Long userAnswerId;
		// For each answered id, only the first explanation with a matching topik_id receives the
		// answer. Entries with no match keep whatever userInputAnswer TopikExplanItemDao starts
		// with.
		for (Iterator<Long> it = map.keySet().iterator(); it.hasNext();) {
			userAnswerId = it.next();
			
			for (TopikExplanItemDao explan : explanList) {
				if (userAnswerId == explan.topik_id) {
					explan.userInputAnswer = map.get(userAnswerId);
					break;
				}
			}
		}
		
		try {
			Intent i = new Intent();
			i.putExtra("data", explanList);
			i.putExtra("year", mYear);
			i.setClass(this, TopikCommentary_B_Activity.class);
			// Calling finish() right after starting the commentary removes this quiz from the back
			// stack, so leaving the commentary does not return here.
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
