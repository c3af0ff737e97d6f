/*
 * Lets the user crop and rotate an image on a portrait screen and hands the result back to the
 * caller. onCreate decodes the image whose path arrives in the "image" extra and places it in a
 * CropView. The done handler runs CropTask, which takes encoded crop bytes from the view off the
 * main thread, decodes them into the static croppedBitmap, then reports RESULT_OK and finishes.
 * The caller reads that field and frees it with releaseCroppedBitmap.
 */
package com.renlazo.colorsplash;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.renlazo.colorsplash.utils.AppUtils;
import com.renlazo.colorsplash.views.CropView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class CropActivity extends Activity {

	private CropView cropView;
	private Bitmap sourceBitmap;
	private DisplayMetrics metrics;

	private RadioButton freeRatioButton;
	private RadioButton oneByOneRatioButton;

	/**
	 * Shared with the caller instead of travelling in a result Intent; it stays set after this
	 * activity finishes, until releaseCroppedBitmap recycles it.
	 */
	public static Bitmap croppedBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		final AdView adView = (AdView) findViewById(R.id.adView);
		AdListener listener = new AdListener() {

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// The ad view becomes visible only after an ad has loaded, and requestLayout makes
				// the layout make room for it.
				adView.setVisibility(View.VISIBLE);
				adView.requestLayout();
			}

		};

		adView.setAdListener(listener);

		adView.loadAd(new AdRequest.Builder().build());

		// Cancelled is the default, so leaving through cancel or the back button reports no crop;
		// only CropTask switches the result to RESULT_OK.
		setResult(RESULT_CANCELED);

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		sourceBitmap = AppUtils.decodeScaledBitmap(getIntent().getStringExtra("image"), metrics.widthPixels,
				metrics.heightPixels);

		cropView = new CropView(getApplicationContext(), sourceBitmap);
		((LinearLayout) findViewById(R.id.cropViewLayout)).addView(cropView);

		freeRatioButton = (RadioButton) findViewById(R.id.freeAspectRatioRadioButton);
		oneByOneRatioButton = (RadioButton) findViewById(R.id.oneXoneAspectRatioRadioButton);
		freeRatioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton recentButton, boolean isChecked) {
				// Each listener unchecks the other button, so one ratio stays selected; the free
				// button passes 0 and the square button passes 1.
				if (isChecked) {
					oneByOneRatioButton.setChecked(false);
					cropView.setAspectRatio(0);
				}

			}
		});

		oneByOneRatioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton recentButton, boolean isChecked) {
				if (isChecked) {
					freeRatioButton.setChecked(false);
					cropView.setAspectRatio(1);
				}

			}
		});

		// setChecked fires the listener only when the state changes, so the explicit
		// setAspectRatio(0) below still applies the free ratio if the layout already had this
		// button checked.
		freeRatioButton.setChecked(true);
		cropView.setAspectRatio(0);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sourceBitmap.recycle();
	}

	public void done(View view) {
		CropTask cropTask = new CropTask();
		cropTask.execute();
	}

	public void cancel(View view) {
		finish();
	}

	public void rotateRight(View view) {
		cropView.rotateRight();
	}

	public void rotateLeft(View view) {
		cropView.rotateLeft();
	}

	private class CropTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(CropActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			byte[] cropByte = cropView.getCropB();
			// decodeByteArray returns null when the bytes can't be decoded; croppedBitmap is then
			// null even though the result is still RESULT_OK.
			croppedBitmap = BitmapFactory.decodeByteArray(cropByte, 0, cropByte.length);
			// The CropView still shows sourceBitmap until the activity is destroyed, which recycles
			// it. onPostExecute finishes the activity.
			progressDialog.dismiss();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			setResult(RESULT_OK);
			finish();
			super.onPostExecute(result);
		}
	}

	/**
	 * Recycles and clears the shared crop; calling it again, or before any crop, does nothing.
	 */
	public static void releaseCroppedBitmap() {
		if (croppedBitmap != null) {
			croppedBitmap.recycle();
			croppedBitmap = null;
		}
	}

}
