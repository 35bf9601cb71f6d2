/*
 * Exposes record operations on the named tables of one application to the fenvolor runtime:
 * loading whole tables, lazy-loading record folders, viewing, saving, updating and deleting single
 * records, and creating, viewing, updating and deleting code-list entries. The methods take their
 * request from context.BO.getBO_input() and report back through context.BO, mainly addPackFo for
 * data and addErorrRunRule for a status, so the context field must be filled before they are
 * called. data, dataLazyLoad, save, update, delete and view branch on
 * MasterProcess.database_system_core_active: when it is true they call SysConfigurationService,
 * SysUserService or libBasicAction.dbj_delete where a branch needs them, and when it is false they
 * work on JSON text files under <config path><apps><domain>/<app>/data/<table>/. A record's
 * AFGHkeyIndexWJ property gives its file name and AFGHTimeWJ its write time, while libDatabase
 * keeps a key index in step through savePK, updatePK and deletePK.
 */
package fenvolor.logic;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import fenvolor.core.fenvolorClass;
import fenvolor.core.fenvolorContext;
import fenvolor.core.fenvolorFunction;
import fenvolor.entity.errorMainForm;
import fenvolor.entity.errorStatusFenvoLor;
import fenvolor.entity.errorType;
import fenvolor.objectContext.fenvolorObjectContext;

import master.core.MasterProcess;
import master.database.SysConfigurationService;
import master.database.SysUserService;
import master.lib.libBasicAction;
import master.lib.libDatabase;
import master.lib.libJWebUI_CallAPI;
import master.lib.libSQL;
import master.lib.libSupport;
import master.lib.libSupportDeployment;

/**
 * The fenvolorFunction methods below return a boolean and leave their data and detailed status in
 * context.BO; all but dataBigbandwidth dereference the context field at once.
 */
@fenvolorClass
public class txdata {
    int max_load_for_muti = 50000;
    /**
     * Shared by all methods: BO holds the input and collects the output, while infoApp, infoSystem
     * and infoUser supply the domain alias, app code, server paths, user id and login used to
     * build paths and stamps.
     */
    @fenvolorContext
    public fenvolorObjectContext context;
    /**
     * Semicolon-delimited list of tables whose records are also passed to libSupportDeployment
     * after a successful write or delete in the branches that check it. Lookups wrap both this
     * string and the table code in semicolons, so a code matches only a whole entry: "c_cdlist"
     * matches, "cdlist" does not.
     */
    String table_code_supportDeployment = ";screen_worker;list_appliaction;c_cdlist;";

