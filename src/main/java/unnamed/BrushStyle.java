/*
 * Keeps two stroke paints for the board: a wide, blurred glow paint and a thin, round-capped core
 * line paint. The constructor converts 10, 2 and 8 dp to pixel base sizes and then applies the
 * normal scale. Each size call multiplies those bases and rebuilds both paints. That rebuild
 * resets the glow color to green and both alphas to 200, so StrokePath pushes its own color
 * through setGlowColor right before every draw.
 */
package unnamed;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

/** Manages brush look-and-feel for the board. */
public class BrushStyle {
    Paint linePaint;
    Paint glowPaint;
    int smallSize;
    int largeSize;
    int strokeWidth;
    int outlineWidth;
    int blurSize;
    int blurRadius;
    Context context;
    BlurMaskFilter blurFilter;

    public BrushStyle(Context context) {
        linePaint = new Paint();
        glowPaint = new Paint();
        this.context = context;
        // largeSize sets the glow stroke width, smallSize sets the core line width and blurSize
        // sets the blur radius, all in pixels for this display's density.
        largeSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        smallSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
        blurSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        applyDefaults();
    }

    void applyDefaults() {
        setSizeNormal();
    }

    public void setSizeSmall() {
        applyScale(0.8);
    }

    public void setSizeNormal() {
        applyScale(1.0);
    }

    public void setSizeLarge() {
        applyScale(1.5);
    }

    public void setSizeXLarge() {
        applyScale(2.0);
    }

    /**
     * The int casts truncate. For example, if 10 dp is 30 px, a scale of 1.5 gives strokeWidth 45,
     * and a scale of 0.8 with smallSize 6 gives outlineWidth 4 (4.8 truncated).
     */
    void applyScale(double scale) {
        strokeWidth = (int) (largeSize * scale);
        outlineWidth = (int) (smallSize * scale);
        blurRadius = (int) (blurSize * scale);
        // The glow paint is configured first; both calls read the widths that were just computed.
        configureGlowPaint(Color.GREEN, 200);// Glow
        configureLinePaint(Color.WHITE, 200);// Core
    }

    void setGlowColor(int color) {
        glowPaint.setColor(color);
    }

    void configureLinePaint(int baseColor, int colorAlpha) {
        linePaint.setColor(baseColor);
        linePaint.setStrokeWidth(outlineWidth);
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setAlpha(colorAlpha);
    }

    void configureGlowPaint(int baseColor, int blurAlpha) {
        glowPaint.setColor(baseColor);
        glowPaint.setStrokeWidth(strokeWidth);
        glowPaint.setAntiAlias(true);
        glowPaint.setStyle(Paint.Style.STROKE);
        glowPaint.setStrokeJoin(Paint.Join.ROUND);
        glowPaint.setStrokeCap(Paint.Cap.ROUND);
        // A BlurMaskFilter keeps its radius from construction, so each rescale needs a new filter
        // for the new blurRadius.
        blurFilter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
        glowPaint.setMaskFilter(blurFilter);
        glowPaint.setAlpha(blurAlpha);
    }

}
