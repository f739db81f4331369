/*
 * Loads a picture from the starting intent and lets the user lay a coloured, glowing shape, text,
 * pattern or painted layer over it, then save the composite as a JPEG. onCreate binds seven tool
 * panels and starts LoadImageTask, which scales sourceBitmap and enables the tool buttons.
 * Controls write shared fields such as mode, offsets, sizes and colours. While a slider or gesture
 * moves they draw a cheap preview into resultView, and on release they start EffectTask,
 * AlphaApplyTask, CachedEffectTask or PreviewTask. busy and isSeeking act as one main-thread lock:
 * handlers return while either is set, and each task's onPostExecute clears both. Saving writes
 * adjustedBitmap plus resultBitmap, opens ShareActivity and finishes.
 */
package com.belvotia.neoneffect;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import unnamed.BitmapEffects;
import unnamed.ColorMode;
import unnamed.ColorPickerDialog;
import unnamed.DialogButtonListener;
import unnamed.IntValueListener;
import unnamed.PopupDialog;
import unnamed.ValueFormat;

public class EditorActivity extends AppCompatActivity {

    protected Button controlButton1;
    protected Button controlButton2;
    protected Button controlButton3;
    protected Button controlButton4;
    protected Button controlButton5;
    protected Button controlButton6;
    protected Button controlButton7;
    protected Button controlButton8;
    protected Button controlButton9;
    protected Button controlButton10;
    protected Button controlButton11;
    protected Button controlButton12;
    protected Button controlButton13;
    protected Button controlButton14;
    protected Button controlButton15;
    protected Button controlButton16;
    protected Button controlButton17;
    protected Button controlButton18;
    protected Button controlButton19;
    protected Button controlButton20;
    protected Button controlButton21;
    protected Button controlButton22;
    protected Button controlButton23;
    protected Button controlButton24;
    protected Button controlButton25;
    protected Button controlButton26;
    protected HorizontalScrollView filterScroll;
    protected HorizontalScrollView presetScroll;
    protected ImageButton effectButton1;
    protected ImageButton filterButton;
    protected ImageButton effectButton3;
    protected ImageButton effectButton4;
    protected ImageButton effectButton5;
    protected ImageButton effectButton6;
    protected ImageButton effectButton7;
    protected ImageButton effectButton8;
    protected ImageButton effectButton9;
    protected ImageButton effectButton10;
    protected ImageButton effectButton11;
    protected ImageButton effectButton12;
    protected ImageButton effectButton13;
    protected ImageButton effectButton14;
    protected ImageButton effectButton15;
    protected ImageButton effectButton16;
    protected ImageButton effectButton17;
    protected ImageButton effectButton18;
    protected ImageButton effectButton19;
    protected ImageButton effectButton20;
    protected ImageButton effectButton21;
    protected ImageButton effectButton22;
    protected ImageButton effectButton23;
    protected Button controlButton27;
    protected Button controlButton28;
    protected Button controlButton29;
    protected Button controlButton30;
    protected Button controlButton31;
    protected Button controlButton32;
    /**
     * Saturation-adjusted copy of sourceBitmap and the input to applyGradientFill. EffectTask,
     * CachedEffectTask and the brush and eraser buttons build it only when it is null.
     * AlphaApplyTask rebuilds it on every run, so a new saturation reaches the picture only
     * through that task.
     */
    public Bitmap baseBitmap;
    /**
     * Background picture shown in previewView. LoadImageTask sets it to sourceBitmap itself and
     * PreviewTask replaces it with the brightness and desaturation result. Mode 95 passes it to
     * applyGradientComposite, and saving combines it beneath resultBitmap.
     */
    public Bitmap adjustedBitmap;
    /**
     * The loaded picture after scaleToFit with maxImageSize. Nothing here draws into it;
     * baseBitmap, adjustedBitmap and the masks of modes 92 and 93 are all derived from it.
     */
    public Bitmap sourceBitmap;
    public Bitmap originalBitmap;
    /**
     * baseBitmap coloured by applyGradientFill with the current colours, gradientType,
     * gradientRotation and overlayMode; it is the input to every applyEffect case. EffectTask
     * reuses it while it is non-null. A handler that changes colours must therefore either set it
     * to null or run CachedEffectTask or AlphaApplyTask, which recolour on every run.
     */
    public Bitmap filteredBitmap;
    /**
     * Output of applyEffect, shown in resultView at the end of each task. The save button does
     * nothing while it is null, and any render task that finishes with it null closes the editor.
     */
    public Bitmap resultBitmap;
    /**
     * Eraser drawing surface sized to MaskPaintView, null until that view is first laid out. While
     * it is non-null EffectTask passes it to BitmapEffects.setScaledOverlay before rendering, and
     * in eraser mode EffectTask replaces it with a blank bitmap after each render. It is separate
     * from the static BitmapEffects.maskBitmap used by the layer menu actions.
     */
    public Bitmap maskBitmap;
    MaskPaintView maskPaintView;
    /**
     * Canvas over maskBitmap. Every place that replaces maskBitmap also makes a new canvas, so
     * eraser strokes always land in the current bitmap.
     */
    public Canvas maskCanvas;
    CanvasView canvasView;
    protected Button controlButton33;
    protected ImageButton effectButton24;
    protected ImageButton effectButton25;
    protected ImageButton effectButton26;
    protected ImageButton effectButton27;
    protected ImageButton effectButton28;
    protected ImageButton effectButton29;
    protected ImageButton effectButton30;
    protected ImageButton effectButton31;
    protected ImageButton effectButton32;
    protected ImageButton effectButton33;
    protected ImageButton effectButton34;
    protected ImageButton effectButton35;
    protected ImageButton effectButton36;
    protected ImageButton effectButton37;
    protected ImageButton effectButton38;
    protected ImageButton effectButton39;
    protected ImageButton effectButton40;
    protected ImageButton effectButton41;
    protected ImageButton effectButton42;
    protected View panelView1;
    protected View panelView2;
    protected View panelView3;
    protected View panelView4;
    protected View panelView5;
    protected View panelView6;
    protected ImageButton effectButton43;
    protected ImageButton effectButton44;
    protected ImageButton effectButton45;
    protected ImageButton effectButton46;
    protected ImageButton effectButton47;
    protected ImageButton effectButton48;
    protected ImageButton effectButton49;
    protected ImageButton effectButton50;
    protected ImageButton effectButton51;
    protected ImageButton effectButton52;
    protected ImageButton effectButton53;
    protected ImageButton effectButton54;
    protected ImageButton effectButton55;
    protected ImageButton effectButton56;
    protected ImageButton effectButton57;
    protected ImageButton effectButton58;
    protected ImageButton effectButton59;
    protected ImageButton effectButton60;
    protected ImageButton effectButton61;
    protected ImageButton effectButton62;
    protected ImageButton effectButton63;
    protected ImageButton effectButton64;
    protected ImageButton effectButton65;
    protected ImageButton effectButton66;
    protected ImageButton effectButton67;
    protected ImageButton effectButton68;
    protected Button controlButton34;
    protected ScrollView contentScroll;
    protected SeekBar adjustSeekBar1;
    protected SeekBar adjustSeekBar2;
    protected SeekBar adjustSeekBar3;
    protected SeekBar cornersSeekBar;
    protected SeekBar adjustSeekBar4;
    protected SeekBar adjustSeekBar5;
    protected SeekBar fractLengthSeekBar;
    protected SeekBar fractureSeekBar;
    protected SeekBar adjustSeekBar6;
    protected SeekBar intervalSeekBar;
    protected SeekBar linesSeekBar;
    protected SeekBar maskRotationSeekBar;
    protected SeekBar maskStrokeSeekBar;
    protected SeekBar partNumberSeekBar;
    protected SeekBar adjustSeekBar7;
    protected SeekBar starSizeSeekBar;
    protected SeekBar adjustSeekBar8;
    protected SeekBar adjustSeekBar9;
    protected SeekBar adjustSeekBar10;
    protected View panelView7;
    protected LayoutInflater layoutInflater;
    protected ImageView previewImage;
    protected ImageView overlayImage;
    protected LinearLayout panelContainer;
    protected LinearLayout toolLayout1;
    protected LinearLayout toolLayout2;
    protected LinearLayout toolLayout3;
    protected LinearLayout toolLayout4;
    protected LinearLayout toolLayout5;
    protected LinearLayout toolLayout6;
    protected LinearLayout toolLayout7;
    protected LinearLayout toolLayout8;
    protected LinearLayout toolLayout9;
    protected LinearLayout toolLayout10;
    protected LinearLayout toolLayout11;
    public Canvas canvas;
    protected ImageButton selectedToolButton;
    protected Button generateButton;
    protected TextView valueText1;
    protected TextView valueText2;
    protected TextView cornersLabel;
    protected TextView fractLengthLabel;
    protected TextView fractureLabel;
    protected TextView intervalLabel;
    protected TextView linesLabel;
    protected TextView valueText3;
    protected TextView maskRotationLabel;
    protected TextView maskStrokeLabel;
    protected TextView partNumberLabel;
    protected TextView valueText4;
    protected TextView starSizeLabel;
    protected TextView valueText5;
    public Uri imageUri;
    public ProgressDialog progressDialog;
    private Animation rotateAnimation;
    private GestureDetector gestureDetector;
    private Paint editPaint;
    private ScaleGestureDetector scaleDetector;
    protected Button controlButton35;
    private SharedPreferences preferences;
    private ImageView filterPanel11;
    private ImageView filterPanel2;
    private ImageView filterPanel3;
    private ImageView filterPanel4;
    private ImageView filterPanel7;
    private ImageView extraLockIcon;
    private ImageView lockPresetEQ;
    private ImageView lockPresetWave;
    private ImageView lockPresetRain;
    private ImageView lockPresetZ;
    protected Button fontButton;
    protected Button controlButton36;
    protected Button controlButton37;
    protected Button controlButton38;
    protected Button controlButton39;
    protected Button controlButton40;
    protected Button controlButton41;
    protected Button controlButton42;
    protected Button controlButton43;
    protected Button controlButton44;
    protected Button rotateMaskButton;
    protected Button controlButton45;
    protected Button controlButton46;
    protected Button controlButton47;
    protected Button controlButton48;
    protected Button controlButton49;
    protected Button controlButton50;
    protected Button controlButton51;
    protected Button controlButton52;
    protected Button controlButton53;
    protected Button controlButton54;
    /**
     * Selects the applyEffect branch and which preview the slider and gesture listeners draw. Mask
     * panel presets set 0 to 15, filter handlers set 80 to 98 and the brush button sets 101. Modes
     * without an applyEffect case, such as 98, leave resultBitmap as it was. Starts at 91, the
     * same mode the filter panel button switches to.
     */
    public int mode = 91;
    /**
     * Size of whichever drawing view was resized last, written by the onSizeChanged of CanvasView
     * and MaskPaintView. EffectTask uses it to allocate fresh paint and mask bitmaps, so those
     * match the on-screen view rather than the picture's pixel size.
     */
    public int viewHeight = 0;
    public int viewWidth = 0;
    /**
     * True until a brush stroke has been committed. In mode 101 applyEffect draws the app name
     * while it is true and the painted layer otherwise. CanvasView.touchUp sets it false just
     * before rendering, and the clear button sets it back outside eraser mode.
     */
    public Boolean brushEmpty = true;
    public int animDuration = 1500;
    public Boolean faceDetection = false;
    /**
     * True only while the eraser panel is open; the filter, mask, text, effects, colour and brush
     * buttons set it false. It forces a 1 px stroke shadow in updateStrokeShadow and picks the
     * eraser branch of the clear button. It also makes EffectTask allocate a new maskBitmap after
     * each render.
     */
    public Boolean overlayEnabled = false;
    /**
     * Pinch accumulator for ScaleListener. Each scale event adds (factor − 1) × 1000, and the
     * current mode then derives shapeSize or lineWidth from it. Presets reseed it to match the
     * size they set; otherwise the first pinch after a preset would jump back to a stale size.
     */
    public float lastSize = 0.25f;
    /**
     * Shape offsets in pixels from the centred position, accumulated by ScrollListener and passed
     * to the shape renderers. Nonzero values make onTouchEvent show the centre menu item. The
     * centre action and most presets set both back to 0.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    /**
     * Decide whether drags and pinches reach the detectors. EffectTask.onPostExecute sets both per
     * mode and clears both in brush mode. The move menu action clears canTouchMove in state 3, and
     * the two gesture indicator buttons mirror these values after each render.
     */
    public Boolean canTouchMove = false;
    public Boolean canTouchResize = false;
    public String savedFileName = "";
    /**
     * When true, every EffectTask clears layerBusy, CachedEffectTask leaves layerBusy false, and
     * the layer action may add layers past index 2.
     */
    public Boolean colorFlag = false;
    /**
     * While true, onActivityResult skips the superclass call.
     */
    public Boolean gridFlag = false;
    /**
     * Number of layers frozen through the layer menu action; the toast shows it plus one. Adding
     * stops at 2 unless colorFlag is set, so three layers is the usual limit, and the restore
     * action sets it back to 0.
     */
    public int layerIndex = 0;
    /**
     * While true, the layer and restore menu actions do nothing. It is set by the locked presets,
     * the mode 89 and 94 filters, fonts 32 to 36, the gradient type buttons, and by
     * CachedEffectTask whenever a gradient is active. Most other presets and fonts clear it.
     */
    public Boolean layerBusy = false;
    public int lineWidth = 125;
    /**
     * Whether menu item 0, the centre action, is visible. onTouchEvent sets it when a gesture ends
     * off-centre, and EffectTask clears it once both offsets are back at 0. Each change is
     * followed by invalidateOptionsMenu so the menu is rebuilt.
     */
    public Boolean centerItemVisible = false;
    /**
     * Move restriction cycled by the move menu action: 0 free, 1 vertical only, 2 horizontal only,
     * 3 locked. ScrollListener reads it on every scroll, and onCreateOptionsMenu picks the
     * matching icon.
     */
    public int moveState = 0;
    /**
     * Persisted as promo_step. The rate dialog appears only while it is 0, and showing it moves it
     * to 1, so across sessions the dialog appears after at most one successful save.
     */
    public int promoStep = 0;
    public int itemCount = 0;
    /**
     * Sub-preset of mode 0: 0 from the ring button through resetEffects, 1 triangle, 2 square, 3
     * star, 4 polygon. Together with mode it decides which controls EffectTask shows and which
     * pair of angles the rotate button toggles.
     */
    public int presetShape = 0;
    /**
     * Per-mode layout index stepped by the rotate buttons. Its range depends on mode, for example
     * 0–7 in mode 2, the odd values 1–7 in mode 11, 1–4 in mode 95 and 1–6 in mode 15.
     */
    public int variant = 0;
    public int stepCount = 0;
    /**
     * Set when any slider drag starts. It is cleared by the task that the release starts, or
     * directly by the brush glow and brush width sliders, which start none. While it is set,
     * button handlers and gestures are ignored.
     */
    public Boolean isSeeking = false;
    /**
     * Main-thread lock for renders. Handlers check it and usually set it before changing state. As
     * a result, SeekBar.setProgress calls made during a preset reach listeners whose !busy guard
     * then skips them. Each task's onPostExecute and the dialogs' cancel paths clear it.
     */
    public Boolean busy = false;
    public int outlineWidth = 0;
    public int alignment = 1;
    /**
     * Alpha from the transparency slider, 0 to 255, passed to every applyEffect case.
     */
    public int alphaValue = 255;
    /**
     * Brush and eraser stroke width, applied to editPaint by updateStrokeShadow when the brush
     * slider is released.
     */
    public int brushWidth = 50;
    public int firstColor = Color.BLUE;
    public int secondColor = Color.RED;
    public int cornerRadius = 0;
    /**
     * Polygon corner count for mode 0. The corners slider stores 0 or progress + 2, and the
     * presets set 3, 4, 5 or 6 directly.
     */
    public int cornerCount = 0;
    public int discolor = 255;
    /**
     * Brightness passed to adjustBrightness by PreviewTask. Values above 30 also switch
     * BitmapEffects.fillColor from white to black.
     */
    public int exposure = 25;
    /**
     * Shared length value whose scale depends on mode: 2 × progress + 1 in mode 13, a bucket of 1
     * to 3 in mode 15, and progress + 10 elsewhere.
     */
    public int fractLength = 0;
    public int fractureCount = 0;
    /**
     * Glow radius shared by both glow sliders, passed to most applyEffect cases and to the stroke
     * shadow. It is 150 by default; 0 makes updateStrokeShadow use a 1 px shadow instead.
     */
    public int glowRadius = 150;
    public int blurLevel = 0;
    public Boolean invertFlag = false;
    public int lineCount = 1;
    /**
     * Line layout code for modes 1 and 5, changed by the lines slider and the rotate button. The
     * codes are compared as whole numbers, and the rotate button leaves any code it does not list
     * unchanged.
     */
    public int linePattern = 13;
    public int patternType = 0;
    public int partCount = 50;
    public int innerRadius = 0;
    /**
     * Saturation for adjustSaturation. Only AlphaApplyTask rebuilds baseBitmap, so a change
     * applies only through the saturation slider's release.
     */
    public int saturation = 5;
    /**
     * Main size of the current shape or filter, set by presets and by pinches through lastSize.
     */
    public int shapeSize = 250;
    /**
     * Passed to the renderers of modes 3 and 4. The wave, Z and generate buttons and the mode 3
     * and 4 rotate steps set it. A touch down, a fracture or length drag, and the start of
     * AlphaApplyTask, CachedEffectTask and PreviewTask clear it.
     */
    public Boolean regenerate = true;
    /**
     * Text drawn in mode 6. showTextDialog stores only non-empty input, and the text button treats
     * null, empty and a single space as no text.
     */
    public String text = "";
    /**
     * Typeface for mode 6, replaced by each font button.
     */
    private Typeface typeface = Typeface.create("sans-serif", Typeface.BOLD);
    /**
     * Set once the face detection notice has been shown in mode 9, after a gesture or a rotation
     * drag ends. It is also passed to the leaf shape renderers.
     */
    public Boolean faceWarningShown = false;
    /**
     * Toggle for the rotate button's two-angle steps in modes 0 and 13. The triangle, square,
     * polygon and rectangle presets reset it, so the first press after them always gives the first
     * angle.
     */
    public Boolean rotationToggled = false;
    /**
     * Mode and sub-preset that EffectTask last laid out controls for. 999 matches no real mode, so
     * the first render always builds the controls.
     */
    public int lastMode = 999;
    public int lastSubMode = 999;

    // ===== Picture, bitmaps and drawing helpers =====
    protected ImageView resultView;
    /**
     * Created once in onCreate. Every panel button removes both views from contentLayout, and the
     * brush or eraser button adds one back.
     */
    CanvasView brushView;
    MaskPaintView eraserView;

    /**
     * Inflated once in onCreate and swapped into panelContainer by showPanel.
     */
    protected View textPanel, maskPanel, filterPanel, effectsPanel, colorPanel, savePanel, brushPanel;

    // ===== Primary Action Buttons =====
    protected ImageButton textButton, maskButton, colorButton, effectButton, saveButton;
    protected ImageButton brushButton, eraserButton;

    // ===== Text Panel =====
    protected Button editTextButton;
    protected SeekBar textStrokeSeekBar, textRotationSeekBar, alignSeekBar;
    protected TextView textRotationLabel, alignLabel;
    protected Button fontButton2, fontButton3, fontButton4, fontButton5, fontButton6, fontButton7, fontButton8, fontButton9;
    protected Button fontButton14, fontButton15, fontButton16, fontButton17, fontButton18, fontButton19, fontButton20;
    protected Button fontButton21, fontButton22, fontButton23, fontButton24, fontButton25, fontButton26, fontButton27;
    protected Button fontButton28, fontButton29, fontButton30, fontButton31, fontButton32, fontButton33, fontButton34;
    protected Button fontButton35, fontButton36, fontButtonX2;
    protected Button fontButton1, fontButton10, fontButton11, fontButton12, fontButton13, invertTextButton, rotateTextButton;

    // ===== Mask Panel =====
    protected HorizontalScrollView maskScroll;
    protected ImageButton presetRingButton, presetTriButton, presetSquareButton, presetPolyButton, presetStarButton;
    protected ImageButton presetFrameButton, presetGlassesButton, presetHeartButton, presetZebraButton, presetRectButton;
    protected ImageButton presetWebButton, presetRainButton, presetHalfButton, presetLevelButton, presetEqButton;
    protected ImageButton presetLineButton, presetWaveButton, presetZButton, presetParticleButton;

    // ===== Filter Panel =====
    protected ImageButton filterButton1, filterButton2, filterButton3, filterButton4, filterButton5;
    protected ImageButton filterButton6, filterButton7, filterButton8, filterButton9, filterButton11;
    protected LinearLayout filterLayout1, filterLayout2, filterLayout3, filterLayout4, filterLayout5;
    protected LinearLayout filterLayout6, filterLayout7, filterLayout8, filterLayout9, filterLayout11;

    // ===== Effects Panel =====
    protected SeekBar saturationSeekBar, transparencySeekBar, glowSeekBar, exposureSeekBar, discolorSeekBar;
    protected Button modeButton, restoreBgButton;

    // ===== Color Panel =====
    protected ImageButton colorSwatch1, colorSwatch2, colorSwatch3, colorSwatch4, colorSwatch5, colorSwatch6;
    protected ImageButton colorSwatch11, colorSwatch12, colorSwatch13, colorSwatch14, colorSwatch15, colorSwatch16;
    protected ImageButton gradientButton1, gradientButton2, gradientButton3, gradientButton4, gradientButton5;
    protected ImageButton gradientButton6, gradientButton7, gradientButton8, gradientButton9;
    protected ImageButton gradientTypeButton1, gradientTypeButton2, gradientTypeButton3;
    protected Button selectColorButton, selectColor2Button, randomColorButton, randomGradientButton, rotateColorButton, swapColorsButton, removeGradientButton;

