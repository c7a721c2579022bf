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

/**
 * TEMPORARY, drop at merge (with its line in GoodsApi): minimal copies of three MallApi endpoints
 * (indexDataForGoods, findInfoByMerchantId, getMerchantPictures), which another worker writes, so
 * that the goods jobs reaching them can be tested in this worktree.
 */
class TempMallEndpoints {

	private final Db db;
	private final Views views;

	TempMallEndpoints(ShopServer server) {
		db = server.db;
		views = server.views;
		server.on("client/mobileGoodsWebService/indexDataForGoods", this::goodsList);
		server.on("client/mobileMerchantWebService/findInfoByMerchantId", this::merchantDetail);
		server.on("client/mobileMerchantWebService/getMerchantPictures",
				r -> merchant(r).get("pictures").deepCopy());
	}

	private JsonArray goodsList(Request r) {
		String location = r.get("location");
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject goods : db.table("goods")) {
			JsonObject merchant = views.merchantOf(goods);
			JsonObject category = db.find("categories", "id", str(goods, "categoryId"));
			JsonObject district = db.find("districts", "id", str(merchant, "districtId"));
			double km = Db.distance(location, str(merchant, "location"));
			if (!"0".equals(str(goods, "isSale")) && str(goods, "huodongId") == null
					&& r.text("cityId").equals(str(merchant, "cityId"))
					&& (r.text("categoryFid").isEmpty() || r.text("categoryFid").equals(str(category, "id"))
							|| r.text("categoryFid").equals(str(category, "parentId")))
					&& (r.text("pcareaFid").isEmpty() || r.text("pcareaFid").equals(str(district, "id"))
							|| r.text("pcareaFid").equals(str(district, "parentId")))
					&& (r.text("landMarkId").isEmpty() || r.text("landMarkId").equals(str(merchant, "landMarkId")))
					&& (r.text("distance").isEmpty() || km >= 0 && km <= Double.parseDouble(r.text("distance")))) {
				found.add(goods);
			}
		}
		switch (r.text("sortWay")) {
		case "2":
			found.sort(Comparator.comparingDouble(g -> num(g, "memberPrice")));
			break;
		case "3":
			found.sort(Comparator.comparingDouble(g -> -num(g, "salesCount")));
			break;
		case "4":
			found.sort(Comparator.comparingDouble(g -> -num(views.merchantOf(g), "score")));
			break;
		default:
			if (location != null) {
				views.sortByDistance(found, location);
			}
		}
		return Db.page(toList(views.goodsItems(found, location)), r.page());
	}

	private JsonObject merchantDetail(Request r) {
		JsonObject merchant = merchant(r);
		String merchantId = str(merchant, "merchantId");
		JsonObject info = pick(merchant, "merchantId", "name", "registerAddress", "telephone", "score",
				"minPrice", "signboard", "consumptionPerson", "isBuying", "introduce", "storeService", "location");
		info.addProperty("sumComment", String.valueOf(db.where("comments", "merchantId", merchantId).size()));
		info.addProperty("picNo", String.valueOf(merchant.getAsJsonArray("pictures").size()));
		List<JsonObject> goods = new ArrayList<JsonObject>();
		for (JsonObject row : db.table("goods")) {
			if (!"0".equals(str(row, "isSale")) && row.getAsJsonArray("merchantIds").toString().contains("\"" + merchantId + "\"")) {
				goods.add(row);
			}
		}
		JsonObject data = new JsonObject();
		data.add("merchant", info);
		data.add("bankInfo", merchant.get("bankInfo").deepCopy());
		data.add("goods", views.goodsItems(goods, null));
		return data;
	}

	private JsonObject merchant(Request r) {
		JsonObject merchant = db.find("merchants", "merchantId", r.get("merchantId"));
		if (merchant == null) {
			throw new ShopServer.Failure("商家不存在");
		}
		return merchant;
	}

	private static List<JsonObject> toList(JsonArray rows) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement row : rows) {
			list.add(row.getAsJsonObject());
		}
		return list;
	}
}