    @fenvolorFunction
    public boolean data(String para_data) {
        // The same input object is written to with learn_api and learn_sql just before each API or
        // SQL call, so after the method returns it holds the last codes handled.
        JsonObject bo_input = context.BO.getBO_input();
        // Database mode: tables come from SysUserService or SysConfigurationService. The else
        // branch further down reads the same tables from folders on disk and repeats the
        // request_data handling.
        if (MasterProcess.database_system_core_active) {
            if (!para_data.trim().equals("")) {
                // para_data is a semicolon list such as "user;c_cdlist", which yields two output
                // entries named user and c_cdlist. Blank entries from doubled or trailing
                // semicolons are skipped, but a code is not trimmed before use, so " user" is not
                // treated as the user table.
                String[] table_codes = para_data.split(";");
                for (String table_code : table_codes) {
                    if (!table_code.trim().equals("")) {
                        JsonArray file_contents = new JsonArray();
                        // The user table is read through SysUserService by domain and app; every
                        // other code is fetched as "data"-type configuration of the app, and
                        // either result is packed under the code in database mode.
                        if (table_code.equals("user")) {
                            SysUserService user_service = new SysUserService();
                            String domain = context.infoApp.getDomainAlias();
                            String app = context.infoApp.getAppCode();
                            file_contents = user_service.getAllUserConfig(context, domain, app, table_code);
                        } else
                            file_contents = SysConfigurationService.getDatasWithType(context, context.infoApp.getAppCode(), "data", table_code);
                        context.BO.addPackFo(table_code, file_contents);
                    }
                }
            }
            // request_data is optional; it may carry learnapi_form and learnsql_form, each a
            // semicolon list, and the API list is always handled before the SQL list.
            if (bo_input.has("request_data")) {
                //get data from learn table
                JsonObject request_data = bo_input.get("request_data").getAsJsonObject();
                if (request_data != null) {
                    // Collects API results whose save_to is absent or "form". It is packed once
                    // after the loop and only if the flag was set, so an API reply without the
                    // wanted node still produces an empty data_select_result.
                    JsonObject data_select_result = new JsonObject();
                    boolean flag_data_select_result = false;
                    //run api
                    if (request_data.has("learnapi_form")) {
                        // Each trimmed, non-empty API code is handled in turn with a fresh
                        // libJWebUI_CallAPI, after being written into bo_input as learn_api over
                        // the previous one.
                        String list_learn_api[] = request_data.get("learnapi_form").getAsString().split(";");
                        for (String sl_ : list_learn_api) {
                            sl_ = sl_.trim();
                            if (!sl_.equals("")) {
                                bo_input.addProperty("learn_api", sl_); // add learn_api
                                //get data for learn system
                                JsonObject ob_data_api_full = null;
                                libJWebUI_CallAPI libCallAPI = new libJWebUI_CallAPI(context);
                                // Any exception from the call is swallowed and leaves the reply
                                // null, so a failing API adds nothing to the output and does not
                                // set the flag.
                                try {
                                    ob_data_api_full = libCallAPI.getDataPostAPI("start");
                                } catch (Exception ex) {
                                }
                                if (ob_data_api_full != null) {
                                    // config and data must both be JSON objects in the reply; a
                                    // reply lacking either throws out of data, since only the call
                                    // itself sits inside the try. Without learn_api_data in config
                                    // the reply is ignored.
                                    JsonObject config_data_api = ob_data_api_full.get("config").getAsJsonObject();
                                    if (config_data_api.has("learn_api_data")) {
                                        String learn_api_data = config_data_api.get("learn_api_data").getAsString();
                                        String learn_api_node_data = "";
                                        // learn_api_node_data chooses the node inside data to
                                        // extract; when config lacks it the node key stays empty.
                                        if (config_data_api.has("learn_api_node_data") && learn_api_node_data.equals(""))
                                            learn_api_node_data = config_data_api.get("learn_api_node_data").getAsString();
                                        JsonObject data_ = ob_data_api_full.get("data").getAsJsonObject();
                                        //has data
                                        if (data_.has(learn_api_node_data)) {
                                            // An array node is wrapped element by element under
                                            // learn_api_data: with learn_api_data "items" and node
                                            // [1,2], rs_ becomes [{"items":1},{"items":2}].
                                            if (data_.get(learn_api_node_data).isJsonArray()) {
                                                JsonArray arr_data = data_.get(learn_api_node_data).getAsJsonArray();
                                                JsonArray rs_ = new JsonArray();
                                                for (int i = 0; i < arr_data.size(); i++) {
                                                    JsonObject ob_item = new JsonObject();
                                                    ob_item.add(learn_api_data, arr_data.get(i));
                                                    rs_.add(ob_item);
                                                }
                                                // save_to picks the destination: absent or "form"
                                                // collects the result into data_select_result and
                                                // sets the flag, while any other value packs it
                                                // straight into the output under learn_api_data.
                                                if (!config_data_api.has("save_to") || config_data_api.get("save_to").getAsString().equals("form")) {
                                                    data_select_result.add(learn_api_data, rs_);
                                                    flag_data_select_result = true;
                                                } else
                                                    context.BO.addPackFo(learn_api_data, rs_);
                                            } else {
                                                // A node that is not an array wraps the whole data
                                                // object of the reply, not only the node, under
                                                // learn_api_data.
                                                JsonObject ob_item = new JsonObject();
                                                ob_item.add(learn_api_data, data_);
                                                if (!config_data_api.has("save_to") || config_data_api.get("save_to").getAsString().equals("form")) {
                                                    data_select_result.add(learn_api_data, ob_item);
                                                    flag_data_select_result = true;
                                                } else
                                                    context.BO.addPackFo(learn_api_data, ob_item);
                                            }
                                        } else
                                            flag_data_select_result = true;
                                    }
                                }
                            }
                        }

                        if (flag_data_select_result)
                            context.BO.addPackFo("data_select_result", data_select_result);
                    }

                    if (request_data.has("learnsql_form")) {
                        // Each non-empty SQL entry is stored untrimmed as learn_sql and run
                        // through libSQL.supportQueryData in "data" mode.
                        String list_learn_sql[] = request_data.get("learnsql_form").getAsString().split(";");
                        for (String s : list_learn_sql) {
                            if (!s.trim().equals("")) {
                                JsonObject rs_;
                                bo_input.addProperty("learn_sql", s);// add learn_sql
                                //get data for learn table
                                rs_ = libSQL.supportQueryData(s, "data", context);
                                // Only replies holding both table and data are packed, and they go
                                // under the table name given by the reply rather than under the
                                // SQL entry.
                                if (rs_.has("table") && rs_.has("data"))
                                    context.BO.addPackFo(rs_.get("table").getAsString(), rs_.get("data").getAsJsonArray());
                            }
                        }
                    }
                }
            }
            // Recorded even when API calls failed or no table matched.
            context.BO.addErorrRunRule(errorStatusFenvoLor.successLoadData);
        } else {
            // File mode: each code maps to a table folder, and a folder that does not exist adds
            // nothing for that code, whereas database mode packs every requested code.
            if (!para_data.trim().equals("")) {
                //get data add to BO_output
                String[] table_codes = para_data.split(";");
                for (String s : table_codes) {
                    if (!s.trim().equals("")) {
                        // No separator is added between the config path, the apps part and the
                        // domain alias, so those values carry their own trailing separators; the
                        // code itself passes through libPath.inFolder before being placed after
                        // /data/.
                        String url_f = context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps() + context.infoApp.getDomainAlias() + "/" + context.infoApp.getAppCode() + "/data/" + libPath.inFolder(s) + "/";
                        File directory = new File(url_f);
                        if (directory.exists()) {
                            context.BO.addPackFo(s, libBasicAction.listFiles_dataJson_ForFolder(context, directory, s));
                        }
                    }
                }
            }
            // Same learn API and learn SQL handling as in database mode; a change to one copy
            // needs the same change in the other.
            if (bo_input.has("request_data")) {
                //get data from learn table
                JsonObject request_data = bo_input.get("request_data").getAsJsonObject();
                if (request_data != null) {
                    JsonObject data_select_result = new JsonObject();
                    boolean flag_data_select_result = false;
                    //run api
                    if (request_data.has("learnapi_form")) {
                        String list_learn_api[] = request_data.get("learnapi_form").getAsString().split(";");
                        for (String sl_ : list_learn_api) {
                            sl_ = sl_.trim();
                            if (!sl_.equals("")) {
                                // learn_api is overwritten for each code, so after the loop
                                // bo_input holds the last non-empty API code.
                                bo_input.addProperty("learn_api", sl_); // add learn_api
                                //get data for learn system
                                JsonObject ob_data_api_full = null;
                                libJWebUI_CallAPI libCallAPI = new libJWebUI_CallAPI(context);
                                try {
                                    ob_data_api_full = libCallAPI.getDataPostAPI("start");
                                } catch (Exception ex) {
                                }
                                if (ob_data_api_full != null) {
                                    JsonObject config_data_api = ob_data_api_full.get("config").getAsJsonObject();
                                    if (config_data_api.has("learn_api_data")) {
                                        String learn_api_data = config_data_api.get("learn_api_data").getAsString();
                                        String learn_api_node_data = "";
                                        if (config_data_api.has("learn_api_node_data") && learn_api_node_data.equals(""))
                                            learn_api_node_data = config_data_api.get("learn_api_node_data").getAsString();
                                        JsonObject data_ = ob_data_api_full.get("data").getAsJsonObject();
                                        //has data
                                        if (data_.has(learn_api_node_data)) {
                                            if (data_.get(learn_api_node_data).isJsonArray()) {
                                                JsonArray arr_data = data_.get(learn_api_node_data).getAsJsonArray();
                                                JsonArray rs_ = new JsonArray();
                                                for (int i = 0; i < arr_data.size(); i++) {
                                                    JsonObject ob_item = new JsonObject();
                                                    ob_item.add(learn_api_data, arr_data.get(i));
                                                    rs_.add(ob_item);
                                                }
                                                // As in database mode, a save_to other than "form"
                                                // sends the result straight to the output and leaves
                                                // the flag untouched.
                                                if (!config_data_api.has("save_to") || config_data_api.get("save_to").getAsString().equals("form")) {
                                                    data_select_result.add(learn_api_data, rs_);
                                                    flag_data_select_result = true;
                                                } else
                                                    context.BO.addPackFo(learn_api_data, rs_);
                                            } else {
                                                JsonObject ob_item = new JsonObject();
                                                ob_item.add(learn_api_data, data_);
                                                if (!config_data_api.has("save_to") || config_data_api.get("save_to").getAsString().equals("form")) {
                                                    data_select_result.add(learn_api_data, ob_item);
                                                    flag_data_select_result = true;
                                                } else
                                                    context.BO.addPackFo(learn_api_data, ob_item);
                                            }
                                        } else
                                            flag_data_select_result = true;
                                    }
                                }
                            }
                        }

                        if (flag_data_select_result)
                            context.BO.addPackFo("data_select_result", data_select_result);
                    }

                    if (request_data.has("learnsql_form")) {
                        // Runs after every learn API, so when an API and a SQL reply use the same
                        // output name, both reach addPackFo in that order.
                        String list_learn_sql[] = request_data.get("learnsql_form").getAsString().split(";");
                        for (String s : list_learn_sql) {
                            if (!s.trim().equals("")) {
                                JsonObject rs_;
                                bo_input.addProperty("learn_sql", s);// add learn_sql
                                //get data for learn table
                                rs_ = libSQL.supportQueryData(s, "data", context);
                                if (rs_.has("table") && rs_.has("data"))
                                    context.BO.addPackFo(rs_.get("table").getAsString(), rs_.get("data").getAsJsonArray());
                            }
                        }
                    }
                }
            }
            // File mode likewise records successLoadData whatever was loaded.
            context.BO.addErorrRunRule(errorStatusFenvoLor.successLoadData);
        }
        return true;
    }

