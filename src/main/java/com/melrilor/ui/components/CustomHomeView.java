/*
 * Builds a home screen view holding an expandable list of site groups and an ad slot. init
 * inflates the layout into this view and starts an AdLoadRunnable on a new thread. resetLayout
 * binds the widgets and listeners. resetLists builds the group names, icons, per-group site names
 * and URLs, the grid adapters and the ad map, then sends messages 0 and 2 to uiHandler.
 * setupMapAdapter attaches the group adapter and sets ready, and showAd renders the ad whose id
 * equals selectedAdIndex; the lists, adapters and adItems are plain fields shared by these methods
 * and the helper classes that receive this view.
 */
package com.melrilor.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrilor.R;
import com.melrilor.model.items.HistoryItem;
import com.melrilor.preferences.PreferenceHelper;
import com.melrilor.providers.HistoryProviderWrapper;
import com.melrilor.ui.activities.MainActivity;
import com.melrilor.utils.AppUtils;
import com.melrilor.utils.CodecUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomHomeView extends RelativeLayout {

	public static final String TAG = CustomHomeView.class.getSimpleName();

	// AD
	Map<Integer, AdItem> adItems = null;
	AdRefreshTask adRefreshTask = new AdRefreshTask(this);

	// widgets
	ExpandableListView mapListView;
	ImageView adImageView;
	TextView adTextView;

	// lists
	List<String> siteGroupNames;
	List<List<String>> siteNameLists;
	List<List<String>> siteUrlLists;
	List<HistoryItem> historyItems;
	List<Integer> iconIds;
	/**
	 * There is one adapter per site group, in the same order as siteGroupNames and siteNameLists.
	 */
	BaseAdapter[] siteAdapters;

	// colors
	int groupTitleColor;
	int groupTitleColor2;
	int groupTitleColor3;

	// other fields
	public int smallPadding = AppUtils.dip2px(6f);
	public int itemHeight = AppUtils.dip2px(36);

	/**
	 * This is the id of the ad that showAd displays. 5 is the id of the last default ad when the
	 * app group is present, and resetLists changes it to 4 when that group is hidden.
	 */
	int selectedAdIndex = 5;

	View.OnClickListener adClickListener = null;

	LayoutInflater inflater = null;
	Context context;

	// this view state.
	public boolean ready = false;

	public CustomHomeView(Context context) {
		super(context);
		init(context);
	}

	public CustomHomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomHomeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// custom initialize
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////

	Handler uiHandler = new HomeHandler(this);

	private void init(Context context) {
		this.context = context;

		inflater = LayoutInflater.from(context);
		// attachToRoot is true, so the layout's children become children of this view and
		// findViewById on this view reaches them.
		inflater.inflate(R.layout.custom_home_view, this, true);

		// Every constructor goes through init, so each new instance starts its own AdLoadRunnable
		// thread, which is given this view.
		new Thread( new AdLoadRunnable(this)).start();
	}

	void setupMapAdapter() {
		// Any exception is printed and swallowed; if one is thrown before the flag line, ready
		// stays false.
		try {
			if (mapListView != null) {
				mapListView.setAdapter(new MapExpandableAdapter(this));
				// Group 0 opens by default, and fixListViewHeight is called after expandGroup,
				// once that group's children are part of the list.
				mapListView.expandGroup(0);
				AppUtils.fixListViewHeight(mapListView);
			}
			ready = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The ad is looked up with selectedAdIndex as the map key, so with the five default ads it
	 * shows id 5, the image ad. Both views get the same click listener before the type decides
	 * which of them are visible.
	 */
	void showAd() {
		if (adItems != null) {
			AdItem adItem = adItems.get(selectedAdIndex);
			if (adItem != null) {
				adTextView.setOnClickListener(adClickListener);
				adImageView.setOnClickListener(adClickListener);
				// type: 0 text only, 1 image only, 2 text and image
				switch (adItem.type) {
					case 0:
						adTextView.setText(adItem.title);
						adTextView.setTextColor(adItem.color);
						// Sizes of 6 or less, including the default tsize of 0, keep the text size
						// from the layout.
						if (adItem.textSize > 6) {
							adTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, adItem.textSize);
						}
						adTextView.setVisibility(View.VISIBLE);
						adImageView.setVisibility(View.GONE);
						break;
					// Image-only ads stretch to fill the parent, using FIT_XY.
					case 1:
						adTextView.setVisibility(View.GONE);
						adImageView.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
						adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
						adImageView.setImageDrawable(adItem.drawable);
						adImageView.setVisibility(View.VISIBLE);
						break;
					case 2:
						adTextView.setText(adItem.title);
						adTextView.setTextColor(adItem.color);
						if (adItem.textSize > 6) {
							adTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, adItem.textSize);
						}
						// When text is also shown, the image wraps its content with MATRIX
						// scaling, so it keeps its own size instead of being fitted.
						adImageView.setScaleType(ImageView.ScaleType.MATRIX);
						adImageView.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						adImageView.setImageDrawable(adItem.drawable);
						adTextView.setVisibility(View.VISIBLE);
						adImageView.setVisibility(View.VISIBLE);
						break;
					// An unknown type leaves visibility as it was, although the click listeners
					// above were already set.
					default:
						break;
				}
			}
		}
	}

	/**
	 * This must run before resetLists, which writes tags on adTextView and adImageView when the
	 * app group is hidden. All three group title colors come from the same color resource.
	 */
	void resetLayout() {
		adTextView = (TextView) findViewById(R.id.home_atext);
		adImageView = (ImageView) findViewById(R.id.home_aimg);
		groupTitleColor = getResources().getColor(R.color.exp_title_color);
		groupTitleColor2 = getResources().getColor(R.color.exp_title_color);
		groupTitleColor3 = getResources().getColor(R.color.exp_title_color);
		mapListView = (ExpandableListView) findViewById(R.id.map_expListView);
		// Both ad views are tagged with the current selectedAdIndex; resetLists retags them if it
		// changes the index.
		adTextView.setTag(Integer.valueOf(selectedAdIndex));
		adImageView.setTag(Integer.valueOf(selectedAdIndex));
		// The listener is created once and reused if resetLayout runs again.
		if (adClickListener == null) {
			adClickListener = new AdClickListener(this);
		}
		mapListView.setOnGroupExpandListener(new GroupExpandListener(this));
		mapListView.setOnGroupCollapseListener(new GroupCollapseListener(this));
	}

	void resetLists() {
		// "noapp" == 1 hides the app/game group
		boolean noApp = false;
		JSONObject config = AppUtils.getConfigJson(context);
		if (config != null) {
			try {
				// A missing noapp key throws, and the exception is printed, leaving noApp false so
				// the app group is kept.
				noApp = config.getInt("noapp") == 1;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		siteGroupNames = new ArrayList<>();
		siteGroupNames.add("\u624b\u673a\u9177\u7ad9");
		// Hiding the app group drops one group and moves the default image ad from id 5 to 4, so
		// selectedAdIndex and both tags follow it.
		if (!noApp) {
			siteGroupNames.add("\u5e94\u7528\uff0e\u6e38\u620f");
		} else {
			selectedAdIndex = 4;
			adTextView.setTag(Integer.valueOf(selectedAdIndex));
			adImageView.setTag(Integer.valueOf(selectedAdIndex));
		}
		siteGroupNames.add("\u5c0f\u8bf4\uff0e\u5f71\u97f3");
		siteGroupNames.add("\u751f\u6d3b\uff0e\u8d2d\u7269");
		siteGroupNames.add("\u6700\u5e38\u8bbf\u95ee");

		// Icons are added in the same order as the group names, so index i of iconIds belongs to
		// group i. There are 5 entries normally and 4 with noApp.
		iconIds = new ArrayList<>();
		iconIds.add(Integer.valueOf(R.drawable.icon1));
		if (!noApp) {
			iconIds.add(Integer.valueOf(R.drawable.icon2));
		}
		iconIds.add(Integer.valueOf(R.drawable.icon3));
		iconIds.add(Integer.valueOf(R.drawable.icon4));
		iconIds.add(Integer.valueOf(R.drawable.icon5));

		siteNameLists = new ArrayList<>();
		siteUrlLists = new ArrayList<>();

		List<String> siteNames = new ArrayList<>();
		siteNames.add("\u65b0 \u6d6a");
		siteNames.add("\u767e \u5ea6");
		siteNames.add("\u641c \u72d0");
		siteNames.add("\u817e \u8baf");
		siteNames.add("\u7f51 \u6613");
		siteNames.add("\u51e4 \u51f0");
		siteNames.add("\uff13 \uff27");
		siteNames.add("\u5929 \u732b");
		siteNames.add("\u4eac \u4e1c");
		siteNames.add("\u73af \u7403");
		siteNames.add("\u94c1 \u8840");
		siteNames.add("\u6c7d\u8f66\u4e4b\u5bb6");
		siteNames.add("\u4e1c\u65b9\u8d22\u7ecf");
		siteNames.add("\u864e \u6251");
		siteNames.add("\u70b9 \u8bc4");
		siteNames.add("apk8");
		List<String> siteUrls = new ArrayList<>();
		siteUrls.add("http://sina.cn");
		siteUrls.add("http://m.baidu.com/?from=YOUR_BAIDU_FROM_ID");
		siteUrls.add("http://m.sohu.com");
		siteUrls.add("http://3g.qq.com");
		siteUrls.add("http://3g.163.com");
		siteUrls.add("http://i.ifeng.com");
		siteUrls.add("http://xuan.3g.cn");
		siteUrls.add("http://m.tmall.com");
		siteUrls.add("http://m.360buy.com");
		siteUrls.add("http://wap.huanqiu.com");
		siteUrls.add("http://wap.tiexue.net");
		siteUrls.add("http://m.autohome.com.cn");
		siteUrls.add("http://wap.eastmoney.com");
		siteUrls.add("http://m.hupu.com");
		siteUrls.add("http://m.dianping.com");
		siteUrls.add("http://m.apk8.com");
		// Names and URLs are parallel lists: the name at index i opens the URL at index i, so both
		// must keep the same length, 16 here.
		siteNameLists.add(siteNames);
		siteUrlLists.add(siteUrls);

		// The app group is added under the same condition as its group name and icon, which keeps
		// siteNameLists aligned with siteGroupNames.
		if (!noApp) {
			List<String> appNames = new ArrayList<>();
			appNames.add("\u5b89 \u667a");
			appNames.add("N \u591a");
			appNames.add("\u673a \u950b");
			appNames.add("\u5b89 \u5353");
			appNames.add("\u8c4c\u8c46\u5939");
			appNames.add("7724");
			appNames.add("3G\u6e38\u620f");
			appNames.add("\u4f18 \u4ebf");
			appNames.add("\u767e \u5ea6");
			appNames.add("\u5e94\u7528\u5b9d");
			List<String> appUrls = new ArrayList<>();
			appUrls.add("http://m.anzhi.com/static_module/module_25_145.html");
			appUrls.add("http://m.nduoa.com/");
			appUrls.add("http://3g.gfan.com");
			appUrls.add("http://m.apk.hiapk.com");
			appUrls.add("http://m.wandoujia.com/top?type=2");
			appUrls.add("http://www.7724.com/wy/flag/772412/");
			appUrls.add("http://game.3g.cn");
			appUrls.add("http://wap.eoemarket.com");
			appUrls.add("http://m.baidu.com/app");
			appUrls.add("http://a.myapp.com/");
			siteNameLists.add(appNames);
			siteUrlLists.add(appUrls);
		}

		List<String> mediaNames = new ArrayList<>();
		mediaNames.add("\u4e66 \u65d7");
		mediaNames.add("\u6f47 \u6e58");
		mediaNames.add("\u8d77 \u70b9");
		mediaNames.add("\u65b0 \u6d6a");
		mediaNames.add("\u5c0f\u8bf4\u7f51");
		mediaNames.add("\u4f18 \u9177");
		mediaNames.add("\u571f \u8c46");
		mediaNames.add("\u641c \u72d0");
		mediaNames.add("\u7231\u5947\u827a");
		mediaNames.add("\u7535\u5f71\u7f51");
		List<String> mediaUrls = new ArrayList<>();
		mediaUrls.add("http://shuqi.com");
		mediaUrls.add("http://g.xxsy.net");
		mediaUrls.add("http://qidian.cn");
		mediaUrls.add("http://book.sina.cn");
		mediaUrls.add("http://3g.readnovel.com");
		mediaUrls.add("http://m.youku.com");
		mediaUrls.add("http://m.tudou.com");
		mediaUrls.add("http://m.tv.sohu.com");
		mediaUrls.add("http://m.iqiyi.com");
		mediaUrls.add("http://m1905.cn");
		siteNameLists.add(mediaNames);
		siteUrlLists.add(mediaUrls);

		List<String> lifeNames = new ArrayList<>();
		lifeNames.add("\u8d76 \u96c6");
		lifeNames.add("\u641c \u623f");
		lifeNames.add("\u53bb\u54ea\u513f");
		lifeNames.add("\u6dd8 \u5b9d");
		lifeNames.add("\u597d\u5927\u592b");
		lifeNames.add("\u7f8e\u98df\u5929\u4e0b");
		lifeNames.add("\u4e9a\u9a6c\u900a");
		lifeNames.add("\u7f8e \u56e2");
		lifeNames.add("\u8fd4\u5229\u7f51");
		lifeNames.add("\uff15\uff18");
		lifeNames.add("\u8f66\u5e02");
		List<String> lifeUrls = new ArrayList<>();
		lifeUrls.add("http://wap.ganji.com");
		lifeUrls.add("http://wap.soufun.com");
		lifeUrls.add("http://touch.qunar.com");
		lifeUrls.add("http://ai.m.taobao.com?pid=YOUR_TAOBAO_PID");
		lifeUrls.add("http://wap.haodf.com");
		lifeUrls.add("http://home.meishichina.com/wap.php");
		lifeUrls.add("http://z.cn");
		lifeUrls.add("http://i.meituan.com");
		lifeUrls.add("http://wap.51fanli.com");
		lifeUrls.add("http://m.58.com");
		lifeUrls.add("http://a.cheshi.com/?nav_site=fmk_00");
		siteNameLists.add(lifeNames);
		siteUrlLists.add(lifeUrls);

		// most visited history
		List<String> historyNames = new ArrayList<>();
		List<String> historyUrls = new ArrayList<>();
		historyItems = HistoryProviderWrapper.getMostVisitedHistory(context.getContentResolver());
		// Entries with a null title are skipped for both lists, which keeps names and URLs
		// aligned. Titles are cut to at most four characters, so "ABCDEF" gives "ABCD" and "AB"
		// stays "AB".
		for (HistoryItem item : historyItems) {
			String title = item.getTitle();
			if (title != null) {
				historyNames.add(title.substring(0, title.length() >= 4 ? 4 : title.length()));
				historyUrls.add(item.getUrl());
			}
		}
		// The most visited group is added even when history returns no items, since the last group
		// name is always present.
		siteNameLists.add(historyNames);
		siteUrlLists.add(historyUrls);

		// The array is sized from the group names while the loop runs over siteNameLists. Both
		// hold 5 entries, or 4 with noApp, because each optional group is added to both under the
		// same condition.
		siteAdapters = new BaseAdapter[siteGroupNames.size()];
		for (int index = 0; index < siteNameLists.size(); index++) {
			siteAdapters[index] = new SiteGridAdapter(this, context, siteNameLists.get(index));
		}
		// This message is sent once every adapter exists and before the ads are parsed.
		uiHandler.sendEmptyMessage(0);

		// AD
		String adValue = PreferenceHelper.getInstance().preferences.getString("PREFERENCES_COMM_ADVALUE", null);
		String adJson;
		if (TextUtils.isEmpty(adValue)) {
			// default ads
			StringBuilder builder = new StringBuilder("[")
					.append(!noApp
					? "{\"id\":1,\"tp\":0,\"title\":\"\u5bcc\u8c6a\u70b8\u91d1\u82b1\",\"url\":\"http://agame.vendor.example/html/appinfo-appinfo-341.html?s_from=2\",\"img\":\"\",\"color\":\"#ff9f9f9f\",\"tsize\":0},"
					: "").append("{\"id\":").append(noApp ? "1" : "2")
					.append(",\"tp\":0,\"title\":\"\u7f8e\u5973\u79c0\",\"url\":\"http://www.kktv1.com/m/hls.php?c=YOUR_CHANNEL_ID\",\"img\":\"\",\"color\":\"#ff9f9f9f\",\"tsize\":0},{\"id\":")
					.append(noApp ? "2" : "3")
					.append(",\"tp\":0,\"title\":\"\u95ee\u533b\u751f\",\"url\":\"http://m.soujibing.com/?from=sample\",\"img\":\"\",\"color\":\"#ff9f9f9f\",\"tsize\":0},{\"id\":")
					.append(noApp ? "3" : "4")
					.append(",\"tp\":0,\"title\":\"\u4fa3\u9014\",\"url\":\"http://www.loverstoo.com\",\"img\":\"\",\"color\":\"#ff9f9f9f\",\"tsize\":0},{\"id\":")
					.append(noApp ? "4" : "5")
					.append(",\"tp\":1,\"title\":\"\u6ce8\u518c\u9001\u7ecf\u9a8c\",\"url\":\"http://m.vendor.example/mreg/reg.html");
			AppUtils.loadChannel();
			adJson = builder.append("\",\"img\":\"hd.png\",\"color\":\"#ff9f9f9f\",\"tsize\":0}]").toString();
		} else {
			adJson = CodecUtils.decode(adValue);
		}
		String tag = TAG;
		String adLog = "adstr:" + adJson;
		if (adJson != null) {
			adItems = new HashMap<>();
			try {
				JSONArray array = new JSONArray(adJson);
				if (array.length() > 0) {
					// Each entry needs color, id, title, url, tsize and tp. A missing key, or a
					// color that Color.parseColor rejects, throws, and the catch below keeps only
					// the ads already put in the map.
					for (int index = 0; index < array.length(); index++) {
						JSONObject jsonObject = array.getJSONObject(index);
						String colorStr = jsonObject.getString("color");
						// An empty color falls back to the same default color the built-in ads
						// use.
						String color = TextUtils.isEmpty(colorStr) ? "#ff9f9f9f" : colorStr;
						AdItem adItem = new AdItem(this, jsonObject.getInt("id"), jsonObject.getString("title"),
								jsonObject.getString("url"), Color.parseColor(color), jsonObject.getInt("tsize"),
								jsonObject.getInt("tp"));
						if (!jsonObject.isNull("img")) {
							String img = jsonObject.getString("img");
							if (!TextUtils.isEmpty(img)) {
								// Any img ending in hd.png uses the bundled drawable instead of
								// loading a bitmap.
								if (img.endsWith("hd.png")) {
									adItem.drawable = getResources().getDrawable(R.drawable.hd);
								} else {
									Bitmap bitmap = AppUtils.loadBitmap(img);
									// A null bitmap leaves adItem.drawable as the constructor set
									// it.
									if (bitmap != null) {
										// scale the picture to the screen width
										int width = bitmap.getWidth();
										// The bitmap is scaled so its width equals the shorter
										// screen side minus 16 dp. For example, a 720 px side, 32
										// px for 16 dp and a 344 px bitmap give 688 / 344 = 2.0,
										// applied to both axes to keep the aspect ratio.
										float scale = (float) (Math.min(MainActivity.screenWidth, MainActivity.screenHeight)
												- AppUtils.dip2px(16.0F)) / width;
										Bitmap scaled = AppUtils.scaleBitmap(bitmap, scale, scale);
										adItem.drawable = new BitmapDrawable(getResources(), scaled);
									}
								}
							}
						}
						// A later entry with the same id replaces an earlier one.
						adItems.put(adItem.id, adItem);
					}
				}
			} catch (OutOfMemoryError e) {
				// Running out of memory stops parsing. Ads parsed so far stay in the map, and a
				// garbage collection is requested.
				e.printStackTrace();
				System.gc();
			} catch (JSONException | IllegalArgumentException e) {
				// Malformed JSON or a bad color keeps only the entries parsed before the error.
				e.printStackTrace();
			}
		}
		// This message is sent whether or not parsing succeeded. It is also sent when adJson is
		// null, in which case adItems keeps its previous value.
		uiHandler.sendEmptyMessage(2);
	}

}
