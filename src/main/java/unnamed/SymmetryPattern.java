/*
 * Turns one input point into up to 18 symmetric copies in xs and ys; DrawingBoard reads only the
 * first count entries. setShape chooses the layout and count, and layoutPoints dispatches on the
 * shape to fill the arrays. Radial layouts rotate the point about the board center in equal steps.
 * Mirrored layouts rotate in doubled steps and then reflect each copy across the vertical center
 * line. computePolar must run before placePoint because it fills the shared dx, dy, radius and
 * angle fields.
 */
package unnamed;

/** Handles symmetric placement of stroke control points. */
public class SymmetryPattern {
    int width;
    int height;
    /**
     * Board center in pixels, set in setSize; every rotation and mirror is taken about it.
     */
    double centerX;
    double centerY;
    /**
     * Holds 20 points, enough for the largest count of 18.
     */
    float[] xs;
    float[] ys;
    public int shape;
    int count;
    /**
     * Indexed by shape, with 30 entries; for example, shape 16 gives 6 points. Shapes 0, 4 to 13
     * and 20 to 22 have count 1 but no case in layoutPoints, which leaves the arrays as they are
     * for them.
     */
    private int[] pointCounts = {1, 1, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4, 5, 6, 7, 8, 9, 1, 1, 1, 6, 8, 10, 12, 14, 16, 18};
    /**
     * angle, dx, dy and radius are scratch values that computePolar writes and placePoint reads.
     */
    double angle;
    double dx;
    double dy;
    double radius;
    double baseAngle;

    public SymmetryPattern(int width, int height) {
        setSize(width, height);
        xs = new float[20];
        ys = new float[20];
        setShape(29);
        baseAngle = 0;
    }