    @fenvolorFunction
    public boolean dataLazyLoad() {
        JsonObject bo_input = context.BO.getBO_input();
        if (bo_input.has("request_data")) {
            JsonParser asP = new JsonParser();
            JsonObject request_data = bo_input.get("request_data").getAsJsonObject();
            if (request_data.has("lazy_load")) {
                JsonObject json_lazy_load = request_data.get("lazy_load").getAsJsonObject();
                if (json_lazy_load != null) {
                    // The base ends in "/data" with no trailing slash, so each later segment is
                    // joined with its own "/".
                    String const_path_cd_list = context.infoSystem.getServerConfigPath()
                            + context.infoSystem.getServerApps()
                            + context.infoApp.getDomainAlias()
                            + "/" + context.infoApp.getAppCode() + "/data";
                    String table_code;
                    // Tables are handled in the order of lazy_load's entries, and each starts with
                    // an empty result array.
                    for (Map.Entry<String, JsonElement> key_table_code : json_lazy_load.entrySet()) {
                        table_code = key_table_code.getKey();
                        JsonArray all_cdList_new = new JsonArray();
                        //request data for each table code
                        JsonArray list_request_data = key_table_code.getValue().getAsJsonArray();
                        JsonObject item_request;
                        String dbcoffee_col1, dbcoffee_col2;
                        String build_const_path_cd_list;
                        boolean dbcoffee_create;
                        // Each request narrows the folder: the table, then the current user's id
                        // when dbcoffee_create is true, then dbcoffee_col1 and dbcoffee_col2 when
                        // non-empty. For table "orders", dbcoffee_create true and col1 "north",
                        // the path is .../data/<orders>/<user id>/<north>; table and column
                        // segments pass through libPath.inFolder while the user id is appended as
                        // is.
                        for (int i = 0; i < list_request_data.size(); i++) {
                            item_request = list_request_data.get(i).getAsJsonObject();
                            // Reset for every request so that values from the previous entry do
                            // not carry over to the next folder.
                            dbcoffee_col1 = "";
                            dbcoffee_col2 = "";
                            dbcoffee_create = false;
                            if (item_request.has("dbcoffee_create") && item_request.get("dbcoffee_create").getAsBoolean())
                                dbcoffee_create = true;
                            if (item_request.has("dbcoffee_col1") && !item_request.get("dbcoffee_col1").getAsString().equals(""))
                                dbcoffee_col1 = item_request.get("dbcoffee_col1").getAsString();
                            if (item_request.has("dbcoffee_col2") && !item_request.get("dbcoffee_col2").getAsString().equals(""))
                                dbcoffee_col2 = item_request.get("dbcoffee_col2").getAsString();
                            build_const_path_cd_list = const_path_cd_list + "/" + libPath.inFolder(table_code);
                            if (dbcoffee_create)
                                build_const_path_cd_list += "/" + context.infoUser.getUserId();
                            if (!dbcoffee_col1.equals(""))
                                build_const_path_cd_list += "/" + libPath.inFolder(dbcoffee_col1);
                            if (!dbcoffee_col2.equals(""))
                                build_const_path_cd_list += "/" + libPath.inFolder(dbcoffee_col2);
                            // In database mode the service returns an array for the folder and
                            // table, and all of it is appended to the table's result.
                            if (MasterProcess.database_system_core_active) {
                                //get the list of cdList_new
                                JsonArray cdlist_new = SysConfigurationService.getDatasWithFolder(context, build_const_path_cd_list, table_code);
                                all_cdList_new.addAll(cdlist_new);
                            } else {
                                // File mode reads each file in the folder and appends it wrapped
                                // as {table_code: record}, for example {"orders": {...}}. A
                                // missing folder adds nothing, and a file that reads as empty is
                                // skipped.
                                File f_check_cd_list = new File(build_const_path_cd_list);
                                if (f_check_cd_list.isDirectory()) {
                                    for (String s_file_name : f_check_cd_list.list()) {
                                        //convert content file to json
                                        String cd_list_content = libBasicAction.PersistData_read(context, build_const_path_cd_list + "/" + s_file_name);
                                        if (!cd_list_content.equals("")) {
                                            // Content that is not a JSON object makes parse or
                                            // getAsJsonObject throw out of the method.
                                            JsonObject data_json = asP.parse(cd_list_content).getAsJsonObject();
                                            if (data_json != null) {
                                                JsonObject data_table = new JsonObject();
                                                data_table.add(table_code, data_json);
                                                all_cdList_new.add(data_table);
                                            }
                                        }
                                    }

                                }
                            }
                        }
                        // Packed even when empty, so every table code in lazy_load appears in the
                        // output.
                        context.BO.addPackFo(table_code, all_cdList_new);
                    }
                    return true;
                }
            }
        }
        return true;
    }

    @fenvolorFunction
    public boolean dataBigbandwidth(String data_table) {
        return true;
    }

