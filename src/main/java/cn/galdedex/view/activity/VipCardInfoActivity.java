/*
 * Shows the details of one card passed in as a parcelable extra and lets the user unbind it. The
 * intent extras are read in initLayoutView, the text views are found in initView, and initData
 * fills them only when the card is present. Unbinding posts the card number and the stored user
 * id; on success it returns RESULT_OK and closes.
 */
package cn.galdedex.view.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.VipCardData;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.util.Common;
import cn.galdedex.view.abstractbase.BaseActivity;

import com.google.gson.JsonElement;

import java.util.HashMap;

public class VipCardInfoActivity extends BaseActivity {
	
	private VipCardData mWzcardinfodata;
	private TextView    wuzhoucard_txt_no,
			            wuzhoucard_txt_yue,
			            wuzhoucard_txt_youxiaoqi,
			            wuzhoucard_txt_jihuoriqi,
			            wuzhoucard_txt_stata,
			            wuzhoucard_txt_shoucarloc,
			            wuzhoucard_txt_beizhuxinxi;
	/**
	 * Only its presence matters: null gives the member-card title, and any other value gives the
	 * gift-card title.
	 */
	private String       mFrom;//会员卡还是礼品卡

	@Override
	protected void initLayoutView() {
		
		setContentView(R.layout.activity_vipcardinfo);
		mWzcardinfodata =getIntent().getParcelableExtra("mWzcardinfodata");
		mFrom=getIntent().getStringExtra("mFrom");
		TextView title = (TextView)findViewById(R.id.navigation_title);
		if (mFrom==null) {
			title.setText("会员卡详情");
		}else{
			
			title.setText("礼品卡详情");
		}
		initTitleShow();
	}

	private void initTitleShow() {
		
		ImageButton back = (ImageButton)findViewById(R.id.navigation_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				thisActivityFinish();
			}
		});
	}
	private void thisActivityFinish(){
		this.finish();
	}
	@Override
	protected void initView() {
		
		wuzhoucard_txt_no          = (TextView)findViewById(R.id.wuzhoucard_txt_no);//卡号
		wuzhoucard_txt_yue         = (TextView)findViewById(R.id.wuzhoucard_txt_yue);//账号余额
		wuzhoucard_txt_youxiaoqi   = (TextView)findViewById(R.id.wuzhoucard_txt_youxiaoqi);//有效期
		wuzhoucard_txt_jihuoriqi   = (TextView)findViewById(R.id.wuzhoucard_txt_jihuoriqi);//激活日期
		wuzhoucard_txt_stata       = (TextView)findViewById(R.id.wuzhoucard_txt_stata);//状态
		wuzhoucard_txt_shoucarloc  = (TextView)findViewById(R.id.wuzhoucard_txt_shoucarloc);//售卡地点
		wuzhoucard_txt_beizhuxinxi = (TextView)findViewById(R.id.wuzhoucard_txt_beizhuxinxi);//备注信息
	}
	

	@Override
	protected void initData() {
		
		// Without the extra, nothing is set, so every label keeps the text it has from the layout.
		if (mWzcardinfodata!=null) {
			
			// The card number is shown through Common.maskCardNo rather than in full.
			wuzhoucard_txt_no.setText("卡号："+Common.maskCardNo(mWzcardinfodata.getCardNo()));
			wuzhoucard_txt_yue.setText("账号余额："+mWzcardinfodata.getBalance()+"元");
			wuzhoucard_txt_youxiaoqi.setText("有效期："+mWzcardinfodata.getExpiredDate());
			wuzhoucard_txt_jihuoriqi.setText("激活日期："+mWzcardinfodata.getActivedDate());
			wuzhoucard_txt_stata.setText("状态："+mWzcardinfodata.getStatus());
			// Null fields are left out instead of concatenated, because string concatenation would
			// print the word null after the label.
			if (mWzcardinfodata.getCardPlace()==null) {
				wuzhoucard_txt_shoucarloc.setText("售卡地点：");
			}else{
				
				wuzhoucard_txt_shoucarloc.setText("售卡地点："+mWzcardinfodata.getCardPlace());
			}
			if (mWzcardinfodata.getHotReason()==null) {
				wuzhoucard_txt_beizhuxinxi.setText("备注信息：");
			}else{

				wuzhoucard_txt_beizhuxinxi.setText("备注信息："+mWzcardinfodata.getHotReason());
			}
			
		
		}
	}
	
	
	@Override
	protected void initOnclick() {
	}
	/**
	 * 解绑
	 * @param view
	 */
	public void unBanding(View view){
		
				// Only the card number and the user id are sent; the view argument is never read.
				HashMap<String, Object> paramMap = new HashMap<String, Object>();

				paramMap.put("cardNo", mWzcardinfodata.getCardNo());			
				paramMap.put("userId", new ComSharePce(VipCardInfoActivity.this).getUserID());

				postData("https://interface.test.cardservice.example/rest/client/member/wzCardWebService/unBindingWzCard", paramMap, new BaseJsonBean(){
					
					@Override
					public void getData(JsonElement data) {
						
						unBandingOK();
						
					}

					@Override
					public void getonFailure() {
						
						showToast("解绑失败");
					}

					@Override
					public void getonFailure(String mesg) {
						
						showToast(mesg);
					}
					
				}, true, "解绑中...");
		
	}
	/**
	 * 解绑成功
	 */
	private void unBandingOK(){
		
		showToast("解绑成功");
		// Gives RESULT_OK to a caller that started this screen for a result, then closes it.
		setResult(RESULT_OK);
		finish();
	}
	
	

}
