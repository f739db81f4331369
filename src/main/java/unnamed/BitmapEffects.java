/*
 * Draws shapes, lines, text, grids and gradients into bitmaps the size of a shared canvas, and
 * uses them either as visible layers or as alpha masks over an image. Most methods size their
 * output from the static width and height, so these must be set before the first call;
 * adjustBrightness, adjustSaturation and desaturateWithAlpha overwrite them with their source's
 * size. The builders named create… return the drawn layer in fillColor or white. Most builders
 * named apply… instead draw the shape in black and pass it through blendDarkenWithAlpha, which
 * lays it over baseBitmap at the given opacity and cuts overlayBitmap out of it. They keep that
 * result in maskBitmap and draw it with DST_IN, so the image survives only where the mask has
 * alpha. The shared curve points, the merged scaledBitmap and patternBitmap, and maskBitmap carry
 * over from one call to the next.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.DiscretePathEffect;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.Xfermode;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * All state is static and shared by every caller, so work on images of different sizes has to
 * reset width and height between calls.
 */
public class BitmapEffects {
    /**
     * When not null, this is drawn first under each mask built by blendDarkenWithAlpha and
     * offsetDarkenBlend, so a new mask adds its alpha to this bitmap's instead of replacing it.
     */
    public static Bitmap baseBitmap;
    /**
     * Canvas size for nearly every bitmap allocated here; adjustBrightness, adjustSaturation and
     * desaturateWithAlpha reset it from their source. A size of 0 or less makes createBitmap throw
     * an IllegalArgumentException, which the catch blocks turn into a null result or, in
     * setScaledOverlay, an early return.
     */
    public static int width;
    public static int height;
    /**
     * Paint colour of the visible shapes from the create… builders; the two markers and the grid
     * ignore it and use white.
     */
    public static int fillColor = Color.WHITE;
    /**
     * Size of patternBitmap as last recorded by mergeWithPatternBitmap, used to centre the old
     * pattern under a new one.
     */
    public static int patternWidth;
    public static int patternHeight;
    /**
     * Accumulated pattern built by applyBackgroundLayer through mergeWithPatternBitmap; it stays
     * null until the first call, after which each new pattern is darkened onto it.
     */
    public static Bitmap patternBitmap;
    /**
     * Size recorded by mergeWithScaledBitmap for scaledBitmap, used the same way.
     */
    public static int scaledBitmapWidth;
    public static int scaledBitmapHeight;
    /**
     * Canvas-sized border set by setScaledOverlay. When it is not null, blendDarkenWithAlpha and
     * offsetDarkenBlend remove its opaque areas from every mask with DST_OUT.
     */
    public static Bitmap overlayBitmap;
    /**
     * Accumulated border at its scaled size, before setScaledOverlay crops it to the canvas;
     * mergeWithScaledBitmap reads it and the caller replaces it.
     */
    public static Bitmap scaledBitmap;
    /**
     * These four control coordinates and the four end coordinates below describe one cubic curve
     * shared by createEdgeLine, applyEdgeLines and applyCurvedCornerFill. They are 0 until
     * randomizeCurve runs, and keep their values between calls unless a caller asks to regenerate
     * them.
     */
    public static int controlX1;
    public static int controlX2;
    public static int controlY1;
    public static int controlY2;
    public static int pathStartX;
    public static int pathEndX;
    public static int pathStartY;
    public static int pathEndY;
    /**
     * Last mask produced by the masking methods; each call of one of them overwrites it, so it
     * reflects only the most recent effect.
     */
    public static Bitmap maskBitmap;

    /**
     * Draws two white 15 px outlines mirrored across the canvas. pos 0 and 4 give two horizontal
     * lines, 2 and 6 two vertical lines, 1 and 5 arcs around the top-right and bottom-left
     * corners, and 3 and 7 arcs around the bottom-right and top-left corners. The marks move
     * toward the middle as maxdist falls.
     */
    public static Bitmap createDoubleMarker(int maxdist, int pos) {
        Bitmap result;
        // Tries a full ARGB_8888 canvas and on OutOfMemoryError falls back to RGB_565, which needs
        // half the memory per pixel but has no alpha channel. Any other exception, such as the
        // IllegalArgumentException that createBitmap throws for a width or height of 0 or less,
        // makes the method return null.
        try {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        // Distance of each mark from its edge, counted down from 500: maxdist 100 gives 400, so
        // pos 0 draws lines at y = 400 and y = height - 400. A maxdist above 500 gives a negative
        // distance and puts the lines off the canvas.
        int comDist = 500 - maxdist;
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(15);

        switch (pos) {
            case 0:
                canvas.drawLine(0, comDist, width, comDist, paint);
                canvas.drawLine(0, height - comDist, width, height - comDist, paint);
                break;
            case 1:
                // The arc radius is 1.75 times the distance and is centred on the corner, so only
                // a quarter circle shows; comDist 400 gives a radius of 700 px.
                canvas.drawCircle(width, 0, comDist * 1.75f, paint);
                canvas.drawCircle(0, height, comDist * 1.75f, paint);
                break;
            case 2:
                canvas.drawLine(width - comDist, 0, width - comDist, height, paint);
                canvas.drawLine(comDist, 0, comDist, height, paint);
                break;
            case 3:
                canvas.drawCircle(width, height, comDist * 1.75f, paint);
                canvas.drawCircle(0, 0, comDist * 1.75f, paint);
                break;
            // Cases 4 to 7 repeat the drawing of cases 0 to 3, so pos and pos + 4 give the same
            // bitmap.
            case 4:
                canvas.drawLine(0, comDist, width, comDist, paint);
                canvas.drawLine(0, height - comDist, width, height - comDist, paint);
                break;
            case 5:
                canvas.drawCircle(width, 0, comDist * 1.75f, paint);
                canvas.drawCircle(0, height, comDist * 1.75f, paint);
                break;
            case 6:
                canvas.drawLine(width - comDist, 0, width - comDist, height, paint);
                canvas.drawLine(comDist, 0, comDist, height, paint);
                break;
            case 7:
                canvas.drawCircle(width, height, comDist * 1.75f, paint);
                canvas.drawCircle(0, 0, comDist * 1.75f, paint);
                break;
        }

        // Any pos outside 0..7 leaves the new bitmap untouched, which for ARGB_8888 means fully
        // transparent.
        return result;
    }

    /**
     * Draws one white 15 px mark at distance maxdist from the edge or corner that pos selects,
     * going clockwise from the top: 0 top, 1 top-right, 2 right, 3 bottom-right, 4 bottom, 5
     * bottom-left, 6 left, 7 top-left. Even values draw a straight line and odd values a quarter
     * arc around the corner.
     */
    public static Bitmap createDirectionMarker(int maxdist, int pos) {
        Bitmap result;
        try {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(15);

        switch (pos) {
            case 0:
                canvas.drawLine(0, maxdist, width, maxdist, paint);
                break;
            case 1:
                // Arcs use 1.75 × maxdist as their radius, so maxdist 200 reaches 350 px from the
                // corner; the straight marks use maxdist directly.
                canvas.drawCircle(width, 0, maxdist * 1.75f, paint);
                break;
            case 2:
                canvas.drawLine(width - maxdist, 0, width - maxdist, height, paint);
                break;
            case 3:
                canvas.drawCircle(width, height, maxdist * 1.75f, paint);
                break;
            case 4:
                canvas.drawLine(0, height - maxdist, width, height - maxdist, paint);
                break;
            case 5:
                canvas.drawCircle(0, height, maxdist * 1.75f, paint);
                break;
            case 6:
                canvas.drawLine(maxdist, 0, maxdist, height, paint);
                break;
            case 7:
                canvas.drawCircle(0, 0, maxdist * 1.75f, paint);
                break;
        }

        return result;
    }

    /**
     * White 3 px grid with cell size cellSize. The loops run height and width times whatever
     * cellSize is; lines past the edge are clipped. With cellSize 0 every line lands on the top or
     * left edge.
     */
    public static Bitmap createGridBitmap(int cellSize) {
        Bitmap result;
        try {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(Color.WHITE);
        Path path = new Path();
        path.reset();

        // The loop starts at 1, so the first line lies at cellSize rather than on the edge;
        // cellSize 50 puts horizontal lines at 50, 100, 150 and so on.
        for (int y = 1; y < height; y++) {
            path.moveTo(0, y * cellSize);
            path.lineTo(width, y * cellSize);
        }
        for (int x = 1; x < width; x++) {
            path.moveTo(x * cellSize, 0);
            path.lineTo(x * cellSize, height);
        }
        canvas.drawPath(path, paint);

        return result;
    }

    /**
     * Draws a filled or outlined regular polygon, star or circle in fillColor, with the given
     * outer radius. It is centred at the canvas middle moved by offsetX and offsetY, and rotated
     * by rotation degrees about that centre.
     */
    public static Bitmap createPolygonShape(int offsetX, int offsetY, int radius, int lineWidth, int sides, int innerRadius, int cornerRadius, int rotation) {
        int centerX = width / 2 + offsetX;
        int centerY = height / 2 + offsetY;
        Bitmap result;
        try {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColor(fillColor);
        // Paint starts in FILL style, so lineWidth 0 gives a solid shape and any other value an
        // outline of that width.
        if (lineWidth != 0) paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);

        Path path = new Path();
        // sides 0 selects a circle and skips the corner rounding and the rotation below.
        if (sides != 0) {
            // CornerPathEffect rounds each vertex with this radius when the path is drawn; the
            // path itself keeps its sharp corners.
            if (cornerRadius != 0) paint.setPathEffect(new CornerPathEffect(cornerRadius));
            if (innerRadius != 0) {
                // star: alternate between the outer and the inner radius
                double polyangle = (2 * Math.PI) / sides;
                // Inner points sit halfway between outer ones. With sides 5, outer points lie at
                // 0°, 72°, 144° and so on, and inner points at 36°, 108° and so on, giving a
                // five-pointed star when innerRadius is smaller than radius.
                double halfAngle = polyangle / 2;
                path.reset();
                // The first vertex lies at angle 0, straight to the right of the centre; because y
                // grows downward, increasing angles run clockwise on screen.
                path.moveTo((float) (centerX + radius * Math.cos(0)), (float) (centerY + radius * Math.sin(0)));
                path.lineTo((float) (centerX + innerRadius * Math.cos(halfAngle)),
                        (float) (centerY + innerRadius * Math.sin(halfAngle)));
                for (int i = 1; i < sides; i++) {
                    double angle = i * polyangle;
                    path.lineTo((float) (centerX + radius * Math.cos(angle)),
                            (float) (centerY + radius * Math.sin(angle)));
                    path.lineTo((float) (centerX + innerRadius * Math.cos(angle + halfAngle)),
                            (float) (centerY + innerRadius * Math.sin(angle + halfAngle)));
                }
                path.close();
            } else {
                // Regular polygon: sides 4 gives vertices at 0°, 90°, 180° and 270°, a square
                // standing on a corner with points to the right, bottom, left and top.
                double polyangle = (2 * Math.PI) / sides;
                path.reset();
                path.moveTo((float) (centerX + radius * Math.cos(0)), (float) (centerY + radius * Math.sin(0)));
                for (int i = 1; i < sides; i++) {
                    double angle = i * polyangle;
                    path.lineTo((float) (centerX + radius * Math.cos(angle)),
                            (float) (centerY + radius * Math.sin(angle)));
                }
                path.close();
            }
            // Rotation is in degrees about the shape's own centre and is applied to the finished
            // path, so the vertex maths above can always start at angle 0.
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation, centerX, centerY);
                path.transform(matrix);
            }
        } else {
            // The circle branch applies neither rotation nor corner rounding.
            path.addCircle(centerX, centerY, radius, Path.Direction.CCW);
        }
        canvas.drawPath(path, paint);
        return result;
    }

    /**
     * Draws text in fillColor into a canvas-sized bitmap. It is anchored horizontally at the
     * middle plus offsetX, vertically centred and then moved by offsetY, and rotated by
     * rotationAngle degrees; text with line separators is drawn as several rows.
     */
    public static Bitmap createTextBitmap(String text, int offsetX, int offsetY, int textSize, Typeface typeface, int outlineWidth, int rotationAngle, int alignment) {
        // Rows are split on the platform line separator, which on Android is a single newline.
        String systemLineSeparator = System.getProperty("line.separator");
        int centerX = (width / 2) + offsetX;

        Bitmap textBitmap;
        try {
            textBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            textBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        Canvas canvas = new Canvas(textBitmap);
        Paint paint = new Paint();
        paint.setColor(fillColor);
        paint.setTextSize(textSize);
        // 0 aligns left, 1 centre and 2 right. centerX is where the chosen edge or middle of each
        // row lands, and any other value centres.
        switch (alignment) {
            case 0:
                paint.setTextAlign(Paint.Align.LEFT);
                break;
            case 1:
                paint.setTextAlign(Paint.Align.CENTER);
                break;
            case 2:
                paint.setTextAlign(Paint.Align.RIGHT);
                break;
            default:
                paint.setTextAlign(Paint.Align.CENTER);
                break;
        }

        paint.setTypeface(typeface);
        // As in the shape builders, a non-zero outlineWidth switches to outlined glyphs of that
        // stroke width.
        if (outlineWidth != 0) paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outlineWidth);

        List<String> listTextArr = new ArrayList<>();
        int textRowsCount = 0;

        // Only text that contains a separator fills the list: "a\nb\nc" gives rows a, b and c,
        // with textRowsCount 2, one less than the number of rows. Text without a separator leaves
        // the list empty and the count 0, and is drawn below as a single line.
        if (text.contains(systemLineSeparator)) {
            while (text.contains(systemLineSeparator)) {
                listTextArr.add(text.substring(0, text.indexOf(systemLineSeparator)));
                // Skips one character past the separator's index, which matches a one-character
                // separator.
                text = text.substring(text.indexOf(systemLineSeparator) + 1);
                textRowsCount++;
            }
            listTextArr.add(text);
        }

        // ascent is negative and descent positive, so with an ascent of -40 and a descent of 10
        // this sum is -30.
        float spacingTextHeight = paint.descent() + paint.ascent();
        int verticalCenter = canvas.getHeight() / 2;
        // Subtracting half of that negative value moves the baseline down: on a canvas 1000 px
        // tall, with offsetY 0 and the -30 above, the first baseline is at 500 + 15 = 515.
        int textYPosition = (int) (verticalCenter + offsetY - spacingTextHeight / 2);

        canvas.save();
        // The rotation pivots on the first row's anchor, and the save/restore pair keeps it from
        // affecting anything drawn on this canvas later.
        canvas.rotate(rotationAngle, centerX, textYPosition);
        if (textRowsCount != 0) {
            // Runs textRowsCount + 1 times, once for each entry in listTextArr.
            for (int j = 0; j <= textRowsCount; j++) {
                String entryWords = listTextArr.get(j);
                canvas.drawText(entryWords, centerX, textYPosition, paint);
                // Subtracting twice the negative spacing moves each following row down; a spacing
                // of -30 puts rows at 515, 575 and 635.
                textYPosition -= (spacingTextHeight * 2);
            }
        } else {
            canvas.drawText(text, centerX, textYPosition, paint);
        }
        canvas.restore();

        return textBitmap;
    }

    /**
     * Draws in fillColor a rectangle inset by padding from every canvas edge, filled or outlined,
     * optionally with rounded corners and rotated. The offsets move only the rotation pivot, not
     * the rectangle.
     */
    public static Bitmap createRectShape(int offsetX, int offsetY, int lineWidth, int padding, int rotation, int cornerRadius) {
        int centerX = width / 2 + offsetX;
        int centerY = height / 2 + offsetY;
        Bitmap result;
        try {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColor(fillColor);
        if (lineWidth != 0) paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        if (cornerRadius != 0) paint.setPathEffect(new CornerPathEffect(cornerRadius));

        Path path = new Path();
        path.reset();
        // padding 50 on a 1000×800 canvas gives corners at (50, 50) and (950, 750).
        path.moveTo(padding, padding);
        path.lineTo(width - padding, padding);
        path.lineTo(width - padding, height - padding);
        path.lineTo(padding, height - padding);
        path.close();

        // Rotates about (centerX, centerY), so with non-zero offsets the rectangle swings around a
        // point away from its own middle.
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation, centerX, centerY);
            path.transform(matrix);
        }
        canvas.drawPath(path, paint);
        return result;
    }

