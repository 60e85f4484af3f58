package com.evmetor.fentarex.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import com.evmetor.fentarex.model.ChannelContent
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.MutableData
import com.google.firebase.database.Transaction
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
     * Hands a link that isn't http or https (mail, phone …) to the system and returns true; a web
     * link is left to the caller's WebView.
     */
    @JvmStatic
    fun openNonWebLink(context: Context, url: String?): Boolean {
        val scheme = Uri.parse(url ?: "").scheme?.toLowerCase()
        if (url == null || scheme == "http" || scheme == "https") return false
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
        }
        return true
    }

    /**
     * Adds one to the number stored at [ref]/[countField] in a transaction (0 when nothing is
     * stored), so counts written at once are not lost. [node] makes the whole node from the new
     * count, e.g. a stored 4 gives node(5).
     */
    @JvmStatic
    fun addOneInTransaction(ref: DatabaseReference, countField: String, node: (Int) -> Any) {
        ref.runTransaction(object : Transaction.Handler {
            override fun doTransaction(currentData: MutableData): Transaction.Result {
                val stored = (currentData.child(countField).value as? Number)?.toInt() ?: 0
                currentData.value = node(stored + 1)
                return Transaction.success(currentData)
            }

            override fun onComplete(error: DatabaseError?, committed: Boolean, currentData: DataSnapshot?) {
            }
        })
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
