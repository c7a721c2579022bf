/*
 * Drives a banner ViewPager that moves forward one page every six seconds and keeps a row of dot
 * views in step with the shown banner. setLengthData stops any running timer, rebuilds the dots,
 * installs an adapter with an effectively endless page count and restarts the timer through
 * onResume. A single-thread scheduled executor only posts a message; the Handler, bound to the
 * thread that builds this object, moves the pager and repaints the dots. Banners may be drawable
 * resource ids or network or file URL strings.
 */
package cn.galdedex.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.galdedex.R;
import cn.galdedex.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 自动滚动控件
 */
public class ViewAutoScoll {
    // 总条数
    private int mLength = 0;

    private Context context;

    private ViewPager pager;

    /**
     * Banner sources: Integer resource ids or URL strings; any other value shows an empty image.
     */
    private List<?> mBanners;

    // 小点层
    private LinearLayout ring_layout;

    /**
     * Dot views in the same order as the banners, so index i belongs to banner i.
     */
    private ArrayList<View> listRing = new ArrayList<>();

    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Banner count used in the modulo that maps endless page positions back to banners; 0 turns
     * off auto-advance and dot updates.
     */
    private int mSizeLenth = 0;
    private ImageLoader imageLoader;

    public ViewAutoScoll(ViewPager pager, LinearLayout ring_layout, Context context) {
        this.pager = pager;
        this.context = context;
        this.ring_layout = ring_layout;
        imageLoader = ImageLoader.getInstance(context);

        DisplayMetrics displayMetrics = context.getResources()
                .getDisplayMetrics();

        // Placeholder image and target size: full screen width by 160dp.
        imageLoader.configureImageLoader(R.mipmap.default_advertisement, displayMetrics.widthPixels, dip2px(context, 160));
    }

    /**
     * Rounds to the nearest pixel.
     */
    private int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // e.g. 7dp at density 1.5 gives (int)(10.5 + 0.5) = 11 px, and at density 2 gives 14.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 启动滚动
     */
    public void onResume() {
        // Starts a timer only when none is running, so repeated calls do not stack timers; the
        // first tick comes after 1 second, then every 6.
        if (scheduledExecutorService == null || scheduledExecutorService.isShutdown()) {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 6, TimeUnit.SECONDS);
        }
    }

    /**
     * 关闭滚动
     */
    public void onStop() {
        if (scheduledExecutorService != null) {
            // Interrupts and ends the timer; a later onResume creates a new executor because this
            // one reports isShutdown.
            scheduledExecutorService.shutdownNow();
        }
    }

    public void setLengthData(List<?> banners) {
        if (banners != null) {
            // Stops the timer while the adapter and dots are replaced, and onResume restarts it at
            // the end; a null list leaves everything as it was.
            onStop();
            mBanners = banners;

            if (ring_layout.getChildCount() > 0) {
                ring_layout.removeAllViews();
            }
            listRing.clear();
            mSizeLenth = banners.size();

            for (int i = 0; i < mSizeLenth; i++) {
                View view = new View(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dip2px(context, 7), dip2px(
                        context, 7));
                layoutParams.leftMargin = dip2px(context, 5);
                view.setLayoutParams(layoutParams);
                ring_layout.addView(view);
                listRing.add(view);
            }

            AutoImageAdapter adapter = new AutoImageAdapter();
            mLength = banners.size();
            pager.setAdapter(adapter);
            pager.setOnPageChangeListener(new PicPageChangeListenter());
            setBgRing(0);
            // Starting at item 0 means there are no pages to the left of the first banner.
            pager.setCurrentItem(0);

            onResume();
        }
    }

    private void setBgRing(int mIndex) {
        for (int i = 0; i < listRing.size(); i++) {
            if (mIndex == i) {
                listRing.get(i).setBackgroundResource(R.drawable.solid_nor);
            } else {
                listRing.get(i).setBackgroundResource(R.drawable.solid_unring);
            }
        }
    }

    class PicPageChangeListenter implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            pager.setCurrentItem(position);
            if (mSizeLenth != 0) {
                // e.g. page 7 with 3 banners lights dot 1.
                setBgRing(position % mSizeLenth);
            }
        }
    }

    class AutoImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Effectively endless page count. Each page shows banner position % mSizeLenth.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ImageView imageView = new ImageView(context);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(lp);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (mSizeLenth > 0) {
                // Page position % banner count picks the source, e.g. page 4 with 3 banners shows
                // banner 1.
                if (mBanners.get(position % mSizeLenth) instanceof Integer) {
                    imageView.setBackgroundResource((Integer) mBanners.get(
                            position % mSizeLenth));
                } else if (mBanners.get(position % mSizeLenth) instanceof String) {
                    String mUriStr = (String) mBanners.get(
                            position % mSizeLenth);
                    // Only network and file URLs are loaded; any other string leaves the image
                    // blank.
                    if (URLUtil.isNetworkUrl(mUriStr)) {
                        imageLoader.displayImage(mUriStr, imageView);
                    } else if (URLUtil.isFileUrl(mUriStr)) {
                        imageLoader.displayLocImage(mUriStr, imageView);
                    }
                }
            }

            ((ViewPager) container).addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

    }

    /**
     * Handles messages on the looper of the thread that created this object, so pager changes
     * happen there rather than on the timer thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (mSizeLenth != 0) {
                // Moves forward one page, e.g. from page 5 with 3 banners it goes to 6 and lights
                // dot 0.
                int next = pager.getCurrentItem() + 1;
                pager.setCurrentItem(next);
                setBgRing(next % mSizeLenth);
            }
        }
    };

    private class ScrollTask implements Runnable {

        public synchronized void run() {
            synchronized (pager) {
                // Only posts a message, leaving the pager change to the handler's thread.
                handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
            }
        }

    }
}