    // ===== Save Panel =====
    protected TextView savingLabel;
    protected ImageButton savingIcon;
    protected Button shareButton;

    // ===== Brush Panel =====
    protected Button clearButton;
    protected SeekBar brushSeekBar, brushGlowSeekBar;
    protected TextView brushGlowLabel, maskLabel;
    protected LinearLayout maskLayout;
    protected ImageButton maskButton1, maskButton2, maskButton3;
    protected Button removeMaskButton;

    // ===== Lock icons of locked presets and filters =====
    private ImageView lockFilter11;
    private ImageView lockFilter2;
    private ImageView lockFilter3;
    private ImageView lockFilter4;
    private ImageView lockFilter7;
    /**
     * Lock icon of the item that last opened the ad dialog; the ad listener's b callback hides it.
     */
    private ImageView currentLock;
    private ImageView lockPresetParticle;
    protected Button opacityButton;
    protected Button backButton;
    protected Button resetButton;
    protected Button hideButton;
    protected Button neonButton;
    protected Button blurButton;
    protected Button justifyButton;
    /**
     * Current interstitial object; a new one is created each time an ad is requested.
     */
    private com.facebook.ads.InterstitialAd adView;
/**
 * Brush surface sized to CanvasView. touchUp draws strokes into it through paintCanvas, and mode
 * 101 passes it to applyBackgroundLayer. EffectTask replaces it with a blank one after each brush
 * render.
 */
public Bitmap paintBitmap;
protected ImageButton gestureMoveButton;
protected ImageButton gestureResizeButton;
protected Button controlButton;
protected SeekBar cornerRadiusSeekBar;
protected ImageView previewView;
public Canvas paintCanvas;
protected TextView cornerRadiusLabel;
protected Button invertFilterButton;
protected Button invertMaskButton;
protected Button rotateFilterButton;
/**
 * Longest picture side in pixels, chosen in LoadImageTask from the resolution setting; 1500
 * matches the default setting 2.
 */
public int maxImageSize = 1500;
public int resolutionIndex = 0;
/**
 * Gradient direction step 0 to 7. The rotate colour button wraps it, and the gradient presets
 * reset it to 0.
 */
public int gradientRotation = 0;
/**
 * 0 means a single solid colour. The gradient type buttons set 1, 2 or 3, and the actions that
 * need a second colour switch 0 to 2.
 */
public int gradientType = 0;
/**
 * Passed to applyGradientFill; the mode button toggles it between 0 and 1.
 */
public int overlayMode = 0;
/**
 * Rotation in degrees for shapes and text, set by the rotation sliders, the rotate buttons and
 * presets.
 */
public int angle = 0;
    protected ImageButton progressButton;
    /**
     * Minimum finger travel, in pixels on either axis, before a drawing view adds a path segment.
     */
    private static final float TOUCH_THRESHOLD = 4;
    protected Button controlBtnG;
    protected Button controlBtnY;
    protected Button controlBtnX;
    /**
     * Spacing for modes 5 and 12, set by the interval slider and by the zebra and EQ presets.
     */
    public int interval = 2;

    /**
     * Binds the lock icons of the five lockable presets. Each of those presets checks its icon
     * first and, while the icon is visible, opens showWatchAdDialog instead of applying itself.
     */
    private void bindPresetLocks(View root) {
        lockPresetParticle = root.findViewById(R.id.iv_locked_ib_presetParticle);
        lockPresetEQ = root.findViewById(R.id.iv_locked_ib_presetEQ);
        lockPresetWave = root.findViewById(R.id.iv_locked_ib_presetWave);
        lockPresetRain = root.findViewById(R.id.iv_locked_ib_presetRain);
        lockPresetZ = root.findViewById(R.id.iv_locked_ib_presetZ);
    }

    /**
     * Binds the lock icons of the five lockable filters. filterButton2, 3, 4, 7 and 11 check them
     * the same way the presets do.
     */
    private void bindFilterLocks(View root) {
        lockFilter11 = root.findViewById(R.id.iv_locked_filter11);
        lockFilter2 = root.findViewById(R.id.iv_locked_filter2);
        lockFilter3 = root.findViewById(R.id.iv_locked_filter3);
        lockFilter4 = root.findViewById(R.id.iv_locked_filter4);
        lockFilter7 = root.findViewById(R.id.iv_locked_filter7);
    }
    
    /**
     * Opens this app's store page through ACTION_VIEW; the URI is built from getPackageName, so it
     * follows the application id. When no activity can handle the intent, a toast is shown instead
     * of letting the exception escape.
     */
    public void openPlayStore() {
        Uri marketUri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }    

    /**
     * A null active network counts as offline; a network that is still connecting counts as
     * available.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
    
    /**
     * Activity-level handler for move and resize gestures over the picture. While either is
     * allowed and nothing is rendering or sliding, a finger down clears regenerate. A finger up
     * shows the centre item if the shape is off-centre, shows the mode 9 notice once, and starts
     * the full EffectTask render. Every event is also fed to both detectors, whose callbacks only
     * draw previews, and the method always returns true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canTouchMove || canTouchResize) {
            if (!busy && !isSeeking) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Pressing down turns regenerate off. The renderers for modes 3 and 4 read it.
                    regenerate = false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Both the offsets and the visibility flag are tested, so the menu is rebuilt
                    // only when the item first needs to appear.
                    if (!centerItemVisible && (offsetX != 0 || offsetY != 0)) {
                        centerItemVisible = true;
                        invalidateOptionsMenu();
                    }
                    if (mode == 9 && !faceWarningShown) {
                        faceWarningShown = true;
                        Toast.makeText(getApplicationContext(), getString(R.string.face_detection_disabled), Toast.LENGTH_SHORT).show();
                    }
                    new EffectTask().execute();
                }
                gestureDetector.onTouchEvent(event);
                scaleDetector.onTouchEvent(event);
            }
        }
        return true;
    }

    /**
     * Shows the rate dialog only when promoStep is 0, then increments it. promoStep is written to
     * preferences on every call, so the dialog does not return in a later session. preferences is
     * assigned in LoadImageTask, which must have run first.
     */
    private void showRateDialog() {
        SharedPreferences.Editor editor = preferences.edit();
        if (promoStep == 0) {
            PopupDialog dialog = new PopupDialog(EditorActivity.this);
            dialog.setHeading("Rate us ?");
            dialog.setMessage("Love Neon Effect Editor? Rate us 5 star!");
            dialog.setIcon(R.drawable.pdlg_icon_close);
            dialog.setCloseListener(new DialogButtonListener() {
                @Override
                public void onClick() {
                    dialog.dismiss();
                }
            });
            dialog.addButton("RATE", R.color.pdlg_color_white, R.color.pdlg_color_green, new DialogButtonListener() {
                @Override
                public void onClick() {
                    dialog.dismiss();
                    if (isNetworkAvailable()) {
                        openPlayStore();
                    } else {
                        Toast.makeText(EditorActivity.this, "No Internet Connection..", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            dialog.addButton("NOT NOW", R.color.pdlg_color_white, R.color.pdlg_color_red, new DialogButtonListener() {
                @Override
                public void onClick() {
                    dialog.dismiss();
                }
            });
            dialog.show();
            // Incremented as soon as the dialog is shown, whichever button is later pressed.
            promoStep++;
        }
        editor.putInt("promo_step", promoStep);
        editor.apply();
    }

    /**
     * Runs the renderer for the current mode on filteredBitmap and stores the result in
     * resultBitmap. Tasks call it from doInBackground, so it must read fields only and touch no
     * views. Modes 92 and 93 also read sourceBitmap, mode 95 reads adjustedBitmap and mode 101
     * reads paintBitmap. Modes with no case leave resultBitmap unchanged.
     */
    private void applyEffect() {
        switch (mode) {
            case 0:
                resultBitmap = BitmapEffects.applyPolygonShape(filteredBitmap, offsetX, offsetY, shapeSize, lineWidth, cornerCount, innerRadius, cornerRadius, angle, invertFlag, glowRadius, alphaValue);
                return;
            case 1:
                resultBitmap = BitmapEffects.applyCrossLines(filteredBitmap, lineWidth, linePattern, angle, invertFlag, glowRadius, alphaValue);
                return;
            case 2:
                resultBitmap = BitmapEffects.applyCurvedCorners(filteredBitmap, variant, offsetX, offsetY, glowRadius, alphaValue);
                return;
            case 3:
                // Modes 3 and 4 pass regenerate through, so whether they produce a new layout
                // depends on which handler last set or cleared it.
                resultBitmap = BitmapEffects.applyCurvedCornerFill(filteredBitmap, variant, regenerate, glowRadius, alphaValue);
                return;
            case 4:
                resultBitmap = BitmapEffects.applyEdgeLines(filteredBitmap, lineWidth, variant, fractLength, fractureCount, regenerate, glowRadius, alphaValue);
                return;
            case 5:
                resultBitmap = BitmapEffects.applyRepeatedStripes(filteredBitmap, offsetX, offsetY, lineWidth, linePattern, lineCount, interval, invertFlag, glowRadius, alphaValue);
                return;
            case 6:
                resultBitmap = BitmapEffects.applyTextShape(filteredBitmap, text, offsetX, offsetY, shapeSize, typeface, outlineWidth, angle, alignment, invertFlag, glowRadius, alphaValue);
                return;
            case 7:
                resultBitmap = BitmapEffects.applyHeartShape(filteredBitmap, offsetX, offsetY, lineWidth, shapeSize, angle, invertFlag, glowRadius, alphaValue);
                return;
            case 8:
                // Mode 8 passes shapeSize, partCount and lineWidth but no offsets, glow or invert.
                resultBitmap = BitmapEffects.applyRandomDots(filteredBitmap, shapeSize, partCount, alphaValue, lineWidth);
                return;
            case 9:
                resultBitmap = BitmapEffects.applyLeafShapeWithSetup(filteredBitmap, offsetX, offsetY, lineWidth, shapeSize, angle, invertFlag, glowRadius, alphaValue, faceWarningShown);
                return;
            case 10:
                resultBitmap = BitmapEffects.applyRotatedRect(filteredBitmap, offsetX, offsetY, lineWidth, shapeSize, angle, invertFlag, glowRadius, alphaValue, cornerRadius);
                return;
            case 11:
                resultBitmap = BitmapEffects.applyCornerCut(filteredBitmap, variant, offsetX, offsetY, glowRadius, alphaValue);
                return;
            case 12:
                resultBitmap = BitmapEffects.applyJaggedLines(filteredBitmap, lineWidth, variant, offsetX, offsetY, interval, invertFlag, glowRadius, alphaValue);
                return;
            case 13:
                resultBitmap = BitmapEffects.applyRectangleShape(filteredBitmap, offsetX, offsetY, lineWidth, shapeSize, fractLength, angle, invertFlag, glowRadius, alphaValue, cornerRadius);
                return;
            case 14:
                resultBitmap = BitmapEffects.applyRandomLines(filteredBitmap, shapeSize, partCount, alphaValue, lineWidth);
                return;
            case 15:
                resultBitmap = BitmapEffects.applyRandomSegments(filteredBitmap, fractLength, partCount, alphaValue, lineWidth, variant);
                return;
            case 80:
                resultBitmap = BitmapEffects.applyGridPattern(filteredBitmap, alphaValue, shapeSize);
                return;
            case 89:
                resultBitmap = BitmapEffects.applyRadialMask(filteredBitmap, offsetX, offsetY, alphaValue, shapeSize, invertFlag);
                return;
            case 91:
                resultBitmap = BitmapEffects.applyAlphaMask(filteredBitmap, alphaValue);
                return;
            case 92:
                resultBitmap = BitmapEffects.applyThresholdMask(sourceBitmap, filteredBitmap, invertFlag, alphaValue);
                return;
            case 93:
                resultBitmap = BitmapEffects.applyColorKeyMask(sourceBitmap, filteredBitmap, invertFlag, alphaValue);
                return;
            case 94:
                resultBitmap = BitmapEffects.applyStripePattern(filteredBitmap, alphaValue, variant);
                return;
            case 95:
                resultBitmap = BitmapEffects.applyGradientComposite(filteredBitmap, adjustedBitmap, alphaValue, variant);
                return;
            case 96:
                // Modes 96 and 97 share applyLinearMask and differ only in the fourth argument, 1
                // or 2.
                resultBitmap = BitmapEffects.applyLinearMask(filteredBitmap, alphaValue, variant, 1, shapeSize, invertFlag);
                return;
            case 97:
                resultBitmap = BitmapEffects.applyLinearMask(filteredBitmap, alphaValue, variant, 2, shapeSize, invertFlag);
                return;
            case 101:
                // While brushEmpty is true, mode 101 draws the app name at fixed position 0,0
                // with size 200. Otherwise it draws baseBitmap as a background layer.
                if (brushEmpty) {
                    resultBitmap = BitmapEffects.applyTextShape(filteredBitmap, getString(R.string.app_name), 0, 0, 200, typeface, 0, 0, 1, false, glowRadius, alphaValue);
                } else {
                    resultBitmap = BitmapEffects.applyBackgroundLayer(filteredBitmap, paintBitmap, alphaValue);
                }
                return;
            default:
        }
    }
    
    /**
     * Flips invertFlag and renders. Callers set busy first, and EffectTask clears it when done.
     */
    private void toggleInvert() {
        if (invertFlag) {
            invertFlag = false;
        } else {
            invertFlag = true;
        }
        new EffectTask().execute();
    }
    
    /**
     * A shadow radius of 0 removes the shadow layer on Android. So when glowRadius is 0, or the
     * overlay is enabled, a 1-pixel white glow is used instead. Otherwise the glow radius equals
     * glowRadius, for example 150 by default.
     */
    private void updateStrokeShadow() {
        // editPaint is shared by CanvasView and MaskPaintView, so this width and shadow apply to
        // the next stroke in either view.
        editPaint.setStrokeWidth(brushWidth);
        if (glowRadius == 0 || overlayEnabled) {
            editPaint.setShadowLayer(1.0f, 0.0f, 0.0f, Color.WHITE);
        } else {
            editPaint.setShadowLayer(glowRadius, 0.0f, 0.0f, Color.WHITE);
        }
    }
    
    /**
     * Swaps the tool panel and moves the highlight to its button. Because each panel is inflated
     * once, removing and re-adding it keeps its slider positions and listeners. The scroll is
     * reset both before and after the swap, so the new panel opens at its top.
     */
    private void showPanel(View panel, ImageButton button) {
        contentScroll.smoothScrollTo(0, 0);
        panelContainer.removeAllViews();
        panelContainer.addView(panel);
        contentScroll.smoothScrollTo(0, 0);
        if (selectedToolButton != null) {
            // A transparent background clears the previous button's highlight.
            selectedToolButton.setBackgroundColor(Color.TRANSPARENT);
        }
        selectedToolButton = button;
        button.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.colorGreyLight, null));
    }

    /**
     * Hidden controls take no layout space. Each mode then shows only the controls it needs.
     */
    private void hideAllControls() {
        // Presets call this only when their mode or sub-preset differs from lastMode and
        // lastSubMode. EffectTask applies the same test before it shows controls. Keeping the two
        // tests identical is what stops controls from vanishing or piling up when switching
        // presets.
        invertMaskButton.setVisibility(View.GONE);
        generateButton.setVisibility(View.GONE);
        linesSeekBar.setVisibility(View.GONE);
        maskStrokeSeekBar.setVisibility(View.GONE);
        maskRotationSeekBar.setVisibility(View.GONE);
        cornersSeekBar.setVisibility(View.GONE);
        starSizeSeekBar.setVisibility(View.GONE);
        cornerRadiusSeekBar.setVisibility(View.GONE);
        fractureSeekBar.setVisibility(View.GONE);
        fractLengthSeekBar.setVisibility(View.GONE);
        intervalSeekBar.setVisibility(View.GONE);
        partNumberSeekBar.setVisibility(View.GONE);
        linesLabel.setVisibility(View.GONE);
        maskStrokeLabel.setVisibility(View.GONE);
        maskRotationLabel.setVisibility(View.GONE);
        cornersLabel.setVisibility(View.GONE);
        starSizeLabel.setVisibility(View.GONE);
        cornerRadiusLabel.setVisibility(View.GONE);
        fractureLabel.setVisibility(View.GONE);
        fractLengthLabel.setVisibility(View.GONE);
        intervalLabel.setVisibility(View.GONE);
        partNumberLabel.setVisibility(View.GONE);
        rotateMaskButton.setVisibility(View.GONE);
        // Modes 1, 5 and 12 disable the rotation slider, so it is re-enabled here for whichever
        // mode comes next.
        maskRotationSeekBar.setEnabled(true);
    }
    
    /**
     * Applies the ring preset: mode 0, sub-preset 0, size 300, stroke 125, no corners, centred,
     * with move and resize allowed. Callers set busy first, which also stops the stroke slider's
     * listener from reacting to the setProgress call below.
     */
    private void resetEffects() {
        layerBusy = false;
        mode = 0;
        canTouchMove = true;
        canTouchResize = true;
        presetShape = 0;
        shapeSize = 300;
        lineWidth = 125;
        angle = 0;
        cornerCount = 0;
        innerRadius = 0;
        cornerRadius = 0;
        offsetX = 0;
        offsetY = 0;
        // lastSize 300 makes the next pinch continue from shapeSize 300.
        lastSize = (float) shapeSize;
        maskStrokeSeekBar.setProgress(lineWidth);
        if (lastMode != mode || lastSubMode != presetShape) {
            hideAllControls();
        }
        new EffectTask().execute();
    }

    /**
     * Sets text placement defaults and switches to mode 6 without rendering; callers run
     * EffectTask afterwards.
     */
    private void resetTextDefaults() {
        offsetX = 0;
        offsetY = 0;
        shapeSize = 250;
        lastSize = (float) shapeSize;
        angle = 0;
        alignment = 1;
        outlineWidth = 0;
        mode = 6;
        canTouchMove = true;
        canTouchResize = true;
    }
    
    /**
     * Asks for the overlay text in a dialog that cannot be cancelled. Callers set busy before
     * opening it, and both buttons clear busy and hide the keyboard, so the lock is always
     * released. Done with non-empty text stores it and renders. If another mode was active, it
     * first switches to text mode with default placement.
     */
    private void showTextDialog() {
        final EditText editText = new EditText(this);
        editText.setGravity(Gravity.CENTER_HORIZONTAL);
        if (text != null) {
            editText.setText(text);
        }
        editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        });
        // Input is capped at 99 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(99)});
        editText.setLines(1);
        editText.setSingleLine(false);
        // Enter inserts a newline instead of an editor action. That matches the multi-line input
        // type.
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        // Width 100 px; a height of -1 is MATCH_PARENT.
        editText.setLayoutParams(new WindowManager.LayoutParams(100, -1));
        new AlertDialog.Builder(this).setTitle("Enter Text").setCancelable(false).setView(editText).setPositiveButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                busy = false;
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
                // Empty input is ignored. busy is already cleared and no render runs, so the
                // previous text stays.
                if (!"".equals(editText.getText().toString())) {
                    text = editText.getText().toString();
                    if (mode != 6) {
                        resetTextDefaults();
                    }
                    new EffectTask().execute();
                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                busy = false;
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }).show();
    }
    
