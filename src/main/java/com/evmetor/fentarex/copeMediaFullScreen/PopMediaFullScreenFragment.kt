/*
 * Shows media items as a vertically paged, full-screen list and plays the video on whichever page
 * is snapped into view; it also offers several ways to share text, images, video and a captured
 * card. Each emission from the ViewModel's LiveData is copied into sampleDataArrayList and bound
 * to a new CopeMediaFullScreenAdapter. The list then jumps to the item whose mediaId matches the
 * "pop_mdia_id" argument. A scroll listener works out the page index, releases every player, and
 * calls Set_Player for video items; Set_Player also pre-buffers the current and next items through
 * perform. previous_player is the shared handle that the visibility, pause, resume and destroy
 * callbacks start, stop or release.
 */
package com.evmetor.fentarex.copeMediaFullScreen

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
import android.os.StrictMode
import android.provider.MediaStore
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.evmetor.fentarex.R
import com.evmetor.fentarex.interfaces.PopMediaFullClickListener
import com.evmetor.fentarex.model.CopeMediaContent
import com.evmetor.fentarex.util.DownloadUtil
import com.evmetor.fentarex.util.SharedPrefs
import com.evmetor.fentarex.viewmodel.CopeMediaFullScreenModel

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Set_Player registers the fragment as an event listener on each player it creates, and
 * Release_Previous_Player removes it. The adapter calls back into the fragment through
 * PopMediaFullClickListener to close the screen or ask for storage permissions.
 */
class PopMediaFullScreenFragment : Fragment(), Player.EventListener, PopMediaFullClickListener {
    private var simpleCheck = ""
    /**
     * Holds the player attached to the visible page. Each Set_Player call replaces it, and
     * onPause, onResume and setUserVisibleHint toggle its playWhenReady. It is set back to null
     * only in onDestroy.
     */
    var previous_player: SimpleExoPlayer? = null
    /**
     * While true, setUserVisibleHint and onResume leave playback paused instead of restarting it.
     */
    var is_user_stop_video = false
    var is_visible_to_user = false
    /**
     * Copied from currentPage on every page change in onScrolled.
     */
    var pausePage = -1
    /**
     * Starts at -1, so the first onScrolled that computes page 0 still counts as a page change and
     * starts a player.
     */
    var currentPage: Int = -1
    private var reditrectionValue: String = ""
    private lateinit var ivNormalPhoto: ImageView
    private lateinit var sampleDataArrayList: ArrayList<CopeMediaContent>
    private var pop_mdia_id: String = ""
    private lateinit var copeContentViewModel: CopeMediaFullScreenModel
    private lateinit var adapter: CopeMediaFullScreenAdapter
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var pref: SharedPreferences
    /**
     * Holds the pre-buffering players created by perform, kept so that Release_Previous_Player can
     * release them all at once.
     */
    private val preparedPlayers = ArrayList<SimpleExoPlayer>()

