/*
 * Delivers a Result holding lists of bitmaps and names to the block; callback passes on only a
 * single ZipBitmapsCall.Result. asyncProcess is a public, replaceable hook that takes a name and a
 * map of bitmaps and returns a map.
 */
package com.sysatro.call

import android.graphics.Bitmap
import com.sysatro.box.BoxRequest
import okhttp3.Headers

open class ZipBitmapsCall(
    var asyncProcess: ((name: String, result: HashMap<String, Bitmap>) -> HashMap<String, Bitmap>),
    private var block: (Result) -> Unit
) : Call() {

    data class Result(
        var url: String,
        override var headers: Headers?,
        override var from: BoxRequest.ResultFrom,
        var code: Int,
        var bitmaps: List<Bitmap>,
        var names: List<String>
    ) : ResultBase()

    override fun callback(vararg obj: Any?) {
        if (obj.size != 1)
            return
        block(obj[0] as? Result ?: return)
    }
}
