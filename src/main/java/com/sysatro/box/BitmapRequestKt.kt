/*
 * Gives a builder a function that makes the bitmap from the argument o, and builds a MAKE-scheme
 * url from o when no url is set yet.
 */
package com.sysatro.box

import android.graphics.Bitmap

@Suppress("UNCHECKED_CAST")
fun <T: BitmapRequest.BitmapBuilder, P> T.maker(o: P, block: (P) -> Bitmap?): T {
    makerParam = o
    this.maker = block as (Any?) -> Any?
    if (url == null) {
        url = BoxRequest.Scheme.MAKE.wrap(o.toString())
    }
    return this
}
