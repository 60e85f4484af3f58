/*
 * Opens the Dashboard's notification drawer over seeded quiz, pledge, feedback and
 * smart-notification data. It checks the order of the rows, their unread dots, and what a click on
 * each row opens. rows() binds every adapter position into a fresh view holder, so all rows are
 * read whatever size the list has on screen; dots() and tap() then read each row. A click acts on
 * the row's type and leaves a read mark under the user, and the first test's second pass sees this
 * as every dot cleared. The second test checks that a CopeTalks notification stays unread when
 * shown.
 */
package com.evmetor.fentarex.fragments

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.evmetor.fentarex.R
import com.evmetor.fentarex.TestData
import com.evmetor.fentarex.activities.DashboardActivity
import com.evmetor.fentarex.fragments.EngagementData.INST
import com.evmetor.fentarex.fragments.EngagementData.idle
import com.evmetor.fentarex.fragments.EngagementData.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NotificationDrawerTest {
    /** The rows the drawer's list shows, bound as the list binds them. */
    private fun rows(a: DashboardActivity): List<View> {
        val list = a.findViewById<RecyclerView>(R.id.notificationRecyclerView)
        val adapter = list.adapter!!
        // Binding by hand avoids measuring the list: each position gets its own holder of view
        // type 0, and the idle lets work started during binding finish.
        return (0 until adapter.itemCount).map { adapter.createViewHolder(list, 0).also { h -> adapter.bindViewHolder(h, it) }.itemView }
            .also { idle() }
    }

    /**
     * A row counts as unread only when its dot view is VISIBLE; GONE and INVISIBLE both count as
     * read.
     */
    private fun dots(rows: List<View>) = rows.map { it.findViewById<View>(R.id.iv_dot_value).visibility == View.VISIBLE }

    /** Clicks a row and names what opened: an activity, a dialog's first text, or the screen in the content area. */
    private fun tap(a: DashboardActivity, row: View): String {
        // Resetting forgets dialogs from earlier taps, so only a dialog opened by this click can
        // be found.
        ShadowDialog.reset()
        row.performClick(); idle()
        // Checked in this order: a started activity wins, then a showing dialog, and only if
        // neither is found is the fragment in contentLayout named; a null fragment there would
        // throw.
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { return it.component!!.shortClassName.substringAfterLast('.') }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { return "dialog" }
        return a.supportFragmentManager.findFragmentById(R.id.contentLayout)!!.javaClass.simpleName
    }

    @Test
    fun sixSourcesNewestFirstWithUnreadDotsAndEachTypeActsAndIsMarkedRead() {
        val now = EngagementData.now
        // Each notification names its source item through questionUid and sorts by its timestamp,
        // given in seconds before now.
        fun note(type: String, uid: String, text: String, ago: Double) =
            mapOf("questionType" to type, "type" to type, "questionUid" to uid, "text" to text, "timestamp" to now - ago)
        val a = EngagementData.dashboard { me ->
            TestData.set("copeQuiz/quiz", mapOf(
                "-Q1" to mapOf("questionText" to "Quiz one", "option1" to "a", "option2" to "b", "option3" to "", "option4" to "",
                    "correctOption" to "b", "answerDescription" to "QD", "learnMore" to "", "timestamp" to now - 2000.5, "responses" to mapOf(me to "a")),
                "-Q2" to mapOf("questionText" to "Quiz two", "option1" to "a", "option2" to "b", "option3" to "c", "option4" to "",
                    "correctOption" to "c", "answerDescription" to "QD", "learnMore" to "", "timestamp" to now - 500.5)))
            TestData.set("copeQuiz/notifications", mapOf("-N1" to note("quiz", "-Q1", "Quiz one", 2000.5), "-N2" to note("quiz", "-Q2", "Quiz two", 500.5)))
            TestData.set("institutions/$INST/iCommit", mapOf("-P1" to mapOf("questionText" to "Inst pledge", "answerDescription" to "d", "timestamp" to now - 1000.5)))
            TestData.set("institutions/$INST/iCommitNotifications", mapOf("-N3" to note("iCommit", "-P1", "Inst pledge", 1000.5)))
            TestData.set("admin/iCommit", mapOf("-A1" to mapOf("questionText" to "Global pledge", "answerDescription" to "d", "timestamp" to now - 900.5,
                "responses" to mapOf(me to 1))))
            TestData.set("admin/iCommitNotifications", mapOf("-N4" to note("iCommit", "-A1", "Global pledge", 900.5)))
            TestData.set("institutions/$INST/copeFeedback", mapOf("-F1" to mapOf("questionText" to "Inst feedback?", "timestamp" to now - 800.5)))
            TestData.set("institutions/$INST/copeFeedbackNotifications", mapOf("-N5" to note("copeFeedback", "-F1", "Inst feedback?", 800.5)))
            TestData.set("admin/copeFeedback", mapOf("-F2" to mapOf("questionText" to "Admin feedback?", "timestamp" to now - 700.5)))
            TestData.set("admin/copeFeedbackNotifications", mapOf("-N6" to note("copeFeedback", "-F2", "Admin feedback?", 700.5)))
            // -N9 is 90 days old and is expected to be left out, so the list checked below has
            // eight rows, not nine.
            TestData.set("admin/smartNotifications", mapOf(
                "-N7" to mapOf("title" to "Read today", "text" to "An article", "type" to "ArticleContent", "content" to "https://example.com/x", "timestamp" to now - 100.5),
                "-N8" to mapOf("title" to "Results", "text" to "Survey results", "type" to "SurveyResults", "content" to "https://example.com/r",
                    "surveyId" to "-G1", "timestamp" to now - 50.5),
                "-N9" to mapOf("title" to "Old", "text" to "Too old", "type" to "ArticleContent", "content" to "https://example.com/o", "timestamp" to now - 90 * 86400.5)))
        }
        a.findViewById<View>(R.id.notificationBtn).performClick(); idle()

        val rows = rows(a)
        // Newest first by age: 50.5, 100.5, 500.5, 700.5, 800.5, 900.5, 1000.5 and 2000.5 seconds.
        assertEquals(listOf("Survey results", "An article", "Quiz two", "Admin feedback?", "Inst feedback?", "Global pledge", "Inst pledge", "Quiz one"),
            rows.map { text(it, R.id.messageTV) })
        // Nothing read yet: every row is dotted but the quiz I already answered.
        assertEquals(listOf(true, true, true, true, true, true, true, false), dots(rows))

        // Smart notifications open an activity; the unanswered quiz, both feedbacks and the
        // unanswered institution pledge open a dialog; the answered global pledge opens the pledge
        // screen and the answered quiz opens the score screen.
        assertEquals(listOf("WebViewRedirect2", "WebViewRedirect", "dialog", "dialog", "dialog", "PopPledgefragment", "dialog", "CopeScoreFragment"),
            rows.map { tap(a, it) })
        // The unanswered quiz's sheet: the answer is written and the notification marked read.
        rows[2].performClick(); idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_option_third).performClick(); idle()
        assertEquals("c", TestData.get("copeQuiz/quiz/-Q2/responses/${EngagementData.me}"))
        @Suppress("UNCHECKED_CAST")
        assertEquals((1..8).map { "-N$it" }.toSet(), (TestData.get("users/${EngagementData.me}/readNotifications") as Map<String, Any>).keys)
        // The rows are bound afresh so that the dots reflect the marks just written.
        assertEquals(List(8) { false }, dots(rows(a)))
    }

    @Test
    fun aCopeTalksNotificationStaysUnreadWhenShown() {
        val a = EngagementData.dashboard {
            TestData.set("admin/smartNotifications", mapOf("-N1" to mapOf("title" to "New talk", "text" to "A new CopeTalk", "type" to "CopeTalks",
                "content" to "https://example.com/talks/t.mp4", "timestamp" to EngagementData.now - 100.5)))
        }
        a.findViewById<View>(R.id.notificationBtn).performClick(); idle()
        // Only the row with this text is checked, so any other rows the drawer shows do not affect
        // the result.
        assertEquals(listOf(true), dots(rows(a).filter { text(it, R.id.messageTV) == "A new CopeTalk" }))
        // No read mark exists for -N1 after the drawer has shown it.
        assertNull(TestData.get("users/${EngagementData.me}/readNotifications/-N1"))
    }
}
