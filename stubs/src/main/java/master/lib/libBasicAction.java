// Stand-in for the fenvolor platform (the host program, served by no registry): written from what the logic classes call.
package master.lib;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;

import fenvolor.entity.infoUserLogin;
import fenvolor.entity.tokenStatus;
import fenvolor.objectContext.fenvolorObjectContext;

import master.core.MasterProcess;
import master.entity.infoLoginJWebui;

/** The platform's file store, ids, password hash, web sessions and websocket frames. */
public class libBasicAction {

	public static String PersistData_read(fenvolorObjectContext context, String path) {
		try {
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}

	public static boolean PersistData_create(fenvolorObjectContext context, String path, String content) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean PersistData_delete(fenvolorObjectContext context, String path) {
		return new File(path).delete();
	}

	public static JsonArray PersistData_reads(fenvolorObjectContext context, String folder) {
		JsonArray arr_file = new JsonArray();
		File[] files = new File(folder).listFiles(File::isFile);
		if (files != null) {
			for (File file : files) {
				JsonObject ob_file = new JsonObject();
				ob_file.addProperty("name", file.getName());
				ob_file.addProperty("content", PersistData_read(context, file.getPath()));
				arr_file.add(ob_file);
			}
		}
		return arr_file;
	}

	public static boolean check_create_Folder(String path) {
		File folder = new File(path);
		return folder.isDirectory() || folder.mkdirs();
	}

	/** [{table_code: record}] of every record file under the folder, through its sub-folders. */
	public static JsonArray listFiles_dataJson_ForFolder(fenvolorObjectContext context, File folder, String table_code) {
		JsonArray arr_data = new JsonArray();
		for (JsonObject record : listFiles_data_ForFolder(context, folder).values()) {
			JsonObject data_table = new JsonObject();
			data_table.add(table_code, record);
			arr_data.add(data_table);
		}
		return arr_data;
	}

	/** File name -> record of every record file under the folder, through its sub-folders. */
	public static HashMap<String, JsonObject> listFiles_data_ForFolder(fenvolorObjectContext context, File folder) {
		HashMap<String, JsonObject> all_data = new HashMap<>();
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					all_data.putAll(listFiles_data_ForFolder(context, file));
				} else {
					JsonObject record = readJsonObject(context, file.getPath());
					if (record != null)
						all_data.put(file.getName(), record);
				}
			}
		}
		return all_data;
	}

	public static JsonObject getFileJsonObject_ext_json(fenvolorObjectContext context, String path) {
		if (!FilenameUtils.getExtension(path).equals("json"))
			return null;
		return readJsonObject(context, path);
	}

	private static JsonObject readJsonObject(fenvolorObjectContext context, String path) {
		try {
			JsonElement element = JsonParser.parseString(PersistData_read(context, path));
			return element.isJsonObject() ? element.getAsJsonObject() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static String encryptPassword(String user_id, String password) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((user_id + password).getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String createID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static String autoId() {
		return createID();
	}

	// database mode: the stand-in keeps configuration rows as the same files of the server folder
	public static boolean dbj_isHasFolder(fenvolorObjectContext context, String path) {
		return new File(path).isDirectory();
	}

	public static boolean dbj_delete(fenvolorObjectContext context, String path) {
		return PersistData_delete(context, path);
	}

	public static infoUserLogin addInfoLogin(fenvolorObjectContext context, String user_id, String app, String email, JsonArray role_user, JsonObject info) {
		String token = createID();
		MasterProcess.session_web.computeIfAbsent(user_id, k -> new HashMap<>()).computeIfAbsent(app, k -> new HashMap<>())
				.put(token, new infoLoginJWebui(email, tokenStatus.tokenActive.t, info));
		HashMap<String, String> info_dir = new HashMap<>();
		info_dir.put("user_id", user_id);
		info_dir.put("app", app);
		MasterProcess.session_web_dir.put(token, info_dir);
		return new infoUserLogin(app, token);
	}

	/** The live session of the token; one with e-mail "" when there is none. */
	public static infoLoginJWebui getInfoSession(String token) {
		HashMap<String, String> info_dir = MasterProcess.session_web_dir.get(token);
		if (info_dir != null) {
			HashMap<String, HashMap<String, infoLoginJWebui>> session_user = MasterProcess.session_web.get(info_dir.get("user_id"));
			if (session_user != null && session_user.containsKey(info_dir.get("app")) && session_user.get(info_dir.get("app")).containsKey(token))
				return session_user.get(info_dir.get("app")).get(token);
		}
		return new infoLoginJWebui("", "", new JsonObject());
	}

	public static void setStatusToken(String user_id, String app, String token, String status) {
		if (MasterProcess.session_web.containsKey(user_id) && MasterProcess.session_web.get(user_id).containsKey(app)) {
			infoLoginJWebui session = MasterProcess.session_web.get(user_id).get(app).get(token);
			if (session != null)
				session.status = status;
		}
	}

	/** Files the request's session under the other app as well. */
	public static void changeAppOfLogin(fenvolorObjectContext context, String app, String user_id) {
		String token = context.infoUser.getUserLogin().token;
		infoLoginJWebui session = getInfoSession(token);
		if (!session.email.equals(""))
			MasterProcess.session_web.computeIfAbsent(user_id, k -> new HashMap<>()).computeIfAbsent(app, k -> new HashMap<>()).put(token, session);
	}

	public static JsonObject createFoQuick(String key, JsonObject data) {
		JsonObject fo = new JsonObject();
		fo.addProperty("key", key);
		fo.add("data", data);
		return fo;
	}

	/** The stand-in's websocket is standard output: one line {"websocket": token, "fo": frame}. */
	public static void sendFoToWebsocket(JsonObject fo, String token) {
		JsonObject frame = new JsonObject();
		frame.addProperty("websocket", token);
		frame.add("fo", fo);
		System.out.println(frame);
	}
}
