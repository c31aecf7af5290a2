/*
 * Shows a learning screen with two three-column grids of themes loaded from "/voca/main.do". When
 * a theme is tapped, it loads that theme's quiz from "/voca/wordtrain.do", makes sure every audio
 * clip the quiz needs is in local storage, and then opens LearningViewActivity with the quiz.
 * Control runs requestData, then a grid tap, requestQuizData, checkAudio, downLoadAudio
 * alternating with onComplete and fileCounting, then LearningViewActivity, and back to requestData
 * when that activity returns. Downloads run strictly one after another, so the mTemp*, mCount and
 * mTotal fields always describe a single download. The quiz fetched last is held in mTempDataList
 * and the theme fields until the activity is launched.
 */
package com.pelvirel.app.ui.learning;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvirel.app.base.BaseConst;
import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseFragment;
import com.pelvirel.app.base.dao.BasicEduMainItemDao;
import com.pelvirel.app.base.dao.BasicEduQuizItemDao;
import com.pelvirel.app.base.dao.CommonItemDao;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.listener.SelectListItemListener;
import com.pelvirel.app.base.model.AudioFileModel;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.ui.dialog.DownProgressPopup;
import com.pelvirel.app.ui.learning.adapter.LearningListAdapter;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the two theme grids and the quiz-download chain, relying on the inherited
 * mSelectFragmentListener, mConnection, mRealm, openSnackbar and loading-dialog helpers.
 */
public class LearningMainFragment extends BaseFragment {

    /**
     * The first grid shows mDataA (beginner themes) and the second shows mDataB (intermediate
     * themes); only requestData fills them.
     */
    private RecyclerView recyclerView_a, recyclerView_b;

    /**
     * Holds both grids; onCreateView hides it, and it is shown only after a main-list reply parses
     * without a JSON error.
     */
    private LinearLayout ll_main;

    // Adapter
    private LearningListAdapter mAdapterA, mAdapterB;

    // Data
    private ArrayList<BasicEduMainItemDao> mDataA, mDataB;

    /**
     * Shuffled quiz items from the latest requestQuizData reply; checkAudio scans it for audio
     * paths, and the activity launch passes it as the "data" extra.
     */
    private ArrayList<BasicEduQuizItemDao.BasicTypeDao> mTempDataList;

    /**
     * Theme id, grade and name of the tapped theme, saved with mTempDataList so the launch at the
     * end of the download chain can pass them as extras.
     */
    private long mTempThemeId;
    /**
     * Holds the lowercased item type from the tap, which requestQuizData sends as theme_grade; it
     * is not the theme_grade field read from the main list.
     */
    private String mTempThemeGrade;
    private String mTempSubjectName;

    // Fragment View
    private View _view = null;

    // REQ_CODE
    private final int REQ_CODE  = 3477;

    //=====================================================================
    // Show Audio Counting !
    //=====================================================================
    private int mCount  = 0;
    /**
     * mCount counts files finished or skipped in the current chain, and mTotal is the size of
     * mDownloadList; fileCounting derives both the progress and the next index from them.
     */
    private int mTotal  = 0;

    // AudioList
    private ArrayList<String> mDownloadList;

    //=====================================================================
    // Audio Download Progress
    //=====================================================================
    private DownProgressPopup mDownProgressPopup;

    //=====================================================================
    // AudioFileCheck
    //=====================================================================
    private String mTemporayPath    = "";
    /**
     * Describe the file being downloaded: mTemporayPath and mTemporayName give the final location
     * and name, mResourcePath the folder, and mTemp the temporary file name. Each downLoadAudio
     * call overwrites them, and the download listener and onComplete read them later, which works
     * because only one download runs at a time.
     */
    private String mTemporayName    = "";
    private String mResourcePath    = "";
    private String mTemp            = "";

