/*
 * Describes one game entry as an immutable value of seven text fields and a solo flag, and the
 * constructor requires every text field to be non-null. Two entries are equal only when every
 * field matches, and the hash and text forms use the same eight fields in declaration order. Any
 * field added to the class therefore has to go into equals, hashCode and toString together, so
 * that equal objects keep hashing alike.
 */
package app.ui;

import java.util.Objects;
import kotlin.jvm.internal.Intrinsics;

final public class CowryGame {
    public final String id;
    public final String name;
    public final String tagline;
    public final String url;
    public final String remotePath;
    public final boolean solo;
    public final String accent;
    public final String pack;

    public CowryGame(String id, String name, String tagline, String url, String remotePath, boolean solo, String accent, String pack) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(tagline, "tagline");
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(remotePath, "remotePath");
        Intrinsics.checkNotNullParameter(accent, "accent");
        Intrinsics.checkNotNullParameter(pack, "pack");
        this.id = id;
        this.name = name;
        this.tagline = tagline;
        this.url = url;
        this.remotePath = remotePath;
        this.solo = solo;
        this.accent = accent;
        this.pack = pack;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true; // Same object reference
        } else if (!(other instanceof CowryGame)) {
            return false; // Not an instance of CowryGame
        } else {
            CowryGame otherGame = (CowryGame) other;

            if (!id.equals(otherGame.id)) {
                return false;
            } else if (!name.equals(otherGame.name)) {
                return false;
            } else if (!tagline.equals(otherGame.tagline)) {
                return false;
            } else if (!url.equals(otherGame.url)) {
                return false;
            } else if (!remotePath.equals(otherGame.remotePath)) {
                return false;
            } else if (solo != otherGame.solo) {
                return false;
            } else if (!accent.equals(otherGame.accent)) {
                return false;
            } else if (!pack.equals(otherGame.pack)) {
                return false;
            } else return true; // All fields are equal
        }
    }

    /**
     * Each step multiplies the running total by 31 before the next field is added, so field order
     * changes the result; pack is added last without a further multiply. Objects.hashCode gives
     * the same value as hashCode here because the constructor already refused nulls.
     */
    @Override
    public int hashCode() {
        int result = id.hashCode() * 31;
        result = (result + Objects.hashCode(name)) * 31;
        result = (result + Objects.hashCode(tagline)) * 31;
        result = (result + Objects.hashCode(url)) * 31;
        result = (result + Objects.hashCode(remotePath)) * 31;
        result = (Boolean.hashCode(solo) + result) * 31;
        result = (result + Objects.hashCode(accent)) * 31;
        return result + pack.hashCode();
    }

    @Override
    public String toString() {
        return new StringBuilder("CowryGame(id=").append(id).append(", name=").append(name)
                .append(", tagline=").append(tagline).append(", url=").append(url)
                .append(", remotePath=").append(remotePath).append(", solo=").append(solo)
                .append(", accent=").append(accent).append(", pack=").append(pack).append(")").toString();
    }

}