    @fenvolorFunction
    public boolean getInfo() {
        JsonObject bo_input = context.BO.getBO_input();
        if (bo_input.isJsonObject() && bo_input.has("table_code")) {
            //get data add to BO_output
            String table_code = bo_input.get("table_code").getAsString();
            if (!table_code.equals("")) {
                data(table_code);
                context.BO.addErorrRunRule(errorStatusFenvoLor.successLoadData);
                return true;
            }
        }
        context.BO.addErorrRunRule(errorStatusFenvoLor.errorLoadData);
        return false;
    }

    @fenvolorFunction
    public boolean save(String table_save) {
        if (MasterProcess.database_system_core_active) {
            SysUserService user_service = new SysUserService();
            String domain = context.infoApp.getDomainAlias();
            String app = context.infoApp.getAppCode();
            JsonObject bo_input = context.BO.getBO_input();
            //table_code
            String table_ = table_save.trim();
            // For table_save "orders" the input must hold "orders": {...}; a blank name, a missing
            // key or a non-object value goes straight to errorSave.
            if (!table_.equals("") && bo_input.isJsonObject() && (bo_input.has(table_) && bo_input.get(table_).isJsonObject())) {
                JsonObject data_save = bo_input.get(table_).getAsJsonObject();// object save
                // set table_code for pkfo
                context.BO.addActionInput("table_code", table_); // add table_code
                // autoId runs on every call, but its value is used only when the record has no
                // AFGHkeyIndexWJ. An existing key is kept, and only the file name gets it through
                // libPath.inFolder; the stored property keeps the raw value.
                String file_name_ = libBasicAction.autoId();
                if (data_save.has("AFGHkeyIndexWJ"))
                    file_name_ = libPath.inFolder(data_save.get("AFGHkeyIndexWJ").getAsString());// keep the existing key
                else
                    data_save.addProperty("AFGHkeyIndexWJ", file_name_);
                // The input object is changed in place, so the stamps also appear in the input and
                // in the record packed into the output.
                data_save.addProperty("AFGHTimeWJ", System.currentTimeMillis());
                data_save.addProperty("FenvoLor_UserCreate", context.infoUser.getUserId());
                // dataCoffeeShop
                if (libDatabase.dataCoffeeShop_createFolder(data_save, null, context.infoApp.getAppCode(), context.infoApp.getDomainAlias(), context.infoSystem.getServerConfigPath())) {
                    //url_f to save object
                    String url_f = context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps() + context.infoApp.getDomainAlias() + "/" + context.infoApp.getAppCode() + "/data/"
                            + libPath.inFolder(table_) + "/";
                    int check_pk = libDatabase.savePK(data_save, table_, file_name_ + ".txt", context.infoApp.getAppCode(), context.infoApp.getDomainAlias(), context.infoSystem.getServerConfigPath());
                    // Packed before the outcome is known, so the output carries the stamped record
                    // even when the save then fails.
                    context.BO.addPackFo(table_, data_save);
                    if (check_pk == 1) {
                        // The user table is written through SysUserService for the user id looked
                        // up by the key as an email; the result of createUserConfig_force is not
                        // checked, so this path records noError once savePK returned 1.
                        if (table_.equals("user")) {
                            String user_id = user_service.getUserIdWithEmail(context, domain, file_name_);
                            user_service.createUserConfig_force(context, domain, app, user_id, data_save);
                            context.BO.addErorrRunRule(errorStatusFenvoLor.noError);
                            return true;
                        } else {
                            // write the json data file
                            if (libBasicAction.PersistData_create(context, url_f + file_name_ + ".txt", data_save + "")) {
                                context.BO.addErorrRunRule(errorStatusFenvoLor.noError);
                                return true;
                            }
                        }
                    } else if (check_pk == 2) {
                        context.BO.addErorrRunRule(errorStatusFenvoLor.errorDuplicateData);
                        return false;
                    }
                }

            }
            context.BO.addErorrRunRule(errorStatusFenvoLor.errorSave);
            return false;
        } else {
            // File mode differs in creating the table folder before savePK, having no user-table
            // path, and recording a deployment version after a successful write for tables in
            // table_code_supportDeployment.
            JsonObject bo_input = context.BO.getBO_input();
            //table_code
            String table_ = table_save.trim();
            if (!table_.equals("") && bo_input.isJsonObject() && (bo_input.has(table_) && bo_input.get(table_).isJsonObject())) {
                JsonObject data_save = bo_input.get(table_).getAsJsonObject();// object save
                // set table_code for pkfo
                context.BO.addActionInput("table_code", table_); // add table_code
                String file_name_ = libBasicAction.autoId();
                if (data_save.has("AFGHkeyIndexWJ"))
                    file_name_ = libPath.inFolder(data_save.get("AFGHkeyIndexWJ").getAsString());// keep the existing key
                else
                    data_save.addProperty("AFGHkeyIndexWJ", file_name_);
                data_save.addProperty("AFGHTimeWJ", System.currentTimeMillis());
                data_save.addProperty("FenvoLor_UserCreate", context.infoUser.getUserId());
                // dataCoffeeShop
                if (libDatabase.dataCoffeeShop_createFolder(data_save, null, context.infoApp.getAppCode(), context.infoApp.getDomainAlias(), context.infoSystem.getServerConfigPath())) {
                    //url_f to save object
                    String url_f = context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps() + context.infoApp.getDomainAlias() + "/" + context.infoApp.getAppCode() + "/data/"
                            + libPath.inFolder(table_) + "/";
                    // Runs before savePK and the write so that the table folder exists for a first
                    // record.
                    libBasicAction.check_create_Folder(url_f);
                    int check_pk = libDatabase.savePK(data_save, table_, file_name_ + ".txt", context.infoApp.getAppCode(), context.infoApp.getDomainAlias(), context.infoSystem.getServerConfigPath());
                    context.BO.addPackFo(table_, data_save);
                    if (check_pk == 1) {
                        // write the json data file
                        if (libBasicAction.PersistData_create(context, url_f + file_name_ + ".txt", data_save + "")) {
                            context.BO.addErorrRunRule(errorStatusFenvoLor.noError);
                            if ((";" + table_code_supportDeployment + ";").contains(";" + table_ + ";"))
                                libSupportDeployment.saveVersion(data_save + "", context.infoApp.getAppCode() + "/data/" + table_ + "/", file_name_ + ".txt", context.infoUser.getUserLogin(), context.infoApp.getDomainAlias(), context.infoApp.getAppCode(), context.infoSystem.getServerConfigPath());
                            return true;
                        }
                    } else if (check_pk == 2) {
                        context.BO.addErorrRunRule(errorStatusFenvoLor.errorDuplicateData);
                        return false;
                    }
                }

            }
            context.BO.addErorrRunRule(errorStatusFenvoLor.errorSave);
            return false;
        }
    }

