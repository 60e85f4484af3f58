/*
 * Shows the URL passed in the launching intent, either as a web page or as a looping video, and
 * lets the user share it through a Branch short link. onCreate reads the URL into linkToOpen, then
 * setUpViews picks the mode by whether the URL contains ".mp4", and setUpEvents wires the back and
 * share buttons. In video mode an ExoPlayer reads through a cache and is kept in previous_player,
 * so that onPause can pause it and onDestroy can release it. A progress spinner covers each load
 * until the page finishes or the player reports it is ready.
 */
package com.evmetor.fentarex.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.evmetor.fentarex.R
import com.evmetor.fentarex.util.DownloadUtil
import com.evmetor.fentarex.util.CommonFunctions
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.LinkProperties
import kotlinx.android.synthetic.main.activity_webview.*
import kotlin.math.abs

class WebviewActivity : AppCompatActivity(), Player.EventListener {
    companion object {
        /**
         * Extra key under which callers put the address to show; a missing key yields the empty
         * default in onCreate.
         */
        const val URL_TO_OPEN = "URL_TO_OPEN"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        // This must run before setUpViews and setUpEvents, because both read linkToOpen to choose
        // the mode and to build the share text.
        linkToOpen =intent?.extras?.getString(URL_TO_OPEN,"").toString()
        setUpViews()
        setUpEvents()
    }
    private fun setUpEvents() {
        backTV.setOnClickListener {
            finish()
        }
        shareIV.setOnClickListener {
            // "Article" becomes the Branch identifier, title and feature. "result" only appears in
            // the video caption. The current URL is stored as "link" metadata.
            shareDeepLinkData("link",linkToOpen,"Article","result")
        }
    }
    /**
     * Set once in onCreate, then read by the view setup and by shareDeepLinkData.
     */
    var linkToOpen = ""
    private fun setUpViews() {
        progressbar2.visibility = View.VISIBLE
        if (!linkToOpen.contains(".mp4")) {
            videoView2.visibility = View.GONE
            playerviezwk2.visibility = View.GONE
            webview.visibility = View.VISIBLE
            shareIV.visibility = View.VISIBLE
            // Wide viewport plus overview mode lays the page out at full width, zoomed out.
            // Built-in zoom allows pinching, while the on-screen zoom buttons stay hidden.
            webview.settings.useWideViewPort = true
            webview.settings.builtInZoomControls = true
            webview.settings.loadWithOverviewMode = true
            webview.settings.displayZoomControls = false
            webview.settings.javaScriptEnabled = true
            webview.webViewClient = object : WebViewClient() {
                // Returning true and loading the URL here keeps every web navigation inside this
                // WebView; other schemes go to the system. The spinner shows again until
                // onPageFinished hides it.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    // When the helper handles the URL, returning true stops the WebView from
                    // loading it and leaves the spinner unchanged.
                    if (CommonFunctions.openNonWebLink(this@WebviewActivity, url)) return true
                    progressbar2.visibility = View.VISIBLE
                    if (url != null && view != null) {
                        view.loadUrl(url)
                    }
                    return true
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Hides the spinner raised at the start of setup and on each in-view
                    // navigation.
                    progressbar2.visibility = View.GONE
                }
            }
            webview.loadUrl(linkToOpen)
        } else {
            playerviezwk2.visibility = View.VISIBLE
            // Same view as playerviezwk2, typed as PlayerView so a player can be attached.
            val exoPlayerView: PlayerView =
                findViewById<View>(R.id.playerviezwk2) as PlayerView

            videoView2.visibility = View.GONE
            webview.visibility = View.GONE
            shareIV.visibility = View.VISIBLE
           progressbar2.visibility = View.VISIBLE
            val trackSelector = DefaultTrackSelector()
            val player = ExoPlayerFactory.newSimpleInstance(applicationContext, trackSelector)
            val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(
                applicationContext, Util.getUserAgent(
                    applicationContext, "MentalFlow"
                )
            )
            // CacheDataSourceFactory reads cached data first and falls back to the network
            // factory. Repeat plays of the same URL can therefore come from the shared cache.
            val cache = DownloadUtil.getCache(applicationContext)
            val cacheDataSourceFactory: DataSource.Factory =
                CacheDataSourceFactory(cache, dataSourceFactory)
            // An extractor source plays a single progressive file such as an mp4, which matches
            // the ".mp4" test above.
            val videoSource: MediaSource =
                ExtractorMediaSource.Factory(cacheDataSourceFactory).createMediaSource(Uri.parse(linkToOpen))
            player.prepare(videoSource)
            // REPEAT_MODE_ALL over a one-item source loops the same video endlessly.
            player.setRepeatMode(Player.REPEAT_MODE_ALL)
            // The activity itself is registered as a listener, alongside the anonymous listener
            // added below.
            player.addListener(this)
            exoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL)
            exoPlayerView.player = player
            // Playback starts by itself once preparation completes; the spinner stays up until
            // STATE_READY.
            player.playWhenReady =true
            // Kept in a field so onPause, onDestroy and the tap handlers can reach the player
            // after this method returns.
            previous_player = player
            player.addListener(object : Player.EventListener {
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    // Only READY hides the spinner, and nothing here shows it again if playback
                    // later rebuffers.
                    if (playbackState == Player.STATE_READY) {
                        progressbar2.visibility=View.GONE
                    }
                }

                override fun onTimelineChanged(
                    timeline: Timeline,
                    manifest: Any?,
                    reason: Int
                ) {

                }

                override fun onTracksChanged(
                    trackGroups: TrackGroupArray,
                    trackSelections: TrackSelectionArray
                ) {
                }

                override fun onLoadingChanged(isLoading: Boolean) {
                }

                override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
                }

