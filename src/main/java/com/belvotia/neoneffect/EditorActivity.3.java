package com.belvotia.neoneffect;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.List;
import unnamed.BitmapEffects;
import unnamed.DialogButtonListener;
import unnamed.PermissionRequester;
import unnamed.PopupDialog;
import unnamed.ResourceDrawables;
import unnamed.SelfPermissionChecker;

public class EditorActivity extends AppCompatActivity {


    public ProgressDialog progressDialog;
    public int mode = 91;
    public int offsetX = 0;
    public int offsetY = 0;
    public Boolean canTouchEdit = false;
    public Boolean colorFlag = false;
    public Boolean gridFlag = false;
    public int layerIndex = 0;
    public Boolean layerBusy = false;
    public Boolean menuInvalidated = false;
    public int lastAction = 0;
    public Boolean isSeeking = false;
    public Boolean busy = false;
    protected Button opacityButton;
    protected Button doneButton;
    protected Button backButton;
    protected Button resetButton;
    protected Button adjustButton;
    protected Button hideButton;
    protected Button neonButton;
    protected Button blurButton;
    protected Button effectButton;
    protected Button colorButton;
    protected Button justifyButton;
    private com.facebook.ads.InterstitialAd adView;
    private ImageView adPlaceholder;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // While gridFlag is true, results are dropped and the superclass never sees them.
        if (!gridFlag)
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_editor, menu);
        // Relies on the item order in menu_editor: item 0 is shown only while menuInvalidated is
        // true, and item 1 carries the move-state icon.
        if (menuInvalidated)
            menu.getItem(0).setVisible(true);
        else
            menu.getItem(0).setVisible(false);

        switch (lastAction) {
            case 0:
                menu.getItem(1).setIcon(ResourceDrawables.getDrawable(getResources(), R.drawable.ic_action_move_xy, null));
                break;
            case 1:
                menu.getItem(1).setIcon(ResourceDrawables.getDrawable(getResources(), R.drawable.ic_action_move_y, null));
                break;
            case 2:
                menu.getItem(1).setIcon(ResourceDrawables.getDrawable(getResources(), R.drawable.ic_action_move_x, null));
                break;
            case 3:
                menu.getItem(1).setIcon(ResourceDrawables.getDrawable(getResources(), R.drawable.ic_action_move_z, null));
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
                // when there is no current layer.
                if (BitmapEffects.currentLayer != null && !layerBusy && !busy && !isSeeking && mode != 95) {
                    if (layerIndex >= 2 && !colorFlag) {
                        busy = true;
                        return true;
                    }
                    final PopupDialog dialog = new PopupDialog(this);
                    dialog.setHeading("New Layer");
                    dialog.setMessage("Want to add new layer?");
                    // Not cancelable, so the dialog can only close through its listeners.
                    dialog.setCancelable(false);
                    dialog.setIcon(R.drawable.pdlg_icon_close);
                    dialog.setCloseListener(new DialogButtonListener() {
                        @Override
                        public void onClick() {
                            dialog.dismiss();
                        }
                    });
                    dialog.addButton("Yes", R.color.pdlg_color_white,
                            R.color.pdlg_color_green, new DialogButtonListener() {
                                @Override
                                public void onClick() {
                                    dialog.dismiss();
                                    // layerIndex counts from 0 and the toast counts from 1, so the
                                    // first added layer (index 1) is reported as 2.
                                    layerIndex++;
                                    Toast.makeText(getApplicationContext(), getString(R.string.layer) + (layerIndex + 1), Toast.LENGTH_SHORT).show();
                                    // The current layer becomes the base and the current slot is
                                    // cleared for the new layer.
                                    BitmapEffects.baseLayer = BitmapEffects.currentLayer;
                                    BitmapEffects.currentLayer = null;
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
                // onCreateOptionsMenu. canTouchEdit is false only in state 3. Pressing from 3
                // gives 4, which sets canTouchEdit true and then wraps to 0.
                lastAction++;
                if (lastAction == 3)
                    canTouchEdit = false;
                else
                    canTouchEdit = true;

                if (lastAction == 4)
                    lastAction = 0;
                // Rebuilds the menu through onCreateOptionsMenu, so the new icon appears and, in
                // state 3, the locked toast shows again.
                invalidateOptionsMenu();
                return true;
            case R.id.action_restore:
                // busy is set before the dialog opens. Close, No, and Yes with layerIndex 0 clear
                // it again. The Yes path that clears layers leaves it set while EffectTask runs.
                if (BitmapEffects.currentLayer != null && !layerBusy && !busy && !isSeeking) {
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
                                    // With layerIndex 0 there is only one layer, so nothing is
                                    // reset; the toast only reports layer 1.
                                    if (layerIndex == 0) {
                                        Toast.makeText(getApplicationContext(), getString(R.string.layer) + (layerIndex + 1), Toast.LENGTH_SHORT).show();
                                        busy = false;
                                        return;
                                    }
                                    layerIndex = 0;
                                    BitmapEffects.baseLayer = null;
                                    BitmapEffects.currentLayer = null;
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
                    // Not cancelable, so the dialog can only close through the close, Yes or No
                    // listeners. A plain dismiss would skip them and leave busy true.
                    dialog.setCancelable(false);
                    dialog.show();
                    return true;
                }
                return true;
            case R.id.action_center:
                // Recentering resets both offsets to 0 and re-runs EffectTask. It then hides menu
                // item 0 until menuInvalidated is set again.
                if (!busy && !isSeeking) {
                    busy = true;
                    offsetX = 0;
                    offsetY = 0;
                    new EffectTask().execute();
                    menuInvalidated = false;
                    invalidateOptionsMenu();
                    return true;
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks only WRITE_EXTERNAL_STORAGE. False means a request with code 1 was started, not that
     * it was denied; the answer arrives later.
     */
    private boolean checkStoragePermission() {
        final int writePermissionCheck = SelfPermissionChecker.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final List<String> pt = new ArrayList<>();
        if (writePermissionCheck != PackageManager.PERMISSION_GRANTED)
            pt.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (pt.isEmpty())
            return true;
        else
            PermissionRequester.requestPermissions(EditorActivity.this, pt.toArray(new String[pt.size()]), 1);
        return false;
    }

    @Override
    public void onBackPressed() {
        // Only Yes calls finish. Close and No just dismiss and keep the editor open.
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

    public void showWatchAdDialog() {
        final PopupDialog dialog = new PopupDialog(this);
        dialog.setIcon(R.drawable.pdlg_icon_close);
        dialog.setCloseListener(new DialogButtonListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        });
        // Cancelable here because, unlike the layer dialogs, this one sets no busy flag that would
        // need resetting.
        dialog.setCancelable(true);
        dialog.setHeading("Alert !!!");
        dialog.setMessage("Watch an ad to unlock this item...!");
        dialog.addButton("Watch AD", R.color.pdlg_color_white,
                R.color.pdlg_color_green, new DialogButtonListener() {
                    @Override
                    public void onClick() {
                        // The wait dialog cannot be cancelled. Only listener callbacks a and b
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

    private com.facebook.ads.InterstitialAd createInterstitialAd() {
        // Each call builds a fresh ad object with a new listener and stores it in adView.
        adView = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.ad_id_interstitial));
        adView.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void a(final com.facebook.ads.Ad ad) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            @Override
            public void onError(final com.facebook.ads.Ad ad, final com.facebook.ads.AdError error) {
            }

            @Override
            public void b(final com.facebook.ads.Ad ad) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // The placeholder may be null; it is hidden only if present.
                if (adPlaceholder != null)
                    adPlaceholder.setVisibility(View.GONE);
            }

            @Override
            public void c(final com.facebook.ads.Ad ad) {
                // Hands off to showInterstitialAd, which loads a new ad again if b() on adView is
                // false.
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
     * Any exception is only logged under "adshandler"; nothing is shown to the user.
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
     * Seek listeners ignore progress while busy. onStartTrackingTouch always sets isSeeking; the
     * stop handler acts only when not busy.
     */
    class RangeSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(final SeekBar seekBar, final int i, final boolean b) {
            if (!busy)
                rangeValue = i;
        }

        @Override
        public void onStartTrackingTouch(final SeekBar arg0) {
            isSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(final SeekBar arg0) {
            // This listener clears isSeeking after updateStrokeShadow. If busy at release,
            // isSeeking stays true.
            if (!busy) {
                updateStrokeShadow();
                isSeeking = false;
            }
        }
    }

    class PixelSizeSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(final SeekBar seekBar, final int i, final boolean b) {
            if (!busy)
                pixelSize = i;
        }

        @Override
        public void onStartTrackingTouch(final SeekBar arg0) {
            isSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(final SeekBar arg0) {
            // Pixel size and alpha both use AlphaApplyTask. busy is set first so further seeks and
            // menu actions are ignored. isSeeking is not cleared here.
            if (!busy) {
                busy = true;
                new AlphaApplyTask().execute();
            }
        }
    }

    class AlphaSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(final SeekBar seekBar, final int i, final boolean b) {
            if (!busy)
                alphaValue = i;
        }

        @Override
        public void onStartTrackingTouch(final SeekBar arg0) {
            isSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(final SeekBar arg0) {
            if (!busy) {
                busy = true;
                new AlphaApplyTask().execute();
            }
        }
    }
}
