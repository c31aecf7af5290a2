/*
 * Shows a five-page swipeable tutorial and, when the user taps start or close, records that it was
 * seen and leaves. onCreate builds five TutorialFragment pages and hands them to a
 * FragmentStatePagerAdapter on the ViewPager. A page listener then keeps the arrow buttons, the
 * start and close buttons and five indicator dots in step with the selected page. Start and close
 * take the same path: save SPC_TUTORIAL as true, show a toast and finish.
 */
package com.pelvirel.app.ui.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.BaseFragment;

import java.util.ArrayList;

public class TutorialActivity extends BaseActivity {

	/**
	 * Reads from mFragments, so the list must be filled before this adapter is set on the
	 * ViewPager, because getCount reports the list's size.
	 */
	private PagerAdapter mPager;
	/**
	 * Pages in display order, where index n holds TutorialFragment.newInstance(n); the listener
	 * treats size() - 1 as the last page.
	 */
	private ArrayList<BaseFragment> mFragments;

	private ViewPager viewPager;

	private Button btn_left;
	private Button btn_right;
	private Button btn_start;
	private Button btn_close;

	private ImageView iv_dot_a;
	private ImageView iv_dot_b;
	private ImageView iv_dot_c;
	private ImageView iv_dot_d;
	private ImageView iv_dot_e;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_tutorial);

		this.btn_left = findViewById(R.id.btn_left);
		this.btn_right = findViewById(R.id.btn_right);
		this.btn_start = findViewById(R.id.btn_start);
		this.btn_close = findViewById(R.id.btn_close);

		this.iv_dot_a = findViewById(R.id.iv_dot_a);
		this.iv_dot_b = findViewById(R.id.iv_dot_b);
		this.iv_dot_c = findViewById(R.id.iv_dot_c);
		this.iv_dot_d = findViewById(R.id.iv_dot_d);
		this.iv_dot_e = findViewById(R.id.iv_dot_e);

		// Five pages, positions 0 to 4, matching the five dots and the five cases in the
		// listener's switch.
		this.mFragments = new ArrayList<BaseFragment>();
		this.mFragments.add(TutorialFragment.newInstance(0));
		this.mFragments.add(TutorialFragment.newInstance(1));
		this.mFragments.add(TutorialFragment.newInstance(2));
		this.mFragments.add(TutorialFragment.newInstance(3));
		this.mFragments.add(TutorialFragment.newInstance(4));

		this.mPager = new PagerAdapter(getSupportFragmentManager());
		this.viewPager = findViewById(R.id.viewPager);
		this.viewPager.setAdapter(mPager);
		this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Runs only when the page changes, not for the first page shown, which is why the end
			// of onCreate sets the page 0 state by hand.
			@Override
			public void onPageSelected(int position) {

				if (position == 0) {
					btn_left.setVisibility(View.GONE);
				} else {
					btn_left.setVisibility(View.VISIBLE);
				}

				// On the last page (index 4 with five pages) the forward arrow and close button
				// give way to start; every other page shows them and hides start.
				if (position == mFragments.size() - 1) {
					btn_right.setVisibility(View.GONE);

					btn_close.setVisibility(View.GONE);
					btn_start.setVisibility(View.VISIBLE);
				} else {
					btn_right.setVisibility(View.VISIBLE);

					btn_close.setVisibility(View.VISIBLE);
					btn_start.setVisibility(View.GONE);
				}

				// All dots are cleared first so exactly one ends up selected; a position outside 0
				// to 4 would leave none selected.
				iv_dot_a.setSelected(false);
				iv_dot_b.setSelected(false);
				iv_dot_c.setSelected(false);
				iv_dot_d.setSelected(false);
				iv_dot_e.setSelected(false);

				switch (position) {
					case 0:
						iv_dot_a.setSelected(true);
						break;
					case 1:
						iv_dot_b.setSelected(true);
						break;
					case 2:
						iv_dot_c.setSelected(true);
						break;
					case 3:
						iv_dot_d.setSelected(true);
						break;
					case 4:
						iv_dot_e.setSelected(true);
						break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});


		this.btn_start.setOnClickListener(v -> {
			mShared.savePreferences("SPC_TUTORIAL", true);
			exit();
		});

		this.btn_close.setOnClickListener(v -> {
			mShared.savePreferences("SPC_TUTORIAL", true);
			exit();
		});

		// Left is hidden on page 0 and right on the last page, so these steps stay within 0 to
		// size() - 1.
		this.btn_left.setOnClickListener(v -> viewPager.setCurrentItem(viewPager.getCurrentItem() - 1));

		this.btn_right.setOnClickListener(v -> viewPager.setCurrentItem(viewPager.getCurrentItem() + 1));

		// Page 0 state, set here because onPageSelected does not fire for the starting page.
		this.iv_dot_a.setSelected(true);
		this.btn_left.setVisibility(View.GONE);
		this.btn_close.setVisibility(View.VISIBLE);
	}

	private void exit() {
		Toast.makeText(this, getString(R.string.text_alert_25), Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * Empty body without a call to super, so the back key does not close the tutorial; start and
	 * close are the only ways out.
	 */
	@Override
	public void onBackPressed() {

	}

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
