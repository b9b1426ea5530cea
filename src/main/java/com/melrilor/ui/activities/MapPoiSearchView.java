/*
 * A RelativeLayout that shows a map, searches for points of interest near the current location,
 * and offers keyword suggestions plus tabbed category panels. A search starts in searchKeyword,
 * which needs poiSearch and myLocationData to be set. Results come back asynchronously through
 * onGetPoiResult, which draws them as a marker overlay, and suggestions come back through
 * onGetSuggestionResult into suggestionAdapter. onTabClick and updateTabState keep the tab bar,
 * panels, label colors and underlines in step. The static helpers take the view as an argument and
 * change its flags or data, and releaseResources tears the map and search objects down.
 */
package com.melrilor.ui.activities;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.melrilor.R;
import com.melrilor.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc：地图：POI查询
 * <br/>
 */
public class MapPoiSearchView extends RelativeLayout implements OnGetPoiSearchResultListener, OnGetSuggestionResultListener {
	static final String TAG = MapPoiSearchView.class.getSimpleName();

	Context context;

	MapView mapView = null;
	BaiduMap baiduMap = null;

	//定位组件
	LocationClient locationClient = null;
	public MyLocationListener locationListener = new MyLocationListener(this);
	MyLocationData myLocationData = null; //当前位置信息

	//POI查找成员变量
	PoiSearch poiSearch = null;
	SuggestionSearch suggestionSearch = null;

	String lastQuery = null; //最后一次查询的关键字
	AutoCompleteTextView searchInput = null;
	ArrayAdapter<String> suggestionAdapter = null;

	/**
	 * Starts at 0, the first page of results, so searchKeyword asks for page 0 until something
	 * assigns a different value.
	 */
	private int pageNum;

	private TextView titleView = null;
	private View placeholderView = null;

	Button searchButton = null; //查询按钮
	/**
	 * Cleared by clearSearchPending; the suggestion and first-load flags below are cleared by
	 * their own static helpers in the same way.
	 */
	boolean searchPending = false; //标识当前是否处于Poi搜索查询状态

	boolean initialLoad = true; //首次加载地图标志
	boolean suggestPending = false; //标识当前是否处于获取建议的状态

	View tabBar;

	View tabPanel0;
	View tabPanel1;
	View tabPanel2;

	/**
	 * Holds one adapter per category, each over that category's sub-category names; it is filled
	 * in initCategoryData.
	 */
	CategoryGridAdapter[] categoryPanels; //提供数据的适配器

	//Tab标签控件集合
	TextView tabLabel0;
	TextView tabLabel1;
	TextView tabLabel2;

	//Tab标签对应的下划线
	View tabUnderline0;
	View tabUnderline1;
	View tabUnderline2;

	int selectedColor, unselectedColor; //tab标签选中与否对应的字体颜色

	//查询分类图标
	List<Integer> categoryIcons;
	//查询分类名称
	List<String> categoryNames;

	//子分类（名称）
	List<List<String>> subCategoryNames;

	//快捷查询图标
	List<Integer> quickSearchIcons;
	//快捷查询名称
	List<String> quickSearchNames;

	ExpandableListView expandableList;

	GridView gridView;
	MapGestureListener gestureListener = new MapGestureListener(this, (byte) 0);

	//Tab按钮图标
	ImageView indicatorImage0;
	ImageView indicatorImage1;
	ImageView indicatorImage2;

	int padding = DensityUtils.dip(6f);

	/**
	 * Passed as the radius of every nearby search in searchKeyword, so a larger value widens each
	 * search around the current location.
	 */
	int searchRadius = 3000; //查询半径
	int selectedTabIndex; //选中哪个tab


	int lastTabIndex = -1; //最后一次选中的标签；
	View.OnClickListener tabClickListener = null;

	TextView.OnEditorActionListener editorActionListener = new SearchEditorListener(this);

	//查询任务实例
	Runnable searchRunnable = new SearchTask(this);

	/**
	 * Resets the search-in-progress flag on the given view; the return value is always false
	 * whatever the flag held before.
	 */
	static boolean clearSearchPending(MapPoiSearchView view) {
		view.searchPending = false;
		return false;
	}

	//延迟执行查询任务
	static void scheduleSearch(MapPoiSearchView view) {
		// Removing the pending task before posting makes this a debounce: several calls within 800
		// ms leave only one queued run, 800 ms after the last call.
		view.getHandler().removeCallbacks(view.searchRunnable);
		view.getHandler().postDelayed(view.searchRunnable, 800L);
	}

	static boolean clearSuggestPending(MapPoiSearchView view) {
		view.suggestPending = false;
		return false;
	}

	static boolean clearInitialLoad(MapPoiSearchView view) {
		view.initialLoad = false;
		return false;
	}

