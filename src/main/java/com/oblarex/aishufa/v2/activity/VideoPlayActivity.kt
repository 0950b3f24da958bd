/*
 * Sets the title and poster, then starts playback at once in normal-screen mode. Back is offered
 * to the player first, and all players are released on every pause.
 */
package com.oblarex.aishufa.v2.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import cn.jzvd.Jzvd
import com.bumptech.glide.Glide
import com.oblarex.aishufa.R
import com.oblarex.aishufa.ui.view.MyJzvdStd
import com.oblarex.aishufa.word.BaseActivity

/**
 * Plays one video: extras "address" (its URL) and "name" (the title).
 */
class VideoPlayActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_play)
        findViewById<View>(R.id.back).setOnClickListener { finish() }
        // A missing name leaves the title empty and gives the player an empty title.
        val name = intent.getStringExtra("name") ?: ""
        findViewById<TextView>(R.id.text_title).text = name
        val player = findViewById<MyJzvdStd>(R.id.jzvd_video)
        Glide.with(this).load(R.mipmap.iv_video_bg1).into(player.posterImageView)
        player.setUp(intent.getStringExtra("address"), name, Jzvd.SCREEN_NORMAL)
        player.startVideo()
    }

    override fun onBackPressed() {
        // backPress returns true when the player handled the press itself, for example by leaving
        // fullscreen. Only otherwise does the activity close.
        if (Jzvd.backPress()) return
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }
}
