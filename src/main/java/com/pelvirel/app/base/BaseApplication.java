package com.pelvirel.app.base;

import android.app.Application;

/**
 * Application base of UIApplication; the app's own start-up work lives in UIApplication.
 */
public class BaseApplication extends Application {
}
