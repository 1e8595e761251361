/*
 * Shows translation history records in a list, opens a dialog with a record's source and target
 * texts on tap, and reads a text aloud on long press or from the dialog buttons. onCreateView
 * builds the RecyclerView and onActivityCreated wires its touch, scroll and swipe listeners. Each
 * onResume refills the shared list from HistoryManager and installs a new TalkAdapter. A speak
 * request stores currentLang and currentText and then builds fresh engines. The new TextToSpeech
 * calls back into onInit, which sets the language and routes the text to the engine chosen for
 * that language. A Realm instance opened in onActivityCreated serves reloads, searches and swipe
 * deletions, and onDestroy closes it with the engines.
 */
package org.dalteza.android.phone2.activity

import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.tts.TextToSpeechBeta

import io.realm.Realm

import java.util.Locale

import org.dalteza.android.common.lib.AppUtils
import org.dalteza.android.phone2.R
import org.dalteza.android.phone2.logic.HistoryManager
import org.dalteza.android.phone2.logic.HistoryRecord
import org.dalteza.android.phone2.logic.RecyclerClickListener
import org.dalteza.android.phone2.logic.TalkAdapter
import org.dalteza.android.phone2.util.AppUtil
import org.dalteza.android.a.b.a.TtsManager

import speech.japanese.engine.JapaneseTts

import timber.log.Timber

/**
 * Acts as the OnInitListener of every TextToSpeech built in createSpeechEngine, since each is
 * constructed with this fragment as listener.
 */
class HistoryListFragment : Fragment(), TextToSpeech.OnInitListener {

    /**
     * Once the engine reports back, switch it to Chinese. The null check covers a callback
     * arriving before speechEngine is assigned.
     */
    private val langInitListener = object : TextToSpeechBeta.OnInitListener {
        override fun onInit(status: Int, version: Int) {
            if (speechEngine != null) {
                speechEngine!!.setLanguage(Locale.CHINESE)
            }
        }
    }

    /**
     * Both speakers are rebuilt by initHelpers on each speak request; jaSpeaker is used only for
     * "ja" with Japanese engine setting "0", and koSpeaker only for "ko".
     */
    private var jaSpeaker: JapaneseTts? = null
    private var koSpeaker: TtsManager? = null
    /**
     * Assigned at the end of onActivityCreated and refilled in place by reloadHistory and
     * searchHistory; the same instance is handed to each TalkAdapter, and onSwiped removes from it
     * by adapter position.
     */
    private lateinit var list: ArrayList<HistoryRecord>
    private var recyclerView: RecyclerView? = null
    private var adapter: RecyclerView.Adapter<*>? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    /**
     * Cached in onActivityCreated; initHelpers, createSpeechEngine and speakText dereference it
     * with !!, so they must not run before that point.
     */
    private var activity: FragmentActivity? = null
    private var tts: TextToSpeech? = null
    private var realm: Realm? = null

    /**
     * Replaced on each speak request; speakText uses it only for "zh-CN" below Ice Cream Sandwich.
     */
    protected var speechEngine: TextToSpeechBeta? = null
        private set

    /**
     * Both are set just before every initEngines call, which is the only path that creates tts, so
     * onInit always finds them assigned.
     */
    private lateinit var currentLang: String
    private lateinit var currentText: String

