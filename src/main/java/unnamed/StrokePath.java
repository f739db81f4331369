/*
 * Builds one stroke as two identical paths: the glow paint draws the first, then the core paint
 * draws the second, so the thin line sits on top of the blur. beginPath resets and starts both
 * paths, and extendPath appends smoothed segments. finishPath appends a last segment, paints onto
 * the page canvas it is given and resets both paths. draw renders the in-progress paths as a
 * preview. The stroke's color is pushed into the shared glow paint before each draw, since every
 * StrokePath shares one BrushStyle.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;

/** Represents a stroke path with glow + core lines. */
public class StrokePath {
    Path glowPath;
    Path linePath;
    BrushStyle brushStyle;
    private float lastX;//only for path creation
    private float lastY;
    int color;
    Context context;

    public StrokePath(Context context, BrushStyle brushStyle) {
        glowPath = new Path();
        linePath = new Path();
        this.context = context;
        this.brushStyle = brushStyle;
    }

    void beginPath(float x, float y) {
        glowPath.reset();
        linePath.reset();
        glowPath.moveTo(x, y);
        linePath.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    /**
     * Moves smaller than 4 px on both axes are skipped. Each accepted point becomes the control
     * point of a quadratic curve that ends at the midpoint. For example, with last point (0,0) and
     * new point (10,2), the curve ends at (5,1) and (10,2) becomes the next control point.
     */
    void extendPath(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if (dx >= 4 || dy >= 4) {
            glowPath.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
            linePath.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
            lastX = x;
            lastY = y;
        }
    }

    /**
     * The final segment is always added, however short. It ends at the midpoint, not at the final
     * point; for example, a last point of (10,2) and a final point of (12,2) end the curve at
     * (11,2).
     */
    void finishPath(float x, float y, Canvas canvas) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if (dx == 0) {
            x += dx;
        } else if (dy == 0) {
            y += dy;
        }
        glowPath.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
        linePath.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
        lastX = x;
        lastY = y;

        lastX = x;
        lastY = y;
        // Both paths are painted onto the page before the reset, because after the reset draw
        // shows nothing for this stroke.
        brushStyle.setGlowColor(color);
        canvas.drawPath(glowPath, brushStyle.glowPaint);
        canvas.drawPath(linePath, brushStyle.linePaint);
        glowPath.reset();
        linePath.reset();
    }

    void draw(Canvas canvas) {
        brushStyle.setGlowColor(color);
        canvas.drawPath(glowPath, brushStyle.glowPaint);
        canvas.drawPath(linePath, brushStyle.linePaint);
    }

    void setColor(int color) {
        this.color = color;
    }
}
