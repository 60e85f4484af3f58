/*
 * Shows a vertically paged feed of media items in a RecyclerView, plays the video on the visible
 * page with ExoPlayer, and offers helpers that share text, images and video through chooser
 * intents. Items flow from the CopeContentModel LiveData into a fresh list that is handed to
 * NewRVCopeAdapter, and a scroll listener turns the scroll offset into a page index. On each page
 * change the old player is released, and then either Set_Player builds a new one or the view is
 * reported through addUserToFirebase. previous_player, currentPage, isPlayerPlaying and the two
 * visibility flags are shared between the scroll path and the lifecycle callbacks, which pause or
 * resume previous_player. Set_Player depends on the list and layout manager that the observer sets
 * up first.
 */
package com.evmetor.fentarex.fragments

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.VideoView

import androidx.activity.OnBackPressedCallback
import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.exoplayer2.C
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
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.evmetor.fentarex.R
import com.evmetor.fentarex.activities.DashboardActivity
import com.evmetor.fentarex.copeMedia.NewRVCopeAdapter
import com.evmetor.fentarex.copeMediaFullScreen.CopeMediaFullScreenActivity
import com.evmetor.fentarex.interfaces.CopeMediaClickListner
import com.evmetor.fentarex.model.CopeMediaContent
import com.evmetor.fentarex.util.DownloadUtil
import com.evmetor.fentarex.util.SharedPrefs
import com.evmetor.fentarex.viewmodel.CopeContentModel

import kotlinx.android.synthetic.main.copmedia_layout.*

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Acts as a Player.EventListener, registered on the current page's player in Set_Player and
 * removed in Release_Previous_Player, and as the CopeMediaClickListner given to the adapter, whose
 * clickListener triggers a storage permission request.
 */
class CopeMediaFragment : Fragment(), Player.EventListener, CopeMediaClickListner {