    /**
     * Runs after onCreateView, so recyclerView is already set when the listeners are attached
     * below.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activity = getActivity()
        // Reuses an existing instance if there is one; onDestroy closes it.
        realm = realm ?: Realm.getDefaultInstance()

        recyclerView!!.addOnItemTouchListener(
            RecyclerClickListener(
                getActivity(), // HistoryActivity
                recyclerView,
                object : RecyclerClickListener.ClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        // Positions index the list in display order, which after reloadHistory is
                        // the reverse of HistoryManager's order.
                        val bean = list[position]

                        showHistoryDialog(bean.srcText(), bean.dstText(), bean.srcLanguage(), bean.dstLanguage())
                    }

                    override fun onItemLongClick(view: View, position: Int) {
                        val bean = list[position]
                        currentLang = bean.dstLanguage()
                        currentText = bean.dstText()
                        // A long press reads only the target text; speaking itself waits until the
                        // new engine reports to onInit.
                        initEngines(bean.dstLanguage())
                    }
                }
            )
        )

        recyclerView!!.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // The cast requires the host to be HistoryActivity; any other host throws
                    // ClassCastException here and in onScrolled.
                    val floatingActionMenu =
                        (getActivity() as HistoryActivity).fabMenu
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Brings the menu button back once scrolling stops after onScrolled hid
                        // it.
                        floatingActionMenu!!.showMenuButton(true)
                    }
                    super.onScrollStateChanged(recyclerView, newState)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val floatingActionMenu =
                        (getActivity() as HistoryActivity).fabMenu
                    // && binds tighter than ||, so any downward scroll calls hideMenuButton(true),
                    // while an upward scroll does so only while the menu is shown.
                    if (dy > 0 || dy < 0 && floatingActionMenu!!.isShown) {
                        floatingActionMenu!!.hideMenuButton(true)
                    }
                }
            }
        )

        // Drag directions are 0 and onMove returns false, so rows can only be swiped right, never
        // reordered.
        val itemTouchCallback =
            object : ItemTouchHelper.SimpleCallback(
                0,
                ItemTouchHelper.RIGHT
            ) {
                override fun onMove(
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    target: RecyclerView.ViewHolder
                ): Boolean {
                    return false
                }

                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                    // The swiped record itself is deleted, and only its row leaves the list shown,
                    // so a search stays applied.
                    val position = viewHolder.adapterPosition
                    Timber.d("@@@onSwiped: pos=$position")

                    // The record is found by indexOf in the full, unfiltered result set before
                    // list.removeAt runs, because removing first would shift list[position] to the
                    // next record.
                    val results = realm!!.where(HistoryRecord::class.java).findAll()
                    realm!!.executeTransaction { results.deleteFromRealm(results.indexOf(list[position])) }
                    list.removeAt(position)
                    // Only the removed row is animated out; the other rows stay bound without a
                    // full adapter reset.
                    adapter!!.notifyItemRemoved(position)
                }
            }

        ItemTouchHelper(itemTouchCallback).attachToRecyclerView(recyclerView)

        list = ArrayList()
    }

    /**
     * Returns the inflated layout with the RecyclerView and its vertical LinearLayoutManager
     * already set, so onActivityCreated can attach listeners to it.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        val view = inflater.inflate(R.layout.history_fragment, container, false)

        recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView!!.setHasFixedSize(true)

        layoutManager = LinearLayoutManager(getActivity())
        recyclerView!!.layoutManager = layoutManager

        return view
    }

    /**
     * Shuts down tts and releases the Japanese and Chinese helpers built by initEngines, then
     * closes the Realm from onActivityCreated.
     */
    override fun onDestroy() {
        if (tts != null) {
            tts!!.stop()
            tts!!.shutdown()
        }
        jaSpeaker?.release()
        speechEngine?.shutdown()
        realm?.close()
        super.onDestroy()
    }

