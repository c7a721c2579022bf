package cn.galdedex.server;

/** The endpoints of the orders: submit, pay, order lists and detail, refunds, reviews. */
class OrderApi {

	private final Db db;

	OrderApi(ShopServer server) {
		db = server.db;
	}
}
