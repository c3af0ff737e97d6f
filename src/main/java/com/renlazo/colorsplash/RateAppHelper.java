/*
 * Counts launches in SharedPreferences and, from the second launch on, asks the user to rate the
 * app in the store. rateIfDue updates the counters and passes its open editor to showRateDialog.
 * The rate button then sets a flag through that editor which stops all later prompts, while the
 * remind button only closes the dialog.
 */
package com.renlazo.colorsplash;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RateAppHelper {
	/**
	 * The Java package of this class, used as the store id in the market URI.
	 */
	private static final String packageName = RateAppHelper.class.getPackage().getName();

	public static void rateIfDue(final Context context) {
		SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
		// Once the rate button has been pressed, nothing is counted or shown again.
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Show the dialog from the second launch on
		if (launch_count >= 2 && System.currentTimeMillis() >= date_firstLaunch + 0) {
			showRateDialog(context, editor);
		}
		// The count and first-launch time are committed here while the dialog is still open; the
		// rate button commits the flag later through the same editor.
		editor.commit();
	}

	public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(context);
		dialog.setTitle("Rate Color Splash");

		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(lp);

		TextView tv = new TextView(context);

		tv.setText("If you enjoy using Color Splash, please take a moment to rate it. Thanks for your support!");
		tv.setPadding(4, 0, 4, 10);
		tv.setTextColor(Color.WHITE);
		ll.addView(tv);

		Button b1 = new Button(context);
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		b1.setLayoutParams(lp);
		b1.setText("Rate Color Splash");
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				// editor may be null when the dialog is shown directly, and then the rate button
				// does not stop later prompts.
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		ll.addView(b1);

		Button b3 = new Button(context);
		b3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		b3.setText("Remind me later");
		b3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ll.addView(b3);

		dialog.setContentView(ll);
		dialog.show();
	}
}
