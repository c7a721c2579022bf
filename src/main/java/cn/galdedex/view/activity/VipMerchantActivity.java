/*
 * Shows a paged list of merchants with a rotating advert header, filtered by category, area and
 * sort order chosen in three popup windows. Each filter callback stores its choice in a field,
 * resets mPage to 1 and calls initData, which checks the network and then calls requestData;
 * requestData sends every filter field plus the page number. The response goes to showResult,
 * which replaces the list on page 1 and appends on later pages. initView needs the content view
 * set by initLayoutView, and initOnclick needs the views and windows that initView creates.
 */
package cn.galdedex.view.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.adapter.VipMerchantAdapter;
import cn.galdedex.bean.AdvertImage;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.CommonData;
import cn.galdedex.bean.MerchantItem;
import cn.galdedex.bean.VipMerchantData;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.listener.ReloadingListener;
import cn.galdedex.listener.SortPopupWindowListener;
import cn.galdedex.listener.TwoSortPopWindowListener;
import cn.galdedex.util.Common;
import cn.galdedex.util.SaveObjectTools;
import cn.galdedex.view.abstractbase.BaseActivity;
import cn.galdedex.view.widget.CirclePopupWindow;
import cn.galdedex.view.widget.LoadingView;
import cn.galdedex.view.widget.SortPopupWindow;
import cn.galdedex.view.widget.TwoSortPopWindow;
import cn.galdedex.view.widget.ViewAutoScoll;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The filter fields below are shared by every request, so a new filter choice keeps the other
 * filters already chosen.
 */
public class VipMerchantActivity extends BaseActivity {
    private ImageButton navigation_back, navigation_btn_right;

    private TextView navigation_title, goods_category, goods_area, goods_sort;
    private LoadingView loading_view;

    private PullToRefreshListView pullToRefreshListView;
    private ListView categorygoods_listview;

    // 二级分类弹出窗口
    private TwoSortPopWindow categoryWindow;
    private CirclePopupWindow areaWindow;
    private SortPopupWindow sortWindow;
    private VipMerchantAdapter merchantListAdapter;//listview的适配器

    private ArrayList<MerchantItem> merchantListData = new ArrayList<MerchantItem>();
    /**
     * Starts at 1 and is reset to 1 by every filter change and pull-down; a pull-up raises it by
     * one.
     */
    private int mPage = 1;

    private String landMarkId;
    private String mCategoryFid;
    private String distance;
    private String mPcareaFid;
    private String mSortWay;

    //试用优惠商品的头部布局
    private List<String> imageIdList = new ArrayList<String>();// 存储图片地址
    private ViewAutoScoll autoScoll;// 自动轮询控制类
    private LinearLayout layoutCly;
    private RelativeLayout lay_shipei;
    private ViewPager viewPager;

    @Override
    protected void initLayoutView() {
        setContentView(R.layout.activity_vipmerchant);

    }

    @Override
    protected void initView() {
        navigation_title = (TextView) findViewById(R.id.navigation_title);
        navigation_title.setText("会员卡");
        navigation_back = (ImageButton) findViewById(R.id.navigation_back);
        navigation_back.setVisibility(View.VISIBLE);
        navigation_btn_right = (ImageButton) findViewById(R.id.navigation_btn_right);
        navigation_btn_right.setVisibility(View.VISIBLE);
        navigation_btn_right.setImageResource(R.mipmap.ibtn_search_flag);

        goods_category = (TextView) findViewById(R.id.merchant_category);
        goods_area = (TextView) findViewById(R.id.merchant_area);
        goods_area.setText("热门商圈");
        goods_sort = (TextView) findViewById(R.id.merchant_sort);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.categorygoods_listview);
        // BOTH enables pull-down and pull-up, which map to the two callbacks of the
        // OnRefreshListener2 set in initOnclick.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        categorygoods_listview = pullToRefreshListView.getRefreshableView();
        // The header is added before setAdapter, which older ListView versions require, so list
        // positions in the item click handler are offset by the header count.
        View headView = LayoutInflater.from(this).inflate(R.layout.header_vipcard_list,null);
        categorygoods_listview.addHeaderView(headView);
        merchantListAdapter = new VipMerchantAdapter(this,merchantListData);
        categorygoods_listview.setAdapter(merchantListAdapter);

