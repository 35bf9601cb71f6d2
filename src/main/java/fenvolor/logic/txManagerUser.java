/*
 * Manages user accounts and per-user settings for the current domain. Each operation reads its
 * request from context.BO.getBO_input() and answers through context.BO.addPackFo under a named
 * key. Every method branches on MasterProcess.database_system_core_active: when it is set, storage
 * goes through SysUserService; otherwise the method reads and writes text and JSON files under the
 * server config path, keyed by domain alias, app code, email or user id. createUser calls
 * checkHasUser first and getListUser after a successful create, so one create request can carry
 * "checkuser", "createPass" and "user_sys" packs. The only shared state is the context field,
 * which every method dereferences and so must be set before any call.
 */
package fenvolor.logic;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jits.fenvolor.sys.Sysuserconfig;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.List;

import fenvolor.core.fenvolorClass;
import fenvolor.core.fenvolorContext;
import fenvolor.core.fenvolorFunction;
import fenvolor.objectContext.fenvolorObjectContext;

import master.core.MasterProcess;
import master.database.SysUserService;
import master.lib.libBasicAction;
import master.lib.libRSA;
import master.lib.libSupport;

@fenvolorClass
public class txManagerUser {
	/**
	 * Every method takes its input, domain alias, app code and current user from this object and
	 * writes its results into context.BO; the class keeps nothing else between calls.
	 */
	@fenvolorContext
	public fenvolorObjectContext context;

	/**
	 * Publishes under "user_sys" an array in which each element wraps one stored user record as
	 * {"user_sys": record}.
	 */
	@fenvolorFunction
	public void getListUser() {
		JsonArray data_rp_muti = new JsonArray();
		if (MasterProcess.database_system_core_active) {
			SysUserService user_service = new SysUserService();
			String domain = context.infoApp.getDomainAlias();
			// The service result replaces the empty array, so the pack key and element shape come
			// from SysUserService in this branch.
			data_rp_muti = user_service.getAllUserInDomain(context, domain, "user_sys");
		} else {
			// Folder of sys user records, for example <config path><apps
			// path><alias>/sys/data/user/, with one file per user as written by createUser.
			String url_f = context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps()
					+ context.infoApp.getDomainAlias() + "/sys/data/user/";
			// The folder is created first, so on a fresh domain the listing below runs over an
			// empty directory and publishes an empty array.
			libBasicAction.check_create_Folder(url_f);
			File directory = new File(url_f);
			if (directory.exists()) {
				String[] files = directory.list();
				JsonParser asP = new JsonParser();
				// Files are taken in the order directory.list returns them, which is not sorted,
				// so the published order is not stable.
				for (int i_f = 0; i_f < files.length; i_f++) {
					File file = new File(url_f + files[i_f]);
					// Only read errors are swallowed by the catch below, so an unreadable file is
					// skipped and the rest are still listed; content that is not a JSON object
					// still throws out of the method.
					try {
						if (file.exists()) {
							String str_data_json = new String(Files.readAllBytes(file.toPath()),
									StandardCharsets.UTF_8);
							// Empty files are skipped rather than parsed, so a zero-length record
							// produces no element.
							if (!str_data_json.equals("")) {
								JsonObject ob_p = asP.parse(str_data_json).getAsJsonObject();
								JsonObject ob_pp = new JsonObject();
								ob_pp.add("user_sys", ob_p);
								if (ob_p != null) {
									data_rp_muti.add(ob_pp);
								}
							}
						}
					} catch (IOException e) {
					}
				}
			}
		}
		// Published even when nothing was found, so the caller always receives the "user_sys" key,
		// possibly as an empty array.
		context.BO.addPackFo("user_sys", data_rp_muti);
	}

