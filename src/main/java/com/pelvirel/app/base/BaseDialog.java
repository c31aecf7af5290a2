/*
 * Gives app dialogs a common base. Each constructor forwards to Dialog and then refreshes the
 * shared network checker and preference helper. The helpers show a one-line toast in the app's own
 * layout or hide the soft keyboard, and they catch and print any exception, so a failure leaves
 * the screen unchanged instead of crashing.
 */
package com.pelvirel.app.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvirel.app.R;
import com.pelvirel.app.base.utils.ConnectionDetector;
import com.pelvirel.app.base.utils.SharedPreferencesControl;

public class BaseDialog extends Dialog {

    /**
     * Static, so each new dialog replaces the instance held for all dialogs; it keeps the
     * application context of the last context passed in, so no activity is held.
     */
    protected static ConnectionDetector mConnection = null;
    protected static SharedPreferencesControl mShared = null;

    public BaseDialog(@NonNull Context context) {
        super(context);
        mConnection = new ConnectionDetector(context.getApplicationContext());
        // Only shared() is called here; unlike BaseFragment.onCreate, this does not call init on
        // the returned helper.
        mShared = SharedPreferencesControl.shared();
    }

    public BaseDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        mConnection = new ConnectionDetector(context.getApplicationContext());
        mShared = SharedPreferencesControl.shared();
    }

    protected BaseDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mConnection = new ConnectionDetector(context.getApplicationContext());
        mShared = SharedPreferencesControl.shared();
    }

    public void customToastShow(Context context, String message) {
        try{
            LayoutInflater inflater = getLayoutInflater();
            // When the dialog has a toast_layout_root view, inflate attaches the layout to it and
            // returns that root; otherwise the root is null and the freshly inflated layout is
            // returned. Either way, tv_message is looked up inside the result.
            View toastLayout = inflater.inflate(R.layout.layout_common_toast,
                    (ViewGroup) findViewById(R.id.toast_layout_root));
            TextView tv_message = toastLayout.findViewById(R.id.tv_message);
            tv_message.setText(message);

            Toast toast = new Toast(context);
            // Zero offsets place the toast flush at the bottom, whereas BaseFragment's version
            // lifts it by 120.
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(toastLayout);

            toast.show();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void customToastShow(Context context, int value) {
        try{
            LayoutInflater inflater = getLayoutInflater();
            View toastLayout = inflater.inflate(R.layout.layout_common_toast,
                    (ViewGroup) findViewById(R.id.toast_layout_root));
            TextView tv_message = toastLayout.findViewById(R.id.tv_message);
            // The number is shown as digits, not looked up as a string resource, so passing an
            // R.string id prints the id itself.
            tv_message.setText(String.valueOf(value));

            Toast toast = new Toast(context);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(toastLayout);

            toast.show();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideSoftKeyboard(EditText editText) {
        try{
            InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Flag 0 sets neither HIDE_IMPLICIT_ONLY nor HIDE_NOT_ALWAYS, so neither restriction
            // applies; a null manager or editText ends in the catch.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
