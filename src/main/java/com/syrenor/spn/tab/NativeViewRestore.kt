/*
 * Factory that rebuilds a native node's view from its saved bundle.
 */
package com.syrenor.spn.tab

import android.os.Bundle

interface NativeViewRestore{
    fun createNativeView(data: Bundle): NodeViewDelegate
}
