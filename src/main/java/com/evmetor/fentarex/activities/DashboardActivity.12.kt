package com.evmetor.fentarex.activities

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.media.MediaScannerConnection
import android.os.AsyncTask
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import com.gdacciaro.iOSDialog.iOSDialog
import com.gdacciaro.iOSDialog.iOSDialogBuilder
import com.gdacciaro.iOSDialog.iOSDialogClickListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.evmetor.fentarex.R
import com.evmetor.fentarex.fragments.PopAudioFragmentNew
import com.evmetor.fentarex.model.Channel
import com.evmetor.fentarex.model.ChannelContent
import com.evmetor.fentarex.model.ChannelContentPopTimes
import com.evmetor.fentarex.util.SharedPrefs
import com.evmetor.fentarex.viewmodel.AllLogsViewModels
import com.evmetor.fentarex.viewmodel.CheckinViewModel
import com.evmetor.fentarex.viewmodel.SmartNotificationViewModel
import com.evmetor.diversityapp.viewmodel.INotificationViewModel

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.TimeUnit

class DashboardActivity : AppCompatActivity() {

    private var bitmap: Bitmap? = null

    private lateinit var iNotificationViewModel: INotificationViewModel

    private var channelsList: ArrayList<Channel> = arrayListOf()

    private var isTopContent = true

    private var card_view_data: CardView? = null


    fun openPopAudio() {

        // Every channel whose name equals the FlowCasts string, matched case-sensitively, triggers
        // the switch. The match uses its position in channelsList.
        for ((index, i) in channelsList.withIndex()) {
            if (channelsList[index].name.equals(getString(R.string.FlowCasts), false)) {


                findViewById<ImageView>(com.fentarex.app.R.id.iv_for_top_content_applogo).visibility = View.GONE
                isTopContent = false

                setUpHorizontalMenu(index)

                replaceFragment(
                    PopAudioFragmentNew.newInstance("CopCasts"),
                    PopAudioFragmentNew::class.java.name,
                    true
                )

            }
        }

    }

    private lateinit var smartNotificationViewModel: SmartNotificationViewModel

    /**
     * The window is 30 days, not one. The cutoff is in epoch seconds, so timestamp must be in
     * seconds too. At now = 1,000,000,000,000 ms the cutoff is (1,000,000,000,000 − 2,592,000,000)
     * / 1000 = 997,408,000 s.
     */
    private fun inLastDay(timestamp: Long): Boolean {
        val nowMillis = Date().time
        val oneDayAgo = TimeUnit.MILLISECONDS.toSeconds(nowMillis - TimeUnit.DAYS.toMillis(30))

        return timestamp > oneDayAgo
    }

    fun addNotificatiionReadValue(notificationId: String) {
        // Any failure, including the view model not being initialised yet, is dropped silently.
        try {
            smartNotificationViewModel.addUserToReadNotification(notificationId)

            // Listeners for the "update" action hear about the read state 2 seconds later. The
            // count refresh below runs right away.
            val handler = Handler()
            handler.postDelayed({
                val intent = Intent()
                intent.action = "update"
                intent.putExtra("value", "update")
                sendBroadcast(intent)
            }, 2000)

            showNotificationValue()
        } catch (e: Exception) {
        }
    }

    fun CopSurvey() {
        findViewById<LinearLayout>(com.fentarex.app.R.id.headingc).visibility = View.GONE
        setUpHeader("PopAnalytics", null, null, "1")
        findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.GONE
        findViewById<FrameLayout>(com.fentarex.app.R.id.frame_notifications).visibility = View.GONE
        findViewById<ImageView>(com.fentarex.app.R.id.searchIV).visibility = View.GONE
    }

