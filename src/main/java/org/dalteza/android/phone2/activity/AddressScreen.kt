/*
 * Hosts the contact list and, on tablets, the detail pane, links the toolbar search view to the
 * list and turns a chosen contact into a call through PhoneScreen. Typing or submitting text
 * restarts the list fragment's filter loader, and submitting also sets the action bar title and
 * collapses the search view. onContactSelected fills AddressDetailFragment on tablets. On smaller
 * screens it asks for confirmation, then starts PhoneScreen and finishes. The ad view created in
 * onCreate follows onPause, onResume and onDestroy.
 */
package org.dalteza.android.phone2.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.view.MenuItemCompat
import com.google.android.gms.ads.AdView
import org.dalteza.android.common.lib.AppUtils
import org.dalteza.android.phone2.R
import org.dalteza.android.phone2.util.AppUtil

@Suppress("DEPRECATION")
class AddressScreen : AppCompatActivity(), AddressListFragment.ContactSelectionListener {

    /**
     * This is null when the layout has no addressScreenFragment, and both search callbacks check
     * for that.
     */
    private var listFragment: AddressListFragment? = null
    private var adView: AdView? = null

    private var searchView: SearchView? = null
    /**
     * Holds the last non-empty submitted query, which onCreateOptionsMenu puts back into the
     * search view when the menu is built again.
     */
    private var query = ""

    private fun callPhone(email: String?) {
        timber.log.Timber.d("@@@callPhone: email=" + email)
        if (email == null) return
        // TYPE 1 and the "TO" extra carry the address to PhoneScreen in the same way as
        // AddressDetailFragment's call path.
        val intent = Intent(this, PhoneScreen::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("TYPE", 1)
        intent.putExtra("TO", email)
        intent.putExtra("fromApp", true)
        startActivity(intent)
    }

    private fun applyQuery(query: String): Boolean {
        val actionBar = supportActionBar!!
        actionBar.title = query
        actionBar.setDisplayShowTitleEnabled(true)
        // An empty submission keeps the previous stored query, but the title is still set to the
        // empty text.
        if (query != "") {
            this.query = query
        }

        // collapse the search action view and drop its focus
        searchView!!.isIconified = false
        actionBar.collapseActionView()
        searchView!!.clearFocus()

        // Returning false lets SearchView run its default submit handling after this.
        return false
    }

    override fun onContactSelected(position: Int, phoneName: String, email: String) {
        // On tablet-sized screens the layout is expected to contain the detail fragment, and the
        // non-null cast throws if it is missing.
        if (AppUtil.isTabletSize(applicationContext)) {
            val addressdetailFragment = supportFragmentManager
                .findFragmentById(R.id.addressdetailFragment) as AddressDetailFragment
            addressdetailFragment.showDetail(
                position, AddressDetailFragment.typeEmail, phoneName, email
            )
        } else {
            // An empty string means AddressListFragment found no e-mail row for this contact.
            if (email == "") {
                AppUtils.showMessage(this.getString(R.string.no_email_address), Toast.LENGTH_SHORT, this)
            } else {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(R.string.DialogConfirm)
                builder.setMessage(phoneName + "(" + email + ")" + this.getString(R.string.confirmCallPhone))
                builder.setPositiveButton(R.string.DialogYes) { _, _ ->
                    callPhone(email)
                    // finish() closes this screen once PhoneScreen has been started.
                    finish()
                }

                // The shared CancelClickListener only cancels the dialog, so no call is made.
                builder.setNegativeButton(R.string.DialogNo, CancelClickListener)
                builder.setCancelable(true)

                val alertDialog = builder.create()
                alertDialog.show()
            }
        }
    }

    private val queryListener = object : SearchView.OnQueryTextListener {
        override fun onQueryTextSubmit(query: String): Boolean {
            if (listFragment != null) {
                listFragment!!.searchContacts(query)
            }
            return applyQuery(query)

        }

        override fun onQueryTextChange(newText: String): Boolean {
            if (listFragment != null) {
                // Each keystroke restarts the filter loader. Returning false leaves any further
                // handling to SearchView.
                listFragment!!.searchContacts(newText)
            }
            return false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTheme(R.style.AppTheme_Theme2)
        // requestFeature must be called before setContentView, so this order has to stay.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        setContentView(R.layout.addressscreen)

        // This is a nullable cast, so a layout without the list fragment gives null rather than
        // throwing.
        listFragment = supportFragmentManager
            .findFragmentById(R.id.addressScreenFragment) as AddressListFragment?

        setupToolbar()

        adView = AppUtil.loadAdView(this)
    }

    private fun setupToolbar() {
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        (findViewById<View>(R.id.main_toolbar_title) as TextView)
            .setText(R.string.buttonRunContact)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(this.resources.getDrawable(R.drawable.icv_left_caret_white))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)

        // The menu is created after onCreate, so searchView stays null until then. applyQuery
        // dereferences it and relies on the menu having been built.
        searchView = MenuItemCompat.getActionView(menu.findItem(R.id.searchView)) as SearchView
        searchView!!.setIconifiedByDefault(true)

        searchView!!.setSubmitButtonEnabled(false)

        // A stored query is restored without submitting it, so the loader is not restarted here.
        if (query != "") {
            searchView!!.setQuery(query, false)
        } else {
            searchView!!.queryHint = this.getString(R.string.searchHint)
        }

        searchView!!.setOnQueryTextListener(queryListener)
        return true
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            // Back finishes the activity on key-down, running the exit transition where supported.
            // The matching key-up is consumed by returning true.
            return if (event.action == KeyEvent.ACTION_DOWN) {
                ActivityCompat.finishAfterTransition(this)
                false
            } else {
                true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onDestroy() {
        // The ad view follows the activity lifecycle: it is paused before super.onPause, resumed
        // after super.onResume and destroyed here before super.onDestroy.
        if (adView != null) adView!!.destroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                ActivityCompat.finishAfterTransition(this)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        if (adView != null) adView!!.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (adView != null) adView!!.resume()
    }
}
