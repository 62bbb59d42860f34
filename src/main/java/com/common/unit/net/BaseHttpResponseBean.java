/*
 * Holds a server reply envelope: status codes, error message text and a Gson JSON payload.
 */
package com.common.unit.net;

import com.google.gson.JsonObject;

public class BaseHttpResponseBean {
    public int code = -1;//接口code码，0即成功
    public int errno = -1;
    public String msg;//异常时的错误信息
    public String errmsg; //异常时的错误信息
    public JsonObject data;//具体接口定义的数据内容
}
