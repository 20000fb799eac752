/*
 * Hosts the app's main WebView. onCreate inflates the layout and routes the launch intent through
 * onNewIntent. onNewIntent shows the splash and the first-run walkthrough for launcher intents. It
 * picks the URL to load from a "url" extra or a deep link, then calls setupWebView, which
 * configures the view and loads that URL. An EventBus subscription copies auth values posted by
 * UrlIntentActivity into the page's localStorage. Results for request codes 101 and 102 reload the
 * page. On Android 13+, a notification permission request is made once, guarded by a preference
 * flag.
 */
package jp.weldaza.KIREIPASS.activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.CookieManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import api.Endpoint
import callbacks.ResultCallback
import com.newrelic.agent.android.api.v2.TraceFieldInterface
import com.newrelic.agent.android.background.ApplicationStateMonitor
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.tracing.Trace
import com.newrelic.agent.android.tracing.TraceMachine
import core.AppServices
import java.util.regex.Pattern
import jp.weldaza.KIREIPASS.R
import jp.weldaza.KIREIPASS.databinding.ActivityWebViewBinding
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import params.QueryParams
import requests.RequestDefaults
import shared.ActivityCallback
import shared.AppSupport
import util.AuthInfoEvent
import util.LinkChecker
import util.Urls
import web.AppWebChromeClient
import web.AppWebViewClient
import web.WebViewKeyListener

@Instrumented
open class WebViewActivity : AppCompatActivity(), TraceFieldInterface {
    /**
     * Set in onCreate before onNewIntent runs; every method that touches the WebView depends on
     * it.
     */
    lateinit var binding: ActivityWebViewBinding
    @JvmField
    var url: String = Urls.START_URL
    @JvmField
    var ready = false
    @JvmField
    var permissionPending = false

    companion object {
        @JvmStatic
        fun normalizeAuth(auth: String): String {
            val quotation = "\""
            val escapedQuotation = "\\\""

            // 文字列の前後にダブルクオーテーションがついているときは除去
            var result = auth.removeSuffix(quotation)
            result = result.removePrefix(quotation)

            // エスケープされているダブルクオーテーションを除去
            result = result.replace(escapedQuotation, quotation)

            return String(result.toByteArray(Charsets.UTF_8), Charsets.UTF_8)
        }

        @JvmStatic
        fun logout(activity: WebViewActivity) {
            // Does nothing when no auth response is stored.
            if (AppServices.preferences().authResponse === null) { return }

            val deviceToken = AppServices.preferences().deviceToken

            // The logout result is handled by ActivityCallback with the given activity.
            AppServices.request(Endpoint.UsersLogout, mapOf("device_token" to deviceToken), RequestDefaults.DEFAULT, ActivityCallback(5, activity))
        }
    }

    // Tracing is started explicitly in onCreate.
    override fun _nr_setTrace(trace: Trace?) {
    }

    @SuppressLint("SetJavaScriptEnabled")
    open fun setupWebView() {
        binding.webView.settings.javaScriptEnabled = true
        binding.webView.settings.builtInZoomControls = true
        binding.webView.settings.displayZoomControls = false
        binding.webView.settings.domStorageEnabled = true
        binding.webView.settings.allowFileAccess = true
        binding.webView.settings.allowContentAccess = true
        binding.webView.settings.allowFileAccessFromFileURLs = false
        binding.webView.settings.javaScriptCanOpenWindowsAutomatically = true
        binding.webView.settings.databaseEnabled = true
        binding.webView.settings.loadsImagesAutomatically = true
        binding.webView.settings.setLoadWithOverviewMode(true)
        binding.webView.settings.setUseWideViewPort(true)

        binding.webView.isFocusableInTouchMode = true
        // Call a new window from JS open window
        binding.webView.settings.setSupportMultipleWindows(true)
        // Set webview zoom
        binding.webView.settings.setSupportZoom(true)
        // Set android_app user-agent
        binding.webView.settings.userAgentString = binding.webView.settings.userAgentString + " Kireipass_Android/1.3.1"

        binding.webView.setOnKeyListener(WebViewKeyListener(this))
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(binding.webView, true)
        // WebViewClient
        binding.webView.webViewClient = AppWebViewClient(this)
        // WebChromeClient
        binding.webView.webChromeClient = AppWebChromeClient(this)

        // SwipeRefreshLayout
        binding.swipeRefreshLayout.setOnRefreshListener { binding.webView.reload() }
        binding.webView.loadUrl(url)
    }

    final override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 101 clears the pending-permission flag.
        if (requestCode == 101) {
            permissionPending = false
        }

