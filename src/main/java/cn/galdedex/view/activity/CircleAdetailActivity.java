/*
 * Shows one business circle as a single pull-to-refresh list that switches between a merchant tab
 * and a goods tab, with category, area and sort filters above it. Startup gets a location fix,
 * stores it as a "lng,lat" string, and only then calls requestData, which reads that string back.
 * requestData sends the shared filter fields plus the page counter of the active tab, and the two
 * result handlers merge each response into that tab's cached list. isMerchant chooses the
 * endpoint, page counter, adapter and header image for every request, refresh and click. initView
 * reads circleName, which initLayoutView sets, so initLayoutView must run first.
 */
package cn.galdedex.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.adapter.GoodsListAdapter;
import cn.galdedex.adapter.MerchantListAdapter;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.CircleAMerchant;
import cn.galdedex.bean.CircleInfoData;
import cn.galdedex.bean.CommonData;
import cn.galdedex.bean.GoodsItem;
import cn.galdedex.bean.MerchantItem;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.common.LocationDataSelf;
import cn.galdedex.imageloader.ImageLoader;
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

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: CircleAdetailActivity.java
 * @Description: 商圈详情
 */
public class CircleAdetailActivity extends BaseActivity
{
    private SortPopupWindow sortWindow;
    private TwoSortPopWindow categoryWindow;
    private CirclePopupWindow areaWindow;
    private PullToRefreshListView pullToRefreshListView;
    /**
     * goods_category, goods_area and goods_sort are the three filter buttons; each opens its popup
     * and shows the chosen label.
     */
    private TextView goods_category, goods_area, circle_title_merchant, circle_title_goods, goods_sort;
    private ListView categorygoods_listview;
    private ArrayList<GoodsItem> goodsListData = new ArrayList<GoodsItem>();
    private GoodsListAdapter goodsListAdapter;
    private MerchantListAdapter merchantListAdapter;
    private ArrayList<MerchantItem> merchantData = new ArrayList<MerchantItem>();
    /**
     * Filter values sent with every request; null means no filter, e.g. after the category popup
     * returns "0".
     */
    private String mCategoryFid, mPcareaFid, mSortWay;
    // 分页页号
    private int mPageM = 1;
    /**
     * Each tab keeps its own page counter, so paging through goods does not disturb the merchant
     * paging and the reverse.
     */
    private int mPageG = 1;
    /**
     * True for the merchant tab; flipped only by switchList.
     */
    private boolean isMerchant = true;
    private ViewAutoScoll autoScoll;
    private ViewPager viewPager;
    private LinearLayout layoutCly;
    private List<String> imageIdList = new ArrayList<String>();
    private RelativeLayout lay_shipei;
    private SaveObjectTools objectTools;
    /** 加载数据 */
    private LoadingView loading_view;
    private ImageButton navigation_back, navigation_btn_right;
    /**
     * Starts as the "circleId" extra and is replaced by the area popup's choice; sent both with
     * list requests and to the search screen.
     */
    private String landMarkId;
    /**
     * Stays null until an area is chosen, after which it is sent as an empty string.
     */
    private String distance;
    private String circleName;
    /**
     * Taken from the "flag" extra and passed unchanged into every request.
     */
    private String flag;
    // 商圈图片
    private ImageView circle_img;
    private ImageLoader imageLoader;
    // 商圈数据
    private CircleInfoData mLandMark;

    @Override
    protected void initLayoutView()
    {
        setContentView(R.layout.activity_circleadetail);
        // getExtras() returns null when the launching Intent carried no extras, and then the next
        // line throws, so callers must always supply them.
        Bundle bundle = getIntent().getExtras();
        landMarkId = bundle.getString("circleId");
        circleName = bundle.getString("circleName");
        // A null or empty name falls back to 全城, which also becomes the area button text and the
        // area popup's initial selection.
        circleName = TextUtils.isEmpty(circleName) ? "全城" : circleName;
        flag = bundle.getString("flag");

        imageLoader = ImageLoader.getInstance(this);
        // Placeholder image, screen width and a 160dp height for the circle cover image that the
        // merchant results load.
        imageLoader.configureImageLoader(R.mipmap.default_circlelist, Common.getWidth(this), Common.dip2px(this, 160f));
    }

