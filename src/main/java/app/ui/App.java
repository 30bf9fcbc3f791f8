/*
 * Immutable record of four non-null strings: id, name, description and url. It compares, hashes
 * and prints by all four fields. The constructor checks each argument, so no instance can hold a
 * null field.
 */
package app.ui;

import java.util.Objects;
import kotlin.jvm.internal.Intrinsics;

public final class App {

    public final String id;

    public final String name;

    public final String description;

    public final String url;

    /**
     * A null argument throws before any field is assigned, and the error message names that
     * parameter.
     */
    public App(String id, String name, String description, String url) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(description, "description");
        Intrinsics.checkNotNullParameter(url, "url");
        this.id = id;
        this.name = name;
        this.description = description;
        this.url = url;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if(other instanceof App == false) return false;
        String otherId = ((App) other).id;
        // Compares id, name, description and then url with null-aware equals, and returns false at
        // the first field that differs.
        return !Intrinsics.areEqual(id, otherId) ? false : !Intrinsics.areEqual(name, ((App) other).name) ? false : !Intrinsics.areEqual(description, ((App) other).description) ? false : !Intrinsics.areEqual(url, ((App) other).url) ? false : true;
    }

    @Override
    public int hashCode() {
        // Folds the fields with multiplier 31 in the order id, name, description, url, that is
        // ((id*31+name)*31+description)*31+url. It covers the same fields as equals, so equal
        // objects get equal hashes.
        return url.hashCode() + ((id.hashCode() * 31 + Objects.hashCode(name)) * 31 + Objects.hashCode(description)) * 31;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("App(id=");
        sb.append(id).append(", name=").append(name);
        sb.append(", description=").append(description).append(", url=");
        sb.append(url).append(")");
        return sb.toString();
    }
}
