/*
 * Runs a paged quiz in which each item from the intent's list becomes one of five kinds of page
 * fragment, shown in order in a non-swiping pager. The Next button reads the current page's answer
 * state and compares it with the item's correct answer. It then counts correct pages and shows a
 * result popup, whose callback either advances or, after the last page, opens the learning result
 * screen. Pages of the B kind play a locally stored audio file through one shared MediaPlayer,
 * which is prepared asynchronously; isPrepared and the retry counter keep play() in step with that
 * preparation.
 */
package com.pelvirel.app.ui.learning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.BaseFragment;
import com.pelvirel.app.base.dao.BasicEduAnswerItemDao;
import com.pelvirel.app.base.dao.BasicEduQuizItemDao.AtypeQuizDao;
import com.pelvirel.app.base.dao.BasicEduQuizItemDao.BasicTypeDao;
import com.pelvirel.app.base.dao.BasicEduQuizItemDao.BtypeQuizDao;
import com.pelvirel.app.base.dao.BasicEduQuizItemDao.CtypeQuizDao;
import com.pelvirel.app.base.dao.BasicEduQuizItemDao.DtypeQuizDao;
import com.pelvirel.app.base.dao.BasicEduQuizItemDao.EtypeQuizDao;
import com.pelvirel.app.base.receiver.EarPlugIntentReceiver;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.widget.NonScrollViewPager;
import com.pelvirel.app.ui.dialog.QuizResultPopup;

import java.io.File;
import java.util.ArrayList;

public class LearningViewActivity extends BaseActivity {

    private ProgressBar progressbar;
    private NonScrollViewPager viewPager;
    /**
     * Pages in quiz order; an index here is the pager position and the progress step, and Next
     * reads answer state straight from these instances.
     */
    private ArrayList<BaseFragment> mFragments;

    private long themeId;
    private String themeGrade;
    private String subjectName;

    /**
     * Incremented once for each Next press whose check passes, then compared with the page count
     * after the last page.
     */
    private int correctCnt = 0;
    /**
     * Delayed play() retries spent while waiting for preparation; setAudioData resets it to zero
     * for each new file.
     */
    private int reTryCnt = 0;

    private ArrayList<BasicTypeDao> mData;

    private PagerAdapter mPager;
    public MediaPlayer mediaPlayer;
    /**
     * Set by the prepared callback and cleared on page change, error or new data source; play()
     * starts the player only while it is true.
     */
    public boolean isPrepared;
    /**
     * Set by onPause when audio was playing, so that onResume restarts it once and then clears it.
     */
    boolean mPlaying = false;

    private BroadcastReceiver mBroadcastReceiver = null;