    @Override
    protected void initView()
    {
        navigation_back = (ImageButton) findViewById(R.id.navigation_back);
        navigation_back.setVisibility(View.VISIBLE);
        navigation_btn_right = (ImageButton) findViewById(R.id.navigation_search);
        goods_category = (TextView) findViewById(R.id.merchant_category);
        goods_area = (TextView) findViewById(R.id.merchant_area);
        goods_sort = (TextView) findViewById(R.id.merchant_sort);

        circle_title_merchant = (TextView) findViewById(R.id.circle_title_merchant);
        circle_title_goods = (TextView) findViewById(R.id.circle_title_goods);
        goods_area.setText(circleName);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.categorygoods_listview);
        // BOTH lets pull-down reload page 1 and pull-up fetch the next page; the result handlers
        // drop to PULL_FROM_START once a later page comes back empty.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        categorygoods_listview = pullToRefreshListView.getRefreshableView();

        View strollView = LayoutInflater.from(this).inflate(R.layout.header_circle_list, null);
        // The header is added before setAdapter below, the order older ListView versions require
        // for header views.
        categorygoods_listview.addHeaderView(strollView);

        goodsListAdapter = new GoodsListAdapter(CircleAdetailActivity.this, goodsListData);
        merchantListAdapter = new MerchantListAdapter(this, merchantData);
        // The merchant adapter is attached first because isMerchant starts true.
        categorygoods_listview.setAdapter(merchantListAdapter);
        initHeadView(strollView);

        loading_view = (LoadingView) findViewById(R.id.loading_view);

        // LoadingView shows or hides this list as it moves between its loading, no-data, fail and
        // data states.
        loading_view.setDataView(pullToRefreshListView);

        SaveObjectTools tools = new SaveObjectTools(this);
        CommonData commonData = (CommonData) tools.getObjectData("commonData");
        // Cached common data may be missing, as on a first run; an empty CommonData avoids a null
        // dereference when its category tree is read.
        commonData = commonData == null ? new CommonData() : commonData;

        categoryWindow = new TwoSortPopWindow(this, commonData.getAllCategoryTree(), getWindow(), goods_category, 1, "",
                "", new TwoSortPopWindowListener()
                {

                    @Override
                    public void getTreeIds(String fid, String name)
                    {
                        goods_category.setText(name);
                        // "0" is the all-categories entry, mapped to null so no category filter is
                        // sent.
                        if ("0".equals(fid))
                        {
                            mCategoryFid = null;
                        }
                        else
                        {
                            mCategoryFid = fid;
                        }
                        // Only the active tab's counter goes back to page 1, because only that tab
                        // is requested again.
                        if (isMerchant)
                        {
                            mPageM = 1;
                        }
                        else
                        {
                            mPageG = 1;
                        }
                        requestData();
                    }

                    // Left empty; this screen only reacts to the two-argument callback.
                    @Override
                    public void getTreeIds(String distance, String landMarkId, String name)
                    {
                    }
                });

        areaWindow = new CirclePopupWindow(this, getWindow(), goods_category, circleName, new TwoSortPopWindowListener()
        {

            @Override
            public void getTreeIds(String fid, String name)
            {
                goods_area.setText(name);
                // Choosing an area replaces distance with an empty string and sets landMarkId to
                // the chosen id.
                distance = "";
                landMarkId = fid;
                if (isMerchant)
                {
                    mPageM = 1;
                }
                else
                {
                    mPageG = 1;
                }
                requestData();
            }

            @Override
            public void getTreeIds(String distance, String landMarkId, String name)
            {
            }

        });

