// Stand-in for the fenvolor platform (the host program, served by no registry): written from what the logic classes call.
package master.lib;

import com.google.gson.JsonObject;

import fenvolor.entity.infoUserLogin;
import fenvolor.objectContext.fenvolorObjectContext;
import fenvolor.objectContext.infoSystem;

public class libDynamicJS {

	/** The object of <app>/dyJs/<key_map>.json, or its member key_position when that is not "". */
	public static JsonObject getMap(fenvolorObjectContext context, String server_path, String domain, String app, infoUserLogin user_login, String key_map, String key_position) {
		JsonObject map = libSupport.JsonParser(libBasicAction.PersistData_read(context, server_path + infoSystem.server_apps + domain + "/" + app + "/dyJs/" + key_map + ".json"));
		if (key_position.equals(""))
			return map;
		return map.has(key_position) && map.get(key_position).isJsonObject() ? map.get(key_position).getAsJsonObject() : new JsonObject();
	}
}
