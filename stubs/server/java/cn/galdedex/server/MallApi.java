package cn.galdedex.server;

/** The endpoints of the mall tab (CircleFragment): circles, streets, merchants, member-card merchants, search. */
class MallApi {

	private final Db db;

	MallApi(ShopServer server) {
		db = server.db;
	}
}
