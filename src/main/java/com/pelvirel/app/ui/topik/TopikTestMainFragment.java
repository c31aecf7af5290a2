/*
 * Shows a list of mock test sets for one of two sections and, when one is tapped, fetches its
 * questions and opens a solving screen with them. Two menu buttons choose the section that is sent
 * to the server ("listening" or "reading"), and two tabs choose which grade of the returned sets
 * is listed. For the listening section, the audio files named in the questions are first
 * downloaded one at a time into the app's files folder. Each finished download is recorded in
 * Realm, and only then is the question screen opened. The download chain keeps its progress in
 * shared fields: each step reads the current file's paths from fields that the previous step set.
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
import com.pelvirel.app.base.dao.TopikTestTypeListItemDao;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.listener.SelectListItemListener;
import com.pelvirel.app.base.model.AudioFileModel;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.ui.dialog.DownProgressPopup;
import com.pelvirel.app.ui.topik.adapter.TopikTestTypeListAdapter;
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

/**
 * Fragment driving the test-set list; it relies on the base class for mRealm, mConnection, the
 * loading dialog, snackbars and the fragment-change listener.
 */
public class TopikTestMainFragment extends BaseFragment {

    /**
     * Root view inflated in onCreateView; all the widget lookups below are made through it.
     */
    private View _view = null;

    private TabLayout tabLayout;
    private LinearLayout ll_menu_a;
    private LinearLayout ll_menu_b;
    private TextView tv_menu_a;
    private TextView tv_menu_b;
    private ImageView iv_menu_a;
    private ImageView iv_menu_b;

    private RecyclerView recyclerView;
    private TopikTestTypeListAdapter mAdapter;
    /**
     * Rows shown by mAdapter; the list is cleared and refilled in place, so the adapter keeps
     * pointing at the same list object.
     */
    private ArrayList<TopikTestTypeListItemDao> mData;

    /**
     * Questions waiting for their audio downloads to finish; handed to the question screen when
     * the chain ends.
     */
    private ArrayList<TopikSolveItemDao> mSolveList;

    /**
     * Progress popup created when the first missing file starts downloading and dismissed at the
     * end of the chain or on error.
     */
    private DownProgressPopup mDownProgressPopup;

    /**
     * Number of download-list entries handled so far; it also serves as the index of the next
     * entry to download.
     */
    private int mCount = 0;
    /**
     * Size of mDownloadList when the chain starts; the progress percent and the end test divide
     * and compare against it.
     */
    private int mTotal = 0;
    /**
     * Final path of the file being downloaded; the temporary file is renamed to this path on
     * success and deleted on error.
     */
    private String mTemporayPath = "";
    private String mTemporayName = "";
    /**
     * Folder holding the audio files; joined with mTemp to give the temporary download target.
     */
    private String mResourcePath = "";
    /**
     * Temporary file name, built from elapsedRealtime plus ".mp3", so a partial download never
     * carries the final name.
     */
    private String mTemp = "";

    /**
     * Section chosen by the menu (0 or 1); decides whether audio is downloaded before the question
     * screen opens.
     */
    private int mType;
    /**
     * Title text of the selected tab, passed to the question screen as the "domain" extra.
     */
    private String mDomain;
    private String mTitle;

    /**
     * Audio paths that were not yet in the topik folder when checkAudio ran, in question order.
     */
    private ArrayList<String> mDownloadList;

    /**
     * Placeholder text shown while the first menu is chosen and hidden for the second.
     */
    private TextView tv_nodata;

    public TopikTestMainFragment(){
    }