    companion object {
        /**
         * Arguments key under which newInstance stores the channel title; the observer reads it
         * back, upper-cases it and shows it in articlesTV.
         */
        const val COPEMEDIA = "PopMedia"

        /**
         * Create the fragment through this factory so the arguments carry the channel; without it
         * the arguments?.getString(COPEMEDIA)!! in the observer throws a NullPointerException.
         */
        fun newInstance(channel: String): CopeMediaFragment {

            val fragment = CopeMediaFragment()
            val args = Bundle()
            args.putString(COPEMEDIA, channel)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Assigned in onActivityCreated before the content is observed; scroll handling and player
     * listeners call addUserToFirebase on it.
     */
    lateinit var copeContentViewModel: CopeContentModel

    // Media list;
    lateinit var sampleDataArrayList: ArrayList<CopeMediaContent>

    //Recycler View Adapter;
    private lateinit var adapter: NewRVCopeAdapter

    // Currently playing player
    var previous_player: SimpleExoPlayer? = null

    // Layout Mangager;
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * Holds the image that shareImage reads; reading it through getNormalPhoto before
     * setNormalPhoto assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var ivNormalPhoto: ImageView
    /**
     * Mirrors the last value given to setUserVisibleHint; onResume restarts playback only while it
     * is true.
     */
    var is_visible_to_user = false
    /**
     * While true, neither setUserVisibleHint nor onResume restarts playback; a double tap on the
     * player sets it back to false.
     */
    var is_user_stop_video = false

    /**
     * retainInstance keeps this fragment object, and with it previous_player and the page
     * counters, across configuration changes, while the view itself is inflated again each time.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        retainInstance = true
        return inflater.inflate(R.layout.copmedia_layout, container, false)
    }

    /**
     * Media id read from the "pref" preferences to pick the starting page; it is cleared right
     * after each use, so a redirection applies only once.
     */
    private var reditrectionValue: String? = ""
    private var simpleCheck = ""
    private var pref: SharedPreferences? = null
    /**
     * The back callback is tied to the fragment's lifecycle, while the content observer is tied to
     * viewLifecycleOwner, so the observer is dropped whenever the view is destroyed and re-added
     * here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Back does not pop this fragment; it restarts DashboardActivity with NEW_TASK and
        // CLEAR_TASK, which clears the whole task, and passes empty redirection extras.
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Log.e("Check", "hello")
                val mainIntent = Intent(context, DashboardActivity::class.java)
                mainIntent.putExtra("IS_COMING_FROM_LOGIN", false)
                mainIntent.putExtra("reditrectionValue", "")
                mainIntent.putExtra("redirectionType", "")
                mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(mainIntent)
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)



        // Content is observed on every onActivityCreated, including on this retained instance
        // after its view is recreated.
        run {
            // Resetting to -1 ensures that the first onScrolled callback, which RecyclerView also
            // sends after a layout with no scroll, sees page 0 as a change and sets up that page.
            currentPage = -1
            // ViewModelProvider(this) scopes the model to this fragment, so the retained instance
            // keeps the same model across view recreation.
            copeContentViewModel = ViewModelProvider(this).get(CopeContentModel::class.java)
            copeContentViewModel.getAllContent().observe(viewLifecycleOwner) {
                Log.e("Testu", "0")

                // Each emission rebuilds the list from scratch, so items from an earlier emission
                // never carry over.
                sampleDataArrayList = ArrayList()
                if (isPlayerPlaying){
                Log.e("Testu", "1")

                sampleDataArrayList.clear()}
                Log.e("Testu", "2")


                // Each item is copied field by field into a new CopeMediaContent; checkValue is
                // the string "true" only for index 0, so three items get "true", "false", "false".
                for ((fi, item) in it.withIndex()) {
                                Log.e("Testu", "3")


                    val mainModel = CopeMediaContent()
                    mainModel.mediaId = it[fi].mediaId
                    mainModel.message = it[fi].message
                    mainModel.postedByUid = it[fi].postedByUid
                    mainModel.postedTime = it[fi].postedTime
                    mainModel.source = it[fi].source
                    mainModel.tag = it[fi].tag
                    mainModel.tagId = it[fi].tagId
                    mainModel.thumbnail = it[fi].thumbnail
                    mainModel.type = it[fi].type
                    if (fi == 0) {
                        Log.e("Testu", "4")
                        mainModel.checkValue = "true"
                    } else {
                        mainModel.checkValue = "false"
                        Log.e("Testu", "40")
                    }
                    sampleDataArrayList.add(mainModel)
                  Log.e("Testu", "5")
                }
                Log.e("Testu", "6")
                // Redirection value saved in prefs selects the start position
                pref = activity!!.getSharedPreferences("pref", Context.MODE_PRIVATE)
                reditrectionValue = pref!!.getString("reditrectionValue", "")
                Log.e("Checking", "redirectionvaludde: $reditrectionValue")
                // Linear, case-sensitive search for the first item whose mediaId equals the
                // redirection value; with ids [a, b, c] and value "b" the loop stops with i = 1,
                // and with no match it runs on to i = list size.
                val data = sampleDataArrayList.iterator()
                var i = 0
                var found = false
                while (data.hasNext()) {
                    val input_text1 = data.next()
                    if (input_text1.mediaId.equals(reditrectionValue, ignoreCase = false)) {
                        found = true
                        break
                    }
                    i++
                }
                // No match starts at the first item
                if (!found) i = 0
                // commit writes synchronously, so the value is already empty before any later
                // emission or revisit reads it again.
                pref!!.edit().putString("reditrectionValue", "").commit()
                // The adapter and layout manager are replaced on every emission; Set_Player relies
                // on this layoutManager field to find the row view of a page.
                adapter = NewRVCopeAdapter(activity!!, sampleDataArrayList, this)
                Log.e("Testu", "7")
                layoutManager = LinearLayoutManager(context)
                rel_copemedia.layoutManager = layoutManager
                rel_copemedia.adapter = adapter
                // Any exception from attaching the snap helper or scrolling is swallowed, which
                // leaves the list at its default position.
                try {
                    val snapHelper: SnapHelper = PagerSnapHelper()
                    snapHelper.attachToRecyclerView(rel_copemedia)
                    rel_copemedia.setHasFixedSize(false)
                    val lm = rel_copemedia.layoutManager
                    lm!!.scrollToPosition(i)
                } catch (e: Exception) {
                }
                rel_copemedia.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                    }

                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // The integer division gives the page index because each snapped page
                        // fills the RecyclerView's height; with a height of 1920 an offset of 1900
                        // gives 0 and an offset of 2000 gives 1.
                        val topPosition = recyclerView.computeVerticalScrollOffset() / recyclerView.height
                        // Work runs only when the index changes, so small scrolls within one page
                        // do not rebuild the player.
                        if (topPosition != currentPage) {
                            currentPage = topPosition
                            pausePage = topPosition
                            // The old page's player is released before the new one is built, so
                            // only the current page holds a playing instance in previous_player.
                            Release_Previous_Player()
                            // Types are compared case-sensitively: only "video" gets a player, and
                            // "photo" and every other type are reported with isPlayerPlaying,
                            // which is true only for the first report and false after it, so only
                            // the first page reported sends true.
                            try {
                                if (sampleDataArrayList[currentPage].type.equals("video", ignoreCase = false)) {
                                    Set_Player(currentPage)
                                } else if (sampleDataArrayList[currentPage].type.equals("photo", ignoreCase = false)) {
                                    try {
                                        // logic to add user to firebase db here
                                        copeContentViewModel.addUserToFirebase(sampleDataArrayList[currentPage].mediaId, "0", isPlayerPlaying)
                                        isPlayerPlaying = false
                                    } catch (e: Exception) {
                                    }
                                } else {
                                    try {
                                        // logic to add user to firebase db here
                                        copeContentViewModel.addUserToFirebase(sampleDataArrayList[currentPage].mediaId, "0", isPlayerPlaying)
                                        isPlayerPlaying = false

                                    } catch (e: Exception) {

                                    }
                                }
                            } catch (e: Exception) {
                                // An out-of-range page or a failure inside Set_Player ends up
                                // here; it is printed, and the page is left without a player.
                                e.printStackTrace()
                            }
                        }
                    }
                })
                (activity as DashboardActivity).toggleHeader()
                articlesTV.text = arguments?.getString(COPEMEDIA)!!.toUpperCase()
            }
        }
    }


    /**
     * The fragment listener is removed before release so the released player sends no more events
     * here. The reference itself stays set until Set_Player replaces it or onDestroy clears it.
     */
    fun Release_Previous_Player() {
        if (previous_player != null) {
            previous_player!!.removeListener(this)
            previous_player!!.release()
        }
    }

    /**
     * -1 means no page has been set up yet; the observer resets it and the scroll listener updates
     * it.
     */
    var currentPage = -1
    var pausePage = -1
    /**
     * Starts true and is set to false after the first addUserToFirebase call, whichever path makes
     * that call.
     */
    var isPlayerPlaying = true

    /**
     * The list and layoutManager must be set before calling this, and an index outside the list
     * throws here to the caller. Inside this method currentPage means the parameter, so the
     * listeners below capture the page this player was built for, not the field.
     */
    @Throws(Exception::class)
    fun Set_Player(currentPage: Int) {
        sampleDataArrayList[currentPage].component7()
        sampleDataArrayList.size
        // Warm-up of the nearby items runs only when the list has more than one entry.
        if (sampleDataArrayList.size > 1) perform(currentPage)
        // findViewByPosition returns null when the row is not laid out yet, and then no player is
        // built for this page.
        val view = layoutManager.findViewByPosition(currentPage) ?: return
        val trackSelector = DefaultTrackSelector()
        val player: SimpleExoPlayer = ExoPlayerFactory.newSimpleInstance(context!!, trackSelector)
        val dataSourceFactory = DefaultDataSourceFactory(context!!, Util.getUserAgent(context!!, "MentalFlow"))
        // Playback reads through the cache from DownloadUtil.getCache, the same one perform fills,
        // so bytes that were prefetched can be reused.
        val cacheDataSourceFactory = CacheDataSourceFactory(DownloadUtil.getCache(context), dataSourceFactory)
        val audioSource: MediaSource = ExtractorMediaSource.Factory(cacheDataSourceFactory).createMediaSource(Uri.parse(sampleDataArrayList[currentPage].source))
        player.prepare(audioSource)
        // REPEAT_MODE_ALL loops the single video for as long as the page stays current.
        player.repeatMode = Player.REPEAT_MODE_ALL
        player.addListener(this@CopeMediaFragment)
        val playerView = view!!.findViewById<PlayerView>(R.id.video_view)
        // RESIZE_MODE_FILL together with the cropping scale mode makes the video cover the whole
        // row.
        playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
        player.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
        playerView.player = player
        player.playWhenReady = true
        // Stored so that the lifecycle callbacks and the next page change can pause or release
        // this player.
        previous_player = player



        // STATE_READY can be reached more than once (for example after buffering), and each time
        // it reports the captured page again, passing false once isPlayerPlaying has been cleared.
        player.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(b: Boolean, i: Int) {
                if (i == Player.STATE_READY) {
                    try {
                        // logic to add user to firebase db here
                            copeContentViewModel.addUserToFirebase(sampleDataArrayList[currentPage].mediaId, "0", isPlayerPlaying)
                            isPlayerPlaying = false

                    } catch (e: Exception){
                    }
                }
            }
            override fun onLoadingChanged(b: Boolean) {}
            override fun onShuffleModeEnabledChanged(b: Boolean) {}

            override fun onTimelineChanged(timeline: Timeline, manifest: Any?, i: Int) {}
            override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {}
            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}
            override fun onRepeatModeChanged(i: Int) {}
            override fun onSeekProcessed() {}
            override fun onPlayerError(ex: ExoPlaybackException) {}
        })

