// Server replacement, the stand-in for the app's server, which is not available: mall endpoints.
package cn.galdedex.server;

import static cn.galdedex.server.Db.num;
import static cn.galdedex.server.Db.pick;
import static cn.galdedex.server.Db.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The endpoints of the mall tab (CircleFragment): circles, streets, merchants, member-card merchants, search. */
class MallApi {


	private final Db db;
	private final Views views;

	MallApi(ShopServer server) {
		db = server.db;
		views = server.views;
		server.on("client/mobileIndexWebService/getIndex", this::index);
		server.on("client/mobileMerchantWebService/getBCMerchantList", this::circleMerchants);
		server.on("client/mobileGoodsWebService/indexDataForGoods",
				r -> views.goodsItems(Db.page(goods(r), r.page()), r.get("location")));
		server.on("client/projectWebService/getStreetList", this::streets);
		server.on("client/projectWebService/getMerchantList", this::streetMerchants);
		server.on("client/mobileMerchantWebService/findInfoByMerchantId", r -> merchantInfo(merchant(r.get("merchantId"))));
		server.on("client/mobileMerchantWebService/getMerchantPictures",
				r -> merchant(r.get("merchantId")).getAsJsonArray("pictures"));
		server.on("client/mobileMerchantWebService/getWZCardMerchantList", this::cardMerchants);
		server.on("client/searchWebService/searchByCondition", this::searchGoods);
		server.on("client/searchWebService/searchMerchantByCondition", this::searchMerchants);
	}

	/** The mall home of a city: banners, activities and its circles, the nearest first. */
	private JsonObject index(Request r) {
		String cityId = r.text("cityId");
		if (db.find("cities", "id", cityId) == null) {
			throw new ShopServer.Failure("暂不支持此地区");
		}
		JsonObject data = new JsonObject();
		JsonArray banners = new JsonArray();
		for (JsonObject banner : db.where("banners", "cityId", cityId)) {
			banners.add(pick(banner, "url", "image"));
		}
		data.add("advertImags", banners);
		JsonArray activities = new JsonArray();
		for (JsonObject activity : db.where("activities", "cityId", cityId)) {
			activities.add(pick(activity, "id", "name", "state", "stateName", "image", "hdImage", "huodongTag",
					"limitPurchase", "goodsQuantity"));
		}
		data.add("activityResp", activities);
		List<JsonObject> landmarks = db.where("landmarks", "cityId", cityId);
		String location = r.get("location");
		landmarks.sort(Comparator.comparingDouble(l -> Db.distance(location, place(l))));
		JsonArray circles = new JsonArray();
		for (JsonObject landmark : landmarks) {
			circles.add(pick(landmark, "landMarkId", "landMarkName", "type", "image"));
		}
		data.add("landMarkList", circles);
		return data;
	}

	/** A circle of type A: its picture, a page of its merchants and its description. */
	private JsonObject circleMerchants(Request r) {
		JsonObject data = new JsonObject();
		JsonArray pictures = new JsonArray();
		String landMarkId = r.text("landMarkId");
		if (!landMarkId.isEmpty()) {
			JsonObject landmark = landmark(landMarkId);
			JsonObject picture = new JsonObject();
			picture.addProperty("url", str(landmark, "cover"));
			pictures.add(picture);
			data.add("landMark", circleInfo(landmark));
		}
		data.add("picList", pictures);
		data.add("merchantList", items(Db.page(merchants(r), r.page()), r.get("location")));
		return data;
	}

	/** A circle of type B: its streets, cover and description. */
	private JsonObject streets(Request r) {
		JsonObject landmark = landmark(r.get("landMarkId"));
		JsonObject data = new JsonObject();
		JsonArray streets = new JsonArray();
		for (JsonObject street : db.where("streets", "landMarkId", str(landmark, "landMarkId"))) {
			streets.add(pick(street, "streetId", "streetName", "image"));
		}
		data.add("streetList", streets);
		JsonArray pictures = new JsonArray();
		JsonObject cover = new JsonObject();
		cover.addProperty("info", str(landmark, "cover"));
		pictures.add(cover);
		data.add("picList", pictures);
		data.add("landMark", circleInfo(landmark));
		return data;
	}

