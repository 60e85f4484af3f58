/*
 * Opens each content viewer directly, with the string extras the search screen sends, and checks
 * what it shows, what it plays and the text it shares. Sharing waits on Branch: branchServer()
 * gives the Branch instance a remote interface from TestData, and freshBranch() runs after every
 * test so that Branch state does not carry over into the next one. The survey and pledge tests
 * seed response maps and check the percentages the viewers derive from them.
 */
package com.evmetor.fentarex.viewers

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.SeekBar
import android.widget.TextView
import com.evmetor.fentarex.R
import com.evmetor.fentarex.TestData
import com.evmetor.fentarex.activities.WebViewICommitActivity
import com.evmetor.fentarex.activities.WebViewRedirect
import com.evmetor.fentarex.activities.WebViewRedirect2
import com.evmetor.fentarex.activities.WebviewActivity
import com.evmetor.fentarex.activities.WebviewRedirectSearch
import io.branch.referral.Branch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ViewersTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Re-read on each access, so it always refers to the current test's main looper.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    /**
     * setup() runs the activity through resume; the idle then lets its initial data reads fill the
     * screen.
     */
    private fun <T : Activity> open(type: Class<T>, vararg extras: Pair<String, String>): T {
        val intent = Intent(app, type)
        extras.forEach { (k, v) -> intent.putExtra(k, v) }
        return Robolectric.buildActivity(type, intent).setup().get().also { TestData.idle() }
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    @After
    fun freshBranch() = TestData.endBranch()

    private fun branchServer() {
        // Ends any earlier Branch session first, so the remote interface is set on a fresh
        // instance.
        freshBranch()
        Branch.getAutoInstance(app).setBranchRemoteInterface(TestData.branchServer())
    }

    /** Taps the share button and returns the shared text once Branch has answered. */
    private fun share(a: Activity, button: Int): String {
        // Waits up to 50 rounds of 200 ms looper time plus a 100 ms sleep, because the chooser
        // only starts once Branch has answered.
        a.findViewById<View>(button).performClick()
        var chooser: Intent? = null
        for (i in 0 until 50) {
            looper.idleFor(Duration.ofMillis(200))
            chooser = shadowOf(app).nextStartedActivity
            if (chooser != null) break
            Thread.sleep(100)
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        // The chooser carries the actual SEND intent inside EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "text/plain", send.action to send.type)
        return send.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    @Test
    fun eachViewerShowsItsContentAndSharesABranchLink() {
        TestData.reset()
        TestData.signIn()
        branchServer()
        val link = "https://fentarex.app.link/t1"
        val found = "Check out\u00a0what I found on "
        val latest = "Check out\u00a0the latest #inclusion "

        val page = open(WebviewActivity::class.java, "URL_TO_OPEN" to "https://example.com/articles/breathing")
        assertEquals("https://example.com/articles/breathing", shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        assertEquals("${found}MentalFlow:$link", share(page, R.id.shareIV))

        val video = open(WebViewRedirect::class.java, "URL_TO_OPEN" to "https://example.com/talks/my-morning.mp4",
            "VIDEO_OR_NOT" to "Video", "LINK_ACTUAL_TYPE" to "Articles")
        // A non-null previous_player means a player was created for the video.
        assertNotNull(video.previous_player)
        assertEquals("${latest}result from Brightwell:$link", share(video, R.id.shareIV))

        val talk = open(WebviewRedirectSearch::class.java, "URL_TO_OPEN" to "https://example.com/talks/my-morning.mp4",
            "VIDEO_OR_NOT" to "Video", "LINK_ACTUAL_TYPE" to "copeTalkLink", "TAG" to "Stress", "DESCRIPTION" to "How a morning walk helps me.")
        // The tag is shown with a leading '#'.
        assertEquals("#Stress" to "How a morning walk helps me.", text(talk, R.id.titleTV_first) to text(talk, R.id.titleTV_second))
        assertNotNull(talk.previous_player)
        assertEquals("${latest}result from MentalFlow:$link", share(talk, R.id.iv_cross_share_pop_search))

        val survey = open(WebViewRedirect2::class.java, "INST_ID" to "-Nfx0SampleInstitute", "ANALYTICS_ID" to "-NfxASurveyQuestion1")
        assertEquals("I know where to find help when I feel low.", text(survey, R.id.tv_text_value_pop11_l))
        assertEquals("${latest}survey result from MentalFlow:$link", share(survey, R.id.iv_share_pop_l))

        // With INSTPLEDGE "false" the pledge is read from the admin copy, as the pledge test below
        // also shows.
        val pledge = open(WebViewICommitActivity::class.java, "PLEDGE_UID" to "-Nfx6PledgeQuestion1", "INSTPLEDGE" to "false")
        assertEquals("I will take a screen-free hour before bed this week.", text(pledge, R.id.tv_text_value_pop121))
        assertEquals("${latest}iCommit result from MentalFlow:$link", share(pledge, R.id.iv_share_popledge1))
    }

    @Test
    fun anMp4LinkPlaysInsteadOfLoadingAPage() {
        TestData.reset()
        // No VIDEO_OR_NOT extra is passed here; the .mp4 url alone makes this viewer hide the
        // WebView and play the file instead.
        val video = open(WebviewActivity::class.java, "URL_TO_OPEN" to "https://example.com/talks/my-morning.mp4")
        assertEquals(View.GONE, video.findViewById<View>(R.id.webview).visibility)
        assertEquals(View.VISIBLE, video.findViewById<View>(R.id.playerviezwk2).visibility)
        assertNotNull(video.previous_player)
        val page = open(WebViewRedirect::class.java, "URL_TO_OPEN" to "https://example.com/articles/breathing",
            "VIDEO_OR_NOT" to "NotVideo", "LINK_ACTUAL_TYPE" to "Articles")
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.webview).visibility)
        assertEquals("https://example.com/articles/breathing", shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        assertNull(page.previous_player)
    }

    @Test
    fun podcastPlaysPausesSkipsAndSeeks() {
        TestData.reset()
        TestData.signIn()
        val url = "https://example.com/audio/calm-minutes.mp3"
        // The shadow MediaPlayer is told this url lasts 300 000 ms (05:00) and prepares with 0 ms
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(300_000, 0))
        // As a podcast search result opens it.
        val a = open(WebViewRedirect::class.java, "URL_TO_OPEN" to url, "AUDIO" to "Audio", "LINK_ACTUAL_TYPE" to "copeCasts")
        assertEquals(listOf("Calm Minutes", "by Sam Lee", "Sleep", "A five-minute guided relaxation."),
            listOf(R.id.popaudio_albumname, R.id.popaudio_albumauthor, R.id.popaudio_tag, R.id.popaudio_albumdescription).map { text(a, it) })
        // Idles the looper for wait ms after each click, so playback advances by that much
        // simulated time.
        fun tap(id: Int, wait: Long = 300) { a.findViewById<View>(id).performClick(); looper.idleFor(Duration.ofMillis(wait)) }
        fun position() = text(a, R.id.songCurrentDurationLabel)

        // 30.5 s of playback shows as 00:30, so the label drops partial seconds.
        tap(R.id.btnPlay, 30_500)
        assertEquals(listOf("00:30", "05:00", View.VISIBLE), listOf(position(), text(a, R.id.songTotalDurationLabel), a.findViewById<View>(R.id.btnPause).visibility))
        // Forward adds 5 s (00:30 to 00:35); backward then takes those 5 s off again.
        tap(R.id.btnForward)
        assertEquals("00:35", position())
        tap(R.id.btnBackward)
        assertEquals("00:30", position())
        // Once paused, 5 s of idling leaves the position at 00:30.
        tap(R.id.btnPause, 5_000)
        assertEquals("00:30" to View.VISIBLE, position() to a.findViewById<View>(R.id.btnPlay).visibility)
        val bar = a.findViewById<SeekBar>(R.id.songProgressBar)
        bar.progress = 50
        // Setting progress from code does not call onStopTrackingTouch, so the test calls it
        // directly; 50 gives half of 05:00, which is 02:30.
        a.onStopTrackingTouch(bar)
        looper.idleFor(Duration.ofMillis(300))
        assertEquals("02:30", position())
    }

    @Test
    fun surveyResultIsTheInstitutionsOrElseTheGlobalOne() {
        TestData.reset()
        val inst = "institutions/-Nfx0SampleInstitute/sentiment/-S1"
        // Three institution answers, two neutral and one stronglyDisagree, give 67% and 33% in the
        // order strongly agree, agree, neutral, disagree, strongly disagree.
        TestData.set(inst, mapOf("text" to "I sleep enough", "timestamp" to 1717260000,
            "responses" to mapOf("u1" to "neutral", "u2" to "stronglyDisagree", "u3" to "neutral")))
        // A global node with the same id -S1 holds a different answer; the expected 0% for agree
        // shows that the institution's copy is the one counted.
        TestData.set("globalSurvey/-S1/responses", mapOf("u9" to "agree"))
        // Four answers: stronglyAgree 1 = 25%, agree 2 = 50%, disagree 1 = 25%.
        TestData.set("globalSurvey/-NfxASurveyQuestion1/responses", mapOf("u1" to "agree", "u2" to "agree", "u3" to "disagree", "u4" to "stronglyAgree"))
        val ids = listOf(R.id.tv_strolgly_agree_pop_l, R.id.tv_agree_pop_l, R.id.tv_natural_pop_l, R.id.tv_disagree_pop_l, R.id.tv_strongly_disagree_pop_l)

        val own = open(WebViewRedirect2::class.java, "INST_ID" to "-Nfx0SampleInstitute", "ANALYTICS_ID" to "-S1")
        assertEquals("I sleep enough", text(own, R.id.tv_text_value_pop11_l))
        assertEquals(listOf("0%", "0%", "67%", "0%", "33%"), ids.map { text(own, it) })

        val global = open(WebViewRedirect2::class.java, "INST_ID" to "-Nfx0SampleInstitute", "ANALYTICS_ID" to "-NfxASurveyQuestion1")
        assertEquals("Support", text(global, R.id.tv_text_tag_q_l))
        assertEquals(listOf("25%", "50%", "0%", "25%", "0%"), ids.map { text(global, it) })
    }

    @Test
    fun pledgeResultCountsAnswersOfTheAdminAndInstitutionCopies() {
        TestData.reset()
        // Answers 1, 1, 0 give Yes 2 of 3 = 67.0% and No 1 of 3 = 33.0%, so 1 counts as Yes and 0
        // as No.
        TestData.set("admin/iCommit/-Nfx6PledgeQuestion1/responses", mapOf("u1" to 1, "u2" to 1, "u3" to 0))
        TestData.set("institutions/-Nfx0SampleInstitute/iCommit/-P2", mapOf("questionText" to "I will walk daily",
            "answerDescription" to "Walking helps", "learnMore" to "https://example.com/walk", "timestamp" to 1717230000,
            "responses" to mapOf("u1" to 2, "u2" to 1, "u3" to 7)))
        val ids = listOf(R.id.txYesr1, R.id.txNor1, R.id.txNotSurer1)

        val admin = open(WebViewICommitActivity::class.java, "PLEDGE_UID" to "-Nfx6PledgeQuestion1", "INSTPLEDGE" to "false")
        assertEquals(listOf("67.0%", "33.0%", "0.0%"), ids.map { text(admin, it) })

        val own = open(WebViewICommitActivity::class.java, "PLEDGE_UID" to "-P2", "INSTPLEDGE" to "true")
        assertEquals("I will walk daily" to "Walking helps", text(own, R.id.tv_text_value_pop121) to text(own, R.id.tv_text_value_pop121_desc))
        // An answer other than 0, 1 or 2 is left out.
        assertEquals(listOf("50.0%", "0.0%", "50.0%"), ids.map { text(own, it) })
        own.findViewById<View>(R.id.tx_learnmore_q1).performClick()
        val started = shadowOf(app).nextStartedActivity
        // Learn more opens WebViewRedirect with the pledge's learnMore url.
        assertEquals(WebViewRedirect::class.java.name to "https://example.com/walk", started.component!!.className to started.getStringExtra("URL_TO_OPEN"))
    }
}
