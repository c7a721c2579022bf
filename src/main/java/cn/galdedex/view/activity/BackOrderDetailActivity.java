/*
 * Shows the details of a refund order and routes the user from it to related screens. initData
 * reads the order id, state and type from the launching Intent and posts the id to the server. The
 * success callback parses the reply with Gson and hands it to setDataToView, which fills the combo
 * list, the ticket list, the goods badges, the price and the order text, then switches the loading
 * view to the data. The click listener relies on fields that setDataToView fills (data, goodsId,
 * goodsName, refundTicketlist, mRefund). Until a reply arrives, the goods and detail links do
 * nothing, refund does nothing, and review sends a null goodsId.
 */
package cn.galdedex.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.adapter.GoodsCombosAdapter;
import cn.galdedex.adapter.OrderTicketAdapter;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.GoodsDetailData;
import cn.galdedex.bean.OrderDetailData;
import cn.galdedex.bean.OrderInfo;
import cn.galdedex.imageloader.ImageLoader;
import cn.galdedex.util.Common;
import cn.galdedex.view.abstractbase.BaseActivity;
import cn.galdedex.view.abstractbase.WzApplication;
import cn.galdedex.view.widget.LoadingView;
import cn.galdedex.view.widget.UnScrollListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 退款订单详情界面
 *
 */
public class BackOrderDetailActivity extends BaseActivity {

    private ImageView orderdetail_img_pic;

    private TextView orderdetail_txt_name;

    private TextView orderdetail_txt_des;

    private TextView orderdetail_txt_price;

    /**
     * Badge views for the three goods flags; setDataToView shows or hides each one from the server
     * values.
     */
    private TextView orderdetail_isAnytimeBack;

    private TextView orderdetail_isOverdueBack;

    private TextView orderdetail_isFreeBooking;

    /**
     * Lists every ticket of the order, whatever its state.
     */
    private UnScrollListView order_trick_listview;

    private UnScrollListView order_taocan_listview;

    private TextView order_txt_info;

    private TextView order_txtpic_detail;

    /**
     * Stays null until a reply is parsed, and is sent as-is with the review screen Intent.
     */
    private String goodsId;

    /**
     * Tapping this area opens the goods detail screen, unless the order type is "2".
     */
    private View layout_order_view;

    // Image
    private ImageLoader imageLoader;

    private String orderId;

    private String orderState;

    private String orderType;

    private Button order_btn_refund;

    private Button order_btn_payment;

    private Button order_btn_discuss;

    private TextView order_txt_shuoming;

    // 加载界面
    private LoadingView loading_view;

    private ScrollView layout_data;

    /**
     * Holds only tickets whose state is "2", so the refund button stays inert while this list is
     * empty.
     */
    private ArrayList<OrderDetailData.OrderTicket> refundTicketlist = new ArrayList<>();

    /**
     * Starts as "" so the payment screens get a non-null name even before the reply arrives.
     */
    private String goodsName = "";

    /**
     * Container for the three badges; it is hidden only when all three are hidden.
     */
    private LinearLayout order_supper;

    private TextView orderdetail_validdate;

    /**
     * Takes the order's unit price and is forwarded to ApplyRefundActivity under the key
     * "mRefund".
     */
    private String mRefund;
    
    /**
     * Counts the hidden badges in setDataToView; a value of 3 hides order_supper.
     */
    private int mSupper = 0;

    @Override
    protected void initLayoutView() {
        setContentView(R.layout.activity_orderdetail);
        imageLoader = ImageLoader.getInstance(this);
        // The loader uses the default goods image as its placeholder, at a size of 100 by 80 dp
        // converted to pixels.
        imageLoader.configureImageLoader(R.mipmap.default_goodslist, Common.dip2px(this, 100),
                Common.dip2px(this, 80));
        ((TextView) findViewById(R.id.navigation_title)).setText("退款详情");
        // Shows the back button, which is hidden by default on the shared navigation bar.
        initTitleShow();
        ((WzApplication) getApplication()).stackFinshPActivities.add(this);
    }

