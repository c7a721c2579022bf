package cn.galdedex.server;

/** The endpoints of the orders: submit, the order to pay, payment. */
class OrderApi {

	private final Db db;

	OrderApi(ShopServer server) {
		db = server.db;
	}
}
