// Stand-in for the fenvolor platform (the host program, served by no registry): written from what the logic classes call.
package master.lib;

import com.google.gson.JsonObject;

import fenvolor.entity.infoUserLogin;
import fenvolor.objectContext.infoSystem;

/** Keeps each saved version of a file, and its deletion, under <folder>/apps/<domain>/sys/version/<path>/<file>/. */
public class libSupportDeployment {

	public static void saveVersion(String content, String path, String file_name, infoUserLogin user_login, String domain, String app, String server_path) {
		JsonObject version = createVersion("save", user_login, app);
		version.addProperty("content", content);
		writeVersion(version, path, file_name, domain, server_path);
	}

	public static void deleteVersion(String path, String file_name, infoUserLogin user_login, String domain, String app, String server_path) {
		writeVersion(createVersion("delete", user_login, app), path, file_name, domain, server_path);
	}

	private static JsonObject createVersion(String action, infoUserLogin user_login, String app) {
		JsonObject version = new JsonObject();
		version.addProperty("action", action);
		version.addProperty("app", app);
		version.addProperty("token", user_login.token);
		version.addProperty("time", System.currentTimeMillis());
		return version;
	}

	private static void writeVersion(JsonObject version, String path, String file_name, String domain, String server_path) {
		String folder = server_path + infoSystem.server_apps + domain + "/sys/version/" + path + file_name + "/";
		libBasicAction.PersistData_create(null, folder + System.currentTimeMillis() + "_" + libBasicAction.createID() + ".json", version.toString());
	}
}