	/**
	 * Returns true only after the account record has been written and the chat profile step has
	 * run. It returns false for a duplicate user, any app other than "sys", input without
	 * "user_add", or a failed record write.
	 */
	@fenvolorFunction
	public boolean createUser() {
		if (MasterProcess.database_system_core_active) {
			SysUserService user_service = new SysUserService();
			String domain = context.infoApp.getDomainAlias();
			// The id is drawn before the duplicate checks, so a rejected request simply discards
			// it.
			String user_id = libBasicAction.createID();
	
			if (!checkHasUser()) {// Checked again, as the front end can send it again
				JsonObject bo_input = context.BO.getBO_input();
				// Only the "sys" app may create users; in every other app the method falls through
				// to return false.
				if (context.infoApp.getAppCode().equals("sys") && bo_input.has("user_add")) {
					JsonObject rs_ = new JsonObject();
					JsonObject user_add = bo_input.getAsJsonObject("user_add");
					String email_create = user_add.get("email").getAsString().toLowerCase();
					
					// A second duplicate test by the lowercased email; it returns false without
					// adding a "createPass" pack.
					if (user_service.getUserIdWithEmail(context, domain, email_create) != null) return false;
					
					rs_.addProperty("email", email_create); 
					rs_.addProperty("active", true);// Status activation account when registered to the system
					rs_.addProperty("verify", false);// account status approved by the administrator
					rs_.addProperty("blocked", false);
					rs_.addProperty("requestChangePass", true); // Denote password must be changed after logging in for the first time
					rs_.addProperty("user_id", user_id);
					
					// full_name defaults to an empty string so that the chat profile step below
					// can always read it with getAsString.
					if (user_add.has("full_name")) {
						rs_.addProperty("full_name", user_add.get("full_name").getAsString());
					} else {
						rs_.addProperty("full_name", "");
					}
					
					// Both key fields are filled at creation, the first with the new user id and
					// the second with the creation time in epoch milliseconds.
					rs_.addProperty("AFGHkeyIndexWJ", user_id);
					rs_.addProperty("AFGHkeyTime", System.currentTimeMillis());
					// The password is set only once the account row exists, because
					// createPassword_force is keyed by that user id.
					if(user_service.createUser_force(context, domain, user_id, rs_)) {
						JsonObject rs_pass = new JsonObject();
						// The plain password is generated here and stored only in the form
						// returned by encryptPassword with the user id; the plain value is
						// returned once, in "createPass", and only if storing succeeded.
						String pass_ = newPassword();
						String password_encrypt = libBasicAction.encryptPassword(user_id, pass_);
						if(user_service.createPassword_force(context, domain, user_id, password_encrypt)) {
							rs_pass.addProperty("pass", pass_);
						}
						// Sent even when the password store failed, in which case "createPass" is
						// an empty object and true is still returned below.
						context.BO.addPackFo("createPass", rs_pass);
						
						//MAKE CHAT PROFILE --------------------- START
						String str_chat_profile = libBasicAction.PersistData_read(context,
								context.infoSystem.getServerConfigPath() + "/chat/profile/" + user_id + ".json");
						// Chat profiles sit under the config path by user id, outside any domain
						// folder, and are written only when none exists yet; the write result is
						// not checked.
						if(str_chat_profile.equals("")) {
							JsonObject profile_chat = new JsonObject();
							profile_chat.addProperty("hidden_mobi", true);
							
							profile_chat.addProperty("avatar", "https://i.imgur.com/488onbL.jpg");
							profile_chat.addProperty("bgrelogin", "https://i.imgur.com/J746g0g.jpg");
							profile_chat.addProperty("name", rs_.get("full_name").getAsString());
							profile_chat.addProperty("status", "Hi");
							profile_chat.add("relationship", new JsonArray());
							
							libBasicAction.PersistData_create(context, context.infoSystem.getServerConfigPath() + "/chat/profile/" + user_id + ".json", profile_chat.toString());
						}
						//MAKE CHAT PROFILE --------------------- END
						
						getListUser();
						// Reached once the account row exists, whatever the outcome of the
						// password and chat profile steps.
						return true;
					}
					
				}
			}
		} else {
			if (!checkHasUser()) {// Checked again, as the front end can send it again
				JsonObject bo_input = context.BO.getBO_input();
				if (context.infoApp.getAppCode().equals("sys") && bo_input.has("user_add")) {
					JsonObject rs_ = new JsonObject();
					JsonObject user_add = bo_input.getAsJsonObject("user_add");
					// In this branch the id is drawn only after the duplicate check has passed.
					String userId = libBasicAction.createID();

					rs_.addProperty("active", true);// Status activation account when registered to the system
					rs_.addProperty("verify", false);// account status approved by the administrator
					rs_.addProperty("blocked", false);
					rs_.addProperty("requestChangePass", true); // Denote password must be changed after logging in for the first time
					rs_.addProperty("user_id", userId);
					if (user_add.has("full_name")) {
						rs_.addProperty("full_name", user_add.get("full_name").getAsString());
					} else {
						rs_.addProperty("full_name", "");
					}
					// The value returned by libPath.inFolder for the raw email is stored as the
					// email and also becomes the file name of both record copies; unlike the
					// database branch, the email is not lowercased.
					rs_.addProperty("email", libPath.inFolder(user_add.get("email").getAsString()));
					rs_.addProperty("AFGHkeyIndexWJ", userId);
					rs_.addProperty("AFGHkeyTime", System.currentTimeMillis());

					// The record is kept in two copies, one under the sys data folder read by
					// getListUser and checkHasUser, and one under the login data folder.
					String url_f = context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps()
							+ context.infoApp.getDomainAlias() + "/sys/data/user/";
					String url_f_login = context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps()
							+ context.infoApp.getDomainAlias() + "/login/data/user/";

					// Both folders are created before writing so that the PersistData_create calls
					// have a parent directory.
					libBasicAction.check_create_Folder(url_f);
					libBasicAction.check_create_Folder(url_f_login);

					// Both copies must be written for the account to count as created; if the
					// first write succeeds and the second fails, the sys copy stays on disk and
					// the method returns false.
					if (libBasicAction.PersistData_create(context, url_f + rs_.get("email").getAsString() + ".txt", rs_.toString())
							&& libBasicAction.PersistData_create(context, url_f_login + rs_.get("email").getAsString() + ".txt",
									rs_.toString())) {
										
						// Password files are keyed by email under the config path, outside any
						// domain folder, so an email already known from another domain already has
						// one.
						String stored_pass = libBasicAction.PersistData_read(context,
								context.infoSystem.getServerConfigPath() + "/email_pass/" + rs_.get("email").getAsString() + ".txt");
						JsonObject rs_pass = new JsonObject();
						// An existing password file is left untouched and the reply carries
						// "nonePass" instead of a new password, so that account keeps its earlier
						// password.
						if (stored_pass.equals("")) {
							// No password stored yet, set a new random one
							String pass_ = newPassword();
							if(libBasicAction.PersistData_create(context,
								context.infoSystem.getServerConfigPath() + "/email_pass/" + rs_.get("email").getAsString() + ".txt",
								libBasicAction.encryptPassword(userId, pass_))) {
									rs_pass.addProperty("pass", pass_);
								}
						} else {
							rs_pass.addProperty("nonePass", "");
						}
						// As in the database branch, this is sent even if the password write
						// failed, leaving "createPass" empty.
						context.BO.addPackFo("createPass", rs_pass);

						//MAKE CHAT PROFILE --------------------- START
						String str_chat_profile = libBasicAction.PersistData_read(context,
								context.infoSystem.getServerConfigPath() + "/chat/profile/" + userId + ".json");
						if(str_chat_profile.equals("")) {
							JsonObject profile_chat = new JsonObject();
							profile_chat.addProperty("hidden_mobi", true);
							
							profile_chat.addProperty("avatar", "https://i.imgur.com/488onbL.jpg");
							profile_chat.addProperty("bgrelogin", "https://i.imgur.com/J746g0g.jpg");
							profile_chat.addProperty("name", rs_.get("full_name").getAsString());
							profile_chat.addProperty("status", "Hi");
							profile_chat.add("relationship", new JsonArray());
							
							libBasicAction.PersistData_create(context, context.infoSystem.getServerConfigPath() + "/chat/profile/" + userId + ".json", profile_chat.toString());
						}
						//MAKE CHAT PROFILE --------------------- END
						
						getListUser();
						// The refreshed list from getListUser has already been added to the reply
						// when true is returned.
						return true;
					}
				}
			}
		}
		// Every path that does not reach a successful create ends here, including a duplicate
		// found by checkHasUser.
		return false;
	}

