/*
 * Reads schedule job records for the current app from its data/scheduleJob folder. When the system
 * database is active they come through SysConfigurationService; otherwise they are read from files
 * on disk. loadScheduleStatusStart keeps only jobs whose status is "start", and loadScheduleID
 * loads a single job from its .txt file.
 */
package fenvolor.logic;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;

import fenvolor.core.fenvolorClass;
import fenvolor.core.fenvolorContext;
import fenvolor.objectContext.fenvolorObjectContext;

import master.core.MasterProcess;
import master.database.SysConfigurationService;
import master.lib.libBasicAction;

@fenvolorClass
public class txSchedule {
	
	@fenvolorContext
    public fenvolorObjectContext context;

	
	/**
	 * Returns false and sets no pack when no list was obtained, as when the folder is missing in
	 * file mode. An empty list still sets an empty pack and returns true.
	 */
	public boolean loadScheduleStatusStart(){
	   String url_f = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() +"/" + this.context.infoApp.getAppCode()  +"/data/scheduleJob/";
	   
	   JsonArray ar_data = null;
	   if(MasterProcess.database_system_core_active){
		  ar_data = SysConfigurationService.getDatasWithFolder(this.context, url_f, "scheduleJob");
	   }else{
	      File directory = new File(url_f);
	
	      if (directory.exists()) {
	        ar_data = libBasicAction.listFiles_dataJson_ForFolder(this.context, directory, "scheduleJob");
	      }
	   }
	   if (ar_data != null) {
	        JsonArray ar_data_status_start = new JsonArray();
	        for (int i = 0; i < ar_data.size(); i++) {
	          // Each item is read as {"scheduleJob": {...}}; an item lacking that key makes this
	          // line throw NullPointerException.
	          JsonObject ob_data_item = ar_data.get(i).getAsJsonObject().get("scheduleJob").getAsJsonObject();
	          if (ob_data_item.has("status")) {
	            // Only the exact string "start" matches; e.g. "Start" or "stop" are dropped.
	            if (ob_data_item.get("status").getAsString().equals("start")) {
	              JsonObject ob_new = new JsonObject();
	              ob_new.add("scheduleJob", ob_data_item);
	              ar_data_status_start.add(ob_new);
	            }
	          }
	        }
	        this.context.BO.addPackFo("scheduleJob", ar_data_status_start);
	        return true;
	    }
	    return false;
	}
	
	public boolean loadScheduleID(String schedule_id){
		// The job id becomes the file name <id>.txt, with the id passed through libPath.inFolder.
		String url_f = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias()  +"/" + this.context.infoApp.getAppCode() +"/data/scheduleJob/"+libPath.inFolder(schedule_id)+".txt";
		String data = libBasicAction.PersistData_read(this.context, url_f);
		// An empty read returns false and sets no pack.
		if(!data.equals("")){
			  JsonParser pr_ = new JsonParser();
			  JsonObject ob_data = pr_.parse(data).getAsJsonObject();
			  JsonObject ob_new = new JsonObject();
		      ob_new.add("scheduleJob", ob_data);
		      this.context.BO.addPackFo("loadScheduleID", ob_new);
		      return true;
		}else{
		    return false;
		}
	}
	
	
	
}
