/*
 * Builds the order-confirmation screen for one goods item, either from goods details passed in the
 * intent (new order) or from an existing order fetched by orderId (edit). The quantity field, the
 * full/prepay radio buttons and the points checkbox all feed the same arithmetic: per-unit prices
 * times quantity, minus a points discount held in mJifenMoeny, stored as the string mAllMoney and
 * shown as the total. setJifengMoneyChange turns the user's points (mJifen) and a cap in
 * hundredths of a yuan into that discount. Submitting posts the quantity, pay mode and discount,
 * then opens PayOrderActivity with the total. initOnclick reads mGoodsinfo through
 * initAfterViewData on the new-order path, so initData must have run before it.
 */
package cn.galdedex.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.galdedex.R;
import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.GoodsDetailData;
import cn.galdedex.bean.SubmitData;
import cn.galdedex.bean.SubmitOrderData;
import cn.galdedex.bean.UserInfo;
import cn.galdedex.common.ComSharePce;
import cn.galdedex.util.Arith;
import cn.galdedex.view.abstractbase.BaseActivity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.HashMap;

public class SubmitOrderActivity extends BaseActivity{
    private ImageButton navigation_btn_share;
    private ImageButton navigation_btn_favorite;
    private ImageButton navigation_back;
    private TextView navigation_title;
    private TextView submit_name;
    /**
     * 提交订单
     */
    private Button submitorder_btn_submit;
    /**
     * 显示商品的价额
     */
    private TextView submitorder_tv_price;
    /**
     * 加减的数
     */
    private EditText submitorder_et_number;
    /**
     * 加号
     */
    private ImageButton submitorder_ibtn_plus;
    /**
     * 减号
     */
    private ImageButton submitorder_ibtn_reduce;
    /**
     * payorder_rbtn_prepay: 预付款 
     * payorder_rbtn_total : 全额
     */
    private RadioButton payorder_rbtn_prepay,payorder_rbtn_total;
    /**
     * 总共钱数
     */
    private TextView payorder_tv_totsal;
    /**
     * 积分提示
     */
    private TextView  submitorder_tv_jifen_text;
    /**
     * 是否使用积分
     */
    private CheckBox submitorder_cbox_sel;
    /**
     * 重新绑定
     */
    private RelativeLayout submitorder_rl_rebind;
    /**
     * 任意退
     */
    private TextView goods_isAnytimeBack;
    /**
     * 过期退
     */

    private TextView goods_isOverdueBack;
    /**
     * 免费订
     */

    private TextView goods_isFreeBooking;
    /**
     * 全额 显示的 钱數
     */

    private TextView payorder_tv_sum1,payorder_tv_sum2;
    /**
     * 全额 显示text 预定
     */

    private TextView payorder_tv_text2;
    /**
     * 全额显示 text扣除
     */

