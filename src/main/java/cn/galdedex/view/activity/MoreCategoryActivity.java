/*
 * Shows all product categories in a non-scrolling list inside a ScrollView. The list is first
 * filled from the CommonData object cached under "commonData". A "热门分类" group fetched from the
 * search-condition endpoint is then added at the top. The list and its adapter share categoryList,
 * so the network result only has to insert into it and notify the adapter. A header text opens
 * GoodsCategoryActivity.
 */
package cn.galdedex.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.adapter.MoreCategoryListAdapter;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.CommonData;
import cn.galdedex.util.SaveObjectTools;
import cn.galdedex.view.abstractbase.BaseActivity;
import cn.galdedex.view.widget.UnScrollListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class MoreCategoryActivity extends BaseActivity{
	private TextView navigation_title;
	private ImageButton navigation_back;
	
	private TextView morecategory_tv;
	private UnScrollListView morecategory_listview;
	
	private MoreCategoryListAdapter categoryListAdapter;
	/**
	 * Handed to the adapter, so every change made here must be followed by notifyDataSetChanged.
	 */
	private ArrayList<CommonData.TextChildId> categoryList = new ArrayList<CommonData.TextChildId>();
	
	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_morecategory);
	}

	@Override
	protected void initView() {
		navigation_title = (TextView) findViewById(R.id.navigation_title);
		navigation_title.setText("更多分类");
		navigation_back = (ImageButton) findViewById(R.id.navigation_back);
		navigation_back.setVisibility(View.VISIBLE);
		morecategory_tv = (TextView) findViewById(R.id.morecategory_tv);
		morecategory_listview = (UnScrollListView) findViewById(R.id.morecategory_listview);
		CommonData commonData = (CommonData) new SaveObjectTools(this).getObjectData("commonData");
		// If nothing is cached, an empty CommonData is used so getAllCategoryTree can still be
		// called.
		if(commonData==null)commonData = new CommonData();
		categoryList.addAll(commonData.getAllCategoryTree());
		categoryListAdapter = new MoreCategoryListAdapter(this, categoryList);
		morecategory_listview.setAdapter(categoryListAdapter);
		((ScrollView)findViewById(R.id.more_scorllview)).smoothScrollTo(0, 0);
	}

	@Override
	protected void initData() {
		// 网址
		String url = "https://api.shop.example/rest/client/searchWebService/getSearchCondition";

		getData(url, null, new BaseJsonBean() {

			@Override
			public void getData(JsonElement d) {
				ArrayList<CommonData.TextId> arrayList = new Gson().fromJson(d,
						new TypeToken<ArrayList<CommonData.TextId>>() {
						}.getType());
				// A null result from Gson, as for a JSON null, becomes an empty list. The hot
				// group is still added, just with no children.
				if (arrayList == null)
					arrayList = new ArrayList<CommonData.TextId>();
				// Inserted at index 0 so the hot group appears above the cached tree; it carries
				// an empty id.
				categoryList.add(0, new CommonData.TextChildId("", "热门分类", arrayList));
				categoryListAdapter.notifyDataSetChanged();
			}

			@Override
			public void getonFailure() {
				showToast("服务异常");
			}

			@Override
			public void getonFailure(String mesg) {
				showToast(mesg);
			}
		}, false, null);
	}

	@Override
	protected void initOnclick() {
		morecategory_tv.setOnClickListener(listener);
		navigation_back.setOnClickListener(listener);
	}
	
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v==morecategory_tv){
				Intent intent = new Intent(MoreCategoryActivity.this, GoodsCategoryActivity.class);
				// Passes an empty categoryId together with the label 全部分类.
				intent.putExtra("categoryId", "");
				intent.putExtra("categoryName", "全部分类");
				startActivity(intent);
			}else if(v==navigation_back){
				MoreCategoryActivity.this.finish();
			}
		}
	};
}
