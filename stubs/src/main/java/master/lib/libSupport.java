// Stand-in for the fenvolor platform (the host program, served by no registry): written from what the logic classes call.
package master.lib;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fenvolor.objectContext.fenvolorObjectContext;

public class libSupport {

	/** The object of the text; an empty object for "" or for what is not an object. */
	public static JsonObject JsonParser(String text) {
		try {
			JsonElement element = com.google.gson.JsonParser.parseString(text);
			if (element.isJsonObject())
				return element.getAsJsonObject();
		} catch (RuntimeException e) {
		}
		return new JsonObject();
	}

	public static String createID() {
		return libBasicAction.createID();
	}

	public static void showErrorForDev(Exception e, String info) {
		System.err.println("[fenvolor] " + info + ": " + e);
	}

	/** One JSON file a call under sys/monitor/<app>/<day of the year>/<key feedback>/. */
	public static void logSystemWithContext(fenvolorObjectContext context, String key, String content) {
		String key_feedback = context.infoUser.getKeyFeedback();
		String day_of_year = key_feedback.substring(key_feedback.lastIndexOf("-") + 1);
		String folder_log = context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps() + context.infoApp.getDomainAlias()
				+ "/sys/monitor/" + context.infoApp.getAppCode() + "/" + day_of_year + "/" + key_feedback + "/";
		JsonObject ob_log = new JsonObject();
		ob_log.addProperty("key", key);
		ob_log.addProperty("content", content);
		ob_log.addProperty("time", System.currentTimeMillis());
		libBasicAction.PersistData_create(context, folder_log + createID() + ".json", ob_log.toString());
	}
}
