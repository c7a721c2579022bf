/*
 * Single-list drop-down popup of sort options. initPopwindow fills the list from the sort-way
 * entries of the cached common data, and tapping a row passes its id and name to the listener and
 * closes the popup. The constructor inflates the layout, builds the list and then sizes the window
 * to the screen width less 4dp, with a height that wraps the list. showPopupWindow anchors the
 * popup below the view and dims the host window to half alpha; the dismiss listener restores full
 * alpha.
 */
package cn.galdedex.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.galdedex.R;
import cn.galdedex.adapter.SortListAdapter;
import cn.galdedex.bean.CommonData;
import cn.galdedex.listener.SortPopupWindowListener;
import cn.galdedex.util.Common;
import cn.galdedex.util.SaveObjectTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SortPopupWindow extends PopupWindow {
    private View contentView;
    private Context mContext;
    private SortPopupWindowListener listener;
    private ListView listView1;
    private List<CommonData.TextChildId> treeList;
    private SortListAdapter typeListAdapter;
    private List<HashMap<String, Object>> childData = new ArrayList<>();
    private Window mWindow;
    private View anchorView;

    /**
     * Sets no fields, so only the four-argument constructor prepares the list and the window.
     */
    public SortPopupWindow(Context context) {
        super(context);
    }

    public SortPopupWindow(Context context, Window mWindow, View view, SortPopupWindowListener listener) {
        super(context);
        this.mContext = context;
        // treeList is still null at this point in construction, so it always receives a new empty
        // list.
        treeList = (treeList == null ? new ArrayList<CommonData.TextChildId>() : treeList);
        this.mWindow = mWindow;
        this.anchorView = view;
        this.listener = listener;
        this.contentView = LayoutInflater.from(this.mContext).inflate(
                R.layout.layout_sortpopwindow, null);
        setContentView(this.contentView);
        initPopwindow(this.contentView);

        setWidth(Common.getWidth(this.mContext) - Common.dip2px(this.mContext, 4f));
        // Height follows the number of sort options, unlike the fixed 60% height used by
        // CirclePopupWindow.
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获取焦点
        setFocusable(true);
        // 点击外面的控件也可以使得PopUpWindow dimiss
        setOutsideTouchable(true);
        // 刷新状态
        update();
        // 设置弹出窗体的背景
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#ffffff"));
        setBackgroundDrawable(dw);
        // 当PopupWindow消失时,恢复窗口原来的透明度
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 0.5 alpha applied in showPopupWindow.
                WindowManager.LayoutParams lp = SortPopupWindow.this.mWindow.getAttributes();
                lp.alpha = 1f;
                SortPopupWindow.this.mWindow.setAttributes(lp);
            }
        });
    }

    public void showPopupWindow() {
        // Drops below the anchor with a 2dp horizontal offset and no vertical offset.
        showAsDropDown(anchorView, Common.dip2px(mContext, 2f), 0);
        // 设置背景半透明
        WindowManager.LayoutParams params = mWindow.getAttributes();
        params.alpha = 0.5f;
        mWindow.setAttributes(params);
    }

    private void initPopwindow(View view) {
        listView1 = (ListView) view.findViewById(R.id.listView1);
        SaveObjectTools saveObject = new SaveObjectTools(mContext);
        // Reads the object stored under "commonData", falling back to an empty CommonData when
        // nothing is stored.
        CommonData commondata = (CommonData) saveObject.getObjectData("commonData");
        if (commondata == null) {
            commondata = new CommonData();
        }
        List<CommonData.TextId> childs = commondata.getSortWay();
        // Keeps the cached order, so each row position equals its index in childData, which the
        // click handler depends on.
        for (final CommonData.TextId treeDto : childs) {
            HashMap<String, Object> temp = new HashMap<>();
            temp.put("name", treeDto.getValue());
            temp.put("id", treeDto.getId());
            childData.add(temp);
        }
        typeListAdapter = new SortListAdapter(mContext, childData);
        listView1.setAdapter(typeListAdapter);
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, final int position, long rowId) {
                // Looks up the tapped entry by position in the same childData list that the
                // adapter shows.
                String sortid = (String) childData.get(position).get("id");
                String name = (String) childData.get(position).get("name");
                listener.getSortIds(sortid, name);
                // Dismissing also fires the dismiss listener set in the constructor, which
                // restores the host window's alpha.
                dismiss();
            }
        });
    }
}