	/** A new random password for a user that is created. */
	private static String newPassword() {
		// Returns 60 random bits in base 36: 36^12 exceeds 2^60, so the result has at most 12
		// characters, and fewer when the high digits happen to be zero.
		return new BigInteger(60, new SecureRandom()).toString(36);
	}

	/**
	 * Publishes {"status": bool} under "checkuser" and returns the same value. The result is false
	 * whenever the app is not "sys" or the input lacks "user_add" or its "email".
	 */
	@fenvolorFunction
	public boolean checkHasUser() {
		if (MasterProcess.database_system_core_active) {
			JsonObject ob_rs = new JsonObject();
			JsonObject bo_input = context.BO.getBO_input();
			if (context.infoApp.getAppCode().equals("sys") && bo_input.has("user_add")) {
				JsonObject user_add = bo_input.get("user_add").getAsJsonObject();
				if (user_add.has("email")) {
					SysUserService user_service = new SysUserService();
					// The email is passed as sent, without the lowercasing createUser applies, so
					// a mixed-case input may not match a stored lowercased account.
					String email = user_add.get("email").getAsString();
					String domain = context.infoApp.getDomainAlias();
					if(user_service.isHasUser(context, domain, email)) {
						ob_rs.addProperty("status", true);
						context.BO.addPackFo("checkuser", ob_rs);
						return true;
					}
				}
			}
			ob_rs.addProperty("status", false);
			context.BO.addPackFo("checkuser", ob_rs);
			return false;
		} else {
			JsonObject ob_rs = new JsonObject();
			JsonObject bo_input = context.BO.getBO_input();
			if (context.infoApp.getAppCode().equals("sys") && bo_input.has("user_add")) {
				JsonObject user_add = bo_input.get("user_add").getAsJsonObject();
				if (user_add.has("email")) {
					String url_f = context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps()
							+ context.infoApp.getDomainAlias() + "/sys/data/user/";
					// The file branch checks for the record createUser wrote under sys/data/user/,
					// using the same libPath.inFolder name, and treats any non-empty content as an
					// existing user.
					String data_user_ = libBasicAction.PersistData_read(context, url_f + libPath.inFolder(user_add.get("email").getAsString()) + ".txt");
					if (!data_user_.equals("")) {
						ob_rs.addProperty("status", true);
						context.BO.addPackFo("checkuser", ob_rs);
						return true;
					}
				}
			}
			ob_rs.addProperty("status", false);
			context.BO.addPackFo("checkuser", ob_rs);
			return false;
		}
	}

	/**
	 * Revokes the given user's access to the current app; the account itself is kept. Returns true
	 * only if the store reports success.
	 */
	@fenvolorFunction
	public boolean deteleUserApp() {
		JsonObject bo_input = context.BO.getBO_input();
		Boolean func_status = false;

		// Any exception in the block, such as a missing or non-string "user_id", is turned into
		// false rather than propagated.
		try {
			String user_id = bo_input.get("user_id").getAsString();

			// A user cannot remove themselves from the app
			if (user_id.equals(context.infoUser.getUserId())) {
				// Comparing with the logged-in user's id stops a user from removing their own
				// access.
				return false;
			}
			

			String domain = context.infoApp.getDomainAlias();
			String app = context.infoApp.getAppCode();
			
			if (MasterProcess.database_system_core_active) {
				SysUserService user_service = new SysUserService();
				// The database branch leaves the removal entirely to deleteUserInApp.
				func_status = user_service.deleteUserInApp(context, domain, app, user_id);
			} else {
				// Data directory for sub user in App
				String dir_userAppStatus = context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps()
						+ context.infoApp.getDomainAlias() + "/sys/user_app/" + libPath.inFolder(user_id + ".json");
	
				// Status of the user for the current App
				String app_status_content = libBasicAction.PersistData_read(context, dir_userAppStatus);
	
				// The user_app file maps app codes to booleans; the current app is set to false
				// rather than removed, and getListAppOfRole skips entries whose value is false.
				JsonObject app_status = libSupport.JsonParser(app_status_content);
	
				app_status.addProperty(app, false);
	
				// The whole map is written back, so other app flags in it are kept.
				func_status = libBasicAction.PersistData_create(context, dir_userAppStatus, app_status.toString());
			}

		} catch (Exception e) {
			func_status = false;
		}

		return func_status;
	}

