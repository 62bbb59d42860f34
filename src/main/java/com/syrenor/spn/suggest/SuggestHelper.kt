/*
 * Fetches search suggestions for a typed word from a remote completion endpoint and returns them
 * as a list of models. querySug builds a GET request and sends it through Box. Both the success
 * and failure callbacks switch to the main thread before calling the caller's callback. The caller
 * gets an empty list on failure, an empty body, malformed JSON or a response that does not echo
 * the word.
 */
package com.syrenor.spn.suggest

import com.syrenor.spn.UrlUtils
import com.sysatro.box.Box
import com.sysatro.box.GetRequest
import com.sysatro.call.FailedCall
import com.sysatro.call.StringCall
import com.sysatro.call.mainThread
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONException

object SuggestHelper {
    fun querySug(word: String, localFinishCall: ((List<SuggestModel>) -> Unit)) {
        val searchUrl = "https://www.google.com/complete/search?client=chrome&q=%1\$s"

        val builder = GetRequest.GetBuilder().also {
            // The word is trimmed and URL-encoded before it is put into the %1$s slot, so spaces
            // and symbols survive in the query string.
            it.url = String.format(searchUrl, URLEncoder.encode(word.trim()))
            it.successCall = StringCall { s ->
                val list = ArrayList<SuggestModel>()
                val json = s.content
                if (json.isNotEmpty()) {
                    // Malformed JSON becomes an empty array, so the shape check below fails and an
                    // empty list is returned instead of an exception.
                    val response = try { JSONArray(json) } catch (e: JSONException) { JSONArray() }
                    var suggestArr: JSONArray? = null
                    // The response must have at least three elements: first the query string equal
                    // to word as passed, second an array. For example, ["cat",["cats","cat
                    // food"],[]] gives two Cloud models titled "cats" and "cat food".
                    if (response.length() > 2 && response.get(0) is String && response.getString(0) == word && response.get(1) is JSONArray) {
                        suggestArr = response.getJSONArray(1)
                    }
                    suggestArr?.let {
                        for (i in 0 until it.length()) {
                            val suggestValue = it.getString(i)
                            val url = UrlUtils.removeHttpOrHttps(suggestValue)
                            // The processed value goes into title, and url keeps its default.
                            val model = SuggestModel().apply {
                                title = url
                                sourceType = SuggestModel.SourceType.Cloud
                            }
                            list.add(model)
                        }
                    }
                }
                // Runs once per successful response, even when the list is empty.
                localFinishCall(list)
            }.mainThread()
            it.failedCall = FailedCall { _ ->
                localFinishCall(ArrayList())
            }.mainThread()
        }
        Box.get(builder.build())
    }
}
