/*
 * Drives DashboardActivity under Robolectric against the local database. Each test calls open(),
 * which clears the sample data, signs in a fresh anonymous user and writes that user's details and
 * any seed. It then stores the institution and first-launch prefs and builds the activity with the
 * login extras. Assertions read the screen through texts(), the showing dialog, the fragment in
 * contentLayout and the queue of started activities, and read database writes back with
 * TestData.get. Every tap or broadcast is followed by idling the main looper, because the app's
 * listeners and delayed prompts only run then. A test may call open() again, after which c, a and
 * uid all refer to the new activity and user.
 */
package com.evmetor.fentarex.activities

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.evmetor.fentarex.R
import com.evmetor.fentarex.TestData
import com.evmetor.fentarex.fragments.ChannelContentFragment
import com.evmetor.fentarex.fragments.ContentDetailFragment
import com.evmetor.fentarex.fragments.CopeMediaFragment
import com.evmetor.fentarex.fragments.CopeScoreFragment
import com.evmetor.fentarex.fragments.CopeTimesFragment
import com.evmetor.fentarex.fragments.ExploreFragment
import com.evmetor.fentarex.fragments.PopAudioFragmentNew
import com.evmetor.fentarex.fragments.MyProgress
import com.evmetor.fentarex.fragments.SavedContentFragment
import com.evmetor.fentarex.fragments.TopContentPagerFragment
import com.evmetor.fentarex.fragments.copeTalks.CopeTalksFragment
import com.evmetor.fentarex.fragments.popAnaylitics.PopAnalyticsFragment
import com.evmetor.fentarex.model.Channel
import com.evmetor.fentarex.util.CommonFunctions
import com.evmetor.fentarex.util.SharedPrefs
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.iid.FirebaseInstanceId
import com.suke.widget.SwitchButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar

