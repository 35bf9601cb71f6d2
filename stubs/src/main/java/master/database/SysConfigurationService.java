// Stand-in for the fenvolor platform (the host program, served by no registry): written from what the logic classes call.
package master.database;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jits.fenvolor.sys.Sysconfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import fenvolor.objectContext.fenvolorObjectContext;

import master.lib.libBasicAction;
import master.lib.libSupport;

/** Configuration rows of database mode: the stand-in keeps them as the files that PersistData_create wrote. */
public class SysConfigurationService {

	/** The rows of the folder itself (not of its sub-folders). */
	public static List<Sysconfiguration> readDatasWithFolder(String folder) {
		List<Sysconfiguration> rows = new ArrayList<>();
		for (JsonElement file : libBasicAction.PersistData_reads(null, folder)) {
			rows.add(new Sysconfiguration(file.getAsJsonObject().get("name").getAsString(), file.getAsJsonObject().get("content").getAsString()));
		}
		return rows;
	}

	/** [{table_code: record}] of the rows of the folder itself. */
	public static JsonArray getDatasWithFolder(fenvolorObjectContext context, String folder, String table_code) {
		JsonArray arr_data = new JsonArray();
		for (Sysconfiguration row : readDatasWithFolder(folder)) {
			JsonObject record = libSupport.JsonParser(row.getContent());
			if (record.size() > 0) {
				JsonObject data_table = new JsonObject();
				data_table.add(table_code, record);
				arr_data.add(data_table);
			}
		}
		return arr_data;
	}

	/** [{table_code: record}] of every row of the app's table, in all its partition folders. */
	public static JsonArray getDatasWithType(fenvolorObjectContext context, String app, String type, String table_code) {
		File folder = new File(context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps() + context.infoApp.getDomainAlias() + "/" + app + "/" + type + "/" + table_code);
		return libBasicAction.listFiles_dataJson_ForFolder(context, folder, table_code);
	}
}
