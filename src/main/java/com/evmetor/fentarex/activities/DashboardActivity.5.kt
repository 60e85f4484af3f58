package com.evmetor.fentarex.activities

import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evmetor.fentarex.R
import com.evmetor.fentarex.fragments.CopeScoreFragment
import com.evmetor.fentarex.fragments.CopetimesFragment
import com.evmetor.fentarex.fragments.SavedContentFragment
import com.evmetor.fentarex.fragments.WebViewFragment
import com.evmetor.fentarex.model.Channel
import com.evmetor.fentarex.model.QuizModel
import com.evmetor.fentarex.model.User
import com.evmetor.fentarex.submitPopTalks.SelctionPopTalksActivity
import com.evmetor.fentarex.util.Constant
import com.evmetor.fentarex.util.SharedPrefs
import com.evmetor.fentarex.viewmodel.CheckinViewModel
import com.evmetor.fentarex.viewmodel.CopeScoreViewModel
import com.evmetor.fentarex.viewmodel.InstitutionViewModel
import com.evmetor.fentarex.viewmodel.QuizViewModel
import com.evmetor.fentarex.viewmodel.UserViewModel
import java.util.Calendar

class DashboardActivity : AppCompatActivity() {
    companion object {
        /**
         * This lives in the companion object, so every instance shares it. It and Institutional_id
         * must be assigned before the check-in loads and the tap handlers below use them.
         */
        lateinit var checkinViewModel: CheckinViewModel
        private lateinit var Institutional_id: String
    }

