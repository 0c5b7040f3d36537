/*
 * Runs a step-by-step drawing lesson. The chosen drawing's step images come from Image_Arrays and
 * are shown in imageView. They are then rendered into screen-sized bitmaps that the DrawPathZoom
 * view, template, draws over, with guide grids, info text, an optional sound and pen, color and
 * stroke controls around it. imageName and currentPosition select the step, and TOTAL_IMAGES
 * bounds it. Saving runs in an AsyncTask that writes PNG files and then shows an interstitial ad,
 * and Constants.AddClosedType carries the chosen destination to the ad-close callback.
 */
package com.miritor.howtodrawprincessqueens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.miritor.howtodrawprincessqueens.ColorPickerDialog.OnColorSelectedListener;
import com.miritor.howtodrawprincessqueens.DrawPathZoom.ControlType;
import com.miritor.howtodrawprincessqueens.dialog.OverlayMenuDialog;
import com.miritor.howtodrawprincessqueens.dialog.OverlayMenuDialog.OverlayMenuListener;
import com.miritor.howtodrawprincessqueens.dialog.PenEditorDialog;
import com.miritor.howtodrawprincessqueens.dialog.PenEditorDialog.OnPenEditorListener;
import com.miritor.howtodrawprincessqueens.utility.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Implements the pen editor and overlay menu callbacks, so the dialogs opened from here report
 * back through setPenSize and setOnOverlayItemSelected.
 */
