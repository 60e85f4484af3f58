/*
 * Opens the score screen from the Dashboard drawer over seeded trivia and quiz data. It checks the
 * user's, the institution's and the global score cards, the question list, answering and the share
 * flow. Each test builds the Dashboard through EngagementData.dashboard, whose block seeds the
 * database for the signed-in uid it receives. Every click is followed by idle() so listeners and
 * dialogs settle, and answers written from the list are read back with TestData.get.
 */
package com.evmetor.fentarex.fragments

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import com.evmetor.fentarex.R
import com.evmetor.fentarex.TestData
import com.evmetor.fentarex.fragments.EngagementData.idle
import com.evmetor.fentarex.fragments.EngagementData.text
import com.evmetor.fentarex.util.SharedPrefs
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
class CopeScoreTest {

    /**
     * Trivia -T1 (I answered right, member o1 wrong) and -T2 (o1 wrong), quiz -Q1 (I answered wrong, o1 right) and
     * -Q2 (no answers yet): my score 1 of 2, the institution's 1 of 4 (trivia of every member, quiz only mine), the
     * global 2 right of all 5 answers.
     */
    @Test
    fun cardsShowTheScoresAndTheListAnswersAndShares() {
        val now = EngagementData.now
        val a = EngagementData.dashboard { me ->
            TestData.set("institutions/${EngagementData.INST}/users/o1", mapOf("timestamp" to 1717000100.5))
            // -T2's correct value is 0, so o1's 1 is wrong, and the user's No later is the right
            // answer.
            TestData.set("admin/trivia", mapOf(
                "-T1" to mapOf("questionText" to "Q one", "answerDescription" to "Desc one", "learnMore" to "https://example.com/one",
                    "correctValue" to 1, "timestamp" to now - 3000.5, "responses" to mapOf(me to 1, "o1" to 0)),
                "-T2" to mapOf("questionText" to "Q two", "answerDescription" to "Desc two", "learnMore" to "",
                    "correctValue" to 0, "timestamp" to now - 1000.5, "responses" to mapOf("o1" to 1))))
            TestData.set("copeQuiz/quiz", mapOf(
                "-Q1" to mapOf("questionText" to "Quiz one", "option1" to "a", "option2" to "b", "option3" to "", "option4" to "",
                    "correctOption" to "b", "answerDescription" to "QD one", "learnMore" to "", "timestamp" to now - 2000.5,
                    "responses" to mapOf(me to "a", "o1" to "b")),
                "-Q2" to mapOf("questionText" to "Quiz two", "option1" to "a", "option2" to "b", "option3" to "c", "option4" to "",
                    "correctOption" to "c", "answerDescription" to "QD two", "learnMore" to "", "timestamp" to now - 500.5)))
        }
        a.findViewById<View>(R.id.copeScoreLayout).performClick()
        idle()

        // Mine: -T1 right, -Q1 wrong, 1 of 2 gives 50.0.
        assertEquals("50.0", text(a.window.decorView, R.id.percentageTV11))
        assertEquals("1/2", text(a.window.decorView, R.id.tv_all_time_data11_value))
        assertEquals("2 Members", text(a.window.decorView, R.id.tv_all_time_data))
        // Institution: -T1 me right, -T1 and -T2 o1 wrong, -Q1 me wrong: 1 of 4 gives 25.0.
        assertEquals("25.0", text(a.window.decorView, R.id.percentageTV))
        // Global: right are -T1 me and -Q1 o1, of 5 answers, 2 of 5 gives 40.00, shown with two
        // decimals.
        assertEquals("40.00", text(a.window.decorView, R.id.tv_all_time_data_global_value1))
        val list = a.findViewById<ViewGroup>(R.id.questionsLayout)
        // Newest first by timestamp: -Q2 at 500.5 s back, then -T2, -Q1, and -T1 at 3000.5 s.
        assertEquals(listOf("Quiz two", "Q two", "Quiz one", "Q one"), (0 until list.childCount).map { text(list.getChildAt(it), R.id.questionTV) })
        assertEquals("Your Answer: a", text(list.getChildAt(2), R.id.yourAnswerTV))
        assertEquals("Correct Answer: b", text(list.getChildAt(2), R.id.correctAnswerTV))
        // -T2 has no answer from the user, so its row is marked not answered.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById<View>(R.id.notAnsweredTV).visibility)

        // Unanswered trivia: its question sheet, and "No" is written as 0.
        list.getChildAt(1).performClick(); idle()
        assertEquals("Q two", text(ShadowDialog.getLatestDialog().window!!.decorView, R.id.questionTV))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.noButton).performClick(); idle()
        // No is stored as 0, and the row updates in place to show it.
        assertEquals(0L, TestData.get("admin/trivia/-T2/responses/${EngagementData.me}"))
        assertEquals("Your Answer: No", text(list.getChildAt(1), R.id.yourAnswerTV))

