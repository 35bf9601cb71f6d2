/*
 * Tests user management through txManagerUser: creating and listing users, app membership,
 * profiles, the encrypted user map, the PIN and the password. Most tests run twice through
 * start(database), once in file mode and once in database mode. createUser keeps each answered
 * password, and login sets the token that later calls carry. The order of the logins therefore
 * decides whose session each request acts on.
 */
package fenvolor.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class TxManagerUserTest extends HostCase {

	/**
	 * Registers app shop in sys's list_appliaction table, with the table name spelled as the code
	 * uses it. more is spliced into the JSON object as it stands, so it must begin with a comma,
	 * as in ",'ConnectOtherSystemStatus':true".
	 */
	private void addShopApp(String more) {
		result("sys", "txdata.save", "{'list_appliaction':{'AFGHkeyIndexWJ':'shop','list_appliaction_name':'Shop'" + more + "}}", "list_appliaction");
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void createdUserLogsInWithTheAnsweredPasswordAndIsCreatedOnce(boolean database) {
		start(database);
		String add = "{'user_add':{'email':'ann@x.com','full_name':'Ann'}}";
		// call is used instead of result so that both result and the pack can be read from the
		// same answer.
		JsonObject created = call("sys", "txManagerUser.createUser", add);
		assertTrue(created.get("result").getAsBoolean());
		String password = created.getAsJsonObject("pack").getAsJsonObject("createPass").get("pass").getAsString();
		assertTrue(result("sys", "txManagerUser.checkHasUser", add));
		// A second createUser with the same e-mail answers false, so each e-mail is created only
		// once. checkHasUser answers false for an e-mail that was never created.
		assertFalse(result("sys", "txManagerUser.createUser", add));
		assertFalse(result("sys", "txManagerUser.checkHasUser", "{'user_add':{'email':'bob@x.com'}}"));

		// Logging in with the password that createUser answered gives login#127, the same status
		// every successful login in these tests gives.
		assertEquals("login#127", loginStatus(login("login", "ann@x.com", password), "status_login"));
		createUser("bob@x.com");
		assertNotEquals(password, passwords.get("bob@x.com"));
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void listOfUsers(boolean database) {
		start(database);
		createUser("ann@x.com");
		createUser("bob@x.com");
		Set<String> emails = new HashSet<>();
		// The e-mails are gathered into a set, so the order of the listing is not assumed.
		for (JsonElement user : pack("sys", "txManagerUser.getListUser", "").getAsJsonArray("user_sys"))
			emails.add(user.getAsJsonObject().getAsJsonObject("user_sys").get("email").getAsString());
		assertEquals(Set.of("ann@x.com", "bob@x.com"), emails);
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void appsOfAUserAreRebuiltListedAndRemoved(boolean database) {
		start(database);
		String ann = createUser("ann@x.com");
		createUser("bob@x.com");
		addShopApp("");
		addUserToApp("shop", "ann@x.com", ann);
		// txdata.data takes the table name as its argument. txdata.view finds one record whose
		// AFGHkeyIndexWJ column equals the e-mail.
		assertEquals("ann@x.com", pack("shop", "txdata.data", "", "user").getAsJsonArray("user").get(0).getAsJsonObject().getAsJsonObject("user").get("email").getAsString());
		JsonObject view = pack("shop", "txdata.view", "{'table_code':'user','table_col_key':'AFGHkeyIndexWJ','AFGHkeyIndexWJ':'ann@x.com'}");
		assertEquals(ann, view.getAsJsonObject("user").getAsJsonObject("user").get("user_id").getAsString());

		// rebuildUserApp runs before ann logs in, and afterwards her session lists shop among her
		// apps.
		call("shop", "txManagerUser.rebuildUserApp", "");
		login("login", "ann@x.com");
		// Ann's token is kept so that her session can be put back after bob logs in.
		String ann_token = token;
		JsonArray apps = pack("login", "txManagerUser.getListAppOfRole", "").getAsJsonArray("list_application");
		assertEquals("Shop", apps.get(0).getAsJsonObject().getAsJsonObject("list_application").get("list_appliaction_name").getAsString());
		// With ann's own session the delete answers false and her list still holds one app. With
		// bob's session the same delete answers true.
		assertFalse(result("shop", "txManagerUser.deteleUserApp", "{'user_id':'" + ann + "'}"));
		assertEquals(1, pack("login", "txManagerUser.getListAppOfRole", "").getAsJsonArray("list_application").size());

		login("login", "bob@x.com");
		assertTrue(result("shop", "txManagerUser.deteleUserApp", "{'user_id':'" + ann + "'}"));
		token = ann_token;
		// Once ann's token is restored, her app list is empty.
		assertEquals(0, pack("login", "txManagerUser.getListAppOfRole", "").getAsJsonArray("list_application").size());
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void profileIsSavedReadAndGivesTheLanguageAtStart(boolean database) {
		start(database);
		createUser("ann@x.com");
		login("login", "ann@x.com");
		JsonObject saved = pack("shop", "txManagerUser.saveProfileUser", "{'profile_app':{'lang':'vi'},'chat':{'status':'Busy'}}");
		assertEquals("saveProfileOk", saved.getAsJsonObject("info").get("saveProfile").getAsString());

		JsonObject profile = pack("shop", "txManagerUser.getProfileUser", "").getAsJsonObject("profile");
		assertEquals("vi", profile.getAsJsonObject("profile_app").get("lang").getAsString());
		assertEquals("Busy", profile.getAsJsonObject("chat").get("status").getAsString());
		// This second save carries only the chat section, and the status it sets is read back.
		call("shop", "txManagerUser.saveProfileUser", "{'chat':{'status':'Away'}}");
		assertEquals("Away", pack("shop", "txManagerUser.getProfileUser", "").getAsJsonObject("profile").getAsJsonObject("chat").get("status").getAsString());

		result("shop", "tx.saveLangData", "{'lang_detail':[{'key':'vi','content':{'buy':'Mua'}}]}");
		// With isStart true, lang_of_user is taken from the profile's saved language vi rather
		// than from the requested en. The vi data is the one answered.
		JsonObject lang = pack("shop", "tx.lang_data", "{'lang_data':'en','isStart':true}");
		assertEquals("vi", lang.getAsJsonObject("key_lang").get("lang_of_user").getAsString());
		assertEquals("{\"buy\":\"Mua\"}", lang.get("lang_data").toString());
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void userMapIsStoredEncryptedAndShownInTheProfile(boolean database) throws IOException {
		start(database);
		String ann = createUser("ann@x.com");
		addShopApp(",'ConnectOtherSystemStatus':true");
		addUserToApp("shop", "ann@x.com", ann);
		call("shop", "txManagerUser.rebuildUserApp", "");
		login("login", "ann@x.com");

		JsonObject saved = pack("sys", "txManagerUser.saveUserMap", "{'shop':{'username':'ann','password':'secret'}}");
		assertEquals("saveUserMapOk", saved.getAsJsonObject("info").get("saveUserMap").getAsString());
		// The map is written to this per-user file in both modes. The file must not be empty and
		// must not hold the password in plain text.
		String stored = read("apps/demo/sys/user_map/" + ann + ".txt");
		assertFalse(stored.isEmpty() || stored.contains("secret"), stored);

		JsonObject map = pack("sys", "txManagerUser.getProfileUser", "").getAsJsonObject("profile").getAsJsonObject("user_map");
		// The profile shows the map decoded, with app_name added from the app's
		// list_appliaction_name.
		assertEquals("{\"username\":\"ann\",\"password\":\"secret\",\"app_name\":\"Shop\"}", map.get("shop").toString());
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void pinIsSetThenChangedOnlyWithTheOldOne(boolean database) {
		start(database);
		createUser("ann@x.com");
		login("login", "ann@x.com");
		// The first PIN is set with an empty pin_old. A wrong pin_old answers incorrectPIN, and
		// only the correct old PIN lets 5678 replace it, which loginPin then accepts.
		assertEquals("savePinOk", pack("login", "txManagerUser.savePIN", "{'pin_old':'','pin_new_1':'1234','pin_new_2':'1234'}").getAsJsonObject("info").get("savePin").getAsString());
		assertEquals("incorrectPIN", pack("login", "txManagerUser.savePIN", "{'pin_old':'0000','pin_new_1':'5678','pin_new_2':'5678'}").getAsJsonObject("info").get("savePin").getAsString());
		assertEquals("savePinOk", pack("login", "txManagerUser.savePIN", "{'pin_old':'1234','pin_new_1':'5678','pin_new_2':'5678'}").getAsJsonObject("info").get("savePin").getAsString());
		assertEquals("login#127", loginStatus(pack("login", "tx.loginPin", "{'pin':'5678'}"), "status_login"));
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void passwordIsChangedOnlyWithTheCurrentOne(boolean database) {
		start(database);
		createUser("ann@x.com");
		login("login", "ann@x.com");
		JsonObject refused = pack("login", "txManagerUser.changePassword", "{'current_pass':'bad','new_pass':'n3w'}");
		// A refused change puts its reason under data.info, unlike savePIN, which answers under
		// info.
		assertEquals("changePassInvalidOldPass", refused.getAsJsonObject("data").get("info").getAsString());
		assertTrue(result("login", "txManagerUser.changePassword", "{'current_pass':'" + passwords.get("ann@x.com") + "','new_pass':'n3w'}"));

		// After the change, the old password fails with login#101 and only the new one logs in.
		assertEquals("login#101", loginStatus(login("login", "ann@x.com"), "error_login"));
		assertEquals("login#127", loginStatus(login("login", "ann@x.com", "n3w"), "status_login"));
	}
}
