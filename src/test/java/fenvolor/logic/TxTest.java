/*
 * Tests the tx request class: login by password, session token and PIN, locking, sessions per app
 * and device, app lists and screens, forms, roles, database partitions, default profiles, language
 * data, server parameters, tx code, flows, dynamic JS maps and page fetching. Parameterized tests
 * rerun start(database) so they cover both file and database mode, while the others run only in
 * the file mode that @BeforeEach starts. HostCase.call throws when an answer has an error member,
 * so the assertions see only result and pack. Each login sets the token that the following calls
 * carry.
 */
package fenvolor.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import master.core.MasterProcess;

class TxTest extends HostCase {

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void loginByPasswordAndBySessionToken(boolean database) {
		start(database);
		String user_id = createUser("ann@x.com");

		// A wrong password is reported as login#101 under error_login.
		assertEquals("login#101", loginStatus(login("login", "ann@x.com", "wrong"), "error_login"));
		JsonObject pack = login("login", "ann@x.com");
		assertEquals("login#127", loginStatus(pack, "status_login"));
		// user_id_find holds the id that createUser answered, and loadUserID's id member becomes
		// the token.
		assertEquals(user_id, pack.getAsJsonObject("loadUserID").get("user_id_find").getAsString());

		// Logging in by session_id answers that same id with no relogin flag. An unknown session
		// id answers login#102.
		JsonObject by_token = pack("login", "tx.login", "{'session_id':'" + token + "'}");
		assertEquals("login#127", loginStatus(by_token, "status_login"));
		assertEquals(token, by_token.getAsJsonObject("loadUserID").get("id").getAsString());
		assertEquals("", loginStatus(by_token, "relogin"));
		assertEquals("login#102", loginStatus(pack("login", "tx.login", "{'session_id':'unknown'}"), "error_login"));
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void lockedTokenIsUnlockedByPinOrByPassword(boolean database) {
		start(database);
		createUser("ann@x.com");
		login("login", "ann@x.com");
		pack("login", "txManagerUser.savePIN", "{'pin_old':'','pin_new_1':'1234','pin_new_2':'1234'}");

		// After lockToken, a session login answers relogin "true". loginPin with the wrong PIN
		// gives login#103, and the right PIN both logs in and clears the flag.
		call("login", "tx.lockToken", "");
		assertEquals("true", loginStatus(pack("login", "tx.login", "{'session_id':'" + token + "'}"), "relogin"));
		assertEquals("login#103", loginStatus(pack("login", "tx.loginPin", "{'pin':'9999'}"), "error_login"));
		assertEquals("login#127", loginStatus(pack("login", "tx.loginPin", "{'pin':'1234'}"), "status_login"));
		assertEquals("", loginStatus(pack("login", "tx.login", "{'session_id':'" + token + "'}"), "relogin"));

		call("login", "tx.lockToken", "");
		// The second lock is lifted by reLoginOfToken with the password instead, and a wrong
		// password gives login#101.
		assertEquals("login#101", loginStatus(pack("login", "tx.reLoginOfToken", "{'p':'bad'}"), "error_login"));
		assertEquals("login#127", loginStatus(pack("login", "tx.reLoginOfToken", "{'p':'" + passwords.get("ann@x.com") + "'}"), "status_login"));
		assertEquals("", loginStatus(pack("login", "tx.login", "{'session_id':'" + token + "'}"), "relogin"));
	}

	@Test
	void loginMovesToAnotherAppAndDeviceSessionsEnd() {
		String user_id = createUser("ann@x.com");
		addUserToApp("shop", "ann@x.com", user_id);
		login("login", "ann@x.com");
		String first = token;
		// The app name is an argument. shop works because ann was added to its user table, while
		// stock, where she is not, answers login#404 under loginApp.
		assertTrue(result("login", "tx.loginDefault", "", "shop"));
		assertEquals("login#404", pack("login", "tx.loginDefault", "", "stock").getAsJsonObject("loginApp").get("error_login").getAsString());
		login("login", "ann@x.com");
		String second = token;

		// getDevice groups the user's sessions by app. login holds both tokens and shop only the
		// first, the one loginDefault moved there.
		JsonObject device = pack("login", "tx.getDevice", "", second).getAsJsonObject("device");
		assertEquals(Set.of(first, second), device.getAsJsonObject("login").keySet());
		assertEquals(Set.of(first), device.getAsJsonObject("shop").keySet());

		// The arguments are a token and a flag. With false, only that session ends, and a
		// websocket frame printed to standard output sends it to the login page.
		String frames = standardOutput(() -> assertTrue(result("login", "tx.deleteSession", "", first, false)));
		assertTrue(frames.contains("{\"websocket\":\"" + first + "\",\"fo\":{\"key\":\"#sys:fo-goto-pageLogin\""), frames);
		assertEquals(Set.of(second), pack("login", "tx.getDevice", "", second).getAsJsonObject("device").getAsJsonObject("login").keySet());

		// With true, every session of the user ends, frames are printed for both tokens, and
		// getDevice then answers false.
		frames = standardOutput(() -> assertTrue(result("login", "tx.deleteSession", "", second, true)));
		assertTrue(frames.contains(first) && frames.contains(second), frames);
		assertFalse(result("login", "tx.getDevice", "", second));
	}

	@Test
	void usersAreLoggedOutOfAnApp() {
		String bob = createUser("bob@x.com");
		createUser("ann@x.com");
		login("login", "bob@x.com");
		String bob_token = token;
		login("login", "ann@x.com");
		String ann_token = token;

		// The arguments are a user id and a flag. With false, only bob's sessions in the app named
		// by logout_app end, so only his token shows up in the frames and ann's session still logs
		// in.
		String frames = standardOutput(() -> assertTrue(result("login", "tx.deleteSessionUserId", "{'logout_app':'login'}", bob, false)));
		assertTrue(frames.contains(bob_token) && !frames.contains(ann_token), frames);
		assertEquals("login#102", loginStatus(pack("login", "tx.login", "{'session_id':'" + bob_token + "'}"), "error_login"));
		assertEquals("login#127", loginStatus(pack("login", "tx.login", "{'session_id':'" + ann_token + "'}"), "status_login"));

		// An empty user id with the flag true also ends ann's session.
		standardOutput(() -> assertTrue(result("login", "tx.deleteSessionUserId", "", "", true)));
		assertEquals("login#102", loginStatus(pack("login", "tx.login", "{'session_id':'" + ann_token + "'}"), "error_login"));
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void appListAndScreen(boolean database) {
		start(database);
		// The app record's configTemplate is what loadScreen answers for the screen name main,
		// passed as an argument.
		result("sys", "txdata.save", "{'list_appliaction':{'AFGHkeyIndexWJ':'shop','list_appliaction_name':'Shop','configTemplate':{'layout':'grid'}}}", "list_appliaction");

		JsonArray apps = pack("login", "tx.loadListApp_ProjectLogin", "").getAsJsonArray("list_application");
		assertEquals("Shop", apps.get(0).getAsJsonObject().getAsJsonObject("list_application").get("list_appliaction_name").getAsString());
		// getListAll in app sys answers the rows of list_appliaction.
		assertEquals(1, pack("sys", "tx.getListAll", "").getAsJsonArray("list_appliaction").size());
		assertEquals("{\"layout\":\"grid\"}", pack("shop", "tx.loadScreen", "", "main").get("loadScreen").toString());
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void formsAreSavedLoadedAcrossAppsAndListed(boolean database) {
		start(database);
		assertTrue(result("shop", "tx.saveform", "{'form_id':'order','pack_send':{'title':'Order'}}"));
		assertTrue(result("stock", "tx.saveform", "{'form_id':'item','pack_send':{'title':'Item'}}"));

		assertEquals("{\"title\":\"Order\"}", pack("shop", "tx.load_form", "", "order").get("form_design_detail").toString());
		// A name such as "stock-item" is split at the dash into app stock and form item. "stock-"
		// with no form name answers false, and list_form lists only shop's own forms.
		assertEquals("{\"title\":\"Item\"}", pack("shop", "tx.load_form", "", "stock-item").get("form_design_detail").toString());
		assertFalse(result("shop", "tx.load_form", "", "missing"));
		assertFalse(result("shop", "tx.load_form", "", "stock-"));
		assertEquals("{\"order\":{\"title\":\"Order\"}}", pack("shop", "tx.list_form", "").get("form_design").toString());
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void roleCacheOfTheUsersRolesIsLoadedAtLogin(boolean database) {
		start(database);
		String user_id = createUser("ann@x.com");
		addUserToApp("shop", "ann@x.com", user_id);
		// The arguments are the task name and then that task's role JSON as a string.
		assertTrue(result("shop", "tx.saveRoleTask", "", "order",
				"{\"seller\":{\"order\":{\"form\":{\"accept\":true}}},\"guest\":{\"order\":{\"form\":{\"accept\":false}}}}"));
		assertTrue(result("shop", "tx.saveRoleTask", "", "refund", "{\"guest\":{\"refund\":{\"form\":{\"accept\":true}}}}"));
		// HostCase turns every single quote into a double one, the escaped ones too, so role
		// arrives as the string ["seller"].
		assertTrue(result("shop", "tx.saveUserRole", "{'list_user_role':[{'user_id':'" + user_id + "','role':'[\\'seller\\']'}]}"));

		JsonObject pack = login("shop", "ann@x.com");
		assertEquals("[\"seller\"]", pack.get("loadUserRole").toString());
		// The cache keeps only the tasks that ann's role seller may accept. order is in it as
		// true, and refund, granted only to guest, is left out.
		assertEquals("{\"order\":true}", pack.get("loadRoleCache").toString());
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void rolesOfTheAppOfATaskAndOfTxBo(boolean database) {
		start(database);
		assertTrue(result("shop", "tx.saveRoleUserAll", "{'role_user_all':'[\\'seller\\',\\'guest\\']'}"));
		assertEquals("[\"seller\",\"guest\"]", pack("shop", "tx.loadRoleUserAll", "").get("loadRoleUserAll").toString());
		result("shop", "tx.saveRoleTask", "", "order", "{\"seller\":{}}");
		assertEquals("{\"seller\":{}}", pack("shop", "tx.loadRoleTask", "", "order").get("loadRoleTask").toString());
		// An unknown task answers false.
		assertFalse(result("shop", "tx.loadRoleTask", "", "missing"));

		result("shop", "tx.saveServerTx", "{'txCode':'sum','txCodeContent':{'code':'sum'}}");
		assertTrue(result("shop", "tx.saveRoleTxBo", "{'roletxbo':{'seller':{'sum':true}}}"));
		// saveRoleTxBo also fills MasterProcess.cache_roleTxBo, keyed by app, then role, then tx
		// code.
		assertTrue(MasterProcess.cache_roleTxBo.get("shop").get("seller").get("sum"));
		JsonObject pack = pack("shop", "tx.loadAllTxBoAndRoleBo", "");
		assertEquals("[{\"code\":\"sum\"}]", pack.get("tx").toString());
		assertEquals("{\"seller\":{\"sum\":true}}", pack.get("roletxbo").toString());
	}

	@Test
	void saveDatabaseMovesStoredRecordsIntoTheirPartitionFolders() {
		String user_id = partitionOrdersByOwnerAndCity();
		String orders = "apps/demo/shop/data/orders/";

		// Records saved before partitioning are moved to orders/<user id>/<city>/<key>.txt, and
		// the flat file is gone. loadDatabase answers the last saved setting.
		assertTrue(Files.exists(folder.resolve(orders + user_id + "/Hanoi/o1.txt")));
		assertTrue(Files.exists(folder.resolve(orders + user_id + "/Hue/o2.txt")));
		assertFalse(Files.exists(folder.resolve(orders + "o1.txt")));
		assertEquals("{\"all_id_button\":[{\"type\":\"orders\",\"dbcoffee_create\":\"true\",\"dbcoffee_col1\":\"city\"}]}",
				pack("shop", "tx.loadDatabase", "").get("database").toString());
	}

	@Test
	void defaultUserProfileOfTheAppAndOfSys() {
		assertTrue(result("shop", "tx.saveUserConfigDefault", "{'content':{'theme':'dark'}}"));
		result("sys", "tx.saveUserConfigDefault", "{'content':{'theme':'light'}}");
		assertEquals("{\"theme\":\"dark\"}", pack("shop", "tx.loadUserConfigDefault", "").get("loadUserConfigDefault").toString());
		// Shop and sys keep separate default profiles, and getUserProfileDefaultSys asked from
		// shop reads the one saved in sys.
		assertEquals("{\"theme\":\"light\"}", pack("shop", "tx.getUserProfileDefaultSys", "").get("UserProfileDefaultSys").toString());
	}

	@Test
	void langDataForOneLanguageAndForAList() {
		result("sys", "tx.saveLangData", "{'lang_detail':[{'key':'en','content':{'hi':'Hello'}}]}");
		assertTrue(result("shop", "tx.saveLangData", "{'lang_detail':[{'key':'en','content':{'buy':'Buy'}},{'key':'vi','content':{'buy':'Mua'}}]}"));

		JsonObject one = pack("shop", "tx.lang_data", "{'lang_data':'en'}");
		assertEquals("{\"hi\":\"Hello\"}", one.get("sys_lang_data").toString());
		assertEquals("{\"buy\":\"Buy\"}", one.get("lang_data").toString());

		// A ';'-separated list answers members suffixed with _<language>. A language that sys
		// lacks answers {}, and the plain lang_data member is left out.
		JsonObject list = pack("shop", "tx.lang_data", "{'lang_data':'en;vi'}");
		assertEquals("{\"hi\":\"Hello\"}", list.get("sys_lang_data_en").toString());
		assertEquals("{}", list.get("sys_lang_data_vi").toString());
		assertEquals("{\"buy\":\"Mua\"}", list.get("lang_data_vi").toString());
		assertFalse(list.has("lang_data"));
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void serverParametersOfTheAppStandOverThoseOfSys(boolean database) {
		start(database);
		result("sys", "tx.saveParaServer", "{'code':'tax','value':'10'}");
		result("sys", "tx.saveParaServer", "{'code':'currency','value':'VND'}");
		result("shop", "tx.saveParaServer", "{'code':'tax','value':'8'}");
		result("shop", "tx.saveParaServer", "{'code':'limit','value':'5'}");

		Map<String, String> para = new HashMap<>();
		for (JsonElement item : pack("shop", "tx.loadAllParaServer", "").getAsJsonArray("paraServer"))
			para.put(item.getAsJsonObject().get("code").getAsString(), item.getAsJsonObject().get("value").getAsString());
		// The merge gives tax 8, because shop's value replaces sys's 10. currency, found only in
		// sys, and limit, found only in shop, are both kept. A map is compared so the order is not
		// assumed.
		assertEquals(Map.of("tax", "8", "currency", "VND", "limit", "5"), para);
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void serverAndClientTxCode(boolean database) {
		start(database);
		assertTrue(result("shop", "tx.saveServerTx", "{'txCode':'sum','txCodeContent':{'code':'sum'}}"));
		assertEquals("[{\"code\":\"sum\"}]", pack("shop", "tx.loadAllTxCode", "").get("tx").toString());

		result("stock", "tx.saveClientTx", "{'txCode':'show','txCodeContent':{'code':'show'}}");
		assertTrue(result("shop", "tx.saveClientTx", "{'txCode':'hide','txCodeContent':{'code':'hide'}}"));
		// list_tx is split at ';', and "#stock:show" reads from app stock. The missing "gone" does
		// not fail the call: it adds an error naming its path while the others are still answered
		// in order. loadAllTxCodeFo then lists shop's code only.
		JsonObject fo = pack("shop", "tx.loadTxCodeFo", "{'list_tx':'hide;#stock:show;gone'}");
		assertEquals("[{\"code\":\"hide\"},{\"code\":\"show\"}]", fo.get("txClient").toString());
		assertEquals("Cant not read txFO file: shop/tx/fo/gone.json", fo.getAsJsonObject("loadTxCodeFo_ERR").get("loadTxCodeFo_ERR").getAsString());
		assertEquals("[{\"code\":\"hide\"}]", pack("shop", "tx.loadAllTxCodeFo", "").get("txClient").toString());
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void clientFlow(boolean database) throws IOException {
		start(database);
		// The flow is read from the app's flow folder even in database mode.
		write("apps/demo/shop/flow/checkout.json", "{'step':1}");
		assertEquals("[{\"step\":1}]", pack("shop", "tx.load_flow_client", "").get("flow_client").toString());
	}

	@Test
	void dynamicJsMapAndItsPosition() throws IOException {
		write("apps/demo/shop/dyJs/menu.json", "{'top':{'a':1}}");
		// An empty key_position answers the whole map, a key answers just that member, and an
		// unknown map answers {}.
		assertEquals("{\"top\":{\"a\":1}}", pack("shop", "tx.getDyJs", "{'key_map':'menu','key_position':''}").get("dyJs").toString());
		assertEquals("{\"a\":1}", pack("shop", "tx.getDyJs", "{'key_map':'menu','key_position':'top'}").get("dyJs").toString());
		assertEquals("{}", pack("shop", "tx.getDyJs", "{'key_map':'none','key_position':''}").get("dyJs").toString());
	}

	@Test
	void pagesOfPublicAddressesAreFetched() throws IOException {
		// Port 0 lets the system choose a free port. The handler answers "page" and the path, with
		// status 404 for /missing.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = ("page " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// a public address (a documentation one), which the proxy setting leads to the server on this machine
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			String base = "http://203.0.113.5";
			String local = "http://127.0.0.1:" + server.getAddress().getPort();
			String nl = System.lineSeparator();
			// The fetched body comes back followed by the platform line separator.
			assertEquals("page /a" + nl, pack("shop", "tx.gethtml", "{'url':'" + base + "/a'}").getAsJsonObject("rsp_html").get("rs").getAsString());
			assertFalse(result("shop", "tx.gethtml", "{'url':'" + base + "/missing'}"));
			// A 404 answers false. So does an address naming the local host, even though the same
			// server answers the proxied public address.
			assertFalse(result("shop", "tx.gethtml", "{'url':'" + local + "/a'}"));
			JsonObject list = pack("shop", "tx.getListHTML", "{'list_url':['" + base + "/b','" + base + "/missing','" + local + "/b']}");
			// rs is a JSON array held in a string, with one entry per URL in order and "" for each
			// that failed. The separator therefore appears escaped.
			assertEquals("[\"page /b" + nl.replace("\n", "\\n").replace("\r", "\\r") + "\",\"\",\"\"]", list.getAsJsonObject("rsp_html").get("rs").getAsString());
		} finally {
			// The proxy properties are cleared in finally so that later requests in the same JVM
			// do not go through the proxy.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop(0);
		}
	}

	@Test
	void testFunctionAnswers() {
		// Only that testFunction answers result true is checked.
		assertTrue(result("shop", "tx.testFunction", ""));
	}
}
