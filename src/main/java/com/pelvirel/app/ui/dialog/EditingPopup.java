/*
 * Asks the user to confirm an action that costs a given number of coins. The constructor stores
 * the listener and the coin amount. onCreate shows the amount and a formatted condition note. The
 * confirm button reports to the listener, while cancel and close only dismiss. Confirm does not
 * dismiss the dialog here, so whether it closes after confirming is left to the listener's own
 * handling.
 */
package com.pelvirel.app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseDialog;
import com.pelvirel.app.base.listener.ClickItemListener;

public class EditingPopup extends BaseDialog {

    public boolean mCancelable = false;
    public boolean mBackCancel = false;

    public float dimAmount = 0.5f;

    private Button btn_comfirm, btn_cancel;
    private ImageButton btn_close;

    private RelativeLayout backgroundGroup;

    private Context mContext;

    private TextView tv_coin, tv_condition;

    /**
     * Shown as plain digits in tv_coin; for example, 300 appears as "300".
     */
    private int mRequiredCoin;

    private ClickItemListener mClickItemListener;

    public EditingPopup(Context context, ClickItemListener listener, int requiredCoin) {
        super(context, R.style.AppTheme_Dialog);
        mContext = context;
        mClickItemListener = listener;
        mRequiredCoin = requiredCoin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Takes the value mCancelable holds at onCreate time, so callers set it before the first
        // show.
        setCancelable(mCancelable);

        // A fresh LayoutParams replaces the window attributes, leaving FLAG_DIM_BEHIND as the only
        // flag, with dimAmount as the shade.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wmlp.dimAmount = dimAmount;

        getWindow().setAttributes(wmlp);

        setContentView(R.layout.popup_editing);

        btn_comfirm = findViewById(R.id.btn_comfirm);
        btn_cancel = findViewById(R.id.btn_cancel);

        backgroundGroup = findViewById(R.id.backgroundGroup);
        btn_close = findViewById(R.id.btn_close);

        tv_coin = findViewById(R.id.tv_coin);
        tv_condition = findViewById(R.id.tv_condition);

        tv_coin.setText(String.valueOf(mRequiredCoin));

        // The empty string carries no choice. The dialog stays open after this unless the listener
        // closes it, and nothing is sent when no listener was given.
        btn_comfirm.setOnClickListener((view) -> {
            if (mClickItemListener != null) mClickItemListener.onSelectItem("");
        });

        btn_cancel.setOnClickListener((view) -> {
            dismiss();
        });

        btn_close.setOnClickListener((view) -> {
            dismiss();
        });

        // A tap on the background counts as a back press only when mBackCancel is true. That path
        // then dismisses; otherwise the tap does nothing.
        backgroundGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBackCancel) onBackPressed();
            }
        });
        // Fills the note's four format arguments with fixed values, in the order given.
        tv_condition.setText(mContext.getString(R.string.text_note_51, "400", "200", "400", "500"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (mBackCancel) dismiss();
    }
}
