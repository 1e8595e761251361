/*
 * Shows one page of a tutorial, chosen by pageIndex. The title and body come from string arrays at
 * that index, and the background colour and image come from a fixed table. Indices 0 to 5 hide the
 * start button, while any other index shows the last page with the button visible. newInstance
 * sets the index directly on the field, and onSaveInstanceState and onCreate carry it across
 * recreation. Tapping the start button calls Settings.setTutorialShown and opens AboutRunError
 * with a shared-element transition from the button.
 */
package org.dalteza.android.phone2.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import org.dalteza.android.phone2.R

class TutorialFragment : Fragment(), View.OnClickListener {
    /**
     * Not stored in the fragment arguments, so after the system recreates the fragment it stays 0
     * until onCreate restores it from the saved state.
     */
    private var pageIndex: Int = 0
    /**
     * Kept for onClick, which uses the button as the shared transition element.
     */
    private var startButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The key is absent on first creation, so the value set by newInstance stays.
        if (savedInstanceState != null && savedInstanceState.containsKey(PAGE_KEY)) {
            pageIndex = savedInstanceState.getInt(PAGE_KEY)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.tutorial_detail, container, false)
        val layout = rootView.findViewById<View>(R.id.back) as LinearLayout
        val image = rootView.findViewById<View>(R.id.image) as ImageView
        val title = rootView.findViewById<View>(R.id.text_title) as TextView
        val content = rootView.findViewById<View>(R.id.text_content) as TextView
        startButton = rootView.findViewById<View>(R.id.startButton) as Button
        startButton!!.setOnClickListener(this)
        val titleArray = resources.getStringArray(R.array.tutorial_title)
        val contentArray = resources.getStringArray(R.array.tutorial_content)
        // The index must be in range for both arrays; e.g. index 6 needs at least seven entries in
        // each, or the lookup throws.
        title.text = titleArray[pageIndex]
        content.text = contentArray[pageIndex]
        when (pageIndex) {
            0 -> {
                layout.setBackgroundColor(resources.getColor(R.color.colorLightBlue))
                image.setImageResource(R.drawable.chap1)
                // INVISIBLE keeps the button's space, so the layout does not shift between pages.
                startButton!!.visibility = View.INVISIBLE
            }
            1 -> {
                layout.setBackgroundColor(resources.getColor(R.color.colorLightRed))
                image.setImageResource(R.drawable.chap2a)
                startButton!!.visibility = View.INVISIBLE
            }
            2 -> {
                layout.setBackgroundColor(resources.getColor(R.color.colorLightOrange))
                image.setImageResource(R.drawable.chap3a)
                startButton!!.visibility = View.INVISIBLE
            }
            3 -> {
                layout.setBackgroundColor(resources.getColor(R.color.colorLightYellow))
                image.setImageResource(R.drawable.chap3y)
                startButton!!.visibility = View.INVISIBLE
            }
            4 -> {
                layout.setBackgroundColor(resources.getColor(R.color.colorLightGreen))
                image.setImageResource(R.drawable.chap3z)
                startButton!!.visibility = View.INVISIBLE
            }
            5 -> {
                layout.setBackgroundColor(resources.getColor(R.color.colorDarkGray))
                image.setImageResource(R.drawable.chap4)
                startButton!!.visibility = View.INVISIBLE
            }
            else -> {
                // Reached for 6 or any value outside 0..5; negative values never get here because
                // the array lookup above throws first.
                layout.setBackgroundColor(resources.getColor(R.color.colorLightBlue))
                image.setImageResource(R.drawable.chap5)
                startButton!!.visibility = View.VISIBLE
            }
        }
        return rootView
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Read back in onCreate so the same page is rebuilt after recreation.
        outState.putInt(PAGE_KEY, pageIndex)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.startButton) {
            Settings.setTutorialShown(activity!!, true)

            val intent = Intent(activity, AboutRunError::class.java)
            // Passes the start button under the name "top" as the shared element, so it animates
            // only if the target layout has a view with the same transition name; this fragment's
            // activity is not finished.
            startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity!!, startButton!!, "top").toBundle())
        }
    }

    companion object {
        /**
         * Bundle key under which pageIndex is saved and restored.
         */
        private val PAGE_KEY = "TutorialFragment:Content"

        fun newInstance(index: Int): TutorialFragment {
            val fragment = TutorialFragment()
            fragment.pageIndex = index
            return fragment
        }
    }
}
