/*
 * Full-screen activity that hosts PopMediaFullScreenFragment in frame_pop_media_screen. onCreate
 * sets layout flags and the content view. It then reads "pop_mdia_id" from the launching intent
 * and hands it to the fragment through an argument Bundle. show puts a new fragment instance in
 * the same container.
 */
package com.evmetor.fentarex.copeMediaFullScreen

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.evmetor.fentarex.R

class CopeMediaFullScreenActivity : AppCompatActivity() {

    private var pop_mdia_id: String? = null

    private lateinit var manager: FragmentManager
    private lateinit var trans: FragmentTransaction
   private lateinit var fragment: PopMediaFullScreenFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.apply {
            // These flags let content be laid out behind the system bars without hiding them.
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }


        // The content view has to be set before the transaction runs, because replace targets a
        // container inside this layout.
        setContentView(R.layout.pop_media_full_screen_layout)
        setFullScreenFragment()



    }

    private fun setFullScreenFragment() {
        // Throws if the activity is started without extras. A missing "pop_mdia_id" key yields
        // null, which is passed on unchanged.
        val extras = intent.extras!!
        pop_mdia_id = extras.getString("pop_mdia_id")

        fragment = PopMediaFullScreenFragment()

        manager = supportFragmentManager
        trans = manager.beginTransaction()

        val bundle = Bundle()
        bundle.putString("pop_mdia_id", pop_mdia_id)


        fragment.arguments = bundle
        trans.replace(R.id.frame_pop_media_screen, fragment)
        trans.commit()

    }


    fun show(pop_mdia_id: String) {
        val frag = PopMediaFullScreenFragment.newInstance(pop_mdia_id)
        replaceFragment(frag, PopMediaFullScreenFragment::class.java.name, true)
    }

    fun replaceFragment(
        fragment: Fragment,
        tag: String,
        shouldClearStack: Boolean = false
    ) {
        // Swaps out whatever occupies the container and tags it "dd". No back-stack entry is
        // added, so Back does not return to the previous fragment.
        supportFragmentManager.beginTransaction()
            .replace(R.id.frame_pop_media_screen, fragment, "dd")
            .commit()

    }
}
