/*
 * Loads every copeMedia entry once into the copMediaContents LiveData, ordered newest first by
 * postedTime, for observers to read.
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
import com.evmetor.fentarex.model.CopeMediaContent

class CopeMediaFullScreenModel(application: Application): AndroidViewModel(application)  {
    private val _copMediaContents = MutableLiveData<List<CopeMediaContent>>()
    val copMediaContents: LiveData<List<CopeMediaContent>> = _copMediaContents

    /**
     * Returns the same LiveData on each call. Every successful read replaces its list, while a
     * cancelled read only logs.
     */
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
                    // Sorted ascending by postedTime, then reversed so the largest comes first.
                    // Entries with equal times also end up in reverse snapshot order.
                    if (allChannels.size>1) {
                        allChannels.sortBy { it.postedTime }
                    }

                    // Newest first
                    allChannels.reverse()
                    // Not reached when the node is missing, so observers then keep whatever list
                    // they had.
                    _copMediaContents.value=allChannels

                }
            }
        })

        return copMediaContents
    }

}
