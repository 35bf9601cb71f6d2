// Stand-in for the fenvolor platform (the host program, served by no registry): written from what the logic classes call.
package fenvolor.objectContext;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fenvolor.entity.errorStatusFenvoLor;

/** The request's input and what the called method answers: the pack and the action errors. */
public class fenvolorBO {
	private final JsonObject BO_input;
	private final JsonObject pack_fo = new JsonObject();
	private final JsonArray action_errors = new JsonArray();

	public fenvolorBO(JsonObject BO_input) {
		this.BO_input = BO_input;
	}

	public JsonObject getBO_input() {
		return BO_input;
	}

	public void addPackFo(String key, JsonElement value) {
		pack_fo.add(key, value);
	}

	public void addErorrRunRule(errorStatusFenvoLor error) {
		JsonObject ob_error = new JsonObject();
		ob_error.addProperty("count", error.getCode());
		pack_fo.add("errorFenvoLor", ob_error);
	}

	public void addActionInput(String key, String value) {
		BO_input.addProperty(key, value);
	}

	public void ActionError_addAll(JsonArray list_error) {
		action_errors.addAll(list_error);
	}

	public JsonObject getPackFo() {
		return pack_fo;
	}

	public JsonArray getActionErrors() {
		return action_errors;
	}
}
