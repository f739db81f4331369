package com.belvotia.neoneffect;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import unnamed.BitmapEffects;

public class EditorActivity extends AppCompatActivity {

    public Bitmap sourceBitmap;
    public Bitmap baseBitmap;
    public Bitmap effectBitmap;
    public Bitmap resultBitmap;
    public Bitmap adjustedBitmap;

    /**
     * Selects the branch in ScaleListener.onScale. 91 has no branch there.
     */
    public int mode = 91;
    // Accumulated pinch amount, clamped per mode in onScale
    public float lastSize = 0.25f;

    public int offsetX = 0;
    public int offsetY = 0;
    public Boolean colorFlag = false;
    public Boolean layerBusy = false;
    public int defaultStrength = 125;
    public int intensity = 0;
    public int gradientOption = 0;
    public Boolean isSeeking = false;
    public Boolean busy = false;
    public int fontStyle = 0;
    public int brightnessValue = 1;
    public int colorBlue = Color.BLUE;
    public int colorRed = Color.RED;
    public int cornerColor = 0;
    public int starSpacing = 0;
    public int alpha = 255;
    public int blur = 25;
    public int contrast = 0;
    public int spacing = 0;
    public int gradientRadius = 0;
    public int rView = 2;
    public int sizeXY = 1;
    public int hueAmount = 13;

    public int classIndex = 0;
    public int radius = 0;
    public int strength = 0;
    public int saturationLevel = 5;
    public int imageSize = 250;
    public Boolean applyFlag = true;
    public String text = "";
    /**
     * Used only when drawing text in pinch mode 6.
     */
    private Typeface typeface =Typeface.create("sans-serif",Typeface.BOLD);
    protected ImageView previewView;
    protected ImageView resultView;
    private Animation fadeAnimation;

    protected ImageButton progressButton;

    protected Button buttonC;
    protected Button buttonO;
    protected Button buttonE;
    protected Button buttonH;
    protected Button buttonM;
    protected Button controlBtnV;
    protected Button controlBtnK;
    protected Button controlBtnI;


    protected Button backButton;

    protected Button filterButton;
    protected Button doneButton;
    protected Button justifyButton;

