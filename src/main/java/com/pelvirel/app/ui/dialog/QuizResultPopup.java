/*
 * Shows whether a quiz answer was right. A correct result hides the wrong label and shows a
 * success text; a wrong one shows an X image and the correct answer. The close button, a
 * background tap and the back key all lead to the same close handler, which dismisses the dialog
 * and then calls the caller's listener.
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

public class QuizResultPopup extends BaseDialog {

    public float dimAmount = 0.5f;
    public boolean mCancelable = false;
    /**
     * The flag is read in onCreate to decide whether the background gets a click handler, and
     * again on each back press.
     */
    public boolean mBackCancel = true;

    private Context mContext;
    private View.OnClickListener mOkClickListener;
    private RelativeLayout rl_background;
    private ImageView iv_result;
    private TextView tv_wrong;
    private TextView tv_correct;
    private ImageButton btn_close;
    private boolean mResult = false;
    private String mAnswer;

    public QuizResultPopup(Context context, View.OnClickListener okClickListener, boolean result, String answer) {
        super(context, R.style.AppTheme_Dialog);
        mContext = context;
        mOkClickListener = okClickListener;
        mResult = result;
        mAnswer = answer;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setCancelable(mCancelable);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = dimAmount;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.popup_quiz_result);

        rl_background = findViewById(R.id.rl_background);

        iv_result = findViewById(R.id.iv_result);
        tv_wrong = findViewById(R.id.tv_wrong);
        tv_correct = findViewById(R.id.tv_correct);
        btn_close = findViewById(R.id.btn_close);

        // When the result is true, iv_result keeps the image set in the layout; only the wrong
        // case swaps in the X drawable.
        if (mResult) {
            tv_wrong.setVisibility(View.GONE);
            tv_correct.setText(R.string.text_learning_5);
        } else {
            tv_wrong.setVisibility(View.VISIBLE);
            iv_result.setImageResource(R.drawable.img_quiz_x_big);
            if (mContext != null) {
                // A null answer becomes empty, so the text is the label followed by a single
                // space.
                if (mAnswer == null) {
                    mAnswer = "";
                }
                String answerText = mContext.getString(R.string.text_learning_7) + " " + mAnswer;
                tv_correct.setText(answerText);
            }
        }

        if (mOkClickListener != null) {
            btn_close.setOnClickListener(view -> {
                dismiss();
                mOkClickListener.onClick(view);
            });
        }

        if (mBackCancel) {
            rl_background.setOnClickListener(view -> onBackPressed());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (mBackCancel) {
            // performClick runs the listener set in onCreate, so back dismisses the dialog and
            // notifies the caller exactly as a tap on close would. If no listener was given, the
            // button has no handler and nothing further happens.
            btn_close.performClick();
        }
    }
}