    /**
     * Sets an empty argument bundle, so any later getArguments() returns a bundle and not null.
     */
    public static TopikTestMainFragment newInstance(){
        TopikTestMainFragment fragment = new TopikTestMainFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        CommonUtils.log(this.getClass());

        _view = inflater.inflate(R.layout.frg_topik_main , container , false);

        // @@--------------------------------------------------------------------------------@@
        // @@   Menu Bar title setting
        // @@--------------------------------------------------------------------------------@@
        ImageButton btn_menu = (ImageButton)_view.findViewById(R.id.btn_navy_menu);
        // Opening the menu and going home are both left to the hosting listener; nothing happens
        // if none is set.
        btn_menu.setOnClickListener(v -> {
            if(mSelectFragmentListener != null)
                mSelectFragmentListener.onChangeFragment( "ACTION_OPEN_MENU" );
        });

        TextView tv_title = (TextView)_view.findViewById(R.id.tv_navy_tile);
        tv_title.setText(R.string.text_topik_22);

        TextView tv_sub_title = (TextView)_view.findViewById(R.id.tv_navy_sub_tile);
        tv_sub_title.setVisibility(View.VISIBLE);
        tv_sub_title.setText(R.string.text_home_17);

        // home btn
        ImageButton btn_home = (ImageButton)_view.findViewById(R.id.btn_navy_home);
        btn_home.setVisibility(View.VISIBLE);
        btn_home.setOnClickListener(v -> {
            if(mSelectFragmentListener != null)
                mSelectFragmentListener.onChangeFragment( "ACTION_OPEN_HOME" );
        });

        tabLayout = (TabLayout) _view.findViewById(R.id.tab_layout);

        recyclerView = (RecyclerView) _view.findViewById(R.id.recyclerView);
        ll_menu_a = (LinearLayout) _view.findViewById(R.id.ll_menu_a);
        ll_menu_b = (LinearLayout) _view.findViewById(R.id.ll_menu_b);
        tv_menu_a = (TextView) _view.findViewById(R.id.tv_menu_a);
        tv_menu_b = (TextView) _view.findViewById(R.id.tv_menu_b);
        iv_menu_a = (ImageView) _view.findViewById(R.id.iv_menu_a);
        iv_menu_b = (ImageView) _view.findViewById(R.id.iv_menu_b);
        tv_nodata = (TextView) _view.findViewById(R.id.tv_nodata);

        mData = new ArrayList<>();
        mAdapter = new TopikTestTypeListAdapter(getContext(),  mData, R.layout.item_default_list);
        // Rows report taps through the String overload, passing the row position as text; the
        // object overload is left empty.
        mAdapter.mSelectListItemListener = new SelectListItemListener() {
            @Override
            public void onSelectItem(CommonItemDao dao) {
            }

            @Override
            public void onSelectItem(String tag) {

                try{
                    if( getContext() == null )
                        return;

                    // A tag that is not a number throws, and the catch below only logs it, so the
                    // tap does nothing. For a tag "2", the third row's topik_info_id is requested.
                    int position = Integer.parseInt(tag);
                    requestMockDataContent(mData.get(position).topik_info_id);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        recyclerView.setAdapter(mAdapter);


        // Matches the first tab, which TabLayout selects on its own when it is added first.
        mDomain = getString(R.string.text_topik_1);

        tabLayout.addTab(tabLayout.newTab().setText(R.string.text_topik_1)); //첫번째 탭입니다
        tabLayout.addTab(tabLayout.newTab().setText(R.string.text_topik_2)); //두번째 탭입니다

        // The listener is registered after both tabs are added, so the automatic selection of the
        // first tab sends no request; the first load comes from selectTheme(1) below.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // The tab position sets only mDomain here; inside the request it also picks the
                // grade filter, while the menu choice picks the section.
                if( tabLayout.getSelectedTabPosition() == 0 )
                    mDomain = getString(R.string.text_topik_1);
                else
                    mDomain = getString(R.string.text_topik_2);

                // Reloads with the current menu section, so switching tabs keeps the section and
                // changes only the grade filter.
                requestMockData(getTheme());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The placeholder's visibility is set before selectTheme, and the reload starts whatever
        // the list's contents.
        ll_menu_a.setOnClickListener(view -> {
            tv_nodata.setVisibility(View.VISIBLE);
            selectTheme(0);

        });
        ll_menu_b.setOnClickListener(view -> {
            tv_nodata.setVisibility(View.GONE);
            selectTheme(1);
        });

        // Starts with the second menu ("reading") selected and triggers the first list request.
        selectTheme(1);
        return _view;
    }

    /**
     * Clears the selected state of both menu groups, marks the chosen one, stores it in mType and
     * reloads the list for that section.
     */
    private void selectTheme(int selected) {

        ll_menu_a.setSelected(false);
        ll_menu_b.setSelected(false);
        tv_menu_a.setSelected(false);
        tv_menu_b.setSelected(false);
        iv_menu_a.setSelected(false);
        iv_menu_b.setSelected(false);

        // A value other than 0 or 1 leaves both menus unselected; getTheme then returns 0, while
        // the request gets an empty domain.
        switch (selected) {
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

        // getTheme reads the selection just set, so mType equals selected for 0 and 1.
        mType = getTheme();

        requestMockData(selected);
    }

    /**
     * Derives the section from the view state rather than a field; if both menus were selected,
     * the second check wins and returns 1.
     */
    private int getTheme() {
        int selected = 0;
        if (ll_menu_a.isSelected()) {
            selected = 0;
        }
        if (ll_menu_b.isSelected()) {
            selected = 1;
        }
        return selected;
    }

    /**
     * Called when a download completes: moves the temporary file to its final name, records it in
     * Realm and advances the chain.
     */
    private void onComplete() {

        CommonUtils.log("-onCompleted-");

        // Rebuilds the temporary path from the same fields downLoadAudio used for the download
        // target, so it must run before the next downLoadAudio overwrites them.
        File fileTemp = new File(mResourcePath + "/" +  mTemp );

        CommonUtils.log( fileTemp.length() );
        CommonUtils.log( "path 1: " + fileTemp.getAbsolutePath() );
        CommonUtils.log( mTemporayPath );

        // The next download is started from inside this block, so the chain continues only after
        // the rename has succeeded.
        boolean isRename = fileTemp.renameTo( new File(mTemporayPath));
        if( isRename ){

            CommonUtils.log( "path 2: " + fileTemp.getAbsolutePath() );

            mRealm.beginTransaction();

            // The record is created and filled inside one transaction, which beginTransaction and
            // commitTransaction close around it.
            AudioFileModel audioFile = mRealm.createObject(AudioFileModel.class);
            // Keeps the last path segment: "/data/.../topik/q1.mp3" gives "q1.mp3".
            audioFile.file_name = mTemporayPath.split("/")[mTemporayPath.split("/").length - 1];
            audioFile.file_type = "T";
            audioFile.file_ts = System.currentTimeMillis();

            mRealm.insertOrUpdate(audioFile);
            mRealm.commitTransaction();

            // Posting with no delay runs fileCounting on a later turn of this thread's message
            // loop, after the downloader's completed callback has returned, rather than nesting
            // the next download inside it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fileCounting();
                }
            }, 0);
        }
    }

    /**
     * Downloads entry index of mDownloadList, or opens the question screen right away when the
     * list is empty. Each success goes on through onComplete and fileCounting, which call back
     * here with the next index.
     */
    private void downLoadAudio(int index) {

        // The chain stops once the fragment is detached (its screen was left or made again),
        // since the folder is read through its context.
        if( getContext() == null ) return;

        if( mDownloadList.size() > 0 ) {

            // The popup is created only once, on the first entry, and it replaces the loading
            // dialog from the content request.
            if( index == 0 ){

                hiddenLoadingDialog();

                mDownProgressPopup = new DownProgressPopup( getContext() );
                mDownProgressPopup.show();
            }

            // The folders are built the same way as in checkAudio, which has already created the
            // middle "audio" level; a single-level mkdir here is enough only because of that
            // order.
            final String rootPath = getContext().getFilesDir().getAbsolutePath();

            // --- ROOT ---
            File directory = new File(rootPath, "iirkokoa");
            if (!directory.exists()) {
                directory.mkdir();
            }

            // --- AUDIO_DIR ---
            final File AUDIO_DIR = new File(new File( directory, "audio"), "topik");
            if (!AUDIO_DIR.exists()) {
                AUDIO_DIR.mkdir();
            }
            //-------------------
            final String filePath = mDownloadList.get(index);
            final String host = BaseConst.server("https://media-host.example");
            String URL_DOWNLOAD = host + filePath;

            String name = filePath.split("/")[filePath.split("/").length - 1];

            // These four fields describe only the file now in flight and are read later by
            // onComplete or error, so downloads must run one at a time.
            mTemporayPath = AUDIO_DIR.getAbsolutePath() + "/" + name;
            mTemporayName = name;
            mResourcePath = AUDIO_DIR.getAbsolutePath();
            mTemp = SystemClock.elapsedRealtime() + ".mp3";

            // The folder is listed again for each entry because a name may appear twice in the
            // list. For example, two questions sharing one instruction clip both pass checkAudio,
            // and the second is skipped here once the first copy has been renamed into place.
            String[] list = getFileList(AUDIO_DIR.getAbsolutePath());

            boolean isExist = false;

            // A folder that is missing or cannot be listed gives null, which counts as no match.
            if( list != null ) {
                for (String item : list) {
                    if (name.equals(item)) {
                        isExist = true;
                        break;
                    }
                }
            }

            // A skipped file still counts toward progress, so mCount and the index stay in step.
            if( isExist ){
                CommonUtils.log("@# 중복 파일 건너뛰기" );
                fileCounting();
                return;
            }

            // The download writes to the temporary name; only onComplete gives the file its real
            // name.
            final String TARGET_PATH = mResourcePath + "/" + mTemp;
            CommonUtils.log("@# AudioDownload --- URL : " + URL_DOWNLOAD + "    /   TargetPath : " + TARGET_PATH );

            FileDownloadSampleListener listener =
            new FileDownloadSampleListener(){
                @Override
                protected void started(BaseDownloadTask task){
                    super.started(task);
                }

                @Override
                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes){
                    super.pending(task, soFarBytes, totalBytes);
                }

                @Override
                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes){
                    super.progress(task, soFarBytes, totalBytes);
                    CommonUtils.log( soFarBytes );
                }

                @Override
                protected void error(BaseDownloadTask task, Throwable throwable){
                    super.error(task, throwable);

                    hiddenLoadingDialog();

                    try{
                        if (mDownProgressPopup != null) {
                            mDownProgressPopup.dismiss();
                        }
                        openSnackbar( getString(R.string.text_topik_18) + "(" + throwable.getMessage() + ")", null, getActivity());
                        CommonUtils.log("---------- fail ---------- : " + throwable.getMessage());

                        // On failure, both the final file and the partial temporary file are
                        // removed, so a later checkAudio will not treat a broken file as present.
                        // The chain stops here and the question screen is not opened.
                        if (mTemporayPath != null && !mTemporayPath.equals("")) {
                            File file = new File(mTemporayPath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }

                        File file = new File(mResourcePath + "/" + mTemp);
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes){
                    super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                }

                @Override
                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes){
                    super.paused(task, soFarBytes, totalBytes);
                }

                @Override
                protected void completed(BaseDownloadTask task){
                    super.completed(task);

                    try {

                        CommonUtils.log( task.getLargeFileSoFarBytes() + "  " + task.getSmallFileTotalBytes() );
                        CommonUtils.log( task.getTargetFilePath() );
                        CommonUtils.log( "---------- complete" );

                        onComplete();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void warn(BaseDownloadTask task){
                    super.warn(task);
                }
            };

            // setPath with false treats the target as a file and not a folder. The progress
            // callback count and the minimum speed-update interval limit how often progress fires,
            // and the tag groups these tasks in the downloader.
            FileDownloader.getImpl().create(URL_DOWNLOAD)
                    .setPath( TARGET_PATH, false)
                    .setCallbackProgressTimes(300)
                    .setMinIntervalUpdateSpeed(400)
                    .setTag("TOPIK")
                    .setListener(listener).start();

        } else {

            // Reached when every audio file was already present: the question screen opens with
            // the stored questions and no progress popup.
            try{

                Intent intent  = new Intent();
                intent.setClass( getContext() , Topik_Q_Type_A_Activity.class );
                intent.putExtra("data", mSolveList);
                intent.putExtra("title", mTitle );
                intent.putExtra("type", mType );
                intent.putExtra("domain", mDomain );
                intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
                startActivity(intent);

            } catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Collects the audio paths used by the questions, keeps those whose file name is not yet in
     * the topik folder, and starts the download chain at index 0. It also stores the questions and
     * title for the chain's end.
     */
    private void checkAudio(ArrayList<TopikSolveItemDao> data, String title) {

        mSolveList = data;
        mTitle = title;

        ArrayList<String> audioList = new ArrayList<>();

        // For each question, three paths are taken: the instruction clip and the example clip
        // whenever they are not empty, and the context data only when context_type is "audio".
        for( TopikSolveItemDao dao : data ){

            if( !"".equals(dao.instruction_data) ){
                audioList.add( dao.instruction_data );
            }
            if( !"".equals(dao.example_data) ){
                audioList.add( dao.example_data );
            }
            if( "audio".equals(dao.context_type) && !"".equals(dao.context_data) ){
                audioList.add( dao.context_data );
            }
        }

        // The three folder levels are created one at a time, parent first, because mkdir creates
        // only one level.
        final String rootPath = getContext().getFilesDir().getAbsolutePath();

        // --- ROOT ---
        File rootDir = new File(rootPath, "iirkokoa");
        try{
            if (!rootDir.exists()) {
                rootDir.mkdir();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        // --- AUDIO ---
        File audioDir = new File(rootPath, "iirkokoa/audio/");
        try{
            if (!audioDir.exists()) {
                audioDir.mkdir();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        // --- TOPIK ---
        File AUDIO_DIR = new File( audioDir, "topik/");
        try{
            if (!AUDIO_DIR.exists()) {
                AUDIO_DIR.mkdir();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        // Listed once before the loop; names are compared to these entries by the last path
        // segment, so "/a/b/c.mp3" matches a stored "c.mp3".
        String[] list = getFileList(AUDIO_DIR.getAbsolutePath());

        mDownloadList = new ArrayList<>();

        for( String item : audioList ){

            String name = item.split("/")[item.split("/").length - 1];

            boolean isExist = false;

            for( String inner : list ){
                if( name.equals(inner) ){
                    isExist = true;
                    break;
                }
            }

            if( !isExist )
                mDownloadList.add( item );
        }

        // Resetting the counter here makes every chain start from index 0 and count against the
        // new list size.
        mCount = 0;
        mTotal = mDownloadList.size();

        CommonUtils.log("@# DownLoad - AudioList Size : " + mTotal );

        // With an empty list, downLoadAudio goes straight to opening the question screen and
        // fileCounting is never called, so mTotal being 0 is never used as a divisor.
        downLoadAudio( 0 );
    }

    /**
     * Counts one handled entry, updates the popup, and either downloads the next entry or closes
     * the popup and opens the question screen.
     */
    private void fileCounting(){

        mCount++;
        // Float division before scaling: mCount 1 of mTotal 3 gives 33.3, cast to 33; 3 of 4 gives
        // 75; the last entry always gives 100.
        int totalProgress = (int)((float) mCount / (float) mTotal * 100 );

        if( mDownProgressPopup != null )
            mDownProgressPopup.setProgress( totalProgress );

        // mCount is both the number done and the next zero-based index, so after 2 of 4 entries it
        // downloads index 2.
        if( mCount < mTotal){

            downLoadAudio( mCount );
        } else {

            // Both dialogs are closed before the screen opens, since a skipped-only chain may
            // still show the loading dialog.
            hiddenLoadingDialog();
            try{

                if (mDownProgressPopup != null) {
                    mDownProgressPopup.dismiss();
                }

                Intent intent  = new Intent();
                intent.setClass( getContext() , Topik_Q_Type_A_Activity.class );
                intent.putExtra("data", mSolveList);
                intent.putExtra("title", mTitle );
                intent.putExtra("type", mType );
                intent.putExtra("domain", mDomain );
                intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
                startActivity(intent);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns null when the path is not a folder, so callers need a null check before looping.
     */
    private String[] getFileList(String path){
        File directory = new File(path);
        if ( !directory.isDirectory()) return null;
        return directory.list();
    }

    /**
     * Loads the test sets for a section (0 listening, 1 reading) and lists those whose grade
     * matches the selected tab.
     */
    private void requestMockData(int selected) {

        // The list is emptied before the connection check, so stale rows disappear even when no
        // request is sent.
        mData.clear();
        mAdapter.notifyDataSetChanged();

        if( !mConnection.isConnectingToInternet() ){
            openSnackbar(getString(R.string.text_alert_3), null, getActivity());
            return;
        }
        // Every callback path below closes this dialog first, on failure as well as on success.
        showLoadingDialog();

        Http http = new Http();

        HashMap<String,Object> params = new HashMap<>();
        params.put("token", DataShareUtils.shared().LOGIN_DAO.token );
        params.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq );

        // Topik section 0: listening 1:reading
        String domain = "";
        // The menu index is turned into the server's domain word; any other value sends an empty
        // domain.
        switch (selected){
            case 0:
                domain = "listening";
                break;
            case 1:
                domain = "reading";
                break;
        }
        params.put("domain", domain );

        // Sends the parameters as JSON to the list endpoint; a reply without an error key must
        // carry code 200 or its "msg" is shown instead.
        http.requestDataWithLaw(new RequestListener() {

            @Override
            public void onRequestFail() {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int nState) {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail" + " ----->" + nState);
            }

            @Override
            public void onRequestSuccess(String response) {

                hiddenLoadingDialog();

                // Drops a space before "}" before parsing; escapes and the quotes next to braces
                // inside values are kept.
                String str = response.replace(" }" , "}");

                CommonUtils.log("onRequestSuccess" + " ----->" + str );

                // A reply with an "error" key takes the error path and shows "Message"; the word
                // inside data does not.
                if( CommonUtils.isErrorReply(str) ){

                    try{

                        JSONObject jsonBody = new JSONObject(str);
                        String message = CommonUtils.getJsonValue(jsonBody , "Message" , "");

                        openSnackbar( message , null , getActivity() );
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }else {
                    try {

                        JSONObject jsonBody = new JSONObject(str);

                        int code = CommonUtils.getJsonValue(jsonBody , "code" , 0);

                        if( code == 200 ){

                            JSONArray jsonArray = CommonUtils.getJsonValue(jsonBody, "list", new JSONArray());

                            int length = jsonArray.length();

                            // The grade filter is applied on the client: tab 0 keeps items whose
                            // topik_grade is "1", tab 1 keeps "2". Items with no grade get "" and
                            // are never listed.
                            String grade = String.valueOf(tabLayout.getSelectedTabPosition() + 1 );

                            for( int i = 0 ; i < length ; i++ ){

                                TopikTestTypeListItemDao dao = new TopikTestTypeListItemDao();

                                JSONObject jobj = jsonArray.getJSONObject(i);

                                dao.topik_info_id = CommonUtils.getJsonValue(jobj, "topik_info_id", (long) 0);
                                dao.turn = CommonUtils.getJsonValue(jobj, "turn", 0);
                                dao.topik_grade = CommonUtils.getJsonValue(jobj, "topik_grade", "");

                                // Only matching items are added, so row positions in mData, which
                                // the tap handler parses back, count the filtered list alone.
                                if( dao.topik_grade.equals(grade) )
                                    mData.add( dao );
                            }

                            mAdapter.notifyDataSetChanged();

                        } else {

                            String msg = CommonUtils.getJsonValue(jsonBody , "msg" , "");

                            openSnackbar( msg , null , getActivity() );
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "/mock/mockTypeList.do" , HttpBaseService.getJsonString(params));

    }

    /**
     * Fetches the questions of one test set, sorts them, and either downloads their audio first or
     * opens the question screen directly, depending on mType.
     */
    private void requestMockDataContent(long topik_info_id) {

        if( !mConnection.isConnectingToInternet() ){
            openSnackbar(getString(R.string.text_alert_3), null, getActivity());
            return;
        }
        showLoadingDialog();

        Http http = new Http();

        HashMap<String,Object> params = new HashMap<>();
        params.put("token", DataShareUtils.shared().LOGIN_DAO.token );
        params.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq );
        // topik_info_id comes from the tapped row; it is also stored on each question as
        // topik_type.
        params.put("topik_info_id", topik_info_id );

        http.requestDataWithLaw(new RequestListener() {

            @Override
            public void onRequestFail() {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int nState) {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail" + " ----->" + nState);
            }

            @Override
            public void onRequestSuccess(String response) {

                hiddenLoadingDialog();

                String str = response.replace(" }" , "}");

                CommonUtils.log("onRequestSuccess" + " ----->" + str );

                if( CommonUtils.isErrorReply(str) ){

                    try{

                        JSONObject jsonBody = new JSONObject(str);
                        String message = CommonUtils.getJsonValue(jsonBody , "Message" , "");

                        openSnackbar( message , null , getActivity() );

                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }else {
                    try {

                        JSONObject jsonBody = new JSONObject(str);

                        int code = CommonUtils.getJsonValue(jsonBody , "code" , 0);

                        if( code == 200 ){

                            // Missing fields fall back to "" or 0 through getJsonValue, so every
                            // question has non-null text fields unless the server sends explicit
                            // nulls.
                            ArrayList<TopikSolveItemDao> questions = new ArrayList<>();

                            JSONArray jsonArray = CommonUtils.getJsonValue(jsonBody, "list", new JSONArray());

                            int length = jsonArray.length();

                            for( int i = 0 ; i < length ; i++ ){
                                JSONObject jobj = jsonArray.getJSONObject(i);

                                TopikSolveItemDao dao = new TopikSolveItemDao();
                                dao.answer_type = CommonUtils.getJsonValue(jobj, "answer_type", "");
                                dao.answer1 = CommonUtils.getJsonValue(jobj, "answer1", "");
                                dao.answer2 = CommonUtils.getJsonValue(jobj, "answer2", "");
                                dao.answer3 = CommonUtils.getJsonValue(jobj, "answer3", "");
                                dao.answer4 = CommonUtils.getJsonValue(jobj, "answer4", "");
                                dao.context_type = CommonUtils.getJsonValue(jobj, "context_type", "");
                                dao.domain = CommonUtils.getJsonValue(jobj, "domain", "");
                                dao.context = CommonUtils.getJsonValue(jobj, "context", "");
                                dao.instruction = CommonUtils.getJsonValue(jobj, "instruction", "");
                                dao.question = CommonUtils.getJsonValue(jobj, "question", "");
                                dao.example = CommonUtils.getJsonValue(jobj, "example", "");
                                dao.correct_answer = CommonUtils.getJsonValue(jobj, "correct_answer", 0);
                                dao.qnum = CommonUtils.getJsonValue(jobj, "qnum", 0);
                                dao.topik_id = CommonUtils.getJsonValue(jobj, "topik_id", (long)0);
                                dao.explanation = CommonUtils.getJsonValue(jobj, "explanation", "");
                                dao.turn = CommonUtils.getJsonValue(jobj, "turn", 0);

                                dao.instruction_data = CommonUtils.getJsonValue(jobj, "instruction_data", "");
                                dao.context_data = CommonUtils.getJsonValue(jobj, "context_data", "");
                                dao.example_data = CommonUtils.getJsonValue(jobj, "example_data", "");
                                dao.substance = CommonUtils.getJsonValue(jobj, "substance", "");
                                dao.answer1_data = CommonUtils.getJsonValue(jobj, "answer1_data", "");
                                dao.answer2_data = CommonUtils.getJsonValue(jobj, "answer2_data", "");
                                dao.answer3_data = CommonUtils.getJsonValue(jobj, "answer3_data", "");
                                dao.answer4_data = CommonUtils.getJsonValue(jobj, "answer4_data", "");

                                // Each question records the section that is selected when the
                                // reply arrives, not when the request was sent.
                                dao.mType = getTheme();
                                dao.topik_type = topik_info_id;

                                questions.add( dao );
                            }

                            // 문항 정렬
                            Collections.sort(questions, new Comparator<TopikSolveItemDao>() {
                                @Override
                                public int compare(TopikSolveItemDao object1, TopikSolveItemDao object2) {
                                    // Orders questions by ascending qnum; equal qnum values keep
                                    // the order they came in.
                                    return Integer.compare(object1.qnum, object2.qnum);
                                }
                            });

                            // Only sections 0 and 1 open anything; another value ends here after
                            // sorting.
                            if( mType == 0 || mType == 1 ) {

                                if( mType == 0 ) {
                                    // Listening goes through the audio chain; its title adds the
                                    // set id, e.g. id 57 gives the title text plus "_57".
                                    checkAudio(questions, getString(R.string.text_topik_22) + "_" + topik_info_id );
                                } else {

                                    // Reading opens immediately with the plain title and an extra
                                    // "from" value of "test", which the audio chain's launch does
                                    // not set.
                                    try{

                                        Intent intent  = new Intent();
                                        intent.setClass( getActivity() , Topik_Q_Type_A_Activity.class );
                                        intent.putExtra("data", questions);
                                        intent.putExtra("title", getString( R.string.text_topik_22) );
                                        intent.putExtra("type", mType );
                                        intent.putExtra("domain", mDomain );
                                        intent.putExtra("from", "test" );
                                        intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
                                        startActivity(intent);
                                    } catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }

                            }

                        } else {

                            String msg = CommonUtils.getJsonValue(jsonBody , "msg" , "");
                            openSnackbar( msg , null , getActivity() );
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, "/mock/mockContent.do" , HttpBaseService.getJsonString(params));
    }
}
