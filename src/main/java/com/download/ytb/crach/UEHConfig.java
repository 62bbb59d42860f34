/*
 * Singleton ErrorLogConfig naming the separate crash file java_exception.txt; initUEH passes this
 * instance to the new handler.
 */
package com.download.ytb.crach;

/**
 * <p/>
 * 异常日志设置
 */
public class UEHConfig implements ErrorLogConfig {

    private static final UEHConfig sInstance = new UEHConfig();

    private UEHConfig() {}

    public static UEHConfig getInstance() {
        return sInstance;
    }

    @Override
    public String getUncaughtExceptionsLogName() {
        return "java_exception.txt";
    }

}
