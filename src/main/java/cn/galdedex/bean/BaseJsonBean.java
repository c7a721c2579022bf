/*
 * Abstract, so each request supplies a subclass that handles all three outcomes; the two
 * getonFailure overloads keep a server message apart from a request that got no usable reply.
 */
package cn.galdedex.bean;

import com.google.gson.JsonElement;

/**
 * Callback of BaseActivity.getData / postData, called on the UI thread. The server answers
 * {"code":0,"msg":"","data":<payload>}: code 0 hands the payload to getData (JSON null when there is
 * none), another code hands msg to getonFailure(String), and a request with no usable reply
 * (transport or HTTP error, unparsable body) ends in getonFailure().
 */
public abstract class BaseJsonBean {

	public abstract void getData(JsonElement data);

	public abstract void getonFailure(String msg);

	public abstract void getonFailure();
}
