/*
 * Loads the newest audio entries under the copeAudio node of Firebase Realtime Database into
 * LiveData, and records the signed-in user's response under one of those entries. getAllContent
 * attaches a one-shot listener and returns its LiveData at once, so observers see the list only
 * after onDataChange runs. If the read is cancelled, nothing is posted. addUserToFirebase writes
 * under the same node tree, using an entry key such as the one getAllContent stores on each item.
 */
package com.evmetor.fentarex.model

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

class PopAudioViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Read-only view of the backing MutableLiveData, so callers outside the view model cannot set
     * values.
     */
    val popAudioMediaContents: LiveData<List<PopAudioMediaContent>>
        get() = _popAudioContents
    
    private val _popAudioContents: MutableLiveData<List<PopAudioMediaContent>> =
        MutableLiveData<List<PopAudioMediaContent>>()

    fun getAllContent(): LiveData<List<PopAudioMediaContent>> {

        val database = Firebase.database

        // A fresh LiveData is built on every call, so each caller observes only the result of its
        // own read.
        val popClips = MutableLiveData<List<PopAudioMediaContent>>()
        val myRef = database.getReference("copeAudio/")
        // With no explicit ordering the query sorts children by key, so this keeps at most the 30
        // highest keys.
        val query = myRef.limitToLast(30)
        // Read from the database
        query.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val popArray: MutableList<PopAudioMediaContent> = ArrayList()
                for (data in dataSnapshot.children) {
                    val getVal = data.getValue(PopAudioMediaContent::class.java)!!
                    // Fields are copied into a new instance so the database key can be attached,
                    // since key lives on the snapshot and not in the mapped data.
                    val pop = PopAudioMediaContent()
                    pop.album = getVal.album
                    pop.albumImage = getVal.albumImage
                    pop.author = getVal.author
                    pop.hide = getVal.hide
                    pop.podcastUrl = getVal.podcastUrl
                    pop.postedByUid = getVal.postedByUid
                    pop.postedTime = getVal.postedTime
                    pop.seconds = getVal.seconds
                    pop.tag = getVal.tag
                    pop.description = getVal.description

                    pop.tagId = getVal.tagId
                    pop.key = data.key
                    popArray.add(pop)
                }
                // setValue is used rather than postValue because Firebase delivers listener
                // callbacks on the main thread.
                popClips.setValue(popArray)

            }


            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w("AM", "Failed to read value.", error.toException())
            }
        })

        return popClips


    }

    fun addUserToFirebase(
        key: String?,
        s: String,
        playerPlaying: Boolean
    ): String {


        val database = Firebase.database
        val myRef = database.getReference("copeAudio/" + key + "/responses/")
        val user = FirebaseAuth.getInstance().currentUser
        val uid = user?.uid
        // Marks this user's response as 0 at copeAudio/key/responses/uid. A user must be signed
        // in, or the !! throws.
        myRef.child(uid!!).setValue(0)


        // setValue is asynchronous, so this result is returned before the write completes.
        return "true"
    }


}
