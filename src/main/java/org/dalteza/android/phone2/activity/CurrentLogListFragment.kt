/*
 * Shows the current conversation log in a RecyclerView and speaks entries aloud. refreshList
 * copies the host PhoneScreen's currentLog into logList, which backs a HistoryAdapter built once
 * and afterwards only notified; the fragment receives the adapter's item click, long-click and
 * like callbacks. Speaking takes two steps: a caller stores pendingLang and pendingText, speakText
 * rebuilds the helper engines and a TextToSpeech bound to this fragment, and onInit then applies
 * the language and calls outputVoice. Swiping a row right removes it from the adapter and
 * currentLog and, when the row has a record, from the host's history. hostActivity is set in
 * onActivityCreated, and the list and speech methods rely on it being set.
 */
package org.dalteza.android.phone2.activity

import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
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
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar

import com.google.tts.TextToSpeechBeta

import speech.japanese.engine.JapaneseTts

import org.dalteza.android.a.b.a.TtsManager
import org.dalteza.android.common.lib.AppUtils
import org.dalteza.android.phone2.R
import org.dalteza.android.phone2.logic.HistoryAdapter
import org.dalteza.android.phone2.logic.HistoryAdapter.ItemActionListener
import org.dalteza.android.phone2.logic.MessageItem
import org.dalteza.android.phone2.logic.TalkMessage
import org.dalteza.android.phone2.util.AppUtil

import java.util.Locale

class CurrentLogListFragment : Fragment(), TextToSpeech.OnInitListener, ItemActionListener {
    /**
     * Once created, this list object is never reassigned and is passed to HistoryAdapter, so
     * refreshList clears and refills it in place instead of building a new list.
     */
    private var logList: ArrayList<MessageItem>? = null
    private var hostActivity: FragmentActivity? = null
    private var speechEngine: TextToSpeech? = null
    protected var legacyTts: TextToSpeechBeta? = null
    private var ttsPlayer: JapaneseTts? = null
    private var koreanSpeaker: TtsManager? = null
    /**
     * Language and text waiting for the next engine to finish starting; onInit reads both, and a
     * null pendingLang means nothing is spoken.
     */
    private var pendingLang: String? = null
    private var pendingText: String? = null
    private var recyclerView: RecyclerView? = null
    private var listAdapter: RecyclerView.Adapter<*>? = null
    private var layoutManager: RecyclerView.LayoutManager? = null

    /**
     * legacyTts is only asked to speak in outputVoice's zh-CN branch before ICE_CREAM_SANDWICH, so
     * its init only needs to select Chinese.
     */
    private val legacyInitListener: TextToSpeechBeta.OnInitListener = object : TextToSpeechBeta.OnInitListener {
        override fun onInit(status: Int, version: Int) {
            legacyTts?.setLanguage(Locale.CHINESE)
            timber.log.Timber.d("EXTTTS init")
        }
    }

    private fun copyToClipboard(s: String) {
        // Uses the newer clipboard service when ClipData is supported, otherwise the older
        // android.text.ClipboardManager; both paths set plain text, and activity!! throws if the
        // fragment is detached.
        if (AppUtils.supportsClipData()) {
            // The ClipData is built but not used; the text is set directly
            val item = ClipData.Item(s)
            val mime = arrayOf("text/uri-list")
            ClipData(ClipDescription("text_data", mime), item)
            val cm = activity!!.getSystemService("clipboard") as ClipboardManager
            cm.setText(s)
        } else {
            val cm = activity!!.getSystemService("clipboard") as android.text.ClipboardManager
            cm.setText(s)
        }
    }

    /**
     * Takes a language code, not the text. A new engine set is built on every call, the previous
     * one shut down, so pendingText must already be set.
     */
    private fun speakText(s: String) {
        initSpeechHelpers()
        initEngineForLanguage(s)
    }

    /**
     * Converts the code through AppUtil.toLocale, while outputVoice later sets Locale(langType)
     * directly on the same engine.
     */
    private fun applyLanguage(lang: String) {
        speechEngine?.setLanguage(AppUtil.toLocale(lang))
    }

