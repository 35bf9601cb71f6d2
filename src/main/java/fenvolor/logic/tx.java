/*
 * Handles client requests for login and session tokens, roles, forms, language data, server
 * parameters, transaction definitions and page fetching. Methods read the request from
 * context.BO.getBO_input() and build paths from the server config path, apps folder, domain alias
 * and app code. They return results by adding named packs with context.BO.addPackFo, not through
 * their boolean return value. Many methods branch on MasterProcess.database_system_core_active:
 * one branch goes through SysUserService or SysConfigurationService, the other reads folders with
 * java.io.File. Session state lives in static maps on MasterProcess that several methods read and
 * change. Role edits call createRoleCache, which rebuilds per-user cache files from the role_user
 * and role_task folders.
 */
package fenvolor.logic;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jits.fenvolor.sys.Sysconfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.transaction.Transactional;

import fenvolor.core.fenvolorClass;
import fenvolor.core.fenvolorContext;
import fenvolor.core.fenvolorFunction;
import fenvolor.entity.infoUserLogin;
import fenvolor.entity.tokenStatus;
import fenvolor.objectContext.fenvolorObjectContext;

import master.core.MasterProcess;
import master.database.SysConfigurationService;
import master.database.SysUserService;
import master.entity.infoLoginJWebui;
import master.lib.libBasicAction;
import master.lib.libDynamicJS;
import master.lib.libSupport;
import master.lib.libSupportDeployment;

import org.apache.commons.io.FilenameUtils;

/**
 * Besides the injected context, the class keeps no state. Anything that must outlive one call is
 * stored in files, in the configuration service, or in the static maps of MasterProcess.
 */
@fenvolorClass
public class tx {
	/**
	 * Every method works through this object: request input and reply packs through BO, paths
	 * through infoSystem and infoApp, and the current login through infoUser. No code in this
	 * class assigns it, so it must be set before any method runs.
	 */
	@fenvolorContext
	public fenvolorObjectContext context;

	/**
	 * The reply is a "login-status" pack. On success it holds status_login login#127; otherwise it
	 * holds an error_login code. A session_id resumes an existing web session, while e and p check
	 * an email and password. With a null input no pack is added. Every path of this method returns
	 * true, so callers read the outcome from the pack.
	 */
	@fenvolorFunction
	@Transactional
	public boolean login(){
		// In this branch a present session_id wins over e and p. The file branch below checks
		// session_id first as well.
		if (MasterProcess.database_system_core_active) {
			JsonObject bo_input = this.context.BO.getBO_input();
			if (bo_input != null){
				JsonObject status_login = new JsonObject();
				// Only the credential path sits inside the try. An exception from getInfoSession
				// or loadUserConfigDefault in the session path leaves the method uncaught.
				if (!bo_input.has("session_id")) {
					try {
						// A missing e or p makes Gson's get return null, and the
						// NullPointerException from getAsString lands in the catch below as
						// login#101. The email is trimmed; the password is used exactly as sent.
						String input_email = bo_input.get("e").getAsString().trim();
						String input_pwd = bo_input.get("p").getAsString();
						
						// Validate credentials
						if (input_email.isEmpty() || input_pwd.isEmpty()) {
							status_login.addProperty("error_login", "login#101"); // Invalid credentials
							this.context.BO.addPackFo("login-status", status_login);
							return true;
						}

						SysUserService user_service = new SysUserService();
						String domain = this.context.infoApp.getDomainAlias();
						// The user id is looked up by email within the current domain alias, and
						// the stored password value is then fetched by that id. Any exception from
						// either lookup is turned into login#101 by the catch.
						String user_id = user_service.getUserIdWithEmail(this.context, domain, input_email);
						String user_pwd = user_service.getUserPwd(this.context, domain, user_id);

						// The typed password goes through encryptPassword together with the user
						// id. The result is compared as a plain string with the stored value, so
						// the stored value must come from the same call with the same user id.
						String input_pwd_md5 = libBasicAction.encryptPassword(user_id, input_pwd);
						// Compare hashed passwords
						if (user_pwd.equals(input_pwd_md5)) {
							// Password matches, load the user session
							loadUserConfig(input_email, "");
							// loadUserConfigDefault runs after the user-specific packs so the
							// client receives both. A parse error there skips the success flag
							// below and reaches the catch as login#101.
							loadUserConfigDefault();
							
							status_login.addProperty("status_login", "login#127"); // Success
						} else {
							
							status_login.addProperty("error_login", "login#101"); // Invalid credentials
						}
					} catch (Exception e) {
						// A lookup failure, a missing field and a parse failure all give the same
						// code as a wrong password, so the client cannot tell them apart.
						status_login.addProperty("error_login", "login#101"); // Invalid credentials
					}
				} else {
					String session_id = bo_input.get("session_id").getAsString();
					// getInfoSession must return an object for every id. An empty email in it
					// means no live session and gives login#102. A null result would throw, since
					// this path has no try.
					infoLoginJWebui ob_info_login = libBasicAction.getInfoSession(session_id);
					if (!ob_info_login.email.equals("")) {
						String email = ob_info_login.email;
						status_login.addProperty("status_login", "login#127");

						// A token put into the tokenLock state by lockToken still resumes the
						// session, but the reply also carries relogin=true. loginPin or
						// reLoginOfToken must then set the token back to tokenActive.
						if(ob_info_login.status.equals(tokenStatus.tokenLock.t)){
							status_login.addProperty("relogin", "true");
						}
						// Passing the existing session_id makes loadUserConfig send that same id
						// back in the loadUserID pack instead of creating a new login.
						loadUserConfig(email, session_id);
						loadUserConfigDefault();
					} else {
						status_login.addProperty("error_login", "login#102");
					}
				}

				// The pack is added once for every non-null input, whatever branch set its
				// contents. The early return above is the only other place it is added.
				this.context.BO.addPackFo("login-status", status_login);
			}

			return true; 
		} else {
			// This branch reads credentials from files under the server config path and never
			// calls SysUserService.
			JsonObject bo_input = this.context.BO.getBO_input();
			if (bo_input != null){
				JsonObject status_login = new JsonObject();

				// As in the database branch, a session_id takes priority over e and p, and the
				// same login#102 code marks a session with no email.
				if (bo_input.has("session_id")) {
					String session_id = bo_input.get("session_id").getAsString();
					
					infoLoginJWebui ob_info_login = libBasicAction.getInfoSession(session_id);
					if( ! ob_info_login.email.equals("")) {
						String email = ob_info_login.email;
						status_login.addProperty("status_login", "login#127");

						if(ob_info_login.status.equals(tokenStatus.tokenLock.t)){
							status_login.addProperty("relogin", "true");
						}
						loadUserConfig(email, session_id);
						loadUserConfigDefault();
					} else {
						status_login.addProperty("error_login", "login#102");
					}
				} else if(bo_input.has("e") && bo_input.has("p")){
					// Both values are trimmed only for this blank check; blank or missing
					// credentials give login#404 here, not login#101.
					if(!bo_input.get("e").getAsString().trim().equals("") && ! bo_input.get("p").getAsString().trim().equals("")){
						// The stored password value is read from email_pass/<email>.txt. The e
						// value is passed through libPath.inFolder before it becomes part of the
						// path.
						String pass_  = libBasicAction.PersistData_read(this.context, this.context.infoSystem.getServerConfigPath() + "/email_pass/" + libPath.inFolder(bo_input.get("e").getAsString()) + ".txt");

						String email = bo_input.get("e").getAsString();
						// The user record sits in the sys app of the domain, at
						// sys/data/user/<email>.txt. Its user_id is needed because encryptPassword
						// takes the id as well as the password.
						String userInfoPath = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/sys/data/user/" +email+ ".txt";
						String userInfoContent = libBasicAction.PersistData_read(this.context, userInfoPath);
						if(!userInfoContent.equals("")){
							JsonParser parser = new JsonParser();

							// This branch has no try, so a user file that is not a JSON object
							// ends the call with an exception instead of an error pack.
							JsonObject userInfo = parser.parse(userInfoContent).getAsJsonObject();
							String userIdKey = "user_id";
							if (userInfo.has(userIdKey)) {
								String userId = userInfo.get(userIdKey).getAsString();

								// An email with no email_pass file gives a stored value that does
								// not equal the hashed input, and the login fails with login#101.
								if(pass_.equals(libBasicAction.encryptPassword(userId, bo_input.get("p").getAsString()))){
									loadUserConfig(bo_input.get("e").getAsString().trim(),"");
									loadUserConfigDefault();
									status_login.addProperty("status_login", "login#127");
								}else{
									status_login.addProperty("error_login", "login#101");
								}
							} else {
								status_login.addProperty("error_login", "login#101");
							}

							
						}else{
							status_login.addProperty("error_login", "login#101");
						}

					}else{
						// login#404 covers both a blank e or p here and a request with neither
						// session_id nor both credentials below.
						status_login.addProperty("error_login", "login#404");
					}
				} else {
					status_login.addProperty("error_login", "login#404");
				}

				this.context.BO.addPackFo("login-status", status_login);
			}

			return true; 
		}
	}

	/**
	 * Unlocks the current token with a PIN. A matching pin sets the token of the context's login
	 * back to tokenActive and reports login#127; a wrong one gives login#103 and a blank one
	 * login#405. Without a pin field the "login-status" pack is still added, but empty. This
	 * method always returns true.
	 */
	@fenvolorFunction
	public boolean loginPin(){
		if(MasterProcess.database_system_core_active){
			SysUserService user_service	 = new SysUserService();
			String domain = this.context.infoApp.getDomainAlias();
			// The user id comes from the login already attached to the context, not from the
			// input, so this only works for a request made under an existing session.
			String user_id = this.context.infoUser.getUserId();

			JsonObject bo_input = this.context.BO.getBO_input();
			if (bo_input != null){
				JsonObject status_login = new JsonObject();
				if( bo_input.has("pin")){
					if(!bo_input.get("pin").getAsString().trim().equals("")){
						
						String user_pin = user_service.getUserPIN(this.context, domain, user_id);
		
						
						// The stored PIN and the input are compared as plain strings. The blank
						// check above trims, but this comparison does not, so " 1234" does not
						// match "1234".
						if(user_pin.equals(bo_input.get("pin").getAsString())){
							status_login.addProperty("status_login", "login#127");
							// Reactivates the exact token of this login (its user id, app and
							// token), reversing what lockToken did.
							libBasicAction.setStatusToken(this.context.infoUser.getUserId(), this.context.infoUser.getUserLogin().app, this.context.infoUser.getUserLogin().token, tokenStatus.tokenActive.t);
						}else{
							status_login.addProperty("error_login", "login#103");
						}
					}else{
						status_login.addProperty("error_login", "login#405");
					}
				}
				this.context.BO.addPackFo("login-status", status_login);

			}

			return true; 
		}
		else {

			JsonObject bo_input = this.context.BO.getBO_input();
			if (bo_input != null){
				JsonObject status_login = new JsonObject();
				if( bo_input.has("pin")){
					if(!bo_input.get("pin").getAsString().trim().equals("")){
						// The file branch reads the PIN from email_pin/<userId>.txt. Despite the
						// folder name, the file is keyed by user id here, as it is in
						// loadUserConfig.
						String user_pin = libBasicAction.PersistData_read(this.context, this.context.infoSystem.getServerConfigPath() + "/email_pin/" + this.context.infoUser.getUserId() + ".txt");
						
						if(user_pin.equals(bo_input.get("pin").getAsString())){
							status_login.addProperty("status_login", "login#127");
							libBasicAction.setStatusToken(this.context.infoUser.getUserId(), this.context.infoUser.getUserLogin().app, this.context.infoUser.getUserLogin().token, tokenStatus.tokenActive.t);
						}else{
							status_login.addProperty("error_login", "login#103");
						}
					}else{
						status_login.addProperty("error_login", "login#405");
					}
				}
				this.context.BO.addPackFo("login-status", status_login);

			}

			return true; 
		}
	}

