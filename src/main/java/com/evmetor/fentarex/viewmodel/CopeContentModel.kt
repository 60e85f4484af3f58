/*
 * Reads every copeMedia entry once and publishes them newest first. It also records the signed-in
 * user under one item's responses. getAllContent fills the shared copMediaContents LiveData and
 * also returns it, so callers may observe either.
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
import com.evmetor.fentarex.model.CopeMediaContent

class CopeContentModel (application: Application): AndroidViewModel(application) {
    private val _copMediaContents = MutableLiveData<List<CopeMediaContent>>()
    val copMediaContents: LiveData<List<CopeMediaContent>> = _copMediaContents

    fun getAllContent(): LiveData<List<CopeMediaContent>> {
        val database = Firebase.database
        val myRef = database.getReference("copeMedia/")
        myRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                Log.w("AM", "Failed to read value.", error.toException())
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                val allChannels = ArrayList<CopeMediaContent>()

                if (snapshot.exists()) {

                    Log.d("TAG", "onDataChange():" + snapshot)

                    for (postSnapshot in snapshot.children) {
                        val posts = postSnapshot.getValue<CopeMediaContent>(CopeMediaContent::class.java)

                        allChannels.add(posts!!)
                    }
                    // Sorted by postedTime ascending, then reversed below: times 5, 9, 7 become 5,
                    // 7, 9 and then 9, 7, 5. Lists of zero or one entry skip the sort.
                    if (allChannels.size>1) {
                        allChannels.sortBy { it.postedTime }
                    }

                    // Newest first
                    allChannels.reverse()
                    // Only set when the node exists; an absent node leaves the LiveData with its
                    // previous value.
                    _copMediaContents.value=allChannels

                }
            }
        })

        return copMediaContents
    }

    fun addUserToFirebase(copeMediaContent: String?, mediaId: String, playerPlaying: Boolean): String {
        val database = Firebase.database
        val value1 = database.getReference("copeMedia/$copeMediaContent/responses/")
        val userId = FirebaseAuth.getInstance().currentUser?.uid
        Log.e("Checkj", mediaId)
        // The path uses copeMediaContent as the item key, and the uid as the child key. Repeated
        // calls therefore keep one entry per user.
        value1.child(userId!!).setValue(0)
        // Returned at once, without waiting for the write to finish.
        return "true"
    }
}
