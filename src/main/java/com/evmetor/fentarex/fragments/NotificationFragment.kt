/*
 * Builds a merged list of recent notifications for the signed-in user, and routes a tap on an item
 * to the matching question, survey, pledge, feedback dialog or web page. Once the user loads, the
 * first emission of the main notification LiveData starts a chain of nested observers over six
 * sources: quiz, institution, pledge admin, institution feedback, admin feedback and smart
 * notifications. Each source is merged into the shared notifications list, with
 * dropPreviousEntries taking out its earlier contribution and inLastDay dropping old items. The
 * smart stage waits 100 ms, then sorts newest first and builds a NotificationAdapter that receives
 * the show* methods as click callbacks; each callback parses the tapped item's JSON payload. A
 * broadcast receiver, registered between onResume and onPause, refreshes the adapter on "update"
 * intents.
 */
package com.evmetor.fentarex.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evmetor.fentarex.R
import com.evmetor.fentarex.activities.DashboardActivity
import com.evmetor.fentarex.activities.WebViewRedirect
import com.evmetor.fentarex.activities.WebViewRedirect2
import com.evmetor.fentarex.adapter.NotificationAdapter
import com.evmetor.fentarex.fragments.popAnaylitics.PopAnalyticsFragment
import com.evmetor.fentarex.model.NotificationTempData
import com.evmetor.fentarex.model.PopAnayliticsSentimentData
import com.evmetor.fentarex.model.PopPledgeParcData
import com.evmetor.fentarex.model.QAndA
import com.evmetor.fentarex.model.QuizModel
import com.evmetor.fentarex.model.SentimentTempData
import com.evmetor.fentarex.model.User
import com.evmetor.fentarex.util.SharedPrefs
import com.evmetor.fentarex.viewmodel.CopeScoreViewModel
import com.evmetor.fentarex.viewmodel.GlobalServay_view_model
import com.evmetor.fentarex.viewmodel.InstitutionalSentimentViewModel
import com.evmetor.fentarex.viewmodel.NotificationViewModel
import com.evmetor.fentarex.viewmodel.QuizViewModel
import com.evmetor.fentarex.viewmodel.SmartNotificationViewModel
import com.evmetor.fentarex.viewmodel.UserViewModel
import com.evmetor.diversityapp.model.FeedbackParcData
import com.evmetor.diversityapp.viewmodel.GlobalPopPledgeModel
import com.evmetor.diversityapp.viewmodel.INotificationViewModel
import com.evmetor.diversityapp.viewmodel.IPledgeadminNotificationViewModel
import com.evmetor.diversityapp.viewmodel.InstPopFeedBackViewModel
import com.evmetor.diversityapp.viewmodel.InstitutionPopPledgeModel
import com.evmetor.diversityapp.viewmodel.PopFeedBackViewModelAdmin
import com.evmetor.diversityapp.viewmodel.adminFeedbackNotifiactionViewmOdel
import com.evmetor.diversityapp.viewmodel.instFeedbackNotifiactionViewModel
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlinx.android.synthetic.main.fragment_notification.*
import org.json.JSONObject

class NotificationFragment : Fragment() {

    //Current checkValue
    private var checkValue = ""

    /**
     * Main notification view model, whose first emission starts the merge chain. It is also passed
     * to the adapter and to the quiz question request in showQuizQuestion.
     */
    private lateinit var viewModel: NotificationViewModel
    /**
     * Created in fetchQuestions, which runs from onActivityCreated. That comes before onResume, so
     * the lateinit is set before registerReceiver reads it.
     */
    private lateinit var receiver: BroadcastReceiver
    private lateinit var userViewModel: UserViewModel
    private lateinit var copeScoreViewModel: CopeScoreViewModel
    /**
     * Assigned by the user observer in fetchQuestions and read by showSentimentQuestion. Tapping a
     * sentiment item before the first user emission throws UninitializedPropertyAccessException.
     */
    private lateinit var loginUser: User
    /**
     * Replaced wholesale on each emission of copeScoreViewModel.getQAndAs(). showQuestion searches
     * it by question uid, so an empty list means no question can be found.
     */
    private var qAndAs = ArrayList<QAndA>()
    /**
     * Assigned only inside the delayed block at the end of the merge chain. Any earlier access
     * throws, which is why the receiver wraps notifyDataSetChanged in a try block.
     */
    private lateinit var notificationAdapter: NotificationAdapter
    private lateinit var sentimentList: List<SentimentTempData>
    /**
     * Accumulator shared by every source observer in fetchNotifications. Each stage appends its
     * in-window items, then rebuilds the list through a HashSet, so order is not kept until the
     * final sort.
     */
    private var notifications = ArrayList<NotificationTempData>()
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Institution id read from SharedPrefs in fetchQuestions and passed to the institution, pledge
     * admin and feedback notification sources.
     */
    var Institutional_id = ""
    private lateinit var institutionSementicsViewModel: InstitutionalSentimentViewModel
    private lateinit var globalServayViewModel: GlobalServay_view_model
    private lateinit var iNotificationViewModel: INotificationViewModel
    private lateinit var iPledgeadminNotificationViewModel: IPledgeadminNotificationViewModel
    private lateinit var institutionPopPledgeModel: InstitutionPopPledgeModel
    private lateinit var globalPopPledgeModel: GlobalPopPledgeModel
    private lateinit var ìnstFeedbackiNotifiactionViewmOdel: instFeedbackNotifiactionViewModel
    private lateinit var adminiFeedbackNotifiactionViewmOdel: adminFeedbackNotifiactionViewmOdel
    private lateinit var instFeedbackViewModel: InstPopFeedBackViewModel
    private lateinit var adminFeedbackViewModel: PopFeedBackViewModelAdmin
    private lateinit var quizNotificationViewModel: QuizViewModel
    private lateinit var smartNotificationViewModel: SmartNotificationViewModel
    /**
     * Maps a source key ("quiz", "inst", "pledgeAdmin", "instFeedback", "adminFeedback", "smart")
     * to a copy of that source's last emitted list. dropPreviousEntries uses it so that a
     * re-emission replaces the source's items instead of adding to them.
     */
    private val sourceNotifications = HashMap<String, List<NotificationTempData>>()



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_notification, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // ViewModelProvider(this) scopes every view model here to this fragment, so they survive
        // configuration changes but are not shared with the activity or other fragments.
        viewModel = ViewModelProvider(this).get(NotificationViewModel::class.java)
        userViewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        copeScoreViewModel = ViewModelProvider(this).get(CopeScoreViewModel::class.java)

