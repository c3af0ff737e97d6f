/*
 * Lets the user tune the brightness, contrast, hue and saturation of an image, starting from int
 * extras of the launching intent and handing them back in that intent when OK is pressed. Each of
 * the four sliders writes one field and then rebuilds a single color filter from all four values,
 * so the preview always shows the full current set. A panel at the bottom slides open or closed
 * through togglePopup. It can be toggled by touching its thumb image, by double-tapping any label,
 * or, when it is open, by lifting a touch on the image. Touching a label shows only that
 * adjustment's slider row. The popupOpen flag changes only when a slide animation ends.
 */
package com.renlazo.colorsplash;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.renlazo.colorsplash.listeners.OnPositionChangeListener;
import com.renlazo.colorsplash.listeners.OnTouchDetectListener;
import com.renlazo.colorsplash.utils.ColorFilterUtils;
import com.renlazo.colorsplash.viewgroups.OuterViewgroup;
import com.renlazo.colorsplash.views.ChangeImageColorView;
import com.renlazo.colorsplash.views.PopUpSliderView;

public class AdjustImageColorActivity extends Activity {

	private ChangeImageColorView changeImageColorView;
	private PopUpSliderView brightnessSlider, contrastSlider, hueSlider, saturationSlider;
	private ImageView popupThumbImageView;
	private TextView brightnessTextView, contrastTextView, hueTextView, saturationTextView;
	private OuterViewgroup outerViewgroup;
	/**
	 * Set only in the slide animations' end callbacks, so while a slide is running it still holds
	 * the state from before that slide.
	 */
	private boolean popupOpen;
	private LinearLayout popUpLayout, brightnessPopupLayout, contrastPopupLayout, huePopupLayout, saturationPopupLayout;

	/**
	 * Each value is 0 when its extra is absent. Values from the sliders are truncated from float,
	 * so a position of 12.7 is stored as 12.
	 */
	private int brightness, contrast, hue, saturation;

	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adjust_image_color_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Views must be looked up before initListeners attaches anything to them, and before the
		// sliders below are positioned.
		initViews();
		initListeners();

		brightness = getIntent().getIntExtra("brightness", 0);
		contrast = getIntent().getIntExtra("contrast", 0);
		saturation = getIntent().getIntExtra("saturation", 0);
		hue = getIntent().getIntExtra("hue", 0);

		// Sets each slider to its incoming value, and the filter is then applied directly so the
		// preview matches those values from the start.
		brightnessSlider.setThumb(brightness);
		contrastSlider.setThumb(contrast);
		hueSlider.setThumb(hue);
		saturationSlider.setThumb(saturation);

		// The arguments go in the order brightness, contrast, saturation, hue, not the order the
		// fields are declared in. Every call in this class uses this same order.
		changeImageColorView.setPaintFilter(ColorFilterUtils.createColorFilter(brightness, contrast, saturation, hue));

