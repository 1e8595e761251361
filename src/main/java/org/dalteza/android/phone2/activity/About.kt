/*
 * Shows an about screen that displays the app version, sets up a toolbar with an up arrow, and
 * wires buttons to outside web pages or to an open-source license list. onCreate has to assign the
 * binding before setupToolbar and onStart run, because both read it. Click listeners are attached
 * in onStart, so they are set again each time the activity becomes visible. Each link handler
 * sends an ACTION_VIEW intent and lets the system choose the app that opens it. The license list
 * is built and launched by the AboutLibraries LibsBuilder.
 */
package org.dalteza.android.phone2.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NavUtils
import com.mikepenz.aboutlibraries.Libs
import com.mikepenz.aboutlibraries.LibsBuilder
import org.dalteza.android.common.lib.AppUtils
import org.dalteza.android.phone2.R
import org.dalteza.android.phone2.binding.AboutBinding
import timber.log.Timber

class About : AppCompatActivity() {
    /**
     * Assigned in onCreate. Reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: AboutBinding

    /**
     * Like the other open* handlers, this starts an implicit ACTION_VIEW intent. If no installed
     * app can view the URI, startActivity throws ActivityNotFoundException.
     */
    private fun openCompanyFacebook() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.company")))
    }

    private fun openDeveloperFacebook() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/example.developer")))

    }

    private fun openDeveloperLinkedIn() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://jp.linkedin.com/in/example-developer")))
    }

    /**
     * Configures the AboutLibraries screen, then starts it as a separate activity on top of this
     * one.
     */
    private fun showLicenses() {
        val builder = LibsBuilder().apply {
            withActivityStyle(Libs.ActivityStyle.LIGHT_DARK_TOOLBAR)
            // With auto-detect on, the library finds bundled libraries by itself, and the names
            // given to withLibraries are added to that list.
            withAutoDetect(true)
            withLicenseShown(true)
            withVersionShown(true)
            withActivityTitle("Open Source")

            // Hands the library the R.string fields so it can read the library definitions kept as
            // string resources.
            withFields(R.string::class.java.fields)
            withLibraries(
            "gson",
            "guava",
            "LeakCanary",
            "okio",
            "Jackson",
            "NineOldAndroids",
            "photoview",
            "okhttp",
            "realm",
            "retrolambda",
            "Retrofit",
            "Support AppCompat v7",
            "Support Design",
            "Support RecyclerView v7",
            "Support v4",
            "Timber",
            "likebutton",
            "geoprogressview",
            "AndroidViewPagerIndicator",
            "rxjava",
                "rxandroid",
                "rxbinding"
            )
        }
        // this@About is needed because, inside apply, this refers to the builder, while start
        // takes the launching activity.
        builder.apply { start(this@About) }
    }

    private fun openTerms() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example/files/policy/terms.html")))
    }

    private fun openDeveloperTwitter() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_developer")))
    }

    private fun openBlog() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://blog.company.example/")))
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar.toolbar)
        // An empty title leaves only the up-arrow indicator and the layout's own content in the
        // toolbar.
        supportActionBar?.title = ""
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(resources.getDrawable(R.drawable.icv_left_caret_white))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AboutBinding.inflate(layoutInflater)
        val view = binding.root
        // For example, if getVersionName returns "1.2.0", the label reads "ver.1.2.0". The label
        // can be set before setContentView because the binding already holds the inflated views.
        binding.aboutContent.text = "ver." + AppUtils.getVersionName(this.applicationContext)
        setupToolbar()
        setContentView(view)
    }

    public override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The home item is the toolbar's up arrow. NavUtils returns to the parent activity declared
     * for this one, and returning true consumes the event. Every other item goes to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                NavUtils.navigateUpFromSameTask(this)
                true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        Timber.d("@@@onStart: ")

        // Each button maps to one handler. The privacy-policy button opens the terms page.
        binding.facebookButton.setOnClickListener { openDeveloperFacebook() }
        binding.twitterButton.setOnClickListener { openDeveloperTwitter() }
        binding.linkedInButton.setOnClickListener { openDeveloperLinkedIn() }
        binding.webButton.setOnClickListener { openBlog() }
        binding.facebookButton2.setOnClickListener { openCompanyFacebook() }
        binding.ossListButton.setOnClickListener { showLicenses() }
        binding.facebookButton.setOnClickListener { openDeveloperFacebook() }
        binding.privacyPolicyButton.setOnClickListener { openTerms() }

    }

    override fun onStop() {
        super.onStop()
        Timber.d("@@@onStop: ")
    }

}