        // Answered trivia: its result dialog.
        list.getChildAt(3).performClick(); idle()
        val result = ShadowDialog.getLatestDialog().window!!.decorView
        assertEquals("Correct", text(result, R.id.responseTV))
        // -T1 has two answers, one right, giving 50%.
        assertEquals("50% of users have answered this correctly.", text(result, R.id.userStatsTV))
        ShadowDialog.getLatestDialog().dismiss()

        // Share: without storage permission it only asks for it; with it, the card becomes an image in a share.
        a.findViewById<View>(R.id.iv_share_global).performClick(); idle()
        // Without storage permission the first tap only requests it, so no share is sent yet.
        assertTrue(shadowOf(a).lastRequestedPermission.requestedPermissions.contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
        assertNull(EngagementData.sharedIntent())
        // Taken before the share so the image written for the card can be checked afterwards.
        val images = EngagementData.mediaStore()
        EngagementData.grantStorage()
        a.findViewById<View>(R.id.iv_share_global).performClick(); EngagementData.settle()
        val share = EngagementData.sharedIntent()!!
        // The card is stored as the first image in the media store and shared by its content URI;
        // that image holds data.
        assertEquals("content://media/external/images/media/1", share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString())
        assertTrue(images[0].size() > 0)
    }

    /** With no quiz at all my trivia still list and score; then, with no institution, my right quiz answer counts too. */
    @Test
    fun myScoreWithoutQuizzesAndWithoutAnInstitution() {
        val now = EngagementData.now
        val a = EngagementData.dashboard { me ->
            TestData.set("copeQuiz/quiz", null)
            TestData.set("admin/trivia", mapOf("-T1" to mapOf("questionText" to "Q one", "answerDescription" to "", "learnMore" to "",
                "correctValue" to 1, "timestamp" to now - 3000.5, "responses" to mapOf(me to 1))))
        }
        a.findViewById<View>(R.id.copeScoreLayout).performClick(); idle()
        val list = a.findViewById<ViewGroup>(R.id.questionsLayout)
        assertEquals(listOf("Q one"), (0 until list.childCount).map { text(list.getChildAt(it), R.id.questionTV) })
        // Without quizzes the score is the trivia alone: 1 of 1.
        assertEquals("1/1", text(a.window.decorView, R.id.tv_all_time_data11_value))

        TestData.set("copeQuiz/quiz", mapOf("-Q1" to mapOf("questionText" to "Quiz one", "option1" to "a", "option2" to "b", "option3" to "",
            "option4" to "", "correctOption" to "b", "answerDescription" to "", "learnMore" to "", "timestamp" to now - 2000.5,
            "responses" to mapOf(EngagementData.me to "b"))))
        // A quiz the user answered with b, the correct option, and an empty institution, both set
        // before the score screen is opened again.
        SharedPrefs.setSharedPreferenceString(RuntimeEnvironment.getApplication(), "Institutional_id", "")
        a.findViewById<View>(R.id.copeScoreLayout).performClick(); idle()
        // Now -T1 and -Q1 both count and both are right: 2 of 2, 100.0.
        assertEquals("2/2", text(a.window.decorView, R.id.tv_all_time_data11_value))
        assertEquals("100.0", text(a.window.decorView, R.id.percentageTV11))
    }
}
