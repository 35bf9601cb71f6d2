/*
 * Builds a "context" pack for the client holding the current time in milliseconds and the user's
 * email and id. When an API login session exists for this user and app, its login data is added
 * too; sessions are looked up in MasterProcess.session_api under <userId>__<appCode>.
 */
package fenvolor.logic;

import com.google.gson.JsonObject;

import fenvolor.core.fenvolorClass;
import fenvolor.core.fenvolorContext;
import fenvolor.core.fenvolorFunction;
import fenvolor.objectContext.fenvolorObjectContext;

import master.core.MasterProcess;
import master.entity.infoUserLoginApi;

@fenvolorClass
public class txContext {

	@fenvolorContext
	private fenvolorObjectContext context_fenvolor;

	@fenvolorFunction
	public void getContext() {
		
		JsonObject context = new JsonObject();
		context.addProperty("time", System.currentTimeMillis());
		
		// e.g. user u1 in app shop gives key "u1__shop"; with no such entry user_acc is left out.
		if (MasterProcess.session_api.containsKey(this.context_fenvolor.infoUser.getUserId() + "__" + this.context_fenvolor.infoApp.getAppCode())) {
			infoUserLoginApi user_api = MasterProcess.session_api.get(this.context_fenvolor.infoUser.getUserId() + "__" + this.context_fenvolor.infoApp.getAppCode());
			context.add("user_acc", user_api.data_login);
		}
		
		JsonObject user_fenvolor = new JsonObject();
		user_fenvolor.addProperty("email", this.context_fenvolor.infoUser.getEmail());
		user_fenvolor.addProperty("user_id", this.context_fenvolor.infoUser.getUserId());
		
		context.add("user_fenvolor", user_fenvolor);
		this.context_fenvolor.BO.addPackFo("context", context);
	}
}
