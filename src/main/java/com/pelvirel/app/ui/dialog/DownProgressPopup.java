/*
 * Shows a dimmed dialog holding a numeric progress bar, which callers advance with setProgress
 * after the dialog is shown. The public fields tune cancelability and dimming, and onCreate reads
 * them when the dialog is first built.
 */
package com.pelvirel.app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseDialog;

public class DownProgressPopup extends BaseDialog {

    /**
     * Read only in onCreate, so a value set after the dialog is first shown has no effect there.
     */
    public boolean mCancelable = false;
    public boolean mBackCancel = false;

    public float dimAmount = 0.5f;

    private ImageButton btn_close;
    private Button btn_cancel;

    private RelativeLayout backgroundGroup;

    private NumberProgressBar progress_bar;

    private Context mContext;

    private TextView tv_coin;

    public DownProgressPopup(Context context) {
        super(context, R.style.AppTheme_Dialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(mCancelable);

        // A fresh LayoutParams replaces the window attributes, leaving FLAG_DIM_BEHIND as the only
        // flag and dimAmount (0.0 none to 1.0 black) as the shade.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wmlp.dimAmount = dimAmount;

        getWindow().setAttributes(wmlp);

        setContentView(R.layout.popup_down_progress);

        progress_bar = findViewById(R.id.progress_bar);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the base back handling and adds an explicit dismiss only when mBackCancel is
        // true.
        if (mBackCancel) dismiss();
    }

    /**
     * progress_bar is assigned only in onCreate, so the dialog must have been shown before this is
     * called.
     */
    public void setProgress(int progress) {
        progress_bar.setProgress(progress);
    }
}
