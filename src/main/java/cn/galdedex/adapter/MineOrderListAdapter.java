/*
 * Renders the member's orders as list rows with the goods image, name, total price, quantity, and
 * either a state label or an action button. getView binds one OrderInfo from orderList and
 * attaches four handlers. The button opens payment for state "0" or the review screen for state
 * "9". The image opens goods detail unless oflag is "2". A tap on the row opens order detail, and
 * a long press in some states asks to delete. A confirmed delete is posted through the hosting
 * BaseActivity, so the context must be one. On success the order leaves the shared list, the
 * adapter refreshes, and the optional NoData callback runs once the list is empty.
 */
package cn.galdedex.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.OrderInfo;
import cn.galdedex.bean.SubmitData;
import cn.galdedex.imageloader.ImageLoader;
import cn.galdedex.util.Common;
import cn.galdedex.view.abstractbase.BaseActivity;
import cn.galdedex.view.activity.GoodsDetailActivity;
import cn.galdedex.view.activity.OrderDetailActivity;
import cn.galdedex.view.activity.PayOrderActivity;
import cn.galdedex.view.activity.PublishedDiscussActivity;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;

public class MineOrderListAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list itself, not a copy: deletions in cancleOrder remove entries from the
     * caller's list too, and getCount reads its current size.
     */
    private ArrayList<OrderInfo> orderList;
    /**
     * Optional empty-list callback; it stays null unless setNodata is called, so every use is
     * null-checked.
     */
    private NoData mNodata;

    private ImageLoader imageLoader;

    public MineOrderListAdapter(Context context, ArrayList<OrderInfo> orderList) {
        this.context = context;
        this.orderList = orderList;
        // The loader comes from getInstance and is configured with the default goods picture and a
        // 100 by 80 dp size, converted to pixels by Common.dip2px for this screen.
        imageLoader = ImageLoader.getInstance(context);
        imageLoader.configureImageLoader(R.mipmap.default_goodslist, Common.dip2px(context, 100),
                                         Common.dip2px(context, 80));
    }

    @Override
    public int getCount() {
        return orderList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply its position, so ids shift when an order above is deleted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Standard holder pattern: views are looked up once when a row is inflated and cached in
        // the tag. Recycled rows keep the widgets' previous state, so every field and visibility
        // below must be set again on each call.
        Viewholder viewholder = null;
        if (null == convertView) {
            viewholder = new Viewholder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_mineorderlist, null);
            viewholder.opera = (Button) convertView.findViewById(R.id.adapter_order_item_opera);
            viewholder.pic = (ImageView) convertView.findViewById(R.id.adapter_order_item_pic);
            viewholder.name = (TextView) convertView.findViewById(R.id.adapter_order_item_name);
            viewholder.info = (TextView) convertView.findViewById(R.id.adapter_order_item_info);
            viewholder.status = (TextView) convertView.findViewById(R.id.adapter_order_item_status);
            viewholder.score = (RatingBar) convertView.findViewById(R.id.adapter_order_item_score);
            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }
        final OrderInfo item = orderList.get(position);
        imageLoader.displayImage(item.getShowImage(), viewholder.pic);
        viewholder.name.setText(item.getGoodsName());

        // Common.subZeroAndDot formats the price and the count. Any exception it throws falls back
        // to the raw values, so a row always gets its info line.
        try {
            String info =
                    "总价：" + Common.subZeroAndDot(item.getOrderPrice()) + "元" + "　数量：" + Common.subZeroAndDot(item.getCount()
                                                                                                              + "");
            if (null != info) {
                viewholder.info.setText(info);
            }
        } catch (Exception e) {
            viewholder.info.setText("总价：" + item.getOrderPrice() + "元　数量：" + item.getCount());
        }
        // The state code alone picks the layout. "0" shows the 付款 (pay) button and hides the
        // label. "9" shows the 评价 (review) button and hides the label. Any other code hides the
        // button and shows the state name. Each branch sets both visibilities because a recycled
        // row may come from a different state.
        final String status = item.getState();
        viewholder.status.setText(item.getStateName());
        if ("0".equals(status)) {
            viewholder.opera.setText("付款");
            viewholder.opera.setVisibility(View.VISIBLE);
            viewholder.status.setVisibility(View.GONE);
        } else if ("9".equals(status)) {
            viewholder.opera.setText("评价");
            viewholder.opera.setVisibility(View.VISIBLE);
            viewholder.status.setVisibility(View.GONE);
            viewholder.status.setText(item.getStateName());
        } else {
            viewholder.opera.setText("查看");
            viewholder.opera.setVisibility(View.GONE);
            viewholder.status.setVisibility(View.VISIBLE);
            viewholder.status.setText(item.getStateName());
        }
        // These values are copied into finals so the anonymous listeners below capture this row's
        // order rather than whatever the recycled view shows later.
        final String goodsId = item.getGoodsId();
        final String orderId = item.getOrderId();
        final String orderState = item.getState();
        final String orderType = item.getOflag();
        // A new listener is set on every bind, replacing the one left by the row's previous order;
        // otherwise a recycled button would act on the wrong order.
        viewholder.opera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only states "9" and "0" do anything here; for every other state the button was
                // hidden above.
                if ("9".equals(status)) {
                    context.startActivity(new Intent(context, PublishedDiscussActivity.class).putExtra("goodsId",
                                                                                                       goodsId).putExtra(
                            "orderId", orderId));
                } else if ("0".equals(status)) {// 等待付款
                    // Payment receives a SubmitData built from the order number and free-pay flag
                    // under the key "orderID", plus the goods name, unit price, total price and
                    // count as separate extras.
                    SubmitData data = new SubmitData(item.getOrderNumber(), item.getIsFreePay());
                    context.startActivity(new Intent(context,
                                                     PayOrderActivity.class).putExtra("orderID", data).putExtra("goodsName",
                                                                                                                item.getGoodsName()).putExtra(
                            "mDingjia", item.getUnitPrice())
                                                   .putExtra("mAllMoney", item.getAllPrice()).putExtra("mCount",
                                                                                                       item.getCount()));
                }
            }
        });
        viewholder.pic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An order whose oflag is "2" gets no goods-detail navigation from its picture;
                // the tap is ignored.
                if (!"2".equals(item.getOflag())) {
                    context.startActivity(
                            new Intent(context, GoodsDetailActivity.class).putExtra("goodsId", goodsId));
                }
            }
        });
        // The whole row opens order detail, passing the id, state and oflag as "orderType" so that
        // screen can tell the order's kind.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, OrderDetailActivity.class).putExtra("orderId",
                                                                                              orderId).putExtra(
                        "orderState", orderState).putExtra("orderType", orderType));
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Deletion is offered only for states 0, 1, 4, 9 and 99. A long press that offers it
                // is consumed, so lifting the finger does not also open the order detail; any other
                // long press is left unconsumed, so the framework can still treat it as a click.
                if ("0".equals(status) || "1".equals(status) || "4".equals(status) || "9".equals(status) || "99".equals(status)) {
                    showDelete(item);
                    return true;
                }
                return false;
            }
        });
        return convertView;
    }

    /**
     * 弹出“是否删除”对话框
     */
    private void showDelete(final OrderInfo item) {
        // setCancelable(false) means the back key and outside taps do not dismiss the dialog, so
        // only one of the two buttons closes it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("确定删除此订单?").setCancelable(false).setPositiveButton("确定",
                                                                                   new DialogInterface.OnClickListener
                                                                                           () {
                                                                                       public void onClick(
                                                                                               final DialogInterface
                                                                                                       dialog,
                                                                                               final int id) {
                                                                                           // Confirming starts the delete request; nothing
                                                                                           // changes locally until the server answers with
                                                                                           // success.
                                                                                           cancleOrder(item);
                                                                                       }
                                                                                   });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * 删除订单
     */
    private void cancleOrder(final OrderInfo item) {
        // The request carries only the order id. The context is cast to BaseActivity for both
        // posting and toasts, so an adapter built with any other Context fails here.
        HashMap<String, Object> request = new HashMap<String, Object>();
        request.put("orderId", item.getOrderId());
        ((BaseActivity) context).postData(
                "https://interface.test.example/rest/client/member/mobileOrderWebService/deleteOrder", request,
                new BaseJsonBean() {
            @Override
            public void getData(final JsonElement d) {
                ((BaseActivity) context).showToast("删除订单成功");
                // The OrderInfo instance captured by the dialog is removed, and the list is told
                // even when it becomes empty. Then the NoData callback, if set, shows the empty view.
                orderList.remove(item);
                notifyDataSetChanged();
                if (orderList.size() == 0) {
                    if (null != mNodata) {
                        mNodata.nodata();
                    }
                }
            }

            // Neither failure path touches orderList, so the order stays visible. Without a
            // message the generic 服务异常 (service error) toast is shown; otherwise the given message
            // is shown as is.
            @Override
            public void getonFailure() {
                ((BaseActivity) context).showToast("服务异常");
            }

            @Override
            public void getonFailure(String msg) {
                ((BaseActivity) context).showToast(msg);
            }
        }, false, null);
    }

    /**
     * This is optional. If it is never set, deleting the last order calls no callback and the list
     * is simply left empty.
     */
    public void setNodata(NoData mNodata) {
        this.mNodata = mNodata;
    }

    /**
     * Single callback that the adapter calls after a successful delete leaves orderList empty.
     */
    public interface NoData {
        public void nodata();
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    static class Viewholder {
        private ImageView pic;
        private TextView name;
        private RatingBar score;
        private TextView info;
        private TextView status;
        private Button opera;
    }

}