	/**
	 * Brings per-app access records for the current app in line with its users and does nothing
	 * when the current app is "sys".
	 */
	@fenvolorFunction
	public void rebuildUserApp() {
		if (MasterProcess.database_system_core_active) {
			if (!context.infoApp.getAppCode().equals("sys")) {
				SysUserService user_service = new SysUserService();
				String domain = context.infoApp.getDomainAlias();
				String app = context.infoApp.getAppCode();
				
				// Each config row of this app whose app status is null is given {"app_status":
				// true}; rows that already carry a status, true or false, are left alone.
				List<Sysuserconfig> all_user_cf = user_service.readConfigInApp(context, domain, app);
				for (Sysuserconfig user_cf : all_user_cf) {
					if (user_cf.getAppStatus() == null) {
						String user_id = user_cf.getId().getUserId();
						JsonObject new_user_config = new JsonObject();
						new_user_config.addProperty("app_status", true);
						user_service.createUserConfig_force(context, domain, app, user_id, new_user_config);
					}
				}
			}
		} else {
			// The file branch rebuilds the current app's entry in every sys user's user_app map
			// from two sources: membership in the app's user folder and the user's manager_app
			// list.
			if (!context.infoApp.getAppCode().equals("sys")) {
				
				JsonParser asP = new JsonParser();
				String str_all_user_of_app = context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps()
						+ context.infoApp.getDomainAlias() + "/" + context.infoApp.getAppCode() + "/" + "data/user/";
				String str_all_user_ROLE_sys = context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps()
						+ context.infoApp.getDomainAlias() + "/sys/user_app/";
				
				// The user_app folder is created first because each user's map is written into it
				// below, even when no map existed before.
				libBasicAction.check_create_Folder(str_all_user_ROLE_sys);
				
				// Get all user sys
				String str_all_user_sys = context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps()
							+ context.infoApp.getDomainAlias() + "/sys/data/user/";
				File directory_all_user_sys = new File(str_all_user_sys);
				if (directory_all_user_sys.exists()) {
					String[] files_user_sys = directory_all_user_sys.list();
					for (int i_fuser_sys = 0; i_fuser_sys < files_user_sys.length; i_fuser_sys++) {
						String content_file_user_sys = libBasicAction.PersistData_read(context,
								str_all_user_sys + files_user_sys[i_fuser_sys]);
		
						if (!content_file_user_sys.equals("")) {
							JsonObject json_user_sys = asP.parse(content_file_user_sys).getAsJsonObject();
		
							// A record lacking user_id or email cannot be matched to either file,
							// so it is skipped.
							if (json_user_sys != null && json_user_sys.has("user_id") && json_user_sys.has("email")) {
								String user_id_ = json_user_sys.get("user_id").getAsString();
								String email_ = json_user_sys.get("email").getAsString();
		
								String manager_app = "";
								if (json_user_sys.has("manager_app")) {
									// Wrapping the list in semicolons lets a plain contains test
									// match whole codes: manager_app "crm;hr" becomes ";crm;hr;",
									// which contains ";hr;" but not ";h;".
									manager_app = ";" + json_user_sys.get("manager_app").getAsString() + ";";
								}
		
								if (!user_id_.equals("") && !email_.equals("")) {
									// Check whether the user exists in this App
									String check_has_user_of_app_this = libBasicAction.PersistData_read(context,
											str_all_user_of_app + email_ + ".txt");
		
									// Get ROLE_sys of user in Sys
									String ROLE_sys_app = libBasicAction.PersistData_read(context,
											str_all_user_ROLE_sys + user_id_ + ".json");
		
									JsonObject role_sys_user_app = new JsonObject();
									if (!ROLE_sys_app.equals("")) {
										role_sys_user_app = asP.parse(ROLE_sys_app).getAsJsonObject();
									}
									// A parsed map is replaced by an empty one when it comes back
									// null, so the property calls below always have an object.
									if (role_sys_user_app == null) {
										role_sys_user_app = new JsonObject();
									}
		
									// Without a user file in this app the key is removed, not set
									// to false; with one it is set to true.
									if (check_has_user_of_app_this.equals("")) {
										role_sys_user_app.remove(context.infoApp.getAppCode());
									} else {
										role_sys_user_app.addProperty(context.infoApp.getAppCode(), true);
									}
		
									// Runs after the membership step so that a manager of the app
									// keeps access even without a user file in it.
									if (manager_app.contains(";" + context.infoApp.getAppCode() + ";")) {
										role_sys_user_app.addProperty(context.infoApp.getAppCode(), true);
									}
		
									// The map is rewritten for every qualifying user, whether or
									// not it changed.
									libBasicAction.PersistData_create(context, str_all_user_ROLE_sys + user_id_ + ".json",
											role_sys_user_app.toString());
								}
							}
		
						}
					}
				}
			}
		}
	}

	/**
	 * Publishes under "list_application" an array of {"list_application": appInfo} objects, one
	 * for each app the current user may use, and returns true whenever it completes.
	 */
	@fenvolorFunction
	public boolean getListAppOfRole() {
		if (MasterProcess.database_system_core_active) {
			JsonArray list_application = new JsonArray();
			
			JsonParser asP = new JsonParser();
			
			SysUserService user_service = new SysUserService();
			String domain = context.infoApp.getDomainAlias();
			
			// The service gives the user's app map in the same code-to-boolean shape as the
			// user_app files read in the file branch.
			JsonObject ob_ = user_service.getUserApp(context, domain, context.infoUser.getUserId());
			
			String folder_app_sys = context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps()
					+ context.infoApp.getDomainAlias() + "/sys/data/list_appliaction/";
			
			if(ob_ != null) {
				// An app is listed only when its flag is true and its info file under
				// sys/data/list_appliaction/ has content; the folder name is used as spelled here
				// everywhere it appears.
				for (String code_app : ob_.keySet()) {
					
					// getAsBoolean assumes every value in the map is a JSON boolean, as written by
					// the methods above.
					boolean app_status = ob_.get(code_app).getAsBoolean();
					
					if(app_status) {
						String content_app = libBasicAction.PersistData_read(context,
								folder_app_sys + code_app + ".txt");
						
						if(!content_app.equals("")) {
							JsonObject data_table = new JsonObject();
	     					data_table.add("list_application", asP.parse(content_app).getAsJsonObject());
	     					list_application.add(data_table);
						}
					}
					
				}
			}
			context.BO.addPackFo("list_application", list_application);
		} else {
			JsonArray list_application = new JsonArray();
			// With no user_app file for the user, the reply is an empty array and true is still
			// returned.
			String content_user_app_sys = libBasicAction.PersistData_read(context,
					context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps()
							+ context.infoApp.getDomainAlias() + "/sys/user_app/" + context.infoUser.getUserId() + ".json");
	
			if (!content_user_app_sys.equals("")) {
				JsonParser asP = new JsonParser();
				JsonObject ob_ = asP.parse(content_user_app_sys).getAsJsonObject();
				String folder_app_sys = context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps()
						+ context.infoApp.getDomainAlias() + "/sys/data/list_appliaction/";
				if(ob_ != null) {
					for (String code_app : ob_.keySet()) {
						
						boolean app_status = ob_.get(code_app).getAsBoolean();
						
						if(app_status) {
							String content_app = libBasicAction.PersistData_read(context,
									folder_app_sys + code_app + ".txt");
							
							if(!content_app.equals("")) {
								JsonObject data_table = new JsonObject();
		     					data_table.add("list_application", asP.parse(content_app).getAsJsonObject());
		     					list_application.add(data_table);
							}
						}
						
					}
				}
			}
			context.BO.addPackFo("list_application", list_application);
		}
		return true;
	}
	
