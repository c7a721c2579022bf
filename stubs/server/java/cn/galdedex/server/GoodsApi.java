// Server replacement, the stand-in for the app's server, which is not available: group-buy endpoints.
package cn.galdedex.server;

import static cn.galdedex.server.Db.pick;
import static cn.galdedex.server.Db.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The endpoints of the group-buy tab: goods, categories, goods detail, merchants, comments, favourites. */
class GoodsApi {

	private final Db db;
	private final Views views;

	GoodsApi(ShopServer server) {
		db = server.db;
		views = server.views;
		server.on("client/mobileIndexWebService/getIndexData", r -> indexData(r.text("cityId"), r.get("location"), r.page()));
		server.on("client/searchWebService/getSearchCondition", r -> hotCategories());
		server.on("client/mobileGoodsWebService/findGoosDetailInfo", r -> goodsDetail(goods(r), r.get("location"), r.text("userId")));
		server.on("client/mobileGoodsWebService/getMenuDetails", r -> menuDetails(goods(r)));
		server.on("client/mobileGoodsWebService/findAllCommentByGoosId",
				r -> page(views.comments(db.where("comments", "goodsId", str(goods(r), "goodsId"))), r.page()));
		server.on("client/member/storeWebService/addStoreGoods", r -> store(r, true));
		server.on("client/member/storeWebService/deleteStoreGoods", r -> store(r, false));
		server.on("client/mobileMerchantWebService/getCommentByMerchantId", r -> merchantComments(r));
	}

	/** The goods a request names; a refusal for an unknown one. */
	private JsonObject goods(Request r) {
		return db.get("goods", "goodsId", r.get("goodsId"), "商品不存在");
	}

	/**
	 * The group-buy home of a city: its goods on sale (activity goods are sold on their activity
	 * pages), nearest first when the location is known, 20 a page; the top categories for the
	 * shortcuts; the banks that give offers at the city's merchants; the city's banners.
	 */
	private JsonObject indexData(String cityId, String location, int page) {
		List<JsonObject> goods = new ArrayList<JsonObject>();
		for (JsonObject row : db.table("goods")) {
			if (!"0".equals(str(row, "isSale")) && str(row, "huodongId") == null
					&& cityId.equals(str(views.merchantOf(row), "cityId"))) {
				goods.add(row);
			}
		}
		if (location != null) {
			views.sortByDistance(goods, location);
		}
		JsonArray categories = new JsonArray();
		for (JsonObject top : db.where("categories", "parentId", "")) {
			categories.add(pick(top, "id", "value"));
		}
		Set<String> banks = new LinkedHashSet<String>();
		for (JsonObject merchant : db.where("merchants", "cityId", cityId)) {
			for (JsonElement offer : array(merchant, "bankInfo")) {
				banks.add(str(offer.getAsJsonObject(), "bankName"));
			}
		}
		JsonArray preferentials = new JsonArray();
		for (String bank : banks) {
			JsonObject item = new JsonObject();
			item.addProperty("id", String.valueOf(preferentials.size() + 1));
			item.addProperty("name", bank);
			item.addProperty("shortName", bank.replace("银行", ""));
			preferentials.add(item);
		}
		JsonArray adverts = new JsonArray();
		for (JsonObject banner : db.where("banners", "cityId", cityId)) {
			adverts.add(pick(banner, "url", "image"));
		}
		JsonObject data = new JsonObject();
		data.add("goods", views.goodsItems(Db.page(goods, page), location));
		data.add("categorys", categories);
		data.add("preferentials", preferentials);
		data.add("advertImags", adverts);
		data.add("bankActivity", new JsonArray());
		return data;
	}

	/** The categories marked hot, for the first row of the category screen. */
	private JsonArray hotCategories() {
		JsonArray hot = new JsonArray();
		for (JsonObject category : db.where("categories", "hot", "1")) {
			hot.add(pick(category, "id", "value"));
		}
		return hot;
	}

	/** A goods with its pictures, merchants, combos, notes and comments, and whether the user keeps it. */
	private JsonObject goodsDetail(JsonObject goods, String location, String userId) {
		String goodsId = str(goods, "goodsId");
		List<JsonObject> comments = db.where("comments", "goodsId", goodsId);
		int good = 0;
		for (JsonObject comment : comments) {
			good += Db.num(comment, "totalScore") >= 4 ? 1 : 0;
		}
		JsonObject info = pick(goods, "salesCount", "isSale", "originalPrice", "memberPrice", "payment",
				"recommendWord", "support", "friendlyReminder", "isAnytimeBack", "isOverdueBack", "isFreeBooking");
		info.addProperty("name", str(goods, "goodsName"));
		info.addProperty("allComment", String.valueOf(comments.size()));
		info.addProperty("goodComment", String.valueOf(good));
		JsonObject data = new JsonObject();
		data.addProperty("isStore", storeOf(userId, goodsId) == null ? "0" : "1");
		data.add("goods", info);
		data.add("picture", array(goods, "pictures"));
		data.add("merchant", views.merchants(goods, location));
		data.add("combo", array(goods, "combo"));
		data.add("purNotes", array(goods, "purNotes"));
		data.add("comment", views.comments(comments));
		return data;
	}

	/** The picture-text detail: combos and captioned pictures. */
	private JsonObject menuDetails(JsonObject goods) {
		JsonObject data = new JsonObject();
		data.add("combo", array(goods, "combo"));
		data.add("picture", array(goods, "menuPictures"));
		return data;
	}

	/** Keeps or drops a goods among the user's favourites; asking twice changes nothing more. */
	private Object store(Request r, boolean keep) {
		String userId = str(db.user(r.get("userId")), "userId");
		String goodsId = str(goods(r), "goodsId");
		JsonObject row = storeOf(userId, goodsId);
		if (keep && row == null) {
			row = new JsonObject();
			row.addProperty("userId", userId);
			row.addProperty("goodsId", goodsId);
			row.addProperty("type", "1");
			db.table("stores").add(row);
		} else if (!keep && row != null) {
			db.table("stores").remove(row);
		}
		return null;
	}

	private JsonObject storeOf(String userId, String goodsId) {
		for (JsonObject row : db.where("stores", "userId", userId)) {
			if (goodsId.equals(str(row, "goodsId")) && "1".equals(str(row, "type"))) {
				return row;
			}
		}
		return null;
	}

	private List<JsonElement> merchantComments(Request r) {
		String merchantId = r.get("merchantId");
		db.get("merchants", "merchantId", merchantId, "商家不存在");
		return page(views.comments(db.where("comments", "merchantId", merchantId)), r.page());
	}

	/** A list field of a row, copied; an empty list when the row has none. */
	private static JsonArray array(JsonObject row, String key) {
		return row.has(key) ? row.getAsJsonArray(key).deepCopy() : new JsonArray();
	}

	private static List<JsonElement> page(JsonArray rows, int page) {
		return Db.page(rows.asList(), page);
	}
}
