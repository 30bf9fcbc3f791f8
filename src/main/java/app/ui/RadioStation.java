package app.ui;

/**
 * Immutable value type whose equality and hash use all four fields.
 */
public final class RadioStation {

    public final String id;
    public final String name;
    public final String city;
    public final String streamUrl;
    public RadioStation(String id, String name, String city, String streamUrl) {
        this.id = id;
        this.name = name;
        this.city = city;
        this.streamUrl = streamUrl;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RadioStation)) {
            return false;
        }
        RadioStation that = (RadioStation) other;
        if (!b3.s_2.c(id, that.id)) {
            return false;
        }
        if (!b3.s_2.c(name, that.name)) {
            return false;
        }
        if (!b3.s_2.c(city, that.city)) {
            return false;
        }
        if (!b3.s_2.c(streamUrl, that.streamUrl)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Requires id, name, city and streamUrl to be non-null, or hashCode throws
        // NullPointerException.
        int result = id.hashCode();
        result = 31 * result + name.hashCode();
        result = 31 * result + city.hashCode();
        result = 31 * result + streamUrl.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "RadioStation(id=" + id + ", name=" + name + ", city=" + city + ", streamUrl=" + streamUrl + ")";
    }
}
