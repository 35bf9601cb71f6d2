// Stand-in for the fenvolor platform (the host program, served by no registry): written from what the logic classes call.
package master.core;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;

import fenvolor.core.fenvolorClass;
import fenvolor.core.fenvolorContext;
import fenvolor.entity.infoUserLogin;
import fenvolor.objectContext.fenvolorBO;
import fenvolor.objectContext.fenvolorObjectContext;
import fenvolor.objectContext.infoApp;
import fenvolor.objectContext.infoPackRequest;
import fenvolor.objectContext.infoSystem;
import fenvolor.objectContext.infoUser;

import master.entity.infoLoginJWebui;
import master.entity.infoUserLoginApi;
import master.lib.libBasicAction;

/**
 * The start: main(folder [database]) reads one JSON request a line from standard input and writes one JSON
 * answer a line; dispatch(request) is the same call for one request.
 */
public class MasterProcess {
	public static boolean database_system_core_active = false;
	public static String server_config_path = "";

	// user id -> app -> token -> session
	public static HashMap<String, HashMap<String, HashMap<String, infoLoginJWebui>>> session_web = new HashMap<>();
	// token -> {user_id, app}
	public static HashMap<String, HashMap<String, String>> session_web_dir = new HashMap<>();
	public static HashMap<String, infoUserLoginApi> session_api = new HashMap<>();
	public static HashMap<String, HashMap<String, HashMap<String, Boolean>>> cache_roleTxBo = new HashMap<>();
	public static HashMap<String, HashMap<String, JsonObject>> support_config_code_bo = new HashMap<>();
	public static HashMap<String, JsonArray> support_para_server = new HashMap<>();

	public static void main(String[] args) throws IOException {
		init(args[0], args.length > 1 && args[1].equals("database"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().equals(""))
				continue;
			JsonObject answer;
			try {
				answer = dispatch(JsonParser.parseString(line).getAsJsonObject());
			} catch (RuntimeException e) {
				answer = error(e);
			}
			System.out.println(answer);
			System.out.flush();
		}
	}

	public static void init(String server_folder, boolean database) {
		File folder = new File(server_folder);
		folder.mkdirs();
		server_config_path = folder.getAbsolutePath();
		database_system_core_active = database;
	}

	public static JsonObject dispatch(JsonObject request) {
		try {
			Class<?> cls = Class.forName("fenvolor.logic." + request.get("class").getAsString());
			if (!cls.isAnnotationPresent(fenvolorClass.class))
				throw new IllegalArgumentException(cls.getSimpleName() + " is not a @fenvolorClass");
			Object logic = cls.getDeclaredConstructor().newInstance();
			fenvolorObjectContext context = createContext(request);
			for (Field field : cls.getDeclaredFields()) {
				if (field.isAnnotationPresent(fenvolorContext.class)) {
					field.setAccessible(true);
					field.set(logic, context);
				}
			}
			String function = request.get("function").getAsString();
			JsonArray args = request.has("args") ? request.get("args").getAsJsonArray() : new JsonArray();
			Method method = null;
			for (Method m : cls.getDeclaredMethods()) {
				if (m.getName().equals(function) && m.getParameterCount() == args.size())
					method = m;
			}
			if (method == null)
				throw new NoSuchMethodException(cls.getSimpleName() + "." + function + " with " + args.size() + " arguments");
			Class<?>[] types = method.getParameterTypes();
			Object[] values = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				values[i] = convert(args.get(i), types[i]);
			}
			method.setAccessible(true);
			Object result = method.invoke(logic, values);

			JsonObject answer = new JsonObject();
			answer.add("result", result == null ? JsonNull.INSTANCE : new Gson().toJsonTree(result));
			answer.add("pack", context.BO.getPackFo());
			answer.add("errors", context.BO.getActionErrors());
			return answer;
		} catch (InvocationTargetException e) {
			return error(e.getCause());
		} catch (Exception e) {
			return error(e);
		}
	}

	private static Object convert(JsonElement arg, Class<?> type) {
		if (arg.isJsonNull())
			return null;
		if (type == String.class)
			return arg.getAsString();
		if (type == Boolean.class || type == boolean.class)
			return arg.getAsBoolean();
		throw new IllegalArgumentException("no conversion to " + type.getSimpleName());
	}

	private static JsonObject error(Throwable e) {
		JsonObject answer = new JsonObject();
		answer.addProperty("error", e.toString());
		return answer;
	}

	private static fenvolorObjectContext createContext(JsonObject request) {
		String token = text(request, "token");
		String app = text(request, "app");
		JsonObject input = request.has("input") && request.get("input").isJsonObject() ? request.get("input").getAsJsonObject() : new JsonObject();
		JsonObject info = request.has("info") && request.get("info").isJsonObject() ? request.get("info").getAsJsonObject() : new JsonObject();
		info.addProperty("app", app);

		String user_id = "";
		String email = "";
		infoUserLogin user_login = new infoUserLogin("", "");
		infoLoginJWebui session = libBasicAction.getInfoSession(token);
		if (!session.email.equals("")) {
			HashMap<String, String> info_dir = session_web_dir.get(token);
			user_id = info_dir.get("user_id");
			email = session.email;
			user_login = new infoUserLogin(info_dir.get("app"), token);
		}
		String key_feedback = (user_id.equals("") ? "guest" : token) + "-" + LocalDate.now().getDayOfYear();

		fenvolorObjectContext context = new fenvolorObjectContext();
		context.BO = new fenvolorBO(input);
		context.infoUser = new infoUser(user_id, email, user_login, key_feedback);
		context.infoApp = new infoApp(text(request, "domain"), app);
		context.infoSystem = new infoSystem(server_config_path);
		context.infoPackRequest = new infoPackRequest(info);
		return context;
	}

	private static String text(JsonObject request, String key) {
		return request.has(key) && !request.get(key).isJsonNull() ? request.get(key).getAsString() : "";
	}
}
