/*
 * Shows the onboarding pages in a swipeable pager with a tab-strip indicator. When created, the
 * activity logs "tutorial_begin" and sets the walkThroughShown preference. WebViewActivity checks
 * that flag, so it launches this screen only until the flag is set. Tapping the start button logs
 * "tutorial_complete" and finishes the activity after a short delay.
 */
package jp.weldaza.KIREIPASS.activities

import adapters.WalkThroughPagerAdapter
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.newrelic.agent.android.api.v2.TraceFieldInterface
import com.newrelic.agent.android.background.ApplicationStateMonitor
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.tracing.Trace
import com.newrelic.agent.android.tracing.TraceMachine
import core.AppServices
import jp.weldaza.KIREIPASS.R
import jp.weldaza.KIREIPASS.databinding.ActivityWalkThroughBinding
import shared.AppSupport

@Instrumented
class WalkThroughActivity : AppCompatActivity(), TraceFieldInterface {
    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var viewPager: ViewPager

    // Tracing is started explicitly in onCreate.
    override fun _nr_setTrace(trace: Trace?) {
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        TraceMachine.startTracing("WalkThroughActivity")
        try { TraceMachine.enterMethod(null, "WalkThroughActivity#onCreate", null) }
        catch (_nr_force_throw: NoSuchFieldError) { }; try {
        super.onCreate(savedInstanceState)

        val binding = ActivityWalkThroughBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.viewPager)
        viewPager.adapter = WalkThroughPagerAdapter(supportFragmentManager)

        val indicator: TabLayout = findViewById(R.id.indicator)
        // Passing false means the tabs are not rebuilt automatically when the adapter's data
        // changes.
        indicator.setupWithViewPager(viewPager, false)

        findViewById<View>(R.id.start_button).setOnClickListener {
            onStartButtonClick()
        }

        // チュートリアル開始
        AppSupport.logEvent("tutorial_begin")
        // The flag is set when the screen opens, not when the tutorial is completed, so leaving
        // with Back also counts as shown.
        AppServices.preferences().walkThroughShown = true
        } finally { TraceMachine.exitMethod() }
    }

    private fun onStartButtonClick() {
        // チュートリアル完了
        AppSupport.logEvent("tutorial_complete")

        // Handler() binds to the current thread's looper, which is the main thread here, so finish
        // runs about 10 ms later on the UI thread.
        Handler().postDelayed({
            finish()
        }, 10L)
    }

    override fun onStart() {
        super.onStart()

        // Reports foreground and background transitions to the monitoring agent; onStop reports
        // the matching stop.
        ApplicationStateMonitor.getInstance().activityStarted()
    }

    override fun onStop() {
        super.onStop()

        ApplicationStateMonitor.getInstance().activityStopped()
    }
}
