package cn.galdedex.server;

/** The endpoints of the account: SMS codes, register, log in, passwords, profile. */
class AccountApi {

	private final Db db;

	AccountApi(ShopServer server) {
		db = server.db;
	}
}
