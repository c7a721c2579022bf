/*
 * Shows the user's points history as a paged pull-to-refresh list. requestData sends the stored
 * user ID and mPage, and showData merges each reply into integralList, which the adapter shares.
 * Pull-down resets mPage to 1. Pull-up increments mPage before requesting. After each reply,
 * showData decides whether loading more stays allowed. LoadingView covers the list until the first
 * reply arrives and offers a reload that reruns initData.
 */
package cn.galdedex.view.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.adapter.IntegralListAdapter;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.IntegralItem;
import cn.galdedex.common.AppConstants;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.listener.ReloadingListener;
import cn.galdedex.view.abstractbase.BaseActivity;
import cn.galdedex.view.widget.LoadingView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 积分记录
 */
public class IntegralRecordActivity extends BaseActivity {

    private TextView navigation_title;
    private ImageButton navigation_back;
    private PullToRefreshListView pullToRefreshListView;
    private ListView integralrecord_listview;
    private IntegralListAdapter integralListAdapter;
    /**
     * This same list instance is handed to the adapter, so it has to be changed in place (clear
     * and addAll) rather than replaced.
     */
    private ArrayList<IntegralItem> integralList=new ArrayList<IntegralItem>();
    /**
     * The 1-based page number for the next request; it is sent to the server as a string.
     */
    private int mPage=1;
    private LoadingView loading_view;
    @Override
    protected void initLayoutView() {
        setContentView(R.layout.activity_integralrecord);
    }

    @Override
    protected void initView() {
        navigation_title= (TextView) findViewById(R.id.navigation_title);
        navigation_title.setText("积分记录");

        navigation_back=(ImageButton) findViewById(R.id.navigation_back);
        navigation_back.setVisibility(View.VISIBLE);

        pullToRefreshListView=(PullToRefreshListView) findViewById(R.id.integralrecord_listview);
        integralrecord_listview = pullToRefreshListView.getRefreshableView();
        integralListAdapter=new IntegralListAdapter(this, integralList);
        integralrecord_listview.setAdapter(integralListAdapter);
        // Pulling is disabled until the first reply arrives, and showData then sets the real mode.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        loading_view=(LoadingView) findViewById(R.id.loading_view);
        loading_view.setDataView(pullToRefreshListView);
    }

    @Override
    protected void initData() {
        loading_view.showLoading();
        requestData();
    }

    protected void requestData() {

        HashMap<String,Object> request=new HashMap<>();
        request.put("userId", new ComSharePce(this).getUserID());
        request.put("page",mPage+"");
        getData("https://api.example/rest/client/member/couponWebService/getScoreRecord", request,new BaseJsonBean(){

            @Override
            public void getData(JsonElement json) {
                // A JSON null reply becomes an empty list, so showData can call size without a
                // null check.
                ArrayList<IntegralItem> data = new Gson().fromJson(json, new TypeToken<ArrayList<IntegralItem>>() {}.getType());
                if(data == null){
                    data = new ArrayList<IntegralItem>();
                }
                // The data screen is shown first; showData may then switch to the no-data screen
                // if the merged list is empty.
                loading_view.showData();
                pullToRefreshListView.onRefreshComplete();
                showData(data);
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
        },false,null);

    }

    protected void showData(ArrayList<IntegralItem> data) {
        // Only page 1 replaces the existing rows; later pages are appended.
        if(mPage==1){
            integralList.clear();
        }
        // A short page means there are no more records. If AppConstants.items were 10, a reply of
        // 7 rows would leave only pull-down enabled, while a reply of 10 would keep pull-up
        // enabled too.
        if(data.size() < AppConstants.items){
            // 不足一页，只保留下拉刷新
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }else{
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
        integralList.addAll(data);
        integralListAdapter.notifyDataSetChanged();
        if(integralList.size() == 0){
            loading_view.showNodata();
        }
    }

    @Override
    protected void initOnclick() {
        navigation_back.setOnClickListener(listener);
        loading_view.setReloadingListener(new ReloadingListener() {
            @Override
            public void reloading() {
                // Reload calls initData, which reuses the current mPage rather than resetting it
                // to 1.
                initData();
            }
        });
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPage=1;
                // Pull-up is turned back on before refetching, because an earlier short page may
                // have disabled it.
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                requestData();
             }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPage++;
                requestData();
            }
        });
    }
    private View.OnClickListener listener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == navigation_back){
                finish();
            }
        }
    };
}
