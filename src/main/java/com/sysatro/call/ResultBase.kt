/*
 * Base for the Result classes, giving them shared headers and from fields.
 */
package com.sysatro.call

import com.sysatro.box.BoxRequest
import okhttp3.Headers

abstract class ResultBase {
    abstract val headers: Headers?
    abstract val from: BoxRequest.ResultFrom?
}
