/*
 * Shows a vertically snapping list of audio posts, newest first, and plays the row scrolled into
 * view with ExoPlayer. The view model's LiveData feeds onActivityCreated, which copies, sorts and
 * reverses the list and then rebuilds the adapter. A scroll listener turns the scroll offset into
 * a row index and calls Set_Player, which prepares a new player for that row, keeps it in oldmp
 * and binds that row's play button, seek bar and time labels. Back press, audio focus loss and
 * onDetach pause oldmp through the row stored in pausePage. isPlayerPlaying decides whether a new
 * list emission rebuilds the adapter.
 */
package com.evmetor.fentarex

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.LinkProperties
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.evmetor.fentarex.activities.DashboardActivity
import com.evmetor.fentarex.adapter.PopAudioAdapter2
import com.evmetor.fentarex.model.PopAudioMediaContent
import com.evmetor.fentarex.model.PopAudioViewModel
import com.evmetor.fentarex.util.Constants
import com.evmetor.fentarex.util.VerticalViewPager

import io.branch.indexing.BranchUniversalObject
import io.branch.referral.util.ContentMetadata

import java.util.Formatter
import java.util.Locale

import kotlin.comparisons.compareValues

/**
 * Create it through newInstance, because onActivityCreated reads the POPAUDIO argument with !! and
 * throws when it is missing.
 */
