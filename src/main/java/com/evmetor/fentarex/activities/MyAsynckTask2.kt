package com.evmetor.fentarex.activities

import android.content.Context
import android.os.AsyncTask
import android.widget.Toast
import com.evmetor.fentarex.R
import com.evmetor.fentarex.util.CommonFunctions

/**
 * The header pin's save, beside DashboardActivity.MyAsynckTask: keeps the article on screen
 * (DashboardActivity.selectedContent, whose url ends in viewaticle/<docId>) in the saved library,
 * as the detail page's pin does. Like MyAsynckTask it does its work in onPostExecute.
 */
class MyAsynckTask2(private val context: Context, private val docId: String) : AsyncTask<Void?, Void?, Void?>() {
    override fun doInBackground(vararg params: Void?): Void? {
        return null
    }

    override fun onPostExecute(result: Void?) {
        super.onPostExecute(result)
        val content = DashboardActivity.selectedContent?.takeIf { it.url?.endsWith(docId) == true } ?: return
        val alreadySaved = CommonFunctions.saveContent(context, content)
        Toast.makeText(context, if (alreadySaved) R.string.already_saved else R.string.saved, Toast.LENGTH_LONG).show()
    }
}
