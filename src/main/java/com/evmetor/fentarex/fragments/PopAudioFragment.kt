/*
 * Shows a vertical, page-snapping list of audio items from a view model and plays the item on the
 * visible page through one MediaPlayer. The LiveData observer builds the list, newest postedTime
 * first, and attaches the adapter. A scroll listener turns the scroll offset into a page index and
 * calls Release_Previous_Player and then Set_Player, which schedules OpenAudio to load and start
 * that page's URL after a delay. The shared flag isPlayerPlaying decides whether OpenAudio loads a
 * fresh source or resumes, and whether new list emissions rebuild the adapter. UpdateTimeTask
 * refreshes the current row's labels and seek bar on a Handler loop, and audio-focus changes pause
 * or duck the player.
 */
package com.evmetor.fentarex.fragments

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import com.google.android.exoplayer2.SimpleExoPlayer
import com.evmetor.fentarex.R
import com.evmetor.fentarex.activities.DashboardActivity
import com.evmetor.fentarex.adapter.PopAudioAdapter
import com.evmetor.fentarex.model.PopAudioMediaContent
import com.evmetor.fentarex.model.PopAudioViewModel
import com.evmetor.fentarex.util.Constants
import com.evmetor.fentarex.util.VerticalViewPager

import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.LinkProperties

import java.util.Locale

