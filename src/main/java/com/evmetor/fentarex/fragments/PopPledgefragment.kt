/*
 * Shows pledge items in a swipeable pager, each item parsed by Gson from JSON strings that view
 * models emit. When the activity is created, it reads a full-screen flag from the arguments and a
 * one-time redirection key from the "pref" preferences, then picks a data source. With no stored
 * institutional id it shows only global items. Otherwise it loads institution items, appends the
 * global ones and orders them newest first. The pager opens on the item whose keyValue equals the
 * redirection key, and pressing back restarts DashboardActivity in a fresh task.
 */
package com.evmetor.fentarex.fragments

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evmetor.fentarex.R
import com.evmetor.fentarex.activities.DashboardActivity
import com.evmetor.fentarex.adapter.PopPledgeAdapter
import com.evmetor.fentarex.interfaces.PopPledgeClickListener
import com.evmetor.fentarex.model.PopPledgeParcData
import com.evmetor.fentarex.model.User
import com.evmetor.fentarex.util.SharedPrefs
import com.evmetor.fentarex.viewmodel.UserViewModel
import com.evmetor.diversityapp.viewmodel.GlobalPopPledgeModel
import com.evmetor.diversityapp.viewmodel.InstitutionPopPledgeModel
import kotlinx.android.synthetic.main.fragment_pop_pledgefragment.*

