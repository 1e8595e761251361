/*
 * Shows an address list with a toolbar search and lets the user email a contact after confirming.
 * Typing or submitting in the SearchView filters the AddressListFragment. A submit also puts the
 * query in the toolbar title and keeps it in queryText, so onCreateOptionsMenu can restore it when
 * the menu is rebuilt. Picking a contact goes to AddressDetailFragment on tablet-sized screens,
 * and otherwise to a confirm dialog that calls AppUtil.sendEmail and finishes the activity. The
 * banner ad is paused, resumed and destroyed along with the activity lifecycle.
 */
package org.dalteza.android.phone2.activity

import android.content.DialogInterface
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NavUtils
import androidx.core.view.MenuItemCompat
import com.google.android.gms.ads.AdView
import org.dalteza.android.common.lib.AppUtils
import org.dalteza.android.phone2.R
import org.dalteza.android.phone2.util.AppUtil

/**
 * Screen for sending notice / app via email.
 */
class NoticeAppScreen : AppCompatActivity(), AddressListFragment.ContactSelectionListener {
    /**
     * Created in onCreate by AppUtil.loadAdView; it is nullable, so the lifecycle callbacks below
     * skip it when it is absent.
     */
    private var adView: AdView? = null

    private var searchView: SearchView? = null
    /**
     * Holds the last non-empty submitted query; an empty submit keeps the earlier value, so
     * submitting "Tan" and then "" leaves "Tan".
     */
    private var queryText = ""
    private var addressListFragment: AddressListFragment? = null

    private val queryListener = object : SearchView.OnQueryTextListener {
        override fun onQueryTextChange(newText: String): Boolean {
            addressListFragment?.searchContacts(newText)
            // Returning false lets the SearchView do its default handling after the list has been
            // filtered on each keystroke.
            return false
        }

        override fun onQueryTextSubmit(searchWord: String): Boolean {
            addressListFragment?.searchContacts(searchWord)
            // applyQuery always returns false, so the SearchView still performs its default submit
            // action.
            return applyQuery(searchWord)
        }
    }

    /**
     * Shows the stored query as the toolbar title and clears the search focus.
     * @param query submitted query
     * @return always false
     */
    private fun applyQuery(query: String): Boolean {

        // Sets the Toolbar to the title
        val actionBar = this.supportActionBar!!
        actionBar.title = query
        actionBar.setDisplayShowTitleEnabled(true)
        if (query != "") {
            this.queryText = query
        }
        // Expand the search view
        searchView!!.isIconified = false
        // Collapse the search widget
        actionBar.collapseActionView()
        // Remove focus from the search widget
        searchView!!.clearFocus()
        return false
    }

    private fun setupToolbar() {
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val toolbar_title = findViewById<View>(R.id.main_toolbar_title) as TextView
        toolbar_title.setText(R.string.buttonSendApp)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(resources.getDrawable(R.drawable.icv_left_caret_white))
    }

    /**
     * Tablet-sized screens show the detail pane directly, even for an empty email; the phone path
     * needs an email first.
     */
    override fun onContactSelected(position: Int, phoneName: String, email: String) {
        if (AppUtil.isTabletSize(this.applicationContext)) {
            // The tablet layout must contain addressdetailFragment, or the !! below throws.
            val fragment = supportFragmentManager.findFragmentById(R.id.addressdetailFragment) as AddressDetailFragment?
            fragment!!.showDetail(position, AddressDetailFragment.typePhone, phoneName, email)
        } else {
            if (email == "") {
                AppUtils.showToast(getString(R.string.no_email_address), Toast.LENGTH_SHORT, this)
                return
            }
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.DialogConfirm)
            // For name N and email E, the message reads "N(E)" followed by the confirmSendUrl
            // text.
            builder.setMessage(phoneName + "(" + email + ")" + getString(R.string.confirmSendUrl))
            builder.setPositiveButton(R.string.DialogYes) {
                _, _ ->
                AppUtil.sendEmail(applicationContext, email)
                // Finishing right after the send ends the flow and leaves this screen.
                finish()
            }
            // Declining only closes the dialog, as does tapping outside it, since the dialog is
            // cancelable.
            builder.setNegativeButton(R.string.DialogNo, NoticeDismissListener) // Cancel
            builder.setCancelable(true)
            val alertDialog = builder.create()
            alertDialog.show()
        }
    }

    /**
     * Default Android lifecycle method.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set main layout
        setContentView(R.layout.addressscreen)

        // Set up the activity to reference the Address List Fragment
        addressListFragment = supportFragmentManager.findFragmentById(R.id.addressScreenFragment) as AddressListFragment?

        setupToolbar()

        // Load advertisement
        adView = AppUtil.loadAdView(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_search, menu)

        var searchMenuItem = menu.findItem(R.id.searchView)
        // searchView is only set here, and the query listener is attached to it below, so
        // applyQuery's !! calls can only run after this.
        searchView =MenuItemCompat.getActionView(searchMenuItem) as SearchView

        searchView!!.setIconifiedByDefault(true)
        searchView!!.isSubmitButtonEnabled = false // Remove the Submit button
        // Restore the query text
        if (this.queryText != "") {
            searchView!!.setQuery(this.queryText, false)
        } else {
            searchView!!.queryHint = getString(R.string.searchHint)
        }
        // set the listener
        searchView!!.setOnQueryTextListener(queryListener)
        return true
    }

    override fun onDestroy() {
        // The ad is destroyed before super.onDestroy, like pause before super.onPause and resume
        // after super.onResume.
        adView?.destroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var result = true
        val id =item.itemId
        //noinspection SimplifiableIfStatement
        when (id) {
            android.R.id.home -> NavUtils.navigateUpFromSameTask(this)
            else ->result = super.onOptionsItemSelected(item)
        }
        return result
    }

    override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    private object NoticeDismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }
}
