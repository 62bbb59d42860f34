package com.common.unit.net;

/**
 * 默认的接口返回数据
 */
public class DefaultResponseBean extends BaseHttpResponseBean {

}
