/*
 * Shows the app's settings screen and gives the rest of the app typed access to the values that
 * screen stores. The companion object reads each value from the default SharedPreferences with its
 * own key and fallback default, and its setters write with commit, so the value is saved before
 * they return. It also keeps two counters: one wraps around a cycle and one only grows, and these
 * decide when an interstitial is due or allowed. The account getters and setters use a separate
 * private "GoogleAccount" file instead of the default preferences. onCreate loads the preference
 * XML, puts a toolbar above the list, disables checkboxes for features AppUtils reports as
 * unsupported, and makes one entry open Init.
 */
package org.dalteza.android.phone2.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.CheckBoxPreference
import android.preference.Preference
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import java.util.Locale
import org.dalteza.android.common.lib.AppCompatPreferenceActivity
import org.dalteza.android.common.lib.AppUtils
import org.dalteza.android.phone2.R
import org.dalteza.android.phone2.util.GoogleAccountPrefs

class Settings : AppCompatPreferenceActivity() {

    /**
     * Because the companion is named Prefs, callers can write either Settings.getX(context) or
     * Settings.Prefs.getX(context). The keys below must match the keys in R.xml.pref, because
     * onCreate finds several preferences by these same strings.
     */
    companion object Prefs {
        private val vibratorKey = "usevibrator"
        private val vibratorDefault = true

        private val voiceTextKey = "voicetext"
        private val voiceTextDefault = ""

        private val immersiveKey = "useimmersive2"
        private val immersiveDefault = false

        private val lockScreenKey = "uselockscreen"
        private val lockScreenDefault = false

        private val wearTalkKey = "usewear_talk"
        private val wearTalkDefault = true

        private val wearPhoneKey = "usewear_phone"
        private val wearPhoneDefault = false

        private val segTalkKey = "useseg_talk"
        private val segTalkDefault = true

        private val multiNotificationKey = "usemulti_notification"
        private val multiNotificationDefault = false

        /**
         * The counter starts at -1 when absent and is stored modulo 8. The first increment stores
         * 0, and after eight increments it reaches 7, the value isInterstitialDue checks for. The
         * next increment wraps it to 0.
         */
        private val interstitialCountKey = "count_interstintial"
        private val interstitialCountDefault = -1
        private val interstitialCycle = 8

        private val cameraCountKey = "count_camera"
        private val cameraCountDefault = 0
        /**
         * This limit is compared with the camera count, not the interstitial count.
         * shouldShowInterstitial allows counts 0 through 10 and stops from 11.
         */
        private val interstitialLimit = 10

        private val tutorialShownKey = "showed_tutorial"
        private val tutorialShownDefault = false

        private val headsetDialogShownKey = "showed_headsetdlg"
        private val headsetDialogShownDefault = false

        private val offlineDialogShownKey = "showed_offlinedlg"
        private val offlineDialogShownDefault = false

        private val proDialogShownKey = "showed_prodlg"
        private val proDialogShownDefault = false

        private val offlineDictPrefix = "offline_dict_"
        private val offlineDictDefault = false

        private val cameraDialogShownKey = "showed_cameradlg"
        private val cameraDialogShownDefault = false

        private val logDialogShownKey = "showed_logdlg"
        /**
         * Unlike the other shown-dialog flags, this one defaults to true, so isLogDialogShown
         * reports true until something stores false.
         */
        private val logDialogShownDefault = true

        private val myLangKey = "mylang"
        /**
         * "auto" is a sentinel: getMyLang replaces it with the device locale's language. Both
         * language slots use the same sentinel.
         */
        private val myLangDefault = "auto"

        private val myLang2Key = "mylang2"
        private val myLang2Default = "auto"

        /**
         * There is no default constant here; getToLang reads with "" and chooses a fallback
         * itself.
         */
        private val toLangKey = "tolang"

        private val toLang2Key = "tolang2"

        /**
         * These settings are stored as strings, not ints, and are returned or parsed as the
         * strings the preference screen saves.
         */
        private val translationEngineKey = "translationengine"
        private val translationEngineDefault = "0"

        private val jpEngineKey = "jpengine"
        private val jpEngineDefault = "2"

        private val speedKey = "speed"
        private val speedDefault = "2"

        /**
         * getSpeedMultiplier indexes this array with the stored speed string. The default "2"
         * gives 1.0f, "0" gives 1.7f and "4" gives 0.3f.
         */
        private val speedMultipliers = floatArrayOf(1.7f, 1.2f, 1.0f, 0.8f, 0.3f)

        private val autoAnswerKey = "autoanswer"
        private val autoAnswerDefault = false

        private val autoSpeakKey = "autospeak"
        private val autoSpeakDefault = false

        private val useVoiceKey = "usevoice"
        private val useVoiceDefault = false

        private val useSoundKey = "usesound"
        private val useSoundDefault = true

        /**
         * Because the default passed in is non-null, the result is either the stored string or
         * "2".
         */
        fun getJpEngine(context: Context): String {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getString(jpEngineKey, jpEngineDefault)!!
        }

        fun getTranslationEngine(context: Context): String {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getString(translationEngineKey, translationEngineDefault)!!
        }

        /**
         * The flag picks "mylang2" over "mylang". If the stored value is "auto", whether stored or
         * by default, it becomes the device language; for an English locale the result is "en".
         * Any other stored code is returned unchanged.
         */
        fun getMyLang(context: Context, second: Boolean): String {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            var myLang = prefs.getString(
                if (!second) myLangKey else myLang2Key,
                if (!second) myLangDefault else myLang2Default
            )
            when (myLang) {
                myLangDefault -> {
                    val locale = Locale.getDefault()
                    val language = locale.language
                    myLang = language
                }
            }
            return myLang!!
        }

        /**
         * If nothing is stored, or an empty string is stored, the fallback is the opposite of the
         * device language. An English device gets "ja", and a Japanese device gets "en".
         */
        fun getToLang(context: Context, second: Boolean): String {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            var toLang = prefs.getString(if (!second) toLangKey else toLang2Key, "")
            if (toLang == "") {
                val locale = Locale.getDefault()
                val language = locale.language
                toLang = if (language != "ja") "ja" else "en"
            }
            return toLang!!
        }

        fun isVibrator(context: Context): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getBoolean(vibratorKey, vibratorDefault)
        }

