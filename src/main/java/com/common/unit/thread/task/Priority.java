/*
 * Lists task priorities: three UI levels, one default async level, three background levels.
 */
package com.common.unit.thread.task;

public enum Priority {
    /**
     * UI流优先级
     */
    UI_TOP,
    UI_NORMAL,
    UI_LOW,

    /**
     * 默认异步流
     */
    DEFAULT,

    /**
     * 后台优先级
     */
    BG_TOP,
    BG_NORMAL,
    BG_LOW
}