    void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        centerX = width / 2.0;
        centerY = height / 2.0;
    }

    /**
     * A shape outside 0 to 29 makes the array lookup throw, and shape stays set to the new value.
     */
    public void setShape(int shape) {
        this.shape = shape;
        count = pointCounts[shape];
    }

    /**
     * Entries above the new count keep stale values, but callers loop only up to count.
     */
    void layoutPoints(float rawX, float rawY) {
        switch (shape) {
            case 1:
                layoutSingle(rawX, rawY);
                break;
            case 2:
                layoutMirrorX(rawX, rawY);
                break;
            case 3:
                layoutMirrorY(rawX, rawY);
                break;
            case 14:
                layoutRadial4(rawX, rawY);
                break;
            case 15:
                layoutRadial5(rawX, rawY);
                break;
            case 16:
                layoutRadial6(rawX, rawY);
                break;
            case 17:
                layoutRadial7(rawX, rawY);
                break;
            case 18:
                layoutRadial8(rawX, rawY);
                break;
            case 19:
                layoutRadial9(rawX, rawY);
                break;
            case 23:
                layoutMirrored6(rawX, rawY);
                break;
            case 24:
                layoutMirrored8(rawX, rawY);
                break;
            case 25:
                layoutMirrored10(rawX, rawY);
                break;
            case 26:
                layoutMirrored12(rawX, rawY);
                break;
            case 27:
                layoutMirrored14(rawX, rawY);
                break;
            case 28:
                layoutMirrored16(rawX, rawY);
                break;
            case 29:
                layoutMirrored18(rawX, rawY);
                break;
        }
    }

    void layoutSingle(float x, float y) {
        xs[0] = x;
        ys[0] = y;
    }

    /**
     * Reflects across the vertical center line; with width 1000, x 300 becomes 700.
     */
    void layoutMirrorX(float x, float y) {
        xs[0] = x;
        ys[0] = y;
        xs[1] = width - x;
        ys[1] = y;
    }

    void layoutMirrorY(float x, float y) {

        xs[0] = x;
        ys[0] = y;
        xs[1] = x;
        ys[1] = height - y;
    }

    /**
     * Horizontal reflection of an already placed point, so the source index must be filled first.
     */
    void mirrorPoint(int src, int dst) {
        xs[dst] = width - xs[src];
        ys[dst] = ys[src];
    }


    /**
     * Values of dx or dy below 0.1 in size become +0.1, which avoids a zero radius and a division
     * by zero. The angle is measured from the +y axis toward +x, because placePoint uses x = r·sin
     * and y = r·cos. asin returns only -π/2 to π/2, so the sign of dy settles the other half. For
     * example, with center (500,500) and point (600,600), the radius is 141.42 and the angle is
     * π/4.
     */
    void computePolar(float x, float y) {
        dx = x - centerX;
        dy = y - centerY;
        if (Math.abs(dx) < 0.1) {
            dx = 0.1;
        }
        if (Math.abs(dy) < 0.1) {
            dy = 0.1;
        }
        radius = dx * dx + dy * dy;
        if (radius < 0.1) {
            radius = 0.1;
        }
        radius = Math.sqrt(radius);
        angle = Math.asin(dx / radius);
    }

    /**
     * For dy < 0 the true angle is π - angle; sin keeps its value while cos changes sign. For
     * example, with center (500,500), input (600,400) gives angle π/4, and an increment of π/2
     * uses 5π/4, which lands at (400,400), a 90° turn. An increment of 0 would return the input,
     * which is why index 0 is copied directly.
     */
    void placePoint(int index, double increment) {
        xs[index] = (float) (radius * Math.sin(angle + increment) + centerX);
        ys[index] = (float) (radius * Math.cos(angle + increment) + centerY);
        if (dy < 0) {
            xs[index] = (float) (radius * Math.sin(Math.PI - angle + increment) + centerX);
            ys[index] = (float) (radius * Math.cos(Math.PI - angle + increment) + centerY);
        }
    }

    /**
     * Quarter turns. For example, with center (500,500), input (600,600) gives (600,400),
     * (400,400) and (400,600).
     */
    void layoutRadial4(float rawX, float rawY) {
        xs[0] = rawX;
        ys[0] = rawY;
        computePolar(rawX, rawY);
        baseAngle = angle;
        placePoint(1, Math.PI / 2);
        placePoint(2, Math.PI);
        placePoint(3, Math.PI * 3 / 2);
    }

    /**
     * Five copies spaced 2π/5 (72°) apart.
     */
    void layoutRadial5(float rawX, float rawY) {
        xs[0] = rawX;
        ys[0] = rawY;
        computePolar(rawX, rawY);
        baseAngle = angle;
        placePoint(1, Math.PI * 2 / 5);
        placePoint(2, Math.PI * 4 / 5);
        placePoint(3, Math.PI * 6 / 5);
        placePoint(4, Math.PI * 8 / 5);
    }

    /**
     * Same scheme as layoutRadial4 with steps of 2π/6.
     */
    void layoutRadial6(float rawX, float rawY) {
        xs[0] = rawX;
        ys[0] = rawY;
        computePolar(rawX, rawY);
        baseAngle = angle;
        placePoint(1, Math.PI * 2 / 6);
        placePoint(2, Math.PI * 4 / 6);
        placePoint(3, Math.PI * 6 / 6);
        placePoint(4, Math.PI * 8 / 6);
        placePoint(5, Math.PI * 10 / 6);
    }

    /**
     * Steps of 2π/7; the seven points fill indices 0 to 6.
     */
    void layoutRadial7(float rawX, float rawY) {
        xs[0] = rawX;
        ys[0] = rawY;
        computePolar(rawX, rawY);
        baseAngle = angle;
        placePoint(1, Math.PI * 2 / 7);
        placePoint(2, Math.PI * 4 / 7);
        placePoint(3, Math.PI * 6 / 7);
        placePoint(4, Math.PI * 8 / 7);
        placePoint(5, Math.PI * 10 / 7);
        placePoint(6, Math.PI * 12 / 7);
    }

    /**
     * Steps of π/4, giving eight points.
     */
    void layoutRadial8(float rawX, float rawY) {
        xs[0] = rawX;
        ys[0] = rawY;
        computePolar(rawX, rawY);
        baseAngle = angle;
        placePoint(1, Math.PI * 1 / 4);
        placePoint(2, Math.PI * 2 / 4);
        placePoint(3, Math.PI * 3 / 4);
        placePoint(4, Math.PI * 4 / 4);
        placePoint(5, Math.PI * 5 / 4);
        placePoint(6, Math.PI * 6 / 4);
        placePoint(7, Math.PI * 7 / 4);
    }

    /**
     * Steps of 2π/9 for nine points, the most of any radial layout.
     */
    void layoutRadial9(float rawX, float rawY) {
        xs[0] = rawX;
        ys[0] = rawY;
        computePolar(rawX, rawY);
        baseAngle = angle;
        placePoint(1, Math.PI * 2 / 9);
        placePoint(2, Math.PI * 4 / 9);
        placePoint(3, Math.PI * 6 / 9);
        placePoint(4, Math.PI * 8 / 9);
        placePoint(5, Math.PI * 10 / 9);
        placePoint(6, Math.PI * 12 / 9);
        placePoint(7, Math.PI * 14 / 9);
        placePoint(8, Math.PI * 16 / 9);
    }

    /**
     * Three copies spaced 4π/6 (120°) apart fill indices 0 to 2, and their reflections fill 3 to
     * 5.
     */
    void layoutMirrored6(float rawX, float rawY) {
        xs[0] = rawX;
        ys[0] = rawY;
        computePolar(rawX, rawY);
        baseAngle = angle;
        placePoint(1, Math.PI * 4 / 6);
        placePoint(2, Math.PI * 8 / 6);
        mirrorPoint(0, 3);
        mirrorPoint(1, 4);
        mirrorPoint(2, 5);
    }

    /**
     * Four quarter-turn copies in indices 0 to 3, mirrored into 4 to 7.
     */
    void layoutMirrored8(float rawX, float rawY) {
        xs[0] = rawX;
        ys[0] = rawY;
        computePolar(rawX, rawY);
        baseAngle = angle;
        placePoint(1, Math.PI * 2 / 4);
        placePoint(2, Math.PI * 4 / 4);
        placePoint(3, Math.PI * 6 / 4);
        mirrorPoint(0, 4);
        mirrorPoint(1, 5);
        mirrorPoint(2, 6);
        mirrorPoint(3, 7);
    }

    /**
     * Five copies at 2π/5 steps, mirrored into indices 5 to 9.
     */
    void layoutMirrored10(float rawX, float rawY) {
        xs[0] = rawX;
        ys[0] = rawY;
        computePolar(rawX, rawY);
        baseAngle = angle;
        placePoint(1, Math.PI * 4 / 10);
        placePoint(2, Math.PI * 8 / 10);
        placePoint(3, Math.PI * 12 / 10);
        placePoint(4, Math.PI * 16 / 10);
        mirrorPoint(0, 5);
        mirrorPoint(1, 6);
        mirrorPoint(2, 7);
        mirrorPoint(3, 8);
        mirrorPoint(4, 9);
    }

    /**
     * Six copies at π/3 steps, mirrored into indices 6 to 11.
     */
    void layoutMirrored12(float rawX, float rawY) {
        xs[0] = rawX;
        ys[0] = rawY;
        computePolar(rawX, rawY);
        baseAngle = angle;
        placePoint(1, Math.PI * 4 / 12);
        placePoint(2, Math.PI * 8 / 12);
        placePoint(3, Math.PI * 12 / 12);
        placePoint(4, Math.PI * 16 / 12);
        placePoint(5, Math.PI * 20 / 12);
        mirrorPoint(0, 6);
        mirrorPoint(1, 7);
        mirrorPoint(2, 8);
        mirrorPoint(3, 9);
        mirrorPoint(4, 10);
        mirrorPoint(5, 11);
    }

    /**
     * Seven copies at 2π/7 steps, mirrored into indices 7 to 13.
     */
    void layoutMirrored14(float rawX, float rawY) {
        xs[0] = rawX;
        ys[0] = rawY;
        computePolar(rawX, rawY);
        baseAngle = angle;
        placePoint(1, Math.PI * 4 / 14);
        placePoint(2, Math.PI * 8 / 14);
        placePoint(3, Math.PI * 12 / 14);
        placePoint(4, Math.PI * 16 / 14);
        placePoint(5, Math.PI * 20 / 14);
        placePoint(6, Math.PI * 24 / 14);
        mirrorPoint(0, 7);
        mirrorPoint(1, 8);
        mirrorPoint(2, 9);
        mirrorPoint(3, 10);
        mirrorPoint(4, 11);
        mirrorPoint(5, 12);
        mirrorPoint(6, 13);
    }

    /**
     * Eight copies at π/4 steps, mirrored into indices 8 to 15.
     */
    void layoutMirrored16(float rawX, float rawY) {
        xs[0] = rawX;
        ys[0] = rawY;
        computePolar(rawX, rawY);
        baseAngle = angle;
        placePoint(1, Math.PI * 2 / 8);
        placePoint(2, Math.PI * 4 / 8);
        placePoint(3, Math.PI * 6 / 8);
        placePoint(4, Math.PI * 8 / 8);
        placePoint(5, Math.PI * 10 / 8);
        placePoint(6, Math.PI * 12 / 8);
        placePoint(7, Math.PI * 14 / 8);
        mirrorPoint(0, 8);
        mirrorPoint(1, 9);
        mirrorPoint(2, 10);
        mirrorPoint(3, 11);
        mirrorPoint(4, 12);
        mirrorPoint(5, 13);
        mirrorPoint(6, 14);
        mirrorPoint(7, 15);
    }

    /**
     * The default layout, since construction and DrawingBoard.reset both select shape 29. Nine
     * copies at 2π/9 steps fill indices 0 to 8, and their reflections fill 9 to 17, which gives
     * the 18 points.
     */
    void layoutMirrored18(float rawX, float rawY) {
        xs[0] = rawX;
        ys[0] = rawY;
        computePolar(rawX, rawY);
        baseAngle = angle;
        placePoint(1, Math.PI * 4 / 18);
        placePoint(2, Math.PI * 8 / 18);
        placePoint(3, Math.PI * 12 / 18);
        placePoint(4, Math.PI * 16 / 18);
        placePoint(5, Math.PI * 20 / 18);
        placePoint(6, Math.PI * 24 / 18);
        placePoint(7, Math.PI * 28 / 18);
        placePoint(8, Math.PI * 32 / 18);
        mirrorPoint(0, 9);
        mirrorPoint(1, 10);
        mirrorPoint(2, 11);
        mirrorPoint(3, 12);
        mirrorPoint(4, 13);
        mirrorPoint(5, 14);
        mirrorPoint(6, 15);
        mirrorPoint(7, 16);
        mirrorPoint(8, 17);
    }

}
