/*
 * Value object for QR rendering options: colours, margin, error-correction level, module and eye
 * shapes, an optional gradient, and an optional logo with size, padding, background and corner
 * radius. The no-argument and mask constructors substitute defaults field by field. The static
 * copy builds a new instance from selected fields of an existing one plus a given logoDataUrl.
 * equals, hashCode and toString cover all seventeen fields, so two styles match only when every
 * option does. Five fields are non-final, so a change after construction alters equals and
 * hashCode for an instance already held in a hash-based collection or a Preset.
 */
package app.ui;

import java.util.Objects;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class QrStyle {
    public static final QrStyleCompanion Companion = new QrStyleCompanion(null);
    /**
     * Non-final, like lightColor, errorCorrection, logoDataUrl and logoSizeRatio; the other twelve
     * fields are fixed at construction.
     */
    public String darkColor;
    public String lightColor;

    public final String eyeColor;

    public final String eyeBallColor;
    public final int margin;
    public String errorCorrection;

    public final String moduleShape;

    public final String eyeStyle;
    public final String gradientFrom;
    public final String gradientTo;
    public final double gradientAngle;
    /**
     * May be null; copy replaces it unless bit 0x800 is set.
     */
    public String logoDataUrl;
    public double logoSizeRatio;
    public final double logoPadding;
    public final boolean logoBackground;

    public final String logoBgColor;
    public final double logoRadiusRatio;

    public QrStyle() {
        // 131071 is 0x1FFFF, the low seventeen bits with one per parameter, so every argument is
        // replaced by its default and the nulls and zeros passed here are never used.
        this(null, null, null, null, 0, null, null, null, null, null, 0.0d, null, 0.0d, 0.0d, false, null, 0.0d, 131071, null);
    }

    /**
     * Eight string parameters must be non-null or this throws; gradientFrom, gradientTo and
     * logoDataUrl may be null.
     */
    public QrStyle(String darkColor, String lightColor, String eyeColor, String eyeBallColor, int margin, String errorCorrection, String moduleShape, String eyeStyle, String gradientFrom, String gradientTo, double gradientAngle, String logoDataUrl, double logoSizeRatio, double logoPadding, boolean logoBackground, String logoBgColor, double logoRadiusRatio) {
        Intrinsics.checkNotNullParameter(darkColor, "darkColor");
        Intrinsics.checkNotNullParameter(lightColor, "lightColor");
        Intrinsics.checkNotNullParameter(eyeColor, "eyeColor");
        Intrinsics.checkNotNullParameter(eyeBallColor, "eyeBallColor");
        Intrinsics.checkNotNullParameter(errorCorrection, "errorCorrection");
        Intrinsics.checkNotNullParameter(moduleShape, "moduleShape");
        Intrinsics.checkNotNullParameter(eyeStyle, "eyeStyle");
        Intrinsics.checkNotNullParameter(logoBgColor, "logoBgColor");
        this.darkColor = darkColor;
        this.lightColor = lightColor;
        this.eyeColor = eyeColor;
        this.eyeBallColor = eyeBallColor;
        this.margin = margin;
        this.errorCorrection = errorCorrection;
        this.moduleShape = moduleShape;
        this.eyeStyle = eyeStyle;
        this.gradientFrom = gradientFrom;
        this.gradientTo = gradientTo;
        this.gradientAngle = gradientAngle;
        this.logoDataUrl = logoDataUrl;
        this.logoSizeRatio = logoSizeRatio;
        this.logoPadding = logoPadding;
        this.logoBackground = logoBackground;
        this.logoBgColor = logoBgColor;
        this.logoRadiusRatio = logoRadiusRatio;
    }

    // Each bit set in mask replaces the matching argument with its default value.
    public QrStyle(String darkColor, String lightColor, String eyeColor, String eyeBallColor, int margin, String errorCorrection, String moduleShape, String eyeStyle, String gradientFrom, String gradientTo, double gradientAngle, String logoDataUrl, double logoSizeRatio, double logoPadding, boolean logoBackground, String logoBgColor, double logoRadiusRatio, int mask, DefaultConstructorMarker marker) {
        // Bits follow the parameter order, from 1 for darkColor up to 65536 for logoRadiusRatio.
        // Example: mask 33 (1 | 32) gives darkColor "#1c2820" and errorCorrection "H", while the
        // other fifteen values come from the arguments. With every bit set, gradientFrom,
        // gradientTo and logoDataUrl default to null.
        this((mask & 1) != 0 ? "#1c2820" : darkColor, (mask & 2) != 0 ? "#ffffff" : lightColor, (mask & 4) != 0 ? "#1c2820" : eyeColor, (mask & 8) != 0 ? "#1c2820" : eyeBallColor, (mask & 16) != 0 ? 1 : margin, (mask & 32) != 0 ? "H" : errorCorrection, (mask & 64) != 0 ? "square" : moduleShape, (mask & 128) != 0 ? "square" : eyeStyle, (mask & 256) != 0 ? null : gradientFrom, (mask & 512) != 0 ? null : gradientTo, (mask & 1024) != 0 ? 135.0d : gradientAngle, (mask & 2048) != 0 ? null : logoDataUrl, (mask & 4096) != 0 ? 0.28d : logoSizeRatio, (mask & 8192) != 0 ? 0.01d : logoPadding, (mask & 16384) != 0 ? true : logoBackground, (mask & 32768) != 0 ? "#ffffff" : logoBgColor, (mask & 65536) != 0 ? 0.14d : logoRadiusRatio);
    }

    // Bits set in mask keep this style's value; a clear 0x800 bit takes the given logoDataUrl.
    public static QrStyle copy(QrStyle qrStyle, String logoDataUrl, int mask) {
        // Bit order matches the mask constructor. A clear bit yields null, 0, 0.0 or false. For
        // the eight non-null string fields that null makes the checks below throw, so callers must
        // set bits 1, 2, 4, 8, 32, 64, 128 and 32768. Example: mask 0x1F7FF (129023) keeps every
        // field but takes logoDataUrl from the argument, which may be null.
        String darkColor = (mask & 1) != 0 ? qrStyle.darkColor : null;
        String lightColor = (mask & 2) != 0 ? qrStyle.lightColor : null;
        String eyeColor = (mask & 4) != 0 ? qrStyle.eyeColor : null;
        String eyeBallColor = (mask & 8) != 0 ? qrStyle.eyeBallColor : null;
        int margin = (mask & 16) != 0 ? qrStyle.margin : 0;
        String errorCorrection = (mask & 32) != 0 ? qrStyle.errorCorrection : null;
        String moduleShape = (mask & 64) != 0 ? qrStyle.moduleShape : null;
        String eyeStyle = (mask & 128) != 0 ? qrStyle.eyeStyle : null;
        String gradientFrom = (mask & 256) != 0 ? qrStyle.gradientFrom : null;
        String gradientTo = (mask & 512) != 0 ? qrStyle.gradientTo : null;
        double gradientAngle = (mask & 1024) != 0 ? qrStyle.gradientAngle : 0.0d;
        String resolvedLogoDataUrl = (mask & 2048) != 0 ? qrStyle.logoDataUrl : logoDataUrl;
        double logoSizeRatio = (mask & 4096) != 0 ? qrStyle.logoSizeRatio : 0.0d;
        double logoPadding = (mask & 8192) != 0 ? qrStyle.logoPadding : 0.0d;
        boolean logoBackground = (mask & 16384) != 0 ? qrStyle.logoBackground : false;
        String logoBgColor = (mask & 32768) != 0 ? qrStyle.logoBgColor : null;
        double logoRadiusRatio = (mask & 65536) != 0 ? qrStyle.logoRadiusRatio : 0.0d;
        qrStyle.getClass();
        Intrinsics.checkNotNullParameter(darkColor, "darkColor");
        Intrinsics.checkNotNullParameter(lightColor, "lightColor");
        Intrinsics.checkNotNullParameter(eyeColor, "eyeColor");
        Intrinsics.checkNotNullParameter(eyeBallColor, "eyeBallColor");
        Intrinsics.checkNotNullParameter(errorCorrection, "errorCorrection");
        Intrinsics.checkNotNullParameter(moduleShape, "moduleShape");
        Intrinsics.checkNotNullParameter(eyeStyle, "eyeStyle");
        Intrinsics.checkNotNullParameter(logoBgColor, "logoBgColor");
        // A fresh instance is returned and the source style is left as it was.
        return new QrStyle(darkColor, lightColor, eyeColor, eyeBallColor, margin, errorCorrection, moduleShape, eyeStyle, gradientFrom, gradientTo, gradientAngle, resolvedLogoDataUrl, logoSizeRatio, logoPadding, logoBackground, logoBgColor, logoRadiusRatio);
    }

    @Override
    public final boolean equals(Object other) {
        // Compares all seventeen fields in declaration order and returns at the first difference;
        // strings are compared null-safely through Intrinsics.areEqual.
        if (this == other) {
            return true;
        }
        if (!(other instanceof QrStyle)) {
            return false;
        }
        QrStyle qrStyle = (QrStyle) other;
        if (!Intrinsics.areEqual(this.darkColor, qrStyle.darkColor)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.lightColor, qrStyle.lightColor)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.eyeColor, qrStyle.eyeColor)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.eyeBallColor, qrStyle.eyeBallColor)) {
            return false;
        }
        if (this.margin != qrStyle.margin) {
            return false;
        }
        if (!Intrinsics.areEqual(this.errorCorrection, qrStyle.errorCorrection)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.moduleShape, qrStyle.moduleShape)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.eyeStyle, qrStyle.eyeStyle)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.gradientFrom, qrStyle.gradientFrom)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.gradientTo, qrStyle.gradientTo)) {
            return false;
        }
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // Double.hashCode below, so equal styles hash alike.
        if (Double.compare(this.gradientAngle, qrStyle.gradientAngle) != 0) {
            return false;
        }
        if (!Intrinsics.areEqual(this.logoDataUrl, qrStyle.logoDataUrl)) {
            return false;
        }
        if (Double.compare(this.logoSizeRatio, qrStyle.logoSizeRatio) != 0) {
            return false;
        }
        if (Double.compare(this.logoPadding, qrStyle.logoPadding) != 0) {
            return false;
        }
        if (this.logoBackground != qrStyle.logoBackground) {
            return false;
        }
        if (!Intrinsics.areEqual(this.logoBgColor, qrStyle.logoBgColor)) {
            return false;
        }
        return Double.compare(this.logoRadiusRatio, qrStyle.logoRadiusRatio) == 0;
    }

    @Override
    public final int hashCode() {
        // Folds all seventeen fields in declaration order with a multiplier of 31. darkColor is
        // hashed directly because construction rejects a null for it, and each null nullable field
        // adds 0.
        int hash = this.darkColor.hashCode() * 31;
        hash = (hash + Objects.hashCode(this.lightColor)) * 31;
        hash = (hash + Objects.hashCode(this.eyeColor)) * 31;
        hash = (hash + Objects.hashCode(this.eyeBallColor)) * 31;
        hash = (Integer.hashCode(this.margin) + hash) * 31;
        hash = (hash + Objects.hashCode(this.errorCorrection)) * 31;
        hash = (hash + Objects.hashCode(this.moduleShape)) * 31;
        hash = (hash + Objects.hashCode(this.eyeStyle)) * 31;
        String gradientFrom = this.gradientFrom;
        hash = (hash + (gradientFrom == null ? 0 : gradientFrom.hashCode())) * 31;
        String gradientTo = this.gradientTo;
        hash = (hash + (gradientTo == null ? 0 : gradientTo.hashCode())) * 31;
        hash = (Double.hashCode(this.gradientAngle) + hash) * 31;
        String logoDataUrl = this.logoDataUrl;
        hash = (hash + (logoDataUrl != null ? logoDataUrl.hashCode() : 0)) * 31;
        hash = (Double.hashCode(this.logoSizeRatio) + hash) * 31;
        hash = (Double.hashCode(this.logoPadding) + hash) * 31;
        hash = (Boolean.hashCode(this.logoBackground) + hash) * 31;
        hash = (hash + Objects.hashCode(this.logoBgColor)) * 31;
        return Double.hashCode(this.logoRadiusRatio) + hash;
    }

    @Override
    public final String toString() {
        // Prints every field as name=value in declaration order; logoDataUrl is printed in full,
        // however long it is.
        return "BaobabQrStyle(darkColor=" + this.darkColor + ", lightColor=" + this.lightColor + ", eyeColor=" + this.eyeColor + ", eyeBallColor=" + this.eyeBallColor
                + ", margin=" + this.margin + ", errorCorrection=" + this.errorCorrection + ", moduleShape=" + this.moduleShape + ", eyeStyle=" + this.eyeStyle
                + ", gradientFrom=" + this.gradientFrom + ", gradientTo=" + this.gradientTo + ", gradientAngle=" + this.gradientAngle + ", logoDataUrl=" + this.logoDataUrl
                + ", logoSizeRatio=" + this.logoSizeRatio + ", logoPadding=" + this.logoPadding + ", logoBackground=" + this.logoBackground + ", logoBgColor=" + this.logoBgColor
                + ", logoRadiusRatio=" + this.logoRadiusRatio + ")";
    }
}