    /**
     * Creates the fragment with an empty argument bundle; nothing in this class reads arguments
     * back.
     */
    public static LearningMainFragment newInstance() {
        LearningMainFragment fragment = new LearningMainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        CommonUtils.log(getClass());

        _view = inflater.inflate(R.layout.frg_learning, container, false);

        // Menu
        ImageButton btn_menu = (ImageButton)_view.findViewById(R.id.btn_navy_menu);
        // Both header buttons forward a string action to the host through mSelectFragmentListener
        // and do nothing when no host listener is set.
        btn_menu.setOnClickListener(view -> {
            if(mSelectFragmentListener != null)
                mSelectFragmentListener.onChangeFragment( "ACTION_OPEN_MENU" );
        });

        // TitleName
        TextView tv_title = (TextView)_view.findViewById(R.id.tv_navy_tile);
        tv_title.setText(R.string.text_learning_title);
        TextView tv_sub_title = (TextView)_view.findViewById(R.id.tv_navy_sub_tile);
        tv_sub_title.setVisibility(View.VISIBLE);
        tv_sub_title.setText(R.string.text_home_11);

        ImageButton btn_home = (ImageButton)_view.findViewById(R.id.btn_navy_home);
        btn_home.setVisibility(View.VISIBLE);
        btn_home.setOnClickListener(view -> {
            if(mSelectFragmentListener != null)
                mSelectFragmentListener.onChangeFragment( "ACTION_OPEN_HOME" );
        });

        // Main
        ll_main         = (LinearLayout)    _view.findViewById(R.id.ll_main);
        // Stays hidden so empty grids never appear before the first successful reply in
        // requestData.
        ll_main.setVisibility(View.GONE);

        // ListView
        recyclerView_a  = (RecyclerView)    _view.findViewById(R.id.recyclerView_a);
        recyclerView_b  = (RecyclerView)    _view.findViewById(R.id.recyclerView_b);

        recyclerView_a.setNestedScrollingEnabled( false );
        recyclerView_b.setNestedScrollingEnabled( false );

        // Data
        mDataA = new ArrayList<>();
        mDataB = new ArrayList<>();

        // requestData later clears and refills these same two list objects in place and then
        // notifies the adapters, so the lists must not be replaced with new instances.
        mAdapterA = new LearningListAdapter(  getContext(), mDataA, R.layout.item_learning_list );
        mAdapterB = new LearningListAdapter(  getContext(), mDataB, R.layout.item_learning_list );

        // The field initializer for mSelectListItemListener has already run at construction, so it
        // is non-null here. One listener serves both grids and tells them apart only by
        // daoPage.type.
        mAdapterA.mSelectListItemListener = mAdapterB.mSelectListItemListener = mSelectListItemListener;

        // Setting
        recyclerView_a.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView_b.setLayoutManager(new GridLayoutManager(getContext(), 3));

        recyclerView_a.setAdapter(mAdapterA);
        recyclerView_b.setAdapter(mAdapterB);

        // Loads the theme lists; each callback of that request hides the loading dialog it shows.
        requestData();

        return _view;
    }

