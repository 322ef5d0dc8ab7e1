/*
 * Holds the server address, the request URL templates and the cache paths that the SDK shares,
 * along with two helpers: one reads the screen density and one saves a URL to a file.
 */
package com.daldavel.game.util;

import android.app.Activity;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * SERVER is read once, when the class loads, so later changes to the apponly.server property do
 * not reach the URLs.
 */
public class ApponlyUtil {
	// 服务器地址：系统属性 apponly.server 可指向别处（如本机的替代服务器）
	private static final String SERVER = System.getProperty("apponly.server", "http://games.example");
	// 参数：包名、版本号、语言、SDK版本
	public static String urlUpdate = SERVER + "/interface/game/update/?package=%s&vercode=%d&lang=%s&sdkver=%d";
	// 参数：包名、语言、SDK版本
	public static String urlGameList = SERVER + "/interface/game/list/?package=%s&lang=%s&sdkver=%d";
	// SDK的缓存根目录
	public static final String cacheRoot = Environment.getExternalStorageDirectory() + "/apponly/";
	// SDK的缓存目录，ApponlyManager会设为根目录加上包名
	public static String iconCacheDir = cacheRoot;

	/**
	 * Fills a fresh DisplayMetrics from the default display on every call and returns its scale
	 * factor, e.g. 1.0 at mdpi or 2.0 at xhdpi.
	 */
	public static float getDensity(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}

	/**
	 * 下载文件，失败时不留下残缺文件
	 */
	public static File download(String url, File file) throws IOException {
		// A blocking GET on a new client, so callers run it off the main thread, as UpdateService
		// does.
		HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
		// Any status other than 200 fails before the file is opened, so an error body never
		// reaches disk.
		if (response.getStatusLine().getStatusCode() != 200) {
			throw new IOException(url + ": " + response.getStatusLine());
		}
		// The mkdirs result is ignored; if the directory can't be made, the error comes from
		// FileOutputStream.
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			response.getEntity().writeTo(out);
		} catch (IOException e) {
			// The partly written file is removed before the rethrow, so a later look never finds a
			// truncated package under that name.
			file.delete();
			throw e;
		} finally {
			out.close();
		}
		return file;
	}
}
