package com.belvotia.neoneffect;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import java.io.FileNotFoundException;
import java.io.IOException;
import unnamed.BitmapEffects;

public class EditorActivity extends AppCompatActivity {
protected Button controlButton5;
protected ImageButton brushButton;
protected ImageButton colorButton;
protected ImageButton effectButton;
protected ImageButton brushButton2;
protected ImageButton effectButton2;
public Bitmap paintBitmap;
public Bitmap adjustedBitmap;
public Bitmap baseBitmap;
public Bitmap maskBitmap;
public Bitmap effectBitmap;
public Bitmap resultBitmap;
public Bitmap sourceBitmap;
public Canvas maskCanvas;
protected ImageButton effectButton3;
protected ImageButton panelTabButton;
protected ImageButton touchEditButton;
protected ImageButton touchEditAltButton;
protected ImageButton loadingSpinner;
protected ImageButton colorButton2;
protected Button controlButton;
protected SeekBar alignSeekBar;
protected SeekBar contrastSeek;
protected SeekBar cornersSeekBar;
protected SeekBar fractLengthSeekBar;
protected SeekBar fractureSeekBar;
protected SeekBar intervalSeekBar;
protected SeekBar linesSeekBar;
protected SeekBar maskRotationSeekBar;
protected SeekBar maskStrokeSeekBar;
protected SeekBar angleSeek;
protected SeekBar hueSeek;
protected SeekBar blurSeek;
protected SeekBar styleSeekBar;
protected View overlayView;
protected ImageView previewView;
protected ImageView resultView;
public Canvas paintCanvas;
protected Button doneButton;
protected TextView brightnessLabel;
protected TextView cornersLabel;
protected TextView fractLengthLabel;
protected TextView fractureLabel;
protected TextView intervalLabel;
protected TextView linesLabel;
protected TextView maskRotationLabel;
protected TextView maskStrokeLabel;
protected TextView angleLabel;
protected TextView hueLabel;
public Uri imageUri;
private Animation fadeAnimation;
protected Button optionButton2;
private SharedPreferences preferences;
protected Button filterButton;
protected Button controlButton2;
protected Button controlButton3;
protected Button optionButton;
protected Button adjustButton;
protected Button controlButton4;
/**
 * The editor starts in mode 91, which hides both option buttons and both touch edit buttons.
 */
public int mode = 91;
public int imageHeight = 0;
public int imageWidth = 0;
public int maxImageSize = 1500;
public Boolean faceDetection = false;
public Boolean overlayEnabled = false;
public int offsetX = 0;
public int offsetY = 0;
public Boolean canTouchEdit = false;
public Boolean canTouchEditAlt = false;
public Boolean colorFlag = false;
public Boolean layerBusy = false;
public Boolean menuInvalidated = false;
public int promoStep = 0;
public int resolutionIndex = 0;
public int subMode = 0;
public int gradientMode = 0;
public Boolean isSeeking = false;
public Boolean busy = false;
public int fontStyle = 0;
public int brightnessValue = 1;
/**
 * These are opaque blue (0xFF0000FF) and opaque red (0xFFFF0000) as signed ARGB ints.
 */
public int colorBlue = -16776961;
public int colorRed = -65536;
public int blurRadius = 0;
public int filterType = 0;
public int angle = 0;
public int pixelSize = 5;
/**
 * 999 matches no mode, so the first EffectTask run always rebuilds the controls.
 */
public int lastMode = 999;
public int lastSubMode = 999;

/**
 * Records the alpha only while no task runs. Releasing the bar starts a single apply task, because
 * busy is set before execute and a second release is ignored.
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
 * Same pattern as AlphaSeekListener, applied to pixelSize.
 */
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
new AlphaApplyTask().execute();
}

}
}

/**
 * Builds the effect in the background and then rebuilds the controls for the current mode on the
 * UI thread.
 */
