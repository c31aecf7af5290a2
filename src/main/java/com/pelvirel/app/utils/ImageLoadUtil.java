/*
 * Static helpers that load images into an ImageView. They read a local file whose path is stored
 * in preferences, fetch remote images through Glide, or look up a drawable by its name. Each
 * remote helper builds a full URL by joining a scheme or host with the path the caller passes in.
 */
package com.pelvirel.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelvirel.app.base.BaseConst;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.SharedPreferencesControl;

public class ImageLoadUtil {

    public static void getUserProfileImage(ImageView imageView, Context context) {
        // Returns quietly when either argument is null.
        if (context == null || imageView == null)
            return;

        // The path is stored under the preference key "profileImage". If it cannot be decoded,
        // decodeFile returns null and the view keeps its current image.
        String path = SharedPreferencesControl.shared().getPreferences("profileImage");

        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public static void getTutorProfileImage(ImageView imageView, Context context, String url) {
        if (context == null || imageView == null)
            return;

        Glide.with(context)
                .load("http://" + url)
                .into(imageView);

    }

    public static void getTopikQuizImage(ImageView imageView, Context context, String url) {
        if (context == null || imageView == null)
            return;

        String host;

        // Any path containing "contents" anywhere loads from CONTENTS_IMG_URL, and every other
        // path loads from the server base. The url must not be null, since contains is called on
        // it.
        if (url.contains("contents")) {
            host = BaseConst.CONTENTS_IMG_URL;
        }
        else {
            host = BaseConst.server("https://app-host.example");
        }

        Glide.with(context)
                .load(host + url)
                .into(imageView);

        CommonUtils.log("Topik - Load Image : " + host + url);
    }

    public static void getBasicQuizImage(ImageView imageView, Context context, String url) {
        if (context == null || imageView == null)
            return;

        CommonUtils.log("Basic - Load Image : " + BaseConst.server("https://app-host.example") + url);

        Glide.with(context)
                .load(BaseConst.server("https://app-host.example") + url)
                .into(imageView);

    }

    public static void getNationalFlag(ImageView imageView, Context context, int countryId) {
        // Builds a drawable name from the id, so 82 gives "@drawable/img_flag_82". getIdentifier
        // returns 0 when no drawable has that name. Unlike the other helpers, this one does not
        // check its arguments for null.
        String url = "@drawable/img_flag_" + countryId;

        int nResId = context.getResources().getIdentifier(url, "drawable", context.getPackageName());
        imageView.setImageResource(nResId);
    }
}
