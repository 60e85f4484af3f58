/*
 * Drives the app's entry screens under Robolectric the way a user would. Each test builds an
 * activity, clicks its views and advances the main looper by the time the screen waits. It then
 * checks which activities were started and which store paths were written. Most tests begin with
 * TestData.reset(), because the store, FirebaseAuth's user and the started-intent queue are shared
 * across tests. Several tests reach a screen through EntryRulesTest's splash, redeem and dashboard
 * helpers instead of building it directly.
 */
package com.evmetor.fentarex

import android.app.NotificationManager
import android.content.Context
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.recyclerview.widget.RecyclerView
import com.evmetor.fentarex.activities.DashboardActivity
import com.evmetor.fentarex.activities.ExpiredActivity
import com.evmetor.fentarex.activities.LoginActivity
import com.evmetor.fentarex.activities.MentalFlowMoodActivity
import com.evmetor.fentarex.activities.ReferralCodeActivity
import com.evmetor.fentarex.activities.SplashActivity
import com.evmetor.fentarex.activities.SubscriptionActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.RemoteMessage
import com.sun.net.httpserver.HttpServer
import io.branch.referral.Branch
import org.json.JSONObject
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
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.time.Duration
import javax.imageio.ImageIO

/** The entry jobs, each run from the screen the app opens, as a user would. */
@RunWith(RobolectricTestRunner::class)
class EntryJobsTest {
    /**
     * A getter rather than a stored value, so each access returns the application Robolectric
     * created for the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = TestData.endBranch()

    @Test
    fun startSignedOutOpensThePaywall() {
        TestData.reset()
        // With the store reset and nobody signed in, the cold start must start exactly one screen,
        // the subscription screen, and leave the user null.
        val started = EntryRulesTest.splash()
        assertEquals(SubscriptionActivity::class.java.name, started.single().component!!.className)
        assertNull(FirebaseAuth.getInstance().currentUser)
    }

    @Test
    fun subscribeStaysUnpaidAndLeadsToRedeem() {
        TestData.reset()
        val sub = Robolectric.buildActivity(SubscriptionActivity::class.java).setup().get()
        TestData.idle()
        assertEquals("Try 14 days free, then \$4.99 a month", sub.findViewById<TextView>(R.id.txSubscription).text.toString())
        sub.findViewById<View>(R.id.buttonS).performClick()
        // Three seconds of looper time after tapping subscribe: the screen must still start
        // nothing, stay open and keep its layout visible, so the purchase stays unpaid.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(TestData.started().isEmpty())
        assertFalse(sub.isFinishing)
        assertEquals(View.VISIBLE, sub.findViewById<View>(R.id.llySubscription).visibility)
        for (id in listOf(R.id.privacyTVS, R.id.termsTVS, R.id.contactTVS)) sub.findViewById<View>(id).performClick()
        // Each link starts an intent whose data URI ends in privacy, terms or contact, in the
        // order clicked.
        assertEquals(listOf("privacy", "terms", "contact"), TestData.started().map { it.data!!.lastPathSegment })
        sub.findViewById<View>(R.id.llCoupon).performClick()
        // The list holds only the coupon's intent, so the test relies on started() returning only
        // intents not read by the call before.
        assertEquals(ReferralCodeActivity::class.java.name, TestData.started().single().component!!.className)
    }

    @Test
    fun redeemSignsInAndWritesTheUser() {
        TestData.reset()
        val started = EntryRulesTest.redeem("SAMPLE2024")
        assertEquals(MentalFlowMoodActivity::class.java.name, started.single().component!!.className)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // The redeemed user's record sits under users/<uid>/details and names the institution, the
        // uid and a non-empty fcmToken; the institution gets a timestamp under its own users list.
        val details = TestData.get("users/$uid/details") as Map<*, *>
        assertEquals("-Nfx0SampleInstitute", details["institution"])
        assertEquals(uid, details["uid"])
        assertTrue((details["fcmToken"] as String).isNotEmpty())
        assertNotNull(TestData.get("institutions/-Nfx0SampleInstitute/users/$uid/timestamp"))
    }

    @Test
    fun moodTileSavesTheMoodAndOpensTheDashboard() {
        TestData.reset()
        val uid = TestData.signIn()
        val mood = Robolectric.buildActivity(MentalFlowMoodActivity::class.java).setup().get()
        mood.findViewById<View>(R.id.llyStress).performClick()
        // 300 ms of looper time covers the wait before the mood screen starts the Dashboard and
        // finishes.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals("Stress", TestData.get("users/$uid/attributes/selected"))
        assertEquals(DashboardActivity::class.java.name, TestData.started().single().component!!.className)
        assertTrue(mood.isFinishing)
        // Two quick taps: the first tile is saved and one Dashboard opens.
        val again = Robolectric.buildActivity(MentalFlowMoodActivity::class.java).setup().get()
        again.findViewById<View>(R.id.llyFatiguing).performClick()
        again.findViewById<View>(R.id.llyStress).performClick()
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300))
        // The saved label is "Fatigue", a text that differs from the tile's id, and the later
        // Stress tap neither overwrites it nor starts a second Dashboard.
        assertEquals("Fatigue", TestData.get("users/$uid/attributes/selected"))
        assertEquals(1, TestData.started().size)
    }

    @Test
    fun firstDashboardAfterRedeemWritesUnderTheMembersInstitution() {
        val inst = "-Nfx0SampleInstitute"
        TestData.reset()
        // Before redeeming, admin/iCommit is removed and one feedback question is stored with a
        // timestamp in seconds plus 0.5, so it is a fractional Double rather than a Long.
        TestData.set("admin/iCommit", null)
        TestData.set("institutions/$inst/copeFeedback/-Fb1", mapOf("questionText" to "How is the library?",
            "timestamp" to System.currentTimeMillis() / 1000 + 0.5))
        EntryRulesTest.redeem("SAMPLE2024")
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        Robolectric.buildActivity(MentalFlowMoodActivity::class.java).setup().get().findViewById<View>(R.id.llyStress).performClick()
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300))
        // The Dashboard is built from the intent the mood screen started, so it receives that
        // intent's extras.
        Robolectric.buildActivity(DashboardActivity::class.java, TestData.started().single()).setup()
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3))
        // After three seconds the latest dialog has a letsGoBtn; one second after tapping it, the
        // latest dialog is the feedback form.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.letsGoBtn).performClick()
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        val feedback = ShadowDialog.getLatestDialog()
        feedback.findViewById<EditText>(R.id.edtFeedback).setText("Quieter rooms")
        feedback.findViewById<View>(R.id.feedbackSubmit).performClick()
        TestData.idle()
        // The answer is stored under the question, keyed by uid. The institution gets exactly one
        // allCheckins entry, and nothing lands directly under institutions without an institution
        // id.
        assertEquals("Quieter rooms", TestData.get("institutions/$inst/copeFeedback/-Fb1/responses/$uid"))
        assertEquals(1, (TestData.get("institutions/$inst/allCheckins") as Map<*, *>).size)
        assertNull(TestData.get("institutions/allCheckins"))
        assertNull(TestData.get("institutions/copeFeedback"))
    }

    @Test
    fun firstDashboardAfterAnInviteLinkListsTheInstitutionsNotifications() {
        val inst = "-Nfx0SampleInstitute"
        TestData.reset()
        // One pledge notification, timestamped 60.5 seconds before now in seconds, is stored under
        // the institution before the start.
        TestData.set("institutions/$inst/iCommitNotifications", mapOf("-N1" to mapOf("questionType" to "iCommit", "type" to "iCommit",
            "questionUid" to "-P1", "text" to "Library pledge", "timestamp" to System.currentTimeMillis() / 1000 - 60.5)))
        // The institution's invite link, as Branch's server answers it
        val invite = TestData.branchServer(JSONObject().put("type", "user").put("institutionUID", inst).toString())
        // The invite link alone places the user in the institution, so the start goes straight to
        // the mood screen with no redeem code.
        val mood = EntryRulesTest.splash(server = invite).single()
        assertEquals(MentalFlowMoodActivity::class.java.name, mood.component!!.className)
        Robolectric.buildActivity(MentalFlowMoodActivity::class.java, mood).setup().get().findViewById<View>(R.id.llyStress).performClick()
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300))
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, TestData.started().single()).setup().get()
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.letsGoBtn).performClick()
        dashboard.findViewById<View>(R.id.notificationBtn).performClick()
        TestData.idle()
        val list = dashboard.findViewById<RecyclerView>(R.id.notificationRecyclerView)
        // Each row is created and bound through the adapter directly, one holder per position with
        // view type 0, instead of being read from a laid-out list.
        val rows = (0 until list.adapter!!.itemCount).map { list.adapter!!.createViewHolder(list, 0).also { h -> list.adapter!!.bindViewHolder(h, it) } }
        assertEquals(listOf("Library pledge"), rows.map { it.itemView.findViewById<TextView>(R.id.messageTV).text.toString() })
    }

    @Test
    fun dashboardOfADisabledInstitutionEndsInExpired() {
        // An institution with enabled false ends in ExpiredActivity and signs the user out.
        val started = EntryRulesTest.dashboard(enabled = false, expirationDate = 2000000000L)
        assertEquals(ExpiredActivity::class.java.name, started.single().component!!.className)
        assertNull(FirebaseAuth.getInstance().currentUser)
        val expired = Robolectric.buildActivity(ExpiredActivity::class.java).setup().get()
        expired.findViewById<View>(R.id.closeExpiredBtn).performClick()
        assertTrue(expired.isFinishing)
    }

    @Test
    fun loginFlipsBackgroundsAndOpensItsPages() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Robolectric's window manager never reports the window shown, which ViewFlipper waits for
        login.window.decorView.dispatchWindowVisibilityChanged(View.VISIBLE)
        val flipper = login.findViewById<ViewFlipper>(R.id.bgViewFlipper)
        // Each four seconds of looper time advance the flipper by one child: 0 to 1, then 1 to 2.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(1, flipper.displayedChild)
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(2, flipper.displayedChild)
        for (id in listOf(R.id.privacyTV, R.id.termsTV, R.id.contactTV)) login.findViewById<View>(id).performClick()
        assertEquals(listOf("privacy", "terms", "contact"), TestData.started().map { it.data!!.lastPathSegment })
    }

    @Test
    fun pushPostsANotificationThatOpensSplash() {
        val png = ByteArrayOutputStream().also {
            // A 4×4 RGB PNG is encoded in memory. A local JDK HttpServer serves it on a port the
            // system picks, because port 0 was requested.
            ImageIO.write(java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", it)
        }.toByteArray()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/img.png") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { b -> b.write(png) } }
        server.start()
        try {
            val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
            // onMessageReceived is called directly, with data fields body and mediaUrl pointing at
            // the local image.
            service.onMessageReceived(RemoteMessage.Builder("app@fcm").addData("body", "Time for a break")
                .addData("mediaUrl", "http://127.0.0.1:${server.address.port}/img.png").build())
        } finally {
            // The server stops in finally even if the service throws; bigPicture is checked
            // afterwards, so the image fetch must finish inside onMessageReceived.
            server.stop(0)
        }
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("Time for a break", shadowOf(notification).contentText)
        assertNotNull(shadowOf(notification).bigPicture)
        // Tapping the notification must open SplashActivity through an activity PendingIntent.
        val opens = shadowOf(notification.contentIntent)
        assertTrue(opens.isActivityIntent)
        assertEquals(SplashActivity::class.java.name, opens.savedIntent.component!!.className)
    }

    @Test
    fun applicationSetsUpBranchBeforeTheFirstScreen() {
        // Robolectric creates the manifest's application class, so Branch must be set up by the
        // time any test body runs.
        assertTrue(app is FentarexApplication)
        assertNotNull(Branch.getInstance())
    }
}
