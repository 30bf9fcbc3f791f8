/*
 * Holds an immutable radio station record of id, name, city and stream URL. equals compares all
 * four fields null-safely in that order. hashCode dereferences each field, so all four must be
 * non-null before a station is hashed or used as a key. toString lists the four fields.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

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
        if (!Intrinsics.areEqual(id, that.id)) {
            return false;
        }
        if (!Intrinsics.areEqual(name, that.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(city, that.city)) {
            return false;
        }
        if (!Intrinsics.areEqual(streamUrl, that.streamUrl)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the fields as ((id * 31 + name) * 31 + city) * 31 + streamUrl.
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
