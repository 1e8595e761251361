/*
 * Hosts the startup layout with a toolbar and footer, and forwards the activity lifecycle to an ad
 * view loaded in onCreate. setFullscreen, which StartupFragment calls on picture-in-picture
 * changes, switches the system bars together with the toolbar and footer.
 */
package org.dalteza.android.phone2.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NavUtils
import androidx.databinding.DataBindingUtil
import com.google.android.gms.ads.AdView
import org.dalteza.android.phone2.R
import org.dalteza.android.phone2.binding.BaseScreenBinding
import org.dalteza.android.phone2.util.AppUtil

/**
 * Covers the deprecated getDrawable(int) and systemUiVisibility calls.
 */
@Suppress("DEPRECATION")
class StartupScreen : AppCompatActivity() {
    private var adView: AdView? = null
    private var toolbar: Toolbar? = null
    private var footerLayout: LinearLayout? = null

    private fun setupToolbar() {
        // Must run after setContentView, since both views come from the inflated layout.
        toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        footerLayout = findViewById<View>(R.id.footerLayout) as LinearLayout

        setSupportActionBar(toolbar)
        // Blank title plus a custom up caret; the up press itself is handled in
        // onOptionsItemSelected.
        supportActionBar!!.title = ""
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(resources.getDrawable(R.drawable.icv_left_caret_white))
    }

    private fun setBarsVisible(visible: Boolean) {
        if(visible) {
            toolbar!!.visibility = View.VISIBLE
            footerLayout!!.visibility = View.VISIBLE
        } else {
            toolbar!!.visibility = View.GONE
            footerLayout!!.visibility = View.GONE
        }
    }

    fun setFullscreen(isFullscreen: Boolean) {
        val decorView = this.window.decorView
        if (isFullscreen) {
            // Immersive sticky hides the status and navigation bars, which reappear only briefly
            // on a swipe, and content is laid out behind them.
            decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        } else {
            // Keeps only the stable layout flag, which brings both system bars back.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }

        // The toolbar and footer always take the opposite of the fullscreen state.
        setBarsVisible(!isFullscreen)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        DataBindingUtil.setContentView<BaseScreenBinding>(this, org.dalteza.android.phone2.R.layout.startup)
        setupToolbar()

        // adView is nullable, so each lifecycle hook uses ?. and skips the call when no view came
        // back.
        adView = AppUtil.loadAdView(this)
    }

    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        // The ad is paused before the activity's own onPause and resumed after its onResume.
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == android.R.id.home) {
            // Goes to the parent activity declared in the manifest for this one.
            NavUtils.navigateUpFromSameTask(this)
            return true
        }

        return super.onOptionsItemSelected(item)
    }
}
