/*
 * Both openAssetMusics overloads go through play. play releases the current MediaPlayer, makes a
 * new one the shared player and lets the caller set its source. It then prepares the player
 * asynchronously, so playback starts once it is ready.
 */
package com.nordeza.aishufa.v2.utils

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri

import com.nordeza.aishufa.utils.LogUtil

/**
 * Plays one sound at a time: a file from the assets or a uri. A new sound stops the one playing.
 */
object AudioUtils {
    private var player: MediaPlayer? = null

    fun openAssetMusics(context: Context, name: String) {
        play { p ->
            context.assets.openFd(name).use { fd -> p.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length) }
        }
    }

    fun openAssetMusics(context: Context, uri: Uri) {
        play { p -> p.setDataSource(context, uri) }
    }

    fun stopPlaying() {
        player?.release()
        player = null
    }

    private fun play(source: (MediaPlayer) -> Unit) {
        stopPlaying()
        val p = MediaPlayer()
        player = p
        try {
            source(p)
            p.setOnPreparedListener { it.start() }
            // The identity check stops a finished player from releasing a newer one that has since
            // taken its place.
            p.setOnCompletionListener { if (player === it) stopPlaying() }
            p.prepareAsync()
        } catch (e: Exception) {
            LogUtil.e("AudioUtils", "cannot play: $e")
            stopPlaying()
        }
    }
}
