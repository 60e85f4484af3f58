/*
 * Lets the user pick one channel tag, add a description and publish a recorded video, then
 * switches to a result screen. onCreate reads the network country and calls initUI. initUI fills a
 * single-select HashtagView from ChannelViewModel and wires the submit button. Submitting starts a
 * chain of callbacks: the video file goes to Firebase Storage; Glide turns its download URL into a
 * bitmap, which is saved as a JPEG and uploaded; finally a SendPopTalksData record is written
 * under a pushed database key. Any failed step ends in onSubmitFailed, which closes the progress
 * dialog opened on submit.
 */
package com.evmetor.fentarex.submitPopTalks

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.telephony.TelephonyManager
import android.text.format.DateFormat
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata
import com.google.firebase.storage.StorageReference
import com.greenfrvr.hashtagview.HashtagView
import com.evmetor.fentarex.R
import com.evmetor.fentarex.model.Channel
import com.evmetor.fentarex.model.SendPopTalksData
import com.evmetor.fentarex.model.TempChannelData
import com.evmetor.fentarex.util.Constants
import com.evmetor.fentarex.viewmodel.ChannelViewModel
import kotlinx.android.synthetic.main.activity_pop_talks_submit.*

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class NewPopTalksSubmitActivity : AppCompatActivity() {
    private lateinit var myRef: DatabaseReference
    /**
     * Millisecond timestamp taken when an upload starts; divided by 1000 it names the stored
     * files, so 5000123 gives "5000.mp4".
     */
    private var selectedTime: Long = 0
    /**
     * Holds the "thumbnailImage" extra from the launching intent.
     */
    private var thumbnailImage: String? = ""

    /**
     * Uppercased network country ISO code, saved as countryCode in the published record.
     */
    private var countryCodeValue: String = ""
    private var channelsList = ArrayList<Channel>()

    private lateinit var channelsViewModel: ChannelViewModel
    private lateinit var tempList: ArrayList<TempChannelData>
    /**
     * Turns each TempChannelData into its tag text; setMealData creates it again on every redraw.
     */
    private lateinit var stateTransform: HashtagView.DataStateTransform<TempChannelData>
    /**
     * Id of the currently selected channel; the selection predicate in setMealData compares tags
     * against it.
     */
    private var prefMealId: String? = ""
    private lateinit var storageRef: StorageReference
    private lateinit var storageRef1: StorageReference
    /**
     * Local video path from the intent; it feeds both the preview and the file upload.
     */
    private var video_path: String? = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pop_talks_submit)
        countryCodeValue = (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkCountryIso.uppercase(Locale.getDefault())
        initUI()
    }


    private fun initUI() {
        storageRef = FirebaseStorage.getInstance().getReference("CopeTalks/")
        myRef = FirebaseDatabase.getInstance().getReference("copeTalks/")
        channelsViewModel = ViewModelProvider(this).get(ChannelViewModel::class.java)
        // The launching intent must carry extras, otherwise the !! here throws during onCreate.
        video_path = intent.extras!!.getString("video_path")
        thumbnailImage = intent.extras!!.getString("thumbnailImage")
        val path = Environment.getExternalStorageDirectory().toString()
        val dir = File("$path/YoYoApp")
        val myPath = File(dir, "Image_123.png")
        // Glide shows a frame of the local video as the preview image.
        Glide.with(this@NewPopTalksSubmitActivity).load(video_path).into(iv_poptalks_thumbnail)
        rel_back_submit.setOnClickListener {
            finish()
        }

        tv_submit_pop_talks.setOnClickListener {
            // A tag must be selected before anything is uploaded; only the first selected item is
            // used, so the list acts as single-select.
            if (channels_hashtags.getSelectedItems<TempChannelData>().size > 0) {
                val user = FirebaseAuth.getInstance().currentUser
                val userId = user?.uid
                val currentTime = System.currentTimeMillis() / 1000


                val description = submitDescription.text.toString().trim()
                val selectList = channels_hashtags.getSelectedItems<TempChannelData>()
                val selectedTag = selectList[0].name
                val selectedTagId = selectList[0].id
                val metadata2 = StorageMetadata.Builder().setContentType("video/mp4").build()
                val rootRef = Firebase.database.getReference("CopeTalks")
                // The dialog opened here closes either in onSubmitFailed or after the database
                // write in sendFileFirebaseVideoThumbnail.
                Constants.showProgressDialog(this@NewPopTalksSubmitActivity)
                sendFileFirebaseVideo(
                    storageRef,
                    Uri.fromFile(File(video_path)),
                    metadata2,
                    selectList[0],
                    description
                )

            } else {
                Toast.makeText(
                    this@NewPopTalksSubmitActivity,
                    "Please select a tag to continue",
                    Toast.LENGTH_LONG
                ).show()
            }


        }


        // Starts the channel load; the observer below rebuilds the whole tag list every time the
        // LiveData emits.
        channelsViewModel.getAllChannels()
        channelsViewModel.channels.observe(this@NewPopTalksSubmitActivity, { channels ->

            channelsList = channels as ArrayList<Channel>
            if (channels.size > 1) {
                channels.sortWith(compareBy { it.name })
            }

            tempList = ArrayList<TempChannelData>()

            var count = 0
            // count moves in step with the loop, so channels[count] is the current channel; each
            // one gets an unselected copy, and "PopMedia" is left out, so [A, PopMedia, B] yields
            // tempList [A, B].
            for (channel in channels) {
                var meals = TempChannelData()
                meals.id = channels[count].id
                meals.image = channels[count].image
                meals.isEnabled = channels[count].isEnabled
                meals.selectedValue = "false"
                meals.sponsorship = channels[count].sponsorship
                if (!channels[count].name.equals("PopMedia")) {
                    meals.name = channels[count].name
                    meals.title = channels[count].title
                    tempList.add(meals)
                }

                count += 1
            }


            setallData(tempList)
        })

    }

    /**
     * Clears old tag views and listeners so repeated emissions don't stack them, adds a click
     * listener that only casts the item, then draws the tags.
     */
    fun setallData(channelList: ArrayList<TempChannelData>) {
        channels_hashtags.removeAllViews()
        channels_hashtags.removeListeners()
        channels_hashtags.bringToFront()
        channels_hashtags.addOnTagClickListener(object :
            HashtagView.TagsClickListener {
            override fun onItemClicked(item: Any?) {
                val data = item as TempChannelData

            }

        })
        setMealData(channelList)

    }


    private fun setMealData(channelList: ArrayList<TempChannelData>) {
        channels_hashtags.removeListeners()
        stateTransform = object : HashtagView.DataStateTransform<TempChannelData> {
            override fun prepare(item: TempChannelData): CharSequence {
                return item.name.toString()
            }

            // Called by HashtagView for a selected tag. When the id differs from prefMealId
            // (compared by reference, not by content), it records the new id, swaps every entry
            // for a fresh unselected copy and redraws. On the redraw the same id object matches,
            // so the recursion stops after one pass.
            override fun prepareSelected(item: TempChannelData): CharSequence {
                if (prefMealId !== item.id) {
                    prefMealId = item.id
                    // Replace every entry with an unselected copy and redraw the tags
                    var count = 0
                    for (channel in channelList.indices) {
                        var meals = TempChannelData()
                        meals.id = channelList[count].id
                        meals.image = channelList[count].image
                        meals.isEnabled = channelList[count].isEnabled
                        meals.selectedValue = "false"
                        meals.sponsorship = channelList[count].sponsorship
                        meals.name = channelList[count].name
                        meals.title = channelList[count].title
                        // Removing and then inserting at the same index keeps the list size and
                        // order while swapping in the copy.
                        channelList.removeAt(count)
                        channelList.add(count, meals)
                        count += 1
                    }
                    setMealData(channelList)
                }


                return item.name.toString()
            }
        }
        // Draws tempList, the same list setallData receives from the observer; a tag counts as
        // selected when its id is the same object as prefMealId.
        channels_hashtags.setData(tempList, stateTransform, { it.id === prefMealId })

    }

    /**
     * Uploads the video and, if that succeeds, passes its download URL on to the thumbnail step; a
     * null reference does nothing.
     */
    private fun sendFileFirebaseVideo(
        storageReference: StorageReference?,
        file: Uri,
        metadata2: StorageMetadata,
        selectedTag: TempChannelData,
        description: String,
    ) {
        if (storageReference != null) {
            // This timestamp is passed down as a string and names the video, the thumbnail and the
            // record, so all three share one seconds value.
            selectedTime = System.currentTimeMillis()

            val date = Date()
            val filename: String = DateFormat.format("yyyy-MM-dd_hhmmss", date).toString()
            val uploadTask1 =
                storageReference.child("${selectedTime / 1000}.mp4")
            // Marked as video/mp4; a failed upload goes straight to onSubmitFailed.
            uploadTask1.putFile(file, metadata2)
                .addOnFailureListener { e ->
                    Log.e("sq", "onFailure sendFileFirebase " + e.message)
                    onSubmitFailed()
                }
                .addOnSuccessListener { taskSnapshot ->
                    taskSnapshot.storage.downloadUrl.addOnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            onSubmitFailed()
                            return@addOnCompleteListener
                        }
                        val downloadUrl = task.result
                        val rootRef = FirebaseDatabase.getInstance().reference
                        performSavePrintClick(
                            downloadUrl.toString(),
                            selectedTime.toString(),
                            downloadUrl.toString(),
                            selectedTag,
                            description
                        )
                    }

                }
        }


    }


    /**
     * Glide decodes the uploaded video URL into a bitmap, and that frame becomes the thumbnail; a
     * failed decode goes to onSubmitFailed.
     */
    private fun performSavePrintClick(
        video_path: String,
        selectedTimeVideo: String,
        videoPathUpload: String,
        selectedTag: TempChannelData,
        description: String,

        ) {
        Glide.with(this@NewPopTalksSubmitActivity).asBitmap()
            .load(video_path)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {}

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    onSubmitFailed()
                }

                override fun onResourceReady(
                    bitmap: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    var fOut: FileOutputStream? = null

                    try {
                        // Recreates the "images" cache folder before the bitmap is written into
                        // it.
                        val file = File(cacheDir, "images")
                        file.delete()
                        file.mkdirs()
                        fOut = FileOutputStream("$file/image.png")

                        // Quality ranges from 0 to 100; lower values give smaller files
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fOut)
                        fOut.close()
                    } catch (ex: IOException) {
                        // A write error is only printed; the upload below still runs and reads
                        // whatever file exists.
                        ex.printStackTrace()
                    }


                    val file = File(cacheDir, "images")
                    val file2 = File(file, "image.png")
                    storageRef1 =FirebaseStorage.getInstance().getReference("PopTalks/Images/")

                    val metadata1 = StorageMetadata.Builder().setContentType("image/jpeg").build()
                    sendFileFirebaseVideoThumbnail(
                        storageRef1,
                        file2,
                        metadata1,
                        selectedTimeVideo,
                        videoPathUpload,
                        selectedTag,
                        description
                    )


                }
            })
    }

    /**
     * Shared end point for every failure in the upload chain: closes the dialog and lets the user
     * press submit again.
     */
    private fun onSubmitFailed() {
        Constants.dismissProgressDialog()
        Toast.makeText(this, "Upload failed, please try again", Toast.LENGTH_LONG).show()
    }

    /**
     * Uploads the thumbnail under the video's seconds value, then writes the record and leaves the
     * flow.
     */
    private fun sendFileFirebaseVideoThumbnail(
        storageReference: StorageReference?,
        file: File?,
        metadata2: StorageMetadata,
        selectedTimeVideo: String,
        videoPathUpload: String,
        selectedTag: TempChannelData,
        description: String,
    ) {
        if (storageReference != null) {
            selectedTime = System.currentTimeMillis()

            val date = Date()
            val filename: String = DateFormat.format("yyyy-MM-dd_hhmmss", date).toString()
            // Uses selectedTimeVideo, not the fresh selectedTime, so the thumbnail pairs with the
            // video: "5000.mp4" and "5000.jpeg".
            val uploadTask1 =
                storageReference.child("${selectedTimeVideo.toLong() / 1000}.jpeg")

            var inputStream: InputStream? = null
            try {
                inputStream = FileInputStream(file)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
            // If the cache file could not be opened, inputStream is still null and !! throws here.
            uploadTask1.putStream(inputStream!!)
                .addOnFailureListener { e ->
                    Log.e("sq", "onFailure sendFileFirebase " + e.message)
                    onSubmitFailed()
                }
                .addOnSuccessListener { taskSnapshot ->
                    taskSnapshot.storage.downloadUrl.addOnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            onSubmitFailed()
                            return@addOnCompleteListener
                        }
                        val downloadUrl = task.result
                        val rootRef = FirebaseDatabase.getInstance().reference
                        val auth = FirebaseAuth.getInstance()
                        val user = auth.currentUser
                        val userId = user?.uid
                        var sendPopTalksData = SendPopTalksData();
                        sendPopTalksData!!.approved = false
                        sendPopTalksData!!.countryCode = countryCodeValue
                        sendPopTalksData!!.flagImage = ""
                        sendPopTalksData!!.postedByUid = userId
                        // postedTime keeps fractional seconds (5000123 gives 5000.123), while
                        // storageFileName uses integer division and gives "5000".
                        sendPopTalksData!!.postedTime = (selectedTimeVideo.toDouble() / 1000)
                        sendPopTalksData!!.source = videoPathUpload.toString()
                        sendPopTalksData!!.storageFileName = "${(selectedTimeVideo.toLong() / 1000)}"
                        sendPopTalksData!!.tag = selectedTag.name
                        sendPopTalksData!!.description = description
                        sendPopTalksData!!.tagId = selectedTag.id
                        sendPopTalksData!!.thumnailImage = downloadUrl.toString()
                        // push() creates a unique key on the client; it is both the child path and
                        // the record's mediaId.
                        val referenceGetId = myRef.push()
                        val mealGetId: String = referenceGetId.key!!
                        sendPopTalksData!!.mediaId = mealGetId
                        Log.e("feqfcefefefwf", sendPopTalksData.toString())
                        // The write is not awaited: the dialog closes and the screens change
                        // without waiting for the database to confirm.
                        val referenceForCore = myRef.child(mealGetId).setValue(sendPopTalksData)
                        Constants.dismissProgressDialog()

                        // Closes the earlier screens of the recording flow through their static
                        // references; any exception, such as an instance that was never created,
                        // is swallowed so the remaining steps still run.
                        try {
                            VideoReviewActivity.videoReviewActivity.finish();
                        } catch (e: Exception) {

                        }

                        try {
                            VideoActivity.videoActivity.finish();
                        } catch (e: Exception) {

                        }
                        try {
                            NewVideoTrimActivity.newTrimActivity?.finish();
                        } catch (e: Exception) {

                        }

                        // Opens the result screen and closes this one, so Back doesn't return to
                        // the submit form.
                        val mIntent = Intent(this, PopTalksResultActivity::class.java)
                        startActivity(mIntent)
                        finish()

                    }

                }
        }


    }


}
