/*
 * Wraps a percent and a byte count in a Result and passes it to super.call; callback forwards a
 * single Result to the block.
 */
package com.sysatro.call

open class ProgressCall(private var block: (Result) -> Unit) : Call() {

    data class Result(val percent: Int, val bytesRead: Long)

    fun callResult(percent: Int, bytesRead: Long) {
        callResult(Result(percent, bytesRead))
    }

    fun callResult(result: Result) {
        super.call(result)
    }

    override fun callback(vararg obj: Any?) {
        if (obj.size != 1)
            return
        block(obj[0] as? Result ?: return)
    }
}
