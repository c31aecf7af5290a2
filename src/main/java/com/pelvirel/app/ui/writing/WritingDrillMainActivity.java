/*
 * Shows a vertical list of writing-drill themes fetched from the server, and opens
 * WritingDrillListActivity for the theme the user taps. onCreate sets up the navigation bar, gives
 * mData to the adapter, and then calls requestData once. requestData posts the login token and
 * user_seq, and its success callback fills mData and refreshes the adapter. The tap listener looks
 * up mData by the position string the adapter reports, so the adapter must show rows in mData's
 * order.
 */
package com.pelvirel.app.ui.writing;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.dao.CommonItemDao;
import com.pelvirel.app.base.dao.WritingLevelThemeDao;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.listener.SelectListItemListener;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.ui.writing.adapter.WritingLevelMainListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WritingDrillMainActivity extends BaseActivity
{
    private RecyclerView recyclerView;
    /**
     * Given to the adapter's constructor and refreshed through notifyDataSetChanged. Rows are only
     * ever added, by requestData's success callback, so it stays empty until a 200 reply arrives
     * or if the request fails.
     */
    private ArrayList<WritingLevelThemeDao> mData;
    private WritingLevelMainListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        CommonUtils.log(getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_writing_drill_main);

        ((ImageButton) findViewById(R.id.btn_navy_menu)).setVisibility(View.GONE);
        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_navy_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(v -> onBackPressed());

        ((TextView) findViewById(R.id.tv_navy_tile)).setText(R.string.text_writing_2);

        (findViewById(R.id.tv_navy_sub_tile)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_navy_sub_tile)).setText(R.string.text_writing_5);

        mData=new ArrayList<>();

        mAdapter=new WritingLevelMainListAdapter(this, mData, R.layout.item_default_list);
        // The adapter reports a tap as a position string. The CommonItemDao overload is left
        // empty, so only the String overload acts here.
        mAdapter.mSelectListItemListener = new SelectListItemListener() {
            @Override
            public void onSelectItem(String pos) {
                try {
                    // A non-numeric string, or an index outside mData, throws here or in get
                    // below. The catch only prints the trace, and no screen is launched.
                    int position=Integer.parseInt(pos);


                    Intent intent=new Intent();
                    intent.setClass(WritingDrillMainActivity.this, WritingDrillListActivity.class);
                    // FLAG_ACTIVITY_SINGLE_TOP reuses WritingDrillListActivity if it is already on
                    // top of the task, instead of stacking a second copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The list screen receives the theme id as a long under "id", and both theme
                    // names for its title and subtitle.
                    intent.putExtra("id", mData.get(position).theme_id);
                    intent.putExtra("title", mData.get(position).theme_name);
                    intent.putExtra("subtitle", mData.get(position).theme_name_eng);
                    startActivity(intent);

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

        // Runs on every creation. A recreated activity starts with a new empty mData and fetches
        // the themes again.
        requestData();
    }

    private void requestData()
    {
        // When offline, the user sees a snackbar and no dialog or request starts, so the list
        // keeps whatever it already shows.
        if(!mConnection.isConnectingToInternet()) {
            openSnackbar(getString(R.string.text_alert_3), null, this);
            return;
        }

        // Every callback below hides this dialog first, so success, both kinds of failure, and
        // parse errors all dismiss it.
        showLoadingDialog();

        Http http=new Http();
        HashMap<String, Object> params=new HashMap<>();
        // Both values come from the shared login state. The map is serialised by
        // HttpBaseService.getJsonString and sent with the endpoint path.
        params.put("token", DataShareUtils.shared().LOGIN_DAO.token);
        params.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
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
                // inside values are kept.
                String str=data.replace(" }", "}");
                CommonUtils.log("onRequestSuccess ----->"+str);
                // A reply with an "error" key is treated as a failure and read for "Message"; the
                // word inside a theme name does not count.
                if(CommonUtils.isErrorReply(str)) {
                    try {
                        JSONObject jsonObject=new JSONObject(str);
                        // Error replies carry their text under "Message", unlike the "msg" field
                        // read for a non-200 code below. A parse failure here is only printed.
                        String msg=CommonUtils.getJsonValue(jsonObject, "Message", "");
                        openSnackbar(msg, null,
                                WritingDrillMainActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        JSONObject jsonObject=new JSONObject(str);
                        // A missing "code" falls back to 0 and so takes the else branch, as does
                        // any value other than 200.
                        if(CommonUtils.getJsonValue(jsonObject, "code", 0) == 200) {
                            JSONArray arr=CommonUtils.getJsonValue(jsonObject, "list", new JSONArray());
                            int leng=arr.length();
                            // Each theme is appended to mData. When "list" is empty or absent, the
                            // loop does nothing and the adapter is still refreshed.
                            for(int i=0;i<leng;i++) {
                                JSONObject obj=arr.getJSONObject(i);
                                WritingLevelThemeDao dao=new WritingLevelThemeDao();
                                dao.theme_name=CommonUtils.getJsonValue(obj, "theme_name", "");
                                dao.theme_name_eng=CommonUtils.getJsonValue(obj, "theme_name_eng", "");
                                // theme_id is read as a long with 0L as the fallback, matching the
                                // long extra passed under "id" on a tap.
                                dao.theme_id=CommonUtils.getJsonValue(obj, "theme_id", 0L);
                                mData.add(dao);
                            }
                            mAdapter.notifyDataSetChanged();
                        } else {
                            String msg=CommonUtils.getJsonValue(jsonObject, "msg", "");
                            openSnackbar(msg, null,
                                    WritingDrillMainActivity.this);
                        }
                    } catch (JSONException e) {
                        // Invalid JSON, or a list element that is not an object, ends parsing
                        // here. Themes added before the bad element stay in mData, but the adapter
                        // is not notified of them.
                        openSnackbar(getString(R.string.text_alert_21), null, WritingDrillMainActivity.this);
                        e.printStackTrace();
                    }
                }
            }
        }, "/write/writeLevelTheme.do", HttpBaseService.getJsonString(params));
    }
}
