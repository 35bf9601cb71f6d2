/*
 * Stores user feedback as JSON files and reads feedback and its related monitor logs back for the
 * client. Every path sits under a per-domain sys folder, built from the server config path, the
 * apps path and the domain alias. saveError writes the request body under feedback/<app
 * code>/<day>/, and loadData collects every feedback file found below feedback/.
 * loadFeedbackDetail gathers the monitor entries named by a feedback's feed_id list, and
 * deleteFeedback_and_log removes one feedback file and its monitor folders. Input comes from
 * context.BO.getBO_input() and results go back through context.BO.addPackFo.
 */
package fenvolor.logic;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;

import fenvolor.core.fenvolorClass;
import fenvolor.core.fenvolorContext;
import fenvolor.core.fenvolorFunction;
import fenvolor.objectContext.fenvolorObjectContext;

import master.core.MasterProcess;
import master.database.SysConfigurationService;
import master.lib.libBasicAction;

import org.apache.commons.io.FileUtils;

@fenvolorClass
public class txAssistant {
	/**
	 * Shared by every method here for request input and output packs (BO) and for user, app and
	 * system info.
	 */
	@fenvolorContext
	public fenvolorObjectContext context;
	
	@fenvolorFunction
	public boolean saveError(){
		
		// With no input body nothing is written and the method returns false.
		if(this.context.BO.getBO_input() != null){
			// The feedback key is split on dashes and its second part is the day number; e.g. key
			// "abc-45-x" gives dayOfYear 45 and a folder ending in /45/. A second part that is not
			// an integer makes parseInt throw NumberFormatException.
			String[] s_data = this.context.infoUser.getKeyFeedback().split("-");
			if(s_data.length >= 2){
				int dayOfYear = Integer.parseInt(s_data[1]);
				
				String folder_log = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() +"/sys/feedback/"+ this.context.infoApp.getAppCode() + "/" + dayOfYear + "/";
				
				// Called on the same folder path the file is written into, before the write.
				libBasicAction.check_create_Folder(folder_log);
				JsonObject ob_ = this.context.BO.getBO_input();
				// getBO_input returns a JsonObject, so this check passes for any non-null input.
				if(ob_.isJsonObject()){
					// The stored record carries its own key, day and app code, which are the
					// fields deleteFeedback_and_log expects back as key_feedback, dayOfYear and
					// app.
					ob_.addProperty("key_feedback", this.context.infoUser.getKeyFeedback());
					ob_.addProperty("dayOfYear", dayOfYear);
					ob_.addProperty("app", this.context.infoApp.getAppCode());
					// The file is named <key>.json, so saving again with the same key targets the
					// same path.
					libBasicAction.PersistData_create(this.context,
							folder_log + this.context.infoUser.getKeyFeedback() + ".json", ob_ + "");	
					
					return true;
				}
			}
		}
		
		return false;
	}
	
	@fenvolorFunction
	public void loadData(){
		// Reads the feedback root for all apps, not only the current app code; saveError nests
		// files below it by app code and day.
		File file_ = new File(this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias()+ "/sys/feedback/");
		if(file_.exists()){
			// Each file found becomes one {"feedback": {...}} entry. When the folder is absent an
			// empty array is sent, so the pack is set either way.
			this.context.BO.addPackFo("feedback", this.getFilesInFolder(file_,"feedback"));
		}else{
			this.context.BO.addPackFo("feedback",new JsonArray());
		}
		
	}
	
	/**
	 * Walks the folder depth-first and wraps each file's parsed object as {table_code: object}.
	 * Entries follow the order listFiles returns, which File does not sort.
	 */
	private JsonArray getFilesInFolder(File folder , String table_code){
		JsonArray arr_data = new JsonArray();
		JsonParser asp = new JsonParser();
		
		// Callers check exists() on the folder before calling.
		for (final File fileEntry : folder.listFiles()) {
	        if (fileEntry.isDirectory()) {
	        	arr_data.addAll(this.getFilesInFolder(fileEntry, table_code));
	        } else {
	        	String content_ = libBasicAction.PersistData_read(this.context, fileEntry.getPath());
	        	
	        	// Empty content is skipped. A file holding JSON that is not an object makes
	        	// getAsJsonObject throw IllegalStateException.
	        	if(!content_.equals("")){
	        		JsonObject content_json = asp.parse(content_).getAsJsonObject();
	        		if(content_json != null){
	        			JsonObject data_table = new JsonObject();
	        			data_table.add(table_code, content_json);
	        			arr_data.add(data_table);
	        		}	
	        	}
	        }
	    }
		return arr_data;
	}
	
