/*
 * A lazily created singleton holding two serialized PublishSubjects, so any thread may call
 * onNext. Subscribers receive only values sent after they subscribe. getInstance is synchronized
 * so two threads cannot each create an instance.
 */
package com.obnovia.utils.common;

import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * Tells the home screen when the fuel station and radar downloads start ("false") and end
 * ("true").
 */
public class EventBusRx {

    private static EventBusRx instance;

    public final Subject<String, String> Gasolineras = PublishSubject.<String>create().toSerialized();
    public final Subject<String, String> Radares = PublishSubject.<String>create().toSerialized();

    public static synchronized EventBusRx getInstance() {
        if (instance == null) {
            instance = new EventBusRx();
        }
        return instance;
    }
}
