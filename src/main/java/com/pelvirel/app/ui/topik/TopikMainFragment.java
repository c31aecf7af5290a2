/*
 * Shows a list of question types fetched from the server, split into two tabs and into two themes:
 * listening (theme 0) and reading (theme 1). Selecting a tab or a theme clears the list and calls
 * requestData, which keeps only items whose grade equals the selected tab position plus one.
 * Tapping an item calls requestSolveData, which loads that type's questions and sorts them by
 * qnum. Reading questions open Topik_Q_Type_A_Activity at once; listening questions first go
 * through checkAudio. checkAudio lists the audio files not yet stored, and downLoadAudio,
 * onComplete and fileCounting fetch them strictly one after another, sharing the count and path
 * fields, before opening the same activity. Downloaded files are saved under the app's files
 * directory and recorded in Realm.
 */
package com.pelvirel.app.ui.topik;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvirel.app.base.BaseConst;
import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseFragment;
import com.pelvirel.app.base.dao.CommonItemDao;
import com.pelvirel.app.base.dao.TopikSolveItemDao;
import com.pelvirel.app.base.dao.TopikTypeListItemDao;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.listener.SelectListItemListener;
import com.pelvirel.app.base.model.AudioFileModel;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.ui.dialog.DownProgressPopup;
import com.pelvirel.app.ui.topik.adapter.TopikTypeListAdapter;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopikMainFragment extends BaseFragment {

    private View _view = null;


    private TabLayout tabLayout;
    private RecyclerView recyclerView;
    /**
     * Question types shown for the selected tab and theme. The adapter holds this same list
     * instance, so it is cleared and refilled in place and then announced with
     * notifyDataSetChanged.
     */
    private ArrayList<TopikTypeListItemDao> mData;
    /**
     * Questions of the tapped type, kept from checkAudio until the activity is started once the
     * downloads finish.
     */
    private ArrayList<TopikSolveItemDao> mSolveList;
    private TopikTypeListAdapter mAdapter;

    /**
     * Caption of the tapped type, passed to the activity as its "title" extra.
     */
    private String mTitle;
    /**
     * Relative audio paths not yet present in local storage, downloaded in order by index.
     */
    private ArrayList<String> mDownloadList;


    /**
     * The two theme buttons. selectTheme toggles each group's selected state as a unit, and
     * getTheme reads the choice back from ll_menu_a and ll_menu_b.
     */
    private LinearLayout ll_menu_a;
    private TextView tv_menu_a;
    private ImageView iv_menu_a;
    private LinearLayout ll_menu_b;
    private TextView tv_menu_b;
    private ImageView iv_menu_b;

    /**
     * mCount is the number of files handled so far, downloaded or skipped, out of mTotal. mType
     * holds the theme captured in selectTheme: 0 for listening, 1 for reading.
     */
    private int mCount = 0;
    private int mTotal = 0;
    private int mType = 0;

    /**
     * Paths of the file being downloaded: it is first written as mTemp inside mResourcePath and
     * then renamed to mTemporayPath. These fields are overwritten for each file, which only works
     * because files are fetched one at a time.
     */
    private String mTemporayPath = "";
    private String mTemporayName = "";
    private String mResourcePath = "";
    private String mTemp = "";
    /**
     * Label of the selected tab, sent to the activity as the "domain" extra.
     */
    private String mDomain;

    /**
     * Progress popup created when the first file of a chain starts; fileCounting updates it and
     * then closes it.
     */
    private DownProgressPopup mDownProgressPopup;

    /**
     * The arguments bundle stays empty; the fragment reads no input from it.
     */
    public static TopikMainFragment newInstance() {
        TopikMainFragment fragment = new TopikMainFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        CommonUtils.log(getClass());
        _view = inflater.inflate(R.layout.frg_topik_main, container, false);
        ImageButton menu_btn = (ImageButton) _view.findViewById(R.id.btn_navy_menu);
        // The host's listener is optional; with none attached, the menu and home buttons do
        // nothing.
        menu_btn.setOnClickListener(v -> {
            if (mSelectFragmentListener != null) {
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_MENU");
            }
        });

        TextView tv_title = (TextView) _view.findViewById(R.id.tv_navy_tile);
        tv_title.setText(R.string.text_topik_title);

        TextView tv_sub_title = (TextView) _view.findViewById(R.id.tv_navy_sub_tile);
        tv_sub_title.setVisibility(View.VISIBLE);
        tv_sub_title.setText(R.string.text_home_16);

        ImageButton home_btn = (ImageButton) _view.findViewById(R.id.btn_navy_home);
        home_btn.setVisibility(View.VISIBLE);
        home_btn.setOnClickListener(v -> {
            if (mSelectFragmentListener != null) {
                mSelectFragmentListener.onChangeFragment("ACTION_OPEN_HOME");
            }
        });

        tabLayout = (TabLayout) _view.findViewById(R.id.tab_layout);
        recyclerView = (RecyclerView) _view.findViewById(R.id.recyclerView);
        ll_menu_a = (LinearLayout) _view.findViewById(R.id.ll_menu_a);
        ll_menu_b = (LinearLayout) _view.findViewById(R.id.ll_menu_b);
        tv_menu_a = (TextView) _view.findViewById(R.id.tv_menu_a);
        tv_menu_b = (TextView) _view.findViewById(R.id.tv_menu_b);
        iv_menu_a = (ImageView) _view.findViewById(R.id.iv_menu_a);
        iv_menu_b = (ImageView) _view.findViewById(R.id.iv_menu_b);

        mData = new ArrayList<>();
        mAdapter = new TopikTypeListAdapter(getContext(), mData, R.layout.item_default_list);
        // Only the String overload does any work: the adapter reports the tapped row position as
        // text.
        mAdapter.mSelectListItemListener = new SelectListItemListener() {
            @Override
            public void onSelectItem(CommonItemDao item) {
            }

            @Override
            public void onSelectItem(String index) {
                try {
                    // A detached fragment has no context for the later request, dialogs and
                    // activity launch, so the tap is ignored.
                    if (getContext() == null) return;
                    // A non-numeric index or an out-of-range position throws, and the catch below
                    // swallows it, so such a tap has no effect.
                    int idx = Integer.parseInt(index);
                    requestSolveData(mData.get(idx).topik_type, mData.get(idx).type_caption);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);

        // The first tab is the one selected at start, so the domain begins as its label.
        mDomain = getString(R.string.text_topik_1);

        tabLayout.addTab(tabLayout.newTab().setText(R.string.text_topik_1));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.text_topik_2));
        // The listener is added after both tabs so that the automatic selection of the first tab
        // does not fire a request. The first load comes from selectTheme(0) instead.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // requestData also reads the tab position for its grade filter, so this reload
                // combines the current theme with the new tab.
                if (tabLayout.getSelectedTabPosition() == 0) {
                    mDomain = getString(R.string.text_topik_1);
                } else {
                    mDomain = getString(R.string.text_topik_2);
                }
                requestData(getTheme());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        ll_menu_a.setOnClickListener(v -> {
            selectTheme(0);
        });
        ll_menu_b.setOnClickListener(v -> {
            selectTheme(1);
        });
        // Initial load: marks the listening menu as selected and requests its list.
        selectTheme(0);
        return _view;
    }

    /**
     * Clears all six views first so that at most one group stays selected. An idx other than 0 or
     * 1 leaves neither group selected, and getTheme then reports 0.
     */
    private void selectTheme(int idx) {
        ll_menu_a.setSelected(false);
        ll_menu_b.setSelected(false);
        tv_menu_a.setSelected(false);
        tv_menu_b.setSelected(false);
        iv_menu_a.setSelected(false);
        iv_menu_b.setSelected(false);
        switch (idx) {
            case 0:
                ll_menu_a.setSelected(true);
                tv_menu_a.setSelected(true);
                iv_menu_a.setSelected(true);
                break;
            case 1:
                ll_menu_b.setSelected(true);
                tv_menu_b.setSelected(true);
                iv_menu_b.setSelected(true);
                break;
        }

        // mType is read back from the views rather than taken from idx, so it is always 0 or 1
        // when requestSolveData uses it.
        mType = getTheme();
        requestData(idx);
    }


    /**
     * If both groups were selected, menu b wins. With neither selected, the result is 0.
     */
    private int getTheme() {
        int type = 0;
        if (ll_menu_a.isSelected()) {
            type = 0;
        }
        if (ll_menu_b.isSelected()) {
            type = 1;
        }
        return type;
    }

    /**
     * Runs from the download listener once the temporary file is fully written. The file only gets
     * its real name here, so the duplicate checks, which match real names, never count a partial
     * download as stored.
     */
    private void onComplete() {
        CommonUtils.log("-onCompleted-");
        // 파일 정리
        File file = new File(mResourcePath + "/" + mTemp);

        CommonUtils.log(file.length());
        CommonUtils.log("path 1: " + file.getAbsolutePath());
        CommonUtils.log(mTemporayPath);

        boolean isSuccess = file.renameTo(new File(mTemporayPath));
        if (isSuccess) {
            CommonUtils.log("path 2: " + file.getAbsolutePath());
            mRealm.beginTransaction();
            AudioFileModel model = mRealm.createObject(AudioFileModel.class);
            // Stores only the last path segment; for example ".../topik/q1.mp3" is stored as
            // "q1.mp3".
            model.file_name = mTemporayPath.split("/")[mTemporayPath.split("/").length - 1];

            model.file_type = "T";

            model.file_ts = System.currentTimeMillis();

            mRealm.insertOrUpdate(model);

            mRealm.commitTransaction();
            // Posting with zero delay starts the next download after the current listener callback
            // has returned, not from inside it. The Handler uses the looper of the thread that
            // runs this callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 카운팅
                    fileCounting();
                }
            }, 0);
        }
    }

    private void downLoadAudio(final int idx) {
        // The chain stops once the fragment is detached (its screen was left or made again),
        // since the folder is read through its context.
        if (getContext() == null) return;
        // An empty list means every audio file is already stored, so the else branch opens the
        // activity at once.
        if (mDownloadList.size() > 0) {
            // The popup is created only for the first file; later files in the chain reuse it.
            if (idx == 0) {
                // 팝업
                hiddenLoadingDialog();
                mDownProgressPopup = new DownProgressPopup(getContext());
                mDownProgressPopup.show();
            }
            // 저장 경로 처리
            String filePath = getContext().getFilesDir().getAbsolutePath();
            File iirkokoa = new File(filePath, "iirkokoa");

            if (!iirkokoa.exists()) {
                iirkokoa.mkdir();
            }

            File file = new File(iirkokoa, "audio");

            File folder = new File(file, "topik");
            if (!folder.exists()) {
                folder.mkdir();
            }
            // 저장명
            final String audioPath = mDownloadList.get(idx);
            // The server base from BaseConst followed by the stored relative path.
            final String url = BaseConst.server("https://app-server.example") + audioPath;
            // The local file keeps only the last segment of the relative path. Two server paths
            // that end in the same name therefore map to one local file.
            final String fileName = audioPath.split("/")[audioPath.split("/").length - 1];


            mTemporayPath = folder.getAbsolutePath() + "/" + fileName;
            mTemporayName = fileName;
            mResourcePath = folder.getAbsolutePath();
            // Temporary name built from the uptime in milliseconds; for example 123456789 gives
            // "123456789.mp3".
            mTemp = SystemClock.elapsedRealtime() + ".mp3";

            // The folder is listed again for each file, so a file saved earlier in this chain now
            // counts as present.
            boolean isDuplicate = false;
            String[] fileList = getFileList(folder.getAbsolutePath());
            if (fileList != null) {
                for (String cur : fileList) {
                    if (fileName.equals(cur)) {
                        isDuplicate = true;
                        break;
                    }
                }
            }

            /**
             * 현재 파일이 중복되는 경우
             */
            if (isDuplicate) {
                // A skipped file still advances the count, so the chain moves on and the progress
                // can reach 100 percent.
                CommonUtils.log("@# 중복 파일 건너뛰기");
                // 카운팅
                fileCounting();
                return;
            }

            final String targetFilePath = mResourcePath + "/" + mTemp;

            CommonUtils.log("@# AudioDownload --- URL : " + url + "    /   TargetPath : " + targetFilePath);
            // Passing false to setPath marks the target as a file path, not a directory. The tag
            // groups these tasks under "TOPIK".
            FileDownloader.getImpl().create(url)
                    .setPath(targetFilePath, false)
                    .setCallbackProgressTimes(300)
                    .setMinIntervalUpdateSpeed(400)
                    .setTag("TOPIK")
                    .setListener(new FileDownloadSampleListener() {
                        @Override
                        protected void started(BaseDownloadTask task) {
                            super.started(task);
                        }

                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            super.pending(task, soFarBytes, totalBytes);
                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            super.progress(task, soFarBytes, totalBytes);
                            CommonUtils.log(soFarBytes);
                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            // A failed file ends the chain: the popup closes, fileCounting is not
                            // called and the activity is not opened. Both the final path and the
                            // temporary path of the current file are deleted, so no partial file
                            // keeps a real name.
                            super.error(task, e);
                            hiddenLoadingDialog();
                            try {
                                if (mDownProgressPopup != null) {
                                    mDownProgressPopup.dismiss();
                                }
                                openSnackbar(getString(R.string.text_topik_18) + "(" + e.getMessage() + ")", null, getActivity());
                                CommonUtils.log("---------- fail ---------- : " + e.getMessage());
                                if (mTemporayPath != null && !mTemporayPath.equals("")) {
                                    File file = new File(mTemporayPath);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                                File tempFile = new File(mResourcePath + "/" + mTemp);
                                if (tempFile.exists()) {
                                    tempFile.delete();
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            super.paused(task, soFarBytes, totalBytes);
                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            // Hands over to onComplete, which renames the file, records it and
                            // continues the chain. Any exception from it is caught and logged
                            // here.
                            super.completed(task);
                            try {
                                CommonUtils.log(task.getLargeFileSoFarBytes() + "  " + task.getSmallFileTotalBytes());
                                CommonUtils.log(task.getTargetFilePath());
                                CommonUtils.log("---------- complete");
                                onComplete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {
                            super.warn(task);
                        }
                    }).start();
        } else {
            // Opens the solver with the stored questions, using the same extras that fileCounting
            // sends at the end of a chain.
            try {
                Intent intent = new Intent();
                intent.setClass(getContext(), Topik_Q_Type_A_Activity.class);
                intent.putExtra("data", mSolveList);
                intent.putExtra("title", mTitle);
                intent.putExtra("type", mType); // 풀이 타입
                intent.putExtra("domain", mDomain);
                // SINGLE_TOP reuses the activity if it is already on top instead of stacking a
                // second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Called only for theme 0. Collects every non-empty audio reference of the questions:
     * instruction and example audio always, and context data only when context_type is "audio".
     */
    private void checkAudio(ArrayList<TopikSolveItemDao> data, String title) {
        mSolveList = data;
        mTitle = title;
        ArrayList<String> audioList = new ArrayList<>();
        for (TopikSolveItemDao dao : data) {
            if (!"".equals(dao.instruction_data)) {
                audioList.add(dao.instruction_data);
            }
            if (!"".equals(dao.example_data)) {
                audioList.add(dao.example_data);
            }
            if ("audio".equals(dao.context_type)) {
                if (!"".equals(dao.context_data)) {
                    audioList.add(dao.context_data);
                }
            }
        }
        // 저장 경로 처리
        String path = getContext().getFilesDir().getAbsolutePath();
        File iirkokoa = new File(path, "iirkokoa");
        try {
            if (!iirkokoa.exists()) {
                iirkokoa.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        File file = new File(path, "iirkokoa/audio/");
        try {
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        File folder = new File(file, "topik/");
        try {
            if (!folder.exists()) {
                folder.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] fileList = getFileList(folder.getAbsolutePath());

        // Duplicates inside audioList itself are not removed here. The per-file check in downLoadAudio
        // skips the second copy once the first has been saved.
        mDownloadList = new ArrayList<>();
        // Keeps only paths whose last segment is not yet in the folder; for example "/x/y/q1.mp3"
        // is dropped when "q1.mp3" already exists.
        for (String name : audioList) {
            String fileName = name.split("/")[name.split("/").length - 1];
            boolean isDuplicate = false;
            for (String cur : fileList) {
                if (fileName.equals(cur)) {
                    isDuplicate = true;
                    break;
                }
            }
            if (!isDuplicate) {
                mDownloadList.add(name);
            }
        }

        // 카운터 초기화
        mCount = 0;
        // 다운로드 전체 카운트 체크
        mTotal = mDownloadList.size();
        CommonUtils.log("@# DownLoad - AudioList Size : " + mTotal);

        // Starts the chain at index 0. With nothing to download, this opens the activity directly.
        downLoadAudio(mCount);

    }

    /**
     * Advances the chain after a file is saved or skipped. Progress is the share handled so far;
     * for example 3 of 4 gives 75. This only runs while mDownloadList has entries, so mTotal is at
     * least 1.
     */
    private void fileCounting() {
        mCount++;
        int per = (int) (((float) mCount / (float) mTotal) * 100);
        if (mDownProgressPopup != null) {
            mDownProgressPopup.setProgress(per);
        }

        // Each step calls downLoadAudio with the next index until every index is handled. Then the
        // popup closes and the solver opens.
        if (mCount < mTotal) {
            downLoadAudio(mCount);
        } else {
            hiddenLoadingDialog();
            try {
                if (mDownProgressPopup != null) {
                    mDownProgressPopup.dismiss();
                }
                Intent intent = new Intent();
                intent.setClass(getContext(), Topik_Q_Type_A_Activity.class);
                intent.putExtra("data", mSolveList);
                intent.putExtra("title", mTitle);
                intent.putExtra("type", mType); // 풀이 타입
                intent.putExtra("domain", mDomain);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null for a missing path or for a path that is not a directory; File.list can also
     * return null on an I/O error.
     */
    private String[] getFileList(String path) {
        File directory = new File(path);
        if (!directory.isDirectory())
            return null;
        return directory.list();
    }

    /**
     * 목록 데이터
     */
    private void requestData(int idx) {
        // The list is cleared before the connectivity check, so switching tab or theme while
        // offline leaves it empty instead of showing the old selection.
        mData.clear();
        mAdapter.notifyDataSetChanged();

        if (!mConnection.isConnectingToInternet()) {
            openSnackbar(getString(R.string.text_alert_3), null, getActivity());
            return;
        }

        showLoadingDialog();

        Http http = new Http();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", DataShareUtils.shared().LOGIN_DAO.token);
        params.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        // Theme 0 maps to "listening" and theme 1 to "reading"; any other idx sends an empty
        // value.
        String type_domain = "";
        switch (idx) {
            case 0:
                type_domain = "listening";
                break;
            case 1:
                type_domain = "reading";
                break;
        }

        params.put("type_domain", type_domain);
        // On failure the loading dialog is hidden and the error is logged; the list stays empty.
        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int errorCode) {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail ----->" + errorCode);
            }

            @Override
            public void onRequestSuccess(String result) {
                hiddenLoadingDialog();

                // Drops a space before "}" before parsing; escapes and the quotes next to braces
                // inside values are kept.
                result = result.replace(" }", "}");

                CommonUtils.log("onRequestSuccess ----->" + result);

                // A reply with an "error" key is treated as a failure and shown through its
                // "Message" field.
                if (CommonUtils.isErrorReply(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String msg = CommonUtils.getJsonValue(json, "Message", "");
                        openSnackbar(msg, null, getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }

                try {
                    JSONObject json = new JSONObject(result);
                    // A missing code reads as 0 and is handled like any other non-200 code.
                    int code = CommonUtils.getJsonValue(json, "code", 0);
                    if (code == 200) {
                        JSONArray list = CommonUtils.getJsonValue(json, "list", new JSONArray());
                        int size = list.length();
                        /**
                         * 선택된 탭의 급수(탭 위치 + 1)와 같은 항목만 목록에 추가
                         */
                        String grade = String.valueOf(tabLayout.getSelectedTabPosition() + 1);
                        // The tab position is read when the reply arrives, not when the request
                        // was sent. With the first tab selected the grade is "1", so an item whose
                        // topik_grade is "2" is skipped.
                        for (int i = 0; i < size; i++) {
                            TopikTypeListItemDao dao = new TopikTypeListItemDao();

                            JSONObject json1 = list.getJSONObject(i);
                            dao.topik_type = CommonUtils.getJsonValue(json1, "topik_type", (long) 0);
                            dao.type_caption = CommonUtils.getJsonValue(json1, "type_caption", "");
                            dao.type_caption_eng = CommonUtils.getJsonValue(json1, "type_caption_eng", "");
                            dao.topik_grade = CommonUtils.getJsonValue(json1, "topik_grade", "");
                            if (dao.topik_grade.equals(grade)) {
                                mData.add(dao);
                            }

                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        String msg = CommonUtils.getJsonValue(json, "msg", "");
                        openSnackbar(msg, null, getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "/topik/bank/typeList.do", HttpBaseService.getJsonString(params));
    }


    /**
     * 유형 클릭 시 - 데이터 요청
     */
    private void requestSolveData(final long type, final String title) {
        // Unlike requestData, this keeps the current list when offline.
        if (!mConnection.isConnectingToInternet()) {
            openSnackbar(getString(R.string.text_alert_3), null, getActivity());
            return;
        }

        showLoadingDialog();

        Http http = new Http();
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", DataShareUtils.shared().LOGIN_DAO.token);
        // The type id is sent as text.
        params.put("topik_type", String.valueOf(type));
        params.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int errorCode) {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail ----->" + errorCode);
            }

            @Override
            public void onRequestSuccess(String result) {
                hiddenLoadingDialog();

                // Same reply cleanup and error handling as in requestData.
                result = result.replace(" }", "}");

                CommonUtils.log("onRequestSuccess ----->" + result);

                if (CommonUtils.isErrorReply(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String msg = CommonUtils.getJsonValue(json, "Message", "");
                        openSnackbar(msg, null, getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }

                try {
                    JSONObject json = new JSONObject(result);
                    int code = CommonUtils.getJsonValue(json, "code", 0);
                    if (code == 200) {
                        ArrayList<TopikSolveItemDao> solveList = new ArrayList<>();

                        JSONArray list = CommonUtils.getJsonValue(json, "list", new JSONArray());
                        int size = list.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject json1 = list.getJSONObject(i);
                            TopikSolveItemDao dao = new TopikSolveItemDao();
                            dao.answer_type = CommonUtils.getJsonValue(json1, "answer_type", "");
                            dao.answer1_data = CommonUtils.getJsonValue(json1, "answer1_data", "");
                            dao.answer2_data = CommonUtils.getJsonValue(json1, "answer2_data", "");
                            dao.answer3_data = CommonUtils.getJsonValue(json1, "answer3_data", "");
                            dao.answer4_data = CommonUtils.getJsonValue(json1, "answer4_data", "");
                            dao.context_type = CommonUtils.getJsonValue(json1, "context_type", "");
                            dao.domain = CommonUtils.getJsonValue(json1, "domain", "");
                            dao.context = CommonUtils.getJsonValue(json1, "context", "");
                            dao.instruction = CommonUtils.getJsonValue(json1, "instruction", "");
                            dao.question = CommonUtils.getJsonValue(json1, "question", "");
                            dao.example = CommonUtils.getJsonValue(json1, "example", "");
                            dao.correct_answer = CommonUtils.getJsonValue(json1, "correct_answer", 0);
                            dao.qnum = CommonUtils.getJsonValue(json1, "qnum", 0);
                            dao.topik_id = CommonUtils.getJsonValue(json1, "topik_id", (long) 0);
                            dao.explanation = CommonUtils.getJsonValue(json1, "explanation", "");
                            dao.turn = CommonUtils.getJsonValue(json1, "turn", 0);
                            dao.instruction_data = CommonUtils.getJsonValue(json1, "instruction_data", "");
                            dao.context_data = CommonUtils.getJsonValue(json1, "context_data", "");
                            dao.example_data = CommonUtils.getJsonValue(json1, "example_data", "");
                            dao.substance = CommonUtils.getJsonValue(json1, "substance", "");
                            dao.answer1 = CommonUtils.getJsonValue(json1, "answer1", "");
                            dao.answer2 = CommonUtils.getJsonValue(json1, "answer2", "");
                            dao.answer3 = CommonUtils.getJsonValue(json1, "answer3", "");
                            dao.answer4 = CommonUtils.getJsonValue(json1, "answer4", "");
                            // Each question carries the theme read from the views when the reply
                            // arrives, together with the type id that was requested.
                            dao.mType = getTheme();
                            dao.topik_type = type;
                            solveList.add(dao);
                        }
                        // 문제 번호 순서대로 Sort
                        Collections.sort(solveList, new Comparator<TopikSolveItemDao>() {
                            @Override
                            public int compare(TopikSolveItemDao dao1, TopikSolveItemDao dao2) {
                                // dao1의 값이 dao2의 값보다 크면 1, 작으면 -1, 같으면 0 반환
                                return Integer.compare(dao1.qnum, dao2.qnum);
                            }
                        });

                        // mType only ever comes from getTheme, so it is 0 or 1 here. Listening
                        // goes through the audio check; reading opens the solver directly with the
                        // fresh list.
                        if (mType == 0 || mType == 1) {
                            // 문제 유형이 듣기일 경우 음원 파일 다운로드 체크
                            if (mType == 0) {
                                checkAudio(solveList, title);
                            } else {
                                try {
                                    Intent intent = new Intent();
                                    intent.setClass(getActivity(), Topik_Q_Type_A_Activity.class);
                                    intent.putExtra("data", solveList);
                                    intent.putExtra("title", title);
                                    intent.putExtra("type", mType); // 풀이 타입
                                    intent.putExtra("domain", mDomain);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        // Non-200 replies show the server's "msg" text; the loading dialog is
                        // already hidden by then.
                        String msg = CommonUtils.getJsonValue(json, "msg", "");
                        openSnackbar(msg, null, getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "/topik/bank/solve.do", HttpBaseService.getJsonString(params));
    }
}