	/**
	 * Replies with a "profile" object that can hold the user's chat profile, the app-specific
	 * profile and the user map of credentials for connected apps; with an empty user id the object
	 * is empty.
	 */
	@fenvolorFunction
	public void getProfileUser() {
		if (MasterProcess.database_system_core_active) {
			JsonObject ob_ = new JsonObject();
			String userId = context.infoUser.getUserId();
			
			SysUserService user_service = new SysUserService();
			String domain = context.infoApp.getDomainAlias();
			String app = context.infoApp.getAppCode();
			
			if (!userId.equals("")) {
				JsonParser asP = new JsonParser();
				
				//GET CHAT PROFILE
				String data_user_chat = libBasicAction.PersistData_read(context,
						context.infoSystem.getServerConfigPath() + "/chat/profile/" + userId + ".json");
				
				// The chat profile is included only when it has a "relationship" field, and that
				// field is removed from the copy sent back.
				if (!data_user_chat.equals("")) {
					JsonObject data_json = asP.parse(data_user_chat).getAsJsonObject();
					if (data_json != null && data_json.has("relationship")) {
						data_json.remove("relationship");
						ob_.add("chat", data_json);
	
					}
				}
				
				// The app-specific profile is added only when the service returns one.
				JsonObject data_json_profile = user_service.getUserConfig(context, domain, app, userId);
				if(data_json_profile != null) {
					ob_.add("profile_app", data_json_profile);
				}
				
				String connectOtherSystemStatusKey = "ConnectOtherSystemStatus";

				JsonObject user_app = user_service.getUserApp(context, domain, userId);
				
				String user_map_content = libBasicAction.PersistData_read(context,
						context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps()
								+ context.infoApp.getDomainAlias() + "/sys/user_map/" + userId + ".txt");
				
				JsonObject user_map;
				if (!user_map_content.equals("")) {
					// The user map is stored encrypted with libRSA, so it is decrypted before
					// parsing; when no file exists the map starts empty.
					String decrypted_user_map_content = libRSA.Decrypt_Data(user_map_content);
					user_map = asP.parse(decrypted_user_map_content).getAsJsonObject();
				} else {
					user_map = new JsonObject();
				}
				
				// A blank entry with username, password and app_name fields, used for apps the
				// user has no credentials for yet.
				JsonObject default_user_map = new JsonObject();
				default_user_map.addProperty("username", "");
				default_user_map.addProperty("password", "");
				default_user_map.addProperty("app_name", "");
				
				// Seeds every enabled app missing from the map with its own deep copy of the blank
				// entry, so the pass below can attach app names to them.
				for(String app_key : user_app.keySet()) {
					if(!user_map.has(app_key) && user_app.get(app_key).getAsBoolean()) {
						user_map.add(app_key, default_user_map.deepCopy());
					}
				}
				
				// For each app in the user's map, keeps a user-map entry only if the app is
				// enabled and its info file sets ConnectOtherSystemStatus to true. For example,
				// with {"crm":true,"hr":false} and crm flagged, only crm stays, carrying its
				// list_appliaction_name as app_name.
				user_app.keySet().forEach(appKey -> { // Loop through the applications and get the system name
					boolean isHasMap = false;
					if(user_app.get(appKey).getAsBoolean()) {
						String app_info_content = libBasicAction.PersistData_read(context,
								context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps()
								+ context.infoApp.getDomainAlias() + "/sys/data/list_appliaction/" + appKey + ".txt");

						if (!app_info_content.equals("")) {
							JsonObject app_info = asP.parse(app_info_content).getAsJsonObject();
							
							if(user_map.has(appKey)) {
								JsonObject new_user_map_app = user_map.get(appKey).getAsJsonObject();
								new_user_map_app.addProperty("app_name", app_info.get("list_appliaction_name").getAsString());
								user_map.add(appKey, new_user_map_app);
							}
							
							// An enabled app with no info file leaves isHasMap false, so its entry
							// is removed.
							isHasMap = app_info.has(connectOtherSystemStatusKey) && app_info.get(connectOtherSystemStatusKey).getAsBoolean();
							
						}
					} else {
						isHasMap = false;
					}
					
					if(isHasMap) {
						if(!user_map.has(appKey)) {
							// This adds the shared blank object itself rather than a copy.
							user_map.add(appKey, default_user_map);
						}
					} else {
						// Entries for disabled or non-connected apps are removed from the reply
						// only; the stored file is not changed.
						if(user_map.has(appKey)) {
							user_map.remove(appKey);
						}
					}
					
				});
				ob_.add("user_map", user_map);
			}
			context.BO.addPackFo("profile", ob_);
		} else {
			JsonObject ob_ = new JsonObject();
			String userId = context.infoUser.getUserId();
			
			if (!userId.equals("")) {
				JsonParser asP = new JsonParser();
				
				//GET CHAT PROFILE
				String data_user_chat = libBasicAction.PersistData_read(context,
						context.infoSystem.getServerConfigPath() + "/chat/profile/" + userId + ".json");
				
				if (!data_user_chat.equals("")) {
					JsonObject data_json = asP.parse(data_user_chat).getAsJsonObject();
					if (data_json != null && data_json.has("relationship")) {
						data_json.remove("relationship");
						ob_.add("chat", data_json);
	
					}
				}
				
				//GET PROFILE 
				String user_profile = libBasicAction.PersistData_read(context,
						context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps() + context.infoApp.getDomainAlias()+ "/"
								+ context.infoApp.getAppCode() + "/user_config/" + context.infoUser.getEmail() + ".txt");
				
				if(!user_profile.equals("")) {
					JsonObject data_json_profile = asP.parse(user_profile).getAsJsonObject();
					if(data_json_profile != null) {
						ob_.add("profile_app", data_json_profile);
					}
				}

				//GET USER_APP
				String user_app_content = libBasicAction.PersistData_read(context,
						context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps()
						+ context.infoApp.getDomainAlias() + "/sys/user_app/" + userId + ".json");
				
				// Without a user_app file for the user, no "user_map" key is added to the reply.
				if (!user_app_content.equals("")) {
					
					String connectOtherSystemStatusKey = "ConnectOtherSystemStatus";

					JsonObject user_app = asP.parse(user_app_content).getAsJsonObject();
					
					String user_map_content = libBasicAction.PersistData_read(context,
							context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps()
									+ context.infoApp.getDomainAlias() + "/sys/user_map/" + userId + ".txt");
					
					JsonObject user_map;
					if (!user_map_content.equals("")) {
						String decrypted_user_map_content = libRSA.Decrypt_Data(user_map_content);
						user_map = asP.parse(decrypted_user_map_content).getAsJsonObject();
					} else {
						user_map = new JsonObject();
					}
					
					// Unlike the database branch, this blank entry has no app_name and there is no
					// seeding pass.
					JsonObject default_user_map = new JsonObject();
					default_user_map.addProperty("username", "");
					default_user_map.addProperty("password", "");

					user_app.keySet().forEach(appKey -> { // Loop through the applications and get the system name
						boolean isHasMap = false;
						if(user_app.get(appKey).getAsBoolean()) {
							String app_info_content = libBasicAction.PersistData_read(context,
									context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps()
									+ context.infoApp.getDomainAlias() + "/sys/data/list_appliaction/" + appKey + ".txt");

							if (!app_info_content.equals("")) {
								JsonObject app_info = asP.parse(app_info_content).getAsJsonObject();
								
								// An app name is attached only to entries the user already had;
								// entries added below for connected apps have no app_name.
								if(user_map.has(appKey)) {
									JsonObject new_user_map_app = user_map.get(appKey).getAsJsonObject();
									new_user_map_app.addProperty("app_name", app_info.get("list_appliaction_name").getAsString());
									user_map.add(appKey, new_user_map_app);
								}
								
								isHasMap = app_info.has(connectOtherSystemStatusKey) && app_info.get(connectOtherSystemStatusKey).getAsBoolean();
								
							}
						} else {
							isHasMap = false;
						}
						
						if(isHasMap) {
							if(!user_map.has(appKey)) {
								// The same blank object is added for each connected app that lacks
								// an entry.
								user_map.add(appKey, default_user_map);
							}
						} else {
							if(user_map.has(appKey)) {
								user_map.remove(appKey);
							}
						}
						
					});
					ob_.add("user_map", user_map);
					
				}
				
			}
			context.BO.addPackFo("profile", ob_);
		}
	}
	
