/*
 * Delivers a bitmap request outcome to the handler given at construction. Call decides which
 * thread callback runs on. callback then passes the Result that if1 takes from its arguments to
 * block, and skips the handler when if1 yields null. Result carries the url, headers, origin,
 * code, decoded bitmap, and the raw and tag byte arrays.
 */
package com.sysatro.call

import android.graphics.Bitmap
import com.sysatro.box.BoxRequest
import okhttp3.Headers

class BitmapCall internal constructor(private val block: (Result) -> Unit) : Call() {
	override fun callback(vararg obj: Any?) {
		(obj.if1(Result::class)?.also {
			block(it)
		})
	}
	class Result(val url: String, override val headers: Headers?, override val from: BoxRequest.ResultFrom, val code: Int,
	             val bitmap: Bitmap?, val data: ByteArray?, val tags: ByteArray?) : ResultBase() {
		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (other !is Result) return false
			if (url != other.url) return false
			if (headers != other.headers) return false
			if (from != other.from) return false
			if (code != other.code) return false
			if (bitmap != other.bitmap) return false
			if (data != other.data) return false
			if (tags != other.tags) return false
			return true
		}
		
		override fun hashCode(): Int {
			var result = url.hashCode()
			result = 31 * result + headers.hashCode()
			result = 31 * result + from.hashCode()
			result = 31 * result + code
			// Each nullable field adds 0 when it is null. The byte arrays hash by content, so two
			// separate arrays with the same bytes add the same amount.
			result = 31 * result + (bitmap?.hashCode() ?: 0)
			result = 31 * result + (data?.contentHashCode() ?: 0)
			result = 31 * result + (tags?.contentHashCode() ?: 0)
			return result
		}
		
		override fun toString(): String {
			return "Result(url=$url, headers=$headers, from=$from, code=$code, bitmap=$bitmap, data=${data?.contentToString()}, tags=${tags?.contentToString()})"
		}
	}
	
	var asyncProcess:((String, Bitmap) -> Bitmap)? = null
}
