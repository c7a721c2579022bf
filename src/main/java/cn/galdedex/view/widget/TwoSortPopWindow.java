/*
 * Shows a two-column category picker as a drop-down under an anchor view, dimming the host window
 * to half opacity while it is open and restoring it on dismiss. The left list holds father rows
 * built from the tree list, led by fixed rows that depend on type. Tapping a father with children
 * fills the right list and widens the popup, while a father without children reports its id and
 * name to the listener and closes. Tapping a child row reports that choice and closes. The father
 * and child names passed in preselect rows and decide whether the popup opens at half or full
 * width.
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
import cn.galdedex.bean.CommonData.TextChildId;
import cn.galdedex.bean.CommonData.TextId;
import cn.galdedex.listener.TwoSortPopWindowListener;
import cn.galdedex.util.Common;
import cn.galdedex.util.SaveObjectTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择类型分类PopWindow
 */
public class TwoSortPopWindow extends PopupWindow {

    /**
     * Picks the fixed leading rows and how left positions map onto treeList: 1 adds one "全部分类"
     * row, 4 adds none, and any other value adds the "附近" and "热门商圈" rows. Type 2 also sends
     * right-list taps under those two rows through the three-argument listener call.
     */
    private int type;

    /**
     * Preselected rows in the left and right lists, or -1 when nothing matches; dealfatherData
     * sets them and the adapters receive them to mark the chosen row.
     */
    private int index1;
    private int index2;

    /**
     * Left position of the last tap, which the right-list handler reads to tell which father the
     * child rows belong to.
     */
    private int pos1;

    /**
     * True while only the left list is shown at half the screen width; dealfatherData sets it
     * false when the preselected father has children, so the constructor sizes the popup to full
     * width.
     */
    private boolean isHalf = true;

    private Context mContext;

    private View anchorView;

    private View contentView;

    private ListView listView1;

    private ListView listView2;

    /**
     * Rows for the left list; each map holds name, id and a child flag of "1" or "0" that tells
     * whether tapping the row opens child rows.
     */
    private List<HashMap<String, Object>> fatherData = new ArrayList<HashMap<String, Object>>();

    /**
     * Rows for the right list, rebuilt on each left tap that has children; a "全部" row also carries
     * fname, the father's value.
     */
    private List<HashMap<String, Object>> childData = new ArrayList<HashMap<String, Object>>();

    private FirstSortAdapter firstSortAdapter;

    private SecondSortAdapter secondSortAdapter;

    private List<TextChildId> treeList;
    /**
     * Host window whose alpha showPopupWindow dims and the dismiss listener restores.
     */
    private Window mWindow;
    private String fatherName, childName;
    private TwoSortPopWindowListener listener;

    public TwoSortPopWindow(Context context) {
        super(context);
    }

