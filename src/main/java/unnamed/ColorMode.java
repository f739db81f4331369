/*
 * Lists the supported color models; createModel returns a new ColorModel instance on each call.
 */
package unnamed;

public enum ColorMode {

    RGB,
    HSV,
    ARGB,
    CMYK,
    CMYK255,
    HSL;

    public ColorModel createModel() {
        switch (this) {
            case RGB:
                return new RgbModel();
            case HSV:
                return new HsvModel();
            case ARGB:
                return new ArgbModel();
            case CMYK:
                return new CmykModel();
            case CMYK255:
                return new Cmyk255Model();
            case HSL:
                return new HslModel();
        }
        // Reached only when the switch has no case for the constant, and falls back to RGB.
        return new RgbModel();
    }
}
