/*
 * Collects share settings through a chained builder and turns them into a ShareInfo. build returns
 * it, and doShare shows it straight away in a SharePop. The companion holds a builder factory and
 * two static values.
 */
package com.syrenor.spn.share

import android.content.Context
import android.graphics.Bitmap

class ShareConfig {
  class Builder constructor(
    private val context: Context
  ) {
    private var url: String? = null
    private var title: String? = null
    private var description: String? = null
    private var type: Int = 0
    private var shareApp: Boolean = false
    private var dataUrl: String? = null
    private var dataType: Int = 0
    private var shareBitmap: Bitmap? = null

    fun setUrl(url: String): Builder {
      this.url = url
      return this
    }

    fun setType(type: Int): Builder {
      this.type = type
      return this
    }

    fun setDescription(description: String): Builder {
      this.description = description
      return this
    }

    fun setTitle(title: String): Builder {
      this.title = title
      return this
    }

    /**
     * Passing null clears the bitmap but leaves dataType as an earlier call set it.
     */
    fun setBitmap(shareBitmap: Bitmap?): Builder {
      shareBitmap?.let {
        // bitmap data type
        this.dataType = 1003
      }
      this.shareBitmap = shareBitmap
      return this
    }

    fun setShareApp(shareApp: Boolean): Builder {
      this.shareApp = shareApp
      return this
    }

    /**
     * Copies every builder field into a fresh ShareInfo, so each call yields a separate object
     * that later setter calls on the builder do not affect.
     */
    fun build(): ShareInfo {
      val shareInfo = ShareInfo()
      shareInfo.setTitle(this.title)
      shareInfo.setUrl(this.url)
      shareInfo.setDescription(this.description)
      shareInfo.setShareApp(this.shareApp)
      shareInfo.setDataUrl(this.dataUrl)
      shareInfo.setType(this.type)
      shareInfo.setDataType(this.dataType)
      shareInfo.setBitmap(this.shareBitmap)
      return shareInfo
    }

    /**
     * Uses the context given to the builder, since SharePop is created from it.
     */
    fun doShare() {
      val shareInfo = this.build()
      val sharePop = SharePop(context, shareInfo)
      sharePop.show()
    }
  }

  companion object {
    fun getBuilder(context: Context): Builder {
      return Builder(context)
    }

    val mfilter = arrayOf(
        "com.tencent.pengyouquan", "com.tencent.mm",
        "com.qzone", "com.tencent.mobileqq",
        "com.sina.weibo"
    )

    @JvmField
    var deleteFilePath: String = ""
  }

}
