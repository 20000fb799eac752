/*
 * Routes an incoming URL intent to a screen, then closes itself without showing any UI. onCreate
 * passes the launch intent to onNewIntent and calls finish. If the URI's ScreenId query parameter
 * is "NotificationSetting", NotificationSettingActivity opens. Otherwise WebViewActivity opens,
 * and any AuthInfo parameter is first saved. The stored auth response is then posted on EventBus
 * as an AuthInfoEvent.
 */
package jp.weldaza.KIREIPASS.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.newrelic.agent.android.api.v2.TraceFieldInterface
import com.newrelic.agent.android.background.ApplicationStateMonitor
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.tracing.Trace
import com.newrelic.agent.android.tracing.TraceMachine
import core.AppServices
import org.greenrobot.eventbus.EventBus
import params.QueryParams
import shared.AppSupport
import util.AuthInfoEvent

@Instrumented
class UrlIntentActivity : AppCompatActivity(), TraceFieldInterface {
    // Tracing is started explicitly in onCreate.
    override fun _nr_setTrace(trace: Trace?) {
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        TraceMachine.startTracing("UrlIntentActivity")
        try { TraceMachine.enterMethod(null, "UrlIntentActivity#onCreate", null) }
        catch (_nr_force_throw: NoSuchFieldError) { }; try {
        super.onCreate(savedInstanceState)

        // The launch intent goes through the same routing as intents that arrive later.
        onNewIntent(intent)
        // Finishing right after starting the target keeps this pass-through activity off the back
        // stack.
        finish()
        } finally { TraceMachine.exitMethod() }
    }

    public override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent === null) { return }

        val data = intent.data

        var newIntent = Intent(this, WebViewActivity::class.java)

        if (data !== null) {
            // Example: ?ScreenId=NotificationSetting opens the settings screen, and any AuthInfo
            // in the same URI is ignored.
            if (data.getQueryParameter(QueryParams.key("ScreenId")) !== null && data.getQueryParameter(QueryParams.key("ScreenId")) == "NotificationSetting") {
                // アプリ内お知らせ-通知設定
                newIntent = Intent (this, NotificationSettingActivity::class.java)
            } else {
                val authInfo = data.getQueryParameter(QueryParams.key("AuthInfo"))

                if (authInfo !== null) {
                    AppSupport.saveAuthInfo(authInfo)
                    // The response is read back from preferences after saving, so no event is
                    // posted if nothing ends up stored.
                    val info = AppServices.preferences().authResponse
                    if (info !== null) {
                        // WebViewActivity subscribes to this event and copies the values into its
                        // localStorage.
                        EventBus.getDefault().post(AuthInfoEvent(info))
                    }
                }
            }
        }

        // With no data URI, WebViewActivity starts without extras and loads its default URL.
        startActivity(newIntent)
    }

    override fun onStart() {
        super.onStart()

        ApplicationStateMonitor.getInstance().activityStarted()
    }
    override fun onStop() {
        super.onStop()

        ApplicationStateMonitor.getInstance().activityStopped()
    }
}
