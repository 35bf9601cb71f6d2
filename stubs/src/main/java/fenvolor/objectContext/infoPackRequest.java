// Stand-in for the fenvolor platform (the host program, served by no registry): written from what the logic classes call.
package fenvolor.objectContext;

import com.google.gson.JsonObject;

/** What the client told of itself: the request's "info" object, with "app" set to the request's app. */
public class infoPackRequest {
	private final JsonObject infoRequest;

	public infoPackRequest(JsonObject infoRequest) {
		this.infoRequest = infoRequest;
	}

	public String getIp() {
		return value("ip");
	}

	public String getOS() {
		return value("os");
	}

	public String getBrowser() {
		return value("browser");
	}

	public JsonObject getInfoRequest() {
		return infoRequest;
	}

	private String value(String key) {
		return infoRequest.has(key) ? infoRequest.get(key).getAsString() : "";
	}
}