		// Only the four label listeners feed events to this detector, so only a double tap on a
		// label opens or closes the panel.
		gestureDetector = new GestureDetector(this, new SimpleOnGestureListener() {
			public boolean onDoubleTapEvent(MotionEvent e) {
				togglePopup();
				return super.onDoubleTapEvent(e);
			}
		});
	}

	private void initViews() {

		brightnessPopupLayout = (LinearLayout) findViewById(R.id.brgihtnessPopupLayout);
		contrastPopupLayout = (LinearLayout) findViewById(R.id.contrastPopupLayout);
		huePopupLayout = (LinearLayout) findViewById(R.id.huePopupLayout);
		saturationPopupLayout = (LinearLayout) findViewById(R.id.saturationPopupLayout);

		brightnessTextView = (TextView) findViewById(R.id.textViewbrightness);
		contrastTextView = (TextView) findViewById(R.id.textViewContrast);
		hueTextView = (TextView) findViewById(R.id.textViewHue);
		saturationTextView = (TextView) findViewById(R.id.textViewSaturation);

		popupThumbImageView = (ImageView) findViewById(R.id.popupThumbimageView);

		popUpLayout = (LinearLayout) findViewById(R.id.popUp);
		outerViewgroup = (OuterViewgroup) findViewById(R.id.outerViewgroup1);

		changeImageColorView = (ChangeImageColorView) findViewById(R.id.changeImageColorViewImageView);
		brightnessSlider = (PopUpSliderView) findViewById(R.id.popUpSliderViewBrightness);
		contrastSlider = (PopUpSliderView) findViewById(R.id.popUpSliderViewContrast);
		hueSlider = (PopUpSliderView) findViewById(R.id.popUpSliderViewHue);
		saturationSlider = (PopUpSliderView) findViewById(R.id.popUpSliderViewSaturation);

	}

	private void initListeners() {
		// Of these callbacks only onTouchUp acts. A touch on the image can close an open panel but
		// never opens one.
		changeImageColorView.setOnTouchDetectListener(new OnTouchDetectListener() {

			@Override
			public void onTouchDisabled() {

			}

			@Override
			public void onTouchUp() {
				if (popupOpen)
					togglePopup();
			}

			@Override
			public void onTouchMove() {

			}

			@Override
			public void onTouchDown() {

			}

			@Override
			public void onTextDoubleTap() {

			}

		});

		// Each slider listener stores its own value and then rebuilds the filter from all four
		// current fields, so moving one slider keeps the other three adjustments.
		brightnessSlider.setOnPositionChangeListener(new OnPositionChangeListener() {

			@Override
			public void onPositionChanged(float position) {
				brightness = (int) position;
				changeImageColorView.setPaintFilter(ColorFilterUtils.createColorFilter(brightness, contrast, saturation, hue));
			}

		});

		contrastSlider.setOnPositionChangeListener(new OnPositionChangeListener() {

			@Override
			public void onPositionChanged(float position) {
				contrast = (int) position;
				changeImageColorView.setPaintFilter(ColorFilterUtils.createColorFilter(brightness, contrast, saturation, hue));

			}

		});
		hueSlider.setOnPositionChangeListener(new OnPositionChangeListener() {

			@Override
			public void onPositionChanged(float position) {
				hue = (int) position;
				changeImageColorView.setPaintFilter(ColorFilterUtils.createColorFilter(brightness, contrast, saturation, hue));

			}

		});
		saturationSlider.setOnPositionChangeListener(new OnPositionChangeListener() {

			@Override
			public void onPositionChanged(float position) {
				saturation = (int) position;
				changeImageColorView.setPaintFilter(ColorFilterUtils.createColorFilter(brightness, contrast, saturation, hue));

			}

		});

		popupThumbImageView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// One toggle a touch, on ACTION_DOWN, as the labels switch their rows.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					togglePopup();
				// Returning true consumes the touch, so the rest of the gesture comes back to this
				// listener.
				return true;
			}
		});
		brightnessTextView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every event goes to the detector first, including moves and ups, because
				// double-tap detection needs the whole event sequence. Only ACTION_DOWN then
				// switches the visible row.
				gestureDetector.onTouchEvent(event);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					brightnessPopupLayout.setVisibility(View.VISIBLE);
					contrastPopupLayout.setVisibility(View.GONE);
					huePopupLayout.setVisibility(View.GONE);
					saturationPopupLayout.setVisibility(View.GONE);
				}
				// Consuming the event keeps later events of this gesture coming to this label and
				// so to the detector.
				return true;
			}
		});
		contrastTextView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					brightnessPopupLayout.setVisibility(View.GONE);
					contrastPopupLayout.setVisibility(View.VISIBLE);
					huePopupLayout.setVisibility(View.GONE);
					saturationPopupLayout.setVisibility(View.GONE);
				}
				return true;
			}
		});
		hueTextView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					brightnessPopupLayout.setVisibility(View.GONE);
					contrastPopupLayout.setVisibility(View.GONE);
					huePopupLayout.setVisibility(View.VISIBLE);
					saturationPopupLayout.setVisibility(View.GONE);
				}
				return true;
			}
		});
		saturationTextView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					brightnessPopupLayout.setVisibility(View.GONE);
					contrastPopupLayout.setVisibility(View.GONE);
					huePopupLayout.setVisibility(View.GONE);
					saturationPopupLayout.setVisibility(View.VISIBLE);
				}
				return true;
			}
		});

	}

	/**
	 * Reuses the launching intent, so any other extras it carried go back to the caller too. The
	 * keys match the ones read in onCreate.
	 */
	public void ok(View v) {
		Intent intent = getIntent();
		intent.putExtra("brightness", brightness);
		intent.putExtra("contrast", contrast);
		intent.putExtra("hue", hue);
		intent.putExtra("saturation", saturation);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * No result is set, so the caller receives the default RESULT_CANCELED and no values.
	 */
	public void cancel(View v) {
		finish();
	}

	/**
	 * Slides the adjustment panel up, or back down so that only its thumb stays visible.
	 */
	private void togglePopup() {

		// First the panel snaps to where only the thumb shows above the bottom of the outer group.
		// It then animates up by the panel height minus the thumb height. For example, with an
		// outer height of 1000, a thumb of 60 and a panel of 400, it starts at y = 940 and ends at
		// 940 - 340 = 600, which shows the whole panel.
		if (!popupOpen) {
			ViewHelper.setY(popUpLayout, outerViewgroup.getMeasuredHeight() - (popupThumbImageView.getHeight()));
			popUpLayout.requestLayout();
			ObjectAnimator slide = ObjectAnimator.ofFloat(popUpLayout, "y", new float[] { ViewHelper.getY(popUpLayout) - (popUpLayout.getHeight() - popupThumbImageView.getHeight()) });
			slide.setDuration(500L);
			slide.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationRepeat(Animator animator) {

				}

				@Override
				public void onAnimationEnd(Animator animator) {
					// The flag and the thumb icon change only once the slide has finished.
					popupOpen = true;
					popupThumbImageView.setImageResource(R.drawable.popup_down);

				}

				@Override
				public void onAnimationCancel(Animator animator) {

				}

				@Override
				public void onAnimationStart(Animator animator) {

				}
			});
			slide.start();
		} else {
			// The panel snaps to its fully shown position and then slides down by the same
			// distance. With the numbers above, it goes from y = 600 to 600 + 340 = 940, leaving
			// only the thumb visible.
			ViewHelper.setY(popUpLayout, outerViewgroup.getMeasuredHeight() - popUpLayout.getMeasuredHeight());
			popUpLayout.requestLayout();

			ObjectAnimator slide = ObjectAnimator.ofFloat(popUpLayout, "y", new float[] { ViewHelper.getY(popUpLayout)
					+ (popUpLayout.getHeight() - popupThumbImageView.getHeight()) });
			slide.setDuration(500L);
			slide.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationRepeat(Animator animator) {

				}

				@Override
				public void onAnimationEnd(Animator animator) {
					// Resetting the flag here lets the next toggle run the opening branch again.
					popupOpen = false;
					popupThumbImageView.setImageResource(R.drawable.popup_up);

				}

				@Override
				public void onAnimationCancel(Animator animator) {

				}

				@Override
				public void onAnimationStart(Animator animator) {

				}
			});
			slide.start();
		}

	}

	/**
	 * Overridden so that OK, cancel and every other finish play the same custom slide transition.
	 * overridePendingTransition has to be called right after finish to take effect.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition( R.anim.right_to_left_come_in_anim, R.anim.right_to_left_go_out_anim );
	}
}
