/*
 * Prompts for a line of text under a caller-supplied title and confirm label, optionally
 * pre-filled, and hands the typed text to a ClickItemListener when confirmed. Confirm, cancel,
 * close and back (when mBackCancel is set) all hide the soft keyboard before dismissing, but only
 * confirm reports the text. When the confirm label equals one particular string resource, a row
 * showing the coin amount from BaseConst is made visible. The context must be a BaseActivity,
 * because the keyboard is hidden through that cast.
 */
package com.pelvirel.app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.BaseConst;
import com.pelvirel.app.base.BaseDialog;
import com.pelvirel.app.base.listener.ClickItemListener;

public class TextInputPopup extends BaseDialog {

    public boolean mCancelable = false;
    public boolean mBackCancel = false;
    public float dimAmount = 0.5f;

    private Context mContext;
    private ClickItemListener mClickItemListener;
    private String mTitle;
    private String mBtnName;
    private String mDefaultText;
    private EditText et_input;
    private Button btn_comfirm;
    private Button btn_cancel;
    private RelativeLayout backgroundGroup;
    private ImageButton btn_close;
    private LinearLayout ll_coin;
    private TextView tv_coin;

    /**
     * Lets the multi-line input scroll its own text inside a scrolling parent. The parent is told
     * not to intercept while a finger is down and is released on ACTION_UP; returning false keeps
     * the field's normal touch handling.
     */
    private View.OnTouchListener editTextTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            boolean multilineScroll = true;
            v.getParent().requestDisallowInterceptTouchEvent(multilineScroll);
            if ((event.getAction() & MotionEvent.ACTION_MASK)
                    == MotionEvent.ACTION_UP) {
                multilineScroll = false;
                v.getParent().
                        requestDisallowInterceptTouchEvent(multilineScroll);
            }
            return false;
        }
    };

    public TextInputPopup(Context context, ClickItemListener clickItemListener, String title, String btnName) {
        super(context, R.style.AppTheme_Dialog);
        mContext = context;
        mClickItemListener = clickItemListener;
        mTitle = title;
        mBtnName = btnName;
    }

    /**
     * Works like the four-argument constructor but also keeps defaultText, which onCreate puts in
     * the field with the cursor at its end.
     */
    public TextInputPopup(Context context, ClickItemListener clickItemListener, String title, String btnName, String defaultText) {
        super(context, R.style.AppTheme_Dialog);
        mContext = context;
        mClickItemListener = clickItemListener;
        mTitle = title;
        mBtnName = btnName;
        mDefaultText = defaultText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setCancelable(mCancelable);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = dimAmount;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.popup_question);

        et_input = findViewById(R.id.et_input);
        btn_comfirm = findViewById(R.id.btn_comfirm);
        btn_cancel = findViewById(R.id.btn_cancel);
        backgroundGroup = findViewById(R.id.backgroundGroup);
        btn_close = findViewById(R.id.btn_close);
        ll_coin = findViewById(R.id.ll_coin);
        tv_coin = findViewById(R.id.tv_coin);

        if (mContext != null) {
            // The label is compared with the resolved resource text, so a caller must pass that
            // exact string for the coin row to appear; any other label, or null, hides it.
            if (mContext.getString(R.string.text_note_20).equals(mBtnName)) {
                tv_coin.setText(String.valueOf(BaseConst.REQ_QNA_COIN));
                ll_coin.setVisibility(View.VISIBLE);
            } else {
                ll_coin.setVisibility(View.GONE);
            }
        }
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(mTitle);

        btn_comfirm.setText(mBtnName);
        btn_comfirm.setOnClickListener((view) -> {
            ((BaseActivity) mContext).hideSoftKeyboard(et_input);
            dismiss();
            // The text is read after dismiss, and the field still holds it, so the listener
            // receives exactly what was typed, which may be empty.
            String inputText = et_input.getText().toString();
            if (mClickItemListener != null) {
                mClickItemListener.onSelectItem(inputText);
            }
        });

        btn_cancel.setOnClickListener((view) -> {
            ((BaseActivity) mContext).hideSoftKeyboard(et_input);
            dismiss();
        });

        btn_close.setOnClickListener((view) -> {
            ((BaseActivity) mContext).hideSoftKeyboard(et_input);
            dismiss();
        });

        et_input.setOnTouchListener(editTextTouchListener);

        backgroundGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This flag is read at tap time, unlike the window settings, which are fixed when
                // onCreate runs.
                if (mBackCancel) {
                    onBackPressed();
                }
            }
        });
        if (mDefaultText != null) {
            et_input.setText(mDefaultText);
            // Places the cursor after the last character; for example, a five-character default
            // puts it at index 5.
            et_input.setSelection(et_input.getText().toString().length());
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (mBackCancel) {
            ((BaseActivity) mContext).hideSoftKeyboard(et_input);
            dismiss();
        }
    }
}
