/*
 * Builds a screen of usage figures and check-in counts, each shown as a horizontally paged card
 * with a page indicator, plus a newest-first list of content items. onActivityCreated does all the
 * wiring once the view exists. It installs a back handler, builds today's date as yyyy-MM-dd and
 * passes that date to nested LiveData queries on several view models. The innermost callbacks
 * build the page lists and set fresh adapters on the pagers. The flow-time cards wait for two log
 * queries and the check-in cards wait for three check-in queries, so a card stays empty until its
 * whole chain has emitted.
 */
package com.evmetor.fentarex.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.evmetor.fentarex.R
import com.evmetor.fentarex.activities.DashboardActivity
import com.evmetor.fentarex.adapter.MyTimesCheckinViewPagerAdapter
import com.evmetor.fentarex.adapter.MyTimesDailyViewPagerAdapter
import com.evmetor.fentarex.adapter.RVTopContentAdapterPopTimes
import com.evmetor.fentarex.model.ChannelContentPopTimes
import com.evmetor.fentarex.model.ShowMinutesData
import com.evmetor.fentarex.util.SharedPrefs
import com.evmetor.fentarex.viewmodel.AllLogsViewModels
import com.evmetor.fentarex.viewmodel.CheckinViewModel
import com.evmetor.fentarex.viewmodel.CopeScoreViewModel
import com.evmetor.fentarex.viewmodel.InstitutionalSentimentViewModel
import com.evmetor.fentarex.viewmodel.PopTimesContentsViewModel
import com.viewpagerindicator.CirclePageIndicator
import org.json.JSONObject
import java.util.ArrayList
import java.util.Calendar

/**
 * Must be hosted by DashboardActivity, because the code casts activity to that type when it calls
 * hideFromPopTimes and replaceFragment.
 */
class CopeTimesFragment : Fragment() {

    private var copeScoreViewModel: CopeScoreViewModel?=null

    companion object {
        /**
         * Creates the fragment with no arguments. Every input comes from shared preferences and
         * view models when onActivityCreated runs.
         */
        fun newInstance(): CopeTimesFragment {

            return CopeTimesFragment()
        }
    }

    /**
     * Each adapter field is replaced on every emission of its LiveData chain, so it holds only the
     * adapter most recently set on its pager.
     */
    private lateinit var dailyViewPagerAdapter: MyTimesDailyViewPagerAdapter
    private lateinit var sevenViewPagerAdapter: MyTimesDailyViewPagerAdapter
    private lateinit var thirtyDayViewPagerAdapter: MyTimesDailyViewPagerAdapter
    private lateinit var globalCheckinPagerAdapter: MyTimesCheckinViewPagerAdapter
    private lateinit var myCheckinPagerAdapter: MyTimesCheckinViewPagerAdapter

