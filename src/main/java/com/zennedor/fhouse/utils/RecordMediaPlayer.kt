package com.zennedor.fhouse.utils

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer

import com.blankj.utilcode.util.LogUtils

import java.io.IOException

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
         * The context is kept in the companion, so it lives as long as the class is loaded.
         */
        @Synchronized fun get(c:Context): RecordMediaPlayer? {
            context = c
            return RecordMediaPlayer.getInstance()
        }
    }
    private var ijkMediaPlayer: MediaPlayer? = null
    private var mIsInitialized = false
    private var mIsPrepared = false
    init {
        ijkMediaPlayer = MediaPlayer()
    }
    fun getOnMediaStatusListener(): OnMediaStatusListener? {
        return onMediaStatusListener
    }
    fun setOnMediaStatusListener(onMediaStatusListener: OnMediaStatusListener?) {
        this.onMediaStatusListener = onMediaStatusListener
    }
    private var onMediaStatusListener:OnMediaStatusListener? = null
    fun setDataSource(path: String) {
        mIsInitialized = setDataSourceImpl(ijkMediaPlayer, path)
    }
    fun setAssetsSource(context:Context,path:String){
        ijkMediaPlayer = MediaPlayer()
        try {
            GlobalScope.launch(Dispatchers.IO) {
                val afd: AssetFileDescriptor = context.assets.openFd(path)
                ijkMediaPlayer?.reset();
                ijkMediaPlayer?.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length);
                // prepare blocks until the player is ready, hence the IO dispatcher. start is
                // posted back to the main thread.
                ijkMediaPlayer?.prepare()
                launch(Dispatchers.Main) {
                    ijkMediaPlayer?.start()
                }
            }
            ijkMediaPlayer?.setOnPreparedListener(this);
            ijkMediaPlayer?.setOnBufferingUpdateListener(this);
            ijkMediaPlayer?.setOnErrorListener(this);
            ijkMediaPlayer?.setOnCompletionListener(this);
        } catch (e: IOException) {
            LogUtils.e("====播放异常===" + e.toString())
        }
    }
    fun pause() {
        ijkMediaPlayer?.pause()
    }
    fun stop() {
        ijkMediaPlayer?.stop()
    }
    fun release() {
        ijkMediaPlayer?.release()
        ijkMediaPlayer = null
    }
    fun setVolume(vol:Float){
        try{
            ijkMediaPlayer?.setVolume(vol,vol)
        } catch (ee:Exception){
            ee.printStackTrace()
        }
    }
    /**
     * Returns false for a null player or path, or if any MediaPlayer call throws. Playback itself
     * begins later in onPrepared.
     */
    private fun setDataSourceImpl(player: MediaPlayer?, path: String?): Boolean {
        if (player == null) return false
        if (path == null) return false
        return try {
            if (player.isPlaying) {
                player.stop()
            }
            mIsPrepared = false
            // reset returns the player to the idle state, the only state in which setDataSource is
            // accepted, so a used player can be reloaded.
            player.reset()
            player.setDataSource(path)
            // This returns at once. Preparation finishes in the background and is reported to
            // onPrepared or onError.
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
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        onMediaStatusListener?.onError()
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true
    }
    override fun onBufferingUpdate(mp: MediaPlayer?, percent: Int) {
    }
    override fun onCompletion(mp: MediaPlayer?) {
        onMediaStatusListener?.onCompletion()
    }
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
