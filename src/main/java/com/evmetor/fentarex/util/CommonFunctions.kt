package com.evmetor.fentarex.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import com.evmetor.fentarex.model.ChannelContent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object CommonFunctions {

    private const val SAVED_CONTENT = "saved_content"

    /** Opens [url] in a Custom Tab (or the browser, where Custom Tabs aren't supported). */
    @JvmStatic
    fun launchChromeTab(context: Context?, url: String) {
        if (context == null) return
        val customTabsIntent = CustomTabsIntent.Builder().build()
        if (context !is Activity) customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            customTabsIntent.launchUrl(context, Uri.parse(url))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "No browser found to open $url", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Adds [content] to the saved list, kept across app runs. Returns true when an item with the
     * same url and title was already saved (the list is then left as it was).
     */
    @JvmStatic
    fun saveContent(context: Context, content: ChannelContent): Boolean {
        val saved = getAllSavedContent(context)
        if (saved.any { it.url == content.url && it.title == content.title }) return true
        saved.add(content)
        SharedPrefs.setSharedPreferenceString(context, SAVED_CONTENT, Gson().toJson(saved))
        return false
    }

    /** The saved list, oldest first. */
    @JvmStatic
    fun getAllSavedContent(context: Context): ArrayList<ChannelContent> {
        val json = SharedPrefs.getSharedPreferenceString(context, SAVED_CONTENT, "")
        if (json.isEmpty()) return ArrayList()
        return Gson().fromJson(json, object : TypeToken<ArrayList<ChannelContent>>() {}.type)
    }
}
