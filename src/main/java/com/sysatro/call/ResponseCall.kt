/*
 * Forwards a result carrying a raw okhttp Response to the block; callback ignores calls with more
 * or fewer than one argument, or with a non-Result argument.
 */
package com.sysatro.call

import com.sysatro.box.BoxRequest
import okhttp3.Headers
import okhttp3.Response

open class ResponseCall(private var block: (Result) -> Unit) : Call() {

    data class Result(
        val url: String,
        override val headers: Headers?,
        override val from: BoxRequest.ResultFrom,
        val code: Int,
        val response: Response
    ) : ResultBase()

    override fun callback(vararg obj: Any?) {
        if (obj.size != 1)
            return
        block(obj[0] as? Result ?: return)
    }
}