    @fenvolorFunction
    public boolean update(String table_update) {
        if (MasterProcess.database_system_core_active) {
            JsonObject bo_input = context.BO.getBO_input();
            String table_ = table_update.trim();
            if (!table_.trim().equals("") && bo_input.isJsonObject() && (bo_input.has(table_) && bo_input.get(table_).isJsonObject())) {
                JsonObject data_update = bo_input.get(table_).getAsJsonObject();// object update
                // set table_code for pkfo
                context.BO.addActionInput("table_code", table_);// add table_code
                // Packed before the key check, so even a rejected update puts the input record
                // into the output.
                context.BO.addPackFo(table_, data_update);
                //key is missing
                if (!data_update.has("AFGHkeyIndexWJ")) {
                    context.BO.addErorrRunRule(errorStatusFenvoLor.errorUpdate);
                    return false;
                }
                String url_f = context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps() + context.infoApp.getDomainAlias() + "/" + context.infoApp.getAppCode() + "/data/"
                        + libPath.inFolder(table_) + "/";
                String file_name_ = libPath.inFolder(data_update.get("AFGHkeyIndexWJ").getAsString());
                // In database mode the user table goes through SysUserService and other tables are
                // overwritten as files without the time check done in file mode.
                if (table_.equals("user")) {
                    SysUserService user_service = new SysUserService();
                    String domain = context.infoApp.getDomainAlias();
                    String user_id = user_service.getUserIdWithEmail(context, domain, file_name_);
                    String app = context.infoApp.getAppCode();
                    if (user_service.createUserConfig_force(context, domain, app, user_id, data_update)) {
                        // The key index is updated only after the user config write reports
                        // success.
                        libDatabase.updatePK(data_update, table_, file_name_ + ".txt", context.infoApp.getAppCode(), context.infoApp.getDomainAlias(), context.infoSystem.getServerConfigPath());
                        context.BO.addErorrRunRule(errorStatusFenvoLor.successUpdate);
                        return true;
                    }
                } else {
                    if (libBasicAction.PersistData_create(context, url_f + file_name_ + ".txt", data_update + "")) {
                        libDatabase.updatePK(data_update, table_, file_name_ + ".txt", context.infoApp.getAppCode(), context.infoApp.getDomainAlias(), context.infoSystem.getServerConfigPath());
                        context.BO.addErorrRunRule(errorStatusFenvoLor.successUpdate);
                        if ((";" + table_code_supportDeployment + ";").contains(";" + table_ + ";"))
                            libSupportDeployment.saveVersion(data_update + "", context.infoApp.getAppCode() + "/data/" + table_ + "/", file_name_ + ".txt", context.infoUser.getUserLogin(), context.infoApp.getDomainAlias(), context.infoApp.getAppCode(), context.infoSystem.getServerConfigPath());
                        return true;
                    }
                }
            }
            context.BO.addErorrRunRule(errorStatusFenvoLor.errorUpdate);
            return false;
        } else {
            JsonObject bo_input = context.BO.getBO_input();
            String table_ = table_update.trim();
            if (!table_.trim().equals("") && bo_input.isJsonObject() && (bo_input.has(table_) && bo_input.get(table_).isJsonObject())) {
                JsonObject data_update = bo_input.get(table_).getAsJsonObject();// object update
                // set table_code for pkfo
                context.BO.addActionInput("table_code", table_);// add table_code
                context.BO.addPackFo(table_, data_update);
                //key is missing
                if (!data_update.has("AFGHkeyIndexWJ")) {
                    context.BO.addErorrRunRule(errorStatusFenvoLor.errorUpdate);
                    return false;
                }
                String url_f = context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps() + context.infoApp.getDomainAlias() + "/" + context.infoApp.getAppCode() + "/data/"
                        + libPath.inFolder(table_) + "/";
                // Ensures the table folder exists before the stored copy is read.
                libBasicAction.check_create_Folder(url_f);
                String file_name_ = libPath.inFolder(data_update.get("AFGHkeyIndexWJ").getAsString());
                // Time check on AFGHTimeWJ: a record without it is stamped now and written without
                // comparison; with it, the stored copy must exist and the incoming time must not
                // be older. Stored 1000 with incoming 999 is rejected, while 1000 or 1200 passes,
                // and the incoming time is written unchanged.
                if (!data_update.has("AFGHTimeWJ")) {
                    //add key time update
                    data_update.addProperty("AFGHTimeWJ", System.currentTimeMillis());
                } else {
                    //check update
                    //if the stored record cannot be read, do not save the file
                    String data_old = libBasicAction.PersistData_read(context, url_f + file_name_ + ".txt");
                    if (data_old.equals("")) {
                        context.BO.addErorrRunRule(errorStatusFenvoLor.errorNotExistUpdate);
                        return false;
                    }
                    JsonParser prs = new JsonParser();
                    // The stored text must parse to a JSON object holding AFGHTimeWJ; a parse
                    // error or a missing time throws out of the method rather than recording a
                    // status.
                    JsonObject json_data_old = prs.parse(data_old).getAsJsonObject();
                    long time_update = data_update.get("AFGHTimeWJ").getAsLong();// time
                    long time_old = json_data_old.get("AFGHTimeWJ").getAsLong();// stored time
                    if (time_update < time_old) {
                        context.BO.addErorrRunRule(errorStatusFenvoLor.errorUpdate);
                        return false;
                    }
                }
                //update
                if (libBasicAction.PersistData_create(context, url_f + file_name_ + ".txt", data_update + "")) {
                    // updatePK and the deployment step run only after the file write succeeds; a
                    // failed write falls through to errorUpdate.
                    libDatabase.updatePK(data_update, table_, file_name_ + ".txt", context.infoApp.getAppCode(), context.infoApp.getDomainAlias(), context.infoSystem.getServerConfigPath());
                    context.BO.addErorrRunRule(errorStatusFenvoLor.successUpdate);
                    if ((";" + table_code_supportDeployment + ";").contains(";" + table_ + ";"))
                        libSupportDeployment.saveVersion(data_update + "", context.infoApp.getAppCode() + "/data/" + table_ + "/", file_name_ + ".txt", context.infoUser.getUserLogin(), context.infoApp.getDomainAlias(), context.infoApp.getAppCode(), context.infoSystem.getServerConfigPath());
                    return true;
                }
            }
            context.BO.addErorrRunRule(errorStatusFenvoLor.errorUpdate);
            return false;
        }
    }

