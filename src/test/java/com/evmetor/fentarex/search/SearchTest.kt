/*
 * Drives the search screen under Robolectric against data seeded through TestData, checking
 * suggestions, recent searches, saved search logs, per-tab filtering and which viewer each result
 * opens. Each test first calls member() to reset the data, sign in and tie the user to the sample
 * institution, then seeds content, opens the screen and types into the search box. The helpers
 * idle after every action so that asynchronous reads settle before the assertions run. rows()
 * forces a tall layout so the RecyclerView binds every result, not just the ones that fit a small
 * screen.
 */
package com.evmetor.fentarex.search

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evmetor.fentarex.R
import com.evmetor.fentarex.TestData
import com.evmetor.fentarex.activities.DashboardActivity
import com.evmetor.fentarex.activities.SearchMainActivityP
import com.evmetor.fentarex.activities.WebViewRedirect
import com.evmetor.fentarex.activities.WebViewRedirect2
import com.evmetor.fentarex.activities.WebviewRedirectSearch
import com.evmetor.fentarex.model.User
import com.evmetor.fentarex.model.UserDetail
import com.evmetor.fentarex.util.SharedPrefs
import com.evmetor.fentarex.viewmodel.UserViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    /**
     * Read on each access from the application Robolectric has set up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The institution every member belongs to; seedCalm() stores the institution's own survey
     * under this id.
     */
    private val inst = "-Nfx0SampleInstitute"

    /**
     * A signed-in member of the sample institution, its id stored as the Dashboard stores it.
     */
    private fun member(): String {
        // The reset comes first so that search logs and content written by one test do not show up
        // in another.
        TestData.reset()
        val uid = TestData.signIn()
        UserViewModel(app).addUserToFirebase(User(UserDetail("token", uid, null, inst)))
        SharedPrefs.setSharedPreferenceString(app, "Institutional_id", inst)
        // Lets the user write finish before any screen reads it.
        TestData.idle()
        return uid
    }

    /**
     * setup() takes the activity through create, start and resume; the idle afterwards lets the
     * initial suggestion and recent-search reads fill their lists.
     */
    private fun open(intent: Intent = Intent(app, SearchMainActivityP::class.java)): SearchMainActivityP =
        Robolectric.buildActivity(SearchMainActivityP::class.java, intent).setup().get().also { TestData.idle() }

    /** The Dashboard the app opens for the member, and what its search icon starts. */
    private fun searchIconOfTheDashboard(): Intent {
        // The Dashboard is opened with the login flag off and empty redirection values.
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, Intent(app, DashboardActivity::class.java)
            .putExtra("IS_COMING_FROM_LOGIN", false).putExtra("redirectionType", "").putExtra("reditrectionValue", "")).setup().get()
        TestData.idle()
        // Drains every activity the Dashboard started while setting up, so the intent read after
        // the click is the one the search icon starts.
        while (shadowOf(app).nextStartedActivity != null) continue
        dashboard.findViewById<View>(R.id.searchIV).performClick()
        // The returned intent is passed to open(), so the search screen is launched exactly as the
        // Dashboard launches it.
        return shadowOf(app).nextStartedActivity
    }

    private fun search(a: SearchMainActivityP, text: String) {
        // Setting the text alone is enough to start a search, with no search key needed; the idle
        // lets the query finish.
        a.findViewById<EditText>(R.id.ed_search).setText(text)
        TestData.idle()
    }

    private fun tab(a: SearchMainActivityP, id: Int) {
        a.findViewById<View>(id).performClick()
        TestData.idle()
    }

    /** The result rows, laid out tall enough to hold them all. */
    private fun rows(a: SearchMainActivityP): List<View> {
        // Runs main-looper tasks posted up to 100 ms ahead, so results that are posted with a
        // delay reach the adapter before layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val rv = a.findViewById<RecyclerView>(R.id.recyclerArticles)
        // A RecyclerView only creates children for rows inside its bounds, so the exact 320 by
        // 3000 px size leaves room for all six results the tests expect.
        rv.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 320, 3000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun descriptions(a: SearchMainActivityP) =
        rows(a).map { it.findViewById<TextView>(R.id.SearchDescriptionTv).text.toString() }

    private fun items(a: SearchMainActivityP, id: Int) =
        a.findViewById<ListView>(id).adapter.let { ad -> (0 until ad.count).map { ad.getItem(it) } }

    /** Content of every kind whose text holds "calm", besides the sample's article and podcast. */
    private fun seedCalm() {
        // Each entry uses the keys the screen reads for its kind (description, message or text;
        // thumnailImage spelled as written), or it would not appear in the results.
        TestData.set("admin/content/-Nfx3ChannelSleep001/-A2", mapOf("title" to "Calm in a minute", "description" to "A calm video",
            "url" to "https://example.com/articles/calm.mp4", "image" to "", "timestamp" to 1717050000))
        TestData.set("approvedCopeTalks/-T2", mapOf("description" to "Staying calm at work", "tag" to "Stress",
            "source" to "https://example.com/talks/calm.mp4", "thumnailImage" to "", "postedTime" to 1717290000))
        TestData.set("diversityMedia/-D1", mapOf("message" to "Calm voices", "tag" to "Inclusion",
            "source" to "https://example.com/media/calm.mp4", "thumbnail" to "", "postedTime" to 1717295000))
        TestData.set("globalSurvey/-G2", mapOf("text" to "I feel calm most days", "tag" to "Mood", "timestamp" to 1717300000, "learnMore" to ""))
        // At 1717310000 this is the newest item, yet only the survey tab shows it, there above the
        // global survey at 1717300000.
        TestData.set("institutions/$inst/sentiment/-S1", mapOf("text" to "Our team feels calm", "tag" to "Team", "timestamp" to 1717310000, "learnMore" to ""))
    }

    @Test
    fun suggestionsAndRecentSearchesLeadToAResultAndItsViewer() {
        val uid = member()
        // The expected suggestions keep the three highest counts in descending order (Stress 5,
        // Sleep 3, Calm 2) and drop Walk at 1.
        TestData.set("searchLogs", mapOf("Sleep" to mapOf("count" to 3), "Stress" to mapOf("count" to 5),
            "Walk" to mapOf("count" to 1), "Calm" to mapOf("count" to 2)))
        // Recent searches are ordered newest logDate first: Morning (1717000500) comes before
        // Breathing (1717000000).
        TestData.set("users/$uid/searchLogs", mapOf("Breathing" to mapOf("logDate" to 1717000000), "Morning" to mapOf("logDate" to 1717000500)))
        val a = open(searchIconOfTheDashboard())
        assertEquals(listOf("Stress", "Sleep", "Calm"), items(a, R.id.listviewSuggestions))
        assertEquals(listOf("Morning", "Breathing"), items(a, R.id.listviewRecentSearch))

        // Picking a suggestion (with the search box focused, as on a device) searches for it.
        shadowOf(a).setCurrentFocus(a.findViewById(R.id.ed_search))
        val suggestions = a.findViewById<ListView>(R.id.listviewSuggestions)
        // Position 1 in Stress, Sleep, Calm is Sleep.
        suggestions.performItemClick(suggestions.getChildAt(1), 1, 1)
        TestData.idle()
        assertEquals("Sleep", a.findViewById<EditText>(R.id.ed_search).text.toString())
        // These results come from the reset data, not from seedCalm(): the podcast row first, then
        // the article.
        assertEquals(listOf("Calm Minutes", "Five small steps that help you fall asleep."), descriptions(a))
        // The first row is the podcast, so it opens WebViewRedirect with the AUDIO extra and the
        // audio file as its URL.
        rows(a)[0].performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(WebViewRedirect::class.java.name, started.component!!.className)
        assertEquals("https://example.com/audio/calm-minutes.mp3", started.getStringExtra("URL_TO_OPEN"))
        assertEquals("Audio", started.getStringExtra("AUDIO"))

        // An emptied box brings the suggestions and recent searches back and hides the results.
        a.findViewById<View>(R.id.cross).performClick()
        TestData.idle()
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.llyRecent).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.llyArticles).visibility)
    }

    @Test
    fun theSearchKeySavesTheSearchAsARecentOne() {
        val uid = member()
        val a = open()
        shadowOf(a).setCurrentFocus(a.findViewById(R.id.ed_search))
        // Types the text and then fires the IME search action, the path a keyboard's search key
        // takes; the focus set just above stays on the box.
        fun searchKey(text: String) {
            search(a, text)
            a.findViewById<EditText>(R.id.ed_search).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            TestData.idle()
        }
        searchKey("Sleep")
        // Only the presence of logDate is checked.
        assertNotNull(TestData.get("users/$uid/searchLogs/Sleep/logDate"))
        // One search from an empty log gives a global count of 1, compared as a Long.
        assertEquals(1L, TestData.get("searchLogs/Sleep/count"))
        assertEquals("Sleep", items(a, R.id.listviewRecentSearch).first())
        // A name with a dot, and an empty box, save nothing.
        searchKey("Dr. Smith")
        searchKey("")
        // The key sets show that neither the dotted name nor the empty text added an entry,
        // globally or for the user; Firebase Realtime Database keys cannot contain '.'.
        assertEquals(setOf("Sleep"), (TestData.get("searchLogs") as Map<*, *>).keys)
        assertEquals(setOf("Sleep"), (TestData.get("users/$uid/searchLogs") as Map<*, *>).keys)
    }

    @Test
    fun eachTabKeepsOnlyItsKindNewestFirst() {
        member()
        seedCalm()
        val a = open()
        // Four letters are enough to search, while the end of this test shows two are not.
        search(a, "calm")
        // "All" leaves out the institution's own surveys: only the survey tab looks them up.
        assertEquals(listOf("I feel calm most days", "Calm voices", "Staying calm at work", "Calm Minutes",
            "Five small steps that help you fall asleep.", "A calm video"), descriptions(a))
        tab(a, R.id.textArticles)
        // The Articles tab holds the admin content whose url ends in .mp4 as well as the plain
        // article, so the url ending does not move it to the Video tab.
        assertEquals(listOf("Five small steps that help you fall asleep.", "A calm video"), descriptions(a))
        tab(a, R.id.textVideo)
        // Diversity media and approved talks both land in the Video tab, with the media first
        // because 1717295000 is newer than 1717290000.
        assertEquals(listOf("Calm voices", "Staying calm at work"), descriptions(a))
        tab(a, R.id.textAudio)
        assertEquals(listOf("Calm Minutes"), descriptions(a))
        tab(a, R.id.textSurvey)
        assertEquals(listOf("Our team feels calm", "I feel calm most days"), descriptions(a))
        // Two letters are too few for results: the suggestions come back instead.
        search(a, "ca")
        assertEquals(View.GONE, a.findViewById<View>(R.id.llyArticles).visibility)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.llyRecent).visibility)
    }

    @Test
    fun eachKindOfResultOpensItsViewer() {
        member()
        seedCalm()
        val a = open()
        search(a, "calm")
        // Clicks each row in display order and records the activity it started with its extras
        // sorted by key, so one comparison checks every result's target and payload.
        val opened = rows(a).map { row ->
            row.performClick()
            val i = shadowOf(app).nextStartedActivity
            val extras = i.extras!!
            // Only the simple class name is kept, which matches the simpleName values in the
            // expected list.
            i.component!!.className.substringAfterLast('.') to extras.keySet().sorted().associateWith { extras.get(it) }
        }
        // The order matches the "All" list; the admin item with an .mp4 url is sent as "Video"
        // while the plain page is "NotVideo", and diversity media opens the same viewer as talks,
        // with copeTalkLink as its type.
        assertEquals(listOf(
            WebViewRedirect2::class.java.simpleName to mapOf("ANALYTICS_ID" to "-G2", "INST_ID" to inst),
            WebviewRedirectSearch::class.java.simpleName to mapOf("DESCRIPTION" to "Calm voices", "LINK_ACTUAL_TYPE" to "copeTalkLink",
                "TAG" to "Inclusion", "URL_TO_OPEN" to "https://example.com/media/calm.mp4", "VIDEO_OR_NOT" to "Video"),
            WebviewRedirectSearch::class.java.simpleName to mapOf("DESCRIPTION" to "Staying calm at work", "LINK_ACTUAL_TYPE" to "copeTalkLink",
                "TAG" to "Stress", "URL_TO_OPEN" to "https://example.com/talks/calm.mp4", "VIDEO_OR_NOT" to "Video"),
            WebViewRedirect::class.java.simpleName to mapOf("AUDIO" to "Audio", "LINK_ACTUAL_TYPE" to "copeCasts",
                "URL_TO_OPEN" to "https://example.com/audio/calm-minutes.mp3"),
            WebViewRedirect::class.java.simpleName to mapOf("LINK_ACTUAL_TYPE" to "Articles",
                "URL_TO_OPEN" to "https://example.com/articles/evening-routine", "VIDEO_OR_NOT" to "NotVideo"),
            WebViewRedirect::class.java.simpleName to mapOf("LINK_ACTUAL_TYPE" to "Articles",
                "URL_TO_OPEN" to "https://example.com/articles/calm.mp4", "VIDEO_OR_NOT" to "Video")), opened)
    }
}
