/*
 * Shows the goods of one promotional activity in a pull-to-refresh list with a header banner,
 * paging through them from a remote service. The base class's hooks set up the layout from intent
 * extras, bind the views, then start a location fix. Only once a fix arrives are the coordinates
 * saved and the first page requested. Each response fills the shared goodsListData that the
 * adapter reads, and pull gestures page by changing mPage before requesting again.
 */
package cn.galdedex.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.adapter.MeishiZhouGoodsListAdapter;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.GoodsItem;
import cn.galdedex.bean.HuoDongGoodsData;
import cn.galdedex.common.AppConstants;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.common.LocationDataSelf;
import cn.galdedex.imageloader.NewImageLoader;
import cn.galdedex.listener.ReloadingListener;
import cn.galdedex.util.Common;
import cn.galdedex.util.SaveObjectTools;
import cn.galdedex.view.abstractbase.BaseActivity;
import cn.galdedex.view.widget.LoadingView;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class HuoDongGoodsActivity extends BaseActivity {
    private TextView navigation_title, activity_end;
    private ImageButton navigation_back;
    private ImageView huodong_image;
    /**
     * Backing list the adapter holds; showResult mutates it in place and then notifies the
     * adapter, so it is never replaced.
     */
    private ArrayList<GoodsItem> goodsListData = new ArrayList<>();
    private String title, huodongId, tag;
    private SaveObjectTools objectTools;
    private LocationDataSelf locationdata;
    private LoadingView loading_view;
    private PullToRefreshListView pullToRefreshListView;
    private ListView huodonggoods_listview;
    private MeishiZhouGoodsListAdapter meishiZhouGoodsListAdapter;
    /**
     * mPage is the 1-based page sent with each request; limit defaults to 0 when the extra is
     * absent and is forwarded to the adapter and to the detail screen.
     */
    private int mPage = 1, limit;
    private boolean isBack;
    private NewImageLoader imageLoader;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key returns false, so the event is reported as not consumed; only the back key
        // also runs toMain.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toMain();
        }
        return false;
    }

    private void toMain() {
        // isBack defaults to true when the "back" extra is missing, so only callers passing false
        // get MainActivity started before this screen closes.
        if (isBack) {
            finish();
        } else {
            startActivity(new Intent(HuoDongGoodsActivity.this, MainActivity.class));
            finish();

        }
    }

    @Override
    protected void initLayoutView() {
        setContentView(R.layout.activity_huodonggoods);
        Bundle bundle = getIntent().getExtras();
        title = bundle.getString("title");
        huodongId = bundle.getString("huodongId");
        tag = bundle.getString("tag");
        isBack = bundle.getBoolean("back", true);
        limit = bundle.getInt("limit");
    }

    @Override
    protected void initView() {
        navigation_title = (TextView) findViewById(R.id.navigation_title);
        navigation_title.setText(title);

        navigation_back = (ImageButton) findViewById(R.id.navigation_back);
        navigation_back.setVisibility(View.VISIBLE);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.huodonggoods_listview);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        huodonggoods_listview = pullToRefreshListView.getRefreshableView();
        // The header holds the banner and status text, so ListView positions include it and the
        // click handler subtracts the header count.
        View headView = LayoutInflater.from(this).inflate(R.layout.header_mszhuodong,
                null);
        huodong_image = (ImageView) headView.findViewById(R.id.huodong_image_naicha);
        // The header is added before setAdapter, which older ListView versions require.
        huodonggoods_listview.addHeaderView(headView);
        meishiZhouGoodsListAdapter = new MeishiZhouGoodsListAdapter(this, goodsListData, huodongId, tag, limit);
        huodonggoods_listview.setAdapter(meishiZhouGoodsListAdapter);
        loading_view = (LoadingView) findViewById(R.id.loading_view);
        loading_view.setDataView(pullToRefreshListView);
        activity_end = (TextView) headView.findViewById(R.id.activity_end);
    }

    private void requestData() {
        HashMap<String, Object> request = new HashMap<>();
        request.put("cityId", new ComSharePce(this).getCityID());
        request.put("huodongId", huodongId);
        request.put("userId", new ComSharePce(this).getUserID());
        // Sends the "longitude,latitude" string written by sucessLocation, so this request is only
        // meaningful after a location fix has been saved.
        request.put("location", new SaveObjectTools(this).getObjectData("latLng"));
        // The page is sent as a string, for example "2" after one pull-up from the first page.
        request.put("page", mPage + "");
        getData("https://interface.test.example/rest/client/mobileGoodsWebService/getActivityGoods", request, new BaseJsonBean() {
            @Override
            public void getData(JsonElement d) {

                // On success the loading overlay is swapped for the list and any running refresh
                // animation is ended before the body is parsed with Gson.
                loading_view.showData();
                pullToRefreshListView.onRefreshComplete();
                HuoDongGoodsData data = new Gson().fromJson(d, HuoDongGoodsData.class);
                showResult(data);
            }

            @Override
            public void getonFailure() {
                // Both failure callbacks end the refresh so the list is not left spinning, and
                // they show the failure state with a toast.
                pullToRefreshListView.onRefreshComplete();
                loading_view.showLoadingFail();
                showToast("加载失败");
            }

            @Override
            public void getonFailure(String mesg) {
                pullToRefreshListView.onRefreshComplete();
                loading_view.showLoadingFail();
                showToast(mesg);

            }

        }, false, null);

    }

    @Override
    protected void initData() {
        goLocation();

    }

    protected void showResult(HuoDongGoodsData huoDongGoodsData) {
        // Page 1 replaces the list, for a first load or a pull-down; later pages append to it.
        if (mPage == 1) {
            goodsListData.clear();
        }
        goodsListData.addAll(huoDongGoodsData.getHuodongGoods());
        // The no-data view only appears when the combined list is empty, not when a later page
        // comes back empty.
        if (goodsListData.size() == 0) {
            loading_view.showNodata();
        }
        activity_end.setText(huoDongGoodsData.getHuodongInfo().getStateName());
        meishiZhouGoodsListAdapter.notifyDataSetChanged();
        // a full page of 20 means more pages may follow
        if (huoDongGoodsData.getHuodongGoods().size() >= AppConstants.items) {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        } else pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        imageLoader = NewImageLoader.getInstance(HuoDongGoodsActivity.this);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) huodong_image.getLayoutParams();
        // The banner image is fetched on every page and sized using the screen width and the
        // header's layout params.
        imageLoader.displayImage(huoDongGoodsData.getHuodongInfo().getHdImage(), huodong_image, R.mipmap.default_advertisement, Common.getWidth(this),lp,3);
    }

    private void goLocation() {
        // With a bad network nothing is requested; the reload listener calls this method again.
        if (Common.StateNet.BadNet.equals(Common.netState(this))) {
            loading_view.showBadnet();
        } else {
            loading_view.showLoading();
            // objectTools must exist before sucessLocation runs, since that callback saves through
            // it.
            objectTools = new SaveObjectTools(
                    HuoDongGoodsActivity.this);
            locationdata = LocationDataSelf.getInstance(HuoDongGoodsActivity.this);
            // The callback is registered before start so the first fix is not missed; it then
            // drives the first requestData.
            locationdata.setimpLocation(impLocation);
            locationdata.start();
        }
    }

    @Override
    protected void initOnclick() {
        navigation_back.setOnClickListener(listener);
        loading_view.setReloadingListener(new ReloadingListener() {
            @Override
            public void reloading() {
                goLocation();
            }
        });
        pullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Pull-down resets to page 1 so showResult clears the list.
                        mPage = 1;
                        requestData();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // The page is advanced before the request, so showResult appends the next
                        // page.
                        mPage++;
                        requestData();
                    }
                });
        huodonggoods_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                int h = huodonggoods_listview.getHeaderViewsCount();
                // Clicks on the header give a negative index and are ignored; with one header,
                // position 1 maps to goodsListData index 0.
                if (position - h >= 0) {
                    Intent intent = new Intent(
                            HuoDongGoodsActivity.this,
                            HuoDongHanbaoActivity.class);
                    intent.putExtra("title", goodsListData.get(position - h).getGoodsName());
                    intent.putExtra("huodongId", huodongId);
                    intent.putExtra("goodsId",
                            meishiZhouGoodsListAdapter.getItem(position - h));
                    intent.putExtra("limit", limit);
                    startActivity(intent);
                }

            }
        });

    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == navigation_back) {
                toMain();
            }
        }
    };
    /**
     * Created with the activity so goLocation can register it; a fix is saved as
     * "longitude,latitude", updates are stopped, and the goods are requested.
     */
    LocationDataSelf.InterImpLocation impLocation = new LocationDataSelf.InterImpLocation() {
        @Override
        public void sucessLocation(BDLocation location) {
            objectTools.saveData(location.getLongitude() + ","
                    + location.getLatitude(), "latLng");
            locationdata.stop();
            requestData();
        }

        @Override
        public void failLocation() {
            // A failed fix shows the failure view without any request, leaving retry to the reload
            // listener.
            loading_view.showLoadingFail();
        }
    };

}
