package web

import android.view.KeyEvent
import android.view.View
import jp.weldaza.KIREIPASS.activities.WebViewActivity

class WebViewKeyListener(private val activity: WebViewActivity) : View.OnKeyListener {
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        val webView = activity.binding.webView
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN && webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }
}