        /**
         * The result is nullable in its type, but with the "" default it is the stored text or "".
         */
        fun getVoiceText(context: Context): String? {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getString(voiceTextKey, voiceTextDefault)
        }

        fun isImmersive(context: Context): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getBoolean(immersiveKey, immersiveDefault)
        }

        fun isLockScreen(context: Context): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getBoolean(lockScreenKey, lockScreenDefault)
        }

        fun isWearTalk(context: Context): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getBoolean(wearTalkKey, wearTalkDefault)
        }

        fun isWearPhone(context: Context): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getBoolean(wearPhoneKey, wearPhoneDefault)
        }

        fun isSegTalk(context: Context): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getBoolean(segTalkKey, segTalkDefault)
        }

        fun isMultiNotification(context: Context): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getBoolean(multiNotificationKey, multiNotificationDefault)
        }

        /**
         * This is true only while the wrapped counter is 7, which is one below the cycle length of
         * 8.
         */
        fun isInterstitialDue(context: Context): Boolean {
            val count = readInterstitialCount(context)
            return (count == interstitialCycle - 1)
        }

        private fun readInterstitialCount(context: Context): Int {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getInt(interstitialCountKey, interstitialCountDefault)
        }

        private fun readCameraCount(context: Context): Int {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getInt(cameraCountKey, cameraCountDefault)
        }

        /**
         * It reads the current value and writes its successor modulo the cycle. From the absent
         * default -1 this stores 0, and from 7 it stores 0 again, so the stored value stays in
         * 0..7.
         */
        fun incrementInterstitialCount(context: Context) {
            val count = readInterstitialCount(context)
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putInt(interstitialCountKey, (count + 1) % interstitialCycle)
            editor.commit()
        }

        /**
         * There is no wrap here, so the camera count only grows. Once it passes 10,
         * shouldShowInterstitial depends only on the second-account check.
         */
        fun incrementCameraCount(context: Context) {
            val count = readCameraCount(context)
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putInt(cameraCountKey, count + 1)
            editor.commit()
        }

        /**
         * A second Google account, as reported by GoogleAccountPrefs, returns true before the
         * camera count is read. Without one, the result is true only while the camera count is at
         * most 10.
         */
        fun shouldShowInterstitial(context: Context): Boolean {
            if (GoogleAccountPrefs.hasSecondGoogleAccount(context)) {
                return true
            }
            val count = readCameraCount(context)
            return (count <= interstitialLimit)
        }

        fun isTutorialShown(context: Context): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getBoolean(tutorialShownKey, tutorialShownDefault)
        }

        fun setTutorialShown(context: Context, value: Boolean) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putBoolean(tutorialShownKey, value)
            editor.commit()
        }

        fun isHeadsetDialogShown(context: Context): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getBoolean(headsetDialogShownKey, headsetDialogShownDefault)
        }

        fun setHeadsetDialogShown(context: Context, value: Boolean) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putBoolean(headsetDialogShownKey, value)
            editor.commit()
        }

        fun isOfflineDialogShown(context: Context): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getBoolean(offlineDialogShownKey, offlineDialogShownDefault)
        }

        fun setOfflineDialogShown(context: Context, value: Boolean) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putBoolean(offlineDialogShownKey, value)
            editor.commit()
        }

        fun isProDialogShown(context: Context): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getBoolean(proDialogShownKey, proDialogShownDefault)
        }

        fun setProDialogShown(context: Context, value: Boolean) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putBoolean(proDialogShownKey, value)
            editor.commit()
        }

        /**
         * The key is built per language: langCode "fr" reads "offline_dict_fr". Each language has
         * its own flag, and any language never set reads false.
         */
        fun isOfflineDictEnabled(context: Context, langCode: String): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getBoolean(offlineDictPrefix + langCode, offlineDictDefault)
        }

        fun setOfflineDictEnabled(context: Context, langCode: String, value: Boolean) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putBoolean(offlineDictPrefix + langCode, value)
            editor.commit()
        }

        fun isCameraDialogShown(context: Context): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getBoolean(cameraDialogShownKey, cameraDialogShownDefault)
        }

        fun setCameraDialogShown(context: Context, value: Boolean) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putBoolean(cameraDialogShownKey, value)
            editor.commit()
        }

        fun isLogDialogShown(context: Context): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getBoolean(logDialogShownKey, logDialogShownDefault)
        }

        fun setLogDialogShown(context: Context, value: Boolean) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putBoolean(logDialogShownKey, value)
            editor.commit()
        }

        /**
         * Storing "auto" here makes getMyLang follow the device locale again.
         */
        fun setMyLang(context: Context, lang: String, second: Boolean) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putString(if (!second) myLangKey else myLang2Key, lang)
            editor.commit()
        }

        /**
         * Storing an empty string here makes getToLang use its locale-based fallback again.
         */
        fun setToLang(context: Context, lang: String, second: Boolean) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = prefs.edit()
            editor.putString(if (!second) toLangKey else toLang2Key, lang)
            editor.commit()
        }

        /**
         * The stored string is parsed as an int and used as an array index. A non-numeric value
         * throws when parsed, and a number outside 0..4 throws when indexed.
         */
        fun getSpeedMultiplier(context: Context): Float {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val speedText = prefs.getString(speedKey, speedDefault)
            val speedValue = speedText!!.toInt()
            return speedMultipliers[speedValue]
        }

        /**
         * This always returns 1 and does not read the context. Index 1 in speedMultipliers is
         * 1.2f.
         */
        fun getMinSpeedIndex(context: Context): Int {
            return 1
        }

        fun isAutoAnswer(context: Context): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getBoolean(autoAnswerKey, autoAnswerDefault)
        }

        fun isAutoSpeak(context: Context): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getBoolean(autoSpeakKey, autoSpeakDefault)
        }

        fun isUseVoice(context: Context): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getBoolean(useVoiceKey, useVoiceDefault)
        }

        fun isUseSound(context: Context): Boolean {
            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            return prefs.getBoolean(useSoundKey, useSoundDefault)
        }

        /**
         * This reads the private "GoogleAccount" file, not the default preferences, and returns ""
         * when no uid has been stored.
         */
        fun getAccountUid(context: Context): String {
            val prefs = context.getSharedPreferences("GoogleAccount", Context.MODE_PRIVATE)
            return prefs.getString("acc_uid", "").toString()
        }

        fun setAccountUid(context: Context, uid: String) {
            val prefs = context.getSharedPreferences("GoogleAccount", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putString("acc_uid", uid)
            editor.commit()
        }

        /**
         * This uses the same private file as the uid. It returns "" until setAccountMail has
         * stored a value.
         */
        fun getAccountMail(context: Context): String {
            val prefs = context.getSharedPreferences("GoogleAccount", Context.MODE_PRIVATE)
            return prefs.getString("acc_mail", "").toString()
        }

        fun setAccountMail(context: Context, googleId: String) {
            val prefs = context.getSharedPreferences("GoogleAccount", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putString("acc_mail", googleId)
            editor.commit()
        }
    }

    /**
     * This holds the toolbar inflated in onCreate; it stays null until then.
     */
    private var toolbar: Toolbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The preferences must be loaded first, because every findPreference lookup below depends
        // on them.
        addPreferencesFromResource(R.xml.pref)

        val listView = findViewById<View>(android.R.id.list)
        // This climbs three parents from the list view and casts the result to a LinearLayout.
        // That only works if the activity layout nests the list exactly that way; otherwise the
        // cast throws.
        val root = listView.parent.parent.parent as LinearLayout
        // Passing root with attachToRoot false gives the toolbar layout params from root, while
        // addView below decides where it goes.
        val titleBar = LayoutInflater.from(this)
            .inflate(R.layout.action_bar_title, root, false) as Toolbar
        toolbar = titleBar
        root.addView(titleBar, 0) // insert at top

        titleBar.setNavigationIcon(R.drawable.icv_back)
        // The back icon finishes this activity, which returns to whatever screen started it.
        titleBar.setNavigationOnClickListener { finish() }

        // Unsupported features are disabled, not removed. The checkboxes stay visible, and their
        // stored values stay as they are, so the getters still return them.
        if (!AppUtils.isWearSupported()) {
            // Each lookup is cast to CheckBoxPreference, so a key missing from the XML makes the
            // cast throw instead of being skipped.
            val pref1 = preferenceScreen.findPreference(wearPhoneKey) as CheckBoxPreference
            val pref2 = preferenceScreen.findPreference(wearTalkKey) as CheckBoxPreference
            pref1.isEnabled = false
            pref2.isEnabled = false
        }
        if (!AppUtils.isSegTalkSupported()) {
            val pref = preferenceScreen.findPreference(segTalkKey) as CheckBoxPreference
            pref.isEnabled = false
        }
        if (!AppUtils.isLockScreenSupported()) {
            val pref = preferenceScreen.findPreference(lockScreenKey) as CheckBoxPreference
            pref.isEnabled = false
        }

        // Customize the button to open the Init activity
        val pref = findPreference("initSettings") as Preference
        // Returning true marks the click as handled after Init is started. A missing
        // "initSettings" entry would throw at the cast above.
        pref.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            val intent = Intent(applicationContext, Init::class.java)
            startActivity(intent)
            true
        }
    }
}
