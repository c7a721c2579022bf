package cn.galdedex.server;

/** The endpoints of the the settings tab: feedback, the update package. */
class SettingsApi {

	private final Db db;

	SettingsApi(ShopServer server) {
		db = server.db;
	}
}
