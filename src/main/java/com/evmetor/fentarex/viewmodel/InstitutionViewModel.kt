/*
 * Exposes one institution's cover photo and name as LiveData read from a realtime database node.
 * getInstitutionCoverPhoto attaches a lasting listener. Every update from that listener rewrites
 * two keys in one JSONObject and posts it again. Each listener is recorded in registeredListeners,
 * and onCleared detaches them all when the ViewModel is destroyed.
 */
package com.evmetor.fentarex.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.evmetor.fentarex.model.User
import com.evmetor.fentarex.model.UserData
import org.json.JSONObject

class InstitutionViewModel(application: Application) : AndroidViewModel(application){

     /**
      * Holds each reference together with its listener so that onCleared can remove exactly those
      * listeners; each call to getInstitutionCoverPhoto adds one more pair.
      */
     private val registeredListeners = mutableListOf<Pair<DatabaseReference, ValueEventListener>>()

     fun getInstitutionCoverPhoto(user: User) : LiveData<JSONObject> {

        val toReturn = MutableLiveData<JSONObject>()
        var reference = Firebase.database.getReference("institutions/" + user.details.institution + "/details/")
        val jsonObject = JSONObject()

        val postListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A missing node yields empty strings for both keys, so observers still receive a
                // value.
                if (dataSnapshot.exists()) {
                    val data = dataSnapshot.getValue(UserData::class.java)
                    jsonObject.put("photo11", data!!.coverPhoto)
                    jsonObject.put("name11", data.name)
                } else {
                    jsonObject.put("photo11", "")
                    jsonObject.put("name11", "")
                }
                // The same JSONObject is changed and posted again on every update; setting value
                // directly relies on Firebase delivering callbacks on the main thread.
                toReturn.value = jsonObject
            }

            override fun onCancelled(databaseError: DatabaseError) {
                // Getting Post failed, log a message
                Log.w("AM", "Failed to read value.", databaseError.toException())
            }
        }
        reference.addValueEventListener(postListener)
        registeredListeners.add(reference to postListener)

        return toReturn

    }

    override fun onCleared() {
        registeredListeners.forEach { (ref, listener) -> ref.removeEventListener(listener) }
        registeredListeners.clear()
        super.onCleared()
    }

}
