/*
 * Lists the writing drills for one theme and opens the one the user picks. onCreate reads the
 * theme id and titles from the intent, sets the header and attaches
 * WritingLevelQuestionListAdapter over mData. It then calls requestData, which posts the theme id
 * to /write/writeLevelQuestion.do and appends each returned item to mData. A row selection arrives
 * as a position string and opens WritingDrillDetailActivity with that item's content id and the
 * theme id.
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
import com.pelvirel.app.base.dao.ReadingThemeListDao;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.listener.SelectListItemListener;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.ui.writing.adapter.WritingLevelQuestionListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WritingDrillListActivity extends BaseActivity {

	private long mId;
	private String mTitle;
	private String mSubTitle;

	private RecyclerView recyclerView;
	/**
	 * This same list instance is passed to the adapter's constructor, later filled in place, and
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<ReadingThemeListDao> mData;
	private WritingLevelQuestionListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonUtils.log(getClass());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_writing_drill_main);

		// The theme id defaults to 0 when absent; it is sent as theme_id in the request and
		// forwarded to the detail screen.
		this.mId = getIntent().getLongExtra("id", 0);
		this.mTitle = getIntent().getStringExtra("title");
		this.mSubTitle = getIntent().getStringExtra("subtitle");

		ImageButton btn_navy_menu = findViewById(R.id.btn_navy_menu);
		btn_navy_menu.setVisibility(View.GONE);

		ImageButton btn_navy_back = findViewById(R.id.btn_navy_back);
		btn_navy_back.setVisibility(View.VISIBLE);
		btn_navy_back.setOnClickListener(v -> onBackPressed());

		TextView tv_navy_tile = findViewById(R.id.tv_navy_tile);
		tv_navy_tile.setText(mTitle);

		TextView tv_navy_sub_tile = findViewById(R.id.tv_navy_sub_tile);
		tv_navy_sub_tile.setVisibility(View.VISIBLE);
		tv_navy_sub_tile.setText(mSubTitle);

		mData = new ArrayList<>();
		mAdapter = new WritingLevelQuestionListAdapter(this, mData, R.layout.item_writing_drill_list);
		// Only the String overload acts on a selection; the CommonItemDao overload is empty.
		mAdapter.mSelectListItemListener = new SelectListItemListener() {
			@Override
			public void onSelectItem(CommonItemDao dao) {

			}

			@Override
			public void onSelectItem(String position) {
				try {
					// The position arrives as text, so "2" opens mData.get(2); a non-number or an
					// out-of-range index throws, is caught, and nothing opens.
					int pos = Integer.parseInt(position);

					Intent intent = new Intent();
					intent.setClass(WritingDrillListActivity.this, WritingDrillDetailActivity.class);
					// SINGLE_TOP keeps a second copy from starting when the detail screen is
					// already on top of the task.
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

					intent.putExtra("theme_id", mId);
					intent.putExtra("write_content_id", mData.get(pos).content_id);
					intent.putExtra("title", mData.get(pos).read_title);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		this.recyclerView = findViewById(R.id.recyclerView);
		this.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		this.recyclerView.setAdapter(mAdapter);

		requestData();
	}

	private void requestData() {

		if (!mConnection.isConnectingToInternet()) {
			openSnackbar(getString(R.string.text_alert_3), null, this);
			return;
		}

		showLoadingDialog();

		Http http = new Http();
		final HashMap<String, Object> param = new HashMap<>();
		param.put("token", DataShareUtils.shared().LOGIN_DAO.token);
		param.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
		// Only the theme id selects which list comes back; token and user_seq come from the shared
		// login state.
		param.put("theme_id", mId);
		http.requestDataWithLaw(new RequestListener() {
			@Override
			public void onRequestSuccess(String resultData) {
				hiddenLoadingDialog();
				// Same response clean-up as the detail screen: a space before "}" is dropped
				// before parsing; escapes inside values are kept.
				resultData = resultData.replace(" }", "}");
				CommonUtils.log("onRequestSuccess ----->" + resultData);
				if (CommonUtils.isErrorReply(resultData)) {
					try {
						JSONObject object = new JSONObject(resultData);
						String msg = CommonUtils.getJsonValue(object, "Message", "");
						openSnackbar(msg, null, WritingDrillListActivity.this);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return;
				}

				try {
					JSONObject object = new JSONObject(resultData);
					int code = CommonUtils.getJsonValue(object, "code", 0);

					switch (code) {
						case 200:
							// A reply without "list" yields an empty array, so nothing is added
							// and the list stays empty.
							JSONArray arrList = CommonUtils.getJsonValue(object, "list", new JSONArray());
							int len = arrList.length();
							for (int i = 0; i < len; i++) {
								JSONObject data = arrList.getJSONObject(i);
								ReadingThemeListDao dao = new ReadingThemeListDao();

								// Each entry reuses ReadingThemeListDao: write_title goes into
								// read_title and write_content_id into content_id, with defaults
								// of "" and 0.
								dao.read_title = CommonUtils.getJsonValue(data, "write_title", "");
								dao.content_id = CommonUtils.getJsonValue(data, "write_content_id", (long) 0);
								mData.add(dao);
							}
							// Items are appended, not replaced; requestData runs only from
							// onCreate, so the list is filled once per screen.
							mAdapter.notifyDataSetChanged();
							break;
						default:
							String msg = CommonUtils.getJsonValue(object, "msg", "");
							openSnackbar(msg, null, WritingDrillListActivity.this);
							break;
					}

				} catch (JSONException e) {
					// A parse failure only prints the trace; the dialog was already hidden at the
					// top of the callback.
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(int code) {
				hiddenLoadingDialog();
				CommonUtils.log("onRequestFail ----->" + code);
			}

			@Override
			public void onRequestFail() {
				hiddenLoadingDialog();
				CommonUtils.log("onRequestFail");
			}
		}, "/write/writeLevelQuestion.do", HttpBaseService.getJsonString(param));
	}
}
