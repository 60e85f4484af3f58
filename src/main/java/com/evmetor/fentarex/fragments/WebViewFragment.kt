/*
 * Shows a web page in a WebView, taking the address from the fragment arguments that newInstance
 * sets, and replaces back navigation with a fresh DashboardActivity task. onCreateView registers
 * the back handler and inflates the layout. onActivityCreated then configures the web view and
 * loads the stored URL. If no arguments were set, it calls the activity's onBackPressed instead.
 */
package com.evmetor.fentarex.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

import com.evmetor.fentarex.R
import com.evmetor.fentarex.activities.DashboardActivity

import kotlinx.android.synthetic.main.fragment_webview.*

class WebViewFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        try {
            // Created enabled, so every back press goes here rather than to the default back
            // behaviour while the callback is registered.
            val callback = object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Handle the back button event
                    Log.e("Check", "hello")

                    val intent = Intent(context, DashboardActivity::class.java)
                    intent.putExtra("IS_COMING_FROM_LOGIN", false)
                    intent.putExtra("reditrectionValue", "")
                    intent.putExtra("redirectionType", "")


                    // NEW_TASK combined with CLEAR_TASK removes the existing task's activities, so
                    // the dashboard becomes the only screen left.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(intent)
                }
            }
            // Using the fragment as lifecycle owner removes the callback automatically when the
            // fragment is destroyed.
            requireActivity().onBackPressedDispatcher.addCallback(
                this,
                callback
            )
        }catch (e : Exception){

        }

        return inflater.inflate(R.layout.fragment_webview, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        webview.settings.javaScriptEnabled = true
        webview.settings.domStorageEnabled = true
        webview.settings.minimumFontSize = 10
        webview.settings.loadWithOverviewMode = true
        webview.settings.useWideViewPort = true
        webview.settings.builtInZoomControls = true
        webview.settings.displayZoomControls = false
        webview.isVerticalScrollBarEnabled = false
        webview.webChromeClient = WebChromeClient()
        arguments?.let {
            // The !! throws if the bundle exists but has no URL entry, so arguments must come from
            // newInstance.
            webview.loadUrl(it.getString(URL)!!)
        } ?: activity?.onBackPressed()
    }

    companion object {
        /**
         * Key shared by newInstance when writing the bundle and onActivityCreated when reading it.
         */
        const val URL = "URL"
        fun newInstance(url: String): WebViewFragment {
            val fragment = WebViewFragment()
            val bundle = Bundle()
            bundle.putString(URL, url)
            fragment.arguments = bundle
            return fragment
        }
    }
}
