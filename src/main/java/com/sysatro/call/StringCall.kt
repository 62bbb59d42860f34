/*
 * Delivers a result whose body is a String to the block; callback drops any call not made with
 * exactly one StringCall.Result.
 */
package com.sysatro.call

import com.sysatro.box.BoxRequest
import okhttp3.Headers

open class StringCall(private val block: (Result) -> Unit) : Call() {

    data class Result(
            val url: String,
            override val headers: Headers?,
            override val from: BoxRequest.ResultFrom,
            val code: Int,
            val content: String
    ) : ResultBase()

    override fun callback(vararg obj: Any?) {
        if (obj.size != 1)
            return
        block(obj[0] as? Result ?: return)
    }
}
