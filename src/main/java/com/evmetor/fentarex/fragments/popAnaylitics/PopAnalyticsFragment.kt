/*
 * Shows a pager of PopAnayliticsSentimentData entries decoded from JSON strings that view models
 * publish, and opens it at the entry whose keyValue equals a redirection key saved in the "pref"
 * preferences. When no institutional id is stored, only global survey entries are shown. Otherwise
 * getInstitutionalSentimentData merges institution and global entries sorted by timestamp. The
 * redirection key is copied into a field and then cleared from preferences, so a later visit
 * starts at page 0 unless the key is saved again. The host activity must be DashboardActivity
 * because of the cast and the back handler.
 */
package com.evmetor.fentarex.fragments.popAnaylitics

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider

import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evmetor.fentarex.R
import com.evmetor.fentarex.activities.DashboardActivity
import com.evmetor.fentarex.adapter.CopeAnayliticsAdapter
import com.evmetor.fentarex.interfaces.PopAnayliticsClickListener
import com.evmetor.fentarex.model.PopAnayliticsSentimentData
import com.evmetor.fentarex.model.User
import com.evmetor.fentarex.util.SharedPrefs
import com.evmetor.fentarex.viewmodel.GlobalServay_view_model
import com.evmetor.fentarex.viewmodel.InstitutionalSentimentViewModel
import com.evmetor.fentarex.viewmodel.UserViewModel

import kotlinx.android.synthetic.main.pop_anaytics_fragment.*

import java.lang.reflect.Type

class PopAnalyticsFragment : Fragment(), PopAnayliticsClickListener {


    private lateinit var userViewModel: UserViewModel
    private var user: User? = null
    private lateinit var institutionSementicsViewModel: InstitutionalSentimentViewModel
    private var adapter: CopeAnayliticsAdapter? = null
    private lateinit var globalListDataList: ArrayList<PopAnayliticsSentimentData>

    private lateinit var globalServayViewModel: GlobalServay_view_model
    private var sentimentList: List<PopAnayliticsSentimentData>? = null
    private lateinit var sentimentDataList: ArrayList<PopAnayliticsSentimentData>

    /**
     * Passed to every adapter built here; it becomes "" when the fragment has no arguments,
     * because requireArguments throws in that case.
     */
    private var popAnaylics_full_screen: String? =""
    private var pref: SharedPreferences? = null
    /**
     * Holds the key read before preferences are cleared, so observers that fire later still see
     * it.
     */
    private var reditrectionValue_pop_analytics: String? = ""

    companion object {
        /**
         * Creates a new instance of the [PopAnalyticsFragment].
         */
        fun newInstance(): PopAnalyticsFragment {
            return PopAnalyticsFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {



        return inflater.inflate(R.layout.pop_anaytics_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Handle the back button event
                Log.e("Check", "hello")

                val intent = Intent(context, DashboardActivity::class.java)
                intent.putExtra("IS_COMING_FROM_LOGIN", false)
                intent.putExtra("reditrectionValue", "")
                intent.putExtra("redirectionType", "")


                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
            }
        }
        // Bound to the view lifecycle, so it is removed with the view and added again the next
        // time onActivityCreated runs.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            callback
        )

        try {
             popAnaylics_full_screen = requireArguments().getString("pop_anayltics")
        }catch (e : Exception){
            popAnaylics_full_screen = ""
        }


        
        // ViewModelProvider(this) scopes all three view models to this fragment, so they survive
        // configuration changes only as long as the fragment does.
        userViewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        institutionSementicsViewModel =
            ViewModelProvider(this).get(InstitutionalSentimentViewModel::class.java)
        globalServayViewModel =  ViewModelProvider(this).get(GlobalServay_view_model::class.java)
        userViewModel.getUser().observe(viewLifecycleOwner) { u: User? ->
            user = u
        }
        // An empty value selects the global-only branch; any other value is used as the
        // institution id.
        val institutInternalId = SharedPrefs.getSharedPreferenceString(activity, "Institutional_id", "")

        pref = requireActivity().getSharedPreferences("pref", Context.MODE_PRIVATE)
         reditrectionValue_pop_analytics = pref!!.getString("reditrectionValue_pop_analytics", "")

        (activity as DashboardActivity).hideMenu()
        if (institutInternalId.equals("")) {
            // This observer is bound to this fragment's view lifecycle.
            globalServayViewModel.getAllGlobalServayQuestionsList().observe(viewLifecycleOwner) { usersList: String? ->

                var myType: Type = object : TypeToken<List<PopAnayliticsSentimentData>>() {}.type
                // The JSON string is read as a list of PopAnayliticsSentimentData; each emission
                // replaces the whole list and rebuilds the adapter.
                globalListDataList = Gson().fromJson(usersList, myType)

                // Start at the entry matching the pending redirection key, if any
                var finalPosition =0
                // Only the first match is used; with no match finalPosition stays 0, the first
                // page.
                for(data in globalListDataList.withIndex()){
                    if (globalListDataList.get(data.index).keyValue.equals(reditrectionValue_pop_analytics)){
                        finalPosition = data.index
                        break
                    }
                }

                Log.e("vsdfsdf", globalListDataList.size.toString())
                adapter = CopeAnayliticsAdapter(childFragmentManager,globalListDataList,this,popAnaylics_full_screen!!)
                view_pager.adapter = adapter
                view_pager.setCurrentItem(finalPosition)


            }
        } else if (!institutInternalId.equals("")) {
            try {
                getInstitutionalSentimentData(institutInternalId!!)
            }catch (e : Exception){
                e.printStackTrace()
            }
        }


        val edit = pref!!.edit()
        // commit writes synchronously, clearing the key before this method returns.
        edit.putString("reditrectionValue_pop_analytics", "").commit()


    }

