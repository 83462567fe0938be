/*
 * Keeps one shared object that plays a URL through a RecordMediaPlayer and logs that player's
 * start, completion and error events. Building the object creates the RecordMediaPlayer and
 * attaches the logging listener before any call can reach it.
 */
package com.zennedor.fhouse.utils

import com.blankj.utilcode.util.LogUtils

class PlayerManager {
    var recordMediaPlayer: RecordMediaPlayer? = null
    init {
        init()
    }

    private fun init(){
        recordMediaPlayer = RecordMediaPlayer()
        recordMediaPlayer?.setOnMediaStatusListener(object :
            RecordMediaPlayer.OnMediaStatusListener {
            override fun onStart() {
                LogUtils.e("===开始播放")
            }

            override fun onCompletion() {
                LogUtils.e("===播放完成")
            }

            override fun onError() {
                LogUtils.e("===播放错误")
            }

        })
    }
    /**
     * The player resets, prepares the URL asynchronously and starts on its own once prepared, so
     * no separate start call is needed.
     */
    fun play(url:String){
        recordMediaPlayer?.setDataSource(url)
    }
    /**
     * After this the field is null, so later play and stop calls on this instance do nothing.
     */
    fun release(){
        recordMediaPlayer?.release()
        recordMediaPlayer = null
    }
    fun stop(){
        recordMediaPlayer?.stop()
    }
    companion object{
         private var instance:PlayerManager? = null

        private fun setInstance(player:PlayerManager){
            this.instance = player
        }
        private fun getInstance(): PlayerManager? {
            if (instance == null) {
                instance = PlayerManager()
            }
            return instance
        }
        /**
         * Returns the companion's single instance, creating it on the first call; the lock keeps
         * concurrent first calls from building two.
         */
        @Synchronized fun get(): PlayerManager {
            return PlayerManager.getInstance()!!
        }
    }
}
