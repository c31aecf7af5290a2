/*
 * Base receiver that recovers a CommonEvent sent through LocalEventBus: it reads the "class-name"
 * extra to find the key that holds the serialized event, then hands the event to onEvent.
 */
package com.pelvirel.app.base.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class LocalReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Serializable serializable = intent.getSerializableExtra(intent.getStringExtra("class-name"));
        onEvent((CommonEvent)serializable);
    }
    public abstract void onEvent(CommonEvent currentObject);
}