    /**
     * Writes bmp as a JPEG at quality 95 into a folder named after the app under the public
     * Pictures directory, creating the folder if needed. It then asks the media scanner to index
     * the file. A failure while compressing or starting the scan closes the stream and is rethrown
     * as a new IOException, which leaves savedFile null in the save task.
     */
    private File saveBitmap(String filename, Bitmap bmp) throws IOException {
        File filepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/" + getString(R.string.app_name));
        filepath.mkdirs();
        File file = new File(filepath, filename + ".jpeg");
        FileOutputStream outStream = new FileOutputStream(file);
        try {
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, outStream);
            outStream.flush();
            outStream.close();
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{new File(filepath, filename + ".jpeg").getAbsolutePath()}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                @Override
                public void onMediaScannerConnected() {
                }

                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Log.i("ExternalStorage", "Scanned " + path + ":");
                    Log.i("ExternalStorage", "-> uri=" + uri);
                }
            });
            return file;
        } catch (Exception e) {
            outStream.close();
            throw new IOException();
        }
    }

    /**
     * Single exit used by every failure path. finish() only schedules the close, so code after a
     * call still runs.
     */
    private void closeEditor() {
        finish();
    }

    /**
     * Transparency slider. alphaValue follows the drag while idle, and the release runs
     * AlphaApplyTask, which rebuilds the base and colour before rendering.
     */
    class AlphaSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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
                busy = true;
                new AlphaApplyTask().execute();
            }
        }
    }

    /**
     * The glow radius is applied only to the stroke shadow when the bar is released. No redraw is
     * started here.
     */
    class GlowSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!busy) {
                glowRadius = progress;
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
                // No task runs after this release to clear isSeeking, so it is cleared directly;
                // otherwise every busy/isSeeking guard would stay closed.
                isSeeking = false;
            }
        }
    }


    /**
     * Inflates the tool panels, binds their controls and starts loading the picture.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fullscreen layout
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_editor);

        // Show the banner ad
        AdsHandler.instance.loadBanner((LinearLayout) findViewById(R.id.adView));

        // Set toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        setSupportActionBar(toolbar);

        // Reset the shared effect state
        BitmapEffects.fillColor = Color.WHITE;
        // BitmapEffects keeps these as static fields. Without this reset, a new editor session
        // would start with the layers, overlays and fill colour of the previous one.
        BitmapEffects.baseBitmap = null;
        BitmapEffects.patternBitmap = null;
        BitmapEffects.maskBitmap = null;
        BitmapEffects.scaledBitmap = null;
        BitmapEffects.overlayBitmap = null;
        // Pattern and scaled-bitmap sizes are cleared together with their bitmaps so the two stay
        // consistent.
        BitmapEffects.patternWidth = 0;
        BitmapEffects.patternHeight = 0;
        BitmapEffects.scaledBitmapWidth = 0;
        BitmapEffects.scaledBitmapHeight = 0;

        // Inflate panels
        layoutInflater = LayoutInflater.from(this);
        // Each panel is inflated once without a parent. showPanel swaps the panels into
        // panelContainer, so their views and listeners live for the whole activity.
        textPanel = layoutInflater.inflate(R.layout.text_screen, null, false);
        maskPanel = layoutInflater.inflate(R.layout.mask_screen, null, false);
        filterPanel = layoutInflater.inflate(R.layout.screen_screen, null, false);
        effectsPanel = layoutInflater.inflate(R.layout.effects_screen, null, false);
        colorPanel = layoutInflater.inflate(R.layout.color_screen, null, false);
        savePanel = layoutInflater.inflate(R.layout.save_screen, null, false);
        brushPanel = layoutInflater.inflate(R.layout.brush_screen, null, false);

        // Spin animation used on progressButton while any task runs.
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_center);

        // Map views
        final RelativeLayout contentLayout = findViewById(R.id.relativeLayout);
        panelContainer = findViewById(R.id.ll_content);
        contentScroll = findViewById(R.id.scroll_content);
        previewView = findViewById(R.id.iv_picture);
        resultView = findViewById(R.id.iv_pictureOver);

        // Primary buttons
        textButton = findViewById(R.id.ib_text);
        maskButton = findViewById(R.id.ib_mask);
        filterButton = findViewById(R.id.ib_filter);
        colorButton = findViewById(R.id.ib_color);
        effectButton = findViewById(R.id.ib_effect);
        saveButton = findViewById(R.id.ib_save);
        brushButton = findViewById(R.id.ib_brush);
        eraserButton = findViewById(R.id.ib_eraser);
        gestureMoveButton = findViewById(R.id.ib_gestMove);
        gestureResizeButton = findViewById(R.id.ib_gestResize);
        progressButton = findViewById(R.id.ib_loading);
        // The progress and gesture indicator buttons stay hidden until a task shows them.
        progressButton.setVisibility(View.GONE);
        gestureMoveButton.setVisibility(View.GONE);
        gestureResizeButton.setVisibility(View.GONE);

        // Disable buttons during load
        textButton.setEnabled(false);
        // LoadImageTask enables them again only after sourceBitmap has loaded, because every
        // action reads it.
        maskButton.setEnabled(false);
        filterButton.setEnabled(false);
        effectButton.setEnabled(false);
        colorButton.setEnabled(false);
        saveButton.setEnabled(false);
        brushButton.setEnabled(false);
        eraserButton.setEnabled(false);

        // Text panel controls
        editTextButton = textPanel.findViewById(R.id.b_editText);
        textStrokeSeekBar = textPanel.findViewById(R.id.seekTextStroke);
        textRotationLabel = textPanel.findViewById(R.id.tv_textRotation);
        textRotationSeekBar = textPanel.findViewById(R.id.seekTextRotation);
        alignLabel = textPanel.findViewById(R.id.tv_align);
        alignSeekBar = textPanel.findViewById(R.id.seekAlign);

        // Font buttons
        fontButton1 = textPanel.findViewById(R.id.b_tf1);
        fontButton2 = textPanel.findViewById(R.id.b_tf2);
        fontButton3 = textPanel.findViewById(R.id.b_tf3);
        fontButton4 = textPanel.findViewById(R.id.b_tf4);
        fontButton5 = textPanel.findViewById(R.id.b_tf5);
        fontButton6 = textPanel.findViewById(R.id.b_tf6);
        fontButton7 = textPanel.findViewById(R.id.b_tf7);
        fontButton8 = textPanel.findViewById(R.id.b_tf8);
        fontButton9 = textPanel.findViewById(R.id.b_tf9);
        fontButton10 = textPanel.findViewById(R.id.b_tf10);
        fontButton11 = textPanel.findViewById(R.id.b_tf11);
        fontButton12 = textPanel.findViewById(R.id.b_tf12);
        fontButton13 = textPanel.findViewById(R.id.b_tf13);
        fontButton14 = textPanel.findViewById(R.id.b_tf14);
        fontButton15 = textPanel.findViewById(R.id.b_tf15);
        fontButton16 = textPanel.findViewById(R.id.b_tf16);
        fontButton17 = textPanel.findViewById(R.id.b_tf17);
        fontButton18 = textPanel.findViewById(R.id.b_tf18);
        fontButton19 = textPanel.findViewById(R.id.b_tf19);
        fontButton20 = textPanel.findViewById(R.id.b_tf20);
        fontButton21 = textPanel.findViewById(R.id.b_tf21);
        fontButton22 = textPanel.findViewById(R.id.b_tf22);
        fontButton23 = textPanel.findViewById(R.id.b_tf23);
        fontButton24 = textPanel.findViewById(R.id.b_tf24);
        fontButton25 = textPanel.findViewById(R.id.b_tf25);
        fontButton26 = textPanel.findViewById(R.id.b_tf26);
        fontButton27 = textPanel.findViewById(R.id.b_tf27);
        fontButton28 = textPanel.findViewById(R.id.b_tf28);
        fontButton29 = textPanel.findViewById(R.id.b_tf29);
        fontButton30 = textPanel.findViewById(R.id.b_tf30);
        fontButton31 = textPanel.findViewById(R.id.b_tf31);
        fontButton32 = textPanel.findViewById(R.id.b_tf32);
        fontButton33 = textPanel.findViewById(R.id.b_tf33);
        fontButton34 = textPanel.findViewById(R.id.b_tf34);
        fontButton35 = textPanel.findViewById(R.id.b_tf35);
        fontButton36 = textPanel.findViewById(R.id.b_tf36);
        fontButtonX2 = textPanel.findViewById(R.id.b_tfx2);
        invertTextButton = textPanel.findViewById(R.id.b_invertText);
        rotateTextButton = textPanel.findViewById(R.id.b_rotateText);

        // Apply fonts to buttons
        fontButton1.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
        fontButton2.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        fontButton3.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        fontButton4.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        fontButton5.setTypeface(Typeface.create("sans-serif-black", Typeface.NORMAL));

        // Asset fonts are looked up by path. The same path strings appear in the matching click
        // handlers, so renaming a font file means changing both places.
        fontButton6.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/air_americana.ttf"));
        fontButton7.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/beon.ttf"));
        fontButton8.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/cloister.ttf"));
        fontButton9.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/distant_galaxy.ttf"));

        fontButton10.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/dosis_medium.ttf"));
        fontButton11.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/dosis_bold.ttf"));
        fontButton12.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/double_feature.ttf"));
        fontButton13.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/franks.ttf"));

        fontButton14.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/graffiti.ttf"));
        fontButton15.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/grand_hotel.ttf"));
        fontButton16.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/inside_out.otf"));
        fontButton17.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/new_rocker.ttf"));

        fontButton18.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/kaiju_monster.ttf"));
        fontButton19.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/lcd_solid.ttf"));
        fontButton20.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/license.ttf"));
        fontButton21.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/marker.ttf"));

        fontButton22.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/minimal.otf"));
        fontButton23.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/minimal_bold.otf"));
        fontButton24.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/monument_valley.otf"));
        fontButton25.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/neonclipper.ttf"));

        fontButton26.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/park_lane.ttf"));
        fontButtonX2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/rustico.otf"));
        fontButton27.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/snickles.ttf"));
        fontButton28.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/spikes.ttf"));

        fontButton29.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/underwood.ttf"));
        fontButton30.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/variane_script.ttf"));
        fontButton31.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/yesteryear.ttf"));

        fontButton32.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/big_splash.ttf"));
        fontButton33.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/bukhari.ttf"));
        fontButton34.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/neoneon.otf"));
        fontButton35.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/ninja.ttf"));
        fontButton36.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/ride_the_fader.ttf"));

        // Mask panel controls
        maskScroll = maskPanel.findViewById(R.id.hsv_mask);
        maskScroll.setHorizontalScrollBarEnabled(false);
        maskStrokeSeekBar = maskPanel.findViewById(R.id.seekMaskStroke);
        cornersSeekBar = maskPanel.findViewById(R.id.seekCorners);
        starSizeSeekBar = maskPanel.findViewById(R.id.seekStarSize);
        cornerRadiusSeekBar = maskPanel.findViewById(R.id.seekCornerRadius);
        maskRotationSeekBar = maskPanel.findViewById(R.id.seekMaskRotation);
        linesSeekBar = maskPanel.findViewById(R.id.seekLines);
        fractureSeekBar = maskPanel.findViewById(R.id.seekFracture);
        fractLengthSeekBar = maskPanel.findViewById(R.id.seekFractLength);
        intervalSeekBar = maskPanel.findViewById(R.id.seekInterval);
        partNumberSeekBar = maskPanel.findViewById(R.id.seekPartNumber);
        maskStrokeLabel = maskPanel.findViewById(R.id.tv_maskStroke);
        maskRotationLabel = maskPanel.findViewById(R.id.tv_maskRotation);
        cornersLabel = maskPanel.findViewById(R.id.tv_corners);
        starSizeLabel = maskPanel.findViewById(R.id.tv_starSize);
        cornerRadiusLabel = maskPanel.findViewById(R.id.tv_cornerRadius);
        linesLabel = maskPanel.findViewById(R.id.tv_lines);
        fractureLabel = maskPanel.findViewById(R.id.tv_fracture);
        fractLengthLabel = maskPanel.findViewById(R.id.tv_fractLength);
        intervalLabel = maskPanel.findViewById(R.id.tv_interval);
        partNumberLabel = maskPanel.findViewById(R.id.tv_partNumber);
        presetRingButton = maskPanel.findViewById(R.id.ib_presetRing);
        presetTriButton = maskPanel.findViewById(R.id.ib_presetTri);
        presetSquareButton = maskPanel.findViewById(R.id.ib_presetSquare);
        presetPolyButton = maskPanel.findViewById(R.id.ib_presetPoly);
        presetStarButton = maskPanel.findViewById(R.id.ib_presetStar);
        presetFrameButton = maskPanel.findViewById(R.id.ib_presetFrame);
        presetGlassesButton = maskPanel.findViewById(R.id.ib_presetGlasses);
        presetHeartButton = maskPanel.findViewById(R.id.ib_presetHeart);
        presetZebraButton = maskPanel.findViewById(R.id.ib_presetZebra);
        presetRectButton = maskPanel.findViewById(R.id.ib_presetRect);
        presetWebButton = maskPanel.findViewById(R.id.ib_presetWeb);
        presetRainButton = maskPanel.findViewById(R.id.ib_presetRain);
        presetHalfButton = maskPanel.findViewById(R.id.ib_presetHalf);
        presetLevelButton = maskPanel.findViewById(R.id.ib_presetLevel);
        presetEqButton = maskPanel.findViewById(R.id.ib_presetEQ);
        presetLineButton = maskPanel.findViewById(R.id.ib_presetLine);
        presetWaveButton = maskPanel.findViewById(R.id.ib_presetWave);
        presetZButton = maskPanel.findViewById(R.id.ib_presetZ);
        // Lock icons must be bound before any preset can be tapped, because the locked presets
        // read them first.
        bindPresetLocks(maskPanel);
        presetParticleButton = maskPanel.findViewById(R.id.ib_presetParticle);
        rotateMaskButton = maskPanel.findViewById(R.id.b_rotateMask);
        generateButton = maskPanel.findViewById(R.id.b_generate);
        invertMaskButton = maskPanel.findViewById(R.id.b_invertMask);

        // Filter panel controls
        filterScroll = filterPanel.findViewById(R.id.hsv_filter);
        filterScroll.setHorizontalScrollBarEnabled(false);
        bindFilterLocks(filterPanel);
        filterButton1 = filterPanel.findViewById(R.id.ib_filter1);
        filterButton2 = filterPanel.findViewById(R.id.ib_filter2);
        filterButton3 = filterPanel.findViewById(R.id.ib_filter3);
        filterButton4 = filterPanel.findViewById(R.id.ib_filter4);
        filterButton5 = filterPanel.findViewById(R.id.ib_filter5);
        filterButton6 = filterPanel.findViewById(R.id.ib_filter6);
        filterButton7 = filterPanel.findViewById(R.id.ib_filter7);
        filterButton8 = filterPanel.findViewById(R.id.ib_filter8);
        filterButton9 = filterPanel.findViewById(R.id.ib_filter9);
        filterButton11 = filterPanel.findViewById(R.id.ib_filter11);
        filterLayout1 = filterPanel.findViewById(R.id.ll_filter1);
        filterLayout2 = filterPanel.findViewById(R.id.ll_filter2);
        filterLayout3 = filterPanel.findViewById(R.id.ll_filter3);
        filterLayout4 = filterPanel.findViewById(R.id.ll_filter4);
        filterLayout5 = filterPanel.findViewById(R.id.ll_filter5);
        filterLayout6 = filterPanel.findViewById(R.id.ll_filter6);
        filterLayout7 = filterPanel.findViewById(R.id.ll_filter7);
        filterLayout8 = filterPanel.findViewById(R.id.ll_filter8);
        filterLayout9 = filterPanel.findViewById(R.id.ll_filter9);
        filterLayout11 = filterPanel.findViewById(R.id.ll_filter11);

        invertFilterButton = filterPanel.findViewById(R.id.b_invertFilter);
        rotateFilterButton = filterPanel.findViewById(R.id.b_rotateFilter);
        // The invert and rotate filter buttons start hidden; EffectTask shows them for the filter
        // modes that use them.
        invertFilterButton.setVisibility(View.GONE);
        rotateFilterButton.setVisibility(View.GONE);
        filterLayout9.setVisibility(View.GONE);

        // Effects panel controls
        saturationSeekBar = effectsPanel.findViewById(R.id.seekSaturation);
        transparencySeekBar = effectsPanel.findViewById(R.id.seekTransparency);
        glowSeekBar = effectsPanel.findViewById(R.id.seekGlow);
        exposureSeekBar = effectsPanel.findViewById(R.id.seekExposure);
        discolorSeekBar = effectsPanel.findViewById(R.id.seekDiscolor);
        modeButton = effectsPanel.findViewById(R.id.b_mode);
        restoreBgButton = effectsPanel.findViewById(R.id.b_restoreBg);

        // Color panel controls
        colorSwatch1 = colorPanel.findViewById(R.id.ib_color1);
        colorSwatch2 = colorPanel.findViewById(R.id.ib_color2);
        colorSwatch3 = colorPanel.findViewById(R.id.ib_color3);
        colorSwatch4 = colorPanel.findViewById(R.id.ib_color4);
        colorSwatch5 = colorPanel.findViewById(R.id.ib_color5);
        colorSwatch6 = colorPanel.findViewById(R.id.ib_color6);
        colorSwatch11 = colorPanel.findViewById(R.id.ib_color11);
        colorSwatch12 = colorPanel.findViewById(R.id.ib_color12);
        colorSwatch13 = colorPanel.findViewById(R.id.ib_color13);
        colorSwatch14 = colorPanel.findViewById(R.id.ib_color14);
        colorSwatch15 = colorPanel.findViewById(R.id.ib_color15);
        colorSwatch16 = colorPanel.findViewById(R.id.ib_color16);
        selectColorButton = colorPanel.findViewById(R.id.b_selectColor);
        selectColor2Button = colorPanel.findViewById(R.id.b_selectColor2);
        randomColorButton = colorPanel.findViewById(R.id.b_randomColor);
        randomGradientButton = colorPanel.findViewById(R.id.b_randomGradient);
        rotateColorButton = colorPanel.findViewById(R.id.b_rotateColor);
        swapColorsButton = colorPanel.findViewById(R.id.b_swapColors);
        removeGradientButton = colorPanel.findViewById(R.id.b_removeGradient);
        gradientButton1 = colorPanel.findViewById(R.id.ib_gradient1);
        gradientButton2 = colorPanel.findViewById(R.id.ib_gradient2);
        gradientButton3 = colorPanel.findViewById(R.id.ib_gradient3);
        gradientButton4 = colorPanel.findViewById(R.id.ib_gradient4);
        gradientButton5 = colorPanel.findViewById(R.id.ib_gradient5);
        gradientButton6 = colorPanel.findViewById(R.id.ib_gradient6);
        gradientButton7 = colorPanel.findViewById(R.id.ib_gradient7);
        gradientButton8 = colorPanel.findViewById(R.id.ib_gradient8);
        gradientButton9 = colorPanel.findViewById(R.id.ib_gradient9);
        gradientTypeButton1 = colorPanel.findViewById(R.id.ib_gdtype1);
        gradientTypeButton2 = colorPanel.findViewById(R.id.ib_gdtype2);
        gradientTypeButton3 = colorPanel.findViewById(R.id.ib_gdtype3);

        // Save panel controls
        savingLabel = savePanel.findViewById(R.id.tv_saving);
        savingIcon = savePanel.findViewById(R.id.ib_saving);
        shareButton = savePanel.findViewById(R.id.b_share);
        // The share button stays hidden until a save succeeds.
        shareButton.setVisibility(View.GONE);

        // Brush/eraser panel controls
        clearButton = brushPanel.findViewById(R.id.b_clear);
        brushSeekBar = brushPanel.findViewById(R.id.seekBrush);
        brushGlowSeekBar = brushPanel.findViewById(R.id.seekBrushGlow);
        brushGlowLabel = brushPanel.findViewById(R.id.tv_brush_glow);
        maskLabel = brushPanel.findViewById(R.id.tv_mask);
        maskLayout = brushPanel.findViewById(R.id.ll_mask);
        maskButton1 = brushPanel.findViewById(R.id.ib_mask1);
        maskButton2 = brushPanel.findViewById(R.id.ib_mask2);
        maskButton3 = brushPanel.findViewById(R.id.ib_mask3);
        removeMaskButton = brushPanel.findViewById(R.id.b_removeMask);
        maskLabel.setVisibility(View.GONE);
        maskLayout.setVisibility(View.GONE);
        removeMaskButton.setVisibility(View.GONE);

        // Default panel
        showPanel(maskPanel, maskButton);

        // Retrieve image URI from intent
        Intent intent = getIntent();
        // A share intent supplies the picture as EXTRA_STREAM; otherwise the imageUri extra is
        // used.
        Uri data = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (data != null) {
            imageUri = data;
        } else {
            imageUri = intent.getParcelableExtra("imageUri");
        }

        // Without write permission the request is made and the editor closes at once, so the
        // picture is never loaded.
        if (!checkStoragePermission()) {
            finish();
            return;
        }
        new LoadImageTask().execute();
        // The drawing views are created once here. They are added to contentLayout only while the
        // brush or eraser panel is open.
        brushView = new CanvasView(this);
        eraserView = new MaskPaintView(this);

        // One white stroke paint with round caps and joins, shared by both drawing views.
        editPaint = new Paint();
        editPaint.setColor(Color.WHITE);
        editPaint.setAntiAlias(true);
        editPaint.setDither(true);
        editPaint.setStyle(Paint.Style.STROKE);
        editPaint.setStrokeJoin(Paint.Join.ROUND);
        editPaint.setStrokeCap(Paint.Cap.ROUND);
        // Applies the initial width of 50 and glow of 150.
        updateStrokeShadow();
        // Both detectors receive events only through onTouchEvent, which gates them by
        // canTouchMove, canTouchResize, busy and isSeeking.
        scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
        gestureDetector = new GestureDetector(this, new ScrollListener());

        // Attach seek bar listeners
        brushSeekBar.setOnSeekBarChangeListener(new BrushSeekListener());
        // Both glow sliders share glowRadius. Opening the effects or brush panel copies it back
        // onto the visible slider.
        brushGlowSeekBar.setOnSeekBarChangeListener(new GlowSeekListener());
        saturationSeekBar.setOnSeekBarChangeListener(new SaturationSeekListener());
        transparencySeekBar.setOnSeekBarChangeListener(new AlphaSeekListener());

        // The effects panel glow slider shares glowRadius with GlowSeekListener. Unlike that
        // listener, it re-renders on release through AlphaApplyTask.
        glowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                if (!busy) {
                    glowRadius = progress;
                }
            }

            public void onStartTrackingTouch(SeekBar sb) { isSeeking = true; }

            public void onStopTrackingTouch(SeekBar sb) {
                if (!busy) {
                    busy = true;
                    updateStrokeShadow();
                    new AlphaApplyTask().execute();
                }
            }
        });

        // Exposure slider. It stores the value and picks the fill colour while dragging, and the
        // release rebuilds the background with PreviewTask.
        exposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                if (!busy) {
                    exposure = progress;
                    // The threshold is strict: 30 keeps white fill and 31 gives black. Both
                    // drawing views read fillColor only in their constructors, so their cursor
                    // colour does not follow it.
                    if (exposure > 30) {
                        BitmapEffects.fillColor = Color.BLACK;
                    } else {
                        BitmapEffects.fillColor = Color.WHITE;
                    }
                }
            }

            public void onStartTrackingTouch(SeekBar sb) { isSeeking = true; }

            public void onStopTrackingTouch(SeekBar sb) {
                if (!busy) {
                    busy = true;
                    // Exposure changes only the background, so PreviewTask runs rather than an
                    // effect render.
                    new PreviewTask().execute();
                }
            }
        });

        discolorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                // The discolour value is stored as discolor and applied when the drag ends.
                if (!busy) { discolor = progress; }
            }

            public void onStartTrackingTouch(SeekBar sb) { isSeeking = true; }

            public void onStopTrackingTouch(SeekBar sb) {
                if (!busy) {
                    busy = true;
                    new PreviewTask().execute();
                }
            }
        });

        // Text outline slider. While dragging, only the text is redrawn with createTextBitmap; the
        // full composite is built by EffectTask on release. A preview failure closes the editor.
        textStrokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                if (!busy) {
                    outlineWidth = progress;
                    try {
                        resultView.setImageBitmap(BitmapEffects.createTextBitmap(text, offsetX, offsetY, shapeSize, typeface, outlineWidth, angle, alignment));
                    } catch (Exception e) { closeEditor(); }
                }
            }

            public void onStartTrackingTouch(SeekBar sb) { isSeeking = true; }

            public void onStopTrackingTouch(SeekBar sb) {
                if (!busy) {
                    busy = true;
                    new EffectTask().execute();
                }
            }
        });

        textRotationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                // The label updates even while busy, because it sits outside the guard.
                textRotationLabel.setText(getString(R.string.rotation) + progress);
                if (!busy) {
                    angle = progress;
                    try {
                        resultView.setImageBitmap(BitmapEffects.createTextBitmap(text, offsetX, offsetY, shapeSize, typeface, outlineWidth, angle, alignment));
                    } catch (Exception e) { closeEditor(); }
                }
            }

            public void onStartTrackingTouch(SeekBar sb) { isSeeking = true; }

            public void onStopTrackingTouch(SeekBar sb) {
                if (!busy) {
                    busy = true;
                    new EffectTask().execute();
                }
            }
        });

        alignSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                // The align label shows a fixed string, not the current value.
                alignLabel.setText(getString(R.string.align));
                if (!busy) {
                    alignment = progress;
                    try {
                        resultView.setImageBitmap(BitmapEffects.createTextBitmap(text, offsetX, offsetY, shapeSize, typeface, outlineWidth, angle, alignment));
                    } catch (Exception e) { closeEditor(); }
                }
            }

            public void onStartTrackingTouch(SeekBar sb) { isSeeking = true; }

            public void onStopTrackingTouch(SeekBar sb) {
                if (!busy) {
                    busy = true;
                    new EffectTask().execute();
                }
            }
        });

        // Stroke width slider. Each mode listed below redraws its shape with the new lineWidth. In
        // other modes the drag only stores the value, and the release renders.
        maskStrokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                if (!busy) {
                    lineWidth = progress;
                    try {
                        switch (mode) {
                            case 0:
                                resultView.setImageBitmap(BitmapEffects.createPolygonShape(offsetX, offsetY, shapeSize, lineWidth, cornerCount, innerRadius, cornerRadius, angle));
                                break;
                            case 1:
                                resultView.setImageBitmap(BitmapEffects.createCrossLines(lineWidth, linePattern, angle));
                                break;
                            case 4:
                                resultView.setImageBitmap(BitmapEffects.createEdgeLine(lineWidth, variant, fractLength, fractureCount, regenerate));
                                break;
                            case 7:
                                resultView.setImageBitmap(BitmapEffects.createHeartShape(offsetX, offsetY, lineWidth, shapeSize, angle));
                                break;
                            case 8:
                                // Integer division by 5, with 0 kept as it is. For example, 100
                                // becomes 20 and 4 becomes 0. The divided value is written back to
                                // lineWidth, so other sliders in this mode see it.
                                lineWidth = lineWidth != 0 ? lineWidth / 5 : lineWidth;
                                resultView.setImageBitmap(BitmapEffects.createPolygonShape(0, 0, shapeSize, lineWidth, 0, 0, 0, 0));
                                break;
                            case 9:
                                resultView.setImageBitmap(BitmapEffects.createLeafShapeWithSetup(offsetX, offsetY, lineWidth, shapeSize, angle, faceWarningShown));
                                break;
                            case 10:
                                resultView.setImageBitmap(BitmapEffects.createRectShape(offsetX, offsetY, lineWidth, shapeSize, angle, cornerRadius));
                                break;
                            case 13:
                                resultView.setImageBitmap(BitmapEffects.createRectangleShape(offsetX, offsetY, lineWidth, shapeSize, fractLength, angle, cornerRadius));
                                break;
                        }
                    } catch (Exception e) {
                        closeEditor();
                        closeEditor();
                    }
                }
            }

            public void onStartTrackingTouch(SeekBar sb) { isSeeking = true; }

            public void onStopTrackingTouch(SeekBar sb) {
                if (!busy) {
                    busy = true;
                    new EffectTask().execute();
                }
            }
        });

        // Rotation slider. angle is stored in any mode, but only the listed modes redraw while
        // dragging. Mode 9 previews with createLeafShape here, not with the setup variant the
        // stroke slider uses.
        maskRotationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                maskRotationLabel.setText(getString(R.string.rotation) + progress);
                if (!busy) {
                    angle = progress;
                    try {
                        switch (mode) {
                            case 0:
                                resultView.setImageBitmap(BitmapEffects.createPolygonShape(offsetX, offsetY, shapeSize, lineWidth, cornerCount, innerRadius, cornerRadius, angle));
                                break;
                            case 1:
                                resultView.setImageBitmap(BitmapEffects.createCrossLines(lineWidth, linePattern, angle));
                                break;
                            case 6:
                                resultView.setImageBitmap(BitmapEffects.createTextBitmap(text, offsetX, offsetY, shapeSize, typeface, outlineWidth, angle, alignment));
                                break;
                            case 7:
                                resultView.setImageBitmap(BitmapEffects.createHeartShape(offsetX, offsetY, lineWidth, shapeSize, angle));
                                break;
                            case 9:
                                resultView.setImageBitmap(BitmapEffects.createLeafShape(offsetX, offsetY, lineWidth, shapeSize, angle));
                                break;
                            case 10:
                                resultView.setImageBitmap(BitmapEffects.createRectShape(offsetX, offsetY, lineWidth, shapeSize, angle, cornerRadius));
                                break;
                            case 13:
                                resultView.setImageBitmap(BitmapEffects.createRectangleShape(offsetX, offsetY, lineWidth, shapeSize, fractLength, angle, cornerRadius));
                                break;
                        }
                    } catch (Exception e) {
                        closeEditor();
                        closeEditor();
                    }
                }
            }

            public void onStartTrackingTouch(SeekBar sb) { isSeeking = true; }

            public void onStopTrackingTouch(SeekBar sb) {
                if (!busy) {
                    busy = true;
                    // The mode 9 notice is shown at most once per editor session; onTouchEvent
                    // shares the same flag.
                    if (mode == 9 && !faceWarningShown) {
                        faceWarningShown = true;
                        Toast.makeText(getApplicationContext(), getString(R.string.face_detection_disabled), Toast.LENGTH_SHORT).show();
                    }
                    new EffectTask().execute();
                }
            }
        });

        // Corners slider for polygon presets. Progress 0 stays 0 and any other p becomes p + 2, so
        // p = 1 gives 3 corners and p = 4 gives 6. The label shows the mapped count.
        cornersSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                if (progress != 0) { progress += 2; }
                cornersLabel.setText(getString(R.string.corners) + progress);
                if (!busy) {
                    cornerCount = progress;
                    try {
                        resultView.setImageBitmap(BitmapEffects.createPolygonShape(offsetX, offsetY, shapeSize, lineWidth, cornerCount, innerRadius, cornerRadius, angle));
                    } catch (Exception e) { closeEditor(); }
                }
            }

            public void onStartTrackingTouch(SeekBar sb) { isSeeking = true; }

            public void onStopTrackingTouch(SeekBar sb) {
                if (!busy) {
                    busy = true;
                    new EffectTask().execute();
                }
            }
        });

        // Inner radius slider for the star; the raw progress is stored.
        starSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                if (!busy) {
                    innerRadius = progress;
                    try {
                        resultView.setImageBitmap(BitmapEffects.createPolygonShape(offsetX, offsetY, shapeSize, lineWidth, cornerCount, innerRadius, cornerRadius, angle));
                    } catch (Exception e) { closeEditor(); }
                }
            }

            public void onStartTrackingTouch(SeekBar sb) { isSeeking = true; }

            public void onStopTrackingTouch(SeekBar sb) {
                if (!busy) {
                    busy = true;
                    new EffectTask().execute();
                }
            }
        });

        // Corner radius slider shared by modes 10 and 13 and the polygon presets. Any other mode
        // previews the change as a polygon.
        cornerRadiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                if (!busy) {
                    cornerRadius = progress;
                    try {
                        if (mode == 10) {
                            resultView.setImageBitmap(BitmapEffects.createRectShape(offsetX, offsetY, lineWidth, shapeSize, angle, cornerRadius));
                        } else if (mode == 13) {
                            resultView.setImageBitmap(BitmapEffects.createRectangleShape(offsetX, offsetY, lineWidth, shapeSize, fractLength, angle, cornerRadius));
                        } else {
                            resultView.setImageBitmap(BitmapEffects.createPolygonShape(offsetX, offsetY, shapeSize, lineWidth, cornerCount, innerRadius, cornerRadius, angle));
                        }
                    } catch (Exception e) { closeEditor(); }
                }
            }

            public void onStartTrackingTouch(SeekBar sb) { isSeeking = true; }

            public void onStopTrackingTouch(SeekBar sb) {
                if (!busy) {
                    busy = true;
                    new EffectTask().execute();
                }
            }
        });

        // Lines slider, used only in modes 1 and 5. In other modes a drag changes nothing, and the
        // release still renders.
        linesSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                if (!busy) {
                    switch (mode) {
                        case 1:
                            // In mode 1 the slider position is the line layout index 0–3. Each
                            // index maps to its own linePattern code: 0, 13, 134 or 1234.
                            lineCount = progress;
                            linesLabel.setText(getString(R.string.lines) + (progress + 1));
                            switch (lineCount) {
                                case 0:
                                    linePattern = 0;
                                    maskRotationSeekBar.setEnabled(true);
                                    break;
                                case 1:
                                    linePattern = 13;
                                    maskRotationSeekBar.setEnabled(false);
                                    break;
                                case 2:
                                    linePattern = 134;
                                    maskRotationSeekBar.setEnabled(false);
                                    break;
                                case 3:
                                    linePattern = 1234;
                                    maskRotationSeekBar.setEnabled(false);
                                    break;
                            }
                            // Changing the layout resets the angle to 0. busy is false here, so if
                            // the rotation slider was not already at 0, this setProgress re-enters
                            // the rotation listener, which also redraws.
                            angle = 0;
                            maskRotationSeekBar.setProgress(angle);
                            try {
                                resultView.setImageBitmap(BitmapEffects.createCrossLines(lineWidth, linePattern, angle));
                            } catch (Exception e) { closeEditor(); }
                            return;
                        case 5:
                            // Every branch ends at 2p + 1: p = 0 gives 1, p = 1 gives 3 and p = 4
                            // gives 9.
                            if (progress == 0) { lineCount = 1; }
                            if (progress == 1) { lineCount = 3; } else { lineCount = progress * 2 + 1; }
                            linesLabel.setText(getString(R.string.lines) + lineCount);
                            try {
                                resultView.setImageBitmap(BitmapEffects.createRepeatedStripes(offsetX, offsetY, lineWidth, linePattern, lineCount, interval));
                            } catch (Exception e) { closeEditor(); }
                            return;
                    }
                }
            }

            public void onStartTrackingTouch(SeekBar sb) { isSeeking = true; }

            public void onStopTrackingTouch(SeekBar sb) {
                if (!busy) {
                    busy = true;
                    new EffectTask().execute();
                }
            }
        });

        // Fracture slider for mode 4. fractureCount is progress + 1, so it is never below 1.
        fractureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                if (!busy) {
                    fractureCount = progress + 1;
                    try {
                        resultView.setImageBitmap(BitmapEffects.createEdgeLine(lineWidth, variant, fractLength, fractureCount, regenerate));
                    } catch (Exception e) { closeEditor(); }
                }
            }

            public void onStartTrackingTouch(SeekBar sb) {
                isSeeking = true;
                // Starting a drag clears regenerate, so previews during the drag are drawn with it
                // off. The generate button and some rotate steps set it back on.
                regenerate = false;
            }

            public void onStopTrackingTouch(SeekBar sb) {
                if (!busy) {
                    busy = true;
                    new EffectTask().execute();
                }
            }
        });

        // Length slider whose scale depends on mode; the preset handlers invert these mappings
        // when they set its progress.
        fractLengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                if (!busy) {
                    try {
                        if (mode == 13) {
                            // Always odd: p = 0 gives 1 and p = 14 gives 29.
                            fractLength = progress * 2 + 1;
                            resultView.setImageBitmap(BitmapEffects.createRectangleShape(offsetX, offsetY, lineWidth, shapeSize, fractLength, angle, cornerRadius));
                        } else if (mode == 15) {
                            // Three buckets: 0–10 gives 1, 11–20 gives 2, and anything above 20
                            // gives 3.
                            if (progress <= 10) {
                                fractLength = 1;
                            } else if (progress <= 20) {
                                fractLength = 2;
                            } else {
                                fractLength = 3;
                            }
                            resultView.setImageBitmap(BitmapEffects.createCenterLine(lineWidth, fractLength));
                        } else {
                            // Mode 4 scale: p = 10 gives 20.
                            fractLength = progress + 10;
                            resultView.setImageBitmap(BitmapEffects.createEdgeLine(lineWidth, variant, fractLength, fractureCount, regenerate));
                        }
                    } catch (Exception e) { closeEditor(); }
                }
            }

            public void onStartTrackingTouch(SeekBar sb) {
                isSeeking = true;
                regenerate = false;
            }

            public void onStopTrackingTouch(SeekBar sb) {
                if (!busy) {
                    busy = true;
                    new EffectTask().execute();
                }
            }
        });

        // Interval slider for modes 12 and 5. Mode 12 previews bar lines, and every other mode
        // previews stripes.
        intervalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                if (!busy) {
                    interval = progress;
                    try {
                        if (mode == 12) {
                            resultView.setImageBitmap(BitmapEffects.createBarLines(variant, offsetX, offsetY, interval, lineWidth));
                        } else {
                            resultView.setImageBitmap(BitmapEffects.createRepeatedStripes(offsetX, offsetY, lineWidth, linePattern, lineCount, interval));
                        }
                    } catch (Exception e) { closeEditor(); }
                }
            }

            public void onStartTrackingTouch(SeekBar sb) { isSeeking = true; }

            public void onStopTrackingTouch(SeekBar sb) {
                if (!busy) {
                    busy = true;
                    new EffectTask().execute();
                }
            }
        });

        partNumberSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                if (!busy) {
                    // Modes 8 and 15 use a +5 offset, so the smallest partCount is 5. Other modes
                    // divide by 5, and a quotient below 5 gives 5.
                    if (mode == 8 || mode == 15) {
                        partCount = progress + 5;
                    } else if (progress / 5 >= 5) {
                        partCount = progress / 5;
                    } else {
                        partCount = 5;
                    }
                }
            }

            public void onStartTrackingTouch(SeekBar sb) { isSeeking = true; }

            public void onStopTrackingTouch(SeekBar sb) {
                if (!busy) {
                    busy = true;
                    new EffectTask().execute();
                }
            }
        });

        // Opens the filter panel. Leaving a drawing mode removes both drawing views and the eraser
        // state. The mode switches to 91 unless it is already between 79 and 100; mode 91 itself
        // is re-rendered while BitmapEffects has no mask yet. For example, from brush mode 101 or
        // mask mode 0 the first filter is applied, while from mode 94 the panel just opens.
        filterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Every main panel button re-checks write permission. If it is missing it is
                // requested and the tap is dropped.
                if (!checkStoragePermission() || busy || isSeeking) { return; }
                contentLayout.removeView(brushView);
                contentLayout.removeView(eraserView);
                EditorActivity.this.overlayEnabled = false;
                if (mode < 79 || mode > 100 || mode == 91 && BitmapEffects.maskBitmap == null) {
                    busy = true;
                    mode = 91;
                    offsetY = offsetX = 0;
                    new EffectTask().execute();
                }
                showPanel(filterPanel, filterButton);
            }
        });

        // Opens the mask panel. From text mode, or from any mode of 79 and above including filters
        // and brush mode 101, it resets to the ring preset with invert off. From another mask mode
        // the current shape is kept.
        maskButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!checkStoragePermission() || busy || isSeeking) { return; }
                contentLayout.removeView(brushView);
                contentLayout.removeView(eraserView);
                EditorActivity.this.overlayEnabled = false;
                if (mode == 6 || mode >= 79) {
                    busy = true;
                    invertFlag = false;
                    resetEffects();
                    showPanel(maskPanel, maskButton);
                    return;
                }
                showPanel(maskPanel, maskButton);
            }
        });

        // Opens text mode. If text mode is already active it only shows the panel. Otherwise it
        // needs text: with none it opens the dialog, whose Done button renders, and with text it
        // resets placement and renders. In both cases EffectTask's mode 6 branch then shows the
        // text panel, because the mode changed.
        textButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!checkStoragePermission() || busy || isSeeking) { return; }
                contentLayout.removeView(brushView);
                contentLayout.removeView(eraserView);
                EditorActivity.this.overlayEnabled = false;
                if (mode == 6) {
                    showPanel(textPanel, textButton);
                    return;
                }
                busy = true;
                invertFlag = false;
                // A single space counts as no text.
                if (text == null || " ".equals(text) || "".equals(text)) {
                    showTextDialog();
                    return;
                }
                resetTextDefaults();
                new EffectTask().execute();
            }
        });

        effectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!checkStoragePermission() || busy || isSeeking) { return; }
                contentLayout.removeView(brushView);
                contentLayout.removeView(eraserView);
                EditorActivity.this.overlayEnabled = false;
                glowSeekBar.setProgress(glowRadius);
                showPanel(effectsPanel, effectButton);
            }
        });

        // Opens the colour panel without changing the mode; colour actions render through
        // CachedEffectTask.
        colorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!checkStoragePermission() || busy || isSeeking) { return; }
                contentLayout.removeView(brushView);
                contentLayout.removeView(eraserView);
                EditorActivity.this.overlayEnabled = false;
                showPanel(colorPanel, colorButton);
            }
        });

        // Enters brush mode 101 and lays brushView over the picture. When
        // BitmapEffects.patternBitmap exists it renders at once. Otherwise it only makes sure
        // baseBitmap exists, and the first stroke triggers the render. EffectTask sets busy itself
        // in onPreExecute.
        brushButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!checkStoragePermission() || busy || isSeeking) { return; }
                contentLayout.removeView(brushView);
                contentLayout.removeView(eraserView);
                EditorActivity.this.overlayEnabled = false;
                showPanel(brushPanel, brushButton);
                contentLayout.addView(brushView);
                mode = 101;
                brushGlowSeekBar.setProgress(glowRadius);
                brushGlowLabel.setVisibility(View.VISIBLE);
                brushGlowSeekBar.setVisibility(View.VISIBLE);
                updateStrokeShadow();
                if (BitmapEffects.patternBitmap != null) {
                    new EffectTask().execute();
                } else if (baseBitmap == null) {
                    // Built on the main thread here, because no task runs in this branch.
                    baseBitmap = BitmapEffects.adjustSaturation(sourceBitmap, saturation);
                }
            }
        });

        // Opens the eraser over the current effect without changing mode. overlayEnabled is set
        // before updateStrokeShadow, so the eraser stroke gets the 1 px shadow. The glow slider is
        // hidden because that shadow ignores glowRadius.
        eraserButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!checkStoragePermission() || busy || isSeeking) { return; }
                contentLayout.removeView(brushView);
                contentLayout.removeView(eraserView);
                showPanel(brushPanel, eraserButton);
                EditorActivity.this.overlayEnabled = true;
                contentLayout.addView(eraserView);
                updateStrokeShadow();
                brushGlowLabel.setVisibility(View.GONE);
                brushGlowSeekBar.setVisibility(View.GONE);
                if (baseBitmap == null) {
                    baseBitmap = BitmapEffects.adjustSaturation(sourceBitmap, saturation);
                }
            }
        });

        // The invert buttons on the text, mask and filter panels all flip the same invertFlag
        // through toggleInvert.
        invertTextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                toggleInvert();
            }
        });

        invertMaskButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                toggleInvert();
            }
        });

        invertFilterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                toggleInvert();
            }
        });

        // Filter rotate button. Outside mode 95 the variant cycles 0 to 7, so mode 94 starting at
        // 0 runs 0, 1, … 7, 0, and mode 96 starting at 4 moves to 5. Offsets are cleared so the
        // filter re-centres.
        rotateFilterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                // Mode 95 cycles variant 1 → 2 → 3 → 4 → 1. Any other value is left unchanged.
                if (mode == 95) {
                    switch (variant) {
                        case 1: variant = 2; break;
                        case 2: variant = 3; break;
                        case 3: variant = 4; break;
                        case 4: variant = 1; break;
                        default: break;
                    }
                } else if (variant != 7) {
                    variant++;
                } else {
                    variant = 0;
                }
                offsetY = offsetX = 0;
                new EffectTask().execute();
            }
        });

        // Mask rotate button. Each mode steps its own layout value, then one render runs. Cases
        // that cannot step clear busy and return without rendering.
        rotateMaskButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                // Mode 15 bypasses the per-mode switch and cycles variant 1 through 6.
                if (mode != 15) {
                    switch (mode) {
                        case 0:
                            // Mode 0 alternates between two angles chosen by the preset: triangle
                            // 90 and 30, polygon 30 and 0, and the others 0 and 45.
                            // rotationToggled records which angle comes next.
                            if (presetShape == 1) {
                                if (!rotationToggled) { angle = 90; rotationToggled = true; } else { angle = 30; rotationToggled = false; }
                            } else if (presetShape == 4) {
                                if (!rotationToggled) { angle = 30; rotationToggled = true; } else { angle = 0; rotationToggled = false; }
                            } else {
                                if (!rotationToggled) { angle = 0; rotationToggled = true; } else { angle = 45; rotationToggled = false; }
                            }
                            break;
                        case 1:
                            // linePattern codes cycle in pairs (13 ↔ 24, 123 ↔ 134) or through 0 → 1
                            // → 2 → 3 → 0. Rotation stays enabled only on the steps that land on 2
                            // or 0.
                            switch (linePattern) {
                                case 13: linePattern = 24; maskRotationSeekBar.setEnabled(false); break;
                                case 24: linePattern = 13; maskRotationSeekBar.setEnabled(false); break;
                                case 123: linePattern = 134; maskRotationSeekBar.setEnabled(false); break;
                                case 134: linePattern = 123; maskRotationSeekBar.setEnabled(false); break;
                                case 0: linePattern = 1; maskRotationSeekBar.setEnabled(false); break;
                                case 1: linePattern = 2; maskRotationSeekBar.setEnabled(true); break;
                                case 2: linePattern = 3; maskRotationSeekBar.setEnabled(false); break;
                                case 3: linePattern = 0; maskRotationSeekBar.setEnabled(true); break;
                                // Codes not listed, such as 1234 from the lines slider, are left
                                // as they are.
                                default:
                                    maskRotationSeekBar.setEnabled(false);
                                    busy = false;
                                    return;
                            }
                            angle = 0;
                            break;
                        case 2:
                            // The variant cycles 0 through 7 and offsets are cleared so the effect
                            // re-centres.
                            if (variant != 7) { variant++; } else { variant = 0; }
                            offsetY = offsetX = 0;
                            break;
                        case 3:
                            // Cycles variant 0 through 3 and sets regenerate so the next render
                            // applies the result.
                            if (variant != 3) { variant++; } else { variant = 0; }
                            regenerate = true;
                            break;
                        case 4:
                            // Toggles variant between 0 and 1.
                            if (variant == 0) { variant++; } else { variant = 0; }
                            regenerate = true;
                            break;
                        case 5:
                            switch (linePattern) {
                                case 0: linePattern = 1; break;
                                case 1: linePattern = 2; break;
                                case 2: linePattern = 3; break;
                                case 3: linePattern = 0; break;
                                default: busy = false; return;
                            }
                            offsetY = offsetX = 0;
                            break;
                        case 11:
                            // Mode 11 steps through odd variants: 1, 3, 5, 7, then back to 1. The
                            // level preset starts at 1.
                            if (variant != 7) { variant += 2; } else { variant = 1; }
                            offsetY = offsetX = 0;
                            break;
                        case 12:
                            // Mode 12 cycles 0 to 3 and clears layerBusy, which the EQ preset set.
                            if (variant != 3) { variant++; } else { variant = 0; }
                            layerBusy = false;
                            offsetY = offsetX = 0;
                            break;
                        case 13:
                            // Mode 13 alternates between 90 and 0 degrees.
                            if (!rotationToggled) { angle = 90; rotationToggled = true; } else { angle = 0; rotationToggled = false; }
                            break;
                        default:
                            break;
                    }
                } else if (variant == 6) {
                    variant = 1;
                } else {
                    variant++;
                }
                // Only modes 0 and 13 get a new angle here that the rotation slider must show.
                // busy is set, so the slider's listener updates only its label.
                if (mode == 0 || mode == 13) {
                    maskRotationSeekBar.setProgress(angle);
                }
                new EffectTask().execute();
            }
        });

        // EffectTask makes this button visible only for the same modes tested here.
        generateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                // Only these modes have a separate generate step that turns regenerate back on.
                if (mode == 3 || mode == 4 || mode == 8 || mode == 12 || mode == 14 || mode == 15) {
                    regenerate = true;
                    new EffectTask().execute();
                }
            }
        });

        // The ring preset is resetEffects.
        presetRingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { if (busy || isSeeking) { return; } busy = true; resetEffects(); }
        });

        // Triangle preset: three corners, no stroke, rotated 30 degrees. Setting busy before the
        // setProgress calls keeps the slider listeners from overwriting these fields or drawing
        // previews.
        presetTriButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                mode = 0;
                presetShape = 1;
                rotationToggled = false;
                shapeSize = 300;
                lineWidth = 0;
                angle = 30;
                cornerCount = 3;
                cornerRadius = 0;
                innerRadius = 0;
                offsetY = offsetX = 0;
                lastSize = shapeSize;
                maskStrokeSeekBar.setProgress(lineWidth);
                maskRotationSeekBar.setProgress(angle);
                cornerRadiusSeekBar.setProgress(cornerRadius);
                if (lastMode != mode || lastSubMode != presetShape) { hideAllControls(); }
                new EffectTask().execute();
            }
        });

        // Square preset: four corners rotated 45 degrees with stroke 100.
        presetSquareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                mode = 0;
                presetShape = 2;
                rotationToggled = false;
                shapeSize = 300;
                lineWidth = 100;
                angle = 45;
                cornerCount = 4;
                cornerRadius = 0;
                innerRadius = 0;
                offsetY = offsetX = 0;
                lastSize = shapeSize;
                maskStrokeSeekBar.setProgress(lineWidth);
                maskRotationSeekBar.setProgress(angle);
                cornerRadiusSeekBar.setProgress(cornerRadius);
                if (lastMode != mode || lastSubMode != presetShape) { hideAllControls(); }
                new EffectTask().execute();
            }
        });

        presetPolyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                mode = 0;
                presetShape = 4;
                rotationToggled = false;
                shapeSize = 300;
                lineWidth = 100;
                angle = 0;
                cornerCount = 6;
                cornerRadius = 0;
                innerRadius = 0;
                offsetY = offsetX = 0;
                lastSize = shapeSize;
                maskStrokeSeekBar.setProgress(lineWidth);
                maskRotationSeekBar.setProgress(angle);
                // The corners listener adds 2 to any non-zero progress, so cornerCount 6 is stored as
                // progress 4 and reads back as 6.
                cornersSeekBar.setProgress(cornerCount - 2);
                cornerRadiusSeekBar.setProgress(cornerRadius);
                if (lastMode != mode || lastSubMode != presetShape) { hideAllControls(); }
                new EffectTask().execute();
            }
        });

        // Star preset: five points with inner radius 100, no stroke, rotated 270 degrees.
        presetStarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                mode = 0;
                presetShape = 3;
                shapeSize = 250;
                offsetY = offsetX = 0;
                lastSize = shapeSize;
                lineWidth = 0;
                angle = 270;
                cornerCount = 5;
                cornerRadius = 0;
                innerRadius = 100;
                maskStrokeSeekBar.setProgress(lineWidth);
                maskRotationSeekBar.setProgress(angle);
                // Same corner offset as the polygon preset: cornerCount 5 becomes progress 3.
                cornersSeekBar.setProgress(cornerCount - 2);
                starSizeSeekBar.setProgress(innerRadius);
                cornerRadiusSeekBar.setProgress(0);
                if (lastMode != mode || lastSubMode != presetShape) { hideAllControls(); }
                new EffectTask().execute();
            }
        });

        // Heart preset, mode 7, size 125 with no stroke. Mode 7 has no sub-preset, so only mode is
        // compared before hiding controls.
        presetHeartButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                mode = 7;
                shapeSize = 125;
                offsetY = offsetX = 0;
                lastSize = shapeSize;
                lineWidth = 0;
                angle = 0;
                maskStrokeSeekBar.setProgress(lineWidth);
                maskRotationSeekBar.setProgress(angle);
                if (lastMode != mode) { hideAllControls(); }
                new EffectTask().execute();
            }
        });

        // Rectangle preset, mode 13. Its length slider uses 2p + 1, so fractLength 30 is shown as
        // progress 30 / 2 − 1 = 14.
        presetRectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                rotationToggled = false;
                mode = 13;
                shapeSize = 125;
                cornerRadius = 0;
                offsetY = offsetX = 0;
                lastSize = shapeSize;
                lineWidth = 0;
                angle = 0;
                fractLength = 30;
                maskStrokeSeekBar.setProgress(lineWidth);
                maskRotationSeekBar.setProgress(angle);
                fractLengthSeekBar.setProgress(fractLength / 2 - 1);
                cornerRadiusSeekBar.setProgress(cornerRadius);
                if (lastMode != mode) { hideAllControls(); }
                new EffectTask().execute();
            }
        });

        presetWebButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                mode = 14;
                lineWidth = 25;
                partCount = 10;
                // Line-based presets derive lastSize from lineWidth * 10. For example, 25 gives 250
                // and 150 gives 1500.
                lastSize = lineWidth * 10;
                offsetY = offsetX = 0;
                // The slider shows partCount * 5, which is 50 here. In mode 14 a later drag sets
                // partCount to progress / 5, at least 5, so 50 maps back to 10.
                partNumberSeekBar.setProgress(partCount * 5);
                if (lastMode != mode) { hideAllControls(); }
                new EffectTask().execute();
            }
        });

        presetFrameButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                mode = 10;
                // With lastSize 375, the mode 10 pinch gives 500 − 375 = 125, the preset size, and
                // pinching outwards makes shapeSize smaller.
                shapeSize = 125;
                lineWidth = 50;
                cornerRadius = 0;
                offsetY = offsetX = 0;
                // The mode 10 pinch sets shapeSize to 500 - lastSize.
                lastSize = 500 - shapeSize;
                angle = 0;
                maskStrokeSeekBar.setProgress(lineWidth);
                maskRotationSeekBar.setProgress(angle);
                cornerRadiusSeekBar.setProgress(cornerRadius);
                if (lastMode != mode) { hideAllControls(); }
                new EffectTask().execute();
            }
        });

        presetGlassesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                // When the colour is still the plain default with no gradient, this preset
                // switches to green. filteredBitmap is cleared so the coloured layer is rebuilt with
                // the new colour.
                if (firstColor == Color.BLUE && gradientType == 0) {
                    firstColor = Color.GREEN;
                    filteredBitmap = null;
                }
                mode = 9;
                shapeSize = 200;
                offsetY = offsetX = 0;
                lastSize = shapeSize;
                lineWidth = 0;
                angle = 0;
                maskStrokeSeekBar.setProgress(lineWidth);
                maskRotationSeekBar.setProgress(angle);
                if (lastMode != mode) { hideAllControls(); }
                new EffectTask().execute();
            }
        });

        // Zebra preset, mode 5: three stripes of width 150. The lines listener's label update sits
        // inside its !busy guard and busy is already set, so the label is written here directly.
        // lastSize 1500 gives lineWidth 1500 / 10 = 150 under the mode 5 pinch.
        presetZebraButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                mode = 5;
                lineWidth = 150;
                linePattern = 3;
                lineCount = 3;
                interval = 10;
                offsetY = offsetX = 0;
                lastSize = lineWidth * 10;
                linesLabel.setText(getString(R.string.lines) + "3");
                // The slider shows lineCount − 2, which is 1. In mode 5 the lines listener maps
                // progress p to 2p + 1, so 1 gives 3 lines, matching the label set just above.
                linesSeekBar.setProgress(lineCount - 2);
                intervalSeekBar.setProgress(interval);
                if (lastMode != mode) { hideAllControls(); }
                new EffectTask().execute();
            }
        });

        // Line preset, mode 1: width 150 and pattern 13. lastSize 1500 maps back to width 150
        // under the mode 1 pinch.
        presetLineButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                mode = 1;
                lineWidth = 150;
                lineCount = 2;
                linePattern = 13;
                angle = 0;
                lastSize = lineWidth * 10;
                offsetY = offsetX = 0;
                linesLabel.setText(getString(R.string.lines) + "2");
                // The slider shows lineCount − 1, which is 1. In mode 1 the listener labels it
                // progress + 1 = 2 and maps progress 1 to linePattern 13, the same value assigned
                // here.
                linesSeekBar.setProgress(lineCount - 1);
                maskRotationSeekBar.setProgress(angle);
                if (lastMode != mode) { hideAllControls(); }
                new EffectTask().execute();
            }
        });

        // Level preset, mode 11, variant 1, with invert off.
        presetLevelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                invertFlag = false;
                mode = 11;
                variant = 1;
                offsetY = offsetX = 0;
                if (lastMode != mode) { hideAllControls(); }
                new EffectTask().execute();
            }
        });

        presetHalfButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                invertFlag = false;
                mode = 2;
                // The half preset starts at variant 0 with size 1, and the rotate button cycles
                // its variant 0 through 7.
                variant = 0;
                shapeSize = 1;
                offsetY = offsetX = 0;
                lastSize = shapeSize;
                if (lastMode != mode) { hideAllControls(); }
                new EffectTask().execute();
            }
        });

        // EQ preset, mode 12. The lock check comes before the busy check, and currentLock records
        // which icon a finished ad should hide. lastSize 500 corresponds to lineWidth 50 under the
        // mode 12 pinch, whose floor of 100 gives width 10.
        presetEqButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentLock = lockPresetEQ;
                if (currentLock.getVisibility() == View.VISIBLE) { showWatchAdDialog(); return; }
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = true;
                mode = 12;
                lineWidth = 50;
                interval = 20;
                variant = 0;
                offsetY = offsetX = 0;
                lastSize = lineWidth * 10;
                intervalSeekBar.setProgress(interval);
                if (lastMode != mode) { hideAllControls(); }
                new EffectTask().execute();
            }
        });

        // Particle preset, mode 8: 50 parts at size 25. lastSize 250 gives round(250 / 10) + 1 =
        // 26 on the first mode 8 pinch event.
        presetParticleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentLock = lockPresetParticle;
                if (currentLock.getVisibility() == View.VISIBLE) { showWatchAdDialog(); return; }
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = true;
                mode = 8;
                shapeSize = 25;
                lineWidth = 0;
                partCount = 50;
                lastSize = shapeSize * 10;
                offsetY = offsetX = 0;
                maskStrokeSeekBar.setProgress(lineWidth);
                // partCount 50 is shown as progress 45. In mode 8 a later drag sets partCount to
                // progress + 5, so the slider and the field stay on the same scale (45 → 50).
                partNumberSeekBar.setProgress(partCount - 5);
                if (lastMode != mode) { hideAllControls(); }
                new EffectTask().execute();
            }
        });

        // Rain preset, mode 15: 50 parts, width 25, length bucket 1 and variant 2. Length progress
        // 0 falls in the mode 15 bucket that gives 1.
        presetRainButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentLock = lockPresetRain;
                if (currentLock.getVisibility() == View.VISIBLE) { showWatchAdDialog(); return; }
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = true;
                mode = 15;
                lineWidth = 25;
                partCount = 50;
                lastSize = lineWidth * 10;
                offsetY = offsetX = 0;
                fractLength = 1;
                variant = 2;
                partNumberSeekBar.setProgress(partCount - 5);
                fractLengthSeekBar.setProgress(fractLength - 1);
                if (lastMode != mode) { hideAllControls(); }
                new EffectTask().execute();
            }
        });

        // Wave preset, mode 3, variant 0. No size fields are set because mode 3 has no pinch case.
        presetWaveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentLock = lockPresetWave;
                if (currentLock.getVisibility() == View.VISIBLE) { showWatchAdDialog(); return; }
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = true;
                mode = 3;
                variant = 0;
                offsetY = offsetX = 0;
                // The wave preset starts with regenerate on, so its first render is applied without
                // the generate button.
                regenerate = true;
                if (lastMode != mode) { hideAllControls(); }
                new EffectTask().execute();
            }
        });

        // Z preset, mode 4: 50 fractures of length 20 and width 10. Fracture progress 49 maps back
        // to 49 + 1 = 50, and lastSize 300 gives 300 / 30 = 10 under the mode 4 pinch.
        presetZButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentLock = lockPresetZ;
                if (currentLock.getVisibility() == View.VISIBLE) { showWatchAdDialog(); return; }
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = true;
                mode = 4;
                variant = 0;
                fractureCount = 50;
                fractLength = 20;
                regenerate = true;
                lineWidth = 10;
                // This preset derives lastSize from lineWidth * 30, which is 300 here.
                lastSize = lineWidth * 30;
                offsetY = offsetX = 0;
                fractureSeekBar.setProgress(fractureCount - 1);
                // Outside modes 13 and 15 the length listener uses progress + 10, so fractLength
                // 20 is stored as progress 10.
                fractLengthSeekBar.setProgress(fractLength - 10);
                if (lastMode != mode) { hideAllControls(); }
                new EffectTask().execute();
            }
        });

        // Text rotate button: steps 90 → 180 → 270 → 0. Any other angle, including 0 or a slider
        // value such as 45, goes to 90. The slider is synced while busy, so its listener only
        // updates the label.
        rotateTextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                switch (angle) {
                    case 90: angle = 180; break;
                    case 180: angle = 270; break;
                    case 270: angle = 0; break;
                    default: angle = 90; break;
                }
                textRotationSeekBar.setProgress(angle);
                new EffectTask().execute();
            }
        });

        // Edit text button. busy is held while the dialog is open and released by its buttons.
        editTextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { if (busy || isSeeking) { return; } busy = true; showTextDialog(); }
        });

        // All font buttons follow this pattern: store the typeface, then render. The first 31 and
        // fontButtonX2 clear layerBusy. Fonts 32 to 36 set it, which keeps the layer and restore
        // menu actions disabled after they are chosen.
        fontButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                typeface = Typeface.create("sans-serif-thin", Typeface.NORMAL);
                new EffectTask().execute();
            }
        });

        fontButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
                new EffectTask().execute();
            }
        });

        fontButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                typeface = Typeface.create("sans-serif", Typeface.NORMAL);
                new EffectTask().execute();
            }
        });

        fontButton4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                typeface = Typeface.create("sans-serif", Typeface.BOLD);
                new EffectTask().execute();
            }
        });

        fontButton5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                typeface = Typeface.create("sans-serif-black", Typeface.NORMAL);
                new EffectTask().execute();
            }
        });

        fontButton6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/air_americana.ttf");
                new EffectTask().execute();
            }
        });

        fontButton7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/beon.ttf");
                new EffectTask().execute();
            }
        });

        fontButton8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/cloister.ttf");
                new EffectTask().execute();
            }
        });

        fontButton9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/distant_galaxy.ttf");
                new EffectTask().execute();
            }
        });

        fontButton10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/dosis_medium.ttf");
                new EffectTask().execute();
            }
        });

        fontButton11.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/dosis_bold.ttf");
                new EffectTask().execute();
            }
        });

        fontButton12.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/double_feature.ttf");
                new EffectTask().execute();
            }
        });

        fontButton13.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/franks.ttf");
                new EffectTask().execute();
            }
        });

        fontButton14.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/graffiti.ttf");
                new EffectTask().execute();
            }
        });

        fontButton15.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/grand_hotel.ttf");
                new EffectTask().execute();
            }
        });

        fontButton16.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/inside_out.otf");
                new EffectTask().execute();
            }
        });

        fontButton17.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/new_rocker.ttf");
                new EffectTask().execute();
            }
        });

        fontButton18.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/kaiju_monster.ttf");
                new EffectTask().execute();
            }
        });

        fontButton19.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/lcd_solid.ttf");
                new EffectTask().execute();
            }
        });

        fontButton20.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/license.ttf");
                new EffectTask().execute();
            }
        });

        fontButton21.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/marker.ttf");
                new EffectTask().execute();
            }
        });

        fontButton22.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/minimal.otf");
                new EffectTask().execute();
            }
        });

        fontButton23.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/minimal_bold.otf");
                new EffectTask().execute();
            }
        });

        fontButton24.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/monument_valley.otf");
                new EffectTask().execute();
            }
        });

        fontButton25.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/neonclipper.ttf");
                new EffectTask().execute();
            }
        });

        fontButton26.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/park_lane.ttf");
                new EffectTask().execute();
            }
        });

        fontButtonX2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/rustico.otf");
                new EffectTask().execute();
            }
        });

        fontButton27.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/snickles.ttf");
                new EffectTask().execute();
            }
        });

        fontButton28.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/spikes.ttf");
                new EffectTask().execute();
            }
        });

        fontButton29.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/underwood.ttf");
                new EffectTask().execute();
            }
        });

        fontButton30.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/variane_script.ttf");
                new EffectTask().execute();
            }
        });

        fontButton31.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/yesteryear.ttf");
                new EffectTask().execute();
            }
        });

        // From here to fontButton36, the handlers set layerBusy instead of clearing it.
        fontButton32.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = true;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/big_splash.ttf");
                new EffectTask().execute();
            }
        });

        fontButton33.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = true;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/bukhari.ttf");
                new EffectTask().execute();
            }
        });

        fontButton34.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = true;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/neoneon.otf");
                new EffectTask().execute();
            }
        });

        fontButton35.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = true;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/ninja.ttf");
                new EffectTask().execute();
            }
        });

        fontButton36.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = true;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/ride_the_fader.ttf");
                new EffectTask().execute();
            }
        });

        // Filter 1, mode 91, keeps invertFlag as it is.
        filterButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                mode = 91;
                offsetY = offsetX = 0;
                new EffectTask().execute();
            }
        });

        // Filter 6, mode 96. shapeSize 999 is also the mode 96 pinch ceiling, so pinching outwards
        // first changes nothing and pinching inwards shrinks it.
        filterButton6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                invertFlag = false;
                mode = 96;
                variant = 4;
                // This filter uses size 999 and variant 4; lastSize follows the new size.
                shapeSize = 999;
                offsetY = offsetX = 0;
                lastSize = shapeSize;
                new EffectTask().execute();
            }
        });

        // Filter 5, mode 95, starts at variant 1. The filter rotate button cycles it 1 to 4, and
        // the layer action is disabled in this mode.
        filterButton5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                mode = 95;
                variant = 1;
                offsetY = offsetX = 0;
                new EffectTask().execute();
            }
        });

        // Filter 2, mode 92, starts uninverted; its lock icon is checked first.
        filterButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentLock = lockFilter2;
                if (currentLock.getVisibility() == View.VISIBLE) { showWatchAdDialog(); return; }
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                mode = 92;
                invertFlag = false;
                offsetY = offsetX = 0;
                new EffectTask().execute();
            }
        });

        // Filter 8, mode 97, starts at size 1, the pinch floor, so only pinching outwards changes
        // it; the mode 97 ceiling is 499.
        filterButton8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                mode = 97;
                invertFlag = false;
                variant = 1;
                shapeSize = 1;
                offsetY = offsetX = 0;
                lastSize = shapeSize;
                new EffectTask().execute();
            }
        });

        // Filter 9, mode 98, variant 1.
        filterButton9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                invertFlag = false;
                mode = 98;
                variant = 1;
                offsetY = offsetX = 0;
                new EffectTask().execute();
            }
        });

        // Filter 11, mode 80, grid size 100; its pinch range is 25 to 1000.
        filterButton11.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentLock = lockFilter11;
                if (currentLock.getVisibility() == View.VISIBLE) { showWatchAdDialog(); return; }
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                invertFlag = false;
                mode = 80;
                shapeSize = 100;
                offsetY = offsetX = 0;
                lastSize = shapeSize;
                new EffectTask().execute();
            }
        });

        // Filter 3, mode 93, starts with invertFlag set, unlike the other filters.
        filterButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentLock = lockFilter3;
                if (currentLock.getVisibility() == View.VISIBLE) { showWatchAdDialog(); return; }
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                mode = 93;
                invertFlag = true;
                offsetY = offsetX = 0;
                new EffectTask().execute();
            }
        });

        // Filter 7, mode 89, size 500. EffectTask allows both moving and resizing for it, and
        // ScrollListener previews it with createCircle.
        filterButton7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentLock = lockFilter7;
                if (currentLock.getVisibility() == View.VISIBLE) { showWatchAdDialog(); return; }
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = true;
                mode = 89;
                invertFlag = false;
                shapeSize = 500;
                offsetY = offsetX = 0;
                lastSize = shapeSize;
                new EffectTask().execute();
            }
        });

        // Filter 4, mode 94, starts at variant 0, which the filter rotate button then advances.
        filterButton4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentLock = lockFilter4;
                if (currentLock.getVisibility() == View.VISIBLE) { showWatchAdDialog(); return; }
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = true;
                mode = 94;
                variant = 0;
                offsetY = offsetX = 0;
                new EffectTask().execute();
            }
        });

        // The filter layouts repeat their buttons' settings, so taps on filterLayout1 apply the
        // same mode 91.
        filterLayout1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                mode = 91;
                offsetY = offsetX = 0;
                new EffectTask().execute();
            }
        });

        filterLayout6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                mode = 96;
                invertFlag = false;
                variant = 4;
                shapeSize = 999;
                offsetY = offsetX = 0;
                lastSize = shapeSize;
                new EffectTask().execute();
            }
        });

        filterLayout5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                mode = 95;
                variant = 1;
                offsetY = offsetX = 0;
                new EffectTask().execute();
            }
        });

        filterLayout2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                mode = 92;
                offsetY = offsetX = 0;
                invertFlag = false;
                new EffectTask().execute();
            }
        });

        filterLayout8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                mode = 97;
                invertFlag = false;
                variant = 1;
                shapeSize = 1;
                offsetY = offsetX = 0;
                lastSize = shapeSize;
                new EffectTask().execute();
            }
        });

        filterLayout9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                invertFlag = false;
                mode = 98;
                variant = 1;
                offsetY = offsetX = 0;
                new EffectTask().execute();
            }
        });

        filterLayout11.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                invertFlag = false;
                mode = 80;
                shapeSize = 100;
                offsetY = offsetX = 0;
                lastSize = shapeSize;
                new EffectTask().execute();
            }
        });

        filterLayout3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                mode = 93;
                offsetY = offsetX = 0;
                invertFlag = true;
                new EffectTask().execute();
            }
        });

        filterLayout7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = true;
                mode = 89;
                invertFlag = false;
                shapeSize = 500;
                offsetY = offsetX = 0;
                lastSize = shapeSize;
                new EffectTask().execute();
            }
        });

        filterLayout4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = true;
                mode = 94;
                variant = 0;
                offsetY = offsetX = 0;
                new EffectTask().execute();
            }
        });

        modeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                // overlayMode toggles between 0 and 1 only.
                overlayMode = overlayMode == 0 ? 1 : 0;
                // AlphaApplyTask rebuilds both the base and the coloured layer with the new
                // overlayMode.
                new AlphaApplyTask().execute();
            }
        });

        // Resets exposure and discolor to their start values and rebuilds the background. busy is
        // set before setProgress, so the sliders' listeners skip their updates.
        restoreBgButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                exposure = 25;
                discolor = 255;
                exposureSeekBar.setProgress(25);
                discolorSeekBar.setProgress(255);
                new PreviewTask().execute();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                // In eraser mode clearing drops the overlay and its scaled copy. Otherwise the
                // brush pattern is dropped and brushEmpty is set before the same task runs.
                if (EditorActivity.this.overlayEnabled) {
                    busy = true;
                    BitmapEffects.overlayBitmap = null;
                    BitmapEffects.scaledBitmap = null;
                } else {
                    EditorActivity.this.brushEmpty = true;
                    BitmapEffects.patternBitmap = null;
                }
                new EffectTask().execute();
            }
        });

        // Colour swatches set a solid firstColor with gradientType 0. CachedEffectTask recolours
        // from the existing baseBitmap, so saturation is kept.
        colorSwatch1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { if (busy || isSeeking) { return; } busy = true; gradientType = 0; firstColor = Color.BLUE; new CachedEffectTask().execute(); }
        });

        colorSwatch2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { if (busy || isSeeking) { return; } busy = true; gradientType = 0; firstColor = Color.GREEN; new CachedEffectTask().execute(); }
        });

        colorSwatch3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { if (busy || isSeeking) { return; } busy = true; gradientType = 0; firstColor = Color.RED; new CachedEffectTask().execute(); }
        });

        colorSwatch4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { if (busy || isSeeking) { return; } busy = true; gradientType = 0; firstColor = Color.parseColor("#009bff"); new CachedEffectTask().execute(); }
        });

        colorSwatch5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { if (busy || isSeeking) { return; } busy = true; gradientType = 0; firstColor = Color.parseColor("#00ff97"); new CachedEffectTask().execute(); }
        });

        colorSwatch6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { if (busy || isSeeking) { return; } busy = true; gradientType = 0; firstColor = Color.parseColor("#ff0093"); new CachedEffectTask().execute(); }
        });

        colorSwatch11.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { if (busy || isSeeking) { return; } busy = true; gradientType = 0; firstColor = Color.parseColor("#000082"); new CachedEffectTask().execute(); }
        });

        colorSwatch12.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { if (busy || isSeeking) { return; } busy = true; gradientType = 0; firstColor = Color.parseColor("#008200"); new CachedEffectTask().execute(); }
        });

        colorSwatch13.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { if (busy || isSeeking) { return; } busy = true; gradientType = 0; firstColor = Color.parseColor("#820000"); new CachedEffectTask().execute(); }
        });

        colorSwatch14.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { if (busy || isSeeking) { return; } busy = true; gradientType = 0; firstColor = Color.parseColor("#008282"); new CachedEffectTask().execute(); }
        });

        colorSwatch15.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { if (busy || isSeeking) { return; } busy = true; gradientType = 0; firstColor = Color.parseColor("#828200"); new CachedEffectTask().execute(); }
        });

        colorSwatch16.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { if (busy || isSeeking) { return; } busy = true; gradientType = 0; firstColor = Color.parseColor("#820082"); new CachedEffectTask().execute(); }
        });

        // Random opaque colour with each channel from 0 to 255.
        randomColorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                gradientType = 0;
                Random rnd = new Random();
                firstColor = Color.rgb(rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                new CachedEffectTask().execute();
            }
        });

        // The picker callback sets busy itself, because this click only opens the dialog.
        selectColorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                new ColorPickerDialog.Builder().initialColor(firstColor).colorMode(ColorMode.RGB).valueFormat(ValueFormat.DECIMAL).onColorSelected(new ChromaFillListener()).create().show(getSupportFragmentManager(), "ChromaDialog");
            }

            class ChromaFillListener implements IntValueListener {
                @Override
                public void onValueChanged(int value) { busy = true; firstColor = value; new CachedEffectTask().execute(); }
            }
        });

        selectColor2Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                new ColorPickerDialog.Builder().initialColor(secondColor).colorMode(ColorMode.RGB).valueFormat(ValueFormat.DECIMAL).onColorSelected(new ChromaGradientListener()).create().show(getSupportFragmentManager(), "ChromaDialog");
            }

            class ChromaGradientListener implements IntValueListener {
                /**
                 * Sets the second colour; it does not change firstColor.
                 */
                @Override
                public void onValueChanged(int value) { busy = true; if (gradientType == 0) { gradientType = 2; } secondColor = value; new CachedEffectTask().execute(); }
            }
        });

        // Rotate colour is ignored while gradientType is 1. Otherwise it turns a solid colour into
        // type 2 and steps the direction 0 to 7, wrapping 7 to 0.
        rotateColorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking || gradientType == 1) { return; }
                busy = true;
                if (gradientType == 0) { gradientType = 2; }
                gradientRotation = gradientRotation == 7 ? 0 : gradientRotation + 1;
                // Keeps the two gradient colours distinct. If the first fallback also equals
                // firstColor, the second check replaces it again.
                if (firstColor == secondColor) { secondColor = Color.MAGENTA; }
                if (firstColor == secondColor) { secondColor = Color.CYAN; }
                new CachedEffectTask().execute();
            }
        });

        // Swapping also turns a solid colour into a type 2 gradient. Equal colours are separated
        // the same way as in the rotate action.
        swapColorsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                if (gradientType == 0) { gradientType = 2; }
                int temp = firstColor;
                firstColor = secondColor;
                secondColor = temp;
                if (firstColor == secondColor) { secondColor = Color.MAGENTA; }
                if (firstColor == secondColor) { secondColor = Color.CYAN; }
                new CachedEffectTask().execute();
            }
        });

        // Back to a solid colour with rotation 0; secondColor is kept for later gradients.
        removeGradientButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { if (busy || isSeeking) { return; } busy = true; gradientType = 0; gradientRotation = 0; new CachedEffectTask().execute(); }
        });

        randomGradientButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                if (gradientType == 0) { gradientType = 2; }
                Random rnd = new Random();
                firstColor = Color.rgb(rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                secondColor = Color.rgb(rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                new CachedEffectTask().execute();
            }
        });

        // Gradient presets keep types 1 to 3 as they are, switch a solid colour to type 2, and
        // reset the direction.
        gradientButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                if (gradientType == 0) { gradientType = 2; }
                gradientRotation = 0;
                firstColor = Color.RED;
                secondColor = Color.BLUE;
                new CachedEffectTask().execute();
            }
        });

        gradientButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                if (gradientType == 0) { gradientType = 2; }
                gradientRotation = 0;
                firstColor = Color.BLUE;
                secondColor = Color.GREEN;
                new CachedEffectTask().execute();
            }
        });

        gradientButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                if (gradientType == 0) { gradientType = 2; }
                gradientRotation = 0;
                firstColor = Color.GREEN;
                secondColor = Color.RED;
                new CachedEffectTask().execute();
            }
        });

        gradientButton4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                if (gradientType == 0) { gradientType = 2; }
                gradientRotation = 0;
                firstColor = Color.MAGENTA;
                secondColor = Color.CYAN;
                new CachedEffectTask().execute();
            }
        });

        gradientButton5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                if (gradientType == 0) { gradientType = 2; }
                gradientRotation = 0;
                firstColor = Color.CYAN;
                secondColor = Color.YELLOW;
                new CachedEffectTask().execute();
            }
        });

        gradientButton6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                if (gradientType == 0) { gradientType = 2; }
                gradientRotation = 0;
                firstColor = Color.YELLOW;
                secondColor = Color.MAGENTA;
                new CachedEffectTask().execute();
            }
        });

        gradientButton7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                if (gradientType == 0) { gradientType = 2; }
                gradientRotation = 0;
                firstColor = Color.CYAN;
                secondColor = Color.BLUE;
                new CachedEffectTask().execute();
            }
        });

        gradientButton8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                if (gradientType == 0) { gradientType = 2; }
                gradientRotation = 0;
                firstColor = Color.CYAN;
                secondColor = Color.GREEN;
                new CachedEffectTask().execute();
            }
        });

        gradientButton9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                if (gradientType == 0) { gradientType = 2; }
                gradientRotation = 0;
                firstColor = Color.YELLOW;
                secondColor = Color.RED;
                new CachedEffectTask().execute();
            }
        });

        // Type buttons set the gradient type and layerBusy. Types 2 and 3 also reset the
        // direction; type 1 keeps it.
        gradientTypeButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                gradientType = 1;
                layerBusy = true;
                if (firstColor == secondColor) { secondColor = Color.MAGENTA; }
                if (firstColor == secondColor) { secondColor = Color.CYAN; }
                new CachedEffectTask().execute();
            }
        });

        gradientTypeButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                gradientType = 2;
                layerBusy = true;
                gradientRotation = 0;
                if (firstColor == secondColor) { secondColor = Color.MAGENTA; }
                if (firstColor == secondColor) { secondColor = Color.CYAN; }
                new CachedEffectTask().execute();
            }
        });

        gradientTypeButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                gradientType = 3;
                layerBusy = true;
                gradientRotation = 0;
                if (firstColor == secondColor) { secondColor = Color.MAGENTA; }
                if (firstColor == secondColor) { secondColor = Color.CYAN; }
                new CachedEffectTask().execute();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {}
        });

        // Saves the composite. Nothing happens without permission, before the first render, or
        // while a render or drag runs. The name is the app name plus a yyyyMMdd_HHmmss timestamp.
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!checkStoragePermission() || resultBitmap == null || busy || isSeeking) { return; }
                final String fileName = getString(R.string.app_name) + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
                savedFileName = fileName;
                new AsyncTask<Void, Void, Void>() {
                    File savedFile;
                    protected Void doInBackground(Void... params) {
                        try {
                            // Runs off the main thread. It combines the background with the effect
                            // layer and writes the file; a failure leaves savedFile null.
                            savedFile = saveBitmap(fileName, BitmapEffects.combineLayers(adjustedBitmap, resultBitmap));
                        } catch (IOException e) { e.printStackTrace(); }
                        return null;
                    }

                    protected void onPostExecute(Void aVoid) { finishSaving(aVoid); }

                    // Runs on the main thread from onPostExecute. On success it shows the saved
                    // state and offers the rate dialog while promoStep is 0. It then opens
                    // ShareActivity with the file path, finishes the editor and asks AdsHandler to
                    // show its interstitial.
                    protected void finishSaving(Void aVoid) {
                        super.onPostExecute(aVoid);
                        busy = false;
                        // A failed write says so on the save panel and keeps the editor open.
                        if (savedFile == null) {
                            savingLabel.setText(getString(R.string.error_went_wrong));
                            progressButton.clearAnimation();
                            progressButton.setVisibility(View.GONE);
                            return;
                        }
                        savingIcon.setVisibility(View.VISIBLE);
                        savingLabel.setText(getString(R.string.saved));
                        shareButton.setVisibility(View.VISIBLE);
                        switch (promoStep) {
                            case 0: showRateDialog(); break;
                        }
                        progressButton.clearAnimation();
                        progressButton.setVisibility(View.GONE);
                        startActivity(new Intent(EditorActivity.this, ShareActivity.class).putExtra("saved_path", savedFile.getAbsolutePath()));
                        EditorActivity.this.finish();
                        AdsHandler.instance.showInterstitial();
                    }

                    // Shows the save panel with a spinner and holds busy until finishSaving runs.
                    protected void onPreExecute() {
                        super.onPreExecute();
                        busy = true;
                        shareButton.setVisibility(View.GONE);
                        savingLabel.setText(getString(R.string.saving));
                        savingIcon.setVisibility(View.GONE);
                        showPanel(savePanel, saveButton);
                        progressButton.setVisibility(View.VISIBLE);
                        progressButton.startAnimation(rotateAnimation);
                    }
                }.execute();
            }
        });
    }


    /**
     * Passes results on to the superclass only while gridFlag is false.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (!gridFlag)
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_editor, menu);
        // Relies on the item order in menu_editor: item 0 is shown only while centerItemVisible is
        // true, and item 1 carries the move-state icon.
        if (centerItemVisible)
            menu.getItem(0).setVisible(true);
        else
            menu.getItem(0).setVisible(false);

        // Icon for each moveState, in the order the move action cycles through them.
        switch (moveState) {
            case 0:
                menu.getItem(1).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_action_move_xy, null));
                break;
            case 1:
                menu.getItem(1).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_action_move_y, null));
                break;
            case 2:
                menu.getItem(1).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_action_move_x, null));
                break;
            case 3:
                menu.getItem(1).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_action_move_z, null));
                // This toast runs on every menu rebuild while moveState is 3, including rebuilds
                // triggered by the centre item.
                Toast.makeText(getApplicationContext(), getString(R.string.move_locked), Toast.LENGTH_SHORT).show();
                break;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_layer:
                // Layer actions are ignored while any editing flag is set, while mode is 95, or
                // when there is no current layer; past the third layer none is added.
                if (BitmapEffects.maskBitmap != null && !layerBusy && !busy && !isSeeking && mode != 95) {
                    if (layerIndex >= 2 && !colorFlag) {
                        return true;
                    }
                    final PopupDialog dialog = new PopupDialog(this);
                    dialog.setHeading("New Layer");
                    dialog.setMessage("Want to add new layer?");
                    dialog.setCancelable(false);
                    dialog.setIcon(R.drawable.pdlg_icon_close);
                    dialog.setCloseListener(new DialogButtonListener() {
                        @Override
                        public void onClick() {
                            dialog.dismiss();
                        }
                    });
                    // Yes freezes the current layer: the static mask becomes the base, the mask is
                    // emptied, and the next render draws a new layer on top. No render starts
                    // here.
                    dialog.addButton("Yes", R.color.pdlg_color_white,
                            R.color.pdlg_color_green, new DialogButtonListener() {
                                @Override
                                public void onClick() {
                                    dialog.dismiss();
                                    layerIndex++;
                                    Toast.makeText(getApplicationContext(), getString(R.string.layer) + (layerIndex + 1), Toast.LENGTH_SHORT).show();
                                    BitmapEffects.baseBitmap = BitmapEffects.maskBitmap;
                                    BitmapEffects.maskBitmap = null;
                                }
                            });
                    dialog.addButton("No", R.color.pdlg_color_white,
                            R.color.pdlg_color_red, new DialogButtonListener() {
                                @Override
                                public void onClick() {
                                    dialog.dismiss();
                                    busy = false;
                                }
                            });
                    dialog.show();
                    return true;
                }
                return true;
            case R.id.action_move:
                // Steps through the move states 0 → 1 → 2 → 3 → 0, which match the icons in
                // onCreateOptionsMenu. canTouchMove is false only in state 3. Pressing from 3
                // gives 4, which sets canTouchMove true and then wraps to 0.
                moveState++;
                if (moveState == 3)
                    canTouchMove = false;
                else
                    canTouchMove = true;

                if (moveState == 4)
                    moveState = 0;
                invalidateOptionsMenu();
                return true;
            // Clears all layers after confirmation. busy is held while the dialog is open. Every
            // path clears it, and Yes with added layers does so through the render it starts.
            case R.id.action_restore:
                if (BitmapEffects.maskBitmap != null && !layerBusy && !busy && !isSeeking) {
                    busy = true;
                    final PopupDialog dialog = new PopupDialog(this);
                    dialog.setHeading("Clear all layers?");
                    dialog.setMessage("Wanna Clear all layers?");
                    dialog.setIcon(R.drawable.pdlg_icon_close);
                    dialog.setCloseListener(new DialogButtonListener() {
                        @Override
                        public void onClick() {
                            dialog.dismiss();
                            busy = false;
                        }
                    });
                    dialog.addButton("Yes", R.color.pdlg_color_white,
                            R.color.pdlg_color_red, new DialogButtonListener() {
                                @Override
                                public void onClick() {
                                    dialog.dismiss();
                                    // With no added layers there is nothing to clear, so only the
                                    // current layer number is shown.
                                    if (layerIndex == 0) {
                                        Toast.makeText(getApplicationContext(), getString(R.string.layer) + (layerIndex + 1), Toast.LENGTH_SHORT).show();
                                        busy = false;
                                        return;
                                    }
                                    layerIndex = 0;
                                    BitmapEffects.baseBitmap = null;
                                    BitmapEffects.maskBitmap = null;
                                    Toast.makeText(getApplicationContext(), getString(R.string.layer) + (layerIndex + 1), Toast.LENGTH_SHORT).show();
                                    new EffectTask().execute();
                                }
                            });
                    dialog.addButton("No", R.color.pdlg_color_white,
                            R.color.pdlg_color_green, new DialogButtonListener() {
                                @Override
                                public void onClick() {
                                    busy = false;
                                    dialog.dismiss();
                                }
                            });
                    dialog.setCancelable(false);
                    dialog.show();
                    return true;
                }
                return true;
            case R.id.action_center:
                // Recentering resets both offsets to 0 and re-runs EffectTask. It then hides menu
                // item 0 until centerItemVisible is set again.
                if (!busy && !isSeeking) {
                    busy = true;
                    offsetX = 0;
                    offsetY = 0;
                    new EffectTask().execute();
                    centerItemVisible = false;
                    invalidateOptionsMenu();
                    return true;
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true when external-storage write permission is granted. Otherwise it requests the
     * permission with request code 1 and returns false at once, so the calling action stops and
     * must be repeated after granting.
     */
    private boolean checkStoragePermission() {
        final int writePermissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final List<String> permissions = new ArrayList<>();
        if (writePermissionCheck != PackageManager.PERMISSION_GRANTED)
            permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissions.isEmpty())
            return true;
        else
            ActivityCompat.requestPermissions(EditorActivity.this, permissions.toArray(new String[permissions.size()]), 1);
        return false;
    }

    /**
     * Back asks for confirmation; Yes finishes the editor without saving.
     */
    @Override
    public void onBackPressed() {
        final PopupDialog dialog = new PopupDialog(this);
        dialog.setHeading("Close Editor?");
        dialog.setMessage("Will close editor and clear all the progress?");
        dialog.setIcon(R.drawable.pdlg_icon_close);
        dialog.setCloseListener(new DialogButtonListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.addButton("Yes", R.color.pdlg_color_white,
                R.color.pdlg_color_red, new DialogButtonListener() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                        finish();
                    }
                });
        dialog.addButton("No", R.color.pdlg_color_white,
                R.color.pdlg_color_green, new DialogButtonListener() {
                    @Override
                    public void onClick() {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Offers an ad to unlock the item whose icon is in currentLock. With a connection it replaces
     * this dialog with a wait dialog that cannot be cancelled, creates a new ad object and calls
     * loadInterstitialAd. Without one it only shows a toast.
     */
    public void showWatchAdDialog() {
        final PopupDialog dialog = new PopupDialog(this);
        dialog.setIcon(R.drawable.pdlg_icon_close);
        dialog.setCloseListener(new DialogButtonListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setHeading("Alert !!!");
        dialog.setMessage("Watch an ad to unlock this item...!");
        dialog.addButton("Watch AD", R.color.pdlg_color_white,
                R.color.pdlg_color_green, new DialogButtonListener() {
                    @Override
                    public void onClick() {
                        // The wait dialog cannot be cancelled. Listener callbacks a, b and onError
                        // dismiss it.
                        if (isNetworkAvailable()) {
                            dialog.dismiss();
                            progressDialog = new ProgressDialog(EditorActivity.this);
                            progressDialog.setCancelable(false);
                            progressDialog.setTitle("Please Wait...");
                            progressDialog.setMessage("Loading AD...");
                            progressDialog.show();
                            adView = createInterstitialAd();
                            loadInterstitialAd();
                        } else
                            Toast.makeText(EditorActivity.this, "Please Check Your Internet connection...", Toast.LENGTH_SHORT).show();
                    }
                });
        dialog.show();
    }

    /**
     * Creates the ad object, stores it in adView and attaches a listener. Callbacks a and onError
     * dismiss the wait dialog. b dismisses it and hides currentLock, which unlocks that preset or
     * filter for the rest of the activity. c calls showInterstitialAd, and d and e do nothing.
     */
    private com.facebook.ads.InterstitialAd createInterstitialAd() {
        adView = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.ad_id_interstitial));
        adView.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void a(final com.facebook.ads.Ad ad) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            @Override
            public void onError(final com.facebook.ads.Ad ad, final com.facebook.ads.AdError error) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            @Override
            public void b(final com.facebook.ads.Ad ad) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (currentLock != null)
                    currentLock.setVisibility(View.GONE);
            }

            @Override
            public void c(final com.facebook.ads.Ad ad) {
                showInterstitialAd();
            }

            @Override
            public void d(final com.facebook.ads.Ad ad) {

            }

            @Override
            public void e(final com.facebook.ads.Ad ad) {
            }
        });
        return adView;
    }

    private void loadInterstitialAd() {
        adView.a();
    }

    /**
     * Calls c() on adView when adView exists and b() returns true. Otherwise it builds a fresh ad
     * object and calls loadInterstitialAd. Any exception is logged and ignored.
     */
    public void showInterstitialAd() {
        try {
            if (adView != null && adView.b()) {
                adView.c();
            } else {
                adView = createInterstitialAd();
                loadInterstitialAd();
            }
        } catch (final Exception e) {
            Log.e("adshandler", e.getMessage());
        }
    }

