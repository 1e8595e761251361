package org.dalteza.android.phone2.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.ads.AdView
import org.dalteza.android.phone2.R
import org.dalteza.android.phone2.util.AppUtil

/**
 * Init screen showing a toolbar and an ad.
 */
class Init : AppCompatActivity() {

    private var adView: AdView? = null

    private fun setupToolbar() {
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        val supportActionBar = supportActionBar!!
        // An empty title keeps the toolbar from showing the app label.
        supportActionBar.title = ""
    }

    /**
     * Setup the activity.
     *
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.init)
        setupToolbar()

        adView = AppUtil.loadAdView(this)
    }

    /**
     * Activity destroyed, destroy the ad.
     */
    override fun onDestroy() {
        // adView is nullable, so every ad call is guarded. The ad is released before the activity
        // finishes tearing down.
        if (adView != null) {
            adView!!.destroy()
        }
        super.onDestroy()
    }

    /**
     * Pause the activity, pause the ad.
     */
    override fun onPause() {
        // The ad is paused before super.onPause and resumed after super.onResume, so it runs only
        // while the activity is resumed.
        if (adView != null) {
            adView!!.pause()
        }
        super.onPause()
    }

    /**
     * Resume the activity, resume the ad.
     */
    override fun onResume() {
        super.onResume()
        if (adView != null) {
            adView!!.resume()
        }
    }
}
