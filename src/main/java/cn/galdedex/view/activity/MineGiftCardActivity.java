/*
 * Shows the signed-in user's gift cards in a pull-to-refresh list. requestData asks the card web
 * service for cards of type GiftCard for the user ID stored in ComSharePce. It refills the
 * giftCards list that GiftCardAdapter was built on, and the LoadingView switches between loading,
 * no-data, failure and data states. The right navigation button opens GiftCardAddActivity and a
 * row tap opens VipCardInfoActivity, both with REQUESTCODE. An OK result from either screen
 * triggers a fresh requestData.
 */
package cn.galdedex.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.adapter.GiftCardAdapter;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.VipCardData;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.view.abstractbase.BaseActivity;
import cn.galdedex.view.widget.LoadingView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的礼品卡
 */
public class MineGiftCardActivity extends BaseActivity {

    private PullToRefreshListView pullToRefreshListView;
    private ListView gift_listview;
    /**
     * This is the same list instance handed to the adapter. It is cleared and refilled in place
     * rather than replaced, so the adapter keeps seeing the current rows after
     * notifyDataSetChanged.
     */
    public ArrayList<VipCardData> giftCards = new ArrayList<VipCardData>();
    private GiftCardAdapter adapter;
    private LoadingView loading_view;
    private Button navigation_tv_right;

    /**
     * Both child screens share this code, so onActivityResult cannot tell which one returned.
     * Either one answering RESULT_OK reloads the list.
     */
    private final int REQUESTCODE = 137;

    @Override protected void initLayoutView() {
        setContentView(R.layout.activity_minegiftcard);
        ((TextView) findViewById(R.id.navigation_title)).setText("礼品卡");
        initTitleShow();
    }

    private void initTitleShow() {
        ImageButton navigation_back = (ImageButton) findViewById(R.id.navigation_back);
        navigation_back.setVisibility(View.VISIBLE);
        navigation_back.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                thisActivityFinish();
            }
        });
    }

    private void thisActivityFinish() {
        this.finish();
    }

    @Override protected void initView() {

        navigation_tv_right = (Button) findViewById(R.id.navigation_tv_right);
        navigation_tv_right.setVisibility(View.VISIBLE);
        navigation_tv_right.setText(" 添加  ");

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.gift_listview);
        gift_listview = pullToRefreshListView.getRefreshableView();
        loading_view = (LoadingView) findViewById(R.id.loading_view);
        // Lets the LoadingView swap the list in and out as its state changes. Calling showLoading
        // here puts the spinner up before the first request answers.
        loading_view.setDataView(pullToRefreshListView);
        loading_view.showLoading();
        adapter = new GiftCardAdapter(this, giftCards);
        gift_listview.setAdapter(adapter);
    }

    @Override protected void initData() {
        requestData();
    }

    /**
     * Compares the clicked view by identity, so it acts only for the right navigation button it is
     * attached to.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            if (navigation_tv_right == v) {
                startActivityForResult(new Intent(MineGiftCardActivity.this,GiftCardAddActivity.class), REQUESTCODE );
            }
        }
    };

    @Override protected void initOnclick() {

        navigation_tv_right.setOnClickListener(listener);
        gift_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Converts the list position to an index into giftCards by skipping header rows.
                // For example, with one header, position 1 is giftCards index 0, and a tap on the
                // header gives -1, which the check below ignores.
                int realPosition = position - gift_listview.getHeaderViewsCount();

                if (realPosition >= 0)
                    startActivityForResult(new Intent(MineGiftCardActivity.this, VipCardInfoActivity.class).putExtra
                            ("mWzcardinfodata", giftCards.get(realPosition)).putExtra("mFrom", "GIFT"),REQUESTCODE);
            }
        });
    }

    /**
     * Builds the request from the stored user ID and the fixed type GiftCard. It runs once from
     * initData and again after an OK result from a child screen.
     */
    private void requestData() {
        HashMap<String, Object> request = new HashMap<String, Object>();
        request.put("userId", new ComSharePce(this).getUserID());
        request.put("type", "GiftCard");

        getData("https://interface.test.app.example/rest/client/member/wzCardWebService/findWzCardInfo", request, new BaseJsonBean() {
            @Override public void getData(JsonElement d) {

                // Gson needs the anonymous TypeToken subclass to keep the ArrayList<VipCardData>
                // element type at runtime. Without it the elements would not be built as
                // VipCardData.
                ArrayList<VipCardData> datas = new Gson().fromJson(d, new TypeToken<ArrayList<VipCardData>>() {
                }.getType());

                // An empty answer only shows the no-data view and leaves giftCards as it was. Rows
                // from an earlier load stay in the adapter behind that view.
                if (datas.size() == 0)
                    loading_view.showNodata();
                else {
                    giftCards.clear();
                    giftCards.addAll(datas);
                    adapter.notifyDataSetChanged();
                    loading_view.showData();
                }
            }

            // Both failure callbacks show the fail state, and only the one that carries a message
            // also toasts it.
            @Override public void getonFailure() {
                loading_view.showLoadingFail();
            }

            @Override public void getonFailure(String mesg) {
                loading_view.showLoadingFail();
                showToast(mesg);
            }
        }, false, null);

    }


    /**
     * Reloads only for this screen's request code with RESULT_OK. A cancelled add or detail screen
     * leaves the list untouched.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUESTCODE && resultCode == RESULT_OK)
            requestData();
    }
}
