/*
 * Posts events to its own EventBus instance, not EventBus.getDefault(), created when the nested
 * holder class first loads.
 */
package com.common.unit.util;

import org.greenrobot.eventbus.EventBus;

/**
 * @Desc  EventBus事件
 */

public class EventbusGoogle {

    static class EventBusCon {
        public static EventBus mEventBus = EventBus.builder().build();
    }

    public static void post(Object event) {
        EventBusCon.mEventBus.post(event);
    }

}