        loading_view = (LoadingView) findViewById(R.id.loading_view);
        loading_view.setDataView(pullToRefreshListView);

        // Must run before the first showResult, because ViewAutoScoll is built from the viewPager
        // and layoutCly found here.
        initHeadView(headView);

        // Uses the cached "commonData" object for the category tree and falls back to an empty
        // CommonData when nothing is cached, so the popup can still be built.
        SaveObjectTools saveObjectTools = new SaveObjectTools(this);
        CommonData commonData = (CommonData) saveObjectTools.getObjectData("commonData");
        if (commonData == null) {
            commonData = new CommonData();
        }
        //二级列表弹出框
        categoryWindow = new TwoSortPopWindow(this, commonData.getAllCategoryTree(),
                getWindow(), goods_category, 1,"","", new TwoSortPopWindowListener() {
            @Override
            public void getTreeIds(String id, String type) {
                goods_category.setText(type);
                // An id of "0" clears the category filter, so categoryFid is sent as null instead
                // of "0".
                if ("0".equals(id)) {
                    mCategoryFid = null;
                } else {
                    mCategoryFid = id;
                }
                mPage = 1;
                initData();
            }

            @Override
            public void getTreeIds(String distance, String landMarkId, String type) {
            }
        });
        areaWindow = new CirclePopupWindow(this,
                getWindow(), goods_category, "", new TwoSortPopWindowListener() {
            @Override
            public void getTreeIds(String id, String type) {
                goods_area.setText(type);
                mPage = 1;
                // Picking a landmark clears any distance filter, so the request filters by
                // landMarkId.
                distance = "";
                landMarkId = id;
                initData();
            }

            @Override
            public void getTreeIds(String distance, String landMarkId, String type) {

            }
        });
        sortWindow = new SortPopupWindow(this, getWindow(), goods_category, new SortPopupWindowListener() {
            @Override
            public void getSortIds(String sortway, String con) {
                goods_sort.setText(con);
                mSortWay = sortway;
                mPage = 1;
                initData();
            }
        });
    }

    private void initHeadView(View headView){
        viewPager = (ViewPager) headView.findViewById(R.id.preference_ViewPage);
        layoutCly = (LinearLayout) headView.findViewById(R.id.preference__layout);
        lay_shipei = (RelativeLayout) headView.findViewById(R.id.lay_shipei);

        // The layout params object is changed in place rather than replaced with a new one.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lay_shipei.getLayoutParams();
        int width = Common.getWidth(this);
        // Keeps the advert area at a 8:3 width-to-height ratio; on a 1080-pixel-wide screen the
        // height becomes 1080 * 3 / 8 = 405.
        lp.height = (int) (width * 3 / 8f);//根据比例设置控件高度

        TextView title = (TextView) headView.findViewById(R.id.pre_head_tv_title);
        title.setText("会员卡优惠商户");
    }

    @Override
    protected void initData() {
        // On a bad network the bad-network view is shown and no request is sent; the reload
        // listener set in initOnclick comes back here.
        if (Common.StateNet.BadNet.equals(Common.netState(this))) {
            loading_view.showBadnet();
        } else {
            loading_view.showLoading();
            requestData();
        }
    }

    /**
     * 请求商户列表
     */
    protected void requestData() {
        HashMap<String, Object> requestParam = new HashMap<String, Object>();
        // Null fields such as an unset category or sort way are still put into the map under their
        // keys.
        requestParam.put("cityId", new ComSharePce(this).getCityID());// 所在城市
        requestParam.put("distance", distance);//距离
        requestParam.put("landMarkId", landMarkId);// 商圈ID
        requestParam.put("categoryFid", mCategoryFid);// 商家类别Fid
        requestParam.put("pcareaFid", mPcareaFid);// 省市县区id
        requestParam.put("sortWay", mSortWay); // 排序方式
        // The cached "latLng" object is sent as is and may be null if nothing was cached.
        requestParam.put("location", new SaveObjectTools(this).getObjectData("latLng"));
        // The page is sent as a string, for example "2" after one pull-up.
        requestParam.put("page", mPage + "");// 第几页

        String url = "https://interface.test.shop.example/rest/client/mobileMerchantWebService/getWZCardMerchantList";

        getData(url, requestParam, new BaseJsonBean() {
            @Override
            public void getData(JsonElement result) {
                // Gson can return null here, which falls through to the no-data view below.
                VipMerchantData vipCardData = new Gson().fromJson(result,
                        VipMerchantData.class);
                // The data view is shown first; showResult switches to the no-data view if the
                // list turns out empty.
                loading_view.showData();
                pullToRefreshListView.onRefreshComplete();// 刷新控件停止刷新动画
                if (vipCardData != null) {
                    showResult(vipCardData);
                } else {
                    loading_view.showNodata();
                }
            }
            @Override
            public void getonFailure() {
                loading_view.showLoadingFail();
                pullToRefreshListView.onRefreshComplete();
            }
            @Override
            public void getonFailure(String title) {
                loading_view.showLoadingFail();
                showToast(title);
                pullToRefreshListView.onRefreshComplete();
            }
        }, false, null);
    }

    protected void showResult(VipMerchantData vipMerchantData) {

        //添加广告页面
        if (mPage == 1) {
            imageIdList.clear();
            ArrayList<AdvertImage> advertImags = vipMerchantData.getAdvertImags();
            for (AdvertImage item : advertImags) {
                imageIdList.add(item.getUrl());
            }
            // The rotator is created once and reused; later first-page loads only hand it the new
            // URL list.
            if (autoScoll == null) {// 实例化轮询页面类
                autoScoll = new ViewAutoScoll(viewPager, layoutCly, VipMerchantActivity.this);
            }
            autoScoll.setLengthData(imageIdList);// 设置最新数据
        }

        // Page 1 replaces the list and later pages append to it: if pages 1 and 2 return 10
        // merchants each, the list holds 20.
        if (mPage == 1) {
            merchantListData.clear();
        }
        merchantListData.addAll(vipMerchantData.getMerchants());
        merchantListAdapter.notifyDataSetChanged();
        if (mPage == 1) {
            // After a fresh first page the list scrolls back to the top, including past the
            // header.
            categorygoods_listview.setSelection(0);
        }
        // Only an empty list overall shows no-data; a later page that returns nothing keeps the
        // merchants already shown.
        if (merchantListData.size() == 0) {
            loading_view.showNodata();
        }
    }

    /**
     * Compares the clicked view by identity against each field, so only views set up in
     * initOnclick are handled.
     */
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
            } else if (navigation_btn_right == v) {
                // Passes the current landMarkId to the search screen, which is null until an area
                // has been picked.
                startActivity(new Intent(VipMerchantActivity.this, HomeSearchActivity.class)
                        .putExtra("isVip", true)
                        .putExtra("isGoods", false)
                        .putExtra("landMarkId", landMarkId));
            }
        }
    };

    @Override
    protected void initOnclick() {
        navigation_back.setOnClickListener(listener);
        goods_category.setOnClickListener(listener);
        goods_area.setOnClickListener(listener);
        goods_sort.setOnClickListener(listener);
        navigation_btn_right.setOnClickListener(listener);

        // 刷新监听事件
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads page 1 directly, without the network check and loading view
                // that initData uses.
                mPage = 1;
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is raised before the request, so the next response is appended by
                // showResult.
                mPage++;
                requestData();
            }
        });
        loading_view.setReloadingListener(new ReloadingListener() {
            @Override
            public void reloading() {
                initData();
            }
        });

        //商家列表点击进入商家详情
        categorygoods_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With one header, position 0 is the header and gives index -1, and position 1
                // gives index 0, the first merchant.
                int mHead = categorygoods_listview.getHeaderViewsCount();
                int index = position - mHead;
                // 点击头部或底部视图时不跳转
                if (index < 0 || index >= merchantListData.size()) {
                    return;
                }
                startActivity(new Intent(VipMerchantActivity.this, MerchantDetailActivity.class)
                        .putExtra("merchantId", merchantListData.get(index).getMerchantId()));
            }
        });
    }
}