        // Returning true from onTouch consumes every touch, so the PlayerView's own touch handling
        // never sees them and only the gestures below act.
        playerView.setOnTouchListener(object : View.OnTouchListener {
            private val gestureDetector: GestureDetector
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                gestureDetector.onTouchEvent(event)
                return true
            }

            init {
                gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                        super.onFling(e1, e2, velocityX, velocityY)

                        //swipe distance
                        val swipe = Math.abs(e1.x - e2.x)

                        if (swipe > 100) {
                            if (swipe < 1000) {

                            } else if (swipe == 1000f) {

                            } else if (swipe > 1000) {

                            }
                        }
                        return true
                    }

                    // A single tap opens the full-screen activity and passes the media id of the
                    // page this player belongs to under "pop_mdia_id".
                    override fun onSingleTapUp(e: MotionEvent): Boolean {
                        super.onSingleTapUp(e)

                         val intent = Intent(context, CopeMediaFullScreenActivity::class.java)
                        intent.putExtra("pop_mdia_id",sampleDataArrayList[currentPage].mediaId)
                        context!!.startActivity(intent)

                        return true
                    }

                    override fun onLongPress(e: MotionEvent) {
                        super.onLongPress(e)
                    }

                    // A double tap resumes a paused player and clears is_user_stop_video so that
                    // later visibility and resume callbacks may start playback again.
                    override fun onDoubleTap(e: MotionEvent): Boolean {
                        if (!player.playWhenReady) {
                            is_user_stop_video = false
                            previous_player!!.playWhenReady = true
                        }
                        return super.onDoubleTap(e)
                    }
                })
            }
        })
    }

    /**
     * Prefetches items pos through pos + 3 inclusive, whatever their type, so pos = 5 warms 5, 6,
     * 7 and 8. Near the end of the list the out-of-range index throws and the catch stops the
     * loop, so with 7 items and pos = 5 only 5 and 6 are warmed.
     */
    private fun perform(pos: Int) {
        try {
            val next_pos = pos + 3
            for (i in pos..next_pos) {
                val content = sampleDataArrayList[i]
                val trackSelector = DefaultTrackSelector()
                val player = ExoPlayerFactory.newSimpleInstance(context!!, trackSelector)
                val dataSourceFactory = DefaultDataSourceFactory(context!!, Util.getUserAgent(context!!, "Diversity_pop"))
                // FLAG_BLOCK_ON_CACHE makes reads wait on the cache instead of bypassing it, and
                // FLAG_IGNORE_CACHE_ON_ERROR falls back to the upstream source when a cache read
                // fails.
                val cacheDataSourceFactory = CacheDataSourceFactory(DownloadUtil.getCache(context), dataSourceFactory, CacheDataSource.FLAG_BLOCK_ON_CACHE or CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
                val audioSource = ExtractorMediaSource.Factory(cacheDataSourceFactory).createMediaSource(Uri.parse(content.source))
                Log.e("Testq", "$i  vg:$content.source")
                player.prepare(audioSource)
                player.addListener(object : Player.EventListener {
                    override fun onPlayerStateChanged(b: Boolean, i: Int) {
                        if (i == Player.STATE_READY) {
                            // Each warm-up player exists only to pull data into the cache, so it
                            // is released once it is ready or fails.
                            player.release()
                        }
                    }

                    override fun onPlayerError(ex: ExoPlaybackException) {
                        player.release()
                    }
                })
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Pauses the current player whenever the fragment is hidden, and resumes it on becoming
     * visible unless the user stopped it.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        is_visible_to_user = isVisibleToUser
        if (previous_player != null && isVisibleToUser && !is_user_stop_video) {
            previous_player!!.playWhenReady = true
        } else if(previous_player!= null && !isVisibleToUser){
            previous_player!!.playWhenReady = false
        }
    }

    override fun onResume() {
        super.onResume()
        // is_fragment_exists keeps playback paused while any fragment is on the back stack, even
        // if this one is visible.
        if (previous_player != null && is_visible_to_user && !is_user_stop_video && !is_fragment_exists()) {
            previous_player!!.playWhenReady = true
        }
    }

    /**
     * True when the activity's fragment back stack has at least one entry.
     */
    fun is_fragment_exists(): Boolean {
        val fm = activity!!.supportFragmentManager
        val i = fm.backStackEntryCount
        return i != 0
    }

    /**
     * Always pauses on pause; resuming is left to onResume's conditions.
     */
    override fun onPause() {
        super.onPause()
        if (previous_player != null) previous_player!!.playWhenReady = false
    }

    /**
     * The player is released and cleared only here, not when the view is destroyed, so with
     * retainInstance it outlives the view it was attached to.
     */
    override fun onDestroy() {
        super.onDestroy()
        Release_Previous_Player()
        previous_player = null
    }

    /**
     * Shares one text line built as "item1 item2, deepLink", for example "Title Body, link".
     */
    fun shareMethod(item1: String, item2: String, deepLink: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, "$item1 $item2, $deepLink") //Sharing deep link
        intent.type = "text/plain"
        startActivity(Intent.createChooser(intent, "Share Via"))
    }

    /**
     * Shows the thumbnail with Glide until the VideoView is prepared, then hides the thumbnail and
     * starts playback.
     */
    private fun playVideo(thumbnail: String, videoPath: String, image: ImageView, video: VideoView) {
        video.visibility = View.VISIBLE
        activity?.let {
            Glide
                    .with(it)
                    .load(thumbnail)
                    .into(image)
        }
        video.setOnPreparedListener {
            image.visibility = View.GONE
            video.start()
        }
        video.setOnCompletionListener {
        }
        video.setVideoURI(Uri.parse(videoPath))
    }

    fun showPermissions() {
        requestPermission11()
    }

    /**
     * Runtime requests exist only from API 23; on lower levels nothing is requested. The result
     * arrives in onRequestPermissionsResult with request code 111.
     */
    private fun requestPermission11() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), 111)
        }
    }

    override fun clickListener() {
        showPermissions()
    }

    /**
     * Loads the image as a bitmap, writes it to images/image.png in the cache directory as JPEG at
     * quality 60, replacing the previous file, and shares it through the FileProvider. If the
     * write throws IOException, sharing still goes ahead with whatever file is already there.
     */
    private fun performSavePrintClick(textValue: String, path: String){
        Glide.with(this).asBitmap().load(path).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
            ) {
                try {
                    val cachePath = File(activity!!.cacheDir, "images")
                    cachePath.mkdirs() // don't forget to make the directory
                    val stream = FileOutputStream(cachePath.toString() + "/image.png") // overwrites this image every time
                    resource.compress(Bitmap.CompressFormat.JPEG, 60, stream)
                    stream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                val imagePath = File(activity!!.cacheDir, "images")
                val newFile = File(imagePath, "image.png")
                // getUriForFile gives a content URI for the cache file; the READ_URI grant below
                // lets the receiving app open it.
                val contentUri = FileProvider.getUriForFile(activity!!, "com.fentarex.app.fileprovider", newFile)
                if (contentUri != null) {
                    val shareIntent = Intent()
                    shareIntent.action = Intent.ACTION_SEND // temp permission for receiving app to read this file

                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    shareIntent.setDataAndType(contentUri, activity!!.contentResolver.getType(contentUri))
                    shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                    shareIntent.type = "image/*"
                    shareIntent.putExtra(Intent.EXTRA_TEXT, textValue)
                    startActivity(Intent.createChooser(shareIntent, "Choose an app"))
                }else{
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    intent.type = "text/plain"
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                    intent.putExtra(Intent.EXTRA_TEXT, textValue)
                    startActivity(Intent.createChooser(intent, getString(R.string.app_name)))
                }
            }
            override fun onLoadCleared(placeholder: Drawable?) {}
        })

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    }

    /**
     * doInBackground does nothing, so all the work runs in onPostExecute on the main thread: it
     * renders the card to a PNG, inserts it into the gallery and opens a share chooser. Build it
     * with the two-argument constructor; the no-argument one leaves context and the card unset,
     * and onPostExecute would then throw.
     */
    class MyAsynckTask : AsyncTask<Void?, Void?, Void?> {
        private lateinit var linear_layout: CardView
        private lateinit var bitmap: Bitmap
        private lateinit var context: Context

        constructor(card_view_data: CardView, context: Context) : this() {
            linear_layout = card_view_data
            this.context = context
        }

        constructor() {}

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            val f = saveBitMap1(context, linear_layout)
            if (f != null) {
                Log.i("TAG", "Drawing saved to the gallery!")
            } else {
                Log.i("TAG", "Oops! Image could not be saved.")
            }
        }

        override fun doInBackground(vararg voids: Void?): Void? {
            return null
        }

        /**
         * Saves the view as a PNG named after the current time in milliseconds in the Copify
         * folder on external storage. It returns the File object even when writing failed.
         */
        fun saveBitMap1(context: Context, drawView: View): File {
            val pictureFileDir = File(Environment.getExternalStorageDirectory().toString() + "/Copify")
            if (!pictureFileDir.exists()) {
                pictureFileDir.mkdirs()
            }
            val photoFile = pictureFileDir.path + File.separator + System.currentTimeMillis() + ".png"
            val pictureFile = File(photoFile)
            bitmap = getBitmapFromView(drawView)
            try {
                pictureFile.createNewFile()
                FileOutputStream(pictureFile).use { oStream ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, oStream)
                    oStream.flush()
                }
                // scanGallery shares first and scans afterwards, and shareImage relies on the
                // bitmap set just above.
                scanGallery(context, pictureFile.absolutePath)
            } catch (e: IOException) {
                e.printStackTrace()
                Log.i("TAG", "There was an issue saving the image.")
            }
            return pictureFile
        }

        /**
         * The view must already be laid out: a width or height of zero makes createBitmap throw
         * IllegalArgumentException. White is painted first when the view has no background.
         */
        private fun getBitmapFromView(view: View): Bitmap {
            val returnedBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(returnedBitmap)
            val bgDrawable = view.background
            if (bgDrawable != null) {
                bgDrawable.draw(canvas)
            } else {
                canvas.drawColor(Color.WHITE)
            }
            view.draw(canvas)
            return returnedBitmap
        }

        private fun scanGallery(cntx: Context, path: String) {
            shareImage()
            try {
                MediaScannerConnection.scanFile(cntx, arrayOf(path), null) { path, uri -> }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * A counter in SharedPrefs gives each gallery entry a distinct title; a stored 4 yields
         * "Title5" and then stores 5. The counter is saved only when insertImage returns a path,
         * and a null path ends the method without sharing.
         */
        fun shareImage() {
            var currentVal = SharedPrefs.getSharedPreferenceInt(context, "title_name_value1", 0)
            currentVal++
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "image/jpeg"
            val bytes = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
            val path = MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, "Title$currentVal", null) ?: return
            SharedPrefs.setSharedPreferenceInt(context, "title_name_value1", currentVal)
            val screenshotUri = Uri.parse(path)
            shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri)
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out\u00a0the latest #inclusion survey result from Mentalflow")
            context.startActivity(Intent.createChooser(shareIntent, "Select"))
        }
    }

    /**
     * Shares the given string as plain text, unchanged.
     */
    fun shareMethodGIF(item1: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, item1)
        intent.type = "text/plain"
        startActivity(Intent.createChooser(intent, "Share Via"))

    }

    private fun setNormalPhoto(ivNormalPhoto: ImageView) {
        this.ivNormalPhoto = ivNormalPhoto
    }

    fun getNormalPhoto(): ImageView {
        return ivNormalPhoto
    }


    /**
     * Shares the URI as a video stream; the URI must be readable by the app that receives it.
     */
    fun shareImageVideo(uri: Uri) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "video/*"
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        startActivity(Intent.createChooser(intent, "Select"))
    }

    /**
     * Uses a BitmapDrawable's bitmap as it is; any other drawable is drawn into a new bitmap of
     * its intrinsic size, which throws for drawables that report -1. The gallery entry always gets
     * the title "Title1", and a null insert path returns without sharing.
     */
    fun shareImage() {
        val bitmap = if (getNormalPhoto().drawable is BitmapDrawable) {
            (getNormalPhoto().drawable as BitmapDrawable).bitmap
        } else {
            val drawable = getNormalPhoto().drawable
            val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.draw(canvas)
            bitmap
        }
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "image/jpeg"
        val bytes = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path = MediaStore.Images.Media.insertImage(activity!!.contentResolver, bitmap, "Title1", null) ?: return
        val screenshotUri = Uri.parse(path)
        shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri)
        startActivity(Intent.createChooser(shareIntent, "Select"))
    }
}