    /**
     * In the non-root branch horizontalMenuLayout is left in whatever state it already had.
     */
    fun toggleHeaderForPopTimes(isRoot: Boolean = true, backText: String) {
        if (isRoot) {
            findViewById<LinearLayout>(com.fentarex.app.R.id.dashboardHeaderLayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(com.fentarex.app.R.id.detailPageLayout).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(com.fentarex.app.R.id.dashboardHeaderLayout).visibility = View.GONE
            findViewById<ConstraintLayout>(com.fentarex.app.R.id.detailPageLayout).visibility = View.VISIBLE
            findViewById<TextView>(com.fentarex.app.R.id.backTV).setText(backText)
        }

    }

    fun addInstPledgeNotificatiionReadValue(notificationId: String) {
        try {
            iNotificationViewModel.addUserToReadNotification(notificationId)

            val handler = Handler()
            handler.postDelayed({
                val intent = Intent()
                intent.action = "update"
                intent.putExtra("value", "update")
                sendBroadcast(intent)
            }, 2000)

            showNotificationValue()
        } catch (e: Exception) {
        }
    }

    fun hideFromPopTimes() {
        findViewById<ImageView>(com.fentarex.app.R.id.shareMyProgress).visibility = View.GONE
        // INVISIBLE keeps the notification frame's space in the header, unlike the GONE used for
        // the other views.
        findViewById<FrameLayout>(com.fentarex.app.R.id.frame_notifications).visibility = View.INVISIBLE
        closeDrawer()
        setUpHeader(getString(R.string.cop_times), null, null, "1")
        findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.GONE
        findViewById<LinearLayout>(com.fentarex.app.R.id.dashboardHeaderLayout).visibility = View.VISIBLE
        findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.GONE
        findViewById<ConstraintLayout>(com.fentarex.app.R.id.detailPageLayout).visibility = View.GONE
    }

    fun calculateRectOnScreen(view: View): RectF {
        // Uses screen coordinates and the measured size. A view at (10, 20) measuring 100×50 gives
        // RectF(10, 20, 110, 70).
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return RectF(
            location[0].toFloat(),
            location[1].toFloat(), (location[0] + view.measuredWidth).toFloat(),
            (location[1] + view.measuredHeight).toFloat()
        )
    }

    /**
     * The no-arg constructor leaves the lateinit fields unset, and onPostExecute would then throw.
     * Use the (CardView, Context) constructor.
     */
    public class MyAsynckTask() : AsyncTask<Void?, Void?, Void?>() {


        private lateinit var bitmap: Bitmap
        private lateinit var context: Context
        private lateinit var linear_layout: CardView

        constructor(card_view_data: CardView, context: Context) : this() {
            linear_layout = card_view_data
            this.context = context
        }

        /**
         * No background work is done. Capture and sharing happen in onPostExecute on the main
         * thread, where drawing the view is allowed.
         */
        override fun doInBackground(vararg params: Void?): Void? {

            // not need to return anything
            return null
        }


        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)


            if (saveBitMap1(context, linear_layout) != null)
                Log.i("TAG", "Drawing saved to the gallery!")
            else
                Log.i("TAG", "Oops! Image could not be saved.")

        }

