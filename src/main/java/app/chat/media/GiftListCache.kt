package app.chat.media

import android.content.Context
import com.android.volley.Request
import com.android.volley.Response
import com.google.firebase.crashlytics.FirebaseCrashlytics
import mobi.valremex.pojos.GiftItem
import network.ApiClient2
import network.ApiRequests
import org.json.JSONArray
import org.json.JSONObject
import parsers.GiftItemParser

/**
 * The gift catalogue, preloaded from the backend and kept in memory and in a preferences copy, so
 * a new process has the last list at once. Gifts keep the server's order; giftMap finds a gift by
 * its type.
 */
class GiftListCache private constructor(context: Context) {

    private val prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** Null until a list was read from the copy or the server. */
    var giftList: List<GiftItem>? = null
        private set

    val giftMap = HashMap<String, GiftItem>()

    /** The coin balance last copied from the video chat config. */
    var coins: Int = 0
        private set

    private var requestRunning = false

    val isLoaded: Boolean
        get() = giftList != null

    val gifts: List<GiftItem>?
        get() = giftList

    fun hasGifts(): Boolean = !giftList.isNullOrEmpty()

    fun cachedGifts(): List<GiftItem>? = giftList

    fun updateCoins(coins: Int) {
        this.coins = coins
    }

    /**
     * Asks the server for the current list; at most one request runs at a time. A failed request
     * keeps the list held so far.
     */
    fun refresh() {
        if (requestRunning) return
        requestRunning = true
        ApiClient2.getInstance().request(
            Request.Method.GET, PATH, null,
            object : ApiRequests.ResponseListener2<JSONObject> {
                override fun onResponse(response: JSONObject, fromCache: Boolean, unchanged: Boolean) {
                    requestRunning = false
                    val array = response.optJSONArray(KEY_GIFTS) ?: return
                    prefs.edit().putString(KEY_GIFTS, array.toString()).apply()
                    applyList(array)
                }
            },
            Response.ErrorListener { error ->
                requestRunning = false
                FirebaseCrashlytics.getInstance().log("gift list: $error")
            }
        )
    }

    private fun readCopy() {
        val stored = prefs.getString(KEY_GIFTS, null) ?: return
        try {
            applyList(JSONArray(stored))
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun applyList(array: JSONArray) {
        val parser = GiftItemParser()
        val list = ArrayList<GiftItem>()
        val map = HashMap<String, GiftItem>()
        for (i in 0 until array.length()) {
            val json = array.optJSONObject(i) ?: continue
            val item = parser.parse(json)
            list.add(item)
            item.type?.let { map[it] = item }
        }
        giftMap.clear()
        giftMap.putAll(map)
        giftList = list
    }

    companion object {
        const val PATH = "gift/list"
        const val KEY_GIFTS = "gifts"
        const val PREFS_NAME = "GiftListCache"

        private var instance: GiftListCache? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): GiftListCache {
            return instance ?: GiftListCache(context).also { instance = it }
        }

        /**
         * Takes the stored copy first, then asks the server.
         */
        @JvmStatic
        fun load(context: Context) {
            val cache = getInstance(context)
            if (cache.giftList == null) {
                cache.readCopy()
            }
            cache.refresh()
        }

        @JvmStatic
        fun fetch(context: Context) {
            load(context)
        }

        /**
         * Forgets the list, in memory and on disk, e.g. when the session ends.
         */
        @JvmStatic
        @Synchronized
        fun clear(context: Context) {
            context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply()
            instance = null
        }
    }
}
