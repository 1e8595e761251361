/*
 * Shows a setup screen whose buttons each report whether a speech component, the SEG app or a
 * signed-in account is present, and otherwise lead to a store page or to sign-in. onCreate creates
 * the engine list and the auth handle, onCreateView fills that list from the package manager and
 * binds the buttons, and onResume calls refreshButtonStates to set every button's enabled flag and
 * label. Sign-in runs in three steps: startGoogleSignIn launches the account picker,
 * onActivityResult takes its ID token, and firebaseAuthWithGoogle signs in, stores the email and
 * user info, then refreshes the buttons. The options menu clears the stored account after a
 * confirmation dialog.
 */
package org.dalteza.android.phone2.activity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.speech.RecognizerIntent
import android.speech.tts.TextToSpeech
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.ktx.auth
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.ktx.Firebase

import java.io.File

import org.dalteza.android.phone2.R
import org.dalteza.android.phone2.util.AppUtil
import org.dalteza.android.phone2.util.UserInfoCloud

class InitFragment : Fragment() {
    private var voiceInputButton: Button? = null
    private var voiceOutputButton: Button? = null
    private var voiceOutput2Button: Button? = null
    private var voiceOutput3Button: Button? = null
    private var segButton: Button? = null
    private var googleAccountButton: Button? = null
    /**
     * Package names of the installed TTS engines, read only through contains checks; it is created
     * empty in onCreate and only appended to, so a second onCreateView call adds the same names
     * again, which leaves those checks unchanged.
     */
    lateinit var engineInstalled: ArrayList<String>
    private lateinit var auth: FirebaseAuth
    /**
     * Ties the sign-in activity launched by startGoogleSignIn to its result in onActivityResult.
     */
    private val signInRequestCode = 5560

    companion object {
        private const val TAG = "InitScreen"

        fun checkContext(context: Context) {
        }
    }

    // SEGがインストールされているかどうかを返す
    private val isGlassInstalled: Boolean
        get() {
            // The fragment must be attached here, since activity!! throws otherwise.
            val packageManager = activity!!.packageManager
            val installedApplications = packageManager
                .getInstalledApplications(PackageManager.GET_META_DATA)
            // Compares process names rather than package names, returning true at the first match
            // and false when no application matches.
            for (applicationInfo in installedApplications) {
                if ("org.dalteza.android.phone2.glass2" == applicationInfo.processName) {
                    return true
                }
            }
            return false
        }