	/**
	 * Marks the current login token as tokenLock. Later session_id logins then report
	 * relogin=true, and loginPin or reLoginOfToken must unlock it.
	 */
	@fenvolorFunction
	public void lockToken(){
		libBasicAction.setStatusToken(this.context.infoUser.getUserId(), this.context.infoUser.getUserLogin().app, this.context.infoUser.getUserLogin().token, tokenStatus.tokenLock.t);
	}

	/**
	 * Reactivates a locked token with either a PIN or a password. The PIN is tried first, and the
	 * password is checked only when no PIN succeeded. Both checks write into the same object. For
	 * example, a wrong pin plus a correct p yields error_login login#103 and status_login
	 * login#127 together, and the token becomes active. The method always returns true.
	 */
	@fenvolorFunction
	public boolean reLoginOfToken(){
		if(MasterProcess.database_system_core_active){
			JsonObject status_login = new JsonObject();
			SysUserService user_service	 = new SysUserService();
			String domain = this.context.infoApp.getDomainAlias();
			
			String user_id = this.context.infoUser.getUserId();
			boolean typeLoginIsPin = false;
			JsonObject bo_input = this.context.BO.getBO_input();
			if(bo_input != null && bo_input.has("pin")){
				if(!bo_input.get("pin").getAsString().trim().equals("")){
					
					String user_pin = user_service.getUserPIN(this.context, domain, user_id);
					if(user_pin.equals(bo_input.get("pin").getAsString())){
						status_login.addProperty("status_login", "login#127");
						libBasicAction.setStatusToken(this.context.infoUser.getUserId(), this.context.infoUser.getUserLogin().app, this.context.infoUser.getUserLogin().token, tokenStatus.tokenActive.t);
						
						// This flag is what stops the password check from also running after a
						// successful PIN.
						typeLoginIsPin = true;
					}else{
						status_login.addProperty("error_login", "login#103");
					}
				}else{
					status_login.addProperty("error_login", "login#405");
				}
			}

			if(bo_input != null && bo_input.has("p") && !typeLoginIsPin){
				if(!bo_input.get("p").getAsString().trim().equals("")){
					
					// In this branch the stored password is looked up by the session's user id,
					// while login looks it up through the email.
					String pass_ = user_service.getUserPwd(this.context, domain, user_id);

					String pass_input = bo_input.get("p").getAsString();
					String encryptedMd5PassInput = libBasicAction.encryptPassword(this.context.infoUser.getUserId(), pass_input);

					if(pass_.equals(encryptedMd5PassInput)){
						status_login.addProperty("status_login", "login#127");
						libBasicAction.setStatusToken(this.context.infoUser.getUserId(), this.context.infoUser.getUserLogin().app, this.context.infoUser.getUserLogin().token, tokenStatus.tokenActive.t);
					}else{
						status_login.addProperty("error_login", "login#101");
					}
				}else{
					status_login.addProperty("error_login", "login#405");
				}
			}
			this.context.BO.addPackFo("login-status", status_login);
			return true;
		}else{
			JsonObject status_login = new JsonObject();
			boolean typeLoginIsPin = false;
			JsonObject bo_input = this.context.BO.getBO_input();
			if(bo_input != null && bo_input.has("pin")){
				if(!bo_input.get("pin").getAsString().trim().equals("")){
					String user_pin = libBasicAction.PersistData_read(this.context, this.context.infoSystem.getServerConfigPath() + "/email_pin/" + this.context.infoUser.getUserId() + ".txt");
					if(user_pin.equals(bo_input.get("pin").getAsString())){
						status_login.addProperty("status_login", "login#127");
						libBasicAction.setStatusToken(this.context.infoUser.getUserId(), this.context.infoUser.getUserLogin().app, this.context.infoUser.getUserLogin().token, tokenStatus.tokenActive.t);
						
						typeLoginIsPin = true;
					}else{
						status_login.addProperty("error_login", "login#103");
					}
				}else{
					status_login.addProperty("error_login", "login#405");
				}
			}

			if(bo_input != null && bo_input.has("p") && !typeLoginIsPin){
				if(!bo_input.get("p").getAsString().trim().equals("")){
					// The file branch reads email_pass/<email>.txt using the email of the current
					// login, then hashes the input with the user id, just as login does.
					String pass_ = libBasicAction.PersistData_read(this.context, this.context.infoSystem.getServerConfigPath() + "/email_pass/" + this.context.infoUser.getEmail() + ".txt");
					String pass_input = bo_input.get("p").getAsString();
					String encryptedMd5PassInput = libBasicAction.encryptPassword(this.context.infoUser.getUserId(), pass_input);
					if(pass_.equals(encryptedMd5PassInput)){
						status_login.addProperty("status_login", "login#127");
						libBasicAction.setStatusToken(this.context.infoUser.getUserId(), this.context.infoUser.getUserLogin().app, this.context.infoUser.getUserLogin().token, tokenStatus.tokenActive.t);
					}else{
						status_login.addProperty("error_login", "login#101");
					}
				}else{
					status_login.addProperty("error_login", "login#405");
				}
			}
			this.context.BO.addPackFo("login-status", status_login);
			return true;
		}
	}

	/**
	 * Forwards a client log line to libSupport.logSystemWithContext with its key prefixed by
	 * "client:". A request missing key or content is silently ignored, and true is returned either
	 * way.
	 */
	@fenvolorFunction
	public boolean saveLogClient(){
		JsonObject bo_input = this.context.BO.getBO_input();
		if(bo_input != null && bo_input.has("key") && bo_input.has("content")){
			libSupport.logSystemWithContext(this.context, "client:" + bo_input.get("key").getAsString(), bo_input.get("content").getAsString());
		}
		return true;
	}
	
	/**
	 * Moves the current login to the app named by app_name through libBasicAction.changeAppOfLogin
	 * and replies in a "loginApp" pack. Unlike most methods here, the return value reflects the
	 * outcome: true on success and false with login#404 otherwise.
	 */
	@fenvolorFunction
	public boolean loginDefault(String app_name){
		
		if(MasterProcess.database_system_core_active){
			Boolean func_status = false;
			
			String user_id = this.context.infoUser.getUserId();
			JsonObject status_login = new JsonObject();
			
			// The database branch only checks that the session has a user id and passes that same
			// id on. The file branch instead requires a user record in the target app.
			if(user_id.isEmpty()){
				status_login.addProperty("error_login", "login#404");
				this.context.BO.addPackFo("loginApp", status_login);
				
			}else{
				
				status_login.addProperty("status_login", "login#127");
				libBasicAction.changeAppOfLogin(this.context, app_name, user_id);
				
				this.context.BO.addPackFo("loginApp", status_login);
				func_status = true;
			}
			return func_status;
		}
		else {
			// The path is <apps>/<domain>/<app_name>/data/user/<email>.txt. The user_id read from
			// it, not the session's id, is what changeAppOfLogin receives.
			String content_user_file = libBasicAction.PersistData_read(this.context, this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + libPath.inFolder(app_name) + "/data/user/" + this.context.infoUser.getEmail() + ".txt");
			JsonObject status_login = new JsonObject();
			if(!content_user_file.equals("")){
				JsonParser asP = new JsonParser();
				JsonObject json_user_file = asP.parse(content_user_file).getAsJsonObject();
				if(json_user_file.has("user_id")){
					
					status_login.addProperty("status_login", "login#127");
					libBasicAction.changeAppOfLogin(this.context, app_name, json_user_file.get("user_id").getAsString());
					this.context.BO.addPackFo("loginApp", status_login);
					return true;
				}
			}
			// This is reached both when the target app has no user file and when that file lacks
			// user_id.
			status_login.addProperty("error_login", "login#404");
			this.context.BO.addPackFo("loginApp", status_login);
			return false;
		}
	}

