/*
 * Runs a translation screen whose layout and behaviour are picked in onCreate from launch Intent
 * extras: a call mode, plus alone modes for in-place, offline or headset use. Spoken or typed
 * input arrives from a RecognizerIntent activity (launchSpeech), from an in-process
 * SpeechRecognizer driven by headset media keys (onResults), or from a text dialog, and all three
 * end in onActivityResult, which forwards the result to whichever fragments onCreate found.
 * Offline translation uses Firebase ML translator models, whose downloaded state is mirrored in
 * Settings and changed through the offline language picker. A Cast route chosen in the menu drives
 * launchCastReceiver, then CastConnectionCallbacks launches the receiver app and opens a message
 * channel that sendCastMessage writes to; disconnectCast tears all of it down. Mode flags,
 * fragment references and call display state live in the companion object and are shared across
 * instances, and every onCreate overwrites them.
 */
package org.dalteza.android.phone2.activity

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.os.SystemClock
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Chronometer
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.PermissionChecker
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.Fragment
import androidx.mediarouter.app.MediaRouteActionProvider
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter

import com.google.android.gms.ads.AdView
import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.FirebaseApp
import com.google.firebase.ml.common.modeldownload.FirebaseModelDownloadConditions
import com.google.firebase.ml.naturallanguage.FirebaseNaturalLanguage
import com.google.firebase.ml.naturallanguage.translate.FirebaseTranslateLanguage
import com.google.firebase.ml.naturallanguage.translate.FirebaseTranslateModelManager
import com.google.firebase.ml.naturallanguage.translate.FirebaseTranslateRemoteModel
import com.google.firebase.ml.naturallanguage.translate.FirebaseTranslatorOptions

import fr.castorflex.android.circularprogressbar.CircularProgressBar
import fr.castorflex.android.circularprogressbar.CircularProgressDrawable

import net.bohush.geometricprogressview.GeometricProgressView

import org.dalteza.android.a.a.a.SearchDialog
import org.dalteza.android.a.a.a.SearchItem
import org.dalteza.android.common.lib.AppUtils
import org.dalteza.android.phone2.R
import org.dalteza.android.phone2.listener.DataListener
import org.dalteza.android.phone2.logic.HistoryManager
import org.dalteza.android.phone2.logic.MessageList
import org.dalteza.android.phone2.logic.TalkRepository
import org.dalteza.android.phone2.util.AppUtil
import org.dalteza.android.phone2.util.GoogleAccountPrefs

import timber.log.Timber

import java.io.IOException
import java.util.Locale

//
// 単体アプリ用の設定はここ。
//
class PhoneScreen : AppCompatActivity(),
        View.OnClickListener,
        PhoneScreenFragment.ItemClickListener,
        PhoneScreenFragment_Alone.ItemClickListener,
        PhoneScreenFragment.VoiceRecognizeListener, // PhoneでのStart/StopのFragmentイベントを待つ。
        PhoneScreenFragment_Alone.VoiceRecognizeListener, // Aloneでのstart/StopのFragmentを待つ。
        PhoneScreenFragment.CallStatusListener, // PhoneでのFragmentイベントを待つ。
        RecognitionListener,
        PhoneScreenFragment_Alone.SpeechCompletedListener // Aloneでのイベントが終了したので呼ばれる。

