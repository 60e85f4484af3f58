/*
 * Robolectric tests that build the Dashboard over a seeded sample database and drive it through
 * clicks, scrolls and back presses, then check views, started intents, toasts and database writes.
 * dashboard() resets the data, signs in a member of the sample institution and runs the test's
 * seed before the activity is built, so the first screen already sees the seeded entries. The
 * small helpers find views by their text, read row titles and pop started intents. R gives the
 * app's strings, drawables and the content container, and Id gives the views' ids.
 */
package com.evmetor.fentarex

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.evmetor.fentarex.activities.CopeTalksActivity
import com.evmetor.fentarex.activities.DashboardActivity
import com.evmetor.fentarex.activities.WebviewActivity
import com.evmetor.fentarex.adapter.ContentsPageAdapter
import com.evmetor.fentarex.copeMediaFullScreen.CopeMediaFullScreenActivity
import com.evmetor.fentarex.copeMediaFullScreen.PopMediaFullScreenFragment
import com.evmetor.fentarex.fragments.ChannelContentFragment
import com.evmetor.fentarex.fragments.ContentDetailFragment
import com.evmetor.fentarex.fragments.CopeMediaFragment
import com.evmetor.fentarex.fragments.PopAudioFragmentNew
import com.evmetor.fentarex.fragments.TopContentCopePagerFragment
import com.evmetor.fentarex.fragments.TopContentPagerFragment
import com.evmetor.fentarex.model.Channel
import com.evmetor.fentarex.model.ChannelContent
import com.evmetor.fentarex.util.CommonFunctions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import com.fentarex.app.R as Id

/** Channel articles, saved content, top content, the CopeMedia feed, CopeTalks and audio. */
@RunWith(RobolectricTestRunner::class)
class ContentMediaJobsTest {
    /**
     * Read on each use, so every test gets the application Robolectric made for it.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var uid: String
    /**
     * Seconds with a fraction, the same unit as the seeded timestamps such as 1717000000.5.
     */
    private val now = System.currentTimeMillis() / 1000.0

    /**
     * The sample database, a signed-in member of the sample institution, and the Dashboard the app
     * opens for them.
     */
    private fun dashboard(redirectionType: String = "", redirectionValue: String = "", seed: () -> Unit = {}): DashboardActivity {
        TestData.reset()
        uid = TestData.signIn()
        // The institution set here is the one whose channel content
        // newTagMarksOnlyArticlesOfTheLastDayInTheInstitutionChannel seeds.
        TestData.set("users/$uid/details", mapOf("uid" to uid, "institution" to "-Nfx0SampleInstitute", "fcmToken" to "t"))
        // Runs after sign-in and the user's details are written, and before the activity is built.
        seed()
        val intent = Intent(app, DashboardActivity::class.java).putExtra("IS_COMING_FROM_LOGIN", false)
            .putExtra("redirectionType", redirectionType).putExtra("reditrectionValue", redirectionValue)
        val activity = Robolectric.buildActivity(DashboardActivity::class.java, intent).setup().get()
        TestData.idle()
        // Any dialog the Dashboard opened at start is closed, so later checks look at the
        // Dashboard alone.
        ShadowDialog.getLatestDialog()?.dismiss()
        return activity
    }

    /**
     * The !! fails the test when no fragment fills the container.
     */
    private fun shown(a: DashboardActivity) = a.supportFragmentManager.findFragmentById(R.id.contentLayout)!!

