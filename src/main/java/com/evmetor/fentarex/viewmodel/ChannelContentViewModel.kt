/*
 * Loads up to 39 ChannelContent records from the Firebase Realtime Database in single reads and
 * publishes them through LiveData. getAllContent chooses the database path from channelID.
 * "channel" reads the institution stored in shared preferences and then its channel/content node,
 * an empty string reads copeMedia, and any other value reads admin/content/<channelID>. Each
 * branch fills one list created for that call, sorts it by timestamp and assigns it to
 * _channelContents inside the listener callback.
 */
package com.evmetor.fentarex.viewmodel

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.evmetor.fentarex.model.ChannelContent
import com.evmetor.fentarex.util.SharedPrefs

class ChannelContentViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * This is the backing store for both public properties, and only this class assigns to it. Its
     * value is set from the Firebase callbacks.
     */
    private val _channelContents = MutableLiveData<List<ChannelContent>>()
    val channelContents: LiveData<List<ChannelContent>> = _channelContents
    var check = true
    var check2 = true
    /**
     * This is the same LiveData object as channelContents, so observers of either property receive
     * identical updates.
     */
    val channelContents2: LiveData<List<ChannelContent>> = _channelContents

    fun getAllContent(channelID: String?, channelName: String, context: Context?) {
        val database = Firebase.database
        // Each call creates a new list, and both the outer and nested callbacks of that call add
        // to it, so results from earlier calls never carry over.
        val allChannelContents = ArrayList<ChannelContent>()
        // This id is read under the key "Institutional_id" and is used only by the "channel"
        // branch.
        val ins_id: String = SharedPrefs.getSharedPreferenceString(context, "Institutional_id", "")
        val myRef2 = database.getReference("institutions")

        Log.e("Checkoplc","CHH:::"+channelID)

        when (channelID) {
            "channel" ->
                myRef2.child(ins_id).addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        val channelContents = mutableListOf<ChannelContent>()
                        if (dataSnapshot.exists()) {
                            for (snapshot in dataSnapshot.children) {
                                // The nested content read starts only when the institution node
                                // has a child keyed "channel". Otherwise the outer callback
                                // publishes the list unchanged.
                                if (snapshot.key.equals("channel")) {
                                    // limitToLast(39) keeps the last 39 children in key order. For
                                    // example, with 50 content entries, only the 39 with the
                                    // highest keys arrive.
                                    myRef2.child(ins_id).child("channel").child("content").limitToLast(39).addListenerForSingleValueEvent(object :
                                        ValueEventListener {
                                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                                                for (snapshot2 in dataSnapshot.children) {
                                                    if (snapshot2 == null) continue
                                                    // After the snapshot is mapped, several fields are
                                                    // overwritten. channelName is set to the title, and
                                                    // type is set to a fixed string.
                                                    val aChannelContent = snapshot2.getValue(ChannelContent::class.java)?.apply {
                                                        this.channelID = channelID
                                                        image = snapshot2.child("image").value.toString()
                                                        this.channelName = snapshot2.child("title").value.toString()
                                                        title = snapshot2.child("title").value.toString()
                                                        description = snapshot2.child("description").value.toString()
                                                        type = "content type"
                                                    }
                                                    Log.e("Checkopl","0::VV"+snapshot2.child("title").value)
                                                    // A null here means getValue returned null, so that
                                                    // entry is skipped.
                                                    if (aChannelContent == null) continue
                                                    allChannelContents.add(aChannelContent)
                                            }

                                            // The sort runs only when there are two or more
                                            // entries and is ascending, so the oldest timestamp
                                            // comes first.
                                            if (allChannelContents.size > 1)
                                                allChannelContents.sortBy { it.timestamp }

                                            // The nested callback publishes the list object
                                            // itself, after its entries have been added.
                                            _channelContents.value = allChannelContents
                                        }

                                        override fun onCancelled(error: DatabaseError) {
                                            Log.w("AM", "Failed to read value.", error.toException())
                                        }
                                    })

                                }
                            }


                        }


                        // The nested read's callback runs later, so this step sorts and publishes
                        // whatever the list holds at this point.
                        if (allChannelContents.size > 1)
                            allChannelContents.sortBy { it.timestamp }

                        // toList publishes a copy, so the later additions from the nested callback
                        // do not change the value observers already received.
                        _channelContents.value = allChannelContents.toList()
                    }

                    override fun onCancelled(error: DatabaseError) {
                    Log.w("AM", "Failed to read value.", error.toException())
                    }
                })
            "" ->
                {val myRef2 = database.getReference("copeMedia/")
                // This branch reads the last 39 children of copeMedia.
                myRef2.limitToLast(39).addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        if (dataSnapshot.exists()) {
                            try {
                            for (snapshot in dataSnapshot.children) {
                                // Handle each child node snapshot here
                                if (snapshot == null) continue
                                val aChannelContent = snapshot.getValue(
                                    ChannelContent::class.java
                                )?.apply {
                                    this.channelID = channelID
                                    // The image, channel name and description come from the
                                    // thumbnail, tag and message children, and the title is a
                                    // fixed string.
                                    image = snapshot.child("thumbnail").value.toString()
                                    this.channelName = snapshot.child("tag").value.toString()
                                    title = "CharacterBlast"
                                    description = snapshot.child("message").value.toString()
                                } ?: continue
                                allChannelContents.add(aChannelContent)
                            }
                                // Sorting ascending and then reversing puts the newest entries
                                // first. For example, timestamps 1, 3, 2 become 1, 2, 3 and then
                                // 3, 2, 1.
                                if (allChannelContents.size > 1)
                                    allChannelContents.sortBy { it.timestamp }
                                allChannelContents.reverse()
                            }
                            catch (e: java.lang.Exception) {
                                Log.w("AM", "Failed to read value.", e)
                                // Returning here skips publication, so observers keep the previous
                                // value.
                                return
                            }
                        }
                        // When the snapshot does not exist, an empty list is published.
                        _channelContents.value = allChannelContents
                    }

                    override fun onCancelled(error: DatabaseError) {
                        Log.w("AM", "Failed to read value.", error.toException())
                    }
                })}
            else -> {val myRef2 = database.getReference("admin/content/"+channelID+"/")
                myRef2.limitToLast(39).addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.exists()){
                        Log.e("Checkopl","0"+channelID)
                        for (snapshot in dataSnapshot.children) {
                            // Handle each child node snapshot here
                            if (snapshot == null) continue
                            // Entries are kept exactly as mapped, and no fields are overwritten,
                            // unlike in the other branches.
                            val aChannelContent = snapshot.getValue(ChannelContent::class.java)
                                ?: continue
                            allChannelContents.add(aChannelContent)
                        }


                    }


                    // The list is left ascending, oldest first, unlike the reversed copeMedia
                    // order.
                    if (allChannelContents.size > 1)
                        allChannelContents.sortBy { it.timestamp }
                    _channelContents.value = allChannelContents
                }



                // On cancellation the listener only logs, and the LiveData value stays unchanged.
                override fun onCancelled(error: DatabaseError) {
                    Log.w("AM", "Failed to read value.", error.toException())
                }
            })}
        }
    }
}
