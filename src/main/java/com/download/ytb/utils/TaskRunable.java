/*
 * Base Runnable with a public field that lets a task carry one arbitrary object.
 */
package com.download.ytb.utils;

public abstract  class TaskRunable implements Runnable {
    public Object mObject=null;

}
