/*
 * Lists saved talk history in a RecyclerView, reloaded from TalkRepository newest first on every
 * resume or filtered by searchHistory. A tap opens a detail dialog with speak buttons, a long
 * press speaks the translated text, and a right swipe deletes the entry and clears its star in
 * MessageList. To speak, a caller stores pendingLang and pendingText and calls setupTts, which
 * rebuilds the speakers. When the new TextToSpeech reports ready, onInit sets its locale and
 * outputVoice routes the text to one of four speakers by language and settings. The menu prints or
 * shares a screenshot of the window or opens the purchase screen, and onDestroy releases the
 * engines and Realm.
 */
package org.dalteza.android.phone2.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.tts.TextToSpeechBeta
import io.realm.Realm
import org.dalteza.android.common.lib.AppUtils
import org.dalteza.android.phone2.R
import org.dalteza.android.phone2.logic.MessageList
import org.dalteza.android.phone2.logic.RecyclerClickListener
import org.dalteza.android.phone2.logic.TalkAdapter2
import org.dalteza.android.phone2.logic.TalkMessage
import org.dalteza.android.phone2.logic.TalkRepository
import org.dalteza.android.phone2.util.AppUtil
import org.dalteza.android.a.b.a.TtsManager
import java.util.Locale

class PreferredHistoryListFragment : Fragment(), TextToSpeech.OnInitListener {
    private var recyclerView: RecyclerView? = null
    /**
     * Replaced by a new TalkAdapter2 on every refresh or search. onSwiped notifies it directly, so
     * it must always wrap the current historyList.
     */
    private var adapter: RecyclerView.Adapter<*>? = null
    private var layoutManager: RecyclerView.LayoutManager? = null

    /**
     * Rebuilt by initTts on each speak request. This fragment is its init listener, so its
     * readiness is what starts speech.
     */
    private var tts: TextToSpeech? = null
    /**
     * Used by outputVoice only for zh-CN below ICE_CREAM_SANDWICH. Its init listener sets the
     * Chinese locale.
     */
    private var ttsLib: TextToSpeechBeta? = null
    /**
     * Speaks Japanese when the Japanese engine setting is "0".
     */
    private var speechPlayer: speech.japanese.engine.JapaneseTts? = null
    /**
     * Speaks every "ko" request.
     */
    private var koSpeaker: TtsManager? = null

    /**
     * Set in onActivityCreated. The many !! uses of it mean speaking, settings reads and dialogs
     * must not run before then.
     */
    private var mActivity: FragmentActivity? = null
    /**
     * Language code and text that onInit speaks once the engine is ready. They are not cleared
     * after speaking; each speak request overwrites both.
     */
    private var pendingLang: String? = null
    private var pendingText: String? = null
    /**
     * Opened once in onActivityCreated and closed in onDestroy. searchHistory requires it to be
     * open.
     */
    private var realm: Realm? = null
    /**
     * Backing list of the adapter. Click and swipe positions index straight into it, so its order
     * must match what is shown.
     */
    private var historyList: ArrayList<TalkMessage>? = null

    private val speechStatusListener = SpeechStatusListener
    private val utteranceCompletedListener = NoOpUtteranceListener
    private val speechErrorListener = NoOpErrorListener

    /**
     * Ignores status and version and only sets the Chinese locale on ttsLib, if it still exists.
     */
    private val initListener = TextToSpeechBeta.OnInitListener { status, version ->
        if (ttsLib != null) {
            ttsLib!!.setLanguage(Locale.CHINESE)
        }
    }

