/*
 * Runs one timed round: a GameView is drawn under an overlay with a progress bar, a pause panel, a
 * time-out panel and a bottom ad layout. The progress runnable reposts itself every 50 ms and
 * counts index down from 1200. On the way it adds bonus time when GameView.tempScore reaches 100,
 * and at zero it shows the time-out panel with the score and the stored high score. Pausing
 * removes the pending runnable and closing the panel posts it again, so the countdown stops while
 * the panel is open. Scores live in static GameView fields, and sound on or off is the shared
 * StartActivity.isMusic flag.
 */
package com.daldavel.birdsduiduipeng;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.admogo.AdMogoLayout;
import com.admogo.AdMogoListener;
import com.daldavel.game.ApponlyManager;

public class GameActivity extends Activity  implements AdMogoListener {
	/**
	 * Name of the preferences file that holds the highscore and score keys.
	 */
	public static final String MYPREFS = "threesame";
	private GameView gameView;
	
	private Animation timeoutAnimShow;
	//新行后加时道具出现动画
	private Animation timeAddAnimation;
	//加时动画提示
	private Animation timeAddNoticeAnimation;
	private Animation pauseAnimShow;
	
	private RelativeLayout pauseShow;
	private RelativeLayout pauseControl;
	private RelativeLayout timeoutView;
	
	private RelativeLayout timeaddView;	
	protected ProgressBar gameTime;
	private Button pauseBtn;
	private Button soundControl;
	private Button returnGame;
	private Button restartGame;
	private Button quitGame;
	private Button returnBtn;
	private Button retryBtn;
	private Button shareBtn;
	private Button timeBtn;
	private TextView getScore;
	private TextView highScore;
	/**
	 * Set once the warning clock has started, so later ticks do not restart it; cleared when added
	 * time leaves the last five seconds, or on pause with sound on.
	 */
	private boolean isClock = false;
	private boolean isTimeout = false;
	private boolean isPause = false;
	/**
	 * Limits the time button to one 10-second bonus per activity instance.
	 */
	private boolean isTimeBtnUsed = false;
	private int highScoreNum;
	private Context _context;
	
