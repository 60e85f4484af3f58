package com.evmetor.fentarex.util

import android.content.Context
import android.content.SharedPreferences

/**
 * Reads and writes the app's settings in its one SharedPreferences file. A null context reads the
 * default and writes nothing.
 */
object SharedPrefs {

    private const val PREFS_NAME = "fentarex_prefs"

    private fun prefs(context: Context?): SharedPreferences? =
        context?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** Never null: a missing or null value gives the default, and a null default gives "". */
    @JvmStatic
    fun getSharedPreferenceString(context: Context?, key: String, defValue: String?): String =
        prefs(context)?.getString(key, defValue) ?: defValue ?: ""

    @JvmStatic
    fun setSharedPreferenceString(context: Context?, key: String, value: String?) {
        prefs(context)?.edit()?.putString(key, value)?.apply()
    }

    @JvmStatic
    fun getSharedPreferenceInt(context: Context?, key: String, defValue: Int): Int =
        prefs(context)?.getInt(key, defValue) ?: defValue

    @JvmStatic
    fun setSharedPreferenceInt(context: Context?, key: String, value: Int) {
        prefs(context)?.edit()?.putInt(key, value)?.apply()
    }

    @JvmStatic
    fun getSharedPreferenceBoolean(context: Context?, key: String, defValue: Boolean): Boolean =
        prefs(context)?.getBoolean(key, defValue) ?: defValue

    @JvmStatic
    fun setSharedPreferenceBoolean(context: Context?, key: String, value: Boolean) {
        prefs(context)?.edit()?.putBoolean(key, value)?.apply()
    }

    @JvmStatic
    fun readBoolean(context: Context?, key: String, defValue: Boolean): Boolean =
        getSharedPreferenceBoolean(context, key, defValue)

    @JvmStatic
    fun writeBoolean(context: Context?, key: String, value: Boolean) {
        setSharedPreferenceBoolean(context, key, value)
    }
}
