/*
 * Wraps one Android MediaPlayer and turns its callbacks into three events for an
 * OnMediaStatusListener. setDataSource prepares a path or URL asynchronously, and onPrepared then
 * starts playback and reports onStart. setAssetsSource instead swaps in a fresh player, prepares
 * an asset on an IO coroutine and starts it on the main thread. The control calls act on whatever
 * player the field holds and do nothing once release has cleared it.
 */
package com.zennedor.fhouse.utils

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer

import com.blankj.utilcode.util.LogUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RecordMediaPlayer : MediaPlayer.OnErrorListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
    MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {
    companion object{
        private var instance:RecordMediaPlayer? = null
        private var context: Context? = null

        private fun setInstance(player:RecordMediaPlayer){
            this.instance = player
        }
        @Synchronized private fun getInstance(): RecordMediaPlayer? {
            if (instance == null) {
                instance = RecordMediaPlayer()
            }
            return instance
        }
        /**
         * Stores the given context and returns the one shared instance, creating it on the first
         * call.
         */
        @Synchronized fun get(c:Context): RecordMediaPlayer? {
            context = c
            return RecordMediaPlayer.getInstance()
        }
    }
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Holds the last setDataSource result: false if the player was released, the path was null or
     * preparing threw.
     */
    private var mIsInitialized = false
    private var mIsPrepared = false
    init {
        mediaPlayer = MediaPlayer()
    }
    fun getOnMediaStatusListener(): OnMediaStatusListener? {
        return onMediaStatusListener
    }
    fun setOnMediaStatusListener(onMediaStatusListener: OnMediaStatusListener?) {
        this.onMediaStatusListener = onMediaStatusListener
    }
    private var onMediaStatusListener:OnMediaStatusListener? = null
    fun setDataSource(path: String) {
        mIsInitialized = setDataSourceImpl(mediaPlayer, path)
    }
    fun setAssetsSource(context:Context,path:String){
        // The player of an earlier call is let go; the coroutine keeps to the one made here.
        mediaPlayer?.release()
        val player = MediaPlayer()
        mediaPlayer = player
        player.setOnPreparedListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnErrorListener(this);
        player.setOnCompletionListener(this);
        // prepare() blocks until the asset is ready, so it runs on the IO dispatcher rather than
        // on the caller's thread.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                context.assets.openFd(path).use { afd: AssetFileDescriptor ->
                    player.reset();
                    player.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length);
                    player.prepare()
                }
                launch(Dispatchers.Main) {
                    // Starts only if no later setAssetsSource or release has replaced the field in
                    // the meantime.
                    if (mediaPlayer === player) player.start()
                }
            } catch (e: Exception) {
                // A missing asset, or a player released meanwhile, is logged.
                LogUtils.e("====播放异常===" + e.toString())
            }
        }
    }
    fun pause() {
        mediaPlayer?.pause()
    }
    fun stop() {
        mediaPlayer?.stop()
    }
    fun release() {
        mediaPlayer?.release()
        mediaPlayer = null
    }
    /**
     * Sets both channels to the same level; any exception is printed rather than passed on.
     */
    fun setVolume(vol:Float){
        try{
            mediaPlayer?.setVolume(vol,vol)
        } catch (ee:Exception){
            ee.printStackTrace()
        }
    }
    private fun setDataSourceImpl(player: MediaPlayer?, path: String?): Boolean {
        if (player == null) return false
        if (path == null) return false
        return try {
            // A playing track is stopped first, then reset returns the player to idle before the
            // new source is set.
            if (player.isPlaying) {
                player.stop()
            }
            mIsPrepared = false
            player.reset()
            player.setDataSource(path)
            // prepareAsync returns at once; the prepared or error callback comes later through the
            // listeners set next.
            player.prepareAsync()
            player.setOnPreparedListener(this)
            player.setOnBufferingUpdateListener(this)
            player.setOnErrorListener(this)
            player.setOnCompletionListener(this)
            true
        } catch (ex: Exception) {
            ex.printStackTrace()
            false
        }
    }
    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion
     * for that track.
     */
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        onMediaStatusListener?.onError()
        return true
    }
    override fun onBufferingUpdate(mp: MediaPlayer?, percent: Int) {
    }
    override fun onCompletion(mp: MediaPlayer?) {
        onMediaStatusListener?.onCompletion()
    }
    /**
     * Starting here is what makes setDataSource begin playback without a separate start call.
     */
    override fun onPrepared(mp: MediaPlayer?) {
        mp?.start()
        onMediaStatusListener?.onStart()
    }
    override fun onSeekComplete(mp: MediaPlayer?) {
    }
    interface OnMediaStatusListener{
        fun onStart()
        fun onError()
        fun onCompletion()
    }
}
