/*
 * Supplies a base for the app's fragments. onCreate records the host activity, sets up the shared
 * preference and network helpers once for all fragments, and opens a Realm handle; onDestroy
 * dismisses any open popups and closes that handle. In between, subclasses call the helpers here
 * to show alert or choice popups, a snackbar, a custom toast or the shared loading dialog, to hide
 * the keyboard, or to tint an EditText cursor. Each popup helper dismisses the popup it last
 * opened before creating a new one, so the fragment tracks at most one alert and one choice popup
 * at a time.
 */
package com.pelvirel.app.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvirel.app.R;
import com.pelvirel.app.base.dialog.AlertPopup;
import com.pelvirel.app.base.dialog.CustomPopup;
import com.pelvirel.app.base.dialog.LoadingDialog;
import com.pelvirel.app.base.dialog.SnackbarHelper;
import com.pelvirel.app.base.listener.SelectFragmentListener;
import com.pelvirel.app.base.utils.ConnectionDetector;
import com.pelvirel.app.base.utils.SharedPreferencesControl;

import io.realm.Realm;

import java.lang.reflect.Field;

public class BaseFragment extends Fragment {
    public Activity mActivity = null;
    public CustomPopup mCustomPopup = null;
    public AlertPopup mAlertPopup = null;
    protected final SnackbarHelper sackbarHelper = new SnackbarHelper();
    public boolean isLoading = false;
    /**
     * Static and assigned only while still null, so the first fragment to reach onCreate creates
     * both helpers and every later fragment reuses them.
     */
    protected static SharedPreferencesControl mShared = null;
    protected static ConnectionDetector mConnection = null;
    /**
     * Opened in onCreate and closed in onDestroy; it stays null if opening failed.
     */
    public Realm mRealm = null;
    public SelectFragmentListener mSelectFragmentListener = null;


