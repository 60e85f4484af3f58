/*
 * Shows one link in one of three modes chosen by an intent extra: a web page in a WebView, a
 * looping video streamed through ExoPlayer over a disk cache, or an audio stream played by
 * MediaPlayer whose details are looked up in Firebase Realtime Database. onCreate reads the
 * extras, setUpViews picks the mode and builds its views and player, and setUpEvents wires the
 * back and share buttons. On the audio path, mp is the active player, oldmp tracks the last
 * prepared one, and isPlayerPlaying decides whether OpenAudio builds a new player or resumes the
 * current one. UpdateTimeTask refreshes the seek bar and time labels every 100 ms. onPause pauses
 * whichever player was created, and onDestroy releases the players and gives up audio focus.
 */
package com.evmetor.fentarex.activities

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.SeekBar
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide
import com.fentarex.app.R
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.evmetor.fentarex.model.PopAudioMediaContent
import com.evmetor.fentarex.util.DownloadUtil
import com.evmetor.fentarex.util.CommonFunctions

import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.LinkProperties

import java.io.IOException

import kotlinx.android.synthetic.main.activity_web_view_redirect.*

class WebViewRedirect : AppCompatActivity(), MediaPlayer.OnCompletionListener, Player.EventListener,
    SeekBar.OnSeekBarChangeListener {
    // Intent extra keys that callers use to pass the link, its share label and the display mode.
    companion object {
        const val LINK_ACTUAL_TYPE = "LINK_ACTUAL_TYPE"
        const val URL_TO_OPEN = "URL_TO_OPEN"
        const val VIDEO_OR_NOT = "VIDEO_OR_NOT"
        const val AUDIO = "AUDIO"
    }

    // Filled from the intent in onCreate; on the audio path it may be replaced by the matching
    // database entry's podcastUrl, which is the same text.
    var linkToOpen = ""
    var linkType = ""
    var linkActualType = ""
    // Set only on the video path; onPause and onDestroy test it for null to know whether a video
    // player exists.
    var previous_player: SimpleExoPlayer? = null
    // Records whether the last tap paused the video (true) or resumed it (false).
    var is_user_stop_video: Boolean = false
    // Created as an empty MediaPlayer in setUpViews, then set to mp once a stream is prepared, so
    // after the first prepare oldmp and mp point to the same player.
    private var oldmp: MediaPlayer? = null
    // Replaced by a new MediaPlayer each time OpenAudio starts a fresh stream; the previous one is
    // released first.
    private var mp: MediaPlayer? = null
    // Step used by ForwardAudio and BackwardAudio; both are in milliseconds to match MediaPlayer
    // positions.
    private val seekForwardTime = 5000 // 5000 milliseconds
    private val seekBackwardTime = 5000 // 5000 milliseconds

    // Created on the main thread, so UpdateTimeTask runs there and may touch views.
    private val myhandler = Handler()
    private var stopPosition = 0
    // True while the album card is shown at its enlarged size; OpenAudio and PauseVideo check it
    // so the card grows or shrinks only once.
    var issizeIncreased = false
    private var stopped = false
    var image = ""
    var albumname = ""
    var author = ""
    var tag = ""
    var description = ""
    // Starts true, meaning the next OpenAudio must build and prepare a new player; set false once
    // a stream is prepared, so later calls only resume mp.
    var isPlayerPlaying = true
    // Set when focus is lost briefly while audio plays, so playback resumes once focus returns.
    private var resumeOnFocusGain = false


    // Reacts to focus changes only once mp exists. Transient and duckable losses remember whether
    // mp was playing and pause it; a permanent loss pauses without remembering. On regaining focus
    // the volume goes back to full and playback restarts only if the flag was set. Exceptions are
    // printed and ignored.
    private val focusChangeListener: AudioManager.OnAudioFocusChangeListener =
        AudioManager.OnAudioFocusChangeListener { focusChange ->
            try {
                val mp = this@WebViewRedirect.mp ?: return@OnAudioFocusChangeListener
                val am: AudioManager =
                    applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                when (focusChange) {
                    AudioManager.AUDIOFOCUS_GAIN -> //resume playback
                    {
                        mp.setVolume(1.0f, 1.0f)
                        if (resumeOnFocusGain) OpenAudio()
                        resumeOnFocusGain = false
                    }
                    AudioManager.AUDIOFOCUS_LOSS -> {
                        resumeOnFocusGain = false
                        PauseVideo()
                    }
                    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                        resumeOnFocusGain = mp.isPlaying
                        PauseVideo()
                    }
                    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ->  //lower the volume
                    {
                        // Ducking lowers the volume to 20% but still pauses, so the lower volume
                        // is heard only after a later resume restores it to full.
                        mp.setVolume(0.2f, 0.2f)
                        resumeOnFocusGain = mp.isPlaying
                        PauseVideo()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()

            }
        }

    // Registers a back handler, reads the three extras, then builds the views and click handlers.
    // setUpViews must run after the extras are read because it branches on linkType.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.evmetor.fentarex.R.layout.activity_web_view_redirect)
        try {
            // Back presses simply finish the activity.
            val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Handle the back button event
                    Log.e("Check","hello")
                    finish()

                }
            }
            this.onBackPressedDispatcher.addCallback(this, callback)

        } catch (e: Exception) {

        }
        // With no extras, the safe call yields null and toString turns it into the text "null", so
        // setUpViews then takes the audio branch.
        linkToOpen = intent.extras?.getString(URL_TO_OPEN, "").toString()
        linkType = intent.extras?.getString(VIDEO_OR_NOT, "").toString()
        linkActualType = intent.extras?.getString(LINK_ACTUAL_TYPE, "").toString()
        setUpViews()
        setUpEvents()
    }


    // Must run after setUpViews; the share button is hidden on the audio path, so sharing is
    // reachable only for web and video links.
    private fun setUpEvents() {

        backTV.setOnClickListener {
            finish()
        }
        shareIV.setOnClickListener {
            // Passes linkActualType as the title and feature of the generated link and "result" as
            // the word used in the video share text.
            shareDeepLinkData("link", linkToOpen,linkActualType, "result")

        }


    }

    // Chooses the mode from linkType: "NotVideo" loads the web page, "Video" builds an ExoPlayer,
    // and any other value, including empty or "null", shows the audio layout.
    private fun setUpViews() {
        if (linkType == "NotVideo") {
            shareIV.visibility = View.VISIBLE
            audio_layout.visibility = View.GONE
            non_audio_layout.visibility = View.VISIBLE
            progressBar.visibility = View.VISIBLE

            videoView.visibility = View.GONE
            playerviezwk.visibility = View.GONE
            webview.visibility = View.VISIBLE
            // Wide viewport and overview mode make pages fit the screen width; pinch zoom stays
            // available with the on-screen zoom buttons hidden.
            webview.getSettings().setUseWideViewPort(true);

            webview.getSettings().setBuiltInZoomControls(true);
            webview.getSettings().setLoadWithOverviewMode(true);
            webview.getSettings().setDisplayZoomControls(false);

            webview.settings.javaScriptEnabled = true
            webview.webViewClient = object : WebViewClient() {
                // Returning true after loading the URL into the same view keeps every web link
                // inside this WebView; other schemes go to the system. The spinner shows until
                // onPageFinished.
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    url: String?
                ): Boolean {
                    if (CommonFunctions.openNonWebLink(this@WebViewRedirect, url)) return true
                    progressBar.visibility = View.VISIBLE
                    if (url != null) {
                        view?.loadUrl(url)
                    }
                    return true
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    progressBar.visibility = View.GONE
                }
            }

            // The spinner shown above stays visible until onPageFinished hides it.
            webview.loadUrl(linkToOpen)
        } else if (linkType == "Video") {


            playerviezwk.visibility = View.VISIBLE
            val playerView: PlayerView = findViewById(com.evmetor.fentarex.R.id.playerviezwk)
            shareIV.visibility = View.VISIBLE
            audio_layout.visibility = View.GONE
            non_audio_layout.visibility = View.VISIBLE
            videoView.visibility = View.GONE
            webview.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
            // The player reads the stream through a cache-backed data source, so already fetched
            // bytes come from the cache returned by DownloadUtil.getCache.
            val trackSelector = DefaultTrackSelector()
            val player: SimpleExoPlayer =
                ExoPlayerFactory.newSimpleInstance(applicationContext!!, trackSelector)

            val userAgent = Util.getUserAgent(applicationContext!!, "Brightwell")
            val dataSourceFactory = DefaultDataSourceFactory(applicationContext, userAgent)
            val cache = DownloadUtil.getCache(applicationContext)
            val cacheDataSourceFactory = CacheDataSourceFactory(
                cache,
                dataSourceFactory
            )

            // The extractor source handles plain progressive files at linkToOpen rather than
            // adaptive streams.
            val videoSource = ExtractorMediaSource.Factory(cacheDataSourceFactory)
                .createMediaSource(Uri.parse(linkToOpen))
            player.prepare(videoSource)


            // REPEAT_MODE_ALL loops the single video indefinitely, and playWhenReady starts
            // playback as soon as enough is buffered.
            player.repeatMode = Player.REPEAT_MODE_ALL
            // The activity itself is added as a listener alongside the anonymous one below; only
            // the anonymous one acts, hiding the spinner.
            player.addListener(this)
            playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
            playerView.player = player
            player.playWhenReady = true
            previous_player = player
            player.addListener(object : Player.EventListener {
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

                // The spinner is hidden the first time the player reaches STATE_READY; later
                // buffering does not show it again.
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    if (playbackState == Player.STATE_READY) {
                        progressBar.visibility = View.GONE
                    }

                }

                override fun onRepeatModeChanged(repeatMode: Int) {
                }

                override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
                }

                override fun onPlayerError(error: ExoPlaybackException) {
                }

                override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
                }

                override fun onSeekProcessed() {
                }

            })



            // Touches on the player view go only to the gesture detector; returning true consumes
            // them, so the view's own touch handling never sees them.
            playerView.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(p0: View?, event: MotionEvent): Boolean {
                    gestureDetector.onTouchEvent(event)
                    return true
                }

                private val gestureDetector =
                    GestureDetector(
                        applicationContext,
                        object : GestureDetector.SimpleOnGestureListener() {
                            override fun onFling(
                                e1: MotionEvent?,
                                e2: MotionEvent,
                                velocityX: Float,
                                velocityY: Float
                            ): Boolean {
                                super.onFling(e1, e2, velocityX, velocityY)
                                // Measures the horizontal distance between the start and end of a
                                // fling in pixels.
                                val valueX = Math.abs(e1!!.x - e2.x)
                                if (valueX > 100) {
                                    // horizontal swipes are recognised but not acted on
                                }
                                return true
                            }


                            // A tap toggles playback: a paused video resumes and a playing one
                            // pauses, with is_user_stop_video recording which happened.
                            override fun onSingleTapUp(motionEvent: MotionEvent): Boolean {
                                super.onSingleTapUp(motionEvent)
                                if (!player.playWhenReady) {
                                    is_user_stop_video = false
                                    previous_player!!.playWhenReady = true
                                } else {
                                    is_user_stop_video = true
                                    previous_player!!.playWhenReady = false

                                }
                                return true
                            }

                            override fun onLongPress(motionEvent: MotionEvent) {
                                super.onLongPress(motionEvent)

                            }

                            // A double tap only resumes a paused video; it never pauses.
                            override fun onDoubleTap(e: MotionEvent): Boolean {
                                if (!player.playWhenReady) {
                                    is_user_stop_video = false
                                    previous_player!!.playWhenReady = true
                                }
                                return super.onDoubleTap(e)
                            }


                        }
                    )
            })
        } else {
            Log.e("Checking","Audio")
            playerviezwk.visibility = View.GONE
            shareIV.visibility = View.GONE
            // Reads the audio catalogue once; the signed-in user's uid is fetched but not used in
            // the query.
            val database = Firebase.database
            val user = FirebaseAuth.getInstance().currentUser
            var uid: String? = null
            if (user != null) {
                uid = user.uid

            }
            val myRef = database.getReference("copeAudio/")
            myRef.addListenerForSingleValueEvent(object : ValueEventListener {

                // Runs on the main thread after the read completes. Each child is deserialized
                // into PopAudioMediaContent, and the whole list built so far is scanned for an
                // entry whose podcastUrl equals linkToOpen.
                override fun onDataChange(snapshot: DataSnapshot) {
                    val userlist: MutableList<PopAudioMediaContent> = ArrayList()
                    if (snapshot.exists()) {
                        // A child that deserializes to null, or a matched entry with a null field,
                        // throws at the !! operators here.
                        for (postSnapshot in snapshot.children) {
                            val message = postSnapshot.getValue(PopAudioMediaContent::class.java)
                            userlist.add(message!!)
                            var i = 0
                            // The break below leaves only this inner scan; the outer loop keeps
                            // adding children and rescanning, so a match is bound to the views
                            // again for each later child.
                            for (index: PopAudioMediaContent in userlist) {
                                i++
                                val text = userlist[i - 1].podcastUrl!!
                                if (text == linkToOpen) {
                                    linkToOpen = userlist[i - 1].podcastUrl!!
                                    tag = userlist[i - 1].tag!!
                                    image = userlist[i - 1].albumImage!!
                                    author = userlist[i - 1].author!!
                                    albumname = userlist[i - 1].album!!
                                    description = userlist[i - 1].description!!
                                    // Both album image views load the same image, one via a parsed
                                    // Uri and one via the plain string.
                                    Glide.with(this@WebViewRedirect.applicationContext)
                                        .load(Uri.parse(image))
                                        .into(popaudio_albumimage)
                                    Glide.with(this@WebViewRedirect.applicationContext).load(image)
                                        .into(popaudio_albumimage0)
                                    popaudio_tag.text = tag
                                    popaudio_albumauthor.text = "by $author"
                                    popaudio_albumname.text = albumname
                                    popaudio_albumdescription.text = description
                                    break
                                }

                            }
                        }
                    }
                }


                // A failed read is only logged; the layout then keeps its default texts and
                // images.
                override fun onCancelled(databaseError: DatabaseError) {
                    Log.w("AM", "Failed to read value.", databaseError.toException())
                }
            })
            // The audio layout is shown at once, before the database read returns.
            audio_layout.visibility = View.VISIBLE
            non_audio_layout.visibility = View.GONE
            // Focus is requested for the music stream before any player exists; the listener
            // ignores changes until mp is set.
            val am = applicationContext!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // audio focus
            am.requestAudioFocus(
                focusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )
            // On Android N and later, looks up StrictMode's disableDeathOnFileUriExposure by
            // reflection and invokes it statically; any failure is printed and ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    val m = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                    m.invoke(null)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            // Both players start unprepared; no data source is set until the first OpenAudio call.
            oldmp = MediaPlayer()
            try {
                mp = MediaPlayer()
                mp!!.setOnCompletionListener(this)
                // The activity handles seek bar drags through onStartTrackingTouch and
                // onStopTrackingTouch.
                songProgressBar.setOnSeekBarChangeListener(this@WebViewRedirect)

            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }




            btnPlay.setOnClickListener {
                OpenAudio()

            }
            btnPause.setOnClickListener {
                PauseVideo()
            }

            // Forward
            btnForward.setOnClickListener {
                ForwardAudio()
            }

            // Backward
            btnBackward.setOnClickListener {
                BackwardAudio()
            }
        }
    }


    // Seeks back five seconds, clamped at the start: at 3000 ms, 3000 − 5000 is negative, so it
    // seeks to 0.
    private fun BackwardAudio() {
        val currentPosition = mp!!.currentPosition
        if (currentPosition - seekBackwardTime >= 0) {
            mp!!.seekTo(currentPosition - seekBackwardTime)
        } else {
            mp!!.seekTo(0)
        }
    }


    // Seeks ahead five seconds, clamped at the end: with a duration of 60000 ms at 57000 ms, 62000
    // exceeds it, so it seeks to 60000.
    private fun ForwardAudio() {
        val currentPosition = mp!!.currentPosition
        if (currentPosition + seekForwardTime <= mp!!.duration) {
            mp!!.seekTo(currentPosition + seekForwardTime)
        } else {
            mp!!.seekTo(mp!!.duration)
        }


    }

    // Pauses the audio player, shrinking the album card back first if it was enlarged; the buttons
    // switch to Play only if mp was actually playing.
    private fun PauseVideo() {

        if (issizeIncreased) {
            val card = findViewById<View>(R.id.cardalbum) as CardView
            decreaseViewSize(card, 100)
            issizeIncreased = false
        }
        if (mp != null) {
            if (mp!!.isPlaying) {
                mp!!.pause()
                // Changing button image to play button
                btnPause.visibility = View.GONE
                btnPlay.visibility = View.VISIBLE
            }
        }


    }


    // Enlarges the album card and shows the spinner on the first call, then after 200 ms either
    // prepares a fresh stream (isPlayerPlaying true) or resumes the existing player (false).
    private fun OpenAudio() {
        try {
            if (!issizeIncreased) {
                val card = findViewById<View>(R.id.cardalbum) as CardView
                increaseViewSize(card, 100)
                issizeIncreased = true
                progressbar.visibility = View.VISIBLE
            }
        } catch (eX: Exception) {
            // playback is still started below
        } finally {
            // The Handler is created on the main thread, so the playback block runs there 200 ms
            // later. The stream is prepared asynchronously and playback starts once it is ready.
            val h = Handler()
            h.postDelayed(
                {
                    // A fresh start releases the old mp before replacing it, so only one
                    // MediaPlayer holds the stream.
                    if (isPlayerPlaying) {
                        mp?.release()
                        mp = MediaPlayer()
                        // Runs when preparation finishes: flips isPlayerPlaying so the next Play
                        // resumes instead of reloading, starts playback, swaps the buttons and
                        // starts the progress loop.
                        mp!!.setOnPreparedListener {
                            isPlayerPlaying = false
                            btnPause.visibility = View.VISIBLE
                            btnPlay.visibility = View.GONE
                            mp!!.start()
                            progressbar.visibility = View.GONE

                            // After this, oldmp and mp are the same object, which onDestroy checks
                            // so the player is released only once.
                            oldmp = mp

                            // The seek bar works in percent, 0 to 100, matching
                            // getProgressPercentage and progressToTimer.
                            songProgressBar.progress = 0
                            songProgressBar.max = 100

                            // Running this thread
                            updateProgressBar()
                        }
                        try {
                            mp!!.setDataSource(linkToOpen)
                            mp!!.prepareAsync()
                        } catch (e: IOException) {
                            e.printStackTrace()
                            progressbar.visibility = View.GONE
                        }
                    } else {
                        // Resume path: reuses the prepared player without reloading the stream.
                        progressbar.visibility = View.GONE
                        mp!!.start()

                        btnPause.visibility = View.VISIBLE
                        btnPlay.visibility = View.GONE
                    }

                }, 200
            )
        }


    }


    // Animates the view from its measured height to that height plus increaseValue over 500 ms,
    // applying each value to both width and height so it stays square; 300 with 100 grows to 400
    // by 400.
    private fun increaseViewSize(view: View, increaseValue: Int) {
        val heightAnimator: ValueAnimator =
            ValueAnimator.ofInt(view.measuredHeight, view.measuredHeight + increaseValue)
        heightAnimator.duration = 500
        heightAnimator.addUpdateListener { animation ->
            val newHeight = heightAnimator.animatedValue as Int
            val params = view.layoutParams
            params.height = newHeight
            params.width = newHeight
            view.layoutParams = params
        }
        heightAnimator.start()
    }

    // Mirror of increaseViewSize: shrinks from the measured height by the given amount over 500
    // ms, again setting width and height alike.
    private fun decreaseViewSize(view: View, increaseValue: Int) {
        val heightAnimator: ValueAnimator =
            ValueAnimator.ofInt(view.measuredHeight, view.measuredHeight - increaseValue)
        heightAnimator.duration = 500
        heightAnimator.addUpdateListener { animation ->
            val newHeight = heightAnimator.animatedValue as Int
            val params = view.layoutParams
            params.height = newHeight
            params.width = newHeight
            view.layoutParams = params
        }
        heightAnimator.start()
    }


    // Any exception while pausing is ignored so the lifecycle call always completes.
    override fun onPause() {
        super.onPause()
        try {
            // previous_player is only set on the video path, and oldmp only on the audio path, so
            // each check stops only the player this screen created.
            if(previous_player!=null){
                previous_player!!.playWhenReady = false

            }
            if (oldmp != null) {
                Pause_Audio_Player()
                isPlayerPlaying = false
            }
        } catch (e: Exception) {

        }
    }


    // Pauses both oldmp and mp, then sets isPlayerPlaying to true; onPause sets it back to false
    // straight after this call.
    private fun Pause_Audio_Player() {
        if (oldmp != null) {
            btnPlay.visibility = View.VISIBLE
            btnPause.visibility = View.GONE
            oldmp!!.pause()
            mp!!.pause()


        }
        isPlayerPlaying = true
    }

    // Stops the progress loop before releasing players so UpdateTimeTask cannot run against a
    // released mp.
    override fun onDestroy() {
        myhandler.removeCallbacks(UpdateTimeTask)
        previous_player?.release()
        previous_player = null
        val am = applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        am.abandonAudioFocus(focusChangeListener)
        // oldmp is released separately only when it is a different object from mp; otherwise mp's
        // release below covers it.
        if (oldmp !== mp) oldmp?.release()
        oldmp = null
        mp?.release()
        mp = null
        super.onDestroy()
    }

    // Progress changes are applied only when the drag ends, in onStopTrackingTouch.
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromTouch: Boolean) {

    }

    // Stops the periodic refresh while the user drags, so UpdateTimeTask does not move the thumb
    // under their finger.
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        myhandler.removeCallbacks(UpdateTimeTask)
    }

    // Converts the released thumb's percentage into milliseconds, seeks there, then restarts the
    // refresh loop.
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        myhandler.removeCallbacks(UpdateTimeTask)
        val totalDuration: Int = mp!!.duration
        val currentPosition: Int = progressToTimer(seekBar!!.progress, totalDuration)

        // forward or backward to certain seconds
        mp!!.seekTo(currentPosition)

        // update timer progress again
        updateProgressBar()
    }

    // Reads duration and position, updates both time labels and the seek bar, then reposts itself
    // after 100 ms. An exception before the repost ends the loop until updateProgressBar is called
    // again.
    private val UpdateTimeTask: Runnable = object : Runnable {
        override fun run() {
            try {
                val totalDur: Long = mp!!.duration.toLong()
                val currentDur: Long = mp!!.currentPosition.toLong()
                Log.e("Checkuio", "" + totalDur)
                Log.e("Checkuio", "" + currentDur)
                findViewById<TextView>(R.id.songTotalDurationLabel).text =
                    "" + milliSecondstoTimer(
                        totalDur
                    )
                findViewById<TextView>(R.id.songCurrentDurationLabel).text =
                    "" + milliSecondstoTimer(
                        currentDur
                    )
                val progress =
                    getProgressPercentage(currentDur, totalDur)
                songProgressBar.progress = progress
                myhandler.postDelayed(this, 100)

            } catch (e: Exception) {

            }
        }
    }

    // Formats milliseconds as mm:ss, adding a zero-padded hours part only when hours is above
    // zero: 65000 gives "01:05" and 3725000 gives "01:02:05".
    fun milliSecondstoTimer(milliseconds: Long): String {
        var finalTimerString = ""
        var secondsString = ""
        var minutesString = ""
        val hours = (milliseconds / (1000 * 60 * 60)).toInt()
        val minutes: Int = (milliseconds % (1000 * 60 * 60) / (1000 * 60)).toInt()
        val seconds: Int = (milliseconds % (1000 * 60 * 60) % (1000 * 60) / 1000).toInt()
        if (hours > 0) {
            finalTimerString = if (hours < 10) {
                "0$hours:"
            } else {
                "$hours:"
            }
        }
        secondsString = if (seconds < 10) {
            "0$seconds"
        } else {
            "" + seconds
        }
        minutesString = if (minutes < 10) {
            "0$minutes"
        } else {
            "" + minutes
        }
        // Minutes and seconds are always two digits; hours may have more, for example "12:00:00".
        finalTimerString = finalTimerString + minutesString + ":" + secondsString
        // return timer string
        return finalTimerString
    }


   // At the end of the stream the player is only paused; the button images are not switched back.
   override  fun onCompletion(mediaPlayer: MediaPlayer) {
        mediaPlayer.pause()
    }

    // Works in whole seconds, so sub-second parts are dropped: 45300 of 180000 ms gives 45 / 180 ×
    // 100 = 25.
    fun getProgressPercentage(currentduartion: Long, totalduration: Long): Int {
        var percentage: Double? = 0.0
        val currentSeconds = (currentduartion / 1000).toInt()
        val totalseconds = (totalduration / 1000).toInt()
        // A total under one second makes the divisor zero; 0/0 gives NaN, which toInt turns into
        // 0, while a non-zero position gives Infinity, which becomes Int.MAX_VALUE.
        percentage = (currentSeconds.toDouble() / totalseconds.toDouble()) * 100
        // return percentage
        return percentage.toInt()
    }

    // Inverse of getProgressPercentage in whole seconds: progress 25 of 180500 ms becomes 180 s,
    // 25 / 100 × 180 = 45, returned as 45000 ms.
    fun progressToTimer(progress: Int, totalduration: Int): Int {
        var totalduration = totalduration
        totalduration /= 1000
        val currentDuration = (progress.toDouble() / 100 * totalduration).toInt()
        return currentDuration * 1000
    }

    // Schedules the first refresh 100 ms ahead; each refresh then schedules the next itself.
    private fun updateProgressBar() {
        myhandler.postDelayed(UpdateTimeTask, 100)
    }


    // Builds a deep link describing the shown content and shares it. The lead-in text differs for
    // video and other links; sharetype is used only in the video text.
    private fun shareDeepLinkData(type: String, content: String, linkActuyalType: String, sharetype: String) {
        var ref = ""
        if(linkType == "Video"){
            ref = "Check out\u00a0the latest #inclusion ${sharetype} from Brightwell:"

        }else{
            ref = "Check out\u00a0what I found on Brightwell:"

        }
        // The canonical id and title both take linkActuyalType, and the target link is stored as
        // custom metadata under "link".
        var buo = BranchUniversalObject()
            .setCanonicalIdentifier(linkActuyalType)
            .setTitle(linkActuyalType)
            .setContentDescription(ref)
            .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
            .setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
            .setContentMetadata(ContentMetadata().addCustomMetadata("link", content).addCustomMetadata("type", "link"))
        var lp = LinkProperties()
            .setFeature(linkActuyalType)
            .setCampaign("content_sharing")
            .setStage("new user")
        // The short link is generated asynchronously; on error nothing is shared and no message is
        // shown.
        buo.generateShortUrl(applicationContext, lp) { url, error ->
            if (error == null) {
                shareData(url, ref)
            }
        }
    }

    // Opens the system chooser with a plain-text message made of the lead-in text followed
    // directly by the URL.
    fun shareData(url: String, sharetype: String) {
        val sharingIntent = Intent()
        sharingIntent.setAction(Intent.ACTION_SEND)
        // No separator is added, so the lead-in, which ends with a colon, runs straight into the
        // URL.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "$sharetype$url")
        sharingIntent.setType("text/plain")
         startActivity(Intent.createChooser(sharingIntent, null))


    }


}
