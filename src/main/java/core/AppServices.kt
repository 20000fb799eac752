package core

import android.content.Context
import android.os.Handler
import android.os.Looper
import api.Endpoint
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread
import org.json.JSONObject
import requests.RequestDefaults
import shared.ActivityCallback
import shared.AppSupport
import util.Urls

object AppServices {
    fun preferences() = Preferences(AppSupport.appContext().getSharedPreferences("app", Context.MODE_PRIVATE))

    // Off the main thread; the answer comes back on it (status 0: the server can't be reached)
    fun request(endpoint: Endpoint, params: Map<String, Any?>, defaults: RequestDefaults, callback: ActivityCallback) {
        val auth = preferences().authResponse
        val mainHandler = Handler(Looper.getMainLooper())

        thread {
            val answer = try {
                with(URL(Urls.API_URL + endpoint.path).openConnection() as HttpURLConnection) {
                    requestMethod = endpoint.method
                    connectTimeout = defaults.timeoutMillis
                    readTimeout = defaults.timeoutMillis
                    setRequestProperty("Content-Type", "application/json")
                    if (auth !== null) {
                        setRequestProperty("access-token", auth.authToken)
                        setRequestProperty("client", auth.clientId)
                        setRequestProperty("uid", auth.uid)
                    }
                    doOutput = true
                    outputStream.use { it.write(JSONObject(params).toString().toByteArray()) }
                    responseCode to (errorStream ?: inputStream).bufferedReader().use { it.readText() }
                }
            } catch (e: IOException) {
                0 to e.toString()
            }
            mainHandler.post { callback.onResponse(answer.first, answer.second) }
        }
    }
}