    /**
     * Example: a long press on a record whose dstLanguage is "fr" builds a com.google.android.tts
     * engine; on SUCCESS here, setEngineLanguage applies AppUtil.toLocale("fr") and speakText
     * takes its final else branch. An empty currentText sets the language but speaks nothing.
     */
    override fun onInit(status: Int) {
        if (status == TextToSpeech.SUCCESS) {
            setEngineLanguage(currentLang)
            if (currentText != "") {
                speakText(currentLang, currentText)
            }
        } else {
            Timber.d("TTS onInit/Fail")
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume rebuilds the adapter, so a search applied before the pause is
        // dropped.
        reloadHistory()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * The manager clears the stored records, and the reload then shows the emptied result.
     */
    fun clearHistory() {
        HistoryManager.getInstance().clearAll(getActivity())
        reloadHistory()
    }

    /**
     * Fills the list in the manager's own order after loadMatching. Example: if the manager holds
     * A, B, C, a search shows A, B, C, while reloadHistory shows C, B, A.
     */
    fun searchHistory(keyword: String) {
        list.clear()
        val manager = HistoryManager.getInstance()
        manager.loadMatching(getActivity(), keyword, realm!!)
        var loop = 0
        val count = manager.size()
        while (loop < count) {
            list.add(manager[loop])
            loop++
        }
        adapter = TalkAdapter(getContext(), list)
        recyclerView!!.adapter = adapter
    }

    private fun reloadHistory() {
        list.clear()
        val manager = HistoryManager.getInstance()
        manager.reloadAll(getActivity(), realm!!)
        // Counts down from size - 1 to 0, so the newest manager entry comes first; an empty
        // manager leaves the list empty.
        var loop = manager.size() - 1
        while (loop >= 0) {
            list.add(manager[loop])
            loop -= 1
        }
        adapter = TalkAdapter(getContext(), list)
        recyclerView!!.adapter = adapter
    }

    /**
     * Builds fresh helper objects and a fresh tts on every call, shutting down the previous ones.
     * Speaking waits for onInit.
     */
    private fun initEngines(lang: String) {
        initHelpers()
        createSpeechEngine(lang)
    }

    /**
     * Called only from onInit after a SUCCESS status, when tts belongs to the engine just created.
     */
    private fun setEngineLanguage(lang: String) {
        tts!!.setLanguage(AppUtil.toLocale(lang))
    }

    /**
     * Shuts down any previous tts first; the replacement calls onInit when ready. From Ice Cream
     * Sandwich on, the engine package goes to the constructor; below it, the default engine is
     * built and then switched by setEngineByPackageName.
     */
    private fun createSpeechEngine(lang: String) {
        tts?.shutdown()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            tts =
                when {
                    lang == "ja" -> {
                        val engine =
                            Settings
                                .getJpEngine(activity!!.applicationContext)
                        when {
                            // Japanese engine settings "0" and "1" both end with
                            // com.google.android.tts, since the inner check repeats a condition
                            // already true in this branch; any other value selects
                            // jp.kddilabs.n2tts.
                            engine == "0" ->
                                TextToSpeech(
                                    activity,
                                    this,
                                    "com.google.android.tts"
                                )
                            engine == "1" ->
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                    TextToSpeech(
                                        activity!!.applicationContext,
                                        this,
                                        "com.google.android.tts"
                                    )
                                } else {
                                    TextToSpeech(
                                        activity!!.applicationContext,
                                        this,
                                        "com.svox.langpack.installer"
                                    )
                                }
                            else ->
                                TextToSpeech(
                                    activity!!.applicationContext,
                                    this,
                                    "jp.kddilabs.n2tts"
                                )
                        }
                    }
                    lang == "zh-CN" || lang == "pt" || lang == "nl" || lang == "el" ||
                        lang == "no" || lang == "sv" ||
                        lang == "fi" || lang == "ru" -> {
                        // Tries one espeak package, then another if installed; failing both, a
                        // toast names the language in parentheses and the platform default engine
                        // is used.
                        if (!AppUtils.isLegacyDevice()) {
                            TextToSpeech(activity, this, "com.googlecode.eyesfree.espeak")
                        } else if (AppUtils.isPackageInstalled(activity, "com.reecedunn.espeak")) {
                            TextToSpeech(activity, this, "com.reecedunn.espeak")
                        } else {
                            AppUtils.showToast(
                                getString(R.string.cannotOutputVoice) + "(" +
                                    AppUtil.getLanguageName(activity!!, lang) + ")",
                                Toast.LENGTH_SHORT,
                                activity!!
                            )
                            TextToSpeech(activity, this)
                        }
                    }
                    else -> TextToSpeech(activity!!.applicationContext, this, "com.google.android.tts")
                }
        } else {
            tts = TextToSpeech(activity, this)
            if (lang == "ja") {
                tts!!.setEngineByPackageName("jp.kddilabs.n2tts")
            } else if (lang == "zh-CN" || lang == "pt" || lang == "nl" || lang == "el" ||
                lang == "no" || lang == "sv" || lang == "fi" || lang == "ru"
            ) {
                tts!!.setEngineByPackageName("com.googlecode.eyesfree.espeak")
            } else {
                tts!!.setEngineByPackageName("com.svox.langpack.installer")
            }
        }
    }

