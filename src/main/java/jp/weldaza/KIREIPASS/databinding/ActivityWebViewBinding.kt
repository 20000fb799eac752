package jp.weldaza.KIREIPASS.databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import jp.weldaza.KIREIPASS.R

class ActivityWebViewBinding private constructor(val root: View) {
    val swipeRefreshLayout: SwipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout)
    val webView: WebView = root.findViewById(R.id.webView)
    val splashRelativeLayout: RelativeLayout = root.findViewById(R.id.splashRelativeLayout)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = ActivityWebViewBinding(inflater.inflate(R.layout.activity_web_view, null, false))
    }
}
