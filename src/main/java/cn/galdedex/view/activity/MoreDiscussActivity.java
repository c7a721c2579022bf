/*
 * Lists a product's comments page by page, under summary counts passed in by the caller. goodsId,
 * mAllComment and mGoodComment come from intent extras. The counts feed both the labels and a
 * disabled SeekBar that shows the share of good reviews. getDataInfo fetches page mPage, and
 * showCommens replaces the list on page 1 or appends to it on later pages. Pull-up loading is
 * switched on after the first page loads and off once a later page comes back empty.
 */
package cn.galdedex.view.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.adapter.CommentAdapter;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.GoodsDetailData;
import cn.galdedex.util.Arith;
import cn.galdedex.view.abstractbase.BaseActivity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

// 更多评论
public class MoreDiscussActivity extends BaseActivity {

    private PullToRefreshListView discuss_list;
    private ListView discuss_listview;
    private String goodsId;
    private CommentAdapter commentAdapter;
    /**
     * 1-based page index, sent as a string. showCommens uses it to choose between replacing and
     * appending.
     */
    private int mPage = 1;
    private ArrayList<GoodsDetailData.Comments> commentses = new ArrayList<GoodsDetailData.Comments>();

    private TextView discuss_txt_allcount;
    private TextView discuss_txt_haoping;
    private TextView discuss_tuijiandu;
    private SeekBar discuss_tuijiandu_bar;
    private String mAllComment;			// 总评论数
    private String mGoodComment;		// 好评数

    @Override
    protected void initLayoutView() {
        setContentView(R.layout.activity_morediscuss);
        ((TextView) findViewById(R.id.navigation_title)).setText("更多评论");
        setBack();
    }

    private void setBack() {
        ImageButton navigation_back = (ImageButton) findViewById(R.id.navigation_back);
        navigation_back.setVisibility(View.VISIBLE);
        navigation_back.setOnClickListener(new View.OnClickListener() {
            // 点击后退
            @Override
            public void onClick(View v) {
                finshThisActivity();
            }
        });
    }

    // 结束此view
    private void finshThisActivity() {
        finish();
    }

    @Override
    protected void initView() {
        discuss_list = (PullToRefreshListView) findViewById(R.id.discuss_list);
        discuss_listview = discuss_list.getRefreshableView();
        commentAdapter = new CommentAdapter(this, commentses, false, true);
        discuss_listview.setAdapter(commentAdapter);
        // Only pull-down is allowed at first; showCommens turns on pull-up after page 1 loads.
        discuss_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        discuss_txt_allcount = (TextView) findViewById(R.id.discuss_txt_allcount);
        discuss_txt_haoping = (TextView) findViewById(R.id.discuss_txt_haoping);
        discuss_tuijiandu = (TextView) findViewById(R.id.discuss_tuijiandu);
        discuss_tuijiandu_bar = (SeekBar) findViewById(R.id.discuss_tuijiandu_bar);

    }

    @Override
    protected void initData() {
        goodsId = getIntent().getStringExtra("goodsId");
        mAllComment = getIntent().getStringExtra("mAllComment");
        mGoodComment = getIntent().getStringExtra("mGoodComment");

        discuss_txt_allcount.setText("共有" + mAllComment + "个消费评价");
        discuss_txt_haoping.setText("共有" + mGoodComment + "个好评");

        try {
        	// If Arith.div returns 0.5, the bar gets 50 and the label reads "50.0%"; the int cast
        	// truncates, so 0.876 gives 87. If it throws, the bar falls back to 0 and the
        	// percentage label is not set.
        	discuss_tuijiandu_bar.setProgress((int) (
                Arith.div(mGoodComment, mAllComment) * 100.0));
            discuss_tuijiandu.setText(
                    Arith.div(mGoodComment, mAllComment) * 100.0 + "%");
        } catch (Exception e) {
            discuss_tuijiandu_bar.setProgress(0);
        }

        // Disabled so the bar only displays the share and cannot be dragged.
        discuss_tuijiandu_bar.setEnabled(false);
        getDataInfo();
    }

    @Override
    protected void initOnclick() {

        discuss_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // 下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page 1 makes showCommens clear the list, so a pull-down replaces the comments
                // instead of duplicating them.
                mPage = 1;
                getDataInfo();
            }

            // 上拉加载更多
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request; the failure callbacks step it back.
                mPage++;
                getDataInfo();
            }
        });
    }

    // 获取网络评论
    private void getDataInfo() {
        String url = "https://api.shop.example/rest/client/mobileGoodsWebService/findAllCommentByGoosId";
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("goodsId", goodsId);
        hashMap.put("page", mPage + "");

        getData(url, hashMap, new BaseJsonBean() {
            public void getData(JsonElement d) {
                // Ends the pull animation before parsing; both failure callbacks end it too.
                discuss_list.onRefreshComplete();
                ArrayList<GoodsDetailData.Comments> data = new Gson().fromJson(d, new TypeToken<ArrayList<GoodsDetailData.Comments>>() {
                }.getType());
                if (data == null)
                    data = new ArrayList<GoodsDetailData.Comments>();

                showCommens(data);
            }

            // A failed next page is asked for again by the next pull-up
            public void getonFailure() {
                discuss_list.onRefreshComplete();
                if (mPage > 1)
                    mPage--;
            }

            public void getonFailure(String msg) {
                discuss_list.onRefreshComplete();
                if (mPage > 1)
                    mPage--;
            }
        }, true, null);
    }

    private void showCommens(ArrayList<GoodsDetailData.Comments> datas) {
        // Page 1 clears the old rows and enables pull-up for the pages that follow.
        if (mPage == 1) {
            commentses.clear();
            discuss_list.setMode(PullToRefreshBase.Mode.BOTH);
        }
        commentses.addAll(datas);
        commentAdapter.notifyDataSetChanged();
        // An empty page 1 shows no toast. Only an empty later page ends paging, by going back to
        // pull-down only.
        if (mPage > 1 && datas.size() == 0) {
            // 没有更多数据弹土司，并取消上拉加载功能
            showToast("没有更多数据");
            discuss_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }
}
