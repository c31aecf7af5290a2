/*
 * Asks the user to confirm a deletion by showing a fixed message in which one word is colored. The
 * OK button closes the dialog and then runs the listener given to the constructor; the close
 * button only closes it.
 */
package com.pelvirel.app.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseDialog;

public class MessageDeletePopup extends BaseDialog {

    public boolean mCancelable = false;
    public boolean mBackCancel = false;
    public float dimAmount = 0.5f;

    private Context mContext;
    private View.OnClickListener mOnClickListener;
    private String mDefaultText;
    private TextView tv_message;
    private Button btn_ok;
    private ImageButton ib_close;

    /**
     * While a finger is down on the view, the parent is asked to stop intercepting touches so a
     * multi-line field can scroll its own text, and interception is given back on ACTION_UP.
     * Returning false leaves normal handling of the event to the view itself.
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

    public MessageDeletePopup(Context context, View.OnClickListener okClickListener) {
        super(context, R.style.AppTheme_Dialog);
        mContext = context;
        mOnClickListener = okClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setCancelable and the window attributes use the public fields as they stand when
        // onCreate runs, so those fields must be set before the first show().
        this.setCancelable(mCancelable);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = dimAmount;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.popup_message_delete);

        tv_message = (TextView) findViewById(R.id.tv_message);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        ib_close = (ImageButton) findViewById(R.id.ib_close);

        String deleteText = getContext().getString(R.string.text_profile_12);
        // end is start plus 2 because the searched literal is two characters long, so the span
        // covers exactly the first occurrence of that word in the resource text.
        int start = deleteText.indexOf("삭제");
        int end = start + 2;
        int red = Color.parseColor("#ee7e9c");
        SpannableStringBuilder builder = new SpannableStringBuilder(deleteText);
        builder.setSpan(new ForegroundColorSpan(red), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_message.setText(builder);

        btn_ok.setOnClickListener(view -> {
            // The dialog is dismissed before the caller's listener runs, and the listener receives
            // the OK button as its view.
            dismiss();
            mOnClickListener.onClick(view);
        });
        ib_close.setOnClickListener(v -> dismiss() );
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // mBackCancel defaults to false here, so this check adds no dismiss unless a caller sets
        // the flag to true.
        if (mBackCancel) {
            dismiss();
        }
    }


}
