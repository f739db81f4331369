package com.belvotia.neoneffect;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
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
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

import unnamed.BitmapEffects;
import unnamed.bpe;
import unnamed.bpf;
import unnamed.bpg;
import unnamed.bpi;

/**
 * Editor screen: loads the picture and lets the user apply masks, filters,
 * text, colours and brush or eraser strokes.
 */
public class EditorActivity extends AppCompatActivity {

    // ===== Picture, bitmaps and drawing helpers =====
    protected ScrollView contentScroll;
    protected LinearLayout contentContainer;
    protected ImageView pictureView;
    protected ImageView resultView;
    /**
     * Bitmaps in the edit chain. The save step merges adjustedBitmap with resultBitmap.
     */
    public Bitmap adjustedBitmap;
    public Bitmap saturatedBitmap;
    public Bitmap effectBitmap;
    public Bitmap resultBitmap;
    public Bitmap sourceBitmap;
    public Uri imageUri;
    /**
     * Drawing surfaces: the brush or eraser view is added over the picture only while its tool is
     * active.
     */
    CanvasView brushView;
    MaskPaintView eraserView;
    private Animation fadeAnimation;
    private GestureDetector gestureDetector;
    private Paint editPaint;
    private ScaleGestureDetector scaleDetector;

    // ===== Layout & Panels =====
    protected LayoutInflater layoutInflater;
    /**
     * Tool panels inflated once in onCreate and swapped in by showPanel.
     */
    protected View overlayView, maskPanel, filterPanel, effectsPanel, colorPanel, savePanel, brushPanel;

    // ===== Primary Action Buttons =====
    protected ImageButton textButton, maskButton, filterButton, colorButton, effectButton, saveButton;
    protected ImageButton brushButton, eraserButton, gestureMoveButton, gestureResizeButton, loadingButton;

    // ===== Text Panel =====
    protected Button editTextButton;
    protected SeekBar textStrokeSeekBar, textRotationSeekBar, alignSeekBar;
    protected TextView textRotationLabel, alignLabel;
    protected Button fontButton2, fontButton3, fontButton4, fontButton5, fontButton6, fontButton7, fontButton8, fontButton9;
    protected Button fontButton14, fontButton15, fontButton16, fontButton17, fontButton18, fontButton19, fontButton20;
    protected Button fontButton21, fontButton22, fontButton23, fontButton24, fontButton25, fontButton26, fontButton27;
    protected Button fontButton28, fontButton29, fontButton30, fontButton31, fontButton32, fontButton33, fontButton34;
    protected Button fontButton35, fontButton36, fontButtonX2;

    // ===== Mask Panel =====
    protected HorizontalScrollView maskScroll;
    protected SeekBar maskStrokeSeekBar, cornersSeekBar, hueSeek, contrastSeek, maskRotationSeekBar, linesSeekBar;
    protected SeekBar fractureSeekBar, fractLengthSeekBar, intervalSeekBar, partNumberSeek;
    protected TextView maskStrokeLabel, maskRotationLabel, cornersLabel, hueLabel, brightnessLabel, linesLabel;
    protected TextView fractureLabel, fractLengthLabel, intervalLabel, partNumberLabel;
    protected ImageButton presetRingButton, presetTriButton, presetSquareButton, presetPolyButton, presetStarButton;
    protected ImageButton presetFrameButton, presetGlassesButton, presetHeartButton, presetZebraButton, presetRectButton;
    protected ImageButton presetWebButton, presetRainButton, presetHalfButton, presetLevelButton, presetEqButton;
    protected ImageButton presetLineButton, presetWaveButton, presetZButton, presetParticleButton;
    protected Button doneButton;

    // ===== Filter Panel =====
    protected HorizontalScrollView filterScroll;
    protected ImageButton filterButton1, filterButton2, filterButton3, filterButton4, filterButton5;
    protected ImageButton filterButton6, filterButton7, filterButton8, filterButton9, filterButton11;
    protected LinearLayout filterLayout1, filterLayout2, filterLayout3, filterLayout4, filterLayout5;
    protected LinearLayout filterLayout6, filterLayout7, filterLayout8, filterLayout9, filterLayout11;
    protected Button invertFilterButton;

    // ===== Effects Panel =====
    protected SeekBar saturationSeekBar, alphaSeek, glowSeekBar, exposureSeekBar, discolorSeekBar;

    // ===== Color Panel =====
    protected ImageButton colorSwatch1, colorSwatch2, colorSwatch3, colorSwatch4, colorSwatch5, colorSwatch6;
    protected ImageButton colorSwatch11, colorSwatch12, colorSwatch13, colorSwatch14, colorSwatch15, colorSwatch16;
    protected ImageButton gradientButton1, gradientButton2, gradientButton3, gradientButton4, gradientButton5;
    protected ImageButton gradientButton6, gradientButton7, gradientButton8, gradientButton9;
    protected ImageButton gradientTypeButton1, gradientTypeButton2, gradientTypeButton3;

    // ===== Save Panel =====
    protected TextView savingLabel;
    protected ImageButton savingIcon;

    // ===== Brush Panel =====
    protected Button clearButton;
    protected SeekBar brushSeekBar, brushGlowSeekBar;
    protected TextView brushGlowLabel, maskLabel;
    protected LinearLayout maskLayout;
    protected ImageButton maskButton1, maskButton2, maskButton3;

    // ===== Lock icons of locked presets and filters =====
    private ImageView lockFilter11;
    /**
     * Lock icons are bound from the filter panel by bindFilterLocks.
     */
    private ImageView lockFilter2;
    private ImageView lockFilter3;
    private ImageView lockFilter4;
    private ImageView lockFilter7;
    /**
     * The lock icon of the item last tapped, recorded before the lock check.
     */
    private ImageView currentLock;
    /**
     * Bound from the mask panel by bindPresetLocks.
     */
    private ImageView lockPresetParticle;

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
        AdsHandler.instance.showBanner((LinearLayout) findViewById(R.id.adView));

        // Set toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        setSupportActionBar(toolbar);

        // Reset the shared effect state
        BitmapEffects.fillColor = Color.WHITE;
        // BitmapEffects keeps its layers in static fields that outlive this activity. They are
        // cleared here so a new picture never draws over an earlier session's pattern, mask or
        // overlay.
        BitmapEffects.baseBitmap = null;
        BitmapEffects.patternBitmap = null;
        BitmapEffects.maskBitmap = null;
        BitmapEffects.scaledBitmap = null;
        BitmapEffects.overlayBitmap = null;
        // Pattern and overlay sizes are cleared together with their bitmaps so the two stay
        // consistent.
        BitmapEffects.patternWidth = 0;
        BitmapEffects.patternHeight = 0;
        BitmapEffects.overlayWidth = 0;
        BitmapEffects.overlayHeight = 0;

        // Inflate panels
        layoutInflater = LayoutInflater.from(this);
        // Panels are inflated without a parent; showPanel attaches the one to display.
        overlayView = layoutInflater.inflate(R.layout.text_screen, null, false);
        maskPanel = layoutInflater.inflate(R.layout.mask_screen, null, false);
        filterPanel = layoutInflater.inflate(R.layout.screen_screen, null, false);
        effectsPanel = layoutInflater.inflate(R.layout.effects_screen, null, false);
        colorPanel = layoutInflater.inflate(R.layout.color_screen, null, false);
        savePanel = layoutInflater.inflate(R.layout.save_screen, null, false);
        brushPanel = layoutInflater.inflate(R.layout.brush_screen, null, false);

