package com.common.unit.util;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's one event bus, EventBus.getDefault(). Registering twice is allowed and counts once,
 * since screens register on every start.
 */
public class EventbusUtils {

    public static void register(Object subscriber) {
        // EventBus throws when an already registered subscriber registers again, hence the check.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    public static void postSticky(Object event) {
        EventBus.getDefault().postSticky(event);
    }
}
