package cn.galdedex.server;

/** The endpoints after an order: order lists and detail, deleting, refunds, reviews. */
class AfterSaleApi {

	private final Db db;

	AfterSaleApi(ShopServer server) {
		db = server.db;
	}
}
