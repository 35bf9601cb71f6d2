// Stand-in for the fenvolor platform (the host program, served by no registry): written from what the logic classes call.
package master.lib;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import fenvolor.objectContext.fenvolorObjectContext;

/** Calls the learn API that the input's learn_api names, defined in <app>/learn_api/<code>.json. */
public class libJWebUI_CallAPI {
	private final fenvolorObjectContext context;

	public libJWebUI_CallAPI(fenvolorObjectContext context) {
		this.context = context;
	}

	/** POSTs the input as JSON to the definition's url: {"config": definition, "data": the object answered}. */
	public JsonObject getDataPostAPI(String step) throws IOException, InterruptedException {
		JsonObject bo_input = context.BO.getBO_input();
		String path = context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps() + context.infoApp.getDomainAlias() + "/"
				+ context.infoApp.getAppCode() + "/learn_api/" + bo_input.get("learn_api").getAsString() + ".json";
		JsonObject config = libSupport.JsonParser(libBasicAction.PersistData_read(context, path));
		if (!config.has("url"))
			throw new FileNotFoundException("no learn API at " + path);

		HttpRequest request = HttpRequest.newBuilder(URI.create(config.get("url").getAsString()))
				.header("Content-Type", "application/json; charset=utf-8")
				.POST(HttpRequest.BodyPublishers.ofString(bo_input.toString()))
				.build();
		HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
		if (response.statusCode() / 100 != 2)
			throw new IOException("learn API answered " + response.statusCode());

		JsonObject rs_ = new JsonObject();
		rs_.add("config", config);
		rs_.add("data", JsonParser.parseString(response.body()).getAsJsonObject());
		return rs_;
	}
}
