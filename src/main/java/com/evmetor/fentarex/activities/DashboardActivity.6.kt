package com.evmetor.fentarex.activities

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.evmetor.fentarex.R
import com.fentarex.app.R as AppR
import com.evmetor.fentarex.fragments.CopeTimesFragment
import com.evmetor.fentarex.fragments.MyProgress
import com.evmetor.fentarex.fragments.PopPledgefragment
import com.evmetor.fentarex.fragments.SavedContentFragment
import com.evmetor.fentarex.fragments.popAnaylitics.PopAnalyticsFragment
import com.evmetor.fentarex.model.ChannelContent
import com.evmetor.fentarex.util.CommonFunctions
import com.evmetor.fentarex.viewmodel.ContentDetailViewModel

class DashboardActivity : AppCompatActivity() {

    private lateinit var contentDetailViewModel: ContentDetailViewModel

    // Click handlers used by setUpEvents()

    private fun onMyProgressMenuClick(view: View) {
        openMyProgress()
        closeDrawer()
        findViewById<FrameLayout>(AppR.id.frame_notifications).visibility = View.INVISIBLE
        findViewById<LinearLayout>(AppR.id.horizontalMenuLayout).visibility = View.GONE
        findViewById<ImageView>(AppR.id.searchIV).visibility = View.GONE
        findViewById<FrameLayout>(AppR.id.frame_layout_icons).visibility = View.GONE
        findViewById<LinearLayout>(AppR.id.headingc).visibility = View.GONE
    }

    private fun onPopAnalyticsMenuClick(view: View) {
        findViewById<ImageView>(AppR.id.notificationBtn).visibility = View.INVISIBLE
        closeDrawer()
        findViewById<LinearLayout>(AppR.id.headingc).visibility = View.GONE
        setUpHeader("PopAnalytics", null, null, "1")
        findViewById<LinearLayout>(AppR.id.horizontalMenuLayout).visibility = View.GONE
        findViewById<ImageView>(AppR.id.searchIV).visibility = View.GONE
        // Unlike the iCommit and Cope Times handlers, this one also removes frame_notifications
        // from the layout.
        findViewById<FrameLayout>(AppR.id.frame_notifications).visibility = View.GONE
        replaceFragment(PopAnalyticsFragment.newInstance(), PopAnalyticsFragment::class.java.name, true)
    }

    private fun onICommitMenuClick(view: View) {
        findViewById<ImageView>(AppR.id.notificationBtn).visibility = View.INVISIBLE
        closeDrawer()
        findViewById<LinearLayout>(AppR.id.headingc).visibility = View.GONE
        setUpHeader("iCommit", null, null, "1")
        findViewById<LinearLayout>(AppR.id.horizontalMenuLayout).visibility = View.GONE
        findViewById<ImageView>(AppR.id.searchIV).visibility = View.GONE
        replaceFragment(PopPledgefragment.newInstance(), PopPledgefragment::class.java.name, true)
    }

    private fun onCopeTimesMenuClick(view: View) {
        findViewById<ImageView>(AppR.id.notificationBtn).visibility = View.INVISIBLE
        closeDrawer()
        setUpHeader(getString(R.string.cop_times), null, null, "1")
        findViewById<LinearLayout>(AppR.id.horizontalMenuLayout).visibility = View.GONE
        findViewById<ImageView>(AppR.id.searchIV).visibility = View.GONE
        replaceFragment(CopeTimesFragment.newInstance(), CopeTimesFragment::class.java.name, true)
    }

    private fun onFlagContentClick(view: View) {
        val dialogBuilder = AlertDialog.Builder(this)
        // The dialog is not cancelable, so back or an outside touch will not dismiss it and the
        // user must pick one of the two buttons.
        dialogBuilder.setMessage("Flagging content will notify an administrator. Flagged content will be reviewed and removed if it violates our terms of use.")
            .setCancelable(false)
            .setPositiveButton("Yes, Flag") { dialog, _ ->
                contentDetailViewModel.flagContent(selectedContent!!)
                dialog.cancel()
                // Once the content is flagged, the dialog closes and back navigation leaves the
                // screen showing it.
                onBackPressed()
            }
            .setNegativeButton("No, Cancel") { dialog, _ -> dialog.cancel() }
        val alert = dialogBuilder.create()
        alert.setTitle("Are you sure?")
        alert.show()
    }

    private fun onPinClick(view: View) {
        if (!CommonFunctions.saveContent(this, selectedContent!!)) {
            showToast(getString(R.string.saved))
        } else {
            showToast(getString(R.string.already_saved))
        }
        // The pin icon is shown as filled whichever toast was shown.
        findViewById<ImageView>(AppR.id.imagePin).setImageResource(R.drawable.ic_pin_filled)
    }

