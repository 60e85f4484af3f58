/*
 * Counts how many pledge and survey items the signed-in user has responded to, across an
 * institution's node and a shared global node, and exposes each running count as LiveData holding
 * a one-key JSONObject. Both methods chain single-value reads. They first read the institution
 * list and check each child's responses entry for the user's uid, then read the global list and
 * check it the same way. Every check adds to a field counter that is reset when the call starts,
 * and a new value is posted after each check, so the count rises until all reads finish.
 */
package com.evmetor.fentarex.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import org.json.JSONObject

class PledgeViewModel(application: Application) : AndroidViewModel(application){

    /**
     * Running pledge count that all nested callbacks of getTotalPledgesAnswered read and
     * increment; each call resets it to zero.
     */
    private var totalAnswered = 0

     fun getTotalPledgesAnswered(
        Insitution_id: String
    ) : LiveData<JSONObject> {

        val firebaseUser = FirebaseAuth.getInstance().currentUser
        val userId = firebaseUser?.uid
        totalAnswered = 0
        val database = Firebase.database
        val jsonObject = JSONObject()
        val toReturn = MutableLiveData<JSONObject>()


         var reference = database.getReference("institutions/" + Insitution_id + "/iCommit/")
         var reference11 = database.getReference("admin/iCommit/")

             // If this top-level read is cancelled, the empty onCancelled means the admin read
             // never starts and no value is ever posted.
             reference.addListenerForSingleValueEvent(object : ValueEventListener {

                 override fun onDataChange(dataSnapshot: DataSnapshot) {
                     if (dataSnapshot.exists()) {

                         // Each child key counts as one pledge; a separate read per child checks
                         // whether its responses node holds an entry under the user's uid.
                         for (chosenSnapshot in dataSnapshot.children) {
                             reference.child(chosenSnapshot.key.toString()).child("responses").child(userId.toString()).addListenerForSingleValueEvent(object : ValueEventListener {
                                 override fun onDataChange(snapshot: DataSnapshot) {
                                     if(snapshot.exists()){
                                         totalAnswered += 1
                                     }
                                     // Posted after every check, answered or not, so 3 institution
                                     // pledges give 3 posts from this branch, with the count never
                                     // going down.
                                     jsonObject.put("total_answered", totalAnswered.toString())
                                     toReturn.value = jsonObject
                                 }

                                 override fun onCancelled(error: DatabaseError) {

                                 }

                             })

                         }
                     }

                     // The admin read starts whether or not the institution node exists, just
                     // after the per-pledge reads are launched, so its checks may finish
                     // interleaved with theirs; all of them add to the same totalAnswered.
                     reference11.addListenerForSingleValueEvent(object : ValueEventListener {
                         override fun onDataChange(dataSnapshot: DataSnapshot) {
                             // Posting before any admin check ensures a value arrives even when
                             // both nodes are empty; in that case observers get "0".
                             jsonObject.put("total_answered", totalAnswered.toString())
                             toReturn.value = jsonObject
                             if (dataSnapshot.exists()) {

                                 for (chosenSnapshot in dataSnapshot.children) {
                                     // Worked total: 3 institution pledges with 2 answered plus 2
                                     // admin pledges with 1 answered end at "3", after 3 + 1 + 2 =
                                     // 6 posts.
                                     reference11.child(chosenSnapshot.key.toString()).child("responses").child(userId.toString()).addListenerForSingleValueEvent(object : ValueEventListener {
                                         override fun onDataChange(snapshot: DataSnapshot) {
                                             if(snapshot.exists()){
                                                 totalAnswered += 1
                                             }
                                             // One emission follows each check, so observers may
                                             // get several values; the last one holds the full
                                             // count.
                                             jsonObject.put("total_answered", totalAnswered.toString())
                                             toReturn.value = jsonObject

                                         }

                                         // A cancelled check neither counts nor posts.
                                         override fun onCancelled(error: DatabaseError) {

                                         }

                                     })

                                 }
                             }
                         }

                         override fun onCancelled(databaseError: DatabaseError) {
                         }
                     })
                 }
                 override fun onCancelled(databaseError: DatabaseError) {
                 }
             })

        return toReturn
    }

    /**
     * Plays the same role as totalAnswered for getSurveyAnswered, as a separate field so the two
     * counts stay apart.
     */
    private var totalSurveysAnswered = 0

    /**
     * Follows getTotalPledgesAnswered step for step. It reads institutions/<id>/sentiment/ and
     * then globalSurvey/, and posts the running count under total_analyticsanswered.
     */
    fun getSurveyAnswered(
        Insitution_id: String
    ) : LiveData<JSONObject> {

        val firebaseUser = FirebaseAuth.getInstance().currentUser
        val userId = firebaseUser?.uid
        val database = Firebase.database
        val jsonObject = JSONObject()
        val toReturn = MutableLiveData<JSONObject>()


        totalSurveysAnswered = 0
        var reference = database.getReference("institutions/" + Insitution_id + "/sentiment/")
        var reference11 = database.getReference("globalSurvey/")

        // If this read is cancelled, the globalSurvey read never starts and nothing is posted.
        reference.addListenerForSingleValueEvent(object : ValueEventListener {

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.exists()) {

                    for (chosenSnapshot in dataSnapshot.children) {
                        // Each survey child is checked for a response under the user's uid; an
                        // existing entry adds one.
                        reference.child(chosenSnapshot.key.toString()).child("responses").child(userId.toString()).addListenerForSingleValueEvent(object : ValueEventListener {
                            override fun onDataChange(snapshot: DataSnapshot) {
                                if(snapshot.exists()){
                                    totalSurveysAnswered += 1
                                }
                                jsonObject.put("total_analyticsanswered", totalSurveysAnswered.toString())
                                toReturn.value = jsonObject
                            }

                            override fun onCancelled(error: DatabaseError) {

                            }

                        })

                    }
                }

                // Starts whether or not the institution's sentiment node exists; its checks share
                // totalSurveysAnswered with the ones still running above.
                reference11.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // This early post gives observers a value even when both nodes are empty,
                        // where the value is "0".
                        jsonObject.put("total_analyticsanswered", totalSurveysAnswered.toString())
                        toReturn.value = jsonObject
                        if (dataSnapshot.exists()) {

                            for (chosenSnapshot in dataSnapshot.children) {
                                reference11.child(chosenSnapshot.key.toString()).child("responses").child(userId.toString()).addListenerForSingleValueEvent(object : ValueEventListener {
                                    override fun onDataChange(snapshot: DataSnapshot) {
                                        if(snapshot.exists()){
                                            totalSurveysAnswered += 1
                                        }
                                        // One emission follows each check; the last one holds the
                                        // full count.
                                        jsonObject.put("total_analyticsanswered", totalSurveysAnswered.toString())
                                        toReturn.value = jsonObject

                                    }

                                    // A cancelled check is ignored: it neither counts nor posts.
                                    override fun onCancelled(error: DatabaseError) {

                                    }

                                })

                            }
                        }

                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                    }
                })
            }
            override fun onCancelled(databaseError: DatabaseError) {
            }
        })

        return toReturn
    }



}