/** The Dashboard hub, its launch prompts, drawer items, Explore, About and Settings. */
@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    /**
     * Key of the sample institution; open() writes it both into the user's details and into the
     * Institutional_id pref unless a test passes another.
     */
    private val inst = "-Nfx0SampleInstitute"
    private val app get() = RuntimeEnvironment.getApplication()
    private val uid get() = FirebaseAuth.getInstance().currentUser!!.uid
    /**
     * Computed once per test instance. The extra half second makes every seeded time non-whole, so
     * it is stored and read back as a Double; the whole-number case is seeded apart with toLong().
     */
    private val now = System.currentTimeMillis() / 1000 + 0.5 // times in fractional seconds, as the app's readers expect
    /**
     * Both are replaced on each open(), so a test that opens twice acts only on the latest
     * activity and its controller.
     */
    private lateinit var c: org.robolectric.android.controller.ActivityController<DashboardActivity>
    private lateinit var a: DashboardActivity

    /**
     * A signed-in member of the sample institution (users/<uid> as the redeem screen writes it, the
     * Institutional_id the Dashboard stores from it) opens the Dashboard as SplashActivity does.
     */
    private fun open(firstLaunch: Boolean = false, fromLogin: Boolean = true, institution: String = inst, seed: () -> Unit = {}): DashboardActivity {
        ShadowDialog.reset() // only this screen's dialogs count
        ShadowPausedAsyncTask.overrideExecutor { it.run() } // the share tasks' background step, run in place
        // reset() signs out before signIn(), so each open() gets a new anonymous uid, and the uid
        // getter follows it because it reads the current user on every use.
        TestData.reset()
        TestData.signIn()
        // Written before seed() runs, so a seed may overwrite any of these fields, as the settings
        // test does by emptying fcmToken.
        TestData.set("users/$uid/details", mapOf("fcmToken" to "token-1", "uid" to uid, "mood" to "", "institution" to institution))
        seed()
        // Set after seeding and before the activity is built; the launch-prompt test passes an
        // empty institution here to get a user without one.
        SharedPrefs.setSharedPreferenceString(app, "Institutional_id", institution)
        SharedPrefs.setSharedPreferenceBoolean(app, "IS_FIRST_LAUNCH", firstLaunch)
        // IS_COMING_FROM_LOGIN decides whether the trivia question may still be offered when
        // nothing else is pending; the back-press check expects it false on the Dashboard started
        // from About.
        val intent = Intent(app, DashboardActivity::class.java).putExtra("IS_COMING_FROM_LOGIN", fromLogin)
            .putExtra("reditrectionValue", "").putExtra("redirectionType", "")
        // setup() takes the activity through create, start, resume and visible; idling three
        // seconds afterwards lets the database listeners answer and any delayed launch prompt
        // show.
        c = Robolectric.buildActivity(DashboardActivity::class.java, intent).setup()
        a = c.get()
        idle(3)
        return a
    }

    /**
     * Advances the paused main looper's clock by the given seconds and runs everything that falls
     * due in that span, unlike TestData.idle, which only runs what is already due.
     */
    private fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    /**
     * Collects the text of every TextView depth first in child order, buttons and edit fields
     * included since they are TextViews, so list positions in the assertions follow the layout
     * order; other views add nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> listOf()
    }
    /**
     * Only the most recent dialog counts, and only while it shows: once it is dismissed this gives
     * null even if an older dialog is still open.
     */
    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    /**
     * Empty when no dialog shows, so firstOrNull() on it yields null in the launch-prompt test.
     */
    private fun dialogTexts() = dialog()?.let { texts(it.window!!.decorView) } ?: listOf()
    private fun tapInDialog(id: Int) { dialog()!!.findViewById<View>(id).performClick(); idle() }
    private fun tap(id: Int) { a.findViewById<View>(id).performClick(); idle() }
    /**
     * The fragment in contentLayout is the screen the hub currently shows; drawer rows and Explore
     * tiles replace it there.
     */
    private fun fragment(): Fragment? = a.supportFragmentManager.findFragmentById(R.id.contentLayout)
    /**
     * Each call removes one intent from the application's queue of started activities, the most
     * recent first, and gives null once it is empty, so each tap's check must consume its intent.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity
    private fun text(id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * Dismisses every dialog shown since open() reset the record, so a test can reach the hub
     * without answering the launch prompts.
     */
    private fun dismissPrompts() = ShadowDialog.getShownDialogs().forEach { it.dismiss() }

    @Test
    fun hubShowsChannelsInstitutionAndCountsCheckinsAndTime() {
        open()
        // Each channel row holds two TextViews, the name and an empty one, so the names alternate
        // with blanks.
        assertEquals(listOf("Riverside News", "", "Sleep", "", "Stress", "", "CopeCasts", "", "CopeTalks", "", "FlowCasts", ""),
            texts(a.findViewById(R.id.channelsLayout)))
        // The horizontal menu lists the first four channels and then Explore, which is also the
        // fragment shown at start.
        assertEquals(listOf("Riverside News", "Sleep", "Stress", "CopeCasts", "Explore"), texts(a.findViewById(R.id.horizontalMenuLayout)))
        assertTrue(fragment() is ExploreFragment)
        assertEquals("Riverside College", text(R.id.textNameTV))
        // Opening once records one check-in for today: allCheckins has a single day key, and that
        // day's totalCheckins is 1 in the global, institution and user copies.
        val day = TestData.get("allCheckins") as Map<*, *>
        assertEquals(1, day.size)
        for (path in listOf("allCheckins", "institutions/$inst/allCheckins", "users/$uid/allCheckins"))
            assertEquals(1L, (TestData.get("$path/${day.keys.first()}") as Map<*, *>)["totalCheckins"])

        tap(R.id.searchIV)
        assertEquals(SearchMainActivityP::class.java.name, started()!!.component!!.className)
        (a.findViewById<LinearLayout>(R.id.horizontalMenuLayout)).getChildAt(1).performClick(); idle()
        assertEquals("Sleep", (fragment() as TopContentPagerFragment).arguments!!.getParcelable<Channel>("CHANNEL")!!.name)
        // Child 2 of the channel list is Stress, which opens as a ChannelContentFragment headed
        // with the channel's name.
        a.findViewById<LinearLayout>(R.id.channelsLayout).getChildAt(2).performClick(); idle()
        assertTrue(fragment() is ChannelContentFragment)
        assertEquals("Stress", text(R.id.menuHeadingTV))

        // 90 s on a new day: the day's first write holds those seconds and one write, for everyone and for the user.
        a.getSharedPreferences("pref", 0).edit().putLong("poptimes", System.currentTimeMillis() - 90000).commit()
        // The time since poptimes is written during pause and stop; idling afterwards lets the
        // writes reach the database before they are read back, each checked within half a second
        // of 90.
        c.pause().stop()
        idle()
        // The log is keyed by the content type id and by the same day key the check-in used.
        val log = TestData.get("allLogs/contentTypes/A720F1D6-8CFE-4E62-A990-6F583EB66186/${day.keys.first()}") as Map<*, *>
        assertEquals(90.0, (log["totalSeconds"] as Number).toDouble(), 0.5)
        assertEquals(1L, log["totalWrites"])
        assertEquals(90.0, (TestData.get("users/$uid/logs/contentTypes/A720F1D6-8CFE-4E62-A990-6F583EB66186/${day.keys.first()}") as Number).toDouble(), 0.5)
        assertEquals(90.0, (TestData.get("institutions/$inst/users/$uid/timestamp") as Number).toDouble(), 0.5)

        // A second open with first launch on and an expirationDate one second in the past leads to
        // ExpiredActivity and the Dashboard finishing.
        open(firstLaunch = true) { TestData.set("institutions/$inst/details/expirationDate", System.currentTimeMillis() / 1000 - 1) }
        assertEquals(ExpiredActivity::class.java.name, started()!!.component!!.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun firstLaunchWelcomeThenPledgeWritesAnswerAndSharesResultCard() {
        open(firstLaunch = true)
        assertEquals("Welcome!", dialogTexts().first())
        // letsGo clears IS_FIRST_LAUNCH and moves on to the pledge statement from the sample
        // admin/iCommit data.
        tapInDialog(R.id.letsGoBtn)
        assertFalse(SharedPrefs.getSharedPreferenceBoolean(app, "IS_FIRST_LAUNCH", true))
        assertEquals("I will take a screen-free hour before bed this week.", dialogTexts().first())
        // Yes is stored as 1 under the uid; as the only response it shows as 100.0%, with No and
        // Not sure at 0.0%.
        tapInDialog(R.id.llyYes)
        assertEquals(1L, TestData.get("admin/iCommit/-Nfx6PledgeQuestion1/responses/$uid"))
        assertEquals(listOf("Yes", "100.0%", "No", "0.0%", "Not sure", "0.0%"), dialogTexts().drop(2).take(6))
        tapInDialog(R.id.iv_share_popledger)
        // The share tap asks for storage; answering request 111 with both permissions granted lets
        // the card be written and shared, and the chooser's inner EXTRA_INTENT is an ACTION_SEND
        // with a content URI.
        a.onRequestPermissionsResult(111, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        idle()
        val share = started()!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("content", share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.scheme)
    }

    @Test
    fun feedbackPromptRefusesEmptyTextThenWritesTrimmedAnswer() {
        open { TestData.set("institutions/$inst/copeFeedback/-Fb1", mapOf("questionText" to "How is the library?", "timestamp" to now)) }
        val feedback = dialog()!!
        assertEquals("How is the library?", dialogTexts().first())
        // Whitespace alone is refused: an alert shows over the feedback dialog, which stays open,
        // and no responses node is written.
        feedback.findViewById<EditText>(R.id.edtFeedback).setText("   ")
        tapInDialog(R.id.feedbackSubmit)
        assertEquals(listOf("Alert", "Please enter your response to continue.", "Ok"), dialogTexts())
        assertTrue(feedback.isShowing)
        assertNull(TestData.get("institutions/$inst/copeFeedback/-Fb1/responses"))
        // dialog() now returns the alert; dismissing it leaves the feedback dialog, kept in
        // feedback, ready for a second try.
        dialog()!!.dismiss()
        feedback.findViewById<EditText>(R.id.edtFeedback).setText(" Quieter rooms ")
        // Clicked directly: after the alert, the latest dialog is the dismissed alert, so dialog()
        // would give null and tapInDialog would fail.
        feedback.findViewById<View>(R.id.feedbackSubmit).performClick(); idle()
        // Surrounding spaces are removed before the answer is stored under the uid.
        assertEquals("Quieter rooms", TestData.get("institutions/$inst/copeFeedback/-Fb1/responses/$uid"))
        assertEquals("Thank you!", dialogTexts().first())
    }

    @Test
    fun sentimentAnswerShowsPercentagesSharesCardThenSavesTodaysMoodKeepingTheUsersRecords() {
        // The existing attributes and readNotifications must survive the mood save; removing
        // admin/iCommit takes the pledge away so the sentiment prompt comes first.
        open {
            TestData.set("users/$uid/attributes/selected", "Stress")
            TestData.set("users/$uid/readNotifications/-N1", "-N1")
            TestData.set("admin/iCommit", null)
            TestData.set("institutions/$inst/sentiment/-S1", mapOf("text" to "I feel I belong here.", "timestamp" to now,
                "responses" to mapOf("a" to "agree", "b" to "disagree", "c" to "stronglyAgree")))
        }
        assertEquals("I feel I belong here.", dialogTexts().first())
        tapInDialog(R.id.ll_agree)
        assertEquals("agree", TestData.get("institutions/$inst/sentiment/-S1/responses/$uid"))
        // The three seeded answers plus this agree make four: agree 2 of 4 shows 50%, disagree and
        // stronglyAgree 1 each show 25%, and the two other options 0%.
        assertEquals(listOf("0%", "25%", "0%", "50%", "25%"), dialogTexts().filter { it.endsWith("%") })
        tapInDialog(R.id.iv_share)
        a.onRequestPermissionsResult(111, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        idle()
        // Other intents may be queued ahead of the chooser, so the whole queue is drained looking
        // for it.
        assertTrue(generateSequence { started() }.any { it.action == Intent.ACTION_CHOOSER })
        tapInDialog(R.id.done_button_after_result)
        assertEquals("How are you feeling today?", dialogTexts().first())
        tapInDialog(R.id.sadMoodLayout)
        val cal = Calendar.getInstance()
        // Calendar.MONTH counts from 0, so the day key is built the same way here; the user node
        // gains only moods beside the check-in and details written at open.
        assertEquals(mapOf("${cal.get(Calendar.YEAR)}-${cal.get(Calendar.MONTH)}-${cal.get(Calendar.DAY_OF_MONTH)}" to "Sad"), TestData.get("users/$uid/moods"))
        assertEquals(listOf("allCheckins", "attributes", "details", "moods", "readNotifications"),
            (TestData.get("users/$uid") as Map<*, *>).keys.map { it.toString() }.sorted())
    }

    @Test
    fun triviaThenQuizPromptsWriteAnswersAndShowResult() {
        // With no pledge, and no feedback or sentiment pending, the trivia question is the launch
        // prompt.
        open { TestData.set("admin/iCommit", null) }
        assertEquals("Does a short walk help you feel calmer?", dialogTexts().first())
        tapInDialog(R.id.yesButton)
        assertEquals(1L, TestData.get("admin/trivia/-Nfx5TriviaQuestion1/responses/$uid"))
        assertEquals(listOf("Correct", "Does a short walk help you feel calmer?"), dialogTexts().take(2))

        // Once the trivia is answered, the next open offers the quiz instead; its answer is stored
        // as the chosen option's text.
        open { TestData.set("admin/iCommit", null); TestData.set("admin/trivia/-Nfx5TriviaQuestion1/responses/$uid", 1) }
        assertEquals(listOf("How many hours of sleep do most adults need?", "4 to 5", "7 to 9", "10 to 12"), dialogTexts().take(4))
        tapInDialog(R.id.tv_option_first)
        assertEquals("4 to 5", TestData.get("copeQuiz/quiz/-Nfx9QuizQuestion001/responses/$uid"))
        assertEquals(listOf("Incorrect", "How many hours of sleep do most adults need?"), dialogTexts().take(2))
    }

    @Test
    fun drawerRowsOpenTheirScreensAndHeaderActsOnTheOpenArticle() {
        open()
        dismissPrompts()
        // Each of these drawer rows replaces the content fragment; the loop checks the fragment
        // class after every tap.
        for ((row, screen) in listOf(R.id.topContentLayout to ExploreFragment::class.java, R.id.copeScoreLayout to CopeScoreFragment::class.java,
                R.id.savedLibraryLayout to SavedContentFragment::class.java, R.id.settingLayout to SettingFragment::class.java,
                R.id.copetimesLayout to CopeTimesFragment::class.java)) {
            tap(row)
            assertEquals(screen, fragment()!!.javaClass)
        }
        // These rows start activities instead; class names are given relative to the app package.
        for ((row, screen) in listOf(R.id.submitCopeTalkLayout to "submitPopTalks.SelctionPopTalksActivity",
                R.id.cope_anaylticstLL to "activities.CopeTimeChartActivity", R.id.icommitLayout to "activities.CheckInToCopeActivity")) {
            tap(row)
            assertEquals("com.evmetor.fentarex.$screen", started()!!.component!!.className)
        }
        tap(R.id.myProgressLayout)
        assertTrue(fragment() is MyProgress)

        // Row 1 of the channel list is Sleep; its first content opens the article detail, whose
        // header icons then act on that article.
        a.findViewById<LinearLayout>(R.id.channelsLayout).getChildAt(1).performClick(); idle()
        a.findViewById<LinearLayout>(R.id.contentsLayout).getChildAt(0).performClick(); idle()
        assertTrue(fragment() is ContentDetailFragment)
        tap(R.id.imageFlag)
        // The flag icon passes the article title as post_id to the screen it starts.
        assertEquals("A calm evening routine", started()!!.getStringExtra("post_id"))
        tap(R.id.imagePin)
        // Pin stores the article in the locally saved content and confirms with the saved toast.
        assertEquals(listOf("A calm evening routine"), CommonFunctions.getAllSavedContent(a).map { it.title })
        assertEquals(a.getString(R.string.saved), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun headerFavouriteStartsUnmarkedOnEachArticleAndShareSendsItsUrl() {
        open()
        dismissPrompts()
        // Opens the first content of the given channel row, making it the article the header acts
        // on.
        fun article(channelRow: Int) {
            a.findViewById<LinearLayout>(R.id.channelsLayout).getChildAt(channelRow).performClick(); idle()
            a.findViewById<LinearLayout>(R.id.contentsLayout).getChildAt(0).performClick(); idle()
        }
        article(1)
        tap(R.id.imageFav)
        (dialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); idle()
        // Confirming the favourite dialog marks the icon's tag "1".
        assertEquals("1", a.findViewById<View>(R.id.imageFav).tag)
        article(2)
        // On another article the tag starts unmarked again, so the confirm dialog appears once
        // more.
        tap(R.id.imageFav)
        assertEquals("Add this article to your favourites?", texts(dialog()!!.window!!.decorView)[1])
        dialog()!!.dismiss()
        tap(R.id.imageShare)
        // Share puts the title and the article's URL, separated by a newline, in EXTRA_TEXT of the
        // chooser's inner intent; the queue is drained and its last entry read.
        assertEquals("Breathing for two minutes\nhttps://example.com/articles/breathing",
            generateSequence { started() }.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun exploreBadgesCountNewOrUnansweredItemsAndTilesOpenTheirScreens() {
        // Items seeded beside the sample data, with times from now to 1000 s before it: some
        // already answered by the user (-Q2, -C3, -Au2), one answered only by another member
        // (-S2).
        open {
            TestData.set("admin/trivia/-T2", mapOf("questionText" to "q", "correctValue" to 1, "timestamp" to now - 100))
            TestData.set("copeQuiz/quiz/-Q2", mapOf("questionText" to "q", "timestamp" to now - 50, "responses" to mapOf(uid to "a")))
            TestData.set("copeQuiz/quiz/-Q3", mapOf("questionText" to "q", "timestamp" to now - 60))
            TestData.set("globalSurvey/-G2", mapOf("text" to "s", "timestamp" to now - 10))
            TestData.set("institutions/$inst/sentiment/-S2", mapOf("text" to "s", "timestamp" to now - 10, "responses" to mapOf("x" to "agree")))
            TestData.set("copeMedia/-M2", mapOf("mediaId" to "-M2", "postedTime" to now - 1000))
            TestData.set("approvedCopeTalks/-C2", mapOf("mediaId" to "-C2", "approved" to true, "postedTime" to now - 1000))
            TestData.set("approvedCopeTalks/-C3", mapOf("mediaId" to "-C3", "approved" to true, "postedTime" to now - 1000, "responses" to mapOf(uid to "x")))
            TestData.set("admin/content/-Nfx3ChannelSleep001/-A2", mapOf("title" to "t", "timestamp" to now - 10, "channel" to "Sleep"))
            TestData.set("copeAudio/-Au2", mapOf("postedTime" to now, "responses" to mapOf(uid to 1)))
        }
        dismissPrompts()
        // media, talks, scores (trivia + quiz), audio, surveys (global + institution), world
        assertEquals(listOf("1", "1", "2", "1", "2", "1"), listOf(R.id.copcasts_notification_value, R.id.copetalk_notification_value,
            R.id.copscores_notification_value, R.id.popaudio_notification_value, R.id.copsurveys_notification_value,
            R.id.copeworld_notification_value).map { text(it) })
        for ((tile, screen) in listOf(R.id.imgCopeCastIV to CopeMediaFragment::class.java, R.id.imgCopeTalksIV to CopeTalksFragment::class.java,
                R.id.imgCopeScoresIV to CopeScoreFragment::class.java, R.id.imgCharacterBlastIV to PopAudioFragmentNew::class.java,
                R.id.imgCopeSurveyIV to PopAnalyticsFragment::class.java, R.id.imgMyCopeIV to CopeTimesFragment::class.java)) {
            // A tile replaces Explore, so the loop returns to Explore through its drawer row
            // before tapping the next tile.
            tap(R.id.topContentLayout)
            tap(tile)
            assertEquals(screen, fragment()!!.javaClass)
        }
        tap(R.id.topContentLayout)
        tap(R.id.imgCopeWorldIV) // a channel of the top-content menu, picked at random
        // As the channel varies, only the shared top-content heading is checked.
        assertEquals(a.getString(R.string.top_content_title), text(R.id.menuHeadingTV))
    }

    @Test
    fun exploreBadgesReadWholeNumberTimesAndKeepTheirCountsWhenItemsChange() {
        open {
            TestData.set("admin/trivia/-T2", mapOf("questionText" to "q", "correctValue" to 1, "timestamp" to now.toLong() - 100)) // read back as a Long
            TestData.set("institutions/$inst/sentiment/-S2", mapOf("text" to "s", "timestamp" to now - 10))
            TestData.set("admin/content/-Nfx3ChannelSleep001/-A2", mapOf("title" to "t", "timestamp" to now - 10, "channel" to "Sleep"))
        }
        dismissPrompts()
        // Changes after open: another member answers -S2 and -A2's title changes; each badge must
        // still read 1, not count the changed item again.
        TestData.set("institutions/$inst/sentiment/-S2/responses/someone", "agree")
        TestData.set("admin/content/-Nfx3ChannelSleep001/-A2/title", "t2")
        assertEquals(listOf("1", "1", "1"), listOf(R.id.copscores_notification_value, R.id.copsurveys_notification_value,
            R.id.copeworld_notification_value).map { text(it) })
    }

    @Test
    fun aboutOpensItsPageAndSettingsSwitchShowsAndWritesTheToken() {
        open()
        dismissPrompts()
        tap(R.id.aboutUsLayout)
        // About loads its page in the WebView, whose shadow records the last URL loaded.
        assertEquals("https://www.wellbeing-app.example/about", shadowOf(a.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        a.onBackPressedDispatcher.onBackPressed()
        assertFalse(started()!!.getBooleanExtra("IS_COMING_FROM_LOGIN", true)) // a fresh Dashboard, without the login prompts
        tap(R.id.settingLayout)
        val switch = a.findViewById<SwitchButton>(R.id.notificationsSB)
        // The switch starts on because open() stored a non-empty fcmToken.
        assertTrue(switch.isChecked)
        // Turning it off writes an empty token; turning it back on writes the device's current
        // instance token.
        touch(switch)
        assertFalse(switch.isChecked)
        assertEquals("", TestData.get("users/$uid/details/fcmToken"))
        touch(switch)
        assertTrue(switch.isChecked)
        assertEquals(FirebaseInstanceId.getInstance().instanceId.result.token, TestData.get("users/$uid/details/fcmToken"))

        // With an empty stored token the switch starts off.
        open { TestData.set("users/$uid/details/fcmToken", "") }
        dismissPrompts()
        tap(R.id.settingLayout)
        assertFalse(a.findViewById<SwitchButton>(R.id.notificationsSB).isChecked)
    }

    @Test
    fun launchPromptFollowsTheDataAndTheLoginFlag() {
        fun prompt(fromLogin: Boolean = true, institution: String = inst, seed: () -> Unit) =
            open(fromLogin = fromLogin, institution = institution, seed = seed).let { dialogTexts().firstOrNull() }
        // With answered, the user's response is stored and the question leaves the prompts;
        // otherwise responses is null and the node is absent.
        val instFeedback = { answered: Boolean -> TestData.set("institutions/$inst/copeFeedback/-F1", mapOf("questionText" to "Institution asks",
            "timestamp" to now, "responses" to if (answered) mapOf(uid to "ok") else null)) }
        val adminFeedback = { TestData.set("admin/copeFeedback/-F2", mapOf("questionText" to "Admin asks", "timestamp" to now)) }
        val pledgeAnswered = { TestData.set("admin/iCommit/-Nfx6PledgeQuestion1/responses/$uid", 1) }
        val sentiment = { TestData.set("institutions/$inst/sentiment/-S1", mapOf("text" to "Sentiment asks", "timestamp" to now, "responses" to mapOf("x" to "agree"))) }

        // The expectations trace the order: unanswered institution feedback, then admin feedback,
        // then the pledge, then sentiment, then trivia.
        assertEquals("Institution asks", prompt { instFeedback(false); adminFeedback() })
        assertEquals("Admin asks", prompt { instFeedback(true); adminFeedback() })
        // The sample pledge is still unanswered here, so it comes before the sentiment.
        assertEquals("I will take a screen-free hour before bed this week.", prompt { instFeedback(true); sentiment() })
        assertEquals("Sentiment asks", prompt { pledgeAnswered(); sentiment() })
        // nothing left to ask: the trivia question, but only right after a login
        assertEquals("Does a short walk help you feel calmer?", prompt { pledgeAnswered() })
        // Same data without the login flag: no prompt at all.
        assertNull(prompt(fromLogin = false) { pledgeAnswered() })
        // a user with no institution gets no institution or pledge prompt
        assertEquals("Does a short walk help you feel calmer?", prompt(institution = "") { instFeedback(false) })

        // the mood sheet follows the sentiment result only while today's mood is missing
        val cal = Calendar.getInstance()
        // Today's mood is already stored, so after neutral and done on the sentiment result no
        // mood sheet follows and no dialog remains.
        prompt { pledgeAnswered(); sentiment(); TestData.set("users/$uid/moods/${cal.get(Calendar.YEAR)}-${cal.get(Calendar.MONTH)}-${cal.get(Calendar.DAY_OF_MONTH)}", "Happy") }
        tapInDialog(R.id.ll_natural)
        tapInDialog(R.id.done_button_after_result)
        assertNull(dialog())
    }

    @Test
    fun notificationBadgeCountsRecentUnreadNotificationsUpToSixteen() {
        // Reads the count only while the badge container is visible.
        val badge = { if (a.findViewById<View>(R.id.rel_noti_data).visibility == View.VISIBLE) text(R.id.tv_notification_value) else "hidden" }
        // -N2 is already read and -N3 is 31 days old, leaving -N1, -N4 and -N5, one from each of
        // the three sources: 3.
        open {
            TestData.set("admin/smartNotifications/-N1", mapOf("type" to "ArticleContent", "timestamp" to now - 100))
            TestData.set("admin/smartNotifications/-N2", mapOf("type" to "ArticleContent", "timestamp" to now - 200))
            TestData.set("admin/smartNotifications/-N3", mapOf("type" to "ArticleContent", "timestamp" to now - 31 * 86400))
            TestData.set("admin/notifications/-N4", mapOf("questionType" to "trivia", "questionUid" to "-Nfx5TriviaQuestion1", "timestamp" to now - 300))
            TestData.set("institutions/$inst/notifications/-N5", mapOf("text" to "news", "type" to "ArticleContent", "timestamp" to now - 400))
            TestData.set("users/$uid/readNotifications/-N2", "-N2")
        }
        dismissPrompts()
        assertEquals("3", badge())
        TestData.set("users/$uid/readNotifications/-N1", "-N1")
        // After marking -N1 read, the "update" broadcast makes the hub count again.
        a.sendBroadcast(Intent("update")); idle()
        assertEquals("2", badge())
        TestData.set("users/$uid/readNotifications/-N4", "-N4")
        TestData.set("users/$uid/readNotifications/-N5", "-N5")
        a.sendBroadcast(Intent("update")); idle()
        // With nothing unread the badge hides instead of showing 0.
        assertEquals("hidden", badge())
        // Twenty new unread items make 20, shown capped at 16.
        for (i in 1..20) TestData.set("admin/smartNotifications/-X$i", mapOf("type" to "ArticleContent", "timestamp" to now - i))
        a.sendBroadcast(Intent("update")); idle()
        assertEquals("16", badge())
    }

    /**
     * Sends a down and an up event at the centre 50 ms apart, so SwitchButton handles a tap
     * through its touch code, then idles so the token write lands.
     */
    private fun touch(v: View) {
        val t = android.os.SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.width / 2f, v.height / 2f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.width / 2f, v.height / 2f, 0))
        idle()
    }
}
