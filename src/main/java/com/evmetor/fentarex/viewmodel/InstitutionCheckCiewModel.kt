/*
 * Watches the enabled flag of one institution in Firebase Realtime Database and publishes it as a
 * JSONObject holding check_value. isInstitutionCheck attaches a persistent listener and records it
 * together with its reference in listeners. onCleared detaches every recorded listener when the
 * view model goes away.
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
import com.evmetor.fentarex.model.InstCheckModel
import org.json.JSONObject

class InstitutionCheckCiewModel(application: Application) :
    AndroidViewModel(application)  {

    /**
     * Each reference is kept next to its own listener because removeEventListener is called on
     * that reference with that listener. Every isInstitutionCheck call adds one pair, so calling
     * it twice keeps two listeners live until onCleared.
     */
    private val listeners = mutableListOf<Pair<DatabaseReference, ValueEventListener>>()

    override fun onCleared() {
        for ((ref, listener) in listeners) {
            ref.removeEventListener(listener)
        }
        listeners.clear()
        super.onCleared()
    }

    /**
     * check_value is the flag's value as the string true or false. A missing enabled node is
     * reported as true, so an institution without the flag counts as enabled.
     */
    fun isInstitutionCheck(Institution_id: String): LiveData<JSONObject>{

        val database =
            com.google.firebase.ktx.Firebase.database
        val jsonObject = MutableLiveData<JSONObject>()
        val value1: DatabaseReference =
            database.getReference("institutions/" + Institution_id + "/enabled")
        // This listener stays registered until the view model is cleared, so jsonObject gets a
        // new value on every change to the enabled flag.
        val listener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot : DataSnapshot) {
                // This method is called once with the initial value and again
                // whenever data at this location is updated.

                val step = JSONObject()

                if(dataSnapshot.exists()){
                    val institutionCheckData: InstCheckModel = InstCheckModel()
                    institutionCheckData.enabled = dataSnapshot.value as Boolean
                    step.put("check_value",institutionCheckData.enabled.toString())
                    jsonObject.setValue(step)
                    Log.e("Testhl00","EXIST CASE"+jsonObject.value.toString())
                }else{
                    step.put("check_value","true")
                    jsonObject.setValue(step)
                    Log.e("Testhl00","NOT EXIST CASE"+Institution_id+":::"+jsonObject.value.toString())
                }
            }
            // No value is emitted here, so observers keep the last check_value they received.
            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
            }
        }
        value1.addValueEventListener(listener)
        listeners.add(value1 to listener)

        return jsonObject

    }
}