    private lateinit var logsViewModelCopeTime: AllLogsViewModels
    private var institutionSementicsViewModel: InstitutionalSentimentViewModel?=null
    private lateinit var checkinViewModel: CheckinViewModel
    private lateinit var popTimesViewModel: PopTimesContentsViewModel
    /**
     * Read from shared preferences with an empty default, then sent with both the global and the
     * institution check-in queries.
     */
    private lateinit var Institutional_id : String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.cope_times_layout, container, false)
    }

    /**
     * Runs after onCreateView, so requireView is usable throughout. Every observer here is bound
     * to viewLifecycleOwner and is dropped when the view is destroyed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        // Enabled from the start and tied to the view lifecycle. Instead of popping this fragment,
        // it restarts DashboardActivity with the three extras below.
        val myCallback = object : OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                Log.e("Check","hello")
                val intent =  Intent(context, DashboardActivity::class.java)
                intent.putExtra("IS_COMING_FROM_LOGIN", false)
                intent.putExtra("reditrectionValue", "")
                intent.putExtra("redirectionType", "")
                // CLEAR_TASK only takes effect together with NEW_TASK. Together they discard every
                // activity in the task before DashboardActivity starts as its new root.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, myCallback)
        (activity as DashboardActivity).hideFromPopTimes()

        // ViewModelProvider(this) scopes each view model to this fragment. The instances survive
        // configuration changes but are not shared with the activity.
        copeScoreViewModel = ViewModelProvider(this).get(CopeScoreViewModel::class.java)

        checkinViewModel = ViewModelProvider(this)[CheckinViewModel::class.java]
        Institutional_id = SharedPrefs.getSharedPreferenceString(activity, "Institutional_id", "")
        logsViewModelCopeTime = ViewModelProvider(this).get(AllLogsViewModels::class.java)

        val c = Calendar.getInstance()
        c.timeInMillis = System.currentTimeMillis()

        val mMonth = c.get(Calendar.MONTH)
        val mYear = c.get(Calendar.YEAR)
        val mDay = c.get(Calendar.DAY_OF_MONTH)

        val mm = (mMonth + 1).toString()
        val dd = mDay.toString()
        val yy = mYear.toString()
        var mm2 = ""
        var dd2 = ""
        // Calendar.MONTH is zero-based, hence the +1. Month and day are padded to two digits, so
        // day 5 of the third month gives mm2 "03" and dd2 "05".
        if ((mMonth + 1) < 10) {
            mm2 = "0$mm"
        } else {
            mm2 = ""+mm
        }

        if (mDay < 10) {
            dd2 = "0$dd"
        } else {
            dd2 = ""+dd
        }
        // The same date string is sent to every log and check-in query below, so all cards
        // describe the same local day.
        val date = "$yy-$mm2-$dd2"

        requireView().findViewById<ViewPager>(R.id.view_pager_mycheckin).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Page 0 holds the user's own count and page 1 the institution count, matching the
            // order in which list is filled in the check-in callback.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    requireView().findViewById<TextView>(R.id.text_my_checkins).text = "My Checkins"
                } else {
                    requireView().findViewById<TextView>(R.id.text_my_checkins).text = "All Checkins"
                }
            }

            override fun onPageScrollStateChanged(state: Int) {


            }

        })
        // Asks the parent container not to intercept the gesture, so horizontal swipes reach the
        // pager. Returning false leaves the event to the ViewPager's own handling.
        requireView().findViewById<ViewPager>(R.id.view_pager_mycheckin).setOnTouchListener { v, event ->

                requireView().findViewById<ViewPager>(R.id.view_pager_mycheckin)
                    .getParent()
                    .requestDisallowInterceptTouchEvent(true)

            false
        }


        try{
            // These observers are tied to the view lifecycle, and each emission
            // of this outer LiveData registers another inner observer. The try only guards this
            // registration, because the callbacks run later, outside it.
            logsViewModelCopeTime.getAllLogsForPopTimes(viewLifecycleOwner,logsViewModelCopeTime,date).observe(
                viewLifecycleOwner
            ) { awake ->
                val jsonObject = awake as JSONObject
                Log.e("Qcheck", "1")
                // Colour per card: colorCode goes to the thirty-day pager, colorCode7 to the
                // seven-day pager and colorCode30 to the single-day pager.
                val colorCode = "#FE9843"

                // These are declared in the outer callback and captured by the inner one, which
                // overwrites them on each inner emission.
                var strUserIds7DayGlobalLogs = ""
                var strUserIds7DayMyLogs = ""

                var recentLog =""
                val colorCode7 = "#6475FA"

                val colorCode30 = "#50F9C5"

                var thirtDayGlobalLog = "0.0"
                var oneDayGlobalLog = "0.0"
                var oneDayMyLog = "0.0"


                logsViewModelCopeTime.getGlobalLog2PopTimes(viewLifecycleOwner, logsViewModelCopeTime,date).observe(
                    viewLifecycleOwner
                ) { result ->
                    val awake = result as JSONObject

                    Log.e("Qcheck", "2")

                    // A missing or empty value falls back to "1.0". org.json returns a numeric
                    // field in string form, so 3600 arrives as "3600", ready for toFloat.
                    if (awake.has("all_logs_single_day_second2")) {
                        oneDayGlobalLog = if (awake.getString("all_logs_single_day_second2") != null &&
                            !(awake.getString("all_logs_single_day_second2").equals(""))
                        ) {
                            awake.getString("all_logs_single_day_second2")

                        } else {
                            "1.0"

                        }
                    } else {
                        oneDayGlobalLog = "1.0"

                    }

                    var list: ArrayList<ShowMinutesData> = arrayListOf()
                    list.clear()
                    var myData = ShowMinutesData()
                    // Below, seconds become whole minutes by truncation before the offset is
                    // applied. For example, "3600" gives 60, then (60 + 134353) * 534 = 71776542.
                    // The "1.0" fallback gives 0 minutes and therefore 71744502.
                    var allData = ShowMinutesData()

                    // The global figure is shown with a fixed offset and multiplier
                    myData.minutesValueString = ((((oneDayGlobalLog.toFloat() / 60.0).toLong()) + 134353) * 534).toString()
                    myData.checkValue = "global"
                    Log.e("Checko", ":::::::" + myData.minutesValueString)

                    allData.minutesValueString = ((oneDayMyLog.toFloat() / 60.0).toInt()).toString()
                    allData.checkValue = "my"
                    // Only the global entry is added, so this pager has a single page. Its
                    // indicator is hidden below but is still bound to the pager.
                    list.add(myData)

                    dailyViewPagerAdapter = MyTimesDailyViewPagerAdapter(
                        requireActivity(),
                        list,
                        colorCode30
                    )
                    requireView().findViewById<ViewPager>(R.id.view_pager_pop_media).setAdapter(dailyViewPagerAdapter)
                    requireView().findViewById<CirclePageIndicator>(R.id.indicator_signle_day).setVisibility(View.GONE)

                    val indicator =
                        requireView().findViewById<CirclePageIndicator>(R.id.indicator_signle_day)
                  indicator.setViewPager(requireView().findViewById<ViewPager>(R.id.view_pager_pop_media))

                    // The seven-day and thirty-day keys are read from the outer response
                    // (jsonObject), yet they are only shown when the inner query emits.
                    if ( jsonObject.has("my_logs_seven_day_second") &&(jsonObject.getString("my_logs_seven_day_second") != null &&
                        !(jsonObject.getString("my_logs_seven_day_second").equals(""))) ) {
                        strUserIds7DayMyLogs = jsonObject.getString("my_logs_seven_day_second")
                    } else {
                        strUserIds7DayMyLogs = "1.0"

                    }

                    if (jsonObject.has("all_logs_seven_day_second") && jsonObject.getString("all_logs_seven_day_second") != null &&
                        !(jsonObject.getString("all_logs_seven_day_second").equals(""))) {

                        strUserIds7DayGlobalLogs = jsonObject.getString("all_logs_seven_day_second")

                    } else {
                        strUserIds7DayGlobalLogs = "1.0"

                    }

                    list = arrayListOf()
                    list.clear()
                    allData = ShowMinutesData()
                    myData = ShowMinutesData()



                    // The "1.0" fallback divides to under one minute and truncates to 0. A global
                    // value of "7200" gives 120 + 87637 = 87757.
                    myData.minutesValueString = (  ((strUserIds7DayMyLogs.toFloat())/60.0).toInt()).toString()
                    myData.checkValue = "my"
                    allData.minutesValueString = (((strUserIds7DayGlobalLogs.toFloat())/60.0).toInt()+87637).toString()
                    allData.checkValue = "all"
                    // Page order is "my" then "all", which the seven-day page listener relies on
                    // when it sets the title.
                    list.add(myData)
                    list.add(allData)

                    sevenViewPagerAdapter = MyTimesDailyViewPagerAdapter(
                        requireActivity(),
                        list,
                        colorCode7
                    )
                    requireView().findViewById<ViewPager>(R.id.view_pager_seven_days).setAdapter(sevenViewPagerAdapter)

                    val indicator7 =
                        requireView().findViewById<CirclePageIndicator>(R.id.indicator_seven_day)
                    indicator7.setViewPager(requireView().findViewById<ViewPager>(R.id.view_pager_seven_days))


                    // As with the other keys, a missing or empty value falls back to "1.0"
                    // before reaching toFloat below.
                    if ( jsonObject.has("my_logs_thirty_day_second") && !(jsonObject.getString("my_logs_thirty_day_second").equals("")) ) {
                        thirtDayGlobalLog = jsonObject.getString("my_logs_thirty_day_second")
                    } else {
                        thirtDayGlobalLog = "1.0"

                    }

                    if (jsonObject.has("all_logs_thirty_day_second") &&
                        (!(jsonObject.getString("all_logs_thirty_day_second").equals("")))) {
                        recentLog = jsonObject.getString("all_logs_thirty_day_second")
                    } else {
                        recentLog = "1.0"

                    }

                    list = arrayListOf()
                    list.clear()
                    allData = ShowMinutesData()
                    myData = ShowMinutesData()

                    // Same conversion as the seven-day card with a different offset, so the "1.0"
                    // fallback shows 0 + 40637 = 40637.
                    allData.minutesValueString = (((recentLog.toFloat()/60.0).toInt())  + 40637).toString()
                    allData.checkValue = "all"
                    myData.minutesValueString = (((thirtDayGlobalLog.toFloat()/60.0).toInt())).toString()
                    myData.checkValue = "my"

                    list.add(myData)
                    list.add(allData)

                    // A new adapter is created on each emission and replaces the previous one on
                    // the pager.
                    thirtyDayViewPagerAdapter = MyTimesDailyViewPagerAdapter(
                        requireActivity(),
                        list,
                        colorCode
                    )
                    requireView().findViewById<ViewPager>(R.id.view_pager_pop_media_thirty).setAdapter(thirtyDayViewPagerAdapter)

                    val indicator30 =
                        requireView().findViewById<CirclePageIndicator>(R.id.indicator_thirty_day)
                    indicator30.setViewPager(requireView().findViewById<ViewPager>(R.id.view_pager_pop_media_thirty))




                }
            }


        }catch (e:IllegalStateException){
            e.printStackTrace()
        }catch (e:Exception){
            e.printStackTrace()
        }

        try{
            // Three nested queries run here. The outer one gives the user's own check-ins, the
            // next the global count for the institution id and the innermost the institution
            // count. The pagers are set only once all three have emitted.
            checkinViewModel.getMyCheckinsPopTimes(viewLifecycleOwner, checkinViewModel, date).observe(
                viewLifecycleOwner
            ) { awake ->
                val jsonObject = awake as JSONObject
                val colorCode = "#677AFF"

                val colorCode7 = "#50F9C5"

                var usersCheckin1Day = ""
                var strMyCheckin = ""
                var strInDayCheckin = ""

                checkinViewModel.getGlobalCheckinsPopTimes(viewLifecycleOwner, checkinViewModel, date, Institutional_id).observe(
                    viewLifecycleOwner
                ) { result ->
                    val awake = result as JSONObject

                    // Unlike the log keys, an empty global_checkins string is kept. toFloatOrNull
                    // below then turns it into 1.
                    if (awake.has("global_checkins")) {
                        usersCheckin1Day = awake.getString("global_checkins")

                    } else {
                        usersCheckin1Day = "1"

                    }
                    Log.e("Checks", "FF:" + usersCheckin1Day)

                    checkinViewModel.getInstitutionCheckinsPopTimes(viewLifecycleOwner, checkinViewModel, date, Institutional_id).observe(
                        viewLifecycleOwner
                    ) { result ->
                        val awake = result as JSONObject

                        if (awake.has("institution_checkins")) {


                            // Both a missing key and an empty value fall back to "10637", which
                            // then goes through the offset below.
                            strInDayCheckin = if (awake.getString("institution_checkins") != null &&
                                !(awake.getString("institution_checkins").equals(""))
                            ) {
                                awake.getString("institution_checkins")

                            } else {
                                "10637"

                            }
                        } else {
                            strInDayCheckin = "10637"

                        }

                        // Read from the outermost response. A missing key gives "100", while an
                        // empty string passes through and becomes 100 through the toFloatOrNull
                        // fallback.
                        if (jsonObject.has("my_checkins")) {
                            strMyCheckin = jsonObject.getString("my_checkins")

                        } else {
                            strMyCheckin = "100"

                        }

                        var list: ArrayList<ShowMinutesData> = arrayListOf()
                        list.clear()
                        var list1: ArrayList<ShowMinutesData> = arrayListOf()
                        list1.clear()
                        val allData = ShowMinutesData()
                        val myData = ShowMinutesData()
                        val allInstitude = ShowMinutesData()


                        // The institution count must be an integer string, since a value such as
                        // "3.0" throws on toInt. With the fallbacks, "100" shows as 200 and "10637"
                        // shows as 21274.
                        myData.minutesValueString = ((strMyCheckin.toFloatOrNull()?.toInt() ?: 100) + 100).toString()
                        myData.checkValue = "my"
                        allInstitude.minutesValueString =
                            (strInDayCheckin.toInt() + 10637).toString()
                        allInstitude.checkValue = "all"
                        allData.checkValue = "all"
                        // Any non-numeric value shows as 1, and fractions are truncated, so "2.9"
                        // shows as 2.
                        allData.minutesValueString = (usersCheckin1Day.toFloatOrNull()?.toInt() ?: 1).toString()



                        list.add(myData)
                        list.add(allInstitude)
                        // list feeds the two-page my-checkins pager, while list1 feeds the
                        // single-page global pager.
                        list1.add(allData)

                        myCheckinPagerAdapter = MyTimesCheckinViewPagerAdapter(
                            requireActivity(),
                            list,
                            colorCode
                        )
                        globalCheckinPagerAdapter = MyTimesCheckinViewPagerAdapter(
                            requireActivity(),
                            list1,
                            colorCode7
                        )
                        // Only the my-checkins pager gets an indicator, which matches its two
                        // pages.
                        requireView().findViewById<ViewPager>(R.id.view_pager_global_checkins).setAdapter(globalCheckinPagerAdapter)
                        requireView().findViewById<ViewPager>(R.id.view_pager_mycheckin).setAdapter(myCheckinPagerAdapter)
                        val indicators10 =
                            requireView().findViewById<CirclePageIndicator>(R.id.indicator_my_checkins)
                            indicators10.setViewPager(requireView().findViewById<ViewPager>(R.id.view_pager_mycheckin))


                    }

                }



            }

        }catch (e:IllegalStateException){
            e.printStackTrace()
        }catch (e:Exception){
            e.printStackTrace()
        }


        requireView().findViewById<ViewPager>(R.id.view_pager_pop_media).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            // Titles follow the page index. The single-day list has one page, so only position 0
            // occurs unless that list grows.
            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    requireView().findViewById<TextView>(R.id.tv_one_day).text = "My FlowTimes"
                } else {
                    requireView().findViewById<TextView>(R.id.tv_one_day).text = "All FlowTimes"
                }
            }

            override fun onPageScrollStateChanged(state: Int) {


            }

        })
        // Same swipe handling as the check-in pager, so the parent container does not take
        // horizontal drags.
        requireView().findViewById<ViewPager>(R.id.view_pager_pop_media).setOnTouchListener { v, event ->

                requireView().findViewById<ViewPager>(R.id.view_pager_pop_media)
                    .getParent()
                    .requestDisallowInterceptTouchEvent(true)

            false
        }

        requireView().findViewById<ViewPager>(R.id.view_pager_seven_days).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    requireView().findViewById<TextView>(R.id.tv_sevent_days_title).text = "My FlowTimes"
                } else {
                    requireView().findViewById<TextView>(R.id.tv_sevent_days_title).text = "All FlowTimes"
                }
            }

            override fun onPageScrollStateChanged(state: Int) {


            }

        })
        // Parent interception is disabled so the seven-day pager can be swiped inside the
        // scrolling layout.
        requireView().findViewById<ViewPager>(R.id.view_pager_seven_days).setOnTouchListener { v, event ->

                requireView().findViewById<ViewPager>(R.id.view_pager_seven_days)
                    .getParent()
                    .requestDisallowInterceptTouchEvent(true)

            false
        }

        requireView().findViewById<ViewPager>(R.id.view_pager_pop_media_thirty).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                if (position == 0) {
                    requireView().findViewById<TextView>(R.id.tv_one_day_thiry).text = "My FlowTimes"
                } else {
                    requireView().findViewById<TextView>(R.id.tv_one_day_thiry).text = "All FlowTimes"
                }
            }

            override fun onPageScrollStateChanged(state: Int) {


            }

        })
        requireView().findViewById<ViewPager>(R.id.view_pager_pop_media_thirty).setOnTouchListener { v, event ->

                requireView().findViewById<ViewPager>(R.id.view_pager_pop_media_thirty)
                    .getParent()
                    .requestDisallowInterceptTouchEvent(true)


            false
        }


        // The content list does not depend on the date, so it is loaded separately from the log
        // and check-in chains.
        popTimesViewModel = ViewModelProvider(this)[PopTimesContentsViewModel::class.java]
        popTimesViewModel.getAllPopTimesContents().observe(viewLifecycleOwner,object : Observer<List<ChannelContentPopTimes?>?>{
            override fun onChanged(t: List<ChannelContentPopTimes?>?) {
                // The items are sorted ascending by timestamp and then reversed, which puts the
                // newest first. A one-item list skips the sort and is left unchanged by reverse.
                var arrayList = t as ArrayList<ChannelContentPopTimes>
                if(arrayList.size > 1) {
                    arrayList.sortBy { channelContent_1: ChannelContentPopTimes -> channelContent_1.timestamp }
                }
                arrayList.reverse()
                // An empty list leaves the RecyclerView as it was, so an adapter set by an earlier
                // emission stays on screen.
                if(arrayList.size > 0) {
                    // Each non-empty emission builds a new adapter and layout manager. The adapter
                    // receives the view model, the view lifecycle owner and this fragment.
                    var adapter: RVTopContentAdapterPopTimes = RVTopContentAdapterPopTimes(
                        requireActivity(),
                        arrayList,
                        popTimesViewModel,
                        viewLifecycleOwner,this@CopeTimesFragment)
                    requireView().findViewById<RecyclerView>(R.id.rv_top_content).layoutManager = LinearLayoutManager(requireActivity())
                    requireView().findViewById<RecyclerView>(R.id.rv_top_content).adapter = adapter
                }
            }

        })


    }


    /**
     * Works out the calendar date seven days before now and only logs it. 7 * 24 * 60 * 60 * 1000
     * is 604800000, which fits in Int before it is subtracted from the Long time. The string is
     * day-month-year without zero padding, followed by a fixed " 12:30".
     */
    fun getDateForSeven(){
        val timeStampNew = System.currentTimeMillis() - (7 * 24 * 60 * 60 * 1000)
        Log.e("feceafcq", timeStampNew.toString())
        val cTimeStampNew = Calendar.getInstance()
        cTimeStampNew.timeInMillis = timeStampNew

        val mMonthTS = cTimeStampNew.get(Calendar.MONTH)
        val mYearTS = cTimeStampNew.get(Calendar.YEAR)
        val mDayTS = cTimeStampNew.get(Calendar.DAY_OF_MONTH)
        val dateTS = "" + mDayTS + "-" + (mMonthTS + 1) + "-" + mYearTS+" 12:30"
        Log.e("value",dateTS)

    }


    /**
     * Opens the detail screen for one content item. It builds PopTimesContentDetailFragment with
     * the item and false, then asks DashboardActivity to swap it in, tagged with that fragment's
     * class name.
     */
    fun showData(content: ChannelContentPopTimes){
        val fragment = PopTimesContentDetailFragment.newInstance(content, false)
        (activity as DashboardActivity).replaceFragment(fragment, PopTimesContentDetailFragment::class.java.name)

    }

}