        // This animation is only started on the loading icon during a save.
        fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_center);

        // Map views
        final RelativeLayout contentLayout = findViewById(R.id.relativeLayout);
        contentContainer = findViewById(R.id.ll_content);
        contentScroll = findViewById(R.id.scroll_content);
        pictureView = findViewById(R.id.iv_picture);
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
        loadingButton = findViewById(R.id.ib_loading);
        // The loading icon and both gesture buttons start hidden.
        loadingButton.setVisibility(View.GONE);
        gestureMoveButton.setVisibility(View.GONE);
        gestureResizeButton.setVisibility(View.GONE);

        // Disable buttons during load
        textButton.setEnabled(false);
        maskButton.setEnabled(false);
        filterButton.setEnabled(false);
        effectButton.setEnabled(false);
        colorButton.setEnabled(false);
        saveButton.setEnabled(false);
        brushButton.setEnabled(false);
        eraserButton.setEnabled(false);

        // Text panel controls
        editTextButton = overlayView.findViewById(R.id.b_editText);
        textStrokeSeekBar = overlayView.findViewById(R.id.seekTextStroke);
        textRotationLabel = overlayView.findViewById(R.id.tv_textRotation);
        textRotationSeekBar = overlayView.findViewById(R.id.seekTextRotation);
        alignLabel = overlayView.findViewById(R.id.tv_align);
        alignSeekBar = overlayView.findViewById(R.id.seekAlign);

        // Font buttons
        fontButton1 = overlayView.findViewById(R.id.b_tf1);
        fontButton2 = overlayView.findViewById(R.id.b_tf2);
        fontButton3 = overlayView.findViewById(R.id.b_tf3);
        fontButton4 = overlayView.findViewById(R.id.b_tf4);
        fontButton5 = overlayView.findViewById(R.id.b_tf5);
        fontButton6 = overlayView.findViewById(R.id.b_tf6);
        fontButton7 = overlayView.findViewById(R.id.b_tf7);
        fontButton8 = overlayView.findViewById(R.id.b_tf8);
        fontButton9 = overlayView.findViewById(R.id.b_tf9);
        fontButton10 = overlayView.findViewById(R.id.b_tf10);
        fontButton11 = overlayView.findViewById(R.id.b_tf11);
        fontButton12 = overlayView.findViewById(R.id.b_tf12);
        fontButton13 = overlayView.findViewById(R.id.b_tf13);
        fontButton14 = overlayView.findViewById(R.id.b_tf14);
        fontButton15 = overlayView.findViewById(R.id.b_tf15);
        fontButton16 = overlayView.findViewById(R.id.b_tf16);
        fontButton17 = overlayView.findViewById(R.id.b_tf17);
        fontButton18 = overlayView.findViewById(R.id.b_tf18);
        fontButton19 = overlayView.findViewById(R.id.b_tf19);
        fontButton20 = overlayView.findViewById(R.id.b_tf20);
        fontButton21 = overlayView.findViewById(R.id.b_tf21);
        fontButton22 = overlayView.findViewById(R.id.b_tf22);
        fontButton23 = overlayView.findViewById(R.id.b_tf23);
        fontButton24 = overlayView.findViewById(R.id.b_tf24);
        fontButton25 = overlayView.findViewById(R.id.b_tf25);
        fontButton26 = overlayView.findViewById(R.id.b_tf26);
        fontButton27 = overlayView.findViewById(R.id.b_tf27);
        fontButton28 = overlayView.findViewById(R.id.b_tf28);
        fontButton29 = overlayView.findViewById(R.id.b_tf29);
        fontButton30 = overlayView.findViewById(R.id.b_tf30);
        fontButton31 = overlayView.findViewById(R.id.b_tf31);
        fontButton32 = overlayView.findViewById(R.id.b_tf32);
        fontButton33 = overlayView.findViewById(R.id.b_tf33);
        fontButton34 = overlayView.findViewById(R.id.b_tf34);
        fontButton35 = overlayView.findViewById(R.id.b_tf35);
        fontButton36 = overlayView.findViewById(R.id.b_tf36);
        fontButtonX2 = overlayView.findViewById(R.id.b_tfx2);
        invertTextButton = overlayView.findViewById(R.id.b_invertText);
        rotateTextButton = overlayView.findViewById(R.id.b_rotateText);

        // Apply fonts to buttons
        fontButton1.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
        fontButton2.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        fontButton3.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        fontButton4.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        fontButton5.setTypeface(Typeface.create("sans-serif-black", Typeface.NORMAL));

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
        // Hides the scroll bar on the preset strip.
        maskScroll.setHorizontalScrollBarEnabled(false);
        maskStrokeSeekBar = maskPanel.findViewById(R.id.seekMaskStroke);
        cornersSeekBar = maskPanel.findViewById(R.id.seekCorners);
        hueSeek = maskPanel.findViewById(R.id.seekStarSize);
        contrastSeek = maskPanel.findViewById(R.id.seekCornerRadius);
        maskRotationSeekBar = maskPanel.findViewById(R.id.seekMaskRotation);
        linesSeekBar = maskPanel.findViewById(R.id.seekLines);
        fractureSeekBar = maskPanel.findViewById(R.id.seekFracture);
        fractLengthSeekBar = maskPanel.findViewById(R.id.seekFractLength);
        intervalSeekBar = maskPanel.findViewById(R.id.seekInterval);
        partNumberSeek = maskPanel.findViewById(R.id.seekPartNumber);
        maskStrokeLabel = maskPanel.findViewById(R.id.tv_maskStroke);
        maskRotationLabel = maskPanel.findViewById(R.id.tv_maskRotation);
        cornersLabel = maskPanel.findViewById(R.id.tv_corners);
        hueLabel = maskPanel.findViewById(R.id.tv_starSize);
        brightnessLabel = maskPanel.findViewById(R.id.tv_cornerRadius);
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
        // Lock icons are bound before the presets are used, because the locked preset handlers
        // read them on every tap.
        bindPresetLocks(maskPanel);
        presetParticleButton = maskPanel.findViewById(R.id.ib_presetParticle);
        rotateMaskButton = maskPanel.findViewById(R.id.b_rotateMask);
        doneButton = maskPanel.findViewById(R.id.b_generate);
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
        // These controls start hidden, and filter layout 9 is hidden as well.
        invertFilterButton.setVisibility(View.GONE);
        rotateFilterButton.setVisibility(View.GONE);
        filterLayout9.setVisibility(View.GONE);

        // Effects panel controls
        saturationSeekBar = effectsPanel.findViewById(R.id.seekSaturation);
        alphaSeek = effectsPanel.findViewById(R.id.seekTransparency);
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
        // The share button is shown only after a save completes.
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
        // The brush panel's mask row and its remove button start hidden.
        maskLabel.setVisibility(View.GONE);
        maskLayout.setVisibility(View.GONE);
        removeMaskButton.setVisibility(View.GONE);

        // Default panel
        showPanel(maskPanel, maskButton);

        // Retrieve image URI from intent
        Intent intent = getIntent();
        Uri data = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        // A shared stream takes priority. The "imageUri" extra is read only when no stream is
        // present.
        if (data != null) {
            imageUri = data;
        } else {
            imageUri = intent.getParcelableExtra("imageUri");
        }

        if (!checkStoragePermission()) {
            finish();
        }
        // The picture loads in the background. The brush and eraser views below are only created
        // here, not attached.
        new LoadImageTask().execute();
        // The brush and eraser views are created once and reused every time their tool is opened.
        brushView = new CanvasView(this);
        eraserView = new MaskPaintView(this);

        editPaint = new Paint();
        editPaint.setColor(Color.WHITE);
        editPaint.setAntiAlias(true);
        editPaint.setDither(true);
        editPaint.setStyle(Paint.Style.STROKE);
        // Round joins and caps keep stroke ends and corners smooth at any width.
        editPaint.setStrokeJoin(Paint.Join.ROUND);
        editPaint.setStrokeCap(Paint.Cap.ROUND);
        // The shadow is set up once so the first stroke already uses the current glow value.
        updateStrokeShadow();
        scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
        // The scale and scroll detectors are built once here; touch handling for the picture uses
        // them.
        gestureDetector = new GestureDetector(this, new ScrollListener());

        // Attach seek bar listeners
        brushSeekBar.setOnSeekBarChangeListener(new PreviewSeekListener());
        // Both glow sliders share rangeValue. Opening the effects or brush panel copies it back
        // onto the visible slider.
        brushGlowSeekBar.setOnSeekBarChangeListener(new DnSeekListener());
        saturationSeekBar.setOnSeekBarChangeListener(new DxSeekListener());
        alphaSeek.setOnSeekBarChangeListener(new AlphaSeekListener());

        glowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                // Changes made while a task is running are dropped rather than queued. The field
                // keeps its earlier value until the next drag after busy clears.
                if (!busy) {
                    rangeValue = progress;
                }
            }

            // Every click handler returns early while isSeeking is set, so buttons do nothing
            // during a drag.
            public void onStartTrackingTouch(SeekBar sb) { isSeeking = true; }

            public void onStopTrackingTouch(SeekBar sb) {
                if (!busy) {
                    busy = true;
                    // The stroke shadow is refreshed before the task starts, so brush strokes
                    // drawn afterwards use the new glow value.
                    updateStrokeShadow();
                    new AlphaApplyTask().execute();
                }
            }
        });

        exposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                if (!busy) {
                    blurRadius = progress;
                    // Values above 30 switch the shared fill colour to black and values of 30 or
                    // less switch it to white. For example, 31 gives black and 30 gives white.
                    if (blurRadius > 30) {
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
                    // The exposure and discolour bars both start PreviewTask, while glow and
                    // transparency use their own tasks.
                    new PreviewTask().execute();
                }
            }
        });

        discolorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                // The discolour value is stored as alpha and applied when the drag ends.
                if (!busy) { alpha = progress; }
            }

            public void onStartTrackingTouch(SeekBar sb) { isSeeking = true; }

            public void onStopTrackingTouch(SeekBar sb) {
                if (!busy) {
                    busy = true;
                    new PreviewTask().execute();
                }
            }
        });

        textStrokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                if (!busy) {
                    fontStyle = progress;
                    // The text preview is rebuilt on every progress step on the UI thread.
                    // EffectTask then runs once when the drag ends.
                    try {
                        resultView.setImageBitmap(BitmapEffects.createTextBitmap(text, offsetX, offsetY, imageSize, typeface, fontStyle, angle, brightnessValue));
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
                // The label is written before the busy check, so it follows the slider even when
                // the value is not applied.
                textRotationLabel.setText(getString(R.string.rotation) + progress);
                if (!busy) {
                    angle = progress;
                    try {
                        resultView.setImageBitmap(BitmapEffects.createTextBitmap(text, offsetX, offsetY, imageSize, typeface, fontStyle, angle, brightnessValue));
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
                // The align label shows a fixed caption without the slider value.
                alignLabel.setText(getString(R.string.align));
                if (!busy) {
                    brightnessValue = progress;
                    try {
                        resultView.setImageBitmap(BitmapEffects.createTextBitmap(text, offsetX, offsetY, imageSize, typeface, fontStyle, angle, brightnessValue));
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

        maskStrokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                if (!busy) {
                    defaultStrength = progress;
                    try {
                        // Only the listed modes react to stroke width. In any other mode the value
                        // is stored and used at the next render.
                        switch (mode) {
                            case 0:
                                resultView.setImageBitmap(BitmapEffects.createStarShape(offsetX, offsetY, imageSize, defaultStrength, amount, rotation, colorIndex, angle));
                                break;
                            case 1:
                                resultView.setImageBitmap(BitmapEffects.createCrossLines(defaultStrength, gridSize, angle));
                                break;
                            case 4:
                                resultView.setImageBitmap(BitmapEffects.createJaggedLine(defaultStrength, intensity, contrastLevel, fractureCount, autoApply));
                                break;
                            case 7:
                                resultView.setImageBitmap(BitmapEffects.createHeartShape(offsetX, offsetY, defaultStrength, imageSize, angle));
                                break;
                            case 8:
                                // Integer division by 5, with 0 kept as it is. For example, 100
                                // becomes 20 and 4 becomes 0. The divided value is written back to
                                // defaultStrength, so other sliders in this mode see it.
                                defaultStrength = defaultStrength != 0 ? defaultStrength / 5 : defaultStrength;
                                // This mode draws the star shape at the origin with no rotation or
                                // corner settings, using only the size and the scaled stroke.
                                resultView.setImageBitmap(BitmapEffects.createStarShape(0, 0, imageSize, defaultStrength, 0, 0, 0, 0));
                                break;
                            case 9:
                                // Mode 9 passes faceWarningShown here, while the rotation listener
                                // uses the variant without it.
                                resultView.setImageBitmap(BitmapEffects.createLeafShapeWithStroke(offsetX, offsetY, defaultStrength, imageSize, angle, faceWarningShown));
                                break;
                            case 10:
                                resultView.setImageBitmap(BitmapEffects.createCornerRect(offsetX, offsetY, defaultStrength, imageSize, angle, colorIndex));
                                break;
                            case 13:
                                resultView.setImageBitmap(BitmapEffects.createSkewedBar(offsetX, offsetY, defaultStrength, imageSize, contrastLevel, angle, colorIndex));
                                break;
                        }
                    } catch (Exception e) {
                        closeEditor();
                        closeEditor();
                    }
                }
            }

            public void onStartTrackingTouch(SeekBar sb) { isSeeking = true; }

            // Every mask slider renders the final result only once the drag ends, through
            // EffectTask.
            public void onStopTrackingTouch(SeekBar sb) {
                if (!busy) {
                    busy = true;
                    new EffectTask().execute();
                }
            }
        });

        maskRotationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                // The rotation label tracks the slider even while busy, like the text rotation
                // label.
                maskRotationLabel.setText(getString(R.string.rotation) + progress);
                if (!busy) {
                    angle = progress;
                    try {
                        switch (mode) {
                            case 0:
                                resultView.setImageBitmap(BitmapEffects.createStarShape(offsetX, offsetY, imageSize, defaultStrength, amount, rotation, colorIndex, angle));
                                break;
                            case 1:
                                resultView.setImageBitmap(BitmapEffects.createCrossLines(defaultStrength, gridSize, angle));
                                break;
                            case 6:
                                resultView.setImageBitmap(BitmapEffects.createTextBitmap(text, offsetX, offsetY, imageSize, typeface, fontStyle, angle, brightnessValue));
                                break;
                            case 7:
                                resultView.setImageBitmap(BitmapEffects.createHeartShape(offsetX, offsetY, defaultStrength, imageSize, angle));
                                break;
                            case 9:
                                resultView.setImageBitmap(BitmapEffects.createLeafShape(offsetX, offsetY, defaultStrength, imageSize, angle));
                                break;
                            case 10:
                                resultView.setImageBitmap(BitmapEffects.createCornerRect(offsetX, offsetY, defaultStrength, imageSize, angle, colorIndex));
                                break;
                            case 13:
                                resultView.setImageBitmap(BitmapEffects.createSkewedBar(offsetX, offsetY, defaultStrength, imageSize, contrastLevel, angle, colorIndex));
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
                    // The face-detection notice is shown only once per activity instance. After
                    // the first rotation in mode 9 the flag stays set.
                    if (mode == 9 && !faceWarningShown) {
                        faceWarningShown = true;
                        Toast.makeText(getApplicationContext(), getString(R.string.face_detection_disabled), Toast.LENGTH_SHORT).show();
                    }
                    new EffectTask().execute();
                }
            }
        });

        cornersSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                // Any non-zero progress is shifted up by 2, so the smallest shape has 3 corners.
                // Progress 0 stays 0, and 1 becomes 3.
                if (progress != 0) { progress += 2; }
                cornersLabel.setText(getString(R.string.corners) + progress);
                if (!busy) {
                    amount = progress;
                    try {
                        resultView.setImageBitmap(BitmapEffects.createStarShape(offsetX, offsetY, imageSize, defaultStrength, amount, rotation, colorIndex, angle));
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

        hueSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                if (!busy) {
                    rotation = progress;
                    try {
                        resultView.setImageBitmap(BitmapEffects.createStarShape(offsetX, offsetY, imageSize, defaultStrength, amount, rotation, colorIndex, angle));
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

        contrastSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                if (!busy) {
                    colorIndex = progress;
                    try {
                        // The same slider drives three shapes: corner rectangle in mode 10, skewed
                        // bar in mode 13, and the star shape in every other mode.
                        if (mode == 10) {
                            resultView.setImageBitmap(BitmapEffects.createCornerRect(offsetX, offsetY, defaultStrength, imageSize, angle, colorIndex));
                        } else if (mode == 13) {
                            resultView.setImageBitmap(BitmapEffects.createSkewedBar(offsetX, offsetY, defaultStrength, imageSize, contrastLevel, angle, colorIndex));
                        } else {
                            resultView.setImageBitmap(BitmapEffects.createStarShape(offsetX, offsetY, imageSize, defaultStrength, amount, rotation, colorIndex, angle));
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

        linesSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                if (!busy) {
                    switch (mode) {
                        case 1:
                            // In mode 1 the slider position is the line layout index 0–3. Each
                            // index maps to its own gridSize code: 0, 13, 134 or 1234.
                            edgeMode = progress;
                            linesLabel.setText(getString(R.string.lines) + (progress + 1));
                            switch (edgeMode) {
                                case 0:
                                    gridSize = 0;
                                    // Free rotation is only allowed for the single-line layout.
                                    // The other layouts lock the rotation slider.
                                    maskRotationSeekBar.setEnabled(true);
                                    break;
                                case 1:
                                    gridSize = 13;
                                    maskRotationSeekBar.setEnabled(false);
                                    break;
                                case 2:
                                    gridSize = 134;
                                    maskRotationSeekBar.setEnabled(false);
                                    break;
                                case 3:
                                    gridSize = 1234;
                                    maskRotationSeekBar.setEnabled(false);
                                    break;
                            }
                            // Changing the layout always resets the rotation to 0, both in the
                            // field and on the slider.
                            angle = 0;
                            maskRotationSeekBar.setProgress(angle);
                            try {
                                resultView.setImageBitmap(BitmapEffects.createCrossLines(defaultStrength, gridSize, angle));
                            } catch (Exception e) { closeEditor(); }
                            // Mode 1 returns here, so the mode 5 branch below never runs for it.
                            return;
                        case 5:
                            if (progress == 0) { edgeMode = 1; }
                            // For mode 5 the line count is always odd: progress p gives 2p + 1, so
                            // 0 → 1, 1 → 3 and 2 → 5.
                            if (progress == 1) { edgeMode = 3; } else { edgeMode = progress * 2 + 1; }
                            linesLabel.setText(getString(R.string.lines) + edgeMode);
                            try {
                                resultView.setImageBitmap(BitmapEffects.createSpokes(offsetX, offsetY, defaultStrength, gridSize, edgeMode, blurRadius3));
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

        fractureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                if (!busy) {
                    // The fracture count is progress + 1, so it is never 0. Progress 0 gives 1.
                    fractureCount = progress + 1;
                    try {
                        resultView.setImageBitmap(BitmapEffects.createJaggedLine(defaultStrength, intensity, contrastLevel, fractureCount, autoApply));
                    } catch (Exception e) { closeEditor(); }
                }
            }

            public void onStartTrackingTouch(SeekBar sb) {
                isSeeking = true;
                // Starting a drag clears autoApply, so previews during the drag are drawn with it
                // off. The generate button and some rotate steps set it back on.
                autoApply = false;
            }

            public void onStopTrackingTouch(SeekBar sb) {
                if (!busy) {
                    busy = true;
                    new EffectTask().execute();
                }
            }
        });

        fractLengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                if (!busy) {
                    try {
                        if (mode == 13) {
                            // In mode 13 the length is always odd: progress p gives 2p + 1, so 0 →
                            // 1 and 10 → 21.
                            contrastLevel = progress * 2 + 1;
                            resultView.setImageBitmap(BitmapEffects.createSkewedBar(offsetX, offsetY, defaultStrength, imageSize, contrastLevel, angle, colorIndex));
                        } else if (mode == 15) {
                            if (progress <= 10) {
                                contrastLevel = 1;
                            } else if (progress <= 20) {
                                contrastLevel = 2;
                            } else {
                                contrastLevel = 3;
                            }
                            resultView.setImageBitmap(BitmapEffects.createVerticalLine(defaultStrength, contrastLevel));
                        } else {
                            // The default path shifts by 10, so the smallest length is 10.
                            contrastLevel = progress + 10;
                            resultView.setImageBitmap(BitmapEffects.createJaggedLine(defaultStrength, intensity, contrastLevel, fractureCount, autoApply));
                        }
                    } catch (Exception e) { closeEditor(); }
                }
            }

            public void onStartTrackingTouch(SeekBar sb) {
                isSeeking = true;
                autoApply = false;
            }

            public void onStopTrackingTouch(SeekBar sb) {
                if (!busy) {
                    busy = true;
                    new EffectTask().execute();
                }
            }
        });

        intervalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                if (!busy) {
                    blurRadius3 = progress;
                    try {
                        // Mode 12 uses the interval for its pattern lines. Every other mode feeds
                        // it to the spoke drawing.
                        if (mode == 12) {
                            resultView.setImageBitmap(BitmapEffects.createPatternLines(intensity, offsetX, offsetY, blurRadius3, defaultStrength));
                        } else {
                            resultView.setImageBitmap(BitmapEffects.createSpokes(offsetX, offsetY, defaultStrength, gridSize, edgeMode, blurRadius3));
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

        partNumberSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
                if (!busy) {
                    // Modes 8 and 15 use a +5 offset, so the smallest radius is 5. Other modes
                    // divide by 5 while radius is at least 5; a radius below 5 is reset to 5.
                    if (mode == 8 || mode == 15) {
                        radius = progress + 5;
                    } else if (radius >= 5) {
                        radius = progress / 5;
                    } else {
                        radius = 5;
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

        filterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!checkStoragePermission() || busy || isSeeking) { return; }
                // removeView does nothing for a view that is not a child, so both overlays can be
                // removed unconditionally. This lets the brush and eraser buttons add theirs again
                // without the view already having a parent.
                contentLayout.removeView(brushView);
                contentLayout.removeView(eraserView);
                EditorActivity.this.overlayEnabled = false;
                // && binds tighter than ||. The task runs when mode is below 79 or above 100, or
                // when it is 91 and no mask bitmap exists yet. Any other filter mode keeps its
                // current result.
                if (mode < 79 || mode > 100 || mode == 91 && BitmapEffects.maskBitmap == null) {
                    busy = true;
                    mode = 91;
                    offsetY = offsetX = 0;
                    new EffectTask().execute();
                }
                showPanel(filterPanel, filterButton);
            }
        });

        maskButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!checkStoragePermission() || busy || isSeeking) { return; }
                contentLayout.removeView(brushView);
                contentLayout.removeView(eraserView);
                EditorActivity.this.overlayEnabled = false;
                // Mode 6 is the text mode, as the text button and the case 6 rotation branch show.
                // Filter modes and the brush mode 101 are all 79 or above. Leaving any of these
                // for the mask panel resets the effects; shape modes keep their state.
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

        textButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!checkStoragePermission() || busy || isSeeking) { return; }
                contentLayout.removeView(brushView);
                contentLayout.removeView(eraserView);
                EditorActivity.this.overlayEnabled = false;
                // Already in text mode: only the panel is switched and nothing is re-rendered.
                if (mode == 6) {
                    showPanel(overlayView, textButton);
                    return;
                }
                busy = true;
                invertFlag = false;
                // Only null, the empty string or a single space count as no text. Any other
                // string, including several spaces, goes straight to rendering.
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
                // Syncs the glow slider with a value that may have been changed from the brush
                // panel.
                glowSeekBar.setProgress(rangeValue);
                showPanel(effectsPanel, effectButton);
            }
        });

        colorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!checkStoragePermission() || busy || isSeeking) { return; }
                contentLayout.removeView(brushView);
                contentLayout.removeView(eraserView);
                EditorActivity.this.overlayEnabled = false;
                showPanel(colorPanel, colorButton);
            }
        });

        brushButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!checkStoragePermission() || busy || isSeeking) { return; }
                contentLayout.removeView(brushView);
                contentLayout.removeView(eraserView);
                EditorActivity.this.overlayEnabled = false;
                showPanel(brushPanel, brushButton);
                // The brush canvas is added after the panel is shown, so it is stacked above the
                // existing children of contentLayout.
                contentLayout.addView(brushView);
                // Mode 101 lies above the filter range 79–100. The filter button therefore treats
                // it as "not a filter" and starts its default filter.
                mode = 101;
                // Brush mode shows the glow controls; the eraser hides them.
                brushGlowSeekBar.setProgress(rangeValue);
                brushGlowLabel.setVisibility(View.VISIBLE);
                brushGlowSeekBar.setVisibility(View.VISIBLE);
                updateStrokeShadow();
                // An existing pattern is redrawn through the task. Otherwise only the saturated
                // copy is prepared, and only once, since it is reused while non-null.
                if (BitmapEffects.patternBitmap != null) {
                    new EffectTask().execute();
                } else if (saturatedBitmap == null) {
                    saturatedBitmap = BitmapEffects.adjustSaturation(sourceBitmap, pixelSize);
                }
            }
        });

        eraserButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!checkStoragePermission() || busy || isSeeking) { return; }
                contentLayout.removeView(brushView);
                contentLayout.removeView(eraserView);
                showPanel(brushPanel, eraserButton);
                // overlayEnabled decides what the clear button removes: true for the eraser, false
                // for the brush and every other panel.
                EditorActivity.this.overlayEnabled = true;
                contentLayout.addView(eraserView);
                updateStrokeShadow();
                brushGlowLabel.setVisibility(View.GONE);
                brushGlowSeekBar.setVisibility(View.GONE);
                // The saturated copy is shared with the brush button. Whichever tool opens first
                // creates it from sourceBitmap.
                if (saturatedBitmap == null) {
                    saturatedBitmap = BitmapEffects.adjustSaturation(sourceBitmap, pixelSize);
                }
            }
        });

        invertTextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // All three invert buttons share toggleInvert, so they act on the current mode
                // whichever panel is open.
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

        rotateFilterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                // Mode 95 cycles intensity 1 → 2 → 3 → 4 → 1. Any other value is left unchanged.
                if (mode == 95) {
                    switch (intensity) {
                        case 1: intensity = 2; break;
                        case 2: intensity = 3; break;
                        case 3: intensity = 4; break;
                        case 4: intensity = 1; break;
                        default: break;
                    }
                } else if (intensity != 7) {
                    intensity++;
                } else {
                    intensity = 0;
                }
                // Each rotation step re-centres the effect by clearing both offsets.
                offsetY = offsetX = 0;
                new EffectTask().execute();
            }
        });

        rotateMaskButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                // Mode 15 bypasses the per-mode switch and cycles intensity 1 through 6.
                if (mode != 15) {
                    switch (mode) {
                        case 0:
                            // For shape presets the button flips between two fixed angles. The
                            // pair depends on the shape: 90/30 for shape 1, 30/0 for shape 4, and
                            // 0/45 otherwise.
                            if (presetShape == 1) {
                                if (!rotationToggled) { angle = 90; rotationToggled = true; } else { angle = 30; rotationToggled = false; }
                            } else if (presetShape == 4) {
                                if (!rotationToggled) { angle = 30; rotationToggled = true; } else { angle = 0; rotationToggled = false; }
                            } else {
                                if (!rotationToggled) { angle = 0; rotationToggled = true; } else { angle = 45; rotationToggled = false; }
                            }
                            break;
                        case 1:
                            // gridSize codes cycle in pairs (13 ↔ 24, 123 ↔ 134) or through 0 → 1
                            // → 2 → 3 → 0. Rotation stays enabled only on the steps that land on 2
                            // or 0.
                            switch (gridSize) {
                                case 13: gridSize = 24; maskRotationSeekBar.setEnabled(false); break;
                                case 24: gridSize = 13; maskRotationSeekBar.setEnabled(false); break;
                                case 123: gridSize = 134; maskRotationSeekBar.setEnabled(false); break;
                                case 134: gridSize = 123; maskRotationSeekBar.setEnabled(false); break;
                                case 0: gridSize = 1; maskRotationSeekBar.setEnabled(false); break;
                                case 1: gridSize = 2; maskRotationSeekBar.setEnabled(true); break;
                                case 2: gridSize = 3; maskRotationSeekBar.setEnabled(false); break;
                                case 3: gridSize = 0; maskRotationSeekBar.setEnabled(true); break;
                                default:
                                    maskRotationSeekBar.setEnabled(false);
                                    return;
                            }
                            angle = 0;
                            break;
                        case 2:
                            // Intensity cycles 0 through 7 and offsets are cleared so the effect
                            // re-centres.
                            if (intensity != 7) { intensity++; } else { intensity = 0; }
                            offsetY = offsetX = 0;
                            break;
                        case 3:
                            // Cycles intensity 0 through 3 and sets autoApply so the next render
                            // applies the result.
                            if (intensity != 3) { intensity++; } else { intensity = 0; }
                            autoApply = true;
                            break;
                        case 4:
                            // Toggles intensity between 0 and 1.
                            if (intensity == 0) { intensity++; } else { intensity = 0; }
                            autoApply = true;
                            break;
                        case 5:
                            switch (gridSize) {
                                case 0: gridSize = 1; break;
                                case 1: gridSize = 2; break;
                                case 2: gridSize = 3; break;
                                case 3: gridSize = 0; break;
                                default: return;
                            }
                            offsetY = offsetX = 0;
                            break;
                        case 11:
                            // Steps by 2 from 1, giving 1 → 3 → 5 → 7 → 1. This assumes the level
                            // preset started it at 1.
                            if (intensity != 7) { intensity += 2; } else { intensity = 1; }
                            offsetY = offsetX = 0;
                            break;
                        case 12:
                            if (intensity != 3) { intensity++; } else { intensity = 0; }
                            // Cycling the pattern also clears layerBusy, which the preset itself
                            // set to true.
                            layerBusy = false;
                            offsetY = offsetX = 0;
                            break;
                        case 13:
                            if (!rotationToggled) { angle = 90; rotationToggled = true; } else { angle = 0; rotationToggled = false; }
                            break;
                        default:
                            break;
                    }
                } else if (intensity == 6) {
                    intensity = 1;
                } else {
                    intensity++;
                }
                // Only the shape modes mirror the new angle on the rotation slider; other modes
                // leave it where it was.
                if (mode == 0 || mode == 13) {
                    maskRotationSeekBar.setProgress(angle);
                }
                new EffectTask().execute();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                // Only these modes have a separate generate step that turns autoApply back on.
                if (mode == 3 || mode == 4 || mode == 8 || mode == 12 || mode == 14 || mode == 15) {
                    autoApply = true;
                    new EffectTask().execute();
                }
            }
        });

        presetRingButton.setOnClickListener(new View.OnClickListener() {
            // The ring preset delegates its whole setup to resetEffects.
            public void onClick(View v) { if (busy || isSeeking) { return; } busy = true; resetEffects(); }
        });

        presetTriButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                // Shape presets share mode 0 and are told apart by presetShape. The rotate button
                // and the last-shape check both read it.
                mode = 0;
                presetShape = 1;
                rotationToggled = false;
                imageSize = 300;
                defaultStrength = 0;
                angle = 30;
                amount = 3;
                colorIndex = 0;
                rotation = 0;
                offsetY = offsetX = 0;
                // lastSize is set to the preset size, so later scaling starts from this value.
                lastSize = imageSize;
                // busy is already true at this point, so these setProgress calls only move the
                // sliders. Each listener skips its field update while busy is set, so the values
                // assigned above are the ones the task uses. Labels that are written outside the
                // busy check still refresh.
                maskStrokeSeekBar.setProgress(defaultStrength);
                maskRotationSeekBar.setProgress(angle);
                contrastSeek.setProgress(colorIndex);
                // hideAllControls runs only when the mode or shape differs from the last one
                // recorded. Tapping the same preset again keeps the current set of visible
                // controls.
                if (lastMode != mode || lastSubMode != presetShape) { hideAllControls(); }
                new EffectTask().execute();
            }
        });

        presetSquareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                mode = 0;
                presetShape = 2;
                rotationToggled = false;
                imageSize = 300;
                defaultStrength = 100;
                angle = 45;
                amount = 4;
                colorIndex = 0;
                rotation = 0;
                offsetY = offsetX = 0;
                lastSize = imageSize;
                maskStrokeSeekBar.setProgress(defaultStrength);
                maskRotationSeekBar.setProgress(angle);
                contrastSeek.setProgress(colorIndex);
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
                imageSize = 300;
                defaultStrength = 100;
                angle = 0;
                amount = 6;
                colorIndex = 0;
                rotation = 0;
                offsetY = offsetX = 0;
                lastSize = imageSize;
                maskStrokeSeekBar.setProgress(defaultStrength);
                maskRotationSeekBar.setProgress(angle);
                // The corners listener adds 2 to any non-zero progress, so amount 6 is stored as
                // progress 4 and reads back as 6.
                cornersSeekBar.setProgress(amount - 2);
                contrastSeek.setProgress(colorIndex);
                if (lastMode != mode || lastSubMode != presetShape) { hideAllControls(); }
                new EffectTask().execute();
            }
        });

        presetStarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                mode = 0;
                presetShape = 3;
                // The star keeps its own size and inner-radius defaults, and it does not reset
                // rotationToggled like the other shape presets.
                imageSize = 250;
                offsetY = offsetX = 0;
                lastSize = imageSize;
                defaultStrength = 0;
                angle = 270;
                amount = 5;
                colorIndex = 0;
                rotation = 100;
                maskStrokeSeekBar.setProgress(defaultStrength);
                maskRotationSeekBar.setProgress(angle);
                // Same corner offset as the polygon preset: amount 5 becomes progress 3.
                cornersSeekBar.setProgress(amount - 2);
                hueSeek.setProgress(rotation);
                contrastSeek.setProgress(0);
                if (lastMode != mode || lastSubMode != presetShape) { hideAllControls(); }
                new EffectTask().execute();
            }
        });

        presetHeartButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                mode = 7;
                imageSize = 125;
                offsetY = offsetX = 0;
                lastSize = imageSize;
                defaultStrength = 0;
                angle = 0;
                maskStrokeSeekBar.setProgress(defaultStrength);
                maskRotationSeekBar.setProgress(angle);
                if (lastMode != mode) { hideAllControls(); }
                new EffectTask().execute();
            }
        });

        presetRectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                rotationToggled = false;
                mode = 13;
                imageSize = 125;
                colorIndex = 0;
                offsetY = offsetX = 0;
                lastSize = imageSize;
                defaultStrength = 0;
                angle = 0;
                contrastLevel = 30;
                maskStrokeSeekBar.setProgress(defaultStrength);
                maskRotationSeekBar.setProgress(angle);
                fractLengthSeekBar.setProgress(contrastLevel / 2 - 1);
                contrastSeek.setProgress(colorIndex);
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
                defaultStrength = 25;
                radius = 10;
                // Line-based presets derive lastSize from strength * 10. For example, 25 gives 250
                // and 150 gives 1500.
                lastSize = defaultStrength * 10;
                offsetY = offsetX = 0;
                // The slider shows radius * 5, which is 50 here. In mode 14 a later drag sets
                // radius to progress / 5 while radius is at least 5, so 50 maps back to 10.
                partNumberSeek.setProgress(radius * 5);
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
                imageSize = 125;
                defaultStrength = 50;
                colorIndex = 0;
                offsetY = offsetX = 0;
                lastSize = imageSize;
                angle = 0;
                maskStrokeSeekBar.setProgress(defaultStrength);
                maskRotationSeekBar.setProgress(angle);
                contrastSeek.setProgress(colorIndex);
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
                // switches to green. effectBitmap is cleared so the coloured layer is rebuilt with
                // the new colour.
                if (colorBlue == Color.BLUE && gradientType == 0) {
                    colorBlue = Color.GREEN;
                    effectBitmap = null;
                }
                mode = 9;
                imageSize = 200;
                offsetY = offsetX = 0;
                lastSize = imageSize;
                defaultStrength = 0;
                angle = 0;
                maskStrokeSeekBar.setProgress(defaultStrength);
                maskRotationSeekBar.setProgress(angle);
                if (lastMode != mode) { hideAllControls(); }
                new EffectTask().execute();
            }
        });

        presetZebraButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                mode = 5;
                defaultStrength = 150;
                gridSize = 3;
                edgeMode = 3;
                blurRadius3 = 10;
                offsetY = offsetX = 0;
                lastSize = defaultStrength * 10;
                linesLabel.setText(getString(R.string.lines) + "3");
                // The slider shows edgeMode − 2, which is 1. In mode 5 the lines listener maps
                // progress p to 2p + 1, so 1 gives 3 lines, matching the label set just above.
                linesSeekBar.setProgress(edgeMode - 2);
                intervalSeekBar.setProgress(blurRadius3);
                if (lastMode != mode) { hideAllControls(); }
                new EffectTask().execute();
            }
        });

        presetLineButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                mode = 1;
                defaultStrength = 150;
                edgeMode = 2;
                gridSize = 13;
                angle = 0;
                lastSize = defaultStrength * 10;
                offsetY = offsetX = 0;
                linesLabel.setText(getString(R.string.lines) + "2");
                // The slider shows edgeMode − 1, which is 1. In mode 1 the listener labels it
                // progress + 1 = 2 and maps progress 1 to gridSize 13, the same value assigned
                // here.
                linesSeekBar.setProgress(edgeMode - 1);
                maskRotationSeekBar.setProgress(angle);
                if (lastMode != mode) { hideAllControls(); }
                new EffectTask().execute();
            }
        });

        presetLevelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                invertFlag = false;
                mode = 11;
                intensity = 1;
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
                // The half preset starts at intensity 0 with size 1, and the rotate button cycles
                // its intensity 0 through 7.
                intensity = 0;
                imageSize = 1;
                offsetY = offsetX = 0;
                lastSize = imageSize;
                if (lastMode != mode) { hideAllControls(); }
                new EffectTask().execute();
            }
        });

        presetEqButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The lock test comes before the busy test, so a locked preset opens the dialog
                // even while a task is running. currentLock keeps the icon of the item last
                // tapped.
                currentLock = lockPresetEq;
                if (currentLock.getVisibility() == View.VISIBLE) { showWatchAdDialog(); return; }
                if (busy || isSeeking) { return; }
                busy = true;
                // The locked presets set layerBusy to true, while the free ones set it to false.
                layerBusy = true;
                mode = 12;
                defaultStrength = 50;
                blurRadius3 = 20;
                intensity = 0;
                offsetY = offsetX = 0;
                lastSize = defaultStrength * 10;
                intervalSeekBar.setProgress(blurRadius3);
                if (lastMode != mode) { hideAllControls(); }
                new EffectTask().execute();
            }
        });

        presetParticleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentLock = lockPresetParticle;
                if (currentLock.getVisibility() == View.VISIBLE) { showWatchAdDialog(); return; }
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = true;
                mode = 8;
                imageSize = 25;
                defaultStrength = 0;
                radius = 50;
                lastSize = imageSize * 10;
                offsetY = offsetX = 0;
                maskStrokeSeekBar.setProgress(defaultStrength);
                // radius 50 is shown as progress 45. In mode 8 a later drag sets radius to
                // progress + 5, so the slider and the field stay on the same scale (45 → 50).
                partNumberSeek.setProgress(radius - 5);
                if (lastMode != mode) { hideAllControls(); }
                new EffectTask().execute();
            }
        });

        presetRainButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentLock = lockPresetRain;
                if (currentLock.getVisibility() == View.VISIBLE) { showWatchAdDialog(); return; }
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = true;
                mode = 15;
                defaultStrength = 25;
                radius = 50;
                lastSize = defaultStrength * 10;
                offsetY = offsetX = 0;
                contrastLevel = 1;
                intensity = 2;
                partNumberSeek.setProgress(radius - 5);
                // In mode 15 the length listener buckets progress into levels: up to 10 gives 1,
                // up to 20 gives 2, and anything higher gives 3. Progress 0 stays in the first
                // bucket.
                fractLengthSeekBar.setProgress(contrastLevel - 1);
                if (lastMode != mode) { hideAllControls(); }
                new EffectTask().execute();
            }
        });

        presetWaveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentLock = lockPresetWave;
                if (currentLock.getVisibility() == View.VISIBLE) { showWatchAdDialog(); return; }
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = true;
                mode = 3;
                intensity = 0;
                offsetY = offsetX = 0;
                // The wave preset starts with autoApply on, so its first render is applied without
                // the generate button.
                autoApply = true;
                if (lastMode != mode) { hideAllControls(); }
                new EffectTask().execute();
            }
        });

        presetZButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentLock = lockPresetZ;
                if (currentLock.getVisibility() == View.VISIBLE) { showWatchAdDialog(); return; }
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = true;
                mode = 4;
                intensity = 0;
                fractureCount = 50;
                contrastLevel = 20;
                autoApply = true;
                defaultStrength = 10;
                // This preset derives lastSize from strength * 30, which is 300 here.
                lastSize = defaultStrength * 30;
                offsetY = offsetX = 0;
                // The fracture listener adds 1 to progress, so 50 fractures are stored as progress
                // 49.
                fractureSeekBar.setProgress(fractureCount - 1);
                // Outside modes 13 and 15 the length listener uses progress + 10, so contrastLevel
                // 20 is stored as progress 10.
                fractLengthSeekBar.setProgress(contrastLevel - 10);
                if (lastMode != mode) { hideAllControls(); }
                new EffectTask().execute();
            }
        });

        rotateTextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                // Cycles 90 → 180 → 270 → 0. Any other angle, including one set by the slider,
                // jumps to 90.
                switch (angle) {
                    case 90: angle = 180; break;
                    case 180: angle = 270; break;
                    case 270: angle = 0; break;
                    default: angle = 90; break;
                }
                // busy is already set, so the slider listener only updates its label; the angle
                // above is the one used.
                textRotationSeekBar.setProgress(angle);
                new EffectTask().execute();
            }
        });

        editTextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { if (busy || isSeeking) { return; } busy = true; showTextDialog(); }
        });

        // Each font button must use the same family or asset path as the preview typeface assigned
        // to it in onCreate.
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

        // The last five fonts set layerBusy to true; all the others set it to false.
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

        // Filter preset values are duplicated between each image button and its surrounding
        // layout. Both click targets must be changed together.
        filterButton6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                invertFlag = false;
                mode = 96;
                intensity = 4;
                // This filter uses size 999 and intensity 4; lastSize follows the new size.
                imageSize = 999;
                offsetY = offsetX = 0;
                lastSize = imageSize;
                new EffectTask().execute();
            }
        });

        filterButton5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                mode = 95;
                intensity = 1;
                offsetY = offsetX = 0;
                new EffectTask().execute();
            }
        });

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

        filterButton8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                mode = 97;
                invertFlag = false;
                intensity = 1;
                imageSize = 1;
                offsetY = offsetX = 0;
                lastSize = imageSize;
                new EffectTask().execute();
            }
        });

        filterButton9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                invertFlag = false;
                mode = 98;
                intensity = 1;
                offsetY = offsetX = 0;
                new EffectTask().execute();
            }
        });

        filterButton11.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentLock = lockFilter11;
                if (currentLock.getVisibility() == View.VISIBLE) { showWatchAdDialog(); return; }
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                invertFlag = false;
                mode = 80;
                imageSize = 100;
                offsetY = offsetX = 0;
                lastSize = imageSize;
                new EffectTask().execute();
            }
        });

        filterButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentLock = lockFilter3;
                if (currentLock.getVisibility() == View.VISIBLE) { showWatchAdDialog(); return; }
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                mode = 93;
                // Only this filter starts with invertFlag set to true; the others clear it or
                // leave it as it was.
                invertFlag = true;
                offsetY = offsetX = 0;
                new EffectTask().execute();
            }
        });

        filterButton7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentLock = lockFilter7;
                if (currentLock.getVisibility() == View.VISIBLE) { showWatchAdDialog(); return; }
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = true;
                mode = 89;
                // These two filters set layerBusy to true, like the locked presets.
                invertFlag = false;
                imageSize = 500;
                offsetY = offsetX = 0;
                lastSize = imageSize;
                new EffectTask().execute();
            }
        });

        filterButton4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentLock = lockFilter4;
                if (currentLock.getVisibility() == View.VISIBLE) { showWatchAdDialog(); return; }
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = true;
                mode = 94;
                intensity = 0;
                offsetY = offsetX = 0;
                new EffectTask().execute();
            }
        });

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
                intensity = 4;
                imageSize = 999;
                offsetY = offsetX = 0;
                lastSize = imageSize;
                new EffectTask().execute();
            }
        });

        filterLayout5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = false;
                mode = 95;
                intensity = 1;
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
                intensity = 1;
                imageSize = 1;
                offsetY = offsetX = 0;
                lastSize = imageSize;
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
                intensity = 1;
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
                imageSize = 100;
                offsetY = offsetX = 0;
                lastSize = imageSize;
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
                imageSize = 500;
                offsetY = offsetX = 0;
                lastSize = imageSize;
                new EffectTask().execute();
            }
        });

        filterLayout4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                layerBusy = true;
                mode = 94;
                intensity = 0;
                offsetY = offsetX = 0;
                new EffectTask().execute();
            }
        });

        modeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                // filterType toggles between 0 and 1 only.
                filterType = filterType == 0 ? 1 : 0;
                new AlphaApplyTask().execute();
            }
        });

        restoreBgButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                // Restores the defaults of 25 and 255. busy is already set, so the seek listeners
                // do not rewrite the fields; they are set directly above.
                blurRadius = 25;
                alpha = 255;
                exposureSeekBar.setProgress(25);
                discolorSeekBar.setProgress(255);
                new PreviewTask().execute();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                // In eraser mode clearing drops the overlay and its scaled copy. Otherwise the
                // brush pattern is dropped and applyPending is set before the same task runs.
                if (EditorActivity.this.overlayEnabled) {
                    busy = true;
                    BitmapEffects.overlayBitmap = null;
                    BitmapEffects.scaledBitmap = null;
                } else {
                    EditorActivity.this.applyPending = true;
                    BitmapEffects.patternBitmap = null;
                }
                new EffectTask().execute();
            }
        });

        colorSwatch1.setOnClickListener(new View.OnClickListener() {
            // gradientType 0 means a single solid colour. Every swatch clears any gradient before
            // recolouring.
            public void onClick(View v) { if (busy || isSeeking) { return; } busy = true; gradientType = 0; colorBlue = Color.BLUE; new CachedEffectTask().execute(); }
        });

        colorSwatch2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { if (busy || isSeeking) { return; } busy = true; gradientType = 0; colorBlue = Color.GREEN; new CachedEffectTask().execute(); }
        });

        colorSwatch3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { if (busy || isSeeking) { return; } busy = true; gradientType = 0; colorBlue = Color.RED; new CachedEffectTask().execute(); }
        });

        colorSwatch4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { if (busy || isSeeking) { return; } busy = true; gradientType = 0; colorBlue = Color.parseColor("#009bff"); new CachedEffectTask().execute(); }
        });

        colorSwatch5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { if (busy || isSeeking) { return; } busy = true; gradientType = 0; colorBlue = Color.parseColor("#00ff97"); new CachedEffectTask().execute(); }
        });

        colorSwatch6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { if (busy || isSeeking) { return; } busy = true; gradientType = 0; colorBlue = Color.parseColor("#ff0093"); new CachedEffectTask().execute(); }
        });

        colorSwatch11.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { if (busy || isSeeking) { return; } busy = true; gradientType = 0; colorBlue = Color.parseColor("#000082"); new CachedEffectTask().execute(); }
        });

        colorSwatch12.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { if (busy || isSeeking) { return; } busy = true; gradientType = 0; colorBlue = Color.parseColor("#008200"); new CachedEffectTask().execute(); }
        });

        colorSwatch13.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { if (busy || isSeeking) { return; } busy = true; gradientType = 0; colorBlue = Color.parseColor("#820000"); new CachedEffectTask().execute(); }
        });

        colorSwatch14.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { if (busy || isSeeking) { return; } busy = true; gradientType = 0; colorBlue = Color.parseColor("#008282"); new CachedEffectTask().execute(); }
        });

        colorSwatch15.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { if (busy || isSeeking) { return; } busy = true; gradientType = 0; colorBlue = Color.parseColor("#828200"); new CachedEffectTask().execute(); }
        });

        colorSwatch16.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { if (busy || isSeeking) { return; } busy = true; gradientType = 0; colorBlue = Color.parseColor("#820082"); new CachedEffectTask().execute(); }
        });

        randomColorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                gradientType = 0;
                Random rnd = new Random();
                // Each channel comes from nextInt(256), giving 0–255, and Color.rgb makes the
                // result fully opaque.
                colorBlue = Color.rgb(rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                new CachedEffectTask().execute();
            }
        });

        selectColorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                // The picker click does not set busy; busy is only set once the callback delivers
                // a colour.
                new bpe.a().a(colorBlue).a(bpi.RGB).a(bpf.DECIMAL).a(new ChromaFillListener()).a().show(getSupportFragmentManager(), "ChromaDialog");
            }

            class ChromaFillListener implements bpg {
                /**
                 * The picked value becomes the solid colour; gradientType is left unchanged.
                 */
                @Override
                public void a(int value) { busy = true; colorBlue = value; new CachedEffectTask().execute(); }
            }
        });

        selectColor2Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                // Picking the second colour turns a solid fill into gradient type 2, but keeps
                // type 1 or 3 when one is already chosen.
                new bpe.a().a(colorRed).a(bpi.RGB).a(bpf.DECIMAL).a(new ChromaGradientListener()).a().show(getSupportFragmentManager(), "ChromaDialog");
            }

            class ChromaGradientListener implements bpg {
                /**
                 * Sets the second colour; it does not change colorBlue.
                 */
                @Override
                public void a(int value) { busy = true; if (gradientType == 0) { gradientType = 2; } colorRed = value; new CachedEffectTask().execute(); }
            }
        });

        rotateColorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Rotation does not apply to gradient type 1, so the button does nothing in that
                // case.
                if (busy || isSeeking || gradientType == 1) { return; }
                busy = true;
                if (gradientType == 0) { gradientType = 2; }
                // gradientRotation cycles 0 through 7 and then wraps to 0.
                gradientRotation = gradientRotation == 7 ? 0 : gradientRotation + 1;
                // Keeps the two gradient colours distinct. If the first fallback also equals
                // colorBlue, the second check replaces it again.
                if (colorBlue == colorRed) { colorRed = 0xffff00ff; }
                if (colorBlue == colorRed) { colorRed = 0xff00ffff; }
                new CachedEffectTask().execute();
            }
        });

        swapColorsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                if (gradientType == 0) { gradientType = 2; }
                // Swapping also enables a gradient when none is active.
                int temp = colorBlue;
                colorBlue = colorRed;
                colorRed = temp;
                if (colorBlue == colorRed) { colorRed = 0xffff00ff; }
                if (colorBlue == colorRed) { colorRed = 0xff00ffff; }
                new CachedEffectTask().execute();
            }
        });

        removeGradientButton.setOnClickListener(new View.OnClickListener() {
            // Clears both the gradient type and its rotation, so the next gradient starts
            // unrotated.
            public void onClick(View v) { if (busy || isSeeking) { return; } busy = true; gradientType = 0; gradientRotation = 0; new CachedEffectTask().execute(); }
        });

        randomGradientButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                if (gradientType == 0) { gradientType = 2; }
                Random rnd = new Random();
                colorBlue = Color.rgb(rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                // Both colours are random and fully opaque; they may match, and nothing here
                // checks for that.
                colorRed = Color.rgb(rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
                new CachedEffectTask().execute();
            }
        });

        gradientButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                if (gradientType == 0) { gradientType = 2; }
                // Each gradient preset resets the rotation to 0 and sets both colours. The
                // solid/gradient switch follows the same rule as the other gradient buttons.
                gradientRotation = 0;
                colorBlue = 0xffff0000;
                colorRed = 0xff0000ff;
                new CachedEffectTask().execute();
            }
        });

        gradientButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                if (gradientType == 0) { gradientType = 2; }
                gradientRotation = 0;
                colorBlue = 0xff0000ff;
                colorRed = 0xff00ff00;
                new CachedEffectTask().execute();
            }
        });

        gradientButton3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                if (gradientType == 0) { gradientType = 2; }
                gradientRotation = 0;
                colorBlue = 0xff00ff00;
                colorRed = 0xffff0000;
                new CachedEffectTask().execute();
            }
        });

        gradientButton4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                if (gradientType == 0) { gradientType = 2; }
                gradientRotation = 0;
                colorBlue = 0xffff00ff;
                colorRed = 0xff00ffff;
                new CachedEffectTask().execute();
            }
        });

        gradientButton5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                if (gradientType == 0) { gradientType = 2; }
                gradientRotation = 0;
                colorBlue = 0xff00ffff;
                colorRed = 0xffffff00;
                new CachedEffectTask().execute();
            }
        });

        gradientButton6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                if (gradientType == 0) { gradientType = 2; }
                gradientRotation = 0;
                colorBlue = 0xffffff00;
                colorRed = 0xffff00ff;
                new CachedEffectTask().execute();
            }
        });

        gradientButton7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                if (gradientType == 0) { gradientType = 2; }
                gradientRotation = 0;
                colorBlue = 0xff00ffff;
                colorRed = 0xff0000ff;
                new CachedEffectTask().execute();
            }
        });

        gradientButton8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                if (gradientType == 0) { gradientType = 2; }
                gradientRotation = 0;
                colorBlue = 0xff00ffff;
                colorRed = 0xff00ff00;
                new CachedEffectTask().execute();
            }
        });

        gradientButton9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                if (gradientType == 0) { gradientType = 2; }
                gradientRotation = 0;
                colorBlue = 0xffffff00;
                colorRed = 0xffff0000;
                new CachedEffectTask().execute();
            }
        });

        gradientTypeButton1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                gradientType = 1;
                // Choosing a gradient type sets layerBusy, and the equal-colour check guarantees
                // two different colours.
                layerBusy = true;
                if (colorBlue == colorRed) { colorRed = 0xffff00ff; }
                if (colorBlue == colorRed) { colorRed = 0xff00ffff; }
                new CachedEffectTask().execute();
            }
        });

        gradientTypeButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (busy || isSeeking) { return; }
                busy = true;
                gradientType = 2;
                layerBusy = true;
                // Types 2 and 3 reset the rotation; type 1 keeps it, since rotation does not apply
                // to it.
                gradientRotation = 0;
                if (colorBlue == colorRed) { colorRed = 0xffff00ff; }
                if (colorBlue == colorRed) { colorRed = 0xff00ffff; }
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
                if (colorBlue == colorRed) { colorRed = 0xffff00ff; }
                if (colorBlue == colorRed) { colorRed = 0xff00ffff; }
                new CachedEffectTask().execute();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {}
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!checkStoragePermission() || resultBitmap == null || busy || isSeeking) { return; }
                // The name is the app name followed by a timestamp at one-second resolution. Two
                // saves within the same second get the same name.
                final String fileName = getString(R.string.app_name) + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
                savedFileName = fileName;
                // The save runs off the UI thread; the UI steps run in onPreExecute and
                // onPostExecute on the main thread.
                new AsyncTask<Void, Void, Void>() {
                    File savedFile;
                    protected Void doInBackground(Void... params) {
                        try {
                            // The saved image merges adjustedBitmap with resultBitmap; neither
                            // field is replaced.
                            savedFile = saveBitmap(fileName, BitmapEffects.combineLayers(adjustedBitmap, resultBitmap));
                        } catch (IOException e) { e.printStackTrace(); }
                        return null;
                    }

                    protected void onPostExecute(Void aVoid) { finishSaving(aVoid); }

                    protected void finishSaving(Void aVoid) {
                        super.onPostExecute(aVoid);
                        // busy is cleared before the activity finishes and the share screen opens.
                        busy = false;
                        savingIcon.setVisibility(View.VISIBLE);
                        savingLabel.setText(getString(R.string.saved));
                        shareButton.setVisibility(View.VISIBLE);
                        // The rating dialog appears only while promoStep is 0.
                        switch (promoStep) {
                            case 0: showRateDialog(); break;
                        }
                        loadingButton.clearAnimation();
                        loadingButton.setVisibility(View.GONE);
                        // The saved file path is passed to the share screen as "saved_path", and
                        // this editor then finishes.
                        startActivity(new Intent(EditorActivity.this, ShareActivity.class).putExtra("saved_path", savedFile.getAbsolutePath()));
                        EditorActivity.this.finish();
                        // The interstitial is requested after the share screen has been started.
                        AdsHandler.instance.showInterstitial();
                    }

                    protected void onPreExecute() {
                        super.onPreExecute();
                        // busy is set on the UI thread before the background save, so other
                        // controls stay inert during the write.
                        busy = true;
                        shareButton.setVisibility(View.GONE);
                        savingLabel.setText(getString(R.string.saving));
                        savingIcon.setVisibility(View.GONE);
                        showPanel(savePanel, saveButton);
                        // The loading icon spins only while saving and is hidden again once the
                        // save completes.
                        loadingButton.setVisibility(View.VISIBLE);
                        loadingButton.startAnimation(fadeAnimation);
                    }
                }.execute();
            }
        });
    }
}