/**
 * Same pattern as AlphaSeekListener, applied to saturation.
 */
class SaturationSeekListener implements SeekBar.OnSeekBarChangeListener {
@Override
public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
if (!busy) {
saturation = progress;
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
// AlphaApplyTask is used because it is the only task that rebuilds baseBitmap, where saturation is
// applied.
new AlphaApplyTask().execute();
}

}
}

/**
 * Main render task. On the main thread it sets busy and starts the spinner. In the background it
 * builds the base and coloured bitmaps if they are missing, applies the eraser overlay and runs
 * applyEffect. Back on the main thread it rebuilds controls when the mode changed, shows
 * resultBitmap, prepares fresh drawing surfaces and releases busy and isSeeking.
 */
class EffectTask extends AsyncTask<Void, Void, Void> {
private EffectTask() {}

@Override
protected void onPreExecute() {
super.onPreExecute();
// busy is set here as well as by most callers, so callers that skip it, such as the brush button,
// are still covered.
busy = true;
progressButton.setVisibility(View.VISIBLE);
progressButton.startAnimation(rotateAnimation);
// With colorFlag set, layerBusy is cleared so the layer actions stay available after this render.
if (colorFlag) {
layerBusy = false;
}
}

@Override
protected Void doInBackground(Void... arrays) {
// filteredBitmap and baseBitmap are built once and reused on later runs. Set them to null to force a
// rebuild after changing saturation, overlayMode, the colors, gradientType or gradientRotation.
if (filteredBitmap == null) {
if (baseBitmap == null) {
baseBitmap = BitmapEffects.adjustSaturation(sourceBitmap, saturation);
}
try {
// A failure here is swallowed and leaves filteredBitmap null, which onPostExecute treats as a reason
// to close the editor.
filteredBitmap = BitmapEffects.applyGradientFill(baseBitmap, overlayMode, firstColor, secondColor, gradientType, gradientRotation);
} catch (Exception e) {}
}
try {
// The eraser strokes are handed to BitmapEffects before the effect is applied. maskBitmap stays
// null until the eraser view has been laid out once.
if (maskBitmap != null) {
BitmapEffects.setScaledOverlay(maskBitmap);
}
applyEffect();
} catch (OutOfMemoryError e) {}
return null;
}

@Override
protected void onPostExecute(Void arrays) {
super.onPostExecute(arrays);
// Any missing bitmap closes the editor; the rest of this method still runs while the activity
// finishes.
if (baseBitmap == null || filteredBitmap == null || resultBitmap == null) {
closeEditor();
}
// Controls are only rebuilt when the mode or sub mode changed since the last run
if (mode != lastMode || presetShape != lastSubMode) {
lastMode = mode;
lastSubMode = presetShape;

// Most cases only make views visible and choose the move and resize flags. Those flags then drive
// the gesture buttons further down.
switch (mode) {
// Filter gestures: modes 91 to 95 and 98 take none, modes 80, 96 and 97 resize only, and mode 89
// allows both.
case 80: {
rotateFilterButton.setVisibility(View.GONE);
invertFilterButton.setVisibility(View.GONE);
canTouchMove = false;
canTouchResize = true;
break;
}
case 89: {
rotateFilterButton.setVisibility(View.GONE);
invertFilterButton.setVisibility(View.VISIBLE);
canTouchMove = true;
canTouchResize = true;
break;
}
// Mode 0 controls depend on the shape. The ring shows only invert and stroke. Triangle and square
// add the rotate button, rotation and corner radius. The star adds rotation, corners, inner radius
// and corner radius without the rotate button, and the polygon adds the rotate button, rotation,
// corners and corner radius.
case 0: {
switch (presetShape) {
case 0:
invertMaskButton.setVisibility(View.VISIBLE);
maskStrokeSeekBar.setVisibility(View.VISIBLE);
maskStrokeLabel.setVisibility(View.VISIBLE);
break;
case 1:
invertMaskButton.setVisibility(View.VISIBLE);
rotateMaskButton.setVisibility(View.VISIBLE);
maskStrokeLabel.setVisibility(View.VISIBLE);
maskStrokeSeekBar.setVisibility(View.VISIBLE);
maskRotationLabel.setVisibility(View.VISIBLE);
maskRotationSeekBar.setVisibility(View.VISIBLE);
cornerRadiusLabel.setVisibility(View.VISIBLE);
cornerRadiusSeekBar.setVisibility(View.VISIBLE);
break;
case 2:
invertMaskButton.setVisibility(View.VISIBLE);
rotateMaskButton.setVisibility(View.VISIBLE);
maskStrokeLabel.setVisibility(View.VISIBLE);
maskStrokeSeekBar.setVisibility(View.VISIBLE);
maskRotationLabel.setVisibility(View.VISIBLE);
maskRotationSeekBar.setVisibility(View.VISIBLE);
cornerRadiusLabel.setVisibility(View.VISIBLE);
cornerRadiusSeekBar.setVisibility(View.VISIBLE);
break;
case 3:
invertMaskButton.setVisibility(View.VISIBLE);
maskStrokeLabel.setVisibility(View.VISIBLE);
maskStrokeSeekBar.setVisibility(View.VISIBLE);
maskRotationLabel.setVisibility(View.VISIBLE);
maskRotationSeekBar.setVisibility(View.VISIBLE);
cornersLabel.setVisibility(View.VISIBLE);
cornersSeekBar.setVisibility(View.VISIBLE);
starSizeLabel.setVisibility(View.VISIBLE);
starSizeSeekBar.setVisibility(View.VISIBLE);
cornerRadiusLabel.setVisibility(View.VISIBLE);
cornerRadiusSeekBar.setVisibility(View.VISIBLE);
break;
case 4:
invertMaskButton.setVisibility(View.VISIBLE);
rotateMaskButton.setVisibility(View.VISIBLE);
maskStrokeLabel.setVisibility(View.VISIBLE);
maskStrokeSeekBar.setVisibility(View.VISIBLE);
maskRotationLabel.setVisibility(View.VISIBLE);
maskRotationSeekBar.setVisibility(View.VISIBLE);
cornersLabel.setVisibility(View.VISIBLE);
cornersSeekBar.setVisibility(View.VISIBLE);
cornerRadiusLabel.setVisibility(View.VISIBLE);
cornerRadiusSeekBar.setVisibility(View.VISIBLE);
break;
default:
break;
}
canTouchMove = true;
canTouchResize = true;
break;
}
// Mode 1 shows lines and rotation, with rotation disabled until the lines or rotate controls pick
// a pattern that enables it. Moving is off; pinching changes the line width.
case 1: {
invertMaskButton.setVisibility(View.VISIBLE);
maskRotationSeekBar.setEnabled(false);
rotateMaskButton.setVisibility(View.VISIBLE);
linesLabel.setVisibility(View.VISIBLE);
linesSeekBar.setVisibility(View.VISIBLE);
maskRotationLabel.setVisibility(View.VISIBLE);
maskRotationSeekBar.setVisibility(View.VISIBLE);
canTouchMove = false;
canTouchResize = true;
break;
}
// Modes 2 and 11 can be moved but not resized; their pinch has no case.
case 2: {
rotateMaskButton.setVisibility(View.VISIBLE);
canTouchMove = true;
canTouchResize = false;
break;
}
// Mode 3 cannot be moved or resized; only rotate and generate change it.
case 3: {
rotateMaskButton.setVisibility(View.VISIBLE);
generateButton.setVisibility(View.VISIBLE);
canTouchMove = false;
canTouchResize = false;
break;
}
// Mode 4 shows the fracture and length sliders. Pinching changes the line width, and placement is
// fixed.
case 4: {
rotateMaskButton.setVisibility(View.VISIBLE);
generateButton.setVisibility(View.VISIBLE);
fractureLabel.setVisibility(View.VISIBLE);
fractureSeekBar.setVisibility(View.VISIBLE);
fractLengthLabel.setVisibility(View.VISIBLE);
fractLengthSeekBar.setVisibility(View.VISIBLE);
canTouchMove = false;
canTouchResize = true;
break;
}
// Mode 5 allows moving and resizing, with the lines and interval sliders. The rotation slider is
// disabled, and the rotate button steps the pattern instead.
case 5: {
invertMaskButton.setVisibility(View.VISIBLE);
maskRotationSeekBar.setEnabled(false);
rotateMaskButton.setVisibility(View.VISIBLE);
linesLabel.setVisibility(View.VISIBLE);
linesSeekBar.setVisibility(View.VISIBLE);
intervalLabel.setVisibility(View.VISIBLE);
intervalSeekBar.setVisibility(View.VISIBLE);
canTouchMove = true;
canTouchResize = true;
break;
}
case 6: {
// Restores the saved outline width, angle and alignment into their seek bars. This case leaves the
// move and resize flags as they were.
textStrokeSeekBar.setProgress(outlineWidth);
textRotationSeekBar.setProgress(angle);
alignSeekBar.setProgress(alignment);
// This is how the text button's first render reaches the text panel.
showPanel(textPanel, textButton);
break;
}
// Heart mode 7 and glasses mode 9 show invert, stroke and rotation and allow both gestures.
case 7: {
invertMaskButton.setVisibility(View.VISIBLE);
maskStrokeLabel.setVisibility(View.VISIBLE);
maskStrokeSeekBar.setVisibility(View.VISIBLE);
maskRotationLabel.setVisibility(View.VISIBLE);
maskRotationSeekBar.setVisibility(View.VISIBLE);
canTouchMove = true;
canTouchResize = true;
break;
}
// Modes 8, 14 and 15 have fixed placement. Pinching changes their size or width, and generate
// renders them again with regenerate set.
case 8: {
generateButton.setVisibility(View.VISIBLE);
maskStrokeLabel.setVisibility(View.VISIBLE);
maskStrokeSeekBar.setVisibility(View.VISIBLE);
partNumberLabel.setVisibility(View.VISIBLE);
partNumberSeekBar.setVisibility(View.VISIBLE);
canTouchMove = false;
canTouchResize = true;
break;
}
case 9: {
invertMaskButton.setVisibility(View.VISIBLE);
maskStrokeLabel.setVisibility(View.VISIBLE);
maskStrokeSeekBar.setVisibility(View.VISIBLE);
maskRotationLabel.setVisibility(View.VISIBLE);
maskRotationSeekBar.setVisibility(View.VISIBLE);
canTouchMove = true;
canTouchResize = true;
break;
}
// Mode 10 resizes through its inverted pinch but cannot be moved.
case 10: {
invertMaskButton.setVisibility(View.VISIBLE);
maskStrokeLabel.setVisibility(View.VISIBLE);
maskStrokeSeekBar.setVisibility(View.VISIBLE);
maskRotationLabel.setVisibility(View.VISIBLE);
maskRotationSeekBar.setVisibility(View.VISIBLE);
cornerRadiusLabel.setVisibility(View.VISIBLE);
cornerRadiusSeekBar.setVisibility(View.VISIBLE);
canTouchMove = false;
canTouchResize = true;
break;
}
case 11: {
rotateMaskButton.setVisibility(View.VISIBLE);
canTouchMove = true;
canTouchResize = false;
break;
}
// Mode 12 moves and resizes, with interval and generate controls; the rotation slider is disabled.
case 12: {
invertMaskButton.setVisibility(View.VISIBLE);
maskRotationSeekBar.setEnabled(false);
rotateMaskButton.setVisibility(View.VISIBLE);
generateButton.setVisibility(View.VISIBLE);
intervalLabel.setVisibility(View.VISIBLE);
intervalSeekBar.setVisibility(View.VISIBLE);
canTouchMove = true;
canTouchResize = true;
break;
}
// Mode 13 shows every rectangle control and allows both gestures.
case 13: {
invertMaskButton.setVisibility(View.VISIBLE);
rotateMaskButton.setVisibility(View.VISIBLE);
maskStrokeLabel.setVisibility(View.VISIBLE);
maskStrokeSeekBar.setVisibility(View.VISIBLE);
maskRotationLabel.setVisibility(View.VISIBLE);
maskRotationSeekBar.setVisibility(View.VISIBLE);
fractLengthLabel.setVisibility(View.VISIBLE);
fractLengthSeekBar.setVisibility(View.VISIBLE);
cornerRadiusLabel.setVisibility(View.VISIBLE);
cornerRadiusSeekBar.setVisibility(View.VISIBLE);
canTouchMove = true;
canTouchResize = true;
break;
}
case 14: {
generateButton.setVisibility(View.VISIBLE);
partNumberLabel.setVisibility(View.VISIBLE);
partNumberSeekBar.setVisibility(View.VISIBLE);
canTouchMove = false;
canTouchResize = true;
break;
}
case 15: {
generateButton.setVisibility(View.VISIBLE);
rotateMaskButton.setVisibility(View.VISIBLE);
fractLengthLabel.setVisibility(View.VISIBLE);
fractLengthSeekBar.setVisibility(View.VISIBLE);
partNumberLabel.setVisibility(View.VISIBLE);
partNumberSeekBar.setVisibility(View.VISIBLE);
canTouchMove = false;
canTouchResize = true;
break;
}
case 91: {
rotateFilterButton.setVisibility(View.GONE);
invertFilterButton.setVisibility(View.GONE);
canTouchMove = false;
canTouchResize = false;
break;
}
case 92: {
rotateFilterButton.setVisibility(View.GONE);
invertFilterButton.setVisibility(View.VISIBLE);
canTouchMove = false;
canTouchResize = false;
break;
}
case 93: {
rotateFilterButton.setVisibility(View.GONE);
invertFilterButton.setVisibility(View.VISIBLE);
canTouchMove = false;
canTouchResize = false;
break;
}
// Modes 94 and 95 show the filter rotate button in place of invert.
case 94: {
invertFilterButton.setVisibility(View.GONE);
rotateFilterButton.setVisibility(View.VISIBLE);
canTouchMove = false;
canTouchResize = false;
break;
}
case 95: {
invertFilterButton.setVisibility(View.GONE);
rotateFilterButton.setVisibility(View.VISIBLE);
canTouchMove = false;
canTouchResize = false;
break;
}
case 96: {
invertFilterButton.setVisibility(View.VISIBLE);
rotateFilterButton.setVisibility(View.VISIBLE);
canTouchMove = false;
canTouchResize = true;
break;
}
case 97: {
invertFilterButton.setVisibility(View.VISIBLE);
rotateFilterButton.setVisibility(View.VISIBLE);
canTouchMove = false;
canTouchResize = true;
break;
}
case 98: {
rotateFilterButton.setVisibility(View.GONE);
invertFilterButton.setVisibility(View.GONE);
canTouchMove = false;
canTouchResize = false;
break;
}
default:
break;
}
}
resultView.setImageBitmap(resultBitmap);
// Hides the centre item once both offsets are back at 0, for example after a preset or the centre
// action.
if (centerItemVisible && offsetX == 0 && offsetY == 0) {
centerItemVisible = false;
invalidateOptionsMenu();
}
// Prepare a fresh drawing surface, falling back to a smaller pixel format when memory is short
if (mode == 101 || overlayEnabled) {
if (overlayEnabled) {
try {
maskBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
} catch (OutOfMemoryError e) {
maskBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
} catch (Exception e) {
closeEditor();
}
maskCanvas = new Canvas(maskBitmap);
} else {
try {
paintBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
} catch (OutOfMemoryError e) {
paintBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
} catch (Exception e) {
closeEditor();
}
// Painting mode hides both gesture buttons. These flags must be cleared before the visibility
// checks below read them.
canTouchResize = false;
canTouchMove = false;
paintCanvas = new Canvas(paintBitmap);
}
}
// The gesture indicator buttons mirror the final flags, including the brush-mode clearing above.
if (canTouchMove) {
gestureMoveButton.setVisibility(View.VISIBLE);
} else {
gestureMoveButton.setVisibility(View.GONE);
}

if (canTouchResize) {
gestureResizeButton.setVisibility(View.VISIBLE);
} else {
gestureResizeButton.setVisibility(View.GONE);
}

// Runs on every path, so the lock is released even after a failed render.
progressButton.clearAnimation();
progressButton.setVisibility(View.GONE);
isSeeking = false;
busy = false;
}
}

