/*
 * Runs one call or talk screen. On creation it reads the host activity's "TYPE" extra into
 * callType and starts the matching flow: ringing for an incoming call, ringing for an outgoing
 * call signalled over FCM, ending a call, a demo call screen, or direct talk. Recognized speech
 * enters through handleSpeechResult. From there it is either sent to the partner over FCM, or
 * translated, spoken and logged on this device. MessageReceiver feeds broadcast text into the same
 * path. callType, the language codes, the TTS engines, the ring player and the vibrator live in
 * the companion object, so every instance shares them. The host must be a PhoneScreen that
 * implements all three listener interfaces.
 */
package org.dalteza.android.phone2.activity

import android.app.Activity
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import android.provider.ContactsContract
import android.speech.RecognizerIntent
import android.speech.tts.TextToSpeech
import android.telephony.PhoneNumberUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.tts.TextToSpeechBeta

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlin.jvm.internal.Ref

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import org.dalteza.android.a.b.a.TtsManager
import org.dalteza.android.common.lib.AppUtils
import org.dalteza.android.phone2.R
import org.dalteza.android.phone2.logic.HistoryRecord
import org.dalteza.android.phone2.logic.MessageItem
import org.dalteza.android.phone2.util.AppUtil
import org.dalteza.android.phone2.util.GoogleAccountPrefs
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import speech.japanese.engine.JapaneseTts
import unnamed.TranslationClient
import unnamed.UidFetcher

import java.io.IOException
import java.util.Locale

/**
 * Every TextToSpeech built in initTts is given this fragment as its init listener, so onInit runs
 * again after each engine switch.
 */
class PhoneScreenFragment : Fragment(), TextToSpeech.OnInitListener {
    private var speakButton: Button? = null
    private var talkButton: Button? = null
    private var statusText: TextView? = null
    private var kokkiImage: ImageView? = null
    private var callingPhoneText: TextView? = null
    private var timerLayout: LinearLayout? = null
    /**
     * Partner address for the current session. startTalkWith, startCallingByFcm and
     * startIncomingCall set it. The talk button and sendMessageByFcm read it, and sendMessageByFcm
     * uses it to look up the partner's uid.
     */
    internal var currentEmail = ""
    private var lastAddress = ""
    /**
     * Name waiting to be announced. It is kept until the TTS engine reports ready, then cleared so
     * a later engine re-init does not announce it again.
     */
    private var callerName = ""
    /**
     * Index 0 is the source language and index 1 the target. speakText and the history entries
     * read both. onActivityCreated starts it as ["en", myLang], and the type 100 path of
     * handleSpeechResult overwrites it.
     */
    private var langPair = arrayOf("", "")
    protected lateinit var itemClickListener: ItemClickListener
    protected lateinit var voiceRecognizeListener: VoiceRecognizeListener
    /**
     * Set in onAttach. Nearly every method dereferences it with !!, so they throw if called before
     * attachment.
     */
    internal var hostActivity: FragmentActivity? = null
    private var callStatusListener: CallStatusListener? = null
    /**
     * Set to true only for an outgoing call (type 1), and cleared for types 2 and 3. While it is
     * true the speak button ignores clicks.
     */
    private var busy: Boolean = false
    private var locale: Locale? = null
    /**
     * Copied once from PhoneScreen in onAttach and passed to every Settings language lookup.
     */
    private var offlineMode = false
    private val ttsInitListener = ChineseTtsInitListener
    private val fcmUrl = System.getProperty("phone2.fcm.url", "https://fcm.googleapis.com") + "/fcm/send"
    private var httpClient = OkHttpClient()

    /**
     * onActivityCreated creates this receiver and its filter; onResume registers them and onPause
     * unregisters them.
     */
    private var messageReceiver: MessageReceiver? = null
    private var intentFilter: IntentFilter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        val rootView: ViewGroup
        // In alone mode a different layout is used and its ad area is set INVISIBLE, so it keeps
        // its space but shows nothing.
        if ((hostActivity as PhoneScreen).isAlone) {
            rootView = inflater.inflate(R.layout.phonescreen_fragment_alone_left, container, false) as ViewGroup
            val l = rootView.findViewById<View>(R.id.LinearLayoutAdvertise)
            l!!.visibility = View.INVISIBLE
        } else {
            rootView = inflater.inflate(R.layout.phonescreen_fragment, container, false) as ViewGroup
        }
        // Keeps the whole host window awake for as long as this screen is shown.
        hostActivity!!.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Auto-answer setting, stored in the shared companion field. The type 2 branch below
        // checks it.
        callContactsEnabled = Settings.isAutoAnswer(hostActivity!!.applicationContext)

        Settings.isAutoSpeak(hostActivity!!.applicationContext)

        statusText = rootView.findViewById<View>(R.id.callStatusText) as TextView

        callingPhoneText = rootView.findViewById<View>(R.id.callingPhoneText) as TextView
        speakButton = rootView.findViewById<View>(R.id.speakButton) as Button
        talkButton = rootView.findViewById<View>(R.id.btn_talk) as Button
        val logoImage = rootView.findViewById<View>(R.id.logoImage) as ImageView
        val adsenseImage = rootView.findViewById<View>(R.id.adsenseImage) as ImageButton
        val baseLinearLayout = rootView.findViewById<View>(R.id.baseLinearLayout) as LinearLayout
        timerLayout = rootView.findViewById<View>(R.id.timerLinearLayout) as LinearLayout
        val chronometerLinearLayout = rootView.findViewById<View>(R.id.innerLinearLayout) as LinearLayout
        val timeImage = rootView.findViewById<View>(R.id.timeImageView) as ImageView
        val timeText = rootView.findViewById<View>(R.id.timeTextView) as TextView

        kokkiImage = rootView.findViewById<View>(R.id.kokki) as ImageView

        // Types 0 and 100 start recognition straight away. Any other type first switches to talk
        // mode, which sets callType to 0, so the next click starts recognition.
        speakButton!!.setOnClickListener {
            if (busy) {
                return@setOnClickListener
            }
            if (callType == 0) {
                startVoiceRecognize()
            } else if (callType == 100) {
                startVoiceRecognize()
            } else {
                startTalkMode()
            }
        }
        // Returning true consumes the long press, so no click follows it. Recognition is only
        // stopped in types 0 and 100.
        speakButton!!.setOnLongClickListener {
            if (callType == 100 || callType == 0 ) {
                timber.log.Timber.d( "@@@: ロングプレス話す")
                stopVoiceRecognize()
            }
            true
        }

        // In types 0 and 1 the button ends the session. In other types, such as an incoming call
        // (2), it accepts the call and starts talking.
        talkButton!!.setOnClickListener {
            timber.log.Timber.d( "@@@: btnTalk!!.setOnClickListener type=" + callType)
            if (callType == 0 || callType == 1) {
                startCallByEmail(currentEmail)
            } else {
                // シンプルトーク
                startTalkEmail(currentEmail)
            }
        }

        val intent = hostActivity!!.intent
        // callType is read from the intent here and again in onActivityCreated, and both reads
        // give the same value.
        callType = intent.getIntExtra("TYPE", 0)
        timber.log.Timber.d( "@@@: type=" + callType)