class PopAudioFragment : Fragment(), MediaPlayer.OnCompletionListener,
    SeekBar.OnSeekBarChangeListener {
    var lp: LinkProperties? = null
    private var reditrectionValue:String=""
    /**
     * The single player created in onCreateView; every load, pause, seek and focus change acts on
     * it.
     */
    private var mp: MediaPlayer? = null
    /**
     * Set to mp once OpenAudio has set up a load, so it is null until some page has started
     * loading and is the same object as mp afterwards. Release_Previous_Player and
     * Pause_Previous_Player touch no views while it is null.
     */
    private var oldmp: MediaPlayer? = null
    private var pref: SharedPreferences? = null
    /**
     * Step used by ForwardAudio and BackwardAudio; the target is clamped to the range from 0 to
     * the player's duration.
     */
    private val seekForwardTime = 5000 // 5000 milliseconds
    private val seekBackwardTime = 5000 // 5000 milliseconds
    private var currentSongIndex = 0
    private var isShuffle = false
    private var isRepeat = false
     /**
      * Starts true and is cleared by the first prepared callback in OpenAudio.
      */
     var checkk =true

    /**
     * Created on the thread that builds the fragment, so UpdateTimeTask runs on that thread's
     * looper; seek-bar touches remove it from this handler.
     */
    private val myhandler = Handler()
    private lateinit var adapter: PopAudioAdapter
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Going by the code, true means the next OpenAudio must reset the player and load a new URL,
     * and false means it resumes with start(). Release_Previous_Player, Pause_Previous_Player and
     * onCreateView set it to true; OpenAudio and a focus-gain resume set it to false. The list
     * observer also rebuilds the list only while it is true.
     */
    var isPlayerPlaying: Boolean = true

    var check = true

    private lateinit var popAudioViewModel: PopAudioViewModel

    /**
     * Starts at -1 so that page 0, computed on the first scroll callback, differs from it and
     * triggers the first load.
     */
    var currentPage = -1

    /**
     * Reads mp's duration and position, finds the row at currentPage and writes both time labels
     * and the seek bar, then posts itself again after 100 ms. Example: total 65000 ms and current
     * 13000 ms show "01:05", "00:13" and progress 20. The repost sits inside the try, so any
     * exception ends the loop silently.
     */
    private val UpdateTimeTask: Runnable = object : Runnable {
        override fun run() {
            try {
                val totalDuration = mp!!.duration.toLong()
                val currentDuration = mp!!.currentPosition.toLong()

                Log.e("Checkuio", totalDuration.toString())
                Log.e("Checkuio", currentDuration.toString())
                // Displaying Total Duration time
                val ll: LinearLayoutManager = layoutManager
                // Throws when the row for currentPage is not laid out, which stops the loop until
                // updateProgressBar is called again.
                val view: View = ll.findViewByPosition(currentPage)!!
                var btnPlayPause: ImageView = view.findViewById(R.id.btnPlay)
                var songProgressBar: SeekBar = view.findViewById(R.id.songProgressBar)
                var songTotalDurationLabel: TextView = view.findViewById(R.id.songTotalDurationLabel)
                var songCurrentDurationLabel: TextView =
                    view.findViewById(R.id.songCurrentDurationLabel)

                songTotalDurationLabel.text = "" + milliSecondstoTimer(totalDuration)
                // Displaying time completed playing
                songCurrentDurationLabel.text = "" + milliSecondstoTimer(currentDuration)
                // Updating progress bar
                val progress = getProgressPercentage(currentDuration, totalDuration)
                // A percentage from 0 to 100, which matches the max of 100 that OpenAudio sets on
                // the bar.
                songProgressBar.progress = progress
                // Running this thread after 100 milliseconds
                myhandler.postDelayed(this, 100)
            } catch (e: Exception) {
            } finally {
                check = true
            }
        }
    }

    /**
     * pager1 is assigned in onCreateView and, as a companion member, is shared by every instance.
     * The fragment must be created through newInstance, because onActivityCreated reads the
     * POPAUDIO argument with !!.
     */
    companion object {
        const val POPAUDIO = "PopAudio"
        lateinit var pager1: VerticalViewPager
        fun newInstance(channel: String): PopAudioFragment {
            val fragment = PopAudioFragment()
            val args = Bundle()
            args.putString(POPAUDIO, channel)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Back press starts DashboardActivity with NEW_TASK and CLEAR_TASK, which replaces the
        // current task. Then, if a page has loaded, it pauses that page. Because the callback is
        // enabled, the default back handling does not run.
        val callback = object : OnBackPressedCallback(true /** true means that the callback is enabled */) {
            override fun handleOnBackPressed() {
                Log.e("Check", "hello")
                val i = Intent(context, DashboardActivity::class.java)
                i.putExtra("IS_COMING_FROM_LOGIN", false)
                i.putExtra("reditrectionValue", "")
                i.putExtra("redirectionType", "")
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(i)
                if (oldmp!=null) {
                    // Pause_Previous_Player leaves isPlayerPlaying true; the next line turns it
                    // false, so later LiveData emissions no longer rebuild the list.
                    Pause_Previous_Player(pausePage)
                    isPlayerPlaying=false
                }
            }
        }
        // Bound to this fragment's lifecycle, so the callback is active only while the fragment is
        // started and is removed when it is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
        // The fragment object survives configuration changes, so fields such as the list, flags
        // and players carry over while the view is created again.
        retainInstance = true
        val view = inflater.inflate(R.layout.copmedia_layout, container, false)
        pager1 = view.findViewById(R.id.pager)

        // Mediaplayer. A retained fragment gets here again with a new view: the player of the
        // previous view is released (onDetach may have done so already), and the next play
        // loads its source again.
        mp?.release()
        oldmp = null
        isPlayerPlaying = true
        mp = MediaPlayer()
        val context = requireContext()
        val audioManager =
            context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        // Completion goes to onCompletion, which only pauses the player.
        mp!!.setOnCompletionListener(this)
        // focusChangeListener receives later focus changes; onDetach abandons the same listener.
        audioManager.requestAudioFocus(
            focusChangeListener,
            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN
        )

        // StrictMode.disableDeathOnFileUriExposure is not public API, so it is looked up by
        // reflection; a failure is only printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                    .invoke(null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return view
    }


    /**
     * One flag for all rows: true while some cardalbum view is enlarged by 100 px.
     * increaseViewSize and decreaseViewSize are each called only when this flag allows it, which
     * keeps every enlargement paired with one shrink.
     */
    var issizeIncreased: Boolean = false

    private lateinit var sampleDataArrayList: ArrayList<PopAudioMediaContent>
    /**
     * Set to the same index as currentPage on each page change. The back press, focus listener and
     * onDetach use it to find the row whose buttons they reset.
     */
    var pausePage = -1

    /**
     * Shrinks the enlarged card and pauses mp if it is playing, then swaps the row to its play
     * button. It leaves isPlayerPlaying unchanged, so a later play tap on a loaded page goes
     * through OpenAudio's resume branch rather than reloading. The row is found by position, not
     * through the passed view.
     */
    private fun PauseAudio(
        positon: Int,
        item: PopAudioMediaContent,
        view: View
    ) {
        val ll: LinearLayoutManager =
            layoutManager
        val view1: View = ll.findViewByPosition(positon)!!
        var btnPlayPause2: ImageView =
            view1.findViewById(R.id.btnPlay)

        // Here btnPlayPause2p holds btnPlay and btnPlayPausep holds btnPause; pausing hides pause
        // and shows play.
        var btnPlayPause2p: ImageView =
            view1.findViewById(R.id.btnPlay)
        var btnPlayPausep: ImageView =
            view1.findViewById(R.id.btnPause)
        var imageviewAudiop: CardView =
            view1.findViewById(R.id.cardalbum)
        if (issizeIncreased) {
            decreaseViewSize(imageviewAudiop, 100)
            issizeIncreased = false
        }

        if (mp != null) {
            if (mp!!.isPlaying) {
                mp!!.pause()
                // Changing button image to play button
                btnPlayPausep.visibility = View.GONE
                btnPlayPause2p.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Acts on mp whatever row was tapped. Example: at 3200 ms, 3200 - 5000 is below 0, so it seeks
     * to 0; at 12000 ms it seeks to 7000.
     */
    private fun BackwardAudio(
        positon: Int,
        item: PopAudioMediaContent,
        view: View
    ) {
        // get current song position
        val currentPosition: Int = mp!!.currentPosition
        // check if the rewound position is still at or after 0 sec
        if (currentPosition - seekBackwardTime >= 0) {
            // rewind song
            mp!!.seekTo(currentPosition - seekBackwardTime)
        } else {
            // backward to starting position
            mp!!.seekTo(0)
        }
    }

    /**
     * Example: duration 60000 ms and position 57000 ms give 62000, which is past the end, so it
     * seeks to 60000; at 20000 ms it seeks to 25000.
     */
    private fun ForwardAudio(
        positon: Int,
        item: PopAudioMediaContent,
        view: View
    ) {

        // get current song position
        val currentPosition: Int = mp!!.getCurrentPosition()
        // check if seekForward time is lesser than song duration
        if (currentPosition + seekForwardTime <= mp!!.duration) {
            // forward song
            mp!!.seekTo(currentPosition + seekForwardTime)
        } else {
            // forward to end position
            mp!!.seekTo(mp!!.duration)
        }
    }

    private fun init(currentPage: Int) {
        try {
            if (mp!!.isPlaying) {
                mp!!.reset()
            }
        } catch (e: Exception) {

        }

        try {
            mp!!.setDataSource(sampleDataArrayList.get(currentPage).podcastUrl)
            mp!!.prepare()

            mp!!.setOnPreparedListener {
                it.start()
                updateProgressBar()
            }
            oldmp = mp
        } catch (e: Exception) {

        }
    }

    /**
     * Latest raw emission from the view model; it is kept even when the observer does not rebuild
     * sampleDataArrayList.
     */
    private var list = ArrayList<PopAudioMediaContent>()
    /**
     * Waits 3000 ms, finds the row, shows its spinner and enlarges its card, then runs the
     * load-or-resume step 100 ms later, about 3.1 s after the call. If the row is not laid out at
     * that point, !! throws inside the outer try and nothing happens.
     */
    private fun OpenAudio(positon: Int) {
        val handler = Handler()
        handler.postDelayed({
            try {
                val ll:LinearLayoutManager = layoutManager
                val view: View = ll.findViewByPosition(positon)!!

                var btnPlayPause: ImageView =
                    view.findViewById(R.id.btnPlay)
                var progressbar: ProgressBar =
                    view.findViewById(R.id.progressbar)
                var btnPlayPausep: ImageView =
                    view.findViewById(R.id.btnPlay)
                var btnPlayPause2p: ImageView =
                    view.findViewById(R.id.btnPause)
                var imageviewAudiop: CardView =
                    view.findViewById(R.id.cardalbum)
                // The spinner stays up until the prepared callback, the error listener or the
                // catch below hides it.
                progressbar.visibility= View.VISIBLE
                val runnable = Runnable {
                    if (isPlayerPlaying) {

                        try {
                            // setDataSource is accepted only in the Idle state; reset returns the
                            // player to Idle from whatever state the previous page left it in.
                            mp!!.reset()
                            mp!!.setDataSource(sampleDataArrayList.get(positon).podcastUrl)
                            // On an error the spinner is hidden and isPlayerPlaying goes back to
                            // true, so the next tap loads the URL again. Returning true marks the
                            // error as handled, so MediaPlayer does not also call onCompletion.
                            mp!!.setOnErrorListener { _, _, _ ->
                                progressbar.visibility = View.GONE
                                isPlayerPlaying = true
                                true
                            }

                            // The prepared callback clears checkk, so every later load in this
                            // fragment goes through the else branch below.
                            if (checkk) {
                                // The prepared listener is set right after prepareAsync. This
                                // works because the player's events are delivered on the looper of
                                // the thread that created it, and this runnable runs on that same
                                // thread. The callback resets the first songProgressBar found in
                                // the fragment's view and sets its max to 100, the scale
                                // getProgressPercentage returns.
                                mp!!.prepareAsync()
                                mp!!.setOnPreparedListener {
                                    progressbar.visibility= View.GONE
                                    it.start()
                                    try {
                                        val songProgressBar = requireView()
                                            .findViewById<SeekBar>(R.id.songProgressBar)
                                        songProgressBar.progress = 0
                                        songProgressBar.max = 100
                                        updateProgressBar()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    checkk = false


                                }

                            } else {
                                // Same as the branch above, except that an exception while setting
                                // up the progress bar is not caught inside the callback.
                                mp!!.prepareAsync()
                                mp!!.setOnPreparedListener {
                                    progressbar.visibility= View.GONE
                                    it.start()
                                    val songProgressBar = requireView()
                                        .findViewById<SeekBar>(R.id.songProgressBar)
                                    songProgressBar.progress = 0
                                    songProgressBar.max = 100
                                    updateProgressBar()
                                    checkk = false

                                }
                            }

                            // Set as soon as the load is started, not when playback begins, so
                            // from here the list observer stops rebuilding and the next OpenAudio
                            // resumes instead of reloading.
                            isPlayerPlaying = false
                            btnPlayPause2p.visibility = View.VISIBLE
                            btnPlayPausep.visibility = View.GONE
                            // Marks that a page has loaded, which enables the view updates in
                            // Release_Previous_Player and Pause_Previous_Player.
                            oldmp = mp

                        } catch (e: Exception) {
                            // Reached when reset or setDataSource throws, before isPlayerPlaying
                            // is cleared, so it stays true and a later tap retries the load.
                            progressbar.visibility = View.GONE
                        }
                    } else {
                        // Resume branch: no new source is set, so playback continues from the
                        // player's current position.
                        progressbar.visibility= View.GONE
                        mp!!.start()
                        btnPlayPausep.visibility = View.GONE
                        btnPlayPause2p.visibility = View.VISIBLE


                    }

                }


                try {
                    // The card grows only if no card is already enlarged; the finally still
                    // schedules the load or resume step if the animation throws.
                    if (!issizeIncreased) {
                        increaseViewSize(imageviewAudiop, 100)
                        issizeIncreased = true
                    }
                } catch (e: Exception) {

                } finally {
                    Handler().postDelayed(runnable, 100)
                }
            }
            catch (e:Exception){

            }


        }, 3000)


    }


    /**
     * Animates over 500 ms from the measured height to that height plus increaseValue and applies
     * each value to both width and height, so the card ends square. Example: a measured height of
     * 300 ends at 400 by 400.
     */
    private fun increaseViewSize(view: View, increaseValue: Int) {
        val animator = ValueAnimator.ofInt(
            view.measuredHeight,
            view.measuredHeight + increaseValue
        )

        animator.duration = 500
        animator.addUpdateListener {
            val animatedValue = animator.animatedValue as Int
            val layoutParams = view.layoutParams
            layoutParams.height = animatedValue
            layoutParams.width = animatedValue
            view.layoutParams = layoutParams
        }

        animator.start()
    }


    /**
     * Mirror of increaseViewSize. It starts from the measured height at call time, so a card
     * measured at 400 ends at 300 by 300.
     */
    private fun decreaseViewSize(view: View, increaseValue: Int) {
        val animator = ValueAnimator.ofInt(
            view.measuredHeight,
            view.measuredHeight - increaseValue
        )

        animator.duration = 500
        animator.addUpdateListener {
            val animatedValue = animator.animatedValue as Int
            val layoutParams = view.layoutParams
            layoutParams.height = animatedValue
            layoutParams.width = animatedValue
            view.layoutParams = layoutParams
        }

        animator.start()
    }

    var previous_player: SimpleExoPlayer? = null
    /**
     * Set only by a transient focus loss and only when mp was playing then; the next focus gain
     * uses it once and clears it.
     */
    private var resumeOnFocusGain = false

    private val focusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        try {
            // Both mp!! and context!! throw when the player is missing or the fragment has no
            // context; the catch prints the error and the focus change is otherwise ignored.
            val mediaPlayer: MediaPlayer = mp!!
            val audioManager: AudioManager = context!!.getSystemService(
                Context.AUDIO_SERVICE
            ) as AudioManager
            // A full or transient loss of focus pauses the players on pausePage. Ducking only
            // lowers the volume of mp.
            when (focusChange) {
                // Restores full volume after ducking to 0.2. It restarts playback only when the
                // preceding loss was transient and interrupted playing audio; it then shows the
                // pause button on pausePage and sets isPlayerPlaying false, so a later tap resumes
                // rather than reloads.
                AudioManager.AUDIOFOCUS_GAIN -> {
                    //resume playback
                    mediaPlayer.setVolume(1.0f, 1.0f)

                    if (resumeOnFocusGain) {
                        resumeOnFocusGain = false
                        mediaPlayer.start()
                        isPlayerPlaying = false
                        layoutManager.findViewByPosition(pausePage)?.let {
                            it.findViewById<ImageView>(R.id.btnPlay).visibility = View.GONE
                            it.findViewById<ImageView>(R.id.btnPause).visibility = View.VISIBLE
                        }
                    }
                }
                // Clearing the flag means regaining focus later does not restart playback.
                AudioManager.AUDIOFOCUS_LOSS -> {
                    //Lose focus for an unbounded amount of time.
                    resumeOnFocusGain = false

                    Pause_Previous_Player(pausePage)
                }
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    // Records whether audio was playing before pausing, so audio the user had
                    // already paused stays paused on regain.
                    resumeOnFocusGain = mediaPlayer.isPlaying
                    Pause_Previous_Player(pausePage)
                }
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                    mediaPlayer.setVolume(
                        0.2f,
                        0.2f
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called with the newly visible page. It puts that row into its play-button state, shrinks the
     * card of the page just before it if a card is enlarged, and clears the row's time labels. It
     * pauses and resets the player if it is playing, then sets isPlayerPlaying true so the
     * following Set_Player loads the new URL.
     */
    fun Release_Previous_Player(currentPage: Int) {
        if (oldmp != null) {
            val ll:LinearLayoutManager = layoutManager
            val view: View = ll.findViewByPosition(currentPage)!!

            var btnPlayPause2p: ImageView =
                view.findViewById(R.id.btnPlay)

            var btnPlayPausep: ImageView =
                view.findViewById(R.id.btnPause)
            try {
                // Guards against looking up index -1 on the first page.
                if (currentPage > 0) {
                    val ll:LinearLayoutManager = layoutManager
                    val viewp: View = ll.findViewByPosition(currentPage - 1)!!
                    var imageviewAudiop: CardView =
                        viewp.findViewById(R.id.cardalbum)

                    if (issizeIncreased) {

                        decreaseViewSize(imageviewAudiop, 100)
                        issizeIncreased = false

                    }


                }

                val ll:LinearLayoutManager = layoutManager
                val view: View = ll.findViewByPosition(currentPage)!!

              var  btnPlayPause: ImageView = view.findViewById(R.id.btnPlay)
              var  songProgressBar: SeekBar = view.findViewById(R.id.songProgressBar)
              var  songTotalDurationLabel: TextView = view.findViewById(R.id.songTotalDurationLabel)
              var  songCurrentDurationLabel: TextView = view.findViewById(R.id.songCurrentDurationLabel)



                // Cleared here; UpdateTimeTask fills them again once the new page plays.
                songTotalDurationLabel.text=""
                songCurrentDurationLabel.text=""

            } catch (e: Exception) {
            }

            btnPlayPausep.visibility = View.VISIBLE
            btnPlayPause2p.visibility = View.GONE
            try {
                // Reset happens only when the player is playing; a paused player keeps its source,
                // but the next OpenAudio resets it anyway because isPlayerPlaying is now true.
                if (oldmp!!.isPlaying) {
                    oldmp!!.pause()
                    oldmp!!.reset()
                }


            } catch (e: Exception) {

            }
        }
        // Set even when nothing has loaded yet, so the first OpenAudio always loads a source.
        isPlayerPlaying = true
    }

    /**
     * Needs the row at currentPage to be laid out. It shows the play button, then pauses oldmp and
     * mp, which are the same player once a load has happened. It leaves isPlayerPlaying true, so
     * the next play tap reloads the URL from the start. The back press and onDetach set it to
     * false right after calling this.
     */
    fun Pause_Previous_Player(currentPage: Int) {
        if (oldmp != null) {
            val ll:LinearLayoutManager = layoutManager
            val view: View = ll.findViewByPosition(currentPage)!!

            var btnPlayPause2p: ImageView =
                view.findViewById(R.id.btnPlay)
            var btnPlayPausep: ImageView =
                view.findViewById(R.id.btnPause)
            var imageviewAudiop: CardView =
                view.findViewById(R.id.cardalbum)
            btnPlayPause2p.visibility = View.VISIBLE
            btnPlayPausep.visibility = View.GONE
            oldmp!!.pause()
            mp!!.pause()
        }
        isPlayerPlaying = true
    }

    @Throws(Exception::class)
    fun Set_Player(currentPage: Int) {
        Log.e("Checkj", "dddd" + sampleDataArrayList.get(currentPage).key)
        val size = sampleDataArrayList.size
        val ll:LinearLayoutManager = layoutManager
        val view: View = ll.findViewByPosition(currentPage)!!

        var btnPlayPause: ImageView = view.findViewById(R.id.btnPlay)
        var songProgressBar: SeekBar = view.findViewById(R.id.songProgressBar)
        var songTotalDurationLabel: TextView = view.findViewById(R.id.songTotalDurationLabel)

        OpenAudio(currentPage)


        // OpenAudio only schedules work, so this runs before any playback starts. It reports
        // isPlayerPlaying as Release_Previous_Player left it.
        try {
            // Passes the page key, the literal "0" and the current isPlayerPlaying value; a
            // failure here is swallowed.
            popAudioViewModel.addUserToFirebase(
                sampleDataArrayList[currentPage].key,
                "0",
                isPlayerPlaying
            )
        } catch (e: Exception) {

        }
    }

    /**
     * Update timer on seekbar
     */
    private fun updateProgressBar() {
        // The first update runs 500 ms after this call; UpdateTimeTask then reposts itself every
        // 100 ms.
        myhandler.postDelayed(UpdateTimeTask, 500)
    }


    /**
     * On Song Playing completed, pause the player
     */
    override fun onCompletion(p: MediaPlayer?) {
        // Pausing at the end leaves the player in the Paused state at its final position; the
        // row's buttons are not changed here.
        try {
            p?.pause()
        } catch (e: Exception) {

        }
    }

    /**
     * When user starts moving the progress handler
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // remove message Handler from updating progress bar
        myhandler.removeCallbacks(UpdateTimeTask)
    }

    /**
     * When user stops moving the progress hanlder
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        myhandler.removeCallbacks(UpdateTimeTask)
        // Maps the bar's 0 to 100 position to milliseconds and seeks there, then restarts the
        // update loop that onStartTrackingTouch stopped.
        val totalDuration: Int = mp!!.duration
        val currentPosition: Int = progressToTimer(seekBar!!.progress, totalDuration)

        // forward or backward to certain seconds
        mp!!.seekTo(currentPosition)

        // update timer progress again
        updateProgressBar()
    }



    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
    }

    /**
     * Function to get Progress percentage
     * @param currentduartion
     * @param totalduration
     */
    fun getProgressPercentage(currentduartion: Long, totalduration: Long): Int {
        // Works in whole seconds. Example: 13900 ms of 65400 ms gives 13 / 65 * 100 = 20. A total
        // under one second with position under one second gives 0 / 0.0 = NaN, which toInt turns
        // into 0.
        var currentSeconds = (currentduartion / 1000).toInt()
        var totalSeconds = (totalduration / 1000).toInt()

        // calculating percentage
        val percentage = ((currentSeconds.toDouble()) / totalSeconds) * 100

        return percentage.toInt()
    }

    /**
     * Function to change progress to timer
     * @param progress      -
     * @param totalduration
     * returns current duration in milliseconds
     */
    fun progressToTimer(progress: Int, totalduration: Int): Int {
        // Inverse of getProgressPercentage, truncated to whole seconds. Example: progress 25 with
        // 200000 ms gives 200 s, then 25 / 100 * 200 = 50 s, which returns 50000.
        var totalduration = totalduration
        totalduration /= 1000
        val currentDuration: Int = (progress.toDouble() / 100 * totalduration).toInt()

        // return current duration in milliseconds
        return currentDuration * 1000
    }

    /**
     * Function to convert milliseconds to a timer string (hh:mm:ss)
     * @param milliseconds
     */
    fun milliSecondstoTimer(milliseconds: Long): String {
        // Example: 3725000 ms gives 1 hour, (3725000 % 3600000) / 60000 = 2 minutes and 5 seconds,
        // so "01:02:05"; 65000 ms gives "01:05". The hours part is omitted when it is zero, and
        // minutes and seconds always have two digits.
        var finalTimerString = ""
        var secondsString = ""

        // Convert total duration into time
        val hours: Int = (milliseconds / (1000 * 60 * 60)).toInt()
        val minutes: Int = (milliseconds % (1000 * 60 * 60)).toInt() / (1000 * 60)
        val seconds: Int = (milliseconds % (1000 * 60 * 60) % (1000 * 60) / 1000).toInt()
        // Add hours if there
        if (hours > 0) {
            finalTimerString = if (hours < 10) {
                "0$hours:"
            } else {
                "$hours:"
            }
        }

        // Prepending 0 to seconds if it is one digit
        secondsString = if (seconds < 10) {
            "0$seconds"
        } else {
            "" + seconds
        }
        finalTimerString =
            "$finalTimerString${if (minutes < 10) "0$minutes" else "" + minutes}:$secondsString"

        // return timer string
        return finalTimerString
    }

    /**
     * Shows a progress dialog, then builds a Branch link object for the item with postedByUid as
     * its canonical id (!! throws if that is null) and the podcast URL in its description and
     * custom metadata. generateShortUrl runs asynchronously; its callback closes the dialog and,
     * on success, opens a share chooser with the short URL in plain text. On error only the dialog
     * is closed.
     */
    private fun ShareAudio(
        positon: Int,
        item: PopAudioMediaContent,
        view: View
    ) {
        Constants.showProgressDialog(context as Activity)

        Log.e("vsvffffffffff===", "start")
        val buo = BranchUniversalObject()
            .setCanonicalIdentifier(item.postedByUid!!)
            .setTitle("FLowCasts")
            .setContentDescription(item.podcastUrl)
            .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
            .setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
            .setContentMetadata(
                ContentMetadata().addCustomMetadata(
                    "link",
                    item.podcastUrl.toString()
                )
                    .addCustomMetadata("type", "copeAudioLink")
            )

        val linkProperties = LinkProperties()
            .setFeature("cope_audio")
            .setCampaign("content_sharing")
            .setStage("new user")

        // Without a context no link is requested; the dialog then stays until something dismisses
        // it, such as onResume.
        if (context != null) {
            buo.generateShortUrl(requireContext(), linkProperties) { url, error ->

                Constants.dismissProgressDialog()
                if (error == null) {
                    Log.e("vsvffffffffff===", url)
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    intent.putExtra(
                        Intent.EXTRA_TEXT,
                        "Check out what I  found on MentalFlow: $url"
                    )
                    intent.type = "text/plain"
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    val shareIntent = Intent.createChooser(intent, "send")
                    requireContext().startActivity(shareIntent)
                }
            }
        }

    }

    /**
     * Closes any progress dialog left open through Constants, such as one from ShareAudio whose
     * callback has not run; failures are only printed.
     */
    override fun onResume() {
        super.onResume()
        try {
            Constants.dismissProgressDialog()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun playSonga(podcastUrl: String) {

    }

    /**
     * Returns true when the host activity's fragment back stack has any entry, whether or not that
     * entry belongs to this fragment.
     */
    fun is_fragment_exists(): Boolean {
        if (requireActivity().supportFragmentManager.backStackEntryCount == 0) {
            return false
        }
        return true
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Abandons audio focus first so no more focus callbacks reach the player. It then pauses the
     * loaded page and marks isPlayerPlaying false before releasing mp and oldmp. Each release sits
     * in its own try, so a failure in one does not skip the other; a retained fragment gets a new
     * player in its next onCreateView.
     */
    override fun onDetach() {
        super.onDetach()
        (context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)
            ?.abandonAudioFocus(focusChangeListener)
        if (oldmp != null) {
            Pause_Previous_Player(pausePage)
            isPlayerPlaying = false
        }
        try {
            mp!!.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            oldmp!!.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun playSong(songIndex: String) {
        return

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the view model outlives views but not the fragment. The
        // observer uses viewLifecycleOwner and is removed with each view.
        popAudioViewModel = ViewModelProvider(this).get(PopAudioViewModel::class.java)
        popAudioViewModel.getAllContent()
            .observe(viewLifecycleOwner, Observer { listLocalPostEntity ->
                list=listLocalPostEntity as ArrayList<PopAudioMediaContent>
                // The list is rebuilt only while isPlayerPlaying is true. Once a page has loaded
                // audio, later LiveData emissions are ignored until a release, a pause or a new
                // view sets the flag back to true.
                if (isPlayerPlaying) {

                    // Copies the emission, sorts it by postedTime ascending when it has more than
                    // one item, then reverses it, which gives the newest first. Example: times 5,
                    // 9, 7 become 9, 7, 5.
                    sampleDataArrayList = ArrayList()
                    Log.e("Testu", "1")
                    var count = 0
                    for (item in list!!) {
                        sampleDataArrayList.add(list!![count])
                        count++
                    }
                    if(sampleDataArrayList.size>1){
                        sampleDataArrayList.sortBy { it.postedTime }
                    }
                    sampleDataArrayList.reverse()


                    val context: Context = requireActivity()
                    // Click dispatch by view id: play goes through OpenAudio, including its 3 s
                    // delay, while pause, seek and share act at once.
                    adapter = PopAudioAdapter(
                        context, sampleDataArrayList,
                        PopAudioAdapter.OnItemClickListener { position, item, view ->
                            if (view.id == R.id.btnPlay) {
                                OpenAudio(position)
                            } else if (view.id == R.id.btnPause) {
                                PauseAudio(position, item, view)
                            } else if (view.id == R.id.btnForward) {
                                ForwardAudio(position, item, view)
                            } else if (view.id == R.id.btnBackward) {
                                BackwardAudio(position, item, view)
                            } else if (view.id == R.id.iv_cross_share_pop_audio) {
                                ShareAudio(position, item, view)
                            }

                        }
                    )


                    // Replaced on each rebuild; every row lookup in this class goes through this
                    // field, so it must be set before the first scroll callback that finds a row.
                    layoutManager = LinearLayoutManager(this@PopAudioFragment.context);
                    requireView().findViewById<RecyclerView>(R.id.rel_copemedia).layoutManager =
                        layoutManager
                    requireView().findViewById<RecyclerView>(R.id.rel_copemedia).adapter = adapter

                    val snapHelper: SnapHelper = PagerSnapHelper()
                    snapHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rel_copemedia))
                    requireView().findViewById<RecyclerView>(R.id.rel_copemedia).setHasFixedSize(false);


                }
            })
        // RecyclerView also calls onScrolled with dx and dy of 0 after a layout pass, so the first
        // page starts loading without a user scroll.
        requireView().findViewById<RecyclerView>(R.id.rel_copemedia)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                }


                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Integer division gives the page whose top has been reached. Example: with
                    // height 1600, offset 3300 gives page 2, and 3199 gives page 1. Scrolling down
                    // therefore switches page only at the exact boundary, while scrolling up
                    // switches as soon as the offset drops below it.
                    val page = recyclerView.computeVerticalScrollOffset() / recyclerView.getHeight()
                    // Release_Previous_Player must run before Set_Player. It leaves
                    // isPlayerPlaying true, which makes OpenAudio reset the player and load the
                    // new page's URL instead of resuming the old one.
                    if (page != currentPage) {
                        // Both indexes move together; currentPage drives the progress loop and
                        // pausePage drives the focus, back and detach handlers.
                        currentPage = page
                        pausePage = page
                        Release_Previous_Player(currentPage)
                        Set_Player(currentPage)

                    }

                }
            })

        (activity as DashboardActivity).toggleHeader()
        // The cast on the line above requires the host to be DashboardActivity. This title comes
        // from the argument newInstance stored, upper-cased with the default locale.
        requireView().findViewById<TextView>(R.id.articlesTV).text =
            arguments?.getString(POPAUDIO)!!.uppercase(Locale.getDefault())

    }

}