	/** The merchants of a street, the nearest first. */
	private JsonArray streetMerchants(Request r) {
		if (db.find("streets", "streetId", r.get("streetId")) == null) {
			throw new ShopServer.Failure("街道不存在");
		}
		List<JsonObject> rows = db.where("merchants", "streetId", r.get("streetId"));
		views.sortByDistance(rows, r.get("location"));
		return items(Db.page(rows, r.page()), r.get("location"));
	}

	/** A merchant with its bank offers and the goods it sells (MerchantDetailData). */
	private JsonObject merchantInfo(JsonObject merchant) {
		String merchantId = str(merchant, "merchantId");
		JsonObject info = pick(merchant, "merchantId", "name", "registerAddress", "telephone", "score", "minPrice",
				"signboard", "consumptionPerson", "isBuying", "introduce", "storeService", "location");
		info.addProperty("sumComment", String.valueOf(db.where("comments", "merchantId", merchantId).size()));
		info.addProperty("picNo", String.valueOf(merchant.getAsJsonArray("pictures").size()));
		JsonObject data = new JsonObject();
		data.add("merchant", info);
		data.add("bankInfo", merchant.getAsJsonArray("bankInfo"));
		List<JsonObject> sold = new ArrayList<JsonObject>();
		for (JsonObject goods : db.table("goods")) {
			if ("1".equals(str(goods, "isSale")) && sells(goods, merchantId)) {
				sold.add(goods);
			}
		}
		data.add("goods", views.goodsItems(sold, null));
		return data;
	}

