// Stand-in for the fenvolor platform (the host program, served by no registry): written from what the logic classes call.
package master.database;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jits.fenvolor.sys.Sysuserconfig;
import com.jits.fenvolor.sys.SysuserconfigId;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import fenvolor.objectContext.fenvolorObjectContext;

import master.lib.libBasicAction;
import master.lib.libSupport;

/**
 * Users of database mode, kept as JSON files under <folder>/apps/<domain>/sys/db/: user/<user id>.json,
 * password/<user id>.txt, pin/<user id>.txt and config/<app>/<user id>.json.
 */
public class SysUserService {

	private String db(fenvolorObjectContext context, String domain) {
		return context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps() + domain + "/sys/db/";
	}

	/** The user id of the e-mail, null when no user has it. */
	public String getUserIdWithEmail(fenvolorObjectContext context, String domain, String email) {
		for (JsonElement file : libBasicAction.PersistData_reads(context, db(context, domain) + "user/")) {
			JsonObject user = libSupport.JsonParser(file.getAsJsonObject().get("content").getAsString());
			if (user.has("email") && user.get("email").getAsString().equalsIgnoreCase(email) && user.has("user_id"))
				return user.get("user_id").getAsString();
		}
		return null;
	}

	public boolean isHasUser(fenvolorObjectContext context, String domain, String email) {
		return getUserIdWithEmail(context, domain, email) != null;
	}

	public boolean createUser_force(fenvolorObjectContext context, String domain, String user_id, JsonObject user) {
		return libBasicAction.PersistData_create(context, db(context, domain) + "user/" + user_id + ".json", user.toString());
	}

	/** [{table_code: user}] of every user of the domain. */
	public JsonArray getAllUserInDomain(fenvolorObjectContext context, String domain, String table_code) {
		return libBasicAction.listFiles_dataJson_ForFolder(context, new File(db(context, domain) + "user/"), table_code);
	}

	public String getUserPwd(fenvolorObjectContext context, String domain, String user_id) {
		return libBasicAction.PersistData_read(context, db(context, domain) + "password/" + user_id + ".txt");
	}

	public boolean createPassword_force(fenvolorObjectContext context, String domain, String user_id, String password) {
		return libBasicAction.PersistData_create(context, db(context, domain) + "password/" + user_id + ".txt", password);
	}

	public String getUserPIN(fenvolorObjectContext context, String domain, String user_id) {
		return libBasicAction.PersistData_read(context, db(context, domain) + "pin/" + user_id + ".txt");
	}

	public boolean createPin_force(fenvolorObjectContext context, String domain, String user_id, String pin) {
		return libBasicAction.PersistData_create(context, db(context, domain) + "pin/" + user_id + ".txt", pin);
	}

	/** The user's config in the app, an empty object when there is none. */
	public JsonObject getUserConfig(fenvolorObjectContext context, String domain, String app, String user_id) {
		return libSupport.JsonParser(libBasicAction.PersistData_read(context, db(context, domain) + "config/" + app + "/" + user_id + ".json"));
	}

	/** Merges the members of config into the user's stored config in the app. */
	public boolean createUserConfig_force(fenvolorObjectContext context, String domain, String app, String user_id, JsonObject config) {
		if (user_id == null)
			return false;
		JsonObject stored = getUserConfig(context, domain, app, user_id);
		for (Map.Entry<String, JsonElement> entry : config.entrySet()) {
			stored.add(entry.getKey(), entry.getValue());
		}
		return libBasicAction.PersistData_create(context, db(context, domain) + "config/" + app + "/" + user_id + ".json", stored.toString());
	}

	public boolean deleteUserInApp(fenvolorObjectContext context, String domain, String app, String user_id) {
		JsonObject app_status = new JsonObject();
		app_status.addProperty("app_status", false);
		return createUserConfig_force(context, domain, app, user_id, app_status);
	}

	/** [{table_code: config}] of every user config of the app. */
	public JsonArray getAllUserConfig(fenvolorObjectContext context, String domain, String app, String table_code) {
		return libBasicAction.listFiles_dataJson_ForFolder(context, new File(db(context, domain) + "config/" + app + "/"), table_code);
	}

	public List<Sysuserconfig> readConfigInApp(fenvolorObjectContext context, String domain, String app) {
		List<Sysuserconfig> configs = new ArrayList<>();
		for (JsonElement file : libBasicAction.PersistData_reads(context, db(context, domain) + "config/" + app + "/")) {
			JsonObject config = libSupport.JsonParser(file.getAsJsonObject().get("content").getAsString());
			Boolean app_status = config.has("app_status") ? config.get("app_status").getAsBoolean() : null;
			configs.add(new Sysuserconfig(new SysuserconfigId(file.getAsJsonObject().get("name").getAsString().replace(".json", "")), app_status));
		}
		return configs;
	}

	/** {app: app_status} of every app where the user has one. */
	public JsonObject getUserApp(fenvolorObjectContext context, String domain, String user_id) {
		JsonObject user_app = new JsonObject();
		File[] apps = new File(db(context, domain) + "config/").listFiles(File::isDirectory);
		if (apps != null) {
			for (File app : apps) {
				JsonObject config = getUserConfig(context, domain, app.getName(), user_id);
				if (config.has("app_status"))
					user_app.add(app.getName(), config.get("app_status"));
			}
		}
		return user_app;
	}
}
