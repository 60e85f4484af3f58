/*
 * Publishes the approved entries under the "approvedCopeTalks/" Realtime Database path as a
 * LiveData list with the largest postedTime first. Each of the two loaders attaches a persistent
 * value listener to that path, replacing the one it set before. Both fill the same backing
 * LiveData, so the listener that fires last decides what observers see. The second loader also
 * recounts how many entries hold a response from the signed-in user. onCleared detaches both
 * listeners.
 */
package com.evmetor.fentarex.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.evmetor.fentarex.model.CopeTalksModel

class CopeTalksViewModel(application: Application) : AndroidViewModel(application) {
    val TAG = "CopeTalksViewModel"
    private val _popTalksContents = MutableLiveData<List<CopeTalksModel>>()
    val popTalksContents : LiveData<List<CopeTalksModel>>
        get() = _popTalksContents
    /**
     * Rebuilt from zero on each snapshot the getAllPopTalksD listener receives; holds the number
     * of entries that have a responses/<uid> child.
     */
    var count = 0;
    /**
     * Handles are kept so a repeated call and onCleared can detach the exact listener objects that
     * were added.
     */
    private var popTalksListener: ValueEventListener? = null
    private var popTalksDListener: ValueEventListener? = null

    fun getAllPopTalks(): LiveData<List<CopeTalksModel>> {
        val database = Firebase.database
        val myRef = database.getReference("approvedCopeTalks/")

        // Dropping the old listener first stops repeated calls from stacking listeners that would
        // each publish on every change.
        popTalksListener?.let { myRef.removeEventListener(it) }
        popTalksListener = myRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val allPInfo = mutableListOf<CopeTalksModel>()
                // When the path has no data, nothing is posted and observers keep the previous
                // list.
                if(dataSnapshot.exists()){
                    val contentList = mutableListOf<CopeTalksModel>()
                    Log.e("Checkv", "onDataChange():$dataSnapshot")
                    dataSnapshot.children.forEach {
                        val content = it.getValue(CopeTalksModel::class.java)!!
                            // Only entries whose approved is exactly true are kept; false or null
                            // are skipped.
                            if(content.approved == true){
                                allPInfo.add(content)
                            }
                    }
                    // newest first
                    if(allPInfo.size > 1) allPInfo.sortBy { it.postedTime }
                    // Sorting ascending and then reversing gives descending postedTime, for
                    // example 5, 9, 7 becomes 9, 7, 5.
                    allPInfo.reverse()
                    _popTalksContents.value = allPInfo
                }
            }
            override fun onCancelled(error: DatabaseError) {
                Log.e(TAG, "onCancelled: ${error.toException()}")

            }
        })
        return popTalksContents
    }

    fun getAllPopTalksD(): LiveData<List<CopeTalksModel>> {
        val database = Firebase.database
        val myRef = database.getReference("approvedCopeTalks/")

        popTalksDListener?.let { myRef.removeEventListener(it) }
        popTalksDListener = myRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Resetting here keeps the count from growing across snapshots.
                count = 0
                val allPInfo = mutableListOf<CopeTalksModel>()
                if(dataSnapshot.exists()){
                    val contentList = mutableListOf<CopeTalksModel>()
                    Log.e("Checkv", "onDataChange():$dataSnapshot")
                    dataSnapshot.children.forEach {
                        val content = it.getValue(CopeTalksModel::class.java)!!
                        if(content.approved == true){
                            allPInfo.add(content)
                        }

                        // count talks the current user has already responded to
                        if(it.hasChild("responses")){
                            val auth = FirebaseAuth.getInstance()
                            val currentUser = auth.currentUser
                            val ui = currentUser?.uid
                            // This check runs for every child, approved or not, so count can
                            // include entries that are missing from the published list.
                            val res = it.child("responses").child(ui.toString())
                            if(res.exists()){
                                count++
                            }
                        }
                    }
                    // newest first
                    if(allPInfo.size > 1) allPInfo.sortBy { it.postedTime }
                    allPInfo.reverse()
                    // Writes to the same LiveData as getAllPopTalks, replacing whatever that
                    // listener posted last.
                    _popTalksContents.value = allPInfo
                }
            }
            override fun onCancelled(error: DatabaseError) {
                Log.e(TAG, "onCancelled: ${error.toException()}")

            }
        })
        return popTalksContents
    }

    override fun onCleared() {
        // The same path as the loaders, so the listeners can be removed from it.
        val myRef = Firebase.database.getReference("approvedCopeTalks/")
        popTalksListener?.let { myRef.removeEventListener(it) }
        popTalksDListener?.let { myRef.removeEventListener(it) }
        popTalksListener = null
        popTalksDListener = null
        super.onCleared()
    }

    fun addUserToFirebase(sentimenData : CopeTalksModel, answer : String, isPlaying: Boolean): String{
        val database = Firebase.database
        val myRef = database.getReference("approvedCopeTalks/${sentimenData.mediaId}/responses/")
        val auth = FirebaseAuth.getInstance()
        val currentUser = auth.currentUser
        val ui = currentUser?.uid
        // Stores 0 under responses/<uid> for the entry's mediaId, which is the marker
        // getAllPopTalksD counts. A signed-in user is required.
        myRef.child(ui!!).setValue(0)
        // Returns before the asynchronous write finishes, so "true" does not confirm it succeeded.
        return "true"
    }

}
