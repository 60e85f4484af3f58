package com.evmetor.fentarex.activities

/**
 * The drawer's my-progress row: opens the user's progress (MyProgress), whose header icon
 * (shareMyProgress) shares the progress card.
 */
class MyProgressShare(private val activity: DashboardActivity) {
    fun share() {
        activity.openMyProgress()
        activity.closeDrawer()
    }
}