        /*
        * Saving the drawn view to external storage
        * */
        fun saveBitMap1(context: Context, drawView: View): File {
            // Each capture gets a new timestamped file name in this folder, so earlier captures
            // are kept.
            val pictureFileDir =
                File(Environment.getExternalStorageDirectory().absolutePath + "/Handcare")
            if (!pictureFileDir.exists()) {
                pictureFileDir.mkdirs()
            }
            val fileName: String =
                pictureFileDir.path + File.separator + System.currentTimeMillis() + ".jpg"
            val picFile = File(fileName)

            bitmap = getBitmapFromView(drawView)
            try {
                picFile.createNewFile()
                val oStream = FileOutputStream(picFile)
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, oStream)
                oStream.flush()
                oStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
                Log.i("TAG", "There was an issue saving the image.")
            }
            scanGallery(context, picFile.absolutePath)
            return picFile
        }

        private fun getBitmapFromView(view: View): Bitmap {
            // The view must already be laid out. A width or height of 0 makes createBitmap throw.
            val returnedBitmap =
                Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(returnedBitmap)
            val bgDrawable = view.background
            // The background is painted first and the view on top. Without a background, white
            // fills the canvas so uncovered pixels are not left transparent.
            if (bgDrawable != null) {
                bgDrawable.draw(canvas)
            } else {
                canvas.drawColor(Color.WHITE)
            }
            view.draw(canvas)
            return returnedBitmap
        }
        /*
        *
        * Share a inclusion sentiment result image from gallery
        * */

        private fun scanGallery(cntx: Context, path: String) {
            // Sharing starts before the gallery scan is requested. It uses the bitmap captured in
            // saveBitMap1, so that must run first.
            shareImage()
            try {
                MediaScannerConnection.scanFile(cntx, arrayOf(path), null,
                    MediaScannerConnection.OnScanCompletedListener { pth, uri ->
                    }
                )
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }


        fun shareImage() {
            val bitmap = this.bitmap

            try {
                // Every call overwrites the same cache file, and only the latest capture is
                // shared.
                val imagesDir = File(context.cacheDir, "images")
                imagesDir.mkdirs()
                val stream = FileOutputStream(
                    imagesDir.toString() + "/image.png"
                )
                bitmap.compress(
                    Bitmap.CompressFormat.JPEG,
                    60,
                    stream
                )
                stream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            val imagePath = File(context.cacheDir, "images")
            val newFile = File(imagePath, "image.png")
            // The authority must match the FileProvider declared for this app, and cacheDir/images
            // must be in its paths. Otherwise getUriForFile throws IllegalArgumentException.
            val contentUri = FileProvider.getUriForFile(
                context,
                "com.fentarex.app.fileprovider",
                newFile
            )

            if (contentUri != null) {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) // temp permission for receiving app to read this file
                shareIntent.setDataAndType(contentUri, context.contentResolver.getType(contentUri))
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
                shareIntent.type = "image/png/text"
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Check out\u00a0the latest #inclusion sentiment result from copify"
                )
                context.startActivity(Intent.createChooser(shareIntent, "Choose an app"))
            } else {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.type = "text/plain"
//The type of the content is text, obviously.

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name))
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Check out\u00a0the latest #inclusion sentiment result from copify"
                )
                context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.app_name)))
            }


        }


    }


    fun showDialogw(message: String) {

        // The dialog cannot be cancelled by back or outside taps. Only "Ok" dismisses it.
        iOSDialogBuilder(this)
            .setTitle("Alert")
            .setSubtitle(message)
            .setBoldPositiveLabel(true)
            .setCancelable(false)
            .setPositiveListener("Ok", object : iOSDialogClickListener {
                override fun onClick(dialog: iOSDialog) {
                    dialog.dismiss()
                }
            })
            .build().show();

    }


    fun checkExpiration() {

        val mInstId = SharedPrefs.getSharedPreferenceString(this, "Institutional_id", "");

        val database = Firebase.database

        val myRef = database.getReference("institutions")

        // Reads the institution node once. Nothing happens if the node is absent.
        myRef.child(mInstId!!).addListenerForSingleValueEvent(object : ValueEventListener {

            override fun onDataChange(dataSnapshot: DataSnapshot) {

                if (dataSnapshot.exists()) {

                    // The checks run only when an "enabled" child is present. Keys are unique, so
                    // they run at most once per snapshot.
                    for (ds in dataSnapshot.children) {
                        if (ds.key.equals("enabled")) {
                            // Any value other than the exact string "true", including a missing
                            // one, counts as disabled.
                            if (dataSnapshot.child("enabled").value.toString()
                                    .equals("true") == false
                            ) {
                                // The account deletion is started before leaving for
                                // ExpiredActivity. Its result is not awaited.
                                FirebaseAuth.getInstance().currentUser!!.delete()
                                startActivity(
                                    Intent(
                                        applicationContext,
                                        ExpiredActivity::class.java
                                    ).setFlags(
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    ).setFlags(
                                        Intent.FLAG_ACTIVITY_NEW_TASK
                                    )
                                )
                                finish()
                            } else {
                                // Both sides are epoch seconds. expirationDate must be stored that
                                // way.
                                val curDate: Int = (System.currentTimeMillis() / 1000).toInt()

                                // A missing expirationDate stringifies to "null", and that or any
                                // non-integer text throws NumberFormatException here.
                                val enabled: Int? =
                                    dataSnapshot.child("details").child("expirationDate").value.toString()
                                        .toInt()

                                if (curDate > enabled!!) {

                                    Log.e("Checkl", " expires")
                                    FirebaseAuth.getInstance().currentUser!!.delete()
                                    startActivity(
                                        Intent(
                                            applicationContext,
                                            ExpiredActivity::class.java
                                        )
                                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                            .setFlags(
                                                Intent.FLAG_ACTIVITY_NEW_TASK
                                            )
                                    )
                                    finish()
                                }

                            }
                        }
                    }
                }

            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w("AM", "Failed to read value.", error.toException())
            }
        })
    }


    /**
     * These are shared by every DashboardActivity instance. The lateinit view models must be
     * assigned before any read, or access throws UninitializedPropertyAccessException.
     */
    companion object {
        var selectedContent: ChannelContent? = null
        var selectedContentPopTimes: ChannelContentPopTimes? = null
        lateinit var checkinViewModel: CheckinViewModel
        lateinit var logsViewModel: AllLogsViewModels
    }
}
