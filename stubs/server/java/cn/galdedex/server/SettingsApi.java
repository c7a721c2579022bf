// Server replacement, the stand-in for the app's server, which is not available: settings endpoints.
package cn.galdedex.server;

import static cn.galdedex.server.Db.str;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The endpoints of the settings tab: feedback, the update package. */
class SettingsApi {

	private final Db db;

	SettingsApi(ShopServer server) {
		db = server.db;
		server.on("client/member/userWebservice/feedBack", this::feedBack);
		// the package that softVersion's url names; the app checks its size against Content-Length
		server.serve(URI.create(str(db.setting("softVersion"), "url")).getPath(), updatePackage());
	}

	/** Stores the feedback; a guest (userId "") may send it too. */
	private Object feedBack(Request r) {
		if (r.text("content").trim().isEmpty() || r.text("contact").trim().isEmpty()) {
			throw new ShopServer.Failure("反馈意见/联系方式不能为空！");
		}
		String userId = r.text("userId");
		if (!userId.isEmpty()) {
			db.user(userId);
		}
		JsonObject row = new JsonObject();
		row.addProperty("id", db.newId("FB"));
		row.addProperty("userId", userId);
		row.addProperty("content", r.text("content"));
		row.addProperty("contact", r.text("contact"));
		db.table("feedback").add(row);
		return null;
	}

	/** A plain package: a zip with a manifest entry and some padding, a few KB; never installed here. */
	private static byte[] updatePackage() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write("<manifest package=\"cn.galdedex\" android:versionCode=\"2\"/>"
					.getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("classes.dex"));
			zip.setLevel(0);
			for (int i = 0; i < 4096; i++) {
				zip.write(i * 31);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