class PopAudioFragment2 : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // On back press the dashboard is started with empty redirection extras, then the current
        // player is paused and isPlayerPlaying is cleared so later list emissions leave the
        // adapter alone.
        val callback: OnBackPressedCallback =
            object : OnBackPressedCallback(true /* enabled by default */) {
                override fun handleOnBackPressed() {
                    Log.e("Check", "hello")
                    var dashBoardIntent = Intent(context, DashboardActivity::class.java)
                    dashBoardIntent!!.putExtra("IS_COMING_FROM_LOGIN", false)
                    dashBoardIntent.putExtra(
                        "reditrectionValue",
                        ""
                    )
                    dashBoardIntent.putExtra(
                        "redirectionType",
                        ""
                    )
                    // NEW_TASK together with CLEAR_TASK clears the existing task, so the dashboard
                    // starts as the only activity in a fresh task.
                    dashBoardIntent.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(dashBoardIntent)
                    // Runs only once Set_Player has created a player, and Pause_Previous_Player
                    // needs the row at pausePage to be laid out.
                    if (oldmp != null) {
                        Pause_Previous_Player(pausePage)
                        // Must come after the pause call, because Pause_Previous_Player sets
                        // isPlayerPlaying back to true.
                        isPlayerPlaying = false
                    }
                }
            }
        // Passing the fragment as lifecycle owner means the callback is active only while the
        // fragment is started, and it is removed when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
        // The fragment instance and its fields survive configuration changes, but its view is
        // still recreated, and the new view needs the list built again.
        retainInstance = true
        // A new view resets the gate, so the first list emission after it builds the adapter.
        isPlayerPlaying = true
        val rootView: View? = inflater.inflate(R.layout.copmedia_layout, container, false)
        // pager1 lives in the companion object, so every instance shares it, and it holds whatever
        // view was inflated last.
        pager1 = rootView!!.findViewById(R.id.pager) as VerticalViewPager
        var am: AudioManager =
            requireContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Asks for lasting focus on the music stream. Later changes arrive at focusChangeListener,
        // and onDestroyView gives the focus up with the same listener object.
        am.requestAudioFocus(
            focusChangeListener, AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                    .invoke(null)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        return rootView
    }

    /**
     * Each focus change makes a MediaPlayer that is local to this call and is released in finally.
     * The list's own player is touched only through Pause_Previous_Player on pausePage, so
     * regaining focus does not resume it.
     */
    private val focusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        val mp: MediaPlayer = MediaPlayer()
        try {

            val am: AudioManager =
                requireContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Transient gains do nothing here. Permanent and transient losses, and ducking as
            // well, all pause the list's player.
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT -> {
                }
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK -> {
                }
                AudioManager.AUDIOFOCUS_LOSS -> {
                    Pause_Previous_Player(pausePage);
                    mp.stop()
                }
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    Pause_Previous_Player(pausePage)
                    mp.stop()
                }
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> { // Lower the volume
                    mp.setVolume(0.2f, 0.2f)
                    Pause_Previous_Player(pausePage)
                }
                AudioManager.AUDIOFOCUS_GAIN -> {
                    // Raise volume to normal and start playback
                    mp.setVolume(1f, 1f)
                    mp.start()
                }
            }
        } catch (e: Exception) {
            // This also catches the NullPointerException that Pause_Previous_Player throws when
            // the pausePage row is not laid out.
            e.printStackTrace()
        } finally {
            mp.release()
        }
    }

    var lp: LinkProperties? = null

    var issizeIncreased: Boolean = false

    /**
     * Holds the player from the most recent Set_Player call, which is the same object as exoPlayer
     * at that point. The pause paths check it to see whether any row has been prepared.
     */
    private var oldmp: SimpleExoPlayer? = null

    /**
     * Reassigned on every adapter rebuild. Every row lookup goes through its findViewByPosition,
     * which returns null for a row that is not laid out, and the callers then fail on !!.
     */
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * -1 until the first scroll. onScrolled sets it to the same index as currentPage, and the
     * pause paths use it to find the row whose icons they switch.
     */
    var pausePage: Int = -1

    private var reditrectionValue: String = ""

    /**
     * Starts at -1, so the first onScrolled pass with index 0 counts as a change. initPlayButton,
     * initSeekBar and initTxtTime read it to find the row to bind.
     */
    var currentPage = -1

    var isPlayerPlaying = true

    /**
     * Runs after the view exists, so requireView() is safe here. The ViewModel is scoped to this
     * fragment, and the observer is tied to the view lifecycle, so it stops with the view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        popAudioViewModel = ViewModelProvider(this).get(PopAudioViewModel::class.java)
        (popAudioViewModel!!).getAllContent().observe(viewLifecycleOwner, Observer { content ->
            list = content as ArrayList<PopAudioMediaContent>

            // The adapter is rebuilt only while isPlayerPlaying is true; back press and onDetach
            // set it false so later emissions leave the list alone, and both pause paths and a new
            // view set it true again.
            if (isPlayerPlaying) {
                // A separate copy, so sorting and reversing never reorder the list the LiveData
                // emitted.
                sampleDataArrayList = ArrayList()

                Log.e("Testu", "1")
                var i: Int = 0
                // Copies by the running index i, so the copy keeps the emitted order.
                for (content1 in list) {
                    sampleDataArrayList.add(list!![i++])
                }
                // Sorts ascending by postedTime and then reverses, giving newest first. For
                // example, times 3, 1, 2 sort to 1, 2, 3 and reverse to 3, 2, 1. With zero or one
                // item only the reverse runs, and it changes nothing.
                if (sampleDataArrayList.size > 1) {
                    sampleDataArrayList.sortWith(Comparator { o1, o2 -> compareValues(o1.postedTime, o2.postedTime) })
                }
                sampleDataArrayList.reverse()
                // In the click handler the play, pause, forward and backward ids do nothing. Only
                // the share icon acts, through ShareAudio.
                adapter = PopAudioAdapter2(
                    activity!!,
                    sampleDataArrayList,
                    object : PopAudioAdapter2.OnItemClickListener {
                        override fun onItemClick(
                            position: Int,
                            data: PopAudioMediaContent,
                            view: View
                        ) {
                            when (view.id) {
                                R.id.btnPlay,
                                R.id.btnPause,
                                R.id.btnForward,
                                R.id.btnBackward -> {

                                }
                                R.id.iv_cross_share_pop_audio -> {
                                    ShareAudio(position, data, view = view)
                                }
                            }
                        }
                    }
                )
                // A new manager on every rebuild replaces the field, so later row lookups search
                // the layout the current adapter uses.
                layoutManager = LinearLayoutManager(getContext())
                requireView().findViewById<RecyclerView>(com.fentarex.app.R.id.rel_copemedia).setLayoutManager(layoutManager)
                requireView().findViewById<RecyclerView>(com.fentarex.app.R.id.rel_copemedia).setAdapter(adapter)
                // PagerSnapHelper settles the list on one row at a time, which is what makes
                // offset divided by height a valid row index in onScrolled.
                val snapHelper: SnapHelper = PagerSnapHelper()
                snapHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(com.fentarex.app.R.id.rel_copemedia))
                requireView().findViewById<RecyclerView>(com.fentarex.app.R.id.rel_copemedia).setHasFixedSize(false)
            }

        })
        // Added once, outside the observer, so it stays attached across adapter rebuilds.
        requireView().findViewById<RecyclerView>(com.fentarex.app.R.id.rel_copemedia)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // The division is done on Ints before toFloat, so the index is the number of
                    // whole row heights scrolled. For example, height 1000 and offset 2500 give
                    // row 2.
                    val offset: Int = recyclerView!!.computeVerticalScrollOffset()
                    val extent: Int = recyclerView!!.height
                    val scaleOffset = ((offset / extent).toFloat())
                    val position = scaleOffset
                    // The player is rebuilt only when the index changes, so a partial scroll
                    // inside one row keeps the current player. RecyclerView also calls onScrolled
                    // with dx and dy of 0 after a layout, which prepares row 0 once the list first
                    // appears.
                    if (position != currentPage.toFloat()) {
                        currentPage = position.toInt()
                        pausePage = position.toInt()
                        // Set_Player throws when the row is not laid out or the index is past the
                        // list. The error is only printed, and that page gets no player.
                        try {
                            Set_Player(currentPage)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            })
        // The cast throws if the host is any activity other than DashboardActivity.
        var mainActivity = activity as DashboardActivity
        mainActivity!!.toggleHeader()
        // The title is the POPAUDIO argument in upper case, and !! throws if the argument is
        // absent.
        requireView().findViewById<TextView>(com.fentarex.app.R.id.articlesTV).setText(
            arguments?.getString(POPAUDIO)!!.toUpperCase()
        )
    }

    private lateinit var sampleDataArrayList: ArrayList<PopAudioMediaContent>
    private lateinit var adapter: PopAudioAdapter2
    private lateinit var popAudioViewModel: PopAudioViewModel
    private var pref: SharedPreferences? = null

    private var txtCurrentTime: TextView? = null
    private var txtEndTime: TextView? = null

    private val seekForwardTime = 5000
    private val seekBackwardTime = 5000
    private val myhandler = Handler()

    private var isShuffle = false
    private var isRepeat = false

    /**
     * Points at the seek bar of the row bound last. The progress ticker in setProgress writes it
     * every second.
     */
    private var seekPlayerProgress: SeekBar? = null

    // Handler to update UI timer, progress bar etc,.
    private var handler: Handler? = null

    /**
     * At most one instance exists at a time: Set_Player releases the previous one before it
     * creates the next, and onDestroy releases the last.
     */
    private var exoPlayer: SimpleExoPlayer? = null
    /**
     * Flipped by the play button and set false when playback ends. The ticker in setProgress keeps
     * rescheduling only while it is true.
     */
    private var isPlaying = false
    private var btnPlay: ImageButton? = null
    private var currentSongIndex = 0
    private var list: ArrayList<PopAudioMediaContent> = ArrayList()
    var previous_player: SimpleExoPlayer? = null
    /**
     * Unlike Pause_Previous_Player, this stops the player, shows the pause icon and hides play.
     * Clearing the duration labels sits in a try whose errors are dropped, but the visibility
     * changes after it still need the row to be laid out.
     */
    fun Release_Previous_Player(currentpage: Int) {


        if (oldmp != null) {
            val playLayout =
                layoutManager.findViewByPosition(currentpage)
            val mediaControls: ImageView = playLayout!!.findViewById(R.id.btnPlay)
            val pauseView: ImageView = playLayout!!.findViewById(R.id.btnPause)
            try {

                if (currentpage > 0) {
                    val playLayouto =
                        layoutManager.findViewByPosition(currentpage - 1)
                    val bgCardIconLayout: CardView = playLayouto!!.findViewById(R.id.cardalbum)
                }
                val playLayout =
                    layoutManager.findViewByPosition(currentpage)
                val play: ImageView = playLayout!!.findViewById(R.id.btnPlay)
                val seekBarSong: SeekBar = playLayout!!.findViewById(R.id.songProgressBar)
                val txTotalDurationTV: TextView =
                    playLayout!!.findViewById(R.id.songTotalDurationLabel)
                val txCurrentDurationTV: TextView? =
                    playLayout!!.findViewById(R.id.songCurrentDurationLabel)
                txTotalDurationTV.text = ""
                txCurrentDurationTV!!.text = ""
            } catch (e: Exception) {

            }
            pauseView.visibility = View.VISIBLE

            mediaControls.visibility = View.GONE
            // stop returns the player to its idle state, so it needs prepare before it can play
            // again.
            oldmp!!.pause()
            oldmp!!.stop()
        }
        isPlayerPlaying = true
    }

    /**
     * Unlike Release_Previous_Player, this only pauses without reset, so the playback position is
     * kept. The row at currentpage must be laid out.
     */
    fun Pause_Previous_Player(currentpage: Int) {

        // With no player yet, nothing in the row is touched, but isPlayerPlaying is still set to
        // true below.
        if (oldmp != null) {
            val playLayout =
                layoutManager.findViewByPosition(currentpage)
            val mediaControls: ImageView = playLayout!!.findViewById(R.id.btnPlay)
            val pauseView: ImageView = playLayout!!.findViewById(R.id.btnPause)
            val bgCardIconLayout: CardView = playLayout!!.findViewById(R.id.cardalbum)
            // Shows play and hides pause, the opposite of the icon state Release_Previous_Player
            // leaves.
            mediaControls.visibility = View.VISIBLE
            pauseView.visibility = View.GONE
            oldmp!!.pause()
        }
        isPlayerPlaying = true
    }

    /**
     * Throws when position is outside sampleDataArrayList or its row is not laid out. The new
     * player is prepared but playWhenReady is left at ExoPlayer's default of false, so audio
     * starts only when the play button is tapped.
     */
    @Throws(Exception::class)
    fun Set_Player(position: Int) {
        Log.e("Checkj", "dddd" + sampleDataArrayList.get(position).key)
        val totalPage = sampleDataArrayList.size
        val playLayouto =
            layoutManager.findViewByPosition(position)

        val mediaControlso: ImageView = playLayouto!!.findViewById(R.id.btnPlay)
        val seekBarSonga: SeekBar = playLayouto!!.findViewById(R.id.songProgressBar)
        val txTotalDurationTVa: TextView =
            playLayouto!!.findViewById(R.id.songTotalDurationLabel)

        val trackSelector: TrackSelector = DefaultTrackSelector()
        val loadControl: LoadControl = DefaultLoadControl()
        // The released player is also the one oldmp points to, so the earlier row's audio stops
        // here.
        exoPlayer?.release()
        exoPlayer =
            ExoPlayerFactory.newSimpleInstance(requireContext(), trackSelector, loadControl)

        val dataSourceFactory = DefaultDataSourceFactory(
            requireContext(), Util.getUserAgent(
                requireContext(), "exoplayer2example"
            )
        )
        val extractorsFactory = DefaultExtractorsFactory()
        // Passing null for the event handler and listener means load errors show up only through
        // the player's onPlayerError.
        val mediaSource: MediaSource = ExtractorMediaSource(
            Uri.parse(
                sampleDataArrayList.get(
                    position
                ).podcastUrl
            ),
            dataSourceFactory,
            extractorsFactory,
            null,
            null
        )
        // The listener is added before prepare, so it sees every state change this prepare causes.
        exoPlayer!!.addListener(eventListener)
        exoPlayer!!.prepare(mediaSource)
        oldmp = exoPlayer
        // Binds controls at currentPage. onScrolled passes currentPage as position, so this is the
        // same row that was just prepared.
        initMediaControls()
    }

    private val eventListener: Player.EventListener = object : Player.EventListener {
        fun onTimelineChanged(timeline: Timeline?, manifest: Any?) {
            Log.i("Exo", "onTimelineChanged")
        }

        override fun onTracksChanged(
            trackGroups: TrackGroupArray,
            trackSelections: TrackSelectionArray
        ) {
            Log.i("Exo", "onTracksChanged")
        }

        override fun onLoadingChanged(isLoading: Boolean) {
            Log.i("Exo", "onLoadingChanged")
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            Log.i(
                "Exo",
                "onPlayerStateChanged: playWhenReady = $playWhenReady playbackState = $playbackState"
            )
            // When playback ends, the button is reset and the player seeks to 0, so the next tap
            // starts from the beginning. Reaching READY starts the progress display.
            when (playbackState) {
                Player.STATE_ENDED -> {
                    Log.i("Exo", "Playback ended!")
                    // Stop playback and return to start position
                    setPlayPause(false)
                    exoPlayer!!.seekTo(0)
                }
                Player.STATE_READY -> {
                    setProgress()
                }
                Player.STATE_BUFFERING -> Log.i("Exo", "Playback buffering!")

                Player.STATE_IDLE -> Log.i("Exo", "ExoPlayer idle!")
            }
        }

        // Errors are only logged; the row's controls keep their current state.
        override fun onPlayerError(error: ExoPlaybackException) {
            Log.i("Exo", "onPlaybackError: " + error.message)
        }

        fun onPositionDiscontinuity() {
            Log.i("Exo", "onPositionDiscontinuity")
        }
    }

    /**
     * All three look up the row at currentPage, so they must run after that row is laid out and
     * exoPlayer exists, since initSeekBar reads its duration.
     */
    private fun initMediaControls() {

        initPlayButton()
        initSeekBar()
        initTxtTime()
    }

    /**
     * Play button click event
     * plays a song and changes button to pause image
     * pauses a song and changes button to play image
     */
    private fun initPlayButton() {
        // Binds btnPlay to this row. Each tap flips isPlaying through setPlayPause.
        val playLayouto =
            layoutManager.findViewByPosition(currentPage)
        btnPlay = playLayouto!!.findViewById(R.id.btnPlay)
        btnPlay!!.requestFocus()
        btnPlay!!.setOnClickListener { setPlayPause(!isPlaying) }
    }

    /**
     * playWhenReady starts or pauses the player. The platform play and pause drawables replace
     * whatever image the row layout set. Pausing ends the ticker at its next tick, because it
     * checks isPlaying.
     */
    private fun setPlayPause(play: Boolean) {
        isPlaying = play
        exoPlayer!!.setPlayWhenReady(isPlaying)
        if (!isPlaying) {
            btnPlay!!.setImageResource(android.R.drawable.ic_media_play)
        } else {
            setProgress()
            btnPlay!!.setImageResource(android.R.drawable.ic_media_pause)
        }
    }

    private fun initTxtTime() {
        val playLayouto =
            layoutManager.findViewByPosition(currentPage)

        playLayouto!!.findViewById<View>(R.id.btnPlay)
        txtCurrentTime = playLayouto!!.findViewById<View>(R.id.songCurrentDurationLabel) as TextView
        txtEndTime = playLayouto!!.findViewById<View>(R.id.songTotalDurationLabel) as TextView
    }

    /**
     * Drops the milliseconds and pads minutes and seconds. For example, 3725000 gives 1:02:05 and
     * 65000 gives 01:05. Hours are shown only when non-zero and are not padded.
     */
    private fun stringForTime(timeMs: Int): String {
        val mFormatBuilder: StringBuilder?
        val mFormatter: Formatter?
        mFormatBuilder = StringBuilder()
        mFormatter = Formatter(mFormatBuilder, Locale.getDefault())
        val totalSeconds: Int = timeMs / 1000
        val seconds: Int = totalSeconds % 60
        val minutes: Int = totalSeconds / 60 % 60
        val hours: Int = totalSeconds / 3600
        mFormatBuilder.setLength(0)
        return if (hours > 0) mFormatter.format("%d:%02d:%02d", hours, minutes, seconds)
            .toString() else mFormatter.format("%02d:%02d", minutes, seconds).toString()
    }

    /**
     * Sets both labels once, then posts a Runnable that reschedules itself every 1000 ms while a
     * player exists and isPlaying is true. The seek bar works in whole seconds, so a duration of
     * 185400 ms gives max 185, and a position of 61900 gives progress 61.
     */
    private fun setProgress() {

        txtCurrentTime!!.text = stringForTime(exoPlayer!!.currentPosition.toInt())
        txtEndTime!!.text = stringForTime(exoPlayer!!.duration.toInt())
        if (handler == null) {
            // Handler() binds to the looper of the calling thread. The callers are player
            // callbacks and clicks on the main thread, so the ticker updates views there.
            handler = Handler()
            //Make sure you update Seekbar on UI thread
        }
        handler!!.post(object : Runnable {
            override fun run() {
                if (exoPlayer != null && isPlaying) {
                    seekPlayerProgress!!.setMax((exoPlayer!!.duration.toInt()) / 1000)
                    val mCurrentPosition: Int = (exoPlayer!!.currentPosition.toInt()) / 1000
                    seekPlayerProgress!!.setProgress(mCurrentPosition)
                    txtCurrentTime!!.text =
                        stringForTime(exoPlayer!!.currentPosition.toInt())
                    txtEndTime!!.text = stringForTime(exoPlayer!!.duration.toInt())
                    handler!!.postDelayed(this, 1000)
                }
            }
        })
    }

    /**
     * The seek bar works in seconds, as the ticker in setProgress does. Setting max to 0 first
     * resets it before the player's duration is applied.
     */
    private fun initSeekBar() {
        val playLayouto =
            layoutManager.findViewByPosition(currentPage)

        seekPlayerProgress = playLayouto!!.findViewById<View>(R.id.songProgressBar) as SeekBar
        seekPlayerProgress!!.requestFocus()
        seekPlayerProgress!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (!fromUser) {
                    // We're not interested in programmatically generated changes to
                    // the progress bar's position.
                    return
                }

                // Only user drags reach here, and they map seconds back to milliseconds. For
                // example, progress 42 seeks to 42000.
                exoPlayer!!.seekTo(progress * 1000L)
            }
        })
        seekPlayerProgress!!.setMax(0)
        seekPlayerProgress!!.setMax(exoPlayer!!.duration.toInt() / 1000)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Checks the host activity's fragment manager, not this fragment's children: true when its
     * back stack holds any entry.
     */
    fun is_fragment_exists(): Boolean {
        var manager: FragmentManager = activity!!.getSupportFragmentManager()
        if (manager!!.getBackStackEntryCount() != 0)
            return true
        else
            return false
    }


    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Gives up the focus asked for in onCreateView. It must be the same listener object for the
     * release to match.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        (requireContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager)
            .abandonAudioFocus(focusChangeListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        exoPlayer?.release()
        exoPlayer = null
    }

    /**
     * Pauses first and then clears isPlayerPlaying, because Pause_Previous_Player sets it back to
     * true. Afterwards, list emissions stop rebuilding the adapter.
     */
    override fun onDetach() {
        super.onDetach()
        if (oldmp != null) {
            Pause_Previous_Player(pausePage);
            isPlayerPlaying = false;
        }
    }

    /**
     * Function to convert milliseconds time to Timer Format
     * Hours:Minutes:Seconds
     */
    fun milliSecondstoTimer(milliseconds: Long): String {
        var finalTimerString = ""
        var secondsString = ""
        // Convert total duration into time
        val hours = (milliseconds / (1000 * 60 * 60)).toInt()
        // Minutes and seconds come from what is left after whole hours. For example, 3725000 gives
        // hours 1, a remainder of 125000, minutes 2 and seconds 5, so the result is 01:02:05. Ten
        // hours or more are not padded, and 65000 gives 01:05.
        val minutes = (milliseconds % (1000 * 60 * 60)).toInt() / (1000 * 60)
        val seconds = (milliseconds % (1000 * 60 * 60) % (1000 * 60) / 1000).toInt()
        // Add hours if there
        if (hours > 0) {
            finalTimerString = if (hours < 10) {
                "0$hours:"
            } else {
                hours.toString() + ":"
            }
        }

        // Prepending 0 to seconds if it is one digit
        secondsString = if (seconds < 10) {
            "0$seconds"
        } else {
            seconds.toString() + ""
        }
        finalTimerString =
            finalTimerString + (if (minutes < 10) "0$minutes" else minutes.toString() + "") + ":" + secondsString
        // return timer string
        return finalTimerString
    }

    /**
     * Function to get Progress percentage
     *
     * @param Current - Current progress position
     * @param totalDuration - Total audio duration
     */
    fun getProgressPercentage(Current: Long, totalDuration: Long): Int {
        var percentage = 0.toDouble()
        // Both values are cut to whole seconds before dividing. For example, 30500 of 61000 gives
        // 30/61*100 = 49.18, returned as 49. A total under 1000 makes the divisor 0, so the result
        // is NaN for a current under 1000 (toInt 0) and Infinity otherwise (toInt Int.MAX_VALUE).
        val currentSeconds = Current.toInt() / 1000
        val totalDurationSeconds = totalDuration.toInt() / 1000

        // calculating percentage
        percentage = (currentSeconds.toDouble()) / totalDurationSeconds * 100
        // return percentage
        return percentage.toInt()
    }

    /**
     * Function to change progress to timer
     *
     * @param progress - progress percentage
     * @param totalDuration - total duration in milliseconds
     * returns current duration in milliseconds
     */
    fun progressToTimer(progress: Int, totalDuration: Int): Int {
        var totalDuration = totalDuration
        var currentDuration = 0
        totalDuration = totalDuration / 1000
        // The total is cut to whole seconds first. For example, progress 50 with 185400 ms gives
        // 185, then 92.5 truncated to 92, returned as 92000 ms.
        currentDuration = (progress.toDouble() / 100 * totalDuration).toInt()

        // return current duration in milliseconds
        return currentDuration * 1000
    }

    private fun playSong(songIndex: String) {
    }

    private fun playSonga(song_url: String) {
    }

    private fun ShareAudio(
        position: Int,
        data: PopAudioMediaContent?,
        view: View
    ) {
        // The progress dialog is dismissed only inside the short-URL callback, which runs whether
        // or not link creation succeeds.
        Constants.showProgressDialog(context as Activity?);
        Log.e("vsvffffffffff===", "start")
        // The link object is keyed by the poster's uid and carries podcastUrl in its description
        // and metadata. Either !! throws before a link is requested.
        var buo = BranchUniversalObject()
            .setCanonicalIdentifier(data!!.postedByUid!!)
            .setTitle("PopAudio")
            .setContentDescription(data.podcastUrl)
            .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
            .setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
            .setContentMetadata(
                ContentMetadata()
                    .addCustomMetadata("link", data.podcastUrl.toString())
                    .addCustomMetadata("type", "copeAudioLink")
            )
        var lpo =
            io.branch.referral.util.LinkProperties()
                .setFeature("cope_audio")
                .setCampaign("content_sharing")
                .setStage("new user")
        // generateShortUrl runs asynchronously. On success a plain-text share chooser is opened
        // with the link, and on error nothing is shown besides the dialog closing.
        context?.let {
            buo!!.generateShortUrl(
                it, lpo
            ) { url, error ->
                Constants.dismissProgressDialog();
                if (error == null) {
                    Log.e("vsvffffffffff===", url)
                    val sendIntent: Intent = Intent().apply {
                        action = Intent.ACTION_SEND
                        putExtra(
                            Intent.EXTRA_TEXT,
                            "Check out what I  found on MentalFlow: $url"
                        )
                        type = "text/plain"
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                    val shareIntent = Intent.createChooser(sendIntent, "send")
                    context?.startActivity(shareIntent)

                }
            }
        }
    }

    companion object {
        const val POPAUDIO = "PopAudio"

        /**
         * Set in onCreateView, and any instance can replace it because it lives in the companion
         * object.
         */
        lateinit var pager1: VerticalViewPager

        // newInstance constructor for creating fragment with arguments
        fun newInstance(
            channel: String
        ): PopAudioFragment2 {
            // Stores the channel under POPAUDIO, and onActivityCreated shows it upper-cased as the
            // title.
            val fragmentFirst = PopAudioFragment2()
            val args = Bundle()
            args.putString(POPAUDIO, channel)
            fragmentFirst.arguments = args
            return fragmentFirst
        }

    }


}
