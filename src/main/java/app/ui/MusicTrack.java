/*
 * Immutable track record of an id, a title, a content Uri and a city, with value equality and a
 * text form. isWebUri separates tracks at an http or https address from tracks using any other
 * scheme.
 */
package app.ui;

import android.net.Uri;
import java.util.Objects;
import kotlin.jvm.internal.Intrinsics;

public final class MusicTrack {

    public final String id;

    public final String title;

    public final Uri uri;

    public final String city;

    public MusicTrack(String id, String title, Uri uri, String city) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(city, "city");
        this.id = id;
        this.title = title;
        this.uri = uri;
        this.city = city;
    }

    // Default-arguments constructor: bit 8 of the mask selects an empty city
    public MusicTrack(String id, String title, Uri uri, String city, int mask, kotlin.jvm.internal.DefaultConstructorMarker defaultsMarker) {
        // With mask 0 the given city is passed through, so a null city is still rejected by the
        // four-argument constructor.
        this(id, title, uri, (mask & 8) != 0 ? "" : city);
    }

    public final boolean isWebUri() {
        // The scheme comparison is case-sensitive. A Uri with no scheme returns null from
        // getScheme, so the method returns false.
        return Intrinsics.areEqual(uri.getScheme(), "http") || Intrinsics.areEqual(uri.getScheme(), "https");
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof MusicTrack)) return false;
        String otherId = ((MusicTrack) other).id;
        return !Intrinsics.areEqual(id, otherId) ? false : !Intrinsics.areEqual(title, ((MusicTrack) other).title) ? false : !Intrinsics.areEqual(uri, ((MusicTrack) other).uri) ? false : !Intrinsics.areEqual(city, ((MusicTrack) other).city) ? false : true;
    }

    @Override
    public int hashCode() {
        // Folds id, title, uri and city with multiplier 31, which matches the fields that equals
        // compares.
        return city.hashCode() + (uri.hashCode() + (id.hashCode() * 31 + Objects.hashCode(title)) * 31) * 31;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("MusicTrack(id=");
        sb.append(id).append(", title=").append(title);
        sb.append(", uri=").append(uri).append(", city=");
        sb.append(city).append(")");
        return sb.toString();
    }
}