    @Override
    protected void onCreate(Bundle savedInsatce) {
        CommonUtils.log(getClass());
        // Set before super.onCreate so the value is already in place while the base class runs its
        // own onCreate.
        START_ANIMATION = false;
        super.onCreate(savedInsatce);

        setContentView(R.layout.act_learning_view);

        // The extra must hold the list of quiz items; a null or empty list is not guarded against
        // here.
        mData = (ArrayList<BasicTypeDao>) getIntent().getSerializableExtra("data");
        themeId = getIntent().getLongExtra("themeId", 0);
        themeGrade = getIntent().getStringExtra("themeGrade");
        subjectName = getIntent().getStringExtra("subjectName");

        mFragments = new ArrayList<BaseFragment>();
        int position = 0;
        int total = mData.size();
        // Every item uses the loop counter for its position, and total is the full list size, so
        // each page knows its place, for example page 2 of 5.
        for (BasicTypeDao data : mData) {
            if (data instanceof AtypeQuizDao) {
                mFragments.add(LearningQuizeAPager.newInstance(position, total, (AtypeQuizDao) data));
            } else if (data instanceof BtypeQuizDao) {
                mFragments.add(LearningQuizeBPager.newInstance(position, total, (BtypeQuizDao) data));
            } else if (data instanceof CtypeQuizDao) {
                mFragments.add(LearningQuizeCPager.newInstance(position, total, (CtypeQuizDao) data));
            } else if (data instanceof DtypeQuizDao) {
                mFragments.add(LearningQuizeDPager.newInstance(position, total, (DtypeQuizDao) data));
            } else if (data instanceof EtypeQuizDao) {
                mFragments.add(LearningQuizeEPager.newInstance(position, total, (EtypeQuizDao) data));
            }
            position += 1;
        }


        viewPager = findViewById(R.id.viewPager);
        // Keeps all pages alive, so the selections and views that Next reads from an earlier page
        // are not destroyed; ViewPager raises a value below 1 to 1.
        viewPager.setOffscreenPageLimit(mFragments.size() - 1);
        mPager = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Positions are zero-based and progress is one-based, so selecting index 2 of 5
                // pages shows 3 of 5.
                progressbar.setProgress(i + 1);
                if (mFragments.get(i) instanceof LearningQuizeBPager) {
                    String path = ((LearningQuizeBPager) mFragments.get(i)).mDao.context_data;
                    // The player must go back to its idle state before setDataSource accepts a new
                    // file, so stop() resets it and isPrepared is cleared before loading this
                    // page's audio.
                    stop();
                    isPrepared = false;
                    Toast.makeText(LearningViewActivity.this, getString(R.string.text_alert_26), Toast.LENGTH_LONG).show();
                    setAudioData(path);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Only logs headset plug state 0 or 1, and any other value as an exceptional case;
        // playback is not changed here.
        mBroadcastReceiver = new EarPlugIntentReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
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
        registerReceiver(mBroadcastReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        progressbar = findViewById(R.id.progressbar);
        // The maximum equals the page count, so the last page fills the bar.
        progressbar.setMax(mFragments.size());
        progressbar.setProgress(1);

        ImageButton btn_close = findViewById(R.id.btn_close);
        btn_close.setOnClickListener(view -> {
            onBackPressed();
        });

        Button btn_next = findViewById(R.id.btn_next);
        btn_next.setOnClickListener(view -> {
            // Pauses the audio first, so it does not keep playing behind the result popup.
            if (mediaPlayer.isPlaying()) {
                pause();
            }
            int pageCount = mFragments.size();
            int nextPosition = viewPager.getCurrentItem() + 1;

            boolean isCorrect = false;
            // This default text is shown only when the current page matches none of the five page
            // types.
            String answer = "정답";

            Fragment fragment = mFragments.get(viewPager.getCurrentItem());
            if (fragment instanceof LearningQuizeAPager) {
                LearningQuizeAPager mFragement = (LearningQuizeAPager) fragment;
                for (BasicEduAnswerItemDao item : mFragement.mData) {
                    // A, B and D pages pass only when a selected choice's text equals the correct
                    // answer exactly; the first such match stops the scan.
                    if (item.isSelected && item.anwerStr.equals(mFragement.mDao.correct_answer)) {
                        isCorrect = true;
                        break;
                    }
                }
                answer = mFragement.mDao.correct_answer;
            } else if (fragment instanceof LearningQuizeBPager) {
                LearningQuizeBPager mFragement = (LearningQuizeBPager) fragment;
                for (BasicEduAnswerItemDao item : mFragement.mData) {
                    if (item.isSelected && item.anwerStr.equals(mFragement.mDao.correct_answer)) {
                        isCorrect = true;
                        break;
                    }
                }
                answer = mFragement.mDao.correct_answer;

            } else if (fragment instanceof LearningQuizeCPager) {
                LearningQuizeCPager mFragement = (LearningQuizeCPager) fragment;

                // The C answer lists accepted alternatives separated by "@"; for "cat@kitten",
                // typing "kitten" passes, and the popup shows "cat,kitten".
                String[] results = mFragement.mDao.correct_answer.split("@");
                for (String result : results) {
                    if (result.equals(mFragement.et_answer.getText().toString())) {
                        isCorrect = true;
                        break;
                    }
                }
                answer = mFragement.mDao.correct_answer.replaceAll("@", ",");
            } else if (fragment instanceof LearningQuizeDPager) {
                LearningQuizeDPager mFragement = (LearningQuizeDPager) fragment;
                for (BasicEduAnswerItemDao item : mFragement.mData) {
                    if (item.isSelected && item.anwerStr.equals(mFragement.mDao.correct_answer)) {
                        isCorrect = true;
                        break;
                    }
                }
                answer = mFragement.mDao.correct_answer;
            } else if (fragment instanceof LearningQuizeEPager) {
                LearningQuizeEPager mFragement = (LearningQuizeEPager) fragment;

                StringBuilder sb_answer = new StringBuilder();
                // E pages build the user's answer by joining the tv_word text of every word slot,
                // row by row, with no separators.
                int line_cnt = mFragement.ll_blank_target.getChildCount();
                for (int i = 0; i < line_cnt; i++) {
                    LinearLayout ll = (LinearLayout) mFragement.ll_blank_target.getChildAt(i);
                    LinearLayout ll_target = (LinearLayout) ll.findViewById(R.id.ll_black);
                    int cnt = ll_target.getChildCount();
                    for (int j = 0; j < cnt; j++) {
                        LinearLayout llTarget = (LinearLayout) ll_target.getChildAt(j);
                        TextView textView = (TextView) llTarget.findViewById(R.id.tv_word);
                        sb_answer.append(textView.getText().toString());
                    }
                }

                String testStr = mFragement.mDao.correct_answer.replaceAll("@", "").replaceAll(" ", "");
                if (sb_answer.toString().equals(testStr)) {
                    isCorrect = true;
                }
                answer = mFragement.mDao.correct_answer.replaceAll("@", " ");
            }

            if (isCorrect) {
                correctCnt++;
            }

            // This callback runs from the popup, after the result has been shown and the count
            // updated.
            QuizResultPopup resultPopup = new QuizResultPopup(this, v -> {
                // nextPosition equal to the page count means the current page was the last one.
                if (nextPosition == pageCount) {
                    try {
                        Intent intent = new Intent();
                        boolean isPerfect = false;
                        // The result is perfect only when every page was answered correctly.
                        // correctCnt grows once per Next press, so it can reach the page count
                        // only with one correct press per page.
                        if (correctCnt == mFragments.size()) {
                            isPerfect = true;
                        }
                        intent.setClass(this, LearningResultActivity.class);
                        intent.putExtra("themeId", themeId);
                        intent.putExtra("themeGrade", themeGrade);
                        intent.putExtra("isPerfect", isPerfect);
                        intent.putExtra("subjectName", subjectName);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Advances in code only, because the NonScrollViewPager is not moved by
                    // swiping; this also fires onPageSelected for audio pages.
                    viewPager.setCurrentItem(nextPosition);
                }
            }, isCorrect, answer);
            resultPopup.show();
        });

        initMediaPlayer();
    }

    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        // A single player is reused for every audio page; stop() resets it between files instead
        // of creating a new one.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Preparation is asynchronous, so play() can only start the player once this
                // callback sets the flag.
                hiddenLoadingDialog();
                CommonUtils.log("@# prePare Audio");
                isPrepared = true;
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                ((LearningQuizeBPager) mFragments.get(viewPager.getCurrentItem())).btn_listening.setSelected(false);
                ((LearningQuizeBPager) mFragments.get(viewPager.getCurrentItem())).btn_listening.setBackgroundResource(R.drawable.img_speacker);
                // Rewinds to the start, so the next play() replays the clip from the beginning,
                // and the listening button above goes back to its unselected image.
                mp.seekTo(0);
            }
        });

        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false lets MediaPlayer also call the completion listener after the
                // error.
                isPrepared = false;
                return false;
            }
        });

        // onPageSelected does not fire for the page shown first, so audio for a B page at index 0
        // is loaded here. The 200 ms delay lets the pages come up first, and the item is read from
        // the fragment's arguments.
        if (mFragments.get(0) instanceof LearningQuizeBPager) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    String path = ((BtypeQuizDao) mFragments.get(0).getArguments().getSerializable("data")).context_data;
                    setAudioData(path);
                }
            }, 200);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only playback that onPause interrupted, never audio the user had stopped.
        if (mPlaying) {
            mPlaying = false;
            play();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mPlaying = true;
                mediaPlayer.pause();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(mBroadcastReceiver);
        mBroadcastReceiver = null;

        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        // Releasing frees the native player; the field is then nulled so play, pause and stop
        // become no-ops.
        mediaPlayer.release();
        mediaPlayer = null;
    }

    /**
     * Maps a remote-style path to a file in the app's private audio folder and starts async
     * preparation. The paths are created with single-level mkdir calls, and failures are only
     * logged.
     */
    public void setAudioData(String path) {
        // An empty path means the page has no audio, and the player is left as it is.
        if ("".equals(path)) {
            return;
        }
        String root = this.getFilesDir().getAbsolutePath();
        File mRoot = new File(root, "iirkokoa");

        try {
            if (!mRoot.exists()) {
                mRoot.mkdir();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        mRoot = new File(root, "iirkokoa/audio/basic/");

        try {
            if (!mRoot.exists()) {
                mRoot.mkdir();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] fileList = CommonUtils.getFileList(mRoot.getAbsolutePath());

        // Look up the locally stored audio file by the last path segment
        String[] lc_tmp = path.split("/");
        // For "x/y/clip.mp3" this takes "clip.mp3".
        String lastContext = lc_tmp[lc_tmp.length - 1];
        File mCurFile = null;
        for (String l : fileList) {
            // A listed name need only contain the segment, but the file is always opened by the
            // segment name itself.
            if (l.contains(lastContext)) {
                mCurFile = new File(mRoot, lastContext);
                break;
            }
        }

        try {
            isPrepared = false;
            // A new file gives play() a fresh set of five retries.
            reTryCnt = 0;
            mediaPlayer.setDataSource(this, Uri.parse(mCurFile.getAbsolutePath()));
            mediaPlayer.prepareAsync();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts playback if the player is prepared; otherwise it retries itself on a 200 ms timer
     * until preparation finishes or the retries run out.
     */
    public void play() {
        if (mediaPlayer == null) {
            return;
        }
        if (isPrepared) {
            mediaPlayer.start();
        } else {
            // Retry a few times while the player is still preparing
            if (reTryCnt == 5) {
                return;
            } else {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        reTryCnt += 1;
                        play();
                    }
                }, 200);
            }
        }
    }

    public void pause() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.pause();
    }

    /**
     * Leaves the player idle and ready for a new setDataSource; isPrepared is not cleared here, so
     * callers clear it themselves.
     */
    public void stop() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.stop();
        mediaPlayer.reset();
    }

    /**
     * Serves the prebuilt fragment list and never creates pages itself, so pager positions and
     * mFragments indexes always agree.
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
