/*
 * Builds the explore dashboard: it counts recent Firebase Realtime Database items that the
 * signed-in user has not responded to, shows each count on a badge TextView, and makes each icon
 * open a DashboardActivity screen. onActivityCreated starts six loaders. Each loader attaches
 * lasting listeners, which are recorded in registeredListeners and removed in onDestroyView. Some
 * listeners then issue one-time reads of child nodes, and those reads detach themselves. Counts
 * live either in fields or in locals that a loader's callbacks share, and one-shot flags make
 * several listeners act only on their first delivery. The talks and media loaders also publish
 * their lists, newest first, to LiveData.
 */
package com.evmetor.fentarex.fragments

import android.content.ContentValues
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fentarex.app.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.evmetor.fentarex.activities.DashboardActivity
import com.evmetor.fentarex.model.CopeMediaContent
import com.evmetor.fentarex.model.CopeTalksModel
import com.evmetor.fentarex.model.User
import com.evmetor.fentarex.viewmodel.CopeTalksViewModel
import com.evmetor.fentarex.viewmodel.InstitutionViewModel
import com.evmetor.fentarex.viewmodel.InstitutionalSentimentViewModel
import com.evmetor.fentarex.viewmodel.UserViewModel
import java.util.Calendar
import java.util.concurrent.TimeUnit

class ExploreFragment : Fragment() {
    private var userViewModel: UserViewModel? = null
    private var inViewModel: InstitutionViewModel? = null
    private var inSuViewModel: InstitutionalSentimentViewModel? = null
    var popTalksViewModel: CopeTalksViewModel? = null
    private var user: User? = null
    private var user1: User? = null
    /**
     * Running badge totals: count/counte for talks, countM/counteM for media,
     * countWorld/counteWorld for admin content, and countAudio/counteAudio for audio. Only count,
     * countM and countWorld are reset, at the start of each talks, media or admin content snapshot.
     */
    var count = 0
    var countM = 0
    var countWorld = 0
    var countAudio = 0
    var counte = 0
    var counteM = 0
    var counteWorld = 0
    var counteAudio = 0
    /**
     * One-shot guards: checkAudio for copeAudio, check1 for admin/trivia, check0 for
     * copeQuiz/quiz, check20 for globalSurvey and check2 for institutions. Each flag is cleared by
     * the first delivery its listener handles and is never set back to true in this class. That
     * listener therefore acts once per fragment instance, even if the view is rebuilt.
     */
    var check1 = true
    var check2 = true
    var check20 = true
    var check0 = true
    var checkAudio = true
    /**
     * Milliseconds in one day: 1000 × 60 × 60 × 24 = 86,400,000. This is the window inLastDay
     * uses.
     */
    var DAY = 1000 * 60 * 60 * 24L
    /** The lasting listeners that this view attached, removed when the view goes. */
    private val registeredListeners = mutableListOf<Pair<DatabaseReference, ValueEventListener>>()

    companion object {
        fun newInstance() = ExploreFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout comes from com.evmetor.fentarex.R, while the view ids looked up elsewhere
        // come from the imported com.fentarex.app.R.
        return inflater.inflate(com.evmetor.fentarex.R.layout.fragment_explore, container, false)
    }

