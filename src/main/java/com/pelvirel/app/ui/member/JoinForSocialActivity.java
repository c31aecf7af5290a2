/*
 * Collects the name and optional photo for social sign-up; the e-mail is only shown, not edited.
 * Next checks that the trimmed name is not empty, writes the name, photo and format into the
 * shared TEMP fields, and opens the grade screen marked with from="social". Photo picking and
 * decoding reuse JoinActivity's static helpers and its request code.
 */
package com.pelvirel.app.ui.member;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;

/**
 * Social sign-up, step 1: shows the provider's e-mail that IntroActivity put in
 * TEMP_JOIN_SOCIAL_EMAIL, takes the name and an optional photo, then opens GradeSettingActivity
 * with from="social".
 */
public class JoinForSocialActivity extends BaseActivity {

    private EditText et_name;
    private ImageView iv_photo;

    private Bitmap mBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.log(getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_join_social);

        ImageButton btn_navy_menu = findViewById(R.id.btn_navy_menu);
        btn_navy_menu.setVisibility(View.GONE);

        ImageButton btn_navy_back = findViewById(R.id.btn_navy_back);
        btn_navy_back.setVisibility(View.VISIBLE);
        btn_navy_back.setOnClickListener(v -> onBackPressed());

        TextView tv_navy_tile = findViewById(R.id.tv_navy_tile);
        tv_navy_tile.setText(R.string.text_join_title);

        TextView tv_email = findViewById(R.id.tv_email);
        // Shows whatever the intro screen left in the shared field; it is not checked here.
        tv_email.setText(DataShareUtils.TEMP_JOIN_SOCIAL_EMAIL);

        et_name = findViewById(R.id.et_name);
        iv_photo = findViewById(R.id.iv_photo);

        // 사진 선택 (선택사항)
        Button btn_photo = findViewById(R.id.btn_photo);
        btn_photo.setOnClickListener(v -> JoinActivity.pickImage(JoinForSocialActivity.this));

        // 다음
        Button btn_next = findViewById(R.id.btn_next);
        btn_next.setOnClickListener(v -> {
            String name = et_name.getText().toString().trim();
            // Only emptiness is checked; an empty name focuses the field and shows the same
            // message as e-mail sign-up.
            if ("".equals(name)) {
                et_name.requestFocus();
                openSnackbar(getString(R.string.text_join_8), null, JoinForSocialActivity.this);
                return;
            }

            // Unlike e-mail sign-up, no e-mail or password is written here; the social e-mail
            // already in the shared field is left as it is.
            DataShareUtils.TEMP_USER_NAME = name;
            DataShareUtils.TEMP_USER_IMAGE_BITMAP = mBitmap;
            // The format is "jpeg" only when a photo was picked, matching the photo stored just
            // above.
            DataShareUtils.TEMP_USER_IMAGE_FORMAT = mBitmap != null ? "jpeg" : "";

            try {
                Intent intent = new Intent();
                intent.setClass(JoinForSocialActivity.this, GradeSettingActivity.class);
                intent.putExtra("from", "social");
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Same filter as JoinActivity: cancelled or empty picks are ignored, and an image that
        // fails to decode keeps the earlier photo.
        if (requestCode == JoinActivity.REQ_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Bitmap bitmap = JoinActivity.getProfileBitmap(this, data.getData());
            if (bitmap != null) {
                mBitmap = bitmap;
                iv_photo.setImageBitmap(mBitmap);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the keyboard of the focused field before going back.
        hideSoftKeyboard(getCurrentFocus());
        super.onBackPressed();
    }
}
