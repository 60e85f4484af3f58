/*
 * Shows the notification switch of the settings layout and keeps it in step with the messaging
 * token stored at users/<uid>/details/fcmToken in Firebase Realtime Database. A persistent
 * listener set up in onActivityCreated turns the switch on when a token is present and off when
 * the stored value is too short. onDestroyView removes that listener. Turning the switch off
 * writes an empty string to the same path, and turning it on fetches the current instance token
 * and writes it there.
 */
package com.evmetor.fentarex.activities

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.ktx.Firebase
import com.evmetor.fentarex.R
import com.suke.widget.SwitchButton

class SettingFragment : Fragment() {

    lateinit var notificationsSB2: SwitchButton
    /**
     * Kept together with the listener so onDestroyView can unregister exactly what was added.
     */
    private var fcmTokenRef: DatabaseReference? = null
    private var fcmTokenListener: ValueEventListener? = null

    companion object {
        @JvmStatic
        fun newInstance(): SettingFragment {
            return SettingFragment()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }


   override fun onCreateView(

        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.activity_settings, container, false)
      // Assigned here so it is ready before onActivityCreated registers listeners that use it.
      notificationsSB2 = view.findViewById(R.id.notificationsSB)
        notificationsSB2.setEnableEffect(true)

        return view

    }

    override fun onDestroyView() {
        // Removing the listener stops database updates from reaching a switch whose view is gone.
        fcmTokenListener?.let { fcmTokenRef?.removeEventListener(it) }
        fcmTokenListener = null
        fcmTokenRef = null
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val database = Firebase.database
        var uid: String? = null
        // The uid is concatenated into each path, so every read and write here targets the
        // signed-in user's node.
        uid = FirebaseAuth.getInstance().currentUser?.uid
        try {
            val reference =
                database.getReference("users/" + uid + "/details/fcmToken")
            fcmTokenRef = reference
            fcmTokenListener = reference.addValueEventListener(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    if (dataSnapshot.exists()) {

                        // A value counts as a token only when its text is longer than two
                        // characters; an empty string (length 0) turns the switch off.
                        if (dataSnapshot.value != null && dataSnapshot.value.toString().length > 2) {


                            try {
                                // Only sets the switch when it is off, so an already-on switch is
                                // left untouched.
                                if(! notificationsSB2.isChecked())
                                notificationsSB2.setChecked(true)
                            }
                            catch (e:Exception){
                                e.printStackTrace()

                            }


                            val key = dataSnapshot.key!!
                            Log.e("Checkliop", key)

                        } else {
                            Log.e("Checkliop", dataSnapshot.key + "NO VAL")
                            notificationsSB2.setChecked(false)
                        }
                    } else {
                        // A missing node leaves the switch as it is.
                        Log.e("Checkliop", "NP")
                    }
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    Log.w("AM", "Failed to read value.", databaseError.toException())
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }


        // Writes go to the same path the listener watches, so each write comes back through
        // onDataChange.
        notificationsSB2.setOnCheckedChangeListener { view1, isChecked ->
            try {
                if (!isChecked) {

                    val reference =
                        database.getReference("users/" + uid + "/details/fcmToken")
                    // An empty string marks notifications as off, and the listener reads it as
                    // length 0.
                    reference.setValue("")
                } else {

                    var token = ""
                    // The token arrives asynchronously, and a failed task writes nothing, leaving
                    // the stored value unchanged.
                    FirebaseInstanceId.getInstance().instanceId
                        .addOnCompleteListener { task ->
                            if (!task.isSuccessful) {
                                return@addOnCompleteListener
                            }
                            token = task.result?.token.toString()
                            val reference =
                                database.getReference("users/" + uid + "/details/fcmToken")
                            reference.setValue(token)
                        }
                }

            }
            catch (e:Exception){
                e.printStackTrace()

            }

        }


    }
}
