package cn.galdedex.server;

/** The endpoints of the activities: activity goods lists and activity goods detail. */
class ActivityApi {

	private final Db db;

	ActivityApi(ShopServer server) {
		db = server.db;
	}
}