    private fun ensureStoragePermission() {
        // Unless granted, the request uses code 201, and sharing continues in
        // onRequestPermissionsResult.
        if (PermissionChecker.checkSelfPermission(mActivity!!, "android.permission.WRITE_EXTERNAL_STORAGE") != PermissionChecker.PERMISSION_GRANTED) {
            requestPermissions(arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"), 201)
        } else {
            shareScreenshot()
        }
    }

    /**
     * Each speak request builds new helpers and a new TextToSpeech, shutting down the previous
     * ones. Speech starts from onInit once the engine is ready, so callers must set pendingLang and
     * pendingText before calling this.
     */
    private fun setupTts(voiceLang: String) {
        initHelpers()
        initTts(voiceLang)
    }

    /**
     * Reloads the repository and rebinds the list. Any search filter in effect is discarded.
     */
    private fun refreshHistory() {
        // The same list object is reused, but a new adapter is still bound below.
        if (historyList == null) {
            historyList = ArrayList()
        } else {
            historyList!!.clear()
        }
        val repo = TalkRepository.getInstance()
        repo.reload()
        // With a count of 3 the loop reads ids 2, 1, 0, so position 0 shows id 2.
        val cnt = repo.count
        // newest entries first
        for (talkId in cnt - 1 downTo 0) {
            historyList!!.add(repo.getMessage(talkId))
        }

        adapter = TalkAdapter2(context, historyList)
        recyclerView?.adapter = adapter
    }

    /**
     * Applies the locale only to tts. The other speakers keep their own language settings.
     */
    private fun setOutputVoiceMode(lang: String) {
        timber.log.Timber.d("@@@setOutputVoiceMode: q")
        if (tts != null) {
            tts!!.language = AppUtil.toLocale(lang)
        }
    }

    // Creates the engine for the language; onInit then speaks the pending text.
    private fun initTts(voiceLang: String) {
        // The old engine is shut down before its only reference is overwritten.
        tts?.shutdown()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // A TextToSpeech is built even for setting "0", where outputVoice speaks through
            // speechPlayer, because this engine's onInit is what triggers the speaking.
            if (voiceLang == "ja") {
                val jp_engine = Settings.getJpEngine(mActivity!!.getApplicationContext())
                if (jp_engine == "0") {
                    tts = TextToSpeech(mActivity, this@PreferredHistoryListFragment, "com.google.android.tts")
                } else if (jp_engine == "1") {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        tts = TextToSpeech(if (mActivity != null) mActivity!!.applicationContext else null, this, "com.google.android.tts")
                    } else {
                        tts = TextToSpeech(if (mActivity != null) mActivity!!.applicationContext else null, this@PreferredHistoryListFragment, "com.svox.langpack.installer")
                    }
                } else {
                    tts = TextToSpeech(if (mActivity != null) mActivity!!.applicationContext else null, this@PreferredHistoryListFragment, "jp.kddilabs.n2tts")
                }
            } else if (voiceLang == "zh-CN" || voiceLang == "pt" || voiceLang == "nl" || voiceLang == "el" || voiceLang == "no" || voiceLang == "sv" || voiceLang == "fi" || voiceLang == "ru") {
                if (!AppUtils.isModernAndroid()) {
                    tts = TextToSpeech(mActivity, this@PreferredHistoryListFragment, "com.googlecode.eyesfree.espeak")
                } else {
                    if (AppUtils.isPackageInstalled(mActivity, "com.reecedunn.espeak")) {
                        tts = TextToSpeech(mActivity, this@PreferredHistoryListFragment, "com.reecedunn.espeak")
                    } else {
                        AppUtils.showToast(getString(R.string.cannotOutputVoice) + "(" + AppUtil.getLanguageName(mActivity!!, voiceLang) + ")", Toast.LENGTH_SHORT, mActivity!!)

                        tts = TextToSpeech(mActivity, this@PreferredHistoryListFragment)
                    }
                }
            } else {
                // Every other language goes to the Google engine, using the application context.
                tts = TextToSpeech(if (mActivity != null) mActivity!!.applicationContext else null, this@PreferredHistoryListFragment, "com.google.android.tts")
            }
        } else {
            // Below ICE_CREAM_SANDWICH the engine is chosen by package after construction instead
            // of in the constructor.
            tts = TextToSpeech(mActivity, this@PreferredHistoryListFragment)
            if (voiceLang == "ja") tts?.setEngineByPackageName("jp.kddilabs.n2tts") else if (voiceLang == "zh-CN" || voiceLang == "pt" || voiceLang == "nl" || voiceLang == "el" || voiceLang == "no" || voiceLang == "sv" || voiceLang == "fi" || voiceLang == "ru")
                tts?.setEngineByPackageName("com.googlecode.eyesfree.espeak")
            else tts?.setEngineByPackageName("com.svox.langpack.installer")
        }
    }

    /**
     * Runs on every speak request. The previous ttsLib is shut down and the previous speechPlayer
     * released before new ones replace them.
     */
    private fun initHelpers() {
        ttsLib?.shutdown()
        ttsLib = TextToSpeechBeta(mActivity!!, initListener)
        koSpeaker = TtsManager(mActivity)
        speechPlayer?.release()
        speechPlayer = speech.japanese.engine.JapaneseTts(mActivity, null)
    }

    protected fun launchActivity(classname: Class<*>) {
        val intent = Intent(mActivity, classname)
        startActivity(intent)
    }

    /**
     * Routing: "ja" with setting "0" goes to speechPlayer; "zh-CN" below ICE_CREAM_SANDWICH goes
     * to ttsLib; "ko" goes to koSpeaker; everything else goes to tts. QUEUE_FLUSH makes each call
     * replace whatever that engine was saying.
     */
    fun outputVoice(lang: String, text: String) {
        synchronized(this) {
            timber.log.Timber.d("@@@outputVoice: lang=$lang,text=$text")
            val jp_engine = Settings.getJpEngine(mActivity!!.getApplicationContext())
            if (lang == "ja") {
                if (jp_engine == "0") {
                    val params = HashMap<String, String>()
                    // Sends the Japanese player's audio to the music stream, so media volume
                    // controls it.
                    params[TextToSpeech.Engine.KEY_PARAM_STREAM] = AudioManager.STREAM_MUSIC.toString()
                    speechPlayer?.speak(text, TextToSpeech.QUEUE_FLUSH, params)
                } else if (jp_engine == "1") {
                    tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null)
                } else {
                    tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null)
                }
            } else if (lang == "zh-CN") {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    ttsLib?.speak(text, TextToSpeech.QUEUE_FLUSH, null)
                } else {
                    tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null)
                }
            } else if (lang == "ko") {
                koSpeaker?.speak(text)
            } else {
                tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null)
            }
        }
    }

    /**
     * onCreateView has already run, so recyclerView exists when the listeners are attached here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mActivity = getActivity()
        // An already open instance is kept, so a repeated call does not open a second one.
        realm = realm ?: Realm.getDefaultInstance()
        recyclerView?.addOnItemTouchListener(RecyclerClickListener(getActivity(), recyclerView,
                object : RecyclerClickListener.ClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        timber.log.Timber.d("@@@onItemClick: ")
                        // The position indexes historyList directly. This holds because the
                        // adapter was built from this same list.
                        val h = historyList!![position]
                        showDetailDialog(h.srcText, h.dstText, h.srcLangText, h.dstLangText)
                    }

                    override fun onItemLongClick(view: View, position: Int) {
                        timber.log.Timber.d("@@@onItemLongClick")
                        val h = historyList!![position]
                        // A long press speaks the translated side only.
                        pendingLang = h.dstLangText
                        pendingText = h.dstText
                        setupTts(h.dstLangText)
                    }
                }))

        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The cast requires the host to be PreferredHistoryActivity; any other host throws
                // when the list scrolls.
                val fabMenu = (getActivity() as PreferredHistoryActivity).fabMenu

                // && binds tighter than ||, so hideMenuButton(true) runs for any positive dy, and
                // for negative dy only while fabMenu is shown.
                if (dy > 0 || dy < 0 && fabMenu!!.isShown) {
                    fabMenu!!.hideMenuButton(true)
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val fabMenu = (getActivity() as PreferredHistoryActivity).fabMenu

                // showMenuButton(true) runs only when scrolling comes to rest.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    fabMenu!!.showMenuButton(true)
                }

                super.onScrollStateChanged(recyclerView, newState)
            }
        })

        // Only right swipes are handled. Drag directions are 0 and onMove refuses moves.
        val swipeHandler = object : ItemTouchHelper.SimpleCallback(0,
                ItemTouchHelper.RIGHT) {
            override fun onMove(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder
            ): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The swiped row is read from the list shown (all or a search's results). It is
                // deleted and its star cleared by its time, read before the removal, and only its
                // row leaves the list, so a search stays applied.
                val pos = viewHolder.adapterPosition
                val likedTime = historyList!![pos].`realmGet$time`()

                TalkRepository.getInstance().removeByTime(likedTime)
                historyList!!.removeAt(pos)
                // Only the removed row is animated out, and later rows shift up by one. Swiping
                // position 2 of 5 leaves 4 rows, and the former position 3 becomes 2.
                adapter!!.notifyItemRemoved(pos)

                MessageList.getInstance().unlikeByTime(likedTime)
            }
        }

        ItemTouchHelper(swipeHandler).attachToRecyclerView(recyclerView)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_preferred, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Without this, the fragment's menu callbacks are never invoked.
        setHasOptionsMenu(true)
        val view = inflater.inflate(R.layout.preferred_history_fragment, container, false)
        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)

        // The list's size does not depend on its content, so RecyclerView can skip relayout when
        // items change.
        recyclerView?.setHasFixedSize(true)
        layoutManager = LinearLayoutManager(getActivity())
        recyclerView?.setLayoutManager(layoutManager)
        return view
    }

    /**
     * Each engine is stopped before shutdown or release, so any speech in progress ends. Realm is
     * closed last, before the superclass call.
     */
    override fun onDestroy() {
        if (tts != null) {
            tts!!.stop()
            tts!!.shutdown()
        }
        if (speechPlayer != null) {
            speechPlayer!!.stop()
            speechPlayer!!.release()
        }
        ttsLib?.shutdown()
        if (realm != null) {
            realm!!.close()
        }
        super.onDestroy()
    }

    /**
     * Speaks only on SUCCESS with pendingLang set. For pendingLang "fr" with an empty pendingText,
     * the locale is set and nothing is spoken.
     */
    override fun onInit(status: Int) {
        timber.log.Timber.d("@@@onInit")
        if (status == TextToSpeech.SUCCESS) {
            if (pendingLang != null) {
                setOutputVoiceMode(pendingLang!!)
                if (pendingText != null && pendingText != "") {
                    outputVoice(pendingLang!!, pendingText!!)
                }
            }
        } else {
            timber.log.Timber.d("TTS onInit/Fail")
        }
    }

    /**
     * Handled items return true. Unknown ids return false so other handlers can process them.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
            when (item.itemId) {
                R.id.menu_print -> {
                    printToPdf()
                    true
                }
                R.id.menu_share -> {
                    ensureStoragePermission()
                    true
                }
                R.id.menu_donate -> {
                    openDonate()
                    true
                }
                else -> {
                    false
                }
            }

    override fun onPause() {
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        when (requestCode) {
            // 201 is the code sent by ensureStoragePermission. A denial or cancellation does
            // nothing.
            201 -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    shareScreenshot()
                }
                return
            }
        }
    }

    /**
     * Reloading here shows changes made elsewhere, but it also drops any search results shown
     * before the pause.
     */
    override fun onResume() {
        super.onResume()
        refreshHistory()
    }

    override fun onStop() {
        super.onStop()
    }

    protected fun getTtsLib(): TextToSpeechBeta? {
        return ttsLib
    }

    /**
     * Deletes every entry in the repository, then shows the resulting empty list.
     */
    fun clearHistory() {
        val repo = TalkRepository.getInstance()
        repo.clearAll()
        refreshHistory()
    }

    fun printToPdf() {
        // Captures the window's decor view as a bitmap and prints it under a fixed file name.
        AppUtils.printBitmap(mActivity, "sekaiphone2.pdf", AppUtils.captureView(mActivity?.window?.decorView))
    }

    /**
     * Unlike refreshHistory, this keeps the repository's ascending order, and it needs realm
     * opened by onActivityCreated.
     */
    fun searchHistory(keyword: String) {
        if (historyList == null) {
            historyList = ArrayList()
        } else {
            historyList!!.clear()
        }
        val repo = TalkRepository.getInstance()
        repo.loadMessages(keyword, realm!!)
        val cnt = repo.count
        for (i in 0 until cnt) {
            historyList!!.add(repo.getMessage(i))
        }

        adapter = TalkAdapter2(context, historyList)
        recyclerView?.adapter = adapter
    }

    /**
     * Both speak buttons follow the same pendingLang, pendingText and setupTts path as a long
     * press, for their own side.
     */
    private fun showDetailDialog(src: String, dst: String, srcLang: String, dstLang: String) {
        val builder = AlertDialog.Builder(getActivity()!!)
        val inflater = getActivity()!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_layout, null)
        builder.setView(dialogView)
        builder.setTitle(R.string.buttonHistory)
        // Close cancels the dialog rather than dismissing it.
        builder.setPositiveButton("Close", DismissOnClickListener)

        val buttonSrcSpeak = dialogView.findViewById<Button>(R.id.buttonSrc)
        val buttonDstSpeak = dialogView.findViewById<Button>(R.id.buttonDst)
        val textSrc = dialogView.findViewById<TextView>(R.id.textSrc)
        val textDst = dialogView.findViewById<TextView>(R.id.textDst)
        textSrc.text = src
        textDst.text = dst
        buttonSrcSpeak.setOnClickListener { view ->
            pendingLang = srcLang
            pendingText = src
            setupTts(srcLang)
        }
        buttonDstSpeak.setOnClickListener { view ->
            pendingLang = dstLang
            pendingText = dst
            setupTts(dstLang)
        }

        val dialog = builder.create()
        val window = dialog.window
        // The dialog's window is sized to fill the screen before it is shown.
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        dialog.show()
    }

    fun openDonate() {
        launchActivity(PurchaseActivity::class.java)
    }

    fun shareScreenshot() {
        // Reached directly when storage permission is already granted, or from the permission
        // result after a grant.
        AppUtils.shareImage(mActivity, AppUtils.captureView(mActivity?.window?.decorView))
    }
}
