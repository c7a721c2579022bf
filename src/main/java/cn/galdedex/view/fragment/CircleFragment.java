/*
 * Builds a city home screen: a title and city name, an auto-scrolling image banner, a grid of
 * activities, a horizontal landmark carousel and shortcut images. onCreateView creates the view
 * once and then runs initView, initOnclick and initData, since the listeners and the first request
 * need the views that initView finds. initData checks the network and shows the loading view
 * before requestData posts the stored city id and location; the reply is parsed into
 * CircleHomeData and drawn by showHomeData. Reload, pull-to-refresh and a city picked in
 * CitySelectActivity all lead back to requestData, and isFirst decides how a failure is shown.
 */
package cn.galdedex.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.adapter.ActivityListAdapter;
import cn.galdedex.adapter.CircleAdapter;
import cn.galdedex.bean.ActivityRespItem;
import cn.galdedex.bean.AdvertImage;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.CircleHomeData;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.listener.ReloadingListener;
import cn.galdedex.util.Common;
import cn.galdedex.util.SaveObjectTools;
import cn.galdedex.view.abstractbase.BaseFragment;
import cn.galdedex.view.activity.CircleAdetailActivity;
import cn.galdedex.view.activity.CircleBdetailActivity;
import cn.galdedex.view.activity.CitySelectActivity;
import cn.galdedex.view.activity.HomeSearchActivity;
import cn.galdedex.view.activity.HopeActivity;
import cn.galdedex.view.activity.HuoDongGoodsActivity;
import cn.galdedex.view.activity.HuoDongHanbaoActivity;
import cn.galdedex.view.activity.HuoDongNaichaActivity;
import cn.galdedex.view.activity.LoginActivity;
import cn.galdedex.view.activity.VipMerchantActivity;
import cn.galdedex.view.activity.WebKitActivity;
import cn.galdedex.view.widget.LoadingView;
import cn.galdedex.view.widget.UnScrollGridView;
import cn.galdedex.view.widget.ViewAutoScoll;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CircleFragment extends BaseFragment {


    /**
     * 初绘化控件
     */
    private TextView navigation_title;
    private TextView navigation_city;
    private ImageView circle_vip_card;
    private ImageView circle_rongzi;
    private ImageView circle_haoshengyin;
    private ImageButton navigation_btn_right;
    private ViewPager viewPager;
    private ViewAutoScoll autoScoll;
    private LinearLayout layoutCly;
    private RelativeLayout lay_shipei;
    private View rootView;
    private PullToRefreshScrollView scrollView;
    /**
     * 首页数据
     */
    private LoadingView loading_view;
    /**
     * Banner image URLs, rebuilt from the advert list only when mPage is 1 and handed to the
     * ViewAutoScoll.
     */
    private List<String> imageIdList = new ArrayList<>();
    private int mPage = 1;
    private RecyclerView circle_list;
    /**
     * True until the first response arrives, and again after a reload or a city change. While it
     * is set, a failure replaces the screen with the failure view. Later refresh failures keep the
     * content already shown and only end the refresh.
     */
    private boolean isFirst = true;
    private LinearLayout circle_activity_view;
    private UnScrollGridView activity_list;
    /**
     * Landmark rows shared with circleAdapter; showHomeData clears and refills this same list
     * before notifying the adapter.
     */
    private ArrayList<CircleHomeData.LandMarkItem> landMarkItems = new ArrayList<>();
    private CircleAdapter circleAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Marks the city picker launch so that onActivityResult acts only on its result.
     */
    private final int REQUESTCODE = 100;//选择城市请求码
    /**
     * Set when the user starts dragging the carousel and cleared before the snap scroll, so the
     * idle state that follows the snap's own scroll does not snap again.
     */
    boolean isDrag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views, listeners and the first request are set up only on the first call; later calls
        // return the same tree with its data.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_circle, container, false);
            initView(rootView);
            initOnclick();
            initData();
        }

        // The kept rootView may still be attached to its previous container, and Android will not
        // add a view that has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }


    /**
     * 初始化数据
     */
    private void initData() {
        // Used for the first load, a reload and a city change.
        if (Common.StateNet.BadNet.equals(Common.netState(getActivity()))) {
            loading_view.showBadnet();
        } else {
            loading_view.showLoading();
            requestData();
        }
    }

    private void requestData() {
        HashMap<String, Object> map = new HashMap<>();
        ComSharePce sharePce = new ComSharePce(getActivity());
        // The city id is read from ComSharePce on every request, so a new value is picked up
        // without recreating the fragment.
        map.put("cityId", sharePce.getCityID());
        // The location object stored under latLng is passed on as it is, without conversion.
        map.put("location", new SaveObjectTools(getActivity()).getObjectData("latLng"));

        getData("https://interface.test.shop.example/rest/client/mobileIndexWebService/getIndex", map, new BaseJsonBean() {
            @Override
            public void getData(JsonElement data) {
                CircleHomeData homeData = new Gson().fromJson(data, CircleHomeData.class);
                // Success clears isFirst even when the body parses to null; in that case the
                // failure view is shown instead of content.
                loading_view.showData();
                isFirst = false;
                if (homeData != null) {
                    showHomeData(homeData);
                    scrollView.onRefreshComplete();
                } else {
                    loading_view.showLoadingFail();
                    scrollView.onRefreshComplete();
                }
            }

            @Override
            public void getonFailure() {
                // isFirst is cleared here too, so a second failure with no reload in between only
                // ends the refresh.
                if (isFirst) {
                    loading_view.showLoadingFail();
                    isFirst = false;
                }
                scrollView.onRefreshComplete();
            }

            @Override
            public void getonFailure(String msg) {
                if (isFirst) {
                    loading_view.showLoadingFail();
                    isFirst = false;
                }
                // The server message is shown as a toast on every failure, first load or not.
                showToast(msg);
                scrollView.onRefreshComplete();
            }
        }, false, null);
    }

    /**
     * 展示数据
     */
    private void showHomeData(CircleHomeData homeData) {
        if (homeData == null) {
            loading_view.showNodata();
        } else {
            //广告栏
            if (mPage == 1) {
                // The banner list is rebuilt rather than extended, and the scroller is created
                // once and then reused with the new list.
                imageIdList.clear();
                ArrayList<AdvertImage> advertImags = homeData.getAdvertImags();
                for (AdvertImage item : advertImags) {
                    imageIdList.add(item.getUrl());
                }
                if (autoScoll == null) {
                    autoScoll = new ViewAutoScoll(viewPager, layoutCly, getActivity());
                }
                autoScoll.setLengthData(imageIdList);
            }
            //活动
            if (homeData.getActivityResp().size() > 0) {
                circle_activity_view.setVisibility(View.VISIBLE);
                // A new adapter is built on each response; the block is hidden when the reply has
                // no activities.
                ActivityListAdapter adapter = new ActivityListAdapter(getActivity(), homeData.getActivityResp());
                activity_list.setAdapter(adapter);
            } else {
                circle_activity_view.setVisibility(View.GONE);
            }
            //地标
            landMarkItems.clear();
            landMarkItems.addAll(homeData.getLandMarkList());
            int size = homeData.getLandMarkList().size();
            if (size == 0) {
                circle_list.setVisibility(View.GONE);
            } else {
                circle_list.setVisibility(View.VISIBLE);
                // This picks a start position about a quarter of the way into the int range, one
                // below a multiple of size. Dividing before multiplying keeps the value within
                // range.
                int startPosition = (Integer.MAX_VALUE / (size * 2) * size) - 1;
                // For example, with 4 landmarks: 2147483647 / 8 = 268435455, times 4 is
                // 1073741820, and minus 1 gives 1073741819, which leaves remainder 3, that is size
                // minus one.
                mLayoutManager.scrollToPosition(startPosition);
                circleAdapter.notifyDataSetChanged();
                // The delay gives the RecyclerView time to lay out rows at the new position, since
                // getChildAt(1) needs at least two laid-out children.
                circle_list.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Scrolls so the second visible child's left edge sits 108dp left of the
                        // screen centre.
                        int sx = circle_list.getChildAt(1).getLeft() - (Common.getWidth(getActivity()) / 2 - Common.dip2px(getActivity(), 108));
                        // For example, on a 1080px screen where 108dp is 324px, the target is 540
                        // - 324 = 216; a child whose left edge is at 400 gives sx = 184, which
                        // moves it left onto 216.
                        circle_list.smoothScrollBy(sx, 0);
                    }
                }, 200);
            }
        }
    }

    private void initView(View rootView) {
        navigation_title = (TextView) rootView.findViewById(R.id.navigation_title);
        navigation_title.setText("云海商城");
        navigation_city = (TextView) rootView.findViewById(R.id.navigation_city);
        // Shows the city name stored in ComSharePce; onActivityResult sets it again after a new
        // pick.
        navigation_city.setText(new ComSharePce(getActivity()).getCityName());
        navigation_city.setVisibility(View.VISIBLE);
        scrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.scrollview_Pull);
        //自适应广告栏
        viewPager = (ViewPager) rootView.findViewById(R.id.preference_ViewPage);
        layoutCly = (LinearLayout) rootView.findViewById(R.id.preference__layout);
        lay_shipei = (RelativeLayout) rootView.findViewById(R.id.lay_shipei);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lay_shipei.getLayoutParams();
        int width = Common.getWidth(getActivity());
        // The banner height is 3/8 of the screen width, computed in float.
        lp.height = (int) (width * 3 / 8F);
        circle_vip_card = (ImageView) rootView.findViewById(R.id.circle_vip_card);
        circle_rongzi = (ImageView) rootView.findViewById(R.id.circle_rongzi);
        circle_haoshengyin = (ImageView) rootView.findViewById(R.id.circle_haoshengyin);
        loading_view = (LoadingView) rootView.findViewById(R.id.loading_view);
        loading_view.setDataView(scrollView);
        navigation_btn_right = (ImageButton) rootView.findViewById(R.id.navigation_btn_right);
        navigation_btn_right.setVisibility(View.VISIBLE);
        navigation_btn_right.setImageResource(R.mipmap.ibtn_search_flag);
        circle_list = (RecyclerView) rootView.findViewById(R.id.circle_list);
        circleAdapter = new CircleAdapter(getActivity(), landMarkItems);
        circle_list.setAdapter(circleAdapter);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        circle_list.setLayoutManager(mLayoutManager);
        circle_activity_view = (LinearLayout) rootView.findViewById(R.id.circle_activity_view);
        activity_list = (UnScrollGridView) rootView.findViewById(R.id.circle_activity_list);
    }

    private void initOnclick() {
        loading_view.setReloadingListener(new ReloadingListener() {
            @Override
            public void reloading() {
                // Setting isFirst before initData lets a failed retry show the failure view again.
                isFirst = true;
                initData();
            }
        });
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Refreshing skips initData, so there is no network check and the loading view is
                // not shown over the content.
                requestData();
            }
        });
        navigation_btn_right.setOnClickListener(listener);
        navigation_city.setOnClickListener(listener);
        circle_vip_card.setOnClickListener(listener);
        circle_rongzi.setOnClickListener(listener);
        circle_haoshengyin.setOnClickListener(listener);
        activity_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityRespItem item = (ActivityRespItem) activity_list.getAdapter().getItem(position);
                Intent intent = new Intent();
                // The activity tag picks the screen: two fixed tags each get their own activity
                // and any other tag opens the generic goods screen; all three receive the same
                // extras.
                if ("hamburg_002".equals(item.getHuodongTag())) {
                    intent.setClass(getActivity(), HuoDongHanbaoActivity.class);
                } else if ("milky_tea_001".equals(item.getHuodongTag())) {
                    intent.setClass(getActivity(), HuoDongNaichaActivity.class);
                } else {
                    intent.setClass(getActivity(), HuoDongGoodsActivity.class);
                }
                intent.putExtra("title", item.getName());
                intent.putExtra("tag", item.getHuodongTag());
                intent.putExtra("huodongId", item.getId());
                intent.putExtra("limit", item.getLimitPurchase());
                startActivity(intent);
            }
        });
        circleAdapter.setOnItemClickLitener(new CircleAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                CircleHomeData.LandMarkItem item = circleAdapter.getItem(position);
                // Type "1" opens CircleBdetailActivity, and any other type, including null, opens
                // CircleAdetailActivity; both get the landmark id and name.
                if ("1".equals(item.getType())) {
                    Intent intent = new Intent(getActivity(), CircleBdetailActivity.class);
                    intent.putExtra("circleId", item.getLandMarkId());
                    intent.putExtra("circleName", item.getLandMarkName());
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), CircleAdetailActivity.class);
                    intent.putExtra("circleId", item.getLandMarkId());
                    intent.putExtra("circleName", item.getLandMarkName());
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        circle_list.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        isDrag = true;
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Only a scroll that began with a drag snaps; the snap uses the same
                        // offset formula as the first layout in showHomeData.
                        if (isDrag) {
                            // With no landmarks there is no child to measure, so no snap is made
                            // and isDrag stays set.
                            if (landMarkItems.size() > 0) {
                                isDrag = false;
                                int sx = recyclerView.getChildAt(1).getLeft() - (Common.getWidth(getActivity()) / 2 - Common.dip2px(getActivity(), 108));
                                recyclerView.smoothScrollBy(sx, 0);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a city is chosen, the title is refreshed from preferences. The home data is then
        // reloaded, so the request uses the new city id; as on a reload, a failure shows the
        // failure view instead of leaving the loading view up.
        if (requestCode == REQUESTCODE && resultCode == Activity.RESULT_OK) {
            navigation_city.setText(new ComSharePce(getActivity()).getCityName());
            mPage = 1;
            isFirst = true;
            initData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Created by a field initializer when the fragment is constructed, so it already exists when
     * initOnclick attaches it; it tells the views apart by identity.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (navigation_btn_right == v) {
                startActivity(new Intent(getActivity(), HomeSearchActivity.class));
            } else if (navigation_city == v) {
                // Started for a result so that onActivityResult, matching REQUESTCODE, can refresh
                // the city and reload.
                startActivityForResult(new Intent(getActivity(), CitySelectActivity.class), REQUESTCODE);
            } else if (circle_vip_card == v) {
                startActivity(new Intent(getActivity(), VipMerchantActivity.class));
            } else if (circle_rongzi == v) {
                startActivity(new Intent(getActivity(), HopeActivity.class));
            } else if (circle_haoshengyin == v) {
                ComSharePce sharePce = new ComSharePce(getActivity());
                // The voice entry needs a logged-in user, since the page URL carries the user id
                // as a query parameter; otherwise a toast and the login screen are shown.
                if (sharePce.getLoginStatus()) {
                    Intent intent = new Intent(getActivity(), WebKitActivity.class);
                    String url = "https://interface.test.shop.example/voice/voiceApply.jsp?userId=" + sharePce.getUserID();
                    intent.putExtra("title", "云海好声音");
                    intent.putExtra("url", url);
                    startActivity(intent);
                } else {
                    showToast("请先登录");
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        }
    };
}
