/*
 * Full-screen editor for a typed answer: it pre-fills the field from the "data" extra and, on
 * submit, returns the edited text to the caller as the "data" extra with RESULT_OK before closing.
 */
package com.pelvirel.app.ui.topik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.utils.CommonUtils;

public class TopikInputActivity extends BaseActivity {

	private EditText et_input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CommonUtils.log(this.getClass());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_topik_input);

		ImageButton navy_menu_btn = (ImageButton)findViewById(R.id.btn_navy_menu);
		navy_menu_btn.setVisibility(View.GONE);

		TextView navy_title = (TextView)findViewById(R.id.tv_navy_tile);
		navy_title.setText(R.string.text_topik_13);

		ImageButton navy_back = (ImageButton)findViewById(R.id.btn_navy_back);
		navy_back.setVisibility(View.VISIBLE);
		navy_back.setOnClickListener(v -> onBackPressed());

		LinearLayout ll_submit = (LinearLayout)findViewById(R.id.ll_submit);
		ll_submit.setOnClickListener(v -> {
			try {

				Intent returnIntent = new Intent();
				returnIntent.putExtra("data", et_input.getText().toString());
				// The result must be set before onBackPressed finishes the activity, or the caller
				// would not receive the text.
				this.setResult(RESULT_OK, returnIntent);
				onBackPressed();

			} catch (Exception e) {
				e.printStackTrace();
			}

		});

		et_input = (EditText)findViewById(R.id.et_input);

		String data = getIntent().getStringExtra("data");
		// A null extra also passes this check and is handed to setText, which TextView treats as
		// empty text.
		if(!"".equals(data)) {
			et_input.setText(data);
		}

	}

	@Override
	public void onBackPressed() {
		// Hides the soft keyboard for the field before the normal back handling closes the screen.
		hideSoftKeyboard(et_input);
		super.onBackPressed();
	}
}
