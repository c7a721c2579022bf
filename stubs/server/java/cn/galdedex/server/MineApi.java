package cn.galdedex.server;

/** The endpoints of the the rows of the mine tab: tickets, cards, red envelopes, coupons, points, favourites list, recommendations. */
class MineApi {

	private final Db db;

	MineApi(ShopServer server) {
		db = server.db;
	}
}
