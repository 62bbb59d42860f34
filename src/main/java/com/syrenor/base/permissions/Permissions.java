package com.syrenor.base.permissions;

/**
 * 定义权限获取状态
 */
enum Permissions {
    /**
     * Permission is granted
     */
    GRANTED,
    /**
     * Permission was rejected
     */
    DENIED,
    /**
     * Permission was not found and it was neither approved nor rejected
     */
    NOT_FOUND
}
