/*
 * Immutable value holding a playlist's id, name and tree URI. Equality, hash and text form are all
 * built from these three fields, in that order.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

public final class MusicPlaylist {
    public final String playlistId;
    public final String playlistName;
    public final String treeUri;

    public MusicPlaylist(String id, String name, String treeUri) {
        // All three values are required, and a null throws before any field is set.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(treeUri, "treeUri");
        playlistId = id;
        playlistName = name;
        this.treeUri = treeUri;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MusicPlaylist)) {
            return false;
        }
        MusicPlaylist other = (MusicPlaylist) obj;
        // Two playlists are equal only when id, name and tree URI all match, whatever instances
        // they are.
        if (!Intrinsics.areEqual(this.playlistId, other.playlistId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.playlistName, other.playlistName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.treeUri, other.treeUri)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the fields as (id.hash * 31 + name.hash) * 31 + uri.hash, with int overflow
        // wrapping. For hashes 1, 2 and 3 this gives (31 + 2) * 31 + 3 = 1026.
        int result = this.playlistId.hashCode() * 31;
        result = (this.playlistName.hashCode() + result) * 31;
        return this.treeUri.hashCode() + result;
    }

    @Override
    public final String toString() {
        // Produces MusicPlaylist(id=a, name=b, treeUri=c) for fields a, b and c.
        StringBuilder sb = new StringBuilder();
        sb.append("MusicPlaylist(id=");
        sb.append(this.playlistId);
        sb.append(", name=");
        sb.append(this.playlistName);
        sb.append(", treeUri=");
        sb.append(this.treeUri);
        sb.append(")");
        return sb.toString();
    }
}
