/*
 * Shows a user's BackOrderInfo records for one state string given at creation, loaded page by page
 * from the server into a pull-to-refresh list. newInstance stores the state in the arguments, and
 * onCreateView reads it and builds the view only once. Every onResume restarts at page 1 through
 * initData, which checks the network before requestData posts userId, state and page. The callback
 * parses the reply and passes it to showOrderList, which merges it into orderList, the list the
 * adapter was built on. mPage is shared by these steps: pulling down resets it to 1 and pulling up
 * adds one.
 */
package cn.galdedex.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.galdedex.R;
import cn.galdedex.adapter.MineBackOrderListAdapter;
import cn.galdedex.bean.BackOrderInfo;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.listener.ReloadingListener;
import cn.galdedex.util.Common;
import cn.galdedex.util.LogInfo;
import cn.galdedex.view.abstractbase.BaseFragment;
import cn.galdedex.view.widget.LoadingView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class BackOrderFragment extends BaseFragment {

    private static final String ARG = "arg";
    private PullToRefreshListView pullToRefreshListView;
    private ListView order_listview;
    private MineBackOrderListAdapter orderListAdapter;
    private ArrayList<BackOrderInfo> orderList = new ArrayList<>();
    private LoadingView loading_view;
    /**
     * Page sent with the next request; when it is 1, showOrderList replaces the list instead of
     * extending it.
     */
    private int mPage = 1;
    /**
     * Inflated once and kept, so later onCreateView calls skip initView and keep the adapter and
     * the rows already loaded.
     */
    private View rootView;
    private String state;

    public static Fragment newInstance(String flag) {
        BackOrderFragment fragment = new BackOrderFragment();
        Bundle args = new Bundle();
        args.putString(ARG, flag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        state = getArguments().getString(ARG);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_order, container, false);
            initView(rootView);
        }

        // The kept rootView may still be attached to the container it was returned to last time,
        // and Android will not add a view that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }else{
            LogInfo.e("_____");
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from the first page, so coming back to this screen replaces any
        // extra pages that were loaded.
        mPage = 1;
        initData();
    }


    /**
     * 初始化数据
     */
    public void initData() {
        // No request is sent on a bad network; the reload listener calls back here when the user
        // retries.
        if (Common.StateNet.BadNet.equals(Common.netState(getActivity()))) {
            loading_view.showBadnet();
        } else {
            loading_view.showLoading();
            requestData();
        }
    }
    private void requestData() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", new ComSharePce(getActivity()).getUserID());
        map.put("state", state);
        map.put("page", "" + mPage);

        getData("https://interface.test.shop.example/rest/client/member/mobileOrderWebService/getBackDrawListByState",
                map, new BaseJsonBean() {
            @Override
            public void getData(JsonElement data) {
                ArrayList<BackOrderInfo> orders = new Gson().fromJson(data, new TypeToken<ArrayList<BackOrderInfo>>() {
                }.getType());
                // showData runs before showOrderList, so an empty result can still switch to the
                // no-data view afterwards.
                loading_view.showData();
                pullToRefreshListView.onRefreshComplete();
                // A null parse, such as a JSON null body, becomes an empty list so showOrderList
                // treats it as no new rows.
                orders = (orders == null) ? new ArrayList<BackOrderInfo>() : orders;
                showOrderList(orders);
            }

            @Override
            public void getonFailure() {
                loading_view.showLoadingFail();
                pullToRefreshListView.onRefreshComplete();
                showToast("加载失败");
            }

            @Override
            public void getonFailure(String msg) {
                loading_view.showLoadingFail();
                pullToRefreshListView.onRefreshComplete();
                showToast(msg);
            }
        }, false, null);
    }

    /**
     * 展示数据
     */
    private void showOrderList(ArrayList<BackOrderInfo> orders) {

        // Page 1 turns pull-up back on, which an earlier empty page may have switched off, and
        // drops the old rows.
        if (mPage == 1) {
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            orderList.clear();
        }
        orderList.addAll(orders);
        orderListAdapter.notifyDataSetChanged();

        if (orderList.size() == 0) {
            loading_view.showNodata();
        }
        // An empty later page means the end was reached: for example, page 3 returning nothing
        // leaves pages 1 and 2 shown and turns pull-up off until a pull-down resets to page 1.
        if (mPage > 1 && orders.size() == 0) {
            showToast("没有更多数据");
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }

    }

    /**
     * 初绘化控件
     * @param rootView
     */
    private void initView(View rootView) {

        pullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.fragment_order_listview);
        order_listview = pullToRefreshListView.getRefreshableView();
        // The adapter is given orderList itself; showOrderList changes that same list in place and
        // then notifies.
        orderListAdapter = new MineBackOrderListAdapter(getActivity(), orderList);
        order_listview.setAdapter(orderListAdapter);
        loading_view = (LoadingView) rootView.findViewById(R.id.loading_view);
        loading_view.setDataView(pullToRefreshListView);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPage = 1;
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPage++;
                requestData();
            }
        });

        loading_view.setReloadingListener(new ReloadingListener() {
            @Override
            public void reloading() {
                // Retries with the current mPage, since initData does not reset it.
                initData();
            }
        });
    }

}
