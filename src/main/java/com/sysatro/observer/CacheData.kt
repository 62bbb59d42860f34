package com.sysatro.observer

/**
 * 功能：观察者数据实体类
 *
 */
data class CacheData<T>(val data: T)
