package web

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import jp.weldaza.KIREIPASS.activities.WebViewActivity

class AppWebViewClient(private val activity: WebViewActivity) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)

        activity.binding.swipeRefreshLayout.isRefreshing = false
        activity.ready = true
    }

    // tel:, mailto: などウェブ以外のリンクは他のアプリで開く
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        val uri = Uri.parse(url)
        if (uri.scheme == "http" || uri.scheme == "https") { return false }

        activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        return true
    }
}
