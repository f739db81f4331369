package com.belvotia.neoneffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import unnamed.BitmapEffects;

public class EditorActivity extends AppCompatActivity {
    private static final float TOUCH_THRESHOLD = 4;
    protected Button backButton;
    protected ImageView resultView;
    protected Button justifyButton;
    protected Button controlBtnG;
    protected Button blurButton;
    protected Button controlBtnY;
    protected Button filterButton;
    protected Button controlBtnX;
    protected Button buttonC;
    protected Button buttonO;
    protected Button doneButton;
    protected Button buttonE;
    protected Button buttonH;

    public Bitmap resultBitmap;
    public Bitmap paintBitmap;
    public Bitmap effectBitmap;
    public Bitmap maskBitmap;

    public int amount = 0;
    public int contrastLevel = 0;

    public int mode = 91;

    public int animStep = 0;
    public int animCount = 0;

    public int defaultStrength = 125;
    public int rotation = 0;

    private Paint editPaint;
    public Canvas paintCanvas;
    public Canvas maskCanvas;
    public Boolean applyPending = true;

    public int offsetX = 0;
    public int offsetY = 0;

    public int blurRadius3 = 2;
    public int lastAction = 0;

    public int pixelSize = 5;

    public int intensity = 0;

    public Boolean isSeeking = false;
    public Boolean busy = false;

    public int fontStyle = 0;
    public int brightnessValue = 1;

    public int gridSize = 13;
    public int alphaValue = 255;
    public int previewAmount = 50;
    private Typeface typeface = Typeface.create("sans-serif", Typeface.BOLD);

    public int angle = 0;

    public int colorIndex = 0;

    public int edgeMode = 1;
    public int rangeValue = 150;

    public int imageSize = 250;
    public String text = "";

    /**
     * Drags the current shape by accumulating offsetX and offsetY, then redraws it for the active
     * mode.
     */
    class ScrollListener extends GestureDetector.SimpleOnGestureListener {
        private ScrollListener() {}

        @Override
        public boolean onScroll(MotionEvent e1,MotionEvent e2, float distanceX, float distanceY) {
            // lastAction: 0 moves freely, 1 only vertically, 2 only horizontally
            if (lastAction == 0) {
                // GestureDetector reports distance as previous minus current position, so
                // subtracting moves the offset with the finger. A 10 px drag to the right gives
                // distanceX -10 and offsetX +10. Rounding happens per event, so fractional
                // movement is dropped each time.
                offsetX -= Math.round(distanceX);
                offsetY -= Math.round(distanceY);
            }
            else if (lastAction == 1) {
                offsetY -= Math.round(distanceY);
            }
            else if (lastAction == 2) {
                offsetX -= Math.round(distanceX);
            }
            else {
                // Any other lastAction leaves the scroll unconsumed and redraws nothing.
                return false;
            }

            // Modes without a case, including the default 91, still accumulate offsets but do not
            // redraw.
            switch (mode) {
                case 0:
                    resultView.setImageBitmap(BitmapEffects.createStarShape(offsetX, offsetY,
                            imageSize, defaultStrength, amount, rotation, colorIndex, angle));
                    break;
                case 2:
                    resultView.setImageBitmap(BitmapEffects.createCurvedCornerPath(intensity, offsetX, offsetY));
                    break;
                case 5:
                    resultView.setImageBitmap(BitmapEffects.createSpokes(offsetX,
                            offsetY, defaultStrength, gridSize, edgeMode, blurRadius3));
                    break;
                case 6:
                    resultView.setImageBitmap(BitmapEffects.createTextBitmap(text, offsetX,
                            offsetY, imageSize, typeface,
                            fontStyle, angle, brightnessValue));
                    break;
                case 7:
                    resultView.setImageBitmap(BitmapEffects.createHeartShape(offsetX, offsetY,
                            defaultStrength, imageSize, angle));
                    break;
                case 9:
                    resultView.setImageBitmap(BitmapEffects.createLeafShape(offsetX, offsetY,
                            defaultStrength, imageSize, angle));
                    break;
                case 11:
                    resultView.setImageBitmap(BitmapEffects.createCornerPath(intensity, offsetX, offsetY));
                    break;
                case 12:
                    resultView.setImageBitmap(BitmapEffects.createPatternLines(intensity, offsetX, offsetY,
                            blurRadius3, defaultStrength));
                    break;
                case 13:
                    resultView.setImageBitmap(BitmapEffects.createSkewedBar(offsetX, offsetY, defaultStrength,
                            imageSize, contrastLevel, angle, colorIndex));
                    break;
                case 89:
                    resultView.setImageBitmap(BitmapEffects.createCircleMarker(offsetX, offsetY, imageSize));
                    break;
            }
            return true;
        }
    }

