// Stand-in for JPush's JPushInterface (cn.jiguang.sdk:jpush), which is not served by the registry; only the members this app calls.
// It keeps the alias and tags it is given in SharedPreferences; getAlias/getTags read them back.
package cn.jpush.android.api

import android.content.Context

object JPushInterface {
    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences("jpush", Context.MODE_PRIVATE)

    // sequence: the SDK hands it back in its result callback; this app registers none.
    @JvmStatic
    fun setAlias(context: Context, sequence: Int, alias: String) {
        prefs(context).edit().putString("alias", alias).apply()
    }

    @JvmStatic
    fun deleteAlias(context: Context, sequence: Int) {
        prefs(context).edit().remove("alias").apply()
    }

    @JvmStatic
    fun setTags(context: Context, sequence: Int, tags: Set<String>) {
        prefs(context).edit().putStringSet("tags", HashSet(tags)).apply()
    }

    @JvmStatic
    fun getAlias(context: Context): String? = prefs(context).getString("alias", null)

    @JvmStatic
    fun getTags(context: Context): Set<String> = prefs(context).getStringSet("tags", null) ?: emptySet()
}
