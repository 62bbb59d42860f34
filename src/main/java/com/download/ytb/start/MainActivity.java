/*
 * Main screen; BaseActivity checks for this type, and it holds static notch and status-bar values.
 */
package com.download.ytb.start;

/**
* @Description: 项目主界面
*/
public class MainActivity extends BaseActivity {
    //全面屏:是否有刘海与刘海高度
    public static Boolean hasNotchInScreen;
    public static int StatusBarHeight = 0;
}