	@fenvolorFunction
	public void loadFeedbackDetail(){
		JsonObject all_data_log_detail = new JsonObject();
		// Two storage modes: with the system database active, entries come from
		// SysConfigurationService by folder path; otherwise they are read from files on disk.
		if(MasterProcess.database_system_core_active){
			if(this.context.BO.getBO_input() != null && this.context.BO.getBO_input().has("feedback") && this.context.BO.getBO_input().get("feedback").isJsonObject()){
				JsonObject item_feed_back = this.context.BO.getBO_input().get("feedback").getAsJsonObject();
				if(item_feed_back.has("feed_id") && item_feed_back.has("dayOfYear") && item_feed_back.has("app")){
					
					
					String app_of_feedback  = item_feed_back.get("app").getAsString();
					String dayOfYear_       = item_feed_back.get("dayOfYear").getAsString();
					// feed_id holds several ids joined by ';'; e.g. "a;b" yields keys a and b in
					// the result, each mapped to the entries under monitor/<app>/<day>/<id>.
					String[] feed_ids = item_feed_back.get("feed_id").getAsString().split(";");
					
					for(String s : feed_ids){
						
						String folder_path = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/sys/monitor/" + libPath.inFolder(app_of_feedback + "/"  + dayOfYear_ +"/" +s);
						
						JsonArray feedbacks = SysConfigurationService.getDatasWithFolder(context, folder_path, s);
						
						all_data_log_detail.add(s, feedbacks);
					}
				}
			}
			
			// Set even when the input is missing or incomplete, in which case it holds an empty
			// object.
			this.context.BO.addPackFo("feedback", all_data_log_detail);
		}else{
		
			if(this.context.BO.getBO_input() != null && this.context.BO.getBO_input().has("feedback") && this.context.BO.getBO_input().get("feedback").isJsonObject()){
				JsonObject item_feed_back = this.context.BO.getBO_input().get("feedback").getAsJsonObject();
				if(item_feed_back.has("feed_id") && item_feed_back.has("dayOfYear") && item_feed_back.has("app")){
					
					
					String app_of_feedback  = item_feed_back.get("app").getAsString();
					String dayOfYear_       = item_feed_back.get("dayOfYear").getAsString();
					String[] feed_ids = item_feed_back.get("feed_id").getAsString().split(";");
					
					for(String s : feed_ids){
						File log_folder = new File(this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/sys/monitor/" + libPath.inFolder(app_of_feedback + "/"  + dayOfYear_ +"/" +s));
						
						// Ids whose folder does not exist are left out of the result, while the
						// database branch adds every id.
						if(log_folder.exists()){
							all_data_log_detail.add(s, this.getFilesInFolder(log_folder,s));
						}
									
					}
					
				}
			}
			
			
			this.context.BO.addPackFo("feedback", all_data_log_detail);
		
		}
		
	}
	
	@fenvolorFunction
	public void deleteFeedback_and_log(){
		
		if(this.context.BO.getBO_input() != null && this.context.BO.getBO_input().has("feedback") && this.context.BO.getBO_input().get("feedback").isJsonObject()){
			JsonObject item_feed_back = this.context.BO.getBO_input().get("feedback").getAsJsonObject();
			// feed_id is optional here; without it only the feedback file is removed.
			if(item_feed_back.has("key_feedback") && item_feed_back.has("dayOfYear") && item_feed_back.has("app")){
				
				String app_of_feedback  = item_feed_back.get("app").getAsString();
				String dayOfYear_       = item_feed_back.get("dayOfYear").getAsString();
				String folder_sys = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/sys/";
				
				libBasicAction.PersistData_delete(this.context, folder_sys + "feedback/" + libPath.inFolder(app_of_feedback + "/" + dayOfYear_ + "/" + item_feed_back.get("key_feedback").getAsString() + ".json"));
				
				if(item_feed_back.has("feed_id")){
					for(String s : item_feed_back.get("feed_id").getAsString().split(";")){
						// Blank ids, as from a trailing ';', are skipped.
						if(!s.trim().equals("")){
							// deleteQuietly removes a directory together with its contents and
							// ignores failures, so a missing folder raises no error.
							FileUtils.deleteQuietly(new File(folder_sys + "monitor/" + libPath.inFolder(app_of_feedback + "/" + dayOfYear_ + "/" + s)));
						}
					}
				}
			}
		}
		
	}
	
}