    @fenvolorFunction
    public boolean delete() {
        JsonObject bo_input = context.BO.getBO_input();
        if (bo_input.isJsonObject() && (bo_input.has("table_code"))) {
            String table_code = bo_input.get("table_code").getAsString();
            String table_col_key = "AFGHkeyIndexWJ";
            // A custom key column lets the caller name the record by another input property: with
            // table_col_key "code" and code "X1", the file name is libPath.inFolder("X1") plus
            // ".txt".
            if (bo_input.has("table_col_key") && !bo_input.get("table_col_key").getAsString().trim().equals(""))
                table_col_key = bo_input.get("table_col_key").getAsString();
            if (bo_input.has(table_col_key)) {
                String file_name_ = libPath.inFolder(bo_input.get(table_col_key).getAsString());
                String url_f = context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps() + context.infoApp.getDomainAlias() + "/" + context.infoApp.getAppCode() + "/data/"
                        + libPath.inFolder(table_code) + "/";
                if (MasterProcess.database_system_core_active) {
                    libBasicAction.dbj_delete(context, url_f + file_name_ + ".txt");
                    return true;
                } else {
                    libBasicAction.check_create_Folder(url_f);
                    // Read before the existence test, and empty content becomes {}, so deletePK
                    // and the output always receive an object.
                    String data_current = libBasicAction.PersistData_read(context, url_f + file_name_ + ".txt");
                    if (data_current.equals("")) {
                        data_current = "{}";
                    }// handling empty content
                    JsonParser asP = new JsonParser();
                    JsonObject data_detail = asP.parse(data_current).getAsJsonObject();
                    // Existence is tested on the file itself, so a file whose content reads as
                    // empty is still deleted, with {} passed on as its content.
                    File directory_has_data = new File(url_f + file_name_ + ".txt");
                    if (!directory_has_data.exists()) {
                        context.BO.addErorrRunRule(errorStatusFenvoLor.errorNotExistDelete);
                        return false;
                    }
                    // deletePK, the output and the deployment step follow only a successful
                    // File.delete; a failed delete falls through to errorDelete.
                    if (directory_has_data.delete()) {
                        libDatabase.deletePK(data_detail, table_code, file_name_ + ".txt", context.infoApp.getAppCode(), context.infoApp.getDomainAlias(), context.infoSystem.getServerConfigPath());
                        context.BO.addPackFo(table_code, data_detail);
                        context.BO.addErorrRunRule(errorStatusFenvoLor.successDelete);
                        if ((";" + table_code_supportDeployment + ";").contains(";" + table_code + ";"))
                            libSupportDeployment.deleteVersion(context.infoApp.getAppCode() + "/data/" + table_code + "/", file_name_ + ".txt", context.infoUser.getUserLogin(), context.infoApp.getDomainAlias(), context.infoApp.getAppCode(), context.infoSystem.getServerConfigPath());
                        return true;
                    }
                }
            }
        }
        context.BO.addErorrRunRule(errorStatusFenvoLor.errorDelete);
        return false;
    }

    @fenvolorFunction
    public boolean view() {
        if (MasterProcess.database_system_core_active) {
            SysUserService user_service = new SysUserService();
            JsonObject bo_input = context.BO.getBO_input();
            if (bo_input.isJsonObject() && (bo_input.has("table_code"))) {
                String table_code = bo_input.get("table_code").getAsString();
                String table_col_key = "AFGHkeyIndexWJ";
                if (bo_input.has("table_col_key") && !bo_input.get("table_col_key").getAsString().trim().equals(""))
                    table_col_key = bo_input.get("table_col_key").getAsString();
                if (bo_input.has(table_col_key)) {
                    //get data add to BO_output
                    String file_name_ = libPath.inFolder(bo_input.get(table_col_key).getAsString());
                    String data_current = "";
                    if (table_code.equals("user")) {
                        String domain = context.infoApp.getDomainAlias();
                        String user_id = user_service.getUserIdWithEmail(context, domain, file_name_);
                        String app = context.infoApp.getAppCode();
                        // The user config is turned into text so that both paths are parsed the
                        // same way below.
                        data_current = user_service.getUserConfig(context, domain, app, user_id) + "";
                    } else {
                        String url_f = context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps() + context.infoApp.getDomainAlias() + "/"
                                + context.infoApp.getAppCode() + "/data/" + libPath.inFolder(table_code) + "/";
                        data_current = libBasicAction.PersistData_read(context, url_f + file_name_ + ".txt");
                    }
                    if (data_current.equals(""))
                        data_current = "{}";// handling empty content
                    JsonParser asP = new JsonParser();
                    JsonObject data_detail = asP.parse(data_current).getAsJsonObject();
                    if (data_detail != null) {
                        JsonObject data_json = new JsonObject();
                        data_json.add(table_code, data_detail);
                        context.BO.addPackFo(table_code, data_json);
                        context.BO.addErorrRunRule(errorStatusFenvoLor.successView);
                        return true;
                    }
                }
            }
            context.BO.addErorrRunRule(errorStatusFenvoLor.errorView);
            return false;
        } else {
            JsonObject bo_input = context.BO.getBO_input();
            if (bo_input.isJsonObject() && (bo_input.has("table_code"))) {
                String table_code = bo_input.get("table_code").getAsString();
                String table_col_key = "AFGHkeyIndexWJ";
                if (bo_input.has("table_col_key") && !bo_input.get("table_col_key").getAsString().trim().equals(""))
                    table_col_key = bo_input.get("table_col_key").getAsString();
                if (bo_input.has(table_col_key)) {
                    //get data add to BO_output
                    String file_name_ = libPath.inFolder(bo_input.get(table_col_key).getAsString());
                    String url_f = context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps() + context.infoApp.getDomainAlias() + "/"
                            + context.infoApp.getAppCode() + "/data/" + libPath.inFolder(table_code) + "/";
                    // File mode creates the table folder if needed before reading.
                    libBasicAction.check_create_Folder(url_f);
                    String data_current = libBasicAction.PersistData_read(context, url_f + file_name_ + ".txt");
                    if (data_current.equals(""))
                        data_current = "{}";// handling empty content
                    JsonParser asP = new JsonParser();
                    JsonObject data_detail = asP.parse(data_current).getAsJsonObject();
                    if (data_detail != null) {
                        JsonObject data_json = new JsonObject();
                        data_json.add(table_code, data_detail);
                        context.BO.addPackFo(table_code, data_json);
                        context.BO.addErorrRunRule(errorStatusFenvoLor.successView);
                        return true;
                    }
                }
            }
            context.BO.addErorrRunRule(errorStatusFenvoLor.errorView);
            return false;
        }
    }

