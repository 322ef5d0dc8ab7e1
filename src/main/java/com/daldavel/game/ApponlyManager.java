/*
 * Checks a remote service for a newer version of the app, fetches a list of other games and shows
 * update, game-list and rating dialogs. The constructors start background threads. The update
 * thread parses its JSON reply and posts a Message to myHandler, which builds the update dialog on
 * the thread that created the manager. The list thread parses a fresh or cached reply and replaces
 * the static gameList in one assignment, and showGameList reads that list later. Throttle times,
 * the cached list and the rating state all live in the "AppONLY SDK" preferences, and
 * callRateDialog shows its prompt only after the stored rateTimer has passed.
 */
package com.daldavel.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.daldavel.game.adapter.GameAdapter;
import com.daldavel.game.obj.Game;
import com.daldavel.game.util.ApponlyUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApponlyManager {
	/**
	 * Application context, used for preferences, package info and starting UpdateService; activity
	 * is kept for dialogs and for starting activities.
	 */
	private Context context;
	private Activity activity;
	
	/**
	 * Message code that the update thread sends and handleMessage switches on.
	 */
	private final int UPDATE_DOWN = 1;
	
	//运行更新检查线程
	private Runnable updateRunnable = new Runnable() {
		public void run() {
			SharedPreferences preferences = context.getSharedPreferences("AppONLY SDK", Context.MODE_PRIVATE);
			long now = System.currentTimeMillis();
			long last = preferences.getLong("update_time", 0);
			// 86400000 ms is 24 hours. update_time is written only in handleMessage, so a reply
			// with result 0, or a failure, leaves the check due again on the next start.
			if(now > (last + 86400000)) {
				try {
					HttpClient client = new DefaultHttpClient(); 
					String pcName = context.getPackageName();
					int curVersion = context.getPackageManager().getPackageInfo(pcName, 0).versionCode;
					// Package name, installed versionCode, device language and 2 fill the
					// placeholders of ApponlyUtil.urlUpdate in that order.
					String url = String.format(ApponlyUtil.urlUpdate, pcName, curVersion, lang, 2);
					HttpGet get = new HttpGet(url);
					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();
					if (entity != null) {  
						InputStream is = entity.getContent();
						String reStr = convertStreamToString(is);
						parseUpdateJsonString(reStr);
					} 
				} catch (Exception e) {}
			}
		}
	};
	
	//定义获取游戏列表线程
	private Runnable getGameListRunnable = new Runnable() {
		public void run() {
			SharedPreferences preferences = context.getSharedPreferences("AppONLY SDK", Context.MODE_PRIVATE);
			String reStr = preferences.getString("game_list", null);
			long now = System.currentTimeMillis();
			long last = preferences.getLong("get_list_time", 0);
			// Fetches when there is no cached body or the last good fetch is over 24 hours old; on
			// first run last is 0, so it always fetches.
			if(TextUtils.isEmpty(reStr) || now > (last + 86400000)) {
				try {
		    		String pcName = context.getPackageName();
		    		HttpClient client = new DefaultHttpClient(); 
					String url = String.format(ApponlyUtil.urlGameList, pcName, lang, 2);
					HttpGet get = new HttpGet(url);
					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();
					if (entity != null) {  
						InputStream is = entity.getContent();
						String body = convertStreamToString(is);
						// 只保存可用的列表；否则用缓存的列表
						if(parseGameListJsonString(body)) {
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("game_list", body);
							editor.putLong("get_list_time", System.currentTimeMillis());
							editor.commit();
						} else if(reStr != null) parseGameListJsonString(reStr);
					}
		    	} catch (Exception e) {
		    		// Any failure, including a null body from convertStreamToString, falls back to
		    		// the cached reply so the list still appears offline.
		    		if(reStr != null) parseGameListJsonString(reStr);
		    	}
			} else if(reStr !=null) {
				parseGameListJsonString(reStr);
			}
		}
	};
	
	/**
	 * Static and volatile, so every instance shares one list and the UI thread sees the list the
	 * worker thread assigned.
	 */
	private static volatile List<Game> gameList;
	/**
	 * Set by the constructors and read by the static showGameList; while it is still empty, the
	 * dialogs use English text.
	 */
	private static String lang = "";
	private static boolean ifGetGameList = true;
	
	public ApponlyManager(Activity activity) 
	{
		this.activity = activity;
		this.context = activity.getApplicationContext();
		ApponlyUtil.getDensity(activity);
		ApponlyUtil.iconCacheDir = ApponlyUtil.cacheRoot + context.getPackageName() + "/";
		lang = Locale.getDefault().getLanguage();
		// Both threads start at once and run independently of each other.
		updateGame();
		getGameList();
	}

	/**
	 * A false flag skips that thread; gameList may still be set, since it is static and an earlier
	 * instance could have filled it.
	 */
	public ApponlyManager(Activity activity, boolean update, boolean getGameList) 
	{
		this.activity = activity;
		this.context = activity.getApplicationContext();
		ApponlyUtil.getDensity(activity);
		ApponlyUtil.iconCacheDir = ApponlyUtil.cacheRoot + context.getPackageName() + "/";
		lang = Locale.getDefault().getLanguage();
		if(update) updateGame();
		if(getGameList) getGameList();
	}
	
	/**
	 * 运行更新检测线程
	 */
	private void updateGame() {
		new Thread(updateRunnable).start();
	}
	
	/**
	 * 运行获取游戏列表线程
	 */
	private void getGameList() {
		new Thread(getGameListRunnable).start();
	}
	
	/**
	 * Re-appends "\n" after every line, including the last. It returns null on a read or close
	 * error, and that null ends up in the callers' catch blocks.
	 */
	private String convertStreamToString(InputStream is)
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8 * 1024);
		StringBuilder sb = new StringBuilder();
		String line = null;
        try{
        	while ((line = reader.readLine()) != null)
        	{
        		sb.append(line + "\n");
        	}
        }catch (IOException e){
        	return null;
        }finally{
        	try{
        		is.close();
        	}catch (IOException e){
         		return null;
        	}
        }
        return sb.toString();
	}
	private void parseUpdateJsonString(String data)
	{
		try {
			JSONObject jObject = new JSONObject(data);
			int result = jObject.getInt("result");
			// result > 0 means an update is offered. A missing desc or download_url throws and is
			// swallowed, so no dialog is shown.
			if(result>0) {
				String desc = jObject.getString("desc");
				String downloadURL = jObject.getString("download_url");
				String AppName="";
				try{
					// An empty name is used if the package lookup fails.
					AppName = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).applicationInfo.loadLabel(this.context.getPackageManager()).toString();
				}catch (PackageManager.NameNotFoundException ex){}
				Message message = new Message();
				message.what = UPDATE_DOWN;// DOWN
				Bundle bundle = new Bundle();
				bundle.putString("desc", desc);
				bundle.putString("download_url", downloadURL);
				bundle.putString("app_name", AppName);
				message.setData(bundle);
				// The dialog is built in handleMessage, on the handler's thread, rather than on
				// this worker thread.
				myHandler.sendMessage(message);
			}
		} catch (Exception e) {}
	}
	//解析游戏列表数据
	private boolean parseGameListJsonString(String data)
	{
		try {
			JSONObject jObject = new JSONObject(data);
			int result = jObject.getInt("result");
			// Returns true only when result > 0 and a "games" array is present; any JSONException
			// gives false.
			if(result>0) {
				JSONArray games = jObject.getJSONArray("games");
				parseGamesJson(games);
				return true;
			}
		} catch (JSONException e) {
		}
		return false;
	}
	private void parseGamesJson(JSONArray games)//解析游戏列表
	{
		// 填满后再换上，界面线程不会读到填了一半的列表
		List<Game> list = new ArrayList<Game>();
		int len = games.length();
		try 
		{
			// A missing field in entry i throws and ends the loop, so only entries 0 to i-1 are
			// kept and still published.
			for(int i = 0;i < len;i++)
			{
				JSONObject gameJSON = games.getJSONObject(i);
				if(gameJSON != null)
				{
					Game game = new Game();
					game.id = gameJSON.getString("id");
					game.iconUrl = gameJSON.getString("icon_url");
					game.title = gameJSON.getString("title");
					game.gameDesc = gameJSON.getString("desc");
					game.downloadUrl = gameJSON.getString("download_url");
					list.add(game);
				}
			}
		}catch (JSONException e){}
		// A single reference assignment, so readers see the old list or the complete new one.
		gameList = list;

	}
	//自定义Handler
	Handler myHandler = new Handler() {
		// 接收消息并且去更新UI线程上的控件内容
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{		
				// Only UPDATE_DOWN is handled; any other code just reaches super.handleMessage.
				case UPDATE_DOWN:
					String desc = msg.getData().getString("desc");
					final String downloadURL = msg.getData().getString("download_url");
					final String appName = msg.getData().getString("app_name");
					// The positive button shows a toast and starts UpdateService with the app name
					// and link as extras; the negative button only closes the dialog.
					new AlertDialog.Builder(activity).setTitle("应用程序有新版本更新").setMessage("最新版本："+desc).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							Toast.makeText(ApponlyManager.this.context, "\""+appName+"\"开始下载", Toast.LENGTH_SHORT ).show();
				            Intent updateIntent = new Intent (ApponlyManager.this.context, UpdateService.class);
				            updateIntent.putExtra("apponly_title", appName);
				            updateIntent.putExtra("apponly_link", downloadURL);
				            ApponlyManager.this.context.startService(updateIntent);
				        }
				    }).setNegativeButton("以后再说", null).show();
					//更新更新检测时间点
					SharedPreferences preferences = context.getSharedPreferences("AppONLY SDK", Context.MODE_PRIVATE);
					// Recorded when the dialog appears, whatever the user picks, so the next check
					// waits 24 hours.
					SharedPreferences.Editor editor = preferences.edit();
					editor.putLong("update_time", System.currentTimeMillis());
					editor.commit();
					break;
			}
			super.handleMessage(msg);
		}
	};
	//显示游戏列表对话框
	public static void showGameList(final Activity activity,boolean ifShowExitBtn)
	{
		String dialogTit = "More Games";
		String quit = "Exit";
		String Cancel = "Cancel";
		String isQuit = "Are you sure you want to exit?";
		String fail = "Failure to get list.";
		// Chinese text replaces the English defaults only when the device language is "zh".
		if(lang.equalsIgnoreCase("zh")) {
			dialogTit = "更多游戏";
			quit = "退出";
			Cancel = "取消";
			isQuit = "您确定要退出程序吗？";
			fail = "获取列表失败";
		}
		// Without a loaded list, the method shows an exit confirmation if ifShowExitBtn is true,
		// else a failure toast.
		if(ifGetGameList&&gameList!=null)
		{
			GameAdapter adapter = new GameAdapter(activity, gameList);
			AlertDialog.Builder listBuilder = new AlertDialog.Builder(activity);
			listBuilder = listBuilder.setTitle(dialogTit).setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					 try {
						 // If no app handles the market URI, startActivity throws and the catch
						 // opens the game's web page instead.
						 Uri uri = Uri.parse("market://details?id="+gameList.get(which).id);
						 Intent it = new Intent(Intent.ACTION_VIEW, uri);
						 activity.startActivity(it);
					 } catch (Exception e) {
						 String url = "http://games.example/interface/game/detail/?id="+gameList.get(which).id+"&sdkver=2"+"&lang="+lang;
						 Intent intent = new Intent();
					 	 intent.setAction(Intent.ACTION_VIEW);
						 Uri content_url = Uri.parse(url);
					 	 intent.setData(content_url);
					 	 activity.startActivity(intent);
					 }
				}
			});
			if(ifShowExitBtn)
			{
				listBuilder.setPositiveButton(quit,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Ends the whole process, not just this activity.
								System.exit(0);
							}
						}).setNegativeButton(Cancel, null);
			}
			listBuilder.show();
		}else if(ifShowExitBtn){
			new AlertDialog.Builder(activity).setTitle(quit).setMessage(isQuit)
			.setPositiveButton(quit, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					System.exit(0);
				}
			}).setNegativeButton(Cancel, null).show();	
		}else{
			Toast.makeText(activity, fail, Toast.LENGTH_SHORT ).show();
		}
	}
	/**
	 * Values stored under "rateStatus"; 0 only means no value has been stored yet.
	 */
	public final int RATE_STATUS_DEFAULT = 0;
	public final int RATE_STATUS_RATED = 1;// 用户已经评分
	public final int RATE_STATUS_NOTRATE = 2;// 用户拒绝评分
	public final int RATE_STATUS_SHOWED = -1;// 已经显示评分提醒
	public final int RATE_STATUS_NOTSHOW = -2;// 待显示(开启不久)

	private void setRateTime(long timestamp){
		SharedPreferences preferences = context.getSharedPreferences(
				"AppONLY SDK", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("rateTimer", timestamp);
		editor.commit();
	}

	/**
	 * The first read turns the default 0 into RATE_STATUS_NOTSHOW (-2), stores it and returns it;
	 * later reads return the stored value.
	 */
	public int getRateStatus() {
		SharedPreferences preferences = context.getSharedPreferences(
				"AppONLY SDK", Context.MODE_PRIVATE);
		int rateStatus = preferences.getInt("rateStatus", RATE_STATUS_DEFAULT);
		if(rateStatus == RATE_STATUS_DEFAULT) {
			setRateStatus(RATE_STATUS_NOTSHOW);
			rateStatus = preferences.getInt("rateStatus", RATE_STATUS_DEFAULT);
		}
			
		return rateStatus;
	}
	
	private void setRateStatus(int ret) {
		SharedPreferences preferences = context.getSharedPreferences("AppONLY SDK", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("rateStatus", ret);
		editor.commit();
	}

	private long getRateTime() {
		SharedPreferences preferences = context.getSharedPreferences(
				"AppONLY SDK", Context.MODE_PRIVATE);
		long time = preferences.getLong("rateTimer", -1);
		// A missing rateTimer reads as -1. A first call at time t stores t + 300000, and later
		// calls return that same value.
		if (time < 0) {
			// 首次安装5分钟后提示
			long now = System.currentTimeMillis();
			time = now + 300000;
			setRateTime(time);
		}
		return time;
	}
	
	/**
	 * Has effect only if no rateTimer is stored yet, so call it before the first getRateTime; 600
	 * gives now + 600000 ms.
	 */
	public void setFirstRateTime(long secondsToAdd) {
		SharedPreferences preferences = context.getSharedPreferences(
				"AppONLY SDK", Context.MODE_PRIVATE);
		long time = preferences.getLong("rateTimer", -1);
		if (time < 0) {
			long now = System.currentTimeMillis();
			time = now + secondsToAdd * 1000;
			setRateTime(time);
		}		
	}

	public void openRateView() {
		try {
			// 30天后再提示
			setRateTime(System.currentTimeMillis() + 2592000000L);
			setRateStatus(RATE_STATUS_RATED);
			
				Uri uri = Uri.parse("market://details?id="
						+ activity.getPackageName());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(it);
			} catch (Exception e) {
				String url = "http://games.example/interface/game/detail/?id=" + activity.getPackageName() + "&sdkver=2&lang="
				+ lang;
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				activity.startActivity(intent);
			}
	}

	public void showRateDialog(String customMessage) {

		// 3天后再询问
		setRateTime(System.currentTimeMillis() + 259200000L);
		setRateStatus(RATE_STATUS_SHOWED);

		String dialogTit = "Rate Me";
		String dialogText = "If you enjoy this game, would you mind taking a moment to rate it? It won't take more than a minute.\nThanks for your support!";
		String strOk = "Rate It Now";
		String strCancel = "Remind Me Later";
		if (lang.equalsIgnoreCase("zh")) {
			dialogTit = "邀请评价";
			dialogText = "非常感谢您支持我们的游戏，我们邀请您在应用市场中给予评价，您的评价对我们非常重要，一个五星的评价可以鼓励我们坚持不懈的改进产品";
			strOk = "评价";
			strCancel = "稍后提示";
		}

		// A null or one-character message keeps the default text.
		if (customMessage != null && customMessage.length() > 1) {
			dialogText = customMessage;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Not cancelable, so the user must pick one of the two buttons.
		builder.setMessage(dialogText)
				.setCancelable(false)
				.setTitle(dialogTit)
				.setPositiveButton(strOk,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								openRateView();
							}
						})
				.setNegativeButton(strCancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Keeps the 3-day time set when the dialog was shown, so the
								// prompt comes back after it.
								setRateStatus(RATE_STATUS_NOTRATE);
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void callRateDialog(String customMessage) {
		long now = System.currentTimeMillis();
		// Strictly earlier than now. On a fresh install, the first call stores now + 5 minutes and
		// shows nothing.
		if (this.getRateTime()<now) {
			try {
				// Exceptions from building or showing the dialog are dropped, but the new time and
				// status are stored before the dialog is built.
				showRateDialog(customMessage);
			} catch (Exception e) {
			}
		}
	}

	public void callRateDialog() {
		// Null selects the built-in text for the device language.
		callRateDialog(null);
	}
}
