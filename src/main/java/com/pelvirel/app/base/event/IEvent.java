package com.pelvirel.app.base.event;

import android.content.Intent;

/**
 * Contract for anything sent through LocalEventBus: it builds its own delivery intent.
 */
public interface IEvent {
    /**
     * 이벤트 객체를 전달하는 전용 인텐트 객체를 리턴한다.
     */
    Intent getIntent();

    /**
     * 이벤트 객체에 대한 클래스 타입 리턴
     */
    Class getClassType();
}
