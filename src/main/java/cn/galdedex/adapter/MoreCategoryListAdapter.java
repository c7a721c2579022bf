/*
 * Shows category groups, each row being a title plus a non-scrolling grid of its subcategories.
 * Row 0 uses MoreCategoryListItem2Adapter, and its grid positions map straight to the children.
 * Every other row uses MoreCategoryListItemAdapter, where grid cells are shifted by one against
 * the child list. Any tap opens GoodsCategoryActivity with the chosen categoryId and categoryName.
 */
package cn.galdedex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.CommonData;
import cn.galdedex.util.LogInfo;
import cn.galdedex.view.activity.GoodsCategoryActivity;
import cn.galdedex.view.widget.UnScrollGridView;

import java.util.List;

public class MoreCategoryListAdapter extends BaseAdapter {

    private Context context;

    private List<CommonData.TextChildId> data;

    public MoreCategoryListAdapter(Context context, List<CommonData.TextChildId> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; nothing here looks rows up by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Viewholder viewholder = null;
        if (null == convertView) {
            viewholder = new Viewholder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_morecategorylist, null);
            viewholder.categoryName = (TextView) convertView.findViewById(R.id.morecategory_item_categroy);
            viewholder.gridView = (UnScrollGridView) convertView.findViewById(R.id.morecategory_item_gridview);
            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }
        final CommonData.TextChildId tree = data.get(position);
        viewholder.categoryName.setText(tree.getValue());

        // Both the adapter and the click listener are set on every bind, because a recycled grid
        // may have shown a different group with a different layout rule just before.
        if (position == 0) {
            viewholder.gridView.setAdapter(new MoreCategoryListItem2Adapter(context, tree.getChildren()));
            viewholder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    LogInfo.e("点击");
                    // In the first group, cell n opens child n directly; a group with children A
                    // and B opens A from cell 0 and B from cell 1.
                    Intent intent =
                            new Intent(context, GoodsCategoryActivity.class).putExtra("categoryId", tree.getChildren().get(position).getId()).putExtra("categoryName", tree.getChildren().get(position).getValue());
                    context.startActivity(intent);
                }
            });

        } else {
            viewholder.gridView.setAdapter(new MoreCategoryListItemAdapter(context, tree.getChildren()));

            // the first grid cell stands for the parent category itself
            viewholder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

                    LogInfo.e("点击");
                    Intent intent = new Intent(context, GoodsCategoryActivity.class);
                    // With children A and B, cell 0 opens the group itself with its own id and
                    // name, cell 1 opens A (index 0) and cell 2 opens B (index 1).
                    if (position == 0) {
                        intent.putExtra("categoryId", tree.getId());
                        intent.putExtra("categoryName", tree.getValue());
                    } else {
                        intent.putExtra("categoryId", tree.getChildren().get(position - 1).getId());
                        intent.putExtra("categoryName", tree.getChildren().get(position - 1).getValue());
                    }
                    context.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    /**
     * Holds the group title and its grid so recycled rows skip the lookups.
     */
    static class Viewholder {
        private TextView categoryName;
        private UnScrollGridView gridView;
    }

}
