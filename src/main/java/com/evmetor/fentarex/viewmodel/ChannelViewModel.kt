/*
 * Loads channel records from Firebase Realtime Database and publishes them through the channels
 * LiveData. getAllChannels makes one read of admin/channels, keeps the enabled entries and
 * publishes them. getF starts two one-time reads into one shared list: the institution node keyed
 * by an id from shared preferences, and admin/channels. It publishes that list once readsLeft
 * reaches zero. Each call builds a fresh list, so a later call replaces what observers see.
 */
package com.evmetor.fentarex.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.evmetor.fentarex.activities.DashboardActivity
import com.evmetor.fentarex.model.Channel
import com.evmetor.fentarex.util.SharedPrefs

class ChannelViewModel(application: Application) : AndroidViewModel(application) {
    private val _channels = MutableLiveData<List<Channel>>()
    val channels: LiveData<List<Channel>> = _channels
    var check:Boolean=true

    fun getAllChannels() {
        val database = Firebase.database
        val myRef = database.getReference("admin/channels/")
        val postListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val allChannels = ArrayList<Channel>()
                if (dataSnapshot.exists()) {
                    for (postSnapshot in dataSnapshot.children) {
                        val post = postSnapshot?.getValue<Channel>(Channel::class.java)
                        // The id comes from the snapshot's database key, not from its stored
                        // fields. Only entries whose isEnabled is true are kept.
                        post?.id = postSnapshot?.key
                        post!!.takeIf { it.isEnabled }?.let {
                            allChannels.add(it)
                        }
                    }
                }
                // Set even when the node is missing, so observers then receive an empty list
                // rather than nothing.
                _channels.value = allChannels
            }

            override fun onCancelled(databaseError: DatabaseError) {
                // Getting Post failed, log a message
                Log.w("AM", "Failed to read value.", databaseError.toException())
            }
        }
        // orderByChild("name") makes the children iterate in ascending name order, so the
        // published list keeps that order without a separate sort.
        myRef.orderByChild("name").addListenerForSingleValueEvent(postListener)
    }
    fun getF(dashboardActivity: DashboardActivity){
        // The id stored under Institutional_id picks which institution node the first read looks
        // at.
        val ID= SharedPrefs.getSharedPreferenceString(dashboardActivity,"Institutional_id","")
        val database = Firebase.database
        val admin_ref = database.getReference("admin/channels/")
        // Both listeners append to this list; whichever read finishes second publishes it.
        val allChannels = ArrayList<Channel>()
        // Counts outstanding reads. It starts at 2; the first callback to finish drops it to 1 and
        // publishes nothing, and the second drops it to 0 and publishes the combined list.
        var readsLeft = 2
        val Institutional_ref = database.getReference("institutions")
        // Adds the institution's own channel when it has content, then sorts the list by name
        val postListener1 = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (mysnapshot in dataSnapshot.children) {
                        dataSnapshot.key
                        val va= mysnapshot.key
                        // Only the child keyed "channel" is considered, and only when its content
                        // child has children of its own. An institution channel with no content is
                        // left out.
                        if (va.equals("channel")){
                            val va= dataSnapshot.child("channel").child("content").hasChildren()
                            if (va){
                                Log.e("Checkl"," exist")
                                val post = mysnapshot.getValue<Channel>(Channel::class.java)
                                post?.id = mysnapshot.key
                                // Here showChannel, not isEnabled, decides whether the institution
                                // channel is kept.
                                post!!.takeIf { it.showChannel }?.let {
                                    allChannels.add(it)
                                }
                            }else{
                                Log.e("Checkl","Not exist")
                            }
                        }

                    }
                    // Sorts whatever the shared list holds at this moment. If the admin read
                    // finished first, its channels are sorted in with this one; otherwise admin
                    // channels are appended afterwards in their query order.
                    allChannels.sortBy {
                        it.name
                    }

                }
                if (--readsLeft == 0) _channels.value = allChannels
            }

            override fun onCancelled(databaseError: DatabaseError) {
                // Getting Post failed, log a message
                Log.w("AM", "Failed to read value.", databaseError.toException())
                // A failed institution read still counts down, so it does not hold back publishing
                // the admin channels.
                if (--readsLeft == 0) _channels.value = allChannels
            }
        }
        Institutional_ref.child(ID).addListenerForSingleValueEvent(postListener1)

        val postListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (postSnapshot in dataSnapshot.children) {
                        val post = postSnapshot?.getValue<Channel>(Channel::class.java)
                        post?.id = postSnapshot?.key
                        post!!.takeIf { it.isEnabled }?.let {
                            allChannels.add(it)
                        }
                    }
                }
                if (--readsLeft == 0) _channels.value = allChannels
            }

            override fun onCancelled(databaseError: DatabaseError) {
                // Getting Post failed, log a message
                Log.w("AM", "Failed to read value.", databaseError.toException())
            }
        }
        // Either read may answer first, and the final order of the shared list depends on which
        // one does.
        admin_ref.orderByChild("name").addListenerForSingleValueEvent(postListener)
    }
}
