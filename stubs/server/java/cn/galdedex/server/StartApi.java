// Server replacement, the stand-in for the app's server, which is not available: start endpoints.
package cn.galdedex.server;

import static cn.galdedex.server.Db.pick;
import static cn.galdedex.server.Db.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** The endpoints of the app's start: cities, a city's filter data, versions, the activity splash. */
class StartApi {

	private final Db db;

	StartApi(ShopServer server) {
		db = server.db;
		server.on("client/dataWebService/getAllCity", r -> db.table("cities"));
		server.on("client/dataWebService/getCommonData", r -> commonData(r.text("cityId")));
		server.on("client/dataWebService/getFunctionVersionInfo", r -> db.setting("functionVersion"));
		server.on("client/mobileIndexWebService/getIndexPicture", r -> indexPicture());
		server.on("softVersionWebService/getSoftVersion", r -> db.setting("softVersion"));
	}

	/** Categories, hot business circles, sort ways and districts of a city. */
	private JsonObject commonData(String cityId) {
		JsonObject data = new JsonObject();
		data.add("allCategoryTree", tree("categories", null));
		JsonArray hot = new JsonArray();
		for (JsonObject landmark : db.where("landmarks", "cityId", cityId)) {
			JsonObject item = new JsonObject();
			item.addProperty("id", str(landmark, "landMarkId"));
			item.addProperty("value", str(landmark, "landMarkName"));
			hot.add(item);
		}
		data.add("hotSQ", hot);
		data.add("sortWay", db.setting("sortWay").get("list"));
		data.add("city", tree("districts", cityId));
		return data;
	}

	/** The top rows of a table with their children, as {id, value, children:[{id, value}]}. */
	private JsonArray tree(String table, String cityId) {
		JsonArray out = new JsonArray();
		for (JsonObject top : db.where(table, "parentId", "")) {
			if (cityId != null && !cityId.equals(str(top, "cityId"))) {
				continue;
			}
			JsonObject node = pick(top, "id", "value");
			JsonArray children = new JsonArray();
			for (JsonObject child : db.where(table, "parentId", str(top, "id"))) {
				children.add(pick(child, "id", "value"));
			}
			node.add("children", children);
			out.add(node);
		}
		return out;
	}

	/** The splash: the activity that the setting names, while it runs. */
	private JsonObject indexPicture() {
		JsonObject setting = db.setting("indexPicture");
		JsonObject data = new JsonObject();
		JsonObject activity = db.find("activities", "id", str(setting, "huodongId"));
		data.addProperty("hasHuoDong", activity == null ? "0" : str(setting, "hasHuoDong"));
		if (activity != null) {
			JsonObject image = new JsonObject();
			image.addProperty("huodongId", str(activity, "id"));
			image.addProperty("huodongName", str(activity, "name"));
			image.addProperty("huodongTag", str(activity, "huodongTag"));
			image.addProperty("url", str(activity, "adImage"));
			data.add("hdAdvertImage", image);
		}
		return data;
	}
}
