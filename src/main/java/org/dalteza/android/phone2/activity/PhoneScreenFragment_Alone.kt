/*
 * Drives the call screen of a translating voice phone by choosing a screen state from the
 * launching intent's TYPE extra: calling, ringing, talking, ended or settings mode. It turns
 * speech-recognition results into XMPP messages, or into translations that are spoken back through
 * several text-to-speech engines and broadcast to the Talk and SG clients. The host must be a
 * PhoneScreen that also implements the three listener interfaces, because onAttach casts it and
 * many methods cast hostActivity again. The lifecycle runs in a fixed order. onAttach stores the
 * host, onCreateView picks the state, onActivityCreated loads languages and engines, and onResume
 * and onPause register and unregister the TalkReceiver. Call type, language, media player and XMPP
 * connection live in the companion object, so every instance shares them.
 */
package org.dalteza.android.phone2.activity

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.os.Vibrator
import android.provider.Contacts
import android.provider.ContactsContract
import android.provider.Settings.Secure
import android.speech.RecognizerIntent
import android.speech.tts.TextToSpeech
import android.telephony.PhoneNumberUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.Chronometer
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.tts.TextToSpeechBeta
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.dalteza.android.common.lib.AppUtils
import org.dalteza.android.common.lib.CipherUtil
import org.dalteza.android.phone2.R
import org.dalteza.android.phone2.logic.HistoryRecord
import org.dalteza.android.phone2.logic.MessageItem
import org.dalteza.android.phone2.util.AppUtil
import org.dalteza.android.a.b.a.TtsManager
import org.jivesoftware.smack.AbstractXMPPConnection
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.packet.Presence
import org.jxmpp.jid.impl.JidCreate
import unnamed.TranslationClient
import java.util.Locale

/**
 * 通話画面のUIを描画するフラグメント。
 */
