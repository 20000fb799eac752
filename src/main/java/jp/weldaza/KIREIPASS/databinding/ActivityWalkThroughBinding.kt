package jp.weldaza.KIREIPASS.databinding

import android.view.LayoutInflater
import android.view.View
import jp.weldaza.KIREIPASS.R

class ActivityWalkThroughBinding private constructor(val root: View) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = ActivityWalkThroughBinding(inflater.inflate(R.layout.activity_walk_through, null, false))
    }
}