	private MediaPlayer musicBg;
	
	
	private ApponlyManager apponlyManager;
	private AdMogoLayout adMogoLayoutCode;
	
	
	//游戏时间为60秒（每50毫秒走一格），设置进度条最大为1200
	private int index = 1200;
	//设置handler
	Handler handle = new Handler();
	//进度条
	Runnable progress =new Runnable()
	{
		// Each tick uses up one 50 ms step, so 1200 ticks make 60 seconds and index 100 marks the
		// last five seconds.
		public void run()
		{
			index--;
			//如果时间没到时
			if(index > 0)
			{
				//设置进度条进度
				gameTime.setProgress(index);
				//得分累计达到100时加时5秒
				if(GameView.tempScore >= 100)
				{
					// tempScore is reset before the bonus is added, so each 100 points earns 5
					// seconds once.
					GameView.tempScore = 0;
					// addTime(5) adds 5000 / 50 = 100 ticks, capped at 1200.
					addTime(5);
				}
				//当时间结束前5秒，播放钟表声音
				if(index <= 100 && !isClock && StartActivity.isMusic)
				{
					//锁调用一次
					Sounds.getInstance(_context).playClock(!isClock && StartActivity.isMusic);
					// Marking the clock as started keeps later ticks from replaying it; if the
					// time button is still shown, it is animated as a hint.
					isClock = true;
					if(timeBtn.getVisibility() == View.VISIBLE)
					{
						timeBtn.startAnimation(timeAddNoticeAnimation);
					}
				}
				// The runnable is only reposted while time remains, so the loop ends by itself at
				// zero.
				handle.postDelayed(this, 50);
			}
			else 
			{
				//初始化连续检测数
				GameView.setContinuous(0);
				//重置保存的分数
				savePreferences();
				//播放Time Out声音
				if(StartActivity.isMusic && !isTimeout)
				{
					// isTimeout makes the time-out sound play once per round.
					Sounds.getInstance(_context).playTimeout(StartActivity.isMusic && !isTimeout);
					isTimeout = true;
				}
				setAdViewVisible(View.VISIBLE);
				//暂停开关为显示
				pauseShow.setVisibility(View.VISIBLE);
				//锁屏rePlay
				pauseShow.setOnTouchListener(new View.OnTouchListener() {
					
					// Returning true consumes every touch on the overlay, so the game underneath
					// can no longer be played.
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
				//显示返回首页按钮
				returnBtn.setVisibility(View.VISIBLE);
				//显示TIME OUT版面
				timeoutView.setVisibility(View.VISIBLE);
				//获取总分
				getScore.setText(GameView.gameScore + "");
				//最高得分
				highScore.setText(getHighScore() + "");
				// The listener on this animation opens the rating prompt when the animation ends.
				timeoutView.startAnimation(timeoutAnimShow);
				
				//初始化本次得分
				GameView.tempScore = 0;
				
				//关掉分游戏中止
				handle.removeCallbacks(progress);
			}
		}
	};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the screen in this order: sounds and rating helper, looping music, the progress
		// overlay, the pause and time-out overlay, listeners, animations and the ad layout. The
		// countdown first runs three seconds after creation.
		super.onCreate(savedInstanceState);
		//设置屏幕常亮（待机时）
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Display d = getWindowManager().getDefaultDisplay();
		_context = this;
		//加载声音
		Sounds.getInstance(_context);
		
		//启动 ApponlyManager
		apponlyManager = new ApponlyManager(this,false,false);
		//首次评价时间设为10
		apponlyManager.setFirstRateTime(10);
		
		
		//背景音乐设置
		musicBg = MediaPlayer.create(this, R.raw.bgmusic);
		musicBg.setLooping(true);
		
		if(StartActivity.isMusic)
		{
			musicBg.start();
		}
		
		//设置进度条和层
		LayoutInflater inflate = getLayoutInflater();
		View layoutid=inflate.inflate(R.layout.progress, null);
		gameTime = (ProgressBar) layoutid.findViewById(R.id.loading);
		pauseBtn = (Button)layoutid.findViewById(R.id.pausebtn);
		timeBtn = (Button)layoutid.findViewById(R.id.timebtn);
		timeaddView = (RelativeLayout) layoutid.findViewById(R.id.timeaddview);
		
		/*
		 * If there is rate support of the game 
		 * will display The Add time button
		 */
		if(apponlyManager.RATE_STATUS_RATED == apponlyManager.getRateStatus())
			timeBtn.setVisibility(View.VISIBLE);
		
		//进度条：初始化
		gameTime.setMax(index);
		// Max and progress are both 1200, so the bar starts full and shrinks as index falls.
		gameTime.setProgress(index);
		//游戏计分为0
		GameView.gameScore = 0;
		
		View layoutid_PS = inflate.inflate(R.layout.gameoprate, null);
		pauseShow = (RelativeLayout) layoutid_PS.findViewById(R.id.pausev);
		pauseControl = (RelativeLayout) layoutid_PS.findViewById(R.id.pausedcontrol);
		soundControl = (Button) layoutid_PS.findViewById(R.id.soundcontrol);
		//设置音效的开启
		if(StartActivity.isMusic)
		{
			soundControl.setBackgroundResource(R.drawable.set_sound);
		}
		else
		{
			soundControl.setBackgroundResource(R.drawable.set_prs_sound);
		}
		returnGame = (Button) layoutid_PS.findViewById(R.id.returngame);
		restartGame = (Button) layoutid_PS.findViewById(R.id.restartgame);
		quitGame = (Button) layoutid_PS.findViewById(R.id.quitgame);
		timeoutView = (RelativeLayout) layoutid_PS.findViewById(R.id.timeoutview);
		returnBtn = (Button) layoutid_PS.findViewById(R.id.returnbtn);
		retryBtn = (Button) layoutid_PS.findViewById(R.id.retrybtn);
		shareBtn = (Button) layoutid_PS.findViewById(R.id.sharebtn);
		getScore = (TextView) layoutid_PS.findViewById(R.id.getscore);
		highScore = (TextView) layoutid_PS.findViewById(R.id.highscore);
		
		// GameView is set as content first, so the layouts added later with addContentView are
		// drawn above it.
		gameView = new GameView(this, d.getWidth(), d.getHeight());
		
		setContentView(gameView);
		ViewGroup.LayoutParams rl= new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		addContentView(layoutid,rl);
		
		pauseBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Sounds.getInstance(_context).playButtonClick(StartActivity.isMusic);
				gamePause();
			}
		});
		
		timeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//使用一次
				if(!isTimeBtnUsed)
				{
					// The flag and the hidden button keep this to a single 10-second bonus.
					isTimeBtnUsed = true;
					addTime(10);
					timeBtn.clearAnimation();
					timeBtn.setVisibility(View.INVISIBLE);
				}
			}
		});
		
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				returnActivity();
			}
		});
		
		retryBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rePlay();
			}
		});
		
		shareBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				apponlyManager.openRateView();
			}
		});
		
		soundControl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSound();
			}
		});
		
		returnGame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//点击音效
				Sounds.getInstance(_context).playButtonClick(StartActivity.isMusic);
				gamePauseClose();
			}
		});
		
		restartGame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rePlay();
			}
		});
		
		quitGame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				returnActivity();
			}
		});
		ViewGroup.LayoutParams rl2 = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// Added after the progress layer, so the pause panel covers the pause button when shown.
		addContentView(pauseShow,rl2);
		
		timeoutAnimShow = AnimationUtils.loadAnimation(this, R.anim.timeout);
		pauseAnimShow = AnimationUtils.loadAnimation(this, R.anim.pauseshow);
		timeAddAnimation = AnimationUtils.loadAnimation(this, R.anim.timeadd);
		// Fill-after keeps the time-add view in its final animated state.
		timeAddAnimation.setFillAfter(true);
		timeAddNoticeAnimation = AnimationUtils.loadAnimation(this, R.anim.timeadd_notice);
		timeoutAnimShow.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				  
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				try {
		            // Waits 200 ms on the UI thread before asking for a rating.
		            Thread.sleep(200);
		        } catch (Exception e) {
		            
		        }
				apponlyManager.callRateDialog("如果您喜欢这款游戏，请在应用市场中给予评价，五星的评价会带给我们极大的鼓舞，同时您还将获得[加时道具]一枚！");

			}
		});
		
		adMogoLayoutCode = new AdMogoLayout(this, "YOUR_ADMOGO_APP_ID");
		adMogoLayoutCode.setAdMogoListener(this);
		FrameLayout.LayoutParams params= new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.bottomMargin=0;
		params.gravity = Gravity.BOTTOM;
		// The ad layout is added last and aligned to the bottom, above every other layer.
		addContentView(adMogoLayoutCode,params);
		//开启游戏进度计时
		handle.postDelayed(progress, 3000);
	}
	
	/**
	 * Sets the AD view visibility
	 * @param visibility View.VISIBLE , View.GONE , View.INVISIBLE
	 */
	private void setAdViewVisible(int visibility)
	{
		adMogoLayoutCode.setVisibility(visibility);
	}
	
	/**
	 * 重新开始游戏
	 */
	private void rePlay()
	{
		//点击音效
		Sounds.getInstance(_context).playButtonClick(StartActivity.isMusic);
		// Stops the music and the pending tick before starting a fresh instance of this activity,
		// which begins again with index at 1200, cleared flags and the bonus button unused.
		releaseSound();
		//初始化游戏分数
		GameView.tempScore = 0;
		isPause = false;
		
		Intent intent = new Intent(GameActivity.this, GameActivity.class);
		startActivity(intent);
		GameActivity.this.finish();
	}
	
	/**
	 * 返回游戏首页面
	 */
	private void returnActivity()
	{
		//点击音效
		Sounds.getInstance(_context).playButtonClick(StartActivity.isMusic);
		
		isPause = false;
		//初始化游戏分数
		GameView.tempScore = 0;
		releaseSound();
		// Finishing after releaseSound leaves no tick posted to run against the closed screen.
		GameActivity.this.finish();
	}
	
	/**
	 * 返回打开关闭声音按纽
	 */
	private void setSound()
	{
		// Only flips the shared flag and the button image; later sound calls, gamePause,
		// gamePauseClose and onResume read the flag.
		if(StartActivity.isMusic)
		{
			StartActivity.isMusic = false;
			soundControl.setBackgroundResource(R.drawable.set_prs_sound);
		}
		else 
		{
			soundControl.setBackgroundResource(R.drawable.set_sound);
			StartActivity.isMusic = true;
		}
	}
	
	/**
	 * 获取最高分
	 * @return int 类型最高分
	 */
	private int getHighScore()
	{
		// Reads the stored best and, if this round's GameView.gameScore beats it, saves and
		// returns the new score. For example, a stored 80 and a score of 95 save and show 95; a
		// score of 80 leaves the stored 80.
		SharedPreferences saving = getSharedPreferences(MYPREFS, Activity.MODE_PRIVATE);
		highScoreNum = saving.getInt("highscore", 0);
		
		if(highScoreNum < GameView.gameScore)
		{
			SharedPreferences.Editor editor = saving.edit();
			editor.putInt("highscore", GameView.gameScore);
			editor.commit();
			return GameView.gameScore;
		}
		else return highScoreNum;
	}
	
	/**
	 * 增加时间，用事增加道具使用
	 * @param time 增加的时间以秒为单位
	 */
	private void addTime(int time)
	{
		timeaddView.setVisibility(View.VISIBLE);
		timeaddView.startAnimation(timeAddAnimation);
		// Seconds become 50 ms ticks: 10 s gives 10000 / 50 = 200 ticks, and with index at 1100
		// the result 1300 is capped to 1200.
		index += (time * 1000) / 50;
		//不超过总进度
		if(index > 1200)
		{
			index = 1200;
		}
		//如果时间在钟表结束时间范围以外
		if(index > 100)
		{
			// Above index 100 the player is out of the last five seconds, so the clock stops and
			// may start again later.
			Sounds.getInstance(_context).pauseClock();
			isClock = false;
		}
	}
	
	/**
	 * 游戏暂停拉出面板
	 */
	private void gamePause()
	{
		// The visibility check turns repeated calls from the back key, ad clicks or onPause into
		// no-ops once the panel is shown, including after time out.
		if(pauseShow.getVisibility() != View.VISIBLE)
		{
			isPause = true;
			//显示广告
			setAdViewVisible(View.VISIBLE);
			//关闭背景音乐
			if(StartActivity.isMusic && musicBg.isPlaying())
			{
				musicBg.pause();
			}
			
			if(StartActivity.isMusic)
			{
				// Clearing the flag lets the warning clock start again once the countdown resumes
				// inside the last five seconds.
				isClock = false;
			}
			
			//关闭游戏进度条
			handle.removeCallbacks(progress);
			//暂停开关为显示
			pauseShow.setVisibility(View.VISIBLE);
			pauseControl.setVisibility(View.VISIBLE);
			pauseControl.startAnimation(pauseAnimShow);
			//暂停点击区域锁屏
			pauseShow.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		}
	}
	
	/**
	 * 游戏暂停关闭面板
	 */
	private void gamePauseClose()
	{
		// Ticking resumes at once with post, not the 3-second delay used at start.
		if(pauseShow.getVisibility() == View.VISIBLE)
		{
			isPause = false;
			//隐藏广告
			setAdViewVisible(View.INVISIBLE);
			//打开背景音乐
			if(StartActivity.isMusic && !musicBg.isPlaying())
			{
				musicBg.start();
			}
			// GONE removes the panel from layout, so touches reach the game again.
			pauseShow.setVisibility(View.GONE);
			pauseControl.setVisibility(View.GONE);
			//开启游戏进度计时
			handle.post(progress);
		}
	}
	
	/**
	 * 游戏暂停
	 */
	@Override
	protected void onPause() {
		// Pausing when the activity leaves the foreground stops the tick loop and the music until
		// the player resumes. After time out the panel is already shown, so gamePause leaves the
		// music to this.
		gamePause();
		if(musicBg.isPlaying())
		{
			musicBg.pause();
		}
		super.onPause();
	}
	
	/**
	 * 手机游戏维持
	 */
	@Override
	protected void onResume() {
		// gameView.run is skipped while the pause panel is open; otherwise the music that onPause
		// stopped after time out plays again.
		if(!isPause)
		{
			gameView.run();
			if(StartActivity.isMusic)
			{
				musicBg.start();
			}
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// The player is released here and must not be used after onDestroy.
		musicBg.release();
		super.onDestroy();
	}

	/**
	 * Writes 0 to the stored score key; the tick loop calls this when time runs out.
	 */
	protected void savePreferences()
    {
		SharedPreferences saving = getSharedPreferences(MYPREFS, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = saving.edit();
		editor.putInt("score", 0);
		editor.commit();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Only the first press of the back key is handled, and it toggles the pause panel; while
	    // the time-out panel shows, the key is ignored.
	    if (keyCode == KeyEvent.KEYCODE_BACK
	            && event.getRepeatCount() == 0) {
	    	if(timeoutView.getVisibility() != View.VISIBLE)
	    	{
	    		//点击音效
	    		Sounds.getInstance(_context).playButtonClick(StartActivity.isMusic);
	    		if(isPause)
	    		{
	    			gamePauseClose();
	    		}
	    		else
	    		{
	    			gamePause();
	    		}
	    	}
	    }
	    return false;
	}
	
	private void releaseSound()
	{
		// Stops the music and removes any pending tick, so no countdown runs after the player
		// restarts or leaves.
		musicBg.stop();
		handle.removeCallbacks(progress);
	}

	@Override
	public void onClickAd() {
		// Opening an ad pauses the round so time does not run out meanwhile.
		gamePause();
	}

	@Override
	public void onCloseMogoDialog() {
		
	}

	@Override
	public void onFailedReceiveAd() {
		
	}

	@Override
	public void onRealClickAd() {
		// A real ad click pauses the round the same way.
		gamePause();
	}

	@Override
	public void onReceiveAd() {
		
	}

	@Override
	public void onRequestAd() {
		
	}

	@Override
	public void onCloseAd() {
		
	}
	
	
}