    companion object {
        // Bundle key under which newInstance stores the channel string.
        const val COPEMEDIA = "PopMedia"

        // Builds the fragment with its arguments set before it is attached, so the channel
        // survives the fragment being re-created.
        fun newInstance(channel: String): PopMediaFullScreenFragment {
            val fragment = PopMediaFullScreenFragment()
            val args = Bundle()
            args.putString(COPEMEDIA, channel)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // The fragment instance is kept across configuration changes, so fields such as
        // previous_player and currentPage survive a rotation.
        retainInstance = true
        val rootView: View = inflater.inflate(R.layout.copmedia_layout, container, false)
        // arguments!! throws if the fragment was built without arguments. A missing key gives the
        // default "" instead of null.
        pop_mdia_id = arguments!!.getString("pop_mdia_id", "")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                val m = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                m.invoke(null)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        copeContentViewModel =
            ViewModelProvider(this).get(CopeMediaFullScreenModel::class.java)
        // Observed with viewLifecycleOwner, so updates stop when the view is destroyed. Every
        // emission rebuilds the list, the adapter and the snap helper from scratch.
        copeContentViewModel.getAllContent().observe(viewLifecycleOwner, Observer { sampleData ->
            var i1 = 0
            sampleDataArrayList = arrayListOf()
            sampleDataArrayList.clear()
            for (item: CopeMediaContent in sampleData) {
                // Each field is copied into a new CopeMediaContent, so the adapter never holds the
                // ViewModel's own objects. The loop reads sampleData[i1], which is the same
                // element as item.
                val old_model = CopeMediaContent()
                old_model.mediaId = sampleData[i1].mediaId
                old_model.message = sampleData[i1].message
                old_model.postedByUid = sampleData[i1].postedByUid
                old_model.postedTime = sampleData[i1].postedTime
                old_model.source = sampleData[i1].source
                old_model.tag = sampleData[i1].tag
                old_model.tagId = sampleData[i1].tagId
                old_model.thumbnail = sampleData[i1].thumbnail
                old_model.type = sampleData[i1].type
                // Only the first item gets checkValue "true". For three items the values are
                // "true", "false", "false".
                if (i1 == 0) {
                    old_model.checkValue = "true"
                } else {
                    old_model.checkValue = "false"
                }
                sampleDataArrayList.add(old_model)
                i1++
            }
            // The match is case-sensitive, and indexOfFirst returns -1 when no mediaId matches.
            var currentPage1 = sampleDataArrayList.indexOfFirst {
                it.mediaId.equals(pop_mdia_id, ignoreCase = false)
            }
            // Fall back to the first item when the requested media is not in the list
            if (currentPage1 == -1) {
                currentPage1 = 0
            }
            // Passing this lets the adapter's clicks reach closeScreen and clickListener.
            adapter = CopeMediaFullScreenAdapter(
                requireActivity(),
                sampleDataArrayList, this
            )
            layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(com.fentarex.app.R.id.rel_copemedia).layoutManager =
                layoutManager
            requireView().findViewById<RecyclerView>(com.fentarex.app.R.id.rel_copemedia).adapter = adapter
            // PagerSnapHelper settles the list on one item per fling. The page arithmetic in
            // onScrolled relies on this, because it assumes one item per RecyclerView height.
            val snapHelper: SnapHelper = PagerSnapHelper()
            snapHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(com.fentarex.app.R.id.rel_copemedia))
            requireView().findViewById<RecyclerView>(com.fentarex.app.R.id.rel_copemedia).setHasFixedSize(false)
            val layoutManager1 =
                requireView().findViewById<RecyclerView>(com.fentarex.app.R.id.rel_copemedia).layoutManager
            // scrollToPosition jumps straight to the matched item without animating through the
            // pages before it.
            layoutManager1!!.scrollToPosition(currentPage1)
        })
        copeContentViewModel.copMediaContents.observe(viewLifecycleOwner, Observer {
        })

        requireView().findViewById<RecyclerView>(com.fentarex.app.R.id.rel_copemedia).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Integer division of the scroll offset by the view height gives the page. With a
                // height of 1920, an offset of 3839 is page 1 and 3840 is page 2, so a forward
                // scroll switches page only once the next item fully fills the screen.
                val page = recyclerView.computeVerticalScrollOffset() / recyclerView.height
                if (page != currentPage) {
                    currentPage = page
                    pausePage = currentPage
                    // All players are released before a new one is built, so at most one page
                    // plays at a time.
                    Release_Previous_Player()
                    // An index past the list's end, or a failure inside Set_Player such as a page
                    // view that isn't laid out yet, is printed and the page is left without a
                    // player.
                    try {
                        // The type is matched case-sensitively against "video". Items of any other
                        // type get no player.
                        if (sampleDataArrayList[currentPage].type.equals(
                                "video",
                                ignoreCase = false
                            )
                        ) {
                            Set_Player(currentPage)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * Releases the pre-buffering players first and clears their list. It then detaches this
     * listener from the current player and releases it, but previous_player keeps its reference
     * until onDestroy.
     */
    fun Release_Previous_Player() {
        for (p in preparedPlayers) {
            p.release()
        }
        preparedPlayers.clear()
        if (previous_player != null) {
            previous_player!!.removeListener(this)
            previous_player!!.release()
        }
    }

    fun Set_Player(position: Int) {
        sampleDataArrayList[position].component7()
        // Pre-buffering runs only when the list has more than one item.
        if (sampleDataArrayList.size > 1) {
            perform(position)
        }

        // findViewByPosition returns null for a position that isn't laid out. The vg!! below then
        // throws, and onScrolled's catch handles it.
        val vg = layoutManager.findViewByPosition(position)
        val trackSelector = DefaultTrackSelector()
        val ctx = requireContext()
        val player = ExoPlayerFactory.newSimpleInstance(ctx, trackSelector)

        val dataSourceFactory = DefaultDataSourceFactory(ctx, Util.getUserAgent(ctx, "Fentarex"))
        val cache = DownloadUtil.getCache(ctx)
        // The cache-backed factory wraps the default HTTP/file factory, so media read once can be
        // served again from DownloadUtil's cache.
        val cacheDataSourceFactory: DataSource.Factory = CacheDataSourceFactory(cache, dataSourceFactory)
        val mediaSource: MediaSource = ExtractorMediaSource.Factory(cacheDataSourceFactory)
            .createMediaSource(Uri.parse(sampleDataArrayList[position].source))
        player.prepare(mediaSource)
        // REPEAT_MODE_ALL makes the single item loop without end.
        player.repeatMode = Player.REPEAT_MODE_ALL
        player.addListener(this)
        val playerView = vg!!.findViewById<PlayerView>(R.id.video_view)
        // RESIZE_MODE_FILL stretches the view to its bounds, while the scaling mode crops the
        // video rather than letterboxing it.
        playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
        player.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
        playerView.player = player
        player.playWhenReady = true
        // Stored so that the lifecycle callbacks and the next Release_Previous_Player call act on
        // this player.
        previous_player = player
        player.addListener(object : Player.EventListener {})
        // Returning true consumes every touch on the PlayerView, so the view's own onTouchEvent
        // never runs. The gesture listener overrides no callbacks.
        playerView.setOnTouchListener(object : View.OnTouchListener {
            private val gestureDetector: GestureDetector =
                GestureDetector(ctx, object : GestureDetector.SimpleOnGestureListener() {})

            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                gestureDetector.onTouchEvent(event!!)
                return true
            }
        })
    }

    private fun perform(position: Int) {
        // Prepares players for the current and the next item
        for (i in position..minOf(position + 1, sampleDataArrayList.size - 1)) {
            val trackSelector = DefaultTrackSelector()
            val ctx = requireContext()
            val player = ExoPlayerFactory.newSimpleInstance(ctx, trackSelector)
            val vg = sampleDataArrayList[i]
            val dataSourceFactory = DefaultDataSourceFactory(ctx, Util.getUserAgent(ctx, "Copify"))
            val cache = DownloadUtil.getCache(ctx)
            val cacheDataSourceFactory: DataSource.Factory = CacheDataSourceFactory(cache, dataSourceFactory, 3)
            val mediaSource: MediaSource = ExtractorMediaSource.Factory(cacheDataSourceFactory)
                .createMediaSource(Uri.parse(vg.source))
            Log.e("Testq", "$i  vg:$vg.source")
            // prepare starts buffering, but playWhenReady is never set and no view is attached, so
            // these players only load data.
            player.prepare(mediaSource)
            player.addListener(object : Player.EventListener {})
            preparedPlayers.add(player)
        }
    }

    /**
     * Called by pager-style hosts when the page visibility changes. Playback resumes only if the
     * user hasn't stopped the video, and it pauses whenever the page is hidden.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        is_visible_to_user = isVisibleToUser
        if (previous_player != null && isVisibleToUser && !is_user_stop_video) {
            previous_player!!.playWhenReady = true
        } else if (previous_player != null && !isVisibleToUser) {
            previous_player!!.playWhenReady = false
        }
    }

    override fun onResume() {
        super.onResume()
        // Playback also stays paused while the activity has any back-stack entry, as reported by
        // is_fragment_exists.
        if (previous_player != null && is_visible_to_user && !is_user_stop_video && !is_fragment_exists()) {
            previous_player!!.playWhenReady = true
        }
    }

    /**
     * Returns true when the activity's support fragment manager holds at least one back-stack
     * entry.
     */
    fun is_fragment_exists(): Boolean {
        val count = requireActivity().supportFragmentManager.backStackEntryCount
        return count != 0
    }

    override fun onPause() {
        super.onPause()
        if (previous_player != null) {
            previous_player!!.playWhenReady = false
        }
    }

    /**
     * Releases the current and pre-buffering players and drops the reference, so later visibility
     * callbacks find no player.
     */
    override fun onDestroy() {
        super.onDestroy()
        Release_Previous_Player()
        previous_player = null
    }

    /**
     * Glide loads the image at path as a bitmap. On arrival it is written to
     * cacheDir/images/image.png, replacing any earlier file there. The file is then shared through
     * a FileProvider content URI together with textValue.
     */
    private fun performSavePrintClick(textValue: String, path: String) {
        Glide.with(this)
            .asBitmap()
            .load(path)
            .into(object : SimpleTarget<Bitmap?>() {
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap?>?
                ) {
                    try {
                        val cachePath = File(requireActivity().cacheDir, "images")
                        cachePath.mkdirs() // don't forget to make the directory
                        val fOut = FileOutputStream("$cachePath/image.png")
                        // PNG is lossless, so Bitmap.compress ignores the quality value 60 here.
                        resource.compress(Bitmap.CompressFormat.PNG, 60, fOut)
                        fOut.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                    val imagePath = File(requireActivity().cacheDir, "images")
                    val newFile = File(imagePath, "image.png")
                    val contentUri: Uri? = FileProvider.getUriForFile(
                        requireActivity(),
                        "com.fentarex.app.fileprovider",
                        newFile
                    )
                    // The URI is declared nullable. If it is null, only the text is shared, with
                    // the app name as the subject.
                    if (contentUri != null) {
                        val shareIntent = Intent()
                        shareIntent.action = Intent.ACTION_SEND
                        // The read grant lets the receiving app open the content URI without
                        // holding storage permission.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        shareIntent.setDataAndType(
                            contentUri,
                            requireActivity().contentResolver.getType(contentUri)
                        )
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                        // Intent.setType clears the data URI set above, so receivers get the image
                        // only through EXTRA_STREAM.
                        shareIntent.type = "image/png"
                        shareIntent.putExtra(Intent.EXTRA_TEXT, textValue)
                        startActivity(
                            Intent.createChooser(
                                shareIntent,
                                "Choose an app"
                            )
                        )
                    } else {
                        val intent = Intent()
                        intent.action = Intent.ACTION_SEND
                        intent.type = "text/plain"
                        intent.putExtra(
                            Intent.EXTRA_SUBJECT,
                            getString(R.string.app_name)
                        )
                        intent.putExtra(Intent.EXTRA_TEXT, textValue)
                        startActivity(
                            Intent.createChooser(
                                intent, getString(R.string.app_name)
                            )
                        )
                    }
                }
            })
    }

    /**
     * Shares item1 as plain text through a chooser.
     */
    fun shareMethodGIF(item1: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, item1)
        intent.type = "text/plain"
        startActivity(Intent.createChooser(intent, "Share Via"))
    }


    fun shareImageVideo(uri: Uri) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "video/*"
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        val intent1 = Intent.createChooser(intent, "Select")
        startActivity(intent1)
    }

