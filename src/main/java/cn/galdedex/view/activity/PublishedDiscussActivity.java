/*
 * Collects a review of one goods item in an order: a star rating, text of at least ten characters,
 * an anonymity checkbox and optional pictures. mList holds the local file paths of chosen pictures
 * and is the same list the grid adapter displays, so every add or remove is followed by
 * notifyDataSetChanged. Tapping the first grid index past the pictures opens a popup offering the
 * camera or the gallery; both return through onActivityResult, which appends a path. Send posts to
 * the endpoint with files or the text-only one, and finishes on success. path and mList are stored
 * in the saved-instance bundle so a capture still lands after the activity is recreated.
 */
package cn.galdedex.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.adapter.AddPicGridAdapter;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.view.abstractbase.BaseActivity;

import com.google.gson.JsonElement;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 评价(文本,图片)信息提交画面
 * @function 设置画面视图
 * @function 进行画面初始化对象赋值
 * @function 给画面对象进行赋值数据
 * @function 画面的点击事件(监听)
 */
public class PublishedDiscussActivity extends BaseActivity {
	
	private EditText publish_et_content;//评论内容
	private CheckBox publish_cb_niming;//匿名复选框
	private TextView activity_selectimg_send;//发送按钮
	private GridView discuss_gv_pic;//显示填加的图片
	private RatingBar publish_rtb_fenshu;//商品评分
	private AddPicGridAdapter adapter;
	private ArrayList<String> mList = new ArrayList<String>();
	/**
	 * Request codes that let onActivityResult tell a camera result from a gallery result.
	 */
	private final int TAKE_PICTURE = 110;
	private final int TAKE_SelePICTURE = 120;
	/**
	 * Target file of the pending camera capture; set in camar before launch and read when
	 * TAKE_PICTURE returns.
	 */
	private String path;
	private String  goodsId,orderId;//商品Id,订单Id

	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_publisheddiscuss);
		// Runs after setContentView because it looks up the back button in the inflated layout.
		initTitleShow();
	}
	/**
	 * 返回键操作事件
	 */
	private void initTitleShow() {
		ImageButton navigation_back	= (ImageButton) findViewById(R.id.navigation_back);
		navigation_back.setVisibility(View.VISIBLE);
		navigation_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				thisActivityFinish();
			}
		});
	}
	/* * 按钮返回 */
	private void thisActivityFinish() {
		finish();
	}
	@Override
	protected void initView() {
		discuss_gv_pic=(GridView)findViewById(R.id.discuss_gv_pic);
		// The adapter gets mList itself, not a copy, which is why mutations elsewhere only need
		// notifyDataSetChanged.
		adapter=new AddPicGridAdapter(PublishedDiscussActivity.this, mList);
		discuss_gv_pic.setAdapter(adapter);
		activity_selectimg_send=(TextView)findViewById(R.id.activity_selectimg_send);
		publish_rtb_fenshu=(RatingBar)findViewById(R.id.publish_rtb_fenshu);
		publish_et_content=(EditText)findViewById(R.id.publish_et_content);
		publish_cb_niming=(CheckBox)findViewById(R.id.publish_cb_niming);
	}

	@Override
	protected void initData() {
		goodsId=getIntent().getStringExtra("goodsId");
		orderId=getIntent().getStringExtra("orderId");
	}

	@Override
	protected void initOnclick() {
		discuss_gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the index equal to mList.size(), the cell after the last picture, opens the
				// picker: with two pictures, cells 0 and 1 are pictures and cell 2 opens the
				// popup.
				if(position==mList.size()){
					PopupWindows(PublishedDiscussActivity.this,discuss_gv_pic);
				}
			}
		});
	//---发送
		activity_selectimg_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String mTx=publish_et_content.getText().toString().trim();
				// Trimmed length must exceed 9, so "123456789" is rejected and ten characters
				// pass. Whether any pictures were added picks the endpoint.
				if(mTx.length()>9){
					// 图片评价提交
					if(mList.size()>0){
					// 文本图片同时发送
						submitDiscuss();
					} else {
					   /* 文本发送 */
						submitTextDiscuss();
					}
				} else {
					showToast("评价至少10个字");
				}
			}
		});
	//---删除上传的图片
		discuss_gv_pic.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				boolean result = false;
				// With exactly five entries, any position asks for deletion and the event is
				// consumed. Otherwise every cell except the add cell asks for deletion but returns
				// false. For example, with three pictures a long press on cell 3 does nothing.
				if(mList.size()==5){
					deleThisPicture(position);
					result = true;
				} else if (position != mList.size()) {
					deleThisPicture(position);
				}
			return result;
			}
		});
	}
	
	/*** 删除选中的图片**@param position*/
	private void deleThisPicture(final int position) {
		AlertDialog.Builder builer = new AlertDialog.Builder(this);
		builer.setTitle("删除此图片");
		builer.setMessage("请确定您要删除此张你选中的图片");
		builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The index is the one captured when the dialog was built and is removed when the
				// user confirms.
				mList.remove(position);
				adapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		builer.setNeutralButton("取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}); // 设置取消按钮
		AlertDialog dialog = builer.create();
		dialog.show();
	}
	/**
	 * 图片评价提交      **/
	private void submitDiscuss() {
		// Checked means "0" and unchecked means "1" for isOpen.
		String isOpen = publish_cb_niming.isChecked() ? "0":"1";
		ComSharePce mPce = new ComSharePce(this);
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("orderId", orderId);
		request.put("goodsId", goodsId);
		request.put("userId",mPce.getUserID());
		// The rating is truncated, not rounded, so 3.5 stars is sent as "3".
		request.put("totalScore", "" + (int) publish_rtb_fenshu.getRating());
		request.put("isOpen", isOpen);
		request.put("content", publish_et_content.getText().toString());
		// Files are sent under keys file0, file1 and so on, in the order they were picked.
		for (int i = 0; i < mList.size(); i++) {
			File file = new File(mList.get(i));
			request.put("file" + i, file);
		}
		// 上传文件,超时时间设为300s
		asyncHttpClient.setTimeout(300* 1000);
		postData("https://interface.test.shop.example/rest/client/member/commentInfoWebService/saveComment", request, 
				new BaseJsonBean() {
			public void getData(JsonElement d) {
				finish();
				showToast("评价成功");
			}
			public void getonFailure() {
				showToast("评价失败");
			}
			@Override
			public void getonFailure(String m) {
				showToast(m);
			}
		}, true, "评价提交中");
	}
	/**
	 * 文字评价提交                 */
	private void submitTextDiscuss() {
		String isOpen = publish_cb_niming.isChecked() ? "0":"1";
		ComSharePce mPce = new ComSharePce(this);
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("orderId", orderId);
		request.put("goodsId", goodsId);
		request.put("userId", mPce.getUserID());
		request.put("totalScore", "" + (int) publish_rtb_fenshu.getRating());
		request.put("isOpen", isOpen);
		request.put("content", publish_et_content.getText().toString());
		// This path runs only when mList is empty, so the loop adds no files.
		for (int i = 0; i < mList.size(); i++) {
			File file = new File(mList.get(i));
			request.put("file" + i, file);
		}
		postData("https://interface.test.shop.example/rest/client/member/commentInfoWebService/saveCommentOnlyText", request,
				new BaseJsonBean() {
					public void getData(JsonElement d) {
						finish();
						showToast("评价成功");
					}
					public void getonFailure() {
						showToast("评价失败");
					}
					@Override
					public void getonFailure(String m) {
						showToast(m);
					}
		}, true, "评价提交中");
	}
	/**
	 *   相机拍照的路径及已选的图片在画面重建后保留 **/
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera writes to path while this activity is in the background; keeping it here lets
		// onActivityResult find the file after recreation.
		outState.putString("path", path);
		outState.putStringArrayList("mList", mList);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		path = savedInstanceState.getString("path");
		// Appends into the existing list instead of replacing it, so the adapter keeps pointing at
		// the same object.
		mList.addAll(savedInstanceState.getStringArrayList("mList"));
		adapter.notifyDataSetChanged();
	}
	/**
	 *   相册，相机返回的图片处理回调 **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case TAKE_PICTURE:// 拍照图片返回
					// Because the camera was given EXTRA_OUTPUT, the result carries no image, and
					// the path chosen in camar is added instead.
					mList.add(path);
					adapter.notifyDataSetChanged();
					break;
				case TAKE_SelePICTURE:/* 选择相册返回 */
					if (data != null) {
						Uri selectedImage = data.getData();
						if (selectedImage != null	&& selectedImage.toString().startsWith("file:///")) {
							mList.add(selectedImage.toString()
								.replace("file://", ""));
							adapter.notifyDataSetChanged();
						} else {
							Cursor cursor = null;
							try {
								// Other URIs are resolved through MediaStore's DATA column. Any
								// exception, such as a null cursor or a missing column, skips the
								// add and shows an "unsupported" toast.
								String[] filePathColumn = { MediaStore.Images.Media.DATA };
								cursor = getContentResolver().query(
									selectedImage, filePathColumn, null, null,null);
								cursor.moveToFirst();
								int columnIndex = cursor
									.getColumnIndex(filePathColumn[0]);
								String picturePath = cursor.getString(columnIndex);
								cursor.close();
								mList.add(picturePath);
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								if (cursor != null) {
									cursor.close();
								}
								showToast("所选择暂不支持");
							}
						}
					}
					break;
			}
		}
	}
	/**
	 * 弹出拍照/相册选择窗口 	 **/
	private void PopupWindows(Context mContext, View parent) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.layout_popupwindows, null);
		// A full-screen, focusable popup whose buttons each dismiss it after acting.
		final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setFocusable(true);// 设置弹窗可获取焦点
		popupWindow.setOutsideTouchable(true);// 点击外部关闭弹窗
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		popupWindow.update();
		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		// 拍照
		bt1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				camar();// 打开相机
				popupWindow.dismiss();
			}
		});
		// 相册
		bt2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				photo();// 打开相册
				popupWindow.dismiss();
			}
		});
		// 取消
		bt3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}
	/**
	 * 从相册获取图片           */
	public void photo() {
		// Lets the user pick one image from external media; the result returns with
		// TAKE_SelePICTURE.
		Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, TAKE_SelePICTURE);
	}
	/**
	 *	 从照相机获取图片  
	 */
	private void camar() {
		// Captures go to DCIM/Camera under a millisecond-timestamp file name. If the public DCIM
		// directory is null, nothing is launched.
		File vFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		if (vFile != null) {
			File myDir = new File(vFile, "Camera");
			// Creates the folder chain only when it is missing, so the camera can write into it.
			if (!myDir.exists() && !myDir.isDirectory()) {
				myDir.mkdirs();
			}
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File file = new File(myDir, String.valueOf(System.currentTimeMillis()) + ".jpg");
			path = file.getPath();
			// The file URI passed as EXTRA_OUTPUT tells the camera where to save the full-size
			// image.
			Uri imageUri = Uri.fromFile(file);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
		}
	}

}