	/**
	 * Saves the parts of the profile present in the input and reports each outcome in an "info"
	 * object: "saveProfile" for the app profile and "saveChat" only when the chat write fails.
	 */
	@fenvolorFunction
	public void saveProfileUser() {
		if (MasterProcess.database_system_core_active) {
			SysUserService user_service = new SysUserService();
			String domain = context.infoApp.getDomainAlias();
			String user_id = context.infoUser.getUserId();
			String app = context.infoApp.getAppCode();
			
			JsonObject ob_error = new JsonObject();
			
			boolean check = true;
			JsonObject bo_input = context.BO.getBO_input();
			
			if (check && bo_input.has("profile_app")) {
				JsonObject new_profile = bo_input.get("profile_app").getAsJsonObject();
				// The input "profile_app" replaces the stored app config for this user as a whole.
				boolean save_profile_status = user_service.createUserConfig_force(context, domain, app, user_id, new_profile);
				if(save_profile_status) {
					ob_error.addProperty("saveProfile", "saveProfileOk");
				} else {
					ob_error.addProperty("saveProfile", "saveProfileEror");
				}
			}
			
			if (check && bo_input.has("chat")) {
				
				JsonParser asP = new JsonParser();
				
				// The chat update merges into the existing profile, else into
				// chat/profile/default.json, else into built-in defaults with an empty
				// relationship list.
				String data_user_chat = libBasicAction.PersistData_read(context,
						context.infoSystem.getServerConfigPath() + "/chat/profile/" + context.infoUser.getUserId() + ".json");
				
				JsonObject chat_new = bo_input.get("chat").getAsJsonObject();

				JsonObject data_json = null;
				if (!data_user_chat.equals("")) {
					data_json = asP.parse(data_user_chat).getAsJsonObject();
				} else {
					String config_default = libBasicAction.PersistData_read(context,
							context.infoSystem.getServerConfigPath() + "/chat/profile/default.json");
					if(!config_default.equals("")) {
						data_json = asP.parse(config_default).getAsJsonObject();
					} else {
						data_json = new JsonObject();
						data_json.addProperty("hidden_mobi", true);
						
						data_json.addProperty("avatar", "https://i.imgur.com/488onbL.jpg");
						data_json.addProperty("bgrelogin", "https://i.imgur.com/J746g0g.jpg");
						data_json.addProperty("name", "Hi");
						data_json.addProperty("status", "Welcome");
						data_json.add("relationship", new JsonArray());
					}
				}

				// Only name, avatar, bgrelogin and status are copied from the input, so other
				// fields such as relationship and hidden_mobi survive the update.
				if (chat_new.has("name")) {
					data_json.add("name", chat_new.get("name"));
				}
				if (chat_new.has("avatar")) {
					data_json.add("avatar", chat_new.get("avatar"));
				}
				if (chat_new.has("bgrelogin")) {
					data_json.add("bgrelogin", chat_new.get("bgrelogin"));
				}
				if (chat_new.has("status")) {
					data_json.add("status", chat_new.get("status"));
				}
				
				if(libBasicAction.PersistData_create(context,
						context.infoSystem.getServerConfigPath() + "/chat/profile/" + context.infoUser.getUserId() + ".json",
						data_json.toString())) {
					// A successful chat write adds nothing to the "info" object.
					check = true;
				} else {
					check = false;
					ob_error.addProperty("saveChat", "saveChatFalse");
				}
				
			}
			
			// Published even when the input held neither "profile_app" nor "chat", as an empty
			// object.
			context.BO.addPackFo("info", ob_error);
		} else {
			JsonObject ob_error = new JsonObject();
			
			boolean check = true;
			JsonObject bo_input = context.BO.getBO_input();
			if (check && bo_input.has("profile_app")) {
				
				// The profile is written to the app's user_config file named by email, the file
				// getProfileUser reads.
				if(libBasicAction.PersistData_create(context,
						context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps()
								+ context.infoApp.getDomainAlias() + "/" + context.infoApp.getAppCode()
								+ "/user_config/" + context.infoUser.getEmail() + ".txt",
						bo_input.get("profile_app").getAsJsonObject().toString())) {
					ob_error.addProperty("saveProfile", "saveProfileOk");
				} else {
					ob_error.addProperty("saveProfile", "saveProfileEror");
				}
				
				
			}
			
			// Same merge order and copied fields as the database branch.
			if (check && bo_input.has("chat")) {
				
				JsonParser asP = new JsonParser();
				
				String data_user_chat = libBasicAction.PersistData_read(context,
						context.infoSystem.getServerConfigPath() + "/chat/profile/" + context.infoUser.getUserId() + ".json");
				
				JsonObject chat_new = bo_input.get("chat").getAsJsonObject();

				JsonObject data_json = null;
				if (!data_user_chat.equals("")) {
					data_json = asP.parse(data_user_chat).getAsJsonObject();
				} else {
					String config_default = libBasicAction.PersistData_read(context,
							context.infoSystem.getServerConfigPath() + "/chat/profile/default.json");
					if(!config_default.equals("")) {
						data_json = asP.parse(config_default).getAsJsonObject();
					} else {
						data_json = new JsonObject();
						data_json.addProperty("hidden_mobi", true);
						
						data_json.addProperty("avatar", "https://i.imgur.com/488onbL.jpg");
						data_json.addProperty("bgrelogin", "https://i.imgur.com/J746g0g.jpg");
						data_json.addProperty("name", "Hi");
						data_json.addProperty("status", "Welcome");
						data_json.add("relationship", new JsonArray());
					}
				}

				if (chat_new.has("name")) {
					data_json.add("name", chat_new.get("name"));
				}
				if (chat_new.has("avatar")) {
					data_json.add("avatar", chat_new.get("avatar"));
				}
				if (chat_new.has("bgrelogin")) {
					data_json.add("bgrelogin", chat_new.get("bgrelogin"));
				}
				if (chat_new.has("status")) {
					data_json.add("status", chat_new.get("status"));
				}
				
				if(libBasicAction.PersistData_create(context,
						context.infoSystem.getServerConfigPath() + "/chat/profile/" + context.infoUser.getUserId() + ".json",
						data_json.toString())) {
					check = true;
				} else {
					check = false;
					ob_error.addProperty("saveChat", "saveChatFalse");
				}
				
			}
			
			context.BO.addPackFo("info", ob_error);
		}
	}
	
