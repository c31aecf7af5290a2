/*
 * Shows the quiz items passed in the intent as ViewPager pages, one fragment per item, and hands
 * every item with its chosen answer to TopikResultActivity on submit. When the "type" extra is 0,
 * three MediaPlayers (indices 0, 1 and 2) are loaded with audio found by file name under the app's
 * files directory. They are reloaded on each page change, paused and resumed with the activity,
 * and released on destroy. Playback waits on prepared flags that the players' callbacks set, and
 * play polls them with retries. A headset plug receiver is registered in onCreate and unregistered
 * in onDestroy.
 */
package com.pelvirel.app.ui.topik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.BaseFragment;
import com.pelvirel.app.base.dao.TopikExplanItemDao;
import com.pelvirel.app.base.dao.TopikSolveItemDao;
import com.pelvirel.app.base.receiver.EarPlugIntentReceiver;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.ui.dialog.TopikCheckPopup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 토픽 문제 풀이
 * 
 */
public class Topik_Q_Type_A_Activity extends BaseActivity {

	private PagerAdapter mPager;
	private ViewPager viewPager;
	/**
	 * Holds one fragment per entry of mSolveList, in the same order, so checkAnswer, submit and
	 * the page listener can pair a fragment with its item by position.
	 */
	private ArrayList<BaseFragment> mFragments;
	private ArrayList<TopikSolveItemDao> mSolveList;

	/**
	 * view
	 */
	private ImageView iv_left, iv_right;
	/**
	 * Created on the first submit that finds unanswered items, then reused with an updated count.
	 */
	private TopikCheckPopup topikCheckPopup;
	private TextView tv_title, tv_progress;

	// audio control
	private MediaPlayer mediaPlayer_a, mediaPlayer_b, mediaPlayer_c;
	/**
	 * Set true by each player's onPrepared and false on error, on a page change or when new data
	 * is loaded; play starts a player only while its flag is true.
	 */
	public boolean isPrepared_a = false, isPrepared_b = false,
			isPrepared_c = false;
	/**
	 * Reset to 0 by setAudioData; play stops polling a player once its count reaches 5.
	 */
	private int reTryCnt_a = 0, reTryCnt_b = 0, reTryCnt_c = 0;
	public boolean mPlaying_a = false, mPlaying_b = false, mPlaying_c = false;

	private String mDomain;
	private String mFrom;
	/**
	 * Read from the "type" extra, defaulting to 0; only 0 turns on the player setup and per-page
	 * audio reloading.
	 */
	private int mType;

