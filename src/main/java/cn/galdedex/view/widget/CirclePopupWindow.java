/*
 * Shows a two-list drop-down popup. The left list holds one fixed parent entry. The right list
 * holds an "all" entry followed by the hot-area entries read from cached common data. The
 * constructor inflates the layout, fills both lists through initPopwindow and dealData, and then
 * sizes the window; showPopupWindow anchors it below the view and dims the host window to half
 * alpha, and the dismiss listener brings it back to full. Tapping a right-hand row passes that
 * row's id and name to the listener and closes the popup.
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
import cn.galdedex.adapter.FirstSortAdapter;
import cn.galdedex.adapter.SecondSortAdapter;
import cn.galdedex.bean.CommonData;
import cn.galdedex.listener.TwoSortPopWindowListener;
import cn.galdedex.util.Common;
import cn.galdedex.util.SaveObjectTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CirclePopupWindow extends PopupWindow {
    private View contentView;
    private Context mContext;
    private TwoSortPopWindowListener listener;
    private ListView listView1, listView2;
    private List<HashMap<String, Object>> fatherData = new ArrayList<>();
    private List<HashMap<String, Object>> childData = new ArrayList<>();
    private FirstSortAdapter firstSortAdapter;
    private SecondSortAdapter secondSortAdapter;
    private Window mWindow;
    private View anchorView;
    /**
     * Position in childData of the hot-area entry whose name equals childName, or -1 when none
     * matches; it is handed to the second adapter when that adapter is created.
     */
    private int index2;
    private String childName;

    /**
     * Sets none of the fields, so the lists, size and dim handling come only from the
     * five-argument constructor.
     */
    public CirclePopupWindow(Context context) {
        super(context);
    }

    public CirclePopupWindow(Context context, Window mWindow, View anchorView, String name,
                             TwoSortPopWindowListener listener) {
        super(context);
        this.mContext = context;
        this.mWindow = mWindow;
        this.anchorView = anchorView;
        this.childName = name;
        this.listener = listener;
        this.contentView = LayoutInflater.from(this.mContext).inflate(R.layout.layout_twosortpopwindow, null);
        setContentView(this.contentView);
        // Must run after mContext is assigned, because dealData reads the cache through mContext.
        initPopwindow(this.contentView);

        // Width is the screen width less 4dp. Height is 60% of screen height.
        setWidth(Common.getWidth(this.mContext) - Common.dip2px(this.mContext, 4f));
        // For example, a screen 1920 px high gives a popup 1152 px high.
        setHeight((int) (Common.getHeight(this.mContext) * 0.6));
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
                // Undoes the 0.5 alpha applied in showPopupWindow, whichever way the popup closes.
                WindowManager.LayoutParams lp = CirclePopupWindow.this.mWindow.getAttributes();
                lp.alpha = 1f;
                CirclePopupWindow.this.mWindow.setAttributes(lp);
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
        listView2 = (ListView) view.findViewById(R.id.listView2);
        index2 = -1;
        dealData();
        // The left list is given -1 as its selection, unlike the right list, which gets index2.
        firstSortAdapter = new FirstSortAdapter(mContext, fatherData, -1);
        secondSortAdapter = new SecondSortAdapter(mContext, childData, index2);
        listView1.setAdapter(firstSortAdapter);
        listView2.setAdapter(secondSortAdapter);
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, final int position, long rowId) {
                // The row position indexes childData directly, the same list the adapter displays,
                // so row 0 is the "all" entry with an empty id.
                String id = (String) childData.get(position).get("id");
                String name = (String) childData.get(position).get("name");
                listener.getTreeIds(id, name);
                dismiss();
                secondSortAdapter.setViewBgcolor(itemView);
            }
        });
    }

    private void dealData() {
        // Only fatherData is cleared; childData starts empty because dealData runs once, from the
        // constructor.
        fatherData.clear();
        fatherData.add(new HashMap<String, Object>() {
            {
                put("name", "热门商圈");
                put("child", "1");
                put("id", "");
            }
        });
        childData.add(new HashMap<String, Object>() {
            {
                put("name", "全部商圈");
                put("id", "");
            }
        });
        SaveObjectTools saveObject = new SaveObjectTools(mContext);
        CommonData commondata = (CommonData) saveObject.getObjectData("commonData");
        // With nothing cached, an empty CommonData stands in, so the hot-area list comes from its
        // defaults.
        if (commondata == null) {
            commondata = new CommonData();
        }
        List<CommonData.TextId> hotsq = commondata.getHotSQ();
        // Starts at 1 because index 0 of childData is the "all" entry; if the second hot area
        // matches childName, index2 becomes 2, and a later duplicate name overwrites an earlier
        // match.
        int i = 1;
        for (final CommonData.TextId treeDto : hotsq) {
            HashMap<String, Object> temp = new HashMap<String, Object>();
            temp.put("name", treeDto.getValue());
            temp.put("id", treeDto.getId());
            childData.add(temp);
            if (treeDto.getValue().equals(childName)) {
                index2 = i;
            }
            i++;
        }
    }
}
