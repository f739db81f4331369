/*
 * Runs a full-screen drawing screen. Touch events drive a DrawingBoard engine and are also
 * recorded into a DrawCommandList. Toolbar buttons open dialogs that change the stroke colour,
 * pattern shape, draw/offset mode and brush size; each such change is applied to the engine and
 * then recorded, while undo and redo go to the engine alone. Saving renders the canvas container
 * into a bitmap, writes it as a JPEG, opens ShareActivity and closes this screen. A timer polling
 * every 100 ms walks a wait dialog through dialogState, and a positive dialogState blocks saving
 * and clearing.
 */
package com.belvotia.neoneffect.MagicDraw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvotia.neoneffect.AdsHandler;
import com.belvotia.neoneffect.R;
import com.belvotia.neoneffect.ShareActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.DialogButtonListener;
import unnamed.DrawCommandList;
import unnamed.DrawingBoard;
import unnamed.PopupDialog;
import unnamed.RandomColorSource;

/**
 * The inner views, listeners and timer task all reach the engine, the command list and the flags
 * below through MagicDrawActivity.this, so this activity is the single owner of drawing state.
 */
public class MagicDrawActivity extends AppCompatActivity {

	DrawingView drawingView;
	ImageView mirrorButton;
	ImageView clearButton;
	ImageView colorButton;
	ImageView brushButton;
	LinearLayout canvasContainer;
	DrawingBoard drawEngine;
	Activity currentActivity;
	int toolMode;
	/**
	 * After onCreate, screenHeight holds the board height (the display height less 55 dp), not the
	 * raw display height.
	 */
	int screenWidth, screenHeight;

	DrawCommandList commandList;
	RandomColorSource colorSource;

	/**
	 * Position in the stroke colour cycle: 0 only before the first colour click, then 1 to 10.
	 */
	int colorIndex = 0;
	MagicDrawActivity activity;
	/**
	 * Fill colour that resetDrawing records when it restarts the command list; onCreate sets it to
	 * white before the first reset.
	 */
	int pendingColor = 0;
	/**
	 * Set to 1 by any touch on the drawing view; while it is 0, save and clear do nothing.
	 * DialogStateTask sets it back to 0 in state 2.
	 */
	int hasDrawn = 0;
	/**
	 * When this is 1, hiding the wait dialog also finishes the activity.
	 */
	int finishOnHide = 0;
	/**
	 * Wait dialog state: 0 idle, 1 show on next tick, 2 clear hasDrawn, 3 hide. Any value above 0
	 * blocks save and clear.
	 */
	int dialogState = 0;
	Dialog waitDialog;

