// Stand-in for firebase-database-ktx (not served here): the Kotlin entry points of the Realtime Database
// stand-in in com.google.firebase.database.
package com.google.firebase.database.ktx

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.ktx.Firebase

/** The same instance as FirebaseDatabase.getInstance(). */
val Firebase.database: FirebaseDatabase
    get() = FirebaseDatabase.getInstance()

/** The value mapped to T, as getValue(T::class.java) does. */
inline fun <reified T> DataSnapshot.getValue(): T? = getValue(T::class.java)
