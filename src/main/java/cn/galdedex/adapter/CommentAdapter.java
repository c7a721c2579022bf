/*
 * Lists user comments with time, name, text, an optional rating label and a grid of attached
 * pictures. getView gives each row's UnScrollGridView a new PicAdapter over that comment's
 * pictures, plus the shared clickListener. A tap in the grid reads the picture list back from the
 * PicAdapter and opens PhotoViewReadActivity at the tapped index. isShow caps the list at three
 * rows and isMerchent decides whether the rating views appear, while one ImageLoader configured in
 * the constructor serves both the rows and the nested grids.
 */
package cn.galdedex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.GoodsDetailData.Comments;
import cn.galdedex.bean.GoodsDetailData.Pictures;
import cn.galdedex.imageloader.ImageLoader;
import cn.galdedex.util.Common;
import cn.galdedex.view.activity.PhotoViewReadActivity;
import cn.galdedex.view.widget.UnScrollGridView;

import java.util.ArrayList;

public class CommentAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Comments> comment;
	private ImageLoader imageLoader;
	private boolean isShow;
	private boolean isMerchent;

	public CommentAdapter(Context context, ArrayList<Comments> comment,
			boolean isShow, boolean isMerchent) {
		this.context = context;
		this.comment = comment;
		this.isShow = isShow;
		this.isMerchent = isMerchent;
		imageLoader = ImageLoader.getInstance(context);
		imageLoader.configureImageLoader(R.mipmap.default_header, Common.getWidth(context),
				Common.dip2px(context, 160));
	}

	@Override
	public int getCount() {
		// With isShow set, at most three comments are shown.
		return isShow && comment.size() >= 3 ? 3 : comment.size();
	}

	@Override
	public Object getItem(int position) {
		return comment.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder viewholder;
		if (convertView == null) {
			viewholder = new Viewholder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_commentlist, null);
			viewholder.goodsdetail_sg_pic = (UnScrollGridView) convertView
					.findViewById(R.id.goodsdetail_sg_pic);
			viewholder.pinglun_txt_time = (TextView) convertView
					.findViewById(R.id.pinglun_txt_time);
			viewholder.pinglun_txt_name = (TextView) convertView
					.findViewById(R.id.pinglun_txt_name);
			viewholder.pinglun_txt_context = (TextView) convertView
					.findViewById(R.id.pinglun_txt_context);
			viewholder.pinglun_txt_good = (TextView) convertView
					.findViewById(R.id.pinglun_txt_good);
			viewholder.pinglun_txt_mdengji = (TextView) convertView
					.findViewById(R.id.pinglun_txt_mdengji);
			convertView.setTag(viewholder);
		} else {
			viewholder = (Viewholder) convertView.getTag();
		}
		Comments item = comment.get(position);
		viewholder.pinglun_txt_time
				.setText(item.getCommentDate());
		viewholder.pinglun_txt_name.setText(item.getUserName());
		viewholder.pinglun_txt_context.setText(item.getContent());
		// A fresh PicAdapter on every bind keeps a recycled row from showing the previous
		// comment's pictures.
		viewholder.goodsdetail_sg_pic.setAdapter(new PicAdapter(imageLoader,
				context,item.getCommentPicture()));
		viewholder.goodsdetail_sg_pic.setTag(item);
		viewholder.goodsdetail_sg_pic.setOnItemClickListener(clickListener);

		// Visibility is set in both branches because rows are recycled across comments.
		if (!isMerchent) {
			viewholder.pinglun_txt_good.setVisibility(View.GONE);
			viewholder.pinglun_txt_mdengji.setVisibility(View.GONE);
		} else {
			viewholder.pinglun_txt_mdengji.setVisibility(View.VISIBLE);
			viewholder.pinglun_txt_good.setVisibility(View.VISIBLE);
		}
		// The score is truncated toward zero before matching, so 4.9 becomes 4 and shows 好. Any
		// value outside 1 to 5, such as 0, also falls back to 好. The label is set even when the
		// rating views are hidden.
		int mScore = Double.valueOf(item.getTotalScore()).intValue();
		if (mScore == 5) {
			viewholder.pinglun_txt_good.setText("非常好");
		} else if (mScore == 4) {
			viewholder.pinglun_txt_good.setText("好");
		} else if (mScore == 3) {
			viewholder.pinglun_txt_good.setText("普通");
		} else if (mScore == 2) {
			viewholder.pinglun_txt_good.setText("一般");
		} else if (mScore == 1) {
			viewholder.pinglun_txt_good.setText("差");
		} else {
			viewholder.pinglun_txt_good.setText("好");
		}
		return convertView;
	}

	static class Viewholder {
		TextView pinglun_txt_mdengji;
		TextView pinglun_txt_good;
		UnScrollGridView goodsdetail_sg_pic;
		TextView pinglun_txt_time;
		TextView pinglun_txt_name;
		TextView pinglun_txt_context;
	}

	/**
	 * Holder for one picture cell of the nested grid.
	 */
	static class ViewImageholder {
		ImageView ping_pic;
	}

	/**
	 * Adapter for the pictures of one comment, sharing the outer adapter's ImageLoader. A null
	 * picture list counts as empty in getCount.
	 */
	class PicAdapter extends BaseAdapter {
		ArrayList<Pictures> pictures;
		private ImageLoader imageLoader;
		private Context context;

		public PicAdapter(ImageLoader imageLoader,
				Context context, ArrayList<Pictures> pictures) {
			this.imageLoader = imageLoader;
			this.context = context;
			this.pictures = pictures;
		}

		@Override
		public int getCount() {
			return pictures == null ? 0 : pictures.size();
		}

		// every position returns the whole picture list
		@Override
		public Object getItem(int position) {
			return pictures;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convert, ViewGroup parent) {
			ViewImageholder viewholder;
			if (convert == null) {
				viewholder = new ViewImageholder();
				convert = LayoutInflater.from(this.context).inflate(
						R.layout.adapter_commentlist_pic, null);

				viewholder.ping_pic = (ImageView) convert
						.findViewById(R.id.ping_pic);
				convert.setTag(viewholder);
			} else {
				viewholder = (ViewImageholder) convert.getTag();
			}
			// Only reached for positions below pictures.size(), so the list is non-null here.
			imageLoader.displayImage(pictures.get(position).getImage(),
					viewholder.ping_pic);
			return convert;
		}
	}

	/**
	 * One listener instance is shared by every row's grid. It finds the comment's pictures through
	 * the tapped AdapterView rather than through any row state.
	 */
	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// parent is the grid that was tapped, so its adapter is the PicAdapter set in getView
			// for that comment.
			PicAdapter adapter = (PicAdapter) parent.getAdapter();
			ArrayList<String> pictures = new ArrayList<String>();
			// getItem ignores its argument and returns the whole list, so passing 0 still yields
			// every picture.
			ArrayList<Pictures> mCommentPicture = (ArrayList<Pictures>) adapter.getItem(0);
			// Pictures are flattened to their image strings for the viewer. For example, three
			// pictures with a tap on the second send a list of three and position 1.
			for(int i=0;i<mCommentPicture.size();i++){
				pictures.add(mCommentPicture.get(i).getImage());
			}
			// Started from the adapter's context without FLAG_ACTIVITY_NEW_TASK, so that context
			// is expected to be an Activity.
			context.startActivity(new Intent(context, PhotoViewReadActivity.class).putExtra("pictures", pictures)
					.putExtra("position", position));
		}
	};
}
