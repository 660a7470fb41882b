/*
 * onCreate titles the screen and hands the "address" extra to the MyJzvdStd view, which starts
 * playing at once. The lifecycle overrides pass pause, resume and destroy on to Jzvd's static
 * controls, so playback follows the screen and is released when it closes.
 */
package com.nordeza.aishufa.v2.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.jzvd.Jzvd

import com.nordeza.aishufa.R
import com.nordeza.aishufa.ui.view.MyJzvdStd
import com.nordeza.aishufa.word.BaseActivity

/**
 * 视频播放界面: plays the "address" URL at once, titled with the "name" extra.
 */
class VideoPlayActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_v2_video_play)
        val name = intent.getStringExtra("name")
        findViewById<TextView>(R.id.tv_title).text = name
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<MyJzvdStd>(R.id.jzvdStd).apply {
            // If either extra is missing, getStringExtra gives null for that value.
            setUp(intent.getStringExtra("address"), name, Jzvd.SCREEN_NORMAL)
            startVideo()
        }
    }

    /**
     * Jzvd keeps its player state statically, which is why back is offered to it first.
     */
    override fun onBackPressed() {
        // True when the player handled back itself, such as leaving fullscreen.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        Jzvd.goOnPlayOnPause()
    }

    override fun onResume() {
        super.onResume()
        Jzvd.goOnPlayOnResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        Jzvd.releaseAllVideos()
    }
}