    private lateinit var copeScoreViewModel: CopeScoreViewModel
    private lateinit var userViewModel: UserViewModel
    private lateinit var user: User
    private var postUrl = ""
    private var articleTitle = ""
    private var isTimerRunning = false
    private lateinit var pref: SharedPreferences
    private lateinit var card_view_data: CardView
    private lateinit var topContentDataList: ArrayList<Channel>
    private lateinit var selectSentimentValue: String
    private lateinit var quizNotificationViewModel: QuizViewModel
    private lateinit var institutionViewModel: InstitutionViewModel

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            111 -> {

                // This reads the first two results, so the request must have asked for two
                // permissions. The task runs only when both are granted; any other outcome
                // requests them again.
                if (requestCode == 111 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    MyAsynckTask(
                            card_view_data,
                            this@DashboardActivity
                    ).execute()
                } else {
                    // Permission was denied, ask for it again.
                    requestPermission()
                }
                return
            }


        }
    }
    fun shareResult(item1: String) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, item1)
        sendIntent.type = "text/plain"

        // The chooser asks for a target app every time, even if the user has a default.
        val shareIntent = Intent.createChooser(sendIntent, "Share Via")
        startActivity(shareIntent)
    }



    private fun showLaunchDialogs11() {
        if (SharedPrefs.getSharedPreferenceBoolean(this, "IS_FIRST_LAUNCH", true)) {
            showWelcomeDialog()
            // Bundle.getBoolean returns false for a missing key, never null. This check is false
            // only when the intent has no extras at all.
            if (intent.extras?.getBoolean("IS_COMING_FROM_LOGIN") != null && intent.extras?.getBoolean(
                            "IS_COMING_FROM_LOGIN"
                    )!!
            ) {
                pref = getSharedPreferences("pref", MODE_PRIVATE)
                // With no stored "poptimes" the default is 0, so the difference equals the current
                // epoch time. The value is only logged.
                val timeDiff = System.currentTimeMillis() - pref.getLong("poptimes", 0)
                Log.e("vafffgggggggwe==", timeDiff.toString())
                val calender = Calendar.getInstance()
                calender.timeInMillis = System.currentTimeMillis()
                var month = calender.get(Calendar.MONTH)
                val year = calender.get(Calendar.YEAR)
                val day_select = calender.get(Calendar.DAY_OF_MONTH)
                // Calendar.MONTH counts from 0, so one is added before padding. Month index 2 and
                // day 7 give "year-03-07".
                month = month + 1
                var month_string = ""
                month_string = (if (month < 10) {
                    "0" + month.toString()
                } else {
                    month.toString() + ""
                })
                var day_select_string = ""
                day_select_string = if (day_select < 10) "0" + day_select else "" + day_select

                // The date is built as year-MM-dd with zero padding, the same format as the
                // identical block above.
                val select_date = year.toString()+"-"+month_string+"-"+day_select_string

                checkinViewModel.getAllCheckins(select_date)
                checkinViewModel.getAllInstitutionCheckins(select_date,Institutional_id)
                checkinViewModel.getMyCheckins(select_date)


            }
        } else {
            // Each call adds another observer tied to this activity's lifecycle.
            userViewModel.user.observe(this@DashboardActivity) {
                user = it
                // An empty selectSentimentValue works as a run-once guard, and setting it to "abc"
                // stops later user emissions from repeating this. It must be assigned before the
                // first emission, or reading it throws.
                if (selectSentimentValue == "") {
                    if (user.details.institution != "") {
                        getInstitutionalSentimentData(user)
                    } else {
                        shouldShowQuestionDialogSheet()
                    }
                    selectSentimentValue = "abc"

                }
            }
            if (intent.extras?.getBoolean("IS_COMING_FROM_LOGIN") != null && intent.extras?.getBoolean(
                            "IS_COMING_FROM_LOGIN"
                    )!!
            ) {
                pref = getSharedPreferences("pref", MODE_PRIVATE)
                val timeDiff = System.currentTimeMillis() - pref.getLong("poptimes", 0)
                Log.e("vafffgggggggwe==", timeDiff.toString())
                val calender = Calendar.getInstance()
                calender.timeInMillis = System.currentTimeMillis()
                var month = calender.get(Calendar.MONTH)
                val year = calender.get(Calendar.YEAR)
                val day_select = calender.get(Calendar.DAY_OF_MONTH)
                month = month + 1
                var month_string = ""
                month_string = (if (month < 10) {
                    "0" + month.toString()
                } else {
                    month.toString() + ""
                })
                var day_select_string = ""
                day_select_string = if (day_select < 10) "0" + day_select else "" + day_select

                val select_date = year.toString()+"-"+month_string+"-"+day_select_string

                checkinViewModel.getAllCheckins(select_date)
                checkinViewModel.getAllInstitutionCheckins(select_date,Institutional_id)
                checkinViewModel.getMyCheckins(select_date)


            }
        }
    }



    /**
     * The mood check reads user.moods, so user must be set before a non-first launch reaches it.
     */
    private fun showLaunchDialogs() {
        if (SharedPrefs.getSharedPreferenceBoolean(this, "IS_FIRST_LAUNCH", true)) {
            showWelcomeDialog()
        } else {
            shouldShowMoodSetDialog()
        }
    }


    /**
     * The observer can fire more than once, and each time it reloads the image and rewrites the
     * cached URL.
     */
    private fun getInstitutionDetails(userr: User) {
        institutionViewModel.getInstitutionCoverPhoto(userr).observe(this, Observer {
            Glide
                    .with(this)
                    .load(it.getString("photo11"))
                    .override(600, 200)
                    .fitCenter()
                    .into(findViewById<ImageView>(com.fentarex.app.R.id.titleIV)) //imageview to set thumbnail to

            // This caches the photo URL under "side_bar" with a synchronous commit. pref must
            // already be assigned when this observer fires.
            pref.edit().putString("side_bar",it.getString("photo11")).commit()
            val name = it.getString("name11")
            // An empty name hides the label instead of showing a blank one.
            if(name==""){
                findViewById<TextView>(com.fentarex.app.R.id.textNameTV).visibility = View.GONE
            }
            else{
                findViewById<TextView>(com.fentarex.app.R.id.textNameTV).visibility = View.VISIBLE
                findViewById<TextView>(com.fentarex.app.R.id.textNameTV).text = name
            }
        })
    }

    private fun shouldShowMoodSetDialog() {
        val calendar = Calendar.getInstance()
        // This key keeps Calendar.MONTH zero-based and unpadded, so the 5th of March becomes
        // "year-2-5". Only a mood stored under that same form stops the dialog from showing.
        val calendarDate = "${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH)}-${calendar.get(Calendar.DAY_OF_MONTH)}"
        val moodsMap = user.moods
        if (!moodsMap.containsKey(calendarDate))
            showMoodDialog(calendarDate)
    }

    private fun shouldShowQuestionDialogSheet() {
        if (intent.extras?.getBoolean("IS_COMING_FROM_LOGIN") != null && intent.extras?.getBoolean(
                        "IS_COMING_FROM_LOGIN"
                )!!
        ) {
            copeScoreViewModel.qAndAs.observe(this) {
                val question = copeScoreViewModel.getUnansweredQuestion(it)
                if (question == null) {
                    quizNotificationViewModel.getLatestUnAnsweredQuestions().observe(this){
                        // The flag arrives as the string "true", not a boolean.
                        if (it.getString("check_value") == "true") {
                            val dataString = it.getString("data_value")
                            val type = object : TypeToken<QuizModel>() {}.type
                            val quizModel = Gson().fromJson<QuizModel>(dataString, type)
                            // A quiz with no question text throws here.
                            showQuilzQuestionDialog(quizModel.getQuestionText()!!, quizModel,"")
                        }
                    }





                } else {
                    // Clearing the login flag and dropping the observer lets the question sheet
                    // show once, even if qAndAs emits again.
                    intent.putExtra("IS_COMING_FROM_LOGIN", false)
                    copeScoreViewModel.qAndAs.removeObservers(this)
                    showQuestionDialogSheet(question, "", "")
                }
            }
        }
    }


    private fun notificationVisibility() {
        findViewById<ImageView>(com.fentarex.app.R.id.notificationBtn).visibility = View.VISIBLE
    }

    private fun notificationHide() {
        findViewById<ImageView>(com.fentarex.app.R.id.notificationBtn).visibility = View.INVISIBLE
    }

    private fun setUpEvents() {
        findViewById<ImageView>(com.fentarex.app.R.id.menuBtn).setOnClickListener {
            findViewById<TextView>(com.fentarex.app.R.id.tv_description_tv)!!.text = SharedPrefs.getSharedPreferenceString(this, "latest_notification","")
            openDrawer()
        }
        findViewById<ImageView>(com.fentarex.app.R.id.notificationBtn).setOnClickListener { openDrawer(Gravity.END) }
        findViewById<TextView>(com.fentarex.app.R.id.backTV).setOnClickListener { onBackPressed() }
        findViewById<LinearLayout>(com.fentarex.app.R.id.topContentLayout).setOnClickListener {
            setTopContent(true)
            setUpHeader(getString(R.string.top_content_title), null, null, "0")
            // This passes the last index of the list, which is -1 when the list is empty.
            topContentListMethod(topContentDataList.size - 1)
            findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.VISIBLE
            closeDrawer()
        }
        findViewById<LinearLayout>(com.fentarex.app.R.id.copeScoreLayout).setOnClickListener {
            closeDrawer()
            notificationVisibility()
            setUpHeader(getString(R.string.cope_score), null, null, "1")
            findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.GONE
            findViewById<ImageView>(com.fentarex.app.R.id.searchIV).visibility = View.GONE
            findViewById<FrameLayout>(com.fentarex.app.R.id.frame_notifications).visibility = View.INVISIBLE
            replaceFragment(CopeScoreFragment.newInstance(), CopeScoreFragment::class.java.name, true)
        }
        findViewById<LinearLayout>(com.fentarex.app.R.id.submitCopeTalkLayout).setOnClickListener { closeDrawer()
            startActivity(Intent(this, SelctionPopTalksActivity::class.java))

        }
        findViewById<LinearLayout>(com.fentarex.app.R.id.savedLibraryLayout).setOnClickListener {
            closeDrawer()
            notificationHide()
            setUpHeader(getString(R.string.your_saved_content), null, null, "1")
                findViewById<ImageView>(com.fentarex.app.R.id.searchIV).visibility

            replaceFragment(SavedContentFragment.newInstance(), SavedContentFragment::class.java.name, true)
        }
        findViewById<LinearLayout>(com.fentarex.app.R.id.aboutUsLayout).setOnClickListener {
            closeDrawer()
            notificationHide()
            setUpHeader(
                    getString(R.string.about_us),
                    null,
                    null,
                    "1"
            )
            findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.GONE
            findViewById<ImageView>(com.fentarex.app.R.id.searchIV).visibility = View.GONE
            replaceFragment(
                    WebViewFragment.newInstance("https://www.wellbeing-app.example/about"),
                    WebViewFragment::class.java.name,
                    true
            )
        }

        findViewById<LinearLayout>(com.fentarex.app.R.id.settingLayout).setOnClickListener {
            findViewById<ImageView>(com.fentarex.app.R.id.notificationBtn).visibility = View.INVISIBLE
            closeDrawer()
            setUpHeader("Settings", null, null, "1")
            findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.GONE
            findViewById<ImageView>(com.fentarex.app.R.id.searchIV).visibility = View.GONE
            replaceFragment(SettingFragment.newInstance(), SettingFragment::class.java.name, true)
        }

        findViewById<LinearLayout>(com.fentarex.app.R.id.myProgressLayout).setOnClickListener {
            // Taps alternate, so only every second tap shares progress.
            if (isTimerRunning) {
                isTimerRunning = false
            } else {
                val progressShare = MyProgressShare(this)
                progressShare.share()
                isTimerRunning = true
            }

        }

        findViewById<LinearLayout>(com.fentarex.app.R.id.cope_anaylticstLL).setOnClickListener {
            // This reads data[0], so data must be non-empty when the row is tapped. Both branches
            // open the chart screen.
            if (checkinViewModel.data[0].showCheckinData) {
                startActivity(Intent(this, CopeTimeChartActivity::class.java))
            } else {
                startActivity(Intent(this, CopeTimeChartActivity::class.java))
            }


        }
        findViewById<LinearLayout>(com.fentarex.app.R.id.icommitLayout).setOnClickListener {
            // The extra carries "used" or "not_used" depending on showCheckinData of the first
            // check-in entry.
            if (checkinViewModel.data[0].showCheckinData) {
                startActivity(Intent(this, CheckInToCopeActivity::class.java).putExtra("using_immensiv","used"))

            } else {
                startActivity(Intent(this, CheckInToCopeActivity::class.java).putExtra("using_immensiv","not_used"))
            }
        }
        findViewById<LinearLayout>(com.fentarex.app.R.id.copetimesLayout).setOnClickListener {
            notificationHide()
            closeDrawer()
            var isOrgMember = false
            // A null or empty institution means not a member. Both branches show CopetimesFragment
            // and differ only in header and toolbar visibility.
            isOrgMember = !TextUtils.isEmpty(user.details.institution)
            if (isOrgMember) {
                setUpHeader(
                        getString(R.string.copetimes),
                        null,
                        null,
                        "1"
                )
                findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.VISIBLE
                findViewById<ImageView>(com.fentarex.app.R.id.searchIV).visibility = View.VISIBLE
                findViewById<FrameLayout>(com.fentarex.app.R.id.frame_notifications).visibility =
                        View.VISIBLE
                replaceFragment(
                        CopetimesFragment.newInstance(),
                        CopetimesFragment::class.java.name,
                        true
                )
            } else {
                setUpHeader(
                        getString(R.string.no_copetime_available),
                        null,
                        null,
                        "1"
                )
                notificationHide()
                findViewById<LinearLayout>(com.fentarex.app.R.id.horizontalMenuLayout).visibility = View.GONE
                findViewById<ImageView>(com.fentarex.app.R.id.searchIV).visibility = View.GONE
                replaceFragment(
                        CopetimesFragment.newInstance(),
                        CopetimesFragment::class.java.name,
                        true
                )

            }
        }

        findViewById<ImageView>(com.fentarex.app.R.id.imageFlag).setOnClickListener {
            // The article title, not the URL, is sent under Constant.POST_ID.
            if (articleTitle !=""){
                articleTitle?.let {
                    val reportIntent = Intent(this@DashboardActivity, ActivityReportContent::class.java)
                    reportIntent.putExtra(Constant.POST_ID, it)
                    startActivity(reportIntent)
                    findViewById<View>(com.fentarex.app.R.id.rootDim).visibility = View.GONE
                }

            }

             }

        findViewById<ImageView>(com.fentarex.app.R.id.imagePin).setOnClickListener {
            if(postUrl != "")  {
                // Everything after the first "viewaticle/" is taken as the document id, so
                // "…/viewaticle/abc" gives "abc". A URL without that marker has no index 1 and
                // throws here.
                var id_doc = postUrl.split("viewaticle/")
                // Both tasks start on every tap with a non-empty URL. The second one gets only the
                // extracted id.
                MyAsynckTask(card_view_data,this@DashboardActivity).execute()
                MyAsynckTask2(this@DashboardActivity,
                    id_doc[1]).execute()
            }

        }

        findViewById<ImageView>(com.fentarex.app.R.id.imageFav).setOnClickListener {
            addRemovePopTalkConfirmationDialogd(articleTitle,isPop = false, isFav = true)


        }

        findViewById<ImageView>(com.fentarex.app.R.id.imageShare).setOnClickListener {
            // The shared text is the title and URL on separate lines.
            shareResult("$articleTitle\n$postUrl")
        }
    }
}
