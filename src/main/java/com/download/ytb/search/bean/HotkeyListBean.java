/*
 * Empty holder type that the hot-keyword success callback receives; it declares no fields or
 * methods.
 */
package com.download.ytb.search.bean;

public class HotkeyListBean {
}