/**
 * Loads and scales the picture off the main thread after reading the saved settings, then shows it
 * and enables the tool buttons. It runs once from onCreate, and preferences is first assigned
 * here.
 */
class LoadImageTask extends AsyncTask<Void, Void, Void> {
private LoadImageTask() {}

@Override
protected void onPreExecute() {
super.onPreExecute();
progressButton.setVisibility(View.VISIBLE);
progressButton.startAnimation(rotateAnimation);

}

@Override
protected Void doInBackground(Void... arrays) {
preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
// Missing settings default to resolution 2 and promo step 0.
resolutionIndex = preferences.getInt("resolution", 2);
promoStep = preferences.getInt("promo_step", 0);
faceDetection = preferences.getBoolean("face", true);
// Map the stored resolution setting to the longest image side in pixels
switch (resolutionIndex) {
case 0:{
maxImageSize = 1080;
break;
}
case 1:{
maxImageSize = 1290;
break;
}
case 2:{
maxImageSize = 1500;
break;
}
case 3:{
maxImageSize = 1710;
break;
}
case 4:{
maxImageSize = 1920;
break;
}
default:
break;
}
try {
// A missing file, an I/O failure or an out-of-memory failure leaves sourceBitmap null, which
// onPostExecute treats as a failed load.
sourceBitmap = BitmapEffects.scaleToFit(MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri), maxImageSize);
} catch (FileNotFoundException fileNotFound) {
fileNotFound.printStackTrace();
} catch (IOException ioProblem) {
ioProblem.printStackTrace();
} catch (OutOfMemoryError e) {}
try {
sourceBitmap = BitmapEffects.scaleToFit(sourceBitmap, maxImageSize);
} catch (Exception e) {}
return null;
}

