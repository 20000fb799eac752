package shared

import core.AppServices
import jp.weldaza.KIREIPASS.activities.WebViewActivity

class ActivityCallback(private val id: Int, private val activity: WebViewActivity) {
    fun onResponse(status: Int, body: String) {
        when (id) {
            // ログアウト
            5 -> if (status in 200..299) {
                AppServices.preferences().authResponse = null
                activity.binding.webView.evaluateJavascript("localStorage.removeItem(\"auth\")", null)
            }
        }
    }
}