    /**
     * Receives the institutional id and fills the pager with institution entries plus global
     * entries.
     */
    fun getInstitutionalSentimentData(user: String) {
        val currentUserFirebase = FirebaseAuth.getInstance().currentUser
        if (currentUserFirebase != null) {
            val uid = currentUserFirebase.uid
        }

        // Each emission of the institution list decodes it again and registers the global observer
        // below.
        institutionSementicsViewModel.getAllInstitutionQuestionsList(user).observe(viewLifecycleOwner) { usersList: String? ->
          try{

              var myType: Type = object : TypeToken<List<PopAnayliticsSentimentData>>() {}.type
              sentimentDataList = Gson().fromJson(usersList, myType)
          }catch (e : Exception){

              // A decode failure leaves an empty list, so the pager then shows only global
              // entries.
              sentimentDataList = ArrayList<PopAnayliticsSentimentData>()
          }
            try {
                globalServayViewModel.getAllGlobalServayQuestionsList().observe(viewLifecycleOwner) { usersList: String? ->

                    var myType_global: Type =
                        object : TypeToken<List<PopAnayliticsSentimentData>>() {}.type
                    globalListDataList = Gson().fromJson(usersList, myType_global)

                    // Merge global entries into the institution list, newest first
                    var finalPosition =0
                    // Appends the global entries after the institution entries in the current
                    // sentimentDataList.
                    for ((index, item) in globalListDataList.withIndex()) {
                        sentimentDataList.add(
                            globalListDataList[index]
                        )
                    }
                    // Example: timestamps [5, 9, 2] sort to [2, 5, 9] and reverse to [9, 5, 2], so
                    // the largest timestamp is on page 0.
                    if (sentimentDataList.size > 1) {
                        sentimentDataList.sortBy { it.timestamp }
                    }
                    sentimentDataList.reverse()
                    // Runs after sorting, so the matched index refers to the final page order
                    // given to the adapter.
                    for(data in sentimentDataList.withIndex()){
                        if (sentimentDataList.get(data.index).keyValue.equals(reditrectionValue_pop_analytics)){
                            finalPosition = data.index
                            break
                        }
                    }

                    Log.e("vsdfsdf", sentimentDataList.size.toString())
                    adapter = CopeAnayliticsAdapter(childFragmentManager,sentimentDataList,this,popAnaylics_full_screen!!)
                    view_pager.adapter = adapter
                    view_pager.setCurrentItem(finalPosition)


                }




            }catch (e: IllegalStateException){
                e.printStackTrace()
            } catch (e : Exception){
                e.printStackTrace()
            }
        }
    }

    /**
     * Called back through PopAnayliticsClickListener by the pages; it requires an adapter to be
     * set already, because the !! throws otherwise.
     */
    override fun clickListener(position: Int) {
        // Rebinds all pages with the same list rather than updating one position.
        adapter!!.notifyDataSetChanged()
    }
}
