/*
 * Broadcast receiver whose onReceive has an empty body, so every intent delivered to it is
 * ignored.
 */
package com.pelvirel.app.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EarPlugIntentReceiver extends BroadcastReceiver {
    public EarPlugIntentReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
