/*
 * Lists the user's red envelopes under a header. The header shows the total passed in the
 * "redpaper" extra and a link to a help page opened in WebKitActivity. initLayoutView reads the
 * extra before initView builds the header, because the header text needs it. initData fetches the
 * envelopes for the stored user ID and appends them to the list backing RedpaperListAdapter. One
 * listener serves both the back button and the help link.
 */
package cn.galdedex.view.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.adapter.RedpaperListAdapter;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.RedpaperItem;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.view.abstractbase.BaseActivity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class MineRedPaperActivity extends BaseActivity {

	private TextView navigation_title;
	private ImageButton navigation_back;
	private PullToRefreshListView pullToRefreshListView;
	private ListView mineredpaper_listview;
	private TextView redpaper_total,redpaper_notice;
	private ArrayList<RedpaperItem> data = new ArrayList<RedpaperItem>();
	private RedpaperListAdapter adapter;
	private String redpaper;
	View.OnClickListener listener = new View.OnClickListener() {
		

		@Override
		public void onClick(View v) {
			if(v == navigation_back){
				MineRedPaperActivity.this.finish();
			}else if(v == redpaper_notice){
				Intent intent = new Intent(MineRedPaperActivity.this, WebKitActivity.class);
				intent.putExtra("title", "红包说明");
				intent.putExtra("url", "http://interface.test.app.example/help/redEnvelopeDes.html");
				startActivity(intent);
			}
		}
	};
	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_mineredpaper);
		// getExtras() is dereferenced directly, so the activity must be started with an extras
		// Bundle.
		redpaper = getIntent().getExtras().getString("redpaper");
	}

	@Override
	protected void initView() {
		navigation_title = (TextView)findViewById(R.id.navigation_title);
		navigation_title.setText("我的红包");
		navigation_back = (ImageButton)findViewById(R.id.navigation_back);
		navigation_back.setVisibility(View.VISIBLE);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.mineredpaper_listview);
		mineredpaper_listview = pullToRefreshListView.getRefreshableView();
		// The header is inflated without a parent and added to the inner ListView, so it sits
		// above the envelope rows. redpaper_notice lives in that header, which is why it is looked
		// up on headView and not on the activity.
		View headView = LayoutInflater.from(this).inflate(R.layout.header_redpaper_list, null);
		redpaper_total = (TextView) headView.findViewById(R.id.redpaper_total);
		redpaper_total.setText("红包\n" + redpaper);
		redpaper_notice = (TextView) headView.findViewById(R.id.redpaper_notice);
		mineredpaper_listview.addHeaderView(headView);
		// Pulling is turned off, so the list loads only through initData and has no refresh
		// gesture.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		// The adapter wraps the data field itself, and getData adds to that same list before
		// notifying.
		adapter = new RedpaperListAdapter(this, data);
		mineredpaper_listview.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		HashMap<String, Object> request = new HashMap<String, Object>();
		ComSharePce sharePce = new ComSharePce(this);
		request.put("userId", sharePce.getUserID());
		getData("https://interface.test.app.example/rest/client/member/couponWebService/getRedEnvelopes", request, new BaseJsonBean() {

			@Override
			public void getData(JsonElement d) {
				ArrayList<RedpaperItem> items = 
						new Gson().fromJson(d, new TypeToken<ArrayList<RedpaperItem>>(){}.getType());
				// A null parse result is replaced by an empty list so addAll always gets a
				// collection.
				if(items == null){
					items = new ArrayList<RedpaperItem>();
				}
				// Appends without clearing, so each call adds to whatever rows are already there.
				data.addAll(items);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void getonFailure() {
				showToast("加载失败");
			}

			@Override
			public void getonFailure(String msg) {
				showToast(msg);
			}
		}, true, null);
	}

	@Override
	protected void initOnclick() {
		// Both views share one listener, which tells them apart by identity.
		navigation_back.setOnClickListener(listener);
		redpaper_notice.setOnClickListener(listener);
	}

}
