/*
 * Keeps a LiveData of one user, fed by a persistent listener on users/<uid>, and writes user
 * records. getUser(uid) must be called to attach that listener; each call detaches the previous
 * one and onCleared detaches the last, so at most one listener is live per instance.
 * addUserToFirebase writes the user's details and moods, then registers the uid under its
 * institution.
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
import java.util.HashMap

class UserViewModel(application: Application) : AndroidViewModel(application) {

    private val _user = MutableLiveData<User>()
    /**
     * Renames the property getter on the JVM so it does not clash with the explicit getUser()
     * function, which returns the same LiveData.
     */
    @get:JvmName("userLiveData")
    var user: LiveData<User> = _user
    fun getUser(): LiveData<User> = user

    /**
     * userRef and userListener are kept as a pair so the exact listener can be removed from the
     * reference it was added to.
     */
    private var userRef: DatabaseReference? = null
    private var userListener: ValueEventListener? = null

    override fun onCleared() {
        userListener?.let { userRef?.removeEventListener(it) }
        userListener = null
        super.onCleared()
    }

    fun addUserToFirebase(user: User) {
        val userDbRef = Firebase.database.getReference("users/")
        // Only details and moods are replaced; the user's other children stay.
        userDbRef.child(user.details.uid).updateChildren(mapOf("details" to user.details, "moods" to user.moods))
        addUserToInstitution(user)
    }

    private fun addUserToInstitution(user: User) {
        val userDbRef =
            Firebase.database.getReference("institutions/" + user.details.institution + "/users/")
        userDbRef.child(user.details.uid).apply {
            val updatesHashMap = HashMap<String, Any>()
            // Seconds since the epoch, stored as a Double; for example, 1,700,000,000,123 ms
            // becomes 1.7E9.
            updatesHashMap["timestamp"] = (System.currentTimeMillis() / 1000).toDouble()
            // setValue replaces the whole institution entry for this uid, so only timestamp
            // remains there.
            setValue(updatesHashMap)
        }
    }

    fun getUser(uid: String) {
        val getUserListener = Firebase.database.getReference("users/" + uid + "/")
        // This listener stays attached and fires again on every change. Each call to getUser
        // replaces the previous one.
        userListener?.let { userRef?.removeEventListener(it) }
        userRef = getUserListener
        userListener = getUserListener.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A missing node yields a default User, so observers still receive a value.
                val user: User = if (dataSnapshot.exists()) {
                    dataSnapshot.getValue(User::class.java)!!
                } else {
                    User()
                }

                _user.value = user
                this@UserViewModel.user = _user
            }

            override fun onCancelled(error: DatabaseError) {

                // Failed to read value
                Log.w("AM", "Failed to read value.", error.toException())
            }
        })
    }
}
