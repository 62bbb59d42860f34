/*
 * Declares a BitmapRequest subclass with a protected constructor and no members of its own.
 */
package com.sysatro.box

@Suppress("CAST_NEVER_SUCCEEDS")
class BitmapsRequest protected constructor() : BitmapRequest(null as BitmapRequest.BitmapBuilder) {

}
