// Server replacement, the stand-in for the app's server, which is not available: the shapes of its answers.
package cn.galdedex.server;

import static cn.galdedex.server.Db.pick;
import static cn.galdedex.server.Db.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/** The shapes in which the app reads goods, merchants and comments, built from the tables. */
class Views {

	private final Db db;

	Views(Db db) {
		this.db = db;
	}

	/** The first merchant of a goods. */
	JsonObject merchantOf(JsonObject goods) {
		return db.find("merchants", "merchantId", goods.getAsJsonArray("merchantIds").get(0).getAsString());
	}

	/** Kilometres from location to a merchant, one decimal, "0" when either place is unknown. */
	static String range(String location, JsonObject merchant) {
		double km = Db.distance(location, str(merchant, "location"));
		return km < 0 ? "0" : String.format(Locale.ROOT, "%.1f", km);
	}

	/** Sorts rows by their distance from location (merchant rows, or goods through their merchant). */
	void sortByDistance(List<JsonObject> rows, final String location) {
		rows.sort(Comparator.comparingDouble(row -> Db.distance(location,
				str(row.has("goodsId") ? merchantOf(row) : row, "location"))));
	}

	/** A goods as a list row (GoodsItem). */
	JsonObject goodsItem(JsonObject goods, String location) {
		JsonObject item = pick(goods, "goodsId", "goodsName", "goodsPrefix", "brief", "memberPrice",
				"originalPrice", "payment", "support", "isFreeBooking", "showImage", "goodsState",
				"goodsStateName", "validDate", "amount");
		item.addProperty("range", range(location, merchantOf(goods)));
		return item;
	}

	JsonArray goodsItems(List<JsonObject> goods, String location) {
		JsonArray out = new JsonArray();
		for (JsonObject row : goods) {
			out.add(goodsItem(row, location));
		}
		return out;
	}

	/** A merchant as a list row (MerchantItem). */
	JsonObject merchantItem(JsonObject merchant, String location) {
		JsonObject item = pick(merchant, "merchantId", "name", "protocolType", "consumptionPerson",
				"minPrice", "score", "signboard", "wzDiscounts", "registerAddress", "isBuying");
		item.addProperty("merchantName", str(merchant, "name"));
		item.addProperty("image", str(merchant, "signboard"));
		JsonObject category = db.find("categories", "id", str(merchant, "categoryId"));
		item.addProperty("mainClassifyName", category == null ? "" : str(category, "value"));
		item.addProperty("classifyName", category == null ? "" : str(category, "value"));
		JsonObject landmark = db.find("landmarks", "landMarkId", str(merchant, "landMarkId"));
		item.addProperty("businessCircleName", landmark == null ? "" : str(landmark, "landMarkName"));
		item.addProperty("landmarkName", landmark == null ? "" : str(landmark, "landMarkName"));
		item.addProperty("sumComment", String.valueOf(db.where("comments", "merchantId", str(merchant, "merchantId")).size()));
		item.addProperty("range", range(location, merchant));
		return item;
	}

	/** The merchants of a goods (GoodsDetailData.Merchants). */
	JsonArray merchants(JsonObject goods, String location) {
		JsonArray out = new JsonArray();
		for (JsonElement id : goods.getAsJsonArray("merchantIds")) {
			JsonObject merchant = db.find("merchants", "merchantId", id.getAsString());
			JsonObject item = pick(merchant, "merchantId", "name", "registerAddress");
			item.addProperty("mobile", str(merchant, "telephone"));
			item.addProperty("avgScore", str(merchant, "score"));
			item.addProperty("range", range(location, merchant));
			out.add(item);
		}
		return out;
	}

	/** Comments, newest first (GoodsDetailData.Comments); an anonymous one shows no name. */
	JsonArray comments(List<JsonObject> rows) {
		List<JsonObject> sorted = new ArrayList<JsonObject>(rows);
		sorted.sort(Comparator.comparing((JsonObject c) -> str(c, "commentDate")).reversed());
		JsonArray out = new JsonArray();
		for (JsonObject row : sorted) {
			JsonObject item = pick(row, "commentDate", "content", "totalScore", "commentPicture");
			item.addProperty("userName", "0".equals(str(row, "isOpen")) ? "匿名用户" : str(row, "userName"));
			out.add(item);
		}
		return out;
	}
}
