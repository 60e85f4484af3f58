/*
 * Tests the rules the entry flows rest on: how a redeem code is matched, how the institution's
 * expiry is compared with now, where a cold start routes and which viewer push_data opens. The
 * companion's helpers are also used by EntryJobsTest. splash runs a cold start, redeem submits a
 * code, and dashboard makes a redeemed member with a chosen enabled flag and expiry, then opens
 * DashboardActivity. Each helper returns the intents its screen started.
 */
package com.evmetor.fentarex

import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.EditText
import com.evmetor.fentarex.activities.DashboardActivity
import com.evmetor.fentarex.activities.ExpiredActivity
import com.evmetor.fentarex.activities.InstitutionCheckinActivity
import com.evmetor.fentarex.activities.ReferralCodeActivity
import com.evmetor.fentarex.activities.SplashActivity
import com.evmetor.fentarex.activities.SubscriptionActivity
import com.evmetor.fentarex.activities.WebViewICommitActivity
import com.evmetor.fentarex.activities.WebViewRedirect
import com.evmetor.fentarex.activities.WebViewRedirect2
import com.google.firebase.auth.FirebaseAuth
import io.branch.referral.Branch
import io.branch.referral.network.BranchRemoteInterface
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The rules the entry jobs rest on: start routing, the redeem code match, the institution expiry check. */
@RunWith(RobolectricTestRunner::class)
class EntryRulesTest {
    companion object {
        /**
         * The institution the sample code SAMPLE2024 redeems into in these tests.
         */
        const val INSTITUTION = "-Nfx0SampleInstitute"

        /** A cold start of SplashActivity (Branch, offline, answers from its own thread); what it started, oldest first. */
        fun splash(intent: Intent = Intent(Intent.ACTION_MAIN), server: BranchRemoteInterface? = null): List<Intent> {
            TestData.endBranch()
            // A fresh Branch instance is fetched after ending the previous one; when a server is
            // given it replaces Branch's remote interface, so link data comes from the test.
            Branch.getAutoInstance(RuntimeEnvironment.getApplication()).also { b -> server?.let { b.setBranchRemoteInterface(it) } }
            val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
            val started = ArrayList<Intent>()
            // Each step advances the looper 250 ms, then sleeps 50 ms of real time so Branch's own
            // thread can answer. The loop stops once 8 steps have passed and something has
            // started, or after 400 steps.
            for (step in 1..400) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250))
                started += TestData.started()
                if (step >= 8 && started.isNotEmpty()) break
                Thread.sleep(50)
            }
            // The splash is taken through pause, stop and destroy before returning, so it does not
            // stay running into the next call.
            splash.pause().stop().destroy()
            return started
        }

        /** Types the code on the redeem screen and submits it; what the screen started. */
        fun redeem(code: String): List<Intent> {
            val screen = Robolectric.buildActivity(ReferralCodeActivity::class.java).setup().get()
            TestData.idle()
            screen.findViewById<EditText>(R.id.edCoupon).setText(code)
            screen.findViewById<View>(R.id.txSubmit).performClick()
            TestData.idle()
            return TestData.started()
        }

        /** A member redeems the sample code and opens the Dashboard, as the mood screen does. */
        fun dashboard(enabled: Any, expirationDate: Long): List<Intent> {
            TestData.reset()
            redeem("SAMPLE2024")
            TestData.set("institutions/$INSTITUTION/enabled", enabled)
            TestData.set("institutions/$INSTITUTION/details/expirationDate", expirationDate)
            // These are the extras the mood screen passes; the key reditrectionValue is spelled as
            // the screen reads it.
            Robolectric.buildActivity(DashboardActivity::class.java, Intent().putExtra("IS_COMING_FROM_LOGIN", true)
                .putExtra("reditrectionValue", "").putExtra("redirectionType", "")).setup()
            TestData.idle()
            return TestData.started()
        }
    }

    @After
    fun tearDown() = TestData.endBranch()

    private fun List<Intent>.names() = map { it.component!!.className.substringAfterLast('.') }

    @Test
    fun redeemCodeMustMatchExactlyAfterTrimming() {
        TestData.reset()
        TestData.set("institutions/-Nfx1Other/redeemCode", "OTHER1")
        // Empty and blank codes get "Please enter the code"; a wrong code, the lowercase form and
        // a prefix get "Invalid code". Every case starts nothing and leaves nobody signed in.
        for ((code, message) in listOf("" to "Please enter the code", "   " to "Please enter the code",
                "WRONG" to "Invalid code", "sample2024" to "Invalid code", "SAMPLE20" to "Invalid code")) {
            assertEquals(code, emptyList<Intent>(), redeem(code))
            assertEquals(code, message, ShadowToast.getTextOfLatestToast())
            assertNull(FirebaseAuth.getInstance().currentUser)
        }
        // Surrounding spaces are trimmed, so " OTHER1 " matches the other institution's code and
        // the user joins -Nfx1Other only.
        assertEquals(listOf("MentalFlowMoodActivity"), redeem(" OTHER1 ").names())
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        assertEquals("-Nfx1Other", TestData.get("users/$uid/details/institution"))
        assertNotNull(TestData.get("institutions/-Nfx1Other/users/$uid"))
        assertNull(TestData.get("institutions/$INSTITUTION/users/$uid"))
        // With no institution at all, the code is refused and the spinner goes.
        TestData.reset("{}")
        ShadowToast.reset()
        assertEquals(emptyList<Intent>(), redeem("SAMPLE2024"))
        assertEquals("Invalid code", ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun expiryComparesTheExpirationDateWithNow() {
        // now is in seconds, the same unit as expirationDate.
        val now = System.currentTimeMillis() / 1000
        // An enabled institution an hour from expiry starts nothing and keeps the user; the String
        // "true" works the same.
        assertEquals(emptyList<String>(), dashboard(true, now + 3600).names())
        assertNotNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(emptyList<String>(), dashboard("true", now + 3600).names())
        // An expiry one minute past, or the String "false", leads to ExpiredActivity.
        assertEquals(listOf("ExpiredActivity"), dashboard(true, now - 60).names())
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(listOf("ExpiredActivity"), dashboard("false", now + 3600).names())
    }

    @Test
    fun startRoutesByInstitutionAndKeepsThePaywall() {
        // signed in, but not through a code or a link: the subscription check answers unpaid
        TestData.reset()
        // A user signed in without a code or link is sent to the paywall and signed out. After a
        // redeem, the start goes to the Dashboard; disabling the institution then sends it to
        // InstitutionCheckinActivity.
        TestData.signIn()
        assertEquals(listOf("SubscriptionActivity"), splash().names())
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(emptyList<String>(), dashboard(true, 2000000000L).names())
        assertEquals(listOf("DashboardActivity"), splash().names())
        TestData.set("institutions/$INSTITUTION/enabled", false)
        assertEquals(listOf("InstitutionCheckinActivity"), splash().names())
    }

    @Test
    fun pushDataOpensTheViewerOfItsType() {
        dashboard(true, 2000000000L)
        // last() takes the newest intent, the viewer opened for the push payload.
        fun open(json: String) = splash(Intent(Intent.ACTION_MAIN).putExtra("push_data", json)).last()
        val audio = open("""{"type":"copeAudio","link":"https://media.example/a.mp3"}""")
        assertEquals(WebViewRedirect::class.java.name, audio.component!!.className)
        assertEquals("Audio", audio.getStringExtra("VIDEO_OR_NOT"))
        assertEquals("https://media.example/a.mp3", audio.getStringExtra("URL_TO_OPEN"))
        val video = open("""{"type":"copeTalkLink","link":"https://media.example/t.mp4"}""")
        assertEquals(WebViewRedirect::class.java.name, video.component!!.className)
        assertEquals("Video", video.getStringExtra("VIDEO_OR_NOT"))
        val pledge = open("""{"type":"iCommit","link":"x","uid":"-Pledge1","isInstCommit":"true"}""")
        assertEquals(WebViewICommitActivity::class.java.name, pledge.component!!.className)
        assertEquals("-Pledge1", pledge.getStringExtra("PLEDGE_UID"))
        // Both survey types open WebViewRedirect2. INST_ID comes from the member's institution
        // rather than the JSON, and surveyId arrives as ANALYTICS_ID.
        for (type in listOf("copeSurvey", "SurveyResults")) {
            val survey = open("""{"type":"$type","link":"x","surveyId":"-Survey1"}""")
            assertEquals(WebViewRedirect2::class.java.name, survey.component!!.className)
            assertEquals(INSTITUTION, survey.getStringExtra("INST_ID"))
            assertEquals("-Survey1", survey.getStringExtra("ANALYTICS_ID"))
        }
    }
}