	/**
	 * Sets or changes the user's PIN. The input must contain pin_old, pin_new_1 and pin_new_2, and
	 * the two new values must be equal as JSON elements; otherwise "info" is sent empty.
	 */
	public void savePIN() {
		if (MasterProcess.database_system_core_active) {
			SysUserService user_service = new SysUserService();
			String domain = context.infoApp.getDomainAlias();
			String user_id = context.infoUser.getUserId();
			
			JsonObject ob_error = new JsonObject();
			JsonObject bo_input = context.BO.getBO_input();
			if (bo_input.has("pin_old") && bo_input.has("pin_new_1") && bo_input.has("pin_new_2") && bo_input.get("pin_new_1").equals(bo_input.get("pin_new_2"))) {
				String pin_old = bo_input.get("pin_old").getAsString();
				String pin_new_1 = bo_input.get("pin_new_1").getAsString();
				String pin_new_2 = bo_input.get("pin_new_2").getAsString();
				
				String stored_pin = user_service.getUserPIN(context, domain, user_id);

				// When no PIN is stored yet, the new one is saved without checking pin_old.
				if (stored_pin.equals("")) {
					// No PIN set yet, store the new one
					if (user_service.createPin_force(context, domain, user_id, pin_new_1)) {
						ob_error.addProperty("savePin", "savePinOk");
					} else {
						ob_error.addProperty("savePin", "savePinFalse");
					}
				} else {
					// With a PIN already stored, empty new values produce no "savePin" key at all.
					if (!pin_new_1.equals("") && !pin_new_2.equals("")) {
						// A change needs pin_old to equal the stored PIN: with "1234" stored,
						// pin_old "1234" and new "5678" gives savePinOk, while pin_old "0000"
						// gives incorrectPIN.
						if (stored_pin.equals(pin_old)) {
							
							if (user_service.createPin_force(context, domain, user_id, pin_new_1)) {
								ob_error.addProperty("savePin", "savePinOk");
							} else {
								ob_error.addProperty("savePin", "savePinFalse");
							}
							
						} else {
							ob_error.addProperty("savePin", "incorrectPIN");
						}
					}
				}
			}
			context.BO.addPackFo("info", ob_error);
		} else {
			JsonObject ob_error = new JsonObject();
			JsonObject bo_input = context.BO.getBO_input();
			if (bo_input.has("pin_old") && bo_input.has("pin_new_1") && bo_input.has("pin_new_2") && bo_input.get("pin_new_1").equals(bo_input.get("pin_new_2"))) {
				String pin_old = bo_input.get("pin_old").getAsString();
				String pin_new_1 = bo_input.get("pin_new_1").getAsString();
				String pin_new_2 = bo_input.get("pin_new_2").getAsString();

				// In the file branch, PIN files live under email_pin in the config path but are
				// named by user id.
				String stored_pin = libBasicAction.PersistData_read(context,
						context.infoSystem.getServerConfigPath() + "/email_pin/" + context.infoUser.getUserId()
								+ ".txt");

				if (stored_pin.equals("")) {
					// No PIN set yet, store the new one
					if (libBasicAction.PersistData_create(context,
							context.infoSystem.getServerConfigPath() + "/email_pin/" + context.infoUser.getUserId()
									+ ".txt",
							pin_new_1)) {
						ob_error.addProperty("savePin", "savePinOk");
					} else {
						ob_error.addProperty("savePin", "savePinFalse");
					}
				} else {
					if (!pin_new_1.equals("") && !pin_new_2.equals("")) {
						if (stored_pin.equals(pin_old)) {

							if (libBasicAction.PersistData_create(context,
									context.infoSystem.getServerConfigPath() + "/email_pin/"
											+ context.infoUser.getUserId() + ".txt",
									pin_new_1)) {
								ob_error.addProperty("savePin", "savePinOk");
							} else {
								ob_error.addProperty("savePin", "savePinFalse");
							}

						} else {
							ob_error.addProperty("savePin", "incorrectPIN");
						}
					}
				}
			}
			context.BO.addPackFo("info", ob_error);
		}
	}
	
