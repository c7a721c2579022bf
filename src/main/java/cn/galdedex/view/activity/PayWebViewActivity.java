/*
 * Runs a payment inside a WebView, choosing the route from the "from" intent extra. For "icbcpay"
 * it turns the fields of an ICBCData parcelable into hidden inputs, wraps them in a form, and
 * loads an inline page whose onload script posts that form to the bank gateway. For "bcmpay" it
 * loads a GET URL built from BCMData fields. initData depends on the webView and clients that
 * initView sets up, so initView must run first. The chrome client drives the title and progress
 * bar, load errors show a toast, SSL errors cancel the load, and Back returns RESULT_OK to the
 * caller.
 */
package cn.galdedex.view.activity;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.galdedex.R;
import cn.galdedex.bean.BCMData;
import cn.galdedex.bean.ICBCData;
import cn.galdedex.util.LogInfo;
import cn.galdedex.view.abstractbase.BaseActivity;

/**
 * 支付方式,工商银行(ICBC),BCM,网页支付,通过动态传入参数,提交表单进行支付
 * @function 设置画面视图
 * @function 进行画面初始化对象赋值
 * @function 给画面对象进行赋值数据
 * @function 画面的点击事件(监听)
 */
@SuppressLint("SetJavaScriptEnabled")
public class PayWebViewActivity extends BaseActivity{
	private WebView webView;
	private ProgressBar progressBar;
	/**
	 * Sent unchanged as the clientType hidden field, always the last input of the payICBC form.
	 */
	private String 	clientType	= "0";//终端类型
	/**
	 * Any value other than "icbcpay" or "bcmpay", including null, leaves the WebView blank.
	 */
	private String from="";//页面传过来的值
	
	@Override
	protected void initLayoutView() {
		setContentView(R.layout.activity_paywebview);
	}

	@Override
	protected void initView() {
		webView=(WebView)findViewById(R.id.webView);
		progressBar=(ProgressBar)findViewById(R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// Progress arrives as 0–100, and setProgress scales it by 100 to the window's 0–10000
		// range, so 45 becomes 4500. At 100 the app name replaces the "loading" title and the bar
		// is hidden again.
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int progress) {
				PayWebViewActivity.this.setTitle("页面加载中 ... "+progress+"%");
				progressBar.setVisibility(View.VISIBLE);
				PayWebViewActivity.this.setProgress(progress * 100);
				if (progress==100) {
					PayWebViewActivity.this.setTitle(R.string.app_name);
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogInfo.e("URL: "+ url);
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
				// 证书校验失败时不继续加载
				handler.cancel();
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,	String description, String failingUrl) {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(PayWebViewActivity.this, "请再次尝试支付! "+description, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void initData() {
		from=getIntent().getStringExtra("from");
		// Each branch reads the "data" extra as its own bean type; if that extra is missing, the
		// first getter call throws a NullPointerException.
		if ("icbcpay".equals(from)) {
			ICBCData data=getIntent().getParcelableExtra("data");
			// 工商银行支付
			payICBC(
					data.getInterfaceName(),
					data.getInterfaceVersion(),
					data.getTranData(),
					data.getMerSignMsg(),
					data.getMerCert());
		}else if ("bcmpay".equals(from)) {
			BCMData data=getIntent().getParcelableExtra("data");
			// BCM支付
			payBCM(
				data.getMerchNo(),
				data.getOrderNo(),
				data.getOrderDate());
		}
		
	}

	@Override
	protected void initOnclick() {
	}

	/**	封装HTML隐藏表单参数
	 * @param  		name	参数名
	 * @param  		value	参数值
	 * @return		隐藏的INPUT标签字符串
	 */
	private String getHtmlInPut(String name,String value){
		// String.valueOf turns null into the text "null", and htmlEncode escapes quotes, angle
		// brackets and ampersands. A value containing a double quote therefore stays inside the
		// value attribute.
		return "<INPUT  NAME=\""+TextUtils.htmlEncode(String.valueOf(name))+"\" TYPE=\"hidden\" value=\""+TextUtils.htmlEncode(String.valueOf(value))+"\"></INPUT>";
	}
	/**	1.工商银行支付
	 * @function 工商银行支付(拼接表单,页面加载后自动提交到工商银行网关)
	 * @param interfaceName		接口名称
	 * @param interfaceVersion	接口版本
	 * @param tranData			交易数据
	 * @param merSignMsg		商户签名信息
	 * @param merCert			商户证书
     */
	private void payICBC(String interfaceName, String interfaceVersion , String tranData, String merSignMsg, String merCert) {
		String allData;//提交数据
		// Inputs are appended in a fixed order: interfaceName, interfaceVersion, tranData,
		// merSignMsg, merCert, clientType.
		allData=getHtmlInPut("interfaceName", interfaceName)+getHtmlInPut("interfaceVersion", interfaceVersion);
		allData+=getHtmlInPut("tranData", tranData)+getHtmlInPut("merSignMsg", merSignMsg);
		allData+=getHtmlInPut("merCert", merCert)+getHtmlInPut("clientType", clientType);
		
		String formdata="<form id=\"pay_form\" action=\"https://mywap2.icbc.com.cn/ICBCWAPBank/servlet/ICBCWAPEBizServlet\" method=\"post\" type=\"submit\">"+allData+"</form>";
		// The script sits before the form in the body, so it cannot submit at parse time because
		// getElementById would find nothing yet. Assigning window.onload defers the submit until
		// the form exists.
		String jsData="<script  language=\"javascript\"> function myVar(){document.getElementById(\"pay_form\").submit();} window.onload=myVar;</script>";
		
		String bodyData="<body>"+jsData+formdata+"</body>";
		String HTML="<html>"+bodyData+"</html>";
		
		// The form's action is an absolute URL, so the post does not depend on the null base URL.
		webView.loadDataWithBaseURL(null, HTML, "text/html", "utf-8", null);
	}
	/**	2.BCM支付
	 * @function 拼接支付地址并在网页中打开
	 * @param merchNo		商户号
	 * @param orderNo 		订单号
	 * @param orderDate 	订单日期
     */
	private void payBCM(String merchNo,String orderNo,String orderDate){
		// Parameters are concatenated without URL encoding, so each value must already be
		// URL-safe.
		String url="http://wap.95559.com.cn/mobilebank/B2CPayment"+"?merchNo="+merchNo+"&orderNo="+orderNo+"&orderDate="+orderDate;
		webView.loadUrl(url);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports RESULT_OK whatever state the payment page is in, then finishes; the event
		// is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