    private TextView payorder_tv_text1;
    /**
     * 预付款行
     */ 
    private TableRow submitorder_tb_yufu;
    /**
     * 提交全额行
     */
    private TableRow submitorder_tb_quane;
	private String goodsId;
	/**
	 * A non-null orderId selects the edit path: initData loads the order from the server,
	 * initOnclick skips initAfterViewData, and the id is sent again on submit.
	 */
	private String orderId;
	/**
	 * Per-unit full price as a string; Arith.mul with the quantity gives the full-payment amount.
	 */
	private String mGetMemberPrice;
	/**
	 * Per-unit prepay amount as a string; times the quantity it gives the prepay amount, and times
	 * 100 it gives the points cap.
	 */
	private String mGetPayment;
	private GoodsDetailData.Goodsinfo mGoodsinfo;
	/**
	 * Latest payable total as a string, shown after "总价是：" and passed to PayOrderActivity as
	 * "mAllMoney".
	 */
	private String mAllMoney;
	/**
	 * Unit price passed to PayOrderActivity as "mDingjia"; it is taken from the member price or
	 * the order's unit price.
	 */
	private String mDanjia;
	private String goodsName;
    @Override
    protected void initLayoutView() {
        setContentView(R.layout.activity_submitorder);
        navigation_btn_share = (ImageButton) findViewById(R.id.navigation_btn_share);
        navigation_btn_favorite = (ImageButton) findViewById(R.id.navigation_btn_favorite);
        navigation_back= (ImageButton) findViewById(R.id.navigation_back);
        navigation_title= (TextView) findViewById(R.id.navigation_title);
        navigation_back.setVisibility(View.VISIBLE);
        navigation_title.setText("提交订单");
    }
    @Override
    protected void initView() {
        submitorder_btn_submit= (Button) findViewById(R.id.submitorder_btn_submit);
        submitorder_tv_price= (TextView) findViewById(R.id.submitorder_tv_price);
        submitorder_et_number= (EditText) findViewById(R.id.submitorder_et_number);
        submitorder_ibtn_plus= (ImageButton) findViewById(R.id.submitorder_ibtn_plus);
        submitorder_ibtn_reduce= (ImageButton) findViewById(R.id.submitorder_ibtn_reduce);
        payorder_rbtn_prepay= (RadioButton) findViewById(R.id.payorder_rbtn_prepay);
        payorder_rbtn_total= (RadioButton) findViewById(R.id.payorder_rbtn_total);
        payorder_tv_totsal=  (TextView) findViewById(R.id.payorder_tv_totsal);
        submitorder_tv_jifen_text= (TextView) findViewById(R.id.submitorder_tv_jifen_text);
        submitorder_cbox_sel= (CheckBox) findViewById(R.id.submitorder_cbox_sel);
        submitorder_rl_rebind= (RelativeLayout) findViewById(R.id.submitorder_rl_rebind);
        goods_isAnytimeBack= (TextView) findViewById(R.id.goods_isAnytimeBack);
        goods_isOverdueBack= (TextView) findViewById(R.id.goods_isOverdueBack);
        goods_isFreeBooking= (TextView) findViewById(R.id.goods_isFreeBooking);
        payorder_tv_sum1= (TextView) findViewById(R.id.payorder_tv_sum1);
        payorder_tv_sum2= (TextView) findViewById(R.id.payorder_tv_sum2);
        payorder_tv_text2= (TextView) findViewById(R.id.payorder_tv_text2);
        payorder_tv_text1= (TextView) findViewById(R.id.payorder_tv_text1);
        submitorder_tb_yufu= (TableRow) findViewById(R.id.submitorder_tb_yufu);
        submitorder_tb_quane= (TableRow) findViewById(R.id.submitorder_tb_quane);
        submit_name= (TextView) findViewById(R.id.submit_name);
        submitorder_tv_usertel= (TextView) findViewById(R.id.submitorder_tv_usertel);
        
    }
    @Override
    protected void initData() {
        if(getIntent().getExtras()!=null){
        	orderId = getIntent().getStringExtra("orderId");
        	goodsName = getIntent().getStringExtra("goodsName");
        	submit_name.setText(goodsName);
        	// orderId present means the order is fetched and applied asynchronously; otherwise the
        	// screen is filled at once from the serialized goods info and a points lookup starts.
        	if(orderId!=null){
	        	getSubmitOrderBeanData();
		    }else{
		    	goodsId = getIntent().getStringExtra("goodsId");
		    	mGoodsinfo = (GoodsDetailData.Goodsinfo) getIntent().getSerializableExtra("info");
            	mGetMemberPrice = mGoodsinfo.getMemberPrice();
            	mGetPayment = mGoodsinfo.getPayment();
            	// The member price serves both as the quantity multiplier and as the unit price
            	// handed on at submit.
            	mDanjia = mGoodsinfo.getMemberPrice();
            	if(mGoodsinfo!=null){    		
            		setViewData(mGoodsinfo);
            	}
            	// The user's points arrive later through getJifen, which then recomputes the
            	// discount caption.
            	getJifen(mGoodsinfo);
		    }
        }
    }
    /**
     * 获取订单信息
     */
	private void getSubmitOrderBeanData() {
		HashMap<String, Object> map = new HashMap<>();
		map.put("orderId", orderId);
		// On success the JSON element is parsed into SubmitOrderData and applied by
		// setModifyOrder; a failure with a message is shown as a toast, one without is ignored.
		getData("https://interface.test.example/rest/client/member/mobileOrderWebService/getCommonOrderInfo", map, new BaseJsonBean() {

			@Override
			public void getonFailure(String msg) {
				showToast(msg);
			}

			@Override
			public void getonFailure() {
			}

			@Override
			public void getData(JsonElement d) {
				SubmitOrderData  t= new Gson().fromJson(d, SubmitOrderData.class);
				setModifyOrder(t);
			}
		}, true,null);
	}
    /**
     * 初始化 修改 订单价格
     * @param t
     */
	 protected void setModifyOrder(SubmitOrderData t) {
		 if(t!=null){
			 isFreeBackModifyOrder(t);
			 isSupportModifyOrder(t);
			 // The order's unit price replaces both per-unit price fields, so later quantity
			 // changes are priced from the order rather than from goods details.
			 mGetMemberPrice = t.getUnitPrice();
			 mGetPayment = t.getPayment();
			 mDanjia = t.getUnitPrice();
			 submitorder_et_number.setText(t.getAmount());
			 submitorder_tv_price.setText("¥"+t.getUnitPrice());
			 goodsId = t.getGoodsId();
         }
	 
	}
	 /**
	  * 修改全额预付
	  * @param t
	  */
	 private void isSupportModifyOrder(SubmitOrderData t) {
		 String support = t.getSupport();
		 // Points already applied to this order, truncated to an int; a positive value pre-checks
		 // the points checkbox.
		 int mScore = (int) Float.valueOf(t.getScore()).floatValue();
		 // The order's applied points are added to the user's current points, so the discount is
		 // recomputed from their sum.
		 mJifen = (int) Arith.add(t.getScore(),t.getUserScore());
		 mPayment = (int) (Double.valueOf(t.getPayment())*100.0);
		 // With points already on the order the cap is that point count, for example 300;
		 // otherwise it is the prepay amount in hundredths, for example 20.00 gives 2000.
		 if(mScore>0) {
			 submitorder_cbox_sel.setChecked(true);
			setJifengMoneyChange((int) (Double.valueOf(t.getScore())*1.0));
		 }else {
			setJifengMoneyChange(mPayment);
		 }
    	// payWay "1" means full payment and "2" prepay, matching what the radio listeners store.
    	if("1".equals(t.getPayWay())) {
    		if(mScore>0) {
    			// Example: order price 297 with 300 points already used gives 297 − 300/100 =
    			// 294.0.
    			mAllMoney = ""+Arith.sub(t.getOrderPrice(),Arith.div(t.getScore(),100.0));
    		}else {
    			mAllMoney = t.getOrderPrice();
    		}
    		payWay = "1";
		    payorder_tv_totsal.setText("总价是："+mAllMoney);
    		payorder_rbtn_total.setChecked(true);
    		payorder_rbtn_prepay.setChecked(false);
    		// Support code "2" hides the full-payment row, "0" hides the prepay row and shows the
    		// full amount highlighted, "1" keeps both rows.
    		if("2".equals(support)) {
    			 submitorder_tb_quane.setVisibility(View.GONE);
    		}else if("1".equals(support)) {
    		}else if("0".equals(support)) {
    			 submitorder_tb_yufu.setVisibility(View.GONE);
    			  setTextViewTowColorFC(payorder_tv_sum2, mAllMoney);
    	    	    payorder_tv_text2.setTextColor(Color.parseColor("#000000"));
    		}
    	}else if("2".equals(t.getPayWay())) {
    		// Prepay branch: the same points deduction is taken from the advance price instead of
    		// the order price.
    		if(mScore>0) {
    			mAllMoney = ""+Arith.sub(t.getAdvancePrice(),Arith.div(t.getScore(),100.0));
    		}else {
    			mAllMoney = t.getAdvancePrice();
    		}
    		payorder_tv_totsal.setText("总价是："+mAllMoney);
    		payWay = "2";
    		if("2".equals(support)) {
    			 submitorder_tb_quane.setVisibility(View.GONE);
    		}else if("1".equals(support)) {
    		}else if("0".equals(support)) {
    			 submitorder_tb_yufu.setVisibility(View.GONE);
    		}
    	}
		
	}
	/**
	  * 是否免费退
	  * @param t
	  */
	 private void isFreeBackModifyOrder(SubmitOrderData t) {
		 // Each flag hides its label when null or "0" and shows it when "1"; any other value
		 // leaves the layout's visibility unchanged.
		 if(t.getIsAnytimeBack()==null||"0".equals(t.getIsAnytimeBack())){
	        goods_isAnytimeBack.setVisibility(View.GONE);
	        }else if("1".equals(t.getIsAnytimeBack())){
	        goods_isAnytimeBack.setVisibility(View.VISIBLE);
	        }
	        if(t.getIsOverdueBack()==null||"0".equals(t.getIsOverdueBack())){
	        goods_isOverdueBack.setVisibility(View.GONE);
	        }else if("1".equals(t.getIsOverdueBack())){
	        goods_isOverdueBack.setVisibility(View.VISIBLE);
	        }
	        if(t.getIsFreeBooking()==null|| "0".equals(t.getIsFreeBooking())){
	        goods_isFreeBooking.setVisibility(View.GONE);
	        }else if("1".equals(t.getIsFreeBooking())){
	        goods_isFreeBooking.setVisibility(View.VISIBLE);
	        }
		
		
	}
    /**
     * Dereferences mGoodsinfo, so it relies on the new-order path of initData having filled it.
     */
    protected void initAfterViewData() {
		if(getIntent().getExtras()!=null){
			isSupport(mGoodsinfo.getSupport(),mGoodsinfo);
        }
    }
	 /**
     * 是全额还是预付
     */
	private void isSupport(String support,GoodsDetailData.Goodsinfo info) {
		// For codes "2" and "1" prepay stays the default (payWay starts as "2"), so the total is
		// the per-unit prepay amount.
		if("2".equals(support)){
			mAllMoney = info.getPayment();
			payorder_tv_totsal.setText("总价是："+mAllMoney);
        }else if("1".equals(support)){
        	mAllMoney = info.getPayment();
    		payorder_tv_totsal.setText("总价是："+mAllMoney);
        }else if("0".equals(support)){
        	//预付款
        	submitorder_tb_yufu.setVisibility(View.GONE);
        	payorder_rbtn_total.setChecked(true);
        	payorder_rbtn_prepay.setChecked(false);
        	payWay = "1";
        	setTextViewTowColorFC(payorder_tv_sum2, info.getMemberPrice());
        	payorder_tv_text2.setTextColor(Color.parseColor("#000000"));
        	mAllMoney = info.getMemberPrice();
    		payorder_tv_totsal.setText("总价是："+mAllMoney);
        }
	}
	 @Override
	    protected void onResume() {
		 submitorder_et_number.setSelection(submitorder_et_number.getText().toString().trim().length()); //将光标移至文字末尾
		 // Replaces characters 3 to 6 of the stored mobile number with "****", so an 11-digit
		 // number keeps its first three and last four digits.
		 submitorder_tv_usertel.setText(new StringBuffer(new ComSharePce(this).getUserMobile()).replace(3, 7, "****"));
		 super.onResume();
	    }
    @Override
    protected void initOnclick() {
    	submitorder_btn_submit.setOnClickListener(clickListener);
    	submitorder_rl_rebind.setOnClickListener(clickListener);
    	submitorder_ibtn_plus.setOnClickListener(clickListener);
    	submitorder_ibtn_reduce.setOnClickListener(clickListener);
    	// The watcher drives recomputation whenever the quantity text changes, including changes
    	// made by the plus/minus buttons and by setText elsewhere.
    	submitorder_et_number.addTextChangedListener(textWatcher);
    	payorder_rbtn_prepay.setOnCheckedChangeListener(changeListener);
    	payorder_rbtn_total.setOnCheckedChangeListener(changeListener);
    	navigation_btn_share.setOnClickListener(clickListener);
    	navigation_btn_favorite.setOnClickListener(clickListener);
        navigation_back.setOnClickListener(clickListener);
        submitorder_cbox_sel.setOnCheckedChangeListener(changeListener);
        if(orderId==null){
        	initAfterViewData();
	    }
        
    }
    