    /**
     * Depth-first, in child order. It returns the first TextView whose whole text equals [text].
     */
    private fun textView(root: View, text: String): TextView? = when {
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { textView(root.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** The child of [list] (a row) that shows [text]. */
    private fun row(list: ViewGroup, text: String) = (0 until list.childCount).map { list.getChildAt(it) }.first { textView(it, text) != null }

    /**
     * Every row must have a TextView with [id], or findViewById returns null and the test fails.
     */
    private fun titles(list: ViewGroup, id: Int) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    private fun click(a: DashboardActivity, id: Int) { a.findViewById<View>(id).performClick(); TestData.idle() }

    private fun article(title: String, url: String, time: Double) =
        mapOf("title" to title, "description" to "About $title", "image" to "$url.png", "url" to url, "timestamp" to time, "type" to "article")

    /**
     * Each call takes the next started intent off Robolectric's queue. A second call gives the one
     * after it, or null.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    /** The chooser that a share starts once its background step (a bitmap, a Branch link) has answered. */
    private fun awaitChooser(): Intent {
        var chooser: Intent? = null
        // Polls up to 100 times, 50 ms apart (about five seconds), and idles the main looper each
        // time so work posted back to it can run. If no chooser comes, the !! fails.
        for (i in 0 until 100) { chooser = started(); if (chooser != null) break; Thread.sleep(50); ShadowLooper.idleMainLooper() }
        return chooser!!
    }

    private fun feed(a: DashboardActivity, id: Int) = a.findViewById<RecyclerView>(id)
    private fun itemView(list: RecyclerView, position: Int): View {
        // The item is scrolled to first because findViewByPosition returns null for items that
        // haven't been laid out.
        list.scrollToPosition(position); TestData.idle()
        return list.layoutManager!!.findViewByPosition(position)!!
    }
    /**
     * Only works with a LinearLayoutManager; any other layout manager fails the cast.
     */
    private fun firstShown(list: RecyclerView) = (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

    @Test
    fun channelListsArticlesWithNewTagOpensDetailReadsPinsAndLogsReadingTime() {
        val a = dashboard {
            // About an hour old, so this article counts as new, while the sample article doesn't.
            TestData.set("admin/content/$SLEEP/-NfxZFresh", article("Fresh tonight", "https://example.com/fresh", now - 3600.5))
        }
        row(a.findViewById(Id.id.channelsLayout), "Sleep").performClick(); TestData.idle()

        assertEquals("SLEEP", a.findViewById<TextView>(Id.id.articlesTV).text)
        val all = a.findViewById<ViewGroup>(Id.id.contentsLayout)
        assertEquals(listOf("A calm evening routine", "Fresh tonight"), titles(all, Id.id.titleTV))
        assertEquals(View.GONE, row(all, "A calm evening routine").findViewById<View>(Id.id.trendingNeworNot1).visibility)
        assertEquals(View.VISIBLE, row(all, "Fresh tonight").findViewById<View>(Id.id.trendingNeworNot1).visibility)
        val trending = a.findViewById<ViewGroup>(Id.id.trendingLayout)
        for (i in 0 until trending.childCount) with(trending.getChildAt(i)) {
            val fresh = findViewById<TextView>(Id.id.trendingTitleTV).text == "Fresh tonight"
            assertEquals(if (fresh) View.VISIBLE else View.GONE, findViewById<View>(Id.id.trendingNeworNot).visibility)
        }

        row(all, "Fresh tonight").performClick(); TestData.idle()
        assertTrue(shown(a) is ContentDetailFragment)
        assertEquals("Fresh tonight", a.findViewById<TextView>(Id.id.titleTV).text)
        // The article opens in WebviewActivity with its url under URL_TO_OPEN.
        click(a, Id.id.readArticleButton)
        started()!!.let {
            assertEquals(WebviewActivity::class.java.name, it.component!!.className)
            assertEquals("https://example.com/fresh", it.getStringExtra("URL_TO_OPEN"))
        }
        click(a, Id.id.imagePin)
        assertEquals(a.getString(R.string.saved), ShadowToast.getTextOfLatestToast())
        // A second pin on the same article finds a saved item with the same url and title, so
        // saveContent returns true and the toast says already saved.
        click(a, Id.id.imagePin)
        assertEquals(a.getString(R.string.already_saved), ShadowToast.getTextOfLatestToast())

        a.onBackPressed(); TestData.idle()
        assertTrue(shown(a) is ChannelContentFragment)
        @Suppress("UNCHECKED_CAST")
        val logs = (TestData.get("users/$uid/logs/content") as Map<String, Map<String, Any>>).values.single()
        assertEquals("https://example.com/fresh", logs["url"])
        assertEquals("Fresh tonight", logs["title"])
    }

    @Test
    fun savedContentListsWhatWasSavedAndARowOpensItsDetail() {
        val a = dashboard()
        click(a, Id.id.savedLibraryLayout)
        // With nothing saved, the library shows one TextView in place of rows.
        assertEquals("No saved content yet", (a.findViewById<ViewGroup>(Id.id.savedContentLayout).getChildAt(0) as TextView).text)

        CommonFunctions.saveContent(a, ChannelContent(channelName = "SLEEP", title = "A calm evening routine", url = "https://example.com/articles/evening-routine", type = "article"))
        CommonFunctions.saveContent(a, ChannelContent(channelName = "STRESS", title = "Breathing for two minutes", url = "https://example.com/articles/breathing", type = "article"))
        // The library is opened again so it reads the two items saved directly above. The rows
        // follow saving order, oldest first.
        click(a, Id.id.savedLibraryLayout)
        val list = a.findViewById<ViewGroup>(Id.id.savedContentLayout)
        assertEquals(listOf("A calm evening routine", "Breathing for two minutes"), titles(list, Id.id.headingTV))
        assertEquals("STRESS", list.getChildAt(1).findViewById<TextView>(Id.id.channelNameTV).text)

        list.getChildAt(1).performClick(); TestData.idle()
        assertTrue(shown(a) is ContentDetailFragment)
        assertEquals("Breathing for two minutes", a.findViewById<TextView>(Id.id.titleTV).text)
        assertEquals(View.VISIBLE, a.findViewById<View>(Id.id.detailPageLayout).visibility)
        assertEquals("Back", a.findViewById<TextView>(Id.id.backTV).text)
    }

    @Test
    fun topContentPagesThroughTheChannelOpensAPageAndExploreMoreRebuildsTheMenu() {
        val a = dashboard {
            // These timestamps lie on either side of the sample "Breathing for two minutes", and
            // the pager lists the three oldest first.
            TestData.set("admin/content/$STRESS/-NfxZOld", article("Older stress", "https://example.com/s1", 1700000000.5))
            TestData.set("admin/content/$STRESS/-NfxZNew", article("Newest stress", "https://example.com/s3", 1727000000.5))
        }
        row(a.findViewById(Id.id.horizontalMenuLayout), "Stress").performClick(); TestData.idle()
        assertTrue(shown(a) is TopContentPagerFragment)
        val pager = a.findViewById<ViewPager>(Id.id.viewPager)
        assertEquals(listOf("Older stress", "Breathing for two minutes", "Newest stress"),
            (pager.adapter as ContentsPageAdapter).channelContent.map { it.title })

        pager.currentItem = 2; TestData.idle()
        // The page is the parent of the title's TextView. The explore button is looked up one
        // level higher.
        val page = textView(pager, "Newest stress")!!.parent as View
        assertEquals("Explore More Stress", (page.parent as View).findViewById<TextView>(Id.id.exploreMoreBtn).text)
        page.performClick(); TestData.idle()
        assertTrue(shown(a) is ContentDetailFragment)
        assertEquals("Newest stress", a.findViewById<TextView>(Id.id.titleTV).text)

        a.onBackPressed(); TestData.idle()
        assertTrue(shown(a) is TopContentPagerFragment)
        click(a, Id.id.exploreMoreBtn)
        assertTrue(shown(a) is ChannelContentFragment)
        assertEquals("STRESS", a.findViewById<TextView>(Id.id.articlesTV).text)
        assertEquals(false, a.isTopContent)
        val menu = a.findViewById<ViewGroup>(Id.id.horizontalMenuLayout)
        // Explore More highlights Stress in the horizontal menu and leaves Sleep invisible, not
        // gone.
        assertEquals(View.VISIBLE, row(menu, "Stress").findViewById<View>(Id.id.highlighterLayout).visibility)
        assertEquals(View.INVISIBLE, row(menu, "Sleep").findViewById<View>(Id.id.highlighterLayout).visibility)
    }

    @Test
    fun copeMediaFeedIsNewestFirstStartsAtTheRedirectedItemMarksViewsAndOpensFullScreen() {
        // The redirection opens the CopeMedia feed at the seeded video. VIDEO itself is not seeded
        // here.
        val a = dashboard("cope_media", VIDEO) {
            TestData.set("copeMedia/$PHOTO", media(PHOTO, "photo", "https://example.com/media/p.png", 1717360000.5))
            TestData.set("copeMedia/$GIF", media(GIF, "gif", "https://example.com/media/g.gif", 1717160000.5))
        }
        val feed = shown(a) as CopeMediaFragment
        // Newest first: PHOTO (1717360000.5) comes before VIDEO, and GIF (1717160000.5) comes
        // after it.
        assertEquals(listOf(PHOTO, VIDEO, GIF), feed.sampleDataArrayList.map { it.mediaId })
        val list = feed(a, Id.id.rel_copemedia)
        // The feed starts at the redirected item, position 1, and its player is already prepared
        // with that item's video.
        assertEquals(1, firstShown(list))
        assertEquals("https://example.com/media/stretch.mp4",
            feed.previous_player!!.currentMediaItem!!.playbackProperties!!.uri.toString())

        // One screen height moves the feed to GIF. Only the item that becomes current gets a 0
        // response under the user's uid. PHOTO, skipped at the start, gets none.
        list.scrollBy(0, list.height); TestData.idle()
        assertEquals(0L, TestData.get("copeMedia/$GIF/responses/$uid"))
        assertNull(TestData.get("copeMedia/$PHOTO/responses"))

        list.layoutManager!!.findViewByPosition(2)!!.findViewById<View>(Id.id.rel_next_screen).performClick()
        val full = started()!!
        assertEquals(CopeMediaFullScreenActivity::class.java.name, full.component!!.className)
        // The full-screen screen receives the item's media id and opens at the same position, 2.
        assertEquals(GIF, full.getStringExtra("pop_mdia_id"))
        val screen = Robolectric.buildActivity(CopeMediaFullScreenActivity::class.java, full).setup().get()
        TestData.idle()
        assertEquals(2, firstShown(screen.findViewById(Id.id.rel_copemedia)))

        // Back on the feed from another screen, its items are there again.
        a.replaceFragment(Fragment(), "other"); TestData.idle()
        a.supportFragmentManager.popBackStack(); TestData.idle()
        assertEquals(3, feed(a, Id.id.rel_copemedia).adapter!!.itemCount)

        // The video last in the list plays full screen too.
        TestData.set("copeMedia/$GIF", null)
        val last = Robolectric.buildActivity(CopeMediaFullScreenActivity::class.java, Intent(full).putExtra("pop_mdia_id", VIDEO)).setup().get()
        TestData.idle()
        val player = last.supportFragmentManager.fragments.filterIsInstance<PopMediaFullScreenFragment>().single().previous_player!!
        assertEquals("https://example.com/media/stretch.mp4", player.currentMediaItem!!.playbackProperties!!.uri.toString())
    }

    @Test
    fun copeTalksShowApprovedTalksWithFlagsMarkViewsOpenFullScreenAndRefresh() {
        val a = dashboard {
            TestData.set("approvedCopeTalks/$TALK2", talk(TALK2, true, "in", 1717380000.5))
            TestData.set("approvedCopeTalks/$TALK3", talk(TALK3, false, "GB", 1717390000.5))
        }
        row(a.findViewById(Id.id.channelsLayout), "CopeTalks").performClick(); TestData.idle()
        val list = feed(a, Id.id.recylerview_frag_home)
        assertEquals(2, list.adapter!!.itemCount)
        assertEquals("Talk $TALK2", itemView(list, 0).findViewById<TextView>(Id.id.pop_talk_video_description).text)
        // Country code "in" shows the India flag. Row 1 is the sample talk, which shows the United
        // States flag.
        assertEquals(R.drawable.india, shadowOf(itemView(list, 0).findViewById<ImageView>(Id.id.pop_talk_flag_image).drawable).createdFromResId)
        assertEquals(R.drawable.united_states, shadowOf(itemView(list, 1).findViewById<ImageView>(Id.id.pop_talk_flag_image).drawable).createdFromResId)
        // A second of main-looper time passes before TALK2 is marked viewed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(0L, TestData.get("approvedCopeTalks/$TALK2/responses/$uid"))

        itemView(list, 1).performClick()
        val full = started()!!
        assertEquals(CopeTalksActivity::class.java.name, full.component!!.className)
        // The position is passed as a string, and the full-screen list opens at it.
        assertEquals("1", full.getStringExtra("set_data_position"))
        val screen = Robolectric.buildActivity(CopeTalksActivity::class.java, full).setup().get()
        TestData.idle()
        assertEquals(1, firstShown(screen.findViewById(Id.id.recylerview_frag_home)))

        // Approving TALK3 only reaches the list through the refresh below.
        TestData.set("approvedCopeTalks/$TALK3/approved", true)
        val swipe = a.findViewById<SwipeRefreshLayout>(Id.id.swiperefresh)
        swipe.isRefreshing = true
        // Called directly, as a swipe would. Afterwards the list holds three talks and the spinner
        // is off.
        refreshListener(swipe).onRefresh(); TestData.idle()
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals(false, swipe.isRefreshing)
    }

    @Test
    fun copeTalkShareSendsTheSavedVideoThroughTheFileProvider() {
        TestData.reset(); TestData.signIn()
        // Branch is reset and pointed at the test server, so the share's link step gets an answer.
        TestData.endBranch(); io.branch.referral.Branch.getAutoInstance(app).setBranchRemoteInterface(TestData.branchServer())
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Storage is granted and the video file is written first. With both in place, the share
        // sends the saved file through the app's FileProvider.
        File(android.os.Environment.getExternalStorageDirectory(), "Download/DiversityPop/-NfxDCopeTalk0000001.mp4").apply { parentFile!!.mkdirs(); writeText("v") }
        val open = Intent(app, CopeTalksActivity::class.java).putExtra("cross_icon", "cross").putExtra("set_data_position", "0")
        val screen = Robolectric.buildActivity(CopeTalksActivity::class.java, open).setup().get()
        itemView(screen.findViewById(Id.id.recylerview_frag_home), 0).findViewById<View>(Id.id.iv_cross_share_pop_talk).performClick()
        val sent = awaitChooser().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(sent.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString().startsWith("content://com.fentarex.app.fileprovider/"))
        TestData.endBranch()
    }

    @Test
    fun audioIsNewestFirstAndTheCurrentPagePreparesItsPodcastAndMarksItHeard() {
        val a = dashboard {
            TestData.set("copeAudio/$AUDIO2", audio("Second", "https://example.com/audio/2.mp3", 1717470000.5))
            TestData.set("copeAudio/$AUDIO0", audio("Oldest", "https://example.com/audio/0.mp3", 1717070000.5))
        }
        row(a.findViewById(Id.id.channelsLayout), "FlowCasts").performClick(); TestData.idle()
        val audio = shown(a) as PopAudioFragmentNew
        val list = feed(a, Id.id.rel_copemedia)
        // The newest audio is the first page. Its podcast is prepared and marked heard, while
        // AUDIO0 has no response.
        assertEquals("https://example.com/audio/2.mp3", audio.previous_player!!.currentMediaItem!!.playbackProperties!!.uri.toString())
        assertEquals(0L, TestData.get("copeAudio/$AUDIO2/responses/$uid"))
        assertNull(TestData.get("copeAudio/$AUDIO0/responses"))

        list.scrollBy(0, list.height); TestData.idle()
        assertEquals("https://example.com/audio/calm-minutes.mp3", audio.previous_player!!.currentMediaItem!!.playbackProperties!!.uri.toString())
        assertEquals(0L, TestData.get("copeAudio/-NfxCAudioItem000001/responses/$uid"))
        // The rows run newest first: AUDIO2, then the sample item, then AUDIO0.
        assertEquals(listOf("Second", "Calm Minutes", "Oldest"),
            (0..2).map { itemView(list, it).findViewById<TextView>(Id.id.popaudio_albumname).text.toString() })
    }

    // Rules the jobs rest on

    @Test
    fun copeMediaCarouselsAreNewestFirst() {
        // Clears copeMedia first, so only three photos remain, each one second newer than the one
        // before.
        val seed = {
            TestData.set("copeMedia", null)
            for ((i, id) in listOf("-NfxBa", "-NfxBb", "-NfxBc").withIndex())
                TestData.set("copeMedia/$id", media(id, "photo", "https://example.com/$id.png", 1717000000.5 + i))
        }
        val a = dashboard(seed = seed)
        row(a.findViewById(Id.id.horizontalMenuLayout), "CopeCasts").performClick(); TestData.idle()
        assertEquals(listOf("Message -NfxBc", "Message -NfxBb", "Message -NfxBa"),
            (a.findViewById<ViewPager>(Id.id.viewPager).adapter as ContentsPageAdapter).channelContent.map { it.description })

        // Opens the pager fragment directly rather than through the menu. Its first page must
        // again be the newest item.
        a.replaceFragment(TopContentCopePagerFragment.newInstance(Channel(name = "CopeCasts")), "cope", true); TestData.idle()
        val pager = a.findViewById<ViewPager>(Id.id.viewPager)
        assertEquals(3, pager.adapter!!.count)
        assertEquals("Message -NfxBc", pager.findViewById<TextView>(Id.id.descTV).text)
    }

    @Test
    fun newTagMarksOnlyArticlesOfTheLastDayInTheInstitutionChannel() {
        val a = dashboard {
            val content = "institutions/-Nfx0SampleInstitute/channel/content"
            // 23 × 3600.5 s is 23 h 0 min 11.5 s, less than a day, so this article is new. The
            // next one is 25 h 12.5 s old, so it is not.
            TestData.set("$content/-NfxZa", article("Yesterday evening", "https://example.com/y", now - 23 * 3600.5))
            TestData.set("$content/-NfxZb", article("Two days ago", "https://example.com/t", now - 25 * 3600.5))
        }
        row(a.findViewById(Id.id.channelsLayout), "Riverside News").performClick(); TestData.idle()
        val all = a.findViewById<ViewGroup>(Id.id.contentsLayout)
        // The two seeded articles are listed older first.
        assertEquals(listOf("Quiet rooms open in the library", "Two days ago", "Yesterday evening"), titles(all, Id.id.titleTV))
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE),
            (0 until all.childCount).map { all.getChildAt(it).findViewById<View>(Id.id.trendingNeworNot1).visibility })
    }

    @Test
    fun pinSaysAlreadySavedForAnArticleSavedBeforeAndSavesAnotherWithTheSameTitle() {
        val a = dashboard {
            // Same title as the sample Sleep article but a different url, so pinning it saves a
            // second item.
            TestData.set("admin/content/$STRESS/-NfxZSame", article("A calm evening routine", "https://example.com/other", 1717000000.5))
        }
        for ((channel, expected) in listOf("Sleep" to R.string.saved, "Stress" to R.string.saved)) {
            row(a.findViewById(Id.id.channelsLayout), channel).performClick(); TestData.idle()
            row(a.findViewById(Id.id.contentsLayout), "A calm evening routine").performClick(); TestData.idle()
            click(a, Id.id.imagePin)
            assertEquals(a.getString(expected), ShadowToast.getTextOfLatestToast())
        }
        click(a, Id.id.savedLibraryLayout)
        val list = a.findViewById<ViewGroup>(Id.id.savedContentLayout)
        assertEquals(2, list.childCount)
        list.getChildAt(0).performClick(); TestData.idle()
        // Pinning the first saved item again matches both its url and title, so the toast says
        // already saved and the count stays at 2.
        click(a, Id.id.imagePin)
        assertEquals(a.getString(R.string.already_saved), ShadowToast.getTextOfLatestToast())
        assertEquals(2, CommonFunctions.getAllSavedContent(a).size)
    }

    @Test
    fun copeMediaShareAsksForStorageFirstThenSharesThePicture() {
        val picture = File(app.filesDir, "p.png")
        FileOutputStream(picture).use {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it)
        }
        val a = dashboard {
            TestData.set("copeMedia/$PHOTO", media(PHOTO, "photo", android.net.Uri.fromFile(picture).toString(), 1717360000.5))
        }
        row(a.findViewById(Id.id.channelsLayout), "CopeCasts").performClick(); TestData.idle()
        val share = itemView(feed(a, Id.id.rel_copemedia), 0).findViewById<View>(Id.id.rel_share)

        share.performClick(); TestData.idle()
        // The first tap only asks for write and read storage permissions.
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
            shadowOf(a).lastRequestedPermission.requestedPermissions.toList())
        // Drops any intent started during the first tap, so awaitChooser only sees the share's
        // chooser.
        started()

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET)
        share.performClick()
        val sent = awaitChooser().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertTrue(sent.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString().startsWith("content://com.fentarex.app.fileprovider/"))
    }

    @Suppress("UNCHECKED_CAST")
    private fun refreshListener(swipe: SwipeRefreshLayout) = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        .apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener

    /**
     * The message "Message <id>" is what copeMediaCarouselsAreNewestFirst compares.
     */
    private fun media(id: String, type: String, source: String, time: Double) = mapOf("mediaId" to id, "message" to "Message $id",
        "postedTime" to time, "source" to source, "thumbnail" to source, "tag" to "Sleep", "type" to type)

    private fun talk(id: String, approved: Boolean, country: String, time: Double) = mapOf("approved" to approved, "countryCode" to country,
        "mediaId" to id, "postedTime" to time, "source" to "https://example.com/talks/$id.mp4", "tag" to "Sleep", "description" to "Talk $id")

    private fun audio(album: String, url: String, time: Double) = mapOf("album" to album, "author" to "Ann", "description" to album,
        "hide" to false, "podcastUrl" to url, "postedByUid" to "admin", "postedTime" to time, "seconds" to 100, "tag" to "Sleep")

    /**
     * Keys for the seeded entries. VIDEO is seeded by no test here, so its entry comes from the
     * sample database.
     */
    private companion object {
        const val SLEEP = "-Nfx3ChannelSleep001"
        const val STRESS = "-Nfx3ChannelStress01"
        const val VIDEO = "-NfxBMediaItem000001"
        const val PHOTO = "-NfxBMediaPhoto2"
        const val GIF = "-NfxBMediaGif3"
        const val TALK2 = "-NfxDTalk2"
        const val TALK3 = "-NfxDTalk3"
        const val AUDIO2 = "-NfxCAudio2"
        const val AUDIO0 = "-NfxCAudio0"
    }
}
