/*
 * Shows a general popup with an optional title, a plain or styled message, a confirm button, an
 * optional cancel button and a close icon. Each constructor fills a different subset of the stored
 * fields. onCreate runs when the dialog is first shown and decides from those fields which views
 * are visible, which listeners are wired and which text appears. Because the options are read only
 * there, the public fields must be set before show(). Taps outside the panel never close it, so
 * the buttons and the close icon are the way out.
 */
package com.pelvirel.app.base.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseDialog;

public class CustomPopup extends BaseDialog {

    /* LAYOUT */
    private LinearLayout popupGroup;
    private RelativeLayout backgroundGroup;

    private TextView    tv_title;
    private TextView    tv_message;
    private View vline;

    private Button      btn_comfirm;
    private Button      btn_cancel;
    private ImageButton btn_close;

    /* INFORMATION */
    private String mTitle = "";
    private String mBody = "";
    /**
     * Styled message, which overrides mBody whenever mBody is not null.
     */
    private SpannableStringBuilder mMessage;

    private View.OnClickListener mConfirmClickListener;
    private View.OnClickListener mCancelClickListener;
    /**
     * Button labels. Null or empty keeps the label the layout defines.
     */
    private String mConfirmName = "";
    private String mCancelName = "";

    /* OPTIONS */
    public boolean mCancelable = false;     /* cancel key lister enable/disable */
    public float dimAmount  = 0.5f;        /* back ground dim amount    0 ~ 1.0f */


    public CustomPopup(Context context, View.OnClickListener okListener) {
        super(context, R.style.AppTheme_Dialog);
        mConfirmClickListener = okListener;
    }

    public CustomPopup(Context context, String title, String message, View.OnClickListener okListener) {
        super(context, R.style.AppTheme_Dialog);
        mConfirmClickListener = okListener;
        mTitle = title;
        mBody = message;
    }

    /**
     * The only constructor taking a styled message. It leaves mBody empty, so onCreate shows
     * mMessage through setText.
     */
    public CustomPopup(Context context, String title, SpannableStringBuilder message, View.OnClickListener cclistener, View.OnClickListener okListener, String cancel, String confirm) {
        super(context, R.style.AppTheme_Dialog);
        mCancelClickListener = cclistener;
        mConfirmClickListener = okListener;
        mTitle = title;
        mMessage = message;
        mCancelName = cancel;
        mConfirmName = confirm;
    }


    public CustomPopup(Context context, String title, String message, View.OnClickListener cclistener, View.OnClickListener okListener) {
        super(context, R.style.AppTheme_Dialog);
        mCancelClickListener = cclistener;
        mConfirmClickListener = okListener;
        mTitle = title;
        mBody = message;
    }

    public CustomPopup(Context context, String title, String message, View.OnClickListener cclistener, View.OnClickListener okListener, String cancel, String confirm) {
        super(context, R.style.AppTheme_Dialog);
        mCancelClickListener = cclistener;
        mConfirmClickListener = okListener;
        mTitle = title;
        mBody = message;
        mCancelName = cancel;
        mConfirmName = confirm;
    }

    /**
     * Sets no cancel listener, so onCreate hides the cancel button whatever mCancelName holds.
     */
    public CustomPopup(Context context, String title, View.OnClickListener okListener, String cancel) {
        super(context, R.style.AppTheme_Dialog);
        mConfirmClickListener = okListener;
        mTitle = title;
        mCancelName = cancel;
    }

    /**
     * A null mBody sends onCreate to the append branch. Since mMessage is also null here, the
     * message view keeps its layout text.
     */
    public CustomPopup(Context context, String title, View.OnClickListener okListener) {
        super(context, R.style.AppTheme_Dialog);
        mConfirmClickListener = okListener;
        mTitle = title;
        mBody = null;           /* no body text */
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*set cancel keylister enable / disable */
        setCancelable(mCancelable);

        // A fresh LayoutParams replaces the window's attributes, so only the dim flag and amount
        // differ from defaults.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = dimAmount;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.popup_common);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_message = (TextView) findViewById(R.id.tv_message);
        btn_comfirm = (Button) findViewById(R.id.btn_comfirm);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        backgroundGroup = (RelativeLayout) findViewById(R.id.backgroundGroup);
        popupGroup = (LinearLayout) findViewById(R.id.popupGroup);
        btn_close = (ImageButton) findViewById(R.id.btn_close);

        vline = findViewById(R.id.vline);

        tv_title.setText(mTitle);
        // An empty title is set and then removed with GONE, so the title view takes no space.
        if (mTitle.equals("")) {
            tv_title.setVisibility(View.GONE);
        }

        // A supplied confirm listener replaces the default dismiss, so it must close the dialog
        // itself if that is wanted.
        if (mConfirmClickListener != null) {
            btn_comfirm.setOnClickListener(mConfirmClickListener);
        } else {
            btn_comfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        // With no cancel listener the popup becomes single-button. Cancel and its divider are
        // removed, and confirm switches to the btn_com_c background.
        if (mCancelClickListener == null) {
            btn_cancel.setVisibility(View.GONE);
            vline.setVisibility(View.GONE);
            btn_comfirm.setBackgroundResource(R.drawable.btn_com_c);
        } else {
            btn_cancel.setVisibility(View.VISIBLE);
            btn_cancel.setOnClickListener(mCancelClickListener);
        }

        // The close icon always dismisses first, then reports to the cancel listener if there is
        // one. It passes the close button as the view, so cancel handlers cannot assume they
        // receive btn_cancel.
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                /* callback*/
                if(mCancelClickListener!=null){
                    mCancelClickListener.onClick(view);
                }
            }
        });

        // Trace: mBody "Hi" with mMessage null shows "Hi". mBody "" with mMessage set shows
        // mMessage. mBody "Hi" with mMessage set also shows mMessage, because the later setText
        // wins. A null mBody appends mMessage after the layout's text.
        if (mBody != null) {
            if (!"".equals(mBody)) {
                tv_message.setText(mBody);
            }
            if (mMessage != null) {
                tv_message.setText(mMessage);
            }
        } else {
            if (mMessage != null) {
                tv_message.append(mMessage);
            }
        }
        if (mConfirmName != null && !"".equals(mConfirmName)) {
            btn_comfirm.setText(mConfirmName);
        }
        if (mCancelName != null && !"".equals(mCancelName)) {
            btn_cancel.setText(mCancelName);
        }

        // Makes the panel consume its own taps so they do nothing.
        popupGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        /* swallow background touches; the popup is not dismissed from outside */
        backgroundGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }
}
