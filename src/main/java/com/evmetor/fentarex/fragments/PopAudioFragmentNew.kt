/*
 * Shows a channel's audio items as a vertical list that snaps one full-height row at a time, and
 * plays the audio of the row the scroll settles on. Each LiveData emission is copied into
 * sampleDataArrayList, ordered by descending postedTime and bound to a new adapter, but only while
 * isPlayerPlaying is true. A page change found in onScrolled shrinks the enlarged card, releases
 * previous_player and calls Set_Player. Set_Player runs OpenAudio, which enlarges the row's card,
 * prefetches later items into the cache and starts a cache-backed ExoPlayer, then reports the item
 * to the view model.
 */
package com.evmetor.fentarex.fragments

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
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
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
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
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.evmetor.fentarex.R
import com.evmetor.fentarex.activities.DashboardActivity
import com.evmetor.fentarex.adapter.PopAudioAdapterNew
import com.evmetor.fentarex.model.PopAudioMediaContent
import com.evmetor.fentarex.model.PopAudioViewModel
import com.evmetor.fentarex.util.DownloadUtil
import kotlinx.android.synthetic.main.copmedia_layout.*
import java.util.Locale
import kotlin.comparisons.compareValues

class PopAudioFragmentNew : Fragment(), Player.EventListener {

    companion object {
        const val POPAUDIO = "PopAudio"
        /**
         * Stores the channel under POPAUDIO. onActivityCreated reads it back with !!, so the
         * fragment needs that argument, which this factory supplies.
         */
        fun newInstance(channel: String): PopAudioFragmentNew {
            val pafn = PopAudioFragmentNew()
            val bundle = Bundle()
            bundle.putString(POPAUDIO, channel)
            pafn.setArguments(bundle)
            return pafn
        }
    }


    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var adapter: PopAudioAdapterNew
    /**
     * Holds the latest emission as received. Pages index sampleDataArrayList, never this list.
     */
    private var list: ArrayList<PopAudioMediaContent> = ArrayList()
    /**
     * Sorted copy whose indices are the adapter positions used by OpenAudio, perform and
     * Set_Player. It is assigned only inside the observer, so those methods need at least one
     * emission first.
     */
    private lateinit var sampleDataArrayList: ArrayList<PopAudioMediaContent>
    var pausePage: Int = -1
    /**
     * Starts at -1 so the first page computed in onScrolled counts as a change and starts
     * playback, page 0 included.
     */
    var currentPage: Int = -1
    private lateinit var popAudioViewModel: PopAudioViewModel
    /**
     * True while OpenAudio's enlargement of the current card is in effect. It keeps OpenAudio from
     * enlarging the same card twice and is reset on each page change.
     */
    var issizeIncreased: Boolean = false
    var linkToOpen = ""
    /**
     * Gate for the observer. While false, new emissions update list but leave sampleDataArrayList
     * and the adapter untouched.
     */
    var isPlayerPlaying = true;
    /**
     * Player of the page now playing. The no-argument Release_Previous_Player releases it but
     * keeps the reference.
     */
    var previous_player: SimpleExoPlayer? = null
    /**
     * Prefetch players that have not yet reported READY or an error. Each one removes itself, and
     * onDetach releases whatever is left.
     */
    private val prefetchPlayers: ArrayList<SimpleExoPlayer> = ArrayList()
    /**
     * Kept apart from any row lookup so the scroll listener can shrink the card after its row has
     * moved off the page.
     */
    private var enlargedCard: CardView? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Bound to viewLifecycleOwner, so the callback goes away with the view. Back replaces the
        // whole task with DashboardActivity through FLAG_ACTIVITY_NEW_TASK and
        // FLAG_ACTIVITY_CLEAR_TASK.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {

                    Log.e("Check", "hello")