    fun shareImage() {
        // A BitmapDrawable's own bitmap is used directly. Any other drawable is drawn onto a new
        // ARGB_8888 bitmap at its intrinsic size.
        var icon: Bitmap = if (normalPhoto.drawable is BitmapDrawable) {
            (normalPhoto.drawable as BitmapDrawable).bitmap
        } else {
            val drawable = normalPhoto.drawable
            val bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            drawable.draw(canvas)
            bitmap
        }
        val share = Intent(Intent.ACTION_SEND)
        share.type = "image/jpeg"
        val bytes = ByteArrayOutputStream()
        icon.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        // insertImage adds the bitmap to the MediaStore and returns its content URI as a string. A
        // null result ends the method without sharing.
        val path =
            MediaStore.Images.Media.insertImage(requireActivity().contentResolver, icon, "Title1", null) ?: return
        val imageUri = Uri.parse(path)
        share.putExtra(Intent.EXTRA_STREAM, imageUri)
        startActivity(Intent.createChooser(share, "Select"))
    }

    /**
     * Joins the three parts into one text. For "a", "b" and "c" the text becomes "a b, c".
     */
    fun shareMethod(item1: String, item2: String, deepLink: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, "$item1 $item2, $deepLink")
        intent.type = "text/plain"
        startActivity(Intent.createChooser(intent, "Share Via"))
    }


    /**
     * Must run before normalPhoto or shareImage is used.
     */
    private fun setNormalPhoto(ivNormalPhoto: ImageView) {
        this.ivNormalPhoto = ivNormalPhoto
    }

    /**
     * Throws UninitializedPropertyAccessException if setNormalPhoto has not been called first.
     */
    val normalPhoto: ImageView
        get() = ivNormalPhoto

    fun showPermissions() {
        requestPermission11()
    }

    /**
     * Runtime requests exist only on API 23 and later; older versions grant manifest permissions
     * at install. Request code 133 is what onRequestPermissionsResult receives.
     */
    private fun requestPermission11() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(
                arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE),
                133
            )
        }
    }

    /**
     * Nested rather than inner, so it cannot reach the fragment. doInBackground does nothing, so
     * all capture, saving and sharing happen in onPostExecute on the main thread. The no-argument
     * constructor leaves the lateinit fields unset, and executing such an instance throws
     * UninitializedPropertyAccessException.
     */
    class MyAsynckTask : AsyncTask<Void?, Void?, Void?> {
        private lateinit var linear_layout: CardView
        private lateinit var bitmap: Bitmap
        private lateinit var context: Context

        constructor()

        constructor(card_view_data: CardView, context: Context) {
            linear_layout = card_view_data
            this.context = context
        }

        override fun doInBackground(vararg p0: Void?): Void? {
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            val imgPath = saveBitMap1(context, linear_layout)
            if (imgPath != null) {
                Log.i("TAG", "Drawing saved to the gallery!")
            } else {
                Log.i("TAG", "Oops! Image could not be saved.")
            }
        }

        /**
         * Creates the folder under external storage if needed. The file name is the current time
         * in milliseconds plus ".png", so each call writes a new file.
         */
        fun saveBitMap1(context: Context, drawView: View): File {
            val pictureFileDir = File(Environment.getExternalStorageDirectory().toString() + "/Copify")
            if (!pictureFileDir.exists()) {
                pictureFileDir.mkdirs()
            }
            val photoFile =
                pictureFileDir.path + File.separator + System.currentTimeMillis() + ".png"
            val pictureFile = File(photoFile)
            // Assigns the bitmap field, which shareImage reads later; shareImage therefore works
            // only after this call.
            bitmap = getBitmapFromView(drawView)
            try {
                pictureFile.createNewFile()
                // use closes the stream even on failure. An IOException is only logged, and the
                // file is still scanned and returned.
                FileOutputStream(pictureFile).use { oStream ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, oStream)
                    oStream.flush()
                    oStream.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
                Log.i("TAG", "There was an issue saving the image.")
            }
            scanGallery(context, pictureFile.absolutePath)
            return pictureFile
        }

        /**
         * The view must already be laid out, since a width or height of 0 makes createBitmap
         * throw. The background is drawn first, or white if there is none, and the view is drawn
         * on top.
         */
        private fun getBitmapFromView(view: View): Bitmap {
            val returnedBitmap =
                Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(returnedBitmap)
            val bgDrawable = view.background
            if (bgDrawable != null) bgDrawable.draw(canvas) else canvas.drawColor(Color.WHITE)
            view.draw(canvas)
            return returnedBitmap
        }

        private fun scanGallery(cntx: Context, path: String) {
            // Sharing starts before the media scan is requested. The scan callback ignores its
            // results.
            shareImage()
            try {
                MediaScannerConnection.scanFile(
                    cntx,
                    arrayOf(path),
                    null
                ) { path, uri -> }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun shareImage() {
            // The stored counter numbers each gallery entry's title. With 4 stored, the title is
            // "Title5", and 5 is saved only if the insert succeeds.
            var value = SharedPrefs.getSharedPreferenceInt(context, "title_name_value1", 0)
            value++
            val share = Intent(Intent.ACTION_SEND)
            share.type = "image/jpeg"
            val bytes = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
            val path =
                MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, "Title$value", null) ?: return
            SharedPrefs.setSharedPreferenceInt(context, "title_name_value1", value)
            val imageUri = Uri.parse(path)
            share.putExtra(Intent.EXTRA_STREAM, imageUri)
            // A fixed caption is sent with the image.
            share.putExtra(Intent.EXTRA_TEXT, "Check out\u00a0the latest #inclusion survey result from Copify")

            context.startActivity(Intent.createChooser(share, "Select"))
        }
    }

    /**
     * Finishes the hosting activity rather than only removing this fragment.
     */
    override fun closeScreen() {
        requireActivity().finish()
    }

    /**
     * The adapter's click leads to the storage permission request.
     */
    override fun clickListener() {
        showPermissions()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {

    }
}
