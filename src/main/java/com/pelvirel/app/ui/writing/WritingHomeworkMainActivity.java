/*
 * Lists the user's writing homework and routes each tap by the row's homework_state. States 2 and
 * 3 open the submission in WritingWebViewActivity. State 0 first posts a read request through
 * readData and then opens WritingHomeworkDetailActivity. Any other state does nothing. requestData
 * fetches the list on creation and again when the detail screen returns RESULT_OK under REQ_CODE,
 * replacing mData each time. isLoading allows only one readData request at a time and is cleared
 * in both failure callbacks and in each branch of the success callback.
 */
package com.pelvirel.app.ui.writing;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvirel.app.base.BaseConst;
import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.dao.CommonItemDao;
import com.pelvirel.app.base.dao.WritingHomeworkDao;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.listener.SelectListItemListener;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.ui.writing.adapter.WritingHomeworkListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WritingHomeworkMainActivity extends BaseActivity
{
    /**
     * Guards readData only. requestData has no such flag and can run while a read request is
     * pending.
     */
    private boolean isLoading=false;
    /**
     * Request code for the detail screen. onActivityResult reloads the list only when both this
     * code and RESULT_OK come back.
     */
    private static final int REQ_CODE=3466;

    private RecyclerView recyclerView;
    /**
     * requestData clears this list before refilling it on a 200 reply, so a reload replaces the
     * rows instead of appending to them.
     */
    private ArrayList<WritingHomeworkDao> mData;
    private WritingHomeworkListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        CommonUtils.log(getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_writing_homework_main);

        ((ImageButton) findViewById(R.id.btn_navy_menu)).setVisibility(View.GONE);
        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_navy_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(v -> onBackPressed());

        ((TextView) findViewById(R.id.tv_navy_tile)).setText(R.string.text_writing_3);

        (findViewById(R.id.tv_navy_sub_tile)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_navy_sub_tile)).setText(R.string.text_writing_6);

        mData = new ArrayList<>();

        mAdapter=new WritingHomeworkListAdapter(this, mData, R.layout.item_writing_homework);
        mAdapter.mSelectListItemListener = new SelectListItemListener() {
            @Override
            public void onSelectItem(String pos) {
                try {
                    int position=Integer.parseInt(pos);
                    // The state is read from the row at the tapped index. A non-numeric pos or an
                    // out-of-range index throws and is swallowed by the catch below.
                    int homework_state=mData.get(position).homework_state;
                    // States 2 and 3 share the web view path, and 0 goes through readData. Any
                    // other value, such as 1, falls through with no action.
                    if(homework_state == 2 || homework_state == 3) {
                        long id=mData.get(position).homework_submit_id;
                        // The URL joins the server base from BaseConst.server, the view path and
                        // the row's homework_submit_id. For example, id 57 is appended as
                        // homework_submit_id=57, and a row without the field sends 0.
                        String url=BaseConst.server("https://app.example")+"/webView/writeOrganHomeworkView?os=a&homework_submit_id="+id;

                        Intent intent=new Intent();
                        intent.setClass(WritingHomeworkMainActivity.this, WritingWebViewActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    } else if(homework_state == 0) {
                        // The detail screen is not opened here. readData opens it only after the
                        // read request returns code 200.
                        readData(position);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSelectItem(CommonItemDao selectItem) {

            }
        };

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);

        requestData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // WritingHomeworkDetailActivity sets RESULT_OK only after a successful submission. Leaving
        // it with back returns RESULT_CANCELED, so the list is not reloaded.
        if(REQ_CODE == requestCode && resultCode == RESULT_OK)
        {
            requestData();
        }
    }

    private void requestData()
    {
        // When offline, a snackbar is shown and the current rows stay as they are.
        if(!mConnection.isConnectingToInternet()) {
            openSnackbar(getString(R.string.text_alert_3), null, this);
            return;
        }

        showLoadingDialog();

        Http http=new Http();
        HashMap<String, Object> params=new HashMap<>();
        params.put("token", DataShareUtils.shared().LOGIN_DAO.token);
        params.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                // A failed list request only logs and leaves the previous rows in place.
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int errCode) {
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail ----->" + errCode);
            }

            @Override
            public void onRequestSuccess(String data) {
                hiddenLoadingDialog();

                // Drops a space before "}" before parsing; escapes and the quotes next to braces
                // are kept, so a title or content that starts with "{" or ends with "}" still parses.
                String str=data.replace(" }", "}");
                CommonUtils.log("onRequestSuccess ----->"+str);
                // A reply with an "error" key is handled as an error message; "error" within a
                // title or content is not.
                if(CommonUtils.isErrorReply(str)) {
                    try {
                        JSONObject jsonObject=new JSONObject(str);
                        String msg=CommonUtils.getJsonValue(jsonObject, "Message", "");
                        openSnackbar(msg, null,
                                WritingHomeworkMainActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject jsonObject=new JSONObject(str);
                        if(CommonUtils.getJsonValue(jsonObject, "code", 0) == 200) {
                            JSONArray arr=CommonUtils.getJsonValue(jsonObject, "list", new JSONArray());

                            // The clear happens only after a 200 reply, so a reply with any other
                            // code keeps the old list. Notifying right after the clear empties the
                            // view before the new rows are added.
                            mData.clear();
                            mAdapter.notifyDataSetChanged();

                            int leng=arr.length();
                            for(int i=0;i<leng;i++) {
                                JSONObject obj=arr.getJSONObject(i);
                                WritingHomeworkDao dao=new WritingHomeworkDao();
                                dao.homework_title=CommonUtils.getJsonValue(obj, "homework_title", "");
                                // Fields missing from a row take the fallback passed here: empty
                                // strings for text, 0 for user_read and homework_state, and 0L for
                                // the ids.
                                dao.user_read=CommonUtils.getJsonValue(obj, "user_read", 0);
                                dao.homework_content=CommonUtils.getJsonValue(obj, "homework_content", "");
                                dao.homework_id=CommonUtils.getJsonValue(obj, "homework_id", 0L);
                                dao.homework_submit_id=CommonUtils.getJsonValue(obj, "homework_submit_id", 0L);
                                dao.class_name=CommonUtils.getJsonValue(obj, "class_name", "");
                                // homework_state drives the tap routing in onCreate. A missing
                                // value becomes 0 and so goes through readData.
                                dao.homework_state=CommonUtils.getJsonValue(obj, "homework_state", 0);
                                dao.start_date=CommonUtils.getJsonValue(obj, "start_date", "");
                                mData.add(dao);
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            String msg=CommonUtils.getJsonValue(jsonObject, "msg", "");
                            openSnackbar(msg, null,
                                    WritingHomeworkMainActivity.this);
                        }
                    } catch (JSONException e) {
                        // A parse error part-way through the loop leaves mData cleared and partly
                        // refilled, and those new rows are never notified to the adapter.
                        openSnackbar(getString(R.string.text_alert_21), null, WritingHomeworkMainActivity.this);
                        e.printStackTrace();
                    }
                }
            }
        }, "/write/WriteOrganHomeworkList.do", HttpBaseService.getJsonString(params));
    }

    private void readData(int pos)
    {
        // The connectivity check runs before the isLoading check, so a tap while offline never
        // sets the flag.
        if(!mConnection.isConnectingToInternet()) {
            openSnackbar(getString(R.string.text_alert_3), null, this);
            return;
        }

        // A second tap while a read request is pending returns here, without a dialog or a
        // request.
        if(isLoading) return;
        isLoading=true;

        showLoadingDialog();

        Http http=new Http();
        HashMap<String, Object> params=new HashMap<>();
        params.put("token", DataShareUtils.shared().LOGIN_DAO.token);
        params.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        // The id is taken from the row at the tapped index when the tap happens.
        params.put("homework_id", mData.get(pos).homework_id);
        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                // Both failure callbacks clear the flag so that a later tap can retry.
                isLoading=false;
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int errCode) {
                isLoading=false;
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail ----->" + errCode);
            }

            @Override
            public void onRequestSuccess(String data) {
                hiddenLoadingDialog();

                String str=data.replace(" }", "}");
                CommonUtils.log("onRequestSuccess ----->"+str);
                if(CommonUtils.isErrorReply(str)) {
                    // The error branch clears the flag itself, because the finally below covers
                    // only the other branch.
                    isLoading=false;
                    try {
                        JSONObject jsonObject=new JSONObject(str);
                        String msg=CommonUtils.getJsonValue(jsonObject, "Message", "");
                        openSnackbar(msg, null,
                                WritingHomeworkMainActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject jsonObject=new JSONObject(str);
                        if(CommonUtils.getJsonValue(jsonObject, "code", 0) == 200) {
                            Intent intent=new Intent();
                            intent.setClass(WritingHomeworkMainActivity.this, WritingHomeworkDetailActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            // pos is looked up again when the reply arrives, so the id and
                            // class_name come from whatever row sits at that index at that moment.
                            // The row's class_name becomes the detail screen's title, and the
                            // screen is started for a result so a successful submission reaches
                            // onActivityResult.
                            intent.putExtra("homework_id", mData.get(pos).homework_id);
                            intent.putExtra("title", mData.get(pos).class_name);
                            startActivityForResult(intent, REQ_CODE);
                        } else {
                            String msg=CommonUtils.getJsonValue(jsonObject, "msg", "");
                            openSnackbar(msg, null,
                                    WritingHomeworkMainActivity.this);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Clears the flag whether the reply had code 200, another code, or could
                        // not be parsed.
                        isLoading=false;
                    }
                }
            }
        }, "/write/writeOrganHomeworkRead.do", HttpBaseService.getJsonString(params));
    }
}
