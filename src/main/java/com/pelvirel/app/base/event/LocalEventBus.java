/*
 * A process-wide singleton over LocalBroadcastManager that routes IEvent objects to receivers
 * inside the app. subscribe registers a receiver for intents whose action is a class name, and
 * send broadcasts the intent that the event builds for itself. The class passed to subscribe must
 * therefore match the action that the event's getIntent sets.
 */
package com.pelvirel.app.base.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.pelvirel.app.base.utils.CommonUtils;

public class LocalEventBus {

    private static Context mContext;
    private static LocalEventBus mLocalEventBus;
    private LocalBroadcastManager mLocalBroadcastManager;

    public static LocalEventBus getInstance(Context context){
        // Only the first call's context is kept; once the instance exists, later contexts are
        // ignored.
        if(mLocalEventBus == null){
            mContext = context;
            mLocalEventBus = new LocalEventBus();
        }
        return mLocalEventBus;
    }

    private LocalEventBus() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
    }

    public void subscribe(Class classType, BroadcastReceiver broadcastReceiver) {
        CommonUtils.log("- event subscribe -");
        IntentFilter intentFilter = new IntentFilter(classType.getName());
        mLocalBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
    }

    public void unsubscribe(BroadcastReceiver broadcastReceiver) {
        CommonUtils.log("- event unsubscribe -");
        mLocalBroadcastManager.unregisterReceiver(broadcastReceiver);
    }

    public void send(IEvent currentObject) {
        mLocalBroadcastManager.sendBroadcast(currentObject.getIntent());
    }
}