        institutionSementicsViewModel= ViewModelProvider(this).get(InstitutionalSentimentViewModel::class.java)

        globalServayViewModel= ViewModelProvider(this).get(GlobalServay_view_model::class.java)
        iNotificationViewModel= ViewModelProvider(this).get(INotificationViewModel::class.java)
        iPledgeadminNotificationViewModel= ViewModelProvider(this).get(IPledgeadminNotificationViewModel::class.java)
        institutionPopPledgeModel= ViewModelProvider(this).get(InstitutionPopPledgeModel::class.java)
        globalPopPledgeModel= ViewModelProvider(this).get(GlobalPopPledgeModel::class.java)
        ìnstFeedbackiNotifiactionViewmOdel= ViewModelProvider(this).get(instFeedbackNotifiactionViewModel::class.java)
        adminiFeedbackNotifiactionViewmOdel= ViewModelProvider(this).get(adminFeedbackNotifiactionViewmOdel::class.java)
        instFeedbackViewModel= ViewModelProvider(this).get(InstPopFeedBackViewModel::class.java)
        adminFeedbackViewModel= ViewModelProvider(this).get(PopFeedBackViewModelAdmin::class.java)
        //QuizViewModel
        quizNotificationViewModel= ViewModelProvider(this).get(QuizViewModel::class.java)
        smartNotificationViewModel= ViewModelProvider(this).get(SmartNotificationViewModel::class.java)


