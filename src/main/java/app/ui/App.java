package app.ui;

/**
 * Immutable entry. equals covers all four fields, so entries with the same id but a different url
 * are unequal.
 */
public final class App {

    public final String id;

    public final String name;

    public final String description;

    public final String url;

    public App(String id, String name, String description, String url) {
        b3.s_2.l(id, "id");
        b3.s_2.l(name, "name");
        b3.s_2.l(description, "description");
        b3.s_2.l(url, "url");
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
        return !b3.s_2.c(id, otherId) ? false : !b3.s_2.c(name, ((App) other).name) ? false : !b3.s_2.c(description, ((App) other).description) ? false : !b3.s_2.c(url, ((App) other).url) ? false : true;
    }

    @Override
    public int hashCode() {
        // Hash uses the same four fields as equals; keep the two in step.
        return url.hashCode() + androidx.activity.n_2.e(description, androidx.activity.n_2.e(name, id.hashCode() * 31, 31), 31);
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
