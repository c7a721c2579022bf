/*
 * Lists goods for one category with paging by pull-up and refresh by pull-down. Three pop-up
 * windows let the user filter by category and by area or landmark distance, and set the sort
 * order. initLayoutView reads the starting category from the intent. initView builds the list, its
 * location header and the windows from cached "commonData". initData starts a location fix, and
 * its success saves "latLng", shows the address and sends the first request. requestData builds
 * the query from the shared filter fields and mPage; showResult replaces the list on page 1 and
 * appends to it on later pages. Every filter change goes through reloadData, which starts again
 * from page 1.
 */
package cn.galdedex.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.adapter.GoodsListAdapter;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.CommonData;
import cn.galdedex.bean.GoodsItem;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.common.LocationDataSelf;
import cn.galdedex.listener.ReloadingListener;
import cn.galdedex.listener.SortPopupWindowListener;
import cn.galdedex.listener.TwoSortPopWindowListener;
import cn.galdedex.util.Common;
import cn.galdedex.util.LogInfo;
import cn.galdedex.util.SaveObjectTools;
import cn.galdedex.view.abstractbase.BaseActivity;
import cn.galdedex.view.widget.LoadingView;
import cn.galdedex.view.widget.SortPopupWindow;
import cn.galdedex.view.widget.TwoSortPopWindow;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 商品分类
 */
public class GoodsCategoryActivity extends BaseActivity {

    private ListView categorygoods_listview;
    private PullToRefreshListView pullToRefreshListView;
    private LoadingView loading_view;

    private TextView goods_category;
    private TextView goods_area;
    private TextView goods_sort;

    private TwoSortPopWindow categoryWindow;
    private TwoSortPopWindow areaWindow;
    private SortPopupWindow sortWindow;

    /**
     * null means all categories: a window choice with id "0" is stored as null.
     */
    private String mCategoryFid;//商品分类ID
    /**
     * null means all areas. It is set to "" when a landmark-distance filter is chosen, so only one
     * kind of area filter is ever in effect.
     */
    private String mPcareaFid;//区域ID
    private String mSortWay;

    private TextView merchant_mylocation;

    private LocationDataSelf locationdata;  //本地定位，主要是获取当前位置坐标

    private ArrayList<GoodsItem> goodsListData = new ArrayList<GoodsItem>();
    private GoodsListAdapter goodsListAdapter;
    private SaveObjectTools objectTools;

    private String categoryName;

    private ImageButton navigation_back;
    private TextView navigation_title;
    /**
     * distance and landMarkId are set only by the area window's three-argument callback, and
     * picking a plain area clears them to "".
     */
    private String distance;
    private String landMarkId;
    /**
     * 1-based page number sent as a string. Pull-up raises it before a request, and a failed later
     * page lowers it again.
     */
    private int mPage = 1;

    @Override
    protected void initLayoutView() {

        setContentView(R.layout.activity_goodscategory);
        // The launching intent must carry extras, because the bundle is used directly. A missing
        // or empty categoryName falls back to "全部分类".
        Bundle bundle = getIntent().getExtras();
        mCategoryFid = bundle.getString("categoryId");
        categoryName = bundle.getString("categoryName");
        categoryName = TextUtils.isEmpty(categoryName) ? "全部分类" : categoryName;
    }


