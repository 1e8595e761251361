/*
 * Shows the preferred-message history screen: the layout's PreferredHistoryListFragment holds the
 * list, and this activity links a toolbar search view and a floating action menu to it. Typing or
 * submitting text calls the fragment's searchHistory, and submitting also sets the toolbar title
 * and keeps the query for when the options menu is rebuilt. The fab2 button clears the history and
 * unlikes all messages in MessageList. An ad view loaded in onCreate follows the activity's pause,
 * resume and destroy.
 */
package org.dalteza.android.phone2.activity

import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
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
import org.dalteza.android.phone2.logic.MessageList
import org.dalteza.android.phone2.util.AppUtil

class PreferredHistoryActivity : AppCompatActivity() {

    /**
     * Looked up from the layout in onCreate; the query listener skips searching while it is null.
     */
    private var historyFragment: PreferredHistoryListFragment? = null
    private var fab: FloatingActionButton? = null
    private val fabMenus = ArrayList<FloatingActionMenu>()
    private val handler = Handler()
    private var adView: AdView? = null
    private var searchView: SearchView? = null
    var fabMenu: FloatingActionMenu? = null
        private set

    /**
     * Last non-empty submitted query; onCreateOptionsMenu puts it back in the search box instead
     * of the hint.
     */
    private var query: String = ""

    private val clickListener = View.OnClickListener { view ->
        val id = view.id

        // Clears the fragment's list and also unlikes every message in MessageList, then closes
        // the menu with animation.
        if (id == R.id.fab2) {
            historyFragment!!.clearHistory()
            MessageList.getInstance().unlikeAll()
            fabMenu!!.close(true)
        }
    }

    private val queryListener: SearchView.OnQueryTextListener = object : SearchView.OnQueryTextListener {
        override fun onQueryTextChange(newText: String): Boolean {
            if (historyFragment !=null)
                historyFragment!!.searchHistory(newText)
            // Returning false leaves the SearchView's default handling in place.
            return false
        }

        override fun onQueryTextSubmit(searchWord: String): Boolean {
            if (historyFragment !=null)
                historyFragment!!.searchHistory(searchWord)
            return applySearchQuery(searchWord)
        }
    }

    private fun applySearchQuery(query:String):Boolean{
        val actionBar = supportActionBar!!
        actionBar.setTitle(query)
        actionBar.setDisplayShowTitleEnabled(true)
        // An empty submit sets an empty title but keeps the earlier stored query.
        if (query!="")
            this.query = query

        // Expands the search view, then collapses the action view and drops focus so the toolbar
        // shows the new title.
        searchView!!.setIconified(false)
        actionBar.collapseActionView()
        searchView!!.clearFocus()

        return false
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val mToolBarTextView = findViewById<TextView>(R.id.main_toolbar_title)
        mToolBarTextView.setText(R.string.buttonPreferred)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(resources.getDrawable(R.drawable.icv_left_caret_white))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme_Theme1)
        setContentView(R.layout.preferred_history)

        historyFragment = supportFragmentManager.findFragmentById(R.id.historyScreenFragment) as PreferredHistoryListFragment?

        setupToolbar()

        adView = AppUtil.loadAdView(this)

        // Warns when AppUtils reports the volume off; the volume keys are tied to the music stream
        // at the end of onCreate.
        if (!AppUtils.isVolumeOn(applicationContext))
            AppUtils.showToast(getString(R.string.warn_vlolumn0), Toast.LENGTH_SHORT, this)

        //config fabMenu
        fabMenu = findViewById<FloatingActionMenu>(R.id.fabMenu)
        fabMenu!!.setOnMenuButtonClickListener {
            fabMenu!!.isOpened()
            fabMenu!!.toggle(true)
        }
        fabMenus.add(fabMenu!!)
        // Hidden without animation so the delayed MenuOpenRunnable can animate it back in.
        fabMenu!!.hideMenuButton(false)

        // Staggers each menu's reveal by 150 ms from 400 ms: a first menu shows at 400 ms, a
        // second would at 550 ms; only one menu is added here.
        var delay = 400
        for (menu in fabMenus) {
            handler.postDelayed(MenuOpenRunnable(menu), delay.toLong())
            delay += 150
        }
        fabMenu!!.setClosedOnTouchOutside(true)

        //config fab
        fab = findViewById<FloatingActionButton>(R.id.fab2)
        fab!!.setOnClickListener(clickListener)

        setVolumeControlStream(AudioManager.STREAM_MUSIC)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)

        val item = menu.findItem(R.id.searchView)
        searchView = MenuItemCompat.getActionView(item) as SearchView
        searchView!!.setIconifiedByDefault(true)
        searchView!!.isSubmitButtonEnabled = false

        // Restores the stored query when the menu is rebuilt; with none, shows the search hint.
        if (query !="") {
            searchView!!.setQuery(query,false)
        }else{
            searchView!!.setQueryHint(getString(R.string.searchHint))
        }

        searchView!!.setOnQueryTextListener(queryListener)

        return true
    }

    override fun onDestroy() {
        if (adView != null)
            adView!!.destroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow returns to the parent activity within the same task.
            android.R.id.home -> {
                NavUtils.navigateUpFromSameTask(this)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * The ad view, if one was loaded, follows the activity's pause; resume and destroy are
     * forwarded the same way.
     */
    override fun onPause() {
        if (adView != null)
            adView!!.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (adView != null)
            adView!!.resume()
    }
}
