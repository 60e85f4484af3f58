/*
 * Checks the view models directly, without a screen, against values in the TestData store. Each
 * test signs in a fresh user in signIn and builds the view model with the application. It reads
 * each returned LiveData through last(), which observes with an owner that is always resumed and
 * idles the store so that its callbacks deliver. The expected numbers are the sums and percentages
 * the screens show, traced from the seeded data.
 */
package com.evmetor.fentarex.fragments

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.LiveData
import com.evmetor.diversityapp.viewmodel.GlobalPopPledgeModel
import com.evmetor.fentarex.TestData
import com.evmetor.fentarex.fragments.EngagementData.day
import com.evmetor.fentarex.model.PopAnayliticsSentimentData
import com.evmetor.fentarex.model.PopPledgeParcData
import com.evmetor.fentarex.model.QAndA
import com.evmetor.fentarex.model.QuizModel
import com.evmetor.fentarex.viewmodel.AllLogsViewModels
import com.evmetor.fentarex.viewmodel.CopeScoreViewModel
import com.evmetor.fentarex.viewmodel.GlobalServay_view_model
import com.evmetor.fentarex.viewmodel.NotificationViewModel
import com.evmetor.fentarex.viewmodel.QuizViewModel
import com.evmetor.fentarex.viewmodel.SmartNotificationViewModel
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The sums, counts and read marks the score, survey, pledge, times and notification screens show. */
@RunWith(RobolectricTestRunner::class)
class EngagementRulesTest {
    /**
     * The Robolectric application, passed to every view model here.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var me: String
    /**
     * A lifecycle owner already in RESUMED, so observers registered on it become active at once
     * and receive values without an activity.
     */
    private val owner = object : LifecycleOwner {
        val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override val lifecycle: Lifecycle get() = registry
    }

    /**
     * Registers an observer, lets the store deliver, and returns the latest value, or null if
     * nothing was emitted in that time; the observer stays registered after it returns.
     */
    private fun <T> LiveData<T>.last(): T? {
        var value: T? = null
        observe(owner) { value = it }
        TestData.idle()
        return value
    }

    @Before
    fun signIn() {
        // Clearing before sign-in keeps data from an earlier test out of the counts.
        TestData.reset()
        me = TestData.signIn()
    }

    @Test
    fun scoreAndPercentageSums() {
        val scores = CopeScoreViewModel(app)
        val answeredRight = QAndA(correctValue = 1, responses = hashMapOf(me to 1L, "o1" to 0L, "o2" to 1L))
        // Two of the three responses equal correctValue 1, and 2/3 is 66.7, truncated to 66; with
        // no responses the result is 0.
        assertEquals(66, scores.getCorrectResponsePercentage(answeredRight))
        assertEquals(0, scores.getCorrectResponsePercentage(QAndA()))
        // Mine: right on one, wrong on one, a third not answered.
        assertEquals(50, scores.getCorrectPercentage(listOf(answeredRight, QAndA(correctValue = 0, responses = hashMapOf(me to 1L)), QAndA())))
        // Three of the four answers match correctOption "b", giving 75.
        assertEquals(75, QuizViewModel(app).getCorrectResponsePercentage(QuizModel().apply {
            correctOption = "b"; responses = hashMapOf("o1" to "b", "o2" to "b", "o3" to "a", me to "b") }))

        // A survey answer is added to the five counts; "neutral" counts under natural_count, other words not at all.
        TestData.set("globalSurvey/-G1/responses", mapOf("o1" to "neutral", "o2" to "maybe", "o3" to "stronglyAgree"))
        // The existing neutral from o1 plus the new neutral gives natural_count 2, and
        // stronglyAgree gives strongly_agree_count 1.
        val survey = GlobalServay_view_model(app).addUserToFirebase(PopAnayliticsSentimentData().apply { keyValue = "-G1" }, "neutral").last()!!
        assertEquals(listOf(0, 0, 2, 0, 1), listOf("strongly_disagree_count", "disagree_count", "natural_count", "agree_count",
            "strongly_agree_count").map { survey.getInt(it) })

        // Pledge answers 1 / 0 / 2 count as yes / no / not sure; any other number is left out.
        TestData.set("admin/iCommit/-A1/responses", mapOf("o1" to 1, "o2" to 5, "o3" to 0))
        // o1's 1 is yes, o3's 0 is no and the new "2" is not sure, while o2's 5 is left out.
        val pledge = GlobalPopPledgeModel(app).addUserToFirebase(PopPledgeParcData().apply { keyValue = "-A1" }, "2").last()!!
        assertEquals(listOf(1, 1, 1), listOf("yes", "no", "not_sure").map { pledge.getInt(it) })
    }

    @Test
    fun minuteSumsKeepToTheirSevenAndThirtyDays() {
        TestData.set("users/$me/logs/contentTypes/A720F1D6-8CFE-4E62-A990-6F583EB66186",
            mapOf(day(40) to 999.5, day(20) to 1800.5, day(3) to 300.5, day(0) to 600.5))
        TestData.set("allLogs/contentTypes/A720F1D6-8CFE-4E62-A990-6F583EB66186", mapOf(
            day(40) to mapOf("totalSeconds" to 50.5, "totalWrites" to 1), day(10) to mapOf("totalSeconds" to 100.5, "totalWrites" to 1),
            day(2) to mapOf("totalSeconds" to 200.5, "totalWrites" to 1)))
        val logs = AllLogsViewModels(app)
        // Traced: my 7 days 1 + 300.5 + 600.5 = 902.0, my 30 days add 1800.5 for 2702.5,
        // everyone's 7 days 1 + 200.5 = 201.5 and 30 days 1 + 100.5 + 200.5 = 302.0; the 40-day
        // entries fall outside both windows.
        val sums = logs.getAllLogsForPopTimes(owner, logs, day(0)).last()!!
        // Each sum starts at 1 second.
        assertEquals(listOf("902.0", "2702.5", "201.5", "302.0", "600.5"), listOf("my_logs_seven_day_second", "my_logs_thirty_day_second",
            "all_logs_seven_day_second", "all_logs_thirty_day_second", "my_logs_single_day_second").map { sums.getString(it) })
    }

    @Test
    fun readMarksAreKeyedByNotificationAndDecideTheDot() {
        // The read mark is written under the signed-in user, and idling lets the write land before
        // it is read back.
        NotificationViewModel().addUserToReadNotification("-N1")
        TestData.idle()
        assertEquals(mapOf("-N1" to "-N1"), TestData.get("users/$me/readNotifications"))
        val smart = SmartNotificationViewModel(app)
        // A read notification yields "true" and an unread one an empty string, not "false".
        assertEquals("true", smart.getNotificationReadState(smart, "-N1", owner, app).last())
        assertEquals("", smart.getNotificationReadState(smart, "-N2", owner, app).last())
    }
}
