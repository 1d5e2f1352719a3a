/*
 * Shows one news notification as an alert dialog. show() puts the title and URL into the
 * fragment's arguments and adds it under the tag news_notification; onCreateDialog reads them
 * back, so a dialog the system recreates keeps its text.
 */
package com.zenlaria.zenlaria

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import core.R

/** Shows a news notification: its title, an action that opens its URL, and one that closes it. */
class NewsNotificationDialog : DialogFragment() {
    /**
     * Implemented by the host activity; if it isn't, the open button just closes the dialog.
     */
    interface WebViewListener {
        fun loadUrl(url: String)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws unless the fragment was made through show().
        val args = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString(ARG_TITLE))
            .setPositiveButton(R.string.news_open) { _, _ ->
                (activity as? WebViewListener)?.loadUrl(args.getString(ARG_URL)!!)
            }
            .setNegativeButton(R.string.news_close, null)
            .create()
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_URL = "url"

        fun show(fragmentManager: FragmentManager, title: String, url: String) {
            NewsNotificationDialog()
                .apply { arguments = bundleOf(ARG_TITLE to title, ARG_URL to url) }
                .show(fragmentManager, "news_notification")
        }
    }
}
