/*
 * Shows a splash screen with looping logo and loading animations while a background thread
 * advances a progress bar, then opens AboutRunError and finishes. The thread sleeps 50 ms per step
 * for bar.max steps and posts each update to the main thread through a Handler. With a max of 100,
 * the splash lasts about 5 seconds.
 */
package org.dalteza.android.phone2.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.CycleInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.dalteza.android.phone2.R

/**
 * スプラッシュ画面。
 */
@Suppress("DEPRECATION")
class TopScreen : FragmentActivity() {

    /**
     * The countdown thread, interrupted in onDestroy so a splash that is gone (Back, or recreated)
     * opens no next screen.
     */
    private var splashThread: Thread? = null

    /**
     * 受け取ったインテントに遷移して終了する。
     *
     * @param intent 遷移先画面のインテント
     */
    private fun startAndFinish(intent: Intent) {
        startActivity(intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        val intent = Intent(this, AboutRunError::class.java)
        setContentView(R.layout.top)

        // ロゴ画像にアニメーション適用
        val imageView = findViewById<View>(R.id.image_view) as ImageView
        // アニメーションが終了時、繰り返す
        val logoAnimation = AnimationUtils.loadAnimation(this, R.anim.logo)
        logoAnimation.repeatMode = Animation.RESTART
        imageView.startAnimation(logoAnimation)

        // LOADINGのアニメーション
        val loading = findViewById<View>(R.id.loading) as TextView
        val loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.logo_loading)
        // Makes the loading text's animation oscillate through five cycles over its duration.
        loadingAnimation.interpolator = CycleInterpolator(5f)
        loading.startAnimation(loadingAnimation)

        val bar = findViewById<View>(R.id.progressBarHorizontal) as ProgressBar
        bar.isIndeterminate = false
        // Created on the main thread, so posted runnables run there and may touch the views.
        val handler = Handler()
        val runnable = Runnable {
            // プログレスバーを更新する
            bar.incrementSecondaryProgressBy(1)
            setSecondaryProgress(bar.secondaryProgress * 100)

        }
        // アニメーションのスレッドは別途宣言
        val countdown = object : Thread() {
            override fun run() {
                try {
                    // runnable変数に準備したrunメソッドの処理をバーの最大値の回数だけ行い表示のタイミングにスリープをさせる
                    for (i in 0 until bar.max) {
                        // バーの更新スピード
                        sleep(50)
                        // Each post runs one update on the main thread, so the bar gains one
                        // secondary step per loop.
                        handler.post(runnable)
                    }
                    // Runs after the last step, still on this background thread.
                    startAndFinish(intent)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }
        splashThread = countdown
        countdown.start()
    }

    override fun onDestroy() {
        splashThread?.interrupt()
        super.onDestroy()
    }
}
