/*
 * Handles dialog and menu clicks for the main activity, with action fixed when the listener is
 * built and which supplied by the dialog. Actions 0 to 5 each do one job, and any other action
 * reads which as the item index of the main menu. Most branches change activity state directly
 * (history, tabs, bookmarks, the find bar) and then call its render or save methods. Tab changes
 * follow a set order: change the list, set activeTabIndex, render, then update the tab count.
 */
package app.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast
import app.nearby.NearMessaging
import com.nordevex.baobab.R

// ── Listener menu ─────────────────────────────────────────────────────────────
class MenuClickListener(
    val activity: com.nordevex.baobab.MainActivity,
    val action: Int,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (action) {
            0 -> activity.navigate("https://portal.example/mailbox", true)
            1 -> {
                activity.history.clear()
                // The cleared history is saved at once, so it stays empty after a restart.
                activity.saveHistory()
                Toast.makeText(activity, "Historique effacé", Toast.LENGTH_SHORT).show()
            }
            // Here which is used directly as a tab index, so the chooser's items must be listed in
            // the same order as tabs.
            2 -> { activity.activeTabIndex = which; activity.renderPage() }

            3 -> {
                // The new tab is appended and made active before renderPage, so the render shows
                // it.
                activity.tabs.add(Tab())
                activity.activeTabIndex = activity.tabs.lastIndex
                activity.renderPage()
                activity.updateTabCount()
            }

            4 -> {
                activity.tabs.add(Tab(isPrivate = true))
                activity.activeTabIndex = activity.tabs.lastIndex
                activity.renderPage()
                activity.updateTabCount()
            }

            5 -> {

                // Closing the only tab replaces it with a fresh one, so the list is never empty
                // and index 0 stays valid.
                if (activity.tabs.size == 1) {
                    activity.tabs[0] = Tab()
                } else {
                    activity.tabs.removeAt(activity.activeTabIndex)
                    // The index is clamped after removal. With three tabs and the last one active
                    // (index 2), removal leaves lastIndex 1, so the index becomes 1, while an
                    // active index of 0 stays 0.
                    activity.activeTabIndex =
                        activity.activeTabIndex.coerceAtMost(activity.tabs.lastIndex)
                }
                activity.renderPage()
                activity.updateTabCount()
            }

            else -> {
                when (which) {
                    0 -> activity.navigate("baobab://newtab", true)
                    1 -> activity.navigate("https://portal.example", true)
                    2 -> {
                        // Builds a scrollable vertical container to hold the inbox inside the
                        // dialog.
                        val scroll = ScrollView(activity)
                        val inner = LinearLayout(activity)
                        inner.orientation = LinearLayout.VERTICAL
                        inner.setPadding(28, 28, 28, 48)
                        scroll.addView(inner)
                        NearMessaging.renderInbox(inner, activity)
                        // The current inbox is drawn first, and refreshInbox is then given a task
                        // bound to the same container and activity.
                        InboxManager.refreshInbox(activity, InboxRefreshTask(inner, activity) as () -> Unit)
                        AlertDialog.Builder(activity)
                            .setView(scroll)
                            .setNegativeButton("Fermer", null)
                            .show()
                    }

                    3 -> {
                        activity.navigate("https://portal.example/mailbox", true)
                    }

                    4 -> {
                        activity.navigate("https://portal.example/campaigns", true)
                    }

                    5 -> activity.navigate("baobab://near", true)
                    6 -> activity.navigate("baobab://jeux", true)

                    7 -> {
                        // When find-in-page cannot run, only a toast is shown and nothing else
                        // changes.
                        if (!activity.canFindInPage()) {
                            Toast.makeText(activity, R.string.find_unavailable, Toast.LENGTH_SHORT)
                                .show()
                            return
                        }
                        // Shows the find bar, focuses the input and selects any old query so
                        // typing replaces it, then requests the soft keyboard.
                        activity.findBar.visibility = View.VISIBLE
                        activity.findInput.requestFocus()
                        activity.findInput.selectAll()
                        (activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                            .showSoftInput(activity.findInput, InputMethodManager.SHOW_IMPLICIT)
                    }

                    8 -> activity.showLibraryDialog()
                    9 -> {
                        // Ajoute ou retire la page courante des favoris
                        val url: String = activity.tabs[activity.activeTabIndex].url
                        // Internal pages cannot be bookmarked, so this path returns before the
                        // bookmark list is touched.
                        if (AppCatalog.isInternalUrl(url)) {
                            Toast.makeText(
                                activity,
                                "Ouvrez une page web pour favoriser",
                                Toast.LENGTH_SHORT
                            ).show()
                            return
                        }
                        // Bookmarks are matched by exact URL, so the same menu item adds the page
                        // or removes it.
                        val idx = activity.bookmarks.indexOfFirst { b -> b.url == url }
                        if (idx >= 0) {
                            activity.bookmarks.removeAt(idx)
                            Toast.makeText(activity, "Favori retiré", Toast.LENGTH_SHORT)
                                .show()
                        } else {
                            // A new bookmark goes in at index 0 with a random UUID and the tab's
                            // title, so the newest appears first.
                            activity.bookmarks.add(
                                0,
                                Bookmark(
                                    java.util.UUID.randomUUID().toString(),
                                    activity.tabs[activity.activeTabIndex].title,
                                    url
                                )
                            )
                            Toast.makeText(activity, "Favori ajouté", Toast.LENGTH_SHORT)
                                .show()
                        }
                        // The bookmarks are saved after both adding and removing.
                        activity.saveBookmarks()

                        // The home view is redrawn only while it is visible, so its bookmark list
                        // matches the change.
                        if (activity.hubScroll.visibility == View.VISIBLE) activity.renderHome()
                    }

                    // Opens a private tab, the same steps as action 4.
                    10 -> {
                        activity.tabs.add(Tab(isPrivate = true))
                        activity.activeTabIndex = activity.tabs.lastIndex
                        activity.renderPage()
                        activity.updateTabCount()
                    }

                    11 -> activity.showClearDataDialog()
                    12 -> activity.navigate("baobab://settings", true) // ← Paramètres
                }
            }
        }
    }
}

/** Named-argument form of the Java Tab constructor (new tab page, default title). */
private fun Tab(isPrivate: Boolean): Tab =
    TabNew(java.util.UUID.randomUUID().toString(), "baobab://newtab", "Nouvel onglet", isPrivate)

/**
 * Gives app.ui.Tab a second name, which the private factory function above uses to build tabs.
 */
private typealias TabNew = app.ui.Tab
