/*
 * Wraps one of two actions on a NearProfile as a no-argument function, with the kind chosen by
 * which constructor is used.
 */
package app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

internal class NearIdAction private constructor(
    private val kind: Int,
    private val owner: NearHubScreen,
    private val entry: NearProfile,
) : () -> Unit {

    /**
     * Argument order selects the kind: (entry, owner) builds a message action and (owner, entry) a
     * copy-ID action.
     */
    constructor(entry: NearProfile, owner: NearHubScreen) : this(KIND_MESSAGE, owner, entry)

    constructor(owner: NearHubScreen, entry: NearProfile) : this(KIND_COPY_ID, owner, entry)

    override operator fun invoke() {
        when (kind) {
            KIND_MESSAGE -> {
                // The profile key is set on the shared companion field before onRefresh, so the
                // refresh sees the selected user.
                NearHubScreen.profileKey = entry.userId
                owner.onRefresh()
            }
            else -> {
                val cm = owner.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cm.setPrimaryClip(ClipData.newPlainText("Baobab Near ID", entry.userId))
                owner.toast("ID complet copié")
            }
        }
    }

    companion object {
        private const val KIND_MESSAGE = 0
        private const val KIND_COPY_ID = 1
    }
}
