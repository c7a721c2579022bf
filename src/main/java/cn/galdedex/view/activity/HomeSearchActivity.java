/*
 * Keeps a search history, most recent first, with separate lists for goods and merchants chosen by
 * the isGoods extra, and opens the matching result screen for a query. initLayoutView reads the
 * extras, finds the views, wires the clicks and fills the list itself, and initView and initData
 * are left empty. Every resume rebuilds the list together with a footer button that clears the
 * current history.
 */
package cn.galdedex.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.galdedex.R;
import cn.galdedex.adapter.SearchHistoryAdpater;
import cn.galdedex.util.SaveObjectTools;
import cn.galdedex.view.abstractbase.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：搜索历史
 */
public class HomeSearchActivity extends BaseActivity {

	private ListView searchListView;
	private SearchHistoryAdpater adpater;
	private Button navigation_btn_search;
	private EditText navigation_edit_search;
	private SaveObjectTools saveDataTools;
	/**
	 * Storage key for the goods history; MERCHANTDATA below is the merchant one.
	 */
	private final String GOODSDATA = "goodsData";
	private final String MERCHANTDATA = "merchantData";
	private boolean isGoods = false;
	private boolean isVip = false;

	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_searchcircle);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			isGoods = bundle.getBoolean("isGoods", false);
			streetId = bundle.getString("streetId");
			landMarkId = bundle.getString("landMarkId");
			isVip = bundle.getBoolean("isVip", false);
		}
		searchListView = (ListView) findViewById(R.id.search_listview);
		navigation_btn_search = (Button) findViewById(R.id.navigation_btn_search);
		navigation_edit_search = (EditText) findViewById(R.id.navigation_edit_search);
		saveDataTools = new SaveObjectTools(HomeSearchActivity.this);
		initOnclick();
		addListViewData();
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

	}

	/**
	 * Returns the history for the current mode, or a new empty list when none is stored, so
	 * callers never get null.
	 */
	private ArrayList<String> getDataSava() {
		ArrayList<String> saveData = null;
		if (isGoods) {
			saveData = (ArrayList<String>) saveDataTools.getObjectData(GOODSDATA);
		} else {
			saveData = (ArrayList<String>) saveDataTools.getObjectData(MERCHANTDATA);
		}
		if (saveData == null) {
			saveData = new ArrayList<String>();
		}
		return saveData;
	}

	@Override
	protected void initOnclick() {
		navigation_btn_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = navigation_edit_search.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					showToast("搜索数据不能为空");
				} else {
					// 保存数据
					ArrayList<String> saveData = getDataSava();
					// Caps the history at 15 entries: with 15 stored, the last and oldest entry is
					// dropped, then the new query goes to the front, giving 15 again.
					if (saveData.size() > 14) {
						saveData.remove(saveData.size() - 1);
					}
					// A repeated query is moved to the front instead of being stored twice.
					if (saveData.contains(content)) {
						saveData.remove(content);
					}
					saveData.add(0, content);
					if (isGoods) {
						saveDataTools.saveData(saveData, GOODSDATA);
					} else {
						saveDataTools.saveData(saveData, MERCHANTDATA);
					}
					toResultView(content);
				}

			}
		});

		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String content = (String) adpater.getItem(position);
				toResultView(content);
			}
		});
	}

	/**
	 * The goods results screen gets the name and landMarkId; the merchant one also gets streetId
	 * and isVip.
	 */
	public void toResultView(String content) {
		if (isGoods) {
			Intent intent = new Intent(this, SearchResGoodsActivity.class);
			intent.putExtra("name", content);
			intent.putExtra("landMarkId", landMarkId);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, SearchResMerchantActivity.class);
			intent.putExtra("name", content);
			intent.putExtra("landMarkId", landMarkId);
			intent.putExtra("streetId", streetId);
			intent.putExtra("isVip", isVip);
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		addListViewData();
		super.onResume();
	}

	/**
	 * Remembers the current footer so the next rebuild can remove it instead of stacking another.
	 */
	View viewFoot;
	private String streetId;
	private String landMarkId;

	/**
	 * With an empty history it returns early, leaving any earlier adapter and footer in place.
	 * Otherwise the footer is added before setAdapter. Clicking the footer clears the adapter and
	 * the stored list for this mode, then removes the footer.
	 */
	private void addListViewData() {
		List<String> saveData = getDataSava();
		if (saveData.size() == 0) {
			return;
		}
		if (searchListView != null && searchListView.getFooterViewsCount() > 0) {
			if (viewFoot != null) {
				searchListView.removeFooterView(viewFoot);
			}
		}
		adpater = new SearchHistoryAdpater(HomeSearchActivity.this, saveData);
		Button view = (Button) LayoutInflater.from(HomeSearchActivity.this).inflate(R.layout.footer_searchhistory,
				null);
		searchListView.addFooterView(view);
		viewFoot = view;
		searchListView.setAdapter(adpater);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adpater.removewAllData();
				adpater.notifyDataSetChanged();
				if (isGoods) {
					saveDataTools.saveData(new ArrayList<String>(), GOODSDATA);
				} else {
					saveDataTools.saveData(new ArrayList<String>(), MERCHANTDATA);
				}
				searchListView.removeFooterView(v);
			}
		});
	}

}