        // fetchUser registers the user observer and starts loading the user; fetchQuestions then
        // builds the receiver and the question and user observers. Both depend on
        // viewLifecycleOwner, which exists here because onCreateView has already returned.
        fetchUser()
        fetchQuestions()

    }

    override fun onResume() {
        super.onResume()
        // Registration in onResume pairs with unregisterReceiver in onPause. Without that pairing,
        // a second registration or an unregister of a receiver that is not registered would throw.
        requireActivity().registerReceiver(receiver,
            IntentFilter("update")
        );
    }

    override fun onPause() {
        super.onPause()
        requireActivity().unregisterReceiver(receiver);
    }

    // Fetch copeScoreViewModel questions into qAndAs and keep the logged-in user
    private fun fetchQuestions() {
        // Refreshes the field from SharedPrefs, falling back to the given default when the key is
        // missing.
        Institutional_id = SharedPrefs.getSharedPreferenceString(context,"Institutional_id","")
        receiver= object : BroadcastReceiver() {

            override fun onReceive(context: Context, intent: Intent) {
                try {
                    // notificationAdapter is lateinit and set only after the delayed merge
                    // finishes. A broadcast arriving before then throws
                    // UninitializedPropertyAccessException, which is swallowed here.
                    notificationAdapter.notifyDataSetChanged()
                } catch (e: Exception) {
                }
            }
        }
        // The emitted list is cast and stored by reference, so qAndAs is the same list object the
        // view model delivered.
        copeScoreViewModel.getQAndAs().observe(viewLifecycleOwner, { it ->



            qAndAs = it as ArrayList<QAndA>

        })
        // This is a second observer on the same user LiveData; this one only keeps the latest user
        // for showSentimentQuestion.
        userViewModel.getUser().observe(viewLifecycleOwner, { user ->

            loginUser = user

        })

    }
    // Fetch the signed-in user
    private fun fetchUser() {
        // Resetting the guard lets the next emission of getAllNotifications rebuild the merged
        // list from scratch.
        checkValue = ""
        userViewModel.getUser().observe(viewLifecycleOwner, { user ->
            fetchNotifications(user)

        })
        // The observer is registered before the load is requested, so the result is delivered to
        // it. currentUser!! throws NullPointerException when nobody is signed in.
        userViewModel.getUser(FirebaseAuth.getInstance().currentUser!!.uid)

    }

    // Fetch Notifications
    private fun fetchNotifications(user: User?) {
        // A null user leaves the list empty and registers no observers.
        if (user != null) {

            viewModel.getAllNotifications(
                    user.details.institution
            ).observe(
                viewLifecycleOwner,
                { data ->

                    if (checkValue == "") {

                        // Runs only while checkValue is empty. It is set to "temp" right after the
                        // quiz observer is registered, so later emissions of the main notification
                        // LiveData are ignored until fetchUser resets the guard. The cast keeps
                        // the emitted list object as the accumulator.
                        notifications = data as ArrayList<NotificationTempData>

                        // The main source's own items are discarded here; the list shown is built
                        // only from the six sources below.
                        notifications.clear()

                        //Quiz question notifications
                        quizNotificationViewModel.getAllQuizNotification().observe(
                            viewLifecycleOwner,
                            {
                                val notificationList =
                                        it as ArrayList<NotificationTempData>
                                // Removal happens before the new items are added. If quiz first
                                // emits [A, B] and later [B, C], both A and B are taken out, and
                                // then B and C are added back if they pass the age check.
                                dropPreviousEntries("quiz", notificationList)
                                if (notificationList.size > 0) {
                                    for ((index, notif) in notificationList.withIndex()) {

                                        // abs turns a negative timestamp positive before the age
                                        // check. toLong() converts the timestamp, and a value that
                                        // cannot be parsed throws inside the observer.
                                        val lastday =
                                            inLastDay(abs(notificationList[index].timestamp.toLong()))
                                        if (lastday) {
                                            notifications.add(notif)

                                        }

                                    }
                                }
                                // Collapses duplicates according to NotificationTempData's equals
                                // and hashCode. This matters because more than one source can
                                // deliver the same notification, and an earlier stage's items stay
                                // in the list.
                                val mHashSet = HashSet<NotificationTempData>(
                                        notifications
                                )
                                notifications.clear()
                                notifications.addAll(mHashSet)
                                val quizeInternet = ArrayList<NotificationTempData>()
                                quizeInternet.clear()
                                // Collects entries that have a non-empty notificationId and are
                                // still inside the age window, drawn from the whole merged list
                                // rather than from the quiz source alone.
                                for ((index, no) in notifications.withIndex()) {

                                    if (notifications[index].notificationId != "") {
                                        val lastday =
                                            inLastDay(abs(notifications[index].timestamp.toLong()))
                                        if (lastday) {
                                            quizeInternet.add(notifications[index])
                                        }
                                    }
                                }

                                // The institution source is observed inside the quiz callback, so
                                // it starts only after the first quiz emission. The same nesting
                                // orders all later stages, so the adapter is built only after
                                // every source has emitted at least once.
                                iNotificationViewModel.getAllInstNotification(Institutional_id).observe(
                                    viewLifecycleOwner,
                                    {
                                        val notificationList1 =
                                            it as ArrayList<NotificationTempData>
                                        // Same replace-then-add step as the quiz stage, under the
                                        // key "inst".
                                        dropPreviousEntries("inst", notificationList1)
                                        if (notificationList1.size > 0) {
                                            for ((index, notif) in notificationList1.withIndex()) {

                                                val lastday =
                                                    inLastDay(abs(notificationList1[index].timestamp.toLong()))
                                                if (lastday) {
                                                    notifications.add(notificationList1[index])

                                                }

                                            }
                                        }
                                        val mHashSet1 = HashSet<NotificationTempData>(
                                                notifications
                                        )
                                        notifications.clear()
                                        notifications.addAll(mHashSet1)

                                        val instNotification = ArrayList<NotificationTempData>()
                                        instNotification.clear()
                                        for ((index, no) in notifications.withIndex()) {
                                            if (notifications[index].notificationId != "") {
                                                val lastday =
                                                    inLastDay(abs(notifications[index].timestamp.toLong()))
                                                if (lastday) {
                                                    instNotification.add(notifications[index])
                                                }
                                            }
                                        }

                                        // Pledge admin notifications, keyed by the same stored
                                        // institution id, come third in the chain.
                                        iPledgeadminNotificationViewModel.getAllInstNotification(Institutional_id).observe(
                                            viewLifecycleOwner,
                                            {
                                                val notificationList2 =
                                                    it as ArrayList<NotificationTempData>
                                                // Removes what this source added on its previous
                                                // emission before merging its new list.
                                                dropPreviousEntries("pledgeAdmin", notificationList2)
                                                if (notificationList2.size > 0) {
                                                    for ((index, notif) in notificationList2.withIndex()) {

                                                        val lastday =
                                                            inLastDay(abs(notificationList2[index].timestamp.toLong()))
                                                        if (lastday) {
                                                            notifications.add(notificationList2[index])

                                                        }

                                                    }
                                                }
                                                val mHashSet2 = HashSet<NotificationTempData>(
                                                        notifications
                                                )
                                                notifications.clear()
                                                notifications.addAll(mHashSet2)

                                                val instNotification1 = ArrayList<NotificationTempData>()
                                                instNotification1.clear()
                                                for ((index, no) in notifications.withIndex()) {
                                                    if (notifications[index].notificationId != "") {
                                                        val lastday =
                                                            inLastDay(abs(notifications[index].timestamp.toLong()))
                                                        if (lastday) {
                                                            instNotification1.add(notifications[index])
                                                        }
                                                    }
                                                }



                                                // Institution feedback notifications come fourth in
                                                // the chain.
                                                ìnstFeedbackiNotifiactionViewmOdel.getAllInstNotification(Institutional_id).observe(
                                                    viewLifecycleOwner,
                                                    {
                                                        val notificationList3 =
                                                            it as ArrayList<NotificationTempData>
                                                        dropPreviousEntries("instFeedback", notificationList3)
                                                        if (notificationList3.size > 0) {
                                                            for ((index, notif) in notificationList3.withIndex()) {

                                                                val lastday =
                                                                    inLastDay(abs(notificationList3[index].timestamp.toLong()))
                                                                if (lastday) {
                                                                    notifications.add(notificationList3[index])

                                                                }

                                                            }
                                                        }
                                                        val mHashSet3 = HashSet<NotificationTempData>(
                                                                notifications
                                                        )
                                                        notifications.clear()
                                                        notifications.addAll(mHashSet3)

                                                        val instFeedback = ArrayList<NotificationTempData>()
                                                        instFeedback.clear()
                                                        for ((index, no) in notifications.withIndex()) {
                                                            if (notifications[index].notificationId != "") {
                                                                val lastday =
                                                                    inLastDay(abs(notifications[index].timestamp.toLong()))
                                                                if (lastday) {
                                                                    instFeedback.add(notifications[index])
                                                                }
                                                            }
                                                        }

                                                        // Admin feedback notifications come fifth in the
                                                        // chain; the smart stage inside it is the last.
                                                        adminiFeedbackNotifiactionViewmOdel.getAllInstNotification(Institutional_id).observe(
                                                            viewLifecycleOwner,
                                                            {
                                                                val notificationList4 =
                                                                    it as ArrayList<NotificationTempData>
                                                                dropPreviousEntries("adminFeedback", notificationList4)
                                                                if (notificationList4.size > 0) {
                                                                    for ((index, notif) in notificationList4.withIndex()) {

                                                                        val lastday =
                                                                            inLastDay(abs(notificationList4[index].timestamp.toLong()))
                                                                        if (lastday) {
                                                                            notifications.add(notificationList4[index])

                                                                        }

                                                                    }
                                                                }
                                                                val mHashSet4 = HashSet<NotificationTempData>(
                                                                        notifications
                                                                )
                                                                notifications.clear()
                                                                notifications.addAll(mHashSet4)

                                                                val instFeedback2 = ArrayList<NotificationTempData>()
                                                                instFeedback2.clear()
                                                                for ((index, no) in notifications.withIndex()) {
                                                                    if (notifications[index].notificationId != "") {
                                                                        val lastday =
                                                                            inLastDay(abs(notifications[index].timestamp.toLong()))
                                                                        if (lastday) {
                                                                            instFeedback2.add(notifications[index])
                                                                        }
                                                                    }
                                                                }

                                                                //Smart notifications
                                                                smartNotificationViewModel.getAllSmartNotification().observe(
                                                                    viewLifecycleOwner,
                                                                    {
                                                                        // Smart notifications are the final source. Their
                                                                        // callback is the only stage that goes on to build
                                                                        // the visible list.
                                                                        val notificationList6 =
                                                                            it as ArrayList<NotificationTempData>
                                                                        dropPreviousEntries("smart", notificationList6)
                                                                        if (notificationList6.size > 0) {
                                                                            for ((index, notif) in notificationList6.withIndex()) {

                                                                                val lastday =
                                                                                    inLastDay(abs(notificationList6[index].timestamp.toLong()))
                                                                                if (lastday) {
                                                                                    notifications.add(
                                                                                        notif
                                                                                    )

                                                                                }

                                                                            }
                                                                        }
                                                                        val mHashSet6 = HashSet<NotificationTempData>(
                                                                                notifications
                                                                        )
                                                                        notifications.clear()
                                                                        notifications.addAll(mHashSet6)

                                                                        // smartsti becomes the adapter's data: every merged
                                                                        // entry with a non-empty notificationId that is
                                                                        // still inside the age window.
                                                                        val smartsti = ArrayList<NotificationTempData>()
                                                                        smartsti.clear()
                                                                        for ((index, no) in notifications.withIndex()) {

                                                                            if (notifications[index].notificationId != "") {
                                                                                val lastday =
                                                                                    inLastDay(abs(notifications[index].timestamp.toLong()))
                                                                                if (lastday) {
                                                                                    smartsti.add(notifications[index])
                                                                                }
                                                                            }
                                                                        }
                                                                        // This local shadows the field and is re-read from
                                                                        // SharedPrefs, so the adapter gets the value stored
                                                                        // at this moment.
                                                                        val Institutional_id: String =
                                                                            SharedPrefs.getSharedPreferenceString(context, "Institutional_id", "")


                                                                        //Show the merged, newest-first list
                                                                        Handler().postDelayed({
                                                                            // The post runs 100 ms later, so the view may
                                                                            // already be destroyed. Returning avoids touching
                                                                            // notificationRecyclerView, which would be null
                                                                            // through the synthetic view accessor.
                                                                            if (view == null) return@postDelayed
                                                                            // Deduplicates smartsti once more through its equals
                                                                            // and hashCode before sorting.
                                                                            val mHashSet6 =
                                                                                HashSet<NotificationTempData>(
                                                                                    smartsti
                                                                                )
                                                                            smartsti.clear()
                                                                            smartsti.addAll(
                                                                                mHashSet6
                                                                            )

                                                                            // Sorts in descending timestamp order by swapping o1
                                                                            // and o2 in compareTo. A list of 0 or 1 items needs
                                                                            // no sorting.
                                                                            if (smartsti.size > 1) {
                                                                                smartsti.sortWith(
                                                                                    Comparator { o1, o2 ->
                                                                                        o2.timestamp.compareTo(
                                                                                                o1.timestamp
                                                                                        )
                                                                                    })
                                                                            }

                                                                            // A new layout manager and adapter are built on each
                                                                            // run, so every emission of the smart source
                                                                            // replaces the list shown.
                                                                            linearLayoutManager =
                                                                                    LinearLayoutManager(
                                                                                            context
                                                                                    )

                                                                            notificationRecyclerView.layoutManager =
                                                                                    linearLayoutManager
                                                                            // The adapter receives the show* method references
                                                                            // as click callbacks, along with the view models and
                                                                            // the lifecycle owner it needs to load item details.
                                                                            notificationAdapter = NotificationAdapter(
                                                                                viewModel,
                                                                                smartsti, this@NotificationFragment::showQuestion,
                                                                                this@NotificationFragment::showSentimentQuestion,
                                                                                this@NotificationFragment::showGlobalServeyQuestion, this@NotificationFragment::showQuizQuestion,
                                                                                this@NotificationFragment::showSmartNotification, this@NotificationFragment::showPledgeQuestion,
                                                                                this@NotificationFragment::showFeedbackQuestion, globalServayViewModel,
                                                                                viewLifecycleOwner, institutionSementicsViewModel, iNotificationViewModel,
                                                                                iPledgeadminNotificationViewModel, ìnstFeedbackiNotifiactionViewmOdel,
                                                                                adminiFeedbackNotifiactionViewmOdel, copeScoreViewModel, requireActivity(),
                                                                                Institutional_id, quizNotificationViewModel, smartNotificationViewModel
                                                                            )
                                                                            notificationRecyclerView.adapter =
                                                                                    notificationAdapter


                                                                            // Only when there is at least one item: after
                                                                            // sorting, item 0 is the newest, and its text is
                                                                            // saved as "latest_notification".
                                                                            // A null institutionAdminUID is logged as "null".
                                                                            if (smartsti.size > 0) {
                                                                                Log.e(
                                                                                    "rfrwfkjkj===",
                                                                                        smartsti.get(
                                                                                                0
                                                                                        )
                                                                                                .institutionAdminUID.toString()
                                                                                )
                                                                                // The newest item's text is saved under
                                                                                // "latest_notification" in the default SharedPrefs
                                                                                // helper.
                                                                                SharedPrefs.setSharedPreferenceString(
                                                                                        activity,
                                                                                        "latest_notification",
                                                                                        smartsti.get(
                                                                                                0
                                                                                        ).text
                                                                                )
                                                                            }
                                                                        }, 100)
                                                                    })
                                                            })
                                                    })
                                            })

                                    })

                            })
                        // Set synchronously once the quiz observer is registered, before any
                        // nested callback runs, so it shuts off this block for later main-source
                        // emissions.
                        checkValue = "temp"
                    }
                })

        }
    }

    /**
     * Handles a tap on a pledge notification. valueData must be JSON with questionUid,
     * notificationId and notificationType, otherwise getString throws JSONException. The
     * notificationType decides whether the institution or the global pledge list is searched. The
     * first item whose keyValue equals questionUid is opened.
     */
    private fun showPledgeQuestion(valueData: String) {
        val jsonObjecg=JSONObject(valueData)
        val uid = jsonObjecg.getString("questionUid")
        val notificationIduid = jsonObjecg.getString("notificationId")
        val storingType = jsonObjecg.getString("notificationType")
        val Institutional_id= SharedPrefs.getSharedPreferenceString(context,"Institutional_id","")
        // The read mark goes through the activity. A null activity or a cast failure is swallowed,
        // so the lookup still runs.
        try {
            (activity as  DashboardActivity?)!!.addInstPledgeNotificationReadValue(notificationIduid)
        }catch (e:Exception){
        }
        // notificationType "true" searches the institution's pledge list for the stored
        // institution id; anything else searches the global list.
        if (storingType=="true"){
            institutionPopPledgeModel.getAllInstitutionQuestionsList(Institutional_id)

                .observe(
                    viewLifecycleOwner
                ) {

                    // The view model emits raw JSON, which Gson parses into pledge items through
                    // this TypeToken. A null or malformed string makes fromJson return null or
                    // throw inside the observer.
                    val type = object : TypeToken<List<PopPledgeParcData?>?>() {}.type
                    val data = Gson().fromJson<ArrayList<PopPledgeParcData>>(it, type)
                    for (o1 in data) {

                        if (o1.keyValue == uid) {


                            // When the matched item's checkValue is "true", the drawer closes,
                            // openIcommit is called, and the redirection type "Pledge" plus the
                            // question uid are written to the "pref" file. Otherwise the pledge
                            // dialog opens with the item's text and description, and those !!
                            // calls throw when either is null.
                            if (o1.checkValue == "true") {
                                (activity as DashboardActivity?)!!.closeDrawer(GravityCompat.END)
                                (activity as  DashboardActivity?)!!.openIcommit()


                                // commit() writes synchronously, so the values are on disk as soon
                                // as this call returns. Here they are written after openIcommit;
                                // the global branch writes them before.
                                activity!!.getSharedPreferences("pref",
                                    Context.MODE_PRIVATE
                                ).edit().putString("reditrectionType","Pledge").commit()
                                activity!!.getSharedPreferences("pref",
                                    Context.MODE_PRIVATE
                                ).edit().putString("reditrectionValue", uid
                                ).commit()

                            } else {
                                (activity as  DashboardActivity?)!!.showpopPledgeDialog(
                                    o1.questionText!!,
                                    o1.answerDescription!!, o1,
                                    notificationIduid
                                )
                            }


                            // Only the first matching item is handled.
                            break
                        }
                    }
                }

        }else{
            // Global pledge list, reached when notificationType is anything other than "true". It
            // uses the same match rule and the same checkValue split.
            globalPopPledgeModel.getAllGlobalServayQuestionsList()

                .observe(
                    viewLifecycleOwner
                ) {


                    val type = object : TypeToken<List<PopPledgeParcData?>?>() {}.type
                    val data = Gson().fromJson<ArrayList<PopPledgeParcData>>(it, type)
                    for (o1 in data) {


                        if (o1.keyValue == uid) {
                            if (o1.checkValue == "true") {

                                // In this branch the redirection values are saved before the
                                // drawer closes and openIcommit runs.
                                activity!!.getSharedPreferences("pref",
                                    Context.MODE_PRIVATE
                                ).edit().putString("reditrectionType","Pledge").commit()
                                activity!!.getSharedPreferences("pref",
                                    Context.MODE_PRIVATE
                                ).edit().putString("reditrectionValue", uid
                                ).commit()
                                (activity as DashboardActivity?)!!.closeDrawer(GravityCompat.END)
                                (activity as  DashboardActivity?)!!.openIcommit()

                            } else {
                                (activity as  DashboardActivity?)!!.showpopPledgeDialog(
                                    o1.questionText!!,
                                    o1.answerDescription!!, o1,
                                    notificationIduid
                                )
                            }


                            break
                        }
                    }
                }
        }
    }

    /**
     * Handles a tap on a cope score question. It finds the question in qAndAs by questionUid, then
     * either asks it or, if it is already answered, goes to the cope score screen.
     */
    private fun showQuestion(valueData: String?) {
        val jsonObjecg=JSONObject(valueData)
        val uid = jsonObjecg.getString("questionUid")
        val notificationIduid = jsonObjecg.getString("notificationId")
        Log.e("Test","1 :"+uid)
        Log.e("Test","2 :"+notificationIduid)

        // answeringQ stays null when getQuestionById finds nothing. In that case the tap does
        // nothing, which is the case while qAndAs has not been loaded yet.
        var answeringQ: QAndA? = null
        if (uid != null) {
            answeringQ = copeScoreViewModel.getQuestionById(
                    qAndAs, uid
            )
        }

        if (answeringQ != null) {
            // A null result from checkIfAnswered means no stored answer, so the question sheet
            // opens, tagged with the "notification" source and the notification id.
            if (copeScoreViewModel.checkIfAnswered(answeringQ) == null) {
                (activity as DashboardActivity).showQuestionDialogSheet(answeringQ, "notification",notificationIduid)
            } else {
                // Send user to Cope Score Dashboard on Notification Clicked (post-quiz)

                (activity as DashboardActivity?)!!.closeDrawer(GravityCompat.END)
                (activity as DashboardActivity).copeScoreReplace()
                if (uid != null) {
                    (activity as DashboardActivity).replaceFragment(
                        CopeScoreFragment.newInstance(),
                        CopeScoreFragment::class.java.name,
                        true
                    )
                }
            }
        }
    }
    /**
     * Shows the full-screen result dialog after a question is answered. Comparing answer with
     * qAndA.correctValue chooses the check or close icon and the text. Every button dismisses the
     * dialog and sets the shared check flag to true.
     */
    fun showAnswerDescDialog(qAndA: QAndA, answer: Int, learnmoreLink: String) {

        // Inflated with a null parent because the view becomes the dialog's content. context!!
        // throws if the fragment is detached.
        val v = layoutInflater.inflate(R.layout.dialog_question_answer2, null)
        val answerDialog = android.app.Dialog(context!!)
        // For example, with correctValue 2, an answer of 2 shows the check icon and the correct
        // text, and an answer of 1 shows the close icon and the incorrect text.
        if (answer == qAndA.correctValue) {
            v.findViewById<ImageView>(R.id.answerIV2).setImageResource(R.drawable.ic_check)
            v.findViewById<TextView>(R.id.responseTV2).text = getString(R.string.correct)

        } else {
            v.findViewById<ImageView>(R.id.answerIV2).setImageResource(R.drawable.ic_close)
            v.findViewById<TextView>(R.id.responseTV2).text = getString(R.string.incorrect)

        }
        v.findViewById<Button>(R.id.viewCopeScoreBtn2).visibility = View.VISIBLE
        v.findViewById<TextView>(R.id.questionTV2).text = qAndA.questionText
        v.findViewById<TextView>(R.id.answerDescTV2).text = qAndA.answerDescription
        // The percentage comes from copeScoreViewModel and is shown, for example, as "73% of users
        // have answered this correctly." when the method returns 73.
        v.findViewById<TextView>(R.id.userStatsTV2).text =
                copeScoreViewModel.getCorrectResponsePercentage(qAndA)
                        .toString() + "% of users have answered this correctly."

        v.findViewById<Button>(R.id.doneBtn2).setOnClickListener {
            answerDialog.dismiss()
            // check lives in the companion object, so this write is seen by every
            // NotificationFragment instance.
            check=true


        }
        // A link of 5 characters or fewer hides the learn-more text. The same length test below
        // guards the redirect, so a hidden link never starts an activity.
        if(learnmoreLink.length>5){
            v.findViewById<TextView>(R.id.learnMore).visibility=View.VISIBLE
        }else{
            v.findViewById<TextView>(R.id.learnMore).visibility=View.GONE
        }
        v.findViewById<TextView>(R.id.learnMore).setOnClickListener {

            answerDialog.dismiss()
            check=true
            // A link containing ".mp4" is passed to WebViewRedirect as "Video"; any other link is
            // passed as "NotVideo".
            val video_or_not=
                if(learnmoreLink.contains(".mp4")) {

                    "Video"
                }
                else {
                    "NotVideo"
                }
            if (learnmoreLink.length >5) {
                val mWebRedirect =
                    Intent(requireContext(), WebViewRedirect::class.java)
                mWebRedirect.putExtra("URL_TO_OPEN", learnmoreLink)
                mWebRedirect.putExtra("VIDEO_OR_NOT", video_or_not)
                startActivity(mWebRedirect)

            }


        }

        // Closes the drawer, calls copeScoreReplace, and then swaps in a new CopeScoreFragment
        // through the activity.
        v.findViewById<Button>(R.id.viewCopeScoreBtn2).setOnClickListener {
            check=true
            answerDialog.dismiss()
            (activity as DashboardActivity?)!!.closeDrawer(GravityCompat.END)
            (activity as DashboardActivity).copeScoreReplace()

            (activity as DashboardActivity).replaceFragment(
                CopeScoreFragment.newInstance(),
                CopeScoreFragment::class.java.name, true
            )
        }
        answerDialog.setContentView(v)
        // The transparent window background and the MATCH_PARENT layout let the inflated layout
        // fill the screen without the default dialog frame.
        answerDialog.window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(Color.TRANSPARENT))
        answerDialog.window
                ?.setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )

        answerDialog.show()
    }
    /**
     * Companion members are shared by every instance of the fragment.
     */
    companion object {
        fun newInstance(): NotificationFragment {
            return NotificationFragment()
        }
        /**
         * Process-wide flag that this file only ever sets to true, from the answer dialog's
         * buttons.
         */
        var check = true
    }
    /**
     * Handles a tap on an institutional sentiment question. It loads the questions for loginUser
     * and questionUid, then uses only the first result: unanswered opens the answer dialog,
     * answered opens the response graph.
     */
    private fun showSentimentQuestion(valueData: String?) {
        val jsonObjecg=JSONObject(valueData)
        val uid = jsonObjecg.getString("questionUid")
        val notificationIduid = jsonObjecg.getString("notificationId")
        // Needs loginUser to be set already. Each tap adds another observer, and each observer
        // acts on every later emission.
        institutionSementicsViewModel.getAllInstitutionQuestions(loginUser,uid).observe(viewLifecycleOwner,{
            sentimentList=it

            // An empty result opens nothing.
            if (sentimentList.isNotEmpty() && sentimentList[0] != null) {

                // A null from checkIfAnswered means not yet answered. The !! on text and keyValue
                // throws when those fields are null.
                if (institutionSementicsViewModel.checkIfAnswered(sentimentList[0]) == null) {
                    // Show Sentiment Dialog on Notification Clicked (in-cope)
                    (activity as DashboardActivity?)!!.showSentimentDialog(
                        sentimentList[0].text!!,
                        sentimentList[0], notificationIduid
                    )
                } else {
                    // For Showing Graph Response
                    (activity as DashboardActivity?)!!.showNotificationDialogForSentiment(loginUser,sentimentList[0].keyValue!!,sentimentList[0].text!!)
                }
            }

        })
    }

    /**
     * Handles a tap on a global survey question. It parses the survey list JSON and finds the item
     * whose keyValue equals questionUid. Answered items ("true") open PopAnalyticsFragment; other
     * items open the survey dialog.
     */
    private fun showGlobalServeyQuestion(valueData: String) {
        val jsonObjecg=JSONObject(valueData)
        val uid = jsonObjecg.getString("questionUid")
        val notificationIduid = jsonObjecg.getString("notificationId")

        globalServayViewModel.getAllGlobalServayQuestionsList()
            .observe(viewLifecycleOwner, {
                // Parsed through Gson with a TypeToken, because the LiveData carries a JSON string
                // rather than typed objects.
                val type = object : TypeToken<List<PopAnayliticsSentimentData?>?>() {}.type

                val data = Gson().fromJson<ArrayList<PopAnayliticsSentimentData>>(it, type)
                for (o1 in data) {

                    if (o1.keyValue == uid) {

                        // checkValue "true" closes the drawer, calls CopSurvey and replaces the
                        // screen with a new PopAnalyticsFragment. Anything else opens the survey
                        // dialog with the item's keyValue.
                        if (o1.checkValue== "true"){
                            (activity as DashboardActivity?)!!.closeDrawer(GravityCompat.END)
                            (activity as DashboardActivity?)!!.CopSurvey()
                            if (uid != null) {
                                (activity as DashboardActivity).replaceFragment(
                                    PopAnalyticsFragment.newInstance(),
                                    PopAnalyticsFragment::class.java.name, true
                                )
                            }

                        }else{

                            (activity as DashboardActivity?)!!.showGlobalServeyDialog(o1.keyValue!!, o1, notificationIduid!!)

                        }

                        // Stops at the first item with a matching keyValue.
                        break
                    }

                }
            })

    }
    /**
     * Handles a tap on a smart notification. The payload needs content, notificationId, type and
     * surveyId. The type picks one of three web destinations, and content supplies the URL when
     * one is used.
     */
    private fun showSmartNotification(valueData: String) {
        val jsonObjecg=JSONObject(valueData)
        val content = jsonObjecg.getString("content")
        val notificationId = jsonObjecg.getString("notificationId")
        val sourceType = jsonObjecg.getString("type")
        val surveyIdtyep = jsonObjecg.getString("surveyId")

        // The read mark may fail and is swallowed. The finally block makes the refresh and the
        // navigation run either way.
        try {
            (activity as DashboardActivity?)!!.addNotificationReadValue(notificationId)
        }catch (e:Exception){
        }finally {
            // Refreshes the list so the read state can show. This throws if the adapter has not
            // been built yet.
            notificationAdapter.notifyDataSetChanged()
            // "CopeCasts" opens content in WebViewRedirect with the "AUDIO" extra instead of the
            // video flag.
            if (sourceType=="CopeCasts"){
                val mWebRedirect1 = Intent(requireContext(), WebViewRedirect::class.java)
                mWebRedirect1.putExtra("URL_TO_OPEN", content)
                mWebRedirect1.putExtra("AUDIO", "Audio")
                startActivity(mWebRedirect1)


            }else if (sourceType=="SurveyResults"){

                // "SurveyResults" opens WebViewRedirect2 with the stored institution id and the
                // payload's surveyId, and never uses content.
                val Instytutional_iD= SharedPrefs.getSharedPreferenceString(context,"Institutional_id","")
                val mWebRedirectAnal = Intent(requireContext(), WebViewRedirect2::class.java)
                mWebRedirectAnal.putExtra("INST_ID", Instytutional_iD)
                mWebRedirectAnal.putExtra("ANALYTICS_ID", surveyIdtyep)
                startActivity(mWebRedirectAnal)

            }else {
                // Any other type is treated as a link. For example, content ending in ".mp4" gives
                // "Video", and the type is passed on as LINK_ACTUAL_TYPE.
                val video_or_not=
                    if(content.contains(".mp4")) "Video"
                    else "NotVideo"
                // Content of 5 characters or fewer opens nothing.
                if (content.length >5) {
                    val mWebRedirect = Intent(requireContext(), WebViewRedirect::class.java)
                    mWebRedirect.putExtra("URL_TO_OPEN", content)
                    mWebRedirect.putExtra("VIDEO_OR_NOT", video_or_not)
                    mWebRedirect.putExtra("LINK_ACTUAL_TYPE", sourceType)
                    startActivity(mWebRedirect)

                }
            }
        }
    }

    /**
     * Handles a tap on a quiz notification. It loads the quiz list, finds the item whose keyValue
     * equals questionUid, and either shows the cope score screen (checkValue "true") or opens the
     * quiz dialog.
     */
    private fun showQuizQuestion(valueData: String) {
        val jsonObjecg=JSONObject(valueData)
        val uid = jsonObjecg.getString("questionUid")
        val notificationIduid = jsonObjecg.getString("notificationId")

        // The request also receives the activity, the main notification view model and the
        // lifecycle owner, and its result is observed with the same owner.
        quizNotificationViewModel.getAllGlobalServayQuestionsList("","",requireActivity(),viewModel,viewLifecycleOwner).observe(viewLifecycleOwner, {

            // The emitted string is a JSON object whose "response" field holds the quiz array as a
            // string. A missing field throws JSONException.
            val jsonObject=JSONObject(it)

            val json_new=jsonObject.getString("response")

            val type = object : TypeToken<List<QuizModel?>?>() {}.type

            // Gson turns the inner array string into QuizModel items.
            val data = Gson().fromJson<ArrayList<QuizModel>>(json_new, type)
            for (o1 in data) {


                if (o1.keyValue== uid) {

                    // checkValue "true" sends the user to CopeScoreFragment, the same route used
                    // for an answered cope question in showQuestion.
                    if(o1.checkValue=="true"){
                        (activity as DashboardActivity).closeDrawer(GravityCompat.END)
                        (activity as DashboardActivity).copeScoreReplace()
                        (activity as DashboardActivity).replaceFragment(
                            CopeScoreFragment.newInstance(),
                            CopeScoreFragment::class.java.name, true
                        )
                    }else{

                        (activity as DashboardActivity).showQuizQuestionDialog(o1.keyValue!!,o1,notificationIduid!!)

                    }

                    break
                }
            }

        })

    }
    /**
     * Handles a tap on a feedback notification. The flow mirrors showPledgeQuestion, but it
     * searches feedback question lists, and a matched item that is already answered opens the
     * after-feedback dialog.
     */
    private fun showFeedbackQuestion(valueData: String) {
        val jsonObjecg=JSONObject(valueData)
        val uid = jsonObjecg.getString("questionUid")
        val notificationIduid = jsonObjecg.getString("notificationId")
        val storingType = jsonObjecg.getString("notificationType")
        val Institutional_id= SharedPrefs.getSharedPreferenceString(context,"Institutional_id","")
        // Read state is recorded through addInstPledgeNotificationReadValue, the same call the
        // pledge handler uses. Failures are swallowed.
        try {
            (activity as  DashboardActivity?)!!.addInstPledgeNotificationReadValue(notificationIduid)
        }catch (e:Exception){
        }
        // notificationType "true" selects instFeedbackViewModel with the stored institution id.
        // Anything else uses adminFeedbackViewModel.
        if (storingType=="true"){
            // The institution feedback list is requested with the institution id stored in
            // SharedPrefs at the time of the tap.
            instFeedbackViewModel.getAllInstQuestionsList(Institutional_id)

                .observe(
                    viewLifecycleOwner
                ) {

                    val type = object : TypeToken<List<FeedbackParcData?>?>() {}.type
                    val data = Gson().fromJson<ArrayList<FeedbackParcData>>(it, type)
                    for (o1 in data) {

                        if (o1.keyValue == uid) {


                            // checkValue "true" closes the drawer and shows the after-feedback
                            // dialog. Otherwise the feedback dialog opens with questionText, and
                            // the !! on it throws when it is null.
                            if (o1.checkValue == "true") {
                                (activity as DashboardActivity?)!!.closeDrawer(GravityCompat.END)
                                (activity as  DashboardActivity?)!!.showAfterFeedbackDialog()
                            } else {
                                (activity as  DashboardActivity?)!!.showpopFeedbackDialog(
                                    o1.questionText!!,
                                    o1, notificationIduid
                                )
                            }


                            break
                        }
                    }
                }
        }else{
            // The admin feedback list takes no institution id; matching and branching are the same
            // as in the institution branch.
            adminFeedbackViewModel.getAllQuestionsList()

                .observe(
                    viewLifecycleOwner
                ) {


                    val type = object : TypeToken<List<FeedbackParcData?>?>() {}.type
                    val data = Gson().fromJson<ArrayList<FeedbackParcData>>(it, type)
                    for (o1 in data) {


                        if (o1.keyValue == uid) {
                            if (o1.checkValue == "true") {
                                (activity as DashboardActivity?)!!.closeDrawer(GravityCompat.END)
                                (activity as  DashboardActivity?)!!.showAfterFeedbackDialog()
                            } else {
                                (activity as  DashboardActivity?)!!.showpopFeedbackDialog(
                                    o1.questionText!!,
                                    o1, notificationIduid
                                )
                            }


                            break
                        }
                    }
                }
        }


    }
    // Takes out what a source added on its previous emission and records its latest list
    private fun dropPreviousEntries(source: String, latest: List<NotificationTempData>) {
        // Removes, by equals, every entry recorded from this source's last emission. Items from
        // other sources that compare equal are removed as well.
        sourceNotifications[source]?.let { notifications.removeAll(it) }
        // Stores a copy of the full emitted list, including items that fail the age check, so the
        // next call removes exactly what this emission could have added.
        sourceNotifications[source] = ArrayList(latest)
    }

    // True when the timestamp (in seconds) lies within the last 60 days
    private fun inLastDay(timestamp: Long): Boolean {
        // The current time in milliseconds is the reference point, so the result depends on the
        // device clock.
        val currentTimeMillis = Date().time

        // 5184000000 ms is 60 × 86400 × 1000. The bound is converted to seconds: with now at
        // 10,000,000,000 ms the bound is 4,816,000 s.
        val loweboud = TimeUnit.MILLISECONDS.toSeconds(currentTimeMillis - 5184000000 )

        // Strictly greater: with that bound, a timestamp of 5,000,000 passes, while 4,816,000 and
        // 4,000,000 do not.
        return timestamp > loweboud
    }
}