    /**
     * Runs after onCreateView, so view is non-null for the !! lookups below. The loaders start
     * before the click wiring. Their badge writes use view?., so a callback that lands after the
     * view is gone writes nothing.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        getAllPopTalksD()
        getAllCopCastsContent()
        getAllQAndA()
        getAllPopAudio()
        getAllCopeSurveys()
        getAllCopeWorld()

        // The date seven days back is only logged here. The talks and media loaders compute their
        // own seven-day cutoff for each item.
        val calendar: Calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, -7)
        println("Date = " + calendar.getTime())
        Log.e("Checking", "DDDD:::" + calendar.timeInMillis)

        // Each tap casts the host activity to DashboardActivity, so hosting this fragment in any
        // other activity throws ClassCastException on the first tap.
        view!!.findViewById<ImageView>(R.id.imgCopeCastIV).setOnClickListener {
            (activity as DashboardActivity).openPopMedia()
        }

        view!!.findViewById<ImageView>(R.id.imgCopeTalksIV).setOnClickListener {
            (activity as DashboardActivity).openCopeTalks()
        }

        view!!.findViewById<ImageView>(R.id.imgCopeScoresIV).setOnClickListener {
            (activity as DashboardActivity).openCopeScore()
        }

        view!!.findViewById<ImageView>(R.id.imgCharacterBlastIV).setOnClickListener {
            (activity as DashboardActivity).openPopAudio()
        }

        view!!.findViewById<ImageView>(R.id.imgCopeSurveyIV).setOnClickListener {
            (activity as DashboardActivity).openPopAnalytics()
        }

        view!!.findViewById<ImageView>(R.id.imgCopeWorldIV).setOnClickListener {
            (activity as DashboardActivity).openAnyChannels()
        }

        view!!.findViewById<ImageView>(R.id.imgMyCopeIV).setOnClickListener {
            (activity as DashboardActivity).openCopeTimes()
        }
    }

    /**
     * Counts copeAudio entries that have a postedTime and no response under the current user's id,
     * and shows that count on the audio badge. Only the first delivery in which the node exists is
     * processed, because checkAudio is cleared there. Empty deliveries leave the flag set.
     */
    private fun getAllPopAudio() {
        val firebaseDatabase: FirebaseDatabase = Firebase.database
        val mUser = FirebaseAuth.getInstance().currentUser
        // With no signed-in user, uid is null and userid.toString() yields "null", so the
        // responses lookup tests a child literally named null. The other loaders build their
        // lookups the same way.
        val userid = mUser?.uid
        val popAudiosReference: DatabaseReference = firebaseDatabase.getReference("copeAudio/")
        registeredListeners += popAudiosReference to popAudiosReference.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                if (snapshot!!.exists() && checkAudio) {
                    checkAudio=false
                    for (snapshot1: DataSnapshot in snapshot.children) {

                        if(snapshot1.child("postedTime").exists()) {
                            // The cast to Number sits outside the try, so a postedTime that is not
                            // numeric throws out of onDataChange.
                            var l = (snapshot1.child("postedTime").value as Number).toDouble()
                            // Result unused: audio posts are counted regardless of age
                            inLastDay(l.toLong())
                            if (!snapshot1.child("responses").child(userid.toString()).exists())
                            {
                                // counteAudio mirrors countAudio after each increment, so the
                                // badge text steps 1, 2, 3 as matches are found during the loop.
                                countAudio+=1
                                counteAudio = countAudio
                                try {
                                    view?.findViewById<TextView>(
                                        R.id.popaudio_notification_value
                                    )?.text = "" + counteAudio
                                    val x: Int =
                                        view?.findViewById<TextView>(R.id.popaudio_notification_value)?.text.toString()
                                            .toInt()
                                    // This is reached only after an increment, so countAudio is at
                                    // least 1 and the badge becomes VISIBLE. With no matches, the
                                    // badge is never touched and keeps its layout visibility. The
                                    // other loaders follow the same pattern.
                                    if (countAudio == 0) {
                                        view?.findViewById<TextView>(R.id.popaudio_notification_value)?.visibility =
                                            View.INVISIBLE
                                    } else {
                                        view?.findViewById<TextView>(R.id.popaudio_notification_value)?.visibility =
                                            View.VISIBLE
                                    }

                                } catch (ex: Exception) {
                                }
                            }
                        }
                    }
                }
            }