    // Listener
    private SelectListItemListener mSelectListItemListener = new SelectListItemListener() {

        @Override
        public void onSelectItem(String type) {  }

        // Maps a tapped grid cell to a theme and requests its quiz. The lowercased type picks the
        // list: "beginner" reads mDataA at daoPage.position and "intermediate" reads mDataB, while
        // any other type leaves theme id 0 and an empty name and still sends the request. For
        // example, type "Beginner" at position 2 sends the third mDataA theme id with grade
        // "beginner".
        @Override
        public void onSelectItem(final CommonItemDao daoPage) {

            try{
                // Stops when the fragment is detached, because the request path below needs a
                // context for strings, snackbars and file access.
                if( getContext() == null )  return;

                String _type = daoPage.type;

                long _themeId       = 0;
                String _subjectName = "";

                // A null or empty type is left unchanged and matches none of the branches below.
                if(_type != null && !"".equals(_type))
                    _type = _type.toLowerCase();

                if( "beginner".equals(_type)) {
                    _themeId        = mDataA.get(daoPage.position).theme_id;
                    _subjectName    = mDataA.get(daoPage.position).theme_name;

                } else if( "intermediate".equals(_type) ) {
                    _themeId        = mDataB.get(daoPage.position).theme_id;
                    _subjectName    = mDataB.get(daoPage.position).theme_name;

                } else if( "advanced".equals(_type)) {
                }

                // the lowercased item type is sent as the theme grade
                requestQuizData( _themeId, _type, _subjectName );

            }catch ( NumberFormatException e ){
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any return from LearningViewActivity under REQ_CODE reloads both grids whatever the
        // result code, so the theme list is fetched again after each quiz.
        if(REQ_CODE == requestCode)
            requestData();
    }



    //=====================================================================================
    //region Custom Method
    //=====================================================================================
    //
    // Audio Check, 파일 비교 후 리스트 생성
    //
    private void checkAudio() {

        // Builds mDownloadList from the B-type items whose context_data is non-empty, keeping only
        // paths whose file name is not yet in the local basic audio folder, then starts the chain
        // at index 0. Returns before touching storage if the fragment is detached.
        if( getContext() == null )    return;

        // Only BtypeQuizDao.context_data is treated as an audio path. Duplicate paths are kept,
        // and downLoadAudio later skips the second copy because the first has been written by
        // then.
        ArrayList<String> audioUrls = new ArrayList<>();

        for (BasicEduQuizItemDao.BasicTypeDao bDao : mTempDataList) {

            if ( bDao instanceof BasicEduQuizItemDao.BtypeQuizDao) {

                String conData = ((BasicEduQuizItemDao.BtypeQuizDao) bDao).context_data;

                if (conData != null && !"".equals(conData)) {
                    CommonUtils.log("@# ConData : "+conData);
                    audioUrls.add(conData);
                }
            }
        }

        // The folder levels are created one mkdir at a time, parent first, because mkdir makes
        // only the last level; clips end up under the app files dir in iirkokoa/audio/basic.
        String path = getContext().getFilesDir().getAbsolutePath();

        String folderPath = "iirkokoa";
        File dir = new File(path, folderPath);

        try{
            if(!dir.exists())
                dir.mkdir();
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        String folderPath1 = "iirkokoa/audio/";
        File dir1 = new File(path, folderPath1);

        try{
            if(!dir1.exists())
                dir1.mkdir();
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        File dir2 = new File(dir1, "basic/");

        try{
            if(!dir2.exists())
                dir2.mkdir();
        } catch ( Exception e ) {
            e.printStackTrace();
        }

        // Only names are compared against this listing, not contents or sizes.
        String[] files = getFileList(dir2.getAbsolutePath());

        mDownloadList   = new ArrayList<>();

        for ( String url : audioUrls ) {

            // The last segment after "/" is the file name, so "a/b/c.mp3" gives "c.mp3"; split
            // drops trailing empty parts, so "a/b/" gives "b".
            String fileName = url.split("/")[url.split("/").length -1];
            boolean flag = false;

            for (String file : files) {

                if (fileName.equals(file) ){
                    flag = true;
                    break;
                }
            }

            if( !flag ) {
                mDownloadList.add(url);
            }
        }

        // Resets the counters for this chain. With an empty list mTotal is 0, and downLoadAudio(0)
        // goes straight to launching the quiz.
        mCount = 0;
        mTotal = mDownloadList.size();

        CommonUtils.log("@# DownLoad - AudioList Size : " + mTotal);
        downLoadAudio( 0 );
    }

    //
    // AudioList -> DownLoad
    //
    private void downLoadAudio( int idx ) {

        // Downloads the entry at idx, or opens the quiz directly when the list is empty. Each call
        // handles one index, and the chain continues only through fileCounting, which runs after a
        // skip or after onComplete renames the file. If the fragment is detached, the loading
        // dialog is hidden and the chain stops.
        if( getContext() == null ) {
            hiddenLoadingDialog();
            return;
        }

        CommonUtils.log("@# Size : "+mDownloadList.size());

        if( mDownloadList.size() > 0) {

            // The progress popup replaces the loading dialog once, on the first index, and later
            // indices reuse it.
            if( idx == 0 ) {
                hiddenLoadingDialog();
                mDownProgressPopup = new DownProgressPopup( getContext() );
                mDownProgressPopup.show();
            }

            // Folder creation is repeated here in case the folders were removed after checkAudio
            // ran.
            String path = getContext().getFilesDir().getAbsolutePath();

            String folderPath   = "iirkokoa";
            File dir1           = new File(path, folderPath);

            if(!dir1.exists())
                dir1.mkdir();


            String folderPath2  = "audio";
            File dir2           = new File(dir1, folderPath2);
            File dir3           = new File(dir2, "basic");

            if(!dir3.exists())
                dir3.mkdir();


            String audioPath        = mDownloadList.get(idx);
            // The list holds server-relative paths, so each one is prefixed with the base returned
            // by BaseConst.server.
            String downLoadUrl      = BaseConst.server("https://app-host.example") + audioPath;
            String fileName         = audioPath.split("/")[audioPath.split("/").length - 1];

            mTemporayPath       = dir3.getAbsolutePath() + "/" + fileName;
            mTemporayName       = fileName;
            mResourcePath       = dir3.getAbsolutePath();
            // The download is written under a name taken from the elapsed-realtime clock and
            // renamed to fileName only after it completes. A file with the real name therefore
            // exists only when its download finished, and both checkAudio and the check below rely
            // on that.
            mTemp               = SystemClock.elapsedRealtime() + ".mp3";

            String[]   files            = getFileList( dir3.getAbsolutePath() );
            boolean    chk              = false;

            if( files != null )   {

                for ( String file : files ) {

                    if ( fileName.equals(file) ) {
                        chk = true;
                        break;
                    }
                }

                // A file already present, such as a second copy of a path downloaded earlier in
                // this chain, counts as done without any request.
                if( chk ) {

                    CommonUtils.log("@# 중복 파일 건너뛰기");
                    fileCounting();
                    return;
                }
            }

            String targetFilePath   = mResourcePath +"/"+ mTemp;

            CommonUtils.log("@# AudioDownload --- URL : "+downLoadUrl+"    /   TargetPath : "+targetFilePath);

            // Passing false to setPath makes targetFilePath a file path rather than a folder; the
            // tag marks this as a basic-audio task.
            FileDownloader.getImpl().create(downLoadUrl)
                    .setPath( targetFilePath, false )
                    .setCallbackProgressTimes( 300 )
                    .setMinIntervalUpdateSpeed( 400 )
                    .setTag( "BASIC" )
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
                            CommonUtils.log( soFarBytes);
                        }

                        // A failure ends the chain: both popups close, a snackbar shows the
                        // message, and both the final-name file and the temporary file are
                        // removed. fileCounting is not called, so later files are not fetched and
                        // the quiz does not open.
                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {

                            super.error(task, e);

                            hiddenLoadingDialog();

                            try {

                                if( mDownProgressPopup != null )
                                    mDownProgressPopup.dismiss();

                                openSnackbar( getString(R.string.text_topik_18)+"("+e.getMessage()+")", null,getActivity() );
                                CommonUtils.log("---------- fail ---------- : " + e.getMessage() );

                                if( mTemporayPath != null && !mTemporayPath.equals("") ) {
                                    File file = new File( mTemporayPath );

                                    if(file.exists())
                                        file.delete();
                                }

                                File file = new File(mResourcePath +"/"+ mTemp);

                                if(file.exists())
                                    file.delete();

                            } catch ( Exception ex ) {
                                ex.printStackTrace();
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

                        // Logs the sizes and path, then hands over to onComplete; any exception
                        // thrown there is caught and logged, and the chain does not continue.
                        @Override
                        protected void completed(BaseDownloadTask task) {
                            super.completed(task);

                            try {

                                CommonUtils.log(task.getLargeFileSoFarBytes()+"  "+task.getSmallFileTotalBytes());
                                CommonUtils.log(task.getTargetFilePath());

                                CommonUtils.log("---------- complete");

                                onComplete();

                            } catch ( Exception e ) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {
                            super.warn(task);
                        }

                    }).start();

        } else {

            // An empty list means every clip is already local, so the quiz opens at once with the
            // saved theme data, and REQ_CODE makes onActivityResult reload the grids when it
            // returns.
            try {
                Intent moveIntent = new Intent();
                moveIntent.setClass(getContext(), LearningViewActivity.class);
                moveIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                moveIntent.putExtra("data", mTempDataList);
                moveIntent.putExtra("themeId", mTempThemeId);
                moveIntent.putExtra("themeGrade", mTempThemeGrade);
                moveIntent.putExtra("subjectName", mTempSubjectName);
                startActivityForResult(moveIntent, REQ_CODE);
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
    }

    //=================================================================================
    // File Save Method
    //=================================================================================
    //
    // AudioFile 저장
    //
    private void onComplete() {

        // Moves the finished temporary file to its final name. Only when renameTo succeeds does it
        // record the file in Realm as an AudioFileModel of type "B" stamped with the current time
        // and continue the chain. After a failed rename the temporary file stays and fileCounting
        // is not reached.
        CommonUtils.log("-onCompleted-");

        File temp = new File( mResourcePath + "/" + mTemp );

        CommonUtils.log( temp.length() );

        CommonUtils.log("path 1: "+temp.getAbsolutePath());
        CommonUtils.log(mTemporayPath);

        if( temp.renameTo( new File(mTemporayPath)) ) {

            CommonUtils.log("path 2: "+temp.getAbsolutePath());

            // Realm writes must happen inside a transaction, so the object creation and
            // insertOrUpdate are wrapped in beginTransaction and commitTransaction.
            mRealm.beginTransaction();

            AudioFileModel audioFileModel = mRealm.createObject( AudioFileModel.class);
            // Stores only the last path segment, the same bare name that checkAudio compares
            // against.
            audioFileModel.file_name = mTemporayPath.split("/")[mTemporayPath.split("/").length -1];
            audioFileModel.file_type = "B";
            audioFileModel.file_ts = System.currentTimeMillis();

            mRealm.insertOrUpdate( audioFileModel );

            mRealm.commitTransaction();

            // The next step is posted with zero delay to a Handler on the current thread, so the
            // following download starts after this listener callback has returned rather than
            // inside it.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    fileCounting();

                } },0);

        }
    }

    //
    // 현재 다운로드 현황 체크
    //
    private void fileCounting() {

        // Counts one more finished or skipped file, updates the popup, and either starts the next
        // index or closes the popups and opens the quiz. mCount is incremented first, so the next
        // index equals the number done so far: with mTotal 3, counts 1 and 2 start indices 1 and
        // 2, and count 3 launches the activity.
        mCount ++;

        // Float division keeps the fraction, so 2 of 3 gives 0.666 × 100 = 66.67, which the cast
        // truncates to 66. mTotal is at least 1 here, because fileCounting is reached only from
        // the non-empty branch of downLoadAudio.
        int progress = (int)((((float)mCount) / mTotal) *100);

        if (mDownProgressPopup != null)
            mDownProgressPopup.setProgress( progress );

        if ( mCount < mTotal ) {
            downLoadAudio( mCount );
        }
        else {
            hiddenLoadingDialog();
            try {

                if( mDownProgressPopup != null )
                    mDownProgressPopup.dismiss();

                // Same launch as the empty-list branch of downLoadAudio; keep the extras of the
                // two launches in step.
                Intent moveIntent = new Intent();
                moveIntent.setClass(getContext(), LearningViewActivity.class);
                moveIntent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
                moveIntent.putExtra("data", mTempDataList);
                moveIntent.putExtra("themeId", mTempThemeId);
                moveIntent.putExtra("themeGrade", mTempThemeGrade);
                moveIntent.putExtra("subjectName", mTempSubjectName);
                startActivityForResult( moveIntent, REQ_CODE );
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
    }

    //
    // AUDIO ARRAY
    //
    private String[] getFileList( String path ) {

        // Returns the bare names in the folder, or null when the path is not a directory;
        // File.list also returns null on an I/O error.
        File dir = new File( path );

        // 디렉토리가 존재하지 않는다면 예외처리
        if( !dir.isDirectory() )
            return null;

        return dir.list();
    }

    //=================================================================================
    // Server Request Method
    //=================================================================================
    //
    // Data Request
    //
    private void requestData () {

        // Fetches the theme list and splits it between the two grids. Without a connection it
        // shows a snackbar and changes nothing. The request carries the token and user_seq of the
        // shared login data.
        if( !mConnection.isConnectingToInternet() ) {
            openSnackbar( getString(R.string.text_alert_3),null, getActivity() );
            return;
        }

        showLoadingDialog();

        Http http = new Http();

        HashMap<String, Object> req = new HashMap<>();
        req.put("token"     , DataShareUtils.shared().LOGIN_DAO.token);
        req.put("user_seq"  , DataShareUtils.shared().LOGIN_DAO.user_seq);

        http.requestDataWithLaw(new RequestListener() {

            @Override
            public void onRequestFail() {
                // Both failure paths only hide the dialog and log, so the grids keep their
                // previous contents.
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int code) {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail ----->" + code);
            }

            @Override
            public void onRequestSuccess(final String jsonString_) {

                // Drops a space before "}" before parsing; escapes and the quotes next to braces
                // inside values are kept.
                String jsonString = jsonString_.replace(" }", "}");

                CommonUtils.log("onRequestSuccess ----->" + jsonString);

                // A reply with an "error" key takes this branch and leaves the lists untouched; a
                // field value that merely contains the word "error" does not.
                if (CommonUtils.isErrorReply(jsonString)) {

                    try {
                        // The server's "Message" value is shown as a snackbar, and the finally
                        // block hides the dialog even when this parse fails.
                        JSONObject jsonObject = new JSONObject(jsonString);
                        String value  = CommonUtils.getJsonValue(jsonObject, "Message", "");
                        openSnackbar(value, null, getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        hiddenLoadingDialog();
                    }

                } else {

                    try {

                        // The lists are cleared before parsing, so a JSON error partway through
                        // leaves only the items read so far, which the catch block still displays.
                        mDataA.clear();
                        mDataB.clear();

                        JSONObject jsonObject = new JSONObject(jsonString);
                        JSONArray  jsonArray  = CommonUtils.getJsonValue(jsonObject, "list", new JSONArray());

                        // Items are first read into a temporary list and then sorted by grade;
                        // theme_img is always set empty, and "beginner" is passed as the fallback
                        // grade.
                        ArrayList<BasicEduMainItemDao> _tempData = new ArrayList<>();

                        int length = jsonArray.length();

                        for( int i=0; i<length; i++ ) {

                            JSONObject object = jsonArray.getJSONObject(i);

                            BasicEduMainItemDao dao = new BasicEduMainItemDao();
                            dao.theme_id    = CommonUtils.getJsonValue(object, "theme_id"   , 0);
                            dao.theme_grade = CommonUtils.getJsonValue(object, "theme_grade", "beginner");
                            dao.theme_name  = CommonUtils.getJsonValue(object, "theme_name" , "-");
                            dao.theme_score = CommonUtils.getJsonValue(object, "theme_score", "");
                            dao.theme_img   = "";

                            _tempData.add(dao);
                        }

                        for( BasicEduMainItemDao dao : _tempData ) {

                            // Grade matching ignores case: "beginner" goes to the first grid,
                            // "intermediate" to the second, and "advanced" or any other grade is
                            // dropped.
                            if(dao.theme_grade != null && !"".equals(dao.theme_grade)) {

                                if("beginner".equals(dao.theme_grade.toLowerCase()))
                                    mDataA.add(dao);

                                else if("intermediate".equals(dao.theme_grade.toLowerCase()))
                                    mDataB.add(dao);

                                else if("advanced".equals(dao.theme_grade.toLowerCase()))
                                    continue;

                            }

                        }

                        // theme_unlock affects only the second grid's lock flag; an empty or
                        // unrecognised value leaves the flag as it already was on the adapter.
                        String _theme_unlock = CommonUtils.getJsonValue(jsonObject, "theme_unlock", "");
                        if(_theme_unlock != null && !"".equals(_theme_unlock))
                            _theme_unlock = _theme_unlock.toLowerCase();

                        // A "beginner" unlock value sets the second grid's lock, and "intermediate"
                        // or "advanced" clears it (the adapter also resets it on every bind).
                        if ( "beginner".equals(_theme_unlock))
                            mAdapterB.isLock = true;
                        else if ( "intermediate".equals(_theme_unlock)) {
                            mAdapterB.isLock = false;
                        }
                        else if ( "advanced".equals(_theme_unlock)) {
                            mAdapterB.isLock = false;
                        }

                        // Notification comes after both lists and the lock flag are set, so the
                        // grids redraw with the complete new state.
                        mAdapterA.notifyDataSetChanged();
                        mAdapterB.notifyDataSetChanged();

                        ll_main.setVisibility(View.VISIBLE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        mAdapterA.notifyDataSetChanged();
                        mAdapterB.notifyDataSetChanged();
                    } finally {
                        hiddenLoadingDialog();
                    }
                }
            }

        }, "/voca/main.do", HttpBaseService.getJsonString(req));
    }

    /**
     * Asks for the quiz of one theme. On success it flattens the five typed lists into one
     * shuffled list, saves it with the theme data and runs checkAudio.
     */
    private void requestQuizData( long themeId, String themeGrade, String subjectName ) {

        if( !mConnection.isConnectingToInternet() ) {
            openSnackbar( getString(R.string.text_alert_3),null, getActivity() );
            return;
        }

        showLoadingDialog();

        Http http = new Http();

        HashMap<String, Object> req = new HashMap<>();
        req.put("token"         , DataShareUtils.shared().LOGIN_DAO.token);
        req.put("user_seq"      , DataShareUtils.shared().LOGIN_DAO.user_seq);
        req.put("theme_id"      , themeId);
        req.put("theme_grade"   , themeGrade);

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
            public void onRequestSuccess(final String jsonString_) {

                // Any success reply hides the loading dialog here, before parsing, so none of the
                // branches below need to hide it.
                hiddenLoadingDialog();

                // Same clean-up as requestData; keep the two in step if the payload format
                // changes.
                String jsonString = jsonString_.replace(" }", "}");

                CommonUtils.log("onRequestSuccess ----->" + jsonString);

                // Uses the same error test as requestData; in this request, an error reply only
                // shows the server's "Message" and saves nothing.
                if (CommonUtils.isErrorReply(jsonString)) {

                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        String value  = CommonUtils.getJsonValue(jsonObject, "Message", "");
                        openSnackbar(value, null, getActivity());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {

                    try {

                        JSONObject jsonObject   = new JSONObject(jsonString);
                        // "list" must be an object: if it is missing or of another type,
                        // getJSONObject throws, and the catch only logs it, so no quiz opens. Each
                        // of the five arrays may be absent and then counts as empty.
                        JSONObject jsonList     = jsonObject.getJSONObject("list");

                        JSONArray  jsonArrayA    = CommonUtils.getJsonValue(jsonList, "AtypeList", new JSONArray());
                        JSONArray  jsonArrayB    = CommonUtils.getJsonValue(jsonList, "BtypeList", new JSONArray());
                        JSONArray  jsonArrayC    = CommonUtils.getJsonValue(jsonList, "CtypeList", new JSONArray());
                        JSONArray  jsonArrayD    = CommonUtils.getJsonValue(jsonList, "DtypeList", new JSONArray());
                        JSONArray  jsonArrayE    = CommonUtils.getJsonValue(jsonList, "EtypeList", new JSONArray());

                        // eDao only holds the five typed lists until they are merged below.
                        BasicEduQuizItemDao eDao = new BasicEduQuizItemDao();

                        // A Type List
                        int lengthA = jsonArrayA.length();

                        // Every field is read with 0L or an empty string as the fallback; an array
                        // element that is not an object makes getJSONObject throw and ends parsing
                        // of the whole reply.
                        for( int i=0; i<lengthA; i++ ) {

                            BasicEduQuizItemDao.AtypeQuizDao atypeQuizDao = new BasicEduQuizItemDao.AtypeQuizDao();

                            JSONObject object = jsonArrayA.getJSONObject(i);
                            atypeQuizDao.voca_id        = CommonUtils.getJsonValue(object, "voca_id"        , 0L);
                            atypeQuizDao.voca_type      = CommonUtils.getJsonValue(object, "voca_type"      , "");
                            atypeQuizDao.instruction    = CommonUtils.getJsonValue(object, "instruction"    , "");
                            atypeQuizDao.context        = CommonUtils.getJsonValue(object, "context"        , "");
                            atypeQuizDao.context_eng    = CommonUtils.getJsonValue(object, "context_eng"    , "");
                            atypeQuizDao.answer1        = CommonUtils.getJsonValue(object, "answer1"        , "");
                            atypeQuizDao.answer2        = CommonUtils.getJsonValue(object, "answer2"        , "");
                            atypeQuizDao.answer3        = CommonUtils.getJsonValue(object, "answer3"        , "");
                            atypeQuizDao.answer4        = CommonUtils.getJsonValue(object, "answer4"        , "");
                            atypeQuizDao.answer1_data   = CommonUtils.getJsonValue(object, "answer1_data"   , "");
                            atypeQuizDao.answer2_data   = CommonUtils.getJsonValue(object, "answer2_data"   , "");
                            atypeQuizDao.answer3_data   = CommonUtils.getJsonValue(object, "answer3_data"   , "");
                            atypeQuizDao.answer4_data   = CommonUtils.getJsonValue(object, "answer4_data"   , "");
                            atypeQuizDao.correct_answer = CommonUtils.getJsonValue(object, "correct_answer" , "");

                            eDao.aTypeList.add(atypeQuizDao);
                        }

                        // B Type List
                        int lengthB = jsonArrayB.length();

                        for( int i=0; i<lengthB; i++ ) {

                            // B-type items keep context_data, the server path of the clip that
                            // checkAudio later downloads.
                            BasicEduQuizItemDao.BtypeQuizDao btypeQuizDao = new BasicEduQuizItemDao.BtypeQuizDao();

                            JSONObject object = jsonArrayB.getJSONObject(i);
                            btypeQuizDao.voca_id        = CommonUtils.getJsonValue(object, "voca_id"        , 0L);
                            btypeQuizDao.voca_type      = CommonUtils.getJsonValue(object, "voca_type"      , "");
                            btypeQuizDao.instruction    = CommonUtils.getJsonValue(object, "instruction"    , "");
                            btypeQuizDao.context_data   = CommonUtils.getJsonValue(object, "context_data"   , "");
                            btypeQuizDao.answer1        = CommonUtils.getJsonValue(object, "answer1"        , "");
                            btypeQuizDao.answer2        = CommonUtils.getJsonValue(object, "answer2"        , "");
                            btypeQuizDao.answer3        = CommonUtils.getJsonValue(object, "answer3"        , "");
                            btypeQuizDao.answer4        = CommonUtils.getJsonValue(object, "answer4"        , "");
                            btypeQuizDao.correct_answer = CommonUtils.getJsonValue(object, "correct_answer" , "");

                            eDao.bTypeList.add(btypeQuizDao);
                        }

                        // C Type List
                        int lengthC = jsonArrayC.length();

                        for( int i=0; i<lengthC; i++ ) {

                            BasicEduQuizItemDao.CtypeQuizDao ctypeQuizDao = new BasicEduQuizItemDao.CtypeQuizDao();

                            JSONObject object = jsonArrayC.getJSONObject(i);
                            ctypeQuizDao.voca_id        = CommonUtils.getJsonValue(object, "voca_id"        , 0L);
                            ctypeQuizDao.voca_type      = CommonUtils.getJsonValue(object, "voca_type"      , "");
                            ctypeQuizDao.instruction    = CommonUtils.getJsonValue(object, "instruction"    , "");
                            ctypeQuizDao.context_data   = CommonUtils.getJsonValue(object, "context_data"   , "");
                            ctypeQuizDao.correct_answer = CommonUtils.getJsonValue(object, "correct_answer" , "");
                            ctypeQuizDao.context_eng    = CommonUtils.getJsonValue(object, "context_eng"    , "");

                            eDao.cTypeList.add(ctypeQuizDao);
                        }

                        // D TYPE LIST
                        int lengthD = jsonArrayD.length();

                        for( int i=0; i<lengthD; i++ ) {

                            BasicEduQuizItemDao.DtypeQuizDao dtypeQuizDao = new BasicEduQuizItemDao.DtypeQuizDao();

                            JSONObject object = jsonArrayD.getJSONObject(i);
                            dtypeQuizDao.voca_id        = CommonUtils.getJsonValue(object, "voca_id"        , 0L);
                            dtypeQuizDao.voca_type      = CommonUtils.getJsonValue(object, "voca_type"      , "");
                            dtypeQuizDao.instruction    = CommonUtils.getJsonValue(object, "instruction"    , "");
                            dtypeQuizDao.context        = CommonUtils.getJsonValue(object, "context"        , "");
                            dtypeQuizDao.correct_answer = CommonUtils.getJsonValue(object, "correct_answer" , "");
                            dtypeQuizDao.answer1        = CommonUtils.getJsonValue(object, "answer1"        , "");
                            dtypeQuizDao.answer2        = CommonUtils.getJsonValue(object, "answer2"        , "");
                            dtypeQuizDao.answer3        = CommonUtils.getJsonValue(object, "answer3"        , "");
                            dtypeQuizDao.answer4        = CommonUtils.getJsonValue(object, "answer4"        , "");

                            eDao.dTypeList.add(dtypeQuizDao);
                        }

                        // E Type List
                        int lengthE = jsonArrayE.length();

                        for( int i=0; i<lengthE; i++ ) {

                            BasicEduQuizItemDao.EtypeQuizDao etypeQuizDao = new BasicEduQuizItemDao.EtypeQuizDao();

                            JSONObject object = jsonArrayE.getJSONObject(i);
                            etypeQuizDao.voca_id        = CommonUtils.getJsonValue(object, "voca_id"        , 0L);
                            etypeQuizDao.voca_type      = CommonUtils.getJsonValue(object, "voca_type"      , "");
                            etypeQuizDao.instruction    = CommonUtils.getJsonValue(object, "instruction"    , "");
                            etypeQuizDao.correct_answer = CommonUtils.getJsonValue(object, "correct_answer" , "");
                            etypeQuizDao.answerArr      = CommonUtils.getJsonValue(object, "answerArr"      , "");
                            etypeQuizDao.context        = CommonUtils.getJsonValue(object, "context"        , "");
                            etypeQuizDao.context_eng    = CommonUtils.getJsonValue(object, "context_eng"    , "");

                            eDao.eTypeList.add(etypeQuizDao);
                        }


                        // Items are appended by type, A through E, and then shuffled, so the quiz
                        // order mixes all types at random.
                        ArrayList<BasicEduQuizItemDao.BasicTypeDao> typeLists = new ArrayList<>();

                        for ( BasicEduQuizItemDao.AtypeQuizDao dao : eDao.aTypeList )
                            typeLists.add(dao);

                        for ( BasicEduQuizItemDao.BtypeQuizDao dao : eDao.bTypeList )
                            typeLists.add(dao);

                        for ( BasicEduQuizItemDao.CtypeQuizDao dao : eDao.cTypeList )
                            typeLists.add(dao);

                        for ( BasicEduQuizItemDao.DtypeQuizDao dao : eDao.dTypeList )
                            typeLists.add(dao);

                        for ( BasicEduQuizItemDao.EtypeQuizDao dao : eDao.eTypeList )
                            typeLists.add(dao);

                        Collections.shuffle( typeLists );

                        // An empty quiz shows a snackbar and leaves the previously saved quiz
                        // fields unchanged.
                        if ( typeLists.size() == 0) {
                            openSnackbar( getString(R.string.text_alert_21),null, getActivity() );
                            return;
                        }

                        // Saved before checkAudio because the download chain ends asynchronously
                        // and reads these fields when it launches the activity.
                        mTempDataList   = typeLists;
                        mTempThemeId    = themeId;
                        mTempThemeGrade = themeGrade;
                        mTempSubjectName= subjectName;

                        // If the fragment detached during the request, processing stops here after
                        // the fields are saved, so no folders are created and no download starts.
                        if( getContext() == null ) return;

                        checkAudio();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }, "/voca/wordtrain.do", HttpBaseService.getJsonString(req));
    }


    //endregion
}
