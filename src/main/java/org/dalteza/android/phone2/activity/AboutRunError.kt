/*
 * Runs a drawer-based screen with a data-bound layout, toolbar, navigation drawer and ad banner.
 * Drawer items open other activities, and some of them first ask for the contacts permission or
 * for device-credential confirmation. Those answers come back through onRequestPermissionsResult
 * and onActivityResult, which match the request codes in the companion object and then open the
 * same screens directly. The AdView is paused, resumed and destroyed along with the activity's
 * lifecycle. onStart passes the activity to RateThisApp each time it becomes visible.
 */
package org.dalteza.android.phone2.activity

import android.Manifest
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.PermissionChecker
import androidx.databinding.DataBindingUtil
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.gms.ads.AdView
import com.google.android.material.navigation.NavigationView
import org.dalteza.android.common.lib.AppUtils
import org.dalteza.android.phone2.R
import org.dalteza.android.phone2.binding.DrawerBinding
import org.dalteza.android.phone2.util.AppUtil
import java.util.Locale

class AboutRunError : AppCompatActivity() {
    /**
     * Null until onCreate assigns it from AppUtil.loadAdView. Each lifecycle hook checks for null
     * before using it.
     */
    private var adView: AdView? = null
    /**
     * Set in onCreate by DataBindingUtil. setupToolbar reads it with !!, so it must only run after
     * that assignment.
     */
    private var binding: DrawerBinding? = null
    lateinit var mDrawerLayout: DrawerLayout
    lateinit var mNavigationView: NavigationView
    lateinit var mToolBar: Toolbar
    /**
     * If READ_CONTACTS is already granted, NoticeAppScreen opens at once. Otherwise the system
     * asks the user, and the answer arrives in onRequestPermissionsResult under
     * PERMISSION_MY_CONTACT (102).
     */
    private fun checkContactsPermission() {
        val permission = PermissionChecker.checkSelfPermission(applicationContext,
                Manifest.permission.READ_CONTACTS)
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_CONTACTS), PERMISSION_MY_CONTACT)
        } else {
            startScreen(NoticeAppScreen::class.java)
        }
    }

    /**
     * Launches the given activity class with an explicit intent and no extras.
     */
    private fun startScreen(c: Class<*>) {
        val intent = Intent(this, c)
        startActivity(intent)
    }

    private fun setupToolbar() {
        mToolBar = findViewById<View>(R.id.toolbar) as Toolbar
        Log.i(TAG, "@*@@setupActionBar: mToolBar=${binding!!}")
        setSupportActionBar(mToolBar)
        // The click on this icon is handled in onCreate, where it opens the drawer.
        mToolBar.setNavigationIcon(R.drawable.btn_menu_left)
        supportActionBar!!.setTitle("")
    }

    /**
     * There are three routes. If Settings.isLockScreen is false, or the device is below Lollipop,
     * history opens directly. On Marshmallow or later with no secure keyguard, it also opens
     * directly. Otherwise the user must confirm their device credential first, and history opens
     * only after onActivityResult sees RESULT_OK.
     */
    private fun checkLockAndOpenHistory() {
        if (Settings.isLockScreen(applicationContext) && AppUtils.isAtLeastLollipop()) {
            val myKeyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            // The Marshmallow check comes first because KeyguardManager.isKeyguardSecure exists
            // only from API 23.
            if (AppUtils.isAtLeastMarshmallow() && !myKeyguardManager.isKeyguardSecure) {
                // no security lock is registered, so open the history without confirmation
                startScreen(HistoryActivity::class.java)
                return
            }
            if (AppUtils.isAtLeastLollipop()) {
                // This intent is null when no secure lock is set, and then history opens directly.
                val intent: Intent? = myKeyguardManager.createConfirmDeviceCredentialIntent(
                        getString(R.string.lockscreen_title), getString(R.string.lockscreen_content))
                if (intent != null) {
                    // The result returns to onActivityResult with request code REQUEST_LOCK_SCREEN
                    // (10).
                    startActivityForResult(intent, REQUEST_LOCK_SCREEN)
                } else {
                    startScreen(HistoryActivity::class.java)
                }
            }
        } else {
            startScreen(HistoryActivity::class.java)
        }
    }

    override fun onActivityResult(reqCode: Int, resultCode: Int, data: Intent?) {
        Log.i(TAG, "@@@onActivityResult: reqCode=$reqCode")
        // Only a RESULT_OK for REQUEST_LOCK_SCREEN opens history. A cancelled confirmation or any
        // other code leaves the user on this screen.
        if (resultCode == RESULT_OK) {
            if (reqCode == REQUEST_LOCK_SCREEN) {
                startScreen(HistoryActivity::class.java)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestFeature must run before any content is set, or the framework throws, so it comes
        // before DataBindingUtil.setContentView.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        binding = DataBindingUtil.setContentView(this,R.layout.aboutrunerror)
        setupToolbar()
        // When Settings.isProDialogShown returns false, the dialog is shown on every creation. The
        // drawer's pro item shows it with true as the second argument instead.
        if (!Settings.isProDialogShown(applicationContext)) {
            AppUtil.showProDialog(this, false)
        }
        mDrawerLayout = findViewById<View>(R.id.drawer_layout) as DrawerLayout
        mToolBar = findViewById<View>(R.id.toolbar) as Toolbar
        mNavigationView = findViewById<View>(R.id.navigation_view) as NavigationView
        // The toolbar's navigation icon opens the drawer from the left edge.
        mToolBar.setNavigationOnClickListener { mDrawerLayout.openDrawer(Gravity.LEFT) }
        // Every branch closes the drawer afterward, and returning true marks the item as handled.
        mNavigationView.setNavigationItemSelectedListener { menuItem ->
            when (menuItem.itemId) {
                R.id.bmenu_invite -> checkContactsPermission()
                R.id.bmenu_copyright -> startScreen(About::class.java)
                R.id.bmenu_history -> checkLockAndOpenHistory()
                R.id.bmenu_howtouse -> {
                    startScreen(StartupScreen::class.java)
                    // Finishing here means Back from StartupScreen does not return to this
                    // activity.
                    finish()
                }
                R.id.bmenu_setting -> startScreen(Settings::class.java)
                R.id.bmenu_dreamproject -> {
                    val locale = Locale.getDefault()
                    val url: String
                    // The locale string is searched for "ja" anywhere in it. For example, "ja_JP"
                    // picks the first page and "en_US" picks the global one.
                    url = if (locale.toString().indexOf("ja") > -1) "https://www.company.example/blog/dream-project" else "https://www.company.example/blog/dream-project-global"
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
                R.id.bmenu_donation -> startScreen(PurchaseActivity::class.java)
                R.id.bmenu_pro -> AppUtil.showProDialog(this@AboutRunError, true)
            }
            mDrawerLayout.closeDrawers()
            true
        }
        // The ad loads last, after the layout and drawer are in place.
        adView = AppUtil.loadAdView(this)
    }

    public override fun onDestroy() {
        // The ad is destroyed before super.onDestroy so it is released while the activity still
        // exists.
        if (adView != null) {
            adView!!.destroy()
        }
        super.onDestroy()
    }

    override fun onPause() {
        if (adView != null) {
            adView!!.pause()
        }
        super.onPause()
    }

    override fun onRequestPermissionsResult(reqCode: Int, permissions: Array<out String?>, grantRes: IntArray) {
        super.onRequestPermissionsResult(reqCode, permissions, grantRes)
        if (reqCode == PERMISSION_MY_CONTACT) {
            // An empty result array, which happens when the request is interrupted, is treated the
            // same as a denial and shows the toast.
            if (grantRes.isEmpty() || grantRes[0] != PackageManager.PERMISSION_GRANTED) {
                AppUtils.showToast(getString(R.string.no_permission_address_error), Toast.LENGTH_SHORT, this)
            } else {
                startScreen(NoticeAppScreen::class.java)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (adView != null) {
            adView!!.resume()
        }
    }

    public override fun onStart() {
        super.onStart()
        // onStart lets the library update its stored launch data before showRateDialogIfNeeded
        // decides whether to show the rating dialog.
        com.kskkbys.rate.RateThisApp.onStart(this)
        com.kskkbys.rate.RateThisApp.showRateDialogIfNeeded(this)
    }

    public override fun onStop() {
        super.onStop()
    }

    /**
     * The two request codes differ, so each callback reacts only to its own request.
     */
    companion object {
        private const val TAG = "AboutRunError"
        private const val REQUEST_LOCK_SCREEN = 10
        private const val PERMISSION_MY_CONTACT = 102
    }
}
