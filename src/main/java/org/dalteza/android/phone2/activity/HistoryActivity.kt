/*
 * Displays the history list screen and passes user actions to the embedded HistoryListFragment.
 * onCreate wires up the toolbar, the ad, a volume warning and the floating action menu.
 * onCreateOptionsMenu later builds the search view and attaches the query listener, so
 * applySearchQuery runs only after searchView exists. Typed and submitted text both go to the
 * fragment's searchHistory, and a submitted non-empty query is kept so a rebuilt menu shows it
 * again. The ad view is paused, resumed and destroyed along with the activity.
 */
package org.dalteza.android.phone2.activity

import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NavUtils
import androidx.core.view.MenuItemCompat
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.google.android.gms.ads.AdView
import org.dalteza.android.common.lib.AppUtils
import org.dalteza.android.phone2.R
import org.dalteza.android.phone2.util.AppUtil

/**
 * Show history activity.
 */
class HistoryActivity : AppCompatActivity() {

    /**
     * Looked up from the layout in onCreate; the clear-history click dereferences it with !!, so
     * the layout must contain this fragment.
     */
    private var historyFragment: HistoryListFragment? = null
    private var fab: FloatingActionButton? = null
    private var adView: AdView? = null
    /**
     * Assigned only in onCreateOptionsMenu and stays null until the options menu is built.
     */
    private var searchView: SearchView? = null
    lateinit var fabMenu: FloatingActionMenu
        private set

    /**
     * Each menu listed here gets its own delayed reveal in onCreate; onCreate adds only fabMenu.
     */
    private val menus = ArrayList<FloatingActionMenu>()
    private val handler = Handler()
    /**
     * Last submitted non-empty query; an empty string means none, so onCreateOptionsMenu shows the
     * hint instead.
     */
    private var searchQuery = ""

    private val fabClickListener = View.OnClickListener { view ->
        // clear history list
        if (view.id == R.id.fab2) {
            historyFragment!!.clearHistory()
            fabMenu.close(true)
        }
    }
    private val searchListener = object : SearchView.OnQueryTextListener {
        override fun onQueryTextChange(newText: String): Boolean {
            historyFragment?.searchHistory(newText)
            // Returning false lets the SearchView carry on with its default handling of the text
            // change.
            return false
        }

        override fun onQueryTextSubmit(searchWord: String): Boolean {
            historyFragment?.searchHistory(searchWord)
            return applySearchQuery(searchWord)
        }
    }

    /**
     * Update the action bar title and the search view after a search is submitted.
     */
    private fun applySearchQuery(query: String): Boolean {
        val supportActionBar = supportActionBar!!
        // The toolbar title starts blank, so after a submit the query becomes the visible title.
        supportActionBar.title = query
        supportActionBar.setDisplayShowTitleEnabled(true)
        // A blank submit keeps the previously stored query, although the title is still set to the
        // blank text.
        if (query != "") {
            searchQuery = query
        }
        searchView!!.setIconified(false)
        // Collapses the expanded search so that the toolbar shows the submitted query as its
        // title.
        supportActionBar.collapseActionView()
        searchView!!.clearFocus()
        return false
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val supportActionBar = supportActionBar!!
        supportActionBar.title = ""
        supportActionBar.setDisplayHomeAsUpEnabled(true)
        supportActionBar.setHomeAsUpIndicator(resources.getDrawable(R.drawable.icv_left_caret_white))
    }

    /**
     * Setup the activity.
     *
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.history)

        historyFragment = supportFragmentManager.findFragmentById(R.id.historyScreenFragment)
                as HistoryListFragment?

        setupToolbar()

        adView = AppUtil.loadAdView(this)

        // Shows a short toast warning when the device volume is reported as off.
        if (!AppUtils.isVolumeOn(applicationContext)) {
            AppUtils.showToast(
                    getString(R.string.warn_vlolumn0), Toast.LENGTH_SHORT, this)
        }

        fabMenu = findViewById<FloatingActionMenu>(R.id.fabMenu)
        fabMenu.setOnMenuButtonClickListener {
            fabMenu.isOpened()
            fabMenu.toggle(true)
        }
        menus.add(fabMenu)

        // The button is hidden without animation so that the delayed runnable can animate it back
        // in.
        fabMenu.hideMenuButton(false)
        // With only fabMenu listed, its button appears 400 ms after onCreate; a second menu would
        // follow at 550 ms.
        var delay = 400L
        for (menu in menus) {
            handler.postDelayed(ShowMenuRunnable(menu), delay)
            delay += 150L
        }
        fabMenu.setClosedOnTouchOutside(true)

        fab = findViewById<FloatingActionButton>(R.id.fab2)
        fab!!.setOnClickListener(fabClickListener)
        // While this activity is in front, the hardware volume keys adjust the music stream.
        volumeControlStream = AudioManager.STREAM_MUSIC

    }

    /**
     * Create options menu.
     *
     * @param menu
     * @return true
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        searchView = MenuItemCompat.getActionView(menu.findItem(R.id.searchView)) as SearchView
        searchView!!.setIconifiedByDefault(true)
        searchView!!.isSubmitButtonEnabled = false
        // Puts the stored query back into the field without submitting it again.
        if (searchQuery != "") {
            searchView!!.setQuery(searchQuery, false)
        } else {
            searchView!!.queryHint = getString(R.string.searchHint)
        }
        searchView!!.setOnQueryTextListener(searchListener)
        return true
    }

    /**
     * Activity destroyed, destroy the ad.
     */
    override fun onDestroy() {
        if (adView != null) {
            // The ad is destroyed before the activity's own teardown.
            adView!!.destroy()
        }
        super.onDestroy()
    }

    /**
     * Menu item selected.
     *
     * @param item
     * @return true if handled otherwise do default action, handle only the home (up) button
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Goes to the activity's declared parent instead of only finishing this one.
            NavUtils.navigateUpFromSameTask(this)
            return true
        }
        return super.onOptionsItemSelected(item)

    }

    /**
     * Pause the activity, pause the ad.
     */
    override fun onPause() {
        if (adView != null) {
            // The ad is paused before super.onPause and resumed after super.onResume, so it runs
            // only while the activity is active.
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

    /**
     * Posted through the handler so that each menu button animates in after its scheduled delay.
     */
    private class ShowMenuRunnable(private val menu: FloatingActionMenu) : Runnable {

        override fun run() {
            menu.showMenuButton(true)
        }
    }
}
