/*
 * Turns a list of games into list rows, each an icon beside a one-line title and a one-line
 * description. The constructor computes density-scaled pixel sizes and a shared default icon once.
 * getView builds a fresh row on each call and starts an ASyncViewTask for its icon. That task
 * reads the icon URL from the ImageView tag and downloads it into ApponlyUtil.iconCacheDir only
 * when no cached file exists; on the UI thread it then sets the image over the default background.
 */
package com.daldavel.game.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavel.game.obj.Game;
import com.daldavel.game.util.ApponlyUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class GameAdapter extends BaseAdapter {

	private Context context;
	private List<Game> gameList;
	private double density;
	private int px6;
	private int px8;
	private int px48;
	private Drawable defaultIcon;

	public GameAdapter(Context context, List<Game> gameList) {
		this.context = context;
		this.gameList = gameList;
		// The context is cast to Activity, so passing a context that is not an Activity throws
		// ClassCastException here.
		density = ApponlyUtil.getDensity((Activity) context);
		// Casting truncates, so at density 1.5 these give 9, 12 and 72 pixels.
		px6 = (int) (6 * density);
		px8 = (int) (8 * density);
		px48 = (int) (48 * density);
		final InputStream defaultIconStream = getClass()
				.getResourceAsStream("/com/daldavel/game/assets/default_icon.png");
		// This single Drawable becomes the background of every row's icon.
		defaultIcon = new BitmapDrawable(defaultIconStream);
		try {
			defaultIconStream.close();
		} catch (IOException e) {
		}
	}

	@Override
	public int getCount() {
		return gameList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the Game at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not used, so every call creates a new row and starts a new icon task.
		LinearLayout linear = new LinearLayout(context);
		linear.setOrientation(LinearLayout.HORIZONTAL);
		linear.setPadding(px6, px6, px6, px6);

		ImageView icon = new ImageView(context);
		ViewGroup.LayoutParams iconParams = new ViewGroup.LayoutParams(px48, px48);
		icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// the icon URL is carried in the tag so the async task can load it
		icon.setTag(gameList.get(position).iconUrl);
		icon.setBackgroundDrawable(defaultIcon);
		new ASyncViewTask().execute(icon);

		LinearLayout textLin = new LinearLayout(context);
		textLin.setOrientation(LinearLayout.VERTICAL);
		textLin.setGravity(Gravity.CENTER_VERTICAL);

		TextView title = new TextView(context);
		title.setText(gameList.get(position).title);
		title.setTextSize(18);
		title.setMaxLines(1);
		title.setTextColor(Color.BLACK);
		title.setPadding(px6, 0, 0, 0);

		TextView desc = new TextView(context);
		desc.setText(gameList.get(position).gameDesc);
		desc.setTextSize(15);
		desc.setMaxLines(1);
		desc.setTextColor(Color.BLACK);
		desc.setPadding(px8, 0, 0, 0);

		textLin.addView(title);
		textLin.addView(desc);
		linear.addView(icon, iconParams);
		linear.addView(textLin);
		return linear;
	}

	/**
	 * 取得 ImageView 的 tag 所指的图标（缓存目录里没有时才下载），然后显示在该 ImageView 上
	 */
	class ASyncViewTask extends AsyncTask<ImageView, Void, Drawable> {
		private ImageView icon;

		@Override
		protected Drawable doInBackground(ImageView... icons) {
			icon = icons[0];
			String url = (String) icon.getTag();
			// The cache file name depends only on the URL's hashCode, so a repeated URL reuses the
			// file that was already downloaded.
			File file = new File(ApponlyUtil.iconCacheDir, "icon_" + url.hashCode());
			try {
				if (!file.exists()) {
					ApponlyUtil.download(url, file);
				}
			} catch (IOException e) {
				// When the download fails, the icon keeps the default background.
				return null;
			}
			return Drawable.createFromPath(file.getPath());
		}

		@Override
		protected void onPostExecute(Drawable drawable) {
			if (drawable != null) {
				icon.setImageDrawable(drawable);
			}
		}
	}
}