    class AlphaSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // While busy, slider progress is dropped, not queued.
            if (!busy) {
                alphaValue = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (!busy) {
                // busy is set before the task starts, so a second release cannot launch another
                // task while it is still set.
                busy = true;
                (new AlphaApplyTask()).execute();
            }
        }
    }

    class PreviewSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!busy) {
                previewAmount = progress;
                try {
                    // The preview uses only previewAmount and draws at the origin with every other
                    // parameter zero.
                    resultView.setImageBitmap(BitmapEffects.createStarShape(0, 0, previewAmount, 0, 0, 0, 0, 0));
                }
                catch (Exception x) {
                    // Any failure while drawing the preview closes the editor.
                    closeEditor();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (!busy) {
                updateStrokeShadow();
                isSeeking = false;
                // Shows resultBitmap once it exists and otherwise falls back to effectBitmap.
                if (resultBitmap != null) {
                    resultView.setImageBitmap(resultBitmap);
                }
                else {
                    resultView.setImageBitmap(effectBitmap);
                }
            }
        }
    }

    class RangeSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!busy) {
                rangeValue = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (!busy) {
                updateStrokeShadow();
                isSeeking = false;
            }
        }
    }

    class PixelSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!busy) {
                pixelSize = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (!busy) {
                busy = true;
                (new AlphaApplyTask()).execute();
            }
        }
    }

    /**
     * Freehand drawing surface. Strokes are previewed live and are written into paintBitmap only
     * when the finger lifts.
     */
    public class CanvasView extends View {
        private Paint cursorPaint = new Paint();
        private Path myPath = new Path();
        private Path shadowPath = new Path();
        private float pastX;
        private float pastY;
        Context context;

        public CanvasView(Context c) {
            super(c);
            context = c;

            cursorPaint.setAntiAlias(true);
            cursorPaint.setColor(BitmapEffects.fillColor);
            cursorPaint.setStyle(Paint.Style.STROKE);
            cursorPaint.setStrokeJoin(Paint.Join.MITER);
            cursorPaint.setStrokeWidth(4f);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Both views write animCount and animStep as width and height, so they hold the size
            // of whichever view was resized last.
            animCount = w;
            animStep = h;
            try {
                // On OutOfMemoryError the bitmap is retried as RGB_565, which uses 2 bytes per
                // pixel instead of 4 and has no alpha. A 1080x1920 view needs 8,294,400 bytes as
                // ARGB_8888 and 4,147,200 as RGB_565.
                paintBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                paintBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            } catch (Exception e) {
                closeEditor();
            }
            // A new canvas is built on every size change, so strokes drawn into the previous
            // paintBitmap are not carried over.
            paintCanvas = new Canvas(paintBitmap);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(myPath, editPaint);
            canvas.drawPath(shadowPath, cursorPaint);
        }

        private void touchStart(float x, float y) {
            myPath.reset();
            myPath.moveTo(x, y);
            pastX = x;
            pastY = y;
        }

        private void touchMove(float x, float y) {
            float dx = Math.abs(x - pastX);
            float dy = Math.abs(y - pastY);

            // Moves under 4 px on both axes are skipped without updating the last point, so small
            // jitter builds up until it crosses the threshold.
            if (dx >= TOUCH_THRESHOLD || dy >= TOUCH_THRESHOLD) {
                // The previous point is the control point and the midpoint is the end point, which
                // smooths the stroke. The path therefore always trails the finger by half a
                // segment.
                myPath.quadTo(pastX, pastY, (x + pastX) / 2, (y + pastY) / 2);
                pastX = x;
                pastY = y;

                shadowPath.reset();
                // A 30 px ring marks the current finger position. touchUp clears it.
                shadowPath.addCircle(pastX, pastY, 30, Path.Direction.CW);
            }
        }

        private void touchUp() {
            // Closes the trailing half segment left by quadTo, up to the last accepted point.
            myPath.lineTo(pastX, pastY);
            shadowPath.reset();

            // The stroke is committed into the bitmap before the path is reset. Reversing these
            // steps would commit an empty path.
            paintCanvas.drawPath(myPath, editPaint);
            myPath.reset();

            // The stroke is kept even while busy, but no new EffectTask starts for it then.
            if (!busy) {
                busy = true;
                applyPending = false;
                (new EffectTask()).execute();
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    touchStart(x, y);
                    invalidate();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    touchMove(x, y);
                    invalidate();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    touchUp();
                    invalidate();
                    break;
                }
            }
            // Returning true for ACTION_DOWN is what lets this view receive the following MOVE and
            // UP events.
            return true;
        }
    }

    /**
     * Same stroke handling as CanvasView, but strokes are written into maskBitmap.
     */
    public class MaskPaintView extends View {
        private Paint cursorPaint = new Paint();
        private Path myPath = new Path();
        private Path shadowPath = new Path();
        private float pastX;
        private float pastY;
        Context context;

        public MaskPaintView(Context c) {
            super(c);
            context = c;

            cursorPaint.setAntiAlias(true);
            cursorPaint.setColor(BitmapEffects.fillColor);
            cursorPaint.setStyle(Paint.Style.STROKE);
            cursorPaint.setStrokeJoin(Paint.Join.MITER);
            cursorPaint.setStrokeWidth(4f);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            animCount = w;
            animStep = h;
            try {
                maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            } catch (Exception e) {
                closeEditor();
            }
            maskCanvas = new Canvas(maskBitmap);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(myPath, editPaint);
            canvas.drawPath(shadowPath, cursorPaint);
        }

        private void touchStart(float x, float y) {
            myPath.reset();
            myPath.moveTo(x, y);
            pastX = x;
            pastY = y;
        }

        private void touchMove(float x, float y) {
            float dx = Math.abs(x - pastX);
            float dy = Math.abs(y - pastY);
            if (dx >= TOUCH_THRESHOLD || dy >= TOUCH_THRESHOLD) {
                myPath.quadTo(pastX, pastY, (x + pastX) / 2, (y + pastY) / 2);
                pastX = x;
                pastY = y;

                shadowPath.reset();
                shadowPath.addCircle(pastX, pastY, 30, Path.Direction.CW);
            }
        }

        private void touchUp () {
            myPath.lineTo(pastX, pastY);
            shadowPath.reset();

            // Same commit order as CanvasView, but into maskBitmap. applyPending is left unchanged
            // here.
            maskCanvas.drawPath(myPath, editPaint);
            myPath.reset();

            if (!busy) {
                busy = true;
                (new EffectTask()).execute();
            }
        }

        @Override
        public boolean onTouchEvent (MotionEvent event){
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    touchStart(x, y);
                    invalidate();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    touchMove(x, y);
                    invalidate();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    touchUp();
                    invalidate();
                    break;
                }
            }
            return true;
        }
    }

}