	@fenvolorFunction
	public boolean loadListApp_ProjectLogin(){
		String url_f = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/sys/data/list_appliaction/";
		JsonParser asP = new JsonParser();
		JsonArray data_rp_muti = new JsonArray();
		if(MasterProcess.database_system_core_active){
			if(libBasicAction.dbj_isHasFolder(this.context, url_f)){
				data_rp_muti = SysConfigurationService.getDatasWithFolder(this.context, url_f, "list_application");
				this.context.BO.addPackFo("list_application", data_rp_muti);
				return true;
			}
		}else{
			File directory = new File(url_f);
			if(directory.exists()) {
				// File.list gives no guaranteed order, so the array order can differ between
				// servers.
				String[] files = directory.list();
				
				for(int i_f = 0 ; i_f < files.length ; i_f++){
					File file = new File(url_f + files[i_f]);
					
					try {
						if(file.exists()){
							// An unreadable file is skipped through the caught IOException. A file
							// with invalid JSON or a non-object value throws a Gson exception that
							// the catch does not cover.
							String str_data_json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
							if(!str_data_json.equals("")){
								JsonObject data_json = asP.parse(str_data_json).getAsJsonObject();
								if (data_json != null){ 
									JsonObject data_table = new JsonObject();
									data_table.add("list_application", data_json);
									data_rp_muti.add(data_table);
								}
							}
						}
					} catch (IOException e) {
						
					}
				}
				this.context.BO.addPackFo("list_application", data_rp_muti);
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks up the current app's own definition file in sys/data/list_appliaction/ (named after
	 * the app code) and sends its configTemplate member as "loadScreen". It returns true even when
	 * the file or the member is missing.
	 */
	@fenvolorFunction
	public boolean loadScreen(String screen_id){
		String url_f_json = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/sys/data/list_appliaction/" + this.context.infoApp.getAppCode() +".txt";
		
		String val_screen_json = libBasicAction.PersistData_read(this.context, url_f_json);
		JsonParser asP = new JsonParser();
		if(!val_screen_json.equals("")){
			JsonObject ob_screen = asP.parse(val_screen_json).getAsJsonObject();
			if(ob_screen.has("configTemplate")){	
				this.context.BO.addPackFo("loadScreen", ob_screen.get("configTemplate"));
			}
		}
		
		
		return true;
	}

	/**
	 * Builds the packs a client needs right after login for the user with this email, then records
	 * or reuses the web token. In order it sends pin (only when a PIN exists),
	 * loadUserChatProfile, loadUserConfig, loadUserRole, loadRoleCache, dyJs and loadUserID. An
	 * unknown email sends none of them. Any exception is passed to libSupport.showErrorForDev, and
	 * packs added before the failure stay in the reply.
	 */
	private void loadUserConfig(String email_login, String token_webui_old){
		try{
			JsonParser asP = new JsonParser();

			if(MasterProcess.database_system_core_active){
				SysUserService user_service	 = new SysUserService();
				String domain = this.context.infoApp.getDomainAlias();
				String app = this.context.infoApp.getAppCode();

				// An empty id means the email is unknown in this domain, and the method then adds
				// no packs at all.
				String user_id_find = user_service.getUserIdWithEmail(this.context, domain, email_login);
				if(!user_id_find.equals("")){

					String user_pin = user_service.getUserPIN(this.context, domain, user_id_find);
					// Only the existence of a PIN reaches the client, as hasPin "true"; the PIN
					// value itself is never put in a pack.
					if(!user_pin.isEmpty()){
						JsonObject ob_has_pin = new JsonObject();
						ob_has_pin.addProperty("hasPin", "true");
						this.context.BO.addPackFo("pin", ob_has_pin);
					}
					

					String str_chat_profile = libBasicAction.PersistData_read(this.context, this.context.infoSystem.getServerConfigPath() + "/chat/profile/" + user_id_find +".json");
					if(!str_chat_profile.equals("")){
						JsonObject ob_chat_profile = asP.parse(str_chat_profile).getAsJsonObject();
						// The relationship member is dropped only from the parsed copy that goes
						// to the client; the profile file is not rewritten.
						if(ob_chat_profile.has("relationship")){
							ob_chat_profile.remove("relationship");
						}
						
						this.context.BO.addPackFo("loadUserChatProfile", ob_chat_profile);
					}
					JsonElement user_config = user_service.getUserConfig(this.context, domain, app, user_id_find);
					
					this.context.BO.addPackFo("loadUserConfig", user_config);
					
					// The role file holds a JSON array of role codes. A missing file yields an
					// empty array, and that array is also what addInfoLogin receives below.
					String str_role_user= libBasicAction.PersistData_read(this.context, this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() + "/role_user/" + user_id_find +".txt");
					JsonArray arr_role_user = new JsonArray();
					if(!str_role_user.equals(""))
						arr_role_user = asP.parse(str_role_user).getAsJsonArray();
					this.context.BO.addPackFo("loadUserRole", arr_role_user);

					String str_role_cache = "";
					// For the app code "login" the role cache is not read, so the client always
					// gets an empty loadRoleCache object there. The file branch below has no such
					// exception.
					if(!this.context.infoApp.getAppCode().equals("login")){
						str_role_cache = libBasicAction.PersistData_read(this.context, this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() + "/role_cache/" + user_id_find + ".json");
					}
					
					if(!str_role_cache.equals("")){
						this.context.BO.addPackFo("loadRoleCache", asP.parse(str_role_cache).getAsJsonObject());
					}else{
						this.context.BO.addPackFo("loadRoleCache", new JsonObject());
					}

					// This runs before addInfoLogin, so libDynamicJS.getMap gets the login the
					// context held for this request, with the key "login_success".
					this.context.BO.addPackFo("dyJs", libDynamicJS.getMap(this.context, this.context.infoSystem.getServerConfigPath(), this.context.infoApp.getDomainAlias(), this.context.infoApp.getAppCode(), this.context.infoUser.getUserLogin(), "login_success", ""));
					JsonObject ob_info = this.context.infoPackRequest.getInfoRequest();
					
					// With no old token, a new login is recorded only if the request info carries
					// "app". Without it no loadUserID pack is sent and no token is created,
					// although all the packs above were already added.
					if(token_webui_old.equals("")){
						if(ob_info.has("app")){
							String app_rq = ob_info.get("app").getAsString();
					
							// The new login records the user id, requesting app, email, role array
							// and request info, and the token it returns becomes the id sent to
							// the client.
							infoUserLogin infoUser = libBasicAction.addInfoLogin(this.context, user_id_find, app_rq, email_login, arr_role_user, ob_info);
					
							String token_webui = infoUser.token;
							JsonObject user_id_ob = new JsonObject();
					
							user_id_ob.addProperty("id", token_webui);
							user_id_ob.addProperty("user_id_find", user_id_find);
							this.context.BO.addPackFo("loadUserID", user_id_ob);
						}
					} else {
						JsonObject user_id_ob = new JsonObject();
					
						user_id_ob.addProperty("id", token_webui_old);
						user_id_ob.addProperty("user_id_find", user_id_find);
						this.context.BO.addPackFo("loadUserID", user_id_ob);
					}
				}
			}else{
				String user_id_find = "";
				
				// The file branch finds the user in the current app's data/user/<email>.txt. The
				// email stored inside must equal the argument exactly, or user_id_find stays empty
				// and nothing is sent.
				String str_user = libBasicAction.PersistData_read(this.context, this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() +  "/data/user/" + email_login + ".txt");
				if(!str_user.equals("")){
					JsonObject ob_user = asP.parse(str_user).getAsJsonObject();
					if(ob_user.has("email") && ob_user.get("email").getAsString().equals(email_login)){
						user_id_find = ob_user.get("user_id").getAsString();
					}
				}
				if(!user_id_find.equals("")){
					String user_pin = libBasicAction.PersistData_read(this.context, this.context.infoSystem.getServerConfigPath() + "/email_pin/" + user_id_find + ".txt");
					if(!user_pin.equals("")){
						JsonObject ob_has_pin = new JsonObject();
						ob_has_pin.addProperty("hasPin", "true");
						this.context.BO.addPackFo("pin", ob_has_pin);
					}

					String str_chat_profile = libBasicAction.PersistData_read(this.context, this.context.infoSystem.getServerConfigPath() + "/chat/profile/" + user_id_find +".json");
					if(!str_chat_profile.equals("")){
						JsonObject ob_chat_profile = asP.parse(str_chat_profile).getAsJsonObject();
						if(ob_chat_profile.has("relationship")){
							ob_chat_profile.remove("relationship");
						}
						
						this.context.BO.addPackFo("loadUserChatProfile", ob_chat_profile);
					}
					// User settings here are keyed by email (user_config/<email>.txt), while the
					// database branch asks SysUserService by user id. A missing file gives an
					// empty object.
					String str_user_config = libBasicAction.PersistData_read(this.context, this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() + "/user_config/" + email_login + ".txt");
					if(!str_user_config.equals("")){
						this.context.BO.addPackFo("loadUserConfig", asP.parse(str_user_config));
					}else{
						this.context.BO.addPackFo("loadUserConfig", new JsonObject());
					}

					String str_role_user= libBasicAction.PersistData_read(this.context, this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() + "/role_user/" + user_id_find +".txt");
					JsonArray arr_role_user = new JsonArray();
					if(!str_role_user.equals(""))
						arr_role_user = asP.parse(str_role_user).getAsJsonArray();
					this.context.BO.addPackFo("loadUserRole", arr_role_user);

					

					String str_role_cache = libBasicAction.PersistData_read(this.context, this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() + "/role_cache/" + user_id_find + ".json");
					if(!str_role_cache.equals("")){
						this.context.BO.addPackFo("loadRoleCache", asP.parse(str_role_cache).getAsJsonObject());
					}else{
						this.context.BO.addPackFo("loadRoleCache", new JsonObject());
					}

					this.context.BO.addPackFo("dyJs", libDynamicJS.getMap(this.context, this.context.infoSystem.getServerConfigPath(), this.context.infoApp.getDomainAlias(), this.context.infoApp.getAppCode(), this.context.infoUser.getUserLogin(), "login_success", ""));
					JsonObject ob_info = this.context.infoPackRequest.getInfoRequest();
					
					if( token_webui_old.equals("")){
						if(ob_info.has("app")){
							String app = ob_info.get("app").getAsString();
					
							infoUserLogin infoUser = libBasicAction.addInfoLogin(this.context, user_id_find, app, email_login, arr_role_user, ob_info);
					
							String token_webui = infoUser.token;
							JsonObject user_id_ob = new JsonObject();
					
							user_id_ob.addProperty("id", token_webui);
							user_id_ob.addProperty("user_id_find", user_id_find);
							this.context.BO.addPackFo("loadUserID", user_id_ob);
						}
					} else {
						JsonObject user_id_ob = new JsonObject();
					
						user_id_ob.addProperty("id", token_webui_old);
						user_id_ob.addProperty("user_id_find", user_id_find);
						this.context.BO.addPackFo("loadUserID", user_id_ob);
					}
				}
			}
			
		}catch (Exception e) {
			
			// The email goes along with the exception to libSupport.showErrorForDev; the caller
			// continues as if loading had finished.
			libSupport.showErrorForDev(e, email_login);
		}
	}

	/**
	 * Returns a libDynamicJS map for the key_map and key_position in the input as a "dyJs" pack.
	 * The input is used without a null check, and nothing is sent when either key is missing.
	 */
	@fenvolorFunction
	public void getDyJs(){
		JsonObject bo_input = this.context.BO.getBO_input();
		if(bo_input.has("key_map") && bo_input.has("key_position")){
			this.context.BO.addPackFo("dyJs", libDynamicJS.getMap(this.context, this.context.infoSystem.getServerConfigPath(), this.context.infoApp.getDomainAlias(), this.context.infoApp.getAppCode(), this.context.infoUser.getUserLogin(), bo_input.get("key_map").getAsString(), bo_input.get("key_position").getAsString()));
		}
	}

	/**
	 * Resolves the web token to its user through MasterProcess.session_web_dir, then lists every
	 * session of that user from session_web. session_web is nested as user id, then app, then
	 * token, then login info. The "device" pack mirrors that nesting as {app: {token: login
	 * json}}. It returns false, with no pack, when the token or its user is unknown.
	 */
	@fenvolorFunction
	public boolean getDevice(String token_webui){
		if(MasterProcess.session_web_dir.containsKey(token_webui)){
			HashMap<String, String> info_dir = MasterProcess.session_web_dir.get(token_webui);
			String user_id = info_dir.get("user_id");
			if(MasterProcess.session_web.containsKey(user_id)){ 
				HashMap<String, HashMap<String, infoLoginJWebui>> ob_session_user = MasterProcess.session_web.get(user_id);

				JsonObject list_app = new JsonObject();
				for (Map.Entry<String, HashMap<String, infoLoginJWebui>> entry_app : ob_session_user.entrySet()) {
					HashMap<String, infoLoginJWebui> ob_session_user_app = entry_app.getValue();
					JsonObject json_token = new JsonObject();
					for (Map.Entry<String, infoLoginJWebui> entry_token : ob_session_user_app.entrySet()) {
						json_token.add(entry_token.getKey(), entry_token.getValue().getJson());
					}
					list_app.add(entry_app.getKey(), json_token);
				}
				this.context.BO.addPackFo("device", list_app);
				return true;
			}
		}
		return false;
	}

	/**
	 * Logs out by token. With delete_all, the whole user entry is removed from session_web and
	 * every token of the user is sent "#sys:fo-goto-pageLogin". Otherwise only this token is
	 * removed from its app, and the refreshed device list is returned. Only session_web changes;
	 * session_web_dir keeps its entry for the token. A null delete_all throws on unboxing.
	 */
	@fenvolorFunction
	public boolean deleteSession(String token_webui, Boolean delete_all){
		JsonObject data_goto_login = new JsonObject();
		data_goto_login.addProperty("deleteSession", "deleteSession");
		
		if(MasterProcess.session_web_dir.containsKey(token_webui)){
			HashMap<String, String> info_dir = MasterProcess.session_web_dir.get(token_webui);
			String user_id = info_dir.get("user_id");
			String app = info_dir.get("app");
			if(MasterProcess.session_web.containsKey(user_id)){ 
				if(delete_all){
					
					// The user's map is kept before the removal so the notices can still reach
					// every token afterwards.
					HashMap<String, HashMap<String, infoLoginJWebui>> ss_backup = MasterProcess.session_web.get(user_id);
					MasterProcess.session_web.remove(user_id);
					for (Map.Entry<String, HashMap<String, infoLoginJWebui>> entry_app : ss_backup.entrySet()) {
						for (Map.Entry<String, infoLoginJWebui> entry_token : entry_app.getValue().entrySet()) {
							libBasicAction.sendFoToWebsocket(libBasicAction.createFoQuick("#sys:fo-goto-pageLogin", data_goto_login), entry_token.getKey());
						}
					}
					// After a full logout the device pack is an empty array. The single-token case
					// below sends an object.
					this.context.BO.addPackFo("device", new JsonArray());
					return true;
				}else if(MasterProcess.session_web.get(user_id).containsKey(app) && MasterProcess.session_web.get(user_id).get(app).containsKey(token_webui)){
					MasterProcess.session_web.get(user_id).get(app).remove(token_webui);
					libBasicAction.sendFoToWebsocket(libBasicAction.createFoQuick("#sys:fo-goto-pageLogin", data_goto_login), token_webui);

					HashMap<String, HashMap<String, infoLoginJWebui>> ob_session_user = MasterProcess.session_web.get(user_id);
					JsonObject list_app = new JsonObject();
					for (Map.Entry<String, HashMap<String, infoLoginJWebui>> entry_app : ob_session_user.entrySet()) {
						HashMap<String, infoLoginJWebui> ob_session_user_app = entry_app.getValue();
						JsonObject json_token = new JsonObject();
						for (Map.Entry<String, infoLoginJWebui> entry_token : ob_session_user_app.entrySet()) {
							json_token.add(entry_token.getKey(), entry_token.getValue().getJson());
						}
						list_app.add(entry_app.getKey(), json_token);
					}
					this.context.BO.addPackFo("device", list_app);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Logs out by user id or across the whole app. With a user id it removes that user's sessions
	 * in the app named by logout_app, notifies each token, and refreshes the device list. With an
	 * empty user id and delete_all, it removes the current app's sessions of every user. In all
	 * other cases it returns false.
	 */
	@fenvolorFunction
	public boolean deleteSessionUserId(String user_id, Boolean delete_all){
		JsonObject data_goto_login = new JsonObject();
		data_goto_login.addProperty("deleteSession", "deleteSession");
		JsonObject bo_input = this.context.BO.getBO_input();
	
		if(!user_id.equals("")){
			// bo_input is used without a null check, and logout_app must be present and non-empty,
			// or the call returns false.
			if(MasterProcess.session_web.containsKey(user_id) && bo_input.has("logout_app") && !bo_input.get("logout_app").getAsString().equals("") ){ 
				String logout_app = bo_input.get("logout_app").getAsString();
	
				if(MasterProcess.session_web.get(user_id).containsKey(logout_app)){
					
					HashMap<String, infoLoginJWebui> ss_backup = MasterProcess.session_web.get(user_id).get(logout_app);
					MasterProcess.session_web.get(user_id).remove(logout_app);
					// The first removed token is kept only to call getDevice below, because
					// getDevice finds the user through a token. With no tokens under the app,
					// getDevice("") finds nothing and no device pack is sent.
					String token_fenvolor = "";
					for (Map.Entry<String, infoLoginJWebui> entry_token : ss_backup.entrySet()) {
						libBasicAction.sendFoToWebsocket(libBasicAction.createFoQuick("#sys:fo-goto-pageLogin", data_goto_login), entry_token.getKey());
						if(token_fenvolor.equals("")) 
							token_fenvolor = entry_token.getKey();
					}

					// The token is gone from session_web but still in session_web_dir, so
					// getDevice can resolve the user. The pack then lists the user's remaining
					// apps.
					getDevice(token_fenvolor);

					return true;
				}
			}
		}else{
			if(delete_all){
				// Removal happens in each user's inner map, not in session_web itself, so this
				// loop over session_web stays valid. A user left with no apps keeps an empty
				// entry.
				for (Map.Entry<String, HashMap<String, HashMap<String, infoLoginJWebui>>> entry_app : MasterProcess.session_web.entrySet()) {
					if(entry_app.getValue().containsKey(this.context.infoApp.getAppCode())){
						HashMap<String, infoLoginJWebui> entry_app_backup = entry_app.getValue().get(this.context.infoApp.getAppCode());
						entry_app.getValue().remove(this.context.infoApp.getAppCode());

						for (Map.Entry<String, infoLoginJWebui> entry_token : entry_app_backup.entrySet()) {
							libBasicAction.sendFoToWebsocket(libBasicAction.createFoQuick("#sys:fo-goto-pageLogin", data_goto_login), entry_token.getKey());
						}
					}
				}
				return true;
			}
		}

		return false;
	}

	/**
	 * Reads one form design and sends it as "form_design_detail", returning false when the file is
	 * empty or missing. An id with a dash selects a form in another app. For example,
	 * "crm-invoice" reads <domain>/crm/form/invoice.txt. "crm-invoice-x" also uses only crm and
	 * invoice. "-invoice" and "crm-" fall back to the current app with the whole id, because split
	 * drops trailing empty parts and an empty first part is rejected.
	 */
	@fenvolorFunction
	public boolean load_form(String form_id){
		String url_f = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() + "/form/" + libPath.inFolder(form_id) + ".txt";

		if(form_id.contains("-")){

			String[] split_form_id = form_id.split("-");
			if(split_form_id.length > 1){
				if(!split_form_id[0].equals("") && !split_form_id[1].equals("")){
					url_f = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + libPath.inFolder(split_form_id[0]) + "/form/" + libPath.inFolder(split_form_id[1]) + ".txt";
				}
			}
			
		}
		String config_form = libBasicAction.PersistData_read(this.context, url_f);
		if(!config_form.equals("")){
			JsonParser asP = new JsonParser();
			this.context.BO.addPackFo("form_design_detail", asP.parse(config_form));
			return true;
		}
		return false;
	}

	/**
	 * Reads role_task/<form_id>.txt of the current app, the file saveRoleTask writes, and sends
	 * its parsed content as "loadRoleTask".
	 */
	@fenvolorFunction
	public boolean loadRoleTask(String form_id){
		String role_task = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() + "/role_task/" + libPath.inFolder(form_id) + ".txt";
		String config_form = libBasicAction.PersistData_read(this.context, role_task);
		if(!config_form.equals("")){
			JsonParser asP = new JsonParser();
			this.context.BO.addPackFo("loadRoleTask", asP.parse(config_form));
			return true;
		}
		return false;
	}

	/**
	 * Sends the parsed role.txt of the current app as "loadRoleUserAll"; this file is written by
	 * saveRoleUserAll.
	 */
	@fenvolorFunction
	public boolean loadRoleUserAll(){
		
		String user_role = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() + "/role.txt";
		JsonParser asP = new JsonParser();
		this.context.BO.addPackFo("loadRoleUserAll", asP.parse(libBasicAction.PersistData_read(this.context, user_role)));

		return true;
	}
	
	@fenvolorFunction
	public boolean saveRoleUserAll(){
		JsonObject bo_input = this.context.BO.getBO_input();
		if(bo_input != null && bo_input.has("role_user_all")){
			
			String user_role = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() +  this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() +  "/role.txt";
			// getAsString means role_user_all must arrive as a JSON string holding the text to
			// store. An object value would throw instead of being saved.
			return libBasicAction.PersistData_create(this.context, user_role, bo_input.get("role_user_all").getAsString());
		}
		return false;
	}

	/**
	 * Saves the roletxbo object to tx/role/bo.json and refreshes MasterProcess.cache_roleTxBo for
	 * the current app. The cache changes only after the write succeeds. The cache has two levels:
	 * outer key, then inner key, then a Boolean. For example, {"b1":{"t1":true}} becomes {b1: {t1:
	 * true}}, and it replaces the whole entry for the app.
	 */
	@fenvolorFunction
	public boolean saveRoleTxBo(){
		JsonObject bo_input = this.context.BO.getBO_input();
		if(bo_input != null && bo_input.has("roletxbo")){
			
			String user_role = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() + "/tx/role/bo.json";
			
			if(libBasicAction.PersistData_create(this.context, user_role, bo_input.get("roletxbo") + "")){
				
				HashMap<String, HashMap<String, Boolean> > cache_txBo = new HashMap<String, HashMap<String, Boolean> >();
				JsonObject ob_data = bo_input.get("roletxbo").getAsJsonObject();
				for (Map.Entry<String, JsonElement> entry : ob_data.entrySet()) {
					JsonObject json_ob_child = entry.getValue().getAsJsonObject();
					HashMap<String, Boolean> ob_child_role_txbo = new HashMap<String, Boolean>();
					for (Map.Entry<String, JsonElement> entry_tx_bo : json_ob_child.entrySet()) {
						ob_child_role_txbo.put(entry_tx_bo.getKey(), entry_tx_bo.getValue().getAsBoolean());
					}
					cache_txBo.put(entry.getKey(), ob_child_role_txbo);

				}

				MasterProcess.cache_roleTxBo.put(this.context.infoApp.getAppCode(), cache_txBo);
				return true;
			}
		}
		return false;
	}

	/**
	 * Sends every server transaction definition in tx/bo/ as the "tx" array and the
	 * tx/role/bo.json content as "roletxbo". The database branch returns false when the folder is
	 * absent. The file branch returns true whether or not the folder exists and sends no packs
	 * when it does not.
	 */
	@fenvolorFunction
	public boolean loadAllTxBoAndRoleBo(){
		String url_f = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() + "/tx/bo/";
		
		JsonArray data_rp_muti = new JsonArray();
		JsonParser asP = new JsonParser();
		
		if(MasterProcess.database_system_core_active){
			if(libBasicAction.dbj_isHasFolder(this.context, url_f)){
				List<Sysconfiguration> ob_ = SysConfigurationService.readDatasWithFolder(url_f);
				for(Sysconfiguration o : ob_){
					String fileContent = o.getContent();
					// Empty contents are skipped here; the file branch below parses every file,
					// with no empty check.
					if(!fileContent.equals("")){
						data_rp_muti.add(asP.parse(fileContent));
					}
				}

				this.context.BO.addPackFo("tx", data_rp_muti);
				this.context.BO.addPackFo("roletxbo", asP.parse(libBasicAction.PersistData_read(this.context, this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() + "/tx/role/bo.json")));


				return true;
			}
			return false;
		} else {
			File directory = new File(url_f);
	 		if(directory.exists()) {
				String[] files = directory.list();
				
				for(int i_f = 0 ; i_f < files.length ; i_f++){
					File file = new File(url_f + files[i_f]);
					try {
						if(file.exists()){
							data_rp_muti.add(asP.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
						}
					} catch (IOException e) {
					}
				}
				

				this.context.BO.addPackFo("tx", data_rp_muti);
				this.context.BO.addPackFo("roletxbo", asP.parse(libBasicAction.PersistData_read(this.context, this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() + "/tx/role/bo.json")));


				return true;
			}
		}
		

		return true;
	}

	/**
	 * Writes each {user_id, role} entry of list_user_role to role_user/<user_id>.txt. After each
	 * successful write it rebuilds all role cache files, so a list of n users triggers n full
	 * rebuilds. Entries missing either field are skipped, and the method returns true in every
	 * case.
	 */
	@fenvolorFunction
	public boolean saveUserRole(){
		JsonObject bo_input = this.context.BO.getBO_input();
		if(bo_input != null && bo_input.has("list_user_role")){
			JsonArray arr_ = bo_input.get("list_user_role").getAsJsonArray();
			for(int i = 0 ; i < arr_.size() ; i++){
				JsonObject ob_save = arr_.get(i).getAsJsonObject();
				if(ob_save.has("user_id") && ob_save.has("role")){
					String user_role = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() + "/role_user/";
					libBasicAction.check_create_Folder(user_role);
					user_role = user_role + libPath.inFolder(ob_save.get("user_id").getAsString()) + ".txt";
					if(libBasicAction.PersistData_create(this.context, user_role, ob_save.get("role").getAsString())){
						createRoleCache();
					}
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * Sends every form of the current app as one "form_design" object keyed by file name with
	 * ".txt" removed. String.replace removes every occurrence, not only the ending. It returns
	 * true even when the folder is missing, sending an empty object.
	 */
	@fenvolorFunction
	public boolean list_form(){
		JsonParser asP = new JsonParser();

		String url_f = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() + "/form/";

		JsonObject ar_form_all = new JsonObject();
		
		if(MasterProcess.database_system_core_active){
			if(libBasicAction.dbj_isHasFolder(this.context, url_f)){	
				List<Sysconfiguration> files = SysConfigurationService.readDatasWithFolder(url_f);
					
				for(Sysconfiguration file : files){
					ar_form_all.add(file.getFileName().replace(".txt", ""), asP.parse(file.getContent()));
				}
			}
			this.context.BO.addPackFo("form_design", ar_form_all);
			
			return true; 
		} else {
			File directory = new File(url_f);
			if(directory.exists()) {
				String[] files = directory.list();
				
				for(String s_ : files){
					File file = new File(url_f + s_);
					try {
						if(file.exists()){
							ar_form_all.add(file.getName().replace(".txt", ""), asP.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
						}
					} catch (IOException e) {
					}
				}
			}
				
			this.context.BO.addPackFo("form_design", ar_form_all);
			
			return true;
		}
	}

	/**
	 * Writes the pack_send JSON to form/<form_id>.txt and then records a version through
	 * libSupportDeployment.saveVersion. It returns true only when both form_id and pack_send are
	 * present and the write succeeds.
	 */
	@fenvolorFunction
	public boolean saveform(){
		JsonObject bo_input = this.context.BO.getBO_input();
		if(bo_input != null && bo_input.has("form_id") && bo_input.has("pack_send")){
			
			String url_f = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() +  this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() +  "/form/" + libPath.inFolder(bo_input.get("form_id").getAsString()) + ".txt";
			if(libBasicAction.PersistData_create(this.context, url_f, bo_input.get("pack_send") + "")){
				libSupportDeployment.saveVersion(bo_input.get("pack_send") + "", this.context.infoApp.getAppCode() + "/form/", bo_input.get("form_id").getAsString()+".txt", this.context.infoUser.getUserLogin(), this.context.infoApp.getDomainAlias(), this.context.infoApp.getAppCode(), this.context.infoSystem.getServerConfigPath());
				
				return true;
			}
		}
		return false;
	}

	/**
	 * Saves role_task/<form_id>.txt, creating the folder first. Because task rights feed the
	 * per-user caches, a successful write is followed by a full createRoleCache.
	 */
	@fenvolorFunction
	public boolean saveRoleTask(String form_id, String content){
		String role_task = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() + "/role_task/"; 
		libBasicAction.check_create_Folder(role_task);
		role_task = role_task + libPath.inFolder(form_id) + ".txt";
		if(libBasicAction.PersistData_create(this.context, role_task, content)){
			createRoleCache();
			return true;
		}
		return false;
	} 

	/**
	 * Rebuilds role_cache/<user>.json for every user listed in role_user. Each user's cache is the
	 * set of forms that any of the user's roles accepts. For example, roles [admin, sales] with
	 * admin {invoice:true, report:false} and sales {report:true} give
	 * {"invoice":true,"report":true}. Forms accepted by none are left out, and a user with no
	 * matching roles gets {}. Cache files of users absent from role_user are not touched.
	 */
	private void createRoleCache(){
		
		HashMap<String, HashMap<String, String> > role_user = getAllRoleUser();
		HashMap<String, HashMap<String, Boolean> > role_task = getAllRoleTask();
		
		HashMap<String, JsonObject> role_cache = new HashMap<String, JsonObject>();
		for (Map.Entry<String, HashMap<String,String>> item_role_user : role_user.entrySet()) {
			
			HashMap<String,String> role_accept = item_role_user.getValue();
			JsonObject data_role_cache = new JsonObject();
			for (Map.Entry<String,String> item_role_task : role_accept.entrySet()) {
				if(role_task.containsKey(item_role_task.getKey())){
					HashMap<String, Boolean> list_role_task = role_task.get(item_role_task.getKey());
					for (Map.Entry<String, Boolean> item_list_role_task : list_role_task.entrySet()) {
						if(item_list_role_task.getValue()){
							
							data_role_cache.addProperty(item_list_role_task.getKey(), true);
						}
					}
				}
				
			}
			role_cache.put(item_role_user.getKey(), data_role_cache);
		}

		String url_f_role_cache = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() + "/role_cache/";
		libBasicAction.check_create_Folder(url_f_role_cache);
		
		for (Map.Entry<String, JsonObject> item_role_cache : role_cache.entrySet()) {
			libBasicAction.PersistData_create(this.context, url_f_role_cache + item_role_cache.getKey() + ".json", item_role_cache.getValue() + "");
		}
	}

	/**
	 * Maps each user id, taken from the file name without ".txt", to the set of role codes in that
	 * user's JSON array. Role codes are stored as both key and value, so the map acts as a set.
	 * Empty files are skipped, and a missing folder gives an empty map.
	 */
	private HashMap<String, HashMap<String, String>> getAllRoleUser(){
		HashMap<String, HashMap<String, String>> role_user = new HashMap<String, HashMap<String, String>>();
		JsonParser asP = new JsonParser();

		String url_f = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() + "/role_user/";
		if(MasterProcess.database_system_core_active){
			if(libBasicAction.dbj_isHasFolder(this.context, url_f)){
				
				List<Sysconfiguration> files = SysConfigurationService.readDatasWithFolder(url_f);
				for(Sysconfiguration file : files){
					if(!file.getContent().equals("")){
						JsonArray arr_role = asP.parse(file.getContent()).getAsJsonArray();
						HashMap<String, String> role_hashmap = new HashMap<String, String>();
						for(int i = 0 ; i < arr_role.size() ; i++){
							role_hashmap.put(arr_role.get(i).getAsString(), arr_role.get(i).getAsString());
						}
						
						role_user.put(file.getFileName().replace(".txt", ""), role_hashmap);
					}
				}
				
				return role_user;
			}
		} else {
			File directory = new File(url_f);
			if(directory.exists()) {
				String[] files = directory.list();
		
				for(int i_f = 0 ; i_f < files.length ; i_f++){
					
					File file = new File(url_f + files[i_f]);
					
					String str_file = libBasicAction.PersistData_read(this.context, url_f + file.getName());
					String user_id = file.getName().replace(".txt", "");
					if(!str_file .equals("")){
						JsonArray arr_role = asP.parse(str_file).getAsJsonArray();
						HashMap<String, String> role_hashmap = new HashMap<String, String>();
						for(int i = 0 ; i < arr_role.size() ; i++){
							role_hashmap.put(arr_role.get(i).getAsString(), arr_role.get(i).getAsString());
						}
						role_user.put(user_id, role_hashmap);
					}
				}
				return role_user;
			}
		}
		
		return role_user;
		
	}

	/**
	 * Builds role, then form, then accept from the files in role_task/, one file per form. A file
	 * only counts where its JSON path role, <its own form code>, "form", "accept" exists. For
	 * example, invoice.txt holding {"admin":{"invoice":{"form":{"accept":true}}}} gives
	 * {admin:{invoice:true}}. Entries keyed by other form codes in that file are ignored. A role's
	 * forms from different files are merged into one map.
	 */
	private HashMap<String, HashMap<String, Boolean> > getAllRoleTask(){
		
		String url_f = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() + "/role_task/";
		JsonParser asP = new JsonParser();

		HashMap<String, HashMap<String, Boolean> > role_task = new HashMap<String, HashMap<String, Boolean> >();

		if(MasterProcess.database_system_core_active){
			if(libBasicAction.dbj_isHasFolder(this.context, url_f)){
				List<Sysconfiguration> files = SysConfigurationService.readDatasWithFolder(url_f);
				for(Sysconfiguration file : files){
					String str_file = file.getContent();
					String form_code = file.getFileName().replace(".txt", "");
					if(!str_file .equals("")){
						JsonObject json_role_task = asP.parse(str_file).getAsJsonObject();
						for(String role_code : json_role_task.keySet()){
							
							if( json_role_task.get(role_code).getAsJsonObject().has(form_code) && json_role_task.get(role_code).getAsJsonObject().get(form_code).getAsJsonObject().has("form") && json_role_task.get(role_code).getAsJsonObject().get(form_code).getAsJsonObject().get("form").getAsJsonObject().has("accept")){
								HashMap<String, Boolean> ob_ = new HashMap<String, Boolean >();
								if(role_task.containsKey(role_code))
									ob_ = role_task.get(role_code);
								ob_.put(form_code,  json_role_task.get(role_code).getAsJsonObject().get(form_code).getAsJsonObject().get("form").getAsJsonObject().get("accept").getAsBoolean());

								role_task.put(role_code, ob_);
							}
						}
					}
				}
				return role_task;
			}
		} else {
			File directory = new File(url_f);
			if(directory.exists()) {
				String[] files = directory.list();
				for(int i_f = 0 ; i_f < files.length ; i_f++){
					File file = new File(url_f + files[i_f]);
					
					String str_file = libBasicAction.PersistData_read(this.context, url_f + file.getName());
					String form_code = file.getName().replace(".txt", "");
					if(!str_file .equals("")){
						JsonObject json_role_task = asP.parse(str_file).getAsJsonObject();
						for(String role_code : json_role_task.keySet()){
							
							if( json_role_task.get(role_code).getAsJsonObject().has(form_code) && json_role_task.get(role_code).getAsJsonObject().get(form_code).getAsJsonObject().has("form") && json_role_task.get(role_code).getAsJsonObject().get(form_code).getAsJsonObject().get("form").getAsJsonObject().has("accept")){
								HashMap<String, Boolean> ob_ = new HashMap<String, Boolean >();
								if(role_task.containsKey(role_code))
									ob_ = role_task.get(role_code);
								ob_.put(form_code,  json_role_task.get(role_code).getAsJsonObject().get(form_code).getAsJsonObject().get("form").getAsJsonObject().get("accept").getAsBoolean());

								role_task.put(role_code, ob_);
							}
						}
					}
				}
				return role_task;
			}
		}
		return role_task; 
	}

	/**
	 * Sends the parsed user_config/user_profile_default.txt of the current app as
	 * "loadUserConfigDefault". Both login flows call it right after loadUserConfig.
	 */
	@fenvolorFunction
	private void loadUserConfigDefault(){
		String a_file = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() + "/user_config/user_profile_default.txt";

		JsonParser asP = new JsonParser();
		this.context.BO.addPackFo("loadUserConfigDefault", asP.parse(libBasicAction.PersistData_read(this.context, a_file)));
	}
	
	/**
	 * Sends the parsed database.txt of the current app as "database"; saveDatabase writes this
	 * file.
	 */
	@fenvolorFunction
	public boolean loadDatabase(){
		
		JsonParser asP = new JsonParser();
		String url_f = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() + "/database.txt";
		this.context.BO.addPackFo("database", asP.parse(libBasicAction.PersistData_read(this.context, url_f)));

		return true;
	}

	/**
	 * Saves the app's database definition. First it compares each old all_id_button entry with the
	 * new entry of the same type. When dbcoffee_create, dbcoffee_col1 or dbcoffee_col2 changed
	 * ("none" counts as empty), the records in data/<type> are moved into the new folder layout.
	 * Types that appear only in the old or only in the new list are not moved. The new definition
	 * is then written and versioned. It returns true only when that final write succeeds.
	 */
	@fenvolorFunction
	public boolean saveDatabase(){
		JsonObject bo_input = this.context.BO.getBO_input();
		if(bo_input != null && bo_input.has("database")){
			String url_f = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() + "/database.txt";
			String database_old = libBasicAction.PersistData_read(this.context, url_f);
			// With no old definition there is nothing to compare, and the new definition is simply
			// written.
			if(!database_old.equals("")){
				JsonParser asP = new JsonParser();
				JsonObject job_database_old = asP.parse(database_old).getAsJsonObject();
				if(job_database_old != null){
					
					JsonObject table_change_partition = new JsonObject();
					JsonArray arr_database_old;
					JsonArray arr_database_new = new JsonArray();
					JsonObject  item_table_new_found ;
					
					JsonObject job_database_new = bo_input.get("database").getAsJsonObject();
					if(job_database_new.has("all_id_button")){
						arr_database_new = job_database_new.get("all_id_button").getAsJsonArray();
						if(job_database_old.has("all_id_button") && arr_database_new != null){
							arr_database_old = job_database_old.get("all_id_button").getAsJsonArray();
							for(int i = 0 ; i < arr_database_old.size() ; i++){
								JsonObject item_database_old = arr_database_old.get(i).getAsJsonObject();
								if(item_database_old.has("type") && !item_database_old.get("type").getAsString().equals("")){
									String type_ = item_database_old.get("type").getAsString();
									JsonObject type_table_change_partition = new JsonObject();
									boolean has_change = false;
									if(item_database_old != null){
										item_table_new_found = findTableDatabase_new(arr_database_new, type_);
										if(item_table_new_found != null){
											String dbcoffee_create_new = "";
											String dbcoffee_create_old = "";
											String dbcoffee_col1_new = "";
											String dbcoffee_col1_old = "";
											String dbcoffee_col2_new = "";
											String dbcoffee_col2_old = "";
											if(item_database_old.has("dbcoffee_create") && !item_database_old.get("dbcoffee_create").getAsString().equals("none")){
												dbcoffee_create_old = item_database_old.get("dbcoffee_create").getAsString();
											}
											if(item_table_new_found.has("dbcoffee_create") && !item_table_new_found.get("dbcoffee_create").getAsString().equals("none")){
												dbcoffee_create_new = item_table_new_found.get("dbcoffee_create").getAsString();
											}
											if(item_database_old.has("dbcoffee_col1") && !item_database_old.get("dbcoffee_col1").getAsString().equals("none")){
												dbcoffee_col1_old = item_database_old.get("dbcoffee_col1").getAsString();
											}
											if(item_table_new_found.has("dbcoffee_col1") && !item_table_new_found.get("dbcoffee_col1").getAsString().equals("none")){
												dbcoffee_col1_new = item_table_new_found.get("dbcoffee_col1").getAsString();
											}
											if(item_database_old.has("dbcoffee_col2") && !item_database_old.get("dbcoffee_col2").getAsString().equals("none")){
												dbcoffee_col2_old = item_database_old.get("dbcoffee_col2").getAsString();
											}
											if(item_table_new_found.has("dbcoffee_col2") && !item_table_new_found.get("dbcoffee_col2").getAsString().equals("none")){
												dbcoffee_col2_new = item_table_new_found.get("dbcoffee_col2").getAsString();
											}
	
											// Only the three partition settings are compared;
											// other changes to an entry never move its data.
											if(
												! dbcoffee_create_new.equals(dbcoffee_create_old)
												|| !dbcoffee_col1_new.equals(dbcoffee_col1_old)
												|| !dbcoffee_col2_new.equals(dbcoffee_col2_old)
											){
												has_change = true;
												type_table_change_partition.addProperty("dbcoffee_create_new", dbcoffee_create_new);
												type_table_change_partition.addProperty("dbcoffee_create_old", dbcoffee_create_old);
												type_table_change_partition.addProperty("dbcoffee_col1_old", dbcoffee_col1_old);	
												type_table_change_partition.addProperty("dbcoffee_col1_new", dbcoffee_col1_new);
												type_table_change_partition.addProperty("dbcoffee_col2_old", dbcoffee_col2_old);
												type_table_change_partition.addProperty("dbcoffee_col2_new", dbcoffee_col2_new);
											}
											
										}
									}
		
									if(has_change)
										table_change_partition.add(type_, type_table_change_partition);
								}
							}
						}		
					}
					
					String const_path = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() + "/data";
					for (String key : table_change_partition.keySet()) {
						JsonObject partition_change = table_change_partition.get(key).getAsJsonObject();
						// find folder by name of key
						File const_path_data = new File(const_path + "/" + key); 
						// Types with no data folder yet are skipped, since they have no records to
						// move.
						if(const_path_data.isDirectory()){
							// backup data of folder
							HashMap<String, JsonObject> all_data_backup = libBasicAction.listFiles_data_ForFolder(this.context, const_path_data);
							
							// delete folder content
							delete_data_ForFolder(const_path_data);
							// rebuild folder
							boolean owner_ = false; /// AFGHkeyUserCreateWJ
							// The creator level is added only when the new create flag is exactly
							// the string "true".
							if(partition_change.has("dbcoffee_create_new") && partition_change.get("dbcoffee_create_new").getAsString().equals("true")){
								owner_ = true;
							}
							
							String partition_col1 = "";
							String partition_col2 = "";
							if(partition_change.has("dbcoffee_col1_new") && !partition_change.get("dbcoffee_col1_new").getAsString().equals("")){
								partition_col1 = partition_change.get("dbcoffee_col1_new").getAsString();
							}
							if(partition_change.has("dbcoffee_col2_new") && !partition_change.get("dbcoffee_col2_new").getAsString().equals("")){
								if(partition_col1.equals("")){
									partition_col1 = partition_change.get("dbcoffee_col2_new").getAsString();
								}else{
									partition_col2 = partition_change.get("dbcoffee_col2_new").getAsString();
								}
							}
							
							Set<Map.Entry<String, JsonObject>> entries = all_data_backup.entrySet();
							for (Map.Entry<String, JsonObject> entry : entries) {
								JsonObject ob_new_partition = entry.getValue();
								String file_name = entry.getKey();
								
								// add AFGHkeyUserCreateWJ
								String create_tree_folder = const_path +"/" + key;
								if(owner_){
									if(ob_new_partition.has("FenvoLor_UserCreate")){
										String AFGHkeyUserCreateWJ = ob_new_partition.get("FenvoLor_UserCreate").getAsString();
										// A creator or column value that fails
										// check_name_file_and_folder, or a missing creator, puts
										// the record under guest_data instead of the value.
										if(check_name_file_and_folder(AFGHkeyUserCreateWJ))
											create_tree_folder += "/" + AFGHkeyUserCreateWJ;
										else 
											create_tree_folder += "/guest_data";
									}else {
										create_tree_folder += "/guest_data";
									}
								}

								// add dbcoffee_col1
								if(! partition_col1.equals("") && ob_new_partition.has(partition_col1)){
									String str_partition_col1 = ob_new_partition.get(partition_col1).getAsString();
									if(check_name_file_and_folder(str_partition_col1))
										create_tree_folder += "/" + str_partition_col1;
									else 
										create_tree_folder += "/guest_data";
								}
								// add dbcoffee_col2
								if(! partition_col2.equals("") && ob_new_partition.has(partition_col2)){
									String str_partition_col2 = ob_new_partition.get(partition_col2).getAsString();
									if(check_name_file_and_folder(str_partition_col2))
										create_tree_folder += "/" + str_partition_col2;
									else 
										create_tree_folder += "/guest_data";
								}
								// create folder
								libBasicAction.check_create_Folder(create_tree_folder);
								create_tree_folder += "/" + file_name;
								libBasicAction.PersistData_create(this.context, create_tree_folder, ob_new_partition + "");
							}
						}
					}
				}
				
			}
			
			// The stored definition is the full new object as sent, whether or not any data was
			// moved.
			if(libBasicAction.PersistData_create(this.context, url_f, bo_input.get("database").getAsJsonObject() + "")){

				libSupportDeployment.saveVersion(bo_input.get("database").getAsJsonObject() + "", this.context.infoApp.getAppCode() + "/", "database.txt", this.context.infoUser.getUserLogin(), this.context.infoApp.getDomainAlias(), this.context.infoApp.getAppCode(), this.context.infoSystem.getServerConfigPath());
				
				return true; 
			}
		}
		return false;
	}

	/**
	 * Returns false for an empty string or one containing ?, /, \ or *. For example, "north"
	 * passes while "a/b" fails. saveDatabase uses it to decide between the value and guest_data as
	 * a folder name.
	 */
	@fenvolorFunction
	private boolean check_name_file_and_folder(String str_name){
		if( 
			! str_name.contains("?") 
			&& ! str_name.contains("/")
			&& ! str_name.contains("\\")
			&& ! str_name.contains("*")			
			&& ! str_name.equals("") 
			)
			return true;
		return false;
	}

	/**
	 * Sends the domain-wide sys/user_config/user_profile_default.txt as "UserProfileDefaultSys".
	 * When the file is empty no pack is added, but true is still returned.
	 */
	@fenvolorFunction
	public boolean getUserProfileDefaultSys(){
		JsonParser asP = new JsonParser();
		String url_f_sys = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/sys/user_config/user_profile_default.txt";
		String str_sys_lang = libBasicAction.PersistData_read(this.context, url_f_sys);
		
		if(!str_sys_lang.equals(""))
			this.context.BO.addPackFo("UserProfileDefaultSys", asP.parse(str_sys_lang));
			
		return true;
	}
	
	/**
	 * Sends the sys/data/list_appliaction/ entries under the pack name "list_appliaction" (spelled
	 * as the folder). It uses SysConfigurationService or
	 * libBasicAction.listFiles_dataJson_ForFolder depending on the storage mode.
	 */
	@fenvolorFunction
	public boolean getListAll(){
		String s = "list_appliaction";

		String url_f = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/sys/data/" + s + "/";

		
		if(MasterProcess.database_system_core_active){
			if(libBasicAction.dbj_isHasFolder(this.context, url_f))
				this.context.BO.addPackFo(s, SysConfigurationService.getDatasWithFolder(this.context, url_f, s));
		} else {
			File directory = new File(url_f);
			if(directory.exists())
				this.context.BO.addPackFo(s, libBasicAction.listFiles_dataJson_ForFolder(this.context, directory, s));
		}
		return true;
	}

	/**
	 * Deletes everything inside the folder, depth first. Each subfolder is emptied by recursion
	 * before its own delete call, since File.delete only removes an empty directory. The folder
	 * passed in is kept. Callers must pass a directory, because listFiles returns null otherwise.
	 */
	@fenvolorFunction
	private void delete_data_ForFolder(File folder){
		
		for (final File fileEntry : folder.listFiles()) {
			if (fileEntry.isDirectory()) {
				delete_data_ForFolder(fileEntry);
			}
			fileEntry.delete();
		}
	}

	/**
	 * Returns the first entry of the new list whose type equals type_table. It returns null when
	 * there is no match or when type_table is empty, and saveDatabase then skips that type.
	 */
	@fenvolorFunction
	private JsonObject findTableDatabase_new(JsonArray list_table_new, String type_table){
		if( ! type_table.equals("")){
			JsonObject item_table_new;
			for(int i = 0 ; i < list_table_new.size() ; i++){
				item_table_new =  list_table_new.get(i).getAsJsonObject();
				if(item_table_new.has("type") && item_table_new.get("type").getAsString().equals(type_table))
					return item_table_new;
			}	
		}
		return null;
	}
	
	/**
	 * Sends language tables for the codes in lang_data. Each code loads sys/lang/<code>.txt and
	 * <app>/lang/<code>.txt, and a missing file becomes an empty object. With isStart and a
	 * logged-in email, the user's saved lang replaces the requested one and is echoed in
	 * "key_lang". A single code fills sys_lang_data and lang_data. A list with ";" fills
	 * sys_lang_data_<code> and lang_data_<code>. It returns false when lang_data is missing.
	 */
	@fenvolorFunction
	public boolean lang_data(){
		if (MasterProcess.database_system_core_active) {
			JsonObject bo_input = this.context.BO.getBO_input();
			SysUserService user_service = new SysUserService();
			JsonParser asP = new JsonParser(); 
			if (bo_input != null && bo_input.has("lang_data")){
				String str_lang = bo_input.get("lang_data").getAsString();
				if(bo_input.has("isStart") && bo_input.get("isStart").getAsBoolean()) {
					if( ! this.context.infoUser.getEmail().equals("")){
						String app = this.context.infoApp.getAppCode();
						String domain = this.context.infoApp.getDomainAlias();

						String user_id = this.context.infoUser.getUserId();

						// The database branch reads the user's settings by user id through
						// SysUserService; the file branch below reads user_config/<email>.txt.
						JsonObject ob_profile_ofUser = user_service.getUserConfig(this.context, domain, app, user_id);
						if(ob_profile_ofUser.has("lang")){
							str_lang = ob_profile_ofUser.get("lang").getAsString();
							JsonObject ob_key_lang = new JsonObject();
							ob_key_lang.addProperty("lang_of_user", str_lang);

							this.context.BO.addPackFo("key_lang", ob_key_lang);
						}
					}
				}

				// Any ";" selects the suffixed pack names. For example, "en;" loads only en but
				// sends sys_lang_data_en and lang_data_en, not sys_lang_data. Pack names use each
				// part as split, untrimmed, while the blank test trims.
				if(str_lang.contains(";")){
					String[] list_lang = str_lang.split(";");
					for(String s :list_lang) {
						if(!s.trim().equals("")){
							
							String url_f_sys = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/sys/lang/"+ libPath.inFolder(s) +".txt";
							String str_sys_lang = libBasicAction.PersistData_read(this.context, url_f_sys);
							if(!str_sys_lang.equals(""))
								this.context.BO.addPackFo("sys_lang_data_"+ s, asP.parse(str_sys_lang));
							else 
								this.context.BO.addPackFo("sys_lang_data_"+ s, new JsonObject());
								
							String url_f_s= this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() +  this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() +  "/lang/"+ libPath.inFolder(s)+ ".txt";
							String str_app_lang = libBasicAction.PersistData_read(this.context, url_f_s);
							if(!str_app_lang.equals(""))
								this.context.BO.addPackFo("lang_data_"+ s, asP.parse(str_app_lang));
							else 
								this.context.BO.addPackFo("lang_data_"+ s, new JsonObject());
						}
					}
						
					return true;
				}
				String url_f_sys = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/sys/lang/"+ libPath.inFolder(str_lang) +".txt";
				String str_sys_lang = libBasicAction.PersistData_read(this.context, url_f_sys);
				if(!str_sys_lang.equals(""))
					this.context.BO.addPackFo("sys_lang_data", asP.parse(str_sys_lang));
				else 
					this.context.BO.addPackFo("sys_lang_data", new JsonObject());
					
				String url_f = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() +  this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() +  "/lang/"+ libPath.inFolder(str_lang)+ ".txt";
				String str_app_lang = libBasicAction.PersistData_read(this.context, url_f);
				if(!str_app_lang.equals(""))
					this.context.BO.addPackFo("lang_data", asP.parse(str_app_lang));
				else 
					this.context.BO.addPackFo("lang_data", new JsonObject());
					
				return true;
			}
			return false;
		}else{
			JsonObject bo_input = this.context.BO.getBO_input();
			JsonParser asP = new JsonParser(); 
			if (bo_input != null && bo_input.has("lang_data")){
				String str_lang = bo_input.get("lang_data").getAsString();
				if(bo_input.has("isStart") && bo_input.get("isStart").getAsBoolean()) {
					if( ! this.context.infoUser.getEmail().equals("")){
						// The file branch replaces the language only if the user_config file
						// exists and has a lang member. Otherwise the requested code stays.
						String str_user_config = libBasicAction.PersistData_read(this.context, this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() + "/user_config/" + this.context.infoUser.getEmail() + ".txt");
						if(!str_user_config.equals("")){
							JsonObject ob_profile_ofUser = asP.parse(str_user_config).getAsJsonObject();
							if(ob_profile_ofUser.has("lang")){
								str_lang = ob_profile_ofUser.get("lang").getAsString();
								/// send signal change lang
								JsonObject ob_key_lang = new JsonObject();
								ob_key_lang.addProperty("lang_of_user", str_lang);

								this.context.BO.addPackFo("key_lang", ob_key_lang);
							}
						}
					}
				}

				if(str_lang.contains(";")){
					String[] list_lang = str_lang.split(";");
					for(String s :list_lang) {
						if(!s.trim().equals("")){
							
							String url_f_sys = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/sys/lang/"+ libPath.inFolder(s) +".txt";
							String str_sys_lang = libBasicAction.PersistData_read(this.context, url_f_sys);
							if(!str_sys_lang.equals(""))
								this.context.BO.addPackFo("sys_lang_data_"+ s, asP.parse(str_sys_lang));
							else 
								this.context.BO.addPackFo("sys_lang_data_"+ s, new JsonObject());
								
							String url_f_s= this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() +  this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() +  "/lang/"+ libPath.inFolder(s)+ ".txt";
							String str_app_lang = libBasicAction.PersistData_read(this.context, url_f_s);
							if(!str_app_lang.equals(""))
								this.context.BO.addPackFo("lang_data_"+ s, asP.parse(str_app_lang));
							else 
								this.context.BO.addPackFo("lang_data_"+ s, new JsonObject());
						}
					}
						
					return true;
				}
				String url_f_sys = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/sys/lang/"+ libPath.inFolder(str_lang) +".txt";
				String str_sys_lang = libBasicAction.PersistData_read(this.context, url_f_sys);
				if(!str_sys_lang.equals(""))
					this.context.BO.addPackFo("sys_lang_data", asP.parse(str_sys_lang));
				else 
					this.context.BO.addPackFo("sys_lang_data", new JsonObject());
					
				String url_f = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() +  this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() +  "/lang/"+ libPath.inFolder(str_lang)+ ".txt";
				String str_app_lang = libBasicAction.PersistData_read(this.context, url_f);
				if(!str_app_lang.equals(""))
					this.context.BO.addPackFo("lang_data", asP.parse(str_app_lang));
				else 
					this.context.BO.addPackFo("lang_data", new JsonObject());
					
				return true;
			}
			return false;
		}
		
	}

	/**
	 * Fetches every URL in list_url through openPublicPage and returns the bodies as one JSON
	 * array string in the "rs" member of "rsp_html". A failed fetch adds "" so positions match the
	 * input. For example, two URLs where the second is refused give ["<body of first>", ""]. Each
	 * line is followed by System.lineSeparator(). The declared IOException can only come from
	 * closing a reader.
	 */
	@fenvolorFunction
	@SuppressWarnings("unused")
	public boolean getListHTML() throws IOException {
		JsonObject bo_input = this.context.BO.getBO_input();
		if(bo_input.has("list_url")){
			URL url;
			BufferedReader br = null;
			JsonArray list_url = bo_input.get("list_url").getAsJsonArray();
			JsonArray list_result = new JsonArray();
			for(int i = 0 ; i < list_url.size() ; i++){
				String url_addr = list_url.get(i).getAsString();
				try {
					url = new URL(url_addr);
					br = new BufferedReader(new InputStreamReader(openPublicPage(url)));
					String line;
					StringBuilder sb = new StringBuilder();

					while ((line = br.readLine()) != null) {
						sb.append(line);
						sb.append(System.lineSeparator());
					}
					list_result.add(sb.toString());
				} catch (Exception e) {
					list_result.add("");
				} finally {
					if (br != null)
						br.close();
				}
				
			}
			JsonObject ob_rs = new JsonObject();
			ob_rs.addProperty("rs", list_result.toString());
			this.context.BO.addPackFo("rsp_html",ob_rs);
			return true;
		}
		return false;
	}

	/**
	 * Fetches one url through openPublicPage and sends its text as "rs" in "rsp_html". Any
	 * IOException, including a refused address, a malformed URL or an error status, gives false
	 * with no pack.
	 */
	@fenvolorFunction
	public boolean gethtml(){
		JsonObject bo_input = this.context.BO.getBO_input();
		if(bo_input.has("url")){
			URL url;
			BufferedReader br = null;
			try {
				url = new URL(bo_input.get("url").getAsString());
				br = new BufferedReader(new InputStreamReader(openPublicPage(url)));

				String line;
				StringBuilder sb = new StringBuilder();

				while ((line = br.readLine()) != null) {

					sb.append(line);
					sb.append(System.lineSeparator());
				}
				JsonObject ob_rs = new JsonObject();
				ob_rs.addProperty("rs", sb.toString());
				this.context.BO.addPackFo("rsp_html",ob_rs);
				return true;
			} catch (IOException e) {
				
			} finally {

				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						
					}
				}
			}
		}
		return false; 
	}

	/** The page at url, when it is an http or https page of a public address, without following redirects. */
	private static InputStream openPublicPage(URL url) throws IOException {
		if(!url.getProtocol().equals("http") && !url.getProtocol().equals("https"))
			throw new IOException("Not an http or https page: " + url);
		for(InetAddress address : InetAddress.getAllByName(url.getHost())){
			if(address.isAnyLocalAddress() || address.isLoopbackAddress() || address.isLinkLocalAddress() || address.isSiteLocalAddress() || address.isMulticastAddress() || (address instanceof Inet6Address && (address.getAddress()[0] & 0xfe) == 0xfc))
				throw new IOException("Not a page of a public address: " + url);
		}
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// With redirects off, a 3xx reply is returned as it is instead of being followed to
		// another host. An error status makes getInputStream throw an IOException.
		connection.setInstanceFollowRedirects(false);
		return connection.getInputStream();
	}

	/**
	 * Overwrites the app's user_config/user_profile_default.txt with the content JSON and records
	 * a version. This is the file loadUserConfigDefault sends after each login. It returns false
	 * when content is missing or the write fails.
	 */
	@fenvolorFunction
	public boolean saveUserConfigDefault(){
		JsonObject bo_input = this.context.BO.getBO_input();
		if(bo_input != null && bo_input.has("content")){
			String a_file = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() + "/user_config/user_profile_default.txt";
			if(libBasicAction.PersistData_create(this.context, a_file, bo_input.get("content") + "")){
                libSupportDeployment.saveVersion( bo_input.get("content") + "", this.context.infoApp.getAppCode() + "/user_config/", "user_profile_default.txt", this.context.infoUser.getUserLogin(), this.context.infoApp.getDomainAlias(), this.context.infoApp.getAppCode(), this.context.infoSystem.getServerConfigPath());
                
                return true; 
            }
		}
		return false;
	}
	
	
	/**
	 * Writes each {key, content} entry of lang_detail to <app>/lang/<key>.txt, which lang_data
	 * then serves, and versions each successful write. Failed writes and incomplete entries are
	 * skipped, and the method still returns true.
	 */
	@fenvolorFunction
	public boolean saveLangData(){
		JsonObject bo_input = this.context.BO.getBO_input();
		if(bo_input != null && bo_input.has("lang_detail")){
			
			JsonArray arr_list = bo_input.get("lang_detail").getAsJsonArray();
			for(int i = 0 ; i < arr_list.size() ; i++){
				JsonObject ob_ = arr_list.get(i).getAsJsonObject();
				if(ob_.has("content") && ob_.has("key")){
					String url_f= this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() +  "/lang/"+ libPath.inFolder(ob_.get("key").getAsString())+ ".txt";
					if(libBasicAction.PersistData_create(this.context, url_f, ob_.get("content") + "")){
						
						libSupportDeployment.saveVersion(ob_.get("content") + "", this.context.infoApp.getAppCode() + "/lang/", ob_.get("key").getAsString()+".txt", this.context.infoUser.getUserLogin(), this.context.infoApp.getDomainAlias(), this.context.infoApp.getAppCode(), this.context.infoSystem.getServerConfigPath());
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Sends every flow file of the current app as the "flow_client" array. It is always true, with
	 * an empty array when the folder is missing. Files are parsed without an empty check, so
	 * invalid content throws.
	 */
	@fenvolorFunction
	public boolean load_flow_client(){

		String url_f = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() + "/flow/";
		
		JsonArray data_rp_muti = new JsonArray();
		JsonParser asP = new JsonParser();
		
		if(MasterProcess.database_system_core_active) {
			if(libBasicAction.dbj_isHasFolder(this.context, url_f)){
				List<Sysconfiguration> files = SysConfigurationService.readDatasWithFolder(url_f);
				for(Sysconfiguration file : files){
					data_rp_muti.add(asP.parse(file.getContent()));
				}
			}
		} else {
			File directory = new File(url_f);
			if(directory.exists()) {
				String[] files = directory.list();
				
				for(int i_f = 0 ; i_f < files.length ; i_f++){
					File file = new File(url_f + files[i_f]);
					try {
						if(file.exists()){
							data_rp_muti.add(asP.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
						}
					} catch (IOException e) {
					}
				}
			}
		}
		
		this.context.BO.addPackFo("flow_client", data_rp_muti);
		return true;
	}

	/**
	 * Stores the whole input object, code included, as paraServer/<code>.json and versions it. It
	 * then drops the app's entry in MasterProcess.support_para_server. It returns false only when
	 * the write fails, and true when no code is given.
	 */
	@fenvolorFunction
	public boolean saveParaServer(){
		JsonObject bo_input = this.context.BO.getBO_input();
		if(bo_input != null && bo_input.has("code")){
			
			String url_f = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() + "/paraServer/" + libPath.inFolder(bo_input.get("code").getAsString()) + ".json";
			
			if(!libBasicAction.PersistData_create(this.context, url_f, bo_input.toString()))
				return false;
			libSupportDeployment.saveVersion(bo_input.toString(), this.context.infoApp.getAppCode()+"/paraServer/", bo_input.get("code").getAsString() + ".json", this.context.infoUser.getUserLogin(), this.context.infoApp.getDomainAlias(), this.context.infoApp.getAppCode(), this.context.infoSystem.getServerConfigPath());
			
			MasterProcess.support_para_server.remove(this.context.infoApp.getAppCode());
		}
	
		return true;
	}

	/**
	 * Merges parameter files as the "paraServer" array, with an app file replacing the domain's
	 * sys file of the same name. Sys-level names come first in folder order; app-only files follow
	 * in HashMap order, which is unspecified. For example, sys {a, b} and app {b, c} give [sys a,
	 * app b, app c].
	 */
	@fenvolorFunction
	public boolean loadAllParaServer(){
		
		String url_f = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() + "/paraServer/";
		
		HashMap<String, String> para_app = new HashMap<String, String>();
		JsonParser asP = new JsonParser();
		if(MasterProcess.database_system_core_active) {
			if(libBasicAction.dbj_isHasFolder(this.context, url_f)){
				List<Sysconfiguration> files = SysConfigurationService.readDatasWithFolder(url_f);
				for(Sysconfiguration file : files){
					para_app.put(file.getFileName().replace(".json", ""), file.getContent());
				}

			}
		} else {
			File directory = new File(url_f);
			if(directory.exists()) {
				String[] files = directory.list();
				for(int i_f = 0 ; i_f < files.length ; i_f++){
					File file = new File(url_f + files[i_f]);	
					try {
						String key_file_para = files[i_f].replace(".json", "");
						if(file.exists()){
							para_app.put(key_file_para, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) );
						}
					} catch (IOException e) {
					}
				}
			}
		}

		String url_f_sys = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/sys/paraServer/";
		JsonArray data_rp_muti_sys = new JsonArray();
		if(MasterProcess.database_system_core_active) {
			if(libBasicAction.dbj_isHasFolder(this.context, url_f_sys)){
				List<Sysconfiguration> files = SysConfigurationService.readDatasWithFolder(url_f_sys);
				for(Sysconfiguration file : files){
					
					String key_file_para_sys = file.getFileName().replace(".json", "");
					if(para_app.containsKey(key_file_para_sys)){
						data_rp_muti_sys.add(asP.parse(para_app.get(key_file_para_sys)));
						// Removing the used app entry is what keeps it from being added a second
						// time by the loop after this block.
						para_app.remove(key_file_para_sys);
					}else{
						data_rp_muti_sys.add(asP.parse(file.getContent()));
					}
				}
			}
		}else { 
			File directory_sys = new File(url_f_sys);
			if(directory_sys.exists()) {
				String[] files = directory_sys.list();
				for(int i_f = 0 ; i_f < files.length ; i_f++){
					File file = new File(url_f_sys + files[i_f]);
					try {
						if(file.exists()){
							String key_file_para_sys = files[i_f].replace(".json", "");
							
							if(para_app.containsKey(key_file_para_sys)){
								
								data_rp_muti_sys.add(asP.parse(para_app.get(key_file_para_sys)));
								para_app.remove(key_file_para_sys);
							} else {
								
								data_rp_muti_sys.add(asP.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
							}
						}
					} catch (IOException e) {
						
					}
				}
			}
		}

		for (HashMap.Entry<String, String> entry : para_app.entrySet()) {
			data_rp_muti_sys.add(asP.parse(entry.getValue()));
		}

		this.context.BO.addPackFo("paraServer", data_rp_muti_sys);
		return true;
	} 

	/**
	 * Sends the tx/bo/ definitions of the current app as "tx". Only files with a json extension
	 * whose content is a JSON object are kept. The file branch leaves this filtering to
	 * getFileJsonObject_ext_json, skipping entries for which it returns null. The method is always
	 * true, and no pack is sent when the folder is missing.
	 */
	@fenvolorFunction
	public boolean loadAllTxCode(){
		String url_f = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() + "/tx/bo/";
		
		JsonArray data_rp_muti = new JsonArray();
		
		
		if(MasterProcess.database_system_core_active) {
			if(libBasicAction.dbj_isHasFolder(this.context, url_f)){
				JsonParser asP = new JsonParser();
				List<Sysconfiguration> files = SysConfigurationService.readDatasWithFolder(url_f);
				for(Sysconfiguration file : files){
					if(FilenameUtils.getExtension(file.getFileName()).equals("json")){
						String content = file.getContent();
						if(!content.equals("")){
							JsonElement json_data = asP.parse(content);
							if (json_data.isJsonObject()){
								data_rp_muti.add(json_data);
							}
						}
					}
				}

				this.context.BO.addPackFo("tx", data_rp_muti);
				return true;
			}
		} else {
			File directory = new File(url_f);
	 		if(directory.exists()) {
				
				String[] files = directory.list();
				
				for(int i_f = 0 ; i_f < files.length ; i_f++){
					JsonObject json_data = libBasicAction.getFileJsonObject_ext_json(this.context, url_f + files[i_f]);
					if(json_data != null)
						data_rp_muti.add(json_data);
				}
				

				this.context.BO.addPackFo("tx", data_rp_muti);
				return true;
			}
		}
		

		return true;
	}
	
	/**
	 * Sends every client transaction file in tx/fo/ as "txClient". The file branch creates the
	 * folder first, so there it always sends a pack, possibly empty. The database branch sends
	 * nothing when the folder is missing.
	 */
	@fenvolorFunction
	public boolean loadAllTxCodeFo(){

		String url_f = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() + "/tx/fo/";
		
		JsonArray data_rp_muti = new JsonArray();
		JsonParser asP = new JsonParser();
		if(MasterProcess.database_system_core_active) {
			if(libBasicAction.dbj_isHasFolder(this.context, url_f)){
				List<Sysconfiguration> files = SysConfigurationService.readDatasWithFolder(url_f);
				for(Sysconfiguration file : files){
					data_rp_muti.add(asP.parse(file.getContent()));
				}
				this.context.BO.addPackFo("txClient", data_rp_muti);
				return true;
			}
		} else {
			libBasicAction.check_create_Folder(url_f);
			File directory = new File(url_f);
			if(directory.exists()) {
				String[] files = directory.list();
				
				for(int i_f = 0 ; i_f < files.length ; i_f++){
					File file = new File(url_f + files[i_f]);
					
					try {
					
						if(file.exists()){
							data_rp_muti.add(asP.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
						}
					} catch (IOException e) {
					}
				}
				this.context.BO.addPackFo("txClient", data_rp_muti);
				return true;
			}
		}
		return true;
	}

	/**
	 * Loads the client transactions named in list_tx, separated by ";", as the "txClient" array.
	 * An entry such as "#crm:invoice" reads crm/tx/fo/invoice.json instead of the current app's
	 * folder. A missing file adds a loadTxCodeFo_ERR pack naming the path and leaves that entry
	 * out. This method always returns true.
	 */
	@fenvolorFunction
	public boolean loadTxCodeFo(){
		JsonObject bo_input = this.context.BO.getBO_input();
		if(bo_input != null && bo_input.has("list_tx")){
			
			String[] list_tx_code = bo_input.get("list_tx").getAsString().split(";");
			JsonParser asP = new JsonParser();
			JsonArray list_tx_fo = new JsonArray();

			for(String tx_code_fo : list_tx_code){
				
				String[] cross_split;
				String cross_application = this.context.infoApp.getAppCode();
				// Both "#" and ":" must appear somewhere in the entry. For "#crm:invoice", split
				// gives "#crm", substring(1) gives "crm", and removing "#crm:" leaves "invoice".
				if(tx_code_fo.contains("#") && tx_code_fo.contains(":")){
					cross_split = tx_code_fo.split(":");
					
					if(cross_split.length > 1){
						cross_application = cross_split[0].substring(1);
						tx_code_fo = tx_code_fo.replace("#" + cross_application + ":", "").trim();
					}
				}
				
				String val = libBasicAction.PersistData_read(this.context, this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + libPath.inFolder(cross_application) + "/tx/fo/" + libPath.inFolder(tx_code_fo) + ".json");
		
				if(!val.equals("")){
					list_tx_fo.add(asP.parse(val));
				}else{
					JsonObject mapError = new JsonObject();
					mapError.addProperty("loadTxCodeFo_ERR",  "Cant not read txFO file: " + cross_application + "/tx/fo/" + tx_code_fo + ".json");
					this.context.BO.addPackFo("loadTxCodeFo_ERR", mapError);
				}
				
			}
			
			this.context.BO.addPackFo("txClient", list_tx_fo);
			return true;
		}

		return true;
	}

	/**
	 * Writes txCodeContent to tx/fo/<txCode>.json and versions it. It returns false only when the
	 * write fails, and true when either field is missing.
	 */
	@fenvolorFunction
	public boolean saveClientTx(){
		JsonObject bo_input = this.context.BO.getBO_input();
		if(bo_input != null && bo_input.has("txCode") && bo_input.has("txCodeContent")){

			String url_f = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() + "/tx/fo/" + libPath.inFolder(bo_input.get("txCode").getAsString()) + ".json";
			if(!libBasicAction.PersistData_create(this.context, url_f, bo_input.get("txCodeContent") + ""))
				return false;
			
			libSupportDeployment.saveVersion(bo_input.get("txCodeContent") + "", this.context.infoApp.getAppCode()+"/tx/fo/",  bo_input.get("txCode").getAsString() + ".json", this.context.infoUser.getUserLogin(), this.context.infoApp.getDomainAlias(), this.context.infoApp.getAppCode(), this.context.infoSystem.getServerConfigPath());
			
		}
		return true;
	}

	/**
	 * Writes txCodeContent to tx/bo/<txCode>.json and versions it. It then removes that code from
	 * MasterProcess.support_config_code_bo for the current app. The removal happens only after a
	 * successful write.
	 */
	@fenvolorFunction
	public boolean saveServerTx(){
		JsonObject bo_input = this.context.BO.getBO_input();
		if(bo_input != null && bo_input.has("txCode") && bo_input.has("txCodeContent")){
			String url_f = this.context.infoSystem.getServerConfigPath() + this.context.infoSystem.getServerApps() + this.context.infoApp.getDomainAlias() + "/" + this.context.infoApp.getAppCode() + "/tx/bo/" + libPath.inFolder(bo_input.get("txCode").getAsString()) + ".json";
			
			if(!libBasicAction.PersistData_create(this.context, url_f, bo_input.get("txCodeContent") + ""))
				return false;

			libSupportDeployment.saveVersion(bo_input.get("txCodeContent") + "", this.context.infoApp.getAppCode()+"/tx/bo/", bo_input.get("txCode").getAsString() + ".json", this.context.infoUser.getUserLogin(), this.context.infoApp.getDomainAlias(), this.context.infoApp.getAppCode(), this.context.infoSystem.getServerConfigPath());
			
			if(MasterProcess.support_config_code_bo.containsKey(this.context.infoApp.getAppCode()) && MasterProcess.support_config_code_bo.get(this.context.infoApp.getAppCode()).containsKey(bo_input.get("txCode").getAsString()))
				MasterProcess.support_config_code_bo.get(this.context.infoApp.getAppCode()).remove(bo_input.get("txCode").getAsString());
		}
		return true;
	}

	/**
	 * Returns true and does nothing else.
	 */
	@fenvolorFunction
	public boolean testFunction(){ 
		return true; 
	}
}
