/*
 * Pairs a user's details with a map of string-keyed moods.
 */
package com.evmetor.fentarex.model

import java.util.HashMap

data class User(val details: UserDetail = UserDetail(), val moods: HashMap<String, String> = HashMap()
)
