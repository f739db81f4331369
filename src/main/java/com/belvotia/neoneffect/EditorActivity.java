package com.belvotia.neoneffect;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import unnamed.BitmapEffects;
import unnamed.ColorCompat;
import unnamed.DialogButtonListener;
import unnamed.PopupDialog;

/**
 * Photo editor screen. Every redraw picks a renderer by mode in applyEffect, reading the shared
 * public fields below as its parameters.
 */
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
    protected ImageButton effectButton2;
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
    public Bitmap baseBitmap;
    public Bitmap adjustedBitmap;
    public Bitmap sourceBitmap;
    public Bitmap originalBitmap;
    public Bitmap filteredBitmap;
    public Bitmap resultBitmap;
    public Bitmap maskBitmap;
    MaskPaintView maskPaintView;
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
    protected SeekBar alphaSeek;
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
    protected SeekBar angleSeek;
    protected SeekBar adjustSeekBar7;
    protected SeekBar hueSeek;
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
    protected Button doneButton;
    protected TextView valueText1;
    protected TextView valueText2;
    protected TextView alphaLabel;
    protected TextView cornersLabel;
    protected TextView fractLengthLabel;
    protected TextView fractureLabel;
    protected TextView intervalLabel;
    protected TextView linesLabel;
    protected TextView valueText3;
    protected TextView maskRotationLabel;
    protected TextView maskStrokeLabel;
    protected TextView angleLabel;
    protected TextView valueText4;
    protected TextView hueLabel;
    protected TextView valueText5;
    public Uri imageUri;
    public ProgressDialog progressDialog;
    private Animation fadeAnimation;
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
    private ImageView lockPresetParticle;
    private ImageView lockPresetEQ;
    private ImageView lockPresetWave;
    private ImageView lockPresetRain;
    private ImageView lockPresetZ;
    private com.facebook.ads.h adView;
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
    protected Button adjustButton;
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
     * Starting mode 91 makes the first redraw apply only the alpha mask.
     */
    public int mode = 91;
    public int animStep = 0;
    public int animCount = 0;
    public Boolean applyPending = true;
    public int animDuration = 1500;
    public Boolean faceDetection = false;
    public Boolean overlayEnabled = false;
    public float lastSize = 0.25f;
    public int offsetX = 0;
    public int offsetY = 0;
    public Boolean canTouchEdit = false;
    public Boolean canTouchEditAlt = false;
    public String currentLabel = "";
    public Boolean colorFlag = false;
    public Boolean gridFlag = false;
    public int layerIndex = 0;
    public Boolean layerBusy = false;
    public int defaultStrength = 125;
    public Boolean menuInvalidated = false;
    public int lastAction = 0;
    public int promoStep = 0;
    public int itemCount = 0;
    public int subMode = 0;
    public int intensity = 0;
    public int stepCount = 0;
    public Boolean isSeeking = false;
    public Boolean busy = false;
    public int fontStyle = 0;
    public int brightnessValue = 1;
    public int alphaValue = 255;
    public int previewAmount = 50;
    /**
     * ARGB ints: -16776961 is opaque blue (0xFF0000FF) and -65536 is opaque red (0xFFFF0000).
     */
    public int colorBlue = -16776961;
    public int colorRed = -65536;
    public int colorIndex = 0;
    public int amount = 0;
    public int alpha = 255;
    public int blurRadius = 25;
    public int contrastLevel = 0;
    public int offsetFactor = 0;
    public int rangeValue = 150;
    public int blurLevel = 0;
    public int lineMode = 2;
    public Boolean invertFlag = false;
    public int edgeMode = 1;
    public int gridSize = 13;
    public int patternType = 0;
    public int radius = 50;
    public int filterType = 0;
    public int rotation = 0;
    public int pixelSize = 5;
    public int imageSize = 250;
    public Boolean autoApply = true;
    public String text = "";
    private Typeface typeface = Typeface.create("sans-serif", android.graphics.Typeface.BOLD);
    public Boolean faceWarningShown = false;
    public Boolean savedFlag = false;
    /**
     * 999 matches no mode or sub-mode, so the first resetEffects call always hides the controls.
     */
    public int lastMode = 999;
    public int lastSubMode = 999;

    /**
     * Lock icons are looked up in the given root, not the activity layout, so this must run on the
     * view that holds them.
     */
    private void bindPresetLocks(View root) {
        lockPresetParticle = (root).findViewById(R.id.iv_locked_ib_presetParticle);
        lockPresetEQ = (root).findViewById(R.id.iv_locked_ib_presetEQ);
        lockPresetWave = (root).findViewById(R.id.iv_locked_ib_presetWave);
        lockPresetRain = (root).findViewById(R.id.iv_locked_ib_presetRain);
        lockPresetZ = (root).findViewById(R.id.iv_locked_ib_presetZ);
    }

    private void bindFilterLocks(View root) {
        filterPanel11 = (root).findViewById(R.id.iv_locked_filter11);
        filterPanel2 = (root).findViewById(R.id.iv_locked_filter2);
        filterPanel3 = (root).findViewById(R.id.iv_locked_filter3);
        filterPanel4 = (root).findViewById(R.id.iv_locked_filter4);
        filterPanel7 = (root).findViewById(R.id.iv_locked_filter7);
    }
    
    /**
     * The two flags launch the store page as a fresh task. If no installed app handles the view
     * intent, a toast is shown instead of crashing.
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

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
    
    /**
     * Touch input is used only when a touch-editable mode is active and no task or seek-bar drag
     * is in progress. The event is always reported as consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (canTouchEdit || canTouchEditAlt) {
            if (!busy && !isSeeking) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Pressing down turns autoApply off. The renderers for modes 3 and 4 read it.
                    autoApply = false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The options menu is rebuilt once, the first time a touch ends with a
                    // non-zero offset, and never again after that.
                    if (!menuInvalidated && (offsetX != 0 || offsetY != 0)) {
                        menuInvalidated = true;
                        invalidateOptionsMenu();
                    }
                    // The mode 9 notice is shown at most once. The same flag is then passed to
                    // that mode's renderer.
                    if (mode == 9 && !faceWarningShown) {
                        faceWarningShown = true;
                        android.widget.Toast.makeText(getApplicationContext(), getString(R.string.face_detection_disabled), android.widget.Toast.LENGTH_SHORT).show();
                    }
                    // A redraw starts on every finger lift. The gesture and scale detectors still
                    // get this event afterwards.
                    new EffectTask().execute();
                }
                gestureDetector.onTouchEvent(event);
                scaleDetector.onTouchEvent(event);
            }
        }
        return true;
    }

    /**
     * The dialog is shown only while promoStep is 0 and bumps it to 1. The counter is saved under
     * "promo_step" on every call, shown or not.
     */
    private void showRateDialog() {
        SharedPreferences.Editor editor = preferences.edit();
        if (promoStep == 0) {
            PopupDialog dialog = new PopupDialog(EditorActivity.this);
            dialog.setTitle("Rate us ?");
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
                    // The store is opened only with a connection. Otherwise the tap ends with a
                    // toast.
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
            promoStep++;
        }
        editor.putInt("promo_step", promoStep);
        editor.apply();
    }

    /**
     * Writes resultBitmap from filteredBitmap based on mode. An unknown mode leaves resultBitmap
     * as it was.
     */
    private void applyEffect() {
        switch (mode) {
            case 0:
                resultBitmap = BitmapEffects.applyPolygonShape(filteredBitmap, offsetX, offsetY, imageSize, defaultStrength, amount, rotation, colorIndex, filterType, invertFlag, rangeValue, alphaValue);
                return;
            case 1:
                resultBitmap = BitmapEffects.applyEdgeLines(filteredBitmap, defaultStrength, gridSize, filterType, invertFlag, rangeValue, alphaValue);
                return;
            case 2:
                resultBitmap = BitmapEffects.applyCurvedCorners(filteredBitmap, intensity, offsetX, offsetY, rangeValue, alphaValue);
                return;
            case 3:
                resultBitmap = BitmapEffects.applyCurvedCornerFill(filteredBitmap, intensity, autoApply, rangeValue, alphaValue);
                return;
            case 4:
                resultBitmap = BitmapEffects.applyMaskedStripes(filteredBitmap, defaultStrength, intensity, contrastLevel, offsetFactor, autoApply, rangeValue, alphaValue);
                return;
            case 5:
                resultBitmap = BitmapEffects.applyRepeatedStripes(filteredBitmap, offsetX, offsetY, defaultStrength, gridSize, edgeMode, lineMode, invertFlag, rangeValue, alphaValue);
                return;
            case 6:
                resultBitmap = BitmapEffects.applyTextOverlay(filteredBitmap, text, offsetX, offsetY, imageSize, typeface, fontStyle, filterType, brightnessValue, invertFlag, rangeValue, alphaValue);
                return;
            case 7:
                resultBitmap = BitmapEffects.applyHeartShape(filteredBitmap, offsetX, offsetY, defaultStrength, imageSize, filterType, invertFlag, rangeValue, alphaValue);
                return;
            case 8:
                resultBitmap = BitmapEffects.applyRandomDots(filteredBitmap, imageSize, radius, alphaValue, defaultStrength);
                return;
            case 9:
                resultBitmap = BitmapEffects.applyRotatedRectOutline(filteredBitmap, offsetX, offsetY, defaultStrength, imageSize, filterType, invertFlag, rangeValue, alphaValue, faceWarningShown);
                return;
            case 10:
                resultBitmap = BitmapEffects.applyRotatedRect(filteredBitmap, offsetX, offsetY, defaultStrength, imageSize, filterType, invertFlag, rangeValue, alphaValue, colorIndex);
                return;
            case 11:
                resultBitmap = BitmapEffects.applyCornerCut(filteredBitmap, intensity, offsetX, offsetY, rangeValue, alphaValue);
                return;
            case 12:
                resultBitmap = BitmapEffects.applyJaggedLines(filteredBitmap, defaultStrength, intensity, offsetX, offsetY, lineMode, invertFlag, rangeValue, alphaValue);
                return;
            case 13:
                resultBitmap = BitmapEffects.applyStarShape(filteredBitmap, offsetX, offsetY, defaultStrength, imageSize, contrastLevel, filterType, invertFlag, rangeValue, alphaValue, colorIndex);
                return;
            case 14:
                resultBitmap = BitmapEffects.applyRandomLines(filteredBitmap, imageSize, radius, alphaValue, defaultStrength);
                return;
            case 15:
                resultBitmap = BitmapEffects.applyRandomSegments(filteredBitmap, contrastLevel, radius, alphaValue, defaultStrength, intensity);
                return;
            case 80:
                resultBitmap = BitmapEffects.applyGridPattern(filteredBitmap, alphaValue, imageSize);
                return;
            case 89:
                resultBitmap = BitmapEffects.applyRadialMask(filteredBitmap, offsetX, offsetY, alphaValue, imageSize, invertFlag);
                return;
            case 91:
                resultBitmap = BitmapEffects.applyAlphaMask(filteredBitmap, alphaValue);
                return;
            case 92:
                // Modes 92 and 93 also read maskBitmap, so it must exist before either mode runs.
                resultBitmap = BitmapEffects.applyThresholdMask(maskBitmap, filteredBitmap, invertFlag, alphaValue);
                return;
            case 93:
                resultBitmap = BitmapEffects.applyColorKeyMask(maskBitmap, filteredBitmap, invertFlag, alphaValue);
                return;
            case 94:
                resultBitmap = BitmapEffects.applyStripePattern(filteredBitmap, alphaValue, intensity);
                return;
            case 95:
                // This mode blends in adjustedBitmap, which must be set first.
                resultBitmap = BitmapEffects.applyGradientComposite(filteredBitmap, adjustedBitmap, alphaValue, intensity);
                return;
            case 96:
                resultBitmap = BitmapEffects.applyLinearMask(filteredBitmap, alphaValue, intensity, 1, imageSize, invertFlag);
                return;
            case 97:
                resultBitmap = BitmapEffects.applyLinearMask(filteredBitmap, alphaValue, intensity, 2, imageSize, invertFlag);
                return;
            case 101:
                // While applyPending is true, mode 101 draws the app name at fixed position 0,0
                // with size 200. Otherwise it draws baseBitmap as a background layer.
                if (applyPending) {
                    resultBitmap = BitmapEffects.applyTextOverlay(filteredBitmap, getString(R.string.app_name), 0, 0, 200, typeface, 0, 0, 1, false, rangeValue, alphaValue);
                } else {
                    resultBitmap = BitmapEffects.applyBackgroundLayer(filteredBitmap, baseBitmap, alphaValue);
                }
                return;
            default:
        }
    }
    
    /**
     * Flips the invert flag and redraws with the new value.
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
     * A shadow radius of 0 removes the shadow layer on Android. So when the range is 0, or the
     * overlay is enabled, a 1-pixel white glow (-1 is 0xFFFFFFFF) is used instead. Otherwise the
     * glow radius equals rangeValue, for example 150 by default.
     */
    private void updateStrokeShadow() {
        editPaint.setStrokeWidth(previewAmount);
        if (rangeValue == 0 || overlayEnabled) {
            editPaint.setShadowLayer(1.0f, 0.0f, 0.0f, -1);
        } else {
            editPaint.setShadowLayer(rangeValue, 0.0f, 0.0f, -1);
        }
    }
    
    /**
     * Swaps the single panel shown in panelContainer and moves the highlight to the button that
     * opened it.
     */
    private void showPanel(View panel, ImageButton button) {
        // Scrolling to the top both before and after the swap keeps the new panel at the top even
        // though the content size changes in between.
        contentScroll.smoothScrollTo(0, 0);
        panelContainer.removeAllViews();
        panelContainer.addView(panel);
        contentScroll.smoothScrollTo(0, 0);
        if (selectedToolButton != null) {
            // 0 is a transparent background, which clears the previous button's highlight.
            selectedToolButton.setBackgroundColor(0);
        }
        selectedToolButton = button;
        button.setBackgroundColor(ColorCompat.getColor(getResources(), R.color.colorGreyLight, null));
    }

    /**
     * 8 is View.GONE, so hidden controls take no layout space. Each mode then shows only the
     * controls it needs.
     */
    private void hideAllControls() {
        fontButton.setVisibility(8);
        doneButton.setVisibility(8);
        linesSeekBar.setVisibility(8);
        maskStrokeSeekBar.setVisibility(8);
        maskRotationSeekBar.setVisibility(8);
        cornersSeekBar.setVisibility(8);
        hueSeek.setVisibility(8);
        alphaSeek.setVisibility(8);
        fractureSeekBar.setVisibility(8);
        fractLengthSeekBar.setVisibility(8);
        intervalSeekBar.setVisibility(8);
        angleSeek.setVisibility(8);
        linesLabel.setVisibility(8);
        maskStrokeLabel.setVisibility(8);
        maskRotationLabel.setVisibility(8);
        cornersLabel.setVisibility(8);
        hueLabel.setVisibility(8);
        alphaLabel.setVisibility(8);
        fractureLabel.setVisibility(8);
        fractLengthLabel.setVisibility(8);
        intervalLabel.setVisibility(8);
        angleLabel.setVisibility(8);
        adjustButton.setVisibility(8);
        // maskRotationSeekBar is left enabled, so the next mode starts with it usable.
        maskRotationSeekBar.setEnabled(true);
    }
    
    /**
     * Returns to mode 0 with default shape parameters and touch editing on, then redraws.
     */
    private void resetEffects() {
        layerBusy = false;
        mode = 0;
        canTouchEdit = true;
        canTouchEditAlt = true;
        subMode = 0;
        imageSize = 300;
        defaultStrength = 125;
        filterType = 0;
        amount = 0;
        rotation = 0;
        colorIndex = 0;
        offsetX = 0;
        offsetY = 0;
        // Keeps the pinch-scale baseline equal to the new size (300), so the next scale gesture
        // starts from it.
        lastSize = (float) imageSize;
        maskStrokeSeekBar.setProgress(defaultStrength);
        // Controls are hidden only on a mode or sub-mode change. This method never updates
        // lastMode or lastSubMode.
        if (lastMode != mode || lastSubMode != subMode) {
            hideAllControls();
        }
        new EffectTask().execute();
    }

    /**
     * Sets the text-mode defaults without redrawing. The caller starts the EffectTask.
     */
    private void resetTextDefaults() {
        offsetX = 0;
        offsetY = 0;
        imageSize = 250;
        lastSize = (float) imageSize;
        filterType = 0;
        brightnessValue = 1;
        fontStyle = 0;
        mode = 6;
        canTouchEdit = true;
        canTouchEditAlt = true;
    }
    
    private void showTextDialog() {
        final EditText editText = new EditText(this);
        // 1 is Gravity.CENTER_HORIZONTAL.
        editText.setGravity(1);
        if (text != null) {
            editText.setText(text);
        }
        editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((InputMethodManager) getSystemService("input_method")).toggleSoftInput(2, 0);
                }
            }
        });
        // Input is capped at 99 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(99)});
        editText.setLines(1);
        editText.setSingleLine(false);
        // 1073741824 is IME_FLAG_NO_ENTER_ACTION, so Enter inserts a newline instead of an editor
        // action. That matches the multi-line input type.
        editText.setImeOptions(1073741824);
        editText.setLayoutParams(new WindowManager.LayoutParams(100, -1));
        new AlertDialog.Builder(this).setTitle("Enter Text").setCancelable(false).setView(editText).setPositiveButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(editText.getWindowToken(), 0);
                // Empty input is ignored: the previous text stays and no redraw happens.
                if (!"".equals(editText.getText().toString())) {
                    text = editText.getText().toString();
                    // Text defaults reset only when switching into text mode. Editing text already
                    // in mode 6 keeps its position, size and style.
                    if (mode != 6) {
                        resetTextDefaults();
                    }
                    new EffectTask().execute();
                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancelling clears busy so touches and seek bars take effect again.
                busy = false;
                ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }).show();
    }
    
    /**
     * Writes bmp as Pictures/<app name>/<filename>.jpeg at JPEG quality 95. An existing file with
     * that name is overwritten. Returns the written file.
     */
    private File saveBitmap(String filename, Bitmap bmp) throws IOException {
        File filepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/" + getString(R.string.app_name));
        filepath.mkdirs();
        File file = new File(filepath, filename + ".jpeg");
        // The stream is opened outside the try, so a failure to open it throws its own
        // IOException. Later failures are rethrown as a plain IOException with no message.
        FileOutputStream outStream = new FileOutputStream(file);
        try {
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, outStream);
            outStream.flush();
            outStream.close();
            // The media scan registers the new file so gallery apps can list it. The callback only
            // logs the result.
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
            throw new IOException();
        }
    }

    private void closeEditor() {
        finish();
    }

    /**
     * Drag updates are ignored while a task is busy. Releasing the bar starts AlphaApplyTask only
     * if nothing is running, and marks busy first so a second release cannot start another.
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
     * The range is applied only to the stroke shadow when the bar is released. No redraw is
     * started here.
     */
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
                // isSeeking is cleared only when the bar is released while not busy.
                isSeeking = false;
            }
        }
    }
}
