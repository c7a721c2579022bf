/*
 * Drives a RecyclerView carousel of landmarks that appears endless. getItemCount reports
 * Integer.MAX_VALUE for a non-empty list, and both onBindViewHolder and getItem reduce a position
 * modulo the list size to pick the landmark. Clicks go to an optional OnItemClickLitener set
 * through setOnItemClickLitener. It is checked at bind time, so rows bound before it is set get no
 * click handler until they are bound again.
 */
package cn.galdedex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.CircleHomeData;
import cn.galdedex.imageloader.ImageLoader;
import cn.galdedex.util.Common;

import java.util.ArrayList;

public class CircleAdapter extends RecyclerView.Adapter<CircleAdapter.MyViewHolder> {
    private LayoutInflater mInflater;
    private ArrayList<CircleHomeData.LandMarkItem> circles;
    private OnItemClickLitener mOnItemClickLitener;
    private ImageLoader imageLoader;

    public CircleAdapter(Context context, ArrayList<CircleHomeData.LandMarkItem> datas) {
        mInflater = LayoutInflater.from(context);
        circles = datas;
        imageLoader = ImageLoader.getInstance(context);
        imageLoader.configureImageLoader(R.mipmap.default_circlelist, Common.dip2px(context, 180), Common.dip2px(context, 180));
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false applies the layout params of
        // adapter_circlelist while leaving attachment to RecyclerView.
        return new MyViewHolder(mInflater.inflate(R.layout.adapter_circlelist, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // getItemCount reports no items for an empty list, so the modulo never divides by zero.
        position = position % circles.size();
        CircleHomeData.LandMarkItem item = circles.get(position);
        holder.name.setText(item.getLandMarkName());
        imageLoader.displayImage(item.getImage(), holder.pic);
        // 如果设置了回调，则设置点击事件
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The raw layout position is passed on, not the wrapped index, so a receiver
                    // should map it through getItem. For example, with 4 landmarks a click at
                    // position 9 refers to getItem(9), which is index 1.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves the long press unconsumed, and the listener's
                    // onItemLongClick is not called from here.
                    return false;
                }
            });
        }
    }

    // endless carousel: positions wrap around the list
    @Override
    public int getItemCount() {
        // Integer.MAX_VALUE lets the user keep scrolling while onBindViewHolder and getItem wrap
        // each position. An empty list has nothing to wrap onto.
        return circles.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    public CircleHomeData.LandMarkItem getItem(int position) {
        // Precondition: the list is non-empty, since the modulo divides by its size.
        position = position % circles.size();
        return circles.get(position);
    }


    /**
     * Non-static holder that caches the landmark picture and name views found once per inflated
     * row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView pic;
        TextView name;

        public MyViewHolder(View view) {
            super(view);
            pic = (ImageView) view.findViewById(R.id.circle_item_pic);
            name = (TextView) view.findViewById(R.id.circle_item_name);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }


}
