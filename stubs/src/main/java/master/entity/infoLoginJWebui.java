// Stand-in for the fenvolor platform (the host program, served by no registry): written from what the logic classes call.
package master.entity;

import com.google.gson.JsonObject;

public class infoLoginJWebui {
	public String email;
	public String status;
	public JsonObject info;

	public infoLoginJWebui(String email, String status, JsonObject info) {
		this.email = email;
		this.status = status;
		this.info = info;
	}

	public JsonObject getJson() {
		JsonObject ob_ = new JsonObject();
		ob_.addProperty("email", email);
		ob_.addProperty("status", status);
		ob_.add("info", info);
		return ob_;
	}
}
