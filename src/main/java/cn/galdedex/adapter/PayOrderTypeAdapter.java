/*
 * Lists payment methods built from three parallel arrays of icons, names and descriptions.
 * getCount uses only names, so icons and descs need at least as many entries, or getView throws
 * ArrayIndexOutOfBoundsException. Each row shows the icon, name, description and a selection mark.
 */
package cn.galdedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.galdedex.R;

public class PayOrderTypeAdapter extends BaseAdapter {
    private String[] names;
    private String[] descs;
    private int[] icons;

    private Context context;

    /**
     * Initialised to -1 and not read or written anywhere else in this adapter.
     */
    private int mTemp = -1;

    public PayOrderTypeAdapter(Context context, int[] icons, String[] names, String[] descs) {
        this.context = context;
        this.icons = icons;
        this.names = names;
        this.descs = descs;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(final int position) {
        return null;
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        Viewholder viewholder = null;
        if (null == convertView) {
            viewholder = new Viewholder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_payordertypelist, null);
            viewholder.icon = convertView.findViewById(R.id.adapter_payordertype_item_icon);
            viewholder.name = (TextView) convertView.findViewById(R.id.adapter_payordertype_item_name);
            viewholder.desc = (TextView) convertView.findViewById(R.id.adapter_payordertype_item_desc);
            viewholder.sel = convertView.findViewById(R.id.adapter_payordertype_item_sel);
            convertView.setTag(viewholder);
        } else {
            viewholder = (Viewholder) convertView.getTag();
        }
        // The mark is reset to unselected on every bind, because rows are recycled. When exactly
        // one method is offered it is shown as selected; with two or more, every row shows
        // unselected.
        viewholder.sel.setBackgroundResource(R.mipmap.checkbox_photo_unselected);
        if (names.length == 1) {
            viewholder.sel.setBackgroundResource(R.mipmap.checkbox_photo_selected);
        }
        // Icons are applied as background resources, so each icons entry must be a drawable
        // resource id.
        viewholder.icon.setBackgroundResource(icons[position]);
        viewholder.name.setText(names[position]);
        viewholder.desc.setText(descs[position]);
        return convertView;
    }

    /**
     * The icon and selection mark are plain Views, because only their backgrounds are set.
     */
    static class Viewholder {
        private View icon;
        private TextView name;
        private TextView desc;
        private View sel;
    }

}
