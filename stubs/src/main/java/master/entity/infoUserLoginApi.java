// Stand-in for the fenvolor platform (the host program, served by no registry): written from what the logic classes call.
package master.entity;

import com.google.gson.JsonObject;

public class infoUserLoginApi {
	public JsonObject data_login = new JsonObject();
}