    // The favourite icon keeps its state in its tag: "0" = not favourite, "1" = favourite
    private fun onFavClick(view: View) {
        // Any tag other than "0" counts as favourite, so the next click resets it to "0".
        if (findViewById<ImageView>(AppR.id.imageFav).tag.toString() == "0") {
            findViewById<ImageView>(AppR.id.imageFav).tag = "1"
            findViewById<ImageView>(AppR.id.imageFav).setImageResource(R.drawable.ic_fav_filled)
        } else {
            findViewById<ImageView>(AppR.id.imageFav).tag = "0"
            findViewById<ImageView>(AppR.id.imageFav).setImageResource(R.drawable.ic_fav)
        }
    }

    private fun onShareClick(view: View) {
        shareContent()
    }

    /**
     * Only adjusts the header and the icons around it, and replaces no fragment.
     */
    fun copeScoreReplace() {
        findViewById<ImageView>(AppR.id.shareMyProgress).visibility = View.GONE
        findViewById<FrameLayout>(AppR.id.frame_notifications).visibility = View.INVISIBLE
        closeDrawer()
        setUpHeader(getString(R.string.cope_score), null, null, "1")
        findViewById<LinearLayout>(AppR.id.horizontalMenuLayout).visibility = View.GONE
    }

    fun openMyProgress() {
        findViewById<ImageView>(AppR.id.iv_for_top_content_applogo).visibility = View.GONE
        findViewById<ImageView>(AppR.id.shareMyProgress).visibility = View.VISIBLE
        findViewById<FrameLayout>(AppR.id.frame_notifications).visibility = View.GONE
        findViewById<LinearLayout>(AppR.id.headingc).visibility = View.GONE
        findViewById<ImageView>(AppR.id.searchIV).visibility = View.GONE
        val visibility  = findViewById<FrameLayout>(AppR.id.frame_notifications).visibility
        findViewById<ImageView>(AppR.id.iv_for_top_content).visibility = View.VISIBLE
        // These layout sizes are raw pixels, not dp, so the image's physical size varies with
        // screen density.
        findViewById<ImageView>(AppR.id.iv_for_top_content).layoutParams.height = 180
        findViewById<ImageView>(AppR.id.iv_for_top_content).layoutParams.width = 530
        findViewById<ImageView>(AppR.id.iv_for_top_content).scaleType = ImageView.ScaleType.FIT_XY
        // Changing layoutParams fields in place does not trigger a new layout pass, so
        // requestLayout() is needed for the new size to take effect.
        findViewById<ImageView>(AppR.id.iv_for_top_content).requestLayout()
        findViewById<ImageView>(AppR.id.iv_for_top_content).setBackgroundResource(R.drawable.my_progress)
        replaceFragment(MyProgress.newInstance(), MyProgress::class.java.name, true)
    }

    fun openSavedContent() {
        closeDrawer()
        notificationHide()
        setUpHeader(getString(R.string.your_saved_content), null, null, "1")
        findViewById<ImageView>(AppR.id.searchIV).visibility
        replaceFragment(SavedContentFragment.newInstance(), SavedContentFragment::class.java.name, true)
    }


    /**
     * Runs the same steps as onICommitMenuClick; change both together so the menu and this entry
     * point show the same screen.
     */
    fun openIcommit() {
        findViewById<ImageView>(AppR.id.notificationBtn).visibility = View.INVISIBLE
        closeDrawer()
        findViewById<LinearLayout>(AppR.id.headingc).visibility = View.GONE
        setUpHeader("iCommit", null, null, "1")
        findViewById<LinearLayout>(AppR.id.horizontalMenuLayout).visibility = View.GONE
        findViewById<ImageView>(AppR.id.searchIV).visibility = View.GONE
        replaceFragment(PopPledgefragment.newInstance(), PopPledgefragment::class.java.name, true)
    }

    fun showToast(message: String) {
        val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    /**
     * With isRoot false, horizontalMenuLayout keeps whatever visibility it had, because only the
     * true branch shows it again.
     */
    fun toggleHeader(isRoot: Boolean = true, backText: String = getString(R.string.back)) {
        if (isRoot) {
            findViewById<LinearLayout>(AppR.id.dashboardHeaderLayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(AppR.id.horizontalMenuLayout).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(AppR.id.detailPageLayout).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(AppR.id.dashboardHeaderLayout).visibility = View.GONE
            findViewById<ConstraintLayout>(AppR.id.detailPageLayout).visibility = View.VISIBLE
            findViewById<TextView>(AppR.id.backTV).text = backText
        }
    }

    companion object {
        /**
         * Shared by the whole process through the companion object; the flag and pin handlers
         * force it with !!, so it must be set before those buttons can be tapped or they throw
         * NullPointerException.
         */
        var selectedContent: ChannelContent? = null
    }
}