        sortWindow = new SortPopupWindow(this, getWindow(), goods_category, new SortPopupWindowListener()
        {

            @Override
            public void getSortIds(String sortId, String name)
            {
                goods_sort.setText(name);
                // The popup's sortId is sent as sortWay on the next and every later request.
                mSortWay = sortId;
                if (isMerchant)
                {
                    mPageM = 1;
                }
                else
                {
                    mPageG = 1;
                }
                requestData();
            }
        });

    }

    private void initHeadView(View view)
    {
        viewPager = (ViewPager) view.findViewById(R.id.preference_ViewPage);
        layoutCly = (LinearLayout) view.findViewById(R.id.preference__layout);
        lay_shipei = (RelativeLayout) view.findViewById(R.id.lay_shipei);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lay_shipei.getLayoutParams();
        int width = Common.getWidth(this);
        // The pager container's height is 3/8 of the screen width, e.g. 1080px wide gives 405px.
        lp.height = (int) (width * 3 / 8f);
        circle_img = (ImageView) view.findViewById(R.id.circle_img);

    }

    @Override
    protected void initData()
    {
        goLocation();
    }

    private void goLocation()
    {
        // With a bad network the location fix and the request are skipped and the retry state is
        // shown instead.
        if (Common.StateNet.BadNet.equals(Common.netState(this)))
        {
            loading_view.showBadnet();
        }
        else
        {
            loading_view.showLoading();
            // Created here because the location callback saves the fix through it.
            objectTools = new SaveObjectTools(this);
            // 获取当前定位
            locationdata = LocationDataSelf.getInstance(this);
            // The callback is registered before start() so the first fix is delivered to it.
            locationdata.setimpLocation(impLocation);
            locationdata.start();
        }
    }

    private LocationDataSelf locationdata;
    /**
     * Receives the location result; a successful fix starts the first data request.
     */
    LocationDataSelf.InterImpLocation impLocation = new LocationDataSelf.InterImpLocation()
    {

        @Override
        public void sucessLocation(BDLocation bdLocation)
        {
            String mStrAddress = bdLocation.getAddrStr();
            mStrAddress.substring(mStrAddress.indexOf("省") + 1);
            // Stored as longitude then latitude with a comma, e.g. 120.5 and 30.2 become
            // "120.5,30.2"; requestData sends this as the location parameter.
            objectTools.saveData(bdLocation.getLongitude() + "," + bdLocation.getLatitude(), "latLng");
            // Location is stopped after the first fix, so a single fix leads to a single
            // requestData call.
            locationdata.stop();
            requestData();
        }

        @Override
        public void failLocation()
        {
            // On failure the fail state's reload action runs goLocation again, so a retry asks for
            // a fresh fix before loading.
            loading_view.showLoadingFail();
        }
    };

    /**
     * 查看商家列表
     * @param result
     */
    protected void showMerchantResult(CircleAMerchant result)
    {
        circle_img.setVisibility(View.VISIBLE);
        lay_shipei.setVisibility(View.GONE);
        // Only a page-1 response changes the cover image, using its first picture; an empty
        // picture list leaves the old image in place.
        if (mPageM == 1)
        {
            imageIdList.clear();
            ArrayList<CircleAMerchant.AdvertImageC> advertImags = result.getPicList();
            if (advertImags.size() > 0)
            {
                imageLoader.displayImage(advertImags.get(0).getUrl(), circle_img);
            }
        }
        // Page 1 puts BOTH back because an earlier empty page may have turned pull-up off, then
        // drops the old rows.
        if (mPageM == 1)
        {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            merchantData.clear();
        }
        // Rows are merged even while the goods tab is showing, so switching back finds them
        // already loaded.
        merchantData.addAll(result.getMerchantList());
        if (isMerchant)
        {
            if (mPageM == 1)
            {
                // Page 1 sets the adapter again so the list moves over from the goods adapter if
                // it was attached.
                categorygoods_listview.setAdapter(merchantListAdapter);
            }
            merchantListAdapter.notifyDataSetChanged();
            if (merchantData.size() == 0)
            {
                // A merged list that is still empty shows the no-data view instead of the list.
                loading_view.showNodata();
            }
            // A later page returning no rows stops further pull-up; e.g. page 3 empty sets
            // PULL_FROM_START, and mPageM stays 3 until a pull-down or filter change resets it to
            // 1.
            if (mPageM > 1 && result.getMerchantList().size() == 0)
            {
                showToast("没有更多数据");
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
    }

    /**
     * 查看商品列表
     * @param result
     */
    protected void showGoodsResult(ArrayList<GoodsItem> result)
    {
        // The goods tab hides both header images.
        lay_shipei.setVisibility(View.GONE);
        circle_img.setVisibility(View.GONE);
        if (mPageG == 1)
        {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            goodsListData.clear();
        }

        // Merged while the merchant tab is showing too, just as merchant rows are.
        goodsListData.addAll(result);

        if (!isMerchant)
        {
            if (mPageG == 1)
            {
                categorygoods_listview.setAdapter(goodsListAdapter);
            }
            goodsListAdapter.notifyDataSetChanged();
            if (goodsListData.size() == 0)
            {
                loading_view.showNodata();
            }
            // Same end-of-data rule as the merchant list: an empty later page allows only
            // pull-down.
            if (mPageG > 1 && result.size() == 0)
            {
                showToast("没有更多数据");
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }

    }

    @Override
    protected void initOnclick()
    {
        navigation_back.setOnClickListener(listener);
        goods_category.setOnClickListener(listener);
        goods_area.setOnClickListener(listener);
        goods_sort.setOnClickListener(listener);
        circle_title_merchant.setOnClickListener(listener);
        circle_title_goods.setOnClickListener(listener);
        navigation_btn_right.setOnClickListener(listener);
        // Tapping the cover opens the detail screen for the circle from the latest merchant
        // response.
        circle_img.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(CircleAdetailActivity.this, CircleInfoActivity.class);
                // mLandMark comes from the most recent merchant response. It is null when that
                // carried none, as for 全部商圈, and then there is no circle to show.
                if (mLandMark == null)
                {
                    return;
                }
                i.putExtra("landMark", mLandMark);
                startActivity(i);
            }
        });
        loading_view.setReloadingListener(new ReloadingListener()
        {

            @Override
            public void reloading()
            {
                // Retrying after a bad network or failure gets a location again rather than only
                // repeating the request.
                goLocation();
            }
        });

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Pull-down restarts only the visible tab at page 1.
                if (isMerchant)
                {
                    mPageM = 1;
                }
                else
                {
                    mPageG = 1;
                }
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                if (isMerchant)
                {
                    // The counter is raised before the request, so mPageM 2 asks for page 3.
                    mPageM++;
                }
                else
                {
                    mPageG++;
                }
                requestData();
            }
        });

        categorygoods_listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // ListView positions count header rows, so the data index is position minus the
                // header count, e.g. one header and position 1 gives index 0.
                int mHead = categorygoods_listview.getHeaderViewsCount();
                // 点击头部时不跳转
                if (position < mHead)
                {
                    return;
                }
                if (isMerchant)
                {
                    startActivity(new Intent(CircleAdetailActivity.this, MerchantDetailActivity.class).putExtra(
                            "merchantId", merchantData.get(position - mHead).getMerchantId()));
                }
                else
                {
                    Intent intent = new Intent(CircleAdetailActivity.this, GoodsDetailActivity.class);
                    // Whatever the goods adapter's getItem returns for that index is passed as the
                    // "goodsId" extra.
                    intent.putExtra("goodsId", goodsListAdapter.getItem(position - mHead));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * One listener serves six views and tells them apart by object identity.
     */
    private View.OnClickListener listener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            if (v == goods_category)
            {
                categoryWindow.showPopupWindow();
            }
            else if (v == goods_area)
            {
                areaWindow.showPopupWindow();
            }
            else if (v == goods_sort)
            {
                sortWindow.showPopupWindow();
            }
            else if (v == navigation_back)
            {
                finish();
            }
            else if (v == circle_title_merchant)
            {
                // Moving to merchants shows the cover image and hides the pager, matching
                // showMerchantResult.
                circle_img.setVisibility(View.VISIBLE);
                lay_shipei.setVisibility(View.GONE);
                switchList(true);
            }
            else if (v == circle_title_goods)
            {
                lay_shipei.setVisibility(View.GONE);
                circle_img.setVisibility(View.GONE);
                switchList(false);
            }
            else if (v == navigation_btn_right)
            {
                Intent i = new Intent(CircleAdetailActivity.this, HomeSearchActivity.class);
                i.putExtra("landMarkId", landMarkId);
                // The search screen receives the current landmark and which tab is active.
                i.putExtra("isGoods", !isMerchant);
                startActivity(i);
            }
        }
    };

    /**
     * isShow true selects the merchant tab, false the goods tab.
     */
    protected void switchList(boolean isShow)
    {
        isMerchant = isShow;
        // The list is made visible first; the else branch below replaces this with the loading
        // view when there is nothing cached.
        loading_view.showData();
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // A tab with cached rows is just re-attached with no request; an empty tab is loaded using
        // its current page counter.
        if (isShow && merchantData.size() > 0)
        {
            categorygoods_listview.setAdapter(merchantListAdapter);
            merchantListAdapter.notifyDataSetChanged();
        }
        else if (isShow == false && goodsListData.size() > 0)
        {
            categorygoods_listview.setAdapter(goodsListAdapter);
            goodsListAdapter.notifyDataSetChanged();
        }
        else
        {
            loading_view.showLoading();
            requestData();
        }
        if (isShow)
        {
            // The selected tab gets the highlight drawable and the other a transparent background.
            circle_title_merchant.setTextColor(Color.parseColor("#ffffff"));
            circle_title_merchant.setBackgroundResource(R.drawable.shape_circle_sel);

            circle_title_goods.setTextColor(Color.parseColor("#474747"));
            circle_title_goods.setBackgroundColor(Color.parseColor("#00000000"));
        }
        else
        {
            circle_title_goods.setTextColor(Color.parseColor("#ffffff"));
            circle_title_goods.setBackgroundResource(R.drawable.shape_circle_sel);

            circle_title_merchant.setTextColor(Color.parseColor("#474747"));
            circle_title_merchant.setBackgroundColor(Color.parseColor("#00000000"));
        }
    }

    /** 请求商家或商品列表 */
    private void requestData()
    {
        // Built fresh for each call from the current filter fields, so a popup choice affects
        // every later page.
        HashMap<String, Object> mHashMap = new HashMap<String, Object>();
        mHashMap.put("cityId", new ComSharePce(this).getCityID());
        mHashMap.put("distance", distance);
        mHashMap.put("landMarkId", landMarkId);
        mHashMap.put("categoryFid", mCategoryFid);
        mHashMap.put("pcareaFid", mPcareaFid);
        mHashMap.put("sortWay", mSortWay);
        mHashMap.put("flag", flag);
        // Reads the "lng,lat" string the location callback stored.
        mHashMap.put("location", new SaveObjectTools(this).getObjectData("latLng"));
        if (isMerchant)
        {
            // The page number is sent as a string taken from the active tab's counter.
            mHashMap.put("page", mPageM + "");
            getData("https://interface.test.shop.example/rest/client/mobileMerchantWebService/getBCMerchantList",
                    mHashMap, new BaseJsonBean()
            {

                @Override
                public void getonFailure(String erroMsg)
                {
                    loading_view.showLoadingFail();
                    // Each outcome ends the pull-to-refresh so its spinner does not keep running.
                    pullToRefreshListView.onRefreshComplete();
                    showToast(erroMsg);
                }

                @Override
                public void getonFailure()
                {
                    loading_view.showLoadingFail();
                    pullToRefreshListView.onRefreshComplete();
                    showToast("加载失败");
                }

                @Override
                public void getData(JsonElement json)
                {
                    pullToRefreshListView.onRefreshComplete();
                    loading_view.showData();
                    CircleAMerchant result = new Gson().fromJson(json, CircleAMerchant.class);
                    // Replaced on every merchant response, including later pages, so the cover
                    // click uses the newest value.
                    mLandMark = result.getLandMark();
                    showMerchantResult(result);
                }
            }, false, null);
        }
        else
        {
            // Goods requests use the same parameters and only their own page counter differs.
            mHashMap.put("page", mPageG + "");
            getData("https://interface.test.shop.example/rest/client/mobileGoodsWebService/indexDataForGoods",
                    mHashMap, new BaseJsonBean()
            {

                @Override
                public void getonFailure(String erroMsg)
                {
                    loading_view.showLoadingFail();
                    pullToRefreshListView.onRefreshComplete();
                    showToast(erroMsg);
                }

                @Override
                public void getonFailure()
                {
                    loading_view.showLoadingFail();
                    pullToRefreshListView.onRefreshComplete();
                    showToast("加载失败");
                }

                @Override
                public void getData(JsonElement json)
                {
                    pullToRefreshListView.onRefreshComplete();
                    loading_view.showData();
                    ArrayList<GoodsItem> result = new Gson().fromJson(json,
                            new TypeToken<ArrayList<GoodsItem>>()
                            {
                            }.getType());
                    // Gson returns null for a JSON null, so an empty list is used in its place; on
                    // page 1 that leads to the no-data view.
                    result = result == null ? new ArrayList<GoodsItem>() : result;
                    showGoodsResult(result);
                }
            }, false, null);
        }
    }
}