                    var intent =
                        Intent(context, DashboardActivity::class.java);
                    intent.putExtra("IS_COMING_FROM_LOGIN", false);
                    intent.putExtra("reditrectionValue", "");
                    intent.putExtra("redirectionType", "");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    startActivity(intent);

                }
            })

        // A retained instance keeps currentPage, previous_player and the flags across
        // configuration changes.
        setRetainInstance(true);
        var v: View = inflater.inflate(R.layout.copmedia_layout, container, false);
        var audio: AudioManager = requireContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // focusChangeListener is a property initialised at construction, so it exists by now.
        // onDestroyView abandons focus with this same instance, which AudioManager needs to match
        // the request.
        audio.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // Looked up by reflection because the method is not in the public SDK. On Android
                // N and later it stops StrictMode from failing when a file URI is handed to
                // another app. Any failure is only printed.
                val m = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                m.invoke(null);
            } catch (e: Exception) {
                e.printStackTrace();
            }
        }
        return v;

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // ViewModelProvider(this) scopes the view model to this fragment, not to the activity.
        popAudioViewModel = ViewModelProvider(this).get(PopAudioViewModel::class.java)

        // Observed with viewLifecycleOwner, so each new view registers a fresh observer and the
        // old one is dropped with its view. The cast on the next line requires the emitted list to
        // be an ArrayList.
        popAudioViewModel.getAllContent().observe(viewLifecycleOwner) { contents ->

            list = contents as ArrayList<PopAudioMediaContent>;

            // OpenAudio clears this flag, so LiveData updates that arrive while audio is playing
            // do not rebuild the adapter or reorder pages under the player.
            // Release_Previous_Player(Int) sets it back to true.
            if (isPlayerPlaying) {

                sampleDataArrayList = ArrayList()

                // Copying keeps the later sort and reverse from reordering the emitted list
                // itself.
                var i = 0
                for (content in list) {
                    sampleDataArrayList.add(list[i++])
                }

                // An ascending sort then a reverse gives descending postedTime. Example: 10, 30,
                // 20 becomes 10, 20, 30, then 30, 20, 10, so page 0 holds 30. An empty or one-item
                // list skips the sort, and reversing it changes nothing.
                if (sampleDataArrayList.size > 1) {
                    sampleDataArrayList.sortWith(Comparator { o1, o2 -> compareValues(o1.postedTime, o2.postedTime) })
                }
                sampleDataArrayList.reverse()

                adapter = PopAudioAdapterNew(requireActivity(), sampleDataArrayList)
                layoutManager = LinearLayoutManager(context)
                rel_copemedia.layoutManager = layoutManager
                rel_copemedia.adapter = adapter
                var snapHelper: SnapHelper
                // PagerSnapHelper stops a fling on exactly one row. With rows as tall as the list,
                // this leaves the scroll offset at a multiple of the height that onScrolled
                // divides by.
                snapHelper = PagerSnapHelper()
                snapHelper.attachToRecyclerView(rel_copemedia)
                rel_copemedia.setHasFixedSize(false)
            }
        }


        rel_copemedia.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy);
                val page: Int = recyclerView.computeVerticalScrollOffset() / recyclerView.height // number of full pages scrolled past
                // Example: a list 1600 pixels tall with an offset of 3300 gives page 2. Offsets
                // from 3200 to 4799 all stay on page 2, so only crossing a full row runs this
                // block.
                if (page != currentPage) {
                    // currentPage still holds the old page here, so the shrink matches what
                    // OpenAudio used to enlarge it: 500 on page 0, 100 on any other. This must run
                    // before currentPage is updated.
                    enlargedCard?.let { decreaseViewSize(it, if (currentPage == 0) 500 else 100) }
                    enlargedCard = null
                    currentPage = page
                    pausePage = currentPage
                    issizeIncreased = false
                    // Releases the old player before Set_Player builds the new one, so the old
                    // page stops before the new one starts. If Set_Player fails, the error is
                    // printed and the new page has no player.
                    Release_Previous_Player()
                    try {
                        Set_Player(currentPage);
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
        (activity as DashboardActivity).toggleHeader();

        // Throws if the POPAUDIO argument is missing. The header shows the channel uppercased in
        // the default locale.
        articlesTV.setText(arguments?.getString(POPAUDIO)!!.uppercase(Locale.getDefault()))

    }

    /**
     * Shrinks the card at positon by 100 pixels if an enlargement is in effect. The row must be
     * laid out, since a null from findViewByPosition fails the !!.
     */
    private fun PauseAudio(positon: Int) {
        val mediaView: View? = layoutManager.findViewByPosition(positon)
        val cardView: CardView = mediaView!!.findViewById(R.id.cardalbum)
        if (issizeIncreased) {

            decreaseViewSize(cardView, 100)
            issizeIncreased = false
        }
    }


    /**
     * Finds the row by positon but reads the URL from currentPage. Set_Player passes currentPage,
     * so both refer to the same item.
     */
    private fun OpenAudio(positon: Int) {
        val mediaView: View? = layoutManager.findViewByPosition(positon)
        var progressBar: ProgressBar = mediaView!!.findViewById(R.id.progressBarAud)
        var cardView: CardView = mediaView!!.findViewById(R.id.cardalbum)
        var playerView: PlayerView = mediaView.findViewById(R.id.playerview)

        try {
            // Enlarges by 500 pixels on page 0 and by 100 elsewhere. If the animation throws,
            // issizeIncreased and enlargedCard stay unset.
            if (!issizeIncreased) {
                if (currentPage == 0) {
                    increaseViewSize(cardView, 500)
                } else {
                    increaseViewSize(cardView, 100)
                }
                issizeIncreased = true
                enlargedCard = cardView
            }
        } catch (e: Exception) {
        }
        isPlayerPlaying = false;

        // With a single item there are no later pages to load.
        if (sampleDataArrayList.size > 1) {
            perform(currentPage);
        }

        var trackSelector: TrackSelector = DefaultTrackSelector()
        var player = ExoPlayerFactory.newSimpleInstance(requireContext(), trackSelector)

        var dataSourceFactory = DefaultDataSourceFactory(
            requireContext(), Util.getUserAgent(
                requireContext(), "Fentarex"
            )
        )
        // Reads through the cache from DownloadUtil.getCache, which perform also writes through,
        // so prefetched data can be served from it.
        var imageCacheDataSourcefac: CacheDataSourceFactory =
            CacheDataSourceFactory(DownloadUtil.getCache(context), dataSourceFactory);

        var mediaSource = ExtractorMediaSource.Factory(imageCacheDataSourcefac).createMediaSource(
            Uri.parse(
                sampleDataArrayList[currentPage].podcastUrl!!
            )
        )

        player.prepare(mediaSource);
        // REPEAT_MODE_ALL makes the single item loop instead of ending.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        // Registering the fragment lets the no-argument Release_Previous_Player remove it by
        // reference before releasing.
        player.addListener(this);

        playerView.setPlayer(player);
        player.setPlayWhenReady(true);

        // Stored so the next page change, focus loss or onDetach releases this player.
        previous_player = player;


        player.addListener(object : Player.EventListener {
            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
            }

            override fun onSeekProcessed() {
            }

            override fun onTracksChanged(
                trackGroups: TrackGroupArray,
                trackSelections: TrackSelectionArray
            ) {
            }

            // Shows the spinner while buffering and hides it once ready or idle. STATE_ENDED
            // leaves it as it is.
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_READY -> {
                        progressBar.setVisibility(View.GONE)
                    }
                    Player.STATE_BUFFERING -> {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    Player.STATE_ENDED -> {

                    }
                    Player.STATE_IDLE -> {
                        progressBar.setVisibility(View.GONE)
                    }
                }
            }

            override fun onPlayerError(error: ExoPlaybackException) {

            }

            override fun onLoadingChanged(isLoading: Boolean) {
            }

            override fun onRepeatModeChanged(repeatMode: Int) {
            }

            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
            }

            override fun onTimelineChanged(
                timeline: Timeline,
                manifest: Any?,
                reason: Int
            ) {
            }
        })
    }

    // Fills the cache through short-lived players that release themselves once ready
    private fun perform(currentPage: Int) {
        // The range is inclusive, so this runs up to four times. Page 2 gives 2, 3, 4, 5.
        for (i in currentPage..minOf(currentPage + 3, sampleDataArrayList.size - 1)) {
            try {
                var trackSelector: TrackSelector = DefaultTrackSelector()
                // Added to prefetchPlayers before prepare so onDetach can release it if the
                // fragment is detached first.
                var player = ExoPlayerFactory.newSimpleInstance(requireContext(), trackSelector)
                prefetchPlayers.add(player)
                var dataSourceFactory = DefaultDataSourceFactory(
                    requireContext(), Util.getUserAgent(
                        requireContext(), "DivineRay"
                    )
                )
                // With FLAG_BLOCK_ON_CACHE, a read waits while another reader holds the same
                // cached range instead of bypassing the cache. FLAG_IGNORE_CACHE_ON_ERROR falls
                // back to the upstream source when the cache fails.
                var imageCacheDataSourcefac: CacheDataSourceFactory =
                    CacheDataSourceFactory(
                        DownloadUtil.getCache(context),
                        dataSourceFactory,
                        CacheDataSource.FLAG_BLOCK_ON_CACHE or CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR
                    );
                var mediaSource =
                    ExtractorMediaSource.Factory(imageCacheDataSourcefac).createMediaSource(
                        Uri.parse(
                            sampleDataArrayList[i].podcastUrl!!
                        )
                    )

                // Prepared but never told to play, so it only loads data. The cache gets what it
                // has loaded by the time it reports READY.
                player.prepare(mediaSource)

                player.addListener(object : Player.EventListener {

                    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                        when (playbackState) {
                            // Releasing itself on READY or on an error, then removing itself,
                            // keeps prefetchPlayers down to players still loading.
                            Player.STATE_READY -> {
                                player.release()
                                prefetchPlayers.remove(player)
                            }
                        }
                    }

                    override fun onPlayerError(error: ExoPlaybackException) {
                        player.release()
                        prefetchPlayers.remove(player)
                    }

                })
            } catch (e: Exception) {
                e.printStackTrace()
                // An exception ends the loop, so later pages in the range are not prefetched.
                return
            }
        }
    }

    /**
     * Animates from the measured height to that height plus increaseValue over 500 ms. Each step
     * goes into both height and width, so the card ends square. Example: a measured height of 600
     * with 100 ends at 700 by 700.
     */
    private fun increaseViewSize(copmedia: View, increaseValue: Int) {

        val animator = ValueAnimator.ofInt(
            copmedia.measuredHeight,
            copmedia.measuredHeight + increaseValue
        )

        animator.duration = 500L

        animator.addUpdateListener { valueAnimator ->
            val animatedValue: Int = animator.animatedValue as Int

            copmedia.layoutParams = copmedia.layoutParams.apply {
                height = animatedValue
                width = animatedValue
            }
        }
        animator.start()
    }

    /**
     * Mirror of increaseViewSize. Example: a measured height of 700 with 100 animates down to 600
     * by 600.
     */
    private fun decreaseViewSize(copmedia: View, increaseValue: Int) {

        val animator = ValueAnimator.ofInt(
            copmedia.measuredHeight,
            copmedia.measuredHeight - increaseValue
        )

        animator.duration = 500L

        animator.addUpdateListener { valueAnimator ->
            val animatedValue: Int = animator.animatedValue as Int

            copmedia.layoutParams = copmedia.layoutParams.apply {
                height = animatedValue
                width = animatedValue
            }
        }
        animator.start()
    }


    override fun onStop() {
        super.onStop()
    }

    /**
     * Abandons focus with the same listener instance that onCreateView used for the request.
     */
    override fun onDestroyView() {
        (requireContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager).abandonAudioFocus(focusChangeListener)
        super.onDestroyView()
    }

    /**
     * Releases the current player and every prefetch player still loading, then empties the list.
     */
    override fun onDetach() {
        super.onDetach()
        Release_Previous_Player()
        for (p in prefetchPlayers) {
            p.release()
        }
        prefetchPlayers.clear()
    }

    /**
     * Resets the row at currentPage. It shrinks the card of the row above if an enlargement is in
     * effect, clears both duration labels, shows btnPause and hides btnPlay. Failures inside the
     * try are ignored, but the first lookup is outside it, so the row must be laid out whenever
     * previous_player is set. isPlayerPlaying goes back to true even with no player, which reopens
     * the observer gate.
     */
    fun Release_Previous_Player(currentPage: Int) {
        if (previous_player != null) {
            val mediaView: View? = layoutManager.findViewByPosition(currentPage)
            var btnPlay: ImageView = mediaView!!.findViewById(R.id.btnPlay)
            var btnPause: ImageView = mediaView!!.findViewById(R.id.btnPause)
            try {
                if (currentPage > 0) {
                    var mediaView: View? = layoutManager.findViewByPosition(currentPage - 1)
                    val cardView: CardView = mediaView!!.findViewById(R.id.cardalbum)
                    if (issizeIncreased) {
                        decreaseViewSize(cardView, 100)
                    }
                }
                var mediaView: View? = layoutManager.findViewByPosition(currentPage)
                var btnPlay: ImageView = mediaView!!.findViewById(R.id.btnPlay)
                var seekBar: SeekBar = mediaView!!.findViewById(R.id.songProgressBar)
                var currentProgressLabel: TextView =
                    mediaView!!.findViewById(R.id.songTotalDurationLabel)
                var entireProgressLabel: TextView? =
                    mediaView!!.findViewById(R.id.songCurrentDurationLabel)
                currentProgressLabel.setText("");
                entireProgressLabel!!.setText("");
            } catch (e: Exception) {

            }
            btnPause.visibility = View.VISIBLE;
            btnPlay.visibility = View.GONE;
        }
        isPlayerPlaying = true;
    }

    /**
     * Releases the player but leaves previous_player set, so later calls reach the same player
     * again.
     */
    fun Release_Previous_Player() {
        if (previous_player != null) {
            previous_player!!.removeListener(this);
            previous_player!!.release();
        }
    }

    @Throws(Exception::class)
    fun Set_Player(currentPage: Int) {
        Log.e("Checkj", "dddd" + sampleDataArrayList[currentPage].key);


        OpenAudio(currentPage);


        // Reached only when OpenAudio returns. OpenAudio has cleared isPlayerPlaying before that,
        // so false is sent here. Any failure of the report is ignored.
        try {
            popAudioViewModel.addUserToFirebase(
                sampleDataArrayList[currentPage].key,
                "0",
                isPlayerPlaying
            );
        } catch (e: Exception) {

        }

    }

    /**
     * Creates a new MediaPlayer for each focus change and releases it in finally. The loss and
     * duck branches then call Release_Previous_Player. Exceptions are printed.
     */
    private val focusChangeListener = AudioManager.OnAudioFocusChangeListener {
        var mediaPlayer: MediaPlayer? = MediaPlayer()
        try {
            var am = requireContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager


            when (it) {
                AudioManager.AUDIOFOCUS_GAIN -> {
                    mediaPlayer?.setVolume(1f, 1f);
                    mediaPlayer?.start();
                }
                AudioManager.AUDIOFOCUS_LOSS -> {
                    mediaPlayer?.stop()
                    Release_Previous_Player();

                }

                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    mediaPlayer?.stop();
                    Release_Previous_Player();
                }

                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                    mediaPlayer?.setVolume(0.2f, 0.2f);
                    Release_Previous_Player();
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            mediaPlayer?.release()
        }

    }

}
