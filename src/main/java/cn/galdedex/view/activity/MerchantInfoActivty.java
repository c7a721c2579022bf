/*
 * Lists merchants from the serializable "allmerchant" extra without any network call. Tapping a
 * row opens MerchantDetailActivity with that merchant's id, and the back button finishes the
 * screen.
 */
package cn.galdedex.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.adapter.MerchantInfoAdapter;
import cn.galdedex.bean.GoodsDetailData;
import cn.galdedex.view.abstractbase.BaseActivity;

import java.util.ArrayList;

/**
 * 所有商家列表界面
 */
public final class MerchantInfoActivty extends BaseActivity {
	private ListView merchant_list;
	private ImageButton navigation_back;
	private ArrayList<GoodsDetailData.Merchants> allmerchant;

	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_merchantinfo);
		((TextView) findViewById(R.id.navigation_title)).setText("商家店铺");
		navigation_back = (ImageButton) findViewById(R.id.navigation_back);
		navigation_back.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initView() {
		merchant_list = (ListView) findViewById(R.id.merchant_list);
	}

	@Override
	protected void initData() {
		// The list comes from the caller's intent; the cast assumes the extra is an ArrayList of
		// merchants.
		allmerchant = (ArrayList<GoodsDetailData.Merchants>) getIntent().getSerializableExtra(
				"allmerchant");
		MerchantInfoAdapter adapter = new MerchantInfoAdapter(this, allmerchant);
		merchant_list.setAdapter(adapter);
	}

	@Override
	protected void initOnclick() {
		merchant_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// No header views are added to this list, so the position indexes allmerchant
				// directly.
				startActivity(new Intent(MerchantInfoActivty.this,
						MerchantDetailActivity.class).putExtra("merchantId",
						allmerchant.get(position).getMerchantId()));
			}
		});
		navigation_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