class EffectTask extends AsyncTask<Void, Void, Void> {
private EffectTask() {}

@Override
protected void onPreExecute() {
super.onPreExecute();
// busy is set here as well, so runs not started by a seek listener also block seek input.
busy = true;
loadingSpinner.setVisibility(View.VISIBLE);
loadingSpinner.startAnimation(fadeAnimation);
// When colorFlag is set, each effect run clears layerBusy.
if (colorFlag) {
layerBusy = false;
}
}

@Override
protected Void doInBackground(Void... arrays) {
// effectBitmap and baseBitmap are built once and reused on later runs. Set them to null to force a
// rebuild after changing pixelSize, filterType, the colors, blurRadius or gradientMode.
if (effectBitmap == null) {
if (baseBitmap == null) {
baseBitmap = BitmapEffects.adjustSaturation(sourceBitmap, pixelSize);
}
try {
// A failure here is swallowed and leaves effectBitmap null, which onPostExecute treats as a reason
// to close the editor.
effectBitmap = BitmapEffects.applyGradientFill(baseBitmap, filterType, colorBlue, colorRed, blurRadius, gradientMode);
} catch (Exception e) {}
}
try {
if (maskBitmap != null) {
// The overlay is handed over before applyEffect so the effect can use the current mask.
BitmapEffects.setScaledOverlay(maskBitmap);
}
applyEffect();
} catch (OutOfMemoryError e) {}
return null;
}

@Override
protected void onPostExecute(Void arrays) {
super.onPostExecute(arrays);
// Any missing stage means the pipeline failed and the editor is closed.
if (baseBitmap == null || effectBitmap == null || resultBitmap == null) {
closeEditor();
}
// Controls are only rebuilt when the mode or sub mode changed since the last run
if (mode != lastMode || subMode != lastSubMode) {
lastMode = mode;
lastSubMode = subMode;

// Most cases only make views visible and choose the two touch edit flags. Those flags then drive
// the touch edit buttons further down.
switch (mode) {
case 80: {
optionButton.setVisibility(View.GONE);
optionButton2.setVisibility(View.GONE);
canTouchEdit = false;
canTouchEditAlt = true;
break;
}
case 89: {
optionButton.setVisibility(View.GONE);
optionButton2.setVisibility(View.VISIBLE);
canTouchEdit = true;
canTouchEditAlt = true;
break;
}
case 0: {
switch (subMode) {
case 0:
filterButton.setVisibility(View.VISIBLE);
maskStrokeSeekBar.setVisibility(View.VISIBLE);
maskStrokeLabel.setVisibility(View.VISIBLE);
break;
case 1:
filterButton.setVisibility(View.VISIBLE);
adjustButton.setVisibility(View.VISIBLE);
maskStrokeLabel.setVisibility(View.VISIBLE);
maskStrokeSeekBar.setVisibility(View.VISIBLE);
maskRotationLabel.setVisibility(View.VISIBLE);
maskRotationSeekBar.setVisibility(View.VISIBLE);
brightnessLabel.setVisibility(View.VISIBLE);
contrastSeek.setVisibility(View.VISIBLE);
break;
case 2:
filterButton.setVisibility(View.VISIBLE);
adjustButton.setVisibility(View.VISIBLE);
maskStrokeLabel.setVisibility(View.VISIBLE);
maskStrokeSeekBar.setVisibility(View.VISIBLE);
maskRotationLabel.setVisibility(View.VISIBLE);
maskRotationSeekBar.setVisibility(View.VISIBLE);
brightnessLabel.setVisibility(View.VISIBLE);
contrastSeek.setVisibility(View.VISIBLE);
break;
case 3:
filterButton.setVisibility(View.VISIBLE);
maskStrokeLabel.setVisibility(View.VISIBLE);
maskStrokeSeekBar.setVisibility(View.VISIBLE);
maskRotationLabel.setVisibility(View.VISIBLE);
maskRotationSeekBar.setVisibility(View.VISIBLE);
cornersLabel.setVisibility(View.VISIBLE);
cornersSeekBar.setVisibility(View.VISIBLE);
hueLabel.setVisibility(View.VISIBLE);
hueSeek.setVisibility(View.VISIBLE);
brightnessLabel.setVisibility(View.VISIBLE);
contrastSeek.setVisibility(View.VISIBLE);
break;
case 4:
filterButton.setVisibility(View.VISIBLE);
adjustButton.setVisibility(View.VISIBLE);
maskStrokeLabel.setVisibility(View.VISIBLE);
maskStrokeSeekBar.setVisibility(View.VISIBLE);
maskRotationLabel.setVisibility(View.VISIBLE);
maskRotationSeekBar.setVisibility(View.VISIBLE);
cornersLabel.setVisibility(View.VISIBLE);
cornersSeekBar.setVisibility(View.VISIBLE);
brightnessLabel.setVisibility(View.VISIBLE);
contrastSeek.setVisibility(View.VISIBLE);
break;
default:
break;
}
canTouchEdit = true;
canTouchEditAlt = true;
break;
}
case 1: {
filterButton.setVisibility(View.VISIBLE);
// The rotation bar is disabled first and then shown, so it stays visible but cannot be moved in
// this mode.
maskRotationSeekBar.setEnabled(false);
adjustButton.setVisibility(View.VISIBLE);
linesLabel.setVisibility(View.VISIBLE);
linesSeekBar.setVisibility(View.VISIBLE);
maskRotationLabel.setVisibility(View.VISIBLE);
maskRotationSeekBar.setVisibility(View.VISIBLE);
canTouchEdit = false;
canTouchEditAlt = true;
break;
}
case 2: {
adjustButton.setVisibility(View.VISIBLE);
canTouchEdit = true;
canTouchEditAlt = false;
break;
}
case 3: {
adjustButton.setVisibility(View.VISIBLE);
doneButton.setVisibility(View.VISIBLE);
canTouchEdit = false;
canTouchEditAlt = false;
break;
}
case 4: {
adjustButton.setVisibility(View.VISIBLE);
doneButton.setVisibility(View.VISIBLE);
fractureLabel.setVisibility(View.VISIBLE);
fractureSeekBar.setVisibility(View.VISIBLE);
fractLengthLabel.setVisibility(View.VISIBLE);
fractLengthSeekBar.setVisibility(View.VISIBLE);
canTouchEdit = false;
canTouchEditAlt = true;
break;
}
case 5: {
filterButton.setVisibility(View.VISIBLE);
maskRotationSeekBar.setEnabled(false);
adjustButton.setVisibility(View.VISIBLE);
linesLabel.setVisibility(View.VISIBLE);
linesSeekBar.setVisibility(View.VISIBLE);
intervalLabel.setVisibility(View.VISIBLE);
intervalSeekBar.setVisibility(View.VISIBLE);
canTouchEdit = true;
canTouchEditAlt = true;
break;
}
case 6: {
// Restores the saved style, angle and brightness into their seek bars. This case leaves the touch
// edit flags as they were.
styleSeekBar.setProgress(fontStyle);
blurSeek.setProgress(angle);
alignSeekBar.setProgress(brightnessValue);
showPanel(overlayView, panelTabButton);
break;
}
case 7: {
filterButton.setVisibility(View.VISIBLE);
maskStrokeLabel.setVisibility(View.VISIBLE);
maskStrokeSeekBar.setVisibility(View.VISIBLE);
maskRotationLabel.setVisibility(View.VISIBLE);
maskRotationSeekBar.setVisibility(View.VISIBLE);
canTouchEdit = true;
canTouchEditAlt = true;
break;
}
case 8: {
doneButton.setVisibility(View.VISIBLE);
maskStrokeLabel.setVisibility(View.VISIBLE);
maskStrokeSeekBar.setVisibility(View.VISIBLE);
angleLabel.setVisibility(View.VISIBLE);
angleSeek.setVisibility(View.VISIBLE);
canTouchEdit = false;
canTouchEditAlt = true;
break;
}
case 9: {
filterButton.setVisibility(View.VISIBLE);
maskStrokeLabel.setVisibility(View.VISIBLE);
maskStrokeSeekBar.setVisibility(View.VISIBLE);
maskRotationLabel.setVisibility(View.VISIBLE);
maskRotationSeekBar.setVisibility(View.VISIBLE);
canTouchEdit = true;
canTouchEditAlt = true;
break;
}
case 10: {
filterButton.setVisibility(View.VISIBLE);
maskStrokeLabel.setVisibility(View.VISIBLE);
maskStrokeSeekBar.setVisibility(View.VISIBLE);
maskRotationLabel.setVisibility(View.VISIBLE);
maskRotationSeekBar.setVisibility(View.VISIBLE);
brightnessLabel.setVisibility(View.VISIBLE);
contrastSeek.setVisibility(View.VISIBLE);
canTouchEdit = false;
canTouchEditAlt = true;
break;
}
case 11: {
adjustButton.setVisibility(View.VISIBLE);
canTouchEdit = true;
canTouchEditAlt = false;
break;
}
case 12: {
filterButton.setVisibility(View.VISIBLE);
maskRotationSeekBar.setEnabled(false);
adjustButton.setVisibility(View.VISIBLE);
doneButton.setVisibility(View.VISIBLE);
intervalLabel.setVisibility(View.VISIBLE);
intervalSeekBar.setVisibility(View.VISIBLE);
canTouchEdit = true;
canTouchEditAlt = true;
break;
}
case 13: {
filterButton.setVisibility(View.VISIBLE);
adjustButton.setVisibility(View.VISIBLE);
maskStrokeLabel.setVisibility(View.VISIBLE);
maskStrokeSeekBar.setVisibility(View.VISIBLE);
maskRotationLabel.setVisibility(View.VISIBLE);
maskRotationSeekBar.setVisibility(View.VISIBLE);
fractLengthLabel.setVisibility(View.VISIBLE);
fractLengthSeekBar.setVisibility(View.VISIBLE);
brightnessLabel.setVisibility(View.VISIBLE);
contrastSeek.setVisibility(View.VISIBLE);
canTouchEdit = true;
canTouchEditAlt = true;
break;
}
case 14: {
doneButton.setVisibility(View.VISIBLE);
angleLabel.setVisibility(View.VISIBLE);
angleSeek.setVisibility(View.VISIBLE);
canTouchEdit = false;
canTouchEditAlt = true;
break;
}
case 15: {
doneButton.setVisibility(View.VISIBLE);
adjustButton.setVisibility(View.VISIBLE);
fractLengthLabel.setVisibility(View.VISIBLE);
fractLengthSeekBar.setVisibility(View.VISIBLE);
angleLabel.setVisibility(View.VISIBLE);
angleSeek.setVisibility(View.VISIBLE);
canTouchEdit = false;
canTouchEditAlt = true;
break;
}
case 91: {
optionButton.setVisibility(View.GONE);
optionButton2.setVisibility(View.GONE);
canTouchEdit = false;
canTouchEditAlt = false;
break;
}
case 92: {
optionButton.setVisibility(View.GONE);
optionButton2.setVisibility(View.VISIBLE);
canTouchEdit = false;
canTouchEditAlt = false;
break;
}
case 93: {
optionButton.setVisibility(View.GONE);
optionButton2.setVisibility(View.VISIBLE);
canTouchEdit = false;
canTouchEditAlt = false;
break;
}
case 94: {
optionButton2.setVisibility(View.GONE);
optionButton.setVisibility(View.VISIBLE);
canTouchEdit = false;
canTouchEditAlt = false;
break;
}
case 95: {
optionButton2.setVisibility(View.GONE);
optionButton.setVisibility(View.VISIBLE);
canTouchEdit = false;
canTouchEditAlt = false;
break;
}
case 96: {
optionButton2.setVisibility(View.VISIBLE);
optionButton.setVisibility(View.VISIBLE);
canTouchEdit = false;
canTouchEditAlt = true;
break;
}
case 97: {
optionButton2.setVisibility(View.VISIBLE);
optionButton.setVisibility(View.VISIBLE);
canTouchEdit = false;
canTouchEditAlt = true;
break;
}
case 98: {
optionButton.setVisibility(View.GONE);
optionButton2.setVisibility(View.GONE);
canTouchEdit = false;
canTouchEditAlt = false;
break;
}
default:
break;
}
}
resultView.setImageBitmap(resultBitmap);
// The options menu is refreshed only once both offsets are back at zero. The flag stays set until
// then.
if (menuInvalidated && offsetX == 0 && offsetY == 0) {
menuInvalidated = false;
invalidateOptionsMenu();
}
// Prepare a fresh drawing surface, falling back to a smaller pixel format when memory is short
if (mode == 101 || overlayEnabled) {
if (overlayEnabled) {
try {
// ARGB_8888 takes 4 bytes per pixel and RGB_565 takes 2, so a 1500x1000 surface needs 6,000,000
// bytes or 3,000,000. The fallback halves memory but has no alpha channel.
maskBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
} catch (OutOfMemoryError e) {
maskBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
} catch (Exception e) {
closeEditor();
}
maskCanvas = new Canvas(maskBitmap);
} else {
try {
paintBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
} catch (OutOfMemoryError e) {
paintBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.RGB_565);
} catch (Exception e) {
closeEditor();
}
// Painting mode hides both touch edit buttons. These flags must be cleared before the visibility
// checks below read them.
canTouchEditAlt = false;
canTouchEdit = false;
paintCanvas = new Canvas(paintBitmap);
}
}
if (canTouchEdit) {
touchEditButton.setVisibility(View.VISIBLE);
} else {
touchEditButton.setVisibility(View.GONE);
}

if (canTouchEditAlt) {
touchEditAltButton.setVisibility(View.VISIBLE);
} else {
touchEditAltButton.setVisibility(View.GONE);
}

loadingSpinner.clearAnimation();
loadingSpinner.setVisibility(View.GONE);
// busy is cleared last, so the seek listeners ignore input until the whole update has finished.
isSeeking = false;
busy = false;
}
}