	/**
	 * 初始化快捷查询、查询分类及子分类的数据
	 */
	static void initCategoryData(MapPoiSearchView view) {
		// The nine quick-search names are added in the same order as the nine quick-search icons
		// below, so keep both lists the same length and order when editing either one.
		view.quickSearchNames = new ArrayList<>();
		view.quickSearchNames.add("\u505c\u8f66\u573a");
		view.quickSearchNames.add("\u52a0\u6cb9\u7ad9");
		view.quickSearchNames.add("\u5730\u94c1\u7ad9");
		view.quickSearchNames.add("\u9910\u9986");
		view.quickSearchNames.add("\u5395\u6240");
		view.quickSearchNames.add("\u94f6\u884c");
		view.quickSearchNames.add("\u533b\u9662");
		view.quickSearchNames.add("\u5feb\u6377\u9152\u5e97");
		view.quickSearchNames.add("\u6d3e\u51fa\u6240");

		view.quickSearchIcons = new ArrayList<>();
		view.quickSearchIcons.add(Integer.valueOf(R.drawable.map_00));
		view.quickSearchIcons.add(Integer.valueOf(R.drawable.map_01));
		view.quickSearchIcons.add(Integer.valueOf(R.drawable.map_02));
		view.quickSearchIcons.add(Integer.valueOf(R.drawable.map_03));
		view.quickSearchIcons.add(Integer.valueOf(R.drawable.map_12));
		view.quickSearchIcons.add(Integer.valueOf(R.drawable.map_05));
		view.quickSearchIcons.add(Integer.valueOf(R.drawable.map_06));
		view.quickSearchIcons.add(Integer.valueOf(R.drawable.map_07));
		view.quickSearchIcons.add(Integer.valueOf(R.drawable.map_13));

		// Six category names, matched in order by the six category icons that follow.
		view.categoryNames = new ArrayList<>();
		view.categoryNames.add("\u4ea4\u901a");
		view.categoryNames.add("\u7f8e\u98df");
		view.categoryNames.add("\u5a31\u4e50\u4f11\u95f2");
		view.categoryNames.add("\u751f\u6d3b\u4fbf\u5229");
		view.categoryNames.add("\u8fd0\u52a8\u5065\u8eab");
		view.categoryNames.add("\u9152\u5e97");

		view.categoryIcons = new ArrayList<>();
		view.categoryIcons.add(Integer.valueOf(R.drawable.map_02));
		view.categoryIcons.add(Integer.valueOf(R.drawable.map_08));
		view.categoryIcons.add(Integer.valueOf(R.drawable.map_09));
		view.categoryIcons.add(Integer.valueOf(R.drawable.map_10));
		view.categoryIcons.add(Integer.valueOf(R.drawable.map_11));
		view.categoryIcons.add(Integer.valueOf(R.drawable.map_07));

		// One sub-list per category, added in category order, which gives six lists in all.
		view.subCategoryNames = new ArrayList<>();

		List<String> trafficList = new ArrayList<>();
		trafficList.add("\u505c\u8f66\u573a");
		trafficList.add("\u52a0\u6cb9\u7ad9");
		trafficList.add("\u5730\u94c1\u7ad9");
		trafficList.add("4S\u5e97");
		trafficList.add("\u516c\u4ea4\u8f66\u7ad9");
		trafficList.add("\u6d17\u8f66\u5e97");
		view.subCategoryNames.add(trafficList);

		List<String> foodList = new ArrayList<>();
		foodList.add("\u706b\u9505");
		foodList.add("\u81ea\u52a9\u9910");
		foodList.add("\u9ea6\u5f53\u52b3");
		foodList.add("\u80af\u5fb7\u57fa");
		foodList.add("\u5fc5\u80dc\u5ba2");
		foodList.add("\u5ddd\u83dc");
		foodList.add("\u7ca4\u83dc");
		foodList.add("\u6e58\u83dc");
		foodList.add("\u4e1c\u5317\u83dc");
		foodList.add("\u5c0f\u5403");
		view.subCategoryNames.add(foodList);

		List<String> leisureList = new ArrayList<>();
		leisureList.add("\u7535\u5f71\u9662");
		leisureList.add("KTV");
		leisureList.add("\u9152\u5427");
		leisureList.add("\u8336\u9986");
		leisureList.add("\u5496\u5561\u5385");
		leisureList.add("\u516c\u56ed");
		leisureList.add("\u8db3\u7597");
		leisureList.add("\u7406\u53d1\u5e97");
		leisureList.add("\u7f8e\u5bb9\u5e97");
		view.subCategoryNames.add(leisureList);

		List<String> lifeList = new ArrayList<>();
		lifeList.add("\u5546\u573a");
		lifeList.add("\u6570\u7801\u5e7f\u573a");
		lifeList.add("\u8d85\u5e02");
		lifeList.add("\u4fbf\u5229\u5e97");
		lifeList.add("\u82b1\u5e97");
		lifeList.add("\u836f\u5e97");
		lifeList.add("\u773c\u955c\u5e97");
		lifeList.add("\u94f6\u884c");
		lifeList.add("ATM");
		lifeList.add("\u533b\u9662");
		view.subCategoryNames.add(lifeList);

		List<String> sportsList = new ArrayList<>();
		sportsList.add("\u6e38\u6cf3\u9986");
		sportsList.add("\u7fbd\u6bdb\u7403\u9986");
		sportsList.add("\u5065\u8eab\u4e2d\u5fc3");
		sportsList.add("\u745c\u4f3d");
		sportsList.add("\u821e\u8e48");
		sportsList.add("\u7bee\u7403\u573a");
		sportsList.add("\u7f51\u7403\u573a");
		sportsList.add("\u8db3\u7403\u573a");
		sportsList.add("\u9ad8\u5c14\u592b\u573a");
		sportsList.add("\u4fdd\u9f84\u7403\u9986");
		sportsList.add("\u684c\u7403\u9986");
		sportsList.add("\u4e52\u4e53\u7403\u9986");
		view.subCategoryNames.add(sportsList);

		List<String> hotelList = new ArrayList<>();
		hotelList.add("\u5feb\u6377\u9152\u5e97");
		hotelList.add("\u9752\u5e74\u65c5\u793e");
		hotelList.add("\u9152\u5e97\u516c\u5bd3");
		hotelList.add("\u5982\u5bb6");
		hotelList.add("\u6c49\u5ead");
		hotelList.add("\u9526\u6c5f\u4e4b\u661f");
		hotelList.add("7\u5929");
		hotelList.add("\u683c\u6797\u8c6a\u6cf0");
		hotelList.add("\u901f8");
		hotelList.add("\u5c1a\u5ba2\u4f18");
		view.subCategoryNames.add(hotelList);

		// The array is sized from categoryNames but filled by looping over subCategoryNames, so
		// both lists must stay the same length (six each now). More sub-lists than categories
		// would overflow the array, and fewer would leave null slots.
		view.categoryPanels = new CategoryGridAdapter[view.categoryNames.size()];
		for (int i = 0; i < view.subCategoryNames.size(); i++) {
			view.categoryPanels[i] = new CategoryGridAdapter(view, view.context, view.subCategoryNames.get(i), null);
		}
	}

