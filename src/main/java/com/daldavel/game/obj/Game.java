/*
 * Plain data holder for one listed game's text, links and optional icon.
 */
package com.daldavel.game.obj;

import android.graphics.drawable.Drawable;

public class Game {
	public String id;
	public String title;
	public String gameDesc;
	public String iconUrl;
	public String downloadUrl;
	public Drawable iconDrawable;
}
