/*
 * Shows pictures full screen in a ViewPager, with a "current/total" label. Without a "merchantId"
 * extra, the URL list comes from the "pictures" extra; with one, a network request fetches
 * AdvertImage entries and setViewData appends their image paths. pictures and photoViews are
 * parallel lists: index i of each is the same page, so they always grow together before the
 * adapter is attached. The PagerAdapter reuses the stored PhotoView for a position and asks
 * ImageLoader to fill it. The "position" extra chooses the first page shown.
 */
package cn.galdedex.view.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.AdvertImage;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.imageloader.ImageLoader;
import cn.galdedex.view.abstractbase.BaseActivity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoView;

/**
 * 大图放大功能,多图左右滑动查看
 */
public class PhotoViewReadActivity extends BaseActivity{

	private ViewPager viewPager;
	private TextView photoviewread_Tv;
	private ArrayList<String> pictures = new ArrayList<String>();
	/**
	 * One zoomable view per picture, created up front and reused every time its page is
	 * instantiated.
	 */
	private ArrayList<PhotoView> photoViews = new ArrayList<PhotoView>();
	private String merchantId;//获取商家id
	private int position;//当前显示的图片位置
	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_photoviewread);
	}

	@Override
	protected void initView() {
		viewPager = (ViewPager) findViewById(R.id.photoviewread_ViewPage);
		photoviewread_Tv = (TextView) findViewById(R.id.photoviewread_Tv);
	}
	/**
	 * Configured in initData before any adapter is set, because instantiateItem relies on it.
	 */
	private ImageLoader imageLoader;
	@Override
	protected void initData() {
		imageLoader=ImageLoader.getInstance(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The placeholder image and decode bounds come from the screen size in pixels.
		imageLoader.configureImageLoader(R.mipmap.default_circlelist, dm.widthPixels, dm.heightPixels);
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			merchantId=b.getString("merchantId");//获取商家Id
			position = b.getInt("position", 0);//当前显示的图片位置,默认第一张
			// The merchant request takes priority; in that case the "pictures" extra is ignored.
			if(merchantId!=null){
				getPicMerchantData();
			}else{
				// If the "pictures" key is absent this yields null, and the size() call below
				// throws.
				pictures = (ArrayList<String>) b.getSerializable("pictures");
				for (int i = 0; i < pictures.size(); i++) {
					PhotoView photoView=new PhotoView(this);
					photoViews.add(photoView);
				}
				viewPager.setAdapter(adapter);
				// The listener is attached before setCurrentItem, so moving to a start page other
				// than the first can correct the initial "1/N" label through onPageSelected.
				viewPager.setOnPageChangeListener(changeListener);
				photoviewread_Tv.setText("1/" + pictures.size());
				viewPager.setCurrentItem(position);
			}
		}
	}

	@Override
	protected void initOnclick() {
		
	}

	/** 获取商家图片数据 */
	private void getPicMerchantData() {
		final String url ="https://interface.test.shop.example/rest/client/mobileMerchantWebService/getMerchantPictures";
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("merchantId", merchantId);
		// The callback parses the JSON result as an AdvertImage array. Both failure callbacks are
		// empty, so on failure the pager is never given an adapter and the screen stays blank.
		getData(url, request, new BaseJsonBean(){
			public void getData(JsonElement result) {
				ArrayList<AdvertImage> datas=new Gson().fromJson(result, 
						new TypeToken<ArrayList<AdvertImage>>(){}.getType());
				setViewData(datas);
			}

			@Override
			public void getonFailure() {
			}

			@Override
			public void getonFailure(String mesg) {
			}
		}, false, null);
	}
	private void setViewData(ArrayList<AdvertImage> datas) {
		// A null or empty result leaves the adapter unset and the label unchanged.
		if(datas!=null&&datas.size()>0){
			for (int i = 0; i < datas.size(); i++) {
				// Each image path is appended together with a fresh PhotoView, keeping the two
				// lists index-aligned.
				pictures.add(datas.get(i).getImage() );//返回图片路径
				PhotoView photoView=new PhotoView(this);
				photoViews.add(photoView);
			}
			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(changeListener);
			photoviewread_Tv.setText("1/" + pictures.size());
			viewPager.setCurrentItem(position);
		}

	}

	private ViewPager.OnPageChangeListener changeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Converts the zero-based page index to one-based: the first of four pictures shows
			// "1/4".
			photoviewread_Tv.setText((position + 1) + "/" + pictures.size());
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
		public void onPageScrollStateChanged(int state) {}
	};

	private PagerAdapter adapter = new PagerAdapter() {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; photoViews keeps it so the same instance can be re-added
			// later.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page key returned by instantiateItem is the view itself, so identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The image is requested again each time a page is instantiated, for example after it
			// scrolled out of range and back.
			imageLoader.displayImage(pictures.get(position),photoViews.get(position));
			container.addView(photoViews.get(position));
			return photoViews.get(position);
		}

		@Override
		public int getCount() {
			// A null list, possible after a missing "pictures" extra, counts as zero pages.
			return pictures == null ? 0 : pictures.size();
		}
	};
}
