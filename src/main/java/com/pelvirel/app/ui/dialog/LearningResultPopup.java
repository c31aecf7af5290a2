/*
 * Reports the outcome of a learning session for a subject. The result flag picks the grade image
 * and the sub-text, while the title names the subject in both cases. Closing dismisses the dialog
 * and then runs the OK listener. After a failed result, the sub-text also works as a retry control
 * that dismisses the dialog and runs the retry listener. When mBackCancel is set, background taps
 * and back presses both go through the close button, so they share its OK handling.
 */
package com.pelvirel.app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseDialog;

public class LearningResultPopup extends BaseDialog {

    public float dimAmount = 0.5f;

    public boolean mCancelable = false;
    public boolean mBackCancel = false;

    private Context mContext;

    private RelativeLayout rl_background;

    private TextView tv_title, tv_sub_desc;
    private ImageView iv_grade;

    private ImageButton btn_close;

    private View.OnClickListener mOkClickListener, mRetryClickListener;

    /**
     * True selects the perfect-grade image and the text_learning_11 line; false selects the plain
     * image, text_learning_12 and the retry handler.
     */
    private boolean mResult;
    private String mSubject;

    public LearningResultPopup(Context context, View.OnClickListener okClickListener, View.OnClickListener retryClickListener, boolean result, String subject) {
        super(context, R.style.AppTheme_Dialog);
        mContext = context;
        mOkClickListener = okClickListener;
        mRetryClickListener = retryClickListener;
        mResult = result;
        mSubject = subject;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(mCancelable);

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        wmlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wmlp.dimAmount = dimAmount;

        getWindow().setAttributes(wmlp);

        setContentView(R.layout.popup_learning_result);

        rl_background = findViewById(R.id.rl_background);

        tv_title = findViewById(R.id.tv_title);
        iv_grade = findViewById(R.id.iv_grade);
        tv_sub_desc = findViewById(R.id.tv_sub_desc);

        btn_close = findViewById(R.id.btn_close);

        if (mResult) {
            // The title is formatted the same way in both branches; it is skipped only when no
            // Context was passed.
            if (mContext != null) tv_title.setText(mContext.getString(R.string.text_learning_9, mSubject));
            iv_grade.setImageResource(R.drawable.bg_learning_result_perfect);
            tv_sub_desc.setText(R.string.text_learning_11);
        } else {
            if (mContext != null) tv_title.setText(mContext.getString(R.string.text_learning_9, mSubject));
            iv_grade.setImageResource(R.drawable.bg_learning_result);
            tv_sub_desc.setText(R.string.text_learning_12);

            // Wired only on failure. mRetryClickListener is called without a null check, so a
            // caller passing false must supply one.
            tv_sub_desc.setOnClickListener((view) -> {
                dismiss();
                mRetryClickListener.onClick(view);
            });
        }

        // Without an OK listener, no handler is set on the close button. Tapping it, or a back
        // press routed through it, then runs nothing set here.
        if (mOkClickListener != null) {
            btn_close.setOnClickListener((view) -> {
                dismiss();
                mOkClickListener.onClick(view);
            });
        }

        // Registered only if mBackCancel is already true at onCreate; setting the flag later adds
        // no background listener.
        if (mBackCancel) rl_background.setOnClickListener((view) -> onBackPressed() );
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The programmatic click reuses the close handler, which dismisses and then notifies, so a
        // back press reports the same result as tapping close.
        if (mBackCancel) btn_close.performClick();
    }
}