    /**
     * Shared by both radio buttons and the points checkbox; every toggle recomputes the amounts
     * for the current quantity and refreshes the total, and nothing happens while the quantity
     * field is empty.
     */
    private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			String mCountStr = submitorder_et_number.getText().toString().trim();
			if(!TextUtils.isEmpty(mCountStr)){
				 int mCount = Integer.valueOf(mCountStr);
				double memberPrice = Arith.mul(mGetMemberPrice, mCount);
				double mPaymentx = Arith.mul(mGetPayment, mCount);
			    // Checking the box caps the discount by the prepay amount for this quantity in
			    // hundredths; unchecking zeroes the discount.
			    if(submitorder_cbox_sel == buttonView ){
			    	if(submitorder_cbox_sel.isChecked()){						
			    		setJifengMoneyChange((int) (mPaymentx*100));
			    	}else{
			    		mJifenMoeny = 0;
			    	}
				}
				// The other radio button is cleared explicitly so only one pay mode stays checked;
				// that call re-enters this listener with isChecked false, which changes nothing.
				if(payorder_rbtn_prepay == buttonView ){
					if(payorder_rbtn_prepay.isChecked()){
						setTextViewTowColorCC(payorder_tv_sum2,memberPrice+"");
				    	setTextViewTowColorFC(payorder_tv_sum1,mPaymentx+"");
				    	payorder_tv_text2.setTextColor(Color.parseColor("#cccccc"));
				    	payorder_tv_text1.setTextColor(Color.parseColor("#333333"));
				    	payWay = "2";
				    	payorder_rbtn_total.setChecked(false);
					}
				}else if(payorder_rbtn_total == buttonView){
					if(payorder_rbtn_total.isChecked()){
						setTextViewTowColorFC(payorder_tv_sum2,memberPrice+"");
				    	setTextViewTowColorCC(payorder_tv_sum1,mPaymentx+"");
				    	payorder_tv_text2.setTextColor(Color.parseColor("#333333"));
				    	payorder_tv_text1.setTextColor(Color.parseColor("#cccccc"));
				    	payWay = "1";
				    	payorder_rbtn_prepay.setChecked(false);
					}
					
				}
				setAllMoney(memberPrice,mPaymentx);
			 }
		}
	};
	protected TextWatcher textWatcher = new TextWatcher() {
		 @Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// An empty field is skipped so the user can clear it and type a new number.
			if(!TextUtils.isEmpty(s)){
			int  mCount = Integer.valueOf(s.toString().trim());
				// Zero is replaced by 1; the setText re-enters this watcher with "1" before the
				// outer call continues with mCount = 1.
				if(mCount ==0){
					mCount =1;
					submitorder_et_number.setText("1");
					showToast("请您选择的数据至少为1");
				}
				// Example: member price 99, prepay 20, quantity 3 gives 297.0 and 60.0.
				double memberPrice = Arith.mul(mGetMemberPrice, mCount);
				double mPaymentx = Arith.mul(mGetPayment, mCount);
				// The amount for the selected mode gets the dark style and the other one the grey
				// style.
				if(payorder_rbtn_prepay.isChecked()){
		    		setTextViewTowColorCC(payorder_tv_sum2,memberPrice+"");
		    		setTextViewTowColorFC(payorder_tv_sum1,mPaymentx+"");
			    	payorder_tv_text2.setTextColor(Color.parseColor("#cccccc"));
			    	payorder_tv_text1.setTextColor(Color.parseColor("#333333"));
		    	}else{
		    		setTextViewTowColorFC(payorder_tv_sum2,memberPrice+"");
		    		setTextViewTowColorCC(payorder_tv_sum1,mPaymentx+"");
			    	payorder_tv_text2.setTextColor(Color.parseColor("#333333"));
			    	payorder_tv_text1.setTextColor(Color.parseColor("#cccccc"));
		    	}
				// The points cap grows with the quantity, for example 2000 × 3 = 6000 hundredths.
				setJifengMoneyChange(mPayment*mCount);
				setTollMey(memberPrice,mPaymentx);
			}
		}

	};
	protected View.OnClickListener clickListener =new View.OnClickListener() {
		
        @Override
        public void onClick(View v) {
            if(submitorder_btn_submit==v){//提交订单
               getSubmitOrder();
            }else if (submitorder_rl_rebind==v){//重新绑定
            	Intent intent = new Intent(SubmitOrderActivity.this, ModifyMobileActivity.class);
            	startActivity(intent);
            }else if(submitorder_ibtn_plus==v){ // + 号
            	// An empty field leaves the count unchanged; setText on the new count triggers the
            	// watcher to reprice.
            	if(TextUtils.isEmpty(submitorder_et_number.getText().toString().trim()))return;
            	 int  mCount = Integer.valueOf(submitorder_et_number.getText().toString().trim());
            	 mCount++;
            	 submitorder_et_number.setText(""+mCount);
            }else if(submitorder_ibtn_reduce==v){ //-
            	if(TextUtils.isEmpty(submitorder_et_number.getText().toString().trim()))return;
            	 int  mCount = Integer.valueOf(submitorder_et_number.getText().toString().trim());
            	 // The minus button never takes the count below 1.
            	 if(mCount==1)return;
            	  mCount--;
            	 submitorder_et_number.setText(""+mCount);
            }else if(navigation_btn_share==v){//分享
            	   Intent sendIntent = new Intent();
            	    sendIntent.setAction(Intent.ACTION_SEND);
            	    sendIntent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.");
            	    sendIntent.setType("text/plain");
            	    startActivity(Intent.createChooser(sendIntent, "分享"));
            }else if(navigation_btn_favorite==v){//收藏

            }else if(navigation_back==v){//退出
            	SubmitOrderActivity.this.finish();
            }
            // Runs after every click so the cursor stays after the last digit.
            submitorder_et_number.setSelection(submitorder_et_number.getText().toString().trim().length()); //将光标移至文字末尾
        }
    };
    /**
     * Subtracts the points discount from the amount for the checked mode. Example: prepay 60.0
     * with a 3.0 discount gives "57.0". If neither radio button is checked, mAllMoney is left as
     * it was.
     */
    private void setAllMoney(double memberPrice,double mPaymentx) {
    	if(payorder_rbtn_prepay.isChecked()){
    		if(submitorder_cbox_sel.isChecked()){
    			mAllMoney = ""+Arith.sub(mPaymentx,mJifenMoeny);
        		payorder_tv_totsal.setText("总价是："+mAllMoney);
    		}else{
    			// Subtracting 0.0 keeps the same double-to-string form as the discounted case, for
    			// example "60.0".
    			mAllMoney = ""+Arith.sub(mPaymentx,0.0);
        		payorder_tv_totsal.setText("总价是："+mAllMoney);
    		}
		}else if(payorder_rbtn_total.isChecked()){
			if(submitorder_cbox_sel.isChecked()){
				 mAllMoney=""+Arith.sub(memberPrice,mJifenMoeny);
				payorder_tv_totsal.setText("总价是："+mAllMoney);
			}else{
				 mAllMoney=""+Arith.sub(memberPrice,0.0);
				payorder_tv_totsal.setText("总价是："+mAllMoney);
			}
		}
		
	}
	/**
	 * Formats "¥<amount>元" with all but the last character enlarged 1.2× in dark grey and the
	 * trailing "元" shrunk to 0.8× in orange; for "297.0" the spans cover 0–6 and 6–7 of the
	 * 7-character string.
	 */
	private void setTextViewTowColorFC(TextView view,String mStr) {

	    	SpannableString sp = new SpannableString("¥" + mStr+"元");//整体 你也可以设置 textview的 字体大小格式
	    	sp.setSpan(new RelativeSizeSpan(1.2f), 0, sp.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//1.2f是比例 默认是1f
	    	sp.setSpan(new RelativeSizeSpan(0.8f), sp.length()-1, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	sp.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, sp.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//最后一个参数是结束范围
	    	sp.setSpan(new ForegroundColorSpan(Color.parseColor("#FC8024")),sp.length()-1, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 颜色
	    	view.setText(sp);
	    
		
	}
	/**
	 * Same layout and sizes as the dark variant, but the whole string, "元" included, is light grey
	 * to mark the unselected mode.
	 */
	private void setTextViewTowColorCC(TextView view,String mStr) {
    	SpannableString sp = new SpannableString("¥" + mStr+"元");//整体 你也可以设置 textview的 字体大小格式
	    	sp.setSpan(new RelativeSizeSpan(1.2f), 0, sp.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	sp.setSpan(new RelativeSizeSpan(0.8f), sp.length()-1, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	sp.setSpan(new ForegroundColorSpan(Color.parseColor("#cccccc")), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	view.setText(sp);
		
	}
	/**
	 * Same totals as setAllMoney, except that any state with prepay unchecked falls into the
	 * full-price branch.
	 */
	private void setTollMey(double memberPrice,double mPaymentx) {
    	if(payorder_rbtn_prepay.isChecked()){
			if(submitorder_cbox_sel.isChecked()){
				 mAllMoney = ""+Arith.sub(mPaymentx,mJifenMoeny);
	    		payorder_tv_totsal.setText("总价是："+mAllMoney);
			}else{
				mAllMoney = ""+Arith.sub(mPaymentx,0.0);
	    		payorder_tv_totsal.setText("总价是："+mAllMoney);
			}
		}else{
			if(submitorder_cbox_sel.isChecked()){
				mAllMoney = ""+Arith.sub(memberPrice,mJifenMoeny);
	    		payorder_tv_totsal.setText("总价是："+mAllMoney);
			}else{
				mAllMoney = ""+Arith.sub(memberPrice,0.0);
	    		payorder_tv_totsal.setText("总价是："+mAllMoney);
			}
		}
		
	}

	/**
	 * Initial fill for a new order: quantity 1, the full amount greyed and the prepay amount
	 * highlighted, matching the prepay default.
	 */
	private void setViewData(GoodsDetailData.Goodsinfo info) {
    	 submitorder_tv_price.setText("¥"+info.getMemberPrice());
		submitorder_et_number.setText("1");
		setTextViewTowColorCC(payorder_tv_sum2, info.getMemberPrice());
		setTextViewTowColorFC(payorder_tv_sum1, info.getPayment());
		submitorder_et_number.setSelection(submitorder_et_number.getText().toString().trim().length()); //将光标移至文字末尾
		submitorder_et_number.setSelection(submitorder_et_number.getText().toString().trim().length()); //将光标移至文字末尾
		if(info.getIsAnytimeBack()==null||"0".equals(info.getIsAnytimeBack())){
        goods_isAnytimeBack.setVisibility(View.GONE);
        }else if("1".equals(info.getIsAnytimeBack())){
        goods_isAnytimeBack.setVisibility(View.VISIBLE);
        }
        if(info.getIsOverdueBack()==null||"0".equals(info.getIsOverdueBack())){
        goods_isOverdueBack.setVisibility(View.GONE);
        }else if("1".equals(info.getIsOverdueBack())){
        goods_isOverdueBack.setVisibility(View.VISIBLE);
        }
        if(info.getIsFreeBooking()==null|| "0".equals(info.getIsFreeBooking())){
        goods_isFreeBooking.setVisibility(View.GONE);
        }else if("1".equals(info.getIsFreeBooking())){
        goods_isFreeBooking.setVisibility(View.VISIBLE);
        }     
        // Same support-code rule as for edited orders: "2" hides the full row, "0" hides the
        // prepay row.
        if("2".equals(mGoodsinfo.getSupport())){
           submitorder_tb_quane.setVisibility(View.GONE);
        }else if("1".equals(mGoodsinfo.getSupport())){
        }else if("0".equals(mGoodsinfo.getSupport())){
        	  submitorder_tb_yufu.setVisibility(View.GONE);
        }
	}

	 /**
	  * Starts as prepay; isSupport, the order data and the radio listeners overwrite it.
	  */
	 private String payWay = "2";
	 private TextView submitorder_tv_usertel;
	/**
	  * 提交订单
	  */
    private void getSubmitOrder(){
    	HashMap<String, Object> map = new HashMap<>();
		map.put("goodsId", goodsId);
		map.put("orderId", orderId);
		// Sends the quantity as typed, the stored pay mode and an empty coupon password.
		map.put("quantity", submitorder_et_number.getText().toString().trim());
		map.put("payWay", payWay);
		map.put("couponPassword", "");
		// The discount is sent in yuan (mJifenMoeny), not in points, and only while the checkbox
		// is checked; otherwise an empty string.
		if(submitorder_cbox_sel.isChecked()){
			map.put("paymentCount",  mJifenMoeny);
		}else{
			map.put("paymentCount","");
		}
		map.put("userId",  new ComSharePce(this).getUserID());
		postData("https://interface.test.example/rest/client/member/mobileOrderWebService/submitOrder", map, new BaseJsonBean() {
            @Override
            public void getonFailure(String msg) {
                showToast(msg);
            }
            @Override
            public void getonFailure() {
            }
            @Override
            public void getData(JsonElement d) {
            	SubmitData data = new Gson().fromJson(d, SubmitData.class);
            	// The parsed SubmitData travels under the key "orderID" together with the name,
            	// total, unit price and quantity, and this screen then closes.
            	startActivity(new Intent(SubmitOrderActivity.this,PayOrderActivity.class).putExtra("orderID",  data).putExtra("goodsName",  goodsName).putExtra("mAllMoney", mAllMoney).putExtra("mDingjia", mDanjia).putExtra("mCount", submitorder_et_number.getText().toString().trim()));
                finish();
            }
        }, true,null);
    	
    }
    
    /**
     * Loads the user's points without the loading flag the other calls pass, then sets the cap
     * from the per-unit prepay amount; failures are ignored.
     */
    private void getJifen(GoodsDetailData.Goodsinfo mGoodsinfo) {
		 HashMap<String,Object> request = new HashMap<String, Object>();
		 request.put("userId", new ComSharePce(this).getUserID());
		 getData("https://interface.test.example/rest/client/member/userWebservice/getUserInfo",request,new BaseJsonBean() {
			@Override
			public void getonFailure(String mesg) {
			}
			@Override
			public void getonFailure() {
			}
			@Override
			public void getData(JsonElement d) {
				UserInfo info = new Gson().fromJson(d, UserInfo.class);
				mJifen = Double.valueOf(info.getScore()).intValue();
				// Example: prepay "12.5" becomes a cap of 1250 hundredths.
				mPayment = (int) (Double.valueOf(mGoodsinfo.getPayment())*100.0);
				setJifengMoneyChange(mPayment);
			}
		}, false,null);
		
	}
    int  mJifen; //用户的积分
    private int  mPayment; //商品可以使用积分金额 X100
    private double mJifenMoeny=0 ; //积分金额
	/**
	 * Discount is the smaller of the user's points and the cap, divided by 100 into yuan; when the
	 * two are equal, the user's points are used. Example: 500 points with a cap of 300 gives 300
	 * points worth 3.0; 200 points with the same cap gives 2.0.
	 */
	private void setJifengMoneyChange(int mPayment) {
		if(mJifen>0){//用户积分大于0
			if(mJifen>mPayment){  //用户积分大于实际使用积分
				mJifenMoeny = Arith.div(mPayment,100.0);
				submitorder_tv_jifen_text.setText("使用"+mPayment+"积分抵扣"+mJifenMoeny+"元");
			}else{
				mJifenMoeny = Arith.div(mJifen,100.0);
				submitorder_tv_jifen_text.setText("使用"+mJifen+"积分抵扣"+mJifenMoeny+"元");
			}
		}else{
			// With no positive points the caption says none are available and the checkbox is
			// disabled, while mJifenMoeny keeps its previous value.
			submitorder_tv_jifen_text.setText("没有可用积分抵扣");
			submitorder_cbox_sel.setEnabled(false);
		}
	}
	
	
	
}
