/*
 * Turns touch strokes into a symmetric drawing built from a stack of page bitmaps, with undo and
 * redo. The order is: shiftView lays out the symmetric points, startStroke begins one path per
 * point, moveStroke extends the paths, and commitStroke paints them onto the current page.
 * composite rebuilds boardBitmap from the backdrop plus the pages below viewPage. When the last
 * page is used, the oldest page is merged into the backdrop, and that stroke can no longer be
 * undone. The shared field index serves as the loop counter in most of these loops.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

/** Engine that tracks pages of strokes and the symmetric pattern state. */
public class DrawingBoard {
    Bitmap boardBitmap;
    Canvas boardCanvas;
    Bitmap backdropBitmap;
    Canvas backdropCanvas;
    int width;
    int height;
    int backgroundColor;
    Context context;
    int currentPage;
    /**
     * Number of pages currently shown; composite draws pages 0 to viewPage-1 over the backdrop.
     */
    int viewPage;
    /**
     * Set to 1 by undo and redo. The next startStroke then moves currentPage back to viewPage, so
     * the new stroke overwrites the pages that were undone.
     */
    int redoPending;
    int pageCount;
    Bitmap.Config bitmapConfig;
    float offsetX = 0f;
    float offsetY = 0f;
    /**
     * 0 is draw mode and 1 is offset mode, set only through setMode.
     */
    int mode;
    int index;
    /**
     * A value of 2 makes the next shiftView re-anchor the offset; any other value keeps the
     * current offset.
     */
    int offsetState;
    /**
     * The arrays hold 12 slots, but only the first pageCount (10) are filled and used.
     */
    Bitmap[] pages = new Bitmap[12];
    Canvas[] pageCanvases = new Canvas[12];

    public RandomColorSource colorPicker;
    public SymmetryPattern pattern;
    public BrushStyle brushStyle;
    /**
     * One path per symmetric point; the largest count in SymmetryPattern is 18, so 20 slots are
     * enough.
     */
    StrokePath[] strokes = new StrokePath[20];

    public DrawingBoard(Context context, int width, int height) {
        this.currentPage = 0;
        this.viewPage = 0;
        this.redoPending = 0;
        this.pageCount = 10;
        this.mode = 0;
        this.context = context;
        this.width = width;
        this.height = height;
        backgroundColor = Color.WHITE;
        brushStyle = new BrushStyle(context);
        offsetState = 0;
        for (index = 0; index < 20; index++)
            strokes[index] = new StrokePath(context, brushStyle);
        pattern = new SymmetryPattern(width, height);
        bitmapConfig = Bitmap.Config.ARGB_8888;
        boardBitmap = Bitmap.createBitmap(width, height, bitmapConfig);
        boardCanvas = new Canvas(boardBitmap);
        colorPicker = new RandomColorSource();
        mode = 0;
        offsetState = 0;
        for (int i = 0; i < pageCount; i++) {
            pages[i] = Bitmap.createBitmap(width, height, bitmapConfig);
            pageCanvases[i] = new Canvas(pages[i]);
        }

        backdropBitmap = Bitmap.createBitmap(width, height, bitmapConfig);
        backdropCanvas = new Canvas(backdropBitmap);
        reset(Color.WHITE);
    }

    /**
     * While re-anchoring, the offset moves the touch to the board center before layout; the stroke
     * code later subtracts the offset again. For example, with width 1000 and x 300, offsetX is
     * 200, so the layout runs at 500 and the path starts at 300. In effect the symmetry center
     * moves to the first touch point.
     */
    public void shiftView(float x, float y) {
        if (offsetState == 2) {
            offsetX = width / 2 - x;
            offsetY = height / 2 - y;
        }
        pattern.layoutPoints(x + offsetX, y + offsetY);
    }

    public void setModeDraw() {
        setMode(0);
    }

    public void setModeOffset() {
        setMode(1);
    }

    /**
     * Switching mode always clears the offset, so the next anchoring starts from zero.
     */
    void setMode(int value) {
        mode = value;
        offsetX = 0f;
        offsetY = 0f;
        if (mode == 1)
            offsetState = 2;
        else
            offsetState = 0;
    }

