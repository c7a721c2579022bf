// Server replacement, the stand-in for the app's server, which is not available: activity endpoints.
package cn.galdedex.server;

import static cn.galdedex.server.Db.num;
import static cn.galdedex.server.Db.pick;
import static cn.galdedex.server.Db.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The endpoints of the activities: activity goods lists and activity goods detail. An activity
 * with startsInSeconds > 0 starts that many seconds after this server did: until then its state is
 * "0" (the lists count down surplusTime) and its goods cannot be bought. The goods' "amount" is
 * what remains; activity orders lower it, and a goods with none left is sold out.
 */
class ActivityApi {

	private final Db db;
	private final Views views;
	private final long started = System.currentTimeMillis();

	ActivityApi(ShopServer server) {
		db = server.db;
		views = server.views;
		server.on("client/mobileGoodsWebService/getActivityGoods", r -> activityGoods(
				activity(r.get("huodongId")), r.text("cityId"), r.get("location"), r.page()));
		server.on("client/mobileGoodsWebService/getActivityGoodsInfo", r -> activityGoodsInfo(
				activity(r.get("huodongId")), r.get("goodsId"), r.get("location")));
	}

	private JsonObject activity(String huodongId) {
		return db.get("activities", "id", huodongId, "活动不存在或已结束");
	}

	/** Whole seconds until the activity starts, 0 once it has. */
	private long secondsToStart(JsonObject activity) {
		long left = (long) num(activity, "startsInSeconds") - (System.currentTimeMillis() - started) / 1000;
		return Math.max(0, left);
	}

	/** The goods of an activity, in seed order; only those of the city's merchants when a city is named. */
	private List<JsonObject> goodsOf(JsonObject activity, String cityId) {
		List<JsonObject> goods = new ArrayList<JsonObject>();
		for (JsonObject row : db.where("goods", "huodongId", str(activity, "id"))) {
			if (cityId.isEmpty() || cityId.equals(str(views.merchantOf(row), "cityId"))) {
				goods.add(row);
			}
		}
		return goods;
	}

	/** Sets goodsState/goodsStateName on an item: sold out, not yet started, or buyable ("1"). */
	private void sellState(JsonObject item, JsonObject goods, JsonObject activity) {
		if (num(goods, "amount") <= 0) {
			item.addProperty("goodsState", "2");
			item.addProperty("goodsStateName", "已抢光");
		} else if (secondsToStart(activity) > 0) {
			item.addProperty("goodsState", "0");
			item.addProperty("goodsStateName", "1".equals(str(goods, "goodsState")) || str(goods, "goodsStateName") == null
					? "即将开抢" : str(goods, "goodsStateName"));
		} else {
			item.addProperty("goodsState", "1");
			item.addProperty("goodsStateName", "立即购买");
		}
		item.addProperty("amount", String.valueOf((long) num(goods, "amount")));
	}

	/** The activity (ActivityRespItem) with its state now and what remains of its goods. */
	private JsonObject huodongInfo(JsonObject activity, List<JsonObject> goods) {
		JsonObject info = pick(activity, "id", "name", "image", "hdImage", "huodongTag", "limitPurchase",
				"state", "stateName");
		if (secondsToStart(activity) > 0) {
			info.addProperty("state", "0");
			info.addProperty("stateName", "0".equals(str(activity, "state")) ? str(activity, "stateName") : "即将开始");
		} else if ("0".equals(str(activity, "state"))) {
			info.addProperty("state", "1");
			info.addProperty("stateName", "进行中");
		}
		long left = 0;
		for (JsonObject row : goods) {
			left += (long) num(row, "amount");
		}
		info.addProperty("goodsQuantity", String.valueOf(left));
		return info;
	}

	/** HuoDongGoodsData: the activity, the seconds to its start ("0" when running) and a page of its goods. */
	private JsonObject activityGoods(JsonObject activity, String cityId, String location, int page) {
		List<JsonObject> goods = goodsOf(activity, cityId);
		JsonObject data = new JsonObject();
		data.addProperty("surplusTime", String.valueOf(secondsToStart(activity)));
		data.add("huodongInfo", huodongInfo(activity, goods));
		JsonArray rows = new JsonArray();
		for (JsonObject row : Db.page(goods, page)) {
			JsonObject item = views.goodsItem(row, location);
			sellState(item, row, activity);
			rows.add(item);
		}
		data.add("huodongGoods", rows);
		return data;
	}

	/** HanBaoItem: one goods of the activity, its first goods when no goodsId comes. */
	private JsonObject activityGoodsInfo(JsonObject activity, String goodsId, String location) {
		List<JsonObject> all = goodsOf(activity, "");
		JsonObject goods = null;
		for (JsonObject row : all) {
			if (goods == null && (goodsId == null || goodsId.isEmpty() || goodsId.equals(str(row, "goodsId")))) {
				goods = row;
			}
		}
		if (goods == null) {
			throw new ShopServer.Failure("该商品不在此活动中");
		}
		JsonObject item = pick(goods, "goodsId", "goodsName", "memberPrice", "originalPrice", "goodsPrefix",
				"brief", "combo", "purNotes");
		item.addProperty("huodongId", str(activity, "id"));
		item.addProperty("huodongTag", str(activity, "huodongTag"));
		item.addProperty("huodongName", str(activity, "name"));
		item.addProperty("huodongDesc", str(activity, "huodongDesc"));
		sellState(item, goods, activity);
		item.add("state", item.remove("goodsState"));
		item.add("stateName", item.remove("goodsStateName"));
		item.add("showImage", goods.getAsJsonArray("pictures").deepCopy());
		item.add("merchantList", views.merchants(goods, location));
		List<JsonObject> comments = db.where("comments", "goodsId", str(goods, "goodsId"));
		int good = 0;
		for (JsonObject comment : comments) {
			good += num(comment, "totalScore") >= 4 ? 1 : 0;
		}
		item.add("comment", views.comments(comments));
		item.addProperty("allComment", String.valueOf(comments.size()));
		item.addProperty("goodComment", String.valueOf(good));
		return item;
	}
}
