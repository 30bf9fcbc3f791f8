/*
 * Only afterTextChanged does any work. The other TextWatcher hooks are empty, so each completed
 * edit yields one comparison and at most one re-render of this chat.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Search field of an open chat: every edit stores the query in NearHubScreen.searchQuery and
 * re-renders the conversation filtered by it.
 */
public final class ChatSearchWatcher implements TextWatcher {
    public final NearHubScreen owner;
    public final String peerId;
    public final String name;

    public ChatSearchWatcher(NearHubScreen owner, String peerId, String name) {
        this.owner = owner;
        this.peerId = peerId;
        this.name = name;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A null Editable is treated as an empty query.
        String query = s == null ? "" : s.toString();
        // An unchanged query skips the re-render, so repeated events with the same text don't
        // reopen the chat.
        if (query.equals(NearHubScreen.searchQuery)) {
            return;
        }
        NearHubScreen.searchQuery = query;
        // The query is stored before openChat runs, so the re-render sees the new value.
        this.owner.openChat(this.peerId, this.name, false);
    }
}