	/**
	 * Passing false for every tab hides the tab bar and all three panels at once.
	 */
	static void hideAllTabs(MapPoiSearchView view) {
		view.updateTabState(false, false, false);
	}

	/**
	 * MapPoiSearch类的构造函数
	 *
	 * @param context
	 */
	public MapPoiSearchView(Context context) {
		this(context, null);
	}

	public MapPoiSearchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}


	public MapPoiSearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;

		// Inflating with attachToRoot set to true makes the layout's views children of this view
		// rather than returning a detached tree.
		LayoutInflater.from(context).inflate(R.layout.map_poisearch_view, this, true);

		// Preloading runs on a separate thread. No map, search or tab field is assigned in this
		// constructor, so methods that use those fields depend on them being set before they run.
		new Thread(new PreloadRunnable(this)).start();

	}

	/**
	 * 将触摸事件同时交给地图处理，再调用超类的onTouchEvent方法；出现异常时返回false
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean res = false;

		try {
			// If mapView is still null, the NullPointerException is caught below and the method
			// returns false, so the touch is not consumed.
			mapView.onTouchEvent(event); //将MotionEvent对象传递给地图
			res = super.onTouchEvent(event); //调用超类的onTouchEvent方法（事件链）
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * 释放地图相关资源
	 */
	public final void releaseResources() {
		// The listener is unregistered before the client is stopped, and each reference is nulled
		// afterwards, so a second call to this method skips every block.
		if (locationClient != null) {
			if (locationListener != null) {
				locationClient.unRegisterLocationListener(locationListener);
			}
			locationClient.stop(); //停止定位
			locationClient = null;
		}

		if (poiSearch != null) {
			poiSearch.destroy();
			poiSearch = null;
		}

		if (suggestionSearch != null) {
			suggestionSearch.destroy();
			suggestionSearch = null;
		}

		if (mapView != null) {
			// This assumes baiduMap is non-null whenever mapView is. The map is paused before it
			// is destroyed.
			baiduMap.setMyLocationEnabled(false);
			mapView.onPause();
			mapView.onDestroy();
			mapView = null;
		}
	}

	/**
	 * 点击查询按钮处理查询事件时调用该方法
	 *
	 * @param v
	 */
	public void searchButtonProcess(View v) {
		searchInput.clearFocus();//清除输入框焦点，消除光标闪烁

		String keyword = searchInput.getText().toString();

		searchKeyword(keyword);
	}

	/**
	 * 在当前位置附近按关键字查询POI
	 *
	 * @param keyword 查询的关键字
	 */
	public final void searchKeyword(String keyword) {
		// This is a silent no-op when the keyword is empty, the search object has been released,
		// or no location fix exists yet. The search itself is asynchronous and returns nothing
		// here.
		if (!TextUtils.isEmpty(keyword)
				&& poiSearch != null && myLocationData != null) {

			poiSearch.searchNearby(new PoiNearbySearchOption()
					.radius(searchRadius) //半径
					.keyword(keyword) //检索关键字
					.pageNum(pageNum)
					.location(new LatLng(myLocationData.latitude, myLocationData.longitude)));
		}
	}

	public void onTabClick(View v) {
		//隐藏键盘
		InputMethodManager imeManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Hides the soft keyboard before switching panels, so the keyboard does not cover the
		// panel that opens.
		imeManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

		// The tag must be a numeric string, or Integer.valueOf throws. Tapping the tab whose panel
		// is already open passes false for all three tabs and closes everything. For example,
		// tapping tab 1 while panel 1 is shown gives (false, false, false), and tapping it while
		// panel 0 is shown gives (false, true, false).
		int index = Integer.valueOf(v.getTag().toString());

		//被点击且当前未显示的面板显示，其余隐藏
		updateTabState(index == 0 && tabPanel0.getVisibility() != View.VISIBLE,
				index == 1 && tabPanel1.getVisibility() != View.VISIBLE,
				index == 2 && tabPanel2.getVisibility() != View.VISIBLE);
	}

	final void updateTabState(boolean tab0Visible, boolean tab1Visible, boolean tab2Visible) {
		// The bar stays visible as long as any panel is open, and it is GONE only when all three
		// flags are false.
		int tabBarVisibility = (tab0Visible || tab1Visible || tab2Visible) ? View.VISIBLE : View.GONE;

		tabBar.setVisibility(tabBarVisibility);
		tabPanel0.setVisibility(tab0Visible ? View.VISIBLE : View.GONE);
		tabPanel1.setVisibility(tab1Visible ? View.VISIBLE : View.GONE);
		tabPanel2.setVisibility(tab2Visible ? View.VISIBLE : View.GONE);

		tabLabel0.setTextColor(tab0Visible ? selectedColor : unselectedColor);
		tabLabel1.setTextColor(tab1Visible ? selectedColor : unselectedColor);
		tabLabel2.setTextColor(tab2Visible ? selectedColor : unselectedColor);

		tabUnderline0.setBackgroundResource(tab0Visible ? R.drawable.map_tab_selected2 : R.color.transparent);
		tabUnderline1.setBackgroundResource(tab1Visible ? R.drawable.map_tab_selected2 : R.color.transparent);
		// Only the third tab uses a different selected-underline drawable from the other two.
		tabUnderline2.setBackgroundResource(tab2Visible ? R.drawable.map_tab_selected : R.color.transparent);
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		// Only failures are reported to the user here; a successful detail result produces no
		// visible change.
		if (result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(context, R.string.Commons_NotFound, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// A null result or RESULT_NOT_FOUND shows the empty toast. NO_ERROR draws the overlay, and
		// any other error code, including AMBIGUOUS_KEYWORD, does nothing.
		if (result != null && result.error != SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				// Clearing first removes the markers of the previous search, so only the latest
				// results are on the map.
				baiduMap.clear();

				PoiOverlay overlay = new PoiResultOverlay(this, baiduMap);
				// The new overlay replaces the previous marker-click listener, so marker taps
				// reach the overlay built for the current result.
				baiduMap.setOnMarkerClickListener(overlay);

				overlay.setData(result);
				overlay.addToMap();
				overlay.zoomToSpan();
			} else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
				//关键字有歧义时不做处理
			}
		} else {
			Toast.makeText(context, R.string.Commons_Empty, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onGetSuggestionResult(SuggestionResult result) {
		if (result != null && result.getAllSuggestions() != null) {
			// The old entries are cleared only when a usable result arrives; a null result or a
			// null suggestion list leaves the previous suggestions in place. Entries with a null
			// key are skipped.
			suggestionAdapter.clear();

			for (SuggestionResult.SuggestionInfo info : result.getAllSuggestions()) {
				if (info.key != null) {
					suggestionAdapter.add(info.key);
				}
			}

			suggestionAdapter.notifyDataSetChanged(); //通知刷新数据，刷新后下拉框就可用了
		}

	}

}