    public TwoSortPopWindow(Context context, List<TextChildId> treeList, Window window, View anchorView,
                            int type, String fatherName, String childName, TwoSortPopWindowListener listener) {
        super(context);
        this.mContext = context;
        // A null tree list becomes an empty one, so the loops and size checks below need no null
        // guard.
        this.treeList = treeList == null ? new ArrayList<TextChildId>() : treeList;
        this.mWindow = window;
        this.anchorView = anchorView;
        this.fatherName = fatherName;
        this.childName = childName;
        this.listener = listener;
        this.type = type;

        contentView = LayoutInflater.from(context).inflate(
                R.layout.layout_twosortpopwindow, null);
        setContentView(contentView);

        // Must run before the width is set, because dealfatherData decides isHalf from the
        // preselected father.
        initPopwindow(contentView);

        if (isHalf) {
            // Half the screen width minus 2dp fits the left list alone; the full-width case leaves
            // 4dp off instead.
            setWidth(Common.getWidth(context) / 2 - Common.dip2px(context, 2));
        } else {
            setWidth(Common.getWidth(context) - Common.dip2px(context, 4));
        }
        // Height is 60% of the screen height, e.g. 1920 pixels gives 1152.
        setHeight((int) (Common.getHeight(context) * 0.6));
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#ffffff"));
        setBackgroundDrawable(dw);

        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 0.5 dimming from showPopupWindow however the popup closes.
                WindowManager.LayoutParams lp = mWindow.getAttributes();
                lp.alpha = 1f;
                mWindow.setAttributes(lp);
            }
        });

    }

    public void showPopupWindow() {
        // Drops below the anchor, shifted 2dp to the right, then dims the host window to half
        // opacity.
        showAsDropDown(anchorView, Common.dip2px(mContext, 2), 0);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.alpha = 0.5f;
        mWindow.setAttributes(lp);
    }

    private void initPopwindow(View view) {
        listView1 = (ListView) view.findViewById(R.id.listView1);
        listView2 = (ListView) view.findViewById(R.id.listView2);
        // Reset before dealfatherData so that -1 remains when no name matches.
        index2 = -1;
        index1 = -1;

        dealfatherData();
        // A preselected father counts as the last tap, so its children are not taken for the
        // "附近" or "热门商圈" rows.
        pos1 = index1;

        firstSortAdapter = new FirstSortAdapter(mContext, fatherData, index1);
        secondSortAdapter = new SecondSortAdapter(mContext, childData, index2);
        listView1.setAdapter(firstSortAdapter);
        listView2.setAdapter(secondSortAdapter);
        // When no preselected father has children, the right list starts hidden.
        if (isHalf) {
            listView2.setVisibility(View.GONE);
        }


        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                pos1 = position;
                // Fathers flagged "1" open a child list, and "0" returns the choice at once. For
                // type 1 the leading "全部分类" row is flagged "0", so position 0 never reaches the
                // position - 1 lookup below.
                if (!"0".equals(fatherData.get(position).get("child"))) {
                    childData.clear();
                    if (type == 1) {
                        // Type 1: position p maps to treeList entry p - 1 because of the one
                        // leading row; a "全部" row carrying the father's id and fname comes first,
                        // then its children.
                        HashMap<String, Object> all = new HashMap<String, Object>();
                        all.put("name", "全部");
                        if (treeList.size() > 0) {
                            all.put("id", treeList.get(position - 1).getId());
                            all.put("fname", treeList.get(position - 1)
                                    .getValue());
                        }
                        childData.add(all);

                        List<TextId> childs = null;
                        if (treeList.size() > 0) {
                            childs = treeList.get(position - 1).getChildren();
                        }
                        if (childs != null) {
                            for (TextId treeDto : childs) {
                                HashMap<String, Object> row = new HashMap<String, Object>();
                                row.put("name", treeDto.getValue());
                                row.put("id", treeDto.getId());
                                childData.add(row);
                            }
                        }

                    } else if (type == 4) {
                        // Type 4 has no leading rows, so the position maps straight to treeList
                        // and no "全部" row is added.
                        List<TextId> childs = treeList.get(position).getChildren();
                        for (TextId treeDto : childs) {
                            HashMap<String, Object> row = new HashMap<String, Object>();
                            row.put("name", treeDto.getValue());
                            row.put("id", treeDto.getId());
                            childData.add(row);
                        }
                    } else {
                        // Other types: row 0 offers fixed distances, row 1 the cached hot business
                        // areas, and later rows use treeList entry position - 2, e.g. position 3
                        // uses entry 1.
                        switch (position) {
                            case 0:
                                childData.add(new HashMap<String, Object>() {
                                    {
                                        put("name", "1km");
                                        put("id", "1");
                                    }
                                });
                                childData.add(new HashMap<String, Object>() {
                                    {
                                        put("name", "3km");
                                        put("id", "3");
                                    }
                                });
                                childData.add(new HashMap<String, Object>() {
                                    {
                                        put("name", "5km");
                                        put("id", "5");
                                    }
                                });
                                childData.add(new HashMap<String, Object>() {
                                    {
                                        put("name", "10km");
                                        put("id", "10");
                                    }
                                });
                                childData.add(new HashMap<String, Object>() {
                                    {
                                        put("name", "全城");
                                        // The whole-city choice carries an empty id.
                                        put("id", "");
                                    }
                                });

                                break;

                            case 1:
                                SaveObjectTools saveObjectTools = new SaveObjectTools(mContext);
                                // Hot areas come from the CommonData stored under "commonData"; a
                                // new CommonData is used when nothing is stored.
                                CommonData commonData = (CommonData) saveObjectTools.getObjectData("commonData");
                                if (commonData == null) {
                                    commonData = new CommonData();
                                }
                                List<TextId> hotSQs = commonData.getHotSQ();
                                for (TextId treeDto : hotSQs) {
                                    HashMap<String, Object> row = new HashMap<String, Object>();
                                    row.put("name", treeDto.getValue());
                                    row.put("id", treeDto.getId());
                                    childData.add(row);
                                }
                                break;

                            default:
                                if (treeList != null && treeList.size() > 0) {
                                    HashMap<String, Object> all = new HashMap<String, Object>();
                                    all.put("name", "全部");
                                    all.put("id", treeList.get(position - 2).getId());
                                    all.put("fname", treeList.get(position - 2)
                                            .getValue());
                                    childData.add(all);

                                    List<TextId> childs = treeList.get(
                                            position - 2).getChildren();
                                    for (TextId treeDto : childs) {
                                        HashMap<String, Object> row = new HashMap<String, Object>();
                                        row.put("name", treeDto.getValue());
                                        row.put("id", treeDto.getId());
                                        childData.add(row);
                                    }
                                }
                                break;

                        }

                    }

                    // Clears any preselected child so the new list shows no chosen row.
                    index2 = -1;
                    secondSortAdapter = new SecondSortAdapter(mContext,
                            childData, index2);

                    listView2.setAdapter(secondSortAdapter);

                    listView2.setVisibility(View.VISIBLE);
                    // Widens the popup to full width less 4dp, at the same 60% height, so both
                    // lists fit.
                    update(anchorView, Common.getWidth(mContext) - Common.dip2px(mContext, 4),
                            (int) (Common.getHeight(mContext) * 0.6));
                } else {
                    //如果没有子类则直接返回当前选择
                    listView2.setVisibility(View.GONE);
                    String name = (String) fatherData.get(position).get("name");
                    String sid = (String) fatherData.get(position).get("id");
                    // Two-argument callback with the father's id and name.
                    listener.getTreeIds(sid, name);
                    // Returns to half width to match the hidden right list.
                    setWidth(Common.getWidth(mContext) / 2 - Common.dip2px(mContext, 2));
                    dismiss();
                    isHalf = true;

                }
                // Marks the tapped left row through the adapter.
                firstSortAdapter.setViewBgcolor(view);
            }
        });

        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String childId;
                String name;
                //左侧选择的是附近或热门商圈
                if (type == 2 && pos1 < 2) {
                    // Under "附近" the id is a distance in km, or empty for the whole city, and is
                    // passed as the first argument; under "热门商圈" the id goes in the second.
                    String sid = (String) childData.get(position).get("id");
                    String sname = (String) childData.get(position)
                            .get("name");
                    if (pos1 == 0) {
                        listener.getTreeIds(sid, "", sname);
                    } else {
                        listener.getTreeIds("", sid, sname);
                    }
                } else {
                    isHalf = false;
                    childId = (String) childData.get(position).get("id");
                    // The "全部" entry, row 0 where a list has one, shows the father's value held
                    // in fname.
                    if (childData.get(position).containsKey("fname")) {
                        name = (String) childData.get(position).get("fname");
                    } else {
                        name = (String) childData.get(position).get("name");
                    }
                    // Two-argument callback with the child's id, or the father's id for the "全部"
                    // row, and the matching name.
                    listener.getTreeIds(childId, name);
                }
                // Closing runs the dismiss listener, which restores the host window's alpha.
                dismiss();
                secondSortAdapter.setViewBgcolor(view);
            }
        });
    }

    /**
     * Rebuilds fatherData from type and treeList. When a tree value equals fatherName, it records
     * that position in index1 and loads the entry's children into childData, setting index2 where
     * a child value equals childName. fatherName must not be null, since equals is called on it.
     */
    private void dealfatherData() {
        fatherData.clear();
        // i is incremented before each tree row: with the one leading row of type 1 the first tree
        // entry gets 1, its list position; after the two fixed rows i starts at 1, so the first
        // tree entry gets 2.
        int i = 0;
        if (type == 1) {
            fatherData.add(new HashMap<String, Object>() {
                {
                    put("name", "全部分类");
                    put("child", "0");
                    put("id", "");
                }
            });
        } else if (type != 4) {
            fatherData.add(new HashMap<String, Object>() {
                {
                    put("name", "附近");
                    put("child", "1");
                    put("id", "");
                }
            });
            fatherData.add(new HashMap<String, Object>() {
                {
                    put("name", "热门商圈");
                    put("child", "1");
                    put("id", "");
                }
            });
            i = 1;
        }

        for (TextChildId treeDto : treeList) {
            i++;
            HashMap<String, Object> row = new HashMap<String, Object>();
            row.put("name", treeDto.getValue());
            row.put("id", treeDto.getId());
            // A non-empty child list flags the row "1"; a null or empty one flags it "0".
            if (treeDto.getChildren() != null
                    && treeDto.getChildren().size() > 0) {
                row.put("child", "1");
            } else {
                row.put("child", "0");
            }
            fatherData.add(row);
            if (fatherName.equals(treeDto.getValue())) {
                index1 = i;
                if (treeDto.getChildren() != null
                        && treeDto.getChildren().size() > 0) {
                    childData.clear();
                    HashMap<String, Object> all = new HashMap<String, Object>();
                    all.put("name", "全部");
                    all.put("id", treeDto.getId());
                    all.put("fname", treeDto.getValue());
                    childData.add(all);

                    List<TextId> childs = treeDto.getChildren();
                    // j reaches 1 for the first child because row 0 is "全部", so index2 is the
                    // child's row in the right list.
                    int j = 0;
                    for (TextId tree : childs) {
                        j++;
                        HashMap<String, Object> rows = new HashMap<String, Object>();
                        rows.put("name", tree.getValue());
                        rows.put("id", tree.getId());
                        childData.add(rows);
                        if (tree.getValue().equals(childName)) {
                            index2 = j;
                        }
                    }

                    // A preselected father with children opens at full width with both lists
                    // shown.
                    isHalf = false;
                } else {
                    isHalf = true;
                }
            }
        }
    }



}
