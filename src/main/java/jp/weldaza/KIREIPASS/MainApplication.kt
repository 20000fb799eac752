package jp.weldaza.KIREIPASS

import android.app.Application
import shared.AppSupport

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()

        AppSupport.init(this)
    }
}