{
    //Handlerを取得します。
    private val mainHandler = Handler()
    // Created in onCreate on the main thread; onItemClick and refreshViews post through it with
    // !!, so they must not run before onCreate.
    private var handler: Handler? = null
    private var _historyManager: HistoryManager? = null
    // Fetches the singleton on first access and caches it in the backing field; later reads return
    // the cached instance. currentLog and talkRepository below use the same pattern.
    val historyManager: HistoryManager
        get() {
            if (_historyManager == null) _historyManager = HistoryManager.getInstance()
            return _historyManager!!
        }
    private var _currentLog: MessageList? = null
    val currentLog: MessageList
        get() {
            if (_currentLog == null) _currentLog = MessageList.getInstance()
            return _currentLog!!
        }
    private var _talkRepository: TalkRepository? = null
    val talkRepository: TalkRepository
        get() {
            if (_talkRepository == null) _talkRepository = TalkRepository.getInstance()
            return _talkRepository!!
        }
    // Read once in onCreate from the "isOffline" extra; it is passed to every Settings language
    // lookup and to the fragments, and it chooses between the online and offline language pickers.
    var offlineMode = false
        private set
    // Loaded at the end of onCreate; the lifecycle methods reach it only through ?., so nothing
    // fails while it is unset.
    private var adView: AdView? = null

    // カレント通話モード取得。
    val isAlone: Boolean
        get() = isAloneMode

    //
    private var progressBar: CircularProgressBar? = null
    // Shown and hidden through setCastProgressVisible, while progressBar spins during headset
    // recognition.
    private var progressView: GeometricProgressView? = null

    //-------------------------------------------------------------------
    //Google Cast
    //-------------------------------------------------------------------
    private var mediaRouter: MediaRouter? = null
    // Built in onCreate with the Cast category for R.string.app_id, then given to the menu's route
    // provider and to mediaRouter.addCallback in onResume.
    private var routeSelector: MediaRouteSelector? = null
    private var routeCallback: MediaRouter.Callback? = null
    // Set by RouteCallback.onRouteSelected just before launchCastReceiver reads it with !!;
    // disconnectCast clears it, so every new session needs a new route selection.
    private var castDevice: CastDevice? = null

    //GoogleApiClient
    private var apiClient: GoogleApiClient? = null
    private var castListener: Cast.Listener? = null
    private var connectionCallbacks: CastConnectionCallbacks? = null
    private var connectionFailedListener: CastConnectionFailedListener? = null
    // Created only after the receiver app launches successfully; until then sendCastMessage
    // returns without sending.
    private var channel: CastMessageChannel? = null //used for communication between sender and receiver
    // Becomes true only after launchApplication succeeds, and decides whether disconnectCast also
    // stops the receiver app and removes the channel callbacks.
    private var castSessionActive = false
    // Set by onConnectionSuspended; the next onConnected re-registers the existing channel instead
    // of launching the receiver again.
    private var castReconnecting = false

    // Taken from the launch result and passed to stopApplication when the session ends.
    private var sessionId: String? = null
    //-------------------------------------------------------------------

    private var audioManager: AudioManager? = null
    // The media-button receiver component, registered in onResume and unregistered in onPause and
    // again in onDestroy.
    private var remoteReceiverName: ComponentName? = null

    // 通話モードで表示する発信者名。
    private var callingNameView: TextView? = null

    // Companion state belongs to the class rather than an instance, so it outlives activity
    // recreation and is shared by every PhoneScreen; onCreate reassigns the mode flags and
    // fragment references from each launch Intent.
    companion object {
        internal var _phoneFragment: Fragment? = null
        internal var _aloneFragment: Fragment? = null
        internal var _logFragment: Fragment? = null
        /**
         * Bound only by the call-mode layout; onIncomingCall and onCallConnected check it for
         * null, so in alone modes they do nothing.
         */
        private var timeChronometer: Chronometer? = null
        /**
         * Written by onNameUpdated and copied into callingNameView on the next onResume in call
         * mode.
         */
        private var callingName = ""
        var isAloneMode = false // 通話or単体の切換。
        /**
         * Starts true and onCreate reads the "fromWear" extra with true as default, so only an
         * explicit false, as written by putDefaultExtras, makes isCastEnabled false.
         */
        private var fromWear = true // outPhoneCall経由で起動した場合に対処する。
        private var useHeadset = false
        //
        private var useSourceLang = true // 単体アプリでのfromLang, toLangの切り替え用。
        /**
         * Passed to updateLogFragment on each MEDIA_NEXT and then inverted; a PLAY/PAUSE press
         * sets it back to true.
         */
        private var logVisible = true

        /**
         * A compile-time true, so every castEnabled branch in this class runs.
         */
        private const val castEnabled = true

        // キャスト有効判定。
        val isCastEnabled: Boolean
            get() = fromWear
    }

    //@param offline
    private fun buildLangs(offline: Boolean): ArrayList<SearchItem> {
        // Builds picker rows from the parallel entries and entryvalues arrays, which must be at
        // least as long as each other at every index read. Each row's id is its array index, which
        // is what lets the online picker callback index tolang_entryvalues by item.id. The fourth
        // SearchItem argument is true for the online list and false for the offline one.
        if (!offline) {
            val items = ArrayList<SearchItem>()
            val entries = resources.getStringArray(R.array.tolang_entries)
            val entryValues = resources.getStringArray(R.array.tolang_entryvalues)
            var index = 0
            for (entry in entries) {
                var key = entryValues[index]
                // Both Chinese variants share one image: "zh-TW" becomes "cn" and resolves the
                // drawable "kokki_cn".
                if (key == "zh-CN" || key == "zh-TW") key = "cn" // 例外処理。
                // getIdentifier returns 0 when no drawable of that name exists, and that 0 is
                // stored as the image id.
                val pic = resources.getIdentifier("kokki_$key", "drawable", packageName)
                // Post-increment gives the first row id 0, the second id 1, matching the array
                // positions.
                items.add(SearchItem(index++, entry, pic, true))
            }
            // arraylistに変換して返す。
            return items
        } else {
            val items = ArrayList<SearchItem>()
            val entries = resources.getStringArray(R.array.offlinelang_entries)
            val entryValues = resources.getStringArray(R.array.offlinelang_entryvalues)
            // The offline branch reads the same positions by index; only "zh-CN" and "zh-TW" map
            // to the shared image here.
            for (index in entries.indices) {
                var key2 = entryValues[index]
                if (key2 == "zh-CN" || key2 == "zh-TW") key2 = "cn" // 例外処理。
                val pic = resources.getIdentifier("kokki_$key2", "drawable", packageName)
                items.add(SearchItem(index, entries[index], pic, false))
            }

            // arraylistに変換して返す。
            return items
        }
    }

    // Posts RefreshLogRunnable onto the main-thread handler from onCreate, so it runs after the
    // current event finishes rather than inside the fragment's callback.
    override fun onItemClick() {
        handler!!.post(RefreshLogRunnable)
    }

    //
    override fun startRecognize(requestCode: Int) {
        // 音声入力要求。
        launchSpeech(requestCode)
    }

    // Nothing is stopped here; it opens the text input dialog, whose text returns through
    // onActivityResult under the same requestCode.
    override fun stopRecognize(requestCode: Int) {
        // テキスト入力。（音声入力停止要求）
        showTextInput(requestCode)
    }

    //
    private fun showTextInput(requestCode: Int) {
        showVoiceInputDialog(requestCode)
    }

    // 別スレッドから音声入力画面を起動する。
    private fun launchSpeech(requestCode: Int) {
        // The Handler is bound to the calling thread's looper, and the worker thread only posts
        // back to it, so startActivityForResult still runs on the calling thread after the current
        // message. REQUEST_CODE_SPEECH_RECOGNITION selects the user's language; any other code
        // selects the target language.
        val handler = Handler()
        Thread {
            handler.post {
                val lang = if (requestCode == PhoneScreenFragment.REQUEST_CODE_SPEECH_RECOGNITION) Settings.getMyLang(applicationContext, offlineMode) else Settings.getToLang(applicationContext, offlineMode)
                val i = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                i.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, packageName)
                i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, AppUtil.formatLocale(lang))
                // Asks the recognizer for a single candidate; the result comes back to
                // onActivityResult under the same requestCode.
                i.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
                startActivityForResult(i, requestCode)
            }
        }.start()
    }

    // Only headset mode reacts: once an alone-mode recognition ends, the speaking guide is shown
    // again for the side currently selected by useSourceLang.
    override fun onSpeechCompleted(requestCode: Int) {
        if (useHeadset) {
            // Aloneでの音声認識リクエストが終わったので呼ばれる。
            updateSpeakGuide(useSourceLang)
        }
    }

    //
    // ダウンロード済みのモデルを確認し、設定に反映する。
    private fun ensureModelAvailable(langCode: String): Boolean {
        // Asks Firebase which translate models are on the device; the query is asynchronous, and
        // its success listener marks each matching language enabled in Settings. The one-element
        // array gives the listener a slot to write into. onCreate ignores the return value and
        // relies only on the Settings update.
        val manager = FirebaseTranslateModelManager.getInstance()
        // boolean入れ物の定義。
        val gotList = booleanArrayOf(false)
        manager.getAvailableModels(FirebaseApp.getInstance())
                .addOnSuccessListener { models: Set<FirebaseTranslateRemoteModel> ->
                    var findCode = false
                    for (model in models) {
                        // Only a match is written; a language missing from the downloaded set is
                        // not set back to false here.
                        if (langCode == model.languageCode) {
                            findCode = true
                            // 設定にも反映させる。
                            Settings.setOfflineDictEnabled(applicationContext, langCode, true)
                        }
                    }
                    // boolean値を定義。
                    gotList[0] = findCode
                }
                .addOnFailureListener { }
        // DLしているか。
        return gotList[0]
    }

    //
    override fun onIncomingCall() {
        // Freezes the call timer shown in call mode; the next onCallConnected restarts it from
        // zero.
        if (timeChronometer != null) {
            timeChronometer!!.stop()
        }
    }

    //
    private fun launchCastReceiver() {
        // Builds the Cast listener, connection callbacks and GoogleApiClient for the selected
        // castDevice, then starts an asynchronous connect whose outcome arrives in
        // CastConnectionCallbacks.onConnected or CastConnectionFailedListener. If castDevice is
        // null or any step throws, the exception is only logged and no client connects.
        try {
            // Cast Listener
            castListener = object : Cast.Listener() {
                // The receiver app went away, so the whole session state is cleared.
                override fun onApplicationDisconnected(errorCode: Int) {
                    disconnectCast()
                }
            }

            // Connection Variables
            connectionCallbacks = CastConnectionCallbacks()
            connectionFailedListener = CastConnectionFailedListener()

            // CastOptions
            val apiOptionsBuilder = Cast.CastOptions.builder(castDevice!!, castListener!!)

            // Api Client
            apiClient = GoogleApiClient.Builder(this)
                    .addApi(Cast.API, apiOptionsBuilder.build())
                    .addConnectionCallbacks(connectionCallbacks!!)
                    .addOnConnectionFailedListener(connectionFailedListener!!)
                    .build()

            // Connect
            apiClient!!.connect()
        } catch (e: Exception) {
            Timber.d("Failed launchReceiver")
        }
    }

    //
    private inner class CastConnectionCallbacks : GoogleApiClient.ConnectionCallbacks {
        /**
         * Takes one of two paths: after a suspension it reuses the existing channel, otherwise it
         * launches the receiver app and builds a new channel.
         */
        override fun onConnected(connectionHint: Bundle?) {
            if (apiClient == null) {
                // We got disconnected while this runnable was pending execution.
                return
            }
            try {
                if (castReconnecting) {
                    // Re-create the custom message channel
                    castReconnecting = false
                    // After a reconnect the receiver may have stopped; in that case the session is
                    // torn down instead of re-registering callbacks.
                    if (connectionHint != null && connectionHint.getBoolean(Cast.EXTRA_APP_NO_LONGER_RUNNING)) {
                        disconnectCast()
                        return
                    } else {
                        try {
                            // Registers the same channel object again under its namespace so
                            // incoming messages reach it after the reconnect.
                            channel!!.let { ch -> Cast.CastApi.setMessageReceivedCallbacks(apiClient, ch.namespace, channel) }
                        } catch (e: IOException) {
                            Timber.d("Exception while creating channel")
                        }
                    }
                } else {

                    // Launch the receiver app.
                    Cast.CastApi.launchApplication(apiClient, getString(R.string.app_id), false)
                            .setResultCallback { result ->
                                val status = result.status
                                // On success the session id is stored, the session is marked
                                // active, the channel is registered and a first message with the
                                // current language pair is sent; any other status tears the
                                // session down.
                                if (status.isSuccess) {
                                    // Parse the result metadata and values
                                    val applicationMetadata = result.applicationMetadata
                                    sessionId = result.sessionId
                                    val applicationStatus = result.applicationStatus
                                    val wasLaunched = result.wasLaunched
                                    // Mark our app as started...
                                    castSessionActive = true
                                    // Create the custom message channel
                                    channel = CastMessageChannel()
                                    try {
                                        channel!!.let { ch -> Cast.CastApi.setMessageReceivedCallbacks(apiClient, ch.namespace, channel) }
                                    } catch (e: IOException) {
                                        Timber.d("Exception while creating channel")
                                    }

                                    // send messages
                                    val loading = getString(R.string.instructions)
                                    val myLocale = Settings.getMyLang(applicationContext, offlineMode)
                                    val toLocale = Settings.getToLang(applicationContext, offlineMode)
                                    // With the instructions text, my language "ja" and target
                                    // "en", the payload becomes instructions@@@ @@@ja@@@en, built
                                    // by sendCastMessage.
                                    sendCastMessage(loading, " ", myLocale, toLocale)
                                } else {
                                    disconnectCast()
                                }
                            }
                }
            } catch (e: Exception) {
                Timber.d("Failed to launch application")
            }
        }

        /**
         * Only flags the state; the following onConnected takes the re-register branch.
         */
        override fun onConnectionSuspended(cause: Int) {
            castReconnecting = true
        }
    }

    //
    private inner class CastConnectionFailedListener : GoogleApiClient.OnConnectionFailedListener {
        /**
         * Any failed connection clears the whole Cast state, including castDevice.
         */
        override fun onConnectionFailed(result: ConnectionResult) {
            disconnectCast()
        }
    }

    // キャストのセッションを終了し、状態を初期化する。
    private fun disconnectCast() {
        // The receiver app is stopped and callbacks removed only while a session is active and the
        // client is still connected; without a session the client is only disconnected. The fields
        // after this block are cleared on every call, so calling it twice or with no client does
        // nothing more.
        if (apiClient != null) {
            if (castSessionActive) {
                if (apiClient!!.isConnected) {
                    try {
                        // An IOException from stopping the app or removing callbacks skips the
                        // rest of this try, but the client is still disconnected on the next line.
                        Cast.CastApi.stopApplication(apiClient, sessionId)
                        if (channel != null) {
                            Cast.CastApi.removeMessageReceivedCallbacks(apiClient, channel!!.namespace)
                            channel = null
                        }
                    } catch (e: IOException) {
                        Timber.d("Exception while removing channel")
                    }
                    apiClient!!.disconnect()
                }
                castSessionActive = false
            } else {
                apiClient!!.disconnect()
            }
            apiClient = null
        }
        castDevice = null
        castReconnecting = false
        sessionId = null
    }

    // BACK is fully intercepted: on key down the fragment sessions are reset and false is
    // returned, and every other BACK action returns true; because BACK never reaches
    // super.dispatchKeyEvent, the Activity's own key callbacks never see it.
    override fun dispatchKeyEvent(e: KeyEvent): Boolean {
        // 通話場合のBACKボタンのハンドリング。
        if (e.keyCode == KeyEvent.KEYCODE_BACK) {
            if (e.action == KeyEvent.ACTION_DOWN) {
                dispatchBack()
                return false
            }
            return true
        }
        return super.dispatchKeyEvent(e)
    }

    //
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private fun dispatchBack() {
        // Resets each fragment that onCreate found; in call mode _aloneFragment is null, so only
        // the call fragment is reset.
        val phoneFragment = _phoneFragment
        if (phoneFragment != null) (phoneFragment as PhoneScreenFragment).resetSession()
        val aloneFragment = _aloneFragment
        if (aloneFragment != null) (aloneFragment as PhoneScreenFragment_Alone).resetSession()
    }

    // Halves the caller name size each time it is called: 48px becomes 24px, and a second call
    // makes it 12px.
    override fun onCallClosed() {
        if (callingNameView != null) {
            // textSize reads pixels, so the half is set in pixels too.
            callingNameView!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, callingNameView!!.textSize / 2)
        }
    }

    // Setting base to the current elapsed time makes the chronometer count from 00:00 at the
    // moment the call connects.
    override fun onCallConnected() {
        // 通話時の時間表示処理。
        if (timeChronometer != null) {
            timeChronometer!!.base = SystemClock.elapsedRealtime()
            timeChronometer!!.start()
        }
    }

    //
    override fun onNameUpdated(name: String) {
        // Only stored here; onResume copies it into the view in call mode.
        callingName = name
    }

    // PhoneScreenFragmentの上で行われたイベント発生で、本Activityが照会される。
    // それをさらにFragmentに転送する。(Alone用)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 以下は、PhoneScreenFragmentのonActivityResultをコールする。
        val phoneFragment = _phoneFragment
        // Both fragments receive every result with offlineMode, and each decides by requestCode
        // what to do with it; onResults and the text input dialog also call this method directly
        // with a synthesized Intent.
        if (phoneFragment != null) {
            (phoneFragment as PhoneScreenFragment)
                .handleSpeechResult(requestCode, resultCode, data, offlineMode)
        }
        val aloneFragment = _aloneFragment
        if (aloneFragment != null) {
            (aloneFragment as PhoneScreenFragment_Alone)
                .handleVoiceResult(requestCode, resultCode, data, offlineMode)
        }
    }

    fun startActivityOf(c: Class<*>) {
        val i = Intent(this, c)
        startActivity(i)
    }

    //
    //
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ウインドウを変更するので、ウインドウアニメーションを適用。
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)

        // When "fromApp" is absent or false the launch is rewritten: an OPENACTIVITY_PHONE action
        // becomes an incoming-call intent, and any other action becomes an alone launch that needs
        // RECORD_AUDIO and gets default extras; with "fromApp" true the extras are used as
        // delivered.
        var intent = intent
        if (!intent.getBooleanExtra("fromApp", false)) {
            val action = intent.action
            if (action == "OPENACTIVITY_PHONE") {
                Timber.d("@@@: OPENACTIVITY_PHONE()")
                Timber.d("@@@: data = " + intent.data)
                Timber.d("@@@: extras = " + intent.extras)
                Timber.d("@@@: extras = " + intent.extras?.getString("message"))

                val message = intent.extras?.getString("message")
                // The "message" extra is required and is split on "##", and its third field
                // becomes the caller address: "a##b##c" gives FROMADDR "c". Fewer than three
                // fields throws.
                val messages = message!!.split("##".toRegex()).toTypedArray()

                // 通話モードを起動する。
                intent = Intent(this, PhoneScreen::class.java)
                // This Intent is never started; assigning it to this.intent below makes the later
                // extra reads see TYPE 2 and no "isAlone", so call mode is chosen.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.putExtra("TYPE", 2) // 着
                intent.putExtra("fromApp", true)
                intent.putExtra("FROMADDR", messages[2])
                this.intent = intent // 置き換える。
            } else {
                // 単体モードです。
                if (PermissionChecker.checkSelfPermission(
                                applicationContext,
                                Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Without microphone permission the error screen opens, this activity
                    // finishes, and the return skips the rest of setup.
                    startActivityOf(ErrorActivity::class.java)
                    finish()
                    return
                } else {
                    if (!AppUtils.isVolumeAudible(
                                    applicationContext)) AppUtils.showToast(
                            getString(R.string.warn_vlolumn0), Toast.LENGTH_SHORT, applicationContext)

                    // The interstitial counter is advanced only for users without a stored Google
                    // account.
                    if (!GoogleAccountPrefs.hasGoogleAccount(applicationContext)) Settings.incrementInterstitialCount(applicationContext)

                    // Writes into the same Intent that is read below, so a plain launch ends with
                    // isAlone true, fromWear false, useHeadset true and no isOffline, which
                    // selects the headset layout and Theme3.
                    putDefaultExtras(intent)
                }
            }
        }

        // 01) 起動パターンの判定に、以下が必要。
        val callType = intent.getIntExtra("TYPE", -1)
        // A "DAY" extra of true lets the window appear over the lock screen, dismiss the keyguard
        // and turn the screen on.
        if (intent.getBooleanExtra("DAY", false)) window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)

        // 02) 単体か通話かを指定する。
        isAloneMode = intent.getBooleanExtra("isAlone", false)
        // Missing extras fall back to false, except fromWear, which falls back to true.
        offlineMode = intent.getBooleanExtra("isOffline", false)
        fromWear = intent.getBooleanExtra("fromWear", true)
        useHeadset = intent.getBooleanExtra("useHeadset", false)
        Timber.d("@@@: isAlone=$isAloneMode useHeadset=$useHeadset isOffline=$offlineMode")

        // 03)　Layout XMLを適用する。
        if (isAloneMode && !useHeadset && !offlineMode) {
            // The three alone branches share the phonescreen_alone layout and differ only in theme
            // and title; once useHeadset is true, offlineMode no longer affects the layout.
            Timber.d("@@@: この場で翻訳")
            setTheme(R.style.AppTheme_Theme1)
            setContentView(R.layout.phonescreen_alone)
            (findViewById<View>(R.id.main_toolbar_title) as TextView).setText(R.string.buttonAlone)
            setupToolbar()
            // The language button exists only in alone layouts, and this activity is its click
            // listener, so a tap opens showLanguagePicker.
            changeLangButton = findViewById<View>(R.id.btn_change_lang) as Button
            changeLangButton!!.setOnClickListener(this)
        } else if (isAloneMode && !useHeadset && offlineMode) {
            Timber.d("@@@: オフライン翻訳")
            setTheme(R.style.AppTheme_Theme1A)
            setContentView(R.layout.phonescreen_alone)
            (findViewById<View>(R.id.main_toolbar_title) as TextView).setText(R.string.buttonOffline)
            setupToolbar()
            changeLangButton = findViewById<View>(R.id.btn_change_lang) as Button
            changeLangButton!!.setOnClickListener(this)
        } else if (isAloneMode && useHeadset) {
            Timber.d("@@@: 手ぶら翻訳")
            setTheme(R.style.AppTheme_Theme3)
            setContentView(R.layout.phonescreen_alone)
            (findViewById<View>(R.id.main_toolbar_title) as TextView).setText(R.string.buttonAlone)
            setupToolbar()
            changeLangButton = findViewById<View>(R.id.btn_change_lang) as Button
            changeLangButton!!.setOnClickListener(this)
        } else {
            // Only the call layout binds callingNameView and the chronometer, and onResume
            // dereferences callingNameView with !! whenever isAloneMode is false.
            Timber.d("@@@: 通話で翻訳")
            setTheme(R.style.AppTheme_Theme2)
            setContentView(R.layout.phonescreen)
            (findViewById<View>(R.id.main_toolbar_title) as TextView).setText(R.string.buttonAlone)
            setupToolbar()
            callingNameView = findViewById<View>(R.id.callingNameParent) as TextView
            timeChronometer = findViewById<View>(R.id.timeChronometerParent) as Chronometer
            // 着信時
            if (callType == 0) {
                // TYPE 0 starts the timer right away; other call types wait for onCallConnected.
                timeChronometer!!.base = SystemClock.elapsedRealtime()
                timeChronometer!!.start()
            }
            Timber.d("@@@XXX:1")
        }


        // 04)Speech認識モードを取得。
        if (useHeadset) {
            // The in-process recognizer exists only in headset mode; onResume, onKeyDown and
            // startRecognition use it with !! only when useHeadset is true.
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this)
            // The headset guide dialog appears while Settings reports it as not yet shown.
            if (Settings.isHeadsetDialogShown(applicationContext) == false) {
                AppUtil.showLearningModeDialog(this)
            }
        }

        // 
        if (offlineMode) {
            if (Settings.isOfflineDialogShown(applicationContext) == false) {
                AppUtil.showOfflineModeDialog(this)
            }
        }

        // 05)ダウンロード済みモデルを最初に確認しておく。
        if (offlineMode) {
            // Checks every offline language at start-up so Settings reflects the models already on
            // the device; the array read inside the loop yields the same code as entries[key].
            val entries = resources.getStringArray(R.array.offlinelang_entryvalues)
            for (key in entries.indices) {
                val langCode = resources.getStringArray(R.array.offlinelang_entryvalues)[key]
                ensureModelAvailable(langCode)
            }
        }

        // 06) Fragmentを取得する。これは、XMLで組み込むために必要。
        _phoneFragment = supportFragmentManager.findFragmentById(R.id.phoneScreenFragment)
        // The alone fragment is looked up only in alone mode; call mode clears an earlier one.
        _aloneFragment = if (isAloneMode) supportFragmentManager.findFragmentById(R.id.phoneScreenFragment_alone) else null
        // May be null if the layout lacks the log fragment; updateLogFragment casts it without a
        // check.
        _logFragment = supportFragmentManager.findFragmentById(R.id.currentLogFragment)
        // Created on the main thread in onCreate, so posted work runs on the UI thread.
        handler = Handler()

        // 07) 各種の設定
        if (AppUtils.isStrictModeAvailable()) StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())
        // The thread policy above is set to permitAll, so StrictMode reports nothing on the main
        // thread. The router callback created here is added in onResume and removed in onPause,
        // which keeps route discovery active only while the screen is in front.
        if (castEnabled) {
            mediaRouter = MediaRouter.getInstance(this)
            routeSelector = MediaRouteSelector.Builder()
                    .addControlCategory(
                            CastMediaControlIntent.categoryForCast(
                                    resources.getString(R.string.app_id))).build()
            routeCallback = RouteCallback()
        }

        // AudioManager設定。
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // これは手ぶら認識設定。
        remoteReceiverName = ComponentName(packageName, RemoteControlReceiver::class.java.name)

        // 08)フラグを初期化する。
        useSourceLang = true
        // Both views are later used with !! by onKeyDown, onError, onResults and
        // setCastProgressVisible.
        progressBar = findViewById<View>(R.id.progressBar) as CircularProgressBar
        progressView = findViewById<View>(R.id.progressView) as GeometricProgressView

        // Hardware volume keys now change the media stream, which is the stream the spoken output
        // uses.
        setVolumeControlStream(AudioManager.STREAM_MUSIC)

        // Ads
        adView = AppUtil.loadAdView(this)
    }

    //
    private var changeLangButton: Button? = null
    // Only changeLangButton registers this listener, so any click opens the picker for the current
    // online or offline mode.
    override fun onClick(v: View) {
        showLanguagePicker(offlineMode)
    }

    //
    private var langDialog: AlertDialog? = null


    //
    inner class LanguageAdapter(
            context: Context
            , private val resourceId: Int                   // 表示リソースID。
            , selectItem: Int
            , private val listener: DataListener?
        ) : ArrayAdapter<LanguageItem>(context, resourceId) {
        /**
         * Mirrors the adapter's own contents so getView can read the row at selectedIndex; rows
         * must be added through addItem to keep both lists in step.
         */
        private val items = ArrayList<LanguageItem>()
        private val mInflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // 選択イテム。
        private val selectedIndex: Int = selectItem

        fun addItem(item: LanguageItem) {
            super.add(item)
            items.add(item)
        }

        /**
         * A new row view is inflated for every call and convertView is not reused. Taps on the
         * flag or name select the language only when it is downloaded; the DataListener is used
         * with onDataRemoved to select, onDataUpdated to download and onDataFailed to delete.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val item = super.getItem(position)
            val view = mInflater.inflate(resourceId, null)!!
            val imageView = view.findViewById<View>(R.id.image) as ImageView
            imageView.setImageBitmap(item!!.image)
            val buttonDownload = view.findViewById<View>(R.id.buttonDownload) as Button
            val buttonDelete = view.findViewById<View>(R.id.buttonDelete) as Button
            val textView = view.findViewById<View>(R.id.text) as TextView
            // The highlighted row is found by comparing display text with the item at
            // selectedIndex, not by position; a language outside the list (-1) highlights none.
            textView.text = item.text
            // リスト表示時、既に設定済みの言語を色でぬっておく。
            if(item.text == items.getOrNull(selectedIndex)?.text)
                // With selectedIndex -1, getOrNull returns null, so no row text matches and
                // nothing is coloured.
                view.setBackgroundColor(resources.getColor(R.color.colorOrange))
            imageView.setOnClickListener {
                if (listener != null) {
                    if (item.downloaded) listener.onDataRemoved(item.langCode) else AppUtils.showMessage(getString(R.string.cannotSelectLang), Toast.LENGTH_SHORT, this@PhoneScreen)
                }
            }
            textView.setOnClickListener {
                if (listener != null) {
                    if (item.downloaded) listener.onDataRemoved(item.langCode) else AppUtils.showMessage(getString(R.string.cannotSelectLang), Toast.LENGTH_SHORT, this@PhoneScreen)
                }
            }

            // Status描写。
            buttonDownload.visibility = if (!item.downloaded) View.VISIBLE else View.INVISIBLE
            // INVISIBLE rather than GONE keeps the button's space, so every row keeps the same
            // layout whether or not the language is downloaded.
            buttonDownload.isEnabled = !item.downloaded
            buttonDownload.setOnClickListener { listener?.onDataUpdated(item.langCode) }

            //
            buttonDelete.visibility = if (item.downloaded) View.VISIBLE else View.INVISIBLE
            buttonDelete.isEnabled = item.downloaded
            buttonDelete.setOnClickListener { listener?.onDataFailed(item.langCode) }
            return view
        }
    }

    //
    inner class LanguageItem(val text: String
                       , val image: Bitmap
                       , val langCode: String
                       , val downloaded: Boolean)

    //@param offline
    private fun showLanguagePicker(offline: Boolean) {
        /**
         * The online list stores tolang_entryvalues[item.id] as the target language, which works
         * because buildLangs gave each row its array index as id. The offline list uses the custom
         * adapter and the DataListener below.
         */
        if (!offline) {
            SearchDialog(this
                    , getString(R.string.tolang_title)
                    , getString(R.string.language_name)
                    , null
                    , buildLangs(offline)
                    , offline
                    , ir.mirrajabi.searchdialog.core.SearchResultListener<SearchItem> { dialog, item, _ ->
                Settings.setToLang(applicationContext
                    , resources.getStringArray(R.array.tolang_entryvalues)[item.id]
                    , offline)
                // Redraws the language images and sends the new pair to the Cast receiver.
                refreshViews()
                dialog.dismiss()
            }).show()
        } else {
            // 選択中の言語は、Adapterに渡して表示する。
            val items: MutableList<String> = ArrayList()
            val offlinelang_entries = resources.getStringArray(R.array.offlinelang_entries)
            val offlinelang_entryvalues = resources.getStringArray(R.array.offlinelang_entryvalues)
            val prefToLang = Settings.getToLang(applicationContext, offline)
            // Stays -1 when the saved target language is not in the offline list; that value is
            // passed to both the adapter and the dialog.
            var currentItem = -1
            var index = 0
            for (key in offlinelang_entries.indices) {
                items.add(offlinelang_entries[key])
                // If the saved target equals offlinelang_entryvalues[2], currentItem becomes 2 and
                // that row is coloured.
                if (offlinelang_entryvalues[key] == prefToLang) currentItem = index
                index++
            }
            val checkedItem = currentItem
            // Custom adapterを作って実装する。
            val context: Context = applicationContext
            val layoutResourceId = R.layout.list_row_lang2
            // Every action closes the picker first; langDialog is assigned below before the dialog
            // is shown, so it is set when a row is tapped.
            val dataListener = object : DataListener {
                override fun onDataUpdated(langCode: String) {
                    langDialog!!.dismiss()
                    downloadLanguageModel(langCode)
                }

                override fun onDataRemoved(langCode: String) {
                    langDialog!!.dismiss()
                    // 選択イテムを設定して抜ける。
                    Settings.setToLang(applicationContext, langCode, offline)
                    refreshViews()
                }

                override fun onDataFailed(langCode: String) {
                    langDialog!!.dismiss()
                    deleteLanguageModel(langCode)
                }
            }
            val adapter = LanguageAdapter(context, layoutResourceId, checkedItem, dataListener)
            // ここだけ、ナマ言語リストを処理する。
            var index2 = 0
            // ナマリソースをグルグル回す。
            for (key in resources.getStringArray(R.array.offlinelang_entries).indices) {
                // index2 and key advance together, so all reads come from one position. Only the
                // image lookup uses the mapped code: "zh" shows kokki_cn, while the item keeps
                // "zh" for Settings, download and delete.
                var langCode = resources.getStringArray(R.array.offlinelang_entryvalues)[index2]

                if (langCode == "zh-CN" || langCode == "zh-TW" || langCode == "zh") langCode = "cn"
                val langCodeString = resources.getStringArray(R.array.offlinelang_entries)[index2++]
                val iconId = resources.getIdentifier("kokki_$langCode", "drawable", packageName)
                val bit = BitmapFactory.decodeResource(resources, iconId)
                val langCode2 = resources.getStringArray(R.array.offlinelang_entryvalues)[key]
                val downloaded = Settings.isOfflineDictEnabled(applicationContext, langCode2)
                val item = LanguageItem(langCodeString, bit
                                , resources.getStringArray(R.array.offlinelang_entryvalues)[key]
                                , downloaded)
                adapter.addItem(item)
            }
            // The single-choice listener does nothing, so selection happens only through the row
            // views; the "cancel" button just closes the dialog.
            langDialog = AlertDialog.Builder(this)
                    .setTitle(resources.getString(R.string.tolang_offline_title))
                    .setPositiveButton(R.string.cancel, null)
                    .setSingleChoiceItems(adapter, checkedItem) { _, _ -> }
                    .create()
            langDialog!!.show()
        }
    }

    // The Cast route button is added only in alone modes, and it gets the selector when onCreate
    // built one.
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        if (isAloneMode) {
            menuInflater.inflate(R.menu.menu_chromecast, menu)
            val item = menu.findItem(R.id.media_route_menu_item)
            val mediaRouteActionProvider = MenuItemCompat.getActionProvider(item) as MediaRouteActionProvider
            if (routeSelector != null) mediaRouteActionProvider.routeSelector = routeSelector!!
        }
        return true
    }

    // The toolbar's up arrow resets the fragment sessions like BACK does, then finishes with the
    // window transition.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // hamburger button
            android.R.id.home -> {
                dispatchBack()
                ActivityCompat.finishAfterTransition(this)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Undoes what onResume set up: the status bar is shown again, route discovery stops, headset
    // buttons are released and in headset mode any listening is stopped.
    override fun onPause() {
        adView?.pause()
        super.onPause()

        // ステータスバーを表示に戻す。
        if (AppUtils.isImmersiveSupported()) {
            if (Settings.isImmersive(applicationContext)) {
                val decorView = this.window.decorView
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            }
        }

        // removing the internal discovery callback will ensure that we don't appear in the user's
        // MediaRouteButton's list while the app is in the background.

        // ChromeCast設定変更
        if (castEnabled) {
            // The route callback is removed on every pause; onResume adds it again.
            if (mediaRouter != null) mediaRouter!!.removeCallback(routeCallback!!)
        }
        // audioManager is set in onCreate, so this relies on onCreate having completed.
        audioManager!!.unregisterMediaButtonEventReceiver(remoteReceiverName)

        if (useHeadset) {
            if (speechRecognizer != null) speechRecognizer!!.stopListening()
        }
    }

    //
    private var speechRecognizer: SpeechRecognizer? = null

    //
    override fun onResume() {
        // Call mode copies the latest caller name here because onNameUpdated may have changed it
        // while the screen was away.
        super.onResume()
        AppUtil.hideAd(this)

        // 画面中の色々更新されるかもなので、ここでいい。
        if (!isAloneMode) {
            // 通話毎に発信者情報の更新が必要。コールバックを通して受信する。
            callingNameView!!.text = callingName
        }

        if (AppUtils.isImmersiveSupported()) {
            if (Settings.isImmersive(applicationContext)) {
                val decorView = this.window.decorView
                // Sticky immersive mode hides the status and navigation bars; a swipe shows them
                // only briefly.
                decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            }
        }

        // ChromeCast設定変更
        if (castEnabled && mediaRouter != null) mediaRouter!!.addCallback(routeSelector!!, routeCallback!!, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN)
        adView?.resume()
        // Routes headset media buttons to RemoteControlReceiver while the screen is in front.
        audioManager!!.registerMediaButtonEventReceiver(remoteReceiverName)
        if (useHeadset) {
            // The listener is attached on every resume, so results and errors arrive in this
            // activity's RecognitionListener methods.
            speechRecognizer!!.setRecognitionListener(this)
        }
    }

    // Ends any Cast session and frees the recognizer before the activity goes away; the
    // media-button unregister uses a fresh AudioManager and a component equal to
    // remoteReceiverName.
    override fun onDestroy() {
        adView?.destroy()

        disconnectCast()
        speechRecognizer?.destroy()
        super.onDestroy()
        val audio = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audio.unregisterMediaButtonEventReceiver(ComponentName(packageName, RemoteControlReceiver::class.java.name))
    }

    // FAST_FORWARD and STOP are consumed without action, PLAY/PAUSE start headset recognition,
    // NEXT toggles the log, PREVIOUS swaps the language side, and every other key returns false so
    // the system handles it.
    override fun onKeyDown(keycode: Int, event: KeyEvent): Boolean {
        return when (keycode) {
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> true
            KeyEvent.KEYCODE_MEDIA_PLAY,
            KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                // The recognizer exists in headset mode only; otherwise the key is left to the system.
                if (!useHeadset) return false
                // ヘッドセットのボタンで音声認識を開始する。
                progressBar!!.visibility = View.VISIBLE
                val drawable = progressBar!!.indeterminateDrawable
                (drawable as CircularProgressDrawable).start()

                startRecognition(useSourceLang)
                logVisible = true
                true
            }
            KeyEvent.KEYCODE_MEDIA_STOP -> true
            //
            KeyEvent.KEYCODE_MEDIA_NEXT -> {
                // With logVisible true the log gets true and the flag turns false, so the next
                // press passes false.
                updateLogFragment(logVisible)
                logVisible = !logVisible
                true
            }
            // 認識する言語を切り替える。
            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {
                // Only the guide changes here; the next recognition and result routing use the new
                // side.
                useSourceLang = !useSourceLang
                updateGuideText(useSourceLang)
                true
            }
            else ->         // send event to relating app/browser.
                false
        }
    }

    //
    private fun updateGuideText(fromLang: Boolean) {
        // 言語選択状態。
        val lang = if (fromLang) Settings.getMyLang(applicationContext, offlineMode) else Settings.getToLang(applicationContext, offlineMode)
        // The guide names the chosen language, and its tag is "jp" only when the default locale
        // equals Locale.JAPAN (ja_JP); a device set to "ja" with no country gets "en".
        val str = getString(R.string.guideVoice_settings
                , AppUtil.getLanguageEntry(applicationContext, lang))
        if (_aloneFragment != null) {
            val fragment = _aloneFragment as PhoneScreenFragment_Alone
            fragment.showSettingsGuide(str, if (Locale.JAPAN == Locale.getDefault()) "jp" else "en")
        }
    }

    //
    private fun updateSpeakGuide(fromLang: Boolean) {
        // 言語選択状態。
        val lang = if (fromLang) Settings.getMyLang(applicationContext, offlineMode) else Settings.getToLang(applicationContext, offlineMode)
        val str = getString(R.string.guideVoice_speak
                , AppUtil.getLanguageEntry(applicationContext, lang))
        if (_aloneFragment != null) {
            val fragment = _aloneFragment as PhoneScreenFragment_Alone
            fragment.showSpeakGuide(str, if (Locale.JAPAN == Locale.getDefault()) "jp" else "en")
        }
    }

    //
    private fun updateLogFragment(visible: Boolean) {
        // The log fragment receives the headset visibility flag as given.
        val fragment = _logFragment as CurrentLogListFragment
        fragment.addPreferredFromHeadset(visible)
    }

    //
    private fun startRecognition(fromLang: Boolean) {
        // Uses the in-process recognizer, so results come to onResults and onError rather than to
        // onActivityResult.
        val i = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        i.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.packageName)

        val lang = if (fromLang) Settings.getMyLang(applicationContext, offlineMode) else Settings.getToLang(applicationContext, offlineMode)
        val locale = AppUtil.formatLocale(lang)
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale)
        speechRecognizer!!.startListening(i)
    }

    // RecognitionListener requires these callbacks; this screen reacts only to results and errors.
    override fun onRmsChanged(v: Float) {}
    override fun onBeginningOfSpeech() {
        // 認識開始。
    }

    override fun onBufferReceived(buffer: ByteArray) {
    }

    override fun onEndOfSpeech() {
        // 認識終了。
    }

    //
    override fun onError(i: Int) {
        // Any recognition error hides and stops the spinner; nothing is forwarded and no retry
        // starts.
        progressBar!!.visibility = View.INVISIBLE
        val drawable = progressBar!!.indeterminateDrawable
        (drawable as CircularProgressDrawable).stop()
    }

    // Expects at least one candidate; the first one is wrapped in the same EXTRA_RESULTS shape a
    // RecognizerIntent activity returns, so the fragments handle it like a normal activity result.
    override fun onResults(results: Bundle) {
        val list = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
        val text = list!![0]

        // 認識結果をFragmentに渡す。
        val intent2 = Intent()
        val texts = ArrayList<String>()
        texts.add(text)
        intent2.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, texts)
        // With useSourceLang true the fragments get REQUEST_CODE_SPEECH_RECOGNITION; otherwise the
        // other literal code is passed through unchanged.
        onActivityResult(if (useSourceLang) PhoneScreenFragment.REQUEST_CODE_SPEECH_RECOGNITION else 12342, RESULT_OK, intent2)
        progressBar!!.visibility = View.INVISIBLE
        val drawable = progressBar!!.indeterminateDrawable
        (drawable as CircularProgressDrawable).stop()
    }

    override fun onPartialResults(partialResults: Bundle) {
    }

    //
    override fun onEvent(i: Int, params: Bundle) {
    }

    override fun onReadyForSpeech(params: Bundle) {}
    //
    // for ChromeCast Media Router
    inner class CastMessageChannel : Cast.MessageReceivedCallback {
        /**
         * Read from resources on each access, so registering, removing and sending all use the
         * same namespace string.
         */
        val namespace: String
            get() = getString(R.string.namespace)

        //メッセージは特にない。
        override fun onMessageReceived(castDevice: CastDevice, namespace: String, message: String) {}
    }

    // ChromeCastで送るメッセージ。
    fun sendCastMessage(message1: String, message2: String
                        , lang1: String, lang2: String) {
        // Returns quietly without a client or channel, so callers such as refreshViews may call it
        // whether or not a session exists. The four fields are joined with "@@@": ("hi", "hola",
        // "en", "es") gives hi@@@hola@@@en@@@es.
        if (apiClient == null || channel == null) {
            return
        }
        try {
            Cast.CastApi
                    .sendMessage(apiClient, channel!!.namespace
                            , message1 + "@@@" + message2
                                     + "@@@" + lang1 + "@@@" + lang2)
                    .setResultCallback { }
        } catch (e: Exception) {
            Timber.d("Exception while sending message")
        }
    }

    //
    fun setCastProgressVisible(visible: Boolean) {
        // INVISIBLE keeps the view's space in the layout while hidden.
        progressView!!.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    //
    private inner class RouteCallback : MediaRouter.Callback() {
        // onRouteSelected()はキャストできるデバイスが、ユーザに選択された場合に呼ばれる。
        override fun onRouteSelected(router: MediaRouter?, info: MediaRouter.RouteInfo) {
            // The Cast device is read from the route's extras before the receiver is launched.
            castDevice = CastDevice.getFromBundle(info.extras)
            launchCastReceiver()
        }

        // onRouteUnselected()はキャストできるデバイスの選択が、ユーザに解除された場合に呼ばれる。
        override fun onRouteUnselected(router: MediaRouter?, info: MediaRouter.RouteInfo?) {
            // Unselecting the route ends the session; disconnectCast already clears castDevice.
            disconnectCast()
            castDevice = null
        }
    }

    // 指定ID（新しい順の位置）のメッセージを履歴から削除する。
    fun removeHistoryAt(messageId: Int) {
        // messageId counts from the newest entry, as the method comment states, and is passed on
        // unchanged.
        historyManager.removeAt(applicationContext, messageId)
    }

    //
    fun showTranslationToast(srcStr: String, dstStr: String, isPhoneFragment: Boolean) {
        // ヘッドセットモード時、または、ログダイアログがオフの場合は、何も表示しない。
        if(useHeadset) return
        // The result dialog appears only in non-headset alone modes and only while Settings allows
        // it.
        if(!isAloneMode) return

        if(Settings.isLogDialogShown(this) == false)
            return

        // 設定に従ってTrueでダイアログを表示する。
        val toastView = View.inflate(this, R.layout.custom_toast_dialog2, null)
        val builder = AlertDialog.Builder(this)
        builder.setView(toastView)

        // The view with id image is a Button and serves as the retry control.
        val retryButton = toastView.findViewById<View>(R.id.image) as Button
        val srcText = toastView.findViewById<View>(R.id.srcText) as TextView
        srcText.text = srcStr //from語。
        val dstText = toastView.findViewById<View>(R.id.dstText) as TextView
        dstText.text = dstStr
        val checkBox = toastView.findViewById<View>(R.id.checkbox) as AppCompatCheckBox

        // OnClick()でリトライ: the translation is spoken again by the side that translated it.
        retryButton.setOnClickListener {
            // The translation is spoken again by the fragment that produced it.
            if (isPhoneFragment) (_phoneFragment as PhoneScreenFragment).speakText(dstStr)
            else (_aloneFragment as PhoneScreenFragment_Alone).speakText(dstStr)
        }
        // The positive button closes the dialog in any case; a checked box also records in
        // Settings that the dialog should not appear again.
        builder.setPositiveButton("OK"
                , DialogInterface.OnClickListener { dialog, _ ->
                    if(checkBox.isChecked)
                    {
                        Settings.setLogDialogShown(this, false)
                        dialog.cancel()
                    }
                })
                .show()
    }

    // オフラインモデルで翻訳する。
    fun translateText(text: String, srcLang: String, dstLang: String, isPhoneFragment: Boolean) {
        // Both languages must be marked downloaded in Settings; otherwise only the
        // cannotSelectLang message appears.
        if (Settings.isOfflineDictEnabled(applicationContext, srcLang)) {
            if (Settings.isOfflineDictEnabled(applicationContext, dstLang)) {
                val fireSourceLang = FirebaseTranslateLanguage.languageForLanguageCode(srcLang)
                val fireTargetLang = FirebaseTranslateLanguage.languageForLanguageCode(dstLang)
                val options = FirebaseTranslatorOptions.Builder()
                        .setSourceLanguage(fireSourceLang!!)
                        .setTargetLanguage(fireTargetLang!!)
                        .build()
                // A translator is built for each call and translation runs asynchronously; the
                // result goes to the call or the alone fragment with "none" as the first argument,
                // then to the result dialog.
                val translator = FirebaseNaturalLanguage.getInstance().getTranslator(options)
                translator.translate(text)
                        .addOnSuccessListener { translatedText ->
                            // 翻訳結果をFragmentに表示。
                            if (isPhoneFragment) {
                                // isPhoneFragment true sends the result to the call fragment, and
                                // false sends it to the alone fragment.
                                if (_phoneFragment != null) {
                                    val f = _phoneFragment as PhoneScreenFragment
                                    f.onMessageReceived("none", text, translatedText)
                                }
                            } else {
                                if (_aloneFragment != null) {
                                    val f = _aloneFragment as PhoneScreenFragment_Alone
                                    f.publishResult("none", text, translatedText)
                                }
                            }

                            // The dialog itself applies the headset, mode and Settings checks.
                            showTranslationToast(text, translatedText, isPhoneFragment)
                        }
                        .addOnFailureListener { e -> AppUtils.showMessage(e.message.toString(), Toast.LENGTH_SHORT, this) }
            } else {
                // runOnUiThread lets the message show correctly even when the caller is not on the
                // main thread.
                runOnUiThread { AppUtils.showMessage(getString(R.string.cannotSelectLang), Toast.LENGTH_SHORT, this) }
            }
        } else {
            runOnUiThread { AppUtils.showMessage(getString(R.string.cannotSelectLang), Toast.LENGTH_SHORT, this) }
        }
    }

    //
    fun refreshViews() {
        // Posts to the main thread, redraws the call fragment's language image, in alone mode also
        // the alone fragment's image, and sends blank texts with the current pair so the Cast
        // receiver updates its languages.
        handler!!.post {
            (_phoneFragment as PhoneScreenFragment).updateLanguageImage()
            if (isAloneMode) {
                (_aloneFragment as PhoneScreenFragment_Alone).updateKokkiImage()
            }
            if (castEnabled) {
                val myLang = Settings.getMyLang(applicationContext, offlineMode)
                val toLang = Settings.getToLang(applicationContext, offlineMode)
                sendCastMessage(" ", " ", myLang, toLang)
            }
        }
    }

    //
    private fun putDefaultExtras(intent: Intent) {
        // スマホ単体で独立させるので、異なるパラメータを指定しておく。
        intent.putExtra("TYPE", 100) // 通話種別：全般。
        // These defaults make a direct app launch the headset alone mode with Cast off, as traced
        // in onCreate.
        intent.putExtra("FROM", getString(R.string.myOwn)) // 着信元：自分自身。
        intent.putExtra("isAlone", true) // 単独動作。
        intent.putExtra("fromWear", false) // スマホで直。
        intent.putExtra("useHeadset", true) // 初期状態では、手ぶらモードとしている。
    }

    //
    private fun setupToolbar() {
        // The up arrow set here reaches onOptionsItemSelected as android.R.id.home.
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        actionBar.setHomeAsUpIndicator(resources.getDrawable(R.drawable.icv_left_caret_white))
    }

    //
    private fun showVoiceInputDialog(requestCode: Int) {
        // Non-empty text is wrapped into an EXTRA_RESULTS list and passed to onActivityResult with
        // the given requestCode, just like a spoken result; empty text or cancel sends nothing.
        val inputDialog = com.yarolegovich.lovelydialog.LovelyTextInputDialog(this, R.style.AppCompatAlertDialogStyle)
        inputDialog.setTopColorRes(R.color.primary)
        inputDialog.setTitle(R.string.textInputTitle)
        inputDialog.setMessage(R.string.textInputBody)
        inputDialog.setIcon(R.drawable.btn_input)
        inputDialog.setConfirmButton(
                android.R.string.ok
                , com.yarolegovich.lovelydialog.LovelyTextInputDialog.OnTextInputConfirmListener { s ->
            if (s != "") {
                val i: Intent = Intent()
                val texts = ArrayList<String>()
                texts.add(s)
                i.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, texts)
                onActivityResult(requestCode, RESULT_OK, i)
            }
        })
        inputDialog.setNegativeButton(android.R.string.cancel) { }
        inputDialog.show()
    }

    //
    fun deleteLanguageModel(langCode: String) {
        // On success the language is marked not downloaded and the views refresh; on failure only
        // a toast appears and Settings is unchanged.
        val modelManager = FirebaseTranslateModelManager.getInstance()
        val conditions = FirebaseModelDownloadConditions.Builder().build()
        val translateLang = FirebaseTranslateLanguage.languageForLanguageCode(langCode)
        val model = FirebaseTranslateRemoteModel.Builder(translateLang!!).build()
        modelManager.deleteDownloadedModel(model)
                .addOnSuccessListener(
                        OnSuccessListener {
                            AppUtils.showToast(getString(R.string.succeedDelete), Toast.LENGTH_SHORT, applicationContext)
                            Settings.setOfflineDictEnabled(applicationContext, langCode, false) //
                            refreshViews()
                        })
                .addOnFailureListener(
                        OnFailureListener {
                            AppUtils.showToast(getString(R.string.failDelete), Toast.LENGTH_SHORT, applicationContext)
                        })
    }

    //
    fun downloadLanguageModel(langCode: String) {
        // downloadRemoteModelIfNeeded succeeds at once if the model is already present. Success
        // marks the language downloaded and refreshes the views, and failure marks it not
        // downloaded.
        val modelManager = FirebaseTranslateModelManager.getInstance()
        val conditions = FirebaseModelDownloadConditions.Builder().build()
        val translateLang = FirebaseTranslateLanguage.languageForLanguageCode(langCode)
        val model = FirebaseTranslateRemoteModel.Builder(translateLang!!)
                .setDownloadConditions(conditions).build()
        modelManager.downloadRemoteModelIfNeeded(model)
                .addOnSuccessListener(
                        OnSuccessListener {
                            AppUtils.showToast(getString(R.string.succeedDownload), Toast.LENGTH_SHORT, applicationContext)
                            Settings.setOfflineDictEnabled(applicationContext, langCode, true) //
                            refreshViews()
                        })
                .addOnFailureListener(
                        OnFailureListener {
                            AppUtils.showToast(getString(R.string.failDownload), Toast.LENGTH_SHORT, applicationContext)
                            Settings.setOfflineDictEnabled(applicationContext, langCode, false) //
                        })
    }
}
