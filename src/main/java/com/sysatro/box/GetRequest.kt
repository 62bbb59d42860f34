/*
 * Builds GET or HEAD requests that also carry cache settings. GetBuilder starts either empty or
 * copied from an existing request, and build passes it to the private constructor, which copies
 * the cache fields onto the request. The builder restricts the method and the success call to the
 * values the when checks allow.
 */
package com.sysatro.box

import com.sysatro.busy.BusyTask
import com.sysatro.call.BytesCall
import com.sysatro.call.Call
import com.sysatro.call.JsonCall
import com.sysatro.call.ResponseCall
import com.sysatro.call.StreamCall
import com.sysatro.call.StringCall

class GetRequest private constructor(builder: GetBuilder) : BoxRequest(builder) {

    /**
     * Runs after the base constructor has been given the same builder, so these cache values come
     * from the builder.
     */
    init {
        cacheL = builder.cacheL
        storeCache = builder.storeCache
        maxAgeSeconds = builder.maxAgeSeconds
        cacheFreshSeconds = builder.cacheFreshSeconds
        maxStaleSeconds = builder.maxStaleSeconds

    }

    internal class GetBuilder : Builder {

        var cacheL: String? = null
            internal set

        var storeCache = false
            internal set

        // Only calls that can consume a GET response are kept
        override var successCall: Call? = null
            set(value) {
                // Assigning an unlisted call type stores null and drops any call set before.
                field = when (value) {
                    is StringCall,
                    is JsonCall<*>,
                    is BytesCall,
                    is StreamCall,
                    is ResponseCall -> value
                    else -> null
                }
            }

        // Anything other than GET or HEAD falls back to GET
        override var method: HttpMethod = HttpMethod.GET
            set(value) {
                // For example, setting POST stores GET.
                field = when (value) {
                    HttpMethod.GET, HttpMethod.HEAD -> value
                    else -> HttpMethod.GET
                }
            }

        /**
         * All three age settings start at -1 unless they are set or copied from a request.
         */
        internal var maxAgeSeconds = -1
        internal var cacheFreshSeconds = -1
        internal var maxStaleSeconds = -1

        internal constructor() : super() {
            // Only this no-argument constructor sets the busy task type to LIGHT.
            busyBuilder.taskType(BusyTask.TaskType.LIGHT)
        }

        /**
         * Copies the request's cache fields as well, so a rebuilt request keeps its cache
         * settings.
         */
        internal constructor(request: BoxRequest, contain: Boolean) : super(request, contain) {
            this.cacheL = request.cacheL
            this.storeCache = request.storeCache
            this.maxAgeSeconds = request.maxAgeSeconds
            this.cacheFreshSeconds = request.cacheFreshSeconds
            this.maxStaleSeconds = request.maxStaleSeconds
        }

        fun build() = GetRequest(this)
    }
}
