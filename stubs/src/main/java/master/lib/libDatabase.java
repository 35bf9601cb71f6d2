// Stand-in for the fenvolor platform (the host program, served by no registry): written from what the logic classes call.
package master.lib;

import com.google.gson.JsonObject;

import java.io.File;

import fenvolor.objectContext.infoSystem;

/** The record files of <app>/data/<table>/ are the key index of the stand-in. */
public class libDatabase {

	public static boolean dataCoffeeShop_createFolder(JsonObject data, String partition, String app, String domain, String server_path) {
		return libBasicAction.check_create_Folder(server_path + infoSystem.server_apps + domain + "/" + app + "/data/");
	}

	/** 2 when the table already holds a record of that file name (in any partition folder), else 1. */
	public static int savePK(JsonObject data, String table_code, String file_name, String app, String domain, String server_path) {
		return hasFile(new File(server_path + infoSystem.server_apps + domain + "/" + app + "/data/" + table_code), file_name) ? 2 : 1;
	}

	private static boolean hasFile(File folder, String file_name) {
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory() ? hasFile(file, file_name) : file.getName().equals(file_name))
					return true;
			}
		}
		return false;
	}

	public static void updatePK(JsonObject data, String table_code, String file_name, String app, String domain, String server_path) {
	}

	public static void deletePK(JsonObject data, String table_code, String file_name, String app, String domain, String server_path) {
	}
}
