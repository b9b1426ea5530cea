/*
 * Copies a plugin APK from the app's assets into private storage, loads it through PluginManager
 * and starts its entry activity with book extras. It also turns the local bookshelf tables into a
 * JSON string and keeps a static parameter map. initSDK stores the loaded package name in
 * PACKAGENAME, which SDKinited, getPluginVersionCode and startSDK read, so those calls depend on
 * an earlier successful initSDK in the same process. A number kept in shared preferences decides
 * whether the bundled asset is copied again or a pending .update file replaces the installed APK.
 */
package com.fenneLin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenneLin.config.BooksDatabase;
import com.fenneLin.config.CursorWrapper;
import com.fenneLin.dynamicload.internal.DLIntent;
import com.fenneLin.dynamicload.internal.PluginInfo;
import com.fenneLin.dynamicload.internal.PluginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginUtil {
	/**
	 * Static map shared by setParam, setParams, getParam and clearParams for the life of the
	 * process.
	 */
	public static HashMap iParams = new HashMap();
	/**
	 * While the stored debug_version is lower than this (0 when absent), the asset is copied again
	 * and this value is then saved.
	 */
	private static final int DEBUG_VERSION = 14;
	/**
	 * Set only by a successful initSDK and null until then.
	 */
	private static String PACKAGENAME = null;
	/**
	 * Returns false on any exception, which can leave the target partly written. Both streams
	 * are closed on every path.
	 */
	private static boolean InputStream2File(InputStream input, String target) {
		FileOutputStream out = null;
		try {
			byte[] Buffer = new byte[8196];
			out = new FileOutputStream(target);
			while (true) {
				int bytesRead = input.read(Buffer);
				if (bytesRead == -1)
					break;
				out.write(Buffer, 0, bytesRead);
			}
			// Closed here so the data is flushed before success is reported; the finally block
			// closes it again.
			out.close();
			return true;
		} catch (Exception e) {
		} finally {
			try {
				if (out != null)
					out.close();
				input.close();
			} catch (Exception e) {
			}
		}
		return false;
	}
	
	public static boolean SDKinited(Context context) {
		// True only when initSDK has set the package name and PluginManager still has info for it.
		return !(PACKAGENAME == null || PluginManager.getInstance(context).getPluginInfo(PACKAGENAME)==null);
	}
	
	public static void clearParams() {
		iParams.clear();
	}
	
	public static String getBookshelfBooks(Context context) {
		try {
			List<Map<String, Object>> ret = new ArrayList<Map<String, Object>>();
			getBookshelfData(context,ret);
			JSONArray arr = new JSONArray();
			for (Map<String, Object> doc : ret) {
				JSONObject obj = new JSONObject();
				obj.put("bid", doc.get("bookid"));
				obj.put("bookstore", doc.get("onlinetype"));
				// status is 1 when the stored file_type is 4 and 0 otherwise; the cast unboxes the
				// Integer put by getBookshelfData.
				obj.put("status", ((int)doc.get("file_type_raw") == 4 ? 1 : 0));
				obj.put("charpterCount", doc.get("charptercount"));
				obj.put("readPercentRaw", doc.get("read_percentage_raw"));
				obj.put("coverPath", doc.get("cover_path"));
				obj.put("haveNew", doc.get("havenew"));
				obj.put("last_read", doc.get("last_read"));
				obj.put("chapter_name", doc.get("chapter_name"));
				obj.put("book_name", doc.get("file_name"));
				arr.put(obj);
			}
			return arr.toString();
		} catch(Exception e) {
			// Any exception while building the array yields the empty JSON array "[]" instead of a
			// partial result.
			e.printStackTrace();
			return "[]";
		}
	}
	
	private static void getBookshelfData(Context context,
			List<Map<String, Object>> result) {
		result.clear();
		CursorWrapper cursor = null;
		try {
			// The left join keeps books with no bookmark, whose chapter_name is then null, and
			// returns one row per matching bookmark. Rows with a higher top come first, then the
			// most recently read.
			cursor = BooksDatabase.getInstance(context).query("SELECT A.*, B.chapter_name FROM Books AS A LEFT JOIN BookMarks AS B ON A.id=B.book_id ORDER BY A.top DESC, A.last_read DESC", null);
			while (cursor.moveToNext()) {
				Map<String, Object> item = new HashMap<String, Object>();
				long id = cursor.optLong(cursor.getColumnIndex("id"), -1);
				item.put("uniqueid", id);
				boolean hasSyn = cursor.optInt(cursor.getColumnIndex("hasSyn"), 0) != 0;
				item.put("hasSyn", hasSyn);
				int file_type = cursor.optInt(cursor.getColumnIndex("file_type"), 100);
				item.put("file_type_raw", file_type);
				String book_name = cursor.optString(
						cursor.getColumnIndex("book_name"), "");
				item.put("file_name", book_name);
				String last_read_time_str = cursor.optString(
						cursor.getColumnIndex("last_read"), "");
				item.put("last_read", last_read_time_str);
				item.put("check_type", 0);
				int chapter_count = cursor.optInt(
						cursor.getColumnIndex("chapter_count"), 0);
				item.put("charptercount", chapter_count);
				int current_chapter = cursor.optInt(
						cursor.getColumnIndex("current_chapter"), 0);
				item.put("current_chapter", current_chapter);
				double read_percentage = cursor.optDouble(
						cursor.getColumnIndex("read_percentage"), 0);
				item.put("read_percentage_raw", read_percentage);
				// Rounds half up to two places, e.g. 7.5 becomes "7.50%".
				BigDecimal b = new BigDecimal(read_percentage).setScale(2,
						BigDecimal.ROUND_HALF_UP);
				item.put("read_percentage", b.toString() + "%");
				String cover_path = cursor.optString(
						cursor.getColumnIndex("cover_path"), "");
				item.put("cover_path", cover_path);
				String bid = cursor.optString(cursor.getColumnIndex("bid"), "-1");
				// A bid that is not numeric throws NumberFormatException. The catch below ends the
				// loop, so result keeps only the rows added before it.
				item.put("bookid", Long.parseLong(bid));
				int onlinetype = cursor.optInt(cursor.getColumnIndex("onlinetype"),
						1);
				item.put("onlinetype", onlinetype);
				boolean havenew = cursor.optInt(cursor.getColumnIndex("havenew"), 0) != 0;
				item.put("havenew", havenew);

				String author = cursor
						.optString(cursor.getColumnIndex("author"), "");
				item.put("author", author);
				String category = cursor.optString(
						cursor.getColumnIndex("category"), "");
				item.put("category", category);
				String status = cursor
						.optString(cursor.getColumnIndex("status"), "");
				item.put("status", status);

				String wordcount = cursor.optString(
						cursor.getColumnIndex("wordcount"), "");
				item.put("wordcount", wordcount);

				String intro = cursor.optString(cursor.getColumnIndex("intro"),
						null);
				// The intro key is added only when a value is present, so readers of the map must
				// not expect it.
				if (intro != null)
					item.put("intro", intro);
				String encrypt_key = cursor.optString(
						cursor.getColumnIndex("encrypt_key"), "");
				item.put("encrypt_key", encrypt_key);
				String chapter_name = cursor.optString(
						cursor.getColumnIndex("chapter_name"), "");
				item.put("chapter_name", chapter_name);
				result.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closed on every path, including after an exception partway through the rows.
			if (cursor != null)
				cursor.close();
		}
	}
	public static Object getParam(String key) {
		return iParams.get(key);
	}
	
	public static int getPluginVersionCode(Context context) {
		PluginInfo info = PluginManager.getInstance(context).getPluginInfo(PACKAGENAME);
		// Gives -1 when PluginManager returns no info for PACKAGENAME.
		return info != null ? info.packageInfo.versionCode : -1;
	}
	
	/**
	 * Returns true only when loadPlugin yields info. Any exception shows a toast and returns
	 * false.
	 */
	public static boolean initSDK(Context context) {
		try {
			String DIR = context.getFilesDir().getAbsolutePath();
			String apkName = DIR + "/fennelin.apk";
			String apkTmpName = DIR + "/fennelin.apk.update";
			boolean mainUpdate = false;
			SharedPreferences pref = context.getSharedPreferences("ibook_plugin_config",
					Context.MODE_PRIVATE);
			// The bundled asset is copied over the APK, and any pending .update file is deleted so
			// a later call does not swap it in over the fresh copy.
			if (pref.getInt("debug_version", 0) < DEBUG_VERSION) {
				InputStream apkRes = context.getAssets().open("fennelin.res");
				if (InputStream2File(apkRes, apkName) == false) {
					Toast.makeText(context, "\u9605\u8bfb\u6a21\u5757\u521d\u59cb\u5316\u5931\u8d25", Toast.LENGTH_SHORT).show();
					return false;
				}
				File f = new File(apkTmpName);
				f.delete();
				// The version is saved only after a successful copy, so a failed copy is retried
				// on the next call.
				pref.edit().putInt("debug_version", DEBUG_VERSION).commit();
				mainUpdate = true;
			} else {
				File f = new File(apkName);
				File fTmp = new File(apkTmpName);
				if (fTmp.exists())// 需要升级了
				{
					// A pending .update file replaces the installed APK, and mainUpdate makes
					// loadPlugin receive true whenever the file changed in this call.
					f.delete();
					fTmp.renameTo(f);
					mainUpdate = true;
				}
			}
			PluginInfo mainInfo = PluginManager.getInstance(context).loadPlugin(
					apkName, mainUpdate);
			if (mainInfo != null) {
				PACKAGENAME = mainInfo.packageName;
				return true;
			}
		} catch (Exception e) {
			Toast.makeText(context, "\u9605\u8bfb\u6a21\u5757\u521d\u59cb\u5316\u5931\u8d25", Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	/**
	 * Prepares the APK file the same way as initSDK but never loads the plugin, shows no toast and
	 * does not track whether the file changed.
	 */
	private static boolean initSDKWithoutLoadApk(Context context) {
		try {
			String DIR = context.getFilesDir().getAbsolutePath();
			String apkName = DIR + "/fennelin.apk";
			String apkTmpName = DIR + "/fennelin.apk.update";
			SharedPreferences pref = context.getSharedPreferences("ibook_plugin_config",
					Context.MODE_PRIVATE);
			if (pref.getInt("debug_version", 0) < DEBUG_VERSION) {
				InputStream apkRes = context.getAssets().open("fennelin.res");
				if (InputStream2File(apkRes, apkName) == false) {
					return false;
				}
				File f = new File(apkTmpName);
				f.delete();
				pref.edit().putInt("debug_version", DEBUG_VERSION).commit();
			} else {
				File f = new File(apkName);
				File fTmp = new File(apkTmpName);
				if (fTmp.exists())// 需要升级了
				{
					f.delete();
					fTmp.renameTo(f);
				}
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * Passes true, so the bitmap repeats in both directions over display-sized bounds, with no
	 * edge strips until SetEdgeBitmap is called.
	 */
	public static Drawable makeClientBgRepeat(Context context,Bitmap bmp){
		return new NineTileBitmapDrawable(context.getResources(), bmp, true);
	}
	
	public static void setParam(String key, Object value) {
		iParams.put(key, value);
	}
	
	public static void setParams(HashMap map) {
		iParams.putAll(map);
	}
	
	/**
	 * Calls initSDK every time, so the asset check, any file swap and the plugin load run again on
	 * each launch.
	 */
	public static void startSDK(Context context, long bookId, int bookstore) {
		if (initSDK(context)) {
			PluginInfo info = PluginManager.getInstance(context).getPluginInfo(PACKAGENAME);
			if(info != null) {
				String ClsName = info.getDefaultActivity();
				if(TextUtils.isEmpty(ClsName)) {			//插件未存储初始入口Activity时使用默认入口
					ClsName = "com.fenneLin.activityComm.TextReader";
				}
				// The book id goes out as a long extra named bid and the store as an int extra
				// named bookstore.
				DLIntent intent = new DLIntent(PACKAGENAME, ClsName);
				intent.putExtra("bid", bookId);
				intent.putExtra("bookstore", bookstore);
				PluginManager.getInstance(context).startPlugin(context, intent);
			}
		}
	}
	
}