    private void initTitleShow() {
        ImageButton navigation_back = (ImageButton) findViewById(R.id.navigation_back);
        navigation_back.setVisibility(View.VISIBLE);
        navigation_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                thisActivityFinish();
            }
        });
    }

    private void thisActivityFinish() {
        finish();
    }

    @Override
    protected void initView() {
        orderdetail_img_pic = (ImageView) findViewById(R.id.orderdetail_img_pic);
        orderdetail_txt_name = (TextView) findViewById(R.id.orderdetail_txt_name);
        orderdetail_txt_des = (TextView) findViewById(R.id.orderdetail_txt_des);
        orderdetail_txt_price = (TextView) findViewById(R.id.orderdetail_txt_price);
        orderdetail_isAnytimeBack = (TextView) findViewById(R.id.orderdetail_isAnytimeBack);
        orderdetail_isOverdueBack = (TextView) findViewById(R.id.orderdetail_isOverdueBack);
        orderdetail_isFreeBooking = (TextView) findViewById(R.id.orderdetail_isFreeBooking);

        order_trick_listview = (UnScrollListView) findViewById(R.id.order_trick_listview);
        order_taocan_listview = (UnScrollListView) findViewById(R.id.order_taocan_listview);

        order_txt_info = (TextView) findViewById(R.id.order_txt_info);
        order_txtpic_detail = (TextView) findViewById(R.id.order_txtpic_detail);

        layout_order_view = findViewById(R.id.layout_order_view);

        order_btn_refund = (Button) findViewById(R.id.order_btn_refund);
        order_btn_payment = (Button) findViewById(R.id.order_btn_payment);
        order_btn_discuss = (Button) findViewById(R.id.order_btn_discuss);

        order_txt_shuoming = (TextView) findViewById(R.id.order_txt_shuoming);
        loading_view = (LoadingView) findViewById(R.id.loading_view);// 加载
        layout_data = (ScrollView) findViewById(R.id.layout_data);
        // The loading view controls the visibility of the scroll view and shows the loading state
        // until the server callback picks showData, showLoadingFail or showNodata.
        loading_view.setDataView(layout_data);
        loading_view.showLoading();
        order_supper = (LinearLayout) findViewById(R.id.order_supper);
        orderdetail_validdate  = (TextView) findViewById(R.id.orderdetail_validdate);
    }

    @Override
    protected void initData() {
        // getStringExtra returns null for any missing extra, so orderId may be null and is then
        // posted as such.
        orderId = getIntent().getStringExtra("orderId");
        orderState = getIntent().getStringExtra("orderState");
        orderType = getIntent().getStringExtra("orderType");
        getOrderDetail();
    }

    @Override
    protected void initOnclick() {
        order_txtpic_detail.setOnClickListener(clickListener);// 图文详情
        
        layout_order_view.setOnClickListener(clickListener);// 查看商品详情
        
        order_btn_refund.setOnClickListener(clickListener);// 申请退款
        
        order_btn_payment.setOnClickListener(clickListener);// 立即支付
        
        order_btn_discuss.setOnClickListener(clickListener);// 发表点评
    }
    /**
     * Tells the source apart by comparing view references, so each branch matches only the exact
     * view registered in initOnclick.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (order_txtpic_detail == v) {
                goToTuWenDet();
            } else if (layout_order_view == v) {
                goToDetails();
            } else if (order_btn_refund == v) {
                // Does nothing until the reply has produced at least one ticket in state "2".
                if (refundTicketlist.size() > 0) {
                    Intent intent = new Intent(BackOrderDetailActivity.this, ApplyRefundActivity.class);
                    // ArrayList is sent through the Serializable overload of putExtra, so each
                    // OrderTicket must be serializable at runtime.
                    intent.putExtra("refundTicketlist", refundTicketlist);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("mRefund", mRefund);
                    startActivity(intent);
                }
            } else if (order_btn_payment == v) {// 立即支付
                // Orders of type "2" pay through HuoDongOrderActivity, and every other type,
                // including null, goes through SubmitOrderActivity.
                if ("2".equals(orderType)) {
                    Intent intent = new Intent(BackOrderDetailActivity.this, HuoDongOrderActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("goodsName", goodsName);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(BackOrderDetailActivity.this, SubmitOrderActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("goodsName", goodsName);
                    startActivity(intent);
                }

            } else if (v == order_btn_discuss) {// 发表点评
                Intent intent = new Intent(BackOrderDetailActivity.this, PublishedDiscussActivity.class);
                intent.putExtra("goodsId", goodsId);
                intent.putExtra("orderId", orderId);
                startActivity(intent);

            }
        }
    };

    /**
     * 跳转到商品详情
     */
    private void goToDetails() {
        // The data null check keeps getGoods from being called before the reply is parsed.
        if ("2".equals(orderType) || data == null)
            return;
        startActivity(new Intent(this, GoodsDetailActivity.class).putExtra("goodsName", data.getGoods().getName()).putExtra(
                "goodsId", data.getGoods().getGoodsId()));
    }

    /**
     * 图文详情
     */
    private void goToTuWenDet() {
    	if(data!=null){
    		OrderDetailData.OrderGoods goods = data.getGoods();
    		// Passes ImageTextActivity a new Goodsinfo carrying only the payment, original price
    		// and member price, with the other fields left at their defaults.
    		GoodsDetailData.Goodsinfo mGoodsinfo = new GoodsDetailData.Goodsinfo();
    		mGoodsinfo.setPayment(goods.getPayment());
    		mGoodsinfo.setOriginalPrice(goods.getOriginalPrice());
    		mGoodsinfo.setMemberPrice(goods.getMemberPrice());
    		startActivity(new Intent(this, ImageTextActivity.class).putExtra("goodsId", data.getGoods().getGoodsId())
                    .putExtra("info", mGoodsinfo).putExtra("goodsName", goods.getName()));
    	}
    }

    /**
     * 获取订单详情信息
     */
    private void getOrderDetail() {
        HashMap<String, Object> request = new HashMap<>();
        request.put("orderId", orderId);
        // The callback below handles both the success path and the two failure paths of this
        // request.
        getData("https://interface.test.shop.example/rest/client/member/mobileOrderWebService/getInfoByBackdrawId", request,
                new BaseJsonBean() {
                    @Override
                    public void getData(JsonElement d) {
                        // Gson returns null for a null or JSON-null element, so the views are then
                        // left unfilled but the data view is still shown.
                        OrderDetailData data = new Gson().fromJson(d, OrderDetailData.class);
                        if (data != null) {
                            setDataToView(data);
                        }
                        // Runs even when parsing gave null, which replaces the loading spinner in
                        // every success case.
                        loading_view.showData();

                    }

                    @Override
                    public void getonFailure() {
                        // The failure without a message shows the load-failed state, and the one
                        // with a message shows the no-data state instead.
                        loading_view.showLoadingFail();

                    }

                    @Override
                    public void getonFailure(String mesg) {
                        loading_view.showNodata();
                    }

                }, false, null);

    }

    /**
     * Set only by setDataToView, so a null value means no usable reply has arrived yet.
     */
    private OrderDetailData data;

    private void setDataToView(OrderDetailData d) {
        this.data = d;
        // 加载套餐选项
        ArrayList<GoodsDetailData.Combo> combo = d.getCombo();
        GoodsCombosAdapter combosAdapter = new GoodsCombosAdapter(this, combo);
        order_taocan_listview.setAdapter(combosAdapter);

        // 加载票
        ArrayList<OrderDetailData.OrderTicket> tickets = d.getTicket();
        // Every ticket goes to the list adapter, but only those in state "2" are also added to
        // refundTicketlist.
        for (OrderDetailData.OrderTicket orderTicket : tickets) {
            if ("2".equals(orderTicket.getState())) {
                refundTicketlist.add(orderTicket);
            }
        }
        OrderTicketAdapter trickAdapter = new OrderTicketAdapter(this, tickets);
        order_trick_listview.setAdapter(trickAdapter);

        // 商品信息
        OrderDetailData.OrderGoods info = d.getGoods();
        goodsId = info.getGoodsId();
        goodsName = info.getName();

        orderdetail_validdate.setText("有效期至：" + info.getValidEndDate());
        // A null or "0" hides the badge and counts it. "1" shows it. Any other value leaves the
        // visibility from the layout unchanged and is not counted.
        if (info.getIsAnytimeBack() != null && !"0".equals(info.getIsAnytimeBack())) {
            if ("1".equals(info.getIsAnytimeBack())) {
                orderdetail_isAnytimeBack.setVisibility(View.VISIBLE);
            }
        } else {
        	orderdetail_isAnytimeBack.setVisibility(View.GONE);
        	mSupper ++;
        }

        if (info.getIsOverdueBack() != null && !"0".equals(info.getIsOverdueBack())) {
            if ("1".equals(info.getIsOverdueBack())) {
                orderdetail_isOverdueBack.setVisibility(View.VISIBLE);
            }
        } else {

            orderdetail_isOverdueBack.setVisibility(View.GONE);
            mSupper ++;
        }

        if (info.getIsFreeBooking() != null && !"0".equals(info.getIsFreeBooking())) {
            if ("1".equals(info.getIsFreeBooking())) {
                orderdetail_isFreeBooking.setVisibility(View.VISIBLE);
            }
        } else {
            orderdetail_isFreeBooking.setVisibility(View.GONE);
            mSupper ++;
        }

        // For example, isAnytimeBack "0", isOverdueBack null and isFreeBooking "0" give a count of
        // 3, which hides the whole badge row.
        if (mSupper == 3) {
            order_supper.setVisibility(View.GONE);
        }

        imageLoader.displayImage(info.getShowImage(), orderdetail_img_pic);
        orderdetail_txt_name.setText(info.getName());
        orderdetail_txt_des.setText(info.getRecommendWord());

        // 订单信息
        OrderInfo order = d.getOrder();

        // For a member price of 99 the text is "售价：99元", 6 chars long, so the first span covers
        // chars 0 to 5 at full size and the second shrinks only the last char to 0.8.
        SpannableString sp2 = new SpannableString("售价：" + info.getMemberPrice() + "元");
        sp2.setSpan(new RelativeSizeSpan(1.0f), 0, sp2.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp2.setSpan(new RelativeSizeSpan(0.8f), sp2.length() - 1, sp2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        orderdetail_txt_price.setText(sp2);
        orderdetail_txt_price.setTextColor(Color.parseColor("#747474"));
        // Kept for the refund screen because the unit price is also the value shown as the
        // returned amount below.
        mRefund = order.getUnitPrice();
        // Lines are joined with "\n", and the last line gets no trailing break; the first two
        // lines are always added, with a null value printed as "null" by string concatenation.
        StringBuffer buffer = new StringBuffer();
        buffer.append("订单号：" + order.getOrderNo() + "\n");
        buffer.append("券号：" + order.getPayWay() + "\n");

        // Each optional line is left out when its value is null rather than printed as "null".
        if (order.getTotalPrice() != null) {// 退款金额
            buffer.append("退款金额：" + order.getTotalPrice() + "\n");
        }
        if (order.getUnitPrice() != null) {
            buffer.append("退还积分：" + order.getUnitPrice() + "\n");
        }

        if (order.getPayTimes() != null) {
            buffer.append("申请时间：" + order.getPayTimes());
        }
        order_txt_info.setText(buffer);

    }

}