    /**
     * The previous engine is shut down first so that only one TextToSpeech is held; every new
     * engine reports to this fragment's onInit, which is what finally speaks pendingText.
     */
    private fun initEngineForLanguage(lang: String) {
        speechEngine?.shutdown()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            val engine: TextToSpeech
            // For ja the stored engine setting picks the package: "0" and "1" both select the
            // Google engine here, and any other value selects the third package.
            if (lang == "ja") {
                val selected = Settings.getJpEngine(hostActivity!!.applicationContext)
                if (selected == "0") {
                    engine = TextToSpeech(hostActivity, this, "com.google.android.tts")
                } else if (selected == "1") {
                    engine = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        TextToSpeech(hostActivity!!.applicationContext, this, "com.google.android.tts")
                    } else {
                        TextToSpeech(hostActivity!!.applicationContext, this, "com.svox.langpack.installer")
                    }
                } else {
                    engine = TextToSpeech(hostActivity!!.applicationContext, this, "jp.kddilabs.n2tts")
                }
            } else if (lang == "zh-CN" || lang == "pt" || lang == "nl" || lang == "el" || lang == "no"
                    || lang == "sv" || lang == "fi" || lang == "ru" || lang == "ms") {
                // For the nine listed languages the package depends on AppUtils.useNewEspeak; if
                // the newer package is not installed, a toast names the language and the default
                // engine is used instead.
                if (!AppUtils.useNewEspeak()) {
                    engine = TextToSpeech(hostActivity, this, "com.googlecode.eyesfree.espeak")
                } else {
                    if (AppUtils.isPackageInstalled(hostActivity, "com.reecedunn.espeak")) {
                        engine = TextToSpeech(hostActivity, this, "com.reecedunn.espeak")
                    } else {
                        val msg = getString(R.string.cannotOutputVoice) + "(" + AppUtil.getLanguageName(hostActivity!!, lang) + ")"
                        AppUtils.showToast(msg, Toast.LENGTH_SHORT, hostActivity!!)
                        engine = TextToSpeech(hostActivity, this)
                    }
                }
            } else {
                // Every language not matched above, for example en or ko, goes to the Google
                // engine.
                engine = TextToSpeech(hostActivity!!.applicationContext, this, "com.google.android.tts")
            }
            speechEngine = engine
        } else {
            // Before ICE_CREAM_SANDWICH the constructor takes no package name, so a default engine
            // is created and then switched with setEngineByPackageName using the same language
            // grouping.
            speechEngine = TextToSpeech(hostActivity, this)
            if (lang == "ja") {
                speechEngine?.setEngineByPackageName("jp.kddilabs.n2tts")
            } else if (lang == "zh-CN" || lang == "pt" || lang == "nl" || lang == "el" || lang == "no"
                    || lang == "sv" || lang == "fi" || lang == "ru" || lang == "ms") {
                speechEngine?.setEngineByPackageName("com.googlecode.eyesfree.espeak")
            } else {
                speechEngine?.setEngineByPackageName("com.svox.langpack.installer")
            }
        }
    }

    private fun initSpeechHelpers() {
        // Runs on every speakText call: legacyTts is shut down and ttsPlayer released before being
        // replaced, while koreanSpeaker is simply replaced.
        legacyTts?.shutdown()
        legacyTts = TextToSpeechBeta(hostActivity!!, legacyInitListener)
        koreanSpeaker = TtsManager(hostActivity)
        ttsPlayer?.release()
        ttsPlayer = JapaneseTts(hostActivity, null)
    }

    /**
     * Shows both texts with the checkbox hidden; tapping the image button speaks dstText in
     * dstLang through the pending fields, and OK is handled by CancelClickListener.
     */
    private fun showTranslationDialog(srcText: String, dstText: String, srcLang: String, dstLang: String) {
        val view = View.inflate(context, R.layout.custom_toast_dialog2, null)
        val builder = AlertDialog.Builder(context!!)
        builder.setView(view)
        val image = view.findViewById<Button>(R.id.image)
        view.findViewById<TextView>(R.id.srcText).text = srcText
        view.findViewById<TextView>(R.id.dstText).text = dstText
        view.findViewById<AppCompatCheckBox>(R.id.checkbox).visibility = View.GONE
        image.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                pendingLang = dstLang
                pendingText = dstText
                speakText(pendingLang!!)
            }
        })
        builder.setPositiveButton("OK", CancelClickListener)
        builder.show()
    }

    /**
     * Part of ItemActionListener and also called by addPreferredFromHeadset with announce true.
     * Liking stores a TalkMessage built from the item with an empty last field; unliking removes
     * by the item's time, so the snackbar and spoken notice appear only when a record was actually
     * removed. Always ends with refreshList, which reloads talkRepository.
     */
    override fun onLikeChanged(bean: MessageItem, isPreferred: Boolean, announce: Boolean) {
        val favourites = (hostActivity as PhoneScreen).talkRepository
        if (isPreferred) {
            bean.isLiked = true
            AppUtils.showSnackbar(getString(R.string.preferred_added), Snackbar.LENGTH_SHORT, view)
            favourites.addMessage(TalkMessage(bean.time, bean.senderName, bean.sourceText, bean.targetText,
                    bean.sourceLang, bean.targetLang, ""))
            timber.log.Timber.d("@@@onClickPreferredItem:bean.getTime" + bean.time)
            if (announce) {
                // Announce the change in Japanese on a Japanese locale, otherwise in English
                pendingText = getString(R.string.preferred_added)
                // Only a default locale equal to ja_JP is announced in Japanese; a plain ja locale
                // is not equal to Locale.JAPAN and is announced in English.
                if (Locale.JAPAN != Locale.getDefault()) {
                    pendingLang = "en"
                    speakText("en")
                } else {
                    pendingLang = "ja"
                    speakText("ja")
                }
            }
        } else {
            bean.isLiked = false
            val removed = favourites.removeByTime(bean.time)
            if (removed) {
                AppUtils.showSnackbar(getString(R.string.preferred_deleted), Snackbar.LENGTH_SHORT, view)
            }
            if (announce && removed) {
                pendingText = getString(R.string.preferred_deleted)
                if (Locale.JAPAN != Locale.getDefault()) {
                    pendingLang = "en"
                    speakText("en")
                } else {
                    pendingLang = "ja"
                    speakText("ja")
                }
            }
        }
        refreshList()
    }

    override fun onItemClick(position: Int) {
        // The position indexes logList, which holds the same order as currentLog after
        // refreshList.
        val item = logList!!.get(position)
        showTranslationDialog(item.sourceText, item.targetText, item.sourceLang, item.targetLang)
    }

    override fun onItemLongClick(position: Int) {
        val item = logList!!.get(position)
        pendingLang = item.targetLang
        pendingText = item.targetText
        // The translation is copied first, then spoken in its target language through the pending
        // fields.
        copyToClipboard(item.targetText)
        speakText(item.targetLang)
    }

    fun addPreferredFromHeadset(isPreferred: Boolean) {
        timber.log.Timber.d("@@@addPreferredItem_Headset: isPreferred=$isPreferred")
        val currentLog = (hostActivity as PhoneScreen).currentLog
        val size = currentLog.size()
        // Acts only on the last entry of currentLog: with size 3 it passes index 2, and an empty
        // log does nothing.
        if (size >= 1) {
            val item = currentLog.get(size - 1)
            onLikeChanged(item, isPreferred, true)
        }
    }

    fun outputVoice(langType: String, text: String?) {
        // Synchronized on the fragment so that concurrent calls do not interleave rate, language
        // and speak calls on the shared engines.
        synchronized(this) {
            timber.log.Timber.d("@@@outputVoice: lang=" + langType + ",text=" + text)
            val jpEngine = Settings.getJpEngine(hostActivity!!.applicationContext)
            val speed = Settings.getSpeedMultiplier(hostActivity!!.applicationContext)
            speechEngine?.setSpeechRate(speed)
            // When the platform reports available languages, the main engine is used if it lists
            // langType; otherwise ja goes to ttsPlayer, ko to koreanSpeaker, and any other
            // language is not spoken.
            if (AppUtils.supportsAvailableLanguages()) {
                if (AppUtil.isLanguageAvailable(langType, speechEngine?.getAvailableLanguages())) {
                    speechEngine?.setLanguage(Locale(langType))
                    speechEngine?.speak(text, TextToSpeech.QUEUE_FLUSH, null)
                } else if ("ja" == langType) {
                    val params = HashMap<String, String>()
                    // ttsPlayer receives the music stream as a string value in its params map.
                    params.put("streamType", AudioManager.STREAM_MUSIC.toString())
                    ttsPlayer?.speak(text, TextToSpeech.QUEUE_FLUSH, params)
                } else if ("ko" == langType) {
                    koreanSpeaker?.speak(text)
                }
            } else {
                if ("ja" == langType) {
                    // Without the language list, "0" sends Japanese to ttsPlayer, while "1" and
                    // any other value use the main engine built for that setting.
                    if ("0" == jpEngine) {
                        val params = HashMap<String, String>()
                        params.put("streamType", AudioManager.STREAM_MUSIC.toString())
                        ttsPlayer?.speak(text, TextToSpeech.QUEUE_FLUSH, params)
                    } else if ("1" == jpEngine) {
                        speechEngine?.speak(text, TextToSpeech.QUEUE_FLUSH, null)
                    } else {
                        speechEngine?.speak(text, TextToSpeech.QUEUE_FLUSH, null)
                    }
                } else if ("zh-CN" == langType) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        speechEngine?.speak(text, TextToSpeech.QUEUE_FLUSH, null)
                    } else {
                        legacyTts?.speak(text, TextToSpeech.QUEUE_FLUSH, null)
                    }
                } else if ("ko" == langType) {
                    koreanSpeaker?.speak(text)
                } else {
                    speechEngine?.speak(text, TextToSpeech.QUEUE_FLUSH, null)
                }
            }
        }
    }

    fun refreshList() {
        // Reloads talkRepository before copying currentLog, so like states reflect the latest
        // stored favourites. If recyclerView is still null, logList is filled but no adapter is
        // created.
        if (logList == null) {
            logList = ArrayList()
        } else {
            logList!!.clear()
        }
        val phoneScreen = hostActivity as PhoneScreen
        phoneScreen.talkRepository.reload()
        val currentLog = (hostActivity as PhoneScreen).currentLog
        val size = currentLog.size()
        var i = 0
        while (i < size) {
            logList!!.add(currentLog.get(i))
            i++
        }
        if (recyclerView != null) {
            if (listAdapter == null) {
                // The adapter is created only once, with the row layout and flag chosen by
                // isAlone; later calls only notify it of the changed data.
                listAdapter = if ((activity as PhoneScreen).isAlone) {
                    HistoryAdapter(hostActivity!!, R.layout.currentloglist_row, logList, this, true)
                } else {
                    HistoryAdapter(hostActivity!!, R.layout.currentloglist_row2, logList, this, false)
                }
                recyclerView!!.setAdapter(listAdapter)
            } else {
                listAdapter!!.notifyDataSetChanged()
                recyclerView!!.invalidate()
            }
            recyclerView!!.smoothScrollToPosition(currentLog.size())
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        hostActivity = activity
        // Only right swipes are handled; onMove returning false disables dragging.
        val swipeCallback = object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            override fun onMove(recyclerView1: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The adapter and currentLog are trimmed at the same position so they stay
                // index-aligned.
                val position = viewHolder.getAdapterPosition()
                // A command row ("Language changed.") has no history record.
                val done = getString(R.string.ai_process_done)
                val hasRecord = logList!![position].targetText != done
                (listAdapter as HistoryAdapter).removeAt(position)
                (hostActivity as PhoneScreen).currentLog.removeAt(position)
                // Passes the newest-first position of the row's record: the newer rows that have
                // one.
                if (hostActivity != null && hasRecord) {
                    (hostActivity as PhoneScreen).removeHistoryAt(logList!!.drop(position).count { it.targetText != done })
                }
            }
        }
        // Attached here because onCreateView, which sets recyclerView, runs before
        // onActivityCreated.
        val itemTouchHelper = ItemTouchHelper(swipeCallback)
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with a null parent, so no container supplies layout parameters for the root
        // view.
        val rootView = inflater.inflate(R.layout.currentloglist_fragment, null)
        recyclerView = rootView.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView!!.setHasFixedSize(true)
        layoutManager = LinearLayoutManager(activity)
        recyclerView!!.setLayoutManager(layoutManager)
        return rootView
    }

    override fun onInit(status: Int) {
        // Shared callback for every engine built in initEngineForLanguage; on success the waiting
        // language is applied and pendingText is spoken, on failure only a log line is written.
        if (status == TextToSpeech.SUCCESS) {
            if (pendingLang != null) {
                applyLanguage(pendingLang!!)
                outputVoice(pendingLang!!, pendingText)
            }
        } else {
            timber.log.Timber.d("TTS onInit/Fail")
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds the list each time the fragment resumes so it matches currentLog.
        refreshList()
    }

    override fun onDestroy() {
        // Releases the main engine, legacyTts and ttsPlayer before the fragment goes away.
        speechEngine?.shutdown()
        legacyTts?.shutdown()
        ttsPlayer?.release()
        super.onDestroy()
    }
}