    /**
     * Stores the alpha seek value while idle and starts a full re-render when the touch is
     * released.
     */
    class AlphaSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // While a task is running, progress changes are dropped. The applied value is the last
            // one seen before the task started, not the thumb's final position.
            if (!busy) {
                alphaSeekValue = i;
            }
            return;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // busy is set here, before execute, so a second release before onPreExecute runs
            // cannot start another task.
            if (!busy) {
                busy = true;
                AlphaApplytASK alphaApplytASK = new AlphaApplytASK();
                Void[] voidArr = new Void[0];
                alphaApplytASK.execute(voidArr);
            }
        }
    }
    /**
     * Rebuilds the saturated base, gradient effect and result from sourceBitmap, and shows a
     * progress indicator while it runs. The bitmaps are written on a background thread and read in
     * onPostExecute.
     */
    class AlphaApplytASK extends AsyncTask<Void, Void, Void> {

        private AlphaApplytASK() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set again in case the task is started from a path that did not set it. Listeners
            // check it to reject overlapping runs.
            busy = true;
            progressButton.setVisibility(View.VISIBLE);
            progressButton.startAnimation(fadeAnimation);
            // applyFlag is cleared before any background work. It is later passed to
            // createJaggedLine in mode 4.
            applyFlag=false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Unlike CachedEffectTask, this task always rebuilds baseBitmap from sourceBitmap.
            // That way a new saturationLevel takes effect even when an earlier base exists.
            baseBitmap = BitmapEffects.adjustSaturation(sourceBitmap,saturationLevel);
            // An OutOfMemoryError is swallowed. effectBitmap and resultBitmap then keep whatever
            // they held before this run, possibly null.
            try {
                effectBitmap = BitmapEffects.applyGradientFill(baseBitmap, classIndex, colorBlue, colorRed, gradientRadius, gradientOption);
                applyEffect();
            } catch (OutOfMemoryError e) {
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A null in any of the three bitmaps closes the editor. This covers a failed
            // saturation step and a run where nothing was ever produced.
            if (baseBitmap == null || effectBitmap == null || resultBitmap == null) {
                closeEditor();
            }
            resultView.setImageBitmap(resultBitmap);
            progressButton.clearAnimation();
            progressButton.setVisibility(View.GONE);
            isSeeking = false;
            // Clearing busy here re-enables all seek listeners. It is the only place this task
            // clears it.
            busy = false;
        }
    }
    /**
     * Same pipeline as AlphaApplytASK, except that an existing baseBitmap is kept and layerBusy is
     * updated first.
     */
    class CachedEffectTask extends AsyncTask<Void, Void, Void> {

        private CachedEffectTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            busy = true;
            progressButton.setVisibility(View.VISIBLE);
            progressButton.startAnimation(fadeAnimation);
            // layerBusy is true only when a gradient radius is set and colorFlag is off.
            if (gradientRadius != 0 && !colorFlag) {
                layerBusy = true;
            } else {
                layerBusy = false;
            }
            applyFlag=false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // An existing baseBitmap is reused, so saturationLevel changes are not picked up by
            // this task. Only AlphaApplytASK rebuilds the base.
            if (baseBitmap == null) {
                baseBitmap = BitmapEffects.adjustSaturation(sourceBitmap,saturationLevel);
            }
            try {
                effectBitmap = BitmapEffects.applyGradientFill(baseBitmap, classIndex, colorBlue, colorRed, gradientRadius,gradientOption);
                applyEffect();
            } catch (OutOfMemoryError e) {
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Same null check as in AlphaApplytASK. Any missing bitmap closes the editor.
            if (baseBitmap == null || effectBitmap == null || resultBitmap == null) {
                closeEditor();
            }
            resultView.setImageBitmap(resultBitmap);
            int currentRadius = gradientRadius;
            progressButton.clearAnimation();
            progressButton.setVisibility(View.GONE);
            isSeeking = false;
            busy = false;
        }
    }
    class SaturationSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            if (!busy) {
                saturationLevel = i;
            }
            return;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (!busy) {
                busy = true;
                // Saturation reuses AlphaApplytASK because that task recomputes the base from
                // sourceBitmap with the current saturationLevel.
                AlphaApplytASK alphaApplytASK = new AlphaApplytASK();
                Void[] voidArr = new Void[0];
                alphaApplytASK.execute(voidArr);
            }
        }
    }
    class StrokeShadowSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            if (!busy) {
                strokeShadowLevel = i;
            }
            return;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // updateStrokeShadow is called directly on the release thread rather than through a
            // task, and busy is not set.
            if (!busy) {
                updateStrokeShadow();
                // isSeeking is cleared here because no task's onPostExecute runs for this control.
                isSeeking = false;
            }
        }
    }
    /**
     * Maps pinch gestures to a size or strength value for the current mode and redraws resultView
     * with the matching shape.
     */
    class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private ScaleListener() {
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return super.onScaleBegin(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Each pinch event shifts the accumulator by the scale change times 1000, so a factor
            // of 1.05 adds 50 and 0.98 subtracts 20. The value persists across gestures and is
            // shared by every mode, so switching modes carries the previous mode's amount over.
            lastSize += (detector.getScaleFactor() - 1.0f) * 1000.0f;
            // Modes 0, 1, 80, 89, 96 and 97 are handled at this level. Modes 4 to 10 and 12 to 15
            // are handled in the nested default switches. Any other mode, including the initial
            // 91, only accumulates lastSize and redraws nothing.
            int i = mode;
            switch (i) {
                case 0:
                    // When the accumulator is out of range it is only clamped and imageSize keeps
                    // its previous value for this event. Every mode follows this pattern with its
                    // own bounds.
                    if (lastSize <= 1.0f || lastSize >= 1500.0f) {
                        if (lastSize <= 1.0f) {
                            lastSize = 1.0f;
                        } else {
                            lastSize = 1500.0f;
                        }
                    } else {
                        imageSize = Math.round(lastSize);
                    }
                    // Any exception while building or showing the shape closes the editor. The
                    // switch still breaks normally afterwards.
                    try {
                        resultView.setImageBitmap(
                                BitmapEffects.createStarShape(offsetX, offsetY, imageSize, defaultStrength, starSpacing, strength,
                                        cornerColor, radius));
                    } catch (Exception exc) {
                        closeEditor();
                    }
                    break;
                case 1:
                    if (lastSize <= 1.0f || lastSize >= 3000.0f) {
                        if (lastSize <= 1.0f) {
                            lastSize = 1.0f;
                        } else {
                            lastSize = 3000.0f;
                        }
                    } else {
                        // For example, lastSize 1250 gives defaultStrength 125. Under the 3000
                        // ceiling it stays below 300.
                        defaultStrength = Math.round(lastSize / 10.0f);
                    }
                    try {
                        resultView.setImageBitmap(
                                BitmapEffects.createCrossLines(defaultStrength, hueAmount, radius));
                    } catch (Exception exc2) {
                        closeEditor();
                    }
                    break;
                default:
                    switch (i) {
                        case 4:
                            if (lastSize <= 1.0f || lastSize >= 900.0f) {
                                if (lastSize <= 1.0f) {
                                    lastSize = 1.0f;
                                } else {
                                    lastSize = 900.0f;
                                }
                            } else {
                                // Dividing by 30 under a 900 ceiling keeps defaultStrength below
                                // 30. For example, 600 gives 20.
                                defaultStrength = Math.round(lastSize / 30.0f);
                            }
                            try {
                                resultView.setImageBitmap(
                                        BitmapEffects.createJaggedLine(defaultStrength,
                                                intensity, contrast, spacing,
                                                applyFlag));
                            } catch (Exception exc3) {
                                closeEditor();
                            }
                            break;
                        case 5:
                            if (lastSize <= 1.0f || lastSize >= 3000.0f) {
                                if (lastSize <= 1.0f) {
                                    lastSize = 1.0f;
                                } else {
                                    lastSize = 3000.0f;
                                }
                            } else {
                                defaultStrength = Math.round(lastSize / 10.0f);
                            }
                            try {
                                resultView.setImageBitmap(
                                        BitmapEffects.createSpokes(offsetX, offsetY, defaultStrength, hueAmount,
                                                sizeXY, rView));
                            } catch (Exception exc4) {
                                closeEditor();
                            }
                            break;
                        case 6:
                            if (lastSize <= 1.0f || lastSize >= 1500.0f) {
                                if (lastSize <= 1.0f) {
                                    lastSize = 1.0f;
                                } else {
                                    lastSize = 1500.0f;
                                }
                            } else {
                                imageSize = Math.round(lastSize);
                            }
                            try {
                                resultView.setImageBitmap(
                                        BitmapEffects.createTextBitmap(text, offsetX, offsetY,
                                                imageSize, typeface, fontStyle,
                                                radius, brightnessValue));
                            } catch (Exception exc5) {
                                closeEditor();
                            }
                            break;
                        case 7:
                            if (lastSize <= 1.0f || lastSize >= 1500.0f) {
                                if (lastSize <= 1.0f) {
                                    lastSize = 1.0f;
                                } else {
                                    lastSize = 1500.0f;
                                }
                            } else {
                                imageSize = Math.round(lastSize);
                            }
                            try {
                                resultView.setImageBitmap(
                                        BitmapEffects.createHeartShape(offsetX, offsetY, defaultStrength, imageSize,
                                                radius));
                            } catch (Exception exc6) {
                                closeEditor();
                            }
                            break;
                        case 8:
                            if (lastSize <= 1.0f || lastSize >= 1500.0f) {
                                if (lastSize <= 1.0f) {
                                    lastSize = 1.0f;
                                } else {
                                    lastSize = 1500.0f;
                                }
                            } else {
                                // This mode divides by ten and adds one, so lastSize 500 gives 51
                                // and the smallest clamped value still gives at least 1.
                                imageSize = Math.round(lastSize / 10.0f) + 1;
                            }
                            try {
                                int i3 = imageSize;
                                resultView.setImageBitmap(
                                        BitmapEffects.createStarShape(0, 0, i3, defaultStrength, 0, 0, 0, 0));
                            } catch (Exception exc7) {
                                closeEditor();
                            }
                            break;
                        case 9:
                            if (lastSize <= 1.0f || lastSize >= 1500.0f) {
                                if (lastSize <= 1.0f) {
                                    lastSize = 1.0f;
                                } else {
                                    lastSize = 1500.0f;
                                }
                            } else {
                                imageSize = Math.round(lastSize);
                            }
                            try {
                                int i4 = imageSize;
                                resultView.setImageBitmap(
                                        BitmapEffects.createLeafShape(offsetX, offsetY, defaultStrength, i4, radius));
                            } catch (Exception exc8) {
                                closeEditor();
                            }
                            break;
                        case 10:
                            if (lastSize <= 1.0f || lastSize >= 500.0f) {
                                if (lastSize <= 1.0f) {
                                    lastSize = 1.0f;
                                } else {
                                    lastSize = 500.0f;
                                }
                            } else {
                                // This mode is inverted: spreading the fingers shrinks the size.
                                // For example, lastSize 100 gives 400 and 499 gives 1.
                                imageSize = 500 - Math.round(lastSize);
                            }
                            try {
                                resultView.setImageBitmap(
                                        BitmapEffects.createCornerRect(offsetX, offsetY, defaultStrength, imageSize,
                                                radius, cornerColor));
                            } catch (Exception exc9) {
                                closeEditor();
                            }
                            break;
                        default:
                            switch (i) {
                                case 12:
                                    // This mode's floor is 100 rather than 1, so once clamped the
                                    // accumulator never drops below the point that gives
                                    // defaultStrength 10.
                                    if (lastSize <= 100.0f || lastSize >= 3000.0f) {
                                        if (lastSize <= 100.0f) {
                                            lastSize = 100.0f;
                                        } else {
                                            lastSize = 3000.0f;
                                        }
                                    } else {
                                        defaultStrength = Math.round(lastSize / 10.0f);
                                    }
                                    try {
                                        resultView.setImageBitmap(
                                                BitmapEffects.createPatternLines(intensity, offsetX, offsetY, rView,
                                                        defaultStrength));
                                    } catch (Exception exc10) {
                                        closeEditor();
                                    }
                                    break;
                                case 13:
                                    if (lastSize <= 1.0f || lastSize >= 1500.0f) {
                                        if (lastSize <= 1.0f) {
                                            lastSize = 1.0f;
                                        } else {
                                            lastSize = 1500.0f;
                                        }
                                    } else {
                                        imageSize = Math.round(lastSize);
                                    }
                                    try {
                                        resultView.setImageBitmap(
                                                BitmapEffects.createSkewedBar(offsetX, offsetY, defaultStrength,
                                                        imageSize, contrast, radius,
                                                        cornerColor));
                                    } catch (Exception exc11) {
                                        closeEditor();
                                    }
                                    break;
                                case 14:
                                    if (lastSize <= 1.0f || lastSize >= 500.0f) {
                                        if (lastSize <= 1.0f) {
                                            lastSize = 1.0f;
                                        } else {
                                            lastSize = 500.0f;
                                        }
                                    } else {
                                        defaultStrength = Math.round(lastSize / 10.0f);
                                    }
                                    try {
                                        resultView.setImageBitmap(
                                                BitmapEffects.createCrossLines(defaultStrength, 0, 0));
                                    } catch (Exception exc12) {
                                        closeEditor();
                                    }
                                    break;
                                case 15:
                                    if (lastSize <= 1.0f || lastSize >= 500.0f) {
                                        if (lastSize <= 1.0f) {
                                            lastSize = 1.0f;
                                        } else {
                                            lastSize = 500.0f;
                                        }
                                    } else {
                                        // This mode rounds first and then uses integer division,
                                        // so 255.6 becomes 256 and then 25. The other modes round
                                        // the quotient instead.
                                        defaultStrength = Math.round(lastSize) / 10;
                                    }
                                    try {
                                        resultView.setImageBitmap(
                                                BitmapEffects.createVerticalLine(defaultStrength, contrast));
                                    } catch (Exception exc13) {
                                        closeEditor();
                                    }
                                    break;
                            }
                    }
                    break;
                case 80:
                    // This mode's floor is 25, so the grid size derived here never falls below 25
                    // once the accumulator has been clamped.
                    if (lastSize <= 25.0f || lastSize >= 1000.0f) {
                        if (lastSize <= 25.0f) {
                            lastSize = 25.0f;
                        } else {
                            lastSize = 1000.0f;
                        }
                    } else {
                        imageSize = Math.round(lastSize);
                    }
                    try {
                        resultView.setImageBitmap(
                                BitmapEffects.createGridBitmap(imageSize));
                    } catch (Exception exc14) {
                        closeEditor();
                    }
                    break;
                case 89:
                    if (lastSize <= 1.0f || lastSize >= 1500.0f) {
                        if (lastSize <= 1.0f) {
                            lastSize = 1.0f;
                        } else {
                            lastSize = 1500.0f;
                        }
                    } else {
                        imageSize = Math.round(lastSize);
                    }
                    try {
                        resultView.setImageBitmap(
                                BitmapEffects.createCircleMarker(offsetX, offsetY, imageSize));
                    } catch (Exception exc15) {
                        closeEditor();
                    }
                    break;
                case 96:
                    if (lastSize <= 1.0f || lastSize >= 999.0f) {
                        if (lastSize <= 1.0f) {
                            lastSize = 1.0f;
                        } else {
                            lastSize = 999.0f;
                        }
                    } else {
                        imageSize = Math.round(lastSize);
                    }
                    try {
                        resultView
                                .setImageBitmap(BitmapEffects.createDirectionMarker(imageSize, intensity));
                    } catch (Exception exc16) {
                        closeEditor();
                    }
                    break;
                case 97:
                    if (lastSize <= 1.0f || lastSize >= 499.0f) {
                        if (lastSize <= 1.0f) {
                            lastSize = 1.0f;
                        } else {
                            lastSize = 499.0f;
                        }
                    } else {
                        imageSize = Math.round(lastSize);
                    }
                    try {
                        resultView
                                .setImageBitmap(BitmapEffects.createDoubleMarker(imageSize, intensity));
                    } catch (Exception exc17) {
                        closeEditor();
                    }
                    break;
            }
            // The gesture is always reported as consumed, so the detector keeps a running scale
            // for the next event.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }
    }
    /**
     * Builds the preview from sourceBitmap. It applies brightness with blur, then desaturation
     * with alpha, and shows the result in previewView rather than resultView.
     */
    class PreviewTask extends AsyncTask<Void, Void, Void> {

        private PreviewTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            busy = true;
            progressButton.setVisibility(View.VISIBLE);
            progressButton.startAnimation(fadeAnimation);
            applyFlag=false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            adjustedBitmap = BitmapEffects.adjustBrightness(sourceBitmap, blur);
            // Order matters: desaturation works on the brightness-adjusted bitmap, not on the
            // source.
            adjustedBitmap = BitmapEffects.desaturateWithAlpha(adjustedBitmap, alpha);
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // A null preview closes the editor.
            if (adjustedBitmap == null) {
                closeEditor();
            }
            previewView.setImageBitmap(adjustedBitmap);
            progressButton.clearAnimation();
            progressButton.setVisibility(View.GONE);
            isSeeking = false;
            busy = false;
        }
    }
}