    /**
     * speechEngine is shut down and jaSpeaker released before being replaced; koSpeaker is simply
     * replaced.
     */
    private fun initHelpers() {
        speechEngine?.shutdown()
        speechEngine = TextToSpeechBeta(activity!!, langInitListener)

        koSpeaker = TtsManager(activity)

        jaSpeaker?.release()
        jaSpeaker = JapaneseTts(activity, null)
    }

    /**
     * Routes by language: "ja" goes to jaSpeaker when the Japanese engine setting is "0" and
     * otherwise to tts, "zh-CN" goes to speechEngine below Ice Cream Sandwich, "ko" goes to
     * koSpeaker, and all others go to tts. The speed setting is applied to tts first on every
     * call, so tts must exist.
     */
    fun speakText(lang: String, text: String) {
        synchronized(this) {
            val engine =
                Settings.getJpEngine(activity!!.applicationContext)
            val speedMultiplier =
                Settings
                    .getSpeedMultiplier(activity!!.applicationContext)
            tts!!.setSpeechRate(speedMultiplier)
            if (lang == "ja") {
                if (engine == "0") {
                    val params: HashMap<String, String> = hashMapOf()
                    // The stream constant is passed as its decimal string because the params map
                    // holds strings only.
                    params[TextToSpeech.Engine.KEY_PARAM_STREAM] = AudioManager.STREAM_MUSIC.toString()
                    jaSpeaker!!.speak(text, TextToSpeech.QUEUE_FLUSH, params)
                } else {
                    tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null)
                }
            } else if (lang == "zh-CN") {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    speechEngine?.speak(text, TextToSpeech.QUEUE_FLUSH, null)
                } else {
                    tts!!.speak(text, TextToSpeech.QUEUE_FLUSH, null)
                }
            } else if (lang == "ko") {
                koSpeaker?.speak(text)
            } else {
                tts!!.speak(text, TextToSpeech.QUEUE_FLUSH, null)
            }
        }
    }

    private fun showHistoryDialog(
        srcText: String,
        dstText: String,
        srcLang: String,
        dstLang: String
    ) {
        // Builds a dialog whose two buttons each read one side of the record aloud, with the texts
        // shown in the two labels.
        val builderDialog = AlertDialog.Builder(getActivity()!!)
        val inflater =
            getActivity()!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogLayout = inflater.inflate(R.layout.dialog_layout, null)
        builderDialog.setView(dialogLayout)
        builderDialog.setTitle(R.string.buttonHistory)
        builderDialog.setPositiveButton("Close") { dialog, _ -> dialog.cancel() }

        val srcLink = dialogLayout.findViewById<Button>(R.id.buttonSrc)
        val dstLink = dialogLayout.findViewById<Button>(R.id.buttonDst)
        val srcLabel = dialogLayout.findViewById<TextView>(R.id.textSrc)
        val dstLabel = dialogLayout.findViewById<TextView>(R.id.textDst)

        srcLabel.text = srcText
        dstLabel.text = dstText

        // Stores the source pair before initEngines so that onInit speaks the source text in the
        // source language.
        srcLink.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    currentLang = srcLang
                    currentText = srcText
                    initEngines(srcLang)
                }
            }
        )

        dstLink.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    currentLang = dstLang
                    currentText = dstText
                    initEngines(dstLang)
                }
            }
        )

        val alertDialog = builderDialog.create()
        // The window is sized after create and before show, so the dialog opens filling the
        // screen.
        alertDialog.getWindow()!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        alertDialog.show()
    }

    companion object {

        /**
         * Both handled states have empty branches, so state changes cause no action.
         */
        private object SilentStateListener : JapaneseTts.StateListener {
            override fun onStateChanged(state: JapaneseTts.State?, what: String?) {
                when {
                    state == JapaneseTts.State.LOADING -> {}
                    state == JapaneseTts.State.SPEAKING -> {}
                }
            }
        }

        /**
         * Errors are swallowed with no logging.
         */
        private object SilentErrorListener : JapaneseTts.ErrorListener {
            override fun onError(e: Exception?, what: String?) {
            }
        }

        /**
         * Completion callbacks are ignored.
         */
        private object UtteranceCompletedListener : TextToSpeech.OnUtteranceCompletedListener {
            override fun onUtteranceCompleted(utteranceId: String?) {
            }
        }
    }
}
