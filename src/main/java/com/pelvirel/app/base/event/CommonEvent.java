/*
 * Carries a string payload through LocalEventBus: getIntent packs the event itself into a Bundle
 * on an intent whose action is CommonEvent's class name, and LocalReceiver unpacks it on the other
 * side.
 */
package com.pelvirel.app.base.event;

import android.content.Intent;
import android.os.Bundle;

import com.pelvirel.app.base.utils.CommonUtils;

import java.io.Serializable;

public class CommonEvent implements IEvent, Serializable {

    private static final long serialVersionUID = -7611600390225803752L;

    @Override
    public Intent getIntent() {
        // The action stays CommonEvent's name even for subclasses, so receivers must subscribe
        // with CommonEvent.class to get it.
        Intent intent = new Intent(CommonEvent.class.getName());
        Bundle bundle = new Bundle();
        bundle.putString("class-name", CommonUtils.class.getName());
        bundle.putSerializable(CommonUtils.class.getName(), CommonEvent.this);
        intent.putExtras(bundle);

        return intent;
    }

    @Override
    public Class getClassType() {
        return getClass();
    }

    /**
     * 데이터
     */
    private String data;
    public String getData() {
        return data;
    }
    public void setData(String param) {
        data = param;
    }
}
