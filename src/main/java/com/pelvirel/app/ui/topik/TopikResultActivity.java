/*
 * Shows the result of a quiz. The item list arrives in the "data" extra, the counts of correct and
 * wrong answers go into the header with the number coloured, and each list row opens a single-item
 * commentary screen. Replies from that screen update the favourite flag and note id of the
 * matching item in mData. When the screen was not opened from "test", the save button starts
 * requestSaveNote, which walks mData from index 0 and posts each wrongly answered item in turn,
 * recursing after each step.
 */
package com.pelvirel.app.ui.topik;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.dao.CommonItemDao;
import com.pelvirel.app.base.dao.TopikExplanItemDao;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.listener.SelectListItemListener;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.ui.topik.adapter.TopikResultListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 시험결과
 */
public class TopikResultActivity extends BaseActivity {
	/**
	 * Request code that onActivityResult matches to pick out replies from the commentary screen.
	 */
	private final int REQ_CODE = 3477;

	// View
	private TextView tv_correct_cnt;     // 맞힌 개수
	private TextView tv_wrong_cnt;       // 틀린 개수
	private RecyclerView recyclerView;
	private Button btn_save;

	// Data
	private TopikResultListAdapter mAdapter;
	private ArrayList<TopikExplanItemDao> mData;
	private String mDomain;
	/**
	 * Launch source from the "from" extra; the value "test" disables the save flow, and it is
	 * passed on to the commentary screen.
	 */
	private String mFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonUtils.log(this.getClass());
		START_ANIMATION = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_topik_result);

		ImageButton navy_menu_btn = (ImageButton) findViewById(R.id.btn_navy_menu);
		navy_menu_btn.setVisibility(View.GONE);
		findViewById(R.id.navy_divider).setVisibility(View.INVISIBLE);

		ImageButton navy_close = (ImageButton) findViewById(R.id.btn_navy_close);
		navy_close.setVisibility(View.VISIBLE);
		navy_close.setOnClickListener(v -> onBackPressed());

		mDomain = getIntent().getStringExtra("domain");
		mFrom = getIntent().getStringExtra("from");

		TextView navy_title = (TextView) findViewById(R.id.tv_navy_tile);
		navy_title.setText(R.string.text_topik_8);

		tv_correct_cnt = (TextView) findViewById(R.id.tv_correct_cnt);
		tv_wrong_cnt = (TextView) findViewById(R.id.tv_wrong_cnt);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		btn_save = (Button) findViewById(R.id.btn_save);

		// list item
		mData = (ArrayList<TopikExplanItemDao>) getIntent().getSerializableExtra("data");

		mAdapter = new TopikResultListAdapter(this, mData, R.layout.item_topik_result);
		mAdapter.mSelectListItemListener = new SelectListItemListener() {
			@Override
			public void onSelectItem(String pos) {

				// pos arrives as a string index into mData. Only the chosen item is sent, while
				// its index in mData travels in "position" so the reply can be written back to the
				// right entry.
				int position = Integer.parseInt(pos);

				try {

					ArrayList<TopikExplanItemDao> list = new ArrayList<>();
					list.add(mData.get(position));

					Intent intent = new Intent();
					intent.setClass(TopikResultActivity.this, TopikCommentary_A_Activity.class);
					intent.putExtra("data", list);
					intent.putExtra("domain", mDomain);
					intent.putExtra("position", position);
					intent.putExtra("from", mFrom);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivityForResult(intent, REQ_CODE);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onSelectItem(CommonItemDao dao) {

			}
		};

		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		recyclerView.setAdapter(mAdapter);

		// 결과
		int correct = 0;
		int wrong = 0;
		for (TopikExplanItemDao dao : mData) {
			// An item counts as correct when userAnswer equals correct_answer; every other item
			// counts as wrong.
			if (dao.userAnswer == dao.correct_answer) {
				correct++;
			} else {
				wrong++;
			}
		}

		String correctText = getString(R.string.text_topik_10, String.valueOf(correct));
		String wrongText = getString(R.string.text_topik_11, String.valueOf(wrong));

		tv_correct_cnt.setText(correctText);
		tv_wrong_cnt.setText(wrongText);

		textColorSetting(tv_correct_cnt, true);      // 문자가 숫자일 때 문자 색 변경
		textColorSetting(tv_wrong_cnt, false);

		// A null "from" also passes this check. The button is shown only when at least one answer
		// is wrong, though the listener is set either way.
		if (!"test".equals(mFrom)) {
			if (wrong > 0)
				btn_save.setVisibility(View.VISIBLE);

			btn_save.setOnClickListener(v -> {
				requestSaveNote(0);
			});
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_CODE && resultCode == RESULT_OK) {
			// 해설에서 중요부분 즐겨찾기를 한 경우 데이터 갱신
			boolean isFavor = data.getBooleanExtra("isFavor", false);
			long noteId = data.getLongExtra("mNoteId", -1);
			// position defaults to 0 when the reply lacks it, and noteId defaults to -1.
			int position = data.getIntExtra("position", 0);

			mData.get(position).isFavor = isFavor;
			mData.get(position).noteId = noteId;

		}
	}

	/**
	 * Colours the digits in a count text. startNum is the first digit, endNum is the last
	 * non-digit seen after it, and the span runs from startNum to endNum - 1, exclusive. For
	 * "a12b", startNum is 1 and endNum is 3, so the span covers index 1 only.
	 */
	private void textColorSetting(TextView tv, boolean isCorrect) {
		if (tv == null) return;

		String str = tv.getText().toString();
		boolean numCheck = false;
		int lngthOfTxt = str.length();
		int startNum = 0;
		int endNum = 0;
		// 첫 숫자의 위치와, 그 뒤 마지막 비숫자 문자의 위치를 찾음
		for (int i = 0; i < lngthOfTxt; i++) {
			if (Pattern.matches("^[0-9]*$", "" + str.charAt(i))) {
				if (!numCheck) {
					startNum = i;
					numCheck = true;
				}
			} else if (numCheck) {
				endNum = i;
			}
		}

		int correctColor = Color.parseColor("#33abdf");
		int wrongColor = Color.parseColor("#e26183");

		int color = correctColor;
		if (!isCorrect) color = wrongColor;

		SpannableStringBuilder ssb = new SpannableStringBuilder(tv.getText().toString());
		ssb.setSpan(new ForegroundColorSpan(color), startNum, endNum - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(ssb);

	}

	/**
	 * Index of the item being saved; each tap on save starts again from 0.
	 */
	private int mCurrentPos = 0;  // 선언시 0 초기화
	/**
	 * [POST] 틀린 문제 저장
	 */
	private void requestSaveNote(int pos) {
		// Going offline at any step stops the chain and hides the dialog opened by the first call.
		if (!mConnection.isConnectingToInternet()) {
			hiddenLoadingDialog();
			openSnackbar(getString(R.string.text_alert_3), null, this);
			return;
		}

		// Only the first call resets the shared index and opens the loading dialog; later calls
		// come from the recursion below, with pos equal to mCurrentPos.
		if (pos == 0) {
			// first
			mCurrentPos = 0;
			showLoadingDialog();
		}

		TopikExplanItemDao dao = mData.get(pos);
		// Correct items are not posted. The chain moves to the next index, or on the last item
		// closes the dialog and shows the done message, whose action leaves the screen. With three
		// items where only index 1 is wrong, index 0 is skipped, index 1 is posted, and index 2 is
		// skipped and ends the chain.
		if (dao.userAnswer == dao.correct_answer) {

			if (pos == mData.size() - 1) {
				hiddenLoadingDialog();
				openSnackbar(getString(R.string.text_topik_21), v -> onBackPressed(), this);
				return;
			}

			mCurrentPos = mCurrentPos + 1;
			requestSaveNote(mCurrentPos);

			return;
		}

		Http http = new Http();
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The request carries the login token and user_seq from the shared login data plus the
		// item's identifying fields.
		params.put("token", DataShareUtils.shared().LOGIN_DAO.token);
		params.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
		params.put("topik_id", mData.get(pos).topik_id);
		params.put("turn", mData.get(pos).turn);
		params.put("domain", mData.get(pos).domain);
		params.put("qnum", mData.get(pos).qnum);
		params.put("topik_type", mData.get(pos).topik_type);


		http.requestDataWithLaw(new RequestListener() {
			@Override
			public void onRequestFail() {
				// A transport failure hides the dialog and stops the chain with only a log entry;
				// no message is shown.
				hiddenLoadingDialog();
				CommonUtils.log("onRequestFail");
			}

			@Override
			public void onRequestFail(int code) {
				hiddenLoadingDialog();
				CommonUtils.log("onRequestFail ----->" + code);
			}

			@Override
			public void onRequestSuccess(String data) {
				// Drops a space before "}" before parsing; escapes and the quotes next to braces
				// inside values are kept.
				data = data.replace(" }", "}");

				CommonUtils.log("onRequestSuccess ----->" + data);

				// A reply with an "error" key is treated as a failure and stops the chain; the
				// loading dialog is hidden on every path that stops it.
				if (CommonUtils.isErrorReply(data)) {
					hiddenLoadingDialog();
					try {

						JSONObject json = new JSONObject(data);
						String errorMessage = CommonUtils.getJsonValue(json, "Message", "");
						openSnackbar(errorMessage, null, TopikResultActivity.this);

					} catch (JSONException e) {
						e.printStackTrace();
					}
					return;
				}

				try {
					final JSONObject json = new JSONObject(data);

					int code = CommonUtils.getJsonValue(json, "code", 0);

					// Code 200 advances to the next index or, on the last item, ends the chain
					// with the done message as above; any other code stops the chain and shows the
					// reply's "msg".
					if (code == 200) {

						// 200 response 일 때
						if (pos == mData.size() - 1) {
							hiddenLoadingDialog();
							openSnackbar(TopikResultActivity.this.getString(R.string.text_topik_21), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									TopikResultActivity.this.onBackPressed();
								}
							}, TopikResultActivity.this);
						} else {
							mCurrentPos = mCurrentPos + 1;
							requestSaveNote(mCurrentPos);
						}

					} else {
						String errorMessage = CommonUtils.getJsonValue(json, "msg", "");

						// 오류났을 때
						hiddenLoadingDialog();
						openSnackbar(errorMessage, null, TopikResultActivity.this);

					}


				} catch (JSONException e) {
					// An unparseable reply stops the chain, showing nothing beyond hiding the
					// dialog.
					hiddenLoadingDialog();
					e.printStackTrace();
				}

			}
		}, "/topik/saveNote.do", HttpBaseService.getJsonString(params));

	}


}