	/** The merchants that take the member card, with the city's banners (VipMerchantData). */
	private JsonObject cardMerchants(Request r) {
		JsonObject data = new JsonObject();
		JsonArray banners = new JsonArray();
		for (JsonObject banner : db.where("banners", "cityId", r.text("cityId"))) {
			banners.add(pick(banner, "url", "image"));
		}
		data.add("advert", banners);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject merchant : merchants(r)) {
			if ("1".equals(str(merchant, "isWZMerchant"))) {
				rows.add(merchant);
			}
		}
		data.add("merchant", items(Db.page(rows, r.page()), r.get("location")));
		return data;
	}

	/** Goods on sale whose name holds the keyword, optionally in one circle, the nearest first. */
	private JsonArray searchGoods(Request r) {
		String keyword = keyword(r);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject goods : db.table("goods")) {
			JsonObject merchant = views.merchantOf(goods);
			if ("1".equals(str(goods, "isSale")) && str(goods, "goodsName").contains(keyword)
					&& matches(r.get("landMarkId"), str(merchant, "landMarkId"))) {
				rows.add(goods);
			}
		}
		views.sortByDistance(rows, r.get("location"));
		return views.goodsItems(Db.page(rows, r.page()), r.get("location"));
	}

	/** Merchants whose name holds the keyword, optionally in one circle or street, or taking the member card. */
	private JsonArray searchMerchants(Request r) {
		String keyword = keyword(r);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject merchant : db.table("merchants")) {
			if (str(merchant, "name").contains(keyword) && matches(r.get("landMarkId"), str(merchant, "landMarkId"))
					&& matches(r.get("streetId"), str(merchant, "streetId"))
					&& matches(r.get("isWZMerchant"), str(merchant, "isWZMerchant"))) {
				rows.add(merchant);
			}
		}
		views.sortByDistance(rows, r.get("location"));
		return items(Db.page(rows, r.page()), r.get("location"));
	}

	private static String keyword(Request r) {
		String keyword = r.text("name").trim();
		if (keyword.isEmpty()) {
			throw new ShopServer.Failure("搜索数据不能为空");
		}
		return keyword;
	}

	/** The city's merchants that pass the filters of a list request, sorted as it asks. */
	private List<JsonObject> merchants(Request r) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject merchant : db.table("merchants")) {
			if (inPlace(merchant, r) && under("categories", str(merchant, "categoryId"), r.get("categoryFid"))) {
				rows.add(merchant);
			}
		}
		String sortWay = r.text("sortWay");
		if ("2".equals(sortWay)) {
			rows.sort(Comparator.comparingDouble(m -> num(m, "minPrice")));
		} else if ("3".equals(sortWay)) {
			rows.sort(Comparator.comparingDouble(m -> -sales(m)));
		} else if ("4".equals(sortWay)) {
			rows.sort(Comparator.comparingDouble(m -> -num(m, "score")));
		} else {
			views.sortByDistance(rows, r.get("location"));
		}
		return rows;
	}

	/** The city's goods on sale that pass the filters of a list request, sorted as it asks. */
	private List<JsonObject> goods(Request r) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject goods : db.table("goods")) {
			if ("1".equals(str(goods, "isSale")) && inPlace(views.merchantOf(goods), r)
					&& under("categories", str(goods, "categoryId"), r.get("categoryFid"))) {
				rows.add(goods);
			}
		}
		String sortWay = r.text("sortWay");
		if ("2".equals(sortWay)) {
			rows.sort(Comparator.comparingDouble(g -> num(g, "memberPrice")));
		} else if ("3".equals(sortWay)) {
			rows.sort(Comparator.comparingDouble(g -> -num(g, "salesCount")));
		} else if ("4".equals(sortWay)) {
			rows.sort(Comparator.comparingDouble(g -> -num(views.merchantOf(g), "score")));
		} else {
			views.sortByDistance(rows, r.get("location"));
		}
		return rows;
	}

	/** Whether a merchant lies in the city, circle, district and distance asked, and takes the card when flag is "1". */
	private boolean inPlace(JsonObject merchant, Request r) {
		String distance = r.text("distance");
		if (!distance.isEmpty()) {
			if (r.get("location") == null) {
				throw new ShopServer.Failure("定位失败，无法按距离查找");
			}
			if (Db.distance(r.get("location"), str(merchant, "location")) > Double.parseDouble(distance)) {
				return false;
			}
		}
		return str(merchant, "cityId").equals(r.text("cityId")) && matches(r.get("landMarkId"), str(merchant, "landMarkId"))
				&& under("districts", str(merchant, "districtId"), r.get("pcareaFid"))
				&& (!"1".equals(r.get("flag")) || "1".equals(str(merchant, "isWZMerchant")));
	}

	/** Whether a filter holds: an empty filter holds for all. */
	private static boolean matches(String filter, String value) {
		return filter == null || filter.isEmpty() || filter.equals(value);
	}

	/** Whether the row id is the filter id or one of its children in a tree table. */
	private boolean under(String table, String id, String filter) {
		if (matches(filter, id)) {
			return true;
		}
		JsonObject row = db.find(table, "id", id);
		return row != null && filter.equals(str(row, "parentId"));
	}

	/** All sales of a merchant's goods. */
	private double sales(JsonObject merchant) {
		double sum = 0;
		for (JsonObject goods : db.table("goods")) {
			if (sells(goods, str(merchant, "merchantId"))) {
				sum += num(goods, "salesCount");
			}
		}
		return sum;
	}

	private static boolean sells(JsonObject goods, String merchantId) {
		for (JsonElement id : goods.getAsJsonArray("merchantIds")) {
			if (id.getAsString().equals(merchantId)) {
				return true;
			}
		}
		return false;
	}

	private JsonArray items(List<JsonObject> merchants, String location) {
		JsonArray out = new JsonArray();
		for (JsonObject merchant : merchants) {
			out.add(views.merchantItem(merchant, location));
		}
		return out;
	}

	private JsonObject merchant(String merchantId) {
		return db.get("merchants", "merchantId", merchantId, "商家不存在");
	}

	private JsonObject landmark(String landMarkId) {
		return db.get("landmarks", "landMarkId", landMarkId, "商圈不存在");
	}

	/** A landmark's place as "longitude,latitude". */
	private static String place(JsonObject landmark) {
		return str(landmark, "mapX") + "," + str(landmark, "mapY");
	}

	/** The description of a circle (CircleInfoData). */
	private static JsonObject circleInfo(JsonObject landmark) {
		JsonObject info = pick(landmark, "businessPhone", "info", "image", "mapX", "mapY");
		info.addProperty("name", str(landmark, "landMarkName"));
		return info;
	}
}
