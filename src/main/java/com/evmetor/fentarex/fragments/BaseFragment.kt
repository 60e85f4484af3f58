package com.evmetor.fentarex.fragments

import androidx.fragment.app.Fragment
import com.evmetor.fentarex.interfaces.OnBackPressed

/**
 * A fragment that can be told of a back press. Screens that react to one override
 * [onBackPressed]; by default it does nothing.
 */
open class BaseFragment : Fragment(), OnBackPressed {

    override fun onBackPressed() {
    }
}
