/*
 * Builds, once at class load, the list of five named QR style presets in a fixed order, each
 * pairing an id, a display label and a QrStyle.
 */
package app.ui;

import java.util.List;
import kotlin.collections.CollectionsKt;

public abstract class ThemePresets {

    public static final List<Preset> presets;

    static {
        // The first preset passes null, zero or false for every style value, unlike the other
        // four, which set their colours as hex strings.
        QrStyle defaultStyle = new QrStyle(null, null, null, null, 0, null, null, null, null, null, 0.0, null, 0.0, 0.0, false, null, 0.0, 131071, null);
        // Ids are lowercase keys kept apart from the French display labels.
        Preset defaultPreset = new Preset("baobab", "Baobab", defaultStyle);
        QrStyle canopyStyle = new QrStyle("#0f3d2e", "#f3faf6", "#0a6b4a", "#0f3d2e", 0, null, "rounded", "rounded", "#0f3d2e", "#1a8f63", 0.0, null, 0.0, 0.0, false, null, 0.0, 130096, null);
        Preset canopyPreset = new Preset("canopy", "Canopée", canopyStyle);
        QrStyle sunsetStyle = new QrStyle("#7c2d12", "#fff7ed", "#c2410c", "#9a3412", 0, null, "dots", "leaf", "#9a3412", "#ea580c", 0.0, null, 0.0, 0.0, false, null, 0.0, 130096, null);
        Preset sunsetPreset = new Preset("sunset", "Coucher", sunsetStyle);
        QrStyle inkStyle = new QrStyle("#0b1220", "#f8fafc", "#0b1220", "#1e293b", 0, null, null, null, null, null, 0.0, null, 0.0, 0.0, false, null, 0.0, 131056, null);
        Preset inkPreset = new Preset("ink", "Encre", inkStyle);
        QrStyle nightStyle = new QrStyle("#e2e8f0", "#0f172a", "#38bdf8", "#e2e8f0", 0, null, "dots", "rounded", "#94a3b8", "#e2e8f0", 90.0, null, 0.0, 0.0, false, null, 0.0, 129072, null);
        Preset nightPreset = new Preset("night", "Nuit", nightStyle);

        // The array order is the list order, with the all-default preset first.
        Preset[] presetsArray = new Preset[]{defaultPreset, canopyPreset, sunsetPreset, inkPreset, nightPreset};
        presets = CollectionsKt.listOf(presetsArray);
    }

}
