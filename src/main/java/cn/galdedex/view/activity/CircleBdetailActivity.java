/*
 * Shows one business circle. It reads the circle id and name from the launching intent, titles the
 * screen with the name, and requests that circle's streets and pictures. The response is kept in
 * data and fills the street grid and the cover image. The click handlers then read data: a street
 * opens the merchant list for that street, the cover opens the circle's info screen, and the card
 * button reopens the circle with a flag. One fixed circle id also reveals an extra entry view.
 */
package cn.galdedex.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.adapter.CircleBdetailAdapter;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.CircleBdetailData;
import cn.galdedex.bean.CommonData;
import cn.galdedex.imageloader.ImageLoader;
import cn.galdedex.util.Common;
import cn.galdedex.view.abstractbase.BaseActivity;
import cn.galdedex.view.widget.UnScrollGridView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;

public class CircleBdetailActivity extends BaseActivity {

	private String landMarkId;
	private String circleName;

	/**
	 * Set only in the success callback of getData and read later by the cover and street click
	 * handlers. It stays null if the network check fails or the request does not succeed.
	 */
	private CircleBdetailData data;

	private UnScrollGridView gridView1; // 内容
	private ImageView boqi_img, circle_vip_card;
	
	private ImageLoader imageLoader;// 图片加载
	
	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_circlebdetail);

		// The loader is set up with the list placeholder and a target size of full screen width by
		// 160 dp, which matches the cover image it later fills.
		imageLoader = ImageLoader.getInstance(this);
		imageLoader.configureImageLoader(
				R.mipmap.default_circlelist,
				Common.getWidth(this),
				Common.dip2px(this, 160));

		setBack();

	}

	private void setBack() {
		ImageButton navigation_back = (ImageButton) findViewById(R.id.navigation_back);
		navigation_back.setVisibility(View.VISIBLE);
		navigation_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finshThisActivity();
			}
		});
	}

	@SuppressWarnings("static-access")
	private void finshThisActivity() {
		this.finish();
	}

	@Override
	protected void initView() {
		gridView1 = (UnScrollGridView) findViewById(R.id.gridView1);
		boqi_img = (ImageView) findViewById(R.id.boqi_img);

		// 获取上一页传递过来的值
		Bundle bundle = getIntent().getExtras();
		landMarkId = bundle.getString("circleId");
		circleName = bundle.getString("circleName");
		// A missing or empty name falls back to 全城, so the title is never blank: both null and ""
		// become 全城.
		circleName = TextUtils.isEmpty(circleName) ? "全城":circleName;
		TextView navigation_title = (TextView) findViewById(R.id.navigation_title);
		navigation_title.setText(circleName);

		getData();

		circle_vip_card = (ImageView) findViewById(R.id.circle_vip_card);
		// Calling equals on the constant lets a null landMarkId take the else branch instead of
		// throwing.
		if("01A6D8E2892AA87AE050A8C09C817C75".equals(landMarkId)) {
			//如果是丰庆街显示进入vip卡的入口
			findViewById(R.id.fengqingjie).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.fengqingjie).setVisibility(View.GONE);
		}

	}

	@Override
	protected void initData() {

	}

	// 获取数据
	private void getData() {
		// Only the BadNet state stops the request; in that case just a toast appears and data
		// keeps its old value.
		if (Common.netState(this).equals(Common.StateNet.BadNet)) {
			showToast("请检查网络连接");
		} else {
			HashMap<String, Object> request = new HashMap<String, Object>();
			// The server expects the key landMarkId, although the value arrived in the extra named
			// circleId.
			request.put("landMarkId", landMarkId);

			getData("https://interface.test.example/rest/client/projectWebService/getStreetList", request,
					new BaseJsonBean() {

						@Override
						public void getData(JsonElement d) {
							data = new Gson().fromJson(d,CircleBdetailData.class);

							// A new adapter is built from each response's street list, so
							// goToDetail can index data.getStreetList() with the grid position
							// directly.
							gridView1.setAdapter(new CircleBdetailAdapter(CircleBdetailActivity.this, data.getStreetList()));

							// Only the first picture is used as the cover; an empty list leaves
							// boqi_img showing whatever it had.
							if (data.getPicList().size() > 0) {
								imageLoader.displayImage(data.getPicList().get(0).getInfo(), boqi_img);
							}
						}

						@Override
						public void getonFailure() {
							showToast("服务异常");
						}

						@Override
						public void getonFailure(String msg) {
							showToast(msg);
						}
					}, false, null);
		}
	}

	@Override
	protected void initOnclick() {
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 切换街道
				goToDetail(position, ((CircleBdetailAdapter)gridView1.getAdapter()).getItem(position));

			}
		});

		boqi_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// data is null until the street list has arrived: the cover has no circle to show yet
				if (data == null) {
					return;
				}
				startActivity(new Intent(CircleBdetailActivity.this, CircleInfoActivity.class)
						.putExtra("landMark", data.getLandMark()));
			}
		});


		//商圈vip卡
		circle_vip_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CircleBdetailActivity.this,CircleAdetailActivity.class);
				intent.putExtra("circleId",landMarkId);
				intent.putExtra("circleName",circleName);
				intent.putExtra("flag","1");
				startActivity(intent);
			}
		});



	}


	/**
	 * Builds a one-node tree whose single entry has an empty id, the label 街道, and every street as
	 * an (id, name) child, then opens the street screen for the tapped street. With streets (1, A)
	 * and (2, B), tapping position 1 sends streetId 2, the tree [("", 街道, [(1, A), (2, B)])] and
	 * the given name.
	 */
	private void goToDetail(int position,String mName) {
		try {
			ArrayList<CommonData.TextChildId> treeList = new ArrayList<CommonData.TextChildId>();
			ArrayList<CommonData.TextId> children = new ArrayList<CommonData.TextId>();
			ArrayList<CircleBdetailData.GStreetList> streets = data.getStreetList();
			for (int i = 0; i < streets.size(); i++) {
				CommonData.TextId id = new CommonData.TextId();
				id.setId(streets.get(i).getStreetId());
				id.setValue(streets.get(i).getStreetName());
				children.add(id);
			}
			CommonData.TextChildId childId = new CommonData.TextChildId("", "街道", children);// 用于生成二级列表

			treeList.add(childId);
			startActivity(new Intent(CircleBdetailActivity.this, CircleBstreetActivity.class)
					.putExtra("streetId", data.getStreetList().get(position).getStreetId())
					.putExtra("treeList", treeList).putExtra("name", mName));
		} catch (Exception e) {

		}
	}

}
