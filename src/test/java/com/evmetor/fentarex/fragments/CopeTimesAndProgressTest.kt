/*
 * Drives the Dashboard under Robolectric to check the cope-times screen and the My Progress screen
 * against data written to the TestData store before the activity opens. Each test builds a fresh
 * Dashboard through EngagementData.dashboard, whose seed lambda runs after sign-in and before
 * launch. It then clicks into a screen, idles the main looper and reads text from the views.
 * seedTimes is shared by the times and progress tests, so both count the same logged seconds and
 * check-ins. The history test goes on from a row into the detail view, then the article activity,
 * and back, and checks the time written to the log.
 */
package com.evmetor.fentarex.fragments

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.evmetor.fentarex.R
import com.evmetor.fentarex.TestData
import com.evmetor.fentarex.activities.DashboardActivity
import com.evmetor.fentarex.activities.WebviewActivity
import com.evmetor.fentarex.fragments.EngagementData.INST
import com.evmetor.fentarex.fragments.EngagementData.day
import com.evmetor.fentarex.fragments.EngagementData.idle
import com.evmetor.fentarex.fragments.EngagementData.text
import com.evmetor.fentarex.fragments.popAnaylitics.PopAnalyticsFragment
import com.evmetor.fentarex.model.ChannelContent
import com.evmetor.fentarex.util.CommonFunctions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CopeTimesAndProgressTest {
    /** My logged seconds 20 days, 3 days and 0 days ago, and my check-ins: the data both screens count. */
    private fun seedTimes(me: String) {
        // The day keys come from day(), so the entries stay 20, 3 and 0 days old whenever the test
        // runs; the 20-day entry falls only inside the 30-day window.
        TestData.set("users/$me/logs/contentTypes/A720F1D6-8CFE-4E62-A990-6F583EB66186", mapOf(day(20) to 1800.5, day(3) to 300.5, day(0) to 600.5))
        TestData.set("users/$me/allCheckins", mapOf(day(3) to mapOf("totalCheckins" to 2), day(0) to mapOf("totalCheckins" to 1)))
    }

    /**
     * Only pages the ViewPager has already added as children are read, in child order, so the
     * length of the list depends on how many pages the pager has created.
     */
    private fun pager(a: DashboardActivity, id: Int): List<String> {
        val vp = a.findViewById<ViewPager>(id)
        return (0 until vp.childCount).map { text(vp.getChildAt(it), R.id.percentageTV_adapter) }
    }

    @Test
    fun copeTimesPagersShowTheLogsAndHistoryOpensDetailAndRead() {
        // EngagementData.now is in seconds and the history timestamps below are offsets from it,
        // so -L2 (100.5 s ago) is newer than -L1 (5000.5 s ago).
        val now = EngagementData.now
        val a = EngagementData.dashboard { me ->
            seedTimes(me)
            // Everyone's logs total 600.5 + 1200.5 = 1801 s, about 30 minutes, which is the gap
            // between everyone's figure here and in the test with no data.
            TestData.set("allLogs/contentTypes/A720F1D6-8CFE-4E62-A990-6F583EB66186", mapOf(
                day(3) to mapOf("totalSeconds" to 600.5, "totalWrites" to 2), day(0) to mapOf("totalSeconds" to 1200.5, "totalWrites" to 3)))
            TestData.set("allCheckins", mapOf(day(3) to mapOf("totalCheckins" to 7), day(0) to mapOf("totalCheckins" to 5)))
            TestData.set("institutions/$INST/allCheckins", mapOf(day(0) to mapOf("totalCheckins" to 4)))
            TestData.set("users/$me/logs/content", mapOf(
                "-L1" to mapOf("channel" to "-Nfx3ChannelSleep001", "contentType" to "YOUR_APP_ID", "image" to "", "seconds" to 30.5,
                    "timestamp" to now - 5000.5, "title" to "A calm evening routine", "url" to "https://example.com/articles/evening-routine"),
                "-L2" to mapOf("channel" to "-Nfx3ChannelStress01", "contentType" to "YOUR_APP_ID", "image" to "", "seconds" to 12.5,
                    "timestamp" to now - 100.5, "title" to "Breathing for two minutes", "url" to "https://example.com/articles/breathing")))
        }
        // Opens the cope-times screen; idle() gives the seeded reads time to arrive before the
        // pagers are read.
        a.findViewById<View>(R.id.imgMyCopeIV).performClick(); idle()

        // Minutes: mine (1 + 300.5 + 600.5 s in 7 days, all three logs in 30) beside everyone's with the app's offsets.
        assertEquals(listOf("15", "87667"), pager(a, R.id.view_pager_seven_days))
        // 30-day figure: 1 + 1800.5 + 300.5 + 600.5 = 2702.5 s, about 45.04 minutes, shown as the
        // whole number 45.
        assertEquals(listOf("45", "40667"), pager(a, R.id.view_pager_pop_media_thirty))
        // Only one page is read here, and the check is just that its figure is not negative.
        assertFalse(pager(a, R.id.view_pager_pop_media).single().startsWith("-"))
        assertEquals(listOf("103", "10641"), pager(a, R.id.view_pager_mycheckin))
        // The global pager has a single page, the sum of the allCheckins counts, 7 + 5 = 12.
        assertEquals(listOf("12"), pager(a, R.id.view_pager_global_checkins))

        val history = a.findViewById<RecyclerView>(R.id.rv_top_content)
        // A RecyclerView creates no child rows until it is measured and laid out, so this forced
        // 320 by 1000 layout is what makes childCount non-zero.
        history.measure(0, 0); history.layout(0, 0, 320, 1000); idle()
        val rows = (0 until history.childCount).map { history.getChildAt(it) }
        // Rows come newest first: -L2 at 100.5 s ago before -L1 at 5000.5 s ago.
        assertEquals(listOf("Breathing for two minutes", "A calm evening routine"), rows.map { text(it, R.id.tv_description) })
        // The names shown come from each log's channel key, not from its title.
        assertEquals(listOf("Stress", "Sleep"), rows.map { text(it, R.id.tv_name) })
        // Clicking the newest row opens its detail, whose title is then searched from the window's
        // decor view.
        rows[0].findViewById<View>(R.id.linear_click).performClick(); idle()
        assertEquals("Breathing for two minutes", text(a.window.decorView, R.id.titleTV))
        a.findViewById<View>(R.id.readArticleButton).performClick()
        // Robolectric records the started article activity instead of launching it;
        // nextStartedActivity pops the latest one.
        val read = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(WebviewActivity::class.java.name, read.component!!.className)
        assertEquals("https://example.com/articles/breathing", read.getStringExtra("URL_TO_OPEN"))
        // Leaving the article adds the time spent on it to its log.
        a.onBackPressed(); idle()
        // The check is only that the stored seconds grew past the seeded 12.5, not an exact
        // figure.
        assertTrue((TestData.get("users/${EngagementData.me}/logs/content/-L2/seconds") as Number).toDouble() > 12.5)
    }

    @Test
    fun copeTimesShowsBeforeTheFirstLoggedDay() {
        // No seed: apart from what dashboard() writes, there are no logs or check-ins.
        val a = EngagementData.dashboard()
        a.findViewById<View>(R.id.imgMyCopeIV).performClick(); idle()
        // My figure is 0 because only the 1-second start remains, 0.02 minutes; everyone's is 30
        // lower than in the first test, matching the 1801 s of global logs absent here.
        assertEquals(listOf("0", "87637"), pager(a, R.id.view_pager_seven_days))
    }

    @Test
    fun myProgressCardsCountTheDataAndOpenTheirScreens() {
        val now = EngagementData.now
        val a = EngagementData.dashboard { me ->
            seedTimes(me)
            // Trivia -T1: my answer 1 equals correctValue 1, so it counts as right.
            TestData.set("admin/trivia", mapOf("-T1" to mapOf("questionText" to "Q", "correctValue" to 1, "timestamp" to now - 3000.5,
                "responses" to mapOf(me to 1))))
            TestData.set("copeQuiz/quiz", mapOf("-Q1" to mapOf("questionText" to "Quiz", "correctOption" to "b", "answerDescription" to "",
                "learnMore" to "", "timestamp" to now - 2000.5, "responses" to mapOf(me to "a"))))
            TestData.set("institutions/$INST/iCommit", mapOf("-P1" to mapOf("questionText" to "P", "timestamp" to now - 10.5, "responses" to mapOf(me to 1))))
            // -P1 and -A1 carry my responses and -A2 has none, so the pledges-answered count is 2.
            TestData.set("admin/iCommit", mapOf("-A1" to mapOf("questionText" to "A", "timestamp" to now - 20.5, "responses" to mapOf(me to 2)),
                "-A2" to mapOf("questionText" to "B", "timestamp" to now - 30.5)))
            TestData.set("institutions/$INST/sentiment", mapOf("-S1" to mapOf("text" to "S", "timestamp" to now - 40.5, "responses" to mapOf(me to "agree"))))
            // Institution survey -S1 has my answer and global survey -G1 only another user's, so
            // the surveys-answered count is 1.
            TestData.set("globalSurvey", mapOf("-G1" to mapOf("text" to "G", "timestamp" to now - 50.5, "responses" to mapOf("o1" to "agree"))))
            // Two saved items give the saved-content count of 2.
            listOf("u1", "u2").forEach { url -> CommonFunctions.saveContent(RuntimeEnvironment.getApplication(), ChannelContent().also { it.url = url; it.title = url }) }
        }
        a.findViewById<View>(R.id.myProgressLayout).performClick(); idle()
        val root = a.window.decorView
        // 103 is the same check-in figure the check-in pager shows, and 15 is my 7-day minutes
        // from seedTimes.
        assertEquals(listOf("103", "15", "50.0%", "2", "1", "2"), listOf(R.id.progressTotalCheckins, R.id.progressPopTimecount,
            R.id.progressMypopScore, R.id.progressPledgeanswered, R.id.progressSurveysAnswered, R.id.progressSavedContent).map { text(root, it) })

        for ((card, screen) in listOf(R.id.cardPopTimes to CopeTimesFragment::class.java, R.id.cardPopScore to CopeScoreFragment::class.java,
                R.id.cardPledges to PopPledgefragment::class.java, R.id.cardSurveys to PopAnalyticsFragment::class.java)) {
            // Each card replaces the progress screen, so My Progress is reopened before every
            // click.
            a.openMyProgress(); idle()
            a.findViewById<View>(card).performClick(); idle()
            assertEquals(screen, a.supportFragmentManager.findFragmentById(R.id.contentLayout)!!.javaClass)
        }
    }

    /** Pledges and surveys of the institution only, on a German device: the counts and the 24-hour change show. */
    @Test
    fun myProgressCountsInstitutionPledgesAndSurveysInAGermanLocale() {
        val now = EngagementData.now
        val saved = Locale.getDefault()
        // The default locale is switched before the Dashboard is built so its number formatting
        // uses it, and it is restored in finally so later tests run with the original locale.
        Locale.setDefault(Locale.GERMANY)
        try {
            val a = EngagementData.dashboard { me ->
                TestData.set("admin/trivia", mapOf("-T1" to mapOf("questionText" to "Q", "correctValue" to 1, "timestamp" to now - 3000.5,
                    "responses" to mapOf(me to 1))))
                TestData.set("copeQuiz/quiz", mapOf("-Q1" to mapOf("questionText" to "Quiz", "correctOption" to "b", "answerDescription" to "",
                    "learnMore" to "", "timestamp" to now - 2000.5, "responses" to mapOf(me to "a"))))
                // Clearing admin/iCommit and globalSurvey leaves only the institution's pledge and
                // survey to count.
                TestData.set("admin/iCommit", null)
                TestData.set("institutions/$INST/iCommit", mapOf("-P1" to mapOf("questionText" to "P", "timestamp" to now - 10.5, "responses" to mapOf(me to 1))))
                TestData.set("globalSurvey", null)
                TestData.set("institutions/$INST/sentiment", mapOf("-S1" to mapOf("text" to "S", "timestamp" to now - 40.5, "responses" to mapOf(me to "agree"))))
            }
            a.findViewById<View>(R.id.myProgressLayout).performClick(); idle()
            assertEquals(listOf("0,0%", "1", "1"), listOf(R.id.progressPoopScore30days, R.id.progressPledgeanswered,
                R.id.progressSurveysAnswered).map { text(a.window.decorView, it) })
        } finally {
            Locale.setDefault(saved)
        }
    }
}
