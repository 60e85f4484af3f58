/*
 * Tracks how long the signed-in user spends on channel content, using Firebase Realtime Database
 * under users/<uid>/logs. getAllChannels reads the whole content log once. It then either adds the
 * new seconds to a matching entry through updateDatatoContentTable, or creates an entry through
 * addDatatoContentTable, which also records the url under logs/indexable. The getters use
 * single-value listeners, so each returned LiveData is filled at most once, after the read
 * finishes, and never refreshed. Every user path is built from the current user's uid, read fresh
 * on each call.
 */
package com.evmetor.fentarex.viewmodel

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
import com.google.firebase.database.ktx.getValue
import com.google.firebase.ktx.Firebase
import com.evmetor.fentarex.model.Channel
import com.evmetor.fentarex.model.ChannelContent
import com.evmetor.fentarex.model.ChannelContentPopTimes

class PopTimesContentsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Stores the url at logs/indexable/<keyValue>. addDatatoContentTable passes the push key of
     * its new content entry here, so both nodes share the same child key.
     */
    fun addDatatoIndexed(keyValue: String,urlValue:String){
        val database = Firebase.database
        val user = FirebaseAuth.getInstance().currentUser
        val myRef = database.getReference("users/"+ user?.uid + "/" +"logs"+"/" + "indexable"+"/")
        myRef.child(keyValue).setValue(urlValue)
    }

    /**
     * Creates a new content entry with a generated key, stamped with the current time in seconds
     * (e.g. 1500 ms gives 1.5).
     */
    fun addDatatoContentTable(channelContent: ChannelContent,calculatedTimeDifference: Double,articlesId:String) {
        val database = Firebase.database
        val user = FirebaseAuth.getInstance().currentUser
        val uid: String? = user?.uid
        // Timestamp in seconds
        val date: Double = System.currentTimeMillis().toDouble()/1000f
        var scoreObj : ChannelContentPopTimes = ChannelContentPopTimes()
        scoreObj.channel = channelContent.channelID
        scoreObj.contentType = articlesId
        scoreObj.image = channelContent.image
        scoreObj.title = channelContent.title
        scoreObj.timestamp = date
        scoreObj.seconds = calculatedTimeDifference
        scoreObj.url = channelContent.url
        val myRef = database.getReference("users/"+ uid + "/" +"logs"+"/" + "content"+"/")
        // push().key only generates a unique key on the client. Nothing is written until setValue,
        // and the same key is reused for the indexable node.
        val keyValue = myRef.push().key!!
        myRef.child(keyValue).setValue(scoreObj)
        // Throws if the content has no url, after the content entry has already been written.
        addDatatoIndexed(keyValue,scoreObj.url!!)
    }

    /**
     * Replaces the whole entry at keyValue. The caller passes the stored timestamp so the entry
     * keeps its original creation time, while seconds carries the running total. The indexable
     * node is left unchanged.
     */
    fun updateDatatoContentTable(keyValue:String,channelContent: ChannelContent,calculatedTimeDifference: Double,articlesId:String,previousTimestamp: Double) {
        val database = Firebase.database
        val user = FirebaseAuth.getInstance().currentUser
        val uid: String? = user?.uid
        System.currentTimeMillis()
        Log.e("DevTrace","2")
        var scoreObj : ChannelContentPopTimes = ChannelContentPopTimes()
        scoreObj.channel = channelContent.channelID
        scoreObj.contentType = articlesId
        scoreObj.image = channelContent.image
        scoreObj.title = channelContent.title
        scoreObj.timestamp = previousTimestamp
        scoreObj.seconds = calculatedTimeDifference
        scoreObj.url = channelContent.url
        val myRef = database.getReference("users/"+ uid + "/" +"logs"+"/" + "content"+"/")
        myRef.child(keyValue).setValue(scoreObj)
    }

    /**
     * Despite its name, channelID is compared against each stored url, not a channel id. The
     * lookup and the write that follows are separate steps, not one transaction.
     */
    fun getAllChannels(channelID: String,contentFDetail: ChannelContent,calculatedTimeDifference: Double,articlesId: String) {
        val database = Firebase.database
        val user = FirebaseAuth.getInstance().currentUser
        val myRef = database.getReference("users/"+ user?.uid + "/" +"logs"+"/" + "content"+"/")
        var channelDate = 0.0
        // Filled in the same order as channelList, so index i maps a parsed entry back to its
        // database key for the update.
        val keyArrayList = arrayListOf<String>()
        myRef.addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(dataSnapshot: DataSnapshot){
                var channelList: MutableList<ChannelContentPopTimes>? = mutableListOf()
                var checkAbsentOrNot = ""
                var channelDates = 0.0
                if(dataSnapshot.exists()) {
                    for (snapshot in dataSnapshot.children) {
                        keyArrayList.add(snapshot.key!!)
                        var channel = snapshot.getValue<ChannelContentPopTimes>()
                        // Throws if a child cannot be mapped to ChannelContentPopTimes.
                        channelList?.add(channel!!)
                    }
                    if(channelList?.size!!>0)
                    {
                        // Look for an existing entry with the same url and add the time to it
                        var i=0
                        while(i<channelList.size)
                        {
                            Log.e("Check0",channelList[i].contentType+"   "+channelID)
                            Log.e("DevTrace", "3001" +channelList[i].url)
                            Log.e("DevTrace", "300" +channelID)
                            // On the first entry whose url matches, the seconds are summed. For
                            // example, stored 40 plus a new 15 gives 55, written with the old
                            // timestamp. The break means any later duplicates of the same url are
                            // not touched.
                            if(channelList[i].url!! == channelID){
                                checkAbsentOrNot="true"
                                channelDates = channelList[i].seconds
                                val keyValue = keyArrayList[i].toString()
                                channelDate = calculatedTimeDifference + channelDates
                                updateDatatoContentTable(keyValue,contentFDetail,channelDate,articlesId,channelList[i].timestamp)
                                Log.e("DevTrace", "30")
                                break
                            }
                            else{
                                checkAbsentOrNot=""
                                i++
                            }
                        }

                        // Reached only when the loop found no match, so a new entry is created
                        // instead.
                        if(!checkAbsentOrNot.equals("true")){
                            Log.e("DevTrace","31")
                            addDatatoContentTable(contentFDetail,calculatedTimeDifference,articlesId)
                        }
                    }
                    else{
                        // Covers the case where the snapshot exists but has no parsed children; a
                        // new entry is added.
                        Log.e("DevTrace","33")
                        addDatatoContentTable(contentFDetail,calculatedTimeDifference,articlesId)
                    }
                }
                else {
                    // The user has no content log yet, so this becomes its first entry.
                    Log.e("DevTrace","34")
                    addDatatoContentTable(contentFDetail,calculatedTimeDifference,articlesId)
                }
            }

            // On a failed read nothing is written, so this visit's time is not recorded.
            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w("AM", "Failed to read value.", error.toException())
            }

        })


    }

    /**
     * Returns LiveData that receives every content entry once. If the node does not exist, the
     * value is never set and observers get nothing.
     */
    fun getAllPopTimesContents(): LiveData<List<ChannelContentPopTimes>> {
        val database = Firebase.database
        val user = FirebaseAuth.getInstance().currentUser
        val myRef = database.getReference("users/"+ user?.uid + "/" +"logs"+"/" + "content"+"/")
        val finalObject = MutableLiveData<List<ChannelContentPopTimes>>()
        var keyArrayList = arrayListOf<String>()
        myRef.addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(dataSnapshot: DataSnapshot){
                var channelList: MutableList<ChannelContentPopTimes>? = mutableListOf()
                if(dataSnapshot.exists()) {
                    for (snapshot in dataSnapshot.children) {
                        keyArrayList.add(snapshot.key!!)
                        var channel = snapshot.getValue<ChannelContentPopTimes>()
                        channelList?.add(channel!!)
                    }
                    // Set from the listener callback on the main thread, so assigning value
                    // directly is allowed here.
                    finalObject.value = channelList!!
                }
            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w("AM", "Failed to read value.", error.toException())
            }

        })
        return finalObject
    }

    /**
     * Reads all of admin/channels once and collects the name of each child whose key equals
     * channelId. This normally yields zero or one name.
     */
    fun getSingleChannelNameMethod(channelId: String): LiveData<List<String>> {
        val database = Firebase.database
        val finalObject = MutableLiveData<List<String>>()
        val myRef = database.getReference("admin/channels/")
        var channelNameList = arrayListOf<String>()
        myRef.addListenerForSingleValueEvent(object : ValueEventListener{
            override fun onDataChange(dataSnapshot: com.google.firebase.database.DataSnapshot){
                if(dataSnapshot.exists()) {
                    for (snapshot in dataSnapshot!!.children) {
                        run {
                            var channel = snapshot?.getValue<Channel>()
                            // The key is copied into id, but only name is read afterwards.
                            channel?.id = snapshot.key
                            if (snapshot.key.equals(channelId)) {
                                // Throws if the matching channel has no name or cannot be parsed.
                                channelNameList.add(channel!!.name!!)
                            }
                        }
                    }
                }
                // Set even when nothing matched, so observers receive an empty list rather than no
                // value.
                finalObject.value = channelNameList
            }

            override fun onCancelled(error: DatabaseError) {
                // Failed to read value
                Log.w("AM", "Failed to read value.", error.toException())
                // Also set on a cancelled read, so observers always get a list, possibly empty.
                finalObject.value = channelNameList
            }

        })
        return finalObject
    }




}
