/*
 * Delivers a result whose body is an InputStream to the block, passing it on only when callback
 * gets exactly one StreamCall.Result and dropping anything else.
 */
package com.sysatro.call

import com.sysatro.box.BoxRequest
import okhttp3.Headers
import java.io.InputStream

open class StreamCall(private var block: (Result) -> Unit) : Call() {

    data class Result(
            val url: String,
            override val headers: Headers?,
            override val from: BoxRequest.ResultFrom,
            val code: Int,
            val stream: InputStream
    ) : ResultBase()

    override fun callback(vararg obj: Any?) {
        if (obj.size != 1)
            return
        block(obj[0] as? Result ?: return)
    }
}
