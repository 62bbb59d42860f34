/*
 * Delivers a multi-bitmap outcome to the handler given at construction. Call picks the thread, and
 * callback forwards the Result that if1 extracts from its arguments. Unlike the single-bitmap
 * variant, this Result is built empty and filled through mutable properties. code starts at 0 and
 * every other field starts at null.
 */
package com.sysatro.call

import android.graphics.Bitmap
import com.sysatro.box.BoxRequest
import okhttp3.Headers

/**
 * Wraps the handler given at construction, which receives a BitmapsCall.Result.
 */
class BitmapsCall internal constructor(private val block: (Result) -> Unit) : Call() {
	override fun callback(vararg obj: Any?) {
		(obj.if1(Result::class)?.also {
			block(it)
		})
	}
	class Result : ResultBase() {
		var url:String? = null
		override var headers:Headers? = null
		override var from:BoxRequest.ResultFrom? = null
		
		var code:Int = 0
		private var urls:List<String>? = null
		private var bitmaps:List<Bitmap>? = null
		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (other !is Result) return false
			if (url != other.url) return false
			if (headers != other.headers) return false
			if (from != other.from) return false
			if (code != other.code) return false
			if (urls != other.urls) return false
			if (bitmaps != other.bitmaps) return false
			return true
		}
		
		override fun hashCode(): Int {
			// In Kotlin, hashCode on a null value returns 0. A freshly built Result with every
			// field unset therefore hashes without throwing, and the lists hash by their elements.
			var result = url.hashCode()
			result = 31 * result + headers.hashCode()
			result = 31 * result + from.hashCode()
			result = 31 * result + code
			result = 31 * result + urls.hashCode()
			result = 31 * result + bitmaps.hashCode()
			return result
		}
		
		override fun toString(): String {
			return "Result(url=$url, headers=$headers, from=$from, code=$code, urls=$urls, bitmaps=$bitmaps)"
		}
		
	}
	
	/**
	 * Callers can read this, but the private setter means only BitmapsCall itself can assign it.
	 */
	var asyncProcess:((String, Bitmap) -> Bitmap)? = null
		private set
}