/**
 * Reads the resolution preference, then decodes the picked image and scales it to that limit.
 */
class LoadImageTask extends AsyncTask<Void, Void, Void> {
private LoadImageTask() {}

@Override
protected void onPreExecute() {
super.onPreExecute();
loadingSpinner.setVisibility(View.VISIBLE);
loadingSpinner.startAnimation(fadeAnimation);

}

@Override
protected Void doInBackground(Void... arrays) {
preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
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
// A failed decode leaves sourceBitmap unassigned, and onPostExecute closes the editor when it is
// null.
sourceBitmap = BitmapEffects.scaleToFit(MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri), maxImageSize);
} catch (FileNotFoundException fileNotFound) {
fileNotFound.printStackTrace();
} catch (IOException ioProblem) {
ioProblem.printStackTrace();
} catch (OutOfMemoryError e) {}
try {
// The bitmap is scaled a second time, and any exception here is swallowed.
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
// adjustedBitmap starts as the same object as sourceBitmap, not a copy.
adjustedBitmap = sourceBitmap;
previewView.setImageBitmap(sourceBitmap);
// Rejects images whose long side is at least 2.5 times the short side, or with either side under
// 250 px. For example, 1000x400 is rejected because 1000 >= 400 * 2.5, while 999x400 passes.
if (sourceBitmap.getWidth() >= sourceBitmap.getHeight() * 2.5 || sourceBitmap.getHeight() >= sourceBitmap.getWidth() * 2.5 ||
sourceBitmap.getWidth() < 250 || sourceBitmap.getHeight() < 250) {
Toast.makeText(getApplicationContext(), getString(com.belvotia.neoneffect.R.string.aspect_ratio_not), Toast.LENGTH_SHORT).show();
finish();
}
// The editing buttons are enabled only after an image has loaded.
panelTabButton.setEnabled(true);
colorButton2.setEnabled(true);
effectButton2.setEnabled(true);
effectButton.setEnabled(true);
colorButton.setEnabled(true);
effectButton3.setEnabled(true);
brushButton.setEnabled(true);
brushButton2.setEnabled(true);
}
loadingSpinner.clearAnimation();
loadingSpinner.setVisibility(View.GONE);
}

}
}
