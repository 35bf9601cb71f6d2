/*
 * Echoes the caller's IP, OS and browser, as read from the request, back in a read_info_client
 * pack.
 */
package fenvolor.logic;

import com.google.gson.JsonObject;

import fenvolor.core.fenvolorClass;
import fenvolor.core.fenvolorContext;
import fenvolor.core.fenvolorFunction;
import fenvolor.objectContext.fenvolorObjectContext;

@fenvolorClass
public class txProtected {
	@fenvolorContext
	public fenvolorObjectContext context;
	
	@fenvolorFunction
	public void checkInfoRequest(){
		
		JsonObject ob_read_info_client = new JsonObject();
		
		String ip_         = this.context.infoPackRequest.getIp();
		String client_os_      = this.context.infoPackRequest.getOS();
		String client_browser_ = this.context.infoPackRequest.getBrowser();

		// All three values must be non-empty to be included; otherwise the same key is still sent,
		// holding an empty object.
		if (!ip_.equals("") && ! client_os_.equals("") && ! client_browser_.equals("")) {
			
			ob_read_info_client.addProperty("my_ip", ip_);
			ob_read_info_client.addProperty("osVersion",client_os_);
			ob_read_info_client.addProperty("browser",client_browser_);
			
			this.context.BO.addPackFo("read_info_client",ob_read_info_client);
		} else {
			this.context.BO.addPackFo("read_info_client",ob_read_info_client);
		}
	}
}
