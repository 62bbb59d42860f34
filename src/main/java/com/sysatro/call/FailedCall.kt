/*
 * Delivers a failure outcome to the handler given at construction. Unlike the other call types,
 * its constructor is public, and callResult lets outside code dispatch a Result. That Result goes
 * through Call's thread choice before callback forwards it. Result holds the url, headers, origin,
 * code, an optional cause and a message.
 */
package com.sysatro.call

import com.sysatro.box.BoxRequest
import okhttp3.Headers

class FailedCall(private val block: (Result) -> Unit) : Call() {
	override fun callback(vararg obj: Any?) {
		(obj.if1(Result::class)?.also {
			block(it)
		})
	}
	
	fun callResult(result :Result) {
		// call returns whatever Busy.execute gives, or 0 when it runs inline. callResult discards
		// that value.
		super.call(result)
	}
	
	class Result(val url: String, override val headers: Headers?, override val from: BoxRequest.ResultFrom, val code :Int, val e :Throwable?, val msg :String) : ResultBase() {
		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (other !is Result) return false
			if (url != other.url) return false
			if (headers != other.headers) return false
			if (from != other.from) return false
			if (code != other.code) return false
			if (e != other.e) return false
			if (msg != other.msg) return false
			return true
		}
		
		override fun hashCode(): Int {
			var result = url.hashCode()
			result = 31 * result + headers.hashCode()
			result = 31 * result + from.hashCode()
			result = 31 * result + code
			result = 31 * result + (e?.hashCode() ?: 0)
			result = 31 * result + msg.hashCode()
			return result
		}
		
		override fun toString(): String {
			return "Result(url=$url, headers=$headers, from=$from, code=$code, e=$e, msg=$msg)"
		}
	}
}