        when (callType) {
            // Incoming call. It auto-answers only when auto-answer is on and the sender matches a
            // starred contact. Otherwise it rings and waits for the user.
            2 -> {
                busy = false
                val addr = intent.getStringExtra("FROMADDR")
                timber.log.Timber.d( "@@@: addr=" + addr)
                timber.log.Timber.d( "@@@: toAddr=" + lastAddress)
                val str = AppUtil.getContactName(hostActivity, addr)
                timber.log.Timber.d( "@@@:str=$str ")
                callerName = str // announced once the TTS is ready (onInit)
                // The "sms:" prefix is stripped before the contact check. For example
                // "sms:+8190..." becomes "+8190...".
                val str2 = str.replace("sms:".toRegex(), "")
                if (callContactsEnabled && hasContactNumber(str2)) {
                    if (Settings.isAutoSpeak(hostActivity!!.applicationContext)) {
                        // Recognition is started before startTalkWith, so listening begins as soon
                        // as the talk UI appears.
                        startVoiceRecognize()
                    }
                    startTalkWith(str)
                } else {
                    startIncomingCall(addr!!)
                }
            }
            // The other side has ended the call. Ring, vibration and notification are stopped
            // first, then the activity is finished and the message log cleared.
            3 -> {
                busy = false
                val fromAddr = intent.getStringExtra("FROMADDR")
                releaseMediaPlayer()
                setVibration(false)
                showCallNotification(false)
                finishCallWithText(fromAddr)
                finishTalk()
            }
            // Outgoing call. busy blocks the speak button until the call state changes.
            1 -> {
                timber.log.Timber.d( "@@@:YYY1 ")
                busy = true
                startCallFromIntent(intent)
            }
            // Demo call screen. The "FROM" extra is required; without it the !! throws.
            100 -> {
                initLocale()
                val fromLang = intent.getStringExtra("FROM")
                showCallScreen(fromLang!!)
            }
            99 -> {
            }
            -1 -> {
            }
            else -> {
                timber.log.Timber.d( "@@@: PSF 000")
                stopSpeech()
                val fromAddr = intent.getStringExtra("FROMADDR")!!
                lastAddress = fromAddr
                startTalkWith(fromAddr)
                callStatusListener?.onCallConnected()
            }
        }
        // Runs after the branch above, because several branches set callingPhoneText, and that
        // text is what is reported as the name.
        refreshNameView()
        // Also creates a fresh TTS engine through initTts, for the language chosen by callType.
        updateLanguageImage()
        return rootView
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // These casts throw ClassCastException unless the host is a PhoneScreen that implements
        // all three listener interfaces.
        hostActivity = activity as FragmentActivity
        offlineMode = (hostActivity as PhoneScreen).offlineMode
        itemClickListener = activity as ItemClickListener
        voiceRecognizeListener = activity as VoiceRecognizeListener
        callStatusListener = activity as CallStatusListener
    }

    private fun refreshNameView() {
        timber.log.Timber.d( "@@@: refreshNameView()")
        // Outside type 100 it reports the displayed name. In type 100 it reports onCallClosed
        // instead.
        if (callType != 100) {
            if (callStatusListener != null) {
                callStatusListener!!.onNameUpdated(callingPhoneText!!.text.toString())
                timber.log.Timber.d( "@@@1: " + callingPhoneText!!.text.toString())
                timber.log.Timber.d( "@@@2: " + getContactNameByEmail(callingPhoneText!!.text.toString()))
            }
        } else {
            callStatusListener?.onCallClosed()
        }
    }

    override fun onInit(status: Int) {
        // Applies the locale chosen in onActivityCreated or updateLanguageImage. The caller's name
        // is only announced on a successful init.
        if (status == TextToSpeech.SUCCESS) {
            applyTtsLanguage()
            if (callerName != "") {
                announceCaller(callerName)
                callerName = ""
            }
        }
    }

    /**
     * Sends text to the sw_client receiver. onMessageSent calls this only when swClientEnabled is
     * set.
     */
    private fun sendSwClientBroadcast(message: String) {
        val intent = Intent()
        intent.action =
                "org.dalteza.android.phone2.sw_client.RECEIVE"
        intent.putExtra("data", message)
        intent.putExtra("fromApp", true)
        hostActivity!!.sendBroadcast(intent)
    }

    /**
     * Sends text to the sg_client receiver. onMessageReceived calls this only when sgClientEnabled
     * is set.
     */
    private fun sendSgClientBroadcast(message: String) {
        val intent = Intent()
        intent.action =
                "org.dalteza.android.phone2.sg_client.RECEIVE"
        intent.putExtra("data", message)
        intent.putExtra("fromApp", true)
        hostActivity!!.sendBroadcast(intent)
    }

    /**
     * Sends the RECEIVE_LEFT action, which MessageReceiver also handles when talk actions are in
     * its filter.
     */
    private fun sendTalkLeftBroadcast(message: String) {
        val intent = Intent()
        intent.action = "org.dalteza.android.phone2.talk.RECEIVE_LEFT"
        intent.putExtra("data", message)
        intent.putExtra("fromApp", true)
        hostActivity!!.sendBroadcast(intent)
    }

    private fun initTts(toLang: String) {
        // The previous engine is shut down before a new one is built, so only one shared
        // textToSpeech is held at a time.
        textToSpeech?.shutdown()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Japanese uses the Google engine when the jpEngine setting is "0" or "1", and another
            // Japanese engine package for any other value.
            if (toLang == "ja") {
                val jpEngine = Settings.getJpEngine(hostActivity!!)
                if (jpEngine == "0") {
                    textToSpeech = TextToSpeech(hostActivity, this, "com.google.android.tts")
                } else if (jpEngine == "1") {
                    textToSpeech = TextToSpeech(hostActivity, this, "com.google.android.tts")
                } else {
                    textToSpeech = TextToSpeech(hostActivity, this, "jp.kddilabs.n2tts")
                }
            } else if (toLang == "zh-CN" || toLang == "zh-TW" || toLang == "pt"
                    || toLang == "nl" || toLang == "el" || toLang == "no"
                    || toLang == "sv" || toLang == "fi" || toLang == "ru"
                    || toLang == "ms") {
                // These ten languages use an eSpeak package. When no such package is installed on
                // newer platforms, a toast names the language and the default engine is used
                // instead.
                if (!AppUtils.isNewerPlatform()) {
                    textToSpeech = TextToSpeech(hostActivity, this, "com.googlecode.eyesfree.espeak")
                } else {
                    if (AppUtils.isPackageInstalled(hostActivity, "com.reecedunn.espeak")) {
                        textToSpeech = TextToSpeech(hostActivity, this, "com.reecedunn.espeak")
                    } else {
                        var str = getString(R.string.cannotOutputVoice)
                        str += "(" + AppUtil.getLanguageName(hostActivity!!, toLang) + ")"
                        AppUtils.showToast(str, Toast.LENGTH_SHORT, hostActivity!!)
                        textToSpeech = TextToSpeech(hostActivity,
                                this@PhoneScreenFragment)
                    }
                }
            } else {
                textToSpeech = TextToSpeech(hostActivity, this, "com.google.android.tts")
            }
        } else {
            // Below Ice Cream Sandwich the engine cannot be chosen in the constructor. The default
            // engine is created first and then switched by package name.
            textToSpeech = TextToSpeech(hostActivity, this@PhoneScreenFragment)
            if (toLang == "ja") {
                textToSpeech!!.setEngineByPackageName("jp.kddilabs.n2tts")
            } else {
                var ttsName = "com.svox.langpack.installer"
                if (toLang == "zh-CN" || toLang == "zh-TW" || toLang == "pt"
                        || toLang == "nl" || toLang == "el" || toLang == "no"
                        || toLang == "sv" || toLang == "fi" || toLang == "ru"
                        || toLang == "ms") {
                    ttsName = "com.googlecode.eyesfree.espeak"
                }
                textToSpeech!!.setEngineByPackageName(ttsName)
            }
        }
    }

    private fun initEngines() {
        // The Google beta engine reports readiness to ttsInitListener, not to this fragment, so it
        // never triggers onInit here.
        googleTts = TextToSpeechBeta(hostActivity!!, ttsInitListener)
        koreanTts = TtsManager(hostActivity)
        japaneseTts = JapaneseTts(hostActivity, null)
    }

    private fun releaseEngines() {
        japaneseTts?.stop()
        googleTts?.shutdown()
        if (textToSpeech != null) {
            textToSpeech!!.stop()
            textToSpeech!!.shutdown()
        }
    }

    private fun reinitEngines() {
        initEngines()
        // The engine language follows the same rule as updateLanguageImage: myLang normally,
        // partnerLang in type 100.
        initTts(if (callType != 100) myLang else partnerLang)
    }

    /**
     * Looks up the contact by email and returns the display name from the first matching row. When
     * the query returns no rows it returns the noregist string.
     */
    protected fun getContactNameByEmail(email: String): String {
        val uri = Uri.withAppendedPath(
                ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI,
                Uri.encode(email))
        val c = hostActivity!!.contentResolver.query(uri, null, null, null, null)
        while (c!!.moveToNext()) {
            try {
                return c.getString(c.getColumnIndex(
                        ContactsContract.Data.DISPLAY_NAME))
            } catch (e: Exception) {
                continue
            } finally {
                c.close()
            }
        }
        return if (hostActivity != null)
            hostActivity!!.getString(R.string.noregist)
        else
            getString(R.string.noregist)
    }

    /**
     * Reads acc_mail from the private "GoogleAccount" preferences. A missing key gives an empty
     * string.
     */
    fun getAccountMail(): String {
        return hostActivity!!.getSharedPreferences("GoogleAccount",
                Activity.MODE_PRIVATE)
                .getString("acc_mail", "").toString()
    }

    protected fun getCurrentEmail(): String {
        return currentEmail
    }

    protected fun getHostActivity(): FragmentActivity? {
        return hostActivity
    }

    /**
     * Delegates to the host activity. Results come back through handleSpeechResult with the same
     * request code.
     */
    protected fun stopVoiceRecognize() {
        voiceRecognizeListener.stopRecognize(REQUEST_CODE_SPEECH_RECOGNITION)
    }

    protected fun startVoiceRecognize() {
        voiceRecognizeListener.startRecognize(REQUEST_CODE_SPEECH_RECOGNITION)
    }

    fun isOfflineMode(): Boolean {
        return offlineMode
    }

    /**
     * Returns true only if some starred contact's first phone number matches the given number
     * under PhoneNumberUtils.compare. The contact classes and columns are resolved by reflection,
     * and any failure there returns false.
     */
    protected fun hasContactNumber(number: String): Boolean {

        val clazz: Class<*>
        var phoneClazz: Class<*>? = null
        val contentUri: Uri
        try {
            clazz = Class.forName("android.provider.ContactsContract\$Contacts")
            phoneClazz = Class.forName(
                    "android.provider.ContactsContract\$CommonDataKinds\$Phone")
            contentUri = clazz.getField("CONTENT_URI")
                    .get(clazz) as Uri
        } catch (e1: Exception) {
            return false
        }

        // managedQuery ties the cursor to the host activity's lifecycle.
        val managedQuery = hostActivity!!.managedQuery(contentUri, null, null, null, null)
        var index1 = 0
        var starredIndex = 0
        while (managedQuery.moveToNext()) {
            var phoneNumber: String? = null
            try {
                val contactId = managedQuery.getString(
                        managedQuery.getColumnIndex(clazz.getField("_ID")
                                .get(clazz) as String))
                starredIndex = managedQuery.getColumnIndex(
                        clazz.getField("STARRED").get(clazz) as String)
                val columnIndex = managedQuery.getColumnIndex(clazz
                        .getField("HAS_PHONE_NUMBER").get(clazz) as String)
                // Only contacts flagged as having a number are queried, and only the first phone
                // row of each is compared.
                if (Integer.parseInt(managedQuery.getString(columnIndex)) > 0) {
                    val phoneCursor = hostActivity!!.managedQuery(
                            phoneClazz!!.getField("CONTENT_URI").get(phoneClazz) as Uri, null,
                            phoneClazz.getField("CONTACT_ID").get(phoneClazz)
                                    .toString() + " = ?", arrayOf(contactId), null)
                    if (phoneCursor.moveToNext()) {
                        index1 = phoneCursor.getColumnIndex(
                                phoneClazz.getField("NUMBER").get(phoneClazz) as String)
                        phoneNumber = phoneCursor.getString(index1)
                    }
                    phoneCursor.close()
                }
            } catch (e: Exception) {
            }

            if (PhoneNumberUtils.compare(phoneNumber, number)
                    && managedQuery.getString(starredIndex) == "1") {
                return true
            }
        }
        return false
    }

    /**
     * Handles both real recognizer results and text fed in by MessageReceiver. Nothing happens
     * unless the request code matches and the result is RESULT_OK.
     */
    fun handleSpeechResult(requestCode: Int, resultCode: Int, data: Intent?, offline: Boolean) {
        val handler = Handler()
        if (requestCode == REQUEST_CODE_SPEECH_RECOGNITION && resultCode == Activity.RESULT_OK) {
            val speechResults = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            var resultsString = ""
            // Every recognition alternative is joined with no separator. For example ["hello",
            // "hallo"] becomes "hellohallo".
            for (i in speechResults!!.indices) {
                resultsString += speechResults[i]
            }
            timber.log.Timber.d( "@@@onActivityResultProcess:resultsString=$resultsString")
            // In a partner session, non-empty text goes to the partner in myLang. Recognition then
            // restarts if auto-speak is on, which gives continuous listening.
            if (callType != 100) {
                if (resultsString != "") {
                    timber.log.Timber.d( "@@@: ZZZ")
                    sendTalkMessage(myLang, resultsString)
                }

                if (Settings.isAutoSpeak(hostActivity!!.applicationContext)) {
                    startVoiceRecognize()
                }
            } else {
                // In type 100 the utterance is first checked as a request to change language. If a
                // language code is found, the target language is saved after 1000 ms, the views
                // are refreshed, the utterance is logged and the method returns.
                val lang = AppUtil.getLanguageCodeFromText(hostActivity!!, resultsString)
                var set_done = false
                if (lang != "") {
                    (hostActivity as PhoneScreen).setCastProgressVisible(true)
                    handler.postDelayed({
                        Settings.setToLang(getHostActivity()!!, lang, offline)
                        (getHostActivity() as PhoneScreen).setCastProgressVisible(false)
                        (getHostActivity() as PhoneScreen).refreshViews()
                    }, 1000)
                    set_done = true
                }
                if (set_done) {
                    val status = getString(R.string.ai_process_done)
                    // langPair has not been updated yet on this path, so this entry carries the
                    // previous language pair.
                    addMessageHistory("none", resultsString, status,
                            langPair[0],
                            langPair[1],
                            false)
                    itemClickListener.onItemClick()
                    return
                }
                val toLang = Settings.getToLang(hostActivity!!.applicationContext, offline)
                langPair[0] = myLang
                langPair[1] = toLang
                // When the target equals myLang no translation is done, and the text is used as
                // both source and result.
                if (toLang == langPair[0]) {
                    onMessageReceived("none", resultsString, resultsString)
                } else {
                    if (!offline) {
                        val requestTask = TranslationClient()
                        // Online translation runs on an IO coroutine through responseProcessTask.
                        // Offline, the text is handed to the host activity's translator.
                        CoroutineScope(Dispatchers.IO).launch {
                            responseProcessTask(this@PhoneScreenFragment,requestTask,resultsString,toLang)
                        }

                    } else {
                        (hostActivity as PhoneScreen).translateText(resultsString, langPair[0],
                                langPair[1], true)
                    }
                }
            }
        }
        // Also forwarded for calls made by MessageReceiver, which do not come from a real activity
        // result.
        super.onActivityResult(requestCode, resultCode, data)
    }

    @Synchronized
    fun speakText(text: String) {
        // Always speaks in the target language langPair[1], and only when AppUtil allows that
        // language.
        if (AppUtil.isAllowed(hostActivity, langPair[1])) {
            speakInLanguage(text, langPair[1])
        }
    }

    /**
     * Engine and placeholder depend on the device's default locale, not on langPair. A Japanese
     * locale replaces "○" in the saved voice text, and other locales replace "@".
     */
    protected fun speakRepeated(text: String) {
        val params = HashMap<String, String>()
        params[TextToSpeech.Engine.KEY_PARAM_STREAM] = (AudioManager.STREAM_MUSIC).toString()

        val lang = Locale.getDefault().toString()
        if (lang.indexOf("ja") > -1) {
            var str2 = Settings.getVoiceText(hostActivity!!.applicationContext)!!
            str2 = str2.replace("\u25CB".toRegex(), text)
            val cnt = Settings.getMinSpeedIndex(
                    hostActivity!!.applicationContext)
            // Speaks the filled text once for each step of the count; a count of 0 says nothing.
            // Each call uses QUEUE_FLUSH, so a later repetition discards any earlier one that is
            // still queued.
            for (i in 0 until cnt) {
                japaneseTts!!.speak(str2,
                        TextToSpeech.QUEUE_FLUSH, params)
            }
        } else if (lang.indexOf("zh_CN") > -1) {
            var str2 = Settings.getVoiceText(
                    hostActivity!!.applicationContext)!!
            str2 = str2.replace("@".toRegex(), text)
            val cnt = Settings.getMinSpeedIndex(
                    hostActivity!!.applicationContext)
            for (i in 0 until cnt) {
                googleTts!!.speak(str2, TextToSpeech.QUEUE_FLUSH, null)
            }
        } else {
            var str2 = Settings.getVoiceText(
                    hostActivity!!.applicationContext)!!
            str2 = str2.replace("@".toRegex(), text)
            val cnt = Settings.getMinSpeedIndex(
                    hostActivity!!.applicationContext)
            for (i in 0 until cnt) {
                textToSpeech!!.speak(str2, TextToSpeech.QUEUE_FLUSH, null)
            }
        }
    }

    @Synchronized
    fun speakInLanguage(text: String, langType: String) {
        // Notifies the host before speaking, so the message list refreshes even when no engine
        // speaks.
        itemClickListener.onItemClick()
        val jpEngine = Settings.getJpEngine(hostActivity!!.applicationContext)

        val m = Settings.getSpeedMultiplier(
                hostActivity!!.applicationContext)
        textToSpeech!!.setSpeechRate(m)
        // When installed languages can be queried, the shared engine is used if it supports
        // langType. Otherwise only Japanese and Korean fall back to dedicated engines, and other
        // languages are not spoken.
        if (AppUtils.canQueryTtsLanguages()) {
            if (AppUtil.isLanguageAvailable(langType, textToSpeech!!.availableLanguages)) {
                textToSpeech!!.language = Locale(langType)
                textToSpeech!!.speak(text, TextToSpeech.QUEUE_FLUSH, null)
            } else {
                when (langType) {
                    "ja" -> {
                        val params = HashMap<String, String>()
                        params[TextToSpeech.Engine.KEY_PARAM_STREAM] = (AudioManager.STREAM_MUSIC).toString()
                        japaneseTts!!.speak(text,
                                TextToSpeech.QUEUE_FLUSH, params)
                    }
                    "ko" -> koreanTts!!.speak(text)
                }
            }
        } else {
            // Without language querying the choice is fixed. Japanese uses the shared engine
            // unless jpEngine is "0". Chinese uses the shared engine from Ice Cream Sandwich on
            // and the Google beta engine before that.
            when (langType) {
                "ja" -> if (jpEngine != "0") {
                    textToSpeech!!.speak(text,
                            TextToSpeech.QUEUE_FLUSH, null)
                } else {
                    val params = HashMap<String, String>()
                    params[TextToSpeech.Engine.KEY_PARAM_STREAM] = (AudioManager.STREAM_MUSIC).toString()
                    japaneseTts!!.speak(text,
                            TextToSpeech.QUEUE_FLUSH, params)
                }
                "zh-CN", "zh-TW" -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    textToSpeech!!.speak(text,
                            TextToSpeech.QUEUE_FLUSH, null)
                } else {
                    googleTts!!.speak(text,
                            TextToSpeech.QUEUE_FLUSH, null)
                }
                "ko" -> koreanTts!!.speak(text)
                else -> textToSpeech!!.speak(text, TextToSpeech.QUEUE_FLUSH, null)
            }
        }
    }

    /**
     * Sends a blocking HTTP POST. OkHttp's execute must run off the main thread, as it does inside
     * sendFcmMessage's doInBackground.
     */
    @Throws(IOException::class)
    fun postToFcm(bodyString: String): String {
        Log.d(logTag, "@@@postToFCM")
        val JSON = MediaType.parse("application/json; charset=utf-8")
        val body = RequestBody.create(JSON, bodyString)
        Log.d(logTag, "@@@body=$bodyString")
        val request = Request.Builder().url(fcmUrl).post(body).addHeader("Authorization", "key=YOUR_FCM_SERVER_KEY").build()
        Log.d(logTag, "@@@postToFCM: request=$request")

        val response = httpClient.newCall(request).execute()
        // A response with no body gives the string "null", because toString is called on a null
        // value.
        return response.body()?.string().toString()
    }

    protected fun finishCall() {
        ActivityCompat.finishAfterTransition(hostActivity!!)
    }

    /**
     * Reloads both language codes from Settings. It picks the locale and TTS language by callType,
     * rebuilds the engine, then shows the flag for myLang.
     */
    fun updateLanguageImage() {
        myLang = Settings.getMyLang(hostActivity!!.applicationContext, offlineMode)
        partnerLang = Settings.getToLang(hostActivity!!.applicationContext, offlineMode)
        val ttsLang: String
        if (callType != 100) {
            locale = AppUtil.toLocale(myLang)
            ttsLang = myLang
        } else {
            locale = AppUtil.toLocale(partnerLang)
            ttsLang = partnerLang
        }
        initTts(ttsLang)
        // Chinese variants share one flag image
        val flagLang = if (myLang == "zh-CN" || myLang == "zh-TW" || myLang == "zh") {
            "cn"
        } else if (myLang == "es_ES") {
            "es"
        } else {
            myLang
        }
        kokkiImage!!.setImageResource(resources.getIdentifier("kokki_$flagLang", "drawable",
                hostActivity!!.packageName))
    }

    /**
     * The fragment calls this after history changes so the host refreshes its message list.
     */
    interface ItemClickListener {
        fun onItemClick()
    }

    interface VoiceRecognizeListener {
        fun stopRecognize(speechCode: Int)
        fun startRecognize(speechCode: Int)
    }

    /**
     * Callbacks that keep the host's call UI in step with this fragment's call state.
     */
    interface CallStatusListener {
        fun onIncomingCall()
        fun onCallConnected()
        fun onCallClosed()
        fun onNameUpdated(name: String)
    }

    /**
     * Handles broadcasts only while registered between onResume and onPause, and only for the
     * actions added in onActivityCreated.
     */
    inner class MessageReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val msgAction = intent.action
            timber.log.Timber.d( "@@@: onReceive action=$msgAction")
            // Text from the sw_client is treated like a recognition result, using the current
            // offline mode. Null or empty data is ignored.
            if (msgAction == "org.dalteza.android.phone2.sw_client.SEND") {
                val msgData = intent.getStringExtra("data")

                if (msgData == null || msgData == "") {
                } else {
                    handleSpeechResult(REQUEST_CODE_SPEECH_RECOGNITION, Activity.RESULT_OK,
                            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf(msgData)), offlineMode)
                }
            } else if (msgAction == "org.dalteza.android.phone2.sw_client.CALLREPLY") {
                // A reply from the sw_client enters talk mode. The notification uses id 11, the
                // same id that resetSession and startCallByEmail cancel.
                startTalkMode()
                AppUtil.notifyFromPhone(context, "Sekai Phone", "", getCurrentEmail(), 11)

            } else if (msgAction == "org.dalteza.android.phone2.sw_client.RECEIVE") {
                val msgData = intent.getStringExtra("data")
                if (msgData != null && msgData != "") {
                    AppUtil.notifyWearMessage(context, "", msgData, getCurrentEmail(), 11)
                }
            } else if (msgAction == "org.dalteza.android.phone2.sw_client.CALLQUIT" || msgAction == "org.dalteza.android.phone2.talk.CALLQUIT") {
                // A quit request from either client ends the session just as the talk button does.
                startCallByEmail(getCurrentEmail())
            } else if (msgAction == "org.dalteza.android.phone2.talk.SEND_LEFT") {
                val msgData = intent.getStringExtra("data")
                val i2 = Intent()
                val data2 = ArrayList<String>()
                // Missing data throws here. This path always passes offline = true.
                data2.add(msgData!!)
                i2.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, data2)
                handleSpeechResult(REQUEST_CODE_SPEECH_RECOGNITION,
                        Activity.RESULT_OK, i2, true)
            } else if (msgAction == "org.dalteza.android.phone2.talk.RECEIVE_LEFT") {
                val msgData = intent.getStringExtra("data")
                if (msgData == null || msgData == "") {
                } else {
                    val lang = Settings.getMyLang(
                            context, isOfflineMode())
                    val lang2 = Settings.getToLang(
                            context, isOfflineMode())
                    // Language codes are passed as "my,to", for example "ja,en". The notification
                    // uses id 101.
                    val langStr = "$lang,$lang2"
                    AppUtil.notifyTalk(context, langStr, msgData,
                            getCurrentEmail(), 101, PhoneScreen.isAloneMode)
                }
            } else if (msgAction == "org.dalteza.android.phone2.talk.MESSAGE") {
                val text = intent.getStringExtra("MESSAGE")
                val lang = intent.getStringExtra("LANG")
                timber.log.Timber.d( "@@@: メッセージ受信 text=$text lang=$lang")
                // The sender's language and text must both be present; the !! throws otherwise.
                translateIncoming(lang!!, text!!)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Must stay paired with the registration in onResume.
        hostActivity!!.unregisterReceiver(messageReceiver)
    }

    override fun onResume() {
        super.onResume()
        // Only senders holding this package's ".permission.CLIENT" permission can deliver to the
        // receiver.
        hostActivity!!.registerReceiver(messageReceiver, intentFilter, hostActivity!!.packageName + ".permission.CLIENT", null)
    }

    /**
     * Handles text produced on this device. It speaks the result, casts both texts, forwards them
     * to enabled clients and records the entry as the user's own.
     */
    fun onMessageReceived(from: String, text: String, text2: String) {
        speakText(text2) //音声合成
        (hostActivity as PhoneScreen).sendCastMessage(text, text2,
                Settings.getMyLang(hostActivity!!.applicationContext, offlineMode),
                Settings.getToLang(hostActivity!!.applicationContext, offlineMode))//cast
        if (talkEnabled) {
            sendTalkLeftBroadcast(text2)
        }
        if (sgClientEnabled) {
            sendSgClientBroadcast(text2)
        }
        notifyScreen(text, text2, langPair[0], langPair[1])
        addMessageHistory("none", text, text2, langPair[0], langPair[1], false) //add history
        itemClickListener.onItemClick()
    }
    /**
     * Handles text from the partner, usually after translateIncoming. It speaks it, forwards it to
     * the sw_client if enabled, and records it under the sender's contact name.
     */
    fun onMessageSent(from: String, text: String, text2: String) {
        speakText(text2) //音声合成
        if (swClientEnabled) {
            sendSwClientBroadcast(text2)
        }
        notifyScreenWithName(from, text, text2, langPair[0], langPair[1])
        addMessageHistory(from, text, text2, langPair[0], langPair[1], false) //add history
        itemClickListener.onItemClick()
    }


    /**
     * Switches the UI to the talking state. It stops the ring and vibration and, outside alone
     * mode, turns the talk button into an end button.
     */
    protected fun startTalkWith(email: String) {
        timber.log.Timber.d( "@@@doTalk XXX: email=$email")
        val str = AppUtil.getContactName(hostActivity, email)
        releaseMediaPlayer()
        statusText!!.setText(R.string.callTalking)
        currentEmail = email
        callingPhoneText!!.text = str
        if (!(hostActivity as PhoneScreen).isAlone) {
            talkButton!!.setBackgroundResource(R.drawable.btn_talk_end)
            val d = resources.getDrawable(
                    R.drawable.btn_talk_end_icon)
            talkButton!!.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null)
            if (isDemoMode) {
            } else {
            }
        }
        setVibration(false)
    }

    protected fun startCallFromIntent(intent: Intent) {
        timber.log.Timber.d( "@@@doCall()")
        val cid = intent.getStringExtra("TO")?.replace("smsto:".toRegex(), "")?.replace("sms:".toRegex(), "")
        timber.log.Timber.d( "@@@email=$cid ")
        startCallingByFcm(cid!!)
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    protected fun startCallingByFcm(email: String) {
        timber.log.Timber.d( "@@@doCallingByFCM ")
        timber.log.Timber.d( "@@@doCallingByFCM XXX: email=$email")
        val str = AppUtil.getContactName(hostActivity, email)
        // With callType 1 this loops the calling sound until releaseMediaPlayer stops it.
        playRingtone(callType)
        statusText!!.setText(R.string.callTo)
        currentEmail = email
        callingPhoneText!!.text = Uri.decode(str)
        timerLayout!!.visibility = View.GONE
        callStatusListener?.onIncomingCall()
        talkButton!!.setBackgroundResource(R.drawable.btn_talk_calling)
        val d = resources.getDrawable(
                R.drawable.btn_talk_end_icon)
        talkButton!!.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null)
        talkButton!!.setText(R.string.buttonCallCancel)

        // Look up the partner's uid in the background
        var callingUid = Ref.ObjectRef<String>()
        GlobalScope.launch {
            CallingByFcmCoroutine(this@PhoneScreenFragment, callingUid).run()
        }
    }

    /**
     * Finishes the host activity and then tries an interstitial ad. Callers such as the type 3
     * branch run finishTalk afterwards, while hostActivity is still set.
     */
    protected fun finishCallWithText(email: String? = null) {
        releaseMediaPlayer()
        statusText!!.text = ""
        if (email != null) {
            callingPhoneText!!.text = email
        }
        finishCall()
        showInterstitialAd()
    }

    protected fun startIncomingCall(email: String) {
        timber.log.Timber.d( "@@@doIncoming XXX: email=$email")
        val str = AppUtil.getContactName(hostActivity, email)
        timber.log.Timber.d( "@@@: name=$str")
        // callType is 2 on this path, so the ringtone is chosen, and it loops together with the
        // vibration and notification until the call is accepted or ended.
        playRingtone(callType)
        statusText!!.setText(R.string.callFrom)
        currentEmail = email
        callingPhoneText!!.text = str
        timerLayout!!.visibility = View.GONE
        callStatusListener?.onIncomingCall()
        talkButton!!.setBackgroundResource(R.drawable.btn_talk_calling)
        val d = resources.getDrawable(
                R.drawable.btn_talk_start_icon)
        talkButton!!.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null)
        talkButton!!.setText(R.string.buttonCallReceive)
        setVibration(true)
        showCallNotification(true)
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun resetSession() {
        releaseMediaPlayer()
        setVibration(false)
        showCallNotification(false)
        finishCallWithText()
        finishTalk()
        releaseEngines()
        AppUtil.cancelNotification(hostActivity!!, 11)
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun startCallByEmail(email: String) {
        // Only an active talk or outgoing call (types 0 and 1) launches QuitCoroutine. The local
        // teardown below runs in every case.
        if (callType == 0 || callType == 1) {
            // Look up the partner's uid in the background
            var quitUid = Ref.ObjectRef<String>()
            GlobalScope.launch {
                QuitCoroutine(this@PhoneScreenFragment, quitUid).run()
            }
        }

        releaseMediaPlayer()
        setVibration(false)
        showCallNotification(false)
        finishCallWithText()
        finishTalk()
        releaseEngines()
        AppUtil.cancelNotification(hostActivity!!, 11)
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    protected fun startTalkEmail(email: String) {
        stopSpeech()
        releaseMediaPlayer()
        setVibration(false)
        showCallNotification(false)
        finishTalk()
        callType = 0
        initEngines()
        initTts(myLang)

        if (!(hostActivity as PhoneScreen).isAlone) {
            talkButton!!.setBackgroundResource(R.drawable.btn_talk_end)
            val d = resources.getDrawable(
                    R.drawable.btn_talk_end_icon)
            talkButton!!.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null)
            talkButton!!.setText(R.string.buttonQuitTalk)
            timerLayout!!.visibility = View.VISIBLE
            callStatusListener?.onCallConnected()
        }

        getAccountMail()

        timber.log.Timber.d( "@@@SSS0: ")
        // Look up the partner's uid in the background
        var replyUid = Ref.ObjectRef<String>()
        // ReplyCoroutine runs on GlobalScope with an empty Ref.
        GlobalScope.launch {
            ReplyCoroutine(this@PhoneScreenFragment, replyUid).run()
        }

        initLocale()
        if (Settings.isAutoSpeak(hostActivity!!.applicationContext)) {
            startVoiceRecognize()
        }
    }

    /**
     * Only changes the UI outside alone mode. onCallConnected is skipped while isDemoMode is set.
     */
    protected fun showCallScreen(str: String) {
        if (!(hostActivity as PhoneScreen).isAlone) {
            statusText!!.setText(R.string.callDemo) //デモ
            callingPhoneText!!.text = str
            timerLayout!!.visibility = View.VISIBLE
            if (!isDemoMode) {
                callStatusListener?.onCallConnected()
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    protected fun sendMessageByFcm(lang: String, text: String) {
        var toUid = ""
        GlobalScope.launch {
            toUid = UidFetcher().fetchUidByEmail(getCurrentEmail())
            val sendSubArray = JSONArray(arrayOf(toUid))
            var fcmBody = lang
            fcmBody = "$fcmBody##STA000##" + text
            this@PhoneScreenFragment.sendFcmMessage(sendSubArray, fcmBody, fcmBody)
        }
    }

    /**
     * Builds a JSON payload with notification {body, click_action}, android {ttl "0s"}, data
     * {message} and registration_ids, then posts it with postToFcm on an AsyncTask.
     */
    fun sendFcmMessage(recipients: JSONArray, body: String, message: String) {
        timber.log.Timber.d( "@@@: sendFcmMessage body=$body | message=$message")
        object : AsyncTask<String, String, String>() {
            override fun doInBackground(vararg params: String): String? {
                try {
                    val jObj = JSONObject()
                    val d = JSONObject()
                    d.put("body", body)
                    d.put("click_action", "OPENACTIVITY_PHONE")
                    val dAndroid = JSONObject()
                    dAndroid.put("ttl", "0s")
                    val dData = JSONObject()
                    dData.put("message", message)
                    jObj.put("notification", d)
                    jObj.put("android", dAndroid)
                    jObj.put("data", dData)
                    jObj.put("registration_ids", recipients)
                    val bodyStr = jObj.toString()
                    val resultStr = postToFcm(bodyStr)
                    Log.d(tag, "@@@Result: $resultStr")
                    return resultStr
                } catch (e: Exception) {
                    e.printStackTrace()
                    return null
                }
            }

            override fun onPostExecute(responseBody: String?) {
                try {
                    // A null result is parsed as "", which throws JSONException and shows the
                    // failure toast.
                    val response = JSONObject(responseBody ?: "")
                    val success = response.getInt("success")
                    val failure = response.getInt("failure")
                } catch (e: JSONException) {
                    e.printStackTrace()
                    Toast.makeText(activity, "@@@Message Failed, Unknown error occurred.", Toast.LENGTH_LONG).show()
                }

            }

        }.execute()


    }

    /**
     * Logs the user's own utterance before sending. The text goes in dstContent and myLang in
     * dstLang, so notifyScreen files it under the talking title.
     */
    protected fun sendTalkMessage(myLang: String, text: String) {
        timber.log.Timber.d( "@@@: sendTalkMessage()")
        notifyScreen("", text, "", myLang)

        sendMessageByFcm(myLang, text)
    }

    protected fun showCallNotification(show: Boolean) {
        val notificationManager = hostActivity!!.getSystemService(
                Context.NOTIFICATION_SERVICE) as NotificationManager

        if (show) {
            // Shows a notification with id R.string.app_name and a red light pattern of 300 ms on
            // and 1000 ms off.
            val notification = NotificationCompat.Builder(activity)
                    .setLights(Color.RED, 300,
                            1000).setSmallIcon(R.drawable.icon).setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.icon)).build()
            notificationManager.notify(R.string.app_name, notification)
        } else {
            // cancelAll also removes this app's other notifications, such as ids 11 and 101.
            notificationManager.cancelAll()

        }
    }

    protected fun applyTtsLanguage() {
        textToSpeech!!.language = locale
    }

    fun handleText(textX: String) {
    }

    /**
     * Does nothing unless vibration is enabled in Settings. The Vibrator service is fetched once
     * and cached in the companion.
     */
    protected fun setVibration(on: Boolean) {
        if (!Settings.isVibrator(hostActivity!!)) {
            return
        }
        if (vibrator == null) {
            vibrator = hostActivity!!
                    .getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
        if (on) {
            // Repeat index 0 loops the whole pattern: 1000 ms pause, then 3000 ms vibration, until
            // cancel is called.
            val pattern = longArrayOf(1000, 3000)
            vibrator!!.vibrate(pattern, 0)
        } else {
            vibrator!!.cancel()
        }
    }

    /**
     * Announces only when voice output is enabled, repeating as speakRepeated does.
     */
    protected fun announceCaller(incomingNumber: String) {
        if (!Settings.isUseVoice(hostActivity!!)) {
            return
        }
        speakRepeated(incomingNumber)
    }

    protected fun initLocale() {
        Locale.getDefault()
    }

    /**
     * Does nothing unless sound is enabled. An existing player is reused. Otherwise type 1 picks
     * the calling sound and type 2 the ringtone, and playback loops.
     */
    protected fun playRingtone(type: Int) {
        if (!Settings.isUseSound(hostActivity!!)) {
            return
        }
        try {
            if (ringPlayer == null) {
                if (type == 1) {
                    ringPlayer = MediaPlayer.create(hostActivity, R.raw.calling)
                } else if (type == 2) {
                    ringPlayer = MediaPlayer.create(hostActivity, R.raw.ringtone)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        ringPlayer!!.isLooping = true
        ringPlayer!!.start()
    }

    /**
     * Picks the engine to stop from the device's default locale, the same way speakRepeated picks
     * the engine to speak with.
     */
    protected fun stopSpeech() {
        if (!Settings.isUseVoice(hostActivity!!.applicationContext)) {
            return
        }
        val lang= Locale.getDefault().toString()
        if (lang.indexOf("ja") > -1) {
            japaneseTts?.stop()
        } else if (lang.indexOf("zh_CN") > -1) {
            googleTts?.stop()
        } else if (lang.indexOf("ko") > -1) {
            koreanTts?.stop()
        } else {
            textToSpeech?.stop()
        }
    }

    /**
     * person "none" marks the user's own entry and is labelled myOwn. Any other value is shown as
     * that address's contact name. Entries go into PhoneScreen.currentLog, which finishTalk
     * clears.
     */
    protected fun addMessageHistory(person: String, srcContent: String, dstContent: String, srcLang: String, dstLang: String,
                     notification: Boolean) {
        val tlManager = (hostActivity as PhoneScreen).currentLog
        if (person == "none") {
            tlManager
                    .add(MessageItem(getString(R.string.myOwn), srcContent, dstContent,
                            srcLang, dstLang, AppUtils.now(), true, notification))
        } else {
            tlManager
                    .add(MessageItem(getContactNameByEmail(person), srcContent, dstContent,
                            srcLang, dstLang, AppUtils.now(), true, notification))
        }
    }

    fun showInterstitialAd() {
        // An ad is shown only if one was loaded in onActivityCreated, which happens only without a
        // Google account, and only when Settings says one is due.
        if (interstitialAd != null && interstitialAd!!.isLoaded) {
            if (Settings.isInterstitialDue(hostActivity!!)) {
                interstitialAd!!.show()
            }
        }
    }

    /**
     * Translates from the sender's language into myLang on an IO coroutine. When the two languages
     * match, the text is passed straight to onMessageSent.
     */
    protected fun translateIncoming(fromLang: String, text: String) {
        timber.log.Timber.d( "@@@: doAferExt: fromLang=" + fromLang + " text=" + text)
        val toLangX = Settings.getMyLang(hostActivity!!.applicationContext, offlineMode)
        timber.log.Timber.d( "@@@: doAferExt: fromLang=$fromLang toLang=$toLangX")
        if (fromLang != toLangX) {
            val translator = TranslationClient()
            CoroutineScope(Dispatchers.IO).launch {
                ExtRequestCoroutine(this@PhoneScreenFragment,translator,text,fromLang,toLangX).run()
            }
        } else {
            onMessageSent("none", text, text)
        }
    }

    /**
     * Does nothing unless sound is enabled. Otherwise, after it returns ringPlayer is always null,
     * because a missing player is created only to be released.
     */
    protected fun releaseMediaPlayer() {
        if (!Settings.isUseSound(hostActivity!!)) {
            return
        }
        if (ringPlayer == null) {
            ringPlayer = MediaPlayer()
        }
        if (ringPlayer != null) {
            if (ringPlayer!!.isPlaying) ringPlayer!!.stop()
            ringPlayer!!.release()
            ringPlayer = null
        }
    }

    /**
     * Chooses the history title from markers in dstContent: contains STA476, contains STA876, or
     * exactly STA976. Marker entries show "-" in the time column. Any other text goes in that
     * column under the talking title; for example "hello" gives timeStr "hello".
     */
    protected fun notifyScreen(srcContent: String, dstContent: String, srcLang: String, dstLang: String) {
        var timeStr = "-"
        val title: String
        if (dstContent.contains("STA476")) {
            timeStr = "-"
            title = getString(R.string.callTo)
        } else if (dstContent.contains("STA876")) {
            timeStr = "-"
            title = getString(R.string.callFrom)
        } else if (dstContent == "STA976") {
            timeStr = "-"
            title = getString(R.string.quitCall)
        } else {
            timeStr = dstContent
            title = getString(R.string.callTalking)
        }
        val name = getString(R.string.myOwn)

        val record= HistoryRecord(title, name, srcContent, timeStr, srcLang, dstLang, AppUtils.now())
        (hostActivity as PhoneScreen).historyManager.addRecord(hostActivity,record)
    }

    /**
     * Same classification as notifyScreen, but the record carries the contact name for person
     * instead of myOwn.
     */
    protected fun notifyScreenWithName(person: String, srcContent: String, dstContent: String, srcLang: String,
                                       dstLang: String) {
        var timeStr = "-"
        val title: String
        if (dstContent.contains("STA476")) {
            timeStr = "-"
            title = hostActivity!!.getString(R.string.callTo)
        } else if (dstContent.contains("STA876")) {
            timeStr = "-"
            title = hostActivity!!.getString(R.string.callFrom)
        } else if (dstContent == "STA976") {
            timeStr = "-"
            title = hostActivity!!.getString(R.string.quitCall)
        } else {
            timeStr = dstContent
            title = hostActivity!!.getString(R.string.callTalking)
        }
        val name = getContactNameByEmail(person)

        val record= HistoryRecord(title, name, srcContent, timeStr, srcLang, dstLang, AppUtils.now())
        (hostActivity as PhoneScreen).historyManager.addRecord(hostActivity,record)
    }

    /**
     * Empties the current message log and asks the host to refresh. Any exception from the
     * callback is ignored.
     */
    protected fun finishTalk() {
        (hostActivity as PhoneScreen).currentLog.clear()
        if (itemClickListener != null) {
            try {
                itemClickListener.onItemClick()
            } catch (e: Exception) {
            }
        }

    }

    private var interstitialAd: InterstitialAd? = null

    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"

    /**
     * These fields live in the companion, so every fragment instance in the process shares them
     * and they outlive a single fragment.
     */
    companion object {

        private val logTag = "PhoneFragment"
        private var callContactsEnabled: Boolean = false
        private var isDemoMode: Boolean = false
        private var myLang = "ja"
        private var partnerLang = "ja"
        private var callType = 0
        private var ringPlayer: MediaPlayer? = null
        private var textToSpeech: TextToSpeech? = null
        private var googleTts: TextToSpeechBeta? = null
        private var japaneseTts: JapaneseTts? = null
        private var koreanTts: TtsManager? = null
        private var vibrator: Vibrator? = null

        /**
         * Request code shared by recognition starts, stops and handleSpeechResult's check.
         */
        internal const val REQUEST_CODE_SPEECH_RECOGNITION = 12341

        /**
         * onActivityCreated sets these three flags. They decide which broadcast actions are
         * registered and which clients receive text.
         */
        private var talkEnabled = false
        private var swClientEnabled = false
        private var sgClientEnabled = false

        val tts: TextToSpeechBeta?
            get() = googleTts

        val language: String
            get() = myLang

        protected val tag: String
            get() = logTag

        protected val callTypeValue: Int
            get() = callType
    }

    /**
     * Enters talk mode without contacting the partner. It is used by the speak button and by the
     * sw_client CALLREPLY action, and sets callType to 0 so the next speak click starts
     * recognition.
     */
    private fun startTalkMode() {
        stopSpeech()
        releaseMediaPlayer()
        setVibration(false)
        showCallNotification(false)
        callType = 0
        initEngines()
        initTts(myLang)

        if (!(hostActivity as PhoneScreen).isAlone) {
            talkButton!!.setBackgroundResource(R.drawable.btn_talk_end)
            val d = resources
                    .getDrawable(R.drawable.btn_talk_end_icon)
            talkButton!!.setCompoundDrawablesWithIntrinsicBounds(null, d,
                    null, null)
            talkButton!!.setText(R.string.buttonQuitTalk)
            timerLayout!!.visibility = View.VISIBLE
            callStatusListener?.onCallConnected()
        }
        getAccountMail()
        initLocale()

        if (Settings.isAutoSpeak(hostActivity!!.applicationContext)) {
            startVoiceRecognize()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Starts the pair as ["en", myLang]. The type 100 path of handleSpeechResult replaces it
        // later.
        langPair[0] = "en"

        myLang = Settings.getMyLang(hostActivity!!.applicationContext, offlineMode)
        partnerLang = Settings.getToLang(hostActivity!!.applicationContext, offlineMode)
        langPair[1] = myLang

        // talkEnabled is always true here, so the three talk actions are always registered. The
        // sw_client actions are registered only when the wear setting is on.
        talkEnabled = true
        swClientEnabled = Settings.isWearPhone(hostActivity!!.applicationContext)
        sgClientEnabled = Settings.isSegTalk(hostActivity!!.applicationContext)

        // Built here so it exists before the first onResume registers it.
        messageReceiver = MessageReceiver()
        intentFilter = IntentFilter()
        intentFilter!!.addAction("org.dalteza.android.phone2.talk.MESSAGE")
        if (swClientEnabled) {
            intentFilter!!.addAction(
                    "org.dalteza.android.phone2.sw_client.CALLREPLY")
            intentFilter!!.addAction(
                    "org.dalteza.android.phone2.sw_client.SEND")
            intentFilter!!.addAction(
                    "org.dalteza.android.phone2.sw_client.RECEIVE")
            intentFilter!!.addAction(
                    "org.dalteza.android.phone2.sw_client.CALLQUIT")
        }
        if (talkEnabled) {
            intentFilter!!.addAction(
                    "org.dalteza.android.phone2.talk.SEND_LEFT")
            intentFilter!!.addAction(
                    "org.dalteza.android.phone2.talk.RECEIVE_LEFT")
            intentFilter!!.addAction(
                    "org.dalteza.android.phone2.talk.CALLQUIT")
        }

        // Re-reads the same "TYPE" extra as onCreateView and sets the locale that onInit applies.
        callType = hostActivity!!.intent.getIntExtra("TYPE", 0)
        timber.log.Timber.d( "@@@: onActivityCreated() type=$callType")
        locale = AppUtil.toLocale(if (callType != 100) myLang else partnerLang)
        // Creates the extra engines and rebuilds the shared TTS engine for the language chosen by
        // callType.
        reinitEngines()

        // 広告利用準備
        if (!GoogleAccountPrefs.hasGoogleAccount(hostActivity!!)) {
            interstitialAd = InterstitialAd(hostActivity!!)
            interstitialAd!!.adUnitId = adUnitId
            val adRequest = AdRequest.Builder().build()
            interstitialAd!!.loadAd(adRequest)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