    /**
     * Setting offsetState to 0 freezes the offset for the rest of the stroke. In cycling mode (2)
     * the first pick is replaced inside the loop, so each point gets its own color and the picker
     * advances count+1 times.
     */
    public void startStroke() {
        offsetState = 0;
        int current = colorPicker.nextColor();
        for (index = 0; index < pattern.count; index++) {
            if (colorPicker.mode == 2)
                current = colorPicker.nextColor();
            strokes[index].setColor(current);
            strokes[index].beginPath(pattern.xs[index] - offsetX, pattern.ys[index] - offsetY);
        }
        if (redoPending == 1) {
            redoPending = 0;
            currentPage = viewPage;
        }
        // Clears the page the stroke is about to be committed to, which discards any content left
        // there by an undone stroke.
        clearCanvas(pageCanvases[currentPage]);
    }

    public void moveStroke() {
        for (index = 0; index < pattern.count; ++index)
            strokes[index].extendPath(pattern.xs[index] - offsetX, pattern.ys[index] - offsetY);
    }

    /**
     * In offset mode offsetState returns to 2, so the first touch of the next stroke re-anchors
     * the symmetry center.
     */
    public void commitStroke() {
        if (mode == 1)
            offsetState = 2;
        else
            offsetState = 0;
        for (index = 0; index < pattern.count; ++index)
            strokes[index].finishPath(pattern.xs[index] - offsetX, pattern.ys[index] - offsetY, pageCanvases[currentPage]);
        // Trace with pageCount 10: commits 1 to 9 fill pages 0 to 8 and leave currentPage at 9.
        // Commit 10 paints page 9, then rotates the pages. The old page 0 goes into the backdrop
        // and returns cleared at index 9, currentPage stays at 9, and composite shows the nine
        // newest pages.
        if (currentPage < pageCount-1) {
            currentPage++;
        }
        else {// last page: flatten the oldest page into the backdrop and rotate the pages
            backdropCanvas.drawBitmap(pages[0], 0, 0, null);
            clearCanvas(pageCanvases[0]);
            Bitmap oldestPage = pages[0];
            Canvas oldestCanvas = pageCanvases[0];
            // Shifts the Bitmap and Canvas references together, so each canvas still draws into
            // its own bitmap.
            for (int i = 0; i < pageCount - 1; i++) {
                pages[i] = pages[i + 1];
                pageCanvases[i] = pageCanvases[i + 1];
            }
            pages[pageCount-1] = oldestPage;
            pageCanvases[pageCount-1] = oldestCanvas;
        }
        viewPage = currentPage;
        composite();
    }

    /**
     * Clears the board first so hidden pages disappear, then stacks the backdrop and the visible
     * pages in order.
     */
    void composite() {
        clearCanvas(boardCanvas);
        boardCanvas.drawBitmap(backdropBitmap, 0f, 0f, null);
        for (index = 0; index < viewPage; index++) {
            boardCanvas.drawBitmap(pages[index], 0f, 0f, null);
        }
    }

    /**
     * Returns 1 when one more page was hidden and 0 when nothing is left to undo; the page itself
     * is kept for redo.
     */
    public int undo() {
        if (viewPage <= 0)
            return 0;
        redoPending = 1;
        viewPage--;
        composite();
        return 1;
    }

    /**
     * Redo can go back up to currentPage, the number of committed pages still held.
     */
    public int redo() {
        if (viewPage >= currentPage)
            return 0;
        redoPending = 1;
        viewPage++;
        composite();
        return 1;
    }


    /**
     * Only the strokes still in progress add anything here, because finishPath resets each path
     * after painting it onto a page.
     */
    public void draw(Canvas target) {
        target.drawBitmap(boardBitmap, 0f, 0f, null);
        for (index = 0; index < pattern.count; index++)
            strokes[index].draw(target);
    }

    void clearCanvas(Canvas target) {
        target.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    void fillBackground(Canvas target) {
        target.drawColor(backgroundColor);
    }

    void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    /**
     * The background color is set first so that both fills use it. Pages are cleared, the view
     * returns to page 0, the brush goes to normal size, the mode to draw, the shape to 29 (18
     * points) and the color picker to its seeded start.
     */
    public void reset(int color) {
        setBackgroundColor(color);
        for (int i = 0; i < pageCount; i++)
            clearCanvas(pageCanvases[i]);
        fillBackground(backdropCanvas);
        fillBackground(boardCanvas);
        currentPage = 0;
        viewPage = 0;
        brushStyle.applyDefaults();
        setModeDraw();
        pattern.setShape(29);
        colorPicker.resetSeed();
    }
}
