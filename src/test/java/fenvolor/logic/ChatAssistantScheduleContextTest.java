/*
 * Sends chat, assistant, schedule, context and client-info requests through HostCase, each on the
 * test's own temporary server folder. Each test first creates users and logs in, because a login
 * sets the token that every later call carries. The order of logins therefore decides whose
 * session a request acts on. Parameterized tests call start(database) again, so they run once in
 * file mode and once in database mode.
 */
package fenvolor.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** txchat, txAssistant, txSchedule, txContext and txProtected. */
class ChatAssistantScheduleContextTest extends HostCase {

	@Test
	void createdChatIsListedForEitherUser() {
		String ann = createUser("ann@x.com");
		String bob = createUser("bob@x.com");
		login("login", "ann@x.com");
		// With no user_id, createChat answers false. A chat is created only when the input names
		// the other user.
		assertFalse(result("login", "txchat.createChat", "{}"));
		assertTrue(result("login", "txchat.createChat", "{'user_id':'" + bob + "'}"));

		// Both members get the same single chat back. Its value lists the creator as admin first
		// and the other member as user, and user_relationship is keyed by both user ids.
		for (String email : new String[] { "ann@x.com", "bob@x.com" }) {
			login("login", email);
			JsonObject pack = pack("login", "txchat.getListUser", "");
			JsonObject chats = pack.getAsJsonObject("list_relationship");
			assertEquals(1, chats.size());
			assertEquals("[{\"admin\":\"" + ann + "\"},{\"user\":\"" + bob + "\"}]", chats.entrySet().iterator().next().getValue().toString());
			assertEquals(Set.of(ann, bob), pack.getAsJsonObject("user_relationship").keySet());
		}
	}