	/**
	 * Runs DialogStateTask from onCreate until onDestroy cancels it.
	 */
	Timer pollTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity = this;
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		// Raw display size in pixels, read before the layout exists; the height is reduced by 55
		// dp further down before the board is built.
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_magic_draw);
		// Loads a banner ad into the adView container of the layout.
		AdsHandler.instance.loadBanner((LinearLayout) findViewById(R.id.adView));

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
		toolbar.setTitle("");
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
		pendingColor = Color.WHITE;
		this.commandList = new DrawCommandList( this);
		// The view is built in code and added to the container. Saving captures the container, not
		// this view alone.
		drawingView = new DrawingView(this);
		canvasContainer = findViewById(R.id.LinearLayout4);
		canvasContainer.addView(this.drawingView);
		// Board height is the display height minus 55 dp in pixels. For example, at density 3.0,
		// 1920 - 165 = 1755 px.
		screenHeight = screenHeight - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
		// This comes after the view is attached, which works because onDraw and onTouchEvent run
		// only in later passes; any code that uses drawEngine must come after this line.
		this.drawEngine = new DrawingBoard(this, screenWidth, screenHeight);
		// Records the starting pattern shape before any stroke is recorded.
		this.commandList.addShape(this.drawEngine.pattern.shape);
		this.colorSource = new RandomColorSource();
		this.toolMode = 1;


		this.colorButton = findViewById(R.id.btn_color);
		this.colorButton.setOnClickListener(new ColorClickListener());
		this.clearButton = findViewById(R.id.btn_clear);
		this.clearButton.setOnClickListener(new ClearClickListener());
		this.brushButton = findViewById(R.id.btn_brush);
		this.brushButton.setOnClickListener(new BrushClickListener());
		// Paints the board black and records the matching black fill.
		drawEngine.reset(Color.BLACK);
		this.commandList.addFillColor(Color.BLACK);
		this.mirrorButton = findViewById(R.id.btn_mirror);
		this.mirrorButton.setOnClickListener(new MirrorClickListener());



		this.waitDialog = new Dialog(this.activity);
		this.waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.waitDialog.setContentView(R.layout.dialog_wait);
		this.pollTimer = new Timer();
		// Starts at once and repeats every 100 ms on the timer thread; the task hands its UI work
		// to the main thread.
		this.pollTimer.schedule(new DialogStateTask(), 0L, 100L);
		// This clears the command list again, dropping the shape and black fill recorded above.
		// Afterwards the list starts with a fill of pendingColor (white) only.
		this.drawingView.resetDrawing();
		currentActivity = this;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_magic_draw, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case R.id.menu_undo:
				// Undo and redo change only the engine, not commandList; invalidate makes the view
				// redraw the new engine state.
				this.drawEngine.undo();
				this.drawingView.invalidate();
				break;
			case R.id.menu_redo:
				this.drawEngine.redo();
				this.drawingView.invalidate();
				break;
			case R.id.menu_save:
				// Saving needs at least one touch since the last reset and no wait dialog cycle in
				// progress.
				if ((this.hasDrawn != 0) && (this.dialogState <= 0)) {
					try {
						// captureView returns null when the bitmap cannot be created, for example
						// before layout when the container has zero size.
						Bitmap bitmap = captureView(canvasContainer);
						if (bitmap != null) {
							saveBitmap(bitmap);
						} else {
							Toast.makeText(getApplicationContext(), getString(R.string.error_went_wrong), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();

					}
				}
				break;
			case android.R.id.home:
				onBackPressed();
				break;
		}
		// Returns true for every item, including ids that no case matches.
		return true;
	}

	/**
	 * Writes a full-quality JPEG to Pictures/<app name>. The name only has a resolution of one
	 * second, so two saves in the same second share one file. On failure it logs and says so in a
	 * toast, and the activity stays open.
	 */
	private void saveBitmap(Bitmap bitmap) {
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/" + getString(R.string.app_name));
		folder.mkdirs(); // Make sure the path directories exist.
		// The name uses the pattern year, month, day, underscore, hour, minute, second, in the
		// device's default time zone.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
		String fileName = getString(R.string.app_name) + "_" + timeStamp;
		File file = new File(folder, fileName + ".jpeg");

		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 100 is the highest JPEG setting, so the file is as large as JPEG allows.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			// Scanning makes the new file visible to gallery apps.
			MediaScannerConnection.scanFile(this.getApplicationContext(), new String[]{file.getAbsolutePath()}, null,
					new MediaScannerConnection.MediaScannerConnectionClient() {

						@Override
						public void onScanCompleted(String path, Uri uri) {
							Log.i("ExternalStorage", "Scanned " + path + ":");
							Log.i("ExternalStorage", "-> uri=" + uri);
						}

						@Override
						public void onMediaScannerConnected() {
						}
					});
			Toast.makeText(this, "Design Saved Successfully", Toast.LENGTH_SHORT).show();
			// ShareActivity receives the absolute file path under the extra "saved_path".
			startActivity(new Intent(this,ShareActivity.class).putExtra("saved_path",file.getAbsolutePath()));
			AdsHandler.instance.showInterstitial();
			// Finishing here means that leaving ShareActivity does not bring the user back to this
			// drawing.
			finish();
		} catch (FileNotFoundException e) {
			// Reached when the file cannot be opened for writing, for instance when mkdirs above
			// could not create the folder.
			Log.e("FileNotFoundException", String.valueOf(e.getMessage()));
			Toast.makeText(this, getString(R.string.error_went_wrong), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Log.e("saveImage exception", String.valueOf(e.getMessage()));
			Toast.makeText(this, getString(R.string.error_went_wrong), Toast.LENGTH_SHORT).show();
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	public void onDestroy() {
		// Cancelling stops the task from posting dialog work to a destroyed activity.
		this.pollTimer.cancel();
		super.onDestroy();
	}


	/**
	 * A view with no drawing state of its own: it paints through drawEngine and sends each touch
	 * to both drawEngine and commandList.
	 */
	public class DrawingView extends View
	{
		public DrawingView(Context context)
		{
			super(context);
			this.context = context;

		}


		/**
		 * The engine is cleared to black, while the list restarts with a fill of pendingColor.
		 * With the white value from onCreate, the list and the engine therefore start with
		 * different fill colours.
		 */
		void resetDrawing()
		{
			MagicDrawActivity.this.drawEngine.reset(Color.BLACK);
			MagicDrawActivity.this.commandList.clear();
			MagicDrawActivity.this.commandList.addFillColor(MagicDrawActivity.this.pendingColor);
			invalidate();
		}


		/**
		 * The engine paints the whole board on every redraw; invalidate calls elsewhere trigger
		 * this.
		 */
		protected void onDraw(Canvas canvas)
		{
			MagicDrawActivity.this.drawEngine.draw(canvas);
		}


		public void onSizeChanged(int w, int h, int oldw, int oldh)
		{
		}


		public boolean onTouchEvent(MotionEvent event)
		{
			int action = event.getAction();

			float x = event.getX();
			float y = event.getY();
			// shiftView and the hasDrawn flag run for every event before the action is checked, so
			// an action that reaches default below has already moved the view and marked the board
			// as drawn.
			MagicDrawActivity.this.drawEngine.shiftView(x, y);
			MagicDrawActivity.this.hasDrawn = 1;
			// Each action is recorded in commandList before the engine acts on it, keeping both in
			// step.
			switch (action)
			{
				// getAction keeps the pointer index bits, so a second finger's ACTION_POINTER_DOWN
				// or ACTION_POINTER_UP matches no case here and goes to default.
				case MotionEvent.ACTION_DOWN:
					MagicDrawActivity.this.commandList.addCommand(action, x, y);
					MagicDrawActivity.this.drawEngine.startStroke();
					break;
				case MotionEvent.ACTION_UP:
					MagicDrawActivity.this.commandList.addCommand(action, x, y);
					MagicDrawActivity.this.drawEngine.commitStroke();
					break;
				case MotionEvent.ACTION_MOVE:
					MagicDrawActivity.this.commandList.addCommand(action, x, y);
					MagicDrawActivity.this.drawEngine.moveStroke();
					break;
				default:
					// Returning false for other actions, such as ACTION_CANCEL, tells Android this
					// view did not handle the event.
					return false;
			}
			invalidate();
			// Returning true keeps the view receiving the rest of the gesture after ACTION_DOWN.
			return true;
		}

		Context context;
	}


	class ClearClickListener
			implements View.OnClickListener
	{
		ClearClickListener() {}

		public void onClick(View v)
		{
			// Uses the same rule as save: nothing happens until the user has drawn and no wait
			// dialog cycle is running.
			if ((MagicDrawActivity.this.hasDrawn != 0) && (MagicDrawActivity.this.dialogState <= 0)) {
				final PopupDialog dialog = new PopupDialog( MagicDrawActivity.this);
				dialog.setCancelable(true);
				dialog.setHeading("Confirmation !!!");
				dialog.setMessage( getString(R.string.clean_string) );
				dialog.setIcon( R.drawable.pdlg_icon_close );
				dialog.setCloseListener(new DialogButtonListener() {
					@Override
					public void onClick() {
						dialog.dismiss();
					}
				});

				dialog.addButton("Clear", R.color.pdlg_color_white, R.color.pdlg_color_red, new DialogButtonListener() {
					@Override
					public void onClick() {
						try {
							// After these steps resetDrawing clears the list again, so the list
							// ends holding only a fill of pendingColor and the black fill recorded
							// here is dropped.
							drawEngine.reset(Color.BLACK);
							commandList.clear();
							commandList.addFillColor(Color.BLACK);
							drawingView.resetDrawing();
						} catch (Exception e) {
							e.printStackTrace();
						}
						dialog.dismiss();
					}
				});
				dialog.addButton("Cancel", R.color.pdlg_color_white, R.color.pdlg_color_green, new DialogButtonListener() {
					@Override
					public void onClick() {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}
	}


	class ColorClickListener
			implements View.OnClickListener
	{
		ColorClickListener() {}

		public void onClick(View v)
		{
			// colorIndex 0 occurs only before the first click, so blue is picked once. After that,
			// ten states repeat: cyan, green, red, yellow, four RGB colours, random, then cycling,
			// which wraps to 1 (cyan). Every engine change is mirrored into commandList.
			if (MagicDrawActivity.this.colorIndex == 0)
			{
				MagicDrawActivity.this.drawEngine.colorPicker.setFixedColor(Color.BLUE);
				MagicDrawActivity.this.commandList.addStrokeColor(Color.BLUE);
				MagicDrawActivity.this.colorIndex = 1;
			}
			else if (MagicDrawActivity.this.colorIndex == 1)
			{
				MagicDrawActivity.this.drawEngine.colorPicker.setFixedColor(Color.CYAN);
				MagicDrawActivity.this.commandList.addStrokeColor(Color.CYAN);
				MagicDrawActivity.this.colorIndex = 2;
			}
			else if (MagicDrawActivity.this.colorIndex == 2)
			{
				MagicDrawActivity.this.drawEngine.colorPicker.setFixedColor(Color.GREEN);
				MagicDrawActivity.this.commandList.addStrokeColor(Color.GREEN);
				MagicDrawActivity.this.colorIndex = 3;
			}
			else if (MagicDrawActivity.this.colorIndex == 3)
			{
				MagicDrawActivity.this.drawEngine.colorPicker.setFixedColor(Color.RED);
				MagicDrawActivity.this.commandList.addStrokeColor(Color.RED);
				MagicDrawActivity.this.colorIndex = 4;
			}
			else if (MagicDrawActivity.this.colorIndex == 4)
			{
				MagicDrawActivity.this.drawEngine.colorPicker.setFixedColor(Color.YELLOW);
				MagicDrawActivity.this.commandList.addStrokeColor(Color.YELLOW);
				MagicDrawActivity.this.colorIndex = 5;
			}
			else if (MagicDrawActivity.this.colorIndex == 5)
			{
				// Unlike the named Color constants above, this and the next three colours are
				// built from RGB components.
				MagicDrawActivity.this.drawEngine.colorPicker.setFixedColor(Color.rgb(228,147,75));
				MagicDrawActivity.this.commandList.addStrokeColor(Color.rgb(228,147,75));
				MagicDrawActivity.this.colorIndex = 6;
			}
			else if (MagicDrawActivity.this.colorIndex == 6)
			{
				MagicDrawActivity.this.drawEngine.colorPicker.setFixedColor(Color.rgb(249, 137, 245));
				MagicDrawActivity.this.commandList.addStrokeColor(Color.rgb(249, 137, 245));
				MagicDrawActivity.this.colorIndex = 7;
			}
			else if (MagicDrawActivity.this.colorIndex == 7)
			{
				MagicDrawActivity.this.drawEngine.colorPicker.setFixedColor(Color.rgb(61, 129, 255));
				MagicDrawActivity.this.commandList.addStrokeColor(Color.rgb(61, 129, 255));
				MagicDrawActivity.this.colorIndex = 8;
			}
			else if (MagicDrawActivity.this.colorIndex == 8)
			{
				MagicDrawActivity.this.drawEngine.colorPicker.setFixedColor(Color.rgb(34, 254, 11));
				MagicDrawActivity.this.commandList.addStrokeColor(Color.rgb(34, 254, 11));
				MagicDrawActivity.this.colorIndex = 9;
			}
			else if (MagicDrawActivity.this.colorIndex == 9)
			{
				// Random and cycling modes record a mode change without a colour value, because
				// the picker chooses the colours itself.
				MagicDrawActivity.this.drawEngine.colorPicker.useRandomColor();
				MagicDrawActivity.this.commandList.addRandomColor();
				MagicDrawActivity.this.colorIndex = 10;
			}
			else if (MagicDrawActivity.this.colorIndex == 10)
			{
				MagicDrawActivity.this.drawEngine.colorPicker.useCyclingColor();
				MagicDrawActivity.this.commandList.addCyclingColor();
				MagicDrawActivity.this.colorIndex = 1;
			}
			// The toast appears on every click, whichever colour state was chosen.
			Toast.makeText(MagicDrawActivity.this,"Color Changed...",Toast.LENGTH_SHORT).show();
		}
	}


	class MirrorClickListener
			implements View.OnClickListener
	{
		MirrorClickListener() {}

		public void onClick(View v)
		{
			// A new dialog is built on each click, so its listeners always close that dialog
			// instance.
			final Dialog dialog = new Dialog( MagicDrawActivity.this.activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.setContentView(R.layout.mirror);
			View.OnClickListener patternListener = new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Every pattern image in R.layout.mirror must carry an integer tag, or
					// parseInt throws. The shape is read after setShape so the recorded shape
					// matches the new pattern.
					MagicDrawActivity.this.drawEngine.pattern.setShape( Integer.parseInt(v.getTag().toString()));
					MagicDrawActivity.this.commandList.addShape(MagicDrawActivity.this.drawEngine.pattern.shape);
					dialog.cancel();
				}
			};






			// All sixteen pattern images share one listener; the tag on the image chooses the
			// pattern, not the view id.
			dialog.findViewById(R.id.m01).setOnClickListener(patternListener);
			dialog.findViewById(R.id.m02).setOnClickListener(patternListener);
			dialog.findViewById(R.id.m03).setOnClickListener(patternListener);
			dialog.findViewById(R.id.m14).setOnClickListener(patternListener);
			dialog.findViewById(R.id.m15).setOnClickListener(patternListener);
			dialog.findViewById(R.id.m16).setOnClickListener(patternListener);
			dialog.findViewById(R.id.m17).setOnClickListener(patternListener);
			dialog.findViewById(R.id.m18).setOnClickListener(patternListener);
			dialog.findViewById(R.id.m19).setOnClickListener(patternListener);
			dialog.findViewById(R.id.m23).setOnClickListener(patternListener);
			dialog.findViewById(R.id.m24).setOnClickListener(patternListener);
			dialog.findViewById(R.id.m25).setOnClickListener(patternListener);
			dialog.findViewById(R.id.m26).setOnClickListener(patternListener);
			dialog.findViewById(R.id.m27).setOnClickListener(patternListener);
			dialog.findViewById(R.id.m28).setOnClickListener(patternListener);
			dialog.findViewById(R.id.m29).setOnClickListener(patternListener);

			// Cancel closes the dialog without changing the engine or the list.
			dialog.findViewById(R.id.btncancel).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dialog.cancel();
				}
			});

			dialog.findViewById(R.id.btncenter1).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// btncenter1 switches the engine to draw mode; btncenter2 below switches it to
					// offset mode. Each choice is recorded in the list.
					MagicDrawActivity.this.drawEngine.setModeDraw();
					MagicDrawActivity.this.commandList.addDrawMode();
					dialog.cancel();
				}
			});
			dialog.findViewById(R.id.btncenter2).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					MagicDrawActivity.this.drawEngine.setModeOffset();
					MagicDrawActivity.this.commandList.addOffsetMode();
					dialog.cancel();
				}
			});
			dialog.show();
		}
	}


	class BrushClickListener
			implements View.OnClickListener
	{
		BrushClickListener() {}

		public void onClick(View v)
		{
			final Dialog dialog = new Dialog( MagicDrawActivity.this.activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.setContentView(R.layout.brush);

			dialog.findViewById(R.id.btncancel).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dialog.cancel();
				}
			});
			View.OnClickListener sizeListener = new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Tags 1 to 4 map to small, normal, large and extra-large. Any other integer
					// changes nothing but still closes the dialog.
					switch (Integer.parseInt(v.getTag().toString()))
					{
						case 1:
							MagicDrawActivity.this.drawEngine.brushStyle.setSizeSmall();
							MagicDrawActivity.this.commandList.addBrushSmall();
							break;
						case 2:
							MagicDrawActivity.this.drawEngine.brushStyle.setSizeNormal();
							MagicDrawActivity.this.commandList.addBrushNormal();
							break;
						case 3:
							MagicDrawActivity.this.drawEngine.brushStyle.setSizeLarge();
							MagicDrawActivity.this.commandList.addBrushLarge();
							break;
						case 4:
							MagicDrawActivity.this.drawEngine.brushStyle.setSizeXLarge();
							MagicDrawActivity.this.commandList.addBrushXLarge();
					}
					dialog.cancel();
				}
			};
			dialog.findViewById(R.id.brush1).setOnClickListener(sizeListener);
			dialog.findViewById(R.id.brush2).setOnClickListener(sizeListener);
			dialog.findViewById(R.id.brush3).setOnClickListener(sizeListener);
			dialog.findViewById(R.id.brush4).setOnClickListener(sizeListener);
			dialog.show();
		}
	}

	class DialogStateTask extends TimerTask {
		/**
		 * Reads dialogState on the timer thread and makes each state change on the UI thread. Each
		 * tick moves one step, so going from 1 back to 0 takes three ticks. For example, state 1
		 * shows the dialog at about 0 ms, becomes 3 at about 100 ms and hides the dialog at about
		 * 200 ms.
		 */
		public void run() {
			if (dialogState != 0) {
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						switch (dialogState) {
							case 1:
								waitDialog.show();
								dialogState = 2;
								break;
							case 2:
								dialogState = 3;
								hasDrawn = 0;
								break;
							case 3:
								waitDialog.hide();
								dialogState = 0;
								if (finishOnHide == 1){
									// The activity ends only after the wait dialog has been
									// hidden.
									activity.finish();
								}
						}
					}
				});
			}
		}
	}




	public Bitmap captureView(View view) {
		// Draw the view into a bitmap of the same size

		Bitmap bitmap = null;
		try {
			int width = view.getWidth();
			int height = view.getHeight();
			// ARGB_8888 uses 4 bytes per pixel: a 1080 × 1755 container needs about 7.6 MB. Zero
			// width or height makes createBitmap throw, which ends in the catch below.
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			view.draw(canvas);
			return bitmap;
		} catch (Exception | OutOfMemoryError e) {
			e.printStackTrace();
		}
		// If creation failed, bitmap is still null here. If drawing failed after creation, the
		// partly drawn bitmap is returned.
		return bitmap;
	}

}