    public static BaseFragment newInstance(String param1, String param2) {
        BaseFragment fragment = new BaseFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        mActivity = getActivity();
        if (mShared == null) {
            mShared = SharedPreferencesControl.shared();
            // init receives the activity of that first fragment only.
            mShared.init(getActivity());
        }
        if (mConnection == null) {
            // Built from this activity itself, not its application context as in BaseDialog, and
            // the static field is never reassigned afterwards.
            mConnection = new ConnectionDetector(getActivity());
        }
        try {
            // If getDefaultInstance throws, mRealm stays null and onDestroy skips the close.
            // Otherwise, each instance opened here is matched by exactly one close in onDestroy.
            mRealm = Realm.getDefaultInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Popups are dismissed and the Realm handle closed here so they do not outlive the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCustomPopup != null) {
            mCustomPopup.dismiss();
        }
        if (mAlertPopup != null) {
            mAlertPopup.dismiss();
        }
        if (mRealm != null) {
            mRealm.close();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void reload() {
    }

    /**
     * Returns no view, as Fragment does; subclasses override it to give their layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mActivity is reassigned here, in onCreate and in onActivityCreated, so it follows
        // getActivity at each of those steps.
        mActivity = getActivity();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
    }

    protected void hideSoftKeyboard(EditText editText) {
        try {
            // A null mActivity causes a NullPointerException that is caught, so the call quietly
            // does nothing.
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void hideSoftKeyboard(View view) {
        // Only view is null-checked; mActivity must already be set, because a null one throws here
        // uncaught.
        if (view != null) {
            InputMethodManager softKeyboard = null;
            softKeyboard = (InputMethodManager) mActivity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (softKeyboard != null) {
                // Before Honeycomb the given view's token is used. On later versions the token
                // comes from whichever view holds focus in the activity, so the keyboard closes
                // even when view is not the focused one, and HIDE_NOT_ALWAYS leaves it open if it
                // was shown with SHOW_FORCED.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    softKeyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
                } else {
                    if (mActivity.getCurrentFocus() != null) {
                        softKeyboard.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    view.clearFocus();
                }
                view.clearFocus();
            }
        }
    }

    protected void openAlertPopup(String message, View.OnClickListener dismiss_event) {
        try {
            if (mAlertPopup != null) {
                mAlertPopup.dismiss();
            }

            // This overload always makes the alert non-cancelable while passing true where the
            // other overload passes isAutoDismiss. The popup is built even with a null mActivity
            // but shown only with a non-null one.
            mAlertPopup = new AlertPopup(mActivity, dismiss_event, message, true);
            mAlertPopup.setCancelable(false);
            if (mActivity != null) {
                mAlertPopup.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void openAlertPopup(String message, View.OnClickListener dismiss_event, boolean isAutoDismiss) {
        try {
            if (mAlertPopup != null) {
                mAlertPopup.dismiss();
            }
            mAlertPopup = new AlertPopup(mActivity, dismiss_event, message, isAutoDismiss);
            // Here one flag decides both the constructor argument and cancelability, so true lets
            // the Back key close the popup.
            mAlertPopup.setCancelable(isAutoDismiss);
            if (mActivity != null) {
                mAlertPopup.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void openPopup(String title, String bodyTxt, View.OnClickListener positive_event, View.OnClickListener negative_event, String positiveTxt, String negativeTxt) {
        try {
            if (mCustomPopup != null) {
                mCustomPopup.dismiss();
            }

            mCustomPopup = new CustomPopup(mActivity, title, bodyTxt, positive_event, negative_event, positiveTxt, negativeTxt);
            // Only this overload sets Dialog cancelability without touching mCancelable, leaving
            // that field at whatever CustomPopup gives it.
            mCustomPopup.setCancelable(true);
            if (mActivity != null) {
                mCustomPopup.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void openPopup(String title, String bodyTxt, View.OnClickListener positive_event, View.OnClickListener negative_event, String positiveTxt, String negativeTxt, boolean isAutoDismiss) {
        try {
            if (mCustomPopup != null) {
                mCustomPopup.dismiss();
            }

            mCustomPopup = new CustomPopup(mActivity, title, bodyTxt, positive_event, negative_event, positiveTxt, negativeTxt);
            // mCancelable and setCancelable receive the same value, keeping CustomPopup's own flag
            // in step with the Dialog's.
            mCustomPopup.mCancelable = isAutoDismiss;
            mCustomPopup.setCancelable(isAutoDismiss);
            if (mActivity != null) {
                mCustomPopup.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void openPopup(String title, SpannableStringBuilder s_bodyTxt, View.OnClickListener positive_event, View.OnClickListener negative_event, String positiveTxt, String negativeTxt, boolean isAutoDismiss) {
        try {
            if (mCustomPopup != null) {
                mCustomPopup.dismiss();
            }

            // Same as the String-body overload with the flag, except that the body keeps its
            // spans.
            mCustomPopup = new CustomPopup(mActivity, title, s_bodyTxt, positive_event, negative_event, positiveTxt, negativeTxt);
            mCustomPopup.mCancelable = isAutoDismiss;
            mCustomPopup.setCancelable(isAutoDismiss);
            if (mActivity != null) {
                mCustomPopup.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void openPopup(String title, SpannableStringBuilder s_bodyTxt, View.OnClickListener positive_event, View.OnClickListener negative_event, String positiveTxt, String negativeTxt) {
        try {
            if (mCustomPopup != null) {
                mCustomPopup.dismiss();
            }

            mCustomPopup = new CustomPopup(mActivity, title, s_bodyTxt, positive_event, negative_event, positiveTxt, negativeTxt);
            // Without a flag, the spanned-body popup is fixed as non-cancelable, the opposite of
            // the String-body default.
            mCustomPopup.mCancelable = false;
            mCustomPopup.setCancelable(false);
            if (mActivity != null) {
                mCustomPopup.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Packed as ARGB, so the leading bf byte makes the dark background partly see-through.
     */
    private static final int SNACKBAR_BACKGROUND_COLOR = 0xbf323232;
    private Snackbar messageSnackbar;

    /**
     * The mActivity parameter hides the field of the same name, so the snackbar attaches to the
     * given activity's content view; a null argument returns before any earlier snackbar is
     * dismissed.
     */
    public void openSnackbar(String bodyTxt, View.OnClickListener positive_event, Activity mActivity) {
        View coordinatorLayoutView = null;

        if (mActivity == null) {
            return;
        }

        coordinatorLayoutView = mActivity.findViewById(android.R.id.content);
        if (messageSnackbar != null) {
            messageSnackbar.dismiss();
        }

        // With a listener, the snackbar stays until its action is tapped or it is replaced;
        // without one, it closes by itself after the long duration. getString throws if the
        // fragment is not attached, and nothing here catches that.
        if (positive_event != null) {
            messageSnackbar = Snackbar.make(
                    coordinatorLayoutView,
                    bodyTxt,
                    Snackbar.LENGTH_INDEFINITE);
            messageSnackbar.setAction(getString(R.string.text_com_1), positive_event);
        } else {
            messageSnackbar = Snackbar.make(
                    coordinatorLayoutView,
                    bodyTxt,
                    Snackbar.LENGTH_LONG);
        }

        messageSnackbar.getView().setBackgroundColor(SNACKBAR_BACKGROUND_COLOR);
        messageSnackbar.show();
    }

    protected void customToastShow(Context context, String message) {
        try {
            // Uses getActivity rather than mActivity, and a null activity ends in the catch; the
            // 120 is a pixel offset up from the bottom.
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View toastLayout = inflater.inflate(R.layout.layout_common_toast,
                    (ViewGroup) getActivity().findViewById(R.id.toast_layout_root));
            TextView tv_message = toastLayout.findViewById(R.id.tv_message);
            tv_message.setText(message);

            Toast toast = new Toast(context);
            toast.setGravity(Gravity.BOTTOM, 0, 120);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(toastLayout);

            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void customToastShow(Context context, int message) {
        try {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View toastLayout = inflater.inflate(R.layout.layout_common_toast,
                    (ViewGroup) getActivity().findViewById(R.id.toast_layout_root));
            TextView tv_message = toastLayout.findViewById(R.id.tv_message);
            // As in BaseDialog, the number shows as digits, not as a looked-up string resource.
            tv_message.setText(String.valueOf(message));

            Toast toast = new Toast(context);
            toast.setGravity(Gravity.BOTTOM, 0, 120);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(toastLayout);

            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showLoadingDialog() {
        try {
            // The shared loader is hidden and then shown for mActivity on every call; only
            // NullPointerException is caught, so other failures reach the caller.
            LoadingDialog.shared().hideLoading();
            LoadingDialog.shared().showLoading(mActivity);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    protected void hiddenLoadingDialog() {
        try {
            // Skipped while mActivity is null, as before onCreate; unlike showLoadingDialog, every
            // exception is caught here.
            if (mActivity != null) {
                LoadingDialog.shared().hideLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setCursorColor(EditText editText, @ColorInt int color) {
        try {
            // Get the cursor resource id
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            int drawableResId = field.getInt(editText);

            // Get the editor
            field = TextView.class.getDeclaredField("mEditor");
            field.setAccessible(true);
            Object editor = field.get(editText);

            // Get the drawable and set a color filter
            Drawable drawable = ContextCompat.getDrawable(editText.getContext(), drawableResId);
            // SRC_IN paints the drawable in color while keeping its alpha shape; the same tinted
            // object then fills both array slots.
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            Drawable[] drawables = {drawable, drawable};

            // Set the drawables
            field = editor.getClass().getDeclaredField("mCursorDrawable");
            field.setAccessible(true);
            // The editor's field takes an array, so this swaps in the tinted cursor for both
            // entries; a null drawable from getDrawable would already have thrown above into the
            // same silent catch.
            field.set(editor, drawables);
        } catch (Exception ignored) {
        }
    }
}
