/*
 * Runs one speaking exercise: the sentence shown comes from the "title" extra, and the "id" extra
 * names the content sent with the recording. A single button works as a small state machine driven
 * by isRecording and isLoading: idle starts recording (asking for the microphone first when
 * needed), recording stops and uploads, and loading ignores taps. The recording is written to one
 * file in the cache dir, sent as a Base64 data URL, and the grade in the reply is shown in
 * SpeakingResultPopup. Leaving the screen while recording drops the take, and setReady returns the
 * button and text to the idle state after every outcome.
 */
package com.pelvirel.app.ui.speaking;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.ui.dialog.SpeakingResultPopup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Speaking practice for one content ("id", "title" from SpeakingListActivity): the user records a
 * try with the microphone, the recording goes to "/speak/speakTest.do", and SpeakingResultPopup
 * shows the grade.
 */
public class SpeakingDetailActivity extends BaseActivity {

    /**
     * Request code that onRequestPermissionsResult matches to know the result belongs to this
     * microphone request.
     */
    private static final int REQ_RECORD_AUDIO = 200;

    private long mId;
    private String mTitle;

    private TextView tv_desc;
    private Button btn_record;

    private MediaRecorder mRecorder = null;
    private File mFile;
    private boolean isRecording = false;
    /**
     * isRecording is true only between a successful start and the next stop; isLoading is true
     * from the upload until a network callback runs.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.log(getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_speaking_detail);

        // Without an "id" extra, 0 is sent as content_id.
        mId = getIntent().getLongExtra("id", 0);
        mTitle = getIntent().getStringExtra("title");

        ((ImageButton) findViewById(R.id.btn_navy_menu)).setVisibility(View.GONE);
        ImageButton btn_back = findViewById(R.id.btn_navy_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.tv_navy_tile)).setText(R.string.text_speaking_title);

        // 따라 읽을 문장 (HTML)
        TextView tv_content = findViewById(R.id.tv_content);
        tv_content.setText(CommonUtils.fromHtml(mTitle == null ? "" : mTitle));

        tv_desc = findViewById(R.id.tv_desc);
        // One fixed file is reused for every take; startRecording deletes it first, so only the
        // latest recording is ever sent.
        mFile = new File(getCacheDir(), "speaking.m4a");

        // 녹음 시작 / 중지 후 전송
        btn_record = findViewById(R.id.btn_record);
        // A tap while recording uploads only when stopRecording reports a finished file; a failed
        // stop just returns to idle.
        btn_record.setOnClickListener(v -> {
            if (isLoading)
                return;

            if (isRecording) {
                if (stopRecording())
                    requestSpeakingTest();
            } else if (shouldAskPermission()
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQ_RECORD_AUDIO);
            } else {
                startRecording();
            }
        });

        setReady();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQ_RECORD_AUDIO) {
            // An empty result array, as when the request is cancelled, counts as a denial and
            // shows the snackbar.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecording();
            } else {
                openSnackbar(getString(R.string.text_speaking_4), null, this);
            }
        }
    }

    @Override
    protected void onPause() {
        // 화면을 벗어나면 녹음을 버린다.
        if (isRecording) {
            // The result of stopRecording is ignored here, so the take is never uploaded; the file
            // stays until the next start deletes it.
            stopRecording();
            setReady();
        }
        super.onPause();
    }

    private void setReady() {
        btn_record.setSelected(false);
        btn_record.setText(R.string.text_speaking_1);
        tv_desc.setText(R.string.text_speaking_3);
    }

    private void startRecording() {
        if (mFile.exists())
            mFile.delete();

        try {
            // MediaRecorder needs this order: audio source, then output format, then encoder and
            // output file, then prepare before start.
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();

            isRecording = true;
            btn_record.setSelected(true);
            btn_record.setText(R.string.text_speaking_2);
            tv_desc.setText(R.string.text_speaking_5);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the recorder is released and isRecording stays false, so the button
            // remains in its idle state.
            releaseRecorder();
        }
    }

    /**
     * Returns false when the recorder could not finish the file (e.g. stopped at once).
     */
    private boolean stopRecording() {
        boolean result = true;
        // Cleared before stop() so the screen counts as idle even when stopping throws.
        isRecording = false;
        try {
            mRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
            setReady();
        }
        // The recorder is released on both paths, so every take starts from a new MediaRecorder.
        releaseRecorder();
        return result;
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * 녹음 파일 전송 후 등급 표시
     */
    private void requestSpeakingTest() {
        // With no connection the upload is dropped and isLoading is never set, so the user can
        // record again at once.
        if (!mConnection.isConnectingToInternet()) {
            setReady();
            openSnackbar(getString(R.string.text_alert_3), null, this);
            return;
        }

        // Set before any work, so taps are ignored until one of the callbacks clears it.
        isLoading = true;
        showLoadingDialog();

        // 녹음 파일을 Base64 data URL로 보낸다. (프로필 사진과 같은 방식)
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        FileInputStream in = null;
        try {
            in = new FileInputStream(mFile);
            // The file is copied in 8192-byte blocks until read returns -1, so its size has no
            // fixed limit.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null)
                    in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Base64.DEFAULT breaks its output into lines, and the breaks are removed so the data URL
        // is one string; a 30,000-byte file becomes 40,000 characters.
        String encoded = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT).replaceAll("\n", "");

        Http http = new Http();
        HashMap<String, Object> data = new HashMap<>();
        data.put("token", DataShareUtils.shared().LOGIN_DAO.token);
        data.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        data.put("content_id", mId);
        data.put("speak_data", "data:audio/mp4;base64," + encoded);

        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                hiddenLoadingDialog();
                // Each callback clears isLoading and calls setReady, so the button works again
                // whether the upload failed or succeeded.
                isLoading = false;
                setReady();
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int errorCode) {
                hiddenLoadingDialog();
                isLoading = false;
                setReady();
                CommonUtils.log("onRequestFail ----->" + errorCode);
            }

            @Override
            public void onRequestSuccess(String result) {
                hiddenLoadingDialog();
                isLoading = false;
                setReady();
                result = result.replace(" }", "}");
                CommonUtils.log("onRequestSuccess ----->" + result);

                if (CommonUtils.isErrorReply(result)) {
                    try {
                        final JSONObject root = new JSONObject(result);
                        final String msg = CommonUtils.getJsonValue(root, "Message", "");
                        openSnackbar(msg, null, SpeakingDetailActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }

                try {
                    final JSONObject root = new JSONObject(result);
                    final int code = CommonUtils.getJsonValue(root, "code", 0);

                    // The grade defaults to 2 when the reply lacks it; the popup's close callback
                    // calls setReady once more.
                    if (code == 200) {
                        // 0 최고 (폭죽), 1, 2
                        int grade = CommonUtils.getJsonValue(root, "grade", 2);
                        SpeakingResultPopup popup = new SpeakingResultPopup(SpeakingDetailActivity.this, v -> setReady(), grade);
                        // The popup is not shown while the activity is finishing, since its window
                        // may already be going away.
                        if (!isFinishing())
                            popup.show();
                    } else {
                        final String msg = CommonUtils.getJsonValue(root, "msg", "");
                        openSnackbar(msg, null, SpeakingDetailActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "/speak/speakTest.do", HttpBaseService.getJsonString(data));
    }
}
