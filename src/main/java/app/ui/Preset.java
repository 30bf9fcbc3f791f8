/*
 * Immutable pairing of a preset id and name with a QrStyle; equality and hashing use all three
 * fields.
 */
package app.ui;

import java.util.Objects;
import kotlin.jvm.internal.Intrinsics;

public final class Preset {
    public final String presetId;
    public final String presetName;

    public final QrStyle style;

    /**
     * All three arguments must be non-null or the constructor throws.
     */
    public Preset(String id, String name, QrStyle qrStyle) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(qrStyle, "style");
        this.presetId = id;
        this.presetName = name;
        this.style = qrStyle;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Preset)) {
            return false;
        }
        Preset preset = (Preset) other;
        if (!Intrinsics.areEqual(this.presetId, preset.presetId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.presetName, preset.presetName)) {
            return false;
        }
        return Intrinsics.areEqual(this.style, preset.style);
    }

    @Override
    public final int hashCode() {
        // Folds the fields with a multiplier of 31, as (id.hashCode() * 31 + name.hashCode()) * 31
        // + style.hashCode(), so it stays consistent with equals; changing one of the style's
        // non-final fields changes this hash too.
        return this.style.hashCode() + (this.presetId.hashCode() * 31 + Objects.hashCode(this.presetName)) * 31;
    }

    @Override
    public final String toString() {
        return "Preset(id=" + this.presetId + ", name=" + this.presetName + ", style=" + this.style + ")";
    }
}
