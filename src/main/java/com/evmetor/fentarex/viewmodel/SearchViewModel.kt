/*
 * Runs the search screen's reads and writes against Firebase Realtime Database and publishes what
 * it finds through LiveData. addUserSearch stores a term with its logDate under the signed-in
 * user's searchLogs. Once its read of the global searchLogs entry for that term answers, it adds
 * one to that entry's count. getSuggestions and getRecentSearch each read one searchLogs node once
 * and publish its entries, highest count or latest logDate first. getAllSearchData starts
 * single-value reads on several content sources at once and appends every matching child to one
 * shared list. A generation counter stops an older search from overwriting the results of a newer
 * one.
 */
package com.evmetor.fentarex.viewmodel

import android.app.Application
import android.os.Handler
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.evmetor.fentarex.model.AllSearchCountData
import com.evmetor.fentarex.model.SearchDataContent
import com.evmetor.fentarex.model.SearchSuggestion
import com.evmetor.fentarex.model.SearchSuggestion2
import com.evmetor.fentarex.util.CommonFunctions
import org.json.JSONObject

/**
 * Every publish goes through setValue inside database listener callbacks, which the Android
 * database client delivers on the main thread.
 */
class SearchViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Holds the count from the last searchLogs read; addAllCountsToFirebase adds one to the stored
     * count itself.
     */
    private var totalcount: Int =0
    /**
     * Each getAllSearchData call increments this and its listeners capture the new value. They
     * publish only while it is unchanged, so a call that got 3 stops publishing once a later call
     * raises it to 4.
     */
    private var searchGeneration = 0
    /**
     * Each publish replaces the value with a fresh copy, so observers never hold the list that
     * later callbacks of the same search keep changing.
     */
    private val _searchContents = MutableLiveData<List<SearchDataContent>>()
    fun getSearchContents(): LiveData<List<SearchDataContent>> = _searchContents

    fun performFun(keyValue: String){}

    /**
     * Set only by getSuggestions, once per call, even when the read finds nothing.
     */
    private val _searchSuggestions = MutableLiveData<List<SearchSuggestion>>()
    val searchSuggestions: LiveData<List<SearchSuggestion>> = _searchSuggestions

    /**
     * Set only by getRecentSearch, once per call.
     */
    private val _recentSearches = MutableLiveData<List<SearchSuggestion2>>()
    fun getRecentSearches(): LiveData<List<SearchSuggestion2>> = _recentSearches

    /**
     * keyValue becomes a database path segment, so a term holding a character that Realtime
     * Database keys forbid returns before anything is written. logDate must be an integer string,
     * or toInt throws out of this method before the read starts.
     */
    fun addUserSearch(keyValue: String, logDate: String) {
        // An empty term would write at searchLogs itself.
        if (keyValue.isEmpty() || keyValue.any { it in ".#\$[]/" }) return
        // With no signed-in user, uid is null and the string template puts the literal segment
        // "null" into the path.
        val user = FirebaseAuth.getInstance().currentUser
        val userId = user?.uid


        val database = Firebase.database
        // capitalize upper-cases only the first character, so "pain" and "Pain" both map to the
        // key "Pain". The per-user path and the global path use the same key.
        val ref = database.getReference("users/$userId/searchLogs/${keyValue.capitalize()}/")
        // This write is not awaited, so the read below may start before it completes.
        ref.child("logDate").setValue(logDate.toInt())
        val ref22 = database.getReference("searchLogs/${keyValue.capitalize()}/")
        val load: MutableLiveData<AllSearchCountData> = MutableLiveData()

        // The read's result only feeds totalcount and a log line. The increment itself comes from
        // the transaction started afterwards.
        ref22.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(p0: DataSnapshot) {
                if (p0.exists()) {
                    try {
                        // Any failure to parse the snapshot or find count lands in the empty
                        // catch. totalcount then keeps its earlier value, but the increment below
                        // still runs.
                        val obj = JSONObject(p0.value.toString())
                        Log.e("efvef", obj.toString())
                        totalcount = obj.getInt("count")
                        val thisStory = AllSearchCountData(totalcount)
                        load.value = thisStory

                    } catch (e: Exception) {
                    }

                } else {
                    // A missing entry resets the field. The transaction is then expected to start
                    // the count from nothing.
                    totalcount = 0
                }
                // Called only after the read has answered.
                addAllCountsToFirebase(keyValue.capitalize())
            }

            // A failed or cancelled read only logs, and in that case the count is not incremented.
            override fun onCancelled(p0: DatabaseError) {
                Log.w("AM", "Failed to read value.", p0.toException())
            }
        })
    }

    /**
     * keyValue arrives already capitalized from addUserSearch, so it matches the key used for the
     * per-user write.
     */
    private fun addAllCountsToFirebase(keyValue: String) {
        val database = Firebase.database
        val ref22 = database.getReference("searchLogs/")

        // Adds one to the stored count in a transaction, e.g. a stored 4 becomes 5. The whole node
        // is replaced with the AllSearchCountData fields.
        CommonFunctions.addOneInTransaction(ref22.child("$keyValue"), "count") { AllSearchCountData(count = it) }
    }

    /**
     * Reads the whole global searchLogs node once. Each child key becomes search_title and its
     * count child supplies count.
     */
    fun getSuggestions() {
        val database = Firebase.database
        val ref = database.getReference("searchLogs/")
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(p0: DataSnapshot) {
                val suggestionslist = mutableListOf<SearchSuggestion>()
                if (p0.exists()) {
                    // A child whose count is missing or not an integer throws inside the try,
                    // since toString of a null value is "null". That child is skipped and the rest
                    // are still read.
                    for (ds in p0.children) {
                        if (ds == null) continue
                        try {
                            val newCopeCast = ds.getValue(SearchSuggestion::class.java)
                            newCopeCast?.search_title = ds.key
                            newCopeCast?.count = ds.child("count").value.toString().toInt()
                            newCopeCast?.let {
                                suggestionslist.add(it)
                            }
                        } catch (e: Exception) {
                        }
                    }
                    // sortBy is ascending and reverse then flips it, so counts 2, 7, 5 become 2,
                    // 5, 7 and are published as 7, 5, 2. A list of one or zero needs no sort, and
                    // reversing it changes nothing.
                    if (suggestionslist.size > 1) {
                        suggestionslist.sortBy { it.count }
                    }
                }
                suggestionslist.reverse()
                // An absent node still publishes an empty list, so observers always get an answer.
                _searchSuggestions.value = suggestionslist
                Log.e("Checkw", searchSuggestions.value.toString())
            }

            override fun onCancelled(p0: DatabaseError) {
                Log.w("AM", "Failed to read value.", p0.toException())
            }

        })
    }

    /**
     * Reads the signed-in user's own searchLogs, the node addUserSearch writes to, using the same
     * null-uid path rule.
     */
    fun getRecentSearch() {
        val user = FirebaseAuth.getInstance().currentUser
        val userId = user?.uid
        val database = Firebase.database
        val ref = database.getReference("users/$userId/searchLogs/")
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(p0: DataSnapshot) {
                val suggestionslist = mutableListOf<SearchSuggestion2>()
                if (p0.exists()) {
                    // The try wraps the whole loop, unlike getSuggestions. A child with a missing
                    // or non-integer logDate ends the loop, and only the entries read before it
                    // are kept.
                    try {


                        for (ds in p0.children) {
                            if (ds == null) continue


                            val newCopeCast = ds.getValue(SearchSuggestion2::class.java)
                            newCopeCast?.search_title = ds.key
                            newCopeCast?.logDate = ds.child("logDate").value.toString().toInt()
                            newCopeCast?.let {
                                suggestionslist.add(it)
                            }
                        }
                    } catch (e: Exception) {
                    }
                    if (suggestionslist.size > 1) {
                        suggestionslist.sortBy { it.logDate }
                    }

                }
                // After the ascending sort this puts the latest logDate first. For example, 5, 9,
                // 7 is published as 9, 7, 5.
                suggestionslist.reverse()
                _recentSearches.value = suggestionslist
                Log.e("Checkw", searchSuggestions.value.toString())
            }

            override fun onCancelled(p0: DatabaseError) {
                Log.w("AM", "Failed to read value.", p0.toException())
            }

        })
    }


    /**
     * Matching is a case-insensitive substring test on fields chosen per source. An empty keyValue
     * therefore matches every child, because contains("") is true. Institutional_id only selects
     * the sentiment path.
     */
    fun getAllSearchData(keyValue: String, Institutional_id: String) {
        val database = Firebase.database
        // One list is shared by every listener below. Each callback appends its matches, re-sorts
        // the whole list and publishes a copy of it, so searchContents grows as the sources answer,
        // in whatever order they arrive, and each value holds every match found so far.
        val contents = ArrayList<SearchDataContent>()
        // Callbacks from an older search publish nothing.
        val generation = ++searchGeneration

        // admin/content is two levels deep. The first read lists its categories, and each category
        // gets its own single-value read, so article matches arrive after these nested reads.
        val ref = database.getReference("admin").child("content")
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
                Log.w("AM", "Failed to read value.", p0.toException())
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot.exists()) {
                    for (ds in snapshot.children) {
                        // One listener is started per category. Each one appends to, sorts and
                        // publishes the same shared list independently.
                        ref.child(ds.key.toString())
                            .addListenerForSingleValueEvent(object : ValueEventListener {
                                override fun onCancelled(p0: DatabaseError) {
                                    Log.w("AM", "Failed to read value.", p0.toException())
                                }

                                override fun onDataChange(p0: DataSnapshot) {
                                    if (p0.exists()) {
                                        for (dds in p0.children) {
                                            if (dds == null) continue
                                            // The value named status holds the lower-cased
                                            // description. A match in either description or title
                                            // is enough.
                                            val status =
                                                dds.child("description").value.toString()
                                                    .toLowerCase()
                                            val title = dds.child("title").value.toString()
                                                .toLowerCase()
                                            if (status.contains(keyValue.toLowerCase()) || title.contains(
                                                    keyValue.toLowerCase()
                                                )
                                            ) {
                                                Handler().postDelayed({
                                                    performFun(keyValue)
                                                }, 3000)

                                                val newCopeCast =
                                                    dds.getValue(SearchDataContent::class.java)!!
                                                newCopeCast.description =
                                                    dds.child("description").value.toString()
                                                newCopeCast.image =
                                                    dds.child("image").value.toString()
                                                newCopeCast.title =
                                                    dds.child("title").value.toString()
                                                newCopeCast.timestamp =
                                                    dds.child("timestamp").value.toString().toDouble()
                                                newCopeCast.type = "Articles"
                                                newCopeCast.url = dds.child("url").value.toString()

                                                contents.add(newCopeCast)
                                            }
                                        }

                                        // Sorting ascending and then reversing leaves the newest
                                        // first, so timestamps 10, 30, 20 become 30, 20, 10.
                                        // Earlier matches from other sources are sorted again
                                        // together with the new ones.
                                        if (contents.size > 1) {
                                            contents.sortBy { it.timestamp }
                                        }
                                        contents.reverse()
                                        // contents is still changed when the check fails. It
                                        // belongs only to this call, so a newer search's list is
                                        // untouched.
                                        if (generation == searchGeneration) {
                                            _searchContents.value = ArrayList(contents)
                                        }
                                    }
                                }
                            })
                    }

                }
            }
        })


        // Audio entries match on album, author or tag. Their description holds the album, and
        // their title is built from a fixed prefix and the author.
        val ref1 = database.getReference("copeAudio/")
        ref1.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(p1: DataSnapshot) {

                if (p1.exists()) {
                    for (ds in p1.children) {
                        if (ds == null) continue
                        val status = ds.child("album").value.toString().toLowerCase()
                        val status1 = ds.child("author").value.toString().toLowerCase()
                        val status2 = ds.child("tag").value.toString().toLowerCase()

                        if (status.contains(keyValue.toLowerCase()) || status1.contains(
                                keyValue.toLowerCase()
                            ) ||
                            status2.contains(keyValue.toLowerCase())
                        ) {
                            Handler().postDelayed({
                                performFun(keyValue)
                            }, 3000)
                            Log.e("Checkl", ds.key.toString())
                            val newCopeCast = ds.getValue(SearchDataContent::class.java)!!
                            newCopeCast.description = ds.child("album").value.toString()
                            newCopeCast.image =
                                ds.child("albumImage").value.toString()
                            newCopeCast.title =
                                "FlowCasts by "+ds.child("author").value.toString()
                            newCopeCast.timestamp =
                                ds.child("postedTime").value.toString().toDouble()
                            newCopeCast.type = "copeCasts"
                            newCopeCast.url = ds.child("podcastUrl").value.toString()


                            contents.add(newCopeCast)
                        }
                    }

                    if (contents.size > 1) {
                        contents.sortBy { it.timestamp }
                    }
                    contents.reverse()
                    if (generation == searchGeneration) {
                        _searchContents.value = ArrayList(contents)
                    }

                }
            }

            // A failed read here neither logs nor publishes, and the other sources still fill the
            // list.
            override fun onCancelled(p0: DatabaseError) {

            }

        })


        // Talk entries match on description or tag. Their title is fixed, and their link comes
        // from the source child.
        val ref9 = database.getReference("approvedCopeTalks/")
        ref9.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) {
                Log.w("AM", "Failed to read value.", p0.toException())
            }

            override fun onDataChange(p1: DataSnapshot) {
                if (p1.exists()) {
                    for (dds in p1.children) {
                        if (dds == null) continue
                        val status = dds.child("description").value.toString().toLowerCase()
                        val status1 = dds.child("tag").value.toString().toLowerCase()
                        if (status.contains(keyValue.toLowerCase()) || status1.contains(
                                keyValue.toLowerCase()
                            )
                        ) {
                            Handler().postDelayed({
                                performFun(keyValue)
                            }, 3000)
                            val newCopeCast =
                                dds.getValue(SearchDataContent::class.java)!!
                            newCopeCast.description =
                                dds.child("description").value.toString()
                            newCopeCast.image =
                                dds.child("thumnailImage").value.toString()
                            newCopeCast.title = "CopeTalks"
                            newCopeCast.tag =
                                dds.child("tag").value.toString()

                            if (dds.child("postedTime").value.toString() != null) {
                                try {
                                    // An unparsable postedTime is caught here, so the entry keeps
                                    // whatever timestamp getValue mapped instead of aborting the
                                    // callback.
                                    newCopeCast.timestamp =
                                        dds.child("postedTime").value.toString().toDouble()
                                } catch (e: Exception) {
                                }
                            }

                            newCopeCast.url = dds.child("source").value.toString()
                            // This type value is also given to diversityMedia entries, so the two
                            // sources share one result type.
                            newCopeCast.type = "copeTalkLink"


                            contents.add(newCopeCast)
                        }
                    }

                    if (contents.size > 1) {
                        contents.sortBy { it.timestamp }
                    }
                    contents.reverse()
                    if (generation == searchGeneration) {
                        _searchContents.value = ArrayList(contents)
                    }
                }
            }
        })

        // Media entries match on message or tag. The message becomes the description and the
        // thumbnail child the image.
        val ref5 = database.getReference("diversityMedia/")
        ref5.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(p1: DataSnapshot) {
                if (p1.exists()) {
                    for (dds in p1.children) {
                        if (dds == null) continue
                        val status = dds.child("message").value.toString().toLowerCase()
                        val status1 = dds.child("tag").value.toString().toLowerCase()
                        if (status.contains(keyValue.toLowerCase()) || status1.contains(
                                keyValue.toLowerCase()
                            )
                        ) {
                            Handler().postDelayed({
                                performFun(keyValue)
                            }, 3000)
                            val newDiversityContent =
                                dds.getValue(SearchDataContent::class.java)!!
                            newDiversityContent.description =
                                dds.child("message").value.toString()
                            newDiversityContent.image =
                                dds.child("thumbnail").value.toString()
                            newDiversityContent.title = "CharacterBlast"
                            // Unlike approvedCopeTalks, postedTime is parsed without a guard here,
                            // so it must be numeric.
                            newDiversityContent.timestamp =
                                dds.child("postedTime").value.toString().toDouble()
                            newDiversityContent.tag =
                                dds.child("tag").value.toString()
                            // Shares its type with approvedCopeTalks and differs from it only in
                            // title.
                            newDiversityContent.type = "copeTalkLink"

                            newDiversityContent.url = dds.child("source").value.toString()
                            contents.add(newDiversityContent)
                        }
                    }

                    if (contents.size > 1) {
                        contents.sortBy { it.timestamp }
                    }
                    contents.reverse()
                    if (generation == searchGeneration) {
                        _searchContents.value = ArrayList(contents)
                    }
                }
            }

            override fun onCancelled(p0: DatabaseError) {
            }

        })

        // Survey entries match on text or tag. The child key is kept in analyticsId, and the
        // learnMore child becomes the url.
        val ref6 = database.getReference("globalSurvey/")
        ref6.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(p1: DataSnapshot) {
                if (p1.exists()) {
                    for (dds in p1.children) {
                        if (dds == null) continue
                        val status = dds.child("text").value.toString().toLowerCase()
                        val status1 = dds.child("tag").value.toString().toLowerCase()
                        if (status.contains(keyValue.toLowerCase()) || status1.contains(
                                keyValue.toLowerCase()
                            )
                        ) {
                            Handler().postDelayed({
                                performFun(keyValue)
                            }, 3000)
                            val newUserProfile =
                                dds.getValue(SearchDataContent::class.java)!!
                            newUserProfile.description =
                                dds.child("text").value.toString()
                            newUserProfile.title = "Cope Analytics"
                            // The key is the only way these results keep a reference to the survey
                            // node they came from.
                            newUserProfile.analyticsId = dds.key
                            newUserProfile.timestamp =
                                dds.child("timestamp").value.toString().toDouble()
                            newUserProfile.type = "analyticsLink"

                            newUserProfile.url = dds.child("learnMore").value.toString()
                            contents.add(newUserProfile)
                        }
                    }

                    if (contents.size > 1) {
                        contents.sortBy { it.timestamp }
                    }
                    contents.reverse()
                    if (generation == searchGeneration) {
                        _searchContents.value = ArrayList(contents)
                    }
                }
            }

            override fun onCancelled(p0: DatabaseError) {
                Log.w("AM", "Failed to read value.", p0.toException())
            }

        })

        // The same mapping as globalSurvey, but read from the sentiment node of the institution
        // named by Institutional_id.
        val ref7 = database.getReference("institutions/$Institutional_id/sentiment/")
        ref7.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(p1: DataSnapshot) {
                if (p1.exists()) {
                    for (dds in p1.children) {
                        if (dds == null) continue
                        val status = dds.child("text").value.toString().toLowerCase()
                        val status1 = dds.child("tag").value.toString().toLowerCase()
                        // Tests the same two fields as globalSurvey: the lower-cased text and the
                        // lower-cased tag.
                        if (status.contains(keyValue.toLowerCase()) || status1.contains(keyValue.toLowerCase())) {
                            Handler().postDelayed({
                                performFun(keyValue)
                            }, 3000)
                            val newUserProfile =
                                dds.getValue(SearchDataContent::class.java)!!
                            newUserProfile.description = dds.child("text").value.toString()
                            newUserProfile.analyticsId = dds.key
                            newUserProfile.title = "Cope Analytics"
                            newUserProfile.timestamp =
                                dds.child("timestamp").value.toString().toDouble()
                            newUserProfile.type = "analyticsLink"

                            newUserProfile.url = dds.child("learnMore").value.toString()


                            contents.add(newUserProfile)
                        }
                    }

                    if (contents.size > 1) {
                        contents.sortBy { it.timestamp }
                    }
                    contents.reverse()
                    if (generation == searchGeneration) {
                        _searchContents.value = ArrayList(contents)
                    }
                }
            }

            override fun onCancelled(p0: DatabaseError) {
                Log.w("AM", "Failed to read value.", p0.toException())
            }
        })


    }
}
