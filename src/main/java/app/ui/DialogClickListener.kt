/*
 * Handles clicks in two dialogs, chosen by listenerType. Type 0 is a message action menu whose
 * positions 0–3 add a reaction, reply, forward or copy. Any other type treats the click as a
 * reaction choice and sends it for the message in a background thread. The reaction picker reuses
 * this class with type 1, so the two dialogs chain through the same listener.
 */
package app.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import kotlin.concurrent.thread

class DialogClickListener(
    private val listenerType: Int,
    private val message: NearMessage,
    private val fragment: NearHubScreen
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (listenerType) {
            0 -> {
                when (which) {
                    0 -> {
                        // Ajouter une réaction
                        val picker = AlertDialog.Builder(fragment.activity)
                        picker.setTitle("Réaction")
                        // Picker items come from quickReactions, so the later click index maps
                        // straight back into that list.
                        picker.setItems(
                            NearHubScreen.quickReactions.toTypedArray() as Array<CharSequence>,
                            DialogClickListener(1, message, fragment)
                        )
                        picker.setNegativeButton("Annuler", null)
                        picker.show()
                    }
                    1 -> {
                        // Répondre
                        NearHubScreen.replyTarget = message
                        // Falls back to the message's peer when no chat is open; the title falls
                        // back the same way.
                        val key = NearHubScreen.currentChatKey ?: message.peerId
                        val title =
                            NearHubScreen.currentPeerName ?: fragment.senderName(message, "")
                        fragment.openChat(key, title, false)
                    }
                    2 -> {
                        // Transférer
                        val friends = fragment.store.loadFriends()
                        val groups = NearHubScreen.groups
                        val friendNames = friends.map { it.displayName }
                        val groupNames = groups.map { "Groupe · ${it.name}" }
                        // Groups come before friends in the list, and both source lists are handed
                        // to the next listener so it can match the picked index; for example, with
                        // 2 groups, index 2 is the first friend.
                        val targets = groupNames + friendNames
                        // With no friends and no groups there is nothing to pick, so only a toast
                        // is shown.
                        if (targets.isEmpty()) {
                            fragment.toast("Ajoutez un ami ou un groupe pour transférer")
                        } else {
                            val picker = AlertDialog.Builder(fragment.activity)
                            picker.setTitle("Transférer à")
                            picker.setItems(
                                targets.toTypedArray() as Array<CharSequence>,
                                ChatDialogListener(friends, groups, fragment, message)
                            )
                            picker.setNegativeButton("Annuler", null)
                            picker.show()
                        }
                    }
                    3 -> {
                        // Copier
                        val clipboard =
                            fragment.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        clipboard.setPrimaryClip(
                            ClipData.newPlainText(
                                "Near",
                                message.text
                            )
                        )
                        fragment.toast("Copié")
                    }
                }
            }
            else -> {
                // The index is valid because it comes from the picker built from this same list.
                val chosen = NearHubScreen.quickReactions[which]
                val callback = CardBuilder(fragment, 15) as (ActionResult) -> Unit
                val store = fragment.store
                val messageId = message.id
                // Trailing slashes are trimmed so the stored URL can end with or without one.
                val serverUrl = store.getApiUrl().trim().trimEnd('/')
                // A missing server URL is reported through the same callback, and no thread is
                // started.
                if (serverUrl.isEmpty()) {
                    callback(ActionResult(false, "URL manquante"))
                    return
                }
                thread(block = MediaPostTask(messageId, store, serverUrl, callback, 1, chosen))
            }
        }
    }
}