    /**
     * Returns what createLeafShape returns for the same offsets, line width, size and rotation.
     */
    public static Bitmap createLeafShapeWithSetup(int offsetX, int offsetY, int lineWidth, int size, int rotation, boolean unusedFlag) {
        int halfX = width / 2;
        int halfY = height / 2;
        Bitmap result;
        try {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        new Canvas(result);
        Paint paint = new Paint();
        paint.setColor(fillColor);
        if (lineWidth != 0) paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        // the prepared bitmap and paint are not used; the leaf is drawn by createLeafShape
        return createLeafShape(offsetX, offsetY, lineWidth, size, rotation);
    }

    /**
     * Draws in fillColor a leaf of scale size, filled or outlined, centred at the canvas middle
     * plus the offsets and rotated by rotation degrees about that centre.
     */
    public static Bitmap createLeafShape(int offsetX, int offsetY, int lineWidth, int size, int rotation) {
        int halfX = width / 2 + offsetX;
        int halfY = height / 2 + offsetY;
        Bitmap result;
        try {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColor(fillColor);
        if (lineWidth != 0) paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);

        Path path = new Path();
        path.reset();
        // addLeafPath builds the whole closed outline around (halfX, halfY); size 100 makes the
        // leaf about 230 px wide.
        addLeafPath(path, halfX, halfY, size);

        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation, halfX, halfY);
            path.transform(matrix);
        }
        canvas.drawPath(path, paint);
        return result;
    }

    /**
     * Same flow as createLeafShape with a heart outline, which spans about four times size across.
     */
    public static Bitmap createHeartShape(int offsetX, int offsetY, int lineWidth, int size, int rotation) {
        int halfX = width / 2 + offsetX;
        int halfY = height / 2 + offsetY;
        Bitmap result;
        try {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColor(fillColor);
        if (lineWidth != 0) paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);

        Path path = new Path();
        path.reset();
        addHeartPath(path, halfX, halfY, size);

        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation, halfX, halfY);
            path.transform(matrix);
        }
        canvas.drawPath(path, paint);
        return result;
    }

    /**
     * Draws a rectangle centred at the middle plus the offsets, reaching size pixels from the
     * centre to top and bottom and ratio / 10 × size to each side, with optional rounded corners
     * and rotation about its centre.
     */
    public static Bitmap createRectangleShape(int offsetX, int offsetY, int lineWidth, int size, int ratio, int rotation, int cornerRadius) {
        int halfX = width / 2 + offsetX;
        int halfY = height / 2 + offsetY;
        Bitmap result;
        try {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColor(fillColor);
        if (lineWidth != 0) paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        if (cornerRadius != 0) paint.setPathEffect(new CornerPathEffect(cornerRadius));

        Path path = new Path();
        path.reset();
        addRectanglePath(path, halfX, halfY, size, ratio);

        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation, halfX, halfY);
            path.transform(matrix);
        }
        canvas.drawPath(path, paint);
        return result;
    }

    /**
     * Draws one jagged stroke in fillColor along the shared cubic curve. Orientation 0 runs from
     * (pathStartX, 0) to (pathEndX, height), 1 from (0, pathStartY) to (width, pathEndY), and
     * other values draw nothing.
     */
    public static Bitmap createEdgeLine(int lineWidth, int orientation, int segmentLength, int deviation, boolean regenerate) {
        Bitmap result;
        try {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // DiscretePathEffect chops the stroke into pieces about segmentLength long and shifts each
        // at random by up to deviation pixels.
        paint.setPathEffect(new DiscretePathEffect(segmentLength, deviation));
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);

        // With regenerate false the previous curve is reused. If randomizeCurve has never run,
        // every point is 0, so the stroke runs straight down the left edge or along the top edge.
        if (regenerate) {
            randomizeCurve();
        }

        Path path = new Path();
        path.reset();
        switch (orientation) {
            case 0:
                path.moveTo(pathStartX, 0);
                path.cubicTo(controlX1, controlY1, controlX2, controlY2, pathEndX, height);
                break;
            case 1:
                path.moveTo(0, pathStartY);
                path.cubicTo(controlX1, controlY1, controlX2, controlY2, width, pathEndY);
                break;
        }
        canvas.drawPath(path, paint);
        return result;
    }

    /**
     * Draws one stroke and then repeatCount more copies shifted in steps of gap. direction 0 is
     * the top-left to bottom-right diagonal, 1 a vertical line at the middle plus offsetX, 2 the
     * top-right to bottom-left diagonal and 3 a horizontal line at the middle plus offsetY; other
     * values draw nothing.
     */
    public static Bitmap createRepeatedStripes(int offsetX, int offsetY, int lineWidth, int direction, int repeatCount, int spacing) {
        int halfX = width / 2;
        int halfY = height / 2;
        Bitmap result;
        try {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.STROKE);
        float strokeWidth = lineWidth;
        paint.setStrokeWidth(strokeWidth);

        Path path = new Path();
        path.reset();
        // The step between copies grows with spacing: lineWidth 10 and spacing 5 give 10 × 1.5 =
        // 15. For the vertical and horizontal directions, spacing 0 makes the copies touch and
        // negative spacing makes them overlap.
        float gap = strokeWidth * (spacing / 10.0f + 1.0f);
        float shiftX;
        float shiftY;
        // The shifts for the diagonals move along both axes, so the copies slide along the other
        // diagonal; direction 0 moves by (-gap, +gap).
        if (direction == 0) {
            path.moveTo(0, 0);
            path.lineTo(width, height);
            shiftX = -gap;
            shiftY = gap;
        } else {
            shiftX = 0;
            shiftY = 0;
        }
        if (direction == 1) {
            float lineX = halfX + offsetX;
            path.moveTo(lineX, 0);
            path.lineTo(lineX, height);
            shiftX = gap;
        }
        if (direction == 2) {
            path.moveTo(width, 0);
            path.lineTo(0, height);
            shiftX = gap;
            shiftY = shiftX;
        }
        if (direction == 3) {
            float lineY = halfY + offsetY;
            path.moveTo(0, lineY);
            path.lineTo(width, lineY);
            shiftY = gap;
        }
        canvas.drawPath(path, paint);
        // A single stroke needs no copies; repeatCount 0 or less skips the loop and also leaves
        // just the one stroke.
        if (repeatCount == 1) {
            return result;
        }

        // shift the path back and forth so the copies spread out on both sides
        Matrix matrix = new Matrix();
        matrix.setTranslate(shiftX, shiftY);
        boolean forward = true;
        // Each path.transform moves the path from where the previous step left it, so the factors
        // 0, -1, +2, -3 and +4 add up to positions 0, -1, +1, -2 and +2 times the shift.
        // repeatCount 5 thus gives two copies on each side, with the centre stroke drawn a second
        // time.
        for (int i = 0; i < repeatCount; i++) {
            if (forward) {
                float factor = i;
                matrix.setTranslate(factor * shiftX, factor * shiftY);
                forward = false;
            } else {
                float factor = -i;
                matrix.setTranslate(factor * shiftX, factor * shiftY);
                forward = true;
            }
            path.transform(matrix);
            canvas.drawPath(path, paint);
        }
        return result;
    }

    /**
     * Draws a comb of parallel bars spaced gap + lineWidth apart, each reaching from one edge
     * toward the middle: direction 0 up from the bottom, 1 right from the left, 2 down from the
     * top and 3 left from the right; other values draw nothing.
     */
    public static Bitmap createBarLines(int direction, int offsetX, int offsetY, int gap, int lineWidth) {
        int halfX = width / 2;
        int halfY = height / 2;
        Bitmap result;
        try {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);

        Path path = new Path();
        path.reset();
        switch (direction) {
            case 0:
                // The loop runs width times whatever the spacing, and bars past the right edge are
                // clipped; gap 10 and lineWidth 5 put bars at x = 0, 15, 30 and so on.
                for (int x = 0; x < width; x++) {
                    float lineX = (gap + lineWidth) * x;
                    path.moveTo(lineX, height);
                    // Bars end at height - halfY + offsetY, so a positive offsetY shortens them
                    // and a negative one lengthens them.
                    path.lineTo(lineX, height - halfY + offsetY);
                }
                break;
            case 1:
                // Here the bars end at halfX + offsetX, so a positive offsetX lengthens them. In
                // direction 3 they end at width - halfX + offsetX, where a positive offsetX
                // shortens them.
                for (int y = 0; y < height; y++) {
                    float lineY = (gap + lineWidth) * y;
                    path.moveTo(0, lineY);
                    path.lineTo(halfX + offsetX, lineY);
                }
                break;
            case 2:
                for (int x = 0; x < width; x++) {
                    float lineX = (gap + lineWidth) * x;
                    path.moveTo(lineX, 0);
                    path.lineTo(lineX, halfY + offsetY);
                }
                break;
            case 3:
                for (int y = 0; y < height; y++) {
                    float lineY = (gap + lineWidth) * y;
                    path.moveTo(width, lineY);
                    path.lineTo(width - halfX + offsetX, lineY);
                }
                break;
        }
        canvas.drawPath(path, paint);
        return result;
    }

    /**
     * Fills in fillColor the half of the canvas that addCornerCutPath selects. The offsets move
     * the dividing line, so offsetX 100 on a canvas 1000 px wide puts it at x = 600.
     */
    public static Bitmap createCornerCut(int index, int offsetX, int offsetY) {
        int halfX = width / 2;
        int halfY = height / 2;
        Bitmap result;
        try {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColor(fillColor);

        Path path = new Path();
        path.reset();
        addCornerCutPath(path, index, halfX, halfY, offsetX, offsetY);
        path.close();
        canvas.drawPath(path, paint);
        return result;
    }

    /**
     * Fills in fillColor a region bounded by canvas edges and by a straight or curved edge that
     * cornerMode selects; addCurvedCornerPath defines the regions.
     */
    public static Bitmap createCurvedCorners(int cornerMode, int controlX, int controlY) {
        int halfX = width / 2;
        int halfY = height / 2;
        Bitmap result;
        try {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColor(fillColor);

        Path path = new Path();
        path.reset();
        addCurvedCornerPath(path, cornerMode, halfX, halfY, controlX, controlY);
        path.close();
        canvas.drawPath(path, paint);
        return result;
    }

    /**
     * Draws one vertical line, lengthFactor × 100 px long, centred on the canvas.
     */
    public static Bitmap createCenterLine(int lineWidth, int lengthFactor) {
        int halfX = width / 2;
        int halfY = height / 2;
        Bitmap result;
        try {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        // lengthFactor 3 gives 300, so the line runs from halfY - 150 to halfY + 150.
        int length = lengthFactor * 100;
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColor(fillColor);
        if (lineWidth != 0) paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        int halfLength = length / 2;
        canvas.drawLine(halfX, halfY - halfLength, halfX, halfLength + halfY, paint);
        return result;
    }

    /**
     * Draws in fillColor one or more straight lines through the canvas centre or corners, selected
     * by mode as addCrossLinesPath decodes it, optionally rotated about the centre.
     */
    public static Bitmap createCrossLines(int lineWidth, int mode, int rotation) {
        int halfX = width / 2;
        int halfY = height / 2;
        Bitmap result;
        try {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);

        Path path = new Path();
        path.reset();
        addCrossLinesPath(path, mode, halfX, halfY);

        // && binds tighter than ||, so this block runs for mode 0 with a non-zero rotation and for
        // mode 2 with any rotation, where setRotate(0) leaves the path as it is; other modes are
        // never rotated.
        if (rotation != 0 && mode == 0 || mode == 2) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation, halfX, halfY);
            path.transform(matrix);
        }
        canvas.drawPath(path, paint);
        return result;
    }

    /**
     * Draws a filled circle whose radius is size / 5 in integer division: size 12 gives 2, and any
     * size below 5 gives 0, for which drawCircle draws nothing.
     */
    public static Bitmap createCircle(int offsetX, int offsetY, int size) {
        int centerX = width / 2 + offsetX;
        int centerY = height / 2 + offsetY;
        Bitmap result;
        try {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColor(fillColor);
        canvas.drawCircle(centerX, centerY, size / 5, paint);
        return result;
    }

    /**
     * Builds a mask. baseBitmap, when set, is drawn first; source goes over it with DARKEN at
     * alpha opacity (0..255); overlayBitmap, when set, is then cut out with DST_OUT. Over
     * transparent pixels DARKEN leaves the source as it is, so with no baseBitmap the result is
     * source faded by opacity / 255.
     */
    public static Bitmap blendDarkenWithAlpha(Bitmap source, int opacity) {
        Bitmap resultBitmap;
        try {
            resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        Paint paint = new Paint();
        Canvas canvas = new Canvas(resultBitmap);
        if (baseBitmap != null) {
            canvas.drawBitmap(baseBitmap, 0, 0, null);
        }

        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
        paint.setXfermode(xfermode);
        // Paint alpha scales the source's own alpha, so opacity 128 roughly halves it and 0 leaves
        // only baseBitmap.
        paint.setAlpha(opacity);
        canvas.drawBitmap(source, 0, 0, paint);
        paint.reset();

        if (overlayBitmap == null) return resultBitmap;

        // DST_OUT multiplies each result pixel's alpha by one minus the overlay's alpha, which
        // removes the pixel entirely where the overlay is opaque.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(overlayBitmap, 0, 0, paint);
        paint.reset();

        return resultBitmap;
    }

    /**
     * Same steps as blendDarkenWithAlpha, except that source is drawn at (xOffset, yOffset);
     * applyBackgroundLayer uses this to place a pattern larger than the canvas with its centre on
     * the canvas centre.
     */
    public static Bitmap offsetDarkenBlend(Bitmap source, int xOffset, int yOffset, int alpha) {
        Bitmap resultBitmap;
        try {
            resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        Paint paint = new Paint();
        Canvas canvas = new Canvas(resultBitmap);

        if (baseBitmap != null) {
            canvas.drawBitmap(baseBitmap, 0, 0, null);
        }

        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
        paint.setXfermode(xfermode);
        paint.setAlpha(alpha);
        canvas.drawBitmap(source, xOffset, yOffset, paint);
        paint.reset();

        if (overlayBitmap == null) return resultBitmap;

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(overlayBitmap, 0, 0, paint);
        paint.reset();

        return resultBitmap;
    }

    /**
     * Draws topLayer over bottomLayer with plain source-over at the canvas size; any part of
     * either layer beyond the canvas is clipped.
     */
    public static Bitmap combineLayers(Bitmap bottomLayer, Bitmap topLayer) {
        Bitmap mergedBitmap;
        try {
            mergedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            mergedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        Canvas canvas = new Canvas(mergedBitmap);
        canvas.drawBitmap(bottomLayer, 0, 0, null);
        canvas.drawBitmap(topLayer, 0, 0, null);

        return mergedBitmap;
    }

    /**
     * Adds the same amount to the red, green and blue of every pixel and returns a new bitmap.
     * width and height are first set to the source's size, which changes the canvas size for every
     * later call.
     */
    public static Bitmap adjustBrightness(Bitmap source, int intensity) {
        width = source.getWidth();
        height = source.getHeight();
        Bitmap adjustedBitmap;

        // intensity 25 gives -5, 30 gives 45 and 20 gives -55; each step of intensity moves the
        // level by 10.
        int brightLevel = ((intensity - 25) * 10) - 5;

        try {
            adjustedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            adjustedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Identity on all channels plus brightLevel on red, green and blue; ColorMatrix clamps the
        // results to 0..255 and leaves alpha unchanged.
        ColorMatrix colorMatrix = new ColorMatrix(new float[]{
                1f, 0, 0, 0, brightLevel,
                0, 1f, 0, 0, brightLevel,
                0, 0, 1f, 0, brightLevel,
                0, 0, 0, 1f, 0
        });

        Canvas canvas = new Canvas(adjustedBitmap);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(source, 0, 0, paint);

        return adjustedBitmap;
    }

    /**
     * Shrinks original so that its longer side equals targetDimension, keeping the aspect ratio. A
     * non-square bitmap whose longer side is already below targetDimension comes back as the same
     * instance, and null input returns null.
     */
    public static Bitmap scaleToFit(Bitmap original, int targetDimension) {
        if (original == null) return null;

        int originalWidth = original.getWidth();
        int originalHeight = original.getHeight();
        float aspectRatio = (float) originalWidth / (float) originalHeight;

        if (originalWidth > originalHeight) {
            if (originalWidth < targetDimension) return original;
            // 4000×3000 with target 1000 has a ratio of 1.333, giving 1000×750; the int cast
            // truncates the height.
            return Bitmap.createScaledBitmap(original, targetDimension, (int) (targetDimension / aspectRatio), true);
        } else if (originalHeight > originalWidth) {
            if (originalHeight < targetDimension) return original;
            return Bitmap.createScaledBitmap(original, (int) (targetDimension * aspectRatio), targetDimension, true);
        } else {
            // Square input that fits is passed through createScaledBitmap at its own size; a
            // larger one becomes targetDimension on both sides.
            if (originalWidth <= targetDimension && originalHeight <= targetDimension) {
                return Bitmap.createScaledBitmap(original, originalWidth, originalHeight, true);
            } else {
                return Bitmap.createScaledBitmap(original, targetDimension, targetDimension, true);
            }
        }
    }

    /**
     * Scales colour saturation by the given factor through ColorMatrix.setSaturation: 0 gives
     * greyscale, 1 leaves colours unchanged and larger values strengthen them. The int parameter
     * allows only whole steps, and the method resets width and height to the source's size.
     */
    public static Bitmap adjustSaturation(Bitmap source, int saturation) {
        width = source.getWidth();
        height = source.getHeight();
        Bitmap adjustedBitmap;
        Canvas canvas;

        try {
            adjustedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            adjustedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        canvas = new Canvas(adjustedBitmap);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(saturation);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(source, 0, 0, paint);

        return adjustedBitmap;
    }

    /**
     * Blends a greyscale copy of source with the original. The grey copy is drawn first and the
     * colour source at alpha on top, so alpha 0 gives pure grey and 255 gives the original colours
     * for opaque pixels; width and height are reset to the source's size.
     */
    public static Bitmap desaturateWithAlpha(Bitmap source, int alpha) {
        width = source.getWidth();
        height = source.getHeight();
        Bitmap resultBitmap;
        Canvas canvas;

        try {
            resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(source, 0, 0, paint);
        paint.reset();
        paint.setAlpha(alpha);
        canvas.drawBitmap(source, 0, 0, paint);

        return resultBitmap;
    }

    /**
     * Keeps source at a uniform opacity. An all-black bitmap passed through blendDarkenWithAlpha
     * gives a mask whose alpha is alpha / 255 wherever baseBitmap and overlayBitmap leave it
     * unchanged, and DST_IN multiplies source by that mask.
     */
    public static Bitmap applyAlphaMask(Bitmap source, int alpha) {
        Bitmap blackBitmap;
        Bitmap resultBitmap;
        Canvas canvas;

        try {
            // Both bitmaps are allocated together, so an OutOfMemoryError on either one redoes
            // both in RGB_565.
            blackBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            blackBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        canvas = new Canvas(blackBitmap);
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint();
        maskBitmap = blendDarkenWithAlpha(blackBitmap, alpha);
        canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(source, 0, 0, null);
        // DST_IN keeps the destination's colours and multiplies their alpha by the mask's alpha,
        // so transparent mask areas erase the image; most masking methods below end the same way.
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        return resultBitmap;
    }

    /**
     * Fades the image around a point; centerX and centerY are offsets from the middle. By default
     * the mask is black at the point and transparent from radius outward, so the centre stays and
     * the rest disappears; invert reverses this. CLAMP holds the end colour beyond the
     * radius, and RadialGradient throws for a radius of 0 or less.
     */
    public static Bitmap applyRadialMask(Bitmap source, int centerX, int centerY, int alpha, int radius, boolean invert) {
        centerX = (width / 2) + centerX;
        centerY = (height / 2) + centerY;
        Bitmap gradientBitmap;
        Bitmap resultBitmap;
        Canvas canvas;

        try {
            gradientBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            gradientBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        canvas = new Canvas(gradientBitmap);
        Paint paint = new Paint();
        int startColor = invert ? Color.TRANSPARENT : Color.BLACK;
        int endColor = invert ? Color.BLACK : Color.TRANSPARENT;
        // A radius of 200 fades the mask from full strength at the point to nothing 200 px away.
        paint.setShader(new RadialGradient(centerX, centerY, radius, startColor, endColor, Shader.TileMode.CLAMP));
        canvas.drawPaint(paint);
        paint.reset();

        maskBitmap = blendDarkenWithAlpha(gradientBitmap, alpha);
        canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(source, 0, 0, null);
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        return resultBitmap;
    }

    /**
     * Masks original with a linear gradient from black to transparent along the line that
     * orientation selects. gradientStyle 1 fades once from the start, and other styles fade toward
     * the middle and back. hardness sets how far the fades reach, and invert swaps the colours.
     */
    public static Bitmap applyLinearMask(Bitmap original, int opacity, int orientation, int gradientStyle, int hardness, boolean invert) {
        Bitmap gradientBitmap;
        Bitmap maskedBitmap;
        Canvas maskCanvas;

        try {
            gradientBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            maskedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            gradientBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            maskedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        maskCanvas = new Canvas(gradientBitmap);
        Paint paint = new Paint();

        // Start and end points for each orientation: 0 top to bottom, 1 top-right to bottom-left,
        // 2 right to left, 3 bottom-right to top-left, 4 bottom to top, 5 bottom-left to
        // top-right, 6 left to right, and 7 or any other value top-left to bottom-right.
        int xStart = 0, yStart = 0, xEnd = width, yEnd = height;
        switch (orientation) {
            case 0:
                xEnd = 0;
                yEnd = height;
                break;
            case 1:
                xStart = width;
                xEnd = 0;
                yEnd = height;
                break;
            case 2:
                xStart = width;
                xEnd = 0;
                yEnd = 0;
                break;
            case 3:
                xStart = width;
                xEnd = 0;
                yStart = height;
                yEnd = 0;
                break;
            case 4:
                yStart = height;
                xEnd = 0;
                yEnd = 0;
                break;
            case 5:
                xEnd = width;
                yEnd = 0;
                yStart = height;
                break;
            case 6:
                xEnd = width;
                yEnd = 0;
                break;
            case 7:
                xEnd = width;
                yEnd = height;
                break;
        }

        int startColor = Color.BLACK;
        int endColor = Color.TRANSPARENT;

        if (invert) {
            startColor = Color.TRANSPARENT;
            endColor = Color.BLACK;
        }

        if (gradientStyle == 1) {
            int[] colors = new int[]{startColor, endColor};
            // The second stop lies hardness / 1000 of the way along, so hardness 300 fades from
            // black to transparent over the first 30% and stays transparent after that; MIRROR
            // only matters outside the start and end points.
            float[] positions = new float[]{0, 0.001f * hardness};

            paint.setShader(new LinearGradient(xStart, yStart, xEnd, yEnd, colors, positions, Shader.TileMode.MIRROR));
        } else {
            // This builds a symmetric band: hardness 100 puts the stops at 0, 0.4, 0.6 and 1. The
            // mask fades from black at both ends to transparent at 40%, stays clear up to 60%,
            // then returns to black. A larger hardness widens the clear middle, and at 500 it
            // reaches both ends.
            int[] colors = new int[]{startColor, endColor, endColor, startColor};
            float[] positions = new float[]{0, 0.5f - 0.001f * hardness, 0.5f + 0.001f * hardness, 1};

            paint.setShader(new LinearGradient(xStart, yStart, xEnd, yEnd, colors, positions, Shader.TileMode.MIRROR));
        }

        maskCanvas.drawPaint(paint);
        paint.reset();
        maskBitmap = blendDarkenWithAlpha(gradientBitmap, opacity);

        Canvas canvas;
        canvas = new Canvas(maskedBitmap);
        canvas.drawBitmap(original, 0, 0, null);
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        return maskedBitmap;
    }

    /**
     * Screens a faded copy of sourceImage over overlayImage, shifted 20 px. direction 1 shifts
     * left, 2 up, 3 right and 4 down; any other value gives no shift. opacity is an alpha
     * in 0..255.
     */
    public static Bitmap applyGradientComposite(Bitmap sourceImage, Bitmap overlayImage, int opacity, int direction) {
        int xOffset = 0;
        int yOffset = 0;
        int offsetAmount = 20;
        Bitmap blackBitmap, fadedBitmap, compositeBitmap;
        Canvas canvas;

        try {
            blackBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            fadedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            compositeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            blackBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            fadedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            compositeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        switch (direction) {
            case 1:
                xOffset = -offsetAmount;
                yOffset = 0;
                break;
            case 2:
                xOffset = 0;
                yOffset = -offsetAmount;
                break;
            case 3:
                xOffset = offsetAmount;
                yOffset = 0;
                break;

            case 4:
                xOffset = 0;
                yOffset = offsetAmount;
                break;
        }

        // Solid black is used only for its full alpha; its colour does not reach the result,
        // because DST_IN keeps the destination's colours.
        canvas = new Canvas(blackBitmap);
        canvas.drawColor(Color.BLACK);

        Paint paint = new Paint();
        canvas = new Canvas(fadedBitmap);
        canvas.drawBitmap(sourceImage, 0, 0, null);
        paint.setAlpha(opacity);
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);
        // DST_IN against solid black multiplies the source alpha by opacity / 255; 128 halves
        // it.
        canvas.drawBitmap(blackBitmap, 0, 0, paint);
        paint.reset();
        canvas = new Canvas(compositeBitmap);
        canvas.drawBitmap(overlayImage, 0, 0, null);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
        paint.setXfermode(xfermode);
        // SCREEN lightens: for opaque pixels each channel becomes s + d - s·d, so black in the
        // faded copy leaves overlayImage unchanged and white turns it white. The copy is drawn
        // shifted 20 px as direction says.
        canvas.drawBitmap(fadedBitmap, xOffset, yOffset, paint);

        return compositeBitmap;
    }

    /**
     * Keeps image only along black 3 px stripes every 15 px, at the given opacity; everything
     * between the stripes is removed unless baseBitmap supplies alpha there.
     */
    public static Bitmap applyStripePattern(Bitmap image, int opacity, int pattern) {
        Bitmap stripeMask;
        Bitmap outputBitmap;

        try {
            stripeMask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            stripeMask = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        Canvas canvas = new Canvas(stripeMask);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(Color.BLACK);
        Path path = new Path();
        path.reset();

        // Even pattern values give horizontal stripes and all others vertical ones, including odd
        // negative values, whose remainder is -1. Either loop runs height or width times, and
        // lines beyond the canvas are clipped.
        if (pattern % 2 == 0) {
            for (int y = 0; y < height; y++) {
                path.moveTo(0, y * 15);
                path.lineTo(width, y * 15);
            }
        } else {
            for (int x = 0; x < width; x++) {
                path.moveTo(x * 15, 0);
                path.lineTo(x * 15, height);
            }
        }

        canvas.drawPath(path, paint);
        paint.reset();
        maskBitmap = blendDarkenWithAlpha(stripeMask, opacity);
        canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(image, 0, 0, null);

        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        return outputBitmap;
    }

    /**
     * Keeps inputBitmap only along a black 3 px grid with cells of gridSize, at opacity
     * alphaValue; the grid is drawn the same way as in createGridBitmap.
     */
    public static Bitmap applyGridPattern(Bitmap inputBitmap, int alphaValue, int gridSize) {
        Bitmap gridBitmap;
        Bitmap resultBitmap;

        try {
            gridBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            gridBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        Canvas canvas = new Canvas(gridBitmap);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        paint.setColor(Color.BLACK);
        Path path = new Path();
        path.reset();

        for (int y = 1; y < height; y++) {
            path.moveTo(0, y * gridSize);
            path.lineTo(width, y * gridSize);
        }
        for (int x = 1; x < width; x++) {
            path.moveTo(x * gridSize, 0);
            path.lineTo(x * gridSize, height);
        }

        canvas.drawPath(path, paint);
        paint.reset();
        maskBitmap = blendDarkenWithAlpha(gridBitmap, alphaValue);
        canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(inputBitmap, 0, 0, null);

        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        return resultBitmap;
    }

    /**
     * Builds a mask from runs of equal grey values in baseImage and applies it to overlayImage.
     * Each pixel whose grey value repeats the previous one in row-major order is kept, and each
     * pixel that changes is removed; invertMask swaps which set is kept.
     */
    @SuppressLint("Range")
    public static Bitmap applyColorKeyMask(Bitmap baseImage, Bitmap overlayImage, boolean invertMask, int opacity) {
        Bitmap keyBitmap;
        Bitmap outputBitmap;
        Bitmap blackWhiteMask;

        try {
            keyBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            blackWhiteMask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            keyBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            blackWhiteMask = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        int targetColor = invertMask ? Color.BLACK : Color.WHITE;
        Canvas canvas = new Canvas(keyBitmap);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        // setSaturation(0) turns baseImage grey, so equal red, green and blue values in the loop
        // below stand for equal grey levels.
        canvas.drawBitmap(baseImage, 0, 0, paint);
        int[] pixels = new int[width * height];
        keyBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // This copy into blackWhiteMask is overwritten further down by the marked pixels.
        blackWhiteMask.setPixels(pixels, 0, width, 0, 0, width, height);

        // pixels equal to their predecessor become black, all others white
        int prevRed = 0xFFFF0000, prevGreen = 0xFF00FF00, prevBlue = 0xFF0000FF;
        // The starting values lie outside 0..255, which Color.red and the other channel getters
        // never return, so pixel 0 is always marked white. The array is one flat row-major run, so
        // each comparison carries over from the end of one row to the start of the next.
        for (int i = 0; i < width * height; i++) {
            int currentRed = Color.red(pixels[i]);
            int currentGreen = Color.green(pixels[i]);
            int currentBlue = Color.blue(pixels[i]);
            // prev changes only on a mismatch, but on a match it already equals the current
            // colour, so it always holds the previous pixel's grey level; a row of values 10, 10,
            // 10, 20 becomes white, black, black, white.
            if (prevRed == currentRed && prevGreen == currentGreen && prevBlue == currentBlue) {
                pixels[i] = Color.BLACK;
            } else {
                prevRed = Color.red(pixels[i]);
                prevGreen = Color.green(pixels[i]);
                prevBlue = Color.blue(pixels[i]);
                pixels[i] = Color.WHITE;
            }
        }

        blackWhiteMask.setPixels(pixels, 0, width, 0, 0, width, height);
        paint.reset();
        pixels = new int[width * height];
        blackWhiteMask.getPixels(pixels, 0, width, 0, 0, width, height);
        keyBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        // Reads the marks back from blackWhiteMask and turns every pixel equal to targetColor
        // transparent; the other marked colour stays opaque and forms the mask.
        for (int i = 0; i < width * height; i++) {
            if (pixels[i] == targetColor) {
                pixels[i] = Color.TRANSPARENT;
            }
        }

        keyBitmap.setPixels(pixels, 0, width, 0, 0, width, keyBitmap.getHeight());
        paint.reset();
        maskBitmap = blendDarkenWithAlpha(keyBitmap, opacity);
        canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(overlayImage, 0, 0, null);
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        return outputBitmap;
    }

    /**
     * Applies a black-and-white threshold of sourceBitmap to overlayImage as a mask of the given
     * opacity.
     */
    public static Bitmap applyThresholdMask(Bitmap sourceBitmap, Bitmap overlayImage, boolean invert, int opacity) {
        Bitmap blackMask;
        Bitmap thresholdMask;
        Bitmap outputBitmap;

        try {
            blackMask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            thresholdMask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            blackMask = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            thresholdMask = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        Canvas canvas = new Canvas(blackMask);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);

        // Each output channel is 255 × channel + alpha - 32640. For an opaque pixel that is 255 ×
        // (value - 127), so grey levels of 128 and above clamp to 255 and levels of 127 and below
        // clamp to 0.
        ColorMatrix thresholdMatrix = new ColorMatrix(new float[]{
                255, 0, 0, 1, -32640,
                0, 255, 0, 1, -32640,
                0, 0, 255, 1, -32640,
                0, 0, 0, 1, 0
        });

        // postConcat applies the threshold after the greyscale step, so the threshold sees the
        // grey level rather than each raw channel.
        colorMatrix.postConcat(thresholdMatrix);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        paint.reset();

        int[] pixels = new int[width * height];
        blackMask.getPixels(pixels, 0, width, 0, 0, width, height);
        thresholdMask.setPixels(pixels, 0, width, 0, 0, width, height);

        // With invert false, black is removed and overlayImage is kept where sourceBitmap is
        // light; with invert true, white is removed and it is kept where the source is dark.
        int targetColor = invert ? Color.WHITE : Color.BLACK;
        for (int i = 0; i < width * height; i++) {
            if (pixels[i] == targetColor) {
                pixels[i] = Color.TRANSPARENT;
            }
        }

        thresholdMask.setPixels(pixels, 0, width, 0, 0, width, height);
        paint.reset();
        maskBitmap = blendDarkenWithAlpha(thresholdMask, opacity);
        canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(overlayImage, 0, 0, null);

        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        return outputBitmap;
    }

    /**
     * Scales borderBitmap to cover the canvas and centres it, then merges it with the previous
     * border through mergeWithScaledBitmap and stores the canvas-sized result in overlayBitmap.
     */
    public static void setScaledOverlay(Bitmap borderBitmap) {
        Bitmap coverBitmap;

        try {
            coverBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            coverBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return;
        }

        int scaledX = 0, scaledY = 0, scaledWidth = 0, scaledHeight = 0;
        int borderHeight = borderBitmap.getHeight();
        int borderWidth = borderBitmap.getWidth();

        // A source at least as wide for its height as the canvas is scaled to the canvas height
        // and its sides cropped; a narrower one is scaled to the canvas width and cropped top and
        // bottom. A 1000×1500 canvas with a 2000×1000 source gives 3000×1500, drawn at x = -1000.
        if (width < height && borderHeight * width <= borderWidth * height) {
            float scalingFactor = (float) height / (float) borderHeight;
            scaledWidth = (int) (borderWidth * scalingFactor);
            scaledHeight = height;
            scaledX = -((scaledWidth - width) / 2);
            scaledY = 0;
        } else if (borderHeight * width > borderWidth * height) {
            float scalingFactor = (float) width / (float) borderWidth;
            scaledWidth = width;
            scaledHeight = (int) (borderHeight * scalingFactor);
            scaledX = 0;
            scaledY = -((scaledHeight - height) / 2);
        } else {
            float scalingFactor = (float) height / (float) borderHeight;
            scaledWidth = (int) (borderWidth * scalingFactor);
            scaledHeight = height;
            scaledX = -((scaledWidth - width) / 2);
            scaledY = 0;
        }

        // The argument is evaluated before scaledBitmap is reassigned, so mergeWithScaledBitmap
        // still sees the previous scaled border and merges the new one with it.
        scaledBitmap = mergeWithScaledBitmap(Bitmap.createScaledBitmap(borderBitmap, scaledWidth, scaledHeight, true), scaledWidth, scaledHeight);
        Canvas canvas = new Canvas(coverBitmap);
        // Negative offsets put the centre of the scaled border on the canvas centre, and the
        // canvas clips the excess.
        canvas.drawBitmap(scaledBitmap, scaledX, scaledY, null);
        overlayBitmap = coverBitmap;
    }

    /**
     * Combines bitmap with the border kept in scaledBitmap and returns the result for the caller
     * to store there. The first call, with scaledBitmap null, records the size and returns bitmap
     * unchanged. Later calls draw the old border centred on the new size, then the new border over
     * it with DARKEN, so opaque pixels take the darker of the two and borders build up over calls.
     */
    public static Bitmap mergeWithScaledBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        Bitmap outputBitmap;

        try {
            outputBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            outputBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        if (scaledBitmap == null) {
            scaledBitmapWidth = targetWidth;
            scaledBitmapHeight = targetHeight;
            return bitmap;
        }

        int xOffset = 0, yOffset = 0;

        if (scaledBitmapWidth == targetWidth && scaledBitmapHeight == targetHeight) {
            xOffset = 0;
            yOffset = 0;
        } else {
            // Centres the old border on the new size: an old 3000×1500 under a new 2000×1000 gives
            // offsets (-500, -250), cropping it evenly on both sides.
            xOffset = -((scaledBitmapWidth - targetWidth) / 2);
            yOffset = -((scaledBitmapHeight - targetHeight) / 2);
        }

        // The recorded size is updated here, while scaledBitmap itself is replaced only by the
        // caller's assignment.
        scaledBitmapWidth = targetWidth;
        scaledBitmapHeight = targetHeight;
        Paint paint = new Paint();
        Canvas canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(scaledBitmap, xOffset, yOffset, null);
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return outputBitmap;
    }

    /**
     * Masks backgroundImage with overlayImage scaled to cover the canvas. The scaled image is
     * merged into patternBitmap and placed centred through offsetDarkenBlend at opacityLevel; the
     * resulting mask keeps backgroundImage where the pattern has alpha.
     */
    public static Bitmap applyBackgroundLayer(Bitmap backgroundImage, Bitmap overlayImage, int opacityLevel) {
        Bitmap outputBitmap;

        try {
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        int scaledX = 0, scaledY = 0, scaledWidth = 0, scaledHeight = 0;
        int imageHeight = overlayImage.getHeight();
        int imageWidth = overlayImage.getWidth();

        // Same cover scaling as in setScaledOverlay, applied here to overlayImage.
        if (width < height && imageHeight * width <= imageWidth * height) {
            float scalingFactor = (float) height / (float) imageHeight;
            scaledWidth = (int) (imageWidth * scalingFactor);
            scaledHeight = height;
            scaledX = -((scaledWidth - width) / 2);
            scaledY = 0;
        } else if (imageHeight * width > imageWidth * height) {
            float scalingFactor = (float) width / (float) imageWidth;
            scaledWidth = width;
            scaledHeight = (int) (imageHeight * scalingFactor);
            scaledX = 0;
            scaledY = -((scaledHeight - height) / 2);
        } else {
            float scalingFactor = (float) height / (float) imageHeight;
            scaledWidth = (int) (imageWidth * scalingFactor);
            scaledHeight = height;
            scaledX = -((scaledWidth - width) / 2);
            scaledY = 0;
        }

        // mergeWithPatternBitmap reads the previous patternBitmap before this assignment replaces
        // it.
        patternBitmap = mergeWithPatternBitmap(Bitmap.createScaledBitmap(overlayImage, scaledWidth, scaledHeight, true), scaledWidth, scaledHeight);
        // The pattern is larger than the canvas in one direction, so a negative scaledX or scaledY
        // shifts it to centre it while the mask is drawn.
        maskBitmap = offsetDarkenBlend(patternBitmap, scaledX, scaledY, opacityLevel);

        Paint paint = new Paint();
        Canvas canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(backgroundImage, 0, 0, null);

        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        return outputBitmap;
    }

    /**
     * Same merge as mergeWithScaledBitmap, but for patternBitmap, tracked through patternWidth and
     * patternHeight.
     */
    public static Bitmap mergeWithPatternBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        Bitmap outputBitmap;

        try {
            outputBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            outputBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        // For the first pattern, only the size is recorded, and bitmap becomes the pattern as it
        // is.
        if (patternBitmap == null) {
            patternWidth = targetWidth;
            patternHeight = targetHeight;
            return bitmap;
        }

        int xOffset = 0, yOffset = 0;
        if (patternWidth == targetWidth && patternHeight == targetHeight) {
            xOffset = 0;
            yOffset = 0;
        } else {
            xOffset = -((patternWidth - targetWidth) / 2);
            yOffset = -((patternHeight - targetHeight) / 2);
        }

        patternWidth = targetWidth;
        patternHeight = targetHeight;
        Paint paint = new Paint();
        Canvas canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(patternBitmap, xOffset, yOffset, null);
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return outputBitmap;
    }

    /**
     * Masks backgroundImage with a rectangle inset by padding and rotated about the canvas middle
     * plus centerX and centerY. Without erase, the image is kept inside the rectangle, with an
     * optional soft shadow edge. With erase, the canvas starts white and the rectangle is cleared,
     * so the image is kept everywhere except inside it.
     */
    public static Bitmap applyRotatedRect(Bitmap backgroundImage, int centerX, int centerY, int lineWidth, int padding, int rotationAngle,
                                          boolean erase, int shadowRadius, int opacityLevel, int cornerRadius) {
        // centerX and centerY arrive as offsets from the middle and are turned into the rotation
        // pivot.
        centerX = width / 2 + centerX;
        centerY = height / 2 + centerY;
        Bitmap maskedBitmap;
        Bitmap outputBitmap;
        Canvas canvas;

        try {
            maskedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            maskedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        canvas = new Canvas(maskedBitmap);
        Paint paint = new Paint();

        // Erase fills the layer opaque white and draws the shape with CLEAR, which makes its
        // pixels transparent; the shadow is used only when not erasing.
        if (erase) {
            canvas.drawColor(Color.WHITE);
            Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
            paint.setXfermode(xfermode);
        } else if (shadowRadius != 0)
            paint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);
        paint.setColor(Color.BLACK);

        if (lineWidth != 0) paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);

        if (cornerRadius != 0) paint.setPathEffect(new CornerPathEffect(cornerRadius));

        Path path = new Path();
        path.reset();
        // Same inset rectangle as in createRectShape.
        path.moveTo(padding, padding);
        path.lineTo(width - padding, padding);
        path.lineTo(width - padding, height - padding);
        path.lineTo(padding, height - padding);
        path.close();

        if (rotationAngle != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotationAngle, centerX, centerY);
            path.transform(matrix);
        }
        canvas.drawPath(path, paint);
        paint.reset();
        // The layer, either a shape on transparent or a hole in white, becomes the mask at
        // opacityLevel through blendDarkenWithAlpha.
        maskBitmap = blendDarkenWithAlpha(maskedBitmap, opacityLevel);
        canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(backgroundImage, 0, 0, null);
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        return outputBitmap;
    }

    /**
     * Mask version of createRepeatedStripes: the stripes are drawn black, so source is kept along
     * them at opacityLevel; with erase they are cleared out of white instead, keeping source
     * between them.
     */
    public static Bitmap applyRepeatedStripes(Bitmap source, int offsetX, int offsetY, int strokeWidth, int direction, int repeatCount,
                                              int spacing, boolean erase, int shadowRadius, int opacityLevel) {
        int halfX = width / 2;
        int halfY = height / 2;
        Bitmap stripeBitmap;
        Bitmap outputBitmap;
        Canvas canvas;

        try {
            stripeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            stripeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        canvas = new Canvas(stripeBitmap);
        Paint paint = new Paint();

        if (erase) {
            canvas.drawColor(Color.WHITE);
            Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
            paint.setXfermode(xfermode);
        } else if (shadowRadius != 0)
            paint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);
        paint.setColor(Color.BLACK);

        paint.setStyle(Paint.Style.STROKE);
        float lineWidth = strokeWidth;
        paint.setStrokeWidth(lineWidth);

        Path path = new Path();
        path.reset();
        // Same step as in createRepeatedStripes; with strokeWidth 8 and spacing 10 the copies are
        // 16 px apart.
        float gap = lineWidth * (spacing / 10.0f + 1.0f);
        float shiftX;
        float shiftY;
        if (direction == 0) {
            path.moveTo(0, 0);
            path.lineTo(width, height);
            shiftX = -gap;
            shiftY = gap;
        } else {
            shiftX = 0;
            shiftY = 0;
        }
        if (direction == 1) {
            float lineX = halfX + offsetX;
            path.moveTo(lineX, 0);
            path.lineTo(lineX, height);
            shiftX = gap;
        }
        if (direction == 2) {
            path.moveTo(width, 0);
            path.lineTo(0, height);
            shiftX = gap;
            shiftY = shiftX;
        }
        if (direction == 3) {
            float lineY = halfY + offsetY;
            path.moveTo(0, lineY);
            path.lineTo(width, lineY);
            shiftY = gap;
        }

        canvas.drawPath(path, paint);
        // For repeatCount 1 only the copy loop is skipped, so the mask steps below still run.
        if (repeatCount != 1) {
            // shift the path back and forth so the copies spread out on both sides
            Matrix matrix = new Matrix();
            matrix.setTranslate(shiftX, shiftY);
            boolean forward = true;
            for (int i = 0; i < repeatCount; i++) {
                if (forward) {
                    float factor = i;
                    matrix.setTranslate(factor * shiftX, factor * shiftY);
                    forward = false;
                } else {
                    float factor = -i;
                    matrix.setTranslate(factor * shiftX, factor * shiftY);
                    forward = true;
                }
                path.transform(matrix);
                canvas.drawPath(path, paint);
            }
        }

        paint.reset();
        maskBitmap = blendDarkenWithAlpha(stripeBitmap, opacityLevel);
        canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(source, 0, 0, null);
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        return outputBitmap;
    }

    /**
     * Works like createBarLines, but each bar gets a random length of up to half the canvas and is
     * drawn into a mask; erase clears the bars out of white instead.
     */
    public static Bitmap applyJaggedLines(Bitmap source, int lineWidth, int direction, int offsetX, int offsetY,
                                          int gap, boolean erase, int shadowRadius, int opacityLevel) {
        int midX = width / 2;
        int midY = height / 2;
        Bitmap layerBitmap, outputBitmap;
        Canvas canvas;

        try {
            layerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            layerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        canvas = new Canvas(layerBitmap);
        Paint paint = new Paint();

        if (erase) {
            canvas.drawColor(Color.WHITE);
            Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
            paint.setXfermode(xfermode);
        } else if (shadowRadius != 0)
            paint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);
        paint.setColor(Color.BLACK);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);

        Random random = new Random();
        Path path = new Path();
        path.reset();

        switch (direction) {
            case 0: {
                for (int x = 0; x < width; x++) {
                    float lineX = (gap + lineWidth) * x;
                    path.moveTo(lineX, height);
                    // nextInt(midY) returns 0..midY-1, so a bar ends between height + offsetY and
                    // height - midY + 1 + offsetY; it throws IllegalArgumentException when midY is
                    // 0, that is, for a height below 2.
                    path.lineTo(lineX, height - random.nextInt(midY) + offsetY);
                }
                break;
            }
            case 1: {
                for (int y = 0; y < height; y++) {
                    float lineY = (gap + lineWidth) * y;
                    path.moveTo(0, lineY);
                    // Left-side bars end at a random x in 0..midX-1 plus offsetX, so offsetX
                    // shifts every end by the same amount.
                    path.lineTo(random.nextInt(midX) + offsetX, lineY);
                }
                break;
            }
            case 2: {
                for (int x = 0; x < width; x++) {
                    float lineX = (gap + lineWidth) * x;
                    path.moveTo(lineX, 0);
                    path.lineTo(lineX, random.nextInt(midY) + offsetY);
                }
                break;
            }
            case 3: {
                for (int y = 0; y < height; y++) {
                    float lineY = (gap + lineWidth) * y;
                    path.moveTo(width, lineY);
                    path.lineTo(width - random.nextInt(midX) + offsetX, lineY);
                }
                break;
            }
        }

        canvas.drawPath(path, paint);
        paint.reset();
        maskBitmap = blendDarkenWithAlpha(layerBitmap, opacityLevel);
        canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(source, 0, 0, null);
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        return outputBitmap;
    }

    /**
     * Mask version of createEdgeLine: the jagged curve is drawn black, optionally with a soft
     * shadow, and source survives only along it at the given opacity. This method has no erase
     * mode.
     */
    public static Bitmap applyEdgeLines(Bitmap source, int lineWidth, int orientation, int segmentLength, int deviation,
                                        boolean regenerate, int shadowRadius, int opacity) {
        Bitmap lineBitmap, outputBitmap;
        Canvas canvas;

        try {
            lineBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            lineBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        canvas = new Canvas(lineBitmap);
        Paint paint = new Paint();
        paint.setPathEffect(new DiscretePathEffect(segmentLength, deviation));
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        if (shadowRadius != 0)
            paint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);

        // Passing regenerate true also changes the curve that createEdgeLine and
        // applyCurvedCornerFill use later, since they share the same points.
        if (regenerate) {
            randomizeCurve();
        }

        Path path = new Path();
        path.reset();

        switch (orientation) {
            case 0:
                path.moveTo(pathStartX, 0);
                path.cubicTo(controlX1, controlY1, controlX2, controlY2, pathEndX, height);
                break;
            case 1:
                path.moveTo(0, pathStartY);
                path.cubicTo(controlX1, controlY1, controlX2, controlY2, width, pathEndY);
                break;
        }

        canvas.drawPath(path, paint);
        paint.reset();
        maskBitmap = blendDarkenWithAlpha(lineBitmap, opacity);
        canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(source, 0, 0, null);
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        return outputBitmap;
    }

    /**
     * Keeps source inside the region that addCurvedCornerPath builds for cornerMode, at the given
     * opacity, with an optional soft edge from the shadow.
     */
    public static Bitmap applyCurvedCorners(Bitmap source, int cornerMode, int controlX, int controlY, int shadowRadius, int opacity) {
        int halfX = width / 2;
        int halfY = height / 2;
        Bitmap shapeBitmap;
        Bitmap outputBitmap;
        Canvas canvas;

        try {
            shapeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            shapeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        canvas = new Canvas(shapeBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        if (shadowRadius != 0)
            paint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);

        Path path = new Path();
        path.reset();
        addCurvedCornerPath(path, cornerMode, halfX, halfY, controlX, controlY);
        path.close();

        canvas.drawPath(path, paint);
        paint.reset();
        maskBitmap = blendDarkenWithAlpha(shapeBitmap, opacity);
        canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(source, 0, 0, null);
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        return outputBitmap;
    }

    /**
     * Keeps source on the half of the canvas that addCornerCutPath selects. An index other than 1,
     * 3, 5 or 7 gives an empty path, leaving only what baseBitmap contributes to the mask.
     */
    public static Bitmap applyCornerCut(Bitmap source, int index, int offsetX, int offsetY, int shadowRadius, int opacity) {
        int halfX = width / 2;
        int halfY = height / 2;
        Bitmap shapeBitmap;
        Bitmap outputBitmap;
        Canvas canvas;

        try {
            shapeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            shapeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }
        canvas = new Canvas(shapeBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        if (shadowRadius != 0)
            paint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);

        Path path = new Path();
        path.reset();
        addCornerCutPath(path, index, halfX, halfY, offsetX, offsetY);
        path.close();

        canvas.drawPath(path, paint);
        paint.reset();
        maskBitmap = blendDarkenWithAlpha(shapeBitmap, opacity);
        canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(source, 0, 0, null);
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        return outputBitmap;
    }

    /**
     * Mask version of createHeartShape: source is kept inside the heart, or outside it when erase
     * is set.
     */
    public static Bitmap applyHeartShape(Bitmap source, int offsetX, int offsetY, int lineWidth, int size, int rotation,
                                         boolean erase, int shadowRadius, int opacity) {
        int halfX = width / 2 + offsetX;
        int halfY = height / 2 + offsetY;
        Bitmap shapeBitmap;
        Bitmap outputBitmap;
        Canvas canvas;

        try {
            shapeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            shapeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        canvas = new Canvas(shapeBitmap);
        Paint paint = new Paint();
        if (erase) {
            canvas.drawColor(Color.WHITE);
            Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
            paint.setXfermode(xfermode);
        } else if (shadowRadius != 0)
            paint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);
        paint.setColor(Color.BLACK);

        if (lineWidth != 0) paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);

        Path path = new Path();
        path.reset();
        addHeartPath(path, halfX, halfY, size);
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation, halfX, halfY);
            path.transform(matrix);
        }
        canvas.drawPath(path, paint);
        paint.reset();
        maskBitmap = blendDarkenWithAlpha(shapeBitmap, opacity);
        canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(source, 0, 0, null);
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        return outputBitmap;
    }

    /**
     * Leaf mask in which offsetX and offsetY are offsets from the middle; erase and shadow work as
     * in applyRotatedRect.
     */
    public static Bitmap applyLeafShape(Bitmap source, int offsetX, int offsetY, int lineWidth, int size, int rotation,
                                        boolean erase, int shadowRadius, int opacity) {
        int halfX = width / 2 + offsetX;
        int halfY = height / 2 + offsetY;
        Bitmap shapeBitmap;
        Bitmap outputBitmap;
        Canvas canvas;

        try {
            shapeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            shapeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        canvas = new Canvas(shapeBitmap);
        Paint paint = new Paint();
        if (erase) {
            canvas.drawColor(Color.WHITE);
            Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
            paint.setXfermode(xfermode);
        } else if (shadowRadius != 0)
            paint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);
        paint.setColor(Color.BLACK);

        if (lineWidth != 0) paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);

        Path path = new Path();
        path.reset();
        // The leaf is centred on the offset point, and the rotation pivots there too.
        addLeafPath(path, halfX, halfY, size);

        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation, halfX, halfY);
            path.transform(matrix);
        }
        canvas.drawPath(path, paint);
        paint.reset();
        maskBitmap = blendDarkenWithAlpha(shapeBitmap, opacity);
        canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(source, 0, 0, null);
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        return outputBitmap;
    }

    /**
     * Mask version of createRectangleShape, with the erase and shadow options of applyRotatedRect.
     */
    public static Bitmap applyRectangleShape(Bitmap source, int offsetX, int offsetY, int lineWidth, int size, int ratio, int rotation,
                                             boolean erase, int shadowRadius, int opacity, int cornerRadius) {
        int halfX = width / 2 + offsetX;
        int halfY = height / 2 + offsetY;
        Bitmap shapeBitmap;
        Bitmap outputBitmap;
        Canvas canvas;

        try {
            shapeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            shapeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        canvas = new Canvas(shapeBitmap);
        Paint paint = new Paint();
        if (erase) {
            canvas.drawColor(Color.WHITE);
            Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
            paint.setXfermode(xfermode);
        } else if (shadowRadius != 0)
            paint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);
        paint.setColor(Color.BLACK);

        if (lineWidth != 0) paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);
        if (cornerRadius != 0) paint.setPathEffect(new CornerPathEffect(cornerRadius));

        Path path = new Path();
        path.reset();
        addRectanglePath(path, halfX, halfY, size, ratio);

        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation, halfX, halfY);
            path.transform(matrix);
        }
        canvas.drawPath(path, paint);
        paint.reset();
        maskBitmap = blendDarkenWithAlpha(shapeBitmap, opacity);
        canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(source, 0, 0, null);
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        return outputBitmap;
    }

    /**
     * Mask version of createPolygonShape: sides 0 gives a circle and a non-zero innerRadius a
     * star, and erase keeps source outside the shape instead of inside it.
     */
    public static Bitmap applyPolygonShape(Bitmap source, int offsetX, int offsetY, int radius, int lineWidth, int sides, int innerRadius,
                                           int cornerRadius, int rotation, boolean erase, int shadowRadius, int opacity) {
        int halfX = width / 2 + offsetX;
        int halfY = height / 2 + offsetY;
        Bitmap shapeBitmap;
        Bitmap outputBitmap;
        Canvas canvas;

        try {
            shapeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            shapeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        canvas = new Canvas(shapeBitmap);
        Paint paint = new Paint();
        if (erase) {
            canvas.drawColor(Color.WHITE);
            Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
            paint.setXfermode(xfermode);
        } else if (shadowRadius != 0)
            paint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);
        paint.setColor(Color.BLACK);

        if (lineWidth != 0) paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);

        Path path = new Path();

        // Corner rounding and rotation apply only to polygons and stars, as in createPolygonShape.
        if (sides != 0) {
            if (cornerRadius != 0) paint.setPathEffect(new CornerPathEffect(cornerRadius));
            if (innerRadius != 0) {
                // star: alternate between the outer and the inner radius
                double polyangle = (2 * Math.PI) / sides;
                double halfAngle = polyangle / 2;
                path.reset();

                path.moveTo((float) (halfX + (radius * Math.cos(0))), (float) (halfY + (radius * Math.sin(0))));
                path.lineTo((float) (halfX + (innerRadius * Math.cos(halfAngle))),
                        (float) (halfY + (innerRadius * Math.sin(halfAngle))));

                for (int i = 1; i < sides; i++) {
                    double angle = i * polyangle;
                    path.lineTo((float) (halfX + (radius * Math.cos(angle))),
                            (float) (halfY + (radius * Math.sin(angle))));
                    path.lineTo((float) (halfX + (innerRadius * Math.cos(angle + halfAngle))),
                            (float) (halfY + (innerRadius * Math.sin(angle + halfAngle))));
                }
                path.close();
            } else {
                double polyangle = (2 * Math.PI) / sides;
                path.reset();
                path.moveTo((float) (halfX + (radius * Math.cos(0))), (float) (halfY + (radius * Math.sin(0))));
                for (int i = 1; i < sides; i++) {
                    double angle = i * polyangle;
                    path.lineTo((float) (halfX + (radius * Math.cos(angle))),
                            (float) (halfY + (radius * Math.sin(angle))));
                }
                path.close();
            }
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation, halfX, halfY);
                path.transform(matrix);
            }
        } else {
            path.addCircle(halfX, halfY, radius, Path.Direction.CCW);
        }
        canvas.drawPath(path, paint);
        paint.reset();
        maskBitmap = blendDarkenWithAlpha(shapeBitmap, opacity);
        canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(source, 0, 0, null);
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        return outputBitmap;
    }

    /**
     * Returns what applyLeafShape returns for the same shape, erase, shadow and opacity arguments.
     */
    public static Bitmap applyLeafShapeWithSetup(Bitmap source, int offsetX, int offsetY, int lineWidth, int size, int rotation,
                                                 boolean erase, int shadowRadius, int opacity, boolean unusedFlag) {
        int halfX = width / 2;
        int halfY = height / 2;
        Bitmap scratchBitmap;

        try {
            scratchBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            scratchBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        Canvas canvas = new Canvas(scratchBitmap);
        Paint paint = new Paint();
        if (erase) {
            canvas.drawColor(Color.WHITE);
            Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
            paint.setXfermode(xfermode);
        } else if (shadowRadius != 0)
            paint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);
        paint.setColor(Color.BLACK);

        if (lineWidth != 0) paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);

        // the scratch canvas and paint are not used; the leaf is drawn by applyLeafShape
        return applyLeafShape(source, offsetX, offsetY, lineWidth, size, rotation, erase, shadowRadius, opacity);
    }

    /**
     * Mask version of createCrossLines. Here invert plays the part that erase plays elsewhere,
     * clearing the lines out of a white layer so that source is kept everywhere except along them.
     */
    public static Bitmap applyCrossLines(Bitmap source, int lineWidth, int mode, int rotation, boolean invert, int shadowRadius, int opacity) {
        int halfX = width / 2;
        int halfY = height / 2;
        Bitmap lineBitmap;
        Bitmap outputBitmap;
        Canvas canvas;

        try {
            lineBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            lineBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        canvas = new Canvas(lineBitmap);
        Paint paint = new Paint();
        if (invert) {
            canvas.drawColor(Color.WHITE);
            Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
            paint.setXfermode(xfermode);
        } else if (shadowRadius != 0)
            paint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);
        paint.setColor(Color.BLACK);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(lineWidth);

        Path path = new Path();
        path.reset();
        addCrossLinesPath(path, mode, halfX, halfY);

        if (rotation != 0 && mode == 0 || mode == 2) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotation, halfX, halfY);
            path.transform(matrix);
        }

        canvas.drawPath(path, paint);
        paint.reset();
        maskBitmap = blendDarkenWithAlpha(lineBitmap, opacity);
        canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(source, 0, 0, null);
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        return outputBitmap;
    }

    /**
     * Scatters quantity circles at random positions, each with a random radius below radius, a
     * random alpha and a random shadow blur, and keeps source where they land. radius must be
     * positive and strokeWidth must not be negative, because Random.nextInt throws for a bound of
     * 0 or less.
     */
    public static Bitmap applyRandomDots(Bitmap source, int radius, int quantity, int opacity, int strokeWidth) {
        Bitmap dotBitmap;
        Bitmap outputBitmap;
        Canvas canvas;

        try {
            dotBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            dotBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        canvas = new Canvas(dotBitmap);
        Random random = new Random();

        Paint paint = new Paint();
        if (strokeWidth != 0)
            paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);

        // Each circle sets its own stroke width, alpha and shadow on the shared paint before
        // drawing, so only the style carries over from one circle to the next.
        for (int i = 0; i < quantity; i++) {
            if (strokeWidth != 0)
                paint.setStrokeWidth(random.nextInt(strokeWidth));
            // nextInt(255) gives 0..254, so a dot never reaches full opacity through its own
            // alpha.
            paint.setAlpha(random.nextInt(255));
            // A blur radius of 0 removes the shadow layer, so some dots are drawn without a glow.
            paint.setShadowLayer(random.nextInt(50), 0, 0, Color.BLACK);
            canvas.drawCircle(random.nextInt(width), random.nextInt(height), random.nextInt(radius), paint);
        }

        paint.reset();
        maskBitmap = blendDarkenWithAlpha(dotBitmap, opacity);
        canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(source, 0, 0, null);
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        return outputBitmap;
    }

    /**
     * Works like applyRandomDots but with full-length lines: even iterations run from a random top
     * x to a random bottom x, odd ones from a random left y to a random right y.
     */
    public static Bitmap applyRandomLines(Bitmap source, int radius, int quantity, int opacity, int strokeWidth) {
        Bitmap lineBitmap;
        Bitmap outputBitmap;
        Canvas canvas;

        try {
            lineBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            lineBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        canvas = new Canvas(lineBitmap);
        Random random = new Random();

        Paint paint = new Paint();
        if (strokeWidth != 0)
            paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);

        for (int i = 0; i < quantity; i++) {
            if (strokeWidth != 0)
                paint.setStrokeWidth(random.nextInt(strokeWidth));
            paint.setAlpha(random.nextInt(255));
            paint.setShadowLayer(random.nextInt(50), 0, 0, Color.BLACK);
            if (i % 2 == 0)
                canvas.drawLine(random.nextInt(width), 0, random.nextInt(width), height, paint);
            else
                canvas.drawLine(0, random.nextInt(height), width, random.nextInt(height), paint);
        }

        paint.reset();
        maskBitmap = blendDarkenWithAlpha(lineBitmap, opacity);
        canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(source, 0, 0, null);
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        return outputBitmap;
    }

    /**
     * Straight segments that all share one direction, starting from random points. The vector is
     * lengthFactor times the case values, so lengthFactor 2 with direction 1 gives (0, 200), a
     * 200 px vertical stroke. Direction 0 and any unlisted value use (30, 70) × lengthFactor.
     */
    public static Bitmap applyRandomSegments(Bitmap source, int lengthFactor, int quantity, int opacity, int strokeWidth, int direction) {
        Bitmap segmentBitmap;
        Bitmap outputBitmap;
        Canvas canvas;

        try {
            segmentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            segmentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        Random random = new Random();
        int dx = 0, dy = 0;

        switch (direction) {
            default:
                dx = lengthFactor * 30;
                dy = lengthFactor * 70;
                break;
            case 1:
                dx = 0;
                dy = lengthFactor * 100;
                break;
            case 2:
                dx = lengthFactor * 60;
                dy = lengthFactor * 70;
                break;
            case 3:
                dx = lengthFactor * 60;
                dy = lengthFactor * 40;
                break;
            case 4:
                dx = lengthFactor * 100;
                dy = 0;
                break;
            case 5:
                dx = lengthFactor * -60;
                dy = lengthFactor * 40;
                break;
            case 6:
                dx = lengthFactor * -30;
                dy = lengthFactor * 70;
                break;
        }

        canvas = new Canvas(segmentBitmap);
        Paint paint = new Paint();
        if (strokeWidth != 0)
            paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);

        for (int i = 0; i < quantity; i++) {

            if (strokeWidth != 0)
                paint.setStrokeWidth(random.nextInt(strokeWidth));
            paint.setAlpha(random.nextInt(255));
            paint.setShadowLayer(random.nextInt(50), 0, 0, Color.BLACK);
            int startX = random.nextInt(width);
            int startY = random.nextInt(height);
            // Each segment starts at a random point on the canvas and may run past the edge, where
            // it is clipped.
            canvas.drawLine(startX, startY, startX + dx, startY + dy, paint);

        }

        paint.reset();
        maskBitmap = blendDarkenWithAlpha(segmentBitmap, opacity);
        canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(source, 0, 0, null);
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        return outputBitmap;
    }

    /**
     * Tints source with a colour or gradient blended over the whole image; overlayMode 1 uses
     * DARKEN and any other value SCREEN. gradientType 0 is the flat color1, 1 a radial gradient
     * from color1 at the centre to color2, and 2 a two-colour linear gradient. Any other value
     * gives a color1, color2, color1 linear band. Both linear kinds run along the line that
     * orientation selects, mapped as in applyLinearMask.
     */
    public static Bitmap applyGradientFill(Bitmap source, int overlayMode, int color1, int color2, int gradientType, int orientation) {
        int halfX = width / 2;
        int halfY = height / 2;
        Bitmap outputBitmap;
        Canvas canvas;

        try {
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        Paint paint = new Paint();
        canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(source, 0, 0, null);

        switch (gradientType) {
            case 0:
                // The flat colour is drawn directly with the blend mode and returns early,
                // skipping the shader and the mode set below.
                if (overlayMode == 1) {
                    canvas.drawColor(color1, PorterDuff.Mode.DARKEN);
                } else {
                    canvas.drawColor(color1, PorterDuff.Mode.SCREEN);
                }
                return outputBitmap;
            case 1:
                // The radial gradient's radius is the shorter canvas side, so on a 1000×600 canvas
                // color2 is reached 600 px from the centre.
                if (width > height) {
                    paint.setShader(new RadialGradient(halfX, halfY, height, color1, color2, Shader.TileMode.CLAMP));
                } else {
                    paint.setShader(new RadialGradient(halfX, halfY, width, color1, color2, Shader.TileMode.CLAMP));
                }
                break;
            default:
                int xStart = 0, yStart = 0, xEnd = width, yEnd = height;

                switch (orientation) {
                    case 0:
                        xEnd = 0;
                        yEnd = height;
                        break;
                    case 1:
                        xStart = width;
                        xEnd = 0;
                        yEnd = height;
                        break;
                    case 2:
                        xStart = width;
                        xEnd = 0;
                        yEnd = 0;
                        break;
                    case 3:
                        xStart = width;
                        xEnd = 0;
                        yStart = height;
                        yEnd = 0;
                        break;
                    case 4:
                        yStart = height;
                        xEnd = 0;
                        yEnd = 0;
                        break;
                    case 5:
                        xEnd = width;
                        yEnd = 0;
                        yStart = height;
                        break;
                    case 6:
                        xEnd = width;
                        yEnd = 0;
                        break;
                    case 7:
                        xEnd = width;
                        yEnd = height;
                        break;
                }
                if (gradientType == 2) {
                    paint.setShader(new LinearGradient(xStart, yStart, xEnd, yEnd, color1, color2, Shader.TileMode.MIRROR));
                } else {
                    // Three stops give color1 at both ends and color2 at the middle of the line.
                    int[] colors = new int[]{color1, color2, color1};
                    float[] positions = new float[]{0, 0.5f, 1};

                    paint.setShader(new LinearGradient(xStart, yStart, xEnd, yEnd, colors, positions, Shader.TileMode.MIRROR));
                }
                break;
        }

        if (overlayMode == 1) {
            Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
            paint.setXfermode(xfermode);
        } else {
            Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
            paint.setXfermode(xfermode);
        }
        canvas.drawPaint(paint);
        paint.reset();

        return outputBitmap;
    }

    /**
     * Mask version of createTextBitmap, with the same row splitting, baseline and rotation. The
     * text is drawn black, so source is kept where the text is; with erase it is cleared out of
     * white, so source is kept everywhere else.
     */
    public static Bitmap applyTextShape(Bitmap source, String text, int offsetX, int offsetY, int textSize, Typeface typeface,
                                        int outlineWidth, int rotationAngle, int alignment, boolean erase, int shadowRadius, int opacity) {
        String systemLineSeparator = System.getProperty("line.separator");
        int centerX = (width / 2) + offsetX;
        Bitmap textBitmap;
        Bitmap outputBitmap;

        try {
            textBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            textBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        Canvas canvas = new Canvas(textBitmap);
        Paint paint = new Paint();
        if (erase) {
            canvas.drawColor(Color.WHITE);
            Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
            paint.setXfermode(xfermode);
        } else if (shadowRadius != 0)
            paint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textSize);
        switch (alignment) {
            case 0:
                paint.setTextAlign(Paint.Align.LEFT);
                break;
            case 1:
                paint.setTextAlign(Paint.Align.CENTER);
                break;
            case 2:
                paint.setTextAlign(Paint.Align.RIGHT);
                break;
            default:
                paint.setTextAlign(Paint.Align.CENTER);
                break;
        }

        paint.setTypeface(typeface);
        if (outlineWidth != 0) paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outlineWidth);

        List<String> listTextArr = new ArrayList<>();
        int textRowsCount = 0;

        if (text.contains(systemLineSeparator)) {
            while (text.contains(systemLineSeparator)) {
                listTextArr.add(text.substring(0, text.indexOf(systemLineSeparator)));
                text = text.substring(text.indexOf(systemLineSeparator) + 1);
                textRowsCount++;
            }
            listTextArr.add(text);
        }

        float spacingTextHeight = paint.descent() + paint.ascent();
        int verticalCenter = canvas.getHeight() / 2;
        int textYPosition = (int) (verticalCenter + offsetY - spacingTextHeight / 2);

        canvas.save();
        canvas.rotate(rotationAngle, centerX, textYPosition);
        if (textRowsCount != 0) {
            for (int j = 0; j <= textRowsCount; j++) {
                String entryWords = listTextArr.get(j);
                canvas.drawText(entryWords, centerX, textYPosition, paint);
                textYPosition -= (spacingTextHeight * 2);
            }
        } else {
            canvas.drawText(text, centerX, textYPosition, paint);
        }
        canvas.restore();

        paint.reset();
        maskBitmap = blendDarkenWithAlpha(textBitmap, opacity);
        canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(source, 0, 0, null);
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        return outputBitmap;
    }

    /**
     * Fills the part of the canvas on one side of the shared cubic curve and keeps source there:
     * cornerMode 0 below a left-to-right curve, 1 left of a top-to-bottom curve, 2 above a
     * left-to-right curve and 3 right of a top-to-bottom curve; other values draw nothing.
     */
    public static Bitmap applyCurvedCornerFill(Bitmap source, int cornerMode, boolean regenerate, int shadowRadius, int opacity) {
        Bitmap shapeBitmap, outputBitmap;
        Canvas canvas;

        try {
            shapeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            shapeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        } catch (Exception e) {
            return null;
        }

        canvas = new Canvas(shapeBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        if (shadowRadius != 0)
            paint.setShadowLayer(shadowRadius, 0, 0, Color.BLACK);

        if (regenerate) {
            randomizeCurve();
        }

        Path path = new Path();
        path.reset();

        switch (cornerMode) {
            case 0:
                path.moveTo(0, pathStartY);
                path.cubicTo(controlX1, controlY1, controlX2, controlY2, width, pathEndY);
                path.lineTo(width, height);
                path.lineTo(0, height);
                break;
            case 1:
                path.moveTo(pathStartX, 0);
                path.cubicTo(controlX1, controlY1, controlX2, controlY2, pathEndX, height);
                path.lineTo(0, height);
                path.lineTo(0, 0);
                break;
            case 2:
                path.moveTo(0, pathStartY);
                path.cubicTo(controlX1, controlY1, controlX2, controlY2, width, pathEndY);
                path.lineTo(width, 0);
                path.lineTo(0, 0);
                break;
            case 3:
                path.moveTo(pathStartX, 0);
                path.cubicTo(controlX1, controlY1, controlX2, controlY2, pathEndX, height);
                path.lineTo(width, height);
                path.lineTo(width, 0);
                break;
        }

        // close() joins the last corner back to the curve's start, sealing the region.
        path.close();
        canvas.drawPath(path, paint);
        paint.reset();
        maskBitmap = blendDarkenWithAlpha(shapeBitmap, opacity);
        canvas = new Canvas(outputBitmap);
        canvas.drawBitmap(source, 0, 0, null);

        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);

        return outputBitmap;
    }

    // Picks new random end and control points for the shared cubic curve.
    private static void randomizeCurve() {
        // The new points replace the shared ones for every method that draws the curve. nextInt
        // throws for a width or height of 0, so the canvas size must be set first.
        Random random = new Random();
        pathStartY = random.nextInt(height);
        pathStartX = random.nextInt(width);
        pathEndY = random.nextInt(height);
        pathEndX = random.nextInt(width);
        controlY1 = random.nextInt(height);
        controlX1 = random.nextInt(width);
        controlY2 = random.nextInt(height);
        controlX2 = random.nextInt(width);
    }

    /**
     * Builds a closed leaf from quadratic segments, symmetric left to right about (centerX,
     * centerY). It starts and ends at a point 0.06 × size below the centre, its lobes reach 1.15 ×
     * size to each side, and its control points range from 0.25 × size above to 0.66 × size below
     * the centre.
     */
    private static void addLeafPath(Path path, float centerX, float centerY, float size) {
        float tipY = 0.06f * size + centerY;
        path.moveTo(centerX, tipY);
        path.quadTo(centerX - 0.13f * size, tipY, centerX - 0.2f * size, centerY + 0.3f * size);
        path.quadTo(centerX - 0.26f * size, centerY + 0.66f * size, centerX - 0.9f * size, centerY + 0.5f * size);
        path.quadTo(centerX - 1.1f * size, centerY + 0.4f * size, centerX - 1.1f * size, centerY);
        path.quadTo(centerX - 1.1f * size, centerY - 0.04f * size, centerX - 1.15f * size, centerY - 0.05f * size);
        path.quadTo(centerX - 1.17f * size, centerY - 0.1f * size, centerX - 1.15f * size, centerY - 0.15f * size);
        path.quadTo(centerX - 0.6f * size, centerY - 0.25f * size, centerX - 0.2f * size, centerY - 0.15f * size);
        path.quadTo(centerX, centerY - 0.1f * size, 0.2f * size + centerX, centerY - 0.15f * size);
        path.quadTo(0.6f * size + centerX, centerY - 0.25f * size, centerX + 1.15f * size, centerY - 0.15f * size);
        path.quadTo(1.17f * size + centerX, centerY - 0.1f * size, centerX + 1.15f * size, centerY - 0.05f * size);
        path.quadTo(1.1f * size + centerX, centerY - 0.04f * size, 1.1f * size + centerX, centerY);
        path.quadTo(1.1f * size + centerX, centerY + 0.4f * size, centerX + 0.9f * size, centerY + 0.5f * size);
        path.quadTo(centerX + 0.26f * size, centerY + 0.66f * size, 0.2f * size + centerX, centerY + 0.3f * size);
        path.quadTo(centerX + 0.13f * size, tipY, centerX, tipY);
        path.close();
    }

    /**
     * Builds a closed heart from four quadratic segments: from the bottom point 2 × size below the
     * centre, up the left lobe to the dip 1.45 × size above the centre, then down the right lobe
     * back to the bottom point. A negative size turns it upside down.
     */
    private static void addHeartPath(Path path, float centerX, float centerY, float size) {
        path.moveTo(centerX, centerY + 2.0f * size);
        path.quadTo(centerX - 2.2f * size, 1.0f * size + centerY, centerX - 2.0f * size, centerY - 0.8f * size);
        path.quadTo(centerX - 1.6f * size, centerY - 2.5f * size, centerX, centerY - 1.45f * size);
        path.quadTo(1.6f * size + centerX, centerY - 2.5f * size, 2.0f * size + centerX, centerY - 0.8f * size);
        path.quadTo(2.2f * size + centerX, 1.0f * size + centerY, centerX, centerY + 2.0f * size);
        path.close();
    }

    // Rectangle of half height size and half width ratio / 10 * size around the center.
    private static void addRectanglePath(Path path, float centerX, float centerY, float size, int ratio) {
        // ratio 5 and size 100 give a half width of 50 and a half height of 100, so a 100×200
        // rectangle; ratio 10 gives a square.
        float halfWidth = ratio / 10.0f * size;
        float halfHeight = 1.0f * size;
        path.moveTo(centerX - halfWidth, centerY - halfHeight);
        path.lineTo(halfWidth + centerX, centerY - halfHeight);
        path.lineTo(halfWidth + centerX, halfHeight + centerY);
        path.lineTo(centerX - halfWidth, halfHeight + centerY);
        path.close();
    }

    private static void addCornerCutPath(Path path, int index, int halfX, int halfY, int offsetX, int offsetY) {
        // Adds a rectangle covering one side of the split at halfX + offsetX or halfY + offsetY,
        // which callers close: index 1 is the left part, 3 the top, 5 the right and 7 the bottom,
        // and any other index adds nothing.
        switch (index) {
            case 1: {
                path.moveTo(0, 0);
                path.lineTo(halfX + offsetX, 0);
                path.lineTo(halfX + offsetX, height);
                path.lineTo(0, height);
                break;
            }
            case 3: {
                path.moveTo(0, 0);
                path.lineTo(width, 0);
                path.lineTo(width, halfY + offsetY);
                path.lineTo(0, halfY + offsetY);
                break;
            }
            case 5: {
                path.moveTo(halfX + offsetX, 0);
                path.lineTo(halfX + offsetX, height);
                path.lineTo(width, height);
                path.lineTo(width, 0);
                break;
            }
            case 7: {
                path.moveTo(0, halfY + offsetY);
                path.lineTo(width, halfY + offsetY);
                path.lineTo(width, height);
                path.lineTo(0, height);
                break;
            }
        }
    }

    // Straight edge when both control values are 0, otherwise a quadratic curve.
    private static void addCurvedCornerPath(Path path, int cornerMode, int halfX, int halfY, int controlX, int controlY) {
        // Regions: 0 below the top-left to bottom-right diagonal, 1 the left half, 2 above the
        // top-right to bottom-left diagonal, 3 the top half, 4 above the first diagonal, 5 the
        // right half, 6 below the second diagonal, 7 the bottom half. The curve replaces the
        // dividing edge and bends toward the absolute point (controlX, controlY); any other mode
        // adds nothing.
        switch (cornerMode) {
            case 0: {
                path.moveTo(0, 0);
                // Only the pair (0, 0) selects a straight edge, but a control point lying on the
                // dividing line, such as (width / 2, height / 2) here, also gives a straight edge.
                if (controlX == 0 && controlY == 0) {
                    path.lineTo(width, height);
                } else {
                    path.quadTo(controlX, controlY, width, height);
                }
                path.lineTo(0, height);
                break;
            }
            case 1: {
                path.moveTo(0, 0);
                path.lineTo(halfX, 0);
                if (controlX == 0 && controlY == 0) {
                    path.lineTo(halfX, height);
                } else {
                    path.quadTo(controlX, controlY, halfX, height);
                }
                path.lineTo(0, height);
                break;
            }
            case 2: {
                path.moveTo(0, 0);
                path.lineTo(width, 0);
                if (controlX == 0 && controlY == 0) {
                    path.lineTo(0, height);
                } else {
                    path.quadTo(controlX, controlY, 0, height);
                }
                break;
            }
            case 3: {
                path.moveTo(0, 0);
                path.lineTo(width, 0);
                path.lineTo(width, halfY);
                if (controlX == 0 && controlY == 0) {
                    path.lineTo(0, halfY);
                } else {
                    path.quadTo(controlX, controlY, 0, halfY);
                }
                break;
            }
            case 4: {
                path.moveTo(0, 0);
                if (controlX == 0 && controlY == 0) {
                    path.lineTo(width, height);
                } else {
                    path.quadTo(controlX, controlY, width, height);
                }
                path.lineTo(width, 0);
                break;
            }
            case 5: {
                path.moveTo(halfX, 0);
                if (controlX == 0 && controlY == 0) {
                    path.lineTo(halfX, height);
                } else {
                    path.quadTo(controlX, controlY, halfX, height);
                }
                path.lineTo(width, height);
                path.lineTo(width, 0);
                break;
            }
            case 6: {
                path.moveTo(width, 0);
                if (controlX == 0 && controlY == 0) {
                    path.lineTo(0, height);
                } else {
                    path.quadTo(controlX, controlY, 0, height);
                }
                path.lineTo(width, height);
                break;
            }
            case 7: {
                path.moveTo(0, halfY);
                if (controlX == 0 && controlY == 0) {
                    path.lineTo(width, halfY);
                } else {
                    path.quadTo(controlX, controlY, width, halfY);
                }
                path.lineTo(width, height);
                path.lineTo(0, height);
                break;
            }
        }
    }

    // The mode's digits select the lines: 0/1 diagonal down, 1 vertical, 2 diagonal up, 3 horizontal.
    private static void addCrossLinesPath(Path path, int mode, int halfX, int halfY) {
        // Single modes 0, 1, 2 and 3 each add one line, 13 adds both diagonals, 24 the vertical
        // and horizontal cross, 123 both diagonals plus the vertical, 134 both diagonals plus the
        // horizontal, and 1234 all four; any other value leaves the path empty.
        if (mode == 0 || mode == 13 || mode == 123 || mode == 134 || mode == 1234) {
            path.moveTo(0, 0);
            path.lineTo(width, height);
        }
        if (mode == 1 || mode == 24 || mode == 123 || mode == 1234) {
            path.moveTo(halfX, 0);
            path.lineTo(halfX, height);
        }
        if (mode == 2 || mode == 13 || mode == 123 || mode == 134 || mode == 1234) {
            path.moveTo(width, 0);
            path.lineTo(0, height);
        }
        if (mode == 3 || mode == 24 || mode == 134 || mode == 1234) {
            path.moveTo(0, halfY);
            path.lineTo(width, halfY);
        }
    }

}
