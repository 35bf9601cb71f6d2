package fenvolor.logic;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import master.core.MasterProcess;

/** Requests through MasterProcess's dispatch, on a server folder of the test's own, as the start sends them. */
abstract class HostCase {
	/**
	 * Every path the tests read or write, such as apps/demo/shop/..., follows from this domain.
	 */
	static final String domain = "demo";

	/**
	 * A new folder for each test, so files written by one test never reach another.
	 */
	@TempDir
	Path folder;

	/** The session token that the requests carry, "" for none. */
	String token = "";

	/** The client's info that the requests carry, "" for none. */
	String info = "";

	/** The password that createUser answered for each e-mail. */
	Map<String, String> passwords = new HashMap<>();

	@BeforeEach
	void startFileMode() {
		// Parameterized tests call start again with their own mode after this.
		start(false);
	}

	void start(boolean database) {
		// The session maps are static and outlive init, so they are cleared here to keep earlier
		// tests' sessions from carrying over.
		MasterProcess.init(folder.toString(), database);
		MasterProcess.session_web.clear();
		MasterProcess.session_web_dir.clear();
		token = "";
		info = "";
	}

	/** input is JSON where single quotes may stand for double ones; "" sends none. */
	JsonObject call(String app, String class_function, String input, Object... args) {
		JsonObject request = new JsonObject();
		// class_function must hold one dot: "tx.login" sends class "tx" and function "login".
		// Without a dot, the index 1 throws.
		request.addProperty("class", class_function.split("\\.")[0]);
		request.addProperty("function", class_function.split("\\.")[1]);
		// The extra arguments go as a JSON array, e.g. ("shop", false) becomes ["shop",false].
		request.add("args", new Gson().toJsonTree(args));
		request.addProperty("domain", domain);
		request.addProperty("app", app);
		request.addProperty("token", token);
		if (!info.equals(""))
			request.add("info", JsonParser.parseString(info.replace('\'', '"')));
		if (!input.equals(""))
			request.add("input", JsonParser.parseString(input.replace('\'', '"')));
		JsonObject answer = MasterProcess.dispatch(request);
		// Any answer with an error member fails the test, so callers only ever see answers without
		// one.
		if (answer.has("error"))
			throw new AssertionError(class_function + ": " + answer.get("error").getAsString());
		return answer;
	}

	JsonObject pack(String app, String class_function, String input, Object... args) {
		return call(app, class_function, input, args).getAsJsonObject("pack");
	}

	boolean result(String app, String class_function, String input, Object... args) {
		return call(app, class_function, input, args).get("result").getAsBoolean();
	}

	/** Creates the user in app sys with txManagerUser.createUser, keeps its password and gives its user id. */
	String createUser(String email) {
		JsonObject pack = pack("sys", "txManagerUser.createUser", "{'user_add':{'email':'" + email + "','full_name':'" + email + "'}}");
		passwords.put(email, pack.getAsJsonObject("createPass").get("pass").getAsString());
		for (JsonElement user : pack.getAsJsonArray("user_sys")) {
			if (user.getAsJsonObject().getAsJsonObject("user_sys").get("email").getAsString().equals(email))
				return user.getAsJsonObject().getAsJsonObject("user_sys").get("user_id").getAsString();
		}
		// The new user must be in the user_sys list that createUser answers.
		throw new AssertionError("no user " + email);
	}

	/** Logs in with the password that createUser answered. */
	JsonObject login(String app, String email) {
		return login(app, email, passwords.get(email));
	}

	/** Logs in with tx.login and makes its session the one that the next requests carry. */
	JsonObject login(String app, String email, String password) {
		JsonObject pack = pack(app, "tx.login", "{'e':'" + email + "','p':'" + password + "'}");
		// A refused login has no loadUserID, so the token stays as it was.
		if (pack.has("loadUserID"))
			token = pack.getAsJsonObject("loadUserID").get("id").getAsString();
		return pack;
	}

	/** The login-status member of the pack, "" when it has none. */
	String loginStatus(JsonObject pack, String key) {
		// The pack must have a login-status object. Only its member may be missing.
		return pack.getAsJsonObject("login-status").has(key) ? pack.getAsJsonObject("login-status").get(key).getAsString() : "";
	}

	/** Adds the user to the app's table user, keyed by its e-mail, as txdata.save does. */
	void addUserToApp(String app, String email, String user_id) {
		result(app, "txdata.save", "{'user':{'AFGHkeyIndexWJ':'" + email + "','email':'" + email + "','user_id':'" + user_id + "'}}", "user");
	}

	/** Saves two orders as a logged-in user, then re-partitions table orders by owner and city with tx.saveDatabase. */
	String partitionOrdersByOwnerAndCity() {
		String user_id = createUser("ann@x.com");
		addUserToApp("shop", "ann@x.com", user_id);
		login("shop", "ann@x.com");
		// The table is first registered without partitions, and both orders are saved before the
		// second save switches partitioning on. That way the second call has stored records to
		// move.
		result("shop", "tx.saveDatabase", "{'database':{'all_id_button':[{'type':'orders'}]}}");
		result("shop", "txdata.save", "{'orders':{'AFGHkeyIndexWJ':'o1','city':'Hanoi'}}", "orders");
		result("shop", "txdata.save", "{'orders':{'AFGHkeyIndexWJ':'o2','city':'Hue'}}", "orders");
		result("shop", "tx.saveDatabase", "{'database':{'all_id_button':[{'type':'orders','dbcoffee_create':'true','dbcoffee_col1':'city'}]}}");
		return user_id;
	}

	String read(String path) throws IOException {
		Path file = folder.resolve(path);
		// A missing file reads as "".
		return Files.exists(file) ? Files.readString(file) : "";
	}

	void write(String path, String content) throws IOException {
		Path file = folder.resolve(path);
		Files.createDirectories(file.getParent());
		Files.writeString(file, content.replace('\'', '"'));
	}

	/** What the request writes to standard output, where the stand-in sends websocket frames. */
	String standardOutput(Runnable request) {
		// System.out is put back in finally, so a failing request does not leave later output
		// captured.
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
		try {
			request.run();
		} finally {
			System.setOut(out);
		}
		return captured.toString(StandardCharsets.UTF_8);
	}
}
