/*
 * Stand-in for the AdMogo ad SDK's banner (the ad service can't be had here): a plain
 * banner-sized bar with a word on it, no network. A click tells the listener onClickAd.
 */
package com.admogo;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdMogoLayout extends TextView {
	private AdMogoListener listener;

	public AdMogoLayout(Activity activity, String appId) {
		super(activity);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0));
		setHeight((int) (40 * getResources().getDisplayMetrics().density));
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClickAd();
				}
			}
		});
	}

	public void setAdMogoListener(AdMogoListener listener) {
		this.listener = listener;
	}
}
