/*
 * Builds a closed Path for a rectangle whose four corners each have their own radius, drawn as
 * quadratic curves. Radii are clamped to between 0 and half the shorter side. A square whose radii
 * all reach that cap becomes a circle. Otherwise the outline starts on the right edge below the
 * top-right corner and, using relative moves, runs counter-clockwise as seen on screen.
 */
package unnamed;

import android.graphics.Path;

public final class RoundedRectPath {

    public static final RoundedRectPath INSTANCE = new RoundedRectPath();

    private RoundedRectPath() {
    }

    public final Path createRoundRect(float left, float top, float right, float bottom, float topLeft, float topRight, float bottomRight, float bottomLeft) {
        Path path = new Path();
        if (topLeft < 0) {
            topLeft = 0;
        }
        if (topRight < 0) {
            topRight = 0;
        }
        if (bottomRight < 0) {
            bottomRight = 0;
        }
        if (bottomLeft < 0) {
            bottomLeft = 0;
        }
        float width = right - left;
        float height = bottom - top;
        // Example: a 100 by 40 rectangle with radius 30 caps the radius at 20, so two corners on
        // the short side can meet but never overlap.
        float minSize = Math.min(width, height);
        float halfSize = minSize / 2;
        if (topLeft > halfSize) {
            topLeft = halfSize;
        }
        if (topRight > halfSize) {
            topRight = halfSize;
        }
        if (bottomRight > halfSize) {
            bottomRight = halfSize;
        }
        if (bottomLeft > halfSize) {
            bottomLeft = halfSize;
        }

        // A square with all radii at the cap is a circle. E.g. 60x60 with radii 40: circle of
        // radius 30 at (left+30, top+30).
        if (width == height && topLeft == topRight && topRight == bottomRight && bottomRight == bottomLeft && topLeft == halfSize) {
            path.addCircle(left + halfSize, top + halfSize, halfSize, Path.Direction.CW);
            return path;
        }

        path.moveTo(right, top + topRight);
        if (topRight > 0) {
            float rightSize = -topRight;
            // The control point is the corner itself and the end point lies on the top edge;
            // radius 10 goes from (right, top+10) to (right-10, top).
            path.rQuadTo(0F, rightSize, rightSize, rightSize);
        } else {
            float rightSize = -topRight;
            path.rLineTo(0F, rightSize);
            path.rLineTo(rightSize, 0F);
        }
        // The straight run along the top is what the two top radii leave: width 100 with radii 10
        // and 20 gives a 70 move to the left.
        path.rLineTo(-(width - topRight - topLeft), 0F);
        if (topLeft > 0) {
            float leftSize = -topLeft;
            path.rQuadTo(leftSize, 0F, leftSize, topLeft);
        } else {
            path.rLineTo(-topLeft, 0F);
            path.rLineTo(0F, topLeft);
        }

        path.rLineTo(0F, height - topLeft - bottomLeft);
        if (bottomLeft > 0) {
            path.rQuadTo(0F, bottomLeft, bottomLeft, bottomLeft);
        } else {
            path.rLineTo(0F, bottomLeft);
            path.rLineTo(bottomLeft, 0F);
        }

        path.rLineTo(width - bottomLeft - bottomRight, 0F);
        if (bottomRight > 0) {
            path.rQuadTo(bottomRight, 0F, bottomRight, -bottomRight);
        } else {
            path.rLineTo(bottomRight, 0F);
            path.rLineTo(0F, -bottomRight);
        }

        // Climbs the right edge back to the start point, so close() adds no extra segment.
        path.rLineTo(0F, -(height - bottomRight - topRight));
        path.close();
        return path;
    }
}