                override fun onSeekProcessed() {

                }

                override fun onPlayerError(error: ExoPlaybackException) {

                }

                override fun onRepeatModeChanged(repeatMode: Int) {
                }

                override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {

                }

            })
            // Returning true from onTouch consumes every event, so the PlayerView's own touch
            // handling never runs and gestures go only to the detector below.
            exoPlayerView.setOnTouchListener(object : View.OnTouchListener {
                private val gestureDetector: GestureDetector = GestureDetector(
                    applicationContext,
                    object : GestureDetector.SimpleOnGestureListener() {
                        override fun onFling(
                            e1: MotionEvent,
                            e2: MotionEvent,
                            velocityX: Float,
                            velocityY: Float
                        ): Boolean {
                            super.onFling(e1, e2, velocityX, velocityY)
                            // Only horizontal travel between the down and the current event is
                            // measured.
                            val distance = abs(e1.x - e2.x)

                            // The fling distance is measured but not acted on.
                            if (distance > 100) {

                                if (distance < 1000.0f) {
                                } else if (distance == 1000.0f) {
                                } else {
                                }

                            }
                            return true
                        }

                        // The state is read from the local player and written through
                        // previous_player. Both are the same instance, so each tap toggles play
                        // and pause. is_user_stop_video records whether the user paused.
                        override fun onSingleTapUp(e: MotionEvent): Boolean {
                            super.onSingleTapUp(e)
                            if(!player.playWhenReady) {
                                is_user_stop_video = false
                                previous_player!!.playWhenReady=true
                            }
                            else{
                                is_user_stop_video=true
                                previous_player!!.playWhenReady=false
                            }
                            return true
                        }

                        override fun onLongPress(e: MotionEvent) {
                            super.onLongPress(e)
                        }

                        // This only resumes and never pauses. The detector also calls
                        // onSingleTapUp for the first tap of a double tap. So double tapping a
                        // playing video first pauses it there, then resumes it here.
                        override fun onDoubleTap(e: MotionEvent): Boolean {
                            if(!player.playWhenReady){
                                is_user_stop_video=false
                                previous_player!!.playWhenReady=true
                            }
                            // The superclass returns false, so this method reports the double tap
                            // as unhandled.
                            return super.onDoubleTap(e)
                        }
                    }
                )

                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    gestureDetector.onTouchEvent(event)
                    return true
                }
            })

        }

    }
    /**
     * Holds the player from setUpViews; null in web mode and after onDestroy.
     */
    var previous_player: SimpleExoPlayer? = null
    private var stopPosition = 0
    private var stopped = false
    /**
     * Set to true when the user pauses with a tap and to false when a tap resumes.
     */
    var is_user_stop_video=false
    override fun onResume() {
        super.onResume()
        // resumeTimers restarts JavaScript timers for every WebView in the process, undoing
        // pauseTimers from onPause.
        webview.resumeTimers()
        webview.onResume()
    }

    override fun onDestroy() {
        // Releasing frees the player's decoders and network resources. Setting the field to null
        // keeps later calls from reaching a released player.
        previous_player?.release()
        previous_player = null
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // pauseTimers is process-wide, not limited to this WebView.
        webview.pauseTimers()
        webview.onPause()
        try {
            // The video is paused, not released, and onResume does not restart it. On return it
            // stays paused until the user taps.
            if (previous_player != null) previous_player!!.playWhenReady=false
        } catch (e: Exception) {

        }
    }

    private fun shareDeepLinkData(
        type: String,
        data: String,
        notification: String,
        sharetype:String

    ) {
        var type1="";
        // Chooses the caption by the same ".mp4" test as setUpViews. The sharetype argument fills
        // the gap in the video caption.
        type1 = if (linkToOpen.contains(".mp4")) {
            "Check out\u00a0the latest #inclusion $sharetype from MentalFlow:"
        } else {
            "Check out\u00a0what I found on MentalFlow:"
        }


        // The notification argument serves as both identifier and title, and the caption becomes
        // the description. Content is marked public for both remote and local indexing.
        val buo = BranchUniversalObject().setCanonicalIdentifier(notification).setTitle(
            notification
        ).setContentDescription(
            type1
        ).setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
            .setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC).setContentMetadata(
                ContentMetadata().addCustomMetadata("link", data)
                    .addCustomMetadata("type", type)

            )
        // Feature, campaign and stage are stored as analytics properties of the generated link.
        val lp: LinkProperties = LinkProperties().setFeature(notification)
            .setCampaign("content_sharing")
            .setStage("new user")
        // Link creation is asynchronous. The share sheet opens only from the callback, and only
        // when no error is returned; on failure nothing is shown.
        buo.generateShortUrl(applicationContext, lp) { url, error ->
            if (error == null) {
                shareData(
                    url,
                    type1

                )
            }
        }
    }
    fun shareData(url: String,sharetype:String) {
        val sharingIntent = Intent()
        sharingIntent.action = Intent.ACTION_SEND
        // The caption is joined straight to the URL with nothing in between, so the link follows
        // right after the caption's closing colon.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, sharetype + url)
        sharingIntent.type = "text/plain"
        // The chooser has a null title, so the system's default prompt is used.
        startActivity(
            Intent.createChooser(
                sharingIntent,
                null as String?
            )
        )
    }

}
