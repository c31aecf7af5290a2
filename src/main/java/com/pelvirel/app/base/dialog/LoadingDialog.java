/*
 * Keeps one app-wide loading indicator: a lazily created shared instance drives a static Dialog
 * holding an animated image and a text line. showLoading builds and shows a new non-cancelable
 * dialog unless one is already visible. setText changes the label only while it is visible, and
 * hideLoading stops the animation and dismisses it. Exceptions while showing or hiding are printed
 * and swallowed, so callers never see them.
 */
package com.pelvirel.app.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvirel.app.R;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.CustomAnimationDrawable;
import com.pelvirel.app.base.utils.GuideManager;

public class LoadingDialog {

    private static Dialog mLoadingDialog = null;
    private static LoadingDialog _shared = null;

    private Context mContext = null;
    private CustomAnimationDrawable mAnimationDrawable;
    private ImageView mImageView;
    private TextView mTextView;

    /**
     * Creation happens under the class lock, so concurrent first callers get the same instance.
     */
    public static LoadingDialog shared(){
        synchronized (LoadingDialog.class){
            if(_shared==null){
                _shared = new LoadingDialog();
            }
        }
        return _shared;
    }

    public void showLoading(Context context){
        if (context != null) {
            mContext = context;
        } else {
            CommonUtils.log("--------------------> loading dialog error");
            return;
        }
        try {
            // A second call while visible returns at once, so calls never stack. One hideLoading
            // closes the indicator however many showLoading calls came before.
            if (mLoadingDialog != null && mLoadingDialog.isShowing()){
                return;
            } else {
                // A new Dialog bound to the given context is built on each show, replacing the
                // reference to any earlier dismissed one and its views.
                mLoadingDialog = new Dialog(context, R.style.AppTheme_LoadingIndicator);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                RelativeLayout layoutLoading = (RelativeLayout) inflater.inflate(R.layout.popup_loading, null, false);
                mImageView = (ImageView)layoutLoading.findViewById(R.id.iv_loading);
                mTextView = (TextView)layoutLoading.findViewById(R.id.tv_loading);

                // 1 selects the loading animation
                mAnimationDrawable = GuideManager.getInstance().getDrawable(1);
                mImageView.setBackground(mAnimationDrawable);        // Set as Background, not ImageResource
                // Stopping, resetting to frame 0 and then starting makes the animation begin at
                // its first frame.
                mAnimationDrawable.stop();
                mAnimationDrawable.selectDrawable(0);
                mAnimationDrawable.start();

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,    //WIDTH
                        ViewGroup.LayoutParams.WRAP_CONTENT);               //HEIGHT
                mLoadingDialog.addContentView(layoutLoading, params);
                mLoadingDialog.setCancelable(false);                        //cancel disable

                try {
                    if (mLoadingDialog != null) {
                        mLoadingDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideLoading(){
        try
        {
            // Does nothing when no dialog exists or the dialog is already hidden.
            if (mLoadingDialog != null && mLoadingDialog.isShowing())
            {
                if (mAnimationDrawable != null) {
                    mAnimationDrawable.stop();
                }
                // Leaves the drawable on its first frame for the next start.
                mAnimationDrawable.selectDrawable(0);
                mLoadingDialog.dismiss();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Text is applied only to a visible dialog and is not stored. Call this after showLoading,
     * because the next show inflates a fresh layout with its default text.
     */
    public void setText(String strText){
        if(mLoadingDialog!=null && mLoadingDialog.isShowing()){
            if(mTextView!=null){
                mTextView.setText(strText);
            }
        }
    }

}
