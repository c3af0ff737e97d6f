/*
 * Shows an exit screen with four promo tiles for other apps plus exit and cancel buttons, and
 * returns a custom result code to the caller. onCreate advances a counter kept in
 * SharedPreferences by 3 on each opening and uses half of it as the start of a window of four
 * entries in the image and package arrays. onAnimationEnd swaps zoom-in and zoom-out so the tiles
 * pulse, and tapping a tile opens the store page for the package at the same index as its image.
 */
package com.renlazo.colorsplash;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class ExitActivity extends Activity implements Animation.AnimationListener {

	/**
	 * Result codes the caller reads; the exit and cancel buttons each finish with their own code.
	 */
	public static int exitResultCode = 52441;
	public static int cancelResultCode = 52442;
	public static int thirdResultCode = 52443;

	private ImageView adImageOne;
	private ImageView adImageTwo;
	private ImageView adImageThree;
	private ImageView adImageFour;

	private ImageView exitImageView;
	private ImageView cancelImageView;

	private int[] adImageIds;

	/**
	 * The click handlers use the same index into this array and into adImageIds, so both lists
	 * must keep the same order and the same length of 13.
	 */
	private String[] adPackageNames = { "com.examplestudio.photoblur", "com.examplestudio.smscollection",
			"com.examplestudio.transparentscreen", "com.example.siminfo", "com.example.photobackground",
			"com.examplestudio.mobilenumbertraker", "com.examplestudio.callernamespeaker", "com.examplestudio.analogclock",
			"com.examplestudio.applock", "com.examplestudio.photopencilsketchfree", "com.examplestudio.fancytextfree",
			"com.examplestudio.lovelivewallpaper", "com.examplestudio.smspopupspeaker" };

	/**
	 * Overwritten in onCreate before use; the tile listeners read it later, so it must not change
	 * once the images are set.
	 */
	private long adCounter = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exit);

		adImageIds = new int[] { R.drawable.ad_photo_blur, R.drawable.ad_sms_collection, R.drawable.ad_transparent_scr,
				R.drawable.ad_sim_info, R.drawable.ad_photo_back, R.drawable.ad_call_tracker,
				R.drawable.ad_caller_name, R.drawable.ad_analog_clock, R.drawable.ad_app_lock,
				R.drawable.ad_pencil_sketch, R.drawable.ad_fancy_text, R.drawable.ad_my_name, R.drawable.ad_taking_sms };

		SharedPreferences prefs = getSharedPreferences("ExitActivity", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// Each opening adds 3 and wraps to 0 once past 18, so the stored value cycles 3, 6, 9, 12,
		// 15, 18, 0; for example a stored 18 gives 21, which resets to 0 and shows entries 0 to 3.
		adCounter = prefs.getLong("exit_ad_count", 0) + 3;
		if (adCounter <= 18) {
			editor.putLong("exit_ad_count", adCounter);
		} else {
			adCounter = 0;
			editor.putLong("exit_ad_count", adCounter);
		}

		editor.commit();

		zoomInAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
		zoomInAnimation.setAnimationListener(this);

		zoomOutAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
		zoomOutAnimation.setAnimationListener(this);

		adImageOne = (ImageView) findViewById(R.id.imageViewAdOne);
		adImageTwo = (ImageView) findViewById(R.id.imageViewAdTwo);
		adImageThree = (ImageView) findViewById(R.id.imageViewAdThree);
		adImageFour = (ImageView) findViewById(R.id.imageViewAdFour);

		// Integer halving keeps the window in range: the largest counter, 18, starts at index 9
		// and ends at 12, the last of the 13 images, while counter 3 starts at 1.
		adImageOne.setImageResource(adImageIds[(int) (adCounter / 2) + 0]);
		adImageTwo.setImageResource(adImageIds[(int) (adCounter / 2) + 1]);
		adImageThree.setImageResource(adImageIds[(int) (adCounter / 2) + 2]);
		adImageFour.setImageResource(adImageIds[(int) (adCounter / 2) + 3]);

		// One Animation object drives all four tiles, so they pulse together.
		adImageOne.startAnimation(zoomInAnimation);
		adImageTwo.startAnimation(zoomInAnimation);
		adImageThree.startAnimation(zoomInAnimation);
		adImageFour.startAnimation(zoomInAnimation);

		exitImageView = (ImageView) findViewById(R.id.imageViewExit);
		cancelImageView = (ImageView) findViewById(R.id.imageViewCancel);

		setClickListeners();

	}

	private void openMarketPage(String packageName) {
		// A market URI opens the store app; when no activity handles it, the exception is logged
		// and nothing else happens.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		try {
			startActivity(browserIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void setClickListeners() {

		adImageOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openMarketPage(adPackageNames[(int) (adCounter / 2) + 0]);
			}
		});

		adImageTwo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openMarketPage(adPackageNames[(int) (adCounter / 2) + 1]);
			}
		});

		adImageThree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openMarketPage(adPackageNames[(int) (adCounter / 2) + 2]);
			}
		});

		adImageFour.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openMarketPage(adPackageNames[(int) (adCounter / 2) + 3]);
			}
		});

		exitImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(exitResultCode);
				finish();
			}
		});

		cancelImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(cancelResultCode);
				finish();
			}
		});

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Each finished zoom starts the opposite one on all four tiles, which keeps the pulse
		// going for as long as the screen stays open.
		if (animation == zoomInAnimation) {
			adImageOne.startAnimation(zoomOutAnimation);
			adImageTwo.startAnimation(zoomOutAnimation);
			adImageThree.startAnimation(zoomOutAnimation);
			adImageFour.startAnimation(zoomOutAnimation);
		}
		if (animation == zoomOutAnimation) {
			adImageOne.startAnimation(zoomInAnimation);
			adImageTwo.startAnimation(zoomInAnimation);
			adImageThree.startAnimation(zoomInAnimation);
			adImageFour.startAnimation(zoomInAnimation);
		}

	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Loaded in onCreate and compared by reference in onAnimationEnd to tell which phase just
	 * ended.
	 */
	private Animation zoomInAnimation;
	private Animation zoomOutAnimation;

}