	private BroadcastReceiver mBroadcastReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonUtils.log(getClass());
		// Cleared before super.onCreate, so any use of it during the base class setup already sees
		// false.
		START_ANIMATION = false;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_topik_quiq_type_a);

		initHeader();

		mDomain = getIntent().getStringExtra("domain");
		mFrom = getIntent().getStringExtra("from");

		// Only logs the headset state; the platform's "state" extra is 0 for unplugged and 1 for
		// plugged, and a missing extra defaults to -1 and lands in the default branch.
		mBroadcastReceiver = new EarPlugIntentReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
					int state = intent.getIntExtra("state", -1);
					switch (state) {
					case 0:
						CommonUtils.log("EarPlug - Unplugged");
						break;
					case 1:
						CommonUtils.log("EarPlug - Plugged");
						break;
					default:
						CommonUtils.log("EarPlug - Exceptional Case");
					}
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(mBroadcastReceiver, intentFilter);

		((TextView) findViewById(R.id.tv_navy_tile)).setText(getIntent()
				.getStringExtra("title"));

		// The loop below walks this list, so the "data" extra has to be present.
		mSolveList = (ArrayList<TopikSolveItemDao>) getIntent()
				.getSerializableExtra("data");
		mType = getIntent().getIntExtra("type", 0);

		((LinearLayout) findViewById(R.id.ll_submit))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						checkAnswer();
					}
				});
		((ImageButton) findViewById(R.id.btn_submit))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						checkAnswer();
					}
				});

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_right = (ImageView) findViewById(R.id.iv_right);

		mFragments = new ArrayList<BaseFragment>();
		for (TopikSolveItemDao item : mSolveList) {

			mFragments.add(Topik_Q_Type_A_ViewFragment.newInstance(item));
		}

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		mPager = new PagerAdapter(getSupportFragmentManager());

		// Keeps every page's fragment alive so its buttons and audio paths stay reachable from the
		// listener and checkAnswer; with one item the value is 0, which ViewPager raises to its
		// minimum of 1.
		viewPager.setOffscreenPageLimit(mFragments.size() - 1);
		viewPager.setAdapter(mPager);
		viewPager.addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(final int position) {
				setSolveTitle(position);

				// audio control
				if (mType == 0) {
					// Posted to run after this callback returns; it deselects the play buttons on
					// every page except the selected one.
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							int i = 0;
							for (BaseFragment f : mFragments) {

								if (i != position) {
									((Topik_Q_Type_A_ViewFragment) f).btn_play_a
											.setSelected(false);
									((Topik_Q_Type_A_ViewFragment) f).btn_play_b
											.setSelected(false);
									((Topik_Q_Type_A_ViewFragment) f).btn_play_c
											.setSelected(false);
								}
								i++;
							}
						}
					});

					String current_a = ((Topik_Q_Type_A_ViewFragment) mFragments
							.get(position)).mAudioPath_a;
					String current_b = ((Topik_Q_Type_A_ViewFragment) mFragments
							.get(position)).mAudioPath_b;
					String current_c = ((Topik_Q_Type_A_ViewFragment) mFragments
							.get(position)).mAudioPath_c;
					// stop resets each player to the idle state, which MediaPlayer needs before
					// setDataSource can be called again in setAudioData.
					stop(0);
					stop(1);
					stop(2);

					// Cleared so a play call made before the new tracks finish preparing polls
					// instead of starting the old source.
					isPrepared_a = false;
					isPrepared_b = false;
					isPrepared_c = false;

					setAudioData(current_a, 0);
					setAudioData(current_b, 1);
					setAudioData(current_c, 2);
				}
				// audio control

				if (position == 0) {
					// The arrows hide at the ends of the list; with a single page both stay
					// hidden.
					iv_left.setVisibility(View.INVISIBLE);
				} else {
					iv_left.setVisibility(View.VISIBLE);
				}

				if (position == mFragments.size() - 1) {
					iv_right.setVisibility(View.INVISIBLE);
				} else {
					iv_right.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// ViewPager does not call onPageSelected for the first page shown, so the title for page 0
		// is set here.
		setSolveTitle(0);

		if (mType == 0) {
			Toast.makeText(this, getString(R.string.text_alert_26),
					Toast.LENGTH_LONG).show();
			// The first page's audio is loaded by a delayed post inside initMediaPlayer, not
			// through the page listener.
			initMediaPlayer();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts only the players that onPause found playing; the flags are then cleared so a
		// later resume without playback at pause does nothing.
		if (mPlaying_a)
			play(0);
		if (mPlaying_b)
			play(1);
		if (mPlaying_c)
			play(2);
		mPlaying_a = false;
		mPlaying_b = false;
		mPlaying_c = false;
	}

	/**
	 * The flags record which players were playing, so onResume can restart them. They are set true
	 * here and cleared by the next onResume, so only audio playing at the last pause restarts.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mediaPlayer_a != null) {
			if (mediaPlayer_a.isPlaying()) {
				mPlaying_a = true;
				pause(0);
			}
		}
		if (mediaPlayer_b != null) {
			if (mediaPlayer_b.isPlaying()) {
				mPlaying_b = true;
				pause(1);
			}
		}
		if (mediaPlayer_c != null) {
			if (mediaPlayer_c.isPlaying()) {
				mPlaying_c = true;
				pause(2);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each player is stopped only if playing, then released and set to null, so later play,
		// pause or stop calls return early.
		if (mediaPlayer_a != null) {
			if (mediaPlayer_a.isPlaying())
				mediaPlayer_a.stop();
			mediaPlayer_a.release();
			mediaPlayer_a = null;
		}
		if (mediaPlayer_b != null) {
			if (mediaPlayer_b.isPlaying())
				mediaPlayer_b.stop();
			mediaPlayer_b.release();
			mediaPlayer_b = null;
		}
		if (mediaPlayer_c != null) {
			if (mediaPlayer_c.isPlaying())
				mediaPlayer_c.stop();
			mediaPlayer_c.release();
			mediaPlayer_c = null;
		}

		unregisterReceiver(mBroadcastReceiver);
		mBroadcastReceiver = null;
	}

	private void initHeader() {
		// init header
		((ImageButton) findViewById(R.id.btn_navy_menu)).setVisibility(View.GONE);
		findViewById(R.id.navy_divider).setVisibility(View.INVISIBLE);
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_navy_close);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}

	/**
	 * getItem hands back the prebuilt fragments from mFragments instead of creating new ones, so
	 * the pages are the same instances the activity reads answers from.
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

	private void checkAnswer() {
		int unsolved = 0;

		// An item counts as unanswered when its fragment's getNumber returns -1.
		for (BaseFragment f : mFragments) {
			if (((Topik_Q_Type_A_ViewFragment) f).getNumber() == -1) {
				unsolved++;
			}
		}

		// With no gaps the answers go out at once; otherwise a popup shows the count, e.g. 3 of 10
		// unanswered shows 3, and its button dismisses it and submits anyway.
		if (unsolved == 0) {
			submit();
		} else if (topikCheckPopup == null) {
			topikCheckPopup = new TopikCheckPopup(this,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							topikCheckPopup.dismiss();
							submit();
						}
					}, unsolved);
			topikCheckPopup.show();
		} else {
			// While the popup is already showing, further taps change nothing.
			if (!topikCheckPopup.isShowing()) {
				topikCheckPopup.setCount(unsolved);
				topikCheckPopup.show();
			}
		}
	}

	private void submit() {
		stop(0);
		stop(1);
		stop(2);

		HashMap<Long, Integer> requests = new HashMap<Long, Integer>();

		int order = 0;
		for (BaseFragment f : mFragments) {
			int index = ((Topik_Q_Type_A_ViewFragment) f).getNumber();

			// The 0-based choice becomes 1-based, so choice 2 is sent as 3 and an unanswered -1
			// becomes 0; keys are topik_id, so two items with the same id keep only the later
			// answer.
			requests.put(mSolveList.get(order).topik_id, index + 1);

			order++;
		}

		requestExplanData(requests);
	}

	/**
	 * All three players are set up the same way; each must exist before setAudioData, play, pause
	 * or stop can act on it.
	 */
	private void initMediaPlayer() {
		mediaPlayer_a = new MediaPlayer();
		mediaPlayer_a.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer_a.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				hiddenLoadingDialog();
				CommonUtils.log("@# prePare A");
				isPrepared_a = true;
			}
		});
		mediaPlayer_a.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Rewinds to the start and deselects the matching play button on the page shown at
				// that moment.
				mp.seekTo(0);
				((Topik_Q_Type_A_ViewFragment) mFragments.get(viewPager
						.getCurrentItem())).btn_play_a.setSelected(false);
			}
		});
		mediaPlayer_a.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				hiddenLoadingDialog();
				isPrepared_a = false;
				// Returning false makes MediaPlayer go on to call the completion listener, which
				// rewinds and deselects the button.
				return false;
			}
		});

		mediaPlayer_b = new MediaPlayer();
		mediaPlayer_b.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer_b.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				hiddenLoadingDialog();
				CommonUtils.log("@# prePare B");
				isPrepared_b = true;
			}
		});
		mediaPlayer_b.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.seekTo(0);
				((Topik_Q_Type_A_ViewFragment) mFragments.get(viewPager
						.getCurrentItem())).btn_play_b.setSelected(false);
			}
		});
		mediaPlayer_b.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				hiddenLoadingDialog();
				isPrepared_b = false;
				return false;
			}
		});

		mediaPlayer_c = new MediaPlayer();
		mediaPlayer_c.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer_c.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				CommonUtils.log("@# prePare C");
				hiddenLoadingDialog();
				isPrepared_c = true;
			}
		});
		mediaPlayer_c.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.seekTo(0);
				((Topik_Q_Type_A_ViewFragment) mFragments.get(viewPager
						.getCurrentItem())).btn_play_c.setSelected(false);
			}
		});
		mediaPlayer_c.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				hiddenLoadingDialog();
				isPrepared_c = false;
				return false;
			}
		});

		// After 200 ms, loads the first item's instruction, example and context audio into players
		// 0, 1 and 2; the catch absorbs any exception, such as from an empty list.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				try {
					String instruction = mSolveList.get(0).instruction_data;
					String example = mSolveList.get(0).example_data;
					String substance = mSolveList.get(0).context_data;

					setAudioData(instruction, 0);
					setAudioData(example, 1);
					setAudioData(substance, 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 200);
	}

	/**
	 * Loads one audio track into player 0, 1 or 2 by matching the last path segment of the given
	 * path against files already stored under the app's files directory in iirkokoa/audio/topik.
	 * An empty path leaves that player untouched. A missing directory is made with its parents. No
	 * matching file makes a later step throw; the catch logs it and hides the loading dialog, and
	 * the player stays unprepared.
	 */
	public void setAudioData(String path, int index) {

		// Only an exact empty string skips loading.
		if ("".equals(path))
			return;

		String rootPath = getFilesDir().getAbsolutePath();
		File root = new File(rootPath, "iirkokoa");
		try {
			if (!root.exists())
				root.mkdir();
		} catch (Exception e) {
			e.printStackTrace();
		}

		File audioPath = new File(rootPath, "iirkokoa/audio/topik/");
		try {
			if (!audioPath.exists())
				audioPath.mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// find the locally stored audio file by its file name
		String fileLists[] = getFileList(audioPath.getAbsolutePath());
		// Takes the last path segment, e.g. "a/b/q1.mp3" gives "q1.mp3".
		String audio = path.split("/")[path.split("/").length - 1];

		File file = null;
		for (String name : fileLists) {

			// A stored name matches if it contains that segment, but the file opened is always
			// audioPath joined with the segment itself.
			if (name.contains(audio)) {
				file = new File(audioPath, audio);
				break;
			}
		}

		try {
			// The loading dialog shown here is hidden by the player's onPrepared or onError
			// callback, or by the catch below.
			showLoadingDialog();

			if (index == 0) {
				isPrepared_a = false;
				reTryCnt_a = 0;
				mediaPlayer_a.setDataSource(this,
						Uri.parse(file.getAbsolutePath()));
				mediaPlayer_a.prepareAsync();
			} else if (index == 1) {
				isPrepared_b = false;
				reTryCnt_b = 0;
				mediaPlayer_b.setDataSource(this,
						Uri.parse(file.getAbsolutePath()));
				mediaPlayer_b.prepareAsync();
			} else if (index == 2) {
				isPrepared_c = false;
				reTryCnt_c = 0;
				mediaPlayer_c.setDataSource(this,
						Uri.parse(file.getAbsolutePath()));
				mediaPlayer_c.prepareAsync();
			}

		} catch (Exception e) {
			hiddenLoadingDialog();
			e.printStackTrace();
		}
	}

	/**
	 * Starts the player at once if it is prepared; otherwise it retries every 200 ms, the runnable
	 * bumping the count before calling again. For example, a player prepared at 450 ms starts on
	 * the third retry at 600 ms, and one never prepared gets its last check at 1000 ms, after
	 * which play returns silently.
	 */
	public void play(int i) {

		if (i == 0) {
			if (mediaPlayer_a == null)
				return;

			if (isPrepared_a) {
				mediaPlayer_a.start();
			} else {
				if (reTryCnt_a == 5) {
					return;
				} else {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							reTryCnt_a++;
							play(0);
						}
					}, 200);
				}
			}
		} else if (i == 1) {
			if (mediaPlayer_b == null)
				return;

			if (isPrepared_b) {
				mediaPlayer_b.start();
			} else {
				if (reTryCnt_b == 5) {
					return;
				} else {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							reTryCnt_b++;
							play(1);
						}
					}, 200);
				}
			}
		} else if (i == 2) {
			if (mediaPlayer_c == null)
				return;

			if (isPrepared_c) {
				mediaPlayer_c.start();
			} else {
				if (reTryCnt_c == 5) {
					return;
				} else {
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							reTryCnt_c++;
							play(2);
						}
					}, 200);
				}
			}
		}
	}

	public void pause(int i) {

		if (i == 0) {
			if (mediaPlayer_a == null)
				return;

			mediaPlayer_a.pause();
		} else if (i == 1) {
			if (mediaPlayer_b == null)
				return;

			mediaPlayer_b.pause();
		} else if (i == 2) {
			if (mediaPlayer_c == null)
				return;

			mediaPlayer_c.pause();
		}
	}

	/**
	 * Each player is stopped and reset to idle, so setAudioData can give it a new source; a
	 * released player is null and is skipped.
	 */
	public void stop(int i) {

		if (i == 0) {
			if (mediaPlayer_a == null)
				return;

			mediaPlayer_a.stop();
			mediaPlayer_a.reset();
		} else if (i == 1) {
			if (mediaPlayer_b == null)
				return;

			mediaPlayer_b.stop();
			mediaPlayer_b.reset();
		} else if (i == 2) {
			if (mediaPlayer_c == null)
				return;

			mediaPlayer_c.stop();
			mediaPlayer_c.reset();
		}
	}

	/**
	 * set title & progress
	 * 
	 * @param index
	 */
	private void setSolveTitle(int index) {

		// Shows the 1-based position, e.g. index 2 of 10 items gives "3/10".
		String progress = String.valueOf(index + 1) + "/" + mFragments.size();
		tv_progress.setText(progress);

		// An item mType outside 0 to 2 leaves type empty, so the title gets two spaces in a row
		// there.
		String type = "";
		switch (mSolveList.get(index).mType) {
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

		String turn = String.valueOf(mSolveList.get(index).turn);
		String qnum = String.valueOf(mSolveList.get(index).qnum);
		// Joins the domain, the formatted turn string, the type label and the formatted question
		// number, separated by spaces.
		String title = mDomain + " "
				+ getString(R.string.text_topik_6, turn) + " " + type + " "
				+ getString(R.string.text_topik_17, qnum);
		tv_title.setText(title);
	}

	/**
	 * Returns null when the path is not a directory; setAudioData makes the folder with its parents
	 * first, because its loop sits outside its try blocks.
	 */
	private String[] getFileList(String path) {

		File directory = new File(path);
		if (!directory.isDirectory()) {
			return null;
		}

		return directory.list();
	}

	/**
	 * Copies each solve item into a new explanation item in list order, fills in the user's
	 * answers from the map, then opens the result screen.
	 */
	private void requestExplanData(HashMap<Long, Integer> requests) {
		ArrayList<TopikExplanItemDao> list = new ArrayList<TopikExplanItemDao>();

		int size = mSolveList.size();
		for (int i = 0; i < size; i++) {
			TopikSolveItemDao solve = mSolveList.get(i);

			TopikExplanItemDao item = new TopikExplanItemDao();
			item.topik_id = solve.topik_id;
			item.turn = solve.turn;
			item.domain = solve.domain;
			item.qnum = solve.qnum;
			item.instruction = solve.instruction;
			item.context_type = solve.context_type;
			item.context = solve.context;
			item.question = solve.question;
			item.example = solve.example;
			item.answer_type = solve.answer_type;
			item.answer1 = solve.answer1;
			item.answer2 = solve.answer2;
			item.answer3 = solve.answer3;
			item.answer4 = solve.answer4;
			item.correct_answer = solve.correct_answer;
			item.explanation = solve.explanation;
			item.instruction_data = solve.instruction_data;
			item.context_data = solve.context_data;
			item.example_data = solve.example_data;
			item.substance = solve.substance;
			item.answer1_data = solve.answer1_data;
			item.answer2_data = solve.answer2_data;
			item.answer3_data = solve.answer3_data;
			item.answer4_data = solve.answer4_data;
			// Every item takes mType from the first item in the list, while topik_type is copied
			// from each item itself.
			item.mType = mSolveList.get(0).mType;
			item.topik_type = mSolveList.get(i).topik_type;

			list.add(item);
		}

		// Each id in the map writes its answer into the first item with the same topik_id; items
		// with no match keep their default userAnswer.
		for (long id : requests.keySet()) {

			for (TopikExplanItemDao explanItem : list) {

				if (id == explanItem.topik_id) {
					explanItem.userAnswer = requests.get(id);
					break;
				}
			}
		}

		try {
			Intent intent = new Intent();
			intent.putExtra("data", list);
			intent.putExtra("domain", mDomain);
			intent.putExtra("from", mFrom);
			intent.setClass(this, TopikResultActivity.class);
			// finish follows startActivity, so going back from the result screen does not return
			// to this quiz.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			startActivity(intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
