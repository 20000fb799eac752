package jp.weldaza.KIREIPASS

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.os.*
import android.os.Looper.getMainLooper
import android.provider.Settings
import android.view.*
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import api.AuthResponse
import com.google.android.material.tabs.TabLayout
import core.AppServices
import java.net.ServerSocket
import java.time.Duration
import jp.weldaza.KIREIPASS.activities.*
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import util.AuthInfoEvent
import util.Urls.START_URL
import web.WebViewKeyListener

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val auth = AuthResponse("t", "c", "u")

    private fun start(intent: Intent = Intent()) = buildActivity(WebViewActivity::class.java, intent).setup().get()

    private fun link(query: String) = shadowOf(buildActivity(UrlIntentActivity::class.java,
        Intent(Intent.ACTION_VIEW, Uri.parse("kireipass://open?$query"))).setup().get()).nextStartedActivity

    @Test
    fun launcherStart() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val activity = start(launcher)
        val splash = activity.binding.splashRelativeLayout
        assertEquals(View.VISIBLE, splash.visibility)
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.GONE, splash.visibility)
        assertEquals(START_URL, shadowOf(activity.binding.webView).lastLoadedUrl)

        val started = shadowOf(activity)
        val request = started.lastRequestedPermission
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions.single())
        started.nextStartedActivity // the permission request, started last
        val intent = started.nextStartedActivity
        assertEquals(WalkThroughActivity::class.java.name, intent.component!!.className)
        val walkThrough = buildActivity(WalkThroughActivity::class.java, intent).setup().get()
        assertEquals(3, walkThrough.viewPager.adapter!!.count)
        assertEquals(3, walkThrough.findViewById<TabLayout>(R.id.indicator).tabCount)
        walkThrough.findViewById<View>(R.id.start_button).performClick()
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10))
        assertTrue(walkThrough.isFinishing)
        assertEquals(listOf("event: app_open", "event: tutorial_begin", "event: tutorial_complete"),
            ShadowLog.getLogsForTag("AppSupport").map { it.msg }.filter { it.startsWith("event") })

        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        // Asked once, walked through once
        assertNull(shadowOf(start(launcher)).nextStartedActivity)
    }

    @Test
    fun webViewHandling() {
        val activity = start()
        val webView = activity.binding.webView
        val shadow = shadowOf(webView)
        val keys = WebViewKeyListener(activity)
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        assertFalse(keys.onKey(webView, back.keyCode, back))
        shadow.setCanGoBack(true)
        assertTrue(keys.onKey(webView, back.keyCode, back))
        assertEquals(1, shadow.goBackInvocations)

        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (refresh.get(activity.binding.swipeRefreshLayout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertEquals(1, shadow.reloadInvocations)
        activity.binding.swipeRefreshLayout.isRefreshing = true
        shadow.webViewClient.onPageFinished(webView, START_URL)
        assertFalse(activity.binding.swipeRefreshLayout.isRefreshing)
        assertTrue(activity.ready)

        assertFalse(shadow.webViewClient.shouldOverrideUrlLoading(webView, START_URL))
        assertTrue(shadow.webViewClient.shouldOverrideUrlLoading(webView, "tel:1"))
        assertEquals("tel:1", shadowOf(activity).nextStartedActivity.dataString)

        val window = webView.WebViewTransport()
        shadow.webChromeClient.onCreateWindow(webView, false, true, Message.obtain(Handler(getMainLooper()), 0, window))
        shadowOf(window.webView).webViewClient.shouldOverrideUrlLoading(window.webView, START_URL)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to START_URL, opened.action to opened.dataString)
    }

    @Test
    fun deepLinks() {
        val settings = buildActivity(NotificationSettingActivity::class.java, link("screen_id=NotificationSetting")).setup().get()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(settings).nextStartedActivity.action)
        assertTrue(settings.isFinishing)

        val webView = shadowOf(start().binding.webView)
        link("auth_info=%7B%22uid%22%3A1")
        assertNull(AppServices.preferences().authResponse)
        // As a web page sends it: in quotes, with \" inside
        val shown = link("auth_info=" + Uri.encode("\"" + auth.toJson().replace("\"", "\\\"") + "\""))
        assertEquals(auth, AppServices.preferences().authResponse)
        assertEquals("localStorage.setItem(\"auth\", JSON.stringify(${auth.toJson()}))", webView.lastEvaluatedJavascript)
        assertEquals(WebViewActivity::class.java.name, shown.component!!.className)

        assertEquals(START_URL, shadowOf(start(Intent(Intent.ACTION_VIEW, Uri.parse("http://a.b/")).putExtra("url", "http://a.b/")).binding.webView).lastLoadedUrl)
    }

    @Test
    fun appLinkSignsInThenGoesToOrderTicket() {
        val activity = start(Intent(Intent.ACTION_VIEW, Uri.parse("${START_URL}app?url=${START_URL}u")))
        shadowOf(activity).nextStartedActivityForResult // the permission request
        val request = shadowOf(activity).nextStartedActivityForResult
        val signIn = buildActivity(AuthWebViewActivity::class.java, request.intent).setup().get() // the url extra
        assertEquals("${START_URL}u", shadowOf(signIn.binding.webView).lastLoadedUrl)
        EventBus.getDefault().post(AuthInfoEvent(auth))
        assertEquals(RESULT_OK, shadowOf(signIn).resultCode)
        assertTrue(signIn.isFinishing)

        activity.binding.webView.loadUrl("${START_URL}shops/12")
        shadowOf(activity).receiveResult(request.intent, RESULT_OK, null)
        assertEquals(1, shadowOf(activity.binding.webView).reloadInvocations)
        assertEquals("${START_URL}shops/12/order-ticket", shadowOf(activity.binding.webView).lastLoadedUrl)
    }

    // Runs the logout answer once the request thread has posted it
    private fun logout(activity: WebViewActivity) {
        WebViewActivity.logout(activity)
        repeat(500) { if (shadowOf(getMainLooper()).isIdle) Thread.sleep(20) }
        shadowOf(getMainLooper()).idle()
    }

    @Test
    fun logoutSignsOutOnlyWhenTheServerAgrees() {
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty("api.url", "http://127.0.0.1:$port/")
        val activity = start()
        AppServices.preferences().authResponse = auth
        activity.getSharedPreferences("app", 0).edit().putString("deviceToken", "d").commit()
        val server = ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ApiServer.java", "$port").start()
        val output = server.inputStream.bufferedReader()
        output.readLine()
        logout(activity)
        val request = output.readLine()
        server.destroy()
        server.waitFor()
        assertEquals("200 {\"device_token\":\"d\"}", request)
        assertNull(AppServices.preferences().authResponse)
        assertEquals("localStorage.removeItem(\"auth\")", shadowOf(activity.binding.webView).lastEvaluatedJavascript)

        AppServices.preferences().authResponse = auth
        logout(activity) // the server is gone
        System.clearProperty("api.url")
        assertEquals(auth, AppServices.preferences().authResponse)
    }
}