@Override
protected void onPostExecute(Void arrays) {
super.onPostExecute(arrays);
if (sourceBitmap == null) {
closeEditor();
} else {
// Until PreviewTask runs, the background is the loaded picture itself.
adjustedBitmap = sourceBitmap;
previewView.setImageBitmap(sourceBitmap);
// Pictures at least 2.5 times wider than tall, or the reverse, or under 250 px on a side are
// rejected. For example, 1000 × 400 is refused, while 999 × 400 and 250 × 250 are accepted.
// finish() only schedules the close, so the buttons below are still enabled.
if (sourceBitmap.getWidth() >= sourceBitmap.getHeight() * 2.5 || sourceBitmap.getHeight() >= sourceBitmap.getWidth() * 2.5 ||
sourceBitmap.getWidth() < 250 || sourceBitmap.getHeight() < 250) {
Toast.makeText(getApplicationContext(), getString(R.string.aspect_ratio_not), Toast.LENGTH_SHORT).show();
finish();
}
textButton.setEnabled(true);
maskButton.setEnabled(true);
filterButton.setEnabled(true);
effectButton.setEnabled(true);
colorButton.setEnabled(true);
saveButton.setEnabled(true);
brushButton.setEnabled(true);
eraserButton.setEnabled(true);
}
progressButton.clearAnimation();
progressButton.setVisibility(View.GONE);
}

}
    /**
     * Full rebuild task. It recomputes baseBitmap from sourceBitmap with the current saturation,
     * recolours it and renders. The saturation, transparency and effects glow sliders and the mode
     * button use it.
     */
    class AlphaApplyTask extends AsyncTask<Void, Void, Void> {

        private AlphaApplyTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            busy = true;
            progressButton.setVisibility(View.VISIBLE);
            progressButton.startAnimation(rotateAnimation);
            // regenerate is cleared before any background work. It is later passed to
            // createEdgeLine in mode 4.
            regenerate=false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Unlike CachedEffectTask, this task always rebuilds baseBitmap from sourceBitmap.
            // That way a new saturation takes effect even when an earlier base exists.
            baseBitmap = BitmapEffects.adjustSaturation(sourceBitmap,saturation);
            // An OutOfMemoryError is swallowed. filteredBitmap and resultBitmap then keep whatever
            // they held before this run, possibly null.
            try {
                filteredBitmap = BitmapEffects.applyGradientFill(baseBitmap, overlayMode, firstColor, secondColor, gradientType, gradientRotation);
                applyEffect();
            } catch (OutOfMemoryError e) {
            }

            return null;
        }

        /**
         * Any missing bitmap closes the editor; the result is still shown and the lock released.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (baseBitmap == null || filteredBitmap == null || resultBitmap == null) {
                closeEditor();
            }
            resultView.setImageBitmap(resultBitmap);
            progressButton.clearAnimation();
            progressButton.setVisibility(View.GONE);
            isSeeking = false;
            busy = false;
        }
    }
    /**
     * Same pipeline as AlphaApplyTask, except that an existing baseBitmap is kept and layerBusy is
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
            progressButton.startAnimation(rotateAnimation);
            // layerBusy is true only when a gradient type is set and colorFlag is off.
            if (gradientType != 0 && !colorFlag) {
                layerBusy = true;
            } else {
                layerBusy = false;
            }
            regenerate=false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // An existing baseBitmap is reused, so saturation changes are not picked up by
            // this task. Only AlphaApplyTask rebuilds the base.
            if (baseBitmap == null) {
                baseBitmap = BitmapEffects.adjustSaturation(sourceBitmap,saturation);
            }
            try {
                // Recolours on every run, which is why the colour handlers use this task rather
                // than EffectTask.
                filteredBitmap = BitmapEffects.applyGradientFill(baseBitmap, overlayMode, firstColor, secondColor, gradientType,gradientRotation);
                applyEffect();
            } catch (OutOfMemoryError e) {
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Same null check as in AlphaApplyTask. Any missing bitmap closes the editor.
            if (baseBitmap == null || filteredBitmap == null || resultBitmap == null) {
                closeEditor();
            }
            resultView.setImageBitmap(resultBitmap);
            progressButton.clearAnimation();
            progressButton.setVisibility(View.GONE);
            isSeeking = false;
            busy = false;
        }
    }
    /**
     * Maps pinch gestures to a size or line width for the current mode and redraws resultView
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
            // The scale factor is relative to the previous event, so 1.05 adds 50 and 0.9
            // subtracts 100. In modes without a case below, the accumulator still changes,
            // unclamped, and nothing is redrawn.
            lastSize += (detector.getScaleFactor() - 1.0f) * 1000.0f;
            switch (mode) {
                case 0:
                    // When the accumulator is out of range it is only clamped and shapeSize keeps
                    // its previous value for this event. Every mode follows this pattern with its
                    // own bounds.
                    if (lastSize <= 1.0f || lastSize >= 1500.0f) {
                        if (lastSize <= 1.0f) {
                            lastSize = 1.0f;
                        } else {
                            lastSize = 1500.0f;
                        }
                    } else {
                        // shapeSize follows the accumulator directly: 300 gives 300.
                        shapeSize = Math.round(lastSize);
                    }
                    try {
                        resultView.setImageBitmap(
                                BitmapEffects.createPolygonShape(offsetX, offsetY, shapeSize, lineWidth, cornerCount, innerRadius,
                                        cornerRadius, angle));
                    } catch (Exception e) {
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
                        // For example, lastSize 1250 gives lineWidth 125. Under the 3000
                        // ceiling it stays below 300.
                        lineWidth = Math.round(lastSize / 10.0f);
                    }
                    try {
                        resultView.setImageBitmap(
                                BitmapEffects.createCrossLines(lineWidth, linePattern, angle));
                    } catch (Exception e) {
                        closeEditor();
                    }
                    break;
                default:
                    switch (mode) {
                        case 4:
                            if (lastSize <= 1.0f || lastSize >= 900.0f) {
                                if (lastSize <= 1.0f) {
                                    lastSize = 1.0f;
                                } else {
                                    lastSize = 900.0f;
                                }
                            } else {
                                // Dividing by 30 under a 900 ceiling keeps lineWidth below
                                // 30. For example, 600 gives 20.
                                lineWidth = Math.round(lastSize / 30.0f);
                            }
                            try {
                                resultView.setImageBitmap(
                                        BitmapEffects.createEdgeLine(lineWidth,
                                                variant, fractLength, fractureCount,
                                                regenerate));
                            } catch (Exception e) {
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
                                lineWidth = Math.round(lastSize / 10.0f);
                            }
                            try {
                                resultView.setImageBitmap(
                                        BitmapEffects.createRepeatedStripes(offsetX, offsetY, lineWidth, linePattern,
                                                lineCount, interval));
                            } catch (Exception e) {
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
                                shapeSize = Math.round(lastSize);
                            }
                            try {
                                resultView.setImageBitmap(
                                        BitmapEffects.createTextBitmap(text, offsetX, offsetY,
                                                shapeSize, typeface, outlineWidth,
                                                angle, alignment));
                            } catch (Exception e) {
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
                                shapeSize = Math.round(lastSize);
                            }
                            try {
                                resultView.setImageBitmap(
                                        BitmapEffects.createHeartShape(offsetX, offsetY, lineWidth, shapeSize,
                                                angle));
                            } catch (Exception e) {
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
                                // Mode 8 divides by ten and adds 1: 250 gives 26 and 1490 gives
                                // 150.
                                shapeSize = Math.round(lastSize / 10.0f) + 1;
                            }
                            try {
                                resultView.setImageBitmap(
                                        BitmapEffects.createPolygonShape(0, 0, shapeSize, lineWidth, 0, 0, 0, 0));
                            } catch (Exception e) {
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
                                shapeSize = Math.round(lastSize);
                            }
                            try {
                                resultView.setImageBitmap(
                                        BitmapEffects.createLeafShape(offsetX, offsetY, lineWidth, shapeSize, angle));
                            } catch (Exception e) {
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
                                // Inverted: a larger accumulator gives a smaller shapeSize, and
                                // 375 gives 125.
                                shapeSize = 500 - Math.round(lastSize);
                            }
                            try {
                                resultView.setImageBitmap(
                                        BitmapEffects.createRectShape(offsetX, offsetY, lineWidth, shapeSize,
                                                angle, cornerRadius));
                            } catch (Exception e) {
                                closeEditor();
                            }
                            break;
                        default:
                            switch (mode) {
                                case 12:
                                    // This mode's floor is 100 rather than 1, so once clamped the
                                    // accumulator never drops below the point that gives
                                    // lineWidth 10.
                                    if (lastSize <= 100.0f || lastSize >= 3000.0f) {
                                        if (lastSize <= 100.0f) {
                                            lastSize = 100.0f;
                                        } else {
                                            lastSize = 3000.0f;
                                        }
                                    } else {
                                        lineWidth = Math.round(lastSize / 10.0f);
                                    }
                                    try {
                                        resultView.setImageBitmap(
                                                BitmapEffects.createBarLines(variant, offsetX, offsetY, interval,
                                                        lineWidth));
                                    } catch (Exception e) {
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
                                        shapeSize = Math.round(lastSize);
                                    }
                                    try {
                                        resultView.setImageBitmap(
                                                BitmapEffects.createRectangleShape(offsetX, offsetY, lineWidth,
                                                        shapeSize, fractLength, angle,
                                                        cornerRadius));
                                    } catch (Exception e) {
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
                                        // Width stays under 50 because of the 500 ceiling. The
                                        // preview uses pattern 0 and angle 0.
                                        lineWidth = Math.round(lastSize / 10.0f);
                                    }
                                    try {
                                        resultView.setImageBitmap(
                                                BitmapEffects.createCrossLines(lineWidth, 0, 0));
                                    } catch (Exception e) {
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
                                        // Rounds first, then divides as integers: 255 gives 25,
                                        // and 259.6 rounds to 260 and gives 26.
                                        lineWidth = Math.round(lastSize) / 10;
                                    }
                                    try {
                                        resultView.setImageBitmap(
                                                BitmapEffects.createCenterLine(lineWidth, fractLength));
                                    } catch (Exception e) {
                                        closeEditor();
                                    }
                                    break;
                            }
                    }
                    break;
                case 80:
                    // Mode 80 keeps the grid size between 25 and 1000.
                    if (lastSize <= 25.0f || lastSize >= 1000.0f) {
                        if (lastSize <= 25.0f) {
                            lastSize = 25.0f;
                        } else {
                            lastSize = 1000.0f;
                        }
                    } else {
                        shapeSize = Math.round(lastSize);
                    }
                    try {
                        resultView.setImageBitmap(
                                BitmapEffects.createGridBitmap(shapeSize));
                    } catch (Exception e) {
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
                        shapeSize = Math.round(lastSize);
                    }
                    try {
                        resultView.setImageBitmap(
                                BitmapEffects.createCircle(offsetX, offsetY, shapeSize));
                    } catch (Exception e) {
                        closeEditor();
                    }
                    break;
                case 96:
                    // The mode 96 filter starts at 999, this ceiling, so only pinching inwards
                    // changes it.
                    if (lastSize <= 1.0f || lastSize >= 999.0f) {
                        if (lastSize <= 1.0f) {
                            lastSize = 1.0f;
                        } else {
                            lastSize = 999.0f;
                        }
                    } else {
                        shapeSize = Math.round(lastSize);
                    }
                    try {
                        resultView
                                .setImageBitmap(BitmapEffects.createDirectionMarker(shapeSize, variant));
                    } catch (Exception e) {
                        closeEditor();
                    }
                    break;
                case 97:
                    // The mode 97 filter starts at size 1, the floor.
                    if (lastSize <= 1.0f || lastSize >= 499.0f) {
                        if (lastSize <= 1.0f) {
                            lastSize = 1.0f;
                        } else {
                            lastSize = 499.0f;
                        }
                    } else {
                        shapeSize = Math.round(lastSize);
                    }
                    try {
                        resultView
                                .setImageBitmap(BitmapEffects.createDoubleMarker(shapeSize, variant));
                    } catch (Exception e) {
                        closeEditor();
                    }
                    break;
            }
            // Returning true keeps each getScaleFactor relative to the previous event, which the
            // += accumulation above relies on.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }
    }
    /**
     * Builds the preview from sourceBitmap. It applies brightness with exposure, then desaturation
     * with discolor, and shows the result in previewView rather than resultView.
     */
    class PreviewTask extends AsyncTask<Void, Void, Void> {

        private PreviewTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            busy = true;
            progressButton.setVisibility(View.VISIBLE);
            progressButton.startAnimation(rotateAnimation);
            regenerate=false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            adjustedBitmap = BitmapEffects.adjustBrightness(sourceBitmap, exposure);
            adjustedBitmap = BitmapEffects.desaturateWithAlpha(adjustedBitmap, discolor);
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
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
    /**
     * Turns drags into offset changes and live previews. The scroll distance is the previous
     * position minus the current one, so subtracting it moves the shape with the finger: a 10 px
     * drag to the right gives distanceX −10 and raises offsetX by 10.
     */
    class ScrollListener extends GestureDetector.SimpleOnGestureListener {
        private ScrollListener() {}

        @Override
        public boolean onScroll(MotionEvent e1,MotionEvent e2, float distanceX, float distanceY) {
            // moveState: 0 moves freely, 1 only vertically, 2 only horizontally
            if (moveState == 0) {
                offsetX -= Math.round(distanceX);
                offsetY -= Math.round(distanceY);
            }
            else if (moveState == 1) {
                offsetY -= Math.round(distanceY);
            }
            else if (moveState == 2) {
                offsetX -= Math.round(distanceX);
            }
            else {
                // Any other moveState leaves the scroll unconsumed and redraws nothing.
                return false;
            }

            // Only the listed modes preview while dragging. Others just store the offsets, and the
            // full render runs when onTouchEvent sees the finger lift.
            switch (mode) {
                case 0:
                    resultView.setImageBitmap(BitmapEffects.createPolygonShape(offsetX, offsetY,
                            shapeSize, lineWidth, cornerCount, innerRadius, cornerRadius, angle));
                    break;
                case 2:
                    resultView.setImageBitmap(BitmapEffects.createCurvedCorners(variant, offsetX, offsetY));
                    break;
                case 5:
                    resultView.setImageBitmap(BitmapEffects.createRepeatedStripes(offsetX,
                            offsetY, lineWidth, linePattern, lineCount, interval));
                    break;
                case 6:
                    resultView.setImageBitmap(BitmapEffects.createTextBitmap(text, offsetX,
                            offsetY, shapeSize, typeface,
                            outlineWidth, angle, alignment));
                    break;
                case 7:
                    resultView.setImageBitmap(BitmapEffects.createHeartShape(offsetX, offsetY,
                            lineWidth, shapeSize, angle));
                    break;
                case 9:
                    resultView.setImageBitmap(BitmapEffects.createLeafShape(offsetX, offsetY,
                            lineWidth, shapeSize, angle));
                    break;
                case 11:
                    resultView.setImageBitmap(BitmapEffects.createCornerCut(variant, offsetX, offsetY));
                    break;
                case 12:
                    resultView.setImageBitmap(BitmapEffects.createBarLines(variant, offsetX, offsetY,
                            interval, lineWidth));
                    break;
                case 13:
                    resultView.setImageBitmap(BitmapEffects.createRectangleShape(offsetX, offsetY, lineWidth,
                            shapeSize, fractLength, angle, cornerRadius));
                    break;
                case 89:
                    resultView.setImageBitmap(BitmapEffects.createCircle(offsetX, offsetY, shapeSize));
                    break;
            }
            return true;
        }
    }

    /**
     * Brush width slider. While dragging it shows a circle of the new width as a size preview. On
     * release it applies the width to editPaint and restores the rendered picture without starting
     * a task.
     */
    class BrushSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!busy) {
                brushWidth = progress;
                try {
                    // The preview uses only brushWidth and draws at the origin with every other
                    // parameter zero.
                    resultView.setImageBitmap(BitmapEffects.createPolygonShape(0, 0, brushWidth, 0, 0, 0, 0, 0));
                }
                catch (Exception x) {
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
                // No task clears isSeeking after this release, so it is cleared directly.
                isSeeking = false;
                // Shows resultBitmap once it exists and otherwise falls back to filteredBitmap.
                if (resultBitmap != null) {
                    resultView.setImageBitmap(resultBitmap);
                }
                else {
                    resultView.setImageBitmap(filteredBitmap);
                }
            }
        }
    }

    /**
     * Drawing view laid over the picture in brush mode. It draws the stroke in progress with
     * editPaint and a 30 px ring at the finger. On lift it commits the stroke into paintBitmap and
     * starts a render, which passes paintBitmap to applyBackgroundLayer in mode 101.
     */
    public class CanvasView extends View {
        private Paint cursorPaint = new Paint();
        private Path myPath = new Path();
        private Path cursorPath = new Path();
        private float pastX;
        private float pastY;
        Context context;

        /**
         * The cursor colour is fixed from BitmapEffects.fillColor when the view is built, so later
         * exposure changes do not affect it.
         */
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
            // Both views write viewWidth and viewHeight, so they hold the size
            // of whichever view was resized last.
            viewWidth = w;
            viewHeight = h;
            try {
                // The paint surface is allocated at the view's size, falling back to RGB_565 when
                // ARGB_8888 runs out of memory; a new canvas follows so strokes land in it.
                paintBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                paintBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            } catch (Exception e) {
                closeEditor();
            }
            paintCanvas = new Canvas(paintBitmap);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(myPath, editPaint);
            canvas.drawPath(cursorPath, cursorPaint);
        }

        /**
         * Starts a new stroke at the touch point; the previous stroke was already committed on the
         * last lift.
         */
        private void touchStart(float x, float y) {
            myPath.reset();
            myPath.moveTo(x, y);
            pastX = x;
            pastY = y;
        }

        private void touchMove(float x, float y) {
            float dx = Math.abs(x - pastX);
            float dy = Math.abs(y - pastY);

            // Moves shorter than 4 px on both axes are skipped, so 3,3 is ignored while 4,0 adds a
            // segment. Each segment curves from the last point to the midpoint, which smooths the
            // line.
            if (dx >= TOUCH_THRESHOLD || dy >= TOUCH_THRESHOLD) {
                myPath.quadTo(pastX, pastY, (x + pastX) / 2, (y + pastY) / 2);
                pastX = x;
                pastY = y;

                cursorPath.reset();
                cursorPath.addCircle(pastX, pastY, 30, Path.Direction.CW);
            }
        }

        private void touchUp() {
            // The stroke ends at the last accepted point, not at the lift position.
            myPath.lineTo(pastX, pastY);
            cursorPath.reset();

            paintCanvas.drawPath(myPath, editPaint);
            myPath.reset();

            // If a render is already running, no new one starts. brushEmpty turns false only when
            // this stroke starts a render.
            if (!busy) {
                busy = true;
                brushEmpty = false;
                new EffectTask().execute();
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
            // Consumes every event so the move and up events of the gesture reach this view.
            return true;
        }
    }

    /**
     * Eraser counterpart of CanvasView with the same stroke capture. Strokes are committed into
     * maskBitmap through maskCanvas, and EffectTask hands that bitmap to setScaledOverlay.
     */
    public class MaskPaintView extends View {
        private Paint cursorPaint = new Paint();
        private Path myPath = new Path();
        private Path cursorPath = new Path();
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
            viewWidth = w;
            viewHeight = h;
            try {
                // Allocated at the view's size. This is the first point at which maskBitmap
                // exists, so EffectTask skips the overlay until the eraser has been opened.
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
            canvas.drawPath(cursorPath, cursorPaint);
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
            // Same 4 px threshold and midpoint smoothing as CanvasView.
            if (dx >= TOUCH_THRESHOLD || dy >= TOUCH_THRESHOLD) {
                myPath.quadTo(pastX, pastY, (x + pastX) / 2, (y + pastY) / 2);
                pastX = x;
                pastY = y;

                cursorPath.reset();
                cursorPath.addCircle(pastX, pastY, 30, Path.Direction.CW);
            }
        }

        private void touchUp () {
            myPath.lineTo(pastX, pastY);
            cursorPath.reset();

            // Same commit order as CanvasView, but into maskBitmap. brushEmpty is left unchanged
            // here.
            maskCanvas.drawPath(myPath, editPaint);
            myPath.reset();

            // A stroke made while a render runs is drawn into maskBitmap but starts no render of
            // its own.
            if (!busy) {
                busy = true;
                new EffectTask().execute();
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
            // Consumes every event so the whole gesture reaches this view.
            return true;
        }
    }

}
