package com.download.ytb.crach;

/**
 * <p/>
 * 配置Crash記錄
 *
 */
public interface ErrorLogConfig {

    /**
     * 异常日志文件名
     *
     * @return Log文件名称
     */
    String getUncaughtExceptionsLogName();
}