    @fenvolorFunction
    public boolean deleteCdlist() {
        if (context.BO.getBO_input().has("c_cdlist")) {
            JsonObject cdlist = context.BO.getBO_input().getAsJsonObject("c_cdlist");
            String cdgroup = cdlist.get("cdgrp").getAsString();
            String cdname = cdlist.get("cdname").getAsString();
            String serverPath = context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps() + context.infoApp.getDomainAlias() + "/" + context.infoApp.getAppCode() + "/data/" + "c_cdlist/";
            String fileName = "";
            // Here ".txt" is appended before libPath.inFolder is applied; without AFGHkeyIndexWJ
            // the name stays empty and the path ends at the cdname folder.
            if (cdlist.has("AFGHkeyIndexWJ"))
                fileName = libPath.inFolder(cdlist.get("AFGHkeyIndexWJ").getAsString() + ".txt");

            String file_full_path = serverPath + libPath.inFolder(cdgroup) + "/" + libPath.inFolder(cdname) + "/" + fileName;
            return libBasicAction.PersistData_delete(context, file_full_path);
        } else
            return false;
    }

    @fenvolorFunction
    public boolean viewCdlist() {
        if (context.BO.getBO_input().isJsonObject() && context.BO.getBO_input().has("table_code")) {
            //get data add to BO_output
            String table_code = context.BO.getBO_input().get("table_code").getAsString();
            if (context.BO.getBO_input().has("c_cdlist")) {
                String table_col_key = "AFGHkeyIndexWJ";
                JsonObject cdlist = context.BO.getBO_input().getAsJsonObject("c_cdlist");
                String cdgroup = cdlist.get("cdgrp").getAsString();
                String cdname = cdlist.get("cdname").getAsString();
                // A c_cdlist without AFGHkeyIndexWJ throws here, since get returns null.
                String file_name_ = libPath.inFolder(cdlist.get(table_col_key).getAsString());
                String url_f = context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps() + context.infoApp.getDomainAlias() + "/"
                        + context.infoApp.getAppCode() + "/data/" + libPath.inFolder(table_code) + "/" + libPath.inFolder(cdgroup) + "/" + libPath.inFolder(cdname) + "/";
                String data_current = libBasicAction.PersistData_read(context, url_f + file_name_ + ".txt");
                if (data_current.equals(""))
                    data_current = "{}";// handling empty content
                JsonParser asP = new JsonParser();
                JsonObject data_detail = asP.parse(data_current).getAsJsonObject();
                if (data_detail != null) {
                    JsonObject data_json = new JsonObject();
                    data_json.add(table_code, data_detail);
                    context.BO.addPackFo(table_code, data_json);
                    addErorrRunRule(errorStatusFenvoLor.successView);
                    return true;
                }
            }
        }
        addErorrRunRule(errorStatusFenvoLor.errorView);
        return false;
    }

    /**
     * Packs the status code as {"count": code} under errorFenvoLor in the output; only viewCdlist
     * and saveCdlist call it.
     */
    private void addErorrRunRule(errorStatusFenvoLor error) {
        JsonObject ob_error = new JsonObject();
        ob_error.addProperty("count", error.getCode());
        context.BO.addPackFo("errorFenvoLor", ob_error);
    }

    /**
     * Builds the JSON text of a code-list entry from fields already read, stamping
     * AFGHkeyWorkFlow, AFGHTimeWJ and AFGHkeyTime with one shared time so the three always match,
     * and storing filename as AFGHkeyIndexWJ.
     */
    private String createCdlistFileContent(String filename, String cdgrp, String cdname, String cdid, String caption, String cdval, int index, String ftag, int visible, JsonObject mcaption) {
        JsonObject content = new JsonObject();
        long currentTimeMillis = System.currentTimeMillis();
        //If it has default value, set key back to null
        if (caption.equals("- Select one -") && cdid.equals("-"))
            cdid = null;
        // A null cdid makes addProperty write JSON null, so the placeholder with caption "- Select
        // one -" and cdid "-" is stored with cdid null, and the duplicate scan in saveCdlist never
        // matches it.
        content.addProperty("cdgrp", cdgrp);
        content.addProperty("cdname", cdname);
        content.addProperty("cdid", cdid);
        content.addProperty("caption", caption);
        content.addProperty("cdval", cdval);
        content.addProperty("cdidx", index);
        content.addProperty("ftag", ftag);
        content.addProperty("visible", visible);
        content.addProperty("AFGHkeyWorkFlow", currentTimeMillis);
        content.addProperty("AFGHkeyIndexWJ", filename);
        content.addProperty("AFGHTimeWJ", currentTimeMillis);
        content.addProperty("AFGHkeyTime", currentTimeMillis);
        content.add("mcaption", mcaption);

        return content.toString();
    }

    /**
     * Builds a new entry key from a prefix chosen by group, then group, name, cdid and
     * libSupport.createID joined by underscores, with unsafe characters replaced. Group
     * "FENVOLOR", name "color" and cdid "a/b" give fenvolor_cdlist_FENVOLOR_color_a0b_<id>; a null
     * cdlist gives an empty name.
     */
    private String generateCDListFileName(JsonObject cdlist) {
        String fileName = "";
        if (cdlist != null) {
            String cdgroup = cdlist.get("cdgrp").getAsString();
            String cdname = cdlist.get("cdname").getAsString();
            String cdid = cdlist.get("cdid").getAsString();
            String cdlistPrefix = "";
            if (cdgroup.equals("FENVOLOR"))
                cdlistPrefix = "fenvolor_cdlist";
            else
                cdlistPrefix = "o9_cdlist";
            fileName = removeUnsafeCharacterFileName(cdlistPrefix + "_" + cdgroup + "_" + cdname + "_" + cdid + "_" + libSupport.createID());
        }
        return fileName;
    }

