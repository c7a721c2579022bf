/*
 * Gives every screen a fixed start-up order and a JSON request helper. onCreate records the
 * activity on the application and builds a fresh AsyncHttpClient for this activity. It then calls
 * the four abstract hooks in order, so views found in initView exist when initData fills them and
 * when initOnclick wires them. getData and postData turn a parameter map into RequestParams
 * through toParams and wrap the BaseJsonBean in handler. handler reads the server's code/msg/data
 * envelope and routes it to the bean's success or failure callbacks.
 */
package cn.galdedex.view.abstractbase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.galdedex.bean.BaseJsonBean;
import cn.galdedex.bean.ShareContent;
import cn.galdedex.common.CustomDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

/**
 * Base of every screen: onCreate runs initLayoutView, initView, initData and initOnclick in that
 * order, and getData / postData talk to the server through asyncHttpClient.
 */
public abstract class BaseActivity extends FragmentActivity {

	protected AsyncHttpClient asyncHttpClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((WzApplication) getApplication()).activity = this;
		asyncHttpClient = newHttpClient();
		initLayoutView();
		initView();
		initData();
		initOnclick();
	}

	@Override
	protected void onResume() {
		super.onResume();
		((WzApplication) getApplication()).activity = this;
	}

	protected abstract void initLayoutView();

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void initOnclick();

	/**
	 * The client follows the JVM's http.proxyHost / http.proxyPort when they are set, as
	 * HttpURLConnection does by itself. Each request runs in its own context over the client's
	 * shared one: a screen's requests run at once, and in one shared context a request could take
	 * up another's connection after that one had been released.
	 */
	static AsyncHttpClient newHttpClient() {
		AsyncHttpClient client = new AsyncHttpClient() {
			@Override
			protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext,
					HttpUriRequest uriRequest, String contentType,
					ResponseHandlerInterface responseHandler, Context context) {
				// A BasicHttpContext built on a parent reads through to the shared context but
				// keeps its own writes, so what one request stores is not seen by another.
				return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest,
						contentType, responseHandler, context);
			}
		};
		client.setTimeout(30 * 1000);
		String proxyHost = System.getProperty("http.proxyHost");
		if (proxyHost != null) {
			// Integer.getInteger parses the property, and an absent or non-numeric http.proxyPort
			// falls back to 80.
			client.setProxy(proxyHost, Integer.getInteger("http.proxyPort", 80));
		}
		return client;
	}

	/** HTTP GET with the params as query string. */
	public void getData(String url, Map<String, Object> params, BaseJsonBean bean,
			boolean showDialog, String dialogMsg) {
		// The handler is built before the request is sent, so the waiting dialog appears at once
		// and is closed in onFinish whatever the outcome.
		asyncHttpClient.get(url, toParams(params), handler(this, bean, showDialog, dialogMsg));
	}

	/** HTTP POST of the params as a form; multipart when a value is a File. */
	public void postData(String url, Map<String, Object> params, BaseJsonBean bean,
			boolean showDialog, String dialogMsg) {
		asyncHttpClient.post(url, toParams(params), handler(this, bean, showDialog, dialogMsg));
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/** Shares the goods, merchant and text through the system chooser. */
	public void shareContent(ShareContent content) {
		StringBuilder text = new StringBuilder();
		for (String part : new String[] { content.goods, content.merchant, content.text }) {
			if (part != null && part.length() > 0) {
				// The separator goes before every part but the first: goods "A", merchant null and
				// text "B" give "A\nB".
				text.append(text.length() > 0 ? "\n" : "").append(part);
			}
		}
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, text.toString());
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, "分享"));
	}

	/** Null values are left out; a File value makes the request multipart. */
	static RequestParams toParams(Map<String, Object> params) {
		RequestParams requestParams = new RequestParams();
		if (params == null) {
			return requestParams;
		}
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			Object value = entry.getValue();
			// A File part makes loopj send the body as multipart; every other non-null value goes
			// as its String.valueOf text, so the Integer 3 is sent as "3".
			if (value instanceof File) {
				try {
					requestParams.put(entry.getKey(), (File) value);
				} catch (FileNotFoundException e) {
					// a missing file is left out, as a null value is
				}
			} else if (value != null) {
				requestParams.put(entry.getKey(), String.valueOf(value));
			}
		}
		return requestParams;
	}

	/** Opens the server's envelope and calls bean on the UI thread; closes the waiting dialog. */
	static TextHttpResponseHandler handler(Context context, final BaseJsonBean bean,
			boolean showDialog, String dialogMsg) {
		final CustomDialog dialog = showDialog ? CustomDialog.show(context, dialogMsg) : null;
		if (dialog != null) {
			dialog.show();
		}
		return new TextHttpResponseHandler("UTF-8") {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String body) {
				JsonObject reply;
				int code;
				// A body that is not a JSON object, or whose code is missing or not a number,
				// throws a RuntimeException here and ends in the no-argument failure.
				try {
					reply = JsonParser.parseString(body).getAsJsonObject();
					code = reply.get("code").getAsInt();
				} catch (RuntimeException e) {
					bean.getonFailure();
					return;
				}
				JsonElement msg = reply.get("msg");
				// Code 0 is success. {"code":0,"data":[…]} passes the array on, and a reply with
				// no data passes JsonNull.INSTANCE, so getData never receives a Java null.
				if (code == 0) {
					bean.getData(reply.has("data") ? reply.get("data") : JsonNull.INSTANCE);
				} else if (msg != null && msg.isJsonPrimitive()) {
					bean.getonFailure(msg.getAsString());
				} else {
					bean.getonFailure();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
				// Network errors, timeouts and non-2xx statuses reach the bean only as the
				// no-argument failure; the status and body are dropped.
				bean.getonFailure();
			}

			@Override
			public void onFinish() {
				// onFinish follows either callback, so the dialog closes once per request; the
				// isShowing check skips a dialog that is no longer up.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		};
	}
}
