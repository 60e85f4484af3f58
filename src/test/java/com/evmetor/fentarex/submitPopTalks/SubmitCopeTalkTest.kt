/*
 * Walks a member from the Dashboard through recording, reviewing, trimming and submitting a talk
 * video, then checks what is stored under copeTalks and that the screens close. Each screen is
 * built from the intent the previous one started, so the chain follows the app's own navigation,
 * and the camera request is answered with a bundled sample file. Copying the video, storing it and
 * decoding its thumbnail happen off the main thread, so the test polls with real sleeps while
 * idling the looper before it reads results.
 */
package com.evmetor.fentarex.submitPopTalks

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.evmetor.fentarex.R
import com.evmetor.fentarex.TestData
import com.evmetor.fentarex.activities.DashboardActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SubmitCopeTalkTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private fun next(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun aRecordedVideoIsStoredAndSentForReview() {
        // A signed-in member (times in fractional seconds, as the app writes them) on the Dashboard.
        TestData.reset()
        val uid = TestData.signIn()
        TestData.set("users/$uid/details", mapOf("uid" to uid, "institution" to "-Nfx0SampleInstitute", "fcmToken" to "t"))
        TestData.set("admin/channels/-Nfx3ChannelPopMedia", mapOf("name" to "PopMedia", "title" to "Media", "isEnabled" to true))
        val video = File("src/test/resources/copetalk-sample.mp4") // 1 s of 32x32 H.264, made with ffmpeg

        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, Intent(app, DashboardActivity::class.java)
            .putExtra("IS_COMING_FROM_LOGIN", false).putExtra("redirectionType", "").putExtra("reditrectionValue", "")).setup().get()
        TestData.idle()
        // Drains whatever the Dashboard started during setup, so next() after the click returns
        // the submit flow's first screen.
        while (shadowOf(app).nextStartedActivity != null) continue
        dashboard.findViewById<View>(R.id.submitCopeTalkLayout).performClick()
        // Each next() takes the intent the last click or setup started, in launch order.
        val selection = Robolectric.buildActivity(SelctionPopTalksActivity::class.java, next()).setup().get()
        selection.findViewById<View>(R.id.recordVideoBtn).performClick()
        val capture = Robolectric.buildActivity(VideoActivity::class.java, next()).setup().get()
        // The capture screen asks for a camera recording while it is being set up; the test checks
        // the action and answers with the sample file as if the user had recorded it.
        val request = shadowOf(capture).nextStartedActivityForResult
        assertEquals("android.media.action.VIDEO_CAPTURE", request.intent.action)
        shadowOf(capture).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(video)))
        // The video is copied on its own thread, which then starts the review screen.
        for (i in 0 until 40) {
            Thread.sleep(50); TestData.idle()
            if (shadowOf(app).peekNextStartedActivity()?.hasExtra("video_path") == true) break
        }
        val review = Robolectric.buildActivity(VideoReviewActivity::class.java, next()).setup().get()
        review.findViewById<View>(R.id.useVideoBtn).performClick()
        // The trim screen gets no click; the submit screen's intent is already queued after its
        // setup, so the trim screen starts that screen on its own.
        Robolectric.buildActivity(NewVideoTrimActivity::class.java, next()).setup()
        val submit = Robolectric.buildActivity(NewPopTalksSubmitActivity::class.java, next()).setup().get()
        TestData.idle()
        val tags = submit.findViewById<ViewGroup>(R.id.channels_hashtags)
        // The tags offered are Sleep then Stress, in that order.
        assertEquals(listOf("Sleep", "Stress"), (0 until tags.childCount).map { (tags.getChildAt(it) as TextView).text.toString() })

        // No tag chosen: a message, and nothing is stored.
        submit.findViewById<View>(R.id.tv_submit_pop_talks).performClick()
        TestData.idle()
        assertEquals("Please select a tag to continue", ShadowToast.getTextOfLatestToast())
        assertNull(TestData.get("copeTalks"))

        // Child 1 is "Stress"; the padded description is expected back as "Walking at lunch", with
        // the spaces trimmed.
        tags.getChildAt(1).performClick()
        submit.findViewById<EditText>(R.id.submitDescription).setText(" Walking at lunch ")
        submit.findViewById<View>(R.id.tv_submit_pop_talks).performClick()
        // Storage and Glide's frame decoding answer on their own threads.
        for (i in 0 until 40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            if (TestData.get("copeTalks") != null) break
            Thread.sleep(100)
        }
        val talks = TestData.get("copeTalks") as Map<*, *>
        // single() throws unless exactly one talk was written; the node's key must also appear as
        // its mediaId.
        val (key, talk) = talks.entries.single().let { it.key to it.value as Map<*, *> }
        // Only these fields are compared here; the source and thumbnail are checked below as
        // files.
        assertEquals(mapOf("approved" to false, "tag" to "Stress", "tagId" to "-Nfx3ChannelStress01", "description" to "Walking at lunch",
            "postedByUid" to uid, "mediaId" to key), talk.filterKeys { it in setOf("approved", "tag", "tagId", "description", "postedByUid", "mediaId") })
        // The stored source is a file URI whose bytes equal the recorded sample.
        assertArrayEquals(video.readBytes(), File(Uri.parse(talk["source"] as String).path!!).readBytes())
        // The thumbnail file only has to be non-empty.
        assertTrue(File(Uri.parse(talk["thumnailImage"] as String).path!!).length() > 0)

        // The capture screens close and the result screen's buttons close it.
        assertTrue(listOf(submit, review, capture).all { it.isFinishing })
        val result = Robolectric.buildActivity(PopTalksResultActivity::class.java, next()).setup().get()
        result.findViewById<View>(R.id.tv_next_review).performClick()
        assertTrue(result.isFinishing)
        // A second result screen, built with no intent, checks that the cross button closes it as
        // well.
        val again = Robolectric.buildActivity(PopTalksResultActivity::class.java).setup().get()
        again.findViewById<View>(R.id.linear_cross_review).performClick()
        assertTrue(again.isFinishing)
    }
}