class PhoneScreenFragment_Alone : Fragment(),
    TextToSpeech.OnInitListener {

    /**
     * The host activity is cast to this in onAttach. onItemClick is called after each log entry is
     * added and on every onResume, so the host can refresh its message list.
     */
    interface ItemClickListener {
        fun onItemClick()
    }
    /**
     * The host activity is cast to this in onAttach. Every call from this fragment passes request
     * code 12342, the same code that handleVoiceResult accepts.
     */
    interface VoiceRecognizeListener {
        fun startRecognize(requestCode: Int)
        fun stopRecognize(requestCode: Int)
    }
    /**
     * The host activity is cast to this in onAttach. onInit calls it with 9911 each time a
     * TextToSpeech engine reports SUCCESS.
     */
    interface SpeechCompletedListener {
        fun onSpeechCompleted(requestCode: Int)
    }

    // 発信通話先の電話番号
    protected var calledNumber = ""
    /**
     * Holds the destination JID that sendXmppMessage addresses. It is filled by decrypting the
     * FROMADDR extra in onCreateView, for incoming calls and for the default talking branch.
     */
    private var xmppAddress = ""
    /**
     * Holds a caller number that is waiting to be announced. It is set only for incoming calls
     * (TYPE 2), because no engine is ready yet during onCreateView. onInit speaks it once TTS
     * succeeds and then resets it to empty, so an empty value means nothing is pending.
     */
    private var incomingNumber = ""

    /**
     * メインレイアウト
     */
    protected var baseBox: LinearLayout? = null

    /**
     * 相手の写真
     */
    protected var photoImage: ImageView? = null

    /**
     * 相手の写真の下にある発話ボタン
     */
    protected var speakButton: Button? = null

    // 相手の状況（返信、通話中、着信中など）をしめす文字列
    protected var callStatusText: TextView? = null

    /**
     * 発信通話先の電話番号
     */
    protected var callingPhoneText: TextView? = null

    /**
     * 発信通話先の名前
     */
    private var callingNameText: TextView? = null

    /**
     * 通話のタイマー
     */
    protected var timeChronometer: Chronometer? = null
    private var timeImage: ImageView? = null
    private var timeText: TextView? = null
    /**
     * Holds the chronometer, the time image and the time text. It is hidden while calling or
     * ringing, and shown while talking (non-alone layouts only) and after the call ends.
     */
    protected var timerLayout: LinearLayout? = null
    private var innerLayout: LinearLayout? = null

    /**
     * Shows the flag for the receive language. updateKokkiImage picks the drawable named "kokki_"
     * plus the normalised language code.
     */
    private var kokkiImage: ImageView? = null

    // 通話画面で話す言語の再生エンジン
    private var tts: TextToSpeech? = null
    /**
     * Created in initEngines. googleInitListener sets it to Chinese on every init callback. It
     * speaks zh-CN and zh-TW only before ICE_CREAM_SANDWICH, and it speaks incoming-call
     * announcements when the device locale contains zh_CN.
     */
    protected var chineseEngine: TextToSpeechBeta? = null
    /**
     * Created in initEngines with a null listener. It speaks Japanese when the engine setting is
     * "0", or when the device language list lacks Japanese. It also speaks incoming-call
     * announcements on Japanese-locale devices.
     */
    private var jaEngine: speech.japanese.engine.JapaneseTts? = null
    /**
     * Speaks Korean when the main engine cannot. shutdownEngines never stops or releases it.
     */
    private var koreanTts: TtsManager? = null
    /**
     * Derived from myLang by AppUtil.toLocale. It is applied to tts only in applySpeechLocale,
     * which onInit calls after a successful init.
     */
    private var speechLocale: Locale? = null

    /**
     * All three listeners are lateinit and assigned in onAttach, so any call before attach throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var voiceRecognizeListener: VoiceRecognizeListener
    protected lateinit var itemClickListener: ItemClickListener
    protected lateinit var speechCompletedListener: SpeechCompletedListener

    // 翻訳先、翻訳元の言語コード
    private var langPair = arrayOf("", "")

    /**
     * Copied from PhoneScreen.offlineMode in onAttach. It selects which stored language pair
     * Settings returns, and switchToPhone relaunches with the inverted value.
     */
    private var offlineMode: Boolean = false


    /** Listener on the TextToSpeech engine. */
    private val googleInitListener = object : TextToSpeechBeta.OnInitListener {
        // Ignores both status and version and sets the Chinese locale on every callback.
        override fun onInit(status: Int, version: Int) {
            chineseEngine!!.setLanguage(Locale.CHINESE)
        }
    }

    /**
     * Created in onActivityCreated, registered in onResume and unregistered in onPause. The same
     * object serves both the Talk and the SG actions.
     */
    private var receiver: BroadcastReceiver? = null
    /**
     * Holds the Talk actions, plus the two SG actions when sgEnabled. onActivityCreated always
     * builds it because talkEnabled is set true there.
     */
    private var receiverFilter: IntentFilter? = null
    /**
     * Set in onAttach. Nearly every method dereferences it with !!, so none of them may run before
     * the fragment is attached.
     */
    var hostActivity: FragmentActivity? = null


    /**
     * Sends the text as the "data" extra with fromApp=true. The broadcast is implicit and carries
     * no receiver permission.
     */
    fun sendSgBroadcast(data: String) {
        val inSG = Intent()
        inSG.action = "org.dalteza.android.phone2.sg_client.RECEIVE"
        inSG.putExtra("data", data)
        inSG.putExtra("fromApp", true)
        hostActivity!!.sendBroadcast(inSG)
    }

    /**
     * Uses the RECEIVE_RIGHT action, which this fragment's own TalkReceiver also listens for.
     * While the receiver is registered, every reply sent here also reaches onReceive and posts a
     * Talk notification.
     */
    private fun sendTalkBroadcast(data: String) {
        val inTalk = Intent()
        inTalk.action = "org.dalteza.android.phone2.talk.RECEIVE_RIGHT"
        inTalk.putExtra("data", data)
        inTalk.putExtra("fromApp", true)
        hostActivity!!.sendBroadcast(inTalk)
    }

    inner class TalkReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Dispatches on the action string. Any action not matched below is ignored.
            val action = intent.action

            // Talkから音声認識要求を受け取ったときの処理
            if (action == "org.dalteza.android.phone2.talk.SEND_RIGHT") {
                // Wraps the single text from Talk into a recognizer-style EXTRA_RESULTS list.
                // handleVoiceResult then handles it exactly like a spoken result with code 12342
                // and RESULT_OK. A missing "data" extra throws at data!!.
                val data = intent.getStringExtra("data")
                val dummyIntent = Intent()
                val textMatchList = ArrayList<String>()
                textMatchList.add(data!!)
                dummyIntent.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, textMatchList)
                this@PhoneScreenFragment_Alone.handleVoiceResult(
                    12342,
                    Activity.RESULT_OK, dummyIntent, isOffline)
                // Talkからテキストを受け取ったときの処理
            } else if (action == "org.dalteza.android.phone2.talk.RECEIVE_RIGHT") {
                val data = intent.getStringExtra("data")
                // Null or empty text is dropped. Otherwise a Talk notification is posted with the
                // pair written as "my,to", for example "ja,en", using id 101 and the activity's
                // alone flag.
                if (data != null && data != "") {
                    val prefs = Settings
                    val myLang = prefs.getMyLang(context, isOffline)
                    val toLang = prefs.getToLang(context, isOffline)
                    AppUtil.notifyTalk(context, myLang + "," + toLang,
                        data, calledNumber,
                        101,
                        PhoneScreen.isAloneMode)
                }
                // Talkから通話終了要求を受け取ったときの処理
            } else if (action == "org.dalteza.android.phone2.talk.CALLQUIT") {
                // Only releases the speech engines. The screen is not switched to the ended state.
                releaseEngines()
            } else if (action == "org.dalteza.android.phone2.sg_client.SEND") {
                val deviceID = Secure.getString(context.contentResolver, Secure.ANDROID_ID)
                val data = intent.getStringExtra("data")
                // The SG request only starts another recognition round. The data extra and the
                // device ID read above are not passed on.
                startVoiceInput()
            } else if (action == "org.dalteza.android.phone2.sg_client.QUIT_HANDHELD_APP") {
                // Releases the engines first, then shows the ended screen. showCallEnded then
                // restarts the package and finishes the activity.
                releaseEngines()
                showCallEnded()
            }
        }
    }


    /**
     * Shuts down any previous engine before building a new one, so repeated calls from setupTts
     * and updateKokkiImage do not leak engines. The engine package is chosen from the language and
     * the platform level. This fragment is the OnInitListener, so onInit fires for every engine
     * built here.
     */
    private fun initTts(myLang: String) {
        tts?.shutdown()
        // From ICE_CREAM_SANDWICH on, the engine package is passed to the constructor. Older
        // platforms build a default engine and switch it afterwards with setEngineByPackageName.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (myLang == "ja") {
                val prefs = Settings
                val jaEngineStr = prefs.getJpEngine(hostActivity!!.applicationContext)
                // The Japanese engine setting is a string. "0" and "1" build the same package,
                // with the activity or the application context respectively. Any other value,
                // including null, selects the separate package in the else branch.
                if (jaEngineStr == "0") {
                    tts = TextToSpeech(hostActivity, this, "com.google.android.tts")
                } else if (jaEngineStr == "1") {
                    tts = TextToSpeech(this.hostActivity!!.applicationContext, this,
                            "com.google.android.tts")
                } else {
                    tts = TextToSpeech(this.hostActivity!!.applicationContext, this,
                            "jp.kddilabs.n2tts")
                }
            } else if (myLang == "zh-CN" || myLang == "zh-TW" || myLang == "pt" || myLang == "nl" || myLang == "el" || myLang == "no" ||
                myLang == "sv" || myLang == "fi" || myLang == "ru" || myLang == "ms") {
                // Older-platform builds use the original espeak package name. Newer ones need the
                // replacement package installed.
                if (!AppUtils.isNewPlatform()) {
                    tts = TextToSpeech(hostActivity, this, "com.googlecode.eyesfree.espeak")
                } else {
                    // Example: myLang "ru" on a new platform without that package shows a toast
                    // naming the language and falls back to the device's default engine.
                    if (AppUtils.isPackageInstalled(hostActivity, "com.reecedunn.espeak")) {
                        tts = TextToSpeech(hostActivity, this, "com.reecedunn.espeak")
                    } else {
                        val text = (getString(R.string.cannotOutputVoice) + "("
                            + AppUtil.getLanguageName(hostActivity!!, myLang) + ")")
                        AppUtils.showToast(text, Toast.LENGTH_SHORT, hostActivity!!)
                        // The default-engine constructor lets the system pick the engine, so
                        // speech in the requested language is not guaranteed.
                        tts = TextToSpeech(hostActivity, this)
                    }
                }
            } else {
                // Every other language uses the engine package given here, built with the
                // application context.
                tts = TextToSpeech(hostActivity!!.applicationContext, this, "com.google.android.tts")
            }
        } else {
            // デフォルトとしてエンジンを設定しつつTTSを生成
            tts = TextToSpeech(hostActivity, this)
            // 翻訳先言語に対応するエンジンの切り替え
            if (myLang == "ja") {
                // Pre-ICS path. The engine is chosen after construction, so the default engine is
                // created first and then replaced.
                tts!!.setEngineByPackageName("jp.kddilabs.n2tts")
            } else if (myLang == "zh-CN" || myLang == "zh-TW" || myLang == "pt" || myLang == "nl" || myLang == "el" || myLang == "no" ||
                myLang == "sv" || myLang == "fi" || myLang == "ru" || myLang == "ms") {
                tts!!.setEngineByPackageName("com.googlecode.eyesfree.espeak")
            } else {
                tts!!.setEngineByPackageName("com.svox.langpack.installer")
            }
        }
    }


    /**
     * Creates all three auxiliary engines on every call. Nothing here shuts down earlier
     * instances.
     */
    private fun initEngines() {
        this.chineseEngine = TextToSpeechBeta(hostActivity!!, googleInitListener)
        this.koreanTts = TtsManager(hostActivity)
        this.jaEngine = speech.japanese.engine.JapaneseTts(hostActivity, null)
    }


    /**
     * Builds the auxiliary engines before the main one. initTts uses the companion's current
     * myLang, which onActivityCreated has just loaded.
     */
    private fun setupTts() {
        initEngines()
        initTts(myLang)
    }


    /**
     * Stops the Japanese engine and fully shuts down the Chinese and main engines. The Korean
     * manager is left running, and all references stay non-null afterwards.
     */
    private fun shutdownEngines() {
        if (this.jaEngine != null) {
            this.jaEngine!!.stop()
        }

        if (this.chineseEngine != null) {
            this.chineseEngine!!.shutdown()
        }

        if (this.tts != null) {
            this.tts!!.stop()
            this.tts!!.shutdown()
        }
    }


    // Validate SD card is mounted then save screenshot
    private fun checkStoragePermission() {
        // Request code 201 is matched in onRequestPermissionsResult, which saves the screenshot
        // only if the user grants the permission. If the permission is already held, the
        // screenshot is saved at once.
        if (PermissionChecker.checkSelfPermission(hostActivity!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                201)
        } else {
            saveScreenshot()
        }
    }


    /**
     * 電話番号に対応する写真IDを取得する。見つからない場合は-1を返す。
     *
     * @param number
     */
    protected fun findPhotoId(number: String): Int {
        // Scans every phone row in the contacts data table. The first number that
        // PhoneNumberUtils.compare treats as equal to the argument wins, even when it is written
        // in a different format. The cursor is activity-managed and is not closed here.
        var photoId = -1
        // 写真情報を取得
        val contactUri = Uri.parse("content://com.android.contacts/data/phones")
        val c = hostActivity!!.managedQuery(contactUri, null, null, null, null)

        // An empty table, or a number with no match, leaves the -1 sentinel that loadPhotoModern
        // checks for.
        while (c.moveToNext()) {
            val phoneNumber = c.getString(c.getColumnIndex("data1"))
            if (PhoneNumberUtils.compare(phoneNumber, number)) {
                photoId = c.getInt(c.getColumnIndex("photo_id"))
                break
            }
        }
        return photoId
    }


    /**
     * 電話番号に対応する人のIDを取得する。見つからない場合は-1を返す。
     *
     * @param number
     */
    protected fun findPersonId(number: String): Int {
        // Same linear scan as findPhotoId, but over the pre-API-5 contacts provider. It returns
        // the owning person id from the "person" column, or -1.
        var personId = -1
        // 人の情報を取得
        val contactUri = Uri.parse("content://contacts/phones")
        val c = hostActivity!!.managedQuery(contactUri, null, null, null, null)

        while (c.moveToNext()) {
            val phoneNumber = c.getString(c.getColumnIndex("number"))
            if (PhoneNumberUtils.compare(phoneNumber, number)) {
                personId = c.getInt(c.getColumnIndex("person"))
                break
            }
        }
        return personId
    }


    protected fun lookupContactName(number: String): String {
        // Build.VERSION.SDK is the API level as a string. ECLAIR is level 5, so levels 1 to 4 use
        // the legacy provider.
        return if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR) {
            lookupContactNameLegacy(number)
        } else lookupContactNameModern(number)
    }


    /**
     * API Level 5以上向けの名前検索関数.
     *
     * @param number 番号
     * @return 名前
     */
    protected fun lookupContactNameModern(number: String): String {
        // Reaches PhoneLookup through reflection and reads its CONTENT_FILTER_URI. The number is
        // URI-encoded and appended as a path segment, so the provider does the matching instead of
        // a table scan.
        var c: Class<*>? = null
        var uri: Uri? = null
        try {
            c = Class.forName("android.provider.ContactsContract\$PhoneLookup")
            uri = c!!.getField("CONTENT_FILTER_URI").get(c) as Uri
        } catch (e: Exception) {
        }

        val contactUri = Uri.withAppendedPath(uri, Uri.encode(number))
        val c2 = hostActivity!!.contentResolver.query(contactUri, null,
                null, null, null)//１件の連絡先情報

        // Returns the display name from the first row the provider matched and closes the cursor
        // before returning. An exception on a row is swallowed and the loop moves on to the next
        // row.
        while (c2!!.moveToNext()) {
            try {
                val displayName = c!!
                        .getField("DISPLAY_NAME").get(c)
                val name = c2.getString(c2.getColumnIndex(
                        displayName as String))
                c2.close()
                return name
            } catch (e: Exception) {
            }

        }
        // Reached when the provider matched no row. The cursor is closed, and the localized "not
        // registered" string is returned instead of a name.
        c2.close()

        // 電話番号が登録されていない
        return getString(R.string.noregist)
    }


    /**
     * API Level 5未満向けの名前検索関数.
     *
     * @param number 番号
     * @return 名前
     */
    protected fun lookupContactNameLegacy(number: String): String {
        // 番号に該当する名前を取得
        val contactUri = Contacts.Phones.CONTENT_URI
        // Pre-API-5 name lookup. It scans every phone row and returns the name of the first
        // loosely matching number, or the "not registered" string.
        val c = hostActivity!!.managedQuery(contactUri, null, null, null, null)
        while (c.moveToNext()) {
            val idx_number = c.getColumnIndex(Contacts.Phones.NUMBER)
            val idx_name = c.getColumnIndex(Contacts.Phones.NAME)
            val phoneNumber = c.getString(idx_number)
            val name = c.getString(idx_name)
            if (PhoneNumberUtils.compare(phoneNumber, number)) {
                return name
            }
        }
        // 電話番号が登録されていない
        return getString(R.string.noregist)
    }

    /**
     * Chooses the photo loader by API level, the same way lookupContactName does.
     */
    protected fun loadContactPhoto(number: String): Bitmap? {
        return if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR) {
            loadPhotoLegacy(number)
        } else loadPhotoModern(number)
    }


    /**
     * API Level 5以上向けのイメージ読み込み関数.
     *
     * @param number 番号
     * @return イメージ
     */
    fun loadPhotoModern(number: String): Bitmap? {
        // A two-step lookup. The number is mapped to a photo row id, and that row's PHOTO blob is
        // then decoded. The result is null when there is no id, no row, or an empty blob.
        val photoId = findPhotoId(number)
        if (photoId == -1) {
            return null
        }
        // The photo id is appended to the data table URI to address exactly that row, for example
        // .../data/42 for id 42.
        val photoUri = ContentUris.withAppendedId(
                Uri.parse("content://com.android.contacts/data"), photoId.toLong())
        val c = hostActivity!!.managedQuery(photoUri,
                arrayOf(ContactsContract.CommonDataKinds.Photo.PHOTO),
                null, null, null)
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    val byteArray = c.getBlob(0)
                    if (byteArray != null && byteArray.size != 0) {
                        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
                    }
                }
            }
        } finally {
            // Closes the cursor in finally, so it runs even after the early return of a decoded
            // bitmap.
            if (c != null) {
                c.close()
            }
        }
        return null
    }


    /**
     * API Level 5未満向けのイメージ読み込み関数.
     *
     * @param number 番号
     * @return イメージ
     */
    fun loadPhotoLegacy(number: String): Bitmap? {
        // Pre-API-5 variant. It maps the number to a person id, then reads the "data" blob from
        // the photos table at that id.
        val personId = findPersonId(number)
        if (personId == -1) {
            return null
        }
        val photoUri = ContentUris.withAppendedId(
                Uri.parse("content://contacts/photos"), personId.toLong())
        val c = hostActivity!!.managedQuery(photoUri, arrayOf("data"), null, null, null)
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    val byteArray = c.getBlob(0)
                    if (byteArray != null && byteArray.size != 0) {
                        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
                    }
                }
            }
        } finally {
            if (c != null) {
                c.close()
            }
        }
        return null
    }


    /**
     * Uses request code 12342, the same code handleVoiceResult and TalkReceiver use. This stops
     * recognition through the host activity.
     */
    protected fun stopVoiceInput() {
        this.voiceRecognizeListener.stopRecognize(12342)
    }


    /**
     * Asks the host to start recognition. The result comes back through handleVoiceResult with
     * request code 12342.
     */
    protected fun startVoiceInput() {
        this.voiceRecognizeListener.startRecognize(12342)
    }

    /**
     * Read-only view of offlineMode. It is passed to Settings to pick the offline or online
     * language pair.
     */
    val isOffline: Boolean
        get() = offlineMode


    /** スターが付いているか否かを調べる関数. */
    protected fun isStarredContact(number: String): Boolean {
        // Dispatches by API level, matching the contact-name and photo helpers.
        return if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR) {
            isStarredLegacy(number)
        } else {
            isStarredModern(number)
        }
    }


    /**
     * Loads ContactsContract classes by reflection and walks every contact row. For each contact
     * that has a phone, only its first phone row is fetched. It returns true as soon as that
     * number loosely matches the argument and the contact's STARRED column is "1". A reflection
     * failure here returns false.
     */
    protected fun isStarredModern(number: String): Boolean {
        val c: Class<*>
        val contactsClass: Class<*>
        val uri1: Uri
        try {
            contactsClass = Class.forName("android.provider.ContactsContract\$Contacts")
            c = Class.forName("android.provider.ContactsContract\$CommonDataKinds\$Phone")
            val uri1object = contactsClass
                    .getField("CONTENT_URI").get(contactsClass)
            uri1 = uri1object as Uri

        } catch (e: Exception) {
            return false
        }

        val cursor = hostActivity!!.managedQuery(uri1,
                null, null, null, null)
        // Both indexes start at 0. A row whose try block fails keeps the index from the previous
        // row.
        var phoneIdx: Int = 0
        var starredIdx: Int = 0
        while (cursor.moveToNext()) {
            var phone: String? = null
            try {
                val contactId = contactsClass.getField("_ID").get(
                        contactsClass)
                val contactIdIdx = cursor.getColumnIndex(
                        contactId as String)
                val contactIdValue = cursor.getString(contactIdIdx)

                val starredField = contactsClass.getField("STARRED").get(
                        contactsClass)
                starredIdx = cursor.getColumnIndex(
                        starredField as String)

                val hasPhoneNumber = contactsClass
                        .getField("HAS_PHONE_NUMBER").get(contactsClass)
                val has_phone_number = cursor.getString(cursor
                        .getColumnIndex(hasPhoneNumber as String))
                // HAS_PHONE_NUMBER is read as a string and parsed. Only values above 0 trigger the
                // per-contact phone query.
                if (Integer.parseInt(has_phone_number) > 0) {
                    if (hostActivity != null) {
                        val uri3 = c.getField(
                                "CONTENT_URI").get(c)
                        // Selects the phone rows of this contact by binding the contact id to a
                        // "CONTACT_ID = ?" selection built from the reflected column name.
                        val phones = hostActivity!!
                                .managedQuery(
                                        uri3 as Uri, null,
                                        c.getField(
                                                "CONTACT_ID")
                                                .get(c).toString()
                                                + " = ?",
                                        arrayOf(contactIdValue), null)
                        // Only the first phone row is considered, so a contact whose matching
                        // number is its second entry is not found here.
                        if (phones.moveToNext()) {
                            val number = c.getField("NUMBER").get(c)
                            phoneIdx = phones
                                    .getColumnIndex(number as String)
                            phone = phones.getString(phoneIdx)
                        }
                        phones.close()
                    }
                }
            } catch (e: Exception) {
            }

            // Read outside the try block. If the contact-id step threw, phone stays null for this
            // row.
            val starredValue = cursor.getString(starredIdx)
            if (PhoneNumberUtils.compare(phone, number)
                && starredValue == "1") {
                return true
            }
        }

        return false
    }


    /** スターが付いているか否かを調べる関数（API Level 5未満用）. */
    protected fun isStarredLegacy(number: String): Boolean {
        // 番号に該当する名前を取得
        val contactUri = Contacts.People.CONTENT_URI
        // Pre-API-5 variant. It scans the People table, reading the number and starred columns
        // from the same row. A starred value of "1" plus a loose number match returns true.
        val c = hostActivity!!.managedQuery(contactUri, null, null, null, null)
        while (c.moveToNext()) {
            val idx_number = c.getColumnIndex(Contacts.Phones.NUMBER)
            val idx_starred = c.getColumnIndex(Contacts.People.STARRED)
            val phoneNumber = c.getString(idx_number)
            val starred = c.getString(idx_starred)
            if (PhoneNumberUtils.compare(phoneNumber, number)
                && starred == "1") {
                return true
            }
        }
        return false
    }

    /**
     * Disconnects with an "unavailable" presence only when a shared connection exists. The stored
     * flag is cleared either way.
     */
    protected fun disconnectXmpp() {
        if (xmppConnection != null) {
            xmppConnection!!.disconnect(Presence(Presence.Type.unavailable))
        }
        // Writes isXMPPLogined=false to the private "GoogleAccount" preferences. commit() writes
        // synchronously on the calling thread.
        val sp = hostActivity!!
                .getSharedPreferences("GoogleAccount",
                        Context.MODE_PRIVATE)
        val ed = sp.edit()
        ed.putBoolean("isXMPPLogined", false)
        ed.commit()
    }

    /**
     * 音声入力からテキスト送信、あるいは翻訳＆送信を行う処理
     * 最初に呼び出す
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    fun handleVoiceResult(requestCode: Int, resultCode: Int, data: Intent?, offline: Boolean) {
        // The Handler binds to the calling thread's Looper. Both callers, the activity result path
        // and TalkReceiver.onReceive, run on the main thread.
        val handler = Handler()

        // Only request code 12342 with RESULT_OK is processed. Every other result just falls
        // through to super.onActivityResult.
        if (requestCode == 12342) {
            if (resultCode == Activity.RESULT_OK) {
                // 結果文字列リスト
                var matches: ArrayList<String>? = null
                if (data != null) {
                    matches = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                }

                // 認識結果文字列
                var resultsString = ""
                // Joins all candidates with no separator. For example, a result list of "hello"
                // and "hallo" becomes "hellohallo", and a single TalkReceiver entry passes through
                // unchanged.
                for (i in matches!!.indices) {
                    resultsString += matches[i]
                }
                timber.log.Timber.d("@@@onActivityResultProcess:resultsString=$resultsString")

                // 音声メッセージ送信
                if (callType != 100) { // 設定変更モードの場合誤判定を避ける
                    // Outside settings mode, the text goes to the peer tagged with myLang and is
                    // recorded in history by sendXmppMessage.
                    this.sendXmppMessage(calledNumber, myLang, resultsString)

                    // 返信後、即再入力が必要な場合
                    val prefs = Settings
                    // With auto-speak on, a new recognition round starts right after each message
                    // is sent.
                    if (prefs.isAutoSpeak(hostActivity!!.applicationContext)) {
                        startVoiceInput() // 返信後、即再入力
                    }
                } else {

                    // 言語コード判定 ： 言語文字列に含まれる候補があれば言語変更指定処理へ移行
                    val langValue = AppUtil.getLanguageCodeFromText(hostActivity!!, resultsString)
                    // A non-empty code means the spoken text named a language. The progress
                    // indicator is shown, and after 1000 ms the receive language is stored, the
                    // indicator is hidden and the views are refreshed.
                    if (langValue != "") {
                        (hostActivity as PhoneScreen).setCastProgressVisible(true)
                        // 1秒後に受信言語を変更する
                        handler.postDelayed({
                            val prefs = Settings
                            prefs.setToLang(hostActivity!!, langValue, offline)
                            (hostActivity as PhoneScreen).setCastProgressVisible(false)

                            (hostActivity as PhoneScreen).refreshViews()
                        }, 1000)
                    }

                    // 変更済み判定
                    val changed = langValue != ""

                    // 受信言語を変更したことを自分が聞いたメッセージとして記録する
                    if (changed) {
                        // Logs the request with the youOwn label, using langPair as it was before
                        // the delayed change. The early return skips translation and
                        // super.onActivityResult.
                        val doneMessage = getString(R.string.ai_process_done)
                        this.addMessageItem("none", resultsString, doneMessage, langPair[0], langPair[1], false)
                        itemClickListener.onItemClick()
                        return
                    }

                    // The source language is myLang and the target is the stored receive language.
                    // Both are written into langPair, which publishResult later reads.
                    val toLang = Settings.getToLang(hostActivity!!.applicationContext, offline)
                    val fromLang = myLang
                    langPair[0] = fromLang
                    langPair[1] = toLang

                    // 同一言語判定
                    if (toLang == fromLang) {
                        // 音声認識結果をそのまま発話
                        this.publishResult("none", resultsString, resultsString)
                    } else if (!offline) {
                        // 翻訳処理
                        val translationClient = TranslationClient()
                        // Online translation runs on Dispatchers.Default in a new scope that is
                        // not tied to the fragment's lifecycle. When the two languages are equal,
                        // the recognized text is spoken back as is.
                        CoroutineScope(Dispatchers.Default).launch {
                            aloneResponseProcessTask(this@PhoneScreenFragment_Alone, translationClient, resultsString, toLang)
                        }
                    } else {
                        (hostActivity as PhoneScreen).translateText(resultsString, toLang, myLang, false)
                    }
                }
            }
        }

        // Forwards to Fragment.onActivityResult for every request code, except on the
        // language-change path, which returns earlier.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 音声出力、テキスト表示
     *
     * @param text
     */
    @Synchronized
    fun speakText(text: String) {
        // Speaks only when AppUtil.isAllowed accepts the source language in langPair[0]. The text
        // is spoken in the shared myLang. The method is synchronized on the fragment, as are the
        // other two speak methods.
        if (AppUtil.isAllowed(hostActivity, langPair[0])) {
            this.speakInLanguage(text, myLang)
        }
    }


    @Synchronized
    fun speakInLanguage(text: String, langType: String) {
        // Picks the engine by language. When the platform can list engine languages, the main
        // engine speaks any available language. If the language is missing, Japanese goes to
        // jaEngine, Korean goes to koreanTts, and anything else is silently not spoken. Without
        // such a list, a fixed table per language picks the engine instead.
        val prefs = Settings
        val jaEngineStr = prefs.getJpEngine(hostActivity!!.applicationContext)
        val speedMultiplier = prefs.getSpeedMultiplier(hostActivity!!.applicationContext)
        // The speech rate from settings is applied to the main engine on every call, before any
        // branch, even when another engine ends up speaking.
        tts!!.setSpeechRate(speedMultiplier)
        if (AppUtils.isLanguageListSupported()) {
            val langOnDevice = tts!!.getAvailableLanguages() // TTSエンジンで利用可能な言語
            if (AppUtil.isLanguageAvailable(langType, langOnDevice)) {  // by default
                tts!!.setLanguage(Locale(langType))
                tts!!.speak(text, TextToSpeech.QUEUE_FLUSH, null)
            } else {
                // Japanese is sent to the music audio stream through KEY_PARAM_STREAM. QUEUE_FLUSH
                // drops anything still queued on that engine.
                when (langType) {
                    "ja" // japanese not found
                    -> {
                        val params = HashMap<String, String>()
                        params.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
                            AudioManager.STREAM_MUSIC.toString())
                        jaEngine!!.speak(text, TextToSpeech.QUEUE_FLUSH,
                            params)
                    }
                    "ko" // korean not found
                    -> koreanTts!!.speak(text)
                }
            }
        } else {
            // Japanese uses jaEngine only for setting "0". Chinese uses the main engine from
            // ICE_CREAM_SANDWICH on and chineseEngine before it. Korean always uses koreanTts, and
            // everything else uses the main engine.
            when (langType) {
                "ja" // japanese
                -> if (jaEngineStr == "0") {
                    val params = HashMap<String, String>()
                    params.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
                        AudioManager.STREAM_MUSIC.toString())
                    jaEngine!!.speak(text, TextToSpeech.QUEUE_FLUSH,
                        params)
                } else if (jaEngineStr == "1") {
                    tts!!.speak(text, TextToSpeech.QUEUE_FLUSH, null)
                } else
                {
                    tts!!.speak(text, TextToSpeech.QUEUE_FLUSH, null)
                }
                "zh-CN", "zh-TW" // chinese
                -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    tts!!.speak(text, TextToSpeech.QUEUE_FLUSH, null)
                } else {
                    chineseEngine!!.speak(text, TextToSpeech.QUEUE_FLUSH, null)
                }
                "ko" // korean
                -> koreanTts!!.speak(text)
                else -> {  // default speak method
                    tts!!.speak(text, TextToSpeech.QUEUE_FLUSH, null)
                }
            }
        }
    }


    @Synchronized
    fun speakSimple(text: String, langType: String) {
        val prefs = Settings
        val speedMultiplier = prefs.getSpeedMultiplier(hostActivity!!.applicationContext)
        // Used by the guide methods. Unlike speakInLanguage, it sets the locale without checking
        // availability whenever the language list is supported.
        tts!!.setSpeechRate(speedMultiplier)
        if (AppUtils.isLanguageListSupported()) {
            tts!!.setLanguage(Locale(langType))
            tts!!.speak(text, TextToSpeech.QUEUE_FLUSH, null)
        } else {
            // Without a language list, only Japanese is routed to jaEngine on the music stream.
            // All other languages use the main engine in whatever locale it currently has.
            when (langType) {
                "ja" // japanese
                -> {
                    val params = HashMap<String, String>()
                    params.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
                        AudioManager.STREAM_MUSIC.toString())
                    jaEngine!!.speak(text, TextToSpeech.QUEUE_FLUSH,
                        params)
                }
                else
                ->
                    tts!!.speak(text, TextToSpeech.QUEUE_FLUSH, null)
            }
        }
    }


    protected fun restartApp() {
        // Clears keep-screen-on first so the screen can sleep, restarts the package by name, then
        // finishes the activity. Any exception is swallowed, and the steps after the failing one
        // are skipped.
        try {
            // スリープ状態にならないようにフラグを解除する
            hostActivity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            // アプリケーションを再起動する
            val am = hostActivity!!
                    .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            am.restartPackage("org.dalteza.android.phone2")

            // アプリケーションを終了させる
            hostActivity!!.finish()
        } catch (e: Exception) {
        }

    }


    /**
     * 言語変更時に受信言語に応じた国旗画像をセットする
     */
    fun updateKokkiImage() {
        // AppのShared Preference から取得する
        val prefs = Settings
        // Re-creates the main engine for myLang on every call. It then maps the receive language
        // to a flag code: zh-CN, zh-TW and zh become "cn", es_ES becomes "es", and other codes
        // stay as they are. For example, "zh-TW" selects drawable kokki_cn.
        var receiveLang = prefs.getToLang(hostActivity!!.applicationContext, isOffline)
        speechLocale = AppUtil.toLocale(myLang)
        initTts(myLang)

        if (receiveLang == "zh-CN" || receiveLang == "zh-TW" || receiveLang == "zh") {
            receiveLang = "cn"
        } else if (receiveLang == "es_ES") {
            receiveLang = "es"
        }
        // getIdentifier looks the drawable up by name at runtime in the app's package. It returns
        // 0 when no drawable of that name exists.
        kokkiImage!!.setImageResource(resources.getIdentifier(
            "kokki_" + receiveLang, "drawable", hostActivity!!.packageName))
    }


    protected fun launchActivity(classname: Class<*>) {
        startActivity(Intent(hostActivity, classname))
    }


    protected fun sendXmppMessage(toXmppAddress: String, myLang: String, text: String) {
        recordCall("", text, "", myLang)
        // XMPPメッセージ送信
        val message = Message(JidCreate.from(xmppAddress), Message.Type.chat)
        // The body is the language code, then "##", then the text, for example "en##hello". The
        // text is recorded in history before sending, so history records the text even when there
        // is no connection.
        message.setBody(myLang + "##" + text)
        // Sends to the xmppAddress field. With no shared connection the safe call sends nothing
        // and throws nothing.
        xmppConnection?.sendStanza(message)
    }

    protected fun addMessageItem(person: String, srcContent: String, dstContent: String, srcLang: String, dstLang: String, fromRealTime: Boolean) {
        // "none" marks the user's own message, labelled with the youOwn string. Any other person
        // value is treated as a phone number and shown under its contact name. Entries are
        // appended to PhoneScreen.currentLog with the current date.
        if (person == "none") {
            // 自分のメッセージ
            (hostActivity as PhoneScreen).currentLog.add(MessageItem(getString(R.string.youOwn),
                srcContent, dstContent, srcLang, dstLang, AppUtils.getCurrentDate(), false, fromRealTime))
        } else {
            // 相手からのメッセージ
            (hostActivity as PhoneScreen).currentLog.add(MessageItem(
                this.lookupContactName(person), srcContent, dstContent, srcLang, dstLang, AppUtils.getCurrentDate(), false, fromRealTime))
        }
    }

    /**
     * 通知に関する処理
     *
     * @param flag
     */
    protected fun setNotification(flag: Boolean) {
        // true posts an LED-only notification under the id R.string.app_name. false cancels every
        // notification this app has posted, not only that one.
        val nm = hostActivity!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (flag) {
            // The LED blinks red, 300 ms on and 1000 ms off. FLAG_SHOW_LIGHTS is OR-ed in so any
            // existing flags are kept.
            val notification = Notification()
            notification.ledARGB = Color.RED
            notification.ledOnMS = 300
            notification.ledOffMS = 1000
            notification.flags = notification.flags or Notification.FLAG_SHOW_LIGHTS

            nm.notify(R.string.app_name, notification)
        } else {
            nm.cancelAll()
        }
    }

    /**
     * メッセージの履歴を挿入
     *
     * @param srcContent
     * @param dstContent
     * @param srcLang
     * @param dstLang
     */
    protected fun recordCall(srcContent: String, dstContent: String, srcLang: String, dstLang: String) {
        // Chooses the history labels from marker strings in dstContent, checked in order. The
        // first two are substring matches and the third must equal the whole text. A marker sets
        // the from label to a call-status string and the to field to "-". Ordinary text is
        // labelled as talking and stored as the to field.
        var from: String
        var to: String
        if (dstContent.contains("STA476")) {
            from = getString(R.string.callTo)
            to = "-"
        } else if (dstContent.contains("STA876")) {
            from = getString(R.string.callFrom)
            to = "-"
        } else if (dstContent.equals("STA976")) {
            from = getString(R.string.quitCall)
            to = "-"
        } else {
            from = getString(R.string.callTalking)
            to = dstContent
        }

        val ownName = getString(R.string.youOwn)
        // データベースに登録
        val screen = hostActivity as PhoneScreen
        // Stores the record through the host's history manager, with the user's own name as the
        // second field and the current date.
        screen.historyManager.addRecord(hostActivity, HistoryRecord(from, ownName, srcContent, to, srcLang, dstLang, AppUtils.getCurrentDate()))
    }


    /**
     * 使用可能な言語に変更する。
     */
    protected fun applySpeechLocale() {
        // Applies the locale derived from myLang. onInit calls it after each successful engine
        // init.
        tts!!.setLanguage(speechLocale)
    }

    fun publishResult(from: String, text: String, text2: String) {
        // Runs the publishing steps in order. It speaks the result, casts it to the screen,
        // broadcasts it to Talk and SG when enabled, records history, appends to the log and
        // notifies the host. text is the recognized source and text2 is the result to speak.
        this.speakText(text2)

        val screen = hostActivity as PhoneScreen

        val prefs = Settings

        // The cast message carries the result, the source and the stored language pair, read fresh
        // from Settings with the current offline mode.
        screen.sendCastMessage(text2, text, prefs.getMyLang(hostActivity!!.applicationContext, isOffline), prefs.getToLang(hostActivity!!.applicationContext, isOffline))

        // Talk側に返信
        if (talkEnabled) {
            sendTalkBroadcast(text2)
        }

        // SG側に返信
        if (sgEnabled) {
            sendSgBroadcast(text2)
        }
        this.recordCall(text, text2, langPair[1], langPair[0]) // myLang,receiverLang <-- inversed

        this.addMessageItem("none", text, text2, langPair[1], langPair[0], false)
        itemClickListener.onItemClick()
    }

    /**
     * メイン画面を「呼び出し中」で表示する。
     *
     * @param str
     */
    protected fun showCallTo(str: String) {
        // Plays the ringtone for the current call type. For an outgoing call (type 1) that is the
        // calling sound.
        this.playRingtone(callType)
        this.callStatusText!!.setText(R.string.callTo)
        this.calledNumber = str

        // Strips every "smsto:" and then every "sms:" occurrence for display, so "smsto:0123"
        // shows as "0123". calledNumber keeps the raw value.
        this.callingPhoneText!!.setText(str.replace("smsto:".toRegex(), "").replace("sms:".toRegex(), ""))
        this.speakButton!!.setVisibility(View.GONE)
        this.timerLayout!!.setVisibility(View.GONE)
        this.timeChronometer!!.stop()
    }


    /**
     * メイン画面を「着信中」で表示する。
     *
     * @param str
     */
    protected fun showCallFrom(str: String) {
        // Ringing state for type 2. It plays the ringtone, shows the Reply button, starts the
        // repeating vibration and posts the LED notification.
        this.playRingtone(callType)
        this.callStatusText!!.setText(R.string.callFrom)
        this.calledNumber = str

        // Only the "sms:" prefix is stripped here. calledNumber keeps the prefix.
        this.callingPhoneText!!.setText(str.replace("sms:".toRegex(), ""))
        this.speakButton!!.setText(R.string.buttonReply)
        this.speakButton!!.setVisibility(View.VISIBLE)
        this.timerLayout!!.setVisibility(View.GONE)
        this.timeChronometer!!.stop()

        this.setVibration(true)
        this.setNotification(true)
    }


    /**
     * メイン画面を「通話終了」で表示する。
     *
     * @param number
     */
    protected fun showCallEnded(number: String? = null) {
        // Stops and releases the ringtone, optionally shows the number without "sms:", switches to
        // the red ended style and shows the end-of-call timer text.
        this.releaseRingtone()
        this.callStatusText!!.text = ""
        if (number != null) {
            this.callingPhoneText!!.text = number.replace("sms:".toRegex(), "")
        }
        this.baseBox!!.setBackgroundResource(R.drawable.red_selected)
        this.innerLayout!!.setBackgroundColor(Color.rgb(102, 51, 51))

        this.speakButton!!.setVisibility(View.GONE)
        this.timerLayout!!.setVisibility(View.VISIBLE)

        this.timeImage!!.setImageResource(R.drawable.ic_incall_end)
        this.timeText!!.setTextColor(Color.rgb(255, 102, 102))
        this.timeText!!.setText(R.string.quitCall)
        this.timeChronometer!!.setVisibility(View.GONE)

        // Ending always restarts the package and finishes the host activity, so this state is
        // terminal for the screen.
        this.restartApp()
    }


    /**
     * 着信時のVibrationを制御する。
     *
     * @param flag
     */
    protected fun setVibration(flag: Boolean) {
        // true starts a looping pattern: wait 1000 ms, vibrate 3000 ms, then repeat from index 0
        // until cancelled. false cancels any vibration.
        val vibrator = hostActivity!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (flag) {
            val pattern = longArrayOf(1000, 3000)
            vibrator.vibrate(pattern, 0)
        } else {
            vibrator.cancel()
        }
    }


    protected fun handleIncomingCall(incomingNumber: String) {
        val prefs = Settings
        // Announces nothing when voice output is disabled in settings.
        if (!prefs.isUseVoice(hostActivity!!.applicationContext)) {
            return
        }
        // An unknown number is announced as the "not registered" string, because lookupContactName
        // returns it when no contact matches.
        this.speakRepeated(this.lookupContactName(incomingNumber))
    }

    /**
     * 着信時に声を出す
     *
     * @param str
     */
    protected fun speakRepeated(str: String?) {
        // Chooses the engine from the device default locale, not from myLang. The caller's name is
        // put into the announcement template from settings, and the announcement is spoken
        // getMinSpeedIndex times, each with QUEUE_FLUSH.
        val params = HashMap<String, String>()
        params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC.toString())


        val language = Locale.getDefault().toString()

        // Japanese templates use "○" as the placeholder. The zh_CN and default branches replace
        // "@".
        if (language.indexOf("ja") > -1) {
            val prefs = Settings
            var telAnnounce = prefs.getVoiceText(hostActivity!!.applicationContext)
            // replace with a Regex treats the name as a replacement string. For example, template
            // "@ calling" with name "Office" becomes "Office calling".
            telAnnounce = telAnnounce!!.replace("○".toRegex(), str!!)

            for (i in 0 until prefs.getMinSpeedIndex(hostActivity!!.applicationContext)) {
                jaEngine!!.speak(telAnnounce, TextToSpeech.QUEUE_FLUSH, params)
            }
        } else if (language.indexOf("zh_CN") > -1) {
            val prefs = Settings
            var telAnnounce = prefs.getVoiceText(hostActivity!!.applicationContext)
            telAnnounce = telAnnounce!!.replace("@".toRegex(), str!!)

            for (i in 0 until prefs.getMinSpeedIndex(hostActivity!!.applicationContext)) {
                chineseEngine!!.speak(telAnnounce, TextToSpeech.QUEUE_FLUSH, null)
            }
        } else {
            val prefs = Settings
            var telAnnounce = prefs.getVoiceText(hostActivity!!.applicationContext)
            telAnnounce = telAnnounce!!.replace("@".toRegex(), str!!)

            for (i in 0 until prefs.getMinSpeedIndex(hostActivity!!.applicationContext)) {
                tts!!.speak(telAnnounce, TextToSpeech.QUEUE_FLUSH, null)
            }
        }
    }


    /**
     * 着信音を再生する
     *
     * @param type
     */
    protected fun playRingtone(type: Int) {
        // Only creates a player when the shared companion player is null. Type 1 uses the calling
        // sound and type 2 the incoming ringtone. Creation errors are only printed.
        try {
            if (mediaPlayer == null) {
                if (type == 1) {
                    mediaPlayer = MediaPlayer.create(hostActivity, R.raw.calling)
                } else if (type == 2) {
                    mediaPlayer = MediaPlayer.create(hostActivity, R.raw.ringtone)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Loops until releaseRingtone stops and releases the player.
        mediaPlayer!!.isLooping = true
        mediaPlayer!!.start()
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Runs after onCreateView in the fragment lifecycle. The language, receiver and engine
        // setup below therefore happens after the screen state was chosen.
        super.onActivityCreated(savedInstanceState)

        // 変数設定
        this.langPair[1] = "ja"
        val prefs = Settings
        // Loads the shared myLang from settings. langPair starts as {myLang, "ja"}, and
        // handleVoiceResult overwrites it in settings mode.
        myLang = prefs.getMyLang(hostActivity!!.applicationContext, isOffline)
        this.langPair[0] = myLang
        // Talkイベントの有効化チェック
        talkEnabled = true
        // talkEnabled is forced on just above, so the receiver and filter are always built. The SG
        // actions are added only when the SegTalk setting is on.
        sgEnabled = prefs.isSegTalk(hostActivity!!.applicationContext)
        // talkからのイベントを受け取るための受け皿を生成
        if (talkEnabled) {
            receiver = TalkReceiver()
            // BoradcastReceiverの設定（フィルタ）
            receiverFilter = IntentFilter("org.dalteza.android.phone2.talk.SEND_RIGHT")
            receiverFilter!!.addAction("org.dalteza.android.phone2.talk.RECEIVE_RIGHT")
            receiverFilter!!.addAction("org.dalteza.android.phone2.talk.CALLQUIT")
        }

        if (sgEnabled) {
            // Replaces the receiver built in the Talk block with a fresh one. Neither is
            // registered yet, so only this instance is registered in onResume.
            receiver = TalkReceiver()
            receiverFilter!!.addAction("org.dalteza.android.phone2.sg_client.SEND")
            receiverFilter!!.addAction("org.dalteza.android.phone2.sg_client.QUIT_HANDHELD_APP")
        }

        // Sets the locale before setupTts so that onInit can apply it once the engine reports
        // success.
        speechLocale = AppUtil.toLocale(myLang)
        setupTts()
        // setup options menu
        setHasOptionsMenu(true)
    }


    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The casts throw ClassCastException unless the host is a PhoneScreen implementing
        // ItemClickListener, VoiceRecognizeListener and SpeechCompletedListener.
        hostActivity = activity as FragmentActivity?
        offlineMode = (hostActivity as PhoneScreen).offlineMode

        itemClickListener = activity as ItemClickListener
        voiceRecognizeListener = activity as VoiceRecognizeListener
        speechCompletedListener = activity as SpeechCompletedListener
    }


    /**
     * Inflates the alone-mode menu. onOptionsItemSelected handles its items.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // setup inflater
        inflater.inflate(R.menu.menu_phone_alone, menu)
    }


    /**
     * Inflates the alone or normal layout, keeps the screen on, binds the views and wires the
     * speak button. It then branches on the intent's TYPE extra to show the matching call state
     * and finally fills in the contact name.
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var rootView: ViewGroup
        if ((this.hostActivity as PhoneScreen).isAlone) {
            rootView = inflater.inflate(R.layout.phonescreen_fragment_alone_right,
                container, false) as ViewGroup
            // In alone mode the ad strip is made INVISIBLE, so it still takes up layout space.
            val layoutAdvertise = rootView.findViewById<View>(R.id.LinearLayoutAdvertise)
            layoutAdvertise.visibility = View.INVISIBLE
        } else {
            rootView = inflater.inflate(R.layout.phonescreen_fragment,
                container, false) as ViewGroup
        }

        // Keep the screen on
        this.hostActivity!!.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        val prefs = Settings
        // autoAnswer is shared in the companion. An incoming call is answered automatically only
        // if the caller is also a starred contact.
        autoAnswer = prefs.isAutoAnswer(hostActivity!!.applicationContext)
        prefs.isAutoSpeak(hostActivity!!.applicationContext)

        // layout part
        this.callStatusText = rootView.findViewById<View>(R.id.callStatusText) as TextView
        this.callingPhoneText = rootView.findViewById<View>(R.id.callingPhoneText) as TextView
        this.callingNameText = rootView.findViewById<View>(R.id.callingNameText) as TextView

        this.speakButton = rootView.findViewById<View>(R.id.speakButton) as Button
        this.photoImage = rootView.findViewById<View>(R.id.logoImage) as ImageView

        // adsense image
        val imageAdsense = rootView.findViewById<View>(R.id.adsenseImage) as ImageButton

        this.baseBox = rootView.findViewById<View>(R.id.baseLinearLayout) as LinearLayout
        this.timerLayout = rootView.findViewById<View>(R.id.timerLinearLayout) as LinearLayout
        this.innerLayout = rootView.findViewById<View>(R.id.innerLinearLayout) as LinearLayout

        this.timeChronometer = rootView.findViewById<View>(R.id.timeChronometer) as Chronometer
        this.timeImage = rootView.findViewById<View>(R.id.timeImageView) as ImageView
        this.timeText = rootView.findViewById<View>(R.id.timeTextView) as TextView
        this.kokkiImage = rootView.findViewById<View>(R.id.kokki) as ImageView
        // event handlers

        this.speakButton!!.setOnClickListener(object : View.OnClickListener {
            // In talking (0) or settings (100) mode a tap starts recognition. In any other mode
            // the tap answers the call. It stops speech, ringtone, vibration and notification, and
            // sets callType to 0. Outside alone mode it shows the photo and restarts the timer
            // from zero.
            override fun onClick(v: View?) {
                if (callType == 0 || callType == 100) {
                    this@PhoneScreenFragment_Alone.startVoiceInput()
                } else {
                    stopSpeech()
                    releaseRingtone()
                    setVibration(false)
                    setNotification(false)

                    callType = 0
                    baseBox!!.setBackgroundResource(R.drawable.green_selected)
                    val number = callingPhoneText!!.text.toString()
                    val photo = loadContactPhoto(number)
                    val screen = hostActivity as PhoneScreen
                    // In alone mode the photo, status text and timer are left unchanged. Only the
                    // call type and background change.
                    if (!screen.isAlone) {

                        if (photo != null) {
                            photoImage!!.setImageBitmap(photo)
                        } else {
                            photoImage!!.setImageResource(R.drawable.picture_unknown_left)
                        }
                        callStatusText!!.setText(R.string.callTalking)
                        speakButton!!.setText(R.string.buttonSpeak)
                        timerLayout!!.visibility = View.VISIBLE
                        timeChronometer!!.base = SystemClock.elapsedRealtime()
                        timeChronometer!!.start()
                    }
                    val prefs = Settings

                    // 自動的に再入力する
                    if (prefs.isAutoSpeak(hostActivity!!.applicationContext)) {
                        startVoiceInput()
                    }
                }
            }
        })

        this.speakButton!!.setOnLongClickListener(object : View.OnLongClickListener {
            // Stops recognition only in settings mode. It always returns true, so a long press
            // never also fires the click.
            override fun onLongClick(v: View?): Boolean {
                // 音声認識停止
                if (callType == 100) {
                    stopVoiceInput()
                }
                return true
            }
        })
        // 発信する相手の通知を受け取る
        val intent = hostActivity!!.intent
        // TYPE selects the screen state: 1 outgoing (TO extra), 2 incoming, 3 ended, 100 settings
        // (FROM extra), 99 nothing, and any other value, including the default 0, talking.
        callType = intent.getIntExtra("TYPE", 0)
        if (callType == 1) {
            val number = intent.getStringExtra("TO")
            this.showCallTo(number!!)
        } else if (callType == 2) {
            // The same FROMADDR extra is read twice. number is kept raw for display and lookup,
            // and address is decrypted into the XMPP JID.
            val number = intent.getStringExtra("FROMADDR")
            val address = intent.getStringExtra("FROMADDR")
            // The caller is not announced here because no engine exists yet. onInit announces the
            // stored number once TTS is ready.
            this.incomingNumber = number!! // announced once the TTS is ready (onInit)
            this.xmppAddress = CipherUtil.decrypt(hostActivity!!.applicationContext, address)

            val noSmsTo = number.replace("sms:".toRegex(), "")

            // The starred check uses the number without "sms:". Auto-answer goes straight to the
            // talking state and may start recognition at once.
            if (autoAnswer && isStarredContact(noSmsTo)) {
                if (prefs.isAutoSpeak(hostActivity!!.applicationContext)) {
                    this.startVoiceInput()
                }
                this.showTalking(number)
            } else {
                // 着信中を表示
                this.showCallFrom(number)
            }
        } else if (callType == 3) { // 通話終了を受け取る
            val number = intent.getStringExtra("FROMADDR")
            // An ended call disconnects XMPP before the ended screen, which then finishes the
            // activity.
            disconnectXmpp()
            this.showCallEnded(number)
        } else if (callType == 100) {
            // 言語の初期値を取得しておく
            readDefaultLocale()
            val number = intent.getStringExtra("FROM")
            this.showDemo(number!!)
        } else if (callType != 99) {
            // Any other type goes straight to talking, using the same FROMADDR decryption as an
            // incoming call.
            stopSpeech()
            val number = intent.getStringExtra("FROMADDR")
            val address = intent.getStringExtra("FROMADDR")
            this.xmppAddress = CipherUtil.decrypt(hostActivity!!.applicationContext, address)
            // 通話中状態への切り替え
            this.showTalking(number!!)
        }

        // The name is looked up from the displayed number. In settings mode the name text is
        // shrunk instead and the flag is shown.
        if (callType != 100) {
            this.callingNameText!!.text = this.lookupContactName(this.callingPhoneText!!.text.toString())
        } else {
            // 設定変更モードの場合
            val prevSize = this.callingNameText!!.textSize
            this.callingNameText!!.textSize = prevSize / 2
            // Runs during onCreateView, before onActivityCreated reloads myLang, so it builds the
            // engine for whatever value the companion holds at that moment.
            this.updateKokkiImage()
        }
        return rootView
    }


    /**
     * Releases the speech engines after the framework's own teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        releaseEngines()
    }


    override fun onInit(status: Int) {
        // A failed init does nothing: no completion callback, no locale, and no announcement.
        if (status == TextToSpeech.SUCCESS) {
            // already default locale is set at the beginning
            this.speechCompletedListener.onSpeechCompleted(9911)
            applySpeechLocale()
            // Announces the pending incoming caller only once, then clears the number so that
            // later engine re-inits do not repeat the announcement.
            if (incomingNumber != "") {
                handleIncomingCall(incomingNumber)
                incomingNumber = ""
            }
        }
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            // Each known menu item runs its action and returns true. Unknown ids return false so
            // other handlers can take them.
            R.id.menu_donate -> {
                openDonate()
                return true
            }
            R.id.menu_share -> {
                checkStoragePermission()
                return true
            }
            R.id.menu_favorite -> {
                openHistory()
                return true
            }
            R.id.menu_print -> {
                printScreen()
                return true
            }
            R.id.menu_switch -> {
                switchToPhone()
                return true
            }
            else -> return false
        }
    }


    override fun onPause() {
        super.onPause()
        if (talkEnabled || sgEnabled) {
            // Unregistering is skipped while the named emulator package is running. In that case
            // the receiver stays registered across the pause, and onResume registers it again.
            if (!AppUtils.isAppRunning(hostActivity!!, "com.sony.smarteyeglass.emulator")) {
                hostActivity!!.unregisterReceiver(this.receiver)
            }
        }
    }


    override fun onRequestPermissionsResult(
            requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // Saves the screenshot only if the first result is a grant. A cancelled request
            // returns empty arrays and is ignored.
            201 ->                     // If request is cancelled, the result arrays are empty.
                if (grantResults.size > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveScreenshot()
                }

            else -> {
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // Notifies the host so it can refresh its list each time the fragment becomes visible.
        itemClickListener.onItemClick()
        if (talkEnabled || sgEnabled) {
            // Only broadcasters holding the app's ".permission.CLIENT" permission can reach the
            // receiver.
            hostActivity!!
                .registerReceiver(this.receiver, this.receiverFilter, hostActivity!!.packageName + ".permission.CLIENT", null)
        }
    }

    // printer

    fun printScreen() {
        // Captures the whole window's decor view and sends the bitmap to the print helper under a
        // fixed PDF file name.
        val v = hostActivity!!.window.decorView
        AppUtils.printBitmap(hostActivity,
            "sekaiphone.pdf",
            AppUtils.captureView(v))
    }

    /**
     * 音声発話停止
     */
    protected fun stopSpeech() {
        // Does nothing when voice output is off. Otherwise it stops the engine that matches the
        // device default locale (Japanese, zh_CN, Korean, or the main engine), not the engine
        // chosen by myLang.
        val prefs = Settings

        // 音声発話無効の場合は何もしない
        if (!prefs.isUseVoice(hostActivity!!.applicationContext)) {
            return
        }

        // 設定言語別の発話メソッドを呼び出す
        val language = Locale.getDefault().toString()

        if (language.indexOf("ja") > -1) {
            this.jaEngine?.stop()
        } else if (language.indexOf("zh_CN") > -1) {
            this.chineseEngine?.stop()
        } else if (language.indexOf("ko") > -1) {
            this.koreanTts?.stop()
        } else {
            this.tts?.stop()
        }
    }

    // save image into local storage

    fun saveScreenshot() {
        // Captures the window's decor view and stores it through AppUtils.saveBitmap. It is called
        // directly or after the storage permission is granted.
        val v = hostActivity!!.window.decorView
        AppUtils.saveBitmap(hostActivity, AppUtils.captureView(v))
    }


    protected fun releaseRingtone() {
        // Creates an empty player when none exists, so that the stop and release steps below
        // always run on an instance.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer()
        }
        // Always leaves the shared player null, so the next playRingtone creates a fresh one.
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) mediaPlayer!!.stop()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
    }


    fun switchToPhone() {
        // Relaunches PhoneScreen in settings mode (TYPE 100) as alone. CLEAR_TOP brings an
        // existing PhoneScreen to the front and removes the activities above it.
        val intent = Intent(activity!!.applicationContext, PhoneScreen::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("TYPE", 100)
        intent.putExtra("FROM", getString(R.string.myOwn))
        intent.putExtra("isAlone", true)
        intent.putExtra("fromWear", false); // fromDevice
        intent.putExtra("fromApp", true); // fromApp
        // Flips the offline flag, so each switch alternates between online and offline mode.
        intent.putExtra("isOffline", !offlineMode)
        startActivity(intent)
    }

    /**
     * Public entry point used by TalkReceiver and onDestroy. It only delegates to shutdownEngines.
     */
    fun releaseEngines() {
        shutdownEngines()
    }

    /**
     * 通話状態（着信音、振動、通知、発話エンジン）を解除する。
     */
    fun resetSession() {
        // Stops the ringtone, vibration and notifications, then shuts down the speech engines.
        releaseRingtone()
        setVibration(false)
        setNotification(false)
        releaseEngines()
    }

    /**
     * 認識言語の切り替えを音声で案内する。
     */
    fun showSettingsGuide(text: String, langType: String) {
        // Speaks the guide text in the given language through speakSimple.
        speakSimple(text, langType)
    }

    /**
     * 次に話す言語を音声で案内する。
     */
    fun showSpeakGuide(text: String, langType: String) {
        // Same path as showSettingsGuide. The text is spoken directly in the requested language.
        speakSimple(text, langType)
    }

    /**
     * メイン画面を「通話中」で表示する。
     *
     * @param str
     */
    protected fun showTalking(str: String) {
        // Stops the ringtone and stores the raw number as calledNumber. The display strips every
        // "sms:" occurrence, and the photo is looked up from that stripped text.
        this.releaseRingtone()
        this.callStatusText!!.setText(R.string.callTalking)
        this.calledNumber = str

        this.callingPhoneText!!.setText(str.replace("sms:".toRegex(), ""))
        val photo = this.loadContactPhoto(callingPhoneText!!.text.toString())
        // In alone mode the photo, background, button and timer are left unchanged. Only vibration
        // is turned off below.
        if (!(this.hostActivity as PhoneScreen).isAlone) {
            if (photo != null) {
                this.photoImage!!.setImageBitmap(photo)
            } else {
                this.photoImage!!.setImageResource(R.drawable.picture_unknown_left)
            }
            this.baseBox!!.setBackgroundResource(R.drawable.green_selected)
            this.speakButton!!.setText(R.string.buttonSpeak)
            this.speakButton!!.visibility = View.VISIBLE
            this.timerLayout!!.visibility = View.VISIBLE
            // Restarts the chronometer from zero unless the shared timerPaused flag is set.
            if (!timerPaused) {
                this.timeChronometer!!.base = SystemClock.elapsedRealtime()
                this.timeChronometer!!.start()
            }
        }
        this.setVibration(false)
    }


    /**
     * メイン画面をデモ表示にする。
     *
     * @param str
     */
    protected fun showDemo(str: String) {
        // Outside alone mode it shows the placeholder photo, the demo status and the raw FROM
        // text, then starts the timer. In alone mode it changes nothing.
        if (!(this.hostActivity as PhoneScreen).isAlone) {
            this.photoImage!!.setImageResource(R.drawable.picture_unknown_left)
            this.callStatusText!!.setText(R.string.callDemo)
            this.callingPhoneText!!.text = str; // just show
            this.baseBox!!.setBackgroundResource(R.drawable.green_selected)
            this.speakButton!!.setText(R.string.buttonSpeak)
            this.speakButton!!.visibility = View.VISIBLE
            this.timerLayout!!.visibility = View.VISIBLE
            if (!timerPaused) {
                this.timeChronometer!!.base = SystemClock.elapsedRealtime()
                this.timeChronometer!!.start()
            }
        }
    }

    /**
     * Android端末の言語を取得する。
     */
    protected fun readDefaultLocale() {
        val myLocale = Locale.getDefault()
    }

    /**
     * Opens the purchase screen through launchActivity.
     */
    fun openDonate() {
        launchActivity(PurchaseActivity::class.java)
    }

    /**
     * Opens the preferred-history screen through launchActivity.
     */
    fun openHistory() {
        launchActivity(PreferredHistoryActivity::class.java)
    }

    /**
     * Companion state is shared by every instance of the fragment and outlives any single one.
     * Call type, language, player and connection carry over when the fragment is recreated.
     */
    companion object {
        /**
         * Set from settings in onCreateView. It gates auto-answer together with the
         * starred-contact check.
         */
        private var autoAnswer = false

        // 通話時間の一時停止
        private var timerPaused = false

        /**
         * Defaults to "ja" until onActivityCreated loads the stored value. Speech, XMPP tagging
         * and engine choice all read it.
         */
        private var myLang = "ja"

        // 着信方法によって処理を分岐
        protected var callType = 0

        /**
         * A single player shared by all instances. playRingtone creates it and releaseRingtone
         * nulls it.
         */
        private var mediaPlayer: MediaPlayer? = null

        // XMPP関連
        private var xmppConnection: AbstractXMPPConnection? = null

        /**
         * Set true in onActivityCreated. It gates the Talk broadcasts and receiver registration.
         */
        private var talkEnabled = false

        /**
         * Taken from the SegTalk setting in onActivityCreated. It gates the SG broadcasts and
         * filter actions.
         */
        private var sgEnabled = false

        /**
         * Returns the shared myLang, which is "ja" until onActivityCreated has loaded the stored
         * language.
         */
        fun getLanguage(): String {
            return myLang
        }

    }

}
