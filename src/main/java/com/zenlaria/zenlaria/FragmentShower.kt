/*
 * Collects news notifications from a flow and shows each one as a dialog on the given activity's
 * fragment manager, passing its title and URL.
 */
package com.zenlaria.zenlaria

import kotlinx.coroutines.flow.FlowCollector

class FragmentShower(private val activity: WebViewActivity) :
    FlowCollector<NewsNotificationService.Notification> {
    override suspend fun emit(value: NewsNotificationService.Notification) {
        showFragment(value)
    }

    private fun showFragment(notification: NewsNotificationService.Notification) {
        NewsNotificationDialog.show(activity.supportFragmentManager, notification.title, notification.url)
    }
}
