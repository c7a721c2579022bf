/*
 * Status panel that stands in for a data view. Each show method either displays exactly one of
 * four states (loading, bad network, no data, failure) and hides the data view, or hides itself
 * and reveals the data view. The inflated layout is added as a full-size child. setDataView must
 * be called before the show methods for them to toggle the data view; otherwise they change only
 * this panel. setReloadingListener connects both retry buttons to one callback.
 */
package cn.galdedex.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.galdedex.R;
import cn.galdedex.listener.ReloadingListener;

public class LoadingView extends LinearLayout {
    private Button reloading1, reloading2;
    private View mContextView;
    private LinearLayout badnet, start, nodata, fail;
    /**
     * May be null; every show method checks it before changing its visibility.
     */
    private View dataView;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated without a parent and then added with MATCH_PARENT params, so it fills this
        // panel.
        mContextView = LinearLayout.inflate(context, R.layout.layout_loading_view, null);
        badnet = (LinearLayout) mContextView.findViewById(R.id.loading_badnet);
        start = (LinearLayout) mContextView.findViewById(R.id.loading_start);
        nodata = (LinearLayout) mContextView.findViewById(R.id.loading_nodata);
        fail = (LinearLayout) mContextView.findViewById(R.id.loading_fail);
        reloading1 = (Button) mContextView.findViewById(R.id.loading_reloading1);
        reloading2 = (Button) mContextView.findViewById(R.id.loading_reloading2);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(mContextView, layoutParams);
    }

    /**
     * Both retry buttons share one listener, and a later call replaces it on both; until this is
     * called the buttons do nothing.
     */
    public void setReloadingListener(final ReloadingListener listener) {
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.reloading();
            }
        };
        reloading1.setOnClickListener(clickListener);
        reloading2.setOnClickListener(clickListener);
    }

    public void setDataView(View view) {
        this.dataView = view;
    }

    /**
     * Sets all four state views each time, so the result does not depend on which state was shown
     * before.
     */
    public void showLoading() {
        setVisibility(View.VISIBLE);
        if (dataView != null) {
            dataView.setVisibility(View.GONE);
        }
        start.setVisibility(View.VISIBLE);
        badnet.setVisibility(View.GONE);
        nodata.setVisibility(View.GONE);
        fail.setVisibility(View.GONE);
    }

    /**
     * Leaves the inner state views as they were; the next show method resets all four.
     */
    public void showData() {
        setVisibility(View.GONE);
        if (dataView != null) {
            dataView.setVisibility(View.VISIBLE);
        }
    }

    public void showNodata() {
        setVisibility(View.VISIBLE);
        if (dataView != null) {
            dataView.setVisibility(View.GONE);
        }
        start.setVisibility(View.GONE);
        badnet.setVisibility(View.GONE);
        nodata.setVisibility(View.VISIBLE);
        fail.setVisibility(View.GONE);
    }

    public void showLoadingFail() {
        setVisibility(View.VISIBLE);
        if (dataView != null) {
            dataView.setVisibility(View.GONE);
        }
        start.setVisibility(View.GONE);
        badnet.setVisibility(View.GONE);
        nodata.setVisibility(View.GONE);
        fail.setVisibility(View.VISIBLE);
    }

    public void showBadnet() {
        setVisibility(View.VISIBLE);
        if (dataView != null) {
            dataView.setVisibility(View.GONE);
        }
        start.setVisibility(View.GONE);
        badnet.setVisibility(View.VISIBLE);
        nodata.setVisibility(View.GONE);
        fail.setVisibility(View.GONE);
    }
}
