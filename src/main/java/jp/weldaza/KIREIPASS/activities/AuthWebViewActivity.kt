package jp.weldaza.KIREIPASS.activities

import org.greenrobot.eventbus.Subscribe
import util.AuthInfoEvent

// Shows the "url" extra; once signed in, the opener (request 102) reloads
class AuthWebViewActivity : WebViewActivity() {
    @Subscribe
    fun finishOnAuthInfoEvent(event: AuthInfoEvent) {
        setResult(RESULT_OK)
        finish()
    }
}