    @fenvolorFunction
    public boolean updateCdlist() {
        if (context.BO.getBO_input().has("c_cdlist")) {
            JsonObject cdlist = context.BO.getBO_input().getAsJsonObject("c_cdlist");
            String serverPath = context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps() + context.infoApp.getDomainAlias() + "/" + context.infoApp.getAppCode() + "/data/" + "c_cdlist/";
            return saveCdlist(cdlist, serverPath, false);
        } else
            return false;
    }

    @fenvolorFunction
    public boolean createCdlist() {
        if (context.BO.getBO_input().has("c_cdlist")) {
            JsonObject cdlist = context.BO.getBO_input().getAsJsonObject("c_cdlist");
            String serverPath = context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps() + context.infoApp.getDomainAlias() + "/" + context.infoApp.getAppCode() + "/data/" + "c_cdlist/";
            cdlist.addProperty("AFGHkeyIndexWJ", generateCDListFileName(cdlist));
            return saveCdlist(cdlist, serverPath, true);
        } else
            return false;
    }

    /**
     * Shared by createCdlist and updateCdlist: reads the entry fields, rebuilds the content with
     * fresh timestamps, ensures <serverPath><cdgrp>/<cdname> exists and writes <key>.txt there.
     * cdgrp, cdname, cdid, cdidx and visible must be present with values, while caption, ftag and
     * cdval must be present but may be JSON null, becoming empty strings.
     */
    @fenvolorFunction
    private boolean saveCdlist(JsonObject cdlist, String serverPath, Boolean isCreate) {
        //write the cd list entry
        try {
            if (cdlist != null && cdlist.isJsonObject()) {
                String cdgroup = cdlist.get("cdgrp").getAsString();
                String cdname = cdlist.get("cdname").getAsString();
                String cdid = cdlist.get("cdid").getAsString();
                String caption = cdlist.get("caption").isJsonNull() ? "" : cdlist.get("caption").getAsString();
                int index = cdlist.get("cdidx").getAsInt();
                int visible = cdlist.get("visible").getAsInt();
                String ftag = cdlist.get("ftag").isJsonNull() ? "" : cdlist.get("ftag").getAsString();
                String cdval = cdlist.get("cdval").isJsonNull() ? "" : cdlist.get("cdval").getAsString();
                JsonObject mcaption = new JsonObject();
                if (cdlist.has("mcaption")) {
                    mcaption = cdlist.get("mcaption").getAsJsonObject();
                }
                // Group and name go through libPath.inFolder for the folders, while the file name
                // goes through removeUnsafeCharacterFileName instead.
                String cdgroupFolder = serverPath + libPath.inFolder(cdgroup);
                String cdnameFolderPath = cdgroupFolder + "/" + libPath.inFolder(cdname);
                String fileKey = "AFGHkeyIndexWJ";
                String fileName = "";
                if (cdlist.has(fileKey)) {
                    fileName = cdlist.get(fileKey).getAsString();
                }
                String cdlistFileName = removeUnsafeCharacterFileName(fileName);
                // Content is built before the duplicate check, and its AFGHkeyIndexWJ is the
                // cleaned name, so it differs from the caller's key when that held unsafe
                // characters.
                String content = createCdlistFileContent(cdlistFileName, cdgroup, cdname, cdid, caption, cdval, index, ftag, visible, mcaption);
                String path = cdnameFolderPath + "/" + cdlistFileName + ".txt";
                //create folder
                libBasicAction.check_create_Folder(cdnameFolderPath);
                //reject a duplicate cdid
                if (isCreate) {
                    // On create, every stored entry in the same cdgrp/cdname folder is parsed and
                    // compared by cdid; the first match adds the warning "Code id is unique" to
                    // the action errors and returns false without writing. Updates skip this, so
                    // an update can give an entry another entry's cdid.
                    JsonArray list_cdlist = libBasicAction.PersistData_reads(context, cdnameFolderPath + "/");
                    for (int i = 0; i < list_cdlist.size(); i++) {
                        String cd_content = list_cdlist.get(i).getAsJsonObject().get("content").getAsString();
                        JsonObject cdlist_item = libSupport.JsonParser(cd_content);
                        if (!cdlist_item.get("cdid").isJsonNull() && cdlist_item.get("cdid").getAsString().equals(cdid)) {
                            JsonArray list_error = new JsonArray();
                            list_error.add(addActionError(errorType.errorForm, errorMainForm.warning, "Code id is unique", "", "FENVOLOR"));
                            context.BO.ActionError_addAll(list_error);
                            return false;
                        }
                    }
                }
                // The result of PersistData_create is returned directly, and no success status is
                // recorded.
                return libBasicAction.PersistData_create(context, path, content);
            }
            return false;
        } catch (Exception ex) {
            // errorSave is recorded only for exceptions such as a missing field; a null cdlist, a
            // duplicate or a failed write returns false without it.
            addErorrRunRule(errorStatusFenvoLor.errorSave);
            return false;
        }
    }

    /**
     * Each of the eight characters / \ ? " * > < | becomes its list position, 0 to 7, so "a/b|c"
     * becomes "a0b7c". Because the replacements are digits, "a/b" and "a0b" end up as the same
     * name.
     */
    private String removeUnsafeCharacterFileName(String fileName) {
        //Replace characters that are illegal in file names with their list index
        List<String> UnsafeCharacterFileNameList = new ArrayList<>();
        UnsafeCharacterFileNameList.add("/");
        UnsafeCharacterFileNameList.add("\\");
        UnsafeCharacterFileNameList.add("?");
        UnsafeCharacterFileNameList.add("\"");
        UnsafeCharacterFileNameList.add("*");
        UnsafeCharacterFileNameList.add(">");
        UnsafeCharacterFileNameList.add("<");
        UnsafeCharacterFileNameList.add("|");
        String result = fileName;
        for (int i = 0; i < UnsafeCharacterFileNameList.size(); i++) {
            result = result.replace(UnsafeCharacterFileNameList.get(i), i + "");
        }
        return result;
    }

    /**
     * Builds the error object that saveCdlist adds to the action errors: key, the message as info,
     * the code, and the t fields of eMF and eT as typeError and type.
     */
    private JsonObject addActionError(errorType eT, errorMainForm eMF, String infoError, String codeError, String key) {
        JsonObject ob_error = new JsonObject();
        ob_error.addProperty("key", key);
        ob_error.addProperty("typeError", eMF.t);
        ob_error.addProperty("info", infoError);
        ob_error.addProperty("code", codeError);
        ob_error.addProperty("type", eT.t);
        return ob_error;
    }
}
