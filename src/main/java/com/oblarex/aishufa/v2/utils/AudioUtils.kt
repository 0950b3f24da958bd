/*
 * Plays one clip at a time through a single shared MediaPlayer, either from an asset file prepared
 * synchronously or from a Uri prepared asynchronously. Each open call first resets and releases
 * any existing player, so starting a new clip ends the previous one. stopPlaying stops and frees
 * the player and clears the field. IOExceptions are printed and swallowed.
 */
package com.oblarex.aishufa.v2.utils

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri

import java.io.IOException

object AudioUtils {

    /**
     * Null whenever nothing is loaded; both open methods and stopPlaying share it.
     */
    var mediaPlayer: MediaPlayer? = null

    /**
     * 打开assets资源下的音频资源
     */
    fun openAssetMusics(context: Context, file: String?) {
        try {
            val assets = context.assets
            // A null name throws NullPointerException, which the IOException catch does not
            // handle.
            val fileDescriptor = assets.openFd(file!!)
            if (mediaPlayer != null) {
                mediaPlayer?.reset()
                mediaPlayer?.release()
                mediaPlayer = null
            }
            mediaPlayer = MediaPlayer()
            mediaPlayer?.setDataSource(
                fileDescriptor.fileDescriptor,
                fileDescriptor.startOffset,
                fileDescriptor.length
            )
            // The player keeps its own copy of the descriptor.
            fileDescriptor.close()
            // prepare blocks on the calling thread; no completion listener is set, so the player
            // lives until the next open call or stopPlaying.
            mediaPlayer?.prepare()
            mediaPlayer?.start()

        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * 打开本地音频文件
     */
    fun openAssetMusics(context: Context, file: Uri) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer?.reset()
                mediaPlayer?.release()
                mediaPlayer = null
            }
            mediaPlayer = MediaPlayer()
            mediaPlayer?.setDataSource(context, file);
            mediaPlayer?.prepareAsync();
            // start waits for the prepared callback instead of running right after prepareAsync.
            mediaPlayer?.setOnPreparedListener {
                mediaPlayer?.start()
            }
            // On completion the player is released and the field set back to null.
            mediaPlayer?.setOnCompletionListener { stopPlaying() }

        } catch (e: IOException) {
            e.printStackTrace()
        }
    }


    /**
     * 停止播放
     */
    fun stopPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer?.stop()
            mediaPlayer?.reset()
            mediaPlayer?.release()
            mediaPlayer = null
        }
    }


}
