/*
 * Shows a modal alert with one message and a confirm button over a dimmed background. Constructors
 * only store the message, bold range, listener and cancel flag. onCreate runs when the dialog is
 * first shown and applies them, so the public option fields must be set before show(). The message
 * appears either as plain text with escaped line breaks expanded, or with one bold range.
 */
package com.pelvirel.app.base.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseDialog;

public class AlertPopup extends BaseDialog {

    private LinearLayout popupGroup;
    private RelativeLayout backgroundGroup;

    private TextView    tv_message;
    private Button      btn_confirm;

    private View.OnClickListener    mOkClickListener;

    /**
     * Read only in onCreate, so changing this or mCancelable after the first show has no effect.
     */
    public float dimAmount  = 0.5f;          /* back ground dim amount    0 ~ 1.0f */
    public boolean mCancelable = false;     /* cancel key lister enable/disable */
    public String mMessage = "";            /* message text */
    /**
     * Start and end character offsets of the bold range in mMessage, and both zero means no bold;
     * e.g. 6 and 11 on "Hello World" bold "World".
     */
    public int mSpos = 0;
    public int mEpos = 0;

    public AlertPopup(Context context, View.OnClickListener okListener) {
        super(context, R.style.AppTheme_Dialog);
        mOkClickListener = okListener;
    }

    public AlertPopup(Context context, View.OnClickListener okListener, String message, boolean mCancelable) {
        super(context, R.style.AppTheme_Dialog);
        mOkClickListener = okListener;
        mMessage = message;
        this.mCancelable = mCancelable;
    }

    public AlertPopup(Context context, View.OnClickListener okListener, String message, int s, int e, boolean mCancelable) {
        super(context, R.style.AppTheme_Dialog);
        mOkClickListener = okListener;
        mMessage = message;
        this.mCancelable = mCancelable;
        mSpos = s;
        mEpos = e;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*set cancel keylister enable / disable */
        setCancelable(mCancelable);

        // A fresh LayoutParams replaces the window's attributes, so every attribute other than the
        // dim flag and amount takes its default.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = dimAmount;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.popup_alert);

        tv_message = (TextView) findViewById(R.id.tv_message);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        backgroundGroup = (RelativeLayout) findViewById(R.id.backgroundGroup);
        popupGroup = (LinearLayout) findViewById(R.id.popupGroup);

        // An empty message leaves whatever text the layout defines.
        if (!mMessage.equals("")) {
            if (mSpos == 0 && mEpos == 0) {
                // Turns each literal backslash followed by n into a real newline. The bold branch
                // skips this, so its offsets keep matching the stored string.
                mMessage = mMessage.replaceAll("\\\\n", "\n");
                tv_message.setText(mMessage);
            } else {
                SpannableStringBuilder builder = new SpannableStringBuilder(mMessage);
                StyleSpan CS = new StyleSpan(Typeface.BOLD);
                // setSpan throws if either offset lies outside the message or the end comes before
                // the start.
                builder.setSpan(CS, mSpos, mEpos,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_message.setText(builder);
            }
        }

        // Without a listener the button just closes the dialog. A given listener replaces that, so
        // it must call dismiss itself if the dialog should close.
        if (mOkClickListener == null) {
            btn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        } else {
            btn_confirm.setVisibility(View.VISIBLE);
            btn_confirm.setOnClickListener(mOkClickListener);
        }

        // An empty handler makes the panel clickable, so taps on it are consumed and do nothing.
        popupGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Tapping the background dismisses only when cancelable; otherwise the background gets no
        // handler at all.
        if (mCancelable) {
            backgroundGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCancelable) {
                        dismiss();
                    }
                }
            });
        }
    }
}