	/**
	 * Merges the input's top-level keys into the current user's encrypted user map and writes it
	 * back, reporting "saveUserMapOk" or "saveUserMapFalse" under "info".
	 */
	public void saveUserMap() {
		JsonObject ob_error = new JsonObject();
		
		JsonParser parser = new JsonParser();
		
		String user_map_folder = context.infoSystem.getServerConfigPath() + context.infoSystem.getServerApps()
			+ context.infoApp.getDomainAlias() + "/sys/user_map/";
		
		String user_map_file_path = user_map_folder + context.infoUser.getUserId() + ".txt";
		
		JsonObject user_map = new JsonObject();
		
		// The stored content is decrypted with libRSA; when that yields an empty string, the map
		// starts empty.
		String decrypted_user_map_content = libRSA.Decrypt_Data(libBasicAction.PersistData_read(context, user_map_file_path));
		
		if (!decrypted_user_map_content.equals("")) {
			user_map = parser.parse(decrypted_user_map_content).getAsJsonObject();
		} 
		
		JsonObject bo_input = context.BO.getBO_input();
		
		// Each app key replaces its whole stored entry: input {"crm":{"username":"a"}} drops any
		// stored crm password, while other apps' entries are kept.
		for(String appKey : bo_input.keySet()) {
			user_map.add(appKey, bo_input.get(appKey));
		}

		// The map is re-encrypted as a whole before writing, matching what getProfileUser
		// decrypts.
		String encrypted_user_map_content = libRSA.Encrypt_Data(user_map.toString());
		
		// The user_map folder is created first because the first save for a domain finds no
		// folder.
		libBasicAction.check_create_Folder(user_map_folder);
		
		if(libBasicAction.PersistData_create(context,
				user_map_file_path,
				encrypted_user_map_content)) {
			ob_error.addProperty("saveUserMap", "saveUserMapOk");
		} else {
			ob_error.addProperty("saveUserMap", "saveUserMapFalse");
		}
		
		context.BO.addPackFo("info", ob_error);
	}
	
	/**
	 * Changes the current user's password after checking the old one. Returns true only when the
	 * new value was stored, and reports the result under "data".
	 */
	public boolean changePassword() {
		
		if (MasterProcess.database_system_core_active) {
			SysUserService user_service = new SysUserService();
			String domain = context.infoApp.getDomainAlias();
			String user_id  = context.infoUser.getUserId();
			
			// The stored value is compared with encryptPassword of the input, so both sides use
			// the same per-user-id encoding as createUser.
			String old_pass = user_service.getUserPwd(context, domain, user_id);

			// Both "current_pass" and "new_pass" must be present in the input.
			String old_pass_input = context.BO.getBO_input().get("current_pass").getAsString();
			String new_pass_input = context.BO.getBO_input().get("new_pass").getAsString();

			String encryptMd5OldPassword = libBasicAction.encryptPassword(context.infoUser.getUserId(), old_pass_input);
			String encryptMd5NewPassword = libBasicAction.encryptPassword(context.infoUser.getUserId(), new_pass_input);

			boolean isChangePasswordSuccessful = false;
			JsonObject fo_info = new JsonObject();

			// A wrong current password reports "type" false; both save outcomes report "type"
			// true, so "info" tells success from a failed store.
			if (!old_pass.equals(encryptMd5OldPassword)) {
				fo_info.addProperty("info", "changePassInvalidOldPass");
				fo_info.addProperty("type", false);
			} else {
				if (user_service.createPassword_force(context, domain, user_id, encryptMd5NewPassword)) {
					isChangePasswordSuccessful = true;
					fo_info.addProperty("info", "changePassOk");
					fo_info.addProperty("type", true);
				} else {
					fo_info.addProperty("info", "changePassFalse");
					fo_info.addProperty("type", true);
				}
			}

			context.BO.addPackFo("data", fo_info);
			return isChangePasswordSuccessful;
		} else {
			// The file branch uses the email-keyed password file createUser writes, while encoding
			// with the user id as in the database branch.
			String emailPassPath = context.infoSystem.getServerConfigPath() + "/email_pass/"
				+ context.infoUser.getEmail() + ".txt";
	
			String old_pass = libBasicAction.PersistData_read(context, emailPassPath);
	
			String old_pass_input = context.BO.getBO_input().get("current_pass").getAsString();
			String new_pass_input = context.BO.getBO_input().get("new_pass").getAsString();
	
			String encryptMd5OldPassword = libBasicAction.encryptPassword(context.infoUser.getUserId(), old_pass_input);
			String encryptMd5NewPassword = libBasicAction.encryptPassword(context.infoUser.getUserId(), new_pass_input);
	
			boolean isChangePasswordSuccessful = false;
			JsonObject fo_info = new JsonObject();
	
			if (!old_pass.equals(encryptMd5OldPassword)) {
				fo_info.addProperty("info", "changePassInvalidOldPass");
				fo_info.addProperty("type", false);
			} else {
				// The new encoded password overwrites the file only after the old one has matched.
				if (libBasicAction.PersistData_create(context, emailPassPath, encryptMd5NewPassword)) {
					isChangePasswordSuccessful = true;
					fo_info.addProperty("info", "changePassOk");
					fo_info.addProperty("type", true);
				} else {
					fo_info.addProperty("info", "changePassFalse");
					fo_info.addProperty("type", true);
				}
			}
	
			context.BO.addPackFo("data", fo_info);
			return isChangePasswordSuccessful;
		}
		
	}
}
