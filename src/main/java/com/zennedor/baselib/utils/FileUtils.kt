/*
 * Builds folders under the app's external files directory, takes name parts out of URL strings,
 * deletes old files from two cache folders and reads a stream into text. Each folder getter passes
 * getPATH plus a subfolder name to mkdirs, so calling any getter creates the folder if it is
 * missing. The two cleanup methods list one folder and delete each plain file whose last-modified
 * time plus a fixed age has passed.
 */
package com.zennedor.baselib.utils

import com.blankj.utilcode.util.LogUtils
import com.zennedor.baselib.BaseApp
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

object FileUtils {

    const val SYSTEM_ROOT_PATH = "/storage/" //系统存储文件根目录
    const val SYSTEM_PATH = "/storage/emulated/0" //系统文件根目录路径

    fun getPATH(): String {
        // Each call makes the base folder if it is missing, then returns its path; every folder
        // getter below builds on this value.
        val f = File(BaseApp.instance?.getExternalFilesDir(null)?.absolutePath)
        if (!f.exists()) {
            f.mkdirs()
        }
        return f.path
    }

    /**
     * 获取文件名
     * */
    fun getFileName(url: String?): String {
        if (url == null) return ""
        // When there is no slash, lastIndexOf gives -1 and the start becomes 0, so the whole
        // string comes back: "a/b.mp3" gives "b.mp3".
        return url.substring(url.lastIndexOf("/") + 1, url.length)
    }

    /**
     * 获取Music 名字
     * */
    fun getUrlMusicName(url: String?): String {
        if (url == null) return ""
        // The name ends at the first "?": "x/song.mp3?t=1" gives "song.mp3".
        return url.substring(url.lastIndexOf("/") + 1, url.indexOf("?"))
    }

    /**
     * 获取文件后缀名
     * */
    fun getSuffixName(url: String?): String {
        if (url == null) return ""
        // Everything after the last dot is returned: "a.b.mp3" gives "mp3".
        return url.substring(url.lastIndexOf(".") + 1, url.length)
    }

    /**
     * 获取文件名
     * */
    fun getName(url: String?): String {
        if (url == null) return ""
        // Both the folder and the extension are cut away: "x/song.mp3" gives "song".
        return url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."))
    }

    /**
     * 借口数据缓存文件夹路径
     * */
    fun getJsonCacheDir(): String {
        return mkdirs(getPATH() + File.separator + ".dataCache/")
    }

    /**
     * 图片缓存文件夹路径
     * */
    fun getImgCacheDir(): String {
        return mkdirs(getPATH() + File.separator + ".img/")
    }

    /**
     * 音乐缓存文件夹路径
     * */
    fun getMusicCacheDir(): String {
        return mkdirs(getPATH() + File.separator + ".MusicCache/")
    }

    /**
     * 音乐下载文件夹路径
     * */
    fun getMusicDir(): String {
        return mkdirs(getPATH() + File.separator + "Music/")
    }

    /**
     * 歌词文件夹路径
     * */
    fun getLrcDir(): String {
        return mkdirs(getPATH() + File.separator + ".Lyric/")
    }

    /**
     * 语音文件缓存路径
     * */
    fun getAudioDir(): String {
        return mkdirs(getPATH() + File.separator + ".audio/")
    }

    /**
     * 本地Lrc文件缓存路径
     * */
    fun getLocalLrcDir(): String {
        return mkdirs(getPATH() + File.separator + "lrc/")
    }

    /**
     * 判断文件缓存文件夹是否存在 不存在创建
     * */
    fun mkdirs(dir: String): String {
        val file = File(dir)
        if (!file.exists()) {
            file.mkdirs()
        }
        // The input string is returned as given, trailing separator included, whatever mkdirs
        // reports.
        return dir
    }

    /**
     * 删除比今天早一周的
     * */
    fun readAWeekFiles() {
        File(getMusicCacheDir()).listFiles().forEach {
            if (it.isFile) {
                val lastModified = it.lastModified()
                // Seven days is 604,800,000 ms, which still fits in an Int. Files at least that
                // old are removed.
                val lastTime = lastModified + 1000 * 60 * 60 * 24 * 7
                if (System.currentTimeMillis() >= lastTime) {
                    LogUtils.e("===删除缓存文件==" + it.name)
                    it.delete()
                }
            }
        }
    }

    /**
     * 删除3天的json缓存文件
     * */
    fun delAWeekJsonCacheFiles() {
        File(getJsonCacheDir()).listFiles().forEach {
            if (it.isFile) {
                val lastModified = it.lastModified()
                // The age limit here is three days, 259,200,000 ms.
                val lastTime = lastModified + 1000 * 60 * 60 * 24 * 3
                if (System.currentTimeMillis() >= lastTime) {
                    it.delete()
                }
            }
        }
    }

    fun readFileContent(inputStream: InputStream): String? {
        var content: String? = null
        // The caller waits for the read, so the text is what is returned.
        runBlocking(Dispatchers.IO) {
            // 尝试从 InputStream 中读取文件内容
            var reader: BufferedReader? = null
            val sbuilder = StringBuilder()
            try {
                reader = BufferedReader(InputStreamReader(inputStream))
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    sbuilder.append(line)
                    sbuilder.append("\n")
                }
                content = sbuilder.toString()
            } catch (e: IOException) {
                e.printStackTrace()
                content = null
            } finally {
                reader?.close()
            }
        }
        return content
    }

}
