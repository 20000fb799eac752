package shared

import android.content.Context
import android.util.Log
import api.AuthResponse
import core.AppServices
import jp.weldaza.KIREIPASS.activities.WebViewActivity
import org.json.JSONException

object AppSupport {
    private const val TAG = "AppSupport"
    private lateinit var context: Context

    fun init(context: Context) {
        this.context = context
    }

    fun appContext() = context

    fun saveAuthInfo(json: String) {
        try {
            AppServices.preferences().authResponse = AuthResponse.fromJson(WebViewActivity.normalizeAuth(json))
        } catch (e: JSONException) {
            Log.w(TAG, "auth info not saved", e)
        }
    }

    // Analytics stand-in: events and screen views are logged
    fun logEvent(name: String) = Log.i(TAG, "event: $name")

    fun tracker() = ScreenTracker

    object ScreenTracker {
        fun trackScreen(name: String) = Log.i(TAG, "screen: $name")
    }
}
