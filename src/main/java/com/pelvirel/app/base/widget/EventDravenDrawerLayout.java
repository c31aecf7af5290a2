/*
 * A DrawerLayout subclass with no added behavior; each constructor forwards to its DrawerLayout
 * counterpart, so the view can be made in code or inflated from layout XML.
 */
package com.pelvirel.app.base.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

public class EventDravenDrawerLayout extends DrawerLayout {
    public EventDravenDrawerLayout(Context context) {
        super(context);
    }

    public EventDravenDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public EventDravenDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
