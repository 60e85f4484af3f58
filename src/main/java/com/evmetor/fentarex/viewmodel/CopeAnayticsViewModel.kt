/*
 * Tallies an institution's answers to one sentiment prompt and lets the signed-in user add an
 * answer. getInstitutionResponsePercentages reads the responses node once, counts five answer
 * labels and delivers the counts as a JSONObject. It creates a fresh LiveData for each call.
 * addUserToFirebase stores the user's answer under their uid, then starts that same count and
 * returns its LiveData.
 */
package com.evmetor.fentarex.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.evmetor.fentarex.model.PopAnayliticsSentimentData
import com.evmetor.fentarex.model.User
import org.json.JSONObject

class CopeAnayticsViewModel(application: Application):AndroidViewModel(application) {
    private var value1: DatabaseReference? = null
    private var value2: Task<Void>? = null
    private var user1: User? = null
    /**
     * The result holds raw counts for each label, not percentages.
     */
    fun getInstitutionResponsePercentages(institutionId:String,keyValue:String?): LiveData<JSONObject> {
        val database = Firebase.database
        val copes = MutableLiveData<JSONObject>()
        val myRef = database.getReference("institutions/$institutionId/sentiment/$keyValue/responses/")
        val jsonData=JSONObject()
        val postListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                var strongly_disagree_count=0
                var disagree_count=0
                var neutral_count=0
                var agree_count=0
                var strongly_agree_count=0
                // Values matching none of the five labels add to no count. Example: answers agree,
                // agree, neutral give agree_count 2, natural_count 1 and the other three 0.
                for (postSnapshot in dataSnapshot.children) {
                    val value_pos = postSnapshot.getValue(String::class.java)
                    if (value_pos.equals("stronglyDisagree")){
                        strongly_disagree_count=strongly_disagree_count+1
                    }else if (value_pos.equals("disagree")){
                        disagree_count=disagree_count+1
                    }else if (value_pos.equals("neutral")){
                        neutral_count=neutral_count+1
                    }else if (value_pos.equals("agree")){
                        agree_count=agree_count+1
                    }else if (value_pos.equals("stronglyAgree")){
                        strongly_agree_count=strongly_agree_count+1
                    }
                }
                jsonData.put("strongly_disagree_count",strongly_disagree_count)
                jsonData.put("disagree_count",disagree_count)
                // The neutral tally is stored under the key natural_count, so readers must use
                // that spelling.
                jsonData.put("natural_count",neutral_count)
                jsonData.put("agree_count",agree_count)
                jsonData.put("strongly_agree_count",strongly_agree_count)

                // Set only on success; if the read is cancelled, this LiveData never receives a
                // value.
                copes.value = jsonData
            }


            override fun onCancelled(databaseError: DatabaseError) {
                // Getting Post failed, log a message
                Log.w("AM", "Failed to read value.", databaseError.toException())
            }
        }
        myRef.addListenerForSingleValueEvent(postListener)
        return copes
    }

    fun addUserToFirebase(sentimenData: PopAnayliticsSentimentData, answer: String, Institutional_id: String): LiveData<JSONObject> {
        val database = Firebase.database
        val value1 = database.getReference("institutions/$Institutional_id/sentiment/${sentimenData.keyValue}/responses/")
        val userId = FirebaseAuth.getInstance().currentUser?.uid
        // Keyed by uid, so a repeat answer from the same user overwrites the earlier one and each
        // user counts once.
        value1.child(userId!!).setValue(answer)
        // The count starts right after setValue, without waiting for the write's Task to finish.
        return getInstitutionResponsePercentages(Institutional_id,sentimenData.keyValue)
    }
}
