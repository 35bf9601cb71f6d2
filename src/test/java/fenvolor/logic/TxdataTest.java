/*
 * Checks the txdata logic class end to end. Each test sends requests through the HostCase helpers,
 * giving the app "shop", a txdata function and its input as JSON written with single quotes.
 * Records written by earlier calls of a test are read by its later calls. call's answer is read
 * for its result, pack and errors, pack's answer is read as such a pack, and result's answer as
 * the boolean. Status codes come from errorStatusFenvoLor, so a test fails when a function reports
 * another status even if its data is right.
 */
package fenvolor.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import fenvolor.entity.errorStatusFenvoLor;

class TxdataTest extends HostCase {

	/**
	 * The status sits under "count" of "errorFenvoLor", as fenvolorBO.addErorrRunRule writes it; a
	 * pack without errorFenvoLor makes this throw a NullPointerException instead of failing an
	 * assertion.
	 */
	private int errorCode(JsonObject pack) {
		return pack.getAsJsonObject("errorFenvoLor").get("count").getAsInt();
	}

	@Test
	void recordIsSavedOnceUnderItsKeyAndRead() {
		JsonObject saved = call("shop", "txdata.save", "{'product':{'AFGHkeyIndexWJ':'p1','name':'Tea'}}", "product");
		assertTrue(saved.get("result").getAsBoolean());
		assertEquals(errorStatusFenvoLor.noError.getCode(), errorCode(saved.getAsJsonObject("pack")));
		// The same AFGHkeyIndexWJ with other data is refused as errorDuplicateData, and the stored
		// name stays Tea, as the view below shows.
		JsonObject again = call("shop", "txdata.save", "{'product':{'AFGHkeyIndexWJ':'p1','name':'Coffee'}}", "product");
		assertFalse(again.get("result").getAsBoolean());
		assertEquals(errorStatusFenvoLor.errorDuplicateData.getCode(), errorCode(again.getAsJsonObject("pack")));
		// A record without AFGHkeyIndexWJ is accepted, so the table ends with two rows, Tea and
		// Milk; the refused Coffee adds none.
		assertTrue(result("shop", "txdata.save", "{'product':{'name':'Milk'}}", "product"));

		assertEquals(2, pack("shop", "txdata.data", "", "product").getAsJsonArray("product").size());
		JsonObject info = pack("shop", "txdata.getInfo", "{'table_code':'product'}");
		assertEquals(2, info.getAsJsonArray("product").size());
		// getInfo reports successLoadData where a good save reported noError.
		assertEquals(errorStatusFenvoLor.successLoadData.getCode(), errorCode(info));
		// The answer nests the record twice: pack.product.product.
		JsonObject view = pack("shop", "txdata.view", "{'table_code':'product','table_col_key':'AFGHkeyIndexWJ','AFGHkeyIndexWJ':'p1'}");
		assertEquals("Tea", view.getAsJsonObject("product").getAsJsonObject("product").get("name").getAsString());
	}

