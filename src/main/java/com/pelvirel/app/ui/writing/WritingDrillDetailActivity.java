/*
 * Shows one writing drill and sends the user's answer. onCreate reads the theme and content ids
 * from the intent, wires a live character counter and the send button, and calls requestData.
 * requestData posts the content id to /write/writeLevelView.do and fills in the instruction,
 * context and example. insertData posts the typed text with both ids to /write/WriteLevelInsert.do
 * and closes the screen on code 200. Both requests check connectivity first, open a loading dialog
 * and hide it on every callback path.
 */
package com.pelvirel.app.ui.writing;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WritingDrillDetailActivity extends BaseActivity {

	private long mTheme_id;
	private long mWrite_content_id;
	private String mTitle;

	private TextView tv_instruction;
	private LinearLayout ll_answer;
	private EditText et_input;
	private TextView tv_counting;

	private RelativeLayout rl_example;
	private TextView tv_example;
	private RelativeLayout rl_context;
	private TextView tv_context;

	private Button btn_send;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonUtils.log(getClass());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_writing_drill_detail);

		// Both ids default to 0 when the extra is absent; the list screen passes theme_id and
		// write_content_id.
		this.mTheme_id = getIntent().getLongExtra("theme_id", 0);
		this.mWrite_content_id = getIntent().getLongExtra("write_content_id", 0);
		this.mTitle = getIntent().getStringExtra("title");

		ImageButton btn_navy_menu = findViewById(R.id.btn_navy_menu);
		btn_navy_menu.setVisibility(View.GONE);

		ImageButton btn_navy_back = findViewById(R.id.btn_navy_back);
		btn_navy_back.setVisibility(View.VISIBLE);
		btn_navy_back.setOnClickListener(v -> onBackPressed());

		this.tv_instruction = findViewById(R.id.tv_instruction);
		this.ll_answer = findViewById(R.id.ll_answer);
		this.et_input = findViewById(R.id.et_input);

		this.rl_example = findViewById(R.id.rl_example);
		this.tv_example = findViewById(R.id.tv_example);
		this.btn_send = findViewById(R.id.btn_send);

		this.tv_counting = findViewById(R.id.tv_counting);

		this.rl_context = findViewById(R.id.rl_context);
		this.tv_context = findViewById(R.id.tv_context);

		// The counter shows 0 before anything is typed.
		this.tv_counting.setText(getString(R.string.text_topik_25, 0));
		this.et_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts the UTF-16 chars of the whole text after each edit, so typing "abc" fills
				// text_topik_25 with 3.
				tv_counting.setText(getString(R.string.text_topik_25, s.toString().length()));
			}
		});

		this.btn_send.setOnClickListener(v -> insertData());

		requestData();
	}

	private void requestData() {

		// When offline, the alert is shown and the method returns before the loading dialog opens,
		// so no dialog is left behind.
		if (!mConnection.isConnectingToInternet()) {
			openSnackbar(getString(R.string.text_alert_3), null, this);
			return;
		}

		showLoadingDialog();

		Http http = new Http();
		final HashMap<String, Object> param = new HashMap<>();
		// Token and user_seq are read from the shared login state at the moment of the call.
		param.put("token", DataShareUtils.shared().LOGIN_DAO.token);
		param.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
		param.put("write_content_id", mWrite_content_id);
		http.requestDataWithLaw(new RequestListener() {
			@Override
			public void onRequestSuccess(String resultData) {
				hiddenLoadingDialog();
				// Drops a space before "}" before parsing; escapes and the quotes next to braces
				// inside values are kept.
				resultData = resultData.replace(" }", "}");
				CommonUtils.log("onRequestSuccess ----->" + resultData);
				// A reply with an "error" key is treated as an error and read for its "Message"
				// field; "error" inside the content alone does not count.
				if (CommonUtils.isErrorReply(resultData)) {
					try {
						JSONObject object = new JSONObject(resultData);
						String msg = CommonUtils.getJsonValue(object, "Message", "");
						openSnackbar(msg, null, WritingDrillDetailActivity.this);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return;
				}

				try {
					JSONObject object = new JSONObject(resultData);
					// A missing "code" reads as 0 and falls to the default branch, which shows the
					// reply's "msg".
					int code = CommonUtils.getJsonValue(object, "code", 0);

					switch (code) {
						case 200:
							String question = CommonUtils.getJsonValue(object, "question", "");
							tv_instruction.setText(CommonUtils.fromHtml(question));

							String context = CommonUtils.getJsonValue(object, "context_text", "");
							// An empty context_text hides its whole panel; otherwise its HTML is
							// rendered into tv_context. The example below follows the same rule.
							if ("".equals(context)) {
								rl_context.setVisibility(View.GONE);
							} else {
								rl_context.setVisibility(View.VISIBLE);
								tv_context.setText(CommonUtils.fromHtml(context));
							}

							String example = CommonUtils.getJsonValue(object, "example", "");
							if ("".equals(example)) {
								rl_example.setVisibility(View.GONE);
							} else {
								rl_example.setVisibility(View.VISIBLE);
								tv_example.setText(CommonUtils.fromHtml(example));
							}

							break;
						default:
							String msg = CommonUtils.getJsonValue(object, "msg", "");
							openSnackbar(msg, null, WritingDrillDetailActivity.this);
							break;
					}

				} catch (JSONException e) {
					// When the reply cannot be parsed, a generic alert is shown here; insertData
					// only prints the trace in the same case.
					openSnackbar(getString(R.string.text_alert_21), null, WritingDrillDetailActivity.this);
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
		}, "/write/writeLevelView.do", HttpBaseService.getJsonString(param));
	}


	private void insertData() {

		if (!mConnection.isConnectingToInternet()) {
			openSnackbar(getString(R.string.text_alert_3), null, this);
			return;
		}

		showLoadingDialog();

		Http http = new Http();
		final HashMap<String, Object> param = new HashMap<>();
		param.put("token", DataShareUtils.shared().LOGIN_DAO.token);
		param.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
		param.put("theme_id", mTheme_id);
		param.put("write_content_id", mWrite_content_id);
		// The text is sent as typed, with no length or empty check here.
		param.put("ori_text", et_input.getText().toString());
		http.requestDataWithLaw(new RequestListener() {
			@Override
			public void onRequestSuccess(String resultData) {
				hiddenLoadingDialog();
				resultData = resultData.replace(" }", "}");
				CommonUtils.log("onRequestSuccess ----->" + resultData);
				if (CommonUtils.isErrorReply(resultData)) {
					try {
						JSONObject object = new JSONObject(resultData);
						String msg = CommonUtils.getJsonValue(object, "Message", "");
						openSnackbar(msg, null, WritingDrillDetailActivity.this);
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
							// On success a toast is shown, then finish returns to the previous
							// screen.
							Toast.makeText(WritingDrillDetailActivity.this, getString(R.string.text_writing_19), Toast.LENGTH_LONG).show();
							finish();
							break;
						default:
							String msg = CommonUtils.getJsonValue(object, "msg", "");
							openSnackbar(msg, null, WritingDrillDetailActivity.this);
							break;
					}

				} catch (JSONException e) {
					// A parse failure shows nothing to the user; the dialog was already hidden at
					// the top of the callback.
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
		}, "/write/WriteLevelInsert.do", HttpBaseService.getJsonString(param));
	}
}