@SuppressLint("SetJavaScriptEnabled")
public class DrawPictureAct extends Activity implements OnPenEditorListener, OverlayMenuListener {
    /**
     * Static, so the grid cycle survives recreation of the activity within the same process and is
     * not reset in onCreate. Values 1 to 4 select which guide the next tap of btnGrid shows.
     */
    static int gridClickPos = 1;
    /**
     * Index of the shown step within the current drawing's step array. It stays in 0..TOTAL_IMAGES
     * and is used directly as the array index in getImageViewBitmap.
     */
    protected int currentPosition;
    /**
     * Together with mColorCodePosition, this is handed back to ColorPickerDialog so it reopens
     * with the last choice. Both are changed only by the picker's callback.
     */
    protected boolean mFlagColorCode;
    /**
     * Half of the stroke dialog's seek bar value. The seek bar listener writes it and the dialog's
     * button reads it, so the last slider position is the one applied.
     */
    protected int progress;
    /**
     * Pen size as passed to template.setPenSize. The stroke dialog starts its seek bar at twice
     * this value.
     */
    protected float stroke = 6;
    public ImageView imageView;
    public ImageView guide9boxIv;
    public int DEFAULT_COLOR = Color.BLACK;
    /**
     * Current pen color. Every branch of setPaintingTool reapplies it to template, so switching
     * tools keeps the color.
     */
    protected int mColor = DEFAULT_COLOR;
    protected int mColorCodePosition = -1;
    InterstitialAd mInterstitialAd;
    /**
     * Request code used when starting MainActivity from the menu and checked in onActivityResult.
     */
    private static final int REQUIST_CODE_LOAD_IMAGE = 101;
    private static final String TAG = "DrawPictureAct";
    private Context mContext;
    private Button btnnext, btnback, actualGridButton;
    private ImageView imgstroke, imgpencil, imgcolorpick;
    private Button mBtnUndo, mBtnSetting, mBtnColor, mBtnStroke, mBtnPencil, mBtnPrevious, mBtnNext;
    private DrawPathZoom template;
    private CheckBox mChkEye;
    private Dialog dialog;
    private Display display;
    private String imageName;
    private int height, width;
    private LinearLayout btnNextImage;
    private LinearLayout btnPreviousImage;
    private LinearLayout btnInfo;
    private LinearLayout btnGrid;
    private LinearLayout btnSound;
    /**
     * Created per tap of the sound button, released before being replaced and again in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private TextView txtstep;
    /**
     * Index of the last step, which is the array length minus one. Valid positions therefore run
     * from 0 to TOTAL_IMAGES inclusive.
     */
    private int TOTAL_IMAGES;
    private TextView infoTextView;
    /**
     * Extra sent as true to MainActivity when the menu asks for a new drawing.
     */
    public static String KEY_RESPONCE_FLAG = "Key_Responce_Flag";
    private com.google.android.gms.ads.AdView mAdView;
    /**
     * Editor for the preference file opened in createObj. onCreate stores the painting tool there
     * under the key ControlType.
     */
    private android.content.SharedPreferences.Editor editor;
    private SharedPreferences sharePre;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "OnCreate() : ");
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which is why this call and the
        // full-screen flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        setContentView(R.layout.act_drawpicture);
        // createObj needs the inflated layout, because loadBanner looks up the ad view.
        // generatedId must run before anything below touches the view fields.
        createObj();
        generatedId();

        // Gives the drawing view a reference back to this activity.
        template.setImageZoomObj(DrawPictureAct.this);

        registerEvent();

        // Checking the eye box before loadImage makes the first load show the step image rather
        // than a blank one.
        mChkEye.setChecked(true);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_publisher_interstitial_id));
        // Closing the interstitial routes through closeActivityOnAddClosed, which leaves the
        // screen only when a finished save has set Constants.AddClosedType.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                closeActivityOnAddClosed();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });

        // Loads the first interstitial now, so it can be shown later from navigation or saving.
        requestNewInterstitial();
        Intent i = getIntent();
        // The launching intent must carry BUNDLE_KEY_LOAD_IMAGE. Without any extras, getExtras()
        // returns null and this line throws.
        imageName = i.getExtras().getString(Constants.BUNDLE_KEY_LOAD_IMAGE);

        ControlType controlType;
        // The last chosen tool is kept in preferences as the enum constant's text. On first run
        // DRAW is stored. Otherwise valueOf needs the stored text to match a constant name
        // exactly, or it throws IllegalArgumentException.
        if (TextUtils.isEmpty(sharePre.getString("ControlType", ""))) {
            controlType = ControlType.DRAW;
            mBtnPencil.setBackgroundResource(R.drawable.button_pencil);
            editor.putString("ControlType", controlType.toString());
            editor.commit();
        } else {
            controlType = ControlType.valueOf(sharePre.getString("ControlType", ""));
        }

        setPaintingTool(controlType);

        // Use software rendering on API 11+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            template.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // setNoOfImages must come before loadImage, because loadImage compares currentPosition
        // with TOTAL_IMAGES to decide whether the drawing-navigation buttons show.
        setNoOfImages();
        loadImage(true);

        // The guide starts blank whatever gridClickPos holds, and its rendering becomes the
        // template's background layer.
        guide9boxIv.setImageBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.blank)).getBitmap());
        template.setOverlayBack(getOverlayBgImage());

    }

    // Create Objects
    private void createObj() {
        mContext = DrawPictureAct.this;
        // The display size in pixels fixes the size of every bitmap built by getOverlayImage and
        // getOverlayBgImage.
        display = getWindowManager().getDefaultDisplay();
        width = display.getWidth();
        height = display.getHeight();
        loadBanner();

        sharePre = getSharedPreferences("PenEditorDialogSharePref", PenEditorDialog.PRIVATE_MODE);
        editor = sharePre.edit();
    }

    /**
     * Looks up the banner view from the inflated layout and starts loading it. The request
     * registers two test device ids, so those devices receive test ads.
     */
    public void loadBanner() {
        mAdView = (com.google.android.gms.ads.AdView) findViewById(R.id.adView);
        AdRequest adRequest1 = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("DEVICETESTID").build();
        mAdView.loadAd(adRequest1);
    }

    /**
     * Binds every view field from act_drawpicture. template is the custom DrawPathZoom view with
     * id rell. actualGridButton carries the grid icon, while btnGrid receives the taps.
     */
    private void generatedId() {
        // Button
        mBtnColor = (Button) findViewById(R.id.act_dp_BtnColor);
        mBtnNext = (Button) findViewById(R.id.act_dp_BtnNext);
        mBtnPencil = (Button) findViewById(R.id.act_dp_BtnPencil);
        mBtnPrevious = (Button) findViewById(R.id.act_dp_BtnPrevious);
        mBtnSetting = (Button) findViewById(R.id.act_dp_BtnSetting);
        mBtnStroke = (Button) findViewById(R.id.act_dp_BtnStroke);
        mBtnUndo = (Button) findViewById(R.id.act_dp_BtnUndo);

        imageView = (ImageView) findViewById(R.id.img);
        template = (DrawPathZoom) findViewById(R.id.rell);

        txtstep = (TextView) findViewById(R.id.textView_stepsize);

        // CheckBox
        mChkEye = (CheckBox) findViewById(R.id.act_dp_ChkEye);

        btnNextImage = (LinearLayout) findViewById(R.id.act_dp_BtnNextImage);
        btnPreviousImage = (LinearLayout) findViewById(R.id.act_dp_BtnPreviousImge);
        btnInfo = (LinearLayout) findViewById(R.id.act_dp_info);
        btnGrid = (LinearLayout) findViewById(R.id.act_dp_show_backGrid);
        btnSound = (LinearLayout) findViewById(R.id.act_dp_sound);
        infoTextView = (TextView) findViewById(R.id.act_dp_infoText);
        guide9boxIv = (ImageView) findViewById(R.id.guide_9box);
        actualGridButton = (Button) findViewById(R.id.btnGrid);

    }

    /**
     * Wires all click handlers. Handlers that change the step or the drawing clear
     * Constants.current_path and current_path_template first, so loadImage builds a fresh overlay
     * instead of restoring a saved file.
     */
    private void registerEvent() {
        mChkEye.setOnClickListener(new android.view.View.OnClickListener() {

            // Toggling the eye reloads with check_valid false. Checked shows the step image;
            // unchecked shows a blank image and restores the last saved combined picture when a
            // path is set.
            @Override
            public void onClick(View v) {
                loadImage(false);
                template.resetOverlay();
            }
        });

        mBtnUndo.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                template.Undo();
            }
        });

        mBtnSetting.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OverlayMenuDialog overlayMenuDialog = new OverlayMenuDialog(mContext);
                overlayMenuDialog.show();
            }
        });
        mBtnColor.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showColorPickerDialogDemo();
            }
        });
        mBtnStroke.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strokeDialog();
            }
        });
        // show() returns at once, so setPencil runs before the user picks anything. The chosen
        // tool arrives later through setPenSize.
        mBtnPencil.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PenEditorDialog penEditorDialog = new PenEditorDialog(mContext);
                penEditorDialog.show();

                template.setPencil();
            }
        });

        // Steps back with wrap-around: with TOTAL_IMAGES of 7, position 0 becomes -1, wraps to 7
        // and is shown as 7/7.
        mBtnPrevious.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Constants.current_path = "";
                Constants.current_path_template = "";

                currentPosition = currentPosition - 1;

                if (currentPosition < 0) {
                    currentPosition = TOTAL_IMAGES;
                }
                // loadImage below recomputes this visibility and also shows the buttons at
                // position 0.
                if (currentPosition == TOTAL_IMAGES) {
                    btnNextImage.setVisibility(View.VISIBLE);
                    btnPreviousImage.setVisibility(View.VISIBLE);
                } else {
                    btnNextImage.setVisibility(View.GONE);
                    btnPreviousImage.setVisibility(View.GONE);

                }

                txtstep.setText(String.valueOf(currentPosition) + "/" + TOTAL_IMAGES);
                loadImage(false);
                template.resetOverlay();
            }
        });

        // Steps forward with wrap-around: with TOTAL_IMAGES of 7, position 7 becomes 8, passes the
        // last index and wraps to 0. The visibility set before the wrap check is replaced by
        // loadImage, which shows the drawing buttons at both 0 and the last step.
        mBtnNext.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Constants.current_path = "";
                Constants.current_path_template = "";
                currentPosition = currentPosition + 1;

                if (currentPosition == TOTAL_IMAGES) {
                    btnNextImage.setVisibility(View.VISIBLE);
                    btnPreviousImage.setVisibility(View.VISIBLE);
                } else {
                    btnNextImage.setVisibility(View.GONE);
                    btnPreviousImage.setVisibility(View.GONE);

                }

                if (currentPosition > TOTAL_IMAGES) {
                    currentPosition = 0;
                }

                txtstep.setText(String.valueOf(currentPosition) + "/" + TOTAL_IMAGES);
                loadImage(false);
                template.resetOverlay();
            }
        });

        // Works as a toggle. A tap while playing stops playback; otherwise a new player is created
        // for the drawing's raw sound.
        btnSound.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                } else {
                    // The sound is a raw resource named exactly like imageName. An id of 0 means
                    // there is none, and nothing plays.
                    int resID = getResources().getIdentifier(imageName, "raw", getPackageName());
                    if (resID != 0) {
                        // The previous player, stopped or finished, is released before being
                        // replaced, so only one is held at a time.
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                        mediaPlayer = MediaPlayer.create(DrawPictureAct.this, resID);
                        mediaPlayer.start();
                    }

                }
            }
        });

        // Each tap reads gridClickPos, shows the matching guide and advances. State 1 sets a blank
        // image and hides the view, 2 shows guide_box, 3 shows guide_9box, and 4 shows
        // guide_xstyle and returns to 1. Each case renders guide9boxIv into a screen-sized bitmap
        // and hands it to template before resetOverlayBack.
        btnGrid.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                switch (gridClickPos) {
                    case 1:
                        gridClickPos = 2;
                        actualGridButton.setBackgroundResource(R.drawable.bg_top_gridno);
                        if (guide9boxIv.getVisibility() == View.VISIBLE) {
                            guide9boxIv.setVisibility(View.GONE);
                        }
                        // The blank image is set even while the view is hidden, so the bitmap
                        // handed to template carries no guide.
                        guide9boxIv.setImageBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.blank)).getBitmap());
                        template.setOverlayBack(getOverlayBgImage());

                        template.resetOverlayBack();
                        break;

                    case 2:
                        gridClickPos = 3;
                        actualGridButton.setBackgroundResource(R.drawable.bg_top_gridbox);
                        if (guide9boxIv.getVisibility() == View.GONE) {
                            guide9boxIv.setVisibility(View.VISIBLE);
                        }
                        guide9boxIv.setImageBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.guide_box)).getBitmap());
                        template.setOverlayBack(getOverlayBgImage());

                        template.resetOverlayBack();
                        break;

                    case 3:
                        gridClickPos = 4;
                        actualGridButton.setBackgroundResource(R.drawable.bg_top_grid9box);
                        if (guide9boxIv.getVisibility() == View.GONE) {
                            guide9boxIv.setVisibility(View.VISIBLE);
                        }
                        guide9boxIv.setImageBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.guide_9box)).getBitmap());
                        template.setOverlayBack(getOverlayBgImage());

                        template.resetOverlayBack();
                        break;

                    case 4:
                        gridClickPos = 1;
                        actualGridButton.setBackgroundResource(R.drawable.bg_top_gridxstyle);
                        if (guide9boxIv.getVisibility() == View.GONE) {
                            guide9boxIv.setVisibility(View.VISIBLE);
                        }
                        guide9boxIv.setImageBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.guide_xstyle)).getBitmap());
                        template.setOverlayBack(getOverlayBgImage());

                        template.resetOverlayBack();
                        break;
                }
            }
        });


        // Toggles the description. The text is refreshed from imageName each time it is shown.
        btnInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (infoTextView.getVisibility() == View.VISIBLE) {
                    infoTextView.setVisibility(View.GONE);
                } else {
                    setInfoTextView();
                    infoTextView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Switches to the next drawing. imageName must change before setNoOfImages, and both
        // must happen before loadImage, which indexes the new array at step 0.
        btnNextImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                template.restartImage();
                currentPosition = 0;
                txtstep.setText(String.valueOf(currentPosition) + "/" + TOTAL_IMAGES);
                Constants.current_path = "";
                Constants.current_path_template = "";

                imageName = getNextImage();
                setNoOfImages();
                loadImage(false);
                template.resetOverlay();

                // The interstitial is shown on every drawing change. AddClosedType is not set
                // here, so while it is empty, closing the ad only requests a new one.
                mInterstitialAd.show();

            }

        });

        // Mirror of the next-drawing handler, moving backwards through the fixed list with
        // getPreviousImage.
        btnPreviousImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                template.restartImage();
                currentPosition = 0;
                Constants.current_path = "";
                Constants.current_path_template = "";
                txtstep.setText(String.valueOf(currentPosition) + "/" + TOTAL_IMAGES);

                imageName = getPreviousImage();
                setNoOfImages();
                loadImage(false);
                template.resetOverlay();

                mInterstitialAd.show();
            }
        });
    }

    /**
     * Returns 1 only when the grid layout's background is the identical Drawable object that
     * getDrawable returns for bg_top_gridno; otherwise it returns 0. The comparison is by
     * reference, not by content.
     */
    int getGrid() {
        int flag;

        flag = 0;
        if (btnGrid.getBackground() == getResources().getDrawable(R.drawable.bg_top_gridno)) {
            flag = 1;
        }
        return flag;
    }

    /**
     * Opens the picker seeded with the current color and the last code selection. The callback
     * applies the color to template and stores all three values for the next opening and for
     * setPaintingTool.
     */
    private void showColorPickerDialogDemo() {
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, mColor, this.mFlagColorCode, this
                .mColorCodePosition, new OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color, boolean flagColorCode, int colorCodePosition) {
                Log.d(TAG, "color : " + color);
                template.setColor(color);
                mColor = color;
                mFlagColorCode = flagColorCode;
                mColorCodePosition = colorCodePosition;
            }
        });
        colorPickerDialog.show();
    }

    /**
     * Seek bar values are twice the pen size: with stroke 6 the bar starts at 12 and the label
     * shows 6. Dragging to 13 gives progress 13 / 2 = 6 by integer division. The size is applied
     * only when the dialog's button is pressed, so leaving the dialog otherwise keeps stroke
     * unchanged.
     */
    public void strokeDialog() {
        {
            // The dialog is kept in a field so the button's listener can dismiss it. Each call
            // replaces it.
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View layout = inflater.inflate(R.layout.stroke_dialog, (ViewGroup) findViewById(R.id.dialog_root_element));
            final TextView tvStroke = (TextView) layout.findViewById(R.id.stroke_text);
            final SeekBar dialogSeekBar = (SeekBar) layout.findViewById(R.id.dialog_seekbar);
            // The thumb offset is 9.5 dp converted to pixels, which is 19 px at density 2.0.
            dialogSeekBar.setThumbOffset(convertDipToPixels(9.5f));
            // The cast binds to stroke before the multiplication, so 6.0 becomes 6 and then 12.
            dialogSeekBar.setProgress((int) stroke * 2);
            tvStroke.setText(String.valueOf(Math.round(stroke)));
            // progress is primed from the bar, so pressing the button without dragging reapplies
            // the current size.
            progress = dialogSeekBar.getProgress() / 2;

            dialogSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onProgressChanged(SeekBar seekBark, int prog, boolean fromUser) {

                    progress = prog / 2;

                    tvStroke.setText("" + progress);
                }
            });

            Button b = (Button) layout.findViewById(R.id.dialog_button);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The integer progress fits the float field exactly, so the cast back to int
                    // returns the same number.
                    stroke = progress;
                    template.setPenSize((int) stroke);

                    dialog.dismiss();
                }
            });

            dialog.setContentView(layout);
            dialog.show();
        }
    }

    // Pause Resume Banner..............................................
    @Override
    protected void onPause() {
        // The banner pauses and resumes along with the activity.
        super.onPause();
        mAdView.pause();
    }

    // On Resume Add...................................................
    @Override
    protected void onResume() {
        super.onResume();
        mAdView.resume();

    }

    /**
     * Truncates dip times density: 9.5 dp at density 1.5 gives 14.25, returned as 14.
     */
    private int convertDipToPixels(float dip) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;

        return (int) (dip * density);
    }


    /**
     * Maps imageName to its step array and stores the last index; for example, an array of 8
     * images gives TOTAL_IMAGES 7. Any name outside image_image00 to image_image23 falls back to
     * image_image00's array, matching the fallbacks in getImageViewBitmap and setInfoTextView.
     */
    private void setNoOfImages() {
        if (imageName.equals("image_image00")) {
            TOTAL_IMAGES = Image_Arrays.image_image00.length - 1;
        } else if (imageName.equals("image_image01")) {
            TOTAL_IMAGES = Image_Arrays.image_image01.length - 1;
        } else if (imageName.equals("image_image02")) {
            TOTAL_IMAGES = Image_Arrays.image_image02.length - 1;
        } else if (imageName.equals("image_image03")) {
            TOTAL_IMAGES = Image_Arrays.image_image03.length - 1;
        } else if (imageName.equals("image_image04")) {
            TOTAL_IMAGES = Image_Arrays.image_image04.length - 1;
        } else if (imageName.equals("image_image05")) {
            TOTAL_IMAGES = Image_Arrays.image_image05.length - 1;
        } else if (imageName.equals("image_image06")) {
            TOTAL_IMAGES = Image_Arrays.image_image06.length - 1;
        } else if (imageName.equals("image_image07")) {
            TOTAL_IMAGES = Image_Arrays.image_image07.length - 1;
        } else if (imageName.equals("image_image08")) {
            TOTAL_IMAGES = Image_Arrays.image_image08.length - 1;
        } else if (imageName.equals("image_image09")) {
            TOTAL_IMAGES = Image_Arrays.image_image09.length - 1;
        } else if (imageName.equals("image_image10")) {
            TOTAL_IMAGES = Image_Arrays.image_image10.length - 1;
        } else if (imageName.equals("image_image11")) {
            TOTAL_IMAGES = Image_Arrays.image_image11.length - 1;
        } else if (imageName.equals("image_image12")) {
            TOTAL_IMAGES = Image_Arrays.image_image12.length - 1;
        } else if (imageName.equals("image_image13")) {
            TOTAL_IMAGES = Image_Arrays.image_image13.length - 1;
        } else if (imageName.equals("image_image14")) {
            TOTAL_IMAGES = Image_Arrays.image_image14.length - 1;
        } else if (imageName.equals("image_image15")) {
            TOTAL_IMAGES = Image_Arrays.image_image15.length - 1;
        } else if (imageName.equals("image_image16")) {
            TOTAL_IMAGES = Image_Arrays.image_image16.length - 1;
        } else if (imageName.equals("image_image17")) {
            TOTAL_IMAGES = Image_Arrays.image_image17.length - 1;
        } else if (imageName.equals("image_image18")) {
            TOTAL_IMAGES = Image_Arrays.image_image18.length - 1;
        } else if (imageName.equals("image_image19")) {
            TOTAL_IMAGES = Image_Arrays.image_image19.length - 1;
        } else if (imageName.equals("image_image20")) {
            TOTAL_IMAGES = Image_Arrays.image_image20.length - 1;
        } else if (imageName.equals("image_image21")) {
            TOTAL_IMAGES = Image_Arrays.image_image21.length - 1;
        } else if (imageName.equals("image_image22")) {
            TOTAL_IMAGES = Image_Arrays.image_image22.length - 1;
        } else if (imageName.equals("image_image23")) {
            TOTAL_IMAGES = Image_Arrays.image_image23.length - 1;
        } else {
            TOTAL_IMAGES = Image_Arrays.image_image00.length - 1;
        }
        // This overwrites any step text set before the call, so callers that change imageName get
        // the new total shown.
        txtstep.setText(String.valueOf(0) + "/" + TOTAL_IMAGES);

    }

    /**
     * Advances through the 24 names in order and wraps from image_image23 to image_image00. An
     * unknown name yields image_image01, the successor of the fallback image_image00.
     */
    String getNextImage() {
        String str = "";

        if (imageName.equals("image_image00")) {
            str = "image_image01";
        } else if (imageName.equals("image_image01")) {
            str = "image_image02";
        } else if (imageName.equals("image_image02")) {
            str = "image_image03";
        } else if (imageName.equals("image_image03")) {
            str = "image_image04";
        } else if (imageName.equals("image_image04")) {
            str = "image_image05";
        } else if (imageName.equals("image_image05")) {
            str = "image_image06";
        } else if (imageName.equals("image_image06")) {
            str = "image_image07";
        } else if (imageName.equals("image_image07")) {
            str = "image_image08";
        } else if (imageName.equals("image_image08")) {
            str = "image_image09";
        } else if (imageName.equals("image_image09")) {
            str = "image_image10";
        } else if (imageName.equals("image_image10")) {
            str = "image_image11";
        } else if (imageName.equals("image_image11")) {
            str = "image_image12";
        } else if (imageName.equals("image_image12")) {
            str = "image_image13";
        } else if (imageName.equals("image_image13")) {
            str = "image_image14";
        } else if (imageName.equals("image_image14")) {
            str = "image_image15";
        } else if (imageName.equals("image_image15")) {
            str = "image_image16";
        } else if (imageName.equals("image_image16")) {
            str = "image_image17";
        } else if (imageName.equals("image_image17")) {
            str = "image_image18";
        } else if (imageName.equals("image_image18")) {
            str = "image_image19";
        } else if (imageName.equals("image_image19")) {
            str = "image_image20";
        } else if (imageName.equals("image_image20")) {
            str = "image_image21";
        } else if (imageName.equals("image_image21")) {
            str = "image_image22";
        } else if (imageName.equals("image_image22")) {
            str = "image_image23";
        } else if (imageName.equals("image_image23")) {
            str = "image_image00";
        } else {
            str = "image_image01";
        }
        return str;
    }

    /**
     * Reverse of getNextImage, wrapping from image_image00 to image_image23. An unknown name also
     * yields image_image23, the predecessor of the fallback.
     */
    String getPreviousImage() {
        String str = "";
        if (imageName.equals("image_image00")) {
            str = "image_image23";
        } else if (imageName.equals("image_image01")) {
            str = "image_image00";
        } else if (imageName.equals("image_image02")) {
            str = "image_image01";
        } else if (imageName.equals("image_image03")) {
            str = "image_image02";
        } else if (imageName.equals("image_image04")) {
            str = "image_image03";
        } else if (imageName.equals("image_image05")) {
            str = "image_image04";
        } else if (imageName.equals("image_image06")) {
            str = "image_image05";
        } else if (imageName.equals("image_image07")) {
            str = "image_image06";
        } else if (imageName.equals("image_image08")) {
            str = "image_image07";
        } else if (imageName.equals("image_image09")) {
            str = "image_image08";
        } else if (imageName.equals("image_image10")) {
            str = "image_image09";
        } else if (imageName.equals("image_image11")) {
            str = "image_image10";
        } else if (imageName.equals("image_image12")) {
            str = "image_image11";
        } else if (imageName.equals("image_image13")) {
            str = "image_image12";
        } else if (imageName.equals("image_image14")) {
            str = "image_image13";
        } else if (imageName.equals("image_image15")) {
            str = "image_image14";
        } else if (imageName.equals("image_image16")) {
            str = "image_image15";
        } else if (imageName.equals("image_image17")) {
            str = "image_image16";
        } else if (imageName.equals("image_image18")) {
            str = "image_image17";
        } else if (imageName.equals("image_image19")) {
            str = "image_image18";
        } else if (imageName.equals("image_image20")) {
            str = "image_image19";
        } else if (imageName.equals("image_image21")) {
            str = "image_image20";
        } else if (imageName.equals("image_image22")) {
            str = "image_image21";
        } else if (imageName.equals("image_image23")) {
            str = "image_image22";
        } else {
            str = "image_image23";
        }
        return str;
    }

    /**
     * Picks the string resource belonging to the drawing, falling back to image_image00's text for
     * unknown names. It writes the text to infoTextView whether or not the view is visible, and
     * loadImage calls it on every load.
     */
    public void setInfoTextView() {

        String infoText = "";
        if (imageName.equals("image_image00")) {
            infoText = getText(R.string.image_image00_info).toString();
        } else if (imageName.equals("image_image01")) {
            infoText = getText(R.string.image_image01_info).toString();
        } else if (imageName.equals("image_image02")) {
            infoText = getText(R.string.image_image02_info).toString();
        } else if (imageName.equals("image_image03")) {
            infoText = getText(R.string.image_image03_info).toString();
        } else if (imageName.equals("image_image04")) {
            infoText = getText(R.string.image_image04_info).toString();
        } else if (imageName.equals("image_image05")) {
            infoText = getText(R.string.image_image05_info).toString();
        } else if (imageName.equals("image_image06")) {
            infoText = getText(R.string.image_image06_info).toString();
        } else if (imageName.equals("image_image07")) {
            infoText = getText(R.string.image_image07_info).toString();
        } else if (imageName.equals("image_image08")) {
            infoText = getText(R.string.image_image08_info).toString();
        } else if (imageName.equals("image_image09")) {
            infoText = getText(R.string.image_image09_info).toString();
        } else if (imageName.equals("image_image10")) {
            infoText = getText(R.string.image_image10_info).toString();
        } else if (imageName.equals("image_image11")) {
            infoText = getText(R.string.image_image11_info).toString();
        } else if (imageName.equals("image_image12")) {
            infoText = getText(R.string.image_image12_info).toString();
        } else if (imageName.equals("image_image13")) {
            infoText = getText(R.string.image_image13_info).toString();
        } else if (imageName.equals("image_image14")) {
            infoText = getText(R.string.image_image14_info).toString();
        } else if (imageName.equals("image_image15")) {
            infoText = getText(R.string.image_image15_info).toString();
        } else if (imageName.equals("image_image16")) {
            infoText = getText(R.string.image_image16_info).toString();
        } else if (imageName.equals("image_image17")) {
            infoText = getText(R.string.image_image17_info).toString();
        } else if (imageName.equals("image_image18")) {
            infoText = getText(R.string.image_image18_info).toString();
        } else if (imageName.equals("image_image19")) {
            infoText = getText(R.string.image_image19_info).toString();
        } else if (imageName.equals("image_image20")) {
            infoText = getText(R.string.image_image20_info).toString();
        } else if (imageName.equals("image_image21")) {
            infoText = getText(R.string.image_image21_info).toString();
        } else if (imageName.equals("image_image22")) {
            infoText = getText(R.string.image_image22_info).toString();
        } else if (imageName.equals("image_image23")) {
            infoText = getText(R.string.image_image23_info).toString();
        } else {
            infoText = getText(R.string.image_image00_info).toString();
        }

        infoTextView.setText(infoText);
    }

    /**
     * Looks up the raw resource named like imageName, starts a new player for it and stores it in
     * mediaPlayer, so onDestroy releases it.
     */
    public void playSound() {

        int resID = getResources().getIdentifier(imageName, "raw", getPackageName());
        mediaPlayer = MediaPlayer.create(this, resID);
        mediaPlayer.start();


        if (imageName.equals("image_image00")) {
        }
    }

    /**
     * Refreshes everything for the current imageName and currentPosition. The sound button shows
     * only if a raw resource exists, and the drawing-navigation buttons show only at the first or
     * last step. It then either renders the step image into the template overlay or restores a
     * saved bitmap.
     */
    public void loadImage(Boolean check_valid) {

        int resID = getResources().getIdentifier(imageName, "raw", getPackageName());
        if (resID == 0) {
            btnSound.setVisibility(View.GONE);
        } else {
            btnSound.setVisibility(View.VISIBLE);
        }

        if (currentPosition == TOTAL_IMAGES || currentPosition == 0) {
            btnNextImage.setVisibility(View.VISIBLE);
            btnPreviousImage.setVisibility(View.VISIBLE);
        } else {
            btnNextImage.setVisibility(View.GONE);
            btnPreviousImage.setVisibility(View.GONE);
        }
        setInfoTextView();

        // With the eye checked, a saved template bitmap is restored only when check_valid is true
        // and current_path is non-empty. Otherwise the overlay is rendered from the step image
        // just set.
        if (mChkEye.isChecked()) {
            // unbindDrawables clears imageView's background, recycling its bitmap if one is
            // present, before the new step image is set.
            unbindDrawables(imageView);
            imageView.setImageBitmap(getImageViewBitmap());
            // The check reads current_path, while the file decoded is current_path_template. save
            // sets both together, and every handler here clears both together.
            if (!Constants.current_path.isEmpty() && check_valid) {
                BitmapFactory.Options options1 = new BitmapFactory.Options();

                options1.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap loadBitmap_old1 = BitmapFactory.decodeFile(Constants.current_path_template, options1);
                template.setBitmap(loadBitmap_old1);
            } else {
                template.setOverlay(getOverlayImage());
            }
        } else {
            // With the eye unchecked, the step image is replaced by a blank one. When current_path
            // is set, the combined picture saved there is loaded into template, regardless of
            // check_valid.
            unbindDrawables(imageView);
            imageView.setImageBitmap(getBitmap(R.drawable.blank));


            if (!Constants.current_path.isEmpty()) {
                BitmapFactory.Options options1 = new BitmapFactory.Options();

                options1.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap loadBitmap_old1 = BitmapFactory.decodeFile(Constants.current_path, options1);
                template.setBitmap(loadBitmap_old1);
            } else {
                template.setOverlay(getOverlayImage());
            }
        }
    }

    /**
     * Renders imageView into a new display-sized ARGB_8888 bitmap on every call. At 1080 by 1920
     * that is 1080 * 1920 * 4 bytes, about 8.3 MB, and the allocation may raise the declared
     * OutOfMemoryError.
     */
    Bitmap getOverlayImage() throws OutOfMemoryError {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        imageView.draw(c);
        return b;
    }

    /**
     * Draws bmp2 over bmp1 at the origin onto a new bitmap sized and configured like bmp1, so any
     * part of bmp2 beyond that size is cut off. save uses it to lay the drawing over the step
     * image.
     */
    private Bitmap combineBitmaps(Bitmap bmp1, Bitmap bmp2) {
        Bitmap panel = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(panel);
        canvas.drawBitmap(bmp1, 0, 0, null);
        canvas.drawBitmap(bmp2, 0, 0, null);
        return panel;
    }

    /**
     * Same rendering as getOverlayImage, but of the guide view, giving template its grid layer.
     */
    Bitmap getOverlayBgImage() throws OutOfMemoryError {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        guide9boxIv.draw(c);
        return b;
    }

    /**
     * Picks the step array by imageName and loads the resource at currentPosition. currentPosition
     * must lie within that array, which holds when setNoOfImages set TOTAL_IMAGES for the same
     * name; otherwise the index throws ArrayIndexOutOfBoundsException.
     */
    private Bitmap getImageViewBitmap() {
        Bitmap bitmap = null;
        if (imageName.equals("image_image00")) {
            bitmap = getBitmap(Image_Arrays.image_image00[currentPosition]);
        } else if (imageName.equals("image_image01")) {
            bitmap = getBitmap(Image_Arrays.image_image01[currentPosition]);
        } else if (imageName.equals("image_image02")) {
            bitmap = getBitmap(Image_Arrays.image_image02[currentPosition]);
        } else if (imageName.equals("image_image03")) {
            bitmap = getBitmap(Image_Arrays.image_image03[currentPosition]);
        } else if (imageName.equals("image_image04")) {
            bitmap = getBitmap(Image_Arrays.image_image04[currentPosition]);
        } else if (imageName.equals("image_image05")) {
            bitmap = getBitmap(Image_Arrays.image_image05[currentPosition]);
        } else if (imageName.equals("image_image06")) {
            bitmap = getBitmap(Image_Arrays.image_image06[currentPosition]);
        } else if (imageName.equals("image_image07")) {
            bitmap = getBitmap(Image_Arrays.image_image07[currentPosition]);
        } else if (imageName.equals("image_image08")) {
            bitmap = getBitmap(Image_Arrays.image_image08[currentPosition]);
        } else if (imageName.equals("image_image09")) {
            bitmap = getBitmap(Image_Arrays.image_image09[currentPosition]);
        } else if (imageName.equals("image_image10")) {
            bitmap = getBitmap(Image_Arrays.image_image10[currentPosition]);
        } else if (imageName.equals("image_image11")) {
            bitmap = getBitmap(Image_Arrays.image_image11[currentPosition]);
        } else if (imageName.equals("image_image12")) {
            bitmap = getBitmap(Image_Arrays.image_image12[currentPosition]);
        } else if (imageName.equals("image_image13")) {
            bitmap = getBitmap(Image_Arrays.image_image13[currentPosition]);
        } else if (imageName.equals("image_image14")) {
            bitmap = getBitmap(Image_Arrays.image_image14[currentPosition]);
        } else if (imageName.equals("image_image15")) {
            bitmap = getBitmap(Image_Arrays.image_image15[currentPosition]);
        } else if (imageName.equals("image_image16")) {
            bitmap = getBitmap(Image_Arrays.image_image16[currentPosition]);
        } else if (imageName.equals("image_image17")) {
            bitmap = getBitmap(Image_Arrays.image_image17[currentPosition]);
        } else if (imageName.equals("image_image18")) {
            bitmap = getBitmap(Image_Arrays.image_image18[currentPosition]);
        } else if (imageName.equals("image_image19")) {
            bitmap = getBitmap(Image_Arrays.image_image19[currentPosition]);
        } else if (imageName.equals("image_image20")) {
            bitmap = getBitmap(Image_Arrays.image_image20[currentPosition]);
        } else if (imageName.equals("image_image21")) {
            bitmap = getBitmap(Image_Arrays.image_image21[currentPosition]);
        } else if (imageName.equals("image_image22")) {
            bitmap = getBitmap(Image_Arrays.image_image22[currentPosition]);
        } else if (imageName.equals("image_image23")) {
            bitmap = getBitmap(Image_Arrays.image_image23[currentPosition]);
        } else {
            bitmap = getBitmap(Image_Arrays.image_image00[currentPosition]);
        }


        return bitmap;
    }

    /**
     * The resource must be a bitmap drawable, because the cast is unchecked.
     */
    public Bitmap getBitmap(int value) {

        return ((BitmapDrawable) getResources().getDrawable(value)).getBitmap();
    }

    /**
     * Detaches the background's callback, recycles and removes the background bitmap, recurses
     * into a ViewGroup's children and then removes them, and finally asks for a garbage
     * collection. A non-null background must be a BitmapDrawable, or the cast throws
     * ClassCastException. A recycled bitmap must not be drawn again.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        BitmapDrawable background = (BitmapDrawable) view.getBackground();
        if (background != null) {
            background.getBitmap().recycle();
            view.setBackgroundDrawable(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
        System.gc();
    }


    /**
     * Writes two PNGs: the bare template bitmap to the template folder, and the step image
     * combined with the drawing to the main folder. It then has the media scanner index the main
     * file. It runs on the AsyncTask's worker thread, and exceptions from SaveImageSDMy propagate
     * to doInBackground.
     */
    public void save(String intentType) throws IOException {

        // An empty builder installs a VM policy that detects nothing, replacing whatever policy
        // was set before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        template.setDrawingCacheEnabled(true);
        OutputStream fOut = null;
        String path = Environment.getExternalStorageDirectory() + File.separator + Constants.app_folder_name + File.separator;
        String path_bitmap_template = Environment.getExternalStorageDirectory() + File.separator + Constants.app_folder_name_template + File.separator;
        // Folders are created on demand, and mkdirs creates missing parent folders as well.
        if (!new File(path).exists()) {
            new File(path).mkdirs();
        }

        if (!new File(path_bitmap_template).exists()) {
            new File(path_bitmap_template).mkdirs();
        }
        Log.e("SavedImage", imageName + "=vf");
        // With a current time of 12345 and image_image03, the name is
        // ARTCOLORING12345_image_image03_. Both files add .png and differ only by folder.
        String file_name = "ARTCOLORING" + System.currentTimeMillis() + "_" + imageName + "_";
        String image_fullpath = path + file_name + ".png";
        String image_fullpath_template = path_bitmap_template + file_name + ".png";
        // Every save records the new paths in Constants. When paths are already set, the files
        // they name are deleted before new ones are written.
        if (!Constants.current_path.isEmpty()) {
            Log.e("CurrPath", "EmptyNot");
            File file_image = new File(Constants.current_path);
            File file_template = new File(Constants.current_path_template);
            if (file_image.exists()) {
                file_image.delete();
            }
            if (file_template.exists()) {
                file_template.delete();
            }

        } else {
            Log.e("CurrPath", "Empty");
        }
        Constants.current_path = image_fullpath;
        Constants.current_path_template = image_fullpath_template;

        File file = new File(image_fullpath);

        // Failures to create or open the main file are logged here and not rethrown.
        try {
            file.createNewFile();
        } catch (Exception e1) {
            Log.e("draw_save", e1.toString());
        }

        try {
            fOut = new FileOutputStream(file);
        } catch (Exception e1) {
            Log.e("draw_save1", e1.toString());
        }

        // The template file is written first, through SaveImageSDMy, which rethrows its failures
        // and so stops the save before the combined file is written.
        Bitmap myBitmap_template = template.getBitmap();

        File file_template = new File(image_fullpath_template);
        SaveImageSDMy(myBitmap_template, file_template);


        if (template.getDrawingCache() == null) {
            Log.e("lal", "tis null");
        }
        // The drawing cache is built here, but the combined image comes from getOverlayImage and
        // template.getBitmap, not from the cache.
        template.buildDrawingCache(true);
        Bitmap overlayBitmap = combineBitmaps(getOverlayImage(), template.getBitmap());
        overlayBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
            fOut.close();
            // The scanner starts only after the stream is closed, so it indexes a complete file.
            new SingleMediaScanner(mContext, file);
            template.setDrawingCacheEnabled(false);
        } catch (IOException e1) {
            Log.e("draw_save1", e1.toString());
        }

    }

    /**
     * Replaces file with finalBitmap as a PNG; the quality value 100 has no effect because PNG is
     * lossless. try-with-resources closes the stream even when compress or flush throws, and the
     * exception is printed and then rethrown to the caller.
     */
    private void SaveImageSDMy(Bitmap finalBitmap, File file) throws IOException {

        if (file.exists()) file.delete();
        try (FileOutputStream out = new FileOutputStream(file)) {
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Releases the banner and any media player when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdView.destroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        System.gc();
    }

    /**
     * Runs save off the main thread behind a progress dialog that cannot be cancelled. An error
     * passes from doInBackground to onPostExecute through my_error, where empty means success.
     * intentType, either grid or welcome, names where to go after saving.
     */
    public class SavingImageClass extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        Context context;
        String my_error = "";
        String intentType;

        public SavingImageClass(Context context, String intentType) {
            this.context = context;
            this.intentType = intentType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Saving image...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // On success the destination goes into Constants.AddClosedType before the ad is shown,
            // so closeActivityOnAddClosed can navigate when the ad closes. If no ad is loaded, no
            // close will follow, so the same navigation runs here directly.
            if (my_error.isEmpty()) {
                Constants.AddClosedType = intentType;
                mInterstitialAd.show();
                if (!mInterstitialAd.isLoaded()) {
                    if (Constants.AddClosedType.equalsIgnoreCase("grid")) {
                        template.clearView();
                        Intent intent = new Intent(DrawPictureAct.this, GridActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                    } else if (Constants.AddClosedType.equalsIgnoreCase("welcome")) {
                        template.clearView();
                        Constants.current_path = "";
                        Constants.current_path_template = "";
                        Intent intent = new Intent(DrawPictureAct.this, WelcomeActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                    // Cleared as closeActivityOnAddClosed clears it, so a later ad close stays put.
                    Constants.AddClosedType = "";
                }
            } else {
                Toast.makeText(getApplicationContext(), "Error found try again", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Any exception, including an IOException from SaveImageSDMy, is turned into text in
            // my_error, so a failure becomes a toast instead of a crash.
            try {
                my_error = "";
                save(intentType);

            } catch (Exception e) {
                Log.e("Exception", "" + e);
                my_error = "" + e;
            }
            return null;
        }
    }

    /**
     * Connects to the media scanner on construction, scans the one file once connected, and
     * disconnects when the scan completes, so the caller need not keep a reference. The null MIME
     * type lets the scanner infer the type from the file extension.
     */
    public class SingleMediaScanner implements MediaScannerConnectionClient {

        private MediaScannerConnection mMs;
        private File mFile;

        public SingleMediaScanner(Context context, File f) {
            mFile = f;
            mMs = new MediaScannerConnection(context, this);
            mMs.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            mMs.scanFile(mFile.getAbsolutePath(), null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            mMs.disconnect();
        }

    }

    @Override
    public void setPenPointSize(int min, int max) {

    }

    /**
     * Called by PenEditorDialog. The size argument is ignored here, and only the chosen tool is
     * applied.
     */
    @Override
    public void setPenSize(float size, ControlType controlType) {

        setPaintingTool(controlType);
    }

    /**
     * Dispatches on the label text from OverlayMenuDialog. Each label except Show Gallery must
     * match exactly; Show Gallery is compared ignoring case.
     */
    @Override
    public void setOnOverlayItemSelected(String value) {
        // MainActivity is started for a result, and the picked drawing comes back through
        // onActivityResult.
        if ("New Image".equals(value)) {
            Intent i = new Intent(mContext, MainActivity.class);
            i.putExtra(KEY_RESPONCE_FLAG, true);
            startActivityForResult(i, REQUIST_CODE_LOAD_IMAGE);
        } else if ("Restart Current Image".equals(value)) {
            // The paths are cleared before loadImage(true), so the restore branch is skipped and
            // the step 0 image becomes the overlay.
            Constants.current_path = "";
            Constants.current_path_template = "";
            template.restartImage();
            currentPosition = 0;
            txtstep.setText(String.valueOf(currentPosition) + "/" + TOTAL_IMAGES);
            loadImage(true);
            template.resetOverlay();
            mInterstitialAd.show();
        } else if ("Save".equals(value)) {
            // Saving then leads to WelcomeActivity, either directly or when the interstitial
            // closes.
            new SavingImageClass(DrawPictureAct.this, "welcome").execute();

        } else if ("Share".equals(value)) {
            share();
        } else if ("Rate App".equals(value)) {
            rateApp();
        } else if ("About".equals(value)) {
            startActivity(new Intent(getApplicationContext(), AboutActivity.class));
        } else if (value.equalsIgnoreCase("Show Gallery")) {
            // Yes saves first and goes to GridActivity after the save and the ad. No discards the
            // saved paths and the drawing and goes there at once. GridIntentType is set
            // differently for the two answers.
            AlertDialog.Builder builder = new AlertDialog.Builder(DrawPictureAct.this);
            builder.setMessage("Do you want to save it?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Constants.GridIntentType = "ColoringBookGallery";
                    System.gc();
                    new SavingImageClass(DrawPictureAct.this, "grid").execute();
                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Constants.AddClosedType = "";
                    Constants.current_path = "";
                    Constants.current_path_template = "";
                    template.setBitmap(null);
                    template.clearView();

                    Constants.GridIntentType = "Welcome";
                    System.gc();
                    Intent i = new Intent(DrawPictureAct.this, GridActivity.class);
                    startActivity(i);
                    finish();
                    overridePendingTransition(0, 0);
                }
            });
            Dialog dialog = builder.create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
        }
    }

    /**
     * Writes the template's drawing cache to a PNG in a cache folder on external storage and
     * offers it through a share chooser as a file URI. Each failure to open, render or close the
     * file shows the error toast and returns before the chooser. Only the view's drawing cache is
     * written, not the combination that save builds.
     */
    private void share() {
        template.setDrawingCacheEnabled(true);

        String path = Environment.getExternalStorageDirectory().toString();
        OutputStream fOut = null;
        // The file name is ART_ followed by the current time in milliseconds, so repeated shares
        // do not overwrite each other.
        File file = new File(path, "Android/data/com.miritor.howtodrawprincessqueens;/cache/ART_"
                + System.currentTimeMillis() + ".png");

        file.getParentFile().mkdirs();

        try {
            file.createNewFile();

        } catch (Exception e) {
            Log.e("share", e.toString());
        }

        try {
            fOut = new FileOutputStream(file);
        } catch (Exception e) {
            Log.e("share", e.toString());
            Toast.makeText(getApplicationContext(), "Error found try again", Toast.LENGTH_LONG).show();
            return;
        }

        if (template.getDrawingCache() == null) {
            Log.e("share", "no drawing cache");
            try {
                fOut.close();
            } catch (IOException e) {
                Log.e("share", e.toString());
            }
            Toast.makeText(getApplicationContext(), "Error found try again", Toast.LENGTH_LONG).show();
            return;
        }

        template.getDrawingCache().compress(Bitmap.CompressFormat.PNG, 100, fOut);

        try {
            fOut.flush();
            fOut.close();
            template.setDrawingCacheEnabled(false);
        } catch (IOException e) {
            Log.e("share", e.toString());
            Toast.makeText(getApplicationContext(), "Error found try again", Toast.LENGTH_LONG).show();
            return;
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
        share.putExtra(Intent.EXTRA_SUBJECT, "See My Drawing!");

        share.putExtra(Intent.EXTRA_TEXT, "Made with: How to Draw Princess Queens\n\n"
                + "http://play.google.com/store/apps/details?id=com.miritor.howtodrawprincessqueens");

        startActivity(Intent.createChooser(share, "Share Image"));
    }

    /**
     * Tries the store app through its market scheme first. If no activity handles that,
     * ActivityNotFoundException triggers the web page fallback.
     */
    private void rateApp() {
        final String appName = getPackageName();// package name of the app
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
                    + appName)));
        }
    }

    /**
     * Applies one tool to template, sets the matching icon on the pencil button and reapplies
     * mColor. FELTTIP_MARKER and FELTTIP_MARKER1 share the fm icon, and a constant without a case
     * changes nothing. The preference is not written here, so the stored tool is set only on first
     * run in onCreate.
     */
    private void setPaintingTool(ControlType controlType) {
        switch (controlType) {
            case DRAW:

                template.setControlType(ControlType.DRAW);
                mBtnPencil.setBackgroundResource(R.drawable.button_pencil);
                template.setColor(mColor);


                break;
            case ERASE:

                template.setControlType(ControlType.ERASE);
                mBtnPencil.setBackgroundResource(R.drawable.button_eraser);
                template.setColor(mColor);

                break;
            case DOTDRAW:
                template.setControlType(ControlType.DOTDRAW);
                mBtnPencil.setBackgroundResource(R.drawable.dotbrush);
                template.setColor(mColor);

                break;
            case WHITEBOARD_MARKER:

                template.setControlType(ControlType.WHITEBOARD_MARKER);
                mBtnPencil.setBackgroundResource(R.drawable.wm);
                template.setColor(mColor);

                break;
            case FELTTIP_MARKER:

                template.setControlType(ControlType.FELTTIP_MARKER);
                mBtnPencil.setBackgroundResource(R.drawable.fm);
                template.setColor(mColor);

                break;
            case FELTTIP_MARKER1:

                template.setControlType(ControlType.FELTTIP_MARKER1);
                mBtnPencil.setBackgroundResource(R.drawable.fm);
                template.setColor(mColor);

                break;
            case AIRBRUSH_MARKER:
                template.setControlType(ControlType.AIRBRUSH_MARKER);
                mBtnPencil.setBackgroundResource(R.drawable.am);
                template.setColor(mColor);

                break;
            case AIRBRUSH_MARKER_2:
                template.setControlType(ControlType.AIRBRUSH_MARKER_2);
                mBtnPencil.setBackgroundResource(R.drawable.am2);
                template.setColor(mColor);

                break;
            case AIRBRUSH_MARKER_3:
                template.setControlType(ControlType.AIRBRUSH_MARKER_3);
                mBtnPencil.setBackgroundResource(R.drawable.am3);
                template.setColor(mColor);

                break;
            case AIRBRUSH_MARKER_4:
                template.setControlType(ControlType.AIRBRUSH_MARKER_4);
                mBtnPencil.setBackgroundResource(R.drawable.am4);
                template.setColor(mColor);

                break;

            case FOUNTAINPEN_MARKER:
                template.setControlType(ControlType.FOUNTAINPEN_MARKER);
                mBtnPencil.setBackgroundResource(R.drawable.pm);
                template.setColor(mColor);

                break;
            case FOUNTAINPEN_MARKER_2:
                template.setControlType(ControlType.FOUNTAINPEN_MARKER_2);
                mBtnPencil.setBackgroundResource(R.drawable.pm2);
                template.setColor(mColor);

                break;
            case ZOOM1X:
                template.setControlType(ControlType.ZOOM1X);
                mBtnPencil.setBackgroundResource(R.drawable.zoomselect);
                template.setColor(mColor);

                break;

            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked drawing loads as the next-drawing button loads one. A result without the
        // extra keeps the current drawing.
        if (requestCode == REQUIST_CODE_LOAD_IMAGE && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null && bundle.containsKey(Constants.BUNDLE_KEY_LOAD_IMAGE)) {
                template.restartImage();
                currentPosition = 0;
                Constants.current_path = "";
                Constants.current_path_template = "";
                imageName = bundle.getString(Constants.BUNDLE_KEY_LOAD_IMAGE);
                setNoOfImages();
                loadImage(false);
                template.resetOverlay();
            }
        }
    }
    /**
     * Loads the next interstitial with one test device id. Any exception is logged and not
     * rethrown.
     */
    private void requestNewInterstitial() {
        try {
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("JJDEVICE").build();
            mInterstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            Log.d("ExceptionOnAdd", "" + e);
        }
    }

    /**
     * Back asks for confirmation. OK opens WelcomeActivity and finishes without clearing the saved
     * paths in Constants, and No leaves the lesson as it is.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder alert = new AlertDialog.Builder(DrawPictureAct.this);

        alert.setMessage("Quit lesson?");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                startActivity(new Intent(DrawPictureAct.this, WelcomeActivity.class));
                finish();
                overridePendingTransition(0, 0);
            }
        });

        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alert.show();

    }
    /**
     * Called when an interstitial closes. A grid or welcome value, set by a finished save, sends
     * the user on and is cleared first, so a later ad close does not navigate again. With any
     * other value, only a new ad is requested for the next show.
     */
    public void closeActivityOnAddClosed() {
        if (Constants.AddClosedType.equalsIgnoreCase("grid")) {
            template.clearView();
            Constants.AddClosedType = "";
            Intent intent = new Intent(this, GridActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);

        } else if (Constants.AddClosedType.equalsIgnoreCase("welcome")) {
            template.clearView();
            Constants.AddClosedType = "";
            Constants.current_path = "";
            Constants.current_path_template = "";
            Intent intent = new Intent(this, WelcomeActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);

        } else {
            requestNewInterstitial();
        }
    }

}
