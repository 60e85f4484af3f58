package com.evmetor.fentarex.fragments

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.evmetor.fentarex.TestData
import com.evmetor.fentarex.activities.DashboardActivity
import com.evmetor.fentarex.util.SharedPrefs
import io.branch.referral.Branch
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/** A signed-in member of the sample institution on the Dashboard, for the score, survey, pledge, times, progress and notification screens. */
object EngagementData {
    const val INST = "-Nfx0SampleInstitute"
    val now = System.currentTimeMillis() / 1000.0
    lateinit var me: String

    /** yyyy-MM-dd of n days ago, the key of the day logs and check-ins. */
    fun day(daysAgo: Int): String = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis() - daysAgo * 86400000L))

    /**
     * Loads the sample, signs in a member of the institution, lets [seed] write the data, and opens the Dashboard
     * with the extras the app passes.
     */
    fun dashboard(seed: (String) -> Unit = {}): DashboardActivity {
        TestData.reset()
        me = TestData.signIn()
        TestData.set("users/$me", mapOf("details" to mapOf("uid" to me, "fcmToken" to "token", "mood" to "", "institution" to INST)))
        TestData.set("institutions/$INST/users/$me", mapOf("timestamp" to 1717000000.5))
        SharedPrefs.setSharedPreferenceString(RuntimeEnvironment.getApplication(), "Institutional_id", INST)
        seed(me)
        val intent = Intent(RuntimeEnvironment.getApplication(), DashboardActivity::class.java)
            .putExtra("IS_COMING_FROM_LOGIN", false).putExtra("reditrectionValue", "").putExtra("redirectionType", "")
        val activity = Robolectric.buildActivity(DashboardActivity::class.java, intent).setup().get()
        idle(5)
        return activity
    }

    fun idle(seconds: Long = 3) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Lets background work (AsyncTask, Branch) post back while the main looper runs. */
    fun settle() = repeat(6) { idle(1); Thread.sleep(300) }

    fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()

    fun grantStorage() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        android.Manifest.permission.INTERNET, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
        android.Manifest.permission.READ_EXTERNAL_STORAGE)

    /** The device's media store, which Robolectric lacks: images the app inserts are written into these. */
    fun mediaStore(): List<ByteArrayOutputStream> = (1..3).map { i ->
        ByteArrayOutputStream().also {
            shadowOf(RuntimeEnvironment.getApplication().contentResolver)
                .registerOutputStream(Uri.parse("content://media/external/images/media/$i"), it)
        }
    }

    /** The intent inside the next chooser the app started, or null. */
    fun sharedIntent(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        ?.getParcelableExtra(Intent.EXTRA_INTENT)

    /** Branch afresh for this application, its session started as the splash screen starts it. */
    fun startBranch(activity: DashboardActivity) {
        TestData.endBranch()
        Branch.getAutoInstance(RuntimeEnvironment.getApplication()).initSession({ _, _ -> }, null, activity)
        settle()
    }

    /** The file the Storage stand-in keeps for the card the app last uploaded (the download URL it logs). */
    fun uploaded(): File = File(Uri.parse(ShadowLog.getLogsForTag("Checkli").last().msg.removePrefix("success")).path!!)
}
