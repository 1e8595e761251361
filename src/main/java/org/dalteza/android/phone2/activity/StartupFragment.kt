/*
 * Plays a promotional video through an ExoPlayer instance that is attached to the layout's
 * playerView, with the URL picked by locale. Depending on API level, the player is built and
 * prepared in onStart or onResume, and released in onStop or onPause. preparePlayer reads the URL
 * from the shared currentVideoUrl, which onCreateView and the two play methods set. Entering
 * multi-window or picture-in-picture hides linearLayout and records the playback position. A
 * picture-in-picture change also toggles fullscreen on the hosting StartupScreen, and the options
 * menu shows a PiP item only from API 26.
 */
package org.dalteza.android.phone2.activity

import android.app.PictureInPictureParams
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Rational
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import org.dalteza.android.phone2.R
import org.dalteza.android.phone2.binding.BaseFragmentBinding
import java.util.Locale

class StartupFragment : Fragment() {
    /**
     * Cached in onActivityCreated; enterPictureInPicture and onPictureInPictureModeChanged read it
     * and assume it is already set.
     */
    private var activity: FragmentActivity? = null
    private var binding: BaseFragmentBinding? = null
    private var player: SimpleExoPlayer? = null
    /**
     * Milliseconds, written only by updatePlayerVisibility and used by preparePlayer as the start
     * point, so it stays 0 until a window mode change records a position.
     */
    private var playbackPosition: Long = 0

    private fun buildMediaSource(uri: Uri): MediaSource {
        val context = getActivity()!!

        val userAgent = Util.getUserAgent(context, getString(R.string.app_name))
        val dataSourceFactory = DefaultDataSourceFactory(context, userAgent, bandwidthMeter)
        val mediaSource =
            ProgressiveMediaSource.Factory(dataSourceFactory, DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(currentVideoUrl))
        return mediaSource
    }

    private fun selectVideoUrl(): String {
        val curLocale = Locale.getDefault().toString()
        // Matches any locale string that contains "ja": "ja_JP" gives the Japanese URL, while
        // "en_US" or "fr_FR" gives the English one.
        return if(curLocale.indexOf("ja") > -1) videoUrlJp else videoUrlEn
    }

    private fun createPlayer(context: Context?) {
        val bandwidthMeter = DefaultBandwidthMeter()
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
        val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
        // Throws if context is null, so this needs the fragment to be attached.
        player = SimpleExoPlayer.Builder(context!!).setTrackSelector(trackSelector).build()
    }

    private fun updatePlayerVisibility(isVisible: Boolean) {
        if (isVisible) {
            // Called with true on entering multi-window or PiP; the position is stored so a later
            // preparePlayer seeks back to it.
            binding!!.linearLayout.visibility = View.GONE
            playbackPosition = player!!.currentPosition
        } else {
            binding!!.linearLayout.visibility = View.VISIBLE
        }
    }

    private fun preparePlayer() {
        val contentUrl = Uri.parse(currentVideoUrl)
        val mediaSource = buildMediaSource(contentUrl)
        // Requires createPlayer to have run and the binding to exist; playWhenReady starts
        // playback once buffering allows, and seekTo moves to the stored position.
        player!!.prepare(mediaSource)
        binding!!.playerView.player = player
        player!!.playWhenReady = true
        player!!.seekTo(playbackPosition)
    }

    private fun releasePlayer() {
        // Nulling the field lets onResume see that no player exists and build a fresh one.
        if (player != null) {
            player!!.release()
            player = null
        }
    }

    private fun enterPictureInPicture() {
        // PictureInPictureParams exists from API 26 (O); below that this does nothing, and
        // onPrepareOptionsMenu hides the menu item in any case.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val params =  PictureInPictureParams.Builder()
            val width = binding!!.playerView.measuredWidth
            val height = binding!!.playerView.measuredHeight
            // The PiP window takes the player's measured shape, e.g. 1920x1080 gives
            // Rational(1920, 1080), a 16:9 ratio.
            params.setAspectRatio(Rational(width, height))
            activity!!.enterPictureInPictureMode(params.build())
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_startup, menu)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity = getActivity()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment.
        setHasOptionsMenu(true)

        binding = DataBindingUtil.inflate<BaseFragmentBinding>(inflater, R.layout.startup_fragment, container, false)

        val result = binding!!.root
        // Hands this fragment to the layout's binding variable.
        binding!!.setFragment(this)

        // Replaces the companion's default each time the view is created, so the locale choice
        // overrides any earlier play-button selection.
        currentVideoUrl = selectVideoUrl()

        return result
    }

    override fun onStart() {
        super.onStart()

        // From API 24 a paused activity can stay visible in multi-window, so the player lives from
        // onStart to onStop there; at API 23 and below it lives from onResume to onPause.
        if(Util.SDK_INT > Build.VERSION_CODES.M) {
            createPlayer(getActivity())
            preparePlayer()
        }
    }

    override fun onResume() {
        super.onResume()

        // On API 24 and above, the null check stops a second player being built when onStart
        // already made one.
        if(Util.SDK_INT <= Build.VERSION_CODES.M || player == null) {
            createPlayer(getActivity())
            preparePlayer()
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // The cast assumes menu_startup defines pipMode; otherwise findItem returns null and the
        // cast throws.
        val item = menu.findItem(R.id.pipMode) as MenuItem
        item.isVisible = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    }

    override fun onMultiWindowModeChanged(isInMultiWindowMode: Boolean) {
        super.onMultiWindowModeChanged(isInMultiWindowMode)

        updatePlayerVisibility(isInMultiWindowMode)
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)

        // Hides the layout and records the position, then has the host hide its bars and system
        // UI; the cast requires the host activity to be a StartupScreen.
        updatePlayerVisibility(isInPictureInPictureMode)

        (activity as StartupScreen).setFullscreen(isInPictureInPictureMode)
    }

    override fun onPause() {
        super.onPause()

        // Mirrors onResume: on API 23 and below, the player is released when the fragment leaves
        // the foreground.
        if(Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer()
        }
    }

    override fun onStop() {
        super.onStop()

        if(Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            // The PiP item falls through to return true; other items go to the superclass.
            R.id.pipMode -> enterPictureInPicture()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    fun playJapaneseVideo(view: View) {
        currentVideoUrl = videoUrlJp
        // Reuses the existing player, so one must exist; the new URL starts at playbackPosition.
        preparePlayer()
    }

    fun playEnglishVideo(view: View) {
        currentVideoUrl = videoUrlEn
        preparePlayer()
    }

    companion object {
        /**
         * Computed on each read: the host comes from the phone2.video.url system property, or a
         * default if it is unset, with a fixed path appended.
         */
        private val videoUrlJp get() = System.getProperty("phone2.video.url", "http://videos.example") + "/files/promo/Promo-PV_jp.mp4"
        private val videoUrlEn get() = System.getProperty("phone2.video.url", "http://videos.example") + "/files/promo/Promo-PV_en.mp4"

        /**
         * Lives in the companion, so all instances share it and it survives fragment recreation
         * within the process.
         */
        private var currentVideoUrl = videoUrlJp

        /**
         * One meter shared by every data source factory that buildMediaSource creates.
         */
        private val bandwidthMeter = DefaultBandwidthMeter()
    }
}