	@Test
	void updateRefusesAStaleRecordAndOneThatIsNotThere() {
		JsonObject saved = pack("shop", "txdata.save", "{'product':{'AFGHkeyIndexWJ':'p1','name':'Tea'}}", "product").getAsJsonObject("product");
		// Every update below carries this stored time.
		long time = saved.get("AFGHTimeWJ").getAsLong();

		// An AFGHTimeWJ one below the stored one is refused as errorUpdate.
		JsonObject stale = call("shop", "txdata.update", "{'product':{'AFGHkeyIndexWJ':'p1','name':'Old','AFGHTimeWJ':" + (time - 1) + "}}", "product");
		assertFalse(stale.get("result").getAsBoolean());
		assertEquals(errorStatusFenvoLor.errorUpdate.getCode(), errorCode(stale.getAsJsonObject("pack")));
		// An absent key is refused as errorNotExistUpdate even though its time matches.
		JsonObject missing = call("shop", "txdata.update", "{'product':{'AFGHkeyIndexWJ':'p9','AFGHTimeWJ':" + time + "}}", "product");
		assertFalse(missing.get("result").getAsBoolean());
		assertEquals(errorStatusFenvoLor.errorNotExistUpdate.getCode(), errorCode(missing.getAsJsonObject("pack")));

		assertTrue(result("shop", "txdata.update", "{'product':{'AFGHkeyIndexWJ':'p1','name':'Green tea','AFGHTimeWJ':" + time + "}}", "product"));
		// An empty table_col_key still finds p1 by its AFGHkeyIndexWJ.
		JsonObject view = pack("shop", "txdata.view", "{'table_code':'product','table_col_key':'','AFGHkeyIndexWJ':'p1'}");
		assertEquals("Green tea", view.getAsJsonObject("product").getAsJsonObject("product").get("name").getAsString());
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void deleteRemovesTheRecord(boolean database) {
		// Runs once with start(false) and once with start(true); delete takes only table_code and
		// the key, with no AFGHTimeWJ.
		start(database);
		result("shop", "txdata.save", "{'product':{'AFGHkeyIndexWJ':'p1','name':'Tea'}}", "product");
		assertTrue(result("shop", "txdata.delete", "{'table_code':'product','AFGHkeyIndexWJ':'p1'}"));
		// data reads the table again, so zero rows shows the record is gone, not only that delete
		// answered true.
		assertEquals(0, pack("shop", "txdata.data", "", "product").getAsJsonArray("product").size());
	}

	@Test
	void deletingARecordThatIsNotThereIsRefused() {
		JsonObject missing = call("shop", "txdata.delete", "{'table_code':'product','AFGHkeyIndexWJ':'p9'}");
		assertFalse(missing.get("result").getAsBoolean());
		assertEquals(errorStatusFenvoLor.errorNotExistDelete.getCode(), errorCode(missing.getAsJsonObject("pack")));
	}

	@Test
	void codeListIsCreatedOncePerCodeIdUpdatedViewedAndDeleted() {
		// The quoted 'S' occurs only as the cdid value here ('SHOP' does not contain it), so the
		// replace further down changes just cdid.
		String code = "'cdgrp':'SHOP','cdname':'size','cdid':'S','cdval':'s','cdidx':1,'ftag':'','visible':1";
		assertTrue(result("shop", "txdata.createCdlist", "{'c_cdlist':{" + code + ",'caption':'Small'}}"));
		JsonObject again = call("shop", "txdata.createCdlist", "{'c_cdlist':{" + code + ",'caption':'Small too'}}");
		assertFalse(again.get("result").getAsBoolean());
		// This refusal gives its reason in the answer's errors array, not in the pack's
		// errorFenvoLor as save does.
		assertEquals("Code id is unique", again.getAsJsonArray("errors").get(0).getAsJsonObject().get("info").getAsString());

		JsonArray list = pack("shop", "txdata.data", "", "c_cdlist").getAsJsonArray("c_cdlist");
		assertEquals(1, list.size());
		// The create input carries no AFGHkeyIndexWJ, so the key the row got is read back from
		// data and sent with the update.
		String key = list.get(0).getAsJsonObject().getAsJsonObject("c_cdlist").get("AFGHkeyIndexWJ").getAsString();
		assertTrue(result("shop", "txdata.updateCdlist", "{'c_cdlist':{" + code + ",'caption':'Smaller','AFGHkeyIndexWJ':'" + key + "'}}"));

		String which = "{'table_code':'c_cdlist','c_cdlist':{'cdgrp':'SHOP','cdname':'size','AFGHkeyIndexWJ':'" + key + "'}}";
		assertEquals("Smaller", pack("shop", "txdata.viewCdlist", which).getAsJsonObject("c_cdlist").getAsJsonObject("c_cdlist").get("caption").getAsString());
		assertTrue(result("shop", "txdata.deleteCdlist", which));
		// After deleteCdlist, viewCdlist still answers, with an empty c_cdlist object.
		assertEquals("{}", pack("shop", "txdata.viewCdlist", which).getAsJsonObject("c_cdlist").get("c_cdlist").toString());

		// A '-' cdid is a separate code id, and once its row is deleted the 'S' id can be created
		// again.
		assertTrue(result("shop", "txdata.createCdlist", "{'c_cdlist':{" + code.replace("'S'", "'-'") + ",'caption':'- Select one -'}}"));
		assertTrue(result("shop", "txdata.createCdlist", "{'c_cdlist':{" + code + ",'caption':'Small'}}"));
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void lazyLoadReadsThePartitionFoldersThatSaveDatabaseMade(boolean database) {
		start(database);
		partitionOrdersByOwnerAndCity();

		// Asks for orders with dbcoffee_create true and dbcoffee_col1 Hanoi; in both modes only
		// the order keyed o1 comes back.
		JsonArray orders = pack("shop", "txdata.dataLazyLoad", "{'request_data':{'lazy_load':{'orders':[{'dbcoffee_create':true,'dbcoffee_col1':'Hanoi'}]}}}").getAsJsonArray("orders");
		assertEquals(1, orders.size());
		assertEquals("o1", orders.get(0).getAsJsonObject().getAsJsonObject("orders").get("AFGHkeyIndexWJ").getAsString());
	}

	@Test
	void learnApiAnswersGoToTheFormOrToThePack() throws IOException {
		List<String> posted = new ArrayList<>();
		// Port 0 lets the system pick a free port, read back through getAddress; the handler
		// records each posted body and always answers the same two items.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/items", exchange -> {
			posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] body = "{\"items\":[{\"n\":1},{\"n\":2}]}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/items";
			// Both files read the same node, items; they differ in the name each item is wrapped
			// under and in save_to.
			write("apps/demo/shop/learn_api/to_form.json", "{'url':'" + url + "','learn_api_data':'item','learn_api_node_data':'items','save_to':'form'}");
			write("apps/demo/shop/learn_api/to_pack.json", "{'url':'" + url + "','learn_api_data':'line','learn_api_node_data':'items','save_to':'pack'}");

			// Both learn_api files run in one request, named together in learnapi_form and
			// separated by ';'.
			JsonObject pack = pack("shop", "txdata.data", "{'request_data':{'learnapi_form':'to_form;to_pack'},'shop_id':7}", "");
			// save_to form puts the items under data_select_result: {n:1} becomes {item:{n:1}}
			// inside an item array.
			assertEquals("{\"item\":[{\"item\":{\"n\":1}},{\"item\":{\"n\":2}}]}", pack.get("data_select_result").toString());
			// save_to pack puts the same items in a pack member named by learn_api_data.
			assertEquals("[{\"line\":{\"n\":1}},{\"line\":{\"n\":2}}]", pack.get("line").toString());
			// The first post came from to_form and carried shop_id 7 from the request input; the
			// body serves as the assertion message.
			assertTrue(posted.get(0).contains("\"shop_id\":7") && posted.get(0).contains("\"learn_api\":\"to_form\""), posted.get(0));
		} finally {
			// Stops the server even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	void learnSqlKeepsTheRecordsThatItsWhereSelects() {
		result("shop", "txdata.save", "{'product':{'name':'Tea','price':4}}", "product");
		result("shop", "txdata.save", "{'product':{'name':'Milk','price':6}}", "product");
		result("shop", "txdata.save", "{'product':{'name':'Wine','price':20.5}}", "product");

		// With prices 4, 6 and 20.5, price > 5 keeps Milk and Wine, and ORDER BY name puts Milk
		// first; the rows hold only name and price.
		JsonObject pack = pack("shop", "txdata.data", "{'request_data':{'learnsql_form':'SELECT name, price FROM product WHERE price > 5 ORDER BY name'}}", "");
		assertEquals("[{\"product\":{\"name\":\"Milk\",\"price\":6}},{\"product\":{\"name\":\"Wine\",\"price\":20.5}}]", pack.get("product").toString());
	}
}
