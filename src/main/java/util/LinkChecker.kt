package util

import android.net.Uri

object LinkChecker {
    fun isAppLink(uri: Uri): Boolean {
        return (uri.scheme == "http" || uri.scheme == "https") && uri.host == Uri.parse(Urls.START_URL).host
    }
}
