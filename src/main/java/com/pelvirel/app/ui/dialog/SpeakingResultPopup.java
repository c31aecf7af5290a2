/*
 * Shows the result of a speaking exercise, with a title that depends on a grade and a firework
 * image only for grade 0. Retry dismisses the dialog and then calls the caller's listener, while
 * close only dismisses it. Back and background taps reach close only when mBackCancel is set
 * before show().
 */
package com.pelvirel.app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseDialog;

public class SpeakingResultPopup extends BaseDialog {

    public float dimAmount = 0.5f;
    public boolean mCancelable = false;
    public boolean mBackCancel = false;
    public int mGrade = 0;

    private Context mContext;
    private View.OnClickListener mOkClickListener;
    private RelativeLayout rl_background;
    private TextView tv_title;
    private ImageButton btn_close;
    private LinearLayout ll_retry;
    private ImageView iv_firework;

    public SpeakingResultPopup(Context context, View.OnClickListener okClickListener, int grade) {
        super(context, R.style.AppTheme_Dialog);
        mContext = context;
        mOkClickListener = okClickListener;
        mGrade = grade;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setCancelable(mCancelable);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = dimAmount;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.popup_speaking_result);

        rl_background = findViewById(R.id.rl_background);

        tv_title = findViewById(R.id.tv_title);
        btn_close = findViewById(R.id.btn_close);
        ll_retry = findViewById(R.id.ll_retry);
        iv_firework = findViewById(R.id.iv_firework);
        // The image is hidden first so that only case 0 makes it visible. Any grade outside 0 to 2
        // keeps the layout's title and shows no firework.
        iv_firework.setVisibility(View.GONE);
        switch (mGrade) {
            case 0:
                iv_firework.setVisibility(View.VISIBLE);
                tv_title.setText(R.string.text_speaking_6);
                break;
            case 1:
                tv_title.setText(R.string.text_speaking_7);
                break;
            case 2:
                tv_title.setText(R.string.text_speaking_8);
                break;
            default:
                break;
        }

        if (mOkClickListener != null) {
            // Close never calls the caller's listener, and it is registered only when a listener
            // was given.
            btn_close.setOnClickListener(view -> dismiss());
        }

        if (mBackCancel) {
            rl_background.setOnClickListener(view -> onBackPressed());
        }

        // Retry is the only path that forwards the click, and it passes the retry row as the view.
        ll_retry.setOnClickListener(view -> {
            dismiss();
            mOkClickListener.onClick(view);
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (mBackCancel) {
            // Back clicks the close button, so it simply dismisses the dialog when that handler
            // was registered.
            btn_close.performClick();
        }
    }
}
