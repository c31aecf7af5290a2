/*
 * Asks the user to confirm under a title formatted from a count, which can be changed while the
 * dialog is showing. Confirm only forwards the click to the caller and leaves the dialog open, so
 * the caller must dismiss it. Cancel dismisses the dialog, and so do back and a background tap
 * when mBackCancel is set.
 */
package com.pelvirel.app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseDialog;

public class TopikCheckPopup extends BaseDialog {

    public float dimAmount = 0.5f;
    public boolean mCancelable = false;
    public boolean mBackCancel = true;
    private Context mContext;
    private View.OnClickListener mOkClickListener;
    private int mCount = 0;
    private Button btn_cancel;
    private Button btn_comfirm;
    private RelativeLayout rl_background;
    private TextView tv_title;

    public TopikCheckPopup(Context context, View.OnClickListener okClickListener, int count) {
        super(context, R.style.AppTheme_Dialog);
        mContext = context;
        mOkClickListener = okClickListener;
        mCount = count;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setCancelable(mCancelable);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = dimAmount;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.popup_topik_check);

        rl_background = findViewById(R.id.rl_background);

        btn_comfirm = findViewById(R.id.btn_comfirm);
        btn_cancel = findViewById(R.id.btn_cancel);
        tv_title = findViewById(R.id.tv_title);

        btn_cancel.setOnClickListener(view -> dismiss());

        btn_comfirm.setOnClickListener((view) -> {
            if (mOkClickListener != null) {
                mOkClickListener.onClick(view);
            }
        });

        // The count fills the resource's format argument; for example, a count of 3 fills its
        // placeholder with 3.
        tv_title.setText(mContext.getString(R.string.text_topik_31, mCount));

        if (mBackCancel) {
            rl_background.setOnClickListener(view -> onBackPressed());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (mBackCancel) {
            // Back routes through the cancel button, so it behaves exactly like tapping cancel.
            btn_cancel.performClick();
        }
    }

    public void setCount(int count) {
        mCount = count;
        // Before onCreate the view is still null, so only the field changes, and onCreate formats
        // the title with the new count when the dialog is first shown.
        if (tv_title != null) {
            tv_title.setText(mContext.getString(R.string.text_topik_31, mCount));
        }
    }
}
