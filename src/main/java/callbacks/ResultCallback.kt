package callbacks

import androidx.activity.result.ActivityResultCallback
import core.AppServices

class ResultCallback(private val id: Int) : ActivityResultCallback<Boolean> {
    override fun onActivityResult(result: Boolean) {
        when (id) {
            // 通知の許可は一度だけ求める
            28 -> AppServices.preferences().notificationPermissionRequested = true
        }
    }
}
