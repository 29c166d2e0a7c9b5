/*
 * Keeps a single ToneGenerator in the object, created on the first play and reused until release.
 * stop and reset only silence it, while release frees it so the next play builds a new one.
 */
package music

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator

/**
 * 开始抓取时的提示音乐。没有音频文件，用系统音调发声
 */
object BgMusicPlayer {
    private var tone: ToneGenerator? = null

    @JvmStatic
    fun play(context: Context) {
        val generator = tone ?: ToneGenerator(AudioManager.STREAM_MUSIC, 60).also { tone = it }
        generator.startTone(ToneGenerator.TONE_PROP_BEEP2)
    }

    /**
     * 一局结束后停下，下次play重新开始
     */
    @JvmStatic
    fun reset() {
        stop()
    }

    @JvmStatic
    fun stop() {
        tone?.stopTone()
    }

    @JvmStatic
    fun release() {
        tone?.release()
        tone = null
    }
}