    /***********************listener***********************************************/

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == goods_category) {
                categoryWindow.showPopupWindow();
            } else if (v == goods_area) {
                areaWindow.showPopupWindow();
            } else if (v == goods_sort) {
                sortWindow.showPopupWindow();
            } else if (v == navigation_back) {
                finish();
            } else if (v == merchant_mylocation) {
                goLocation();
            }
        }
    };

    @Override
    protected void initView() {
        navigation_title = (TextView) findViewById(R.id.navigation_title);
        navigation_back = (ImageButton) findViewById(R.id.navigation_back);
        navigation_back.setVisibility(View.VISIBLE);
        goods_category = (TextView) findViewById(R.id.merchant_category);
        goods_area = (TextView) findViewById(R.id.merchant_area);
        goods_sort = (TextView) findViewById(R.id.merchant_sort);
        goods_category.setText(categoryName);
        navigation_title.setText(categoryName);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.categorygoods_listview);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        categorygoods_listview = pullToRefreshListView.getRefreshableView();
        // The location header takes list position 0, which is why the item click subtracts
        // getHeaderViewsCount().
        View headView = LayoutInflater.from(this).inflate(R.layout.header_location, null);
        merchant_mylocation = (TextView) headView.findViewById(R.id.merchant_tv_mylocation);
        categorygoods_listview.addHeaderView(headView);
        goodsListAdapter = new GoodsListAdapter(this, goodsListData);
        categorygoods_listview.setAdapter(goodsListAdapter);
        loading_view = (LoadingView) findViewById(R.id.loading_view);
        // loading_view switches between this list and its loading, no-data, failure and
        // bad-network states.
        loading_view.setDataView(pullToRefreshListView);

        // When nothing is cached under "commonData", an empty CommonData is used so the windows
        // can still be built.
        CommonData objectData = (CommonData) new SaveObjectTools(this).getObjectData("commonData");
        if (objectData == null) {
            objectData = new CommonData();
        }
        // Type 1 is the category tree. Only the two-argument callback does anything here.
        categoryWindow = new TwoSortPopWindow(this, objectData.getAllCategoryTree(), getWindow(), goods_category, 1, "", "", new TwoSortPopWindowListener() {
            @Override
            public void getTreeIds(String id, String name) {
                goods_category.setText(name);
                navigation_title.setText(name);
                // "0" is the "all" choice and is stored as null.
                if ("0".equals(id)) {
                    mCategoryFid = null;
                } else {
                    mCategoryFid = id;
                }
                mPage = 1;
                reloadData();
            }

            @Override
            public void getTreeIds(String distance, String landMarkId, String name) {

            }
        });
        // Type 2 is the area tree, also anchored to goods_category. One callback gives an area id;
        // the other gives a distance and landmark pair.
        areaWindow = new TwoSortPopWindow(this, objectData.getCity(), getWindow(), goods_category, 2, "", "", new TwoSortPopWindowListener() {
            @Override
            public void getTreeIds(String id, String name) {
                goods_area.setText(name);
                if ("0".equals(id)) {
                    mPcareaFid = null;
                } else {
                    mPcareaFid = id;
                }
                // Choosing an area clears any landmark filter.
                distance = "";
                landMarkId = "";
                mPage = 1;
                reloadData();
            }

            @Override
            public void getTreeIds(String dis, String lank, String name) {
                goods_area.setText(name);
                distance = dis;
                landMarkId = lank;
                // Choosing a landmark clears the area id to "", not to null.
                mPcareaFid = "";
                mPage = 1;
                reloadData();
            }
        });
        sortWindow = new SortPopupWindow(this, getWindow(), goods_category, new SortPopupWindowListener() {
            @Override
            public void getSortIds(String id, String name) {
                goods_sort.setText(name);
                mSortWay = id;
                mPage = 1;
                reloadData();
            }
        });
    }

    /**
     * On a bad network only the bad-network view is shown and no request is made. Otherwise
     * location starts, and the goods request is sent from the success callback. objectTools is
     * created here because that callback saves through it.
     */
    private void goLocation() {
        // 检查网络
        if (Common.StateNet.BadNet.equals(Common.netState(GoodsCategoryActivity.this))) {
            loading_view.showBadnet();
        } else {
            loading_view.showLoading();
            objectTools = new SaveObjectTools(this);
            // 定位
            locationdata = LocationDataSelf.getInstance(GoodsCategoryActivity.this);
            locationdata.setimpLocation(impLocation);
            locationdata.start();
        }
    }

    //本地重新加载
    private void reloadData() {
        loading_view.showLoading();
        // Always asks for page 1 with the loading view shown, so the new results replace the old
        // list in showResult.
        mPage = 1;
        requestData();
    }


    ////==============以下是网络请求
    private void requestData() {
        HashMap<String, Object> request = new HashMap<>();
        // The city id comes from ComSharePce, where CitySelectActivity stores the chosen city.
        request.put("cityId", new ComSharePce(this).getCityID());
        request.put("distance", distance);
        request.put("landMarkId", landMarkId);
        request.put("categoryFid", mCategoryFid);
        request.put("pcareaFid", mPcareaFid);
        request.put("sortWay", mSortWay);
        // The "longitude,latitude" string saved by the location callback.
        request.put("location", new SaveObjectTools(this).getObjectData("latLng"));
        request.put("page", mPage + "");
        getData("https://interface.test.shop.example/rest/client/mobileGoodsWebService/indexDataForGoods", request, new BaseJsonBean() {
            @Override
            public void getData(JsonElement d) {
                loading_view.showData();
                pullToRefreshListView.onRefreshComplete();
                ArrayList<GoodsItem> list = new Gson().fromJson(d, new TypeToken<ArrayList<GoodsItem>>() {
                }.getType());
                // A null parse result becomes an empty list. On page 1 that clears the list and
                // shows the no-data view.
                showResult(list == null ? new ArrayList<GoodsItem>() : list);
            }

            @Override
            public void getonFailure() {
                pullToRefreshListView.onRefreshComplete();
                // A failed later page rolls mPage back and keeps the items already shown. For
                // example, if page 3 fails mPage returns to 2, and the next pull-up asks for page
                // 3 again. A failure on page 1 shows the failure view instead.
                if (mPage > 1) {
                    mPage--;// 下一页失败，再上拉时重新加载这一页
                } else {
                    loading_view.showLoadingFail();
                }
                showToast("加载失败");
            }

            @Override
            public void getonFailure(String mesg) {
                pullToRefreshListView.onRefreshComplete();
                if (mPage > 1) {
                    mPage--;// 下一页失败，再上拉时重新加载这一页
                } else {
                    loading_view.showLoadingFail();
                }
                showToast(mesg);
            }
        }, false, null);

    }

    // =========================================定位=====================================================

    @Override
    protected void initData() {

        goLocation();
    }

    /**
     * 通过本地定位监听器显示定位数据，
     *
     */
    LocationDataSelf.InterImpLocation impLocation = new LocationDataSelf.InterImpLocation() {

        /**
         * 本地定位成功回调
         */
        @Override
        public void sucessLocation(BDLocation location) {
            // The address is shown in the list header that initView inflated.
            String mStrAddress = location.getAddrStr();
            merchant_mylocation.setText("当前位置:" + mStrAddress);
            objectTools.saveData(location.getLongitude() + "," + location.getLatitude(),
                    "latLng");
            // Stops after the first fix, then loads goods using whatever mPage currently holds.
            locationdata.stop();
            requestData();
        }

        /**
         * 本地定位失败回调
         */
        @Override
        public void failLocation() {
            // The failure view's reload action calls goLocation again, which repeats the location
            // step and then the request.
            loading_view.showLoadingFail();
        }
    };

    // ==========================================数据显示=============================================

    /**
     * 商品数据显示
     */
    protected void showResult(ArrayList<GoodsItem> t) {
        // Page 1 replaces the list and later pages append to it. For example, 20 items and then 20
        // more gives 40 in total, and the list scrolls to the top only on page 1.
        if (mPage == 1) {
            goodsListData.clear();
        }
        goodsListData.addAll(t);
        LogInfo.e("SS" + goodsListData.size());
        goodsListAdapter.notifyDataSetChanged();
        if (mPage == 1) {
            categorygoods_listview.setSelection(0);
        }
        // The no-data view appears only when the whole list is empty, so an empty later page keeps
        // the items already shown.
        if (goodsListData.size() == 0) {
            loading_view.showNodata();
        }
    }

    @Override
    protected void initOnclick() {
        navigation_back.setOnClickListener(listener);
        goods_category.setOnClickListener(listener);
        goods_area.setOnClickListener(listener);
        goods_sort.setOnClickListener(listener);
        merchant_mylocation.setOnClickListener(listener);
        categorygoods_listview.setOnItemClickListener(onitemclicklistener);
        loading_view.setReloadingListener(new ReloadingListener() {
            @Override
            public void reloading() {
                goLocation();
            }
        });
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down resets to page 1 without showing the loading view, since the pull
                // indicator is already showing.
                mPage = 1;
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPage++;
                requestData();
            }
        });
    }

    private AdapterView.OnItemClickListener onitemclicklistener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Converts the list position to an adapter index. With one header, position 1 becomes
            // item 0, and a tap on the header gives -1, which is ignored.
            int mCount = position - categorygoods_listview.getHeaderViewsCount();
            if (mCount >= 0) {
                Intent intent = new Intent(GoodsCategoryActivity.this, GoodsDetailActivity.class);
                intent.putExtra("goodsId", goodsListAdapter.getItem(mCount));
                startActivity(intent);
            }
        }
    };
}
