/*
 * Wraps the Sensors Analytics SDK singleton for login, event tracking, super properties and user
 * profile properties. The plain variants copy a map into a JSONObject unchanged. The WithProps and
 * WithUid variants first translate each key, and the event name, through TrackingEventNameMap, and
 * fall back to a lowercase pinyin spelling when no mapping exists.
 */
package com.welriza.app.util

import android.content.Context

import com.github.promeg.pinyinhelper.Pinyin
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

object SensorsTracker {

    fun login2(id: String) {
        SensorsDataAPI.sharedInstance().login(id)
    }

    fun trackEvent(evenName: String, map: HashMap<String, Any>?) {
        val jsonObject = JSONObject()
        if (map != null) {
            for ((key, value) in map) {
                jsonObject.put(key, value)
            }
        }
        SensorsDataAPI.sharedInstance().track(evenName, jsonObject)
    }

    fun trackEventByName(context: Context, evenName: String) {
        trackEventWithProps(context, evenName, null)
    }

    fun trackEventWithProps(context: Context, evenName: String, map: HashMap<String, Any>?) {
        val jsonObject = JSONObject()
        if (map != null) {
            for ((key, value) in map) {
                // Each property key is looked up in the name map; an unmapped key becomes its
                // concatenated pinyin from toPinyin2.
                var enthKey = TrackingEventNameMap.INSTANCE.getEventNames()[key]
                if (enthKey == null) {
                    enthKey = toPinyin2(key)
                }
                jsonObject.put(enthKey, value)
            }
        }
        // The untranslated event name is kept as the Alias property, so the original text survives
        // the renaming below.
        jsonObject.put("Alias", evenName)
        var enthEvenName = TrackingEventNameMap.INSTANCE.getEventNames()[evenName]
        if (enthEvenName == null) {
            enthEvenName = toPinyin2(evenName)
        }
        SensorsDataAPI.sharedInstance().track(enthEvenName, jsonObject)
    }

    /**
     * Super properties are attached by the SDK to events tracked later; a null map registers an
     * empty object.
     */
    fun registerSuperProperties2(map: HashMap<String, Any>?) {
        val jsonObject = JSONObject()
        if (map != null) {
            for ((key, value) in map) {
                jsonObject.put(key, value)
            }
        }
        SensorsDataAPI.sharedInstance().registerSuperProperties(jsonObject)
    }

    /**
     * Here the map is non-null and keys are sent exactly as given, with no name-map translation.
     */
    @Throws(JSONException::class)
    fun profileSet2(map: HashMap<String, Any>) {
        val jsonObject = JSONObject()
        for ((key, value) in map) {
            jsonObject.put(key, value)
        }
        SensorsDataAPI.sharedInstance().profileSet(jsonObject)
    }

    /**
     * Neither context nor uid is passed to the SDK; keys are translated the same way as event
     * properties before profileSet.
     */
    fun profileSetWithUid(context: Context, uid: String, map: HashMap<String, Any>) {
        val jsonObject = JSONObject()
        for ((key, value) in map) {
            var enthKey = TrackingEventNameMap.INSTANCE.getEventNames()[key]
            if (enthKey == null) {
                enthKey = toPinyin2(key)
            }
            jsonObject.put(enthKey, value)
        }
        SensorsDataAPI.sharedInstance().profileSet(jsonObject)
    }

    /**
     * Converts character by character, concatenating with no separator, each result lowercased in
     * the root locale.
     */
    private fun toPinyin2(src: String): String {
        val sb = StringBuilder()

        sb.setLength(0)

        for (i in src.indices) {
            sb.append(Pinyin.toPinyin(src[i]).lowercase(Locale.ROOT).trim())
        }
        return sb.toString()
    }

}
