/*
 * Checks the survey and pledge pagers on the Dashboard: the order items appear in, the answers
 * written to the TestData store and the percentages shown afterwards. It also covers the
 * learn-more link and the share action. page() moves a pager to a position and returns that page
 * fragment's view, and after each answer the page is fetched again through page() so the check
 * sees it redrawn. Sharing needs Branch started and storage granted first, and the uploaded card
 * is found through EngagementData.uploaded(). endBranch runs after every test so no Branch session
 * carries into the next.
 */
package com.evmetor.fentarex.fragments

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.evmetor.fentarex.R
import com.evmetor.fentarex.TestData
import com.evmetor.fentarex.activities.DashboardActivity
import com.evmetor.fentarex.activities.WebViewRedirect
import com.evmetor.fentarex.adapter.CopeAnayliticsAdapter
import com.evmetor.fentarex.adapter.PopPledgeAdapter
import com.evmetor.fentarex.fragments.EngagementData.INST
import com.evmetor.fentarex.fragments.EngagementData.idle
import com.evmetor.fentarex.fragments.EngagementData.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SurveyAndPledgeTest {
    @After
    fun endBranch() = TestData.endBranch()

    private fun page(a: DashboardActivity, pager: Int, position: Int): View {
        val vp = a.findViewById<ViewPager>(pager)
        // Setting currentItem and idling lets the pager create the page; instantiateItem then
        // returns the fragment it already holds for that position, and requireView throws if the
        // page has no view.
        vp.currentItem = position; idle()
        return ((vp.adapter as FragmentStatePagerAdapter).instantiateItem(vp, position) as Fragment).requireView()
    }

    @Test
    fun surveysMergeNewestFirstTakeAnswersShowPercentagesAndShare() {
        val now = EngagementData.now
        val a = EngagementData.dashboard { me ->
            TestData.set("institutions/$INST/sentiment", mapOf(
                "-S1" to mapOf("text" to "Inst old", "timestamp" to now - 5000.5, "responses" to mapOf(me to "agree")),
                "-S2" to mapOf("text" to "Inst new", "timestamp" to now - 1000.5, "responses" to mapOf("o1" to "neutral"))))
            TestData.set("globalSurvey", mapOf(
                "-G1" to mapOf("text" to "Global old", "tag" to "Support", "learnMore" to "https://example.com/learn/a",
                    "learnMoreType" to "article", "timestamp" to now - 3000.5, "responses" to mapOf("o1" to "stronglyAgree", "o2" to "disagree")),
                "-G2" to mapOf("text" to "Global new", "tag" to "Sleep", "learnMore" to "https://example.com/b",
                    "learnMoreType" to "article", "timestamp" to now - 2000.5, "responses" to mapOf(me to "stronglyDisagree"))))
        }
        a.findViewById<View>(R.id.imgCopeSurveyIV).performClick(); idle()
        val adapter = a.findViewById<ViewPager>(R.id.view_pager).adapter as CopeAnayliticsAdapter
        // Institution and global surveys are merged newest first: 1000.5, 2000.5, 3000.5 and
        // 5000.5 seconds old.
        assertEquals(listOf("Inst new", "Global new", "Global old", "Inst old"), adapter.channelContent.map { it.text })
        // checkValue is "true" for the two surveys that already hold my response.
        assertEquals(listOf("false", "true", "false", "true"), adapter.channelContent.map { it.checkValue })

        // Answering -S2 with agree leaves o1's neutral and my agree, one of two each, so 50% and
        // 50%.
        page(a, R.id.view_pager, 0).findViewById<View>(R.id.ll_agree_cope).performClick(); idle()
        assertEquals("agree", TestData.get("institutions/$INST/sentiment/-S2/responses/${EngagementData.me}"))
        assertEquals(listOf("50%", "50%"), listOf(text(page(a, R.id.view_pager, 0), R.id.tv_natural), text(page(a, R.id.view_pager, 0), R.id.tv_agree)))

        // Position 2 is Global old, -G1.
        val global = page(a, R.id.view_pager, 2)
        global.findViewById<View>(R.id.ll_natural_cope).performClick(); idle()
        assertEquals("neutral", TestData.get("globalSurvey/-G1/responses/${EngagementData.me}"))
        // After my neutral, -G1 holds stronglyAgree, disagree and neutral, one of three each,
        // shown as 33%.
        assertEquals(listOf("0%", "33%", "33%", "0%", "33%"), listOf(R.id.tv_strongly_disagree, R.id.tv_disagree, R.id.tv_natural,
            R.id.tv_agree, R.id.tv_strolgly_agree).map { text(global, it) })
        // Learn more passes both the link and its learnMoreType to WebViewRedirect.
        global.findViewById<View>(R.id.tv_text_learnmore_q).performClick()
        val learnMore = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(WebViewRedirect::class.java.name, learnMore.component!!.className)
        assertEquals("https://example.com/learn/a", learnMore.getStringExtra("URL_TO_OPEN"))
        assertEquals("article", learnMore.getStringExtra("LINK_ACTUAL_TYPE"))

        // The card goes up to Storage; Branch, with no server, calls back with the long link and an error, and on an
        // error the code opens no share sheet.
        EngagementData.startBranch(a)
        EngagementData.grantStorage()
        // settle() gives the upload and the Branch callbacks time to post back to the main looper.
        global.findViewById<View>(R.id.iv_share).performClick(); EngagementData.settle()
        // Survey cards are uploaded under CopAnalytics, while the pledge test expects
        // PopAnalytics.
        assertEquals("CopAnalytics", EngagementData.uploaded().parentFile!!.name)
        assertTrue(EngagementData.uploaded().length() > 0)
        assertNull(EngagementData.sharedIntent())
    }

    @Test
    fun pledgesWriteYesNoNotSureAndShowPercentages() {
        val now = EngagementData.now
        val a = EngagementData.dashboard { me ->
            TestData.set("institutions/$INST/iCommit", mapOf("-P1" to mapOf("questionText" to "Inst pledge", "answerDescription" to "d1",
                "learnMore" to "", "timestamp" to now - 1000.5, "responses" to mapOf("o1" to 1, "o2" to 2))))
            TestData.set("admin/iCommit", mapOf(
                "-A1" to mapOf("questionText" to "Old pledge", "answerDescription" to "d2", "learnMore" to "", "timestamp" to now - 3000.5,
                    "responses" to mapOf(me to 1, "o1" to 2)),
                "-A2" to mapOf("questionText" to "New pledge", "answerDescription" to "d3", "learnMore" to "", "timestamp" to now - 2000.5,
                    "responses" to mapOf("o1" to 0)),
                "-A3" to mapOf("questionText" to "Newest pledge", "answerDescription" to "d4", "learnMore" to "", "timestamp" to now - 1500.5)))
        }
        // Opens the pledge screen through the activity's own method rather than a click.
        a.openIcommit(); idle()
        val adapter = a.findViewById<ViewPager>(R.id.view_pager_pledge).adapter as PopPledgeAdapter
        // Newest first across both sources: 1000.5, 1500.5, 2000.5 and 3000.5 seconds old.
        assertEquals(listOf("Inst pledge", "Newest pledge", "New pledge", "Old pledge"), adapter.channelContent.map { it.questionText })
        // Old pledge holds my 1 and o1's 2, so yes is one of two, 50.0%.
        assertEquals("50.0%", text(page(a, R.id.view_pager_pledge, 3), R.id.txYesr))

        fun answer(position: Int, option: Int): View {
            // The page's yes control opens the answer dialog, and the option picked there is what
            // gets written; the page is then fetched again.
            page(a, R.id.view_pager_pledge, position).findViewById<View>(R.id.llyYesq).performClick(); idle()
            ShadowDialog.getLatestDialog().findViewById<View>(option).performClick(); idle()
            return page(a, R.id.view_pager_pledge, position)
        }
        val inst = answer(0, R.id.llyNO)
        // Answers are read back as Long: no is 0, yes is 1 and not sure is 2.
        assertEquals(0L, TestData.get("institutions/$INST/iCommit/-P1/responses/${EngagementData.me}"))
        // -P1 now holds 1, 2 and my 0, one each of three, shown as 33.0%, so the whole-number part
        // is taken before one decimal is printed.
        assertEquals(listOf("33.0%", "33.0%", "33.0%"), listOf(R.id.txYesr, R.id.txNor, R.id.txNotSurer).map { text(inst, it) })
        answer(1, R.id.llyYes)
        // Position 1 is Newest pledge, -A3, which had no responses before this.
        assertEquals(1L, TestData.get("admin/iCommit/-A3/responses/${EngagementData.me}"))
        val global = answer(2, R.id.llyNotSure)
        assertEquals(2L, TestData.get("admin/iCommit/-A2/responses/${EngagementData.me}"))
        // -A2 holds o1's 0 and my 2, so no and not sure are each 50.0% and yes is 0.0%.
        assertEquals(listOf("0.0%", "50.0%", "50.0%"), listOf(R.id.txYesr, R.id.txNor, R.id.txNotSurer).map { text(global, it) })

        EngagementData.startBranch(a)
        EngagementData.grantStorage()
        global.findViewById<View>(R.id.iv_share_popledge).performClick(); EngagementData.settle()
        // As with the survey, the card is uploaded first, and the folder name tells the two share
        // paths apart.
        assertEquals("PopAnalytics", EngagementData.uploaded().parentFile!!.name)
        // As on the survey card, no chooser is started.
        assertNull(EngagementData.sharedIntent())
    }
}
