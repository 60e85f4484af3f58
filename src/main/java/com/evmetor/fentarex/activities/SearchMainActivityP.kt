/*
 * Runs a search screen in which a text box, five tabs and two short lists all feed one
 * SearchViewModel. Typing more than two characters, or tapping a tab, leads to
 * performArticlesSearch. That method asks the view model for matches, then filters them in a
 * LiveData observer by the type string tied to the current tab and rebinds recyclerArticles. The
 * shared field position holds the selected tab and must be set before performClickFunction or
 * performArticlesSearch run, since both branch on it. executeSearchData fills the suggestion and
 * recent lists, and a search key press records the query and pushes it onto the recent list, which
 * is held to three entries.
 */
package com.evmetor.fentarex.activities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.evmetor.fentarex.R
import com.evmetor.fentarex.adapter.SearchArticleAdapter
import com.evmetor.fentarex.model.PopAudioViewModel
import com.evmetor.fentarex.model.SearchDataContent
import com.evmetor.fentarex.util.SharedPrefs
import com.evmetor.fentarex.viewmodel.SearchViewModel
import kotlinx.android.synthetic.main.activity_search_main_p.*
import java.sql.Timestamp
import java.util.Date
import java.util.Locale

class SearchMainActivityP : AppCompatActivity() {
    /**
     * Rebuilt as a new list in every getSearchContents callback, holding only the items that pass
     * the current tab's type filter; the adapter built right after wraps it.
     */
    private lateinit var channels: ArrayList<SearchDataContent>
    /**
     * Replaced by a new SearchArticleAdapter on every search result instead of being updated in
     * place.
     */
    private lateinit var adapter: SearchArticleAdapter
    /**
     * Recreated per result as well and attached to recyclerArticles together with adapter.
     */
    private lateinit var layoutManager: LinearLayoutManager
    private var popAudioViewModel: PopAudioViewModel? = null
    /**
     * executeSearchData and performArticlesSearch both read it, so it must be assigned before they
     * run, as onCreate does on its second step.
     */
    private lateinit var searchViewModel: SearchViewModel
    /**
     * Selected tab index, set by the tab click listeners: 0 textAll, 1 textArticles, 2 textVideo,
     * 3 textAudio, 4 textSurvey. performClickFunction and performArticlesSearch test 0 to 3
     * explicitly and send any other value, including 4, to their last branch.
     */
    var position=0
    /**
     * Suggestion titles backing listviewSuggestions; the suggestion click listener indexes it with
     * the tapped row, so it must stay in step with that list's adapter.
     */
    var arrayList = ArrayList<String>()
    /**
     * Recent search titles backing listviewRecentSearch: first filled from the view model, then
     * each query sent with the search key is inserted at index 0.
     */
    var arrayListRecent = ArrayList<String>()
    /**
     * The same 20 drawables, in this order, are handed to every SearchArticleAdapter built in
     * performArticlesSearch.
     */
    var array_image = ArrayList<Int>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_main_p)
        searchViewModel = ViewModelProvider(this)[SearchViewModel::class.java]
        // Runs while position is still 0 and the text is empty, so the All tab is styled as
        // selected and the short-text branch shows llyRecent before any typing.
        performClickFunction();
        llyArticles.visibility=View.GONE
        // Filled after performClickFunction has run; array_image is only handed to adapters inside
        // LiveData callbacks, which are delivered once the activity is started, after onCreate
        // returns.
        array_image.add(R.drawable.one)
        array_image.add(R.drawable.two)
        array_image.add(R.drawable.three)
        array_image.add(R.drawable.four)
        array_image.add(R.drawable.five)
        array_image.add(R.drawable.six)
        array_image.add(R.drawable.seven)
        array_image.add(R.drawable.eight)
        array_image.add(R.drawable.nine)
        array_image.add(R.drawable.ten)
        array_image.add(R.drawable.eleven)
        array_image.add(R.drawable.twelve)
        array_image.add(R.drawable.thirteeen)
        array_image.add(R.drawable.fourteen)
        array_image.add(R.drawable.fifteen)
        array_image.add(R.drawable.sixteen)
        array_image.add(R.drawable.seventeen)
        array_image.add(R.drawable.eighteen)
        array_image.add(R.drawable.ninteen)
        array_image.add(R.drawable.twenty)

        // Clearing the text fires onTextChanged with length 0, whose else branch brings back the
        // recent list and the close button.
        tx_cancel.setOnClickListener {
            ed_search.setText("")
        }

        executeSearchData()
        // The lambda's position parameter shadows the tab field position, so arrayList is indexed
        // by the tapped row, not by the tab. Setting the text fires onTextChanged, which searches
        // when the title is longer than two characters, and setSelection puts the cursor after the
        // last character.
        listviewSuggestions.setOnItemClickListener { parent, _, position, id ->
            val selectedItem = arrayList[position]
            ed_search.setText(selectedItem)
            ed_search.setSelection(selectedItem.length)
            closeKeyboard();
        }
        // Same handling for the recent list, reading arrayListRecent by the tapped row index.
        listviewRecentSearch.setOnItemClickListener{parent, _, position, id ->
            val selectedItem = arrayListRecent[position]
            ed_search.setText(selectedItem)
            ed_search.setSelection(selectedItem.length)
            closeKeyboard();
        }
        textAll.setOnClickListener {
            // position has to be set before performClickFunction, because that function reads it to
            // pick the tab styling and the search filter.
            position=0;
            llyArticles.visibility=View.GONE

            performClickFunction()
        }
        textArticles.setOnClickListener {
            position=1;
            llyArticles.visibility=View.GONE

            performClickFunction()
        }
        textVideo.setOnClickListener {
            position=2;
            llyArticles.visibility=View.GONE

            performClickFunction()
        }
        textAudio.setOnClickListener {
            position=3;
            llyArticles.visibility=View.GONE

            performClickFunction()
        }
        textSurvey.setOnClickListener {
            position=4;
            llyArticles.visibility=View.GONE

            performClickFunction()

        }
        // Puts focus on ed_search so that it is the view currentFocus returns when closeKeyboard
        // and the editor listener hide the keyboard; both apply !! to that value and throw if no
        // view has focus.
        ed_search.requestFocus();
        // Not attached to any view itself; it only runs when ed_search's own editor listener below
        // forwards a search action to it. Returning false for other actions leaves them to the
        // default handling.
        val searchActionListener = TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                closeKeyboard();
                val currentDateAndTime: String =
                    Date().time.toString()
                // Stores the query time as whole seconds since the epoch: ts.time is in
                // milliseconds, so 1700000000987 becomes 1700000000 after integer division by
                // 1000, and that is passed to addUserSearch as a string.
                val ts = Timestamp(System.currentTimeMillis())
                val date = ts.time / 1000L

                searchViewModel.addUserSearch(ed_search.text.toString().trim(),
                    date.toString())
                // Newest query goes first, and the list is held to three by dropping the last
                // entry: with ["b","c","d"] and query "a" it becomes ["a","b","c","d"], then
                // ["a","b","c"]. Identical queries are not merged, so the same text can fill
                // several slots.
                arrayListRecent.add(0,ed_search.text.toString().trim())
                if (arrayListRecent.size>3){
                    arrayListRecent.removeAt(arrayListRecent.size-1)
                }

                // A new ArrayAdapter replaces the one set in executeSearchData on the same list
                // view; the recent-search observer casts whatever adapter is current, so it still
                // reaches this one.
                val adapter =
                    ArrayAdapter(this, R.layout.listview_item, R.id.textView, arrayListRecent)
                listviewRecentSearch.adapter = adapter
                true
            } else {
                false
            }
        }

        tx_close.setOnClickListener {
            finish();
        }
        cross.setOnClickListener {
            ed_search.setText("")
            llyArticles.visibility=View.GONE
        }
        ed_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // Fires on every edit, including setText from the list taps and the clear buttons. The
            // threshold uses the raw, untrimmed length, so "ab " with a trailing space counts as
            // three and searches, while the callbacks in performArticlesSearch check the trimmed
            // text on their own. The query here is lowercased with the default locale, unlike the
            // trimmed, case-kept text that performClickFunction sends.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(s.length>2) {
                    performArticlesSearch(ed_search.text.toString().lowercase(Locale.getDefault()))
                    recyclerArticles.visibility=View.VISIBLE
                    if (position==0)
                    {
                        llyRecent.visibility=View.GONE
                    }

                    llyRecent.visibility=View.GONE
                    tx_close.visibility=View.GONE
                    tx_cancel.visibility=View.VISIBLE
                    cross.visibility=View.VISIBLE

                    llyNoDataFound.visibility=View.GONE
                    llyArticles.visibility=View.VISIBLE
                }
                else{
                    llyRecent.visibility=View.VISIBLE
                    llyArticles.visibility=View.GONE
                    tx_close.visibility=View.VISIBLE
                    tx_cancel.visibility=View.GONE
                    cross.visibility=View.GONE
                    llyNoDataFound.visibility=View.GONE
                    recyclerArticles.visibility=View.GONE
                    if (position==0)
                    {
                        cross.visibility=View.GONE
                        llyRecent.visibility=View.VISIBLE
                    }
                }


            }
        })
        // Hides the keyboard and then forwards to searchActionListener, which calls closeKeyboard
        // a second time. Any action other than search returns false.
        ed_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val view = this.currentFocus
                val methodManager =
                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                methodManager.hideSoftInputFromWindow(view!!.windowToken, 0)

                return@setOnEditorActionListener searchActionListener.onEditorAction(v, actionId, event)
            }
            return@setOnEditorActionListener false
        }
    }

    /**
     * Requests suggestions and recent searches from the view model and observes both lists. Each
     * observer takes at most the first three titles, so a list of five yields items 0, 1 and 2. It
     * appends them to the backing list without clearing it, so a repeated emission adds up to
     * three more entries. The adapters are attached at the end of this method, before any callback
     * can arrive, so each list view has an ArrayAdapter to notify.
     */
    private fun executeSearchData() {
        searchViewModel.getSuggestions()
        searchViewModel.getRecentSearch()
        searchViewModel.getRecentSearches().observe(this) {
            var index: Int = 0
            for (item in it) {
                if (index < 3) {
                    arrayListRecent.add(it[index].search_title.toString())
                    index++
                }
            }
            (listviewRecentSearch.adapter as? ArrayAdapter<*>)?.notifyDataSetChanged()
        }
        searchViewModel.searchSuggestions.observe(this) {
            var index: Int = 0
            for (item in it) {
                if (index < 3) {
                    arrayList.add(it[index].search_title.toString())
                    index++
                }
            }
            (listviewSuggestions.adapter as? ArrayAdapter<*>)?.notifyDataSetChanged()
        }

        val adapter =
            ArrayAdapter(this, R.layout.listview_item, R.id.textView, arrayList)
        listviewSuggestions.adapter = adapter
        val adapterRecent =
            ArrayAdapter(this, R.layout.listview_item, R.id.textView, arrayListRecent)
        listviewRecentSearch.adapter = adapterRecent
    }
    /**
     * Used after a list tap or a search key press; hideSoftInputFromWindow needs the window token
     * of the focused view to close the keyboard.
     */
    fun closeKeyboard() {
        // this will give us the view
        // which is currently focus
        // in this layout
        val view = this.currentFocus

            // now assign the system
            // service to InputMethodManager
            val methodManager =
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            methodManager.hideSoftInputFromWindow(view!!.windowToken, 0)
    }

    /**
     * Applies the tab held in position: its label turns black and the others grey, only its frame_
     * view is shown, and a search runs on the trimmed text. It then picks between the recent list
     * and the results by trimmed length. Branches 1 to 4 also show recyclerArticles and hide
     * llyRecent before searching, while branch 0 changes recyclerArticles only when the text is
     * short.
     */
    fun performClickFunction()
    {
        // Reset here; every branch below sets it again from the text length, and the search
        // callbacks can change it as well.
        llyArticles.visibility=View.GONE

        if (position==0)
        {

            textAll.setTextColor(ContextCompat.getColor(this, R.color.black))
            textArticles.setTextColor(ContextCompat.getColor(this, R.color.grey))
            textVideo.setTextColor(ContextCompat.getColor(this, R.color.grey))
            textAudio.setTextColor(ContextCompat.getColor(this, R.color.grey))
            textSurvey.setTextColor(ContextCompat.getColor(this, R.color.grey))

            frame_textSurvey.visibility=View.GONE
            frame_textAll.visibility=View.VISIBLE
            frame_textArticles.visibility=View.GONE
            frame_textVideo.visibility=View.GONE
            frame_textAudio.visibility=View.GONE
            // Runs even for empty text, so getAllSearchData is called with an empty key; the
            // callbacks then do not show results, because the trimmed length is not above two.
            performArticlesSearch(ed_search.text.toString().trim())

            // This branch uses a length below 2 to show recent searches, while onTextChanged uses
            // more than 2. With exactly 2 characters the results area is shown, but
            // performArticlesSearch leaves it hidden.
            if (ed_search.text.toString().trim().length<2)
            {  llyRecent.visibility=View.VISIBLE
                llyArticles.visibility=View.GONE
                recyclerArticles.visibility=View.GONE
            }
            else{
                llyRecent.visibility=View.GONE
                llyArticles.visibility=View.VISIBLE
            }
        }
        else if (position==1)
        {
            textAll.setTextColor(ContextCompat.getColor(this, R.color.grey))
            textArticles.setTextColor(ContextCompat.getColor(this, R.color.black))
            textVideo.setTextColor(ContextCompat.getColor(this, R.color.grey))
            textAudio.setTextColor(ContextCompat.getColor(this, R.color.grey))
            textSurvey.setTextColor(ContextCompat.getColor(this, R.color.grey))

            frame_textSurvey.visibility=View.GONE
            frame_textAll.visibility=View.GONE
            frame_textArticles.visibility=View.VISIBLE
            frame_textVideo.visibility=View.GONE
            frame_textAudio.visibility=View.GONE

            recyclerArticles.visibility=View.VISIBLE
            llyRecent.visibility=View.GONE
            performArticlesSearch(ed_search.text.toString().trim())
            if (ed_search.text.toString().trim().length<2)
            {
                llyArticles.visibility=View.GONE
                llyRecent.visibility=View.VISIBLE
                // Only this branch also hides llyNoDataFound when the text is short.
                llyNoDataFound.visibility=View.GONE
            }
            else{
                llyRecent.visibility=View.GONE
                llyArticles.visibility=View.VISIBLE
            }


        }
        else if (position==2)
        {
            textAll.setTextColor(ContextCompat.getColor(this, R.color.grey))
            textArticles.setTextColor(ContextCompat.getColor(this, R.color.grey))
            textVideo.setTextColor(ContextCompat.getColor(this, R.color.black))
            textAudio.setTextColor(ContextCompat.getColor(this, R.color.grey))
            textSurvey.setTextColor(ContextCompat.getColor(this, R.color.grey))

            frame_textSurvey.visibility=View.GONE
            frame_textAll.visibility=View.GONE
            frame_textArticles.visibility=View.GONE
            frame_textVideo.visibility=View.VISIBLE
            frame_textAudio.visibility=View.GONE

            recyclerArticles.visibility=View.VISIBLE

            llyRecent.visibility=View.GONE
            performArticlesSearch(ed_search.text.toString().trim())
            if (ed_search.text.toString().trim().length<2)
            {
                llyArticles.visibility=View.GONE
                llyRecent.visibility=View.VISIBLE
            }
            else{
                llyRecent.visibility=View.GONE
                llyArticles.visibility=View.VISIBLE
            }


        }
        else if (position==3)
        {
            textAll.setTextColor(ContextCompat.getColor(this, R.color.grey))
            textArticles.setTextColor(ContextCompat.getColor(this, R.color.grey))
            textVideo.setTextColor(ContextCompat.getColor(this, R.color.grey))
            textAudio.setTextColor(ContextCompat.getColor(this, R.color.black))
            textSurvey.setTextColor(ContextCompat.getColor(this, R.color.grey))

            frame_textSurvey.visibility=View.GONE
            frame_textAll.visibility=View.GONE
            frame_textArticles.visibility=View.GONE
            frame_textVideo.visibility=View.GONE
            frame_textAudio.visibility=View.VISIBLE
            recyclerArticles.visibility=View.VISIBLE
            llyRecent.visibility=View.GONE
            performArticlesSearch(ed_search.text.toString().trim())
            if (ed_search.text.toString().trim().length<2)
            {
                llyArticles.visibility=View.GONE
                llyRecent.visibility=View.VISIBLE
            }
            else{
                llyRecent.visibility=View.GONE
                llyArticles.visibility=View.VISIBLE
            }

        }
        else{
            textAll.setTextColor(ContextCompat.getColor(this, R.color.grey))
            textArticles.setTextColor(ContextCompat.getColor(this, R.color.grey))
            textVideo.setTextColor(ContextCompat.getColor(this, R.color.grey))
            textAudio.setTextColor(ContextCompat.getColor(this, R.color.grey))
            textSurvey.setTextColor(ContextCompat.getColor(this, R.color.black))

            frame_textAll.visibility=View.GONE
            frame_textArticles.visibility=View.GONE
            frame_textVideo.visibility=View.GONE
            frame_textAudio.visibility=View.GONE
            frame_textSurvey.visibility=View.VISIBLE
            recyclerArticles.visibility=View.VISIBLE
            llyRecent.visibility=View.GONE
            performArticlesSearch(ed_search.text.toString().trim())
            if (ed_search.text.toString().trim().length<2)
            {
                llyArticles.visibility=View.GONE
                llyRecent.visibility=View.VISIBLE
            }
            else{
                llyRecent.visibility=View.GONE
                llyArticles.visibility=View.VISIBLE
            }

        }
    }



    /**
     * Loads results for keyValue and, on each getSearchContents emission, rebuilds channels for
     * the current tab and attaches a fresh adapter and layout manager to recyclerArticles. The
     * filter is chosen from position at call time: 0 keeps every item, 1 keeps type "Articles", 2
     * keeps "copeTalkLink" or "characterBlastLink", 3 keeps "copeCasts", and any other value keeps
     * "analyticsLink". Results are shown only when the trimmed text of ed_search at callback time
     * is longer than two characters, which may differ from keyValue. In the filtering branches an
     * item whose type is null makes the !! throw.
     */
    fun performArticlesSearch(keyValue : String) {
        Log.e("Checklpa", "q"+position)

        if (position==1)
        {
            // The second argument is empty here; only the last branch passes a stored institution
            // id.
            searchViewModel.getAllSearchData(keyValue,"")

            searchViewModel.getSearchContents().observe(this) {
                channels = ArrayList<SearchDataContent>()

                // In this branch and the next, the visibility checks sit inside the loop, so an
                // empty list leaves llyArticles as it was, whereas the other branches hide it.
                // With items present and a trimmed text of three or more characters, llyArticles
                // is shown even when no item has type "Articles" and channels ends up empty.
                for ((index, channel) in it.withIndex())
                {
                    if(it.size>0) {
                        if(ed_search.text.toString().trim().length>2) {
                            if (it[index].type!! == "Articles") {
                                channels.add(it[index])
                            }
                            llyArticles.visibility=View.VISIBLE
                            llyNoDataFound.visibility=View.GONE
                        }else{
                            llyArticles.visibility=View.GONE
                        }
                    }
                    else
                    {
                        llyArticles.visibility=View.GONE
                    }

                }
                Log.e("Checkl", "VVVVVVVVV      ::::::" + channels.size)

                // A new adapter and layout manager on each result, so recyclerArticles starts
                // again from the top every time the data changes.
                adapter =
                    SearchArticleAdapter(
                        this@SearchMainActivityP,
                        channels,array_image
                    )
                layoutManager = LinearLayoutManager(this@SearchMainActivityP)
                recyclerArticles.layoutManager = layoutManager
                recyclerArticles.adapter = adapter
            }}
        else if (position==2)
        {
            searchViewModel.getAllSearchData(keyValue,"")

            searchViewModel.getSearchContents().observe(this) {
                channels = ArrayList<SearchDataContent>()

                for ((index, channel) in it.withIndex())
                {
                    if(it.size>0) {
                        if(ed_search.text.toString().trim().length>2) {
                            // Video tab: items of either of two type strings pass.
                            if (it[index].type!! == "copeTalkLink"||it[index].type!! == "characterBlastLink") {
                                channels.add(it[index])
                            }
                            llyArticles.visibility=View.VISIBLE
                            llyNoDataFound.visibility=View.GONE
                        }else{
                            llyArticles.visibility=View.GONE
                        }
                    }
                    else
                    {
                        llyArticles.visibility=View.GONE
                    }

                }
                Log.e("Checkl", "VVVVVVVVV      ::::::" + channels.size)

                adapter =
                    SearchArticleAdapter(
                        this@SearchMainActivityP,
                        channels,array_image
                    )
                layoutManager = LinearLayoutManager(this@SearchMainActivityP)
                recyclerArticles.layoutManager = layoutManager
                recyclerArticles.adapter = adapter
            }}
        else if (position==3)
        {
            searchViewModel.getAllSearchData(keyValue,"")

            searchViewModel.getSearchContents().observe(this) {
                channels = ArrayList<SearchDataContent>()

                // Here the size and length checks come before the loop, so an empty list hides
                // llyArticles and a short text skips filtering, which leaves channels empty for
                // the adapter.
                if(it.size>0) {
                    if(ed_search.text.toString().trim().length>2) {

                        for ((index, channel) in it.withIndex())
                        {
                            if (it[index].type!! == "copeCasts") {
                                channels.add(it[index])
                            }
                        }
                        llyArticles.visibility=View.VISIBLE
                        llyNoDataFound.visibility=View.GONE
                    }else{
                        llyArticles.visibility=View.GONE
                    }
                }
                else
                {
                    llyArticles.visibility=View.GONE
                }
                adapter =
                    SearchArticleAdapter(
                        this@SearchMainActivityP,
                        channels,array_image
                    )
                layoutManager = LinearLayoutManager(this@SearchMainActivityP)
                recyclerArticles.layoutManager = layoutManager
                recyclerArticles.adapter = adapter
            }}        else
        if (position==0)
        {
            searchViewModel.getAllSearchData(keyValue,"")

            searchViewModel.getSearchContents().observe(this) {
                channels = ArrayList<SearchDataContent>()
                if(it.size>0) {
                    if(ed_search.text.toString().trim().length>2) {

                        // All tab: every item is kept without looking at its type.
                        for ((index, channel) in it.withIndex())
                        {
                            channels.add(it[index])
                        }
                        llyArticles.visibility=View.VISIBLE
                        llyNoDataFound.visibility=View.GONE
                    }else{
                        llyArticles.visibility=View.GONE
                    }
                }
                else
                {
                    llyArticles.visibility=View.GONE
                }
                adapter =
                    SearchArticleAdapter(
                        this@SearchMainActivityP,
                        channels,array_image
                    )
                layoutManager = LinearLayoutManager(this@SearchMainActivityP)
                recyclerArticles.layoutManager = layoutManager
                recyclerArticles.adapter = adapter
            }}
        else{
            // Reads "Institutional_id" from SharedPrefs with "" as its default, so with no stored
            // value this call sends the same empty second argument as the other branches.
            var id=SharedPrefs.getSharedPreferenceString(applicationContext,"Institutional_id","")
            searchViewModel.getAllSearchData(keyValue,id)

            searchViewModel.getSearchContents().observe(this) {
                channels = ArrayList<SearchDataContent>()
                if(it.size>0) {
                    if(ed_search.text.toString().trim().length>2) {

                        for ((index, channel) in it.withIndex())
                        {
                            // Only items of type "analyticsLink" pass on this tab.
                            if (it[index].type!! == "analyticsLink") {
                                channels.add(it[index])
                            }
                        }
                        llyArticles.visibility=View.VISIBLE
                        llyNoDataFound.visibility=View.GONE
                    }else{
                        llyArticles.visibility=View.GONE
                    }
                }
                else
                {
                    llyArticles.visibility=View.GONE
                }
                adapter =
                    SearchArticleAdapter(
                        this@SearchMainActivityP,
                        channels,array_image
                    )
                layoutManager = LinearLayoutManager(this@SearchMainActivityP)
                recyclerArticles.layoutManager = layoutManager
                recyclerArticles.adapter = adapter
            }}

    }



}
