package core

import android.content.SharedPreferences
import api.AuthResponse

class Preferences(private val prefs: SharedPreferences) {
    var authResponse: AuthResponse?
        get() = prefs.getString("authResponse", null)?.let { AuthResponse.fromJson(it) }
        set(value) = prefs.edit().putString("authResponse", value?.toJson()).apply()

    val deviceToken: String?
        get() = prefs.getString("deviceToken", null)

    var notificationPermissionRequested: Boolean
        get() = prefs.getBoolean("notificationPermissionRequested", false)
        set(value) = prefs.edit().putBoolean("notificationPermissionRequested", value).apply()

    var walkThroughShown: Boolean
        get() = prefs.getBoolean("walkThroughShown", false)
        set(value) = prefs.edit().putBoolean("walkThroughShown", value).apply()
}