        // Example: after a successful 102 result on a page whose path matches the last pattern in
        // url_patterns, the URL gets "/order-ticket" appended and loads. That load replaces the
        // reload started just before it.
        if (requestCode == 101 || requestCode == 102) {
            if (resultCode == RESULT_OK) {
                binding.webView.reload()

                val urlPattern = Pattern.compile(resources.getStringArray(
                    R.array.url_patterns)
                    .last())

                val path = Uri.parse(binding.webView.url).path

                if (path != null && urlPattern.matcher(path).matches()) {
                    binding.webView.loadUrl("${binding.webView.url}/order-ticket")
                }
            }
        }
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        TraceMachine.startTracing("WebViewActivity")
        try { TraceMachine.enterMethod(null, "WebViewActivity#onCreate", null) }
        catch (_nr_force_throw: NoSuchFieldError) { }; try {
        super.onCreate(savedInstanceState)

        binding = ActivityWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Routing and the first page load happen before this activity subscribes to EventBus.
        onNewIntent(intent)
        EventBus.getDefault().register(this)

        // Android 13以上でかつプッシュ通知が許可されていない場合パーミッションを要求する
        var isPermissionRequired = false

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The preference flag is only read here, so the request repeats on each onCreate until
            // other code sets it.
            if (ContextCompat.checkSelfPermission(AppSupport.appContext(), Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED && !AppServices.preferences().notificationPermissionRequested) {
                isPermissionRequired = true
            }
        }

        if (isPermissionRequired) {
            // AndroidX requires result launchers to be registered before the activity reaches
            // STARTED, which onCreate satisfies.
            val requestPermissionLauncher =
                registerForActivityResult(ActivityResultContracts.RequestPermission(), ResultCallback(28))

            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
        } finally { TraceMachine.exitMethod() }
    }

    final override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate so the destroyed activity stops receiving
        // events.
        EventBus.getDefault().unregister(this)
    }

    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        if (intent == null) { return }

        // Only launcher-style intents (MAIN action with the LAUNCHER category) show the 2-second
        // splash and count an app_open.
        if (intent.action == Intent.ACTION_MAIN && intent.categories !== null && !intent.categories.isEmpty() && intent.categories.contains(Intent.CATEGORY_LAUNCHER)) {
            // スプラッシュ画面を表示
            binding.splashRelativeLayout.visibility = View.VISIBLE

            AppSupport.logEvent("app_open")

            // 各画面の閲覧回数計測
            AppSupport.tracker().trackScreen("launch-screen")

            // 2秒スプラッシュ画面を表示
            Handler().postDelayed({
                // 2秒後にスプラッシュ画面を非表示
                binding.splashRelativeLayout.visibility = View.GONE
            }, 2000)

            // WalkThroughActivity sets this flag itself, so the walkthrough appears only until it
            // has been opened once.
            if (!AppServices.preferences().walkThroughShown) {
                // オンボーディングを表示
                startActivity(Intent(this@WebViewActivity, WalkThroughActivity::class.java))
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }
        }

        // A "url" extra is used only when it is non-empty and LinkChecker accepts it as an app
        // link.
        if (intent.getStringExtra("url") != null && !intent.getStringExtra("url")!!.isEmpty() && LinkChecker.isAppLink(Uri.parse(intent.getStringExtra("url")))) {
            url = intent.getStringExtra("url")!!
        }

        // Checked after the extra, so a valid deep link takes precedence over the "url" extra.
        val deepLinkUri = intent.dataString
        if (deepLinkUri !== null && LinkChecker.isAppLink(Uri.parse(deepLinkUri))) {
            url = deepLinkUri
            val data = Uri.parse(deepLinkUri)

            // For the /app path, an http(s) Url parameter opens in AuthWebViewActivity under
            // request code 102. This WebView still loads the deep link itself.
            if (data.path == "/app") {
                val url = data.getQueryParameter(QueryParams.key("Url"))

                if (url !== null && isWebUrl(url)) {
                    val intent  = Intent(this, AuthWebViewActivity::class.java)
                        .putExtra("url", url)

                    startActivityForResult(intent, 102)
                }
            }
        }

        setupWebView()
    }

    private fun isWebUrl(value: String): Boolean {
        val scheme = Uri.parse(value).scheme ?: return false
        return scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true)
    }

    final override fun onPause() {
        super.onPause()

        // Forwards the pause so the WebView suspends its own processing along with the activity.
        binding.webView.onPause()
    }

    final override fun onResume() {
        super.onResume()

        binding.webView.onResume()
    }

    /**
     * Receives events on the posting thread (EventBus default). It runs only while this activity
     * is registered, between onCreate and onDestroy.
     */
    @Subscribe
    fun setAuthInfoOfWebViewLocalStorageEvent(event: AuthInfoEvent) {
        // Values are quoted as JSON strings so they cannot break out of the script
        val auth = String.format("{\"auth_token\":%s,\"client_id\":%s,\"uid\":%s}",
            JSONObject.quote(event.authResponse.authToken.toString()),
            JSONObject.quote(event.authResponse.clientId.toString()),
            JSONObject.quote(event.authResponse.uid.toString()))
        // Stores the object under the "auth" key as a JSON string. The null callback discards the
        // script's result.
        binding.webView.evaluateJavascript(String.format("localStorage.setItem(\"auth\", JSON.stringify(%s))", auth), null)
    }

    final override fun onStart() {
        super.onStart()

        // Keeps the monitoring agent's foreground and background state in step with this activity.
        ApplicationStateMonitor.getInstance().activityStarted()
    }

    final override fun onStop() {
        super.onStop()

        ApplicationStateMonitor.getInstance().activityStopped()
    }
}
