/*
 * Callback for web console messages; returning true marks the message as handled.
 */
package com.syrenor.spn.tab.console

/**

控制台日志打印回调

 */
interface IConsoleLogInterceptor {

    fun onConsoleMessage(level : Int,message : String?,lineNumber : Int,sourceId : String?) : Boolean

}
