package com.daldavel.birdsduiduipeng;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.Random;

public class Sounds {
	private static Sounds instance = null; 
	private int[] floop;
	private int buttonClick;
	private int clock;
	private int clockPlayId;
	private int timeout;
	private SoundPool sounds;
	/*******
	 * 音效管理对象，单例模式
	 */
	private Sounds(Context context){
		loadSound(context);
	}
	
	
	/**
	 * Only the first call's Context loads the sounds; later calls ignore their argument and return
	 * the same instance, until releaseSounds drops it and the next call loads them again.
	 */
	public static Sounds getInstance(Context c){
		if(instance == null){
			instance = new Sounds(c);
		}
		return instance;
	}
	/*****
	 * 加载音效
	 */
	private void loadSound(Context c){
		floop = new int[6];
		// At most 10 streams play at once, all on the music stream.
		sounds = new SoundPool(10,AudioManager.STREAM_MUSIC,0);
		floop[0] = sounds.load(c, R.raw.fly1, 1);
		floop[1] = sounds.load(c, R.raw.fly2, 1);
		floop[2] = sounds.load(c, R.raw.fly3, 1);
		floop[3] = sounds.load(c, R.raw.fly4, 1);
		floop[4] = sounds.load(c, R.raw.fly5, 1);
		floop[5] = sounds.load(c, R.raw.fly6, 1);
		buttonClick = sounds.load(c, R.raw.buttonclick, 1);
		timeout = sounds.load(c, R.raw.timeout, 1);
		clock = sounds.load(c, R.raw.clock, 1);
	}
	
	/******
	 * 释放音效
	 */
	public void releaseSounds(){
		if(sounds != null){
			sounds.release();
		}
		instance = null;
	}
	
	/*****
	 * 播放计时报警音效
	 * @param b
	 */
	public void playClock(boolean b){
		// b is the sound-enabled flag; when it is false nothing plays.
		if(b){
			// Keeps this stream ID so pauseClock can stop it. A later play overwrites it, so only
			// the most recent clock stream can be stopped.
			clockPlayId = sounds.play(clock, 1.0f, 1.0f, 1, 0, 1.0f);
		}
	}
	
	public void pauseClock(){
		sounds.stop(clockPlayId);
	}
	
	/*******
	 * 播放按钮音效
	 * @param b
	 */
	public void playButtonClick(boolean b){
		if(b){
			sounds.play(buttonClick, 1.0f, 1.0f, 1, 0, 1.0f);
		}
	}
	
	/*****
	 * 播放超时音效
	 * @param b
	 */
	public void playTimeout(boolean b){
		if(b){
			sounds.play(timeout, 1.0f, 1.0f, 1, 0, 1.0f);
		}
	}
	
	/******
	 * 播放小鸟点击音效
	 * @param b
	 */
	public void playFloop(boolean b){
		if(b){
			Random r = new Random();
			// Picks one of the six fly sounds at random.
			int index = r.nextInt(floop.length);
			sounds.play(floop[index], 1.0f, 1.0f, 1, 0, 1.0f);
		}
	}
}
