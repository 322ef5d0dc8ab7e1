/*
 * Shows a fading logo splash on first launch, then replaces the content view with the main menu,
 * whose buttons open the game screen, swap between two settings panels, flip the shared sound
 * flag, and show help or a recommendation list. Both static flags last for the life of the
 * process: isShowLogo is cleared once the menu appears, so a later onCreate goes straight to the
 * menu, and isMusic is passed to every click sound played here. All timing runs through one
 * Handler: onCreate posts hideLogo after 2000 ms, which fades the logo out over 1000 ms and then
 * posts showMenu. Sounds are loaded on first use in onCreate and released only when exit is
 * confirmed.
 */
package com.daldavel.birdsduiduipeng;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.admogo.AdMogoManager;
import com.daldavel.game.ApponlyManager;

public class StartActivity extends Activity {
	private Context context;
	private ImageView logo;
	private AlphaAnimation  logo_show;
	private AlphaAnimation logo_hide;
	Handler handle = new Handler();
	/**
	 * Button
	 */
	private Button start,setShow, setSound, share,help;
	private ImageView gameTitle;
	private Animation titleAnimShow;
	private LinearLayout setViewHide;
	private RelativeLayout setViewShow;
	public static boolean isMusic = true;
	public static boolean isShowLogo = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context = this;
		Sounds.getInstance(context);
		new ApponlyManager(this);

			// The logo fades in over 1000 ms, and hideLogo starts at 2000 ms, so it stays fully
			// visible for about 1000 ms before fading out.
			if (isShowLogo) {
				logo = (ImageView) findViewById(R.id.logo);
				logo_show = new AlphaAnimation(0, 1);
				logo_show.setDuration(1000);
				logo.startAnimation(logo_show);

				logo_hide = new AlphaAnimation(1, 0);
				logo_hide.setDuration(1000);
				handle.postDelayed(hideLogo, 2000);
			} else {
				handle.post(showMenu);
			}

	}
	/**
	 * Posting showMenu 1000 ms later matches the fade-out duration, so the menu replaces the logo
	 * just as the fade ends.
	 */
	Runnable hideLogo = new Runnable() {
		@Override
		public void run() {
			logo.startAnimation(logo_hide);
			handle.postDelayed(showMenu, 1000);
		}

	};
	Runnable showMenu = new Runnable() {

		@Override
		public void run() {
			// Replacing the content view throws away the logo layout, so every view reference
			// below must be looked up again in the menu layout; clearing isShowLogo makes any
			// later onCreate skip the splash.
			setContentView(R.layout.main);
			isShowLogo = false;
			start = (Button) findViewById(R.id.start);
			setShow = (Button) findViewById(R.id.setshow);
			share = (Button) findViewById(R.id.share);
			help = (Button) findViewById(R.id.help);
			setSound = (Button) findViewById(R.id.setsound);
			// The drawable names the state a press would switch to: with sound on, the button
			// shows soundoff.
			if (isMusic) {
				setSound.setBackgroundResource(R.drawable.soundoff);
			} else {
				setSound.setBackgroundResource(R.drawable.soundopen);
			}

			// Animation
			gameTitle = (ImageView) findViewById(R.id.gametitle);
			titleAnimShow = AnimationUtils.loadAnimation(context,
					R.anim.titleshow);
			setViewHide = (LinearLayout) findViewById(R.id.setviewhide);
			setViewShow = (RelativeLayout) findViewById(R.id.setviewshow);
			gameTitle.startAnimation(titleAnimShow);
			/*******
			 * 事件监听
			 */
			start.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Sounds.getInstance(context).playButtonClick(isMusic);
					Intent intent = new Intent(StartActivity.this,
							GameActivity.class);
					startActivity(intent);
				}
			});

			setShow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Sounds.getInstance(context).playButtonClick(isMusic);
					// Toggling both panels together keeps exactly one of them visible.
					if (setViewHide.getVisibility() == View.VISIBLE) {
						setViewHide.setVisibility(View.GONE);
						setViewShow.setVisibility(View.VISIBLE);
					} else {
						setViewHide.setVisibility(View.VISIBLE);
						setViewShow.setVisibility(View.GONE);
					}
				}
			});

			setSound.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unlike the other buttons, this one plays no click sound. The new value
					// applies from the next click, because each playButtonClick call reads isMusic
					// at that moment.
					if (isMusic) {
						setSound.setBackgroundResource(R.drawable.soundopen);
						isMusic = false;
					} else {
						setSound.setBackgroundResource(R.drawable.soundoff);
						isMusic = true;
					}
				}
			});

			share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Sounds.getInstance(context).playButtonClick(isMusic);
					 showGameList();
				}
			});

			help.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showAlertDialog(
							"帮助",
							"通过点击小鸟互相换位，连成3个以上的小鸟即可消除得分\n\n游戏限时60秒，每增长100分奖励5秒钟\n\n欢迎访问：http://birds.example\n\n游戏作者：示例作者\n\nEmail：author@mail.example",
							"确定");
				}
			});

		}

	};
	/**
	 * 显示游戏推荐列表
	 */
	private void showGameList() {
		ApponlyManager.showGameList(this, false);
	}
	public void showAlertDialog(String title, String msg, String btnText) {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		mBuilder.setTitle(title);
		mBuilder.setMessage(msg);
		mBuilder.setPositiveButton(btnText, null);
		mBuilder.show();
	}
	/**
	 * Releasing the pool also clears the singleton, so any later getInstance would load the sounds
	 * again. System.exit then ends the process, which resets both static flags to true on the next
	 * launch.
	 */
	private void exitGame(){
		Sounds.getInstance(context).releaseSounds();
		this.finish();
		System.exit(0);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Checking for a repeat count of zero limits the dialog to the first key-down, so holding
		// Back does not open several exit dialogs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			AdMogoManager.clear();
			new AlertDialog.Builder(this)
					.setTitle("退出")
					.setMessage("您确定要退出小鸟对对碰吗？")
							.setPositiveButton(
									"退出",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int whichButton) {
											exitGame();
										}
									})
					.setNegativeButton("取消", null).show();
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
}