    // Google TTSのインストール状態をボタンの文言に反映する。
    private fun updateGoogleTtsStatus() {
        // On API 13 and lower, presence is judged by an svox folder on external storage; on later
        // versions, by the package being in engineInstalled.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
            val voiceData = File(
                (Environment.getExternalStorageDirectory().toString()
                        + "/svox")
            )
            if (!voiceData.exists()) {
                // A missing component leaves the button enabled as a store link, and the early
                // return skips the installed label set at the end.
                voiceOutputButton!!.isEnabled = true
                voiceOutputButton!!.setText(R.string.buttonUninstalled)
                return
            }
            voiceOutputButton!!.isEnabled = false
        } else {
            if (!engineInstalled.contains("com.google.android.tts")) {
                voiceOutputButton!!.isEnabled = true
                voiceOutputButton!!.setText(R.string.buttonUninstalled)
                return
            }
            voiceOutputButton!!.isEnabled = false
        }
        // Reached only when the component was found, with the button already disabled in its
        // branch.
        voiceOutputButton!!.setText(R.string.buttonInstalled)
    }

    // eSpeakのインストール状態をボタンの文言に反映する。
    private fun updateEspeakStatus() {
        // Three API bands pick which package counts as eSpeak: below 8, from 18 up, and 8 through
        // 17; the click handler in onCreateView uses the same bands to pick the store page, so
        // both must change together.
        val sdkVersion = Build.VERSION.SDK_INT
        if (sdkVersion < Build.VERSION_CODES.FROYO) {
            if (!engineInstalled.contains("com.google.tts")) {
                voiceOutput2Button!!.isEnabled = true
                voiceOutput2Button!!.setText(R.string.buttonUninstalled)
                return
            }
            voiceOutput2Button!!.isEnabled = false
        } else if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (!engineInstalled.contains("com.reecedunn.espeak")) {
                voiceOutput2Button!!.isEnabled = true
                voiceOutput2Button!!.setText(R.string.buttonUninstalled)
                return
            }
            voiceOutput2Button!!.isEnabled = false
        } else {
            if (!engineInstalled.contains("com.googlecode.eyesfree.espeak")) {
                voiceOutput2Button!!.isEnabled = true
                voiceOutput2Button!!.setText(R.string.buttonUninstalled)
                return
            }
            voiceOutput2Button!!.isEnabled = false
        }
        voiceOutput2Button!!.setText(R.string.buttonInstalled)
    }

    // N2TTSのインストール状態をボタンの文言に反映する。
    private fun updateN2ttsStatus() {
        // Unlike the two methods above, each branch sets its own label, with no shared tail.
        if (!engineInstalled.contains("jp.kddilabs.n2tts")) {
            voiceOutput3Button!!.isEnabled = true
            voiceOutput3Button!!.setText(R.string.buttonUninstalled)
        } else {
            voiceOutput3Button!!.isEnabled = false
            voiceOutput3Button!!.setText(R.string.buttonInstalled)
        }
    }

    // 音声認識サービスがインストールされているかを返す。
    private fun isVoiceRecognitionAvailable(): Boolean {
        // True when at least one activity answers the speech recognition intent.
        return canHandleIntent(activity!!, RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
    }

    // インストールされている音声合成エンジンのリストを取得する。
    private fun collectInstalledEngines() {
        // Every activity that handles the TTS data check action is taken to belong to an installed
        // engine, and its package name is recorded.
        val checkIntent = Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA)
        val resolveInfoList = activity!!.packageManager.queryIntentActivities(checkIntent, 0)

        val size = resolveInfoList.size

        for (i in 0 until size) {
            val packageName = resolveInfoList[i].activityInfo.packageName

            try {
                // Empty package names are skipped, and an exception on one entry is logged before
                // the loop moves on to the next.
                if (packageName != "") {
                    engineInstalled.add(packageName)
                }
            } catch (e: Exception) {
                timber.log.Timber.d(e.message)
                continue
            }

        }
    }
    private fun firebaseAuthWithGoogle(idToken: String) {
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        // Binding the listener to the activity means it is removed once that activity stops, so a
        // late result does not reach a stopped screen.
        auth.signInWithCredential(credential)
            .addOnCompleteListener(activity!!, object : OnCompleteListener<AuthResult> {

                override fun onComplete(task: Task<AuthResult>) {
                    // A failed sign-in does nothing and leaves the buttons as they were.
                    if (task.isSuccessful) {

                        // Sign in success, update UI with the signed-in user's information
                        val user = auth.currentUser
                        val ops = Settings

                        // user?.email!! throws when there is no user or no email, so the code
                        // below runs only with a real address.
                        ops.setAccountMail(activity!!, user?.email!!)
                        val accountUid = ops.getAccountUid(activity!!)
                        // The cloud user info is keyed by the stored account UID, or by the
                        // Firebase instance ID when no UID is stored.
                        if (accountUid != "") {
                            UserInfoCloud.Companion(null).saveUserInfo(user?.email!!, accountUid)
                        }else{
                            UserInfoCloud.Companion(null).saveUserInfo(user?.email!!, FirebaseInstanceId.getInstance().id)
                        }
                        // Re-reads every state so the account button picks up the new sign-in.
                        refreshButtonStates()
                    }
                }
            })
    }

    /**
     * MATCH_DEFAULT_ONLY counts only activities that accept the default category, which are the
     * ones an implicit startActivity can launch.
     */
    private fun canHandleIntent(context: Context, action: String): Boolean {
        val resolveInfoList: List<*> =
            context.packageManager.queryIntentActivities(Intent(action), PackageManager.MATCH_DEFAULT_ONLY)
        return resolveInfoList.size > 0
    }

    private fun startGoogleSignIn() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        // Build a GoogleSignInClient with the options specified by gso.
        val mGoogleSignInClient = GoogleSignIn.getClient(activity!!, gso)
        // The result comes back through onActivityResult under signInRequestCode.
        startActivityForResult(mGoogleSignInClient.signInIntent, signInRequestCode)

    }

    // アカウント初期化の確認ダイアログを表示し、Yesボタンが押された場合、登録メールアドレスを消去する。
    private fun showInitConfirmDialog() {
        val dialog = AlertDialog.Builder(activity!!)
        dialog.setTitle(R.string.DialogConfirm)
        dialog.setMessage(R.string.confirmInitAccount)
        dialog.setPositiveButton(R.string.DialogYes, DialogInterface.OnClickListener { di, i ->
            val prefs = Settings
            // Yes clears the stored account email to an empty string, then refreshes the buttons
            // so the account button can be used again.
            prefs.setAccountMail(activity!!, "")
            refreshButtonStates()
        })
        // Noボタンが押された場合、ダイアログを閉じる。
        dialog.setNegativeButton(R.string.DialogNo, NoOpClickListener)
        // Back or a tap outside also closes the dialog, without clearing anything.
        dialog.setCancelable(true)
        dialog.create().show()
    }

    // 各設定項目ボタンの文字を現在のインストール状態に合わせたものに変更する。
    fun refreshButtonStates() {
        Log.i(TAG, "@@@3: ")
        // Voice input, the three TTS engines and the SEG app all follow one pattern: found means
        // disabled with the installed label, and missing means enabled with the not-installed
        // label.
        if (isVoiceRecognitionAvailable() == false) {
            voiceInputButton!!.isEnabled = true
            voiceInputButton!!.setText(R.string.buttonUninstalled)
        } else {
            voiceInputButton!!.isEnabled = false
            voiceInputButton!!.setText(R.string.buttonInstalled)
        }
        updateGoogleTtsStatus()
        updateEspeakStatus()
        updateN2ttsStatus()
        if (!isGlassInstalled) {
            segButton!!.isEnabled = true
            segButton!!.setText(R.string.buttonUninstalled)
        } else {
            segButton!!.isEnabled = false
            segButton!!.setText(R.string.buttonInstalled)
        }

        // The account button works the other way round: with an account it is disabled and shows
        // the stored email from the GoogleAccount preferences, falling back to "@gmail.com" when
        // no email is stored.
        if (AppUtil.hasGoogleAccount(activity!!)) {
            googleAccountButton!!.isEnabled = false
            val pref = activity!!.getSharedPreferences("GoogleAccount", Context.MODE_PRIVATE)
            val str = pref.getString("acc_mail","@gmail.com")
            googleAccountButton!!.text = str
        } else {
            googleAccountButton!!.isEnabled = true
            // Without an account the button stays enabled, so a click starts sign-in.
            googleAccountButton!!.setText(R.string.buttonUnseted)
        }
        Log.i(TAG, "@@@3: ")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu (true)
        // Must exist before onCreateView appends to it and before any status check reads it.
        engineInstalled = ArrayList()
        auth = Firebase.auth
    }

    // オプションメニューの設定
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_init, menu)
    }


    override fun onCreateView (inflater : LayoutInflater, container : ViewGroup ?, savedInstanceState : Bundle?) : View ? {
        setHasOptionsMenu (true)
        val layout = inflater.inflate(R.layout.init_fragment, container, false) as ViewGroup
        // Fills engineInstalled before the status checks read it; those checks run later, from
        // onResume.
        collectInstalledEngines()
        // Each cast throws if the layout lacks the ID or the view is not a Button.
        voiceInputButton = layout.findViewById<View>(R.id.buttonCheckVoiceInput) as Button
        voiceOutputButton = layout.findViewById<View>(R.id.buttonCheckVoiceOutput) as Button
        voiceOutput2Button = layout.findViewById<View>(R.id.buttonCheckVoiceOutput2) as Button
        voiceOutput3Button = layout.findViewById<View>(R.id.buttonCheckVoiceOutput3) as Button
        segButton = layout.findViewById<View>(R.id.buttonCheckSEG) as Button
        googleAccountButton = layout.findViewById<View>(R.id.buttonCheckGoogleAccount) as Button

        voiceInputButton!!.setOnClickListener (object : View.OnClickListener {
            override fun onClick(v: View) {
                // Google Playの該当するアプリページへジャンプ
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://market.android.com/search?q=pname:com.google.android.voicesearch.d")
                    )
                )
            }
        })

        voiceOutputButton!!.setOnClickListener (object : View.OnClickListener {
            override fun onClick(v: View) {
                //Google Playの該当するアプリページへジャンプ

                var intent = Intent(Intent.ACTION_VIEW)
                // Android4.0以上
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                    intent.data = Uri.parse(
                        "http://market.android.com/search?q=pname:com.google.android.tts"
                    )
                }else{
                    intent.data = Uri.parse(
                        "http://market.android.com/search?q=pname:com.svox.langpack.installer"
                    )
                }

                startActivity(intent)
            }
        })

        voiceOutput2Button!!.setOnClickListener (object : View.OnClickListener {
            override fun onClick(v: View) {
                //Google Playの該当するアプリページへジャンプ

                var intent = Intent(Intent.ACTION_VIEW)

                var currentApiVersion = Build.VERSION.SDK_INT

                when {
                    currentApiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR2 -> // Android4.3以上
                        intent.data = Uri.parse(
                            "http://market.android.com/search?q=pname:com.reecedunn.espeak"
                        )
                    currentApiVersion in Build.VERSION_CODES.FROYO..Build.VERSION_CODES.JELLY_BEAN_MR1 -> // Android2.2以上
                        intent.data = Uri.parse(
                            "http://market.android.com/search?q=pname:com.googlecode.eyesfree.espeak"
                        )
                    else -> // Android2.2未満
                        intent.data = Uri.parse(
                            "http://market.android.com/search?q=pname:com.google.tts"
                        )
                }

                startActivity(intent)
            }
        })

        voiceOutput3Button!!.setOnClickListener (object : View.OnClickListener {
            override fun onClick(v: View) {
                //Google Playの該当するアプリページへジャンプ
                var intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(
                    "http://market.android.com/search?q=pname:jp.kddilabs.n2tts"
                )
                startActivity(intent)

            }
        })

        segButton!!.setOnClickListener (object : View.OnClickListener {
            override fun onClick(v: View) {
                //Google Playの該当するアプリページへジャンプ
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=org.dalteza.android.phone2.glass2")
                        )
                    )
                }
            }
        })

        googleAccountButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Starts the sign-in sequence, which ends in firebaseAuthWithGoogle.
                startGoogleSignIn()
            }
        })
        return layout

    }

    // オプションメニューの処理設定
    override fun onOptionsItemSelected(item : MenuItem) : Boolean {
        return when (item.itemId) {
                    R.id.item1 -> {
                        // 確認後Accountを初期化
                        if(AppUtil.hasGoogleAccount(activity!!)) {
                            showInitConfirmDialog()
                        }
                        true
                    }
                    else -> super.onOptionsItemSelected(item)
                }
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on each resume picks up anything the user installed from the store before
        // returning.
        refreshButtonStates()
    }

    override fun onStart() {
        super.onStart()

        auth.currentUser
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == signInRequestCode) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // Google Sign In was successful, authenticate with Firebase
                val account = task.getResult(ApiException::class.java)!!
                firebaseAuthWithGoogle(account.idToken!!)
            } catch (e: ApiException) {
                // サインインに失敗した場合は何もしない
            }

        }
    }

    override fun onDestroy() {
        f.a.b.a.b.a(activity)
        super.onDestroy()
    }
}