	@Test
	void chatContentIsReadFromTheNewestNumberedFolderByItsUsersOnly() throws IOException {
		createUser("ann@x.com");
		String bob = createUser("bob@x.com");
		createUser("cy@x.com");
		login("login", "ann@x.com");
		result("login", "txchat.createChat", "{'user_id':'" + bob + "'}");
		// Ann has exactly one chat, so its id is the only key of list_relationship.
		String chat = pack("login", "txchat.getListUser", "").getAsJsonObject("list_relationship").keySet().iterator().next();
		// Folder 10 is read rather than 9, so "newest" is decided by number. A string order would
		// rank "9" above "10" and give "old".
		write("chat/content/" + chat + "/9/a.json", "{'text':'old'}");
		write("chat/content/" + chat + "/10/a.json", "{'text':'new'}");
		for (String email : new String[] { "ann@x.com", "bob@x.com" }) {
			login("login", email);
			assertEquals("[{\"text\":\"new\"}]", pack("login", "txchat.getContentChat", "{'id_relationship':'" + chat + "'}").get("content_chat").toString());
		}
		// Cy is not a member of the chat, so the answer is an empty content array rather than an
		// error.
		login("login", "cy@x.com");
		assertEquals("[]", pack("login", "txchat.getContentChat", "{'id_relationship':'" + chat + "'}").get("content_chat").toString());
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void feedbackWithTheClientLogIsListedDetailedAndDeleted(boolean database) {
		start(database);
		createUser("ann@x.com");
		login("login", "ann@x.com");
		// The feedback id is the session token, a dash and the day of the year. For example, token
		// "t1" on day 45 gives "t1-45".
		String key_feedback = token + "-" + LocalDate.now().getDayOfYear();
		// The log is saved with key "click" and read back as "client:click", so the saved key gets
		// the "client:" prefix.
		assertTrue(result("shop", "tx.saveLogClient", "{'key':'click','content':'pay button'}"));
		assertTrue(result("shop", "txAssistant.saveError", "{'text':'broken','feed_id':'" + key_feedback + "'}"));

		JsonArray list = pack("shop", "txAssistant.loadData", "").getAsJsonArray("feedback");
		assertEquals(1, list.size());
		JsonObject feedback = list.get(0).getAsJsonObject().getAsJsonObject("feedback");
		assertEquals("broken", feedback.get("text").getAsString());
		// The feedback object exactly as listed is wrapped once and reused to name the feedback
		// for both the detail call and the delete call.
		String which = "{'feedback':" + feedback + "}";
		// The detail is keyed by the feedback id, and each log inside it is wrapped again under
		// that same id.
		JsonArray logs = pack("sys", "txAssistant.loadFeedbackDetail", which).getAsJsonObject("feedback").getAsJsonArray(key_feedback);
		JsonObject log = logs.get(0).getAsJsonObject().getAsJsonObject(key_feedback);
		assertEquals("client:click", log.get("key").getAsString());
		assertEquals("pay button", log.get("content").getAsString());

		call("sys", "txAssistant.deleteFeedback_and_log", which);
		assertEquals(0, pack("shop", "txAssistant.loadData", "").getAsJsonArray("feedback").size());
		JsonObject detail = pack("sys", "txAssistant.loadFeedbackDetail", which).getAsJsonObject("feedback");
		// After deletion the id may either be missing from the detail or hold an empty array; both
		// count as no logs.
		assertEquals(0, detail.has(key_feedback) ? detail.getAsJsonArray(key_feedback).size() : 0);
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void startedSchedulesAndOneSchedule(boolean database) {
		start(database);
		// The last argument names the table for txdata.save, and AFGHkeyIndexWJ is the record's
		// key. Only s1 has status start.
		result("shop", "txdata.save", "{'scheduleJob':{'AFGHkeyIndexWJ':'s1','status':'start'}}", "scheduleJob");
		result("shop", "txdata.save", "{'scheduleJob':{'AFGHkeyIndexWJ':'s2','status':'stop'}}", "scheduleJob");

		JsonObject answer = call("shop", "txSchedule.loadScheduleStatusStart", "");
		assertTrue(answer.get("result").getAsBoolean());
		JsonArray started = answer.getAsJsonObject("pack").getAsJsonArray("scheduleJob");
		assertEquals(1, started.size());
		assertEquals("s1", started.get(0).getAsJsonObject().getAsJsonObject("scheduleJob").get("AFGHkeyIndexWJ").getAsString());
		// loadScheduleID takes the key as an argument and finds s2 even though it is stopped. An
		// unknown key such as s9 answers false.
		assertEquals("stop", pack("shop", "txSchedule.loadScheduleID", "", "s2").getAsJsonObject("loadScheduleID").getAsJsonObject("scheduleJob").get("status").getAsString());
		assertFalse(result("shop", "txSchedule.loadScheduleID", "", "s9"));
	}

	@Test
	void contextOfTheSessionUser() {
		String ann = createUser("ann@x.com");
		JsonObject guest = pack("shop", "txContext.getContext", "").getAsJsonObject("context");
		// With no login the token is "", and the context still carries email and user_id, as empty
		// strings.
		assertEquals("{\"email\":\"\",\"user_id\":\"\"}", guest.get("user_fenvolor").toString());

		login("login", "ann@x.com");
		JsonObject context = pack("shop", "txContext.getContext", "").getAsJsonObject("context");
		assertEquals("{\"email\":\"ann@x.com\",\"user_id\":\"" + ann + "\"}", context.get("user_fenvolor").toString());
		assertTrue(context.has("time"));
	}

	@Test
	void clientInfoOfTheRequest() {
		// With no info sent the answer is an empty object. With info, the ip, os and browser
		// values come back as my_ip, osVersion and browser.
		assertEquals("{}", pack("shop", "txProtected.checkInfoRequest", "").get("read_info_client").toString());
		info = "{'ip':'127.0.0.1','os':'Linux','browser':'curl'}";
		assertEquals("{\"my_ip\":\"127.0.0.1\",\"osVersion\":\"Linux\",\"browser\":\"curl\"}", pack("shop", "txProtected.checkInfoRequest", "").get("read_info_client").toString());
	}
}
