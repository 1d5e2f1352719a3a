package com.zenlaria.zenlaria

import kotlinx.coroutines.flow.FlowCollector

class FragmentShower(private val activity: WebViewActivity) :
    FlowCollector<NewsNotificationService.Notification> {
    override suspend fun emit(value: NewsNotificationService.Notification) {
        showFragment(value)
    }

    private fun showFragment(fragment: NewsNotificationService.Notification) {
        NewsNotificationDialog.show(activity.supportFragmentManager, fragment.title, fragment.url)
    }
}
