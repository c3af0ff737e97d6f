/*
 * Hosts the photo editing screen: it opens the crop screen for the image path passed in, then
 * places a ColorSplashView into the outer view group once cropping succeeds. Buttons along the
 * screen switch the view between color, grayscale, color-filter, text, zoom and adjustment modes,
 * while a slide-up popup at the bottom shows the shape selector, the text editor or the zoom
 * slider for the current mode. Results from camera, gallery, crop and adjustment screens come back
 * through onActivityResult, keyed by request codes 1 to 4. Saving runs through ImageAdjustTask,
 * sharing through ShareBitmapTask, and finish recycles the shared cropped bitmap before leaving.
 */
package com.renlazo.colorsplash;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renlazo.colorsplash.listeners.OnPositionChangeListener;
import com.renlazo.colorsplash.listeners.OnTouchDetectListener;
import com.renlazo.colorsplash.utils.AppUtils;
import com.renlazo.colorsplash.utils.PreferenceHelper;
import com.renlazo.colorsplash.viewgroups.OuterViewgroup;
import com.renlazo.colorsplash.views.BitmapRowView;
import com.renlazo.colorsplash.views.ColorPickerView;
import com.renlazo.colorsplash.views.ColorSplashView;
import com.renlazo.colorsplash.views.PopUpSliderView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class ImageEditActivity extends Activity {

    /**
     * Created in bindViews but only added to outerViewgroup after the crop screen returns success,
     * so it exists before it is on screen.
     */
    private ColorSplashView editView;

    /**
     * Size drives cursor size, cursor offset drives cursor offset, and zoom drives bitmap resize
     * at twice the slider position.
     */
    private PopUpSliderView sizeSlider,cursorOffsetSlider,zoomSlider;

    private RelativeLayout editContainer;
    private OuterViewgroup outerViewgroup;

    private InterstitialAd interstitialAd;

    /**
     * Only one of shapeSelectorPopup, textPopup and zoomPopup is made visible at a time inside
     * popUpLayout, the panel that togglePopUp slides.
     */
    private LinearLayout popUpLayout,shapeSelectorPopup,textPopup,zoomPopup;

    private LinearLayout popupContainer;

    /**
     * Set only when a popup animation ends, so during the 500 ms slide it still holds the old
     * state.
     */
    private boolean popUpVisible;

    // ** WIDGETS **//
    private ImageView undoButton,redoButton,selectImageButton,shareButton,saveButton;

    private ImageView colorButton,grayButton,colorPlateButton,textButton,zoomButton,brightnessButton,deleteButton;

    private EditText popupEditText;

    private ImageView popupThumb,circleShapeButton,rectangleShapeButton,roundRectShapeButton,polygonShapeButton,triangleShapeButton;
    /**
     * Color given to new text stickers; starts black and is replaced when the text color picker
     * returns a color.
     */
    private int textColor;
    /**
     * True while the text popup edits the selected sticker rather than creating a new one; set by
     * a double tap on text and cleared when the popup closes.
     */
    private boolean editingExistingText;
    /**
     * Lets the outer view group layout listener reset zoom only on its first layout after
     * cropping.
     */
    private boolean firstLayoutPending = true;

    /**
     * Keeps onStart from opening the crop screen again each time the activity returns to the
     * foreground.
     */
    private boolean imageLoadPending = true;

    /**
     * Screen rectangles of the twelve toolbar buttons, rebuilt on every layout in the same order
     * as the arrows from loadArrowBitmaps, so index i of each list describes the same button.
     */
    Vector<Rect> buttonRects = new Vector<Rect>();
    private GestureDetector gestureDetector;

    /**
     * Stays null until the edit container first grows, so the layout listener checks it before
     * invalidating.
     */
    private BitmapRowView infoOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_edit_layout);

        // Portrait is fixed, so the popup and button geometry below only has to handle one
        // orientation.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ADMOB_INTERSTITIAL_ID));

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();

        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequest);


        // The listener only calls through to the default behavior; the interstitial is shown later
        // from finish.
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });

        final AdView adView = (AdView) findViewById(R.id.adView);

        // editView is assigned in bindViews further down; this callback runs only after the banner
        // has loaded, by which time the field is set.
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The banner is made visible only once it has content, and the bitmap resize is
                // rerun at zoom 0 because the banner now takes space from the layout.
                adView.setVisibility(View.VISIBLE);
                adView.requestLayout();
                editView.setResizeValueOfBitmap(0);
            }

        });

        adView.loadAd(new AdRequest.Builder().build());


        // Double taps on the color, gray, text and zoom buttons toggle the bottom popup, because
        // those touch listeners feed their events into this detector.
        gestureDetector = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {

                        togglePopUp();

                        return super.onDoubleTap(e);
                    }

                });

        // Views must be bound before setupListeners, which attaches listeners to every one of
        // these fields.
        bindViews();
        setupListeners();

        colorButton.requestFocus();

        textColor = Color.BLACK;

    }

    /**
     * The interstitial is shown only when it has finished loading and AppUtils accepts the running
     * package name; otherwise nothing happens.
     */
    public void showInterstitialAd() {

        Log.d("pack name ---- ", "+ " +getPackageName() + "-- "+AppUtils.isValidPackage(this, getPackageName()));
        if (interstitialAd.isLoaded() && AppUtils.isValidPackage(this, getPackageName())) {
            interstitialAd.show();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        if (imageLoadPending) {
            // The crop screen result returns with request code 3, and onActivityResult places the
            // edit view from there.
            openCropActivity(getIntent().getStringExtra("image"));
            imageLoadPending = false;
        }
    }

    /**
     * Arrows are returned in the same order as the button rectangles collected in the container
     * layout listener: undo, redo, select image, save, share, color, grayscale, color picker,
     * text, zoom, opacity, reset.
     */
    private Vector<Bitmap> loadArrowBitmaps() {

        Vector<Bitmap> vector = new Vector<Bitmap>();

        vector.add(BitmapFactory.decodeResource(getResources(), R.drawable.step_back_arrow));
        vector.add(BitmapFactory.decodeResource(getResources(), R.drawable.step_next_arrow));
        vector.add(BitmapFactory.decodeResource(getResources(), R.drawable.select_image_arrow));
        vector.add(BitmapFactory.decodeResource(getResources(), R.drawable.save_arrow));
        vector.add(BitmapFactory.decodeResource(getResources(), R.drawable.share_arrow));
        vector.add(BitmapFactory.decodeResource(getResources(), R.drawable.color_arrow));
        vector.add(BitmapFactory.decodeResource(getResources(), R.drawable.grayscale_arrow));
        vector.add(BitmapFactory.decodeResource(getResources(), R.drawable.color_picker_arrow));
        vector.add(BitmapFactory.decodeResource(getResources(), R.drawable.text_arrow));
        vector.add(BitmapFactory.decodeResource(getResources(), R.drawable.zoom_arrow));
        vector.add(BitmapFactory.decodeResource(getResources(), R.drawable.opacity_arrow));
        vector.add(BitmapFactory.decodeResource(getResources(), R.drawable.reset_arrow));

        return vector;
    }

    /**
     * An empty text adds nothing but still closes the popup. When editingExistingText is set, the
     * selected sticker's text is replaced; otherwise a new sticker is centered in the edit view
     * with size 80 and the current textColor, so a 1080 by 1600 view places it at 540, 800.
     */
    public void textPopupOk(View view) {

        if (!popupEditText.getText().toString()
                .equalsIgnoreCase("")) {

            if (editingExistingText) {

                editView.setSelectedText(popupEditText.getText().toString());

            } else {

                TextSticker mSticker = new TextSticker(popupEditText
                        .getText().toString(), editView.getWidth() / 2,
                        editView.getHeight() / 2, getApplicationContext());
                mSticker.setTextSize(80);
                mSticker.setColor(textColor);

                editView.addItem(mSticker);

            }
        }

        togglePopUp();
    }

    public void textPopupCancel(View view) {

        togglePopUp();

    }

    public void textPopupColorPicker(View view) {

        showColorPicker( true );

    }

    /**
     * Rectangle and polygon are selected by their literal shape numbers, while the other shapes
     * use the ColorSplashView constants.
     */
    public void selectRectangleShape(View view) {

        editView.setCurrentShape( 4 );
        updateShapeSelection( editView.getCurrentShape() );

    }

    public void selectCircleShape(View view) {

        editView.setCurrentShape( ColorSplashView.CIRCLE );
        updateShapeSelection( editView.getCurrentShape() );

    }

    public void selectRoundedRectangleShape(View view) {

        editView.setCurrentShape( ColorSplashView.ROUND_RECT );
        updateShapeSelection( editView.getCurrentShape() );

    }

    public void selectPolygonShape(View view) {

        editView.setCurrentShape( 5 );
        updateShapeSelection( editView.getCurrentShape() );

    }

    public void selectTriangleShape(View view) {

        editView.setCurrentShape( ColorSplashView.TRIANGLE );
        updateShapeSelection( editView.getCurrentShape() );

    }


    // Shapes: 1 circle, 2 rounded rectangle, 3 triangle, 4 rectangle, 5 polygon
    private void updateShapeSelection( int shape ) {

        // Exactly one of the five shape buttons gets the focus background; an unknown shape value
        // leaves all backgrounds unchanged.
        switch ( shape ) {

            case ColorSplashView.CIRCLE:
                circleShapeButton.setBackgroundResource( R.drawable.focus_icon );
                rectangleShapeButton.setBackgroundResource( R.drawable.non_focus_icon );
                roundRectShapeButton.setBackgroundResource( R.drawable.non_focus_icon );
                polygonShapeButton.setBackgroundResource( R.drawable.non_focus_icon );
                triangleShapeButton.setBackgroundResource( R.drawable.non_focus_icon );
                break;

            case 4:
                circleShapeButton.setBackgroundResource( R.drawable.non_focus_icon );
                rectangleShapeButton.setBackgroundResource( R.drawable.focus_icon );
                roundRectShapeButton.setBackgroundResource( R.drawable.non_focus_icon );
                polygonShapeButton.setBackgroundResource( R.drawable.non_focus_icon );
                triangleShapeButton.setBackgroundResource( R.drawable.non_focus_icon );
                break;

            case ColorSplashView.ROUND_RECT:
                circleShapeButton.setBackgroundResource( R.drawable.non_focus_icon );
                rectangleShapeButton.setBackgroundResource( R.drawable.non_focus_icon );
                roundRectShapeButton.setBackgroundResource( R.drawable.focus_icon );
                polygonShapeButton.setBackgroundResource( R.drawable.non_focus_icon );
                triangleShapeButton.setBackgroundResource( R.drawable.non_focus_icon );
                break;

            case ColorSplashView.TRIANGLE:
                circleShapeButton.setBackgroundResource( R.drawable.non_focus_icon );
                rectangleShapeButton.setBackgroundResource( R.drawable.non_focus_icon );
                roundRectShapeButton.setBackgroundResource( R.drawable.non_focus_icon );
                polygonShapeButton.setBackgroundResource( R.drawable.non_focus_icon );
                triangleShapeButton.setBackgroundResource( R.drawable.focus_icon );
                break;

            case 5:
                circleShapeButton.setBackgroundResource( R.drawable.non_focus_icon );
                rectangleShapeButton.setBackgroundResource( R.drawable.non_focus_icon );
                roundRectShapeButton.setBackgroundResource( R.drawable.non_focus_icon );
                polygonShapeButton.setBackgroundResource( R.drawable.focus_icon );
                triangleShapeButton.setBackgroundResource( R.drawable.non_focus_icon );
                break;

            default:
                break;
        }

    }

    /**
     * Every lookup uses the layout set in onCreate, so this must run after setContentView.
     */
    private void bindViews() {


        editContainer = (RelativeLayout) findViewById(R.id.editImageContainer);
        editView = new ColorSplashView(this);

        undoButton = (ImageView) findViewById(R.id.undoimageView);
        redoButton = (ImageView) findViewById(R.id.redoimageView);
        selectImageButton = (ImageView) findViewById(R.id.selectImageimageView);
        saveButton = (ImageView) findViewById(R.id.saveimageView);
        shareButton = (ImageView) findViewById(R.id.shareimageView);

        colorButton = (ImageView) findViewById(R.id.imageButtonColorImage);
        grayButton = (ImageView) findViewById(R.id.imageButtonGrayImage);
        colorPlateButton = (ImageView) findViewById(R.id.imageButtonColorPlate);
        textButton = (ImageView) findViewById(R.id.imageButtonText);
        zoomButton = (ImageView) findViewById(R.id.imageButtonZoomImage);
        brightnessButton = (ImageView) findViewById(R.id.imageButtonBrightness);
        deleteButton = (ImageView) findViewById(R.id.imageButtonDelete);

        zoomPopup = (LinearLayout) findViewById(R.id.zoomPopupLayout);
        shapeSelectorPopup = (LinearLayout) findViewById(R.id.shapeSelectorPopupLayout);
        textPopup = (LinearLayout) findViewById(R.id.textPopupLayout);
        popUpLayout = (LinearLayout) findViewById(R.id.popUp);
        popupContainer = (LinearLayout) findViewById(R.id.popupContainer);
        popupEditText = (EditText) findViewById(R.id.popupeditText);
        popupThumb = (ImageView) findViewById(R.id.popupThumbimageView);

        circleShapeButton = (ImageView) findViewById(R.id.imageViewCircle);
        rectangleShapeButton = (ImageView) findViewById(R.id.imageViewRectangle);
        roundRectShapeButton = (ImageView) findViewById(R.id.imageViewRoundRect);
        polygonShapeButton = (ImageView) findViewById(R.id.imageViewPolygon);
        triangleShapeButton = (ImageView) findViewById(R.id.imageViewTriangle);

        sizeSlider = (PopUpSliderView) findViewById(R.id.sizepopUpSliderView);
        cursorOffsetSlider = (PopUpSliderView) findViewById(R.id.cursorOffsetpopUpSliderView);
        zoomSlider = (PopUpSliderView) findViewById(R.id.zoompopUpSliderView);

        outerViewgroup = (OuterViewgroup) findViewById(R.id.outerViewgroup1);

    }

    private void setupListeners() {

        // Runs after every layout of the edit container, so the button rectangles always match the
        // current screen positions.
        editContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // The vector is cleared first so repeated layouts do not keep stale rectangles,
                // and the twelve adds keep the order paired with the arrow bitmaps.
                buttonRects.removeAllElements();

                Rect mRect = new Rect();
                undoButton.getGlobalVisibleRect(mRect);
                buttonRects.add(mRect);

                mRect = new Rect();
                redoButton.getGlobalVisibleRect(mRect);
                buttonRects.add(mRect);

                mRect = new Rect();
                selectImageButton.getGlobalVisibleRect(mRect);
                buttonRects.add(mRect);

                mRect = new Rect();
                saveButton.getGlobalVisibleRect(mRect);
                buttonRects.add(mRect);

                mRect = new Rect();
                shareButton.getGlobalVisibleRect(mRect);
                buttonRects.add(mRect);

                mRect = new Rect();
                colorButton.getGlobalVisibleRect(mRect);
                buttonRects.add(mRect);

                mRect = new Rect();
                grayButton.getGlobalVisibleRect(mRect);
                buttonRects.add(mRect);

                mRect = new Rect();
                colorPlateButton.getGlobalVisibleRect(mRect);
                buttonRects.add(mRect);

                mRect = new Rect();
                textButton.getGlobalVisibleRect(mRect);
                buttonRects.add(mRect);

                mRect = new Rect();
                zoomButton.getGlobalVisibleRect(mRect);
                buttonRects.add(mRect);

                mRect = new Rect();
                brightnessButton.getGlobalVisibleRect(mRect);
                buttonRects.add(mRect);

                mRect = new Rect();
                deleteButton.getGlobalVisibleRect(mRect);
                buttonRects.add(mRect);

                // A new overlay is created only when the container got wider or taller than in its
                // previous layout, such as its first layout from zero size.
                if ((right - left > oldRight - oldLeft)
                        || (bottom - top > oldBottom - oldTop)) {

                    infoOverlay = new BitmapRowView(ImageEditActivity.this, buttonRects, loadArrowBitmaps(), 5);
                    editContainer.addView(infoOverlay);

                    // The info overlay is shown only for the first few launches
                    int count = PreferenceHelper.getInt(getApplicationContext(),
                            "infoScreenDisplayCount");
                    // The stored count is checked and incremented each time an overlay is created;
                    // while it is 2 or less the overlay stays visible, after that it is added but
                    // hidden.
                    if (count <= 2) {
                        PreferenceHelper.setInt(getApplicationContext(),
                                "infoScreenDisplayCount", ++count);

                    } else {
                        infoOverlay.setVisibility(View.GONE);
                    }

                }

                // Redrawn on every layout because the overlay holds the same vector of rectangles
                // refreshed above.
                if (infoOverlay != null) {
                    infoOverlay.invalidate();
                }

            }
        });

        // Each toolbar touch listener returns true so it keeps receiving the rest of the gesture;
        // the mode change itself happens only on ACTION_DOWN.
        colorButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Feeding the event to the detector is what lets a double tap on this button open
                // or close the popup.
                gestureDetector.onTouchEvent(event);

                // Focus marks the active mode button; undo and redo restore it through
                // updateFocus.
                colorButton.requestFocus();

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    editView.setPanEnabled(false);

                    shapeSelectorPopup.setVisibility(View.VISIBLE);
                    textPopup.setVisibility(View.GONE);
                    zoomPopup.setVisibility(View.GONE);
                    popUpLayout.requestLayout();

                    // Color mode shows the shape selector and turns grayscale off, while the gray
                    // button does the same with grayscale on.
                    editView.setGrayScaleMode(false);

                }
                return true;

            }

        });


        grayButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                gestureDetector.onTouchEvent(event);
                grayButton.requestFocus();

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    editView.setPanEnabled(false);

                    shapeSelectorPopup.setVisibility(View.VISIBLE);
                    textPopup.setVisibility(View.GONE);
                    zoomPopup.setVisibility(View.GONE);
                    popUpLayout.requestLayout();

                    editView.setGrayScaleMode(true);

                }
                return true;

            }

        });

        // This button skips the gesture detector, so double taps here do not toggle the popup.
        colorPlateButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                colorPlateButton.requestFocus();

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    editView.setPanEnabled(false);

                    shapeSelectorPopup.setVisibility(View.VISIBLE);
                    textPopup.setVisibility(View.GONE);
                    zoomPopup.setVisibility(View.GONE);
                    popUpLayout.requestLayout();

                    // An open popup is closed before the color picker dialog appears over the
                    // screen.
                    if (popUpVisible) {

                        togglePopUp();

                    }


                    showColorPicker( false );

                }
                return true;

            }

        });

        textButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                gestureDetector.onTouchEvent(event);

                textButton.requestFocus();

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    editView.setPanEnabled(false);

                    // A text button press always starts a new sticker, so the edit field is
                    // cleared and editingExistingText is reset.
                    editingExistingText = false;

                    shapeSelectorPopup.setVisibility(View.GONE);
                    textPopup.setVisibility(View.VISIBLE);
                    zoomPopup.setVisibility(View.GONE);
                    popUpLayout.requestLayout();

                    popupEditText.setText("");
                }
                return true;
            }
        });

        // Zoom is the only mode that enables panning of the edit view; every other mode turns it
        // off.
        zoomButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                gestureDetector.onTouchEvent(event);

                zoomButton.requestFocus();

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    shapeSelectorPopup.setVisibility(View.GONE);
                    textPopup.setVisibility(View.GONE);
                    zoomPopup.setVisibility(View.VISIBLE);
                    popUpLayout.requestLayout();

                    editView.setPanEnabled(true);

                }


                return true;

            }

        });

        brightnessButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                brightnessButton.requestFocus();

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    editView.setPanEnabled(false);

                    // The current adjustment values go to the adjustment screen, whose result
                    // comes back with request code 4.
                    Intent i = new Intent(getApplicationContext(),
                            AdjustImageColorActivity.class);
                    i.putExtra("brightness", editView.getBrightness());
                    i.putExtra("contrast", editView.getContrast());
                    i.putExtra("hue", editView.getHue());
                    i.putExtra("saturation", editView.getSaturation());
                    startActivityForResult(i, 4);
                    overridePendingTransition(R.anim.left_to_right_come_in_anim,
                            R.anim.left_to_right_go_out_anim);
                }

                return true;

            }

        });

        deleteButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                deleteButton.requestFocus();

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    editView.setPanEnabled(false);

                    // Opens the confirmation dialog in reset mode; the reset happens only when the
                    // user confirms.
                    showResetOrQuitDialog(true);

                }
                return true;

            }

        });

        popUpLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // The subtractions compare heights, so the popup is moved only when its height
                // changed, such as when the shown panel switches.
                if (top - bottom != oldTop - oldBottom) {

                    if (popUpVisible) {

                        // Keeps an open popup pinned with its bottom edge at the bottom of the
                        // edit view after its height changes.
                        ViewHelper.setY(popUpLayout,
                                editView.getMeasuredHeight()
                                        - popUpLayout.getMeasuredHeight());

                    }
                }
            }

        });

        // Returning true consumes touches on the popup area so they do not reach the views
        // underneath.
        popupContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        editView.setOnTouchDetectListener(new OnTouchDetectListener() {

            @Override
            public void onTouchDown() {
            }

            @Override
            public void onTouchDisabled() {
            }

            @Override
            public void onTouchMove() {
            }

            // Lifting a finger on the image closes an open popup, and when a text sticker is
            // selected the popup content switches to the text panel for it.
            @Override
            public void onTouchUp() {

                if (popUpVisible) {
                    togglePopUp();
                }

                if (!editView.getSelectedText().equals("")) {

                    shapeSelectorPopup.setVisibility(View.GONE);
                    textPopup.setVisibility(View.VISIBLE);
                    zoomPopup.setVisibility(View.GONE);
                    popUpLayout.requestLayout();

                    textButton.requestFocus();

                }
            }

            // Marks the selected sticker for editing before opening the popup, so togglePopUp
            // fills the edit field with its text.
            @Override
            public void onTextDoubleTap() {

                editingExistingText = true;

                togglePopUp();

            }
        });

        popupThumb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                togglePopUp();
            }
        });

        sizeSlider.setOnPositionChangeListener(new OnPositionChangeListener() {

            @Override
            public void onPositionChanged(float position) {
                editView.setCursorSize(position);
            }
        });

        // Slider and cursor both start at 30 so the slider matches the view before any change.
        sizeSlider.setThumb(30);

        editView.setCursorSize(30);

        cursorOffsetSlider.setOnPositionChangeListener(new OnPositionChangeListener() {

            @Override
            public void onPositionChanged(float position) {
                editView.setCursorOffset(position);
            }
        });

        zoomSlider.setOnPositionChangeListener(new OnPositionChangeListener() {

            @Override
            public void onPositionChanged(float position) {

                // The view receives twice the slider position, which is why undo, redo and reset
                // set the thumb to half the zoom change.
                editView.setResizeValueOfBitmap(position * 2);
            }

        });
    }

    /**
     * Slides popUpLayout between closed, with only popupThumb showing at the bottom of
     * outerViewgroup, and open, with the whole panel above that bottom edge. Because popUpVisible
     * flips only when an animation ends, a call during an animation takes the same branch again.
     */
    private void togglePopUp() {

        updateShapeSelection( editView.getCurrentShape() );

        if (!popUpVisible) {

            // For a 400 px panel and a 50 px thumb, the panel slides 350 px.
            int slideDistance = popUpLayout.getHeight()
                    - popupThumb.getHeight();

            // Start closed: with a 1000 px outer group and a 50 px thumb the panel top is placed
            // at 950, so the animation below ends at 600.
            ViewHelper.setY(popUpLayout,
                    outerViewgroup.getMeasuredHeight()
                            - popupThumb.getHeight());

            popUpLayout.requestLayout();

            ObjectAnimator animator = ObjectAnimator.ofFloat(popUpLayout, "y",
                    new float[]{ViewHelper.getY(popUpLayout)
                            - (slideDistance)});

            animator.setDuration(500L);
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // Touches on the image are disabled for the whole time the popup is open and
                    // enabled again when it closes.
                    editView.setTouchStatus(false);
                }

                public void onAnimationCancel(Animator animation) {
                }

                public void onAnimationEnd(Animator animation) {
                    popUpVisible = true;
                    popupThumb.setImageResource(R.drawable.popup_down);
                }

                public void onAnimationRepeat(Animator animation) {
                }

            });
            animator.start();

            // A new text starts empty, while a double tapped sticker opens with its current text.
            if (editingExistingText) {
                popupEditText.setText(editView.getSelectedText());
            } else
                popupEditText.setText("");

        } else {

            // Start open: with a 1000 px outer group and a 400 px panel the top is at 600, and
            // sliding down 350 px leaves only the thumb visible at 950.
            ViewHelper.setY(popUpLayout,
                    outerViewgroup.getMeasuredHeight()
                            - popUpLayout.getMeasuredHeight());

            popUpLayout.requestLayout();

            int slideDistance = popUpLayout.getHeight()
                    - popupThumb.getHeight();

            ObjectAnimator animator = ObjectAnimator.ofFloat(popUpLayout, "y",
                    new float[]{ViewHelper.getY(popUpLayout)
                            + (slideDistance)});

            animator.setDuration(500L);
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                public void onAnimationCancel(Animator animation) {

                }

                public void onAnimationEnd(Animator animation) {
                    editView.setTouchStatus(true);
                    popUpVisible = false;
                    popupThumb.setImageResource(R.drawable.popup_up);
                }

                public void onAnimationRepeat(Animator animation) {

                }

            });
            animator.start();

            // Cleared when closing, so the next text popup starts as a new sticker unless
            // onTextDoubleTap sets it again.
            editingExistingText = false;

        }
    }

    /**
     * The captured photo is written to a fixed file in external storage, and onActivityResult with
     * code 1 reopens the editor with that same file path.
     */
    public void camera(View v) {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(Environment.getExternalStorageDirectory()
                        + File.separator + ".jpg")));

        startActivityForResult(intent, 1);
    }

    public void selectImageOption(View view) {

        showSelectImagePopup(view);

    }

    /**
     * The popup lists camera and gallery choices; each dismisses the popup after starting its
     * intent.
     */
    private void showSelectImagePopup(final View view) {

        LayoutInflater inflater = LayoutInflater.from(ImageEditActivity.this);
        View popupView = inflater.inflate(
                R.layout.select_image_options_layout, null, false);

        // Measured at exactly 100 dp square before showing so its measured width is known when
        // positioning it.
        popupView.measure(View.MeasureSpec.makeMeasureSpec((int) AppUtils.dpToPx(100, getApplicationContext()),
                View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec((int) AppUtils.dpToPx(100, getApplicationContext()), View.MeasureSpec.EXACTLY));

        final PopupWindow popupWindow = new PopupWindow(ImageEditActivity.this, null,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.select_image_popup_bg));

        Rect mRect = new Rect();
        view.getGlobalVisibleRect(mRect);

        // The popup is centered on the anchor's left edge and placed below its bottom; with a left
        // of 200 and a 300 px wide popup, x is 50.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
                mRect.left - (popupView.getMeasuredWidth() >> 1), mRect.bottom);

        final ImageView cameraOption = (ImageView) popupView
                .findViewById(R.id.popupCameraimageView);
        final ImageView galleryOption = (ImageView) popupView
                .findViewById(R.id.popupGalleryimageView);

        cameraOption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                camera(cameraOption);
                popupWindow.dismiss();
            }
        });

        galleryOption.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gallery(galleryOption);
                popupWindow.dismiss();
            }
        });

    }

    /**
     * The chosen image comes back with request code 2 and restarts the editor with that image.
     */
    public void gallery(View v) {

        Intent mIntent = new Intent();
        mIntent.setAction(Intent.ACTION_GET_CONTENT);
        mIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(mIntent, "Select Image"),
                2);

    }

    /**
     * Undo and redo both restore an earlier state from the edit view's history and then update the
     * controls to match it.
     */
    public void undo(View v) {
        editView.undo();
        // After undo or redo the zoom slider and the mode button are synced to the restored state,
        // and panning is turned off. The slider shows half the zoom change, as its listener
        // doubles its position.
        zoomSlider.setThumb(editView.getZoomChange() / 2);

        updateFocus(editView.getGrayScaleMode(),editView.getColor());

        editView.setPanEnabled( false );

    }

    public void redo(View v) {
        editView.redo();

        zoomSlider.setThumb(editView.getZoomChange() / 2);

        updateFocus(editView.getGrayScaleMode(),editView.getColor());

        editView.setPanEnabled( false );
    }

    // A color of -1 means no color filter is applied
    private void updateFocus( boolean grayscale, int color ) {

        // A color filter takes priority over grayscale, so a state with both focuses the color
        // picker button.
        if (color != -1) {

            colorPlateButton.requestFocus();

        } else if ( grayscale ) {

            grayButton.requestFocus();


        } else {
            colorButton.requestFocus();

        }

    }

    /**
     * Request code 3 lets onActivityResult add the edit view on success or finish when no cropped
     * bitmap exists.
     */
    private void openCropActivity(String filePath ) {

        Intent intent = new Intent(getApplicationContext(),
                CropActivity.class);
        intent.putExtra("image", filePath);
        startActivityForResult(intent, 3);

    }

    /**
     * With forText set, the picked color goes to the edit view's text and is stored in textColor
     * for new stickers; otherwise it is applied to the image as a color filter. Both a color
     * change and the Set button apply the color and close the dialog, while Cancel closes it
     * without any change.
     */
    private void showColorPicker(final boolean forText) {

        editView.setPanEnabled(false);

        final Dialog colorPickerDialog = new Dialog(ImageEditActivity.this,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        colorPickerDialog.setContentView(R.layout.color_picker_dialog_layout);

        final ColorPickerView colorPickerView = (ColorPickerView) colorPickerDialog
                .findViewById(R.id.colorPickerView1);

        colorPickerView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {

            @Override
            public void onColorChanged(int color) {

                if( forText ) {

                    editView.setTextColor( color );
                    textColor = color;

                } else {

                    editView.applyColorFilter(color, false);

                }

                colorPickerDialog.dismiss();
            }
        });

        Button setButton = (Button) colorPickerDialog
                .findViewById(R.id.setbutton);
        setButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if( forText ) {

                    editView.setTextColor( colorPickerView.getSelectedColor() );
                    textColor = colorPickerView.getSelectedColor();

                } else {

                    editView.applyColorFilter(colorPickerView.getSelectedColor(), false);

                }

                colorPickerDialog.dismiss();

            }
        });

        Button cancelButton = (Button) colorPickerDialog
                .findViewById(R.id.cancelbutton);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                colorPickerDialog.dismiss();
            }
        });

        colorPickerDialog.show();

    }

    /**
     * The saved bitmap is turned into a Uri by ShareBitmapTask, and the callback then offers it
     * through a send chooser as a JPEG with a footer text.
     */
    public void share(View v) {

        (new ShareBitmapTask(ImageEditActivity.this) {

            @Override
            public void onUriReady(Uri uri) {

                final Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);

                String uriFootingString = "https://play.google.com/store/apps/details?id="
                        + this.getClass().getPackage().getName();

                intent.putExtra(Intent.EXTRA_TEXT, "Created By Photo Color Splash " + uriFootingString);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("image/jpeg");

                startActivity(Intent.createChooser(intent, "Share To"));
            }

        }).execute(editView.getSavedBitmap());


    }

    /**
     * A single parameter sends ImageAdjustTask down its saving branch rather than the adjustment
     * branch.
     */
    public void save(View v) {


        (new ImageAdjustTask()).execute(1);


    }

    /**
     * Runs a save or an adjustment on the UI thread behind a spinner dialog; four parameters mean
     * brightness, contrast, saturation and hue to apply, and any other count means save to
     * storage.
     */
    private class ImageAdjustTask extends AsyncTask<Integer, Integer, Void>{

        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Integer... params) {

            // process changes the dialog and the edit view, so it is handed to the UI thread.
            publishProgress(params);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... params) {

            process(params);
        }

        @Override
        protected void onPostExecute(Void result) {

            dismissProgress(result);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // The dialog is created and shown before doInBackground starts, so process can always
            // set its message.
            progressDialog = new ProgressDialog(ImageEditActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        protected Void process(Integer... params ) {

            // The parameter count selects both the dialog message and the action below, so the two
            // checks must stay in agreement.
            if( params.length == 4 ) {

                progressDialog.setMessage("Applying Changes...");

            } else {

                progressDialog.setMessage("Saving Image...");

            }

            if ( params.length == 4 ) {

                // Arguments go in execute order: brightness, contrast, saturation, hue, followed
                // by true.
                editView.setAdjustments(params[0], params[1], params[2],
                        params[3], true);

            } else {

                saveImageToStorage(ImageEditActivity.this);

            }

            return null;
        }

        /**
         * Called from onPostExecute, so the spinner closes only after process has run through
         * onProgressUpdate.
         */
        protected void dismissProgress( Void result) {

            super.onPostExecute(result);
            progressDialog.dismiss();
        }

    }

    /**
     * One dialog serves both reset and quit. It cannot be cancelled by back or outside touches, so
     * the user must choose Cancel or Ok.
     */
    private void showResetOrQuitDialog(final boolean doingReset) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ImageEditActivity.this);
        if (doingReset) {

            builder.setMessage("Do you want to reset all...?");

        } else {

            builder.setMessage("Do you want to quit...?");

        }
        builder.setCancelable(false);
        builder.setNegativeButton("Cancel",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (doingReset) {
                            // Clearing focus drops the delete button's focus mark, so no mode
                            // button is shown as selected after a reset is dismissed.
                            deleteButton.clearFocus();
                        }

                    }
                });
        builder.setPositiveButton("Ok",
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (doingReset) {

                            // After clearing the history, the zoom slider is moved to half the new
                            // zoom change to stay in sync with the view.
                            editView.resetHistory();

                            zoomSlider.setThumb(editView.getZoomChange() / 2);

                            zoomSlider.invalidate();

                            deleteButton.clearFocus();

                        } else {
                            // Goes through the overridden finish, which recycles the cropped
                            // bitmap and may show the interstitial.
                            finish();
                        }

                    }
                });
        builder.create();
        builder.show();

    }

    /**
     * Writes the current edited bitmap as a full-quality JPEG named with a timestamp into a folder
     * in external storage, then has the media scanner index the file.
     */
    private void saveImageToStorage(Context context) {

        String extStorageDirectory = Environment.getExternalStorageDirectory() + File.separator + "Color Splash Studio";
        File file = new File(extStorageDirectory);

        // Directory doesn't exist? Create it!
        if (!file.exists())
            file.mkdirs();

        String fileName = "ColorSplash" + AppUtils.getTimestamp() + ".jpg";

        File image = new File(extStorageDirectory, fileName);

        Bitmap savedBitmap = editView.getSavedBitmap();
        OutputStream outStream = null;
        try {
            outStream = new FileOutputStream(image);
            // compress reports a failed write, such as on full storage, by returning false.
            if (!savedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream))
                throw new IOException("Image not written");
            // Closing here and again in finally does no harm, since closing an already closed
            // FileOutputStream has no effect.
            outStream.flush();
            outStream.close();

            // Scanning makes the new file visible to gallery apps; the completion callback does
            // nothing.
            MediaScannerConnection.scanFile(
                    context,
                    new String[]{image.toString()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A missing folder or file that cannot be opened ends here, and the user sees the same
            // message as for a failed write.
            Toast.makeText(context, "Image not saved", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "Image not saved", Toast.LENGTH_SHORT).show();
        } finally {
            try {
                if (outStream != null) outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 1 camera, 2 gallery, 3 crop, 4 color adjustment.
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("DRBUG",
                "On Activity Result, RequestCode:" + requestCode
                        + " ResultCode:" + resultCode);

        if (resultCode == Activity.RESULT_OK && requestCode == 2) {

            // The old cropped bitmap is released before this editor is replaced by a new one for
            // the chosen image.
            CropActivity.releaseCroppedBitmap();

            String filePath = AppUtils.getPathFromUri(data.getData(),
                    getApplicationContext());

            Intent intent = new Intent(getApplicationContext(),
                    ImageEditActivity.class);
            intent.putExtra("image", filePath);
            startActivity(intent);

            // super.finish is called directly, so the overridden finish with its bitmap recycling
            // and interstitial is skipped when restarting.
            super.finish();

        }

        if (resultCode == Activity.RESULT_OK && requestCode == 1) {

            CropActivity.releaseCroppedBitmap();

            File mFile = new File(Environment.getExternalStorageDirectory()
                    + File.separator + ".jpg");

            Intent intent = new Intent(getApplicationContext(),
                    ImageEditActivity.class);
            intent.putExtra("image", mFile.getAbsolutePath());
            startActivity(intent);
            super.finish();

        }

        // The crop result is handled whatever the result code, since a cancelled crop may or may
        // not have left a usable bitmap.
        if (requestCode == 3) {

            if ( resultCode == Activity.RESULT_OK) {

                // Index 0 places the edit view beneath the other children of the outer group, then
                // it is fitted and rebuilt from the cropped image.
                outerViewgroup.addView(editView, 0);
                outerViewgroup.invalidate();

                editView.fitBitmap();

                editView.rebuildBitmap();

                editView.invalidate();

                outerViewgroup
                        .addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                            @Override
                            public void onLayoutChange(View v, int left,
                                                       int top, int right, int bottom, int oldLeft,
                                                       int oldTop, int oldRight, int oldBottom) {
                                // The zoom is reset and the slider synced once, on the first
                                // layout after the view was added; later layouts are ignored.
                                if (firstLayoutPending) {
                                    editView.setResizeValueOfBitmap(0);
                                    zoomSlider.setThumb(editView.getZoomChange() / 2);
                                    firstLayoutPending = false;
                                }

                            }
                        });

            } else {

                // Without a usable cropped bitmap there is nothing to edit, so the screen closes.
                if (CropActivity.croppedBitmap == null
                        || CropActivity.croppedBitmap.isRecycled()) {

                    finish();
                    return;

                }

            }

        }

        // The adjustment values are read back in the order setAdjustments expects, with 0 for any
        // missing extra.
        if (resultCode == Activity.RESULT_OK && requestCode == 4) {

            (new ImageAdjustTask()).execute(
                    data.getIntExtra("brightness",0),
                    data.getIntExtra("contrast",0),
                    data.getIntExtra("saturation",0),
                    data.getIntExtra("hue",0));
        }
        // Clears the brightness button's focus mark after any returning screen, not only the
        // adjustment one.
        brightnessButton.clearFocus();
    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly; it asks for confirmation through the quit dialog.
        showResetOrQuitDialog(false);
    }

    @Override
    public void finish() {

        // The cropped bitmap is static on CropActivity, so it is recycled and cleared here to free
        // it once the editor closes.
        if (CropActivity.croppedBitmap != null) {
            CropActivity.croppedBitmap.recycle();
            CropActivity.croppedBitmap = null;
        }

        // The interstitial is tried before the activity closes, while it can still be shown.
        showInterstitialAd();

        super.finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // A history entry is pushed before any touch reaches the views whenever the edit view
        // reports no current drawing position, so every touch starts with a state that undo can
        // return to.
        if (editView.getCurrentDrawingIndexPosition() == -1) {
            editView.pushHistory();
        }

        return super.dispatchTouchEvent(ev);
    }
}
