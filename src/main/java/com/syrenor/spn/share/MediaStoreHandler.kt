/*
 * Finds or creates MediaStore content URIs for a video or image file on disk, and asks for write
 * access to external storage. Both lookup methods follow one path. They return null if the file is
 * missing, then query the external collection for a row whose DATA column equals the path and
 * return that row's URI. They insert a new row built from the file and the given metadata only
 * when no row is found or the query throws. The permission request registers a result observer on
 * ActivityObservable before asking, then removes it once a matching result arrives.
 */
package com.syrenor.spn.share

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

import androidx.core.app.ActivityCompat

import com.syrenor.spn.activity.ActivityObservable
import com.sysatro.call.lifecycle
import com.sysatro.call.mainThread
import com.sysatro.chain.Flow
import com.sysatro.lifecycle.Lifecycle
import com.sysatro.observer.Observer

import java.io.File

object MediaStoreHandler {
  fun getVideoToMediaStoreUri(
    context: Context,
    filePath: String,
    fileName: String,
    mimeType: String,
    duration: Long
  ): Uri? {
    val file = File(filePath)
    if (!file.exists()) {
      return null
    }
    var cursor: Cursor? = null
    try {
      // Matching is by the exact path string in the DATA column, so the same file given by a
      // different path string is not matched here and falls through to the insert.
      cursor = context.contentResolver.query(
          MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
          arrayOf(MediaStore.Video.Media._ID),
          MediaStore.Video.Media.DATA + "=? ",
          arrayOf(filePath), null)
      cursor?.let {
        if (it.moveToFirst()) {
          val id = it.getInt(it.getColumnIndex(MediaStore.MediaColumns._ID))
          // The row id is appended to the collection URI, e.g. id 42 gives the video collection
          // URI followed by /42.
          return Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id)
        }
      }
    } catch (ignored: Exception) {
    } finally {
      if (cursor != null) {
        cursor.close()
      }
    }
    // Reached when the file has no row yet or the query threw; the exception is swallowed so the
    // insert is still tried.
    val values = ContentValues()
    val current = System.currentTimeMillis()
    values.put(MediaStore.Video.Media.TITLE, fileName)
    values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName)
    values.put(MediaStore.Video.Media.DATE_MODIFIED, current)
    values.put(MediaStore.Video.Media.DATE_ADDED, current)
    values.put(MediaStore.Video.Media.DATA, filePath)
    values.put(MediaStore.Video.Media.SIZE, file.length())
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      values.put(MediaStore.Video.Media.DURATION, duration)
    }

    // An empty mimeType leaves the column unset rather than storing an empty value.
    if (mimeType.isNotEmpty()) {
      values.put(MediaStore.Images.Media.MIME_TYPE, mimeType)
    }
    // Insert exceptions are printed and turned into a null return, so callers get null for a
    // missing file, a failed insert or a provider that returns null.
    try {
      return context.contentResolver.insert(
          MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values
      )
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return null
  }

  fun getImageToMediaStoreUri(
    context: Context,
    filePath: String,
    fileName: String,
    mimeType: String,
    width: Int,
    height: Int
  ): Uri? {
    val file = File(filePath)
    if (!file.exists()) {
      return null
    }
    var cursor: Cursor? = null
    try {
      cursor = context.contentResolver.query(
          MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
          arrayOf(MediaStore.Images.Media._ID),
          MediaStore.Images.Media.DATA + "=? ",
          arrayOf(filePath), null)
      cursor?.let {
        if (it.moveToFirst()) {
          val id = it.getInt(it.getColumnIndex(MediaStore.MediaColumns._ID))
          return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id)
        }
      }
    } catch (ignored: Exception) {
    } finally {
      if (cursor != null) {
        cursor.close()
      }
    }
    val values = ContentValues()
    val current = System.currentTimeMillis()
    values.put(MediaStore.Images.Media.TITLE, fileName)
    values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
    values.put(MediaStore.Images.Media.DATE_MODIFIED, current)
    values.put(MediaStore.Images.Media.DATE_ADDED, current)
    values.put(MediaStore.Images.Media.DATA, filePath)
    values.put(MediaStore.Images.Media.SIZE, file.length())

    // Zero or negative sizes are treated as unknown and not written.
    if (width > 0) {
      values.put(MediaStore.Images.Media.WIDTH, width)
    }
    if (height > 0) {
      values.put(MediaStore.Images.Media.HEIGHT, height)
    }
    if (mimeType.isNotEmpty()) {
      values.put(MediaStore.Images.Media.MIME_TYPE, mimeType)
    }
    try {
      return context.contentResolver.insert(
          MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
      )
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return null
  }


  fun requestExternalStorage(
    activity: Activity,
    callback: ((Boolean) -> Unit)?
  ) {
    // Set once registered, so the handler can unregister itself after the result arrives
    var observer: Observer<ActivityObservable.RequestPermissionsResult, Unit>? = null
    // Results with another request code, or with no grant results, are ignored and leave the
    // observer registered for the next result.
    val dispatcher = Observer { _: Flow<Unit>, result: ActivityObservable.RequestPermissionsResult ->
      if (result.requestCode == 3000 && result.grantResults.isNotEmpty()) {
        // Only index 0 is checked, which lines up with the single permission requested below.
        if (result.grantResults[0] != PackageManager.PERMISSION_GRANTED) {
          callback?.let { it.invoke(false) }
        } else {
          callback?.let { it.invoke(true) }
        }
        observer?.let { ActivityObservable.removeObserver(it) }
      }
    }

    // The wrapped observer, not dispatcher itself, is what gets added and later removed, so it is
    // stored in observer before the request starts.
    val lifeObserver = mainThread(dispatcher).lifecycle(Lifecycle().with(activity))
    ActivityObservable.addObserver(lifeObserver)
    observer = lifeObserver
    // The request code 3000 here must match the one the observer checks for.
    ActivityCompat.requestPermissions(
        activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 3000
    )
  }
}