class PopPledgefragment : Fragment(), PopPledgeClickListener {
    private lateinit var userViewModel: UserViewModel
    private lateinit var institutionPopPledgeModel:
            InstitutionPopPledgeModel
    private lateinit var globalPledgeViewModel: GlobalPopPledgeModel
    // Holds the institution items, and after the global items arrive it also holds the merged list
    // that the adapter shows.
    private var popPledgeInstitutionDataList: ArrayList<PopPledgeParcData>? = null
    private var popPledgeGLobalDataList: ArrayList<PopPledgeParcData>? = null
    private var pledgeList: List<PopPledgeParcData>? = null
    private var user: User? = null
    // Comes from the "popAnaylics_full_screen" argument, falls back to "" when it can't be read,
    // and is handed on to every adapter this class builds.
    private var popPledge_full_screen: String? = ""
    private var pref: SharedPreferences? = null
    private var adapter: PopPledgeAdapter? = null
    // Copied out of preferences before the stored key is cleared, so observers that run later
    // still see the value.
    private var reditrectionValue_popPledge: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    companion object {

        /**
         * Sets no arguments, so the later arguments!! read throws, is caught, and the full-screen
         * flag becomes "".
         */
        fun newInstance(): PopPledgefragment {
            return PopPledgefragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        val callback: OnBackPressedCallback =
            object : OnBackPressedCallback(true /* enabled by default */) {
                // Registered with this fragment as lifecycle owner, so the dispatcher only routes
                // back presses here while the fragment is started, and drops the callback when the
                // fragment is destroyed.
                override fun handleOnBackPressed() { // Handle the back button event
                    val intent_favourite = Intent(
                        context,
                        DashboardActivity::class.java
                    )
                    intent_favourite.putExtra(
                        "IS_COMING_FROM_LOGIN",
                        false
                    )
                    intent_favourite.putExtra(
                        "reditrectionValue",
                        ""
                    )
                    intent_favourite.putExtra(
                        "redirectionType",
                        ""
                    )
                    // Together these flags clear the existing task, so the dashboard becomes the
                    // root and back from it can't return here.
                    intent_favourite.flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    startActivity(
                        intent_favourite
                    )
                }
            }
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)

        return inflater.inflate(R.layout.fragment_pop_pledgefragment, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A missing arguments bundle throws at the !! and is caught here.
        try {
            popPledge_full_screen =
                arguments!!.getString("popAnaylics_full_screen")
        } catch (e: Exception) {
            popPledge_full_screen = ""
        }
        userViewModel = ViewModelProvider(this).get(UserViewModel::class.java)
        institutionPopPledgeModel = ViewModelProvider(this).get(InstitutionPopPledgeModel::class.java)
        globalPledgeViewModel = ViewModelProvider(this).get(GlobalPopPledgeModel::class.java)
        userViewModel.user.observe(
            viewLifecycleOwner, Observer { user ->

                this.user = user
            }
        )
        // An empty id means the user has no institution, so only global items are loaded.
        val user_institutioanal_id = SharedPrefs.getSharedPreferenceString(
            activity as Context?, "Institutional_id",
            ""
        )
        pref = activity!!.getSharedPreferences(
            "pref",
            Context.MODE_PRIVATE
        )
        reditrectionValue_popPledge = pref!!.getString(
            "reditrectionValue",
            ""
        )
        if (user_institutioanal_id == "") {
            globalPledgeViewModel.getAllGlobalServayQuestionsList().observe(
                viewLifecycleOwner,
                Observer { userData: String ->
                    val globalPledgeType = object : TypeToken<List<PopPledgeParcData>>() {}.type
                    // The TypeToken keeps the generic element type, which Gson needs to build
                    // PopPledgeParcData objects instead of plain maps.
                    popPledgeGLobalDataList =
                        Gson().fromJson<ArrayList<PopPledgeParcData>>(userData, globalPledgeType)
                    // Start on the item matching the pending redirection, or the first one
                    var position = 0
                    // Linear search: with keys [a, b, c] and redirection key "b" this yields
                    // position 1, and with no match the pager stays on 0.
                    var index = 0
                    for (data in popPledgeGLobalDataList!!) {
                        if (popPledgeGLobalDataList!![index]
                                .keyValue.equals(reditrectionValue_popPledge)
                        ) {
                            position = index
                            break
                        }
                        index += 1
                    }
                    adapter = PopPledgeAdapter(
                        childFragmentManager,
                        popPledgeGLobalDataList as ArrayList<PopPledgeParcData>,
                        this,
                        popPledge_full_screen!!
                    )
                    // Each emission from the view model builds a new adapter and replaces the old
                    // one.
                    view_pager_pledge.setAdapter(adapter)
                    view_pager_pledge.setCurrentItem(position)
                })
        } else if (user_institutioanal_id != "") {
            getInstitutionalSentimentData(user_institutioanal_id!!)
        }
        // Consumes the redirection key so a later visit opens on the first item. The field still
        // holds the copy taken above.
        pref!!.edit().putString("reditrectionValue", "").commit()
    }

    // Depends on the adapter already existing, which is only true after one of the observers has
    // fired.
    override fun clickListener(position: Int) {
        adapter!!.notifyDataSetChanged()

    }

    // Loads the two sources one after the other: the global list is only requested once
    // institution data has been emitted, so the merge always sees both.
    fun getInstitutionalSentimentData(user_institutioanal_id: String) {
        val currentUser = FirebaseAuth.getInstance().getCurrentUser()
        var iuid: String? = null
        if (currentUser != null) {
            // User is signed in
            iuid = currentUser.uid
        }
        institutionPopPledgeModel.getAllInstitutionQuestionsList(
            user_institutioanal_id
        ).observe(
            viewLifecycleOwner,
            Observer { userData: String ->
                try {
                    val globalPledgeType =
                        object : TypeToken<List<PopPledgeParcData?>?>() {}.type
                    popPledgeInstitutionDataList =
                        Gson().fromJson<ArrayList<PopPledgeParcData>>(
                            userData,
                            globalPledgeType
                        )
                } catch (e: Exception) {
                    // A parse failure gives an empty list, so the global items are still shown.
                    popPledgeInstitutionDataList = ArrayList<PopPledgeParcData>()
                }
                globalPledgeViewModel.getAllGlobalServayQuestionsList().observe(
                    viewLifecycleOwner,
                    Observer { userData: String ->
                        val globalPledgeType =
                            object : TypeToken<List<PopPledgeParcData?>?>() {}.type
                        popPledgeGLobalDataList =
                            Gson().fromJson<ArrayList<PopPledgeParcData>>(
                                userData,
                                globalPledgeType
                            )
                        // Append the global pledges after the institution ones
                        for (i in popPledgeGLobalDataList!!.indices) {
                            // Global items go after the institution ones, but the sort below sets
                            // the final order anyway.
                            popPledgeInstitutionDataList!!.add(
                                popPledgeGLobalDataList!![i]
                            )
                        }
                        // Newest first
                        popPledgeInstitutionDataList!!.sortBy { it.timestamp }
                        // sortBy puts smallest timestamps first, so reversing gives newest first,
                        // e.g. timestamps 5, 9, 2 become 2, 5, 9 and then 9, 5, 2.
                        popPledgeInstitutionDataList!!.reverse()
                        var position = 0
                        var index = 0
                        // Same search as the global-only path, run on the merged and sorted list.
                        for (data in popPledgeInstitutionDataList!!) {
                            if (popPledgeInstitutionDataList!![index]
                                    .keyValue.equals(reditrectionValue_popPledge)
                            ) {
                                position = index
                                break
                            }
                            index += 1
                        }
                        adapter = PopPledgeAdapter(
                            childFragmentManager,
                            popPledgeInstitutionDataList!!,
                            this,
                            popPledge_full_screen!!
                        )
                        view_pager_pledge.setAdapter(adapter)
                        view_pager_pledge.setCurrentItem(position)
                    })
            })
        // Clears the key again, even though the observers above may not have fired yet. They read
        // the field copy, not the preference.
        pref!!.edit().putString("reditrectionValue", "").commit()
    }
}