            override fun onCancelled(error: DatabaseError) {
                Log.w("AM", "Failed to read value.", error.toException())
            }
        })
    }

    /**
     * Counts admin content posted within the last day. The lasting listener on admin/content fires
     * on every change. For each child key it then reads that subtree once, and each read adds its
     * entries that have both a timestamp and a channel and whose timestamp passes inLastDay.
     */
    private fun getAllCopeWorld() {
        val database: FirebaseDatabase = Firebase.database
        val super_admin_channels_Ref: DatabaseReference = database.getReference("admin/content/")
        val mUser = FirebaseAuth.getInstance().currentUser
        val userid = mUser?.uid

        registeredListeners += super_admin_channels_Ref to super_admin_channels_Ref.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // The reset runs before the child reads are issued. Their callbacks arrive later
                // and add onto the fresh zero. The badge is written only when an entry matches, so
                // a delivery with no matches leaves the earlier text showing.
                countWorld = 0
                if (snapshot.exists()) {

                    for (sn in snapshot.children) {
                        // Each child key names a subtree under admin/content that is read
                        // separately below.
                        val super_admin_id = sn.key.toString()
                        val super_admin_content_Ref: DatabaseReference =
                            database.getReference("admin/content/").child(super_admin_id)
                        // Every delivery of admin/content recounts from zero, reading each child once.
                        super_admin_content_Ref.addListenerForSingleValueEvent(object : ValueEventListener {
                            override fun onDataChange(sn: DataSnapshot) {
                                if (sn!!.exists()) {

                                    for (snapshot1: DataSnapshot in sn.children) {
                                        if (snapshot1.child("timestamp")
                                                .exists() && snapshot1.child("channel").exists()
                                        ) {
                                            try {
                                                var l =
                                                    (snapshot1.child("timestamp").value as Number).toDouble()
                                                Log.e("CheckL", "" + Math.abs(l.toLong()))
                                                // Math.abs makes a negative timestamp count by its
                                                // magnitude. The Number cast sits inside the try, so
                                                // an entry whose timestamp is not a number is
                                                // skipped without stopping the loop.
                                                if(inLastDay(Math.abs(l.toLong()))) {
                                                    // counteWorld follows countWorld, so the badge shows
                                                    // the running total across every subtree read so far
                                                    // in this delivery.
                                                    countWorld += 1
                                                    counteWorld = countWorld
                                                    view?.findViewById<TextView>(
                                                        R.id.copeworld_notification_value
                                                    )?.text = "" + counteWorld
                                                    val x: Int =
                                                        view?.findViewById<TextView>(R.id.copeworld_notification_value)?.text.toString()
                                                            .toInt()
                                                    if (countWorld == 0) {
                                                        view?.findViewById<TextView>(R.id.copeworld_notification_value)?.visibility =
                                                            View.INVISIBLE
                                                    } else {
                                                        view?.findViewById<TextView>(R.id.copeworld_notification_value)?.visibility =
                                                            View.VISIBLE
                                                    }
                                                }
                                            } catch (ex: Exception) {
                                            }
                                        }

                                    }
                                }
                            }

                            // A failed subtree read is dropped without logging, and that subtree
                            // adds nothing to the count.
                            override fun onCancelled(p0: DatabaseError) {

                            }

                        })
                    }
                }
            }

            override fun onCancelled(error: DatabaseError) {
                Log.w("AM", "Failed to read value.", error.toException())

            }

        })

    }

    /**
     * Feeds the surveys badge from two sources: global surveys and each institution's sentiment
     * entries. An entry counts when its timestamp passes inLastDay and the user has no response.
     * Both listeners add into the local count that their closures capture, so the badge shows the
     * sum; for example, 2 global surveys plus 3 sentiment entries show 5. The local count and
     * counte shadow the fields of the same names, so the talks badge totals are untouched.
     */
    fun getAllCopeSurveys(): Unit {
        var count = 0
        var counte = 0
        var counteF = 0
        val database: FirebaseDatabase = Firebase.database
        val gsinsituationreference: DatabaseReference =
            database.getReference("institutions")
        val gsmUser = FirebaseAuth.getInstance().currentUser
        val gsuserid = gsmUser?.uid
        val gsfSurveyReference: DatabaseReference = database.getReference("globalSurvey/")
        registeredListeners += gsfSurveyReference to gsfSurveyReference.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(gssnapshot: DataSnapshot) {
                Log.e("robin", "q1")

                // The flag is cleared even when the snapshot is empty, so a later delivery that
                // does contain surveys is ignored.
                if (check20) {
                    check20=false
                    if (gssnapshot.exists()) {
                        for (itemSnapshot: DataSnapshot in gssnapshot.children) {
                            Log.e("robin", "q2")
                            if (itemSnapshot.child("timestamp").exists()) {
                                val l = (itemSnapshot.child("timestamp").value as Number).toDouble()
                                // Both tests must hold: the entry is recent according to
                                // inLastDay, and there is no child under responses for this user's
                                // id.
                                if (inLastDay(l.toLong()) &&
                                    !itemSnapshot.child("responses").child(gsuserid.toString()).exists()
                                ) {
                                    Log.e("robin", "q3")
                                    count += 1
                                    counteF = count
                                    try {
                                        view?.findViewById<TextView>(R.id.copsurveys_notification_value)?.text =
                                            "" + counteF
                                        var x: Int =
                                            view?.findViewById<TextView>(R.id.copsurveys_notification_value)?.text.toString()
                                                .toInt()
                                        if (count == 0) {
                                            view?.findViewById<TextView>(R.id.copsurveys_notification_value)?.visibility =
                                                View.INVISIBLE
                                        } else {
                                            view?.findViewById<TextView>(R.id.copsurveys_notification_value)?.visibility =
                                                View.VISIBLE
                                        }


                                    } catch (ex: Exception) {
                                    }

                                }
                            }
                        }
                    }
                }
            }

            override fun onCancelled(error: DatabaseError) {
                Log.w("AM", "Failed to read value.", error.toException())

            }

        })
        registeredListeners += gsinsituationreference to gsinsituationreference.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(gsIsnapshot: DataSnapshot) {
                Log.e("robin", "qq1")

                // check2 makes the institutions read one-shot. The listener stays attached but
                // ignores later deliveries, so institutions added afterwards get no sentiment
                // read until a new fragment instance runs this again.
                if(check2) {
                    check2=false

                    if (gsIsnapshot.exists()) {

                        for (gsisnpshot: DataSnapshot in gsIsnapshot.children) {
                            Log.e("robin", "qq2")
                            val gsinsKey = gsisnpshot.key.toString()
                            val gsinsituationsentimentReference: DatabaseReference =
                                database.getReference("institutions").child(gsinsKey).child("sentiment")
                            // Each institution's sentiment node is read once, like the other survey reads.
                            gsinsituationsentimentReference.addListenerForSingleValueEvent(object : ValueEventListener {
                                override fun onDataChange(gsIsnapshot1: DataSnapshot) {
                                    Log.e("robin", "qq3")

                                    if (gsIsnapshot1.exists()) {
                                        for (snapsnapshot: DataSnapshot in gsIsnapshot1.children) {
                                            Log.e("robin", "qq4")
                                            if (snapsnapshot.child("timestamp").exists()) {
                                                val l =
                                                    (snapsnapshot.child("timestamp").value as Number).toDouble()
                                                if (inLastDay(l.toLong()) &&
                                                    !snapsnapshot.child("responses")
                                                        .child(gsuserid.toString()).exists()
                                                ) {
                                                    // Adds to the same local count as the globalSurvey
                                                    // listener, so whichever callback runs later writes
                                                    // the combined total.
                                                    count += 1
                                                    counte = count

                                                    try {
                                                        view?.findViewById<TextView>(
                                                            R.id.copsurveys_notification_value
                                                        )?.text = "" + counte

                                                        // Only this sentiment path swaps the placeholder for
                                                        // the scroll content, and only once at least one
                                                        // sentiment entry matches. Otherwise placeholderitem
                                                        // stays as laid out. If the view is null, the !!
                                                        // throws and the surrounding catch absorbs it.
                                                        view!!.findViewById<LinearLayout>(R.id.placeholderitem).visibility = View.GONE
                                                        view!!.findViewById<NestedScrollView>(R.id.scrollitem).visibility = View.VISIBLE

                                                        var x: Int =
                                                            view?.findViewById<TextView>(R.id.copsurveys_notification_value)?.text.toString()
                                                                .toInt()
                                                        if (count == 0) {
                                                            view?.findViewById<TextView>(R.id.copsurveys_notification_value)?.visibility =
                                                                View.INVISIBLE
                                                        } else {
                                                            view?.findViewById<TextView>(R.id.copsurveys_notification_value)?.visibility =
                                                                View.VISIBLE
                                                        }


                                                    } catch (ex: Exception) {
                                                    }
                                                }
                                            }
                                        }

                                    }//end of if of outer snapshot
                                }

                                override fun onCancelled(p0: DatabaseError) {
                                    Log.w("AM", "Failed to read value.", p0.toException())
                                }

                            })
                        }

                    }

                }

            }

            override fun onCancelled(error: DatabaseError) {
                Log.w("AM", "Failed to read value.", error.toException())

            }


        })

    }

    /**
     * Keeps the talks list and badge in step with approvedCopeTalks. Each delivery rebuilds the
     * list of approved talks and posts it to _popTalksContents. For every talk posted within seven
     * days, it issues a one-time read of that talk's responses/<userid> and bumps the badge when
     * that node is absent. Every call returns the same LiveData.
     */
    fun getAllPopTalksD(): LiveData<List<CopeTalksModel>?> {
        val popTalksReference: DatabaseReference = Firebase.database.getReference("approvedCopeTalks/")
        val mUser = FirebaseAuth.getInstance().currentUser
        val userid = mUser?.uid
        registeredListeners += popTalksReference to popTalksReference.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                Log.e(ContentValues.TAG, "onCancelled: ${error.toException()}")
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                // count is reset synchronously, but the increments come from the nested one-time
                // reads, which finish after this callback returns. The badge therefore fills in as
                // those reads land.
                count = 0
                val popTalksContents: MutableList<CopeTalksModel> = ArrayList<CopeTalksModel>()
                if (snapshot!!.exists()) {
                    Log.e("Checkvi", "onDataChange():" + snapshot);
                    for (sn: DataSnapshot in snapshot.children) {
                        // Every child must map to CopeTalksModel, because the !! throws for a
                        // child that maps to null.
                        val currentMediaContent: CopeTalksModel = sn.getValue(CopeTalksModel::class.java)!!
                        // Only approved talks enter the list, but the badge check below runs for
                        // every talk, approved or not.
                        if (currentMediaContent.approved == true) {
                            popTalksContents.add(currentMediaContent)
                        }

                        val calendar: Calendar = Calendar.getInstance()
                        calendar.add(Calendar.DATE, -7)
                        println("Date = " + calendar.getTime())
                        // The cutoff is in epoch seconds, seven calendar days back, which is about
                        // 604,800 seconds before now. For example, now = 1,700,000,000 s gives
                        // about 1,699,395,200, so a talk with postedTime 1,699,500,000 qualifies.
                        val unixtime = TimeUnit.MILLISECONDS.toSeconds(calendar.timeInMillis)

                        // postedTime is compared as epoch seconds and must be present, because the
                        // !! throws when it is missing.
                        if (currentMediaContent.postedTime!!.toInt() >= unixtime) {
                            // The response check reads the child named by mediaId, so mediaId must
                            // equal the talk's key under approvedCopeTalks. Otherwise the read
                            // finds nothing and the talk counts as unanswered.
                            popTalksReference.child(
                                currentMediaContent.mediaId.toString()
                            ).child("responses").child(userid.toString())
                                .addListenerForSingleValueEvent(object : ValueEventListener {
                                    override fun onDataChange(fraSnapshot1: DataSnapshot) {
                                        if (!fraSnapshot1.exists()) {
                                            count += 1
                                            Log.e("Chex", " exists" + currentMediaContent.mediaId)
                                            counte = count
                                            try {
                                                view?.findViewById<TextView>(
                                                    R.id.copetalk_notification_value
                                                )?.text = "" + counte
                                                var x: Int =
                                                    view?.findViewById<TextView>(R.id.copetalk_notification_value)?.text.toString()
                                                        .toInt()
                                                if (count == 0) {
                                                    view?.findViewById<TextView>(R.id.copetalk_notification_value)?.visibility =
                                                        View.INVISIBLE
                                                } else {
                                                    view?.findViewById<TextView>(R.id.copetalk_notification_value)?.visibility =
                                                        View.VISIBLE
                                                }

                                            } catch (ex: Exception) {
                                            }
                                            Log.e("Chex", " not exists" + currentMediaContent.mediaId)
                                        }
                                    }

                                    override fun onCancelled(p0: DatabaseError) {
                                        Log.w("AM", "Failed to read value.", p0.toException())
                                    }

                                })
                        }
                    }

                    // Sorting ascending by postedTime and then reversing yields newest first. With
                    // zero or one item the sort is skipped, and reverse leaves the list as it is.
                    if (popTalksContents.size > 1) {
                        popTalksContents.sortBy { it.postedTime }
                    }
                    popTalksContents.reverse()
                    // setValue must run on the main thread, which is where Firebase delivers these
                    // callbacks by default. When approvedCopeTalks is empty this step is skipped,
                    // so observers keep the previous list.
                    _popTalksContents.value = popTalksContents
                }
            }
        })
        // Returns the mutable backing LiveData itself. The list arrives asynchronously, so callers
        // should observe it rather than read its value right away.
        return _popTalksContents
    }

    // True if the epoch-second timestamp lies within the last DAY milliseconds
    internal  fun inLastDay(unixtime: Long): Boolean {
        // Example: now = 1,700,000,000,000 ms minus DAY gives 1,699,913,600,000 ms, which is
        // 1,699,913,600 s. A timestamp of 1,699,950,000 returns true, while exactly 1,699,913,600
        // returns false because the test is strict. A millisecond timestamp from the current era
        // is far above such a cutoff and passes.
        if(unixtime > TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - DAY)) {
            return true
        }
        else  {
            return false
        }
    }

    /**
     * Initialized at construction, before onActivityCreated runs, so getAllPopTalksD can return it
     * even though it is declared further down.
     */
    internal val _popTalksContents: MutableLiveData<List<CopeTalksModel>?> = MutableLiveData()

    internal val _copMediaContents: MutableLiveData<List<CopeMediaContent>?> = MutableLiveData()

    /**
     * Read-only view of _copMediaContents. getAllCopCastsContent returns this one.
     */
    val copMediaContents: LiveData<List<CopeMediaContent>?> = _copMediaContents

    /**
     * Works like the talks loader but for copeMedia, with two differences. Every media item enters
     * the list whatever its approval. The response test reads responses/<userid> directly from the
     * delivered snapshot, so countM is final when this callback returns. The media badge shows
     * that count, and the list goes to _copMediaContents newest first.
     */
    fun getAllCopCastsContent(): LiveData<List<CopeMediaContent>?> {
        val popMediaReference: DatabaseReference = Firebase.database.getReference("copeMedia/")
        val mUser = FirebaseAuth.getInstance().currentUser
        val userid = mUser?.uid
        registeredListeners += popMediaReference to popMediaReference.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                Log.e(ContentValues.TAG, "onCancelled: ${error.toException()}")
            }

            override fun onDataChange(snapshot: DataSnapshot) {
                countM = 0
                val copeMediaContents: MutableList<CopeMediaContent> = ArrayList<CopeMediaContent>()
                if (snapshot!!.exists()) {
                    Log.d("TAG", "onDataChange():" + snapshot);
                    for (sn: DataSnapshot in snapshot.children) {
                        val currentMediaContent: CopeMediaContent = sn.getValue(CopeMediaContent::class.java)!!
                        copeMediaContents.add(currentMediaContent)

                        val calendar: Calendar = Calendar.getInstance()
                        calendar.add(Calendar.DATE, -7)
                        println("Date = " + calendar.getTime())
                        val unixtime = TimeUnit.MILLISECONDS.toSeconds(calendar.timeInMillis)

                        // Uses the same seven-day cutoff in seconds as the talks loader. Both
                        // conditions must hold for the item to count, and postedTime must be
                        // present for the !! to pass.
                        if (currentMediaContent.postedTime!!.toInt() >= unixtime &&
                            !sn.child("responses").child(userid.toString()).exists()
                        ) {
                            countM += 1
                            Log.e("Chex", " exists" + currentMediaContent.mediaId)
                            counteM = countM
                            try {

                                view?.findViewById<TextView>(R.id.copcasts_notification_value)?.text =
                                    "" + counteM
                                var x: Int =
                                    view?.findViewById<TextView>(R.id.copcasts_notification_value)?.text.toString()
                                        .toInt()
                                if (countM == 0) {
                                    view?.findViewById<TextView>(R.id.copcasts_notification_value)?.visibility =
                                        View.INVISIBLE
                                } else {
                                    view?.findViewById<TextView>(R.id.copcasts_notification_value)?.visibility =
                                        View.VISIBLE
                                }

                            } catch (ex: Exception) {
                            }
                        }
                    }

                    if (copeMediaContents.size > 1) {
                        copeMediaContents.sortBy { it.postedTime }
                    }
                    copeMediaContents.reverse()
                    // When copeMedia is empty this publish is skipped, leaving any earlier list in
                    // place.
                    _copMediaContents.value = copeMediaContents
                }
            }
        })
        return copMediaContents
    }

    /**
     * Feeds the scores badge from admin/trivia and copeQuiz/quiz. Both listeners increment the
     * local counteM that their closures capture, so the badge shows trivia plus quiz items from
     * the last day that the user has not answered. For example, 2 trivia items plus 1 quiz shows
     * 3. This local counteM shadows the media field of the same name.
     */
    fun getAllQAndA(): Unit {
        val database: FirebaseDatabase = Firebase.database
        val admiticTanReference: DatabaseReference = database.getReference("admin/trivia/")
        val mUser = FirebaseAuth.getInstance().currentUser
        var counteM = 0
        var counteFM = 0
        // The try covers only the listener registration. The callbacks run later, outside it, so
        // exceptions thrown inside them are not caught here.
        try {
            val userid = mUser?.uid
            registeredListeners += admiticTanReference to admiticTanReference.addValueEventListener(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (check1) {
                    check1 = false

                    if (snapshot.exists()) {
                        for (snap: DataSnapshot in snapshot.children) {
                                // Every trivia child must carry a numeric timestamp. A missing one
                                // gives null, and the cast to Number throws out of onDataChange.
                                val l = (snap.child("timestamp").value as Number).toDouble()
                                if (inLastDay(l.toLong()) &&
                                    !snap.child("responses").child(
                                            userid.toString()
                                        ).exists()
                                    ) {
                                        counteM += 1
                                        counteFM = counteM
                                        try {
                                            view?.findViewById<TextView>(
                                                R.id.copscores_notification_value
                                            )?.text = "" + counteFM
                                            // counteFM is cleared right after it is written to the
                                            // badge. The running total lives in counteM.
                                            counteFM = 0
                                            var x: Int =
                                                view?.findViewById<TextView>(R.id.copscores_notification_value)?.text.toString()
                                                    .toInt()
                                            if (counteM == 0) {
                                                view?.findViewById<TextView>(R.id.copscores_notification_value)?.visibility =
                                                    View.INVISIBLE
                                            } else {
                                                view?.findViewById<TextView>(R.id.copscores_notification_value)?.visibility =
                                                    View.VISIBLE
                                            }


                                        } catch (ex: Exception) {
                                        }
                                    }
                                }

                    }
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    Log.w("AM", "Failed to read value.", error.toException())

                }

            })
            val feQuizListReference: DatabaseReference =
                database.getReference("copeQuiz/quiz/")
            registeredListeners += feQuizListReference to feQuizListReference.addValueEventListener(object : ValueEventListener {
                override fun onDataChange(fesnapshot: DataSnapshot) {
                    if (check0) {
                        check0 = false

                        if (fesnapshot.exists()) {
                            for (fesnps: DataSnapshot in fesnapshot.children) {
                                    val l = (fesnps.child("timestamp").value as Number).toDouble()
                                    if (inLastDay(l.toLong()) &&
                                        !fesnps.child("responses").child(
                                            userid.toString()
                                        ).exists()
                                    ) {
                                        // Continues from whatever the trivia listener left in
                                        // counteM. If the quiz delivery arrives first, the trivia
                                        // listener adds on top of it instead.
                                        counteM += 1
                                        counteFM = counteM
                                        try {
                                            view?.findViewById<TextView>(
                                                R.id.copscores_notification_value
                                            )?.text = "" + counteFM
                                            counteFM = 0
                                            var x: Int =
                                                view?.findViewById<TextView>(R.id.copscores_notification_value)?.text.toString()
                                                    .toInt()
                                            if (counteM == 0) {
                                                view?.findViewById<TextView>(R.id.copscores_notification_value)?.visibility =
                                                    View.INVISIBLE
                                            } else {
                                                view?.findViewById<TextView>(R.id.copscores_notification_value)?.visibility =
                                                    View.VISIBLE
                                            }


                                        } catch (ex: Exception) {
                                        }
                                    }
                                }

                        }
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    Log.w("AM", "Failed to read value.", error.toException())

                }
            })

        } catch (ex: Exception) {

        }
    }

    /**
     * Neither hook detaches anything. Listeners stay live until onDestroyView, so badges keep
     * updating while the fragment is stopped.
     */
    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroyView() {
        // Removes only the lasting listeners recorded in registeredListeners, because one-time
        // reads detach themselves after firing. Clearing the list stops a rebuilt view from
        // removing the same pairs twice.
        registeredListeners.forEach { (ref, listener) -> ref.removeEventListener(listener) }
        registeredListeners.clear()
        super.onDestroyView()
    }

}
