/*
 * Delivers a raw byte response to the handler given at construction. The thread is chosen in Call,
 * and callback forwards the Result that if1 picks from its arguments. Result needs a non-null url,
 * origin and byte array, while headers may be null.
 */
package com.sysatro.call

import com.sysatro.box.BoxRequest
import okhttp3.Headers

class BytesCall internal constructor(private val block: (Result) -> Unit) : Call() {
	override fun callback(vararg obj: Any?) {
		(obj.if1(Result::class)?.also {
			block(it)
		})
	}
	class Result(val url: String, override val headers: Headers?, override val from: BoxRequest.ResultFrom, val code: Int, val bytes: ByteArray) : ResultBase() {
		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (other !is Result) return false
			if (url != other.url) return false
			if (headers != other.headers) return false
			if (from != other.from) return false
			if (code != other.code) return false
			if (bytes != other.bytes) return false
			return true
		}
		
		override fun hashCode(): Int {
			var result = url.hashCode()
			result = 31 * result + headers.hashCode()
			result = 31 * result + from.hashCode()
			result = 31 * result + code
			// The bytes hash by content, so equal arrays held in separate objects give equal
			// hashes. A null headers value contributes 0.
			result = 31 * result + bytes.contentHashCode()
			return result
		}
		
		override fun toString(): String {
			return "Result(url=$url, headers=$headers, from=$from, code=$code, bytes=${bytes.contentToString()})"
		}
	}
}
