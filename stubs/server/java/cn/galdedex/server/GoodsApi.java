package cn.galdedex.server;

/** The endpoints of the group-buy tab: goods, categories, goods detail, merchants, comments, favourites. */
class GoodsApi {

	private final Db db;

	GoodsApi(ShopServer server) {
		db = server.db;
	}
}
