/*
 * Keeps one-to-one chats as JSON files under <server config path>/chat. profile/<userId>.json
 * holds a user's profile with a relationship array of {id} entries. relationship/<id>.json holds
 * [{admin: creator}, {user: other}], and content/<id>/<n>/ holds message files. createChat writes
 * a relationship and links it into both profiles, getListUser resolves the caller's relationships
 * and their members' profiles, and getContentChat returns messages once isInRelationship confirms
 * the caller is a member.
 */
package fenvolor.logic;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import fenvolor.core.fenvolorClass;
import fenvolor.core.fenvolorContext;
import fenvolor.core.fenvolorFunction;
import fenvolor.objectContext.fenvolorObjectContext;

import master.lib.libBasicAction;

@fenvolorClass
public class txchat {
	
	@fenvolorContext
	public fenvolorObjectContext context;
	
	
	
	@fenvolorFunction
	public boolean getListUser(){
		// An empty user id ends early with false and packs nothing.
		if(!context.infoUser.getUserId().equals("")){
			String data_user_chat = libBasicAction.PersistData_read(context, this.context.infoSystem.getServerConfigPath()+"/chat/profile/"+context.infoUser.getUserId()+".json");
			if(!data_user_chat.equals("")){
				
				JsonParser asP = new JsonParser();
		        JsonObject data_json = asP.parse(data_user_chat).getAsJsonObject();
		        if(data_json.has("relationship")){
		        	JsonArray arr_relationship = data_json.get("relationship").getAsJsonArray();
		        	// list_relationship and user_relationship are packed only when the profile
		        	// lists at least one relationship, while profile is packed whenever it parses.
		        	if (arr_relationship.size() > 0) {
		        		JsonObject rs_list_relationship = new JsonObject();
		        		JsonObject rs_user_relationship = new JsonObject();
		        		
		        		for(int i=0;i< arr_relationship.size(); i++){
			        		JsonObject ob_relationship = arr_relationship.get(i).getAsJsonObject();
			        		if(ob_relationship.has("id")){
			        			String id_relationship = ob_relationship.get("id").getAsString();
			        			
			        			String file_relationship = libBasicAction.PersistData_read(context, this.context.infoSystem.getServerConfigPath()+"/chat/relationship/"+id_relationship+".json");
			        			if(!file_relationship.equals("")){
			        				JsonArray json_relationship = asP.parse(file_relationship).getAsJsonArray();
			        				if(json_relationship != null){
			        					// Member profiles are loaded only for two-member
			        					// relationships; other sizes are still listed in
			        					// list_relationship but add no users.
			        					if(json_relationship.size() == 2){
			        						for(int j=0;j<json_relationship.size();j++){
			        							JsonObject ob_user_info = json_relationship.get(j).getAsJsonObject();
			        							if(ob_user_info.has("admin") || ob_user_info.has("user")){
			        								
			        								String id_ob_user_info = "";
			        								if(ob_user_info.has("admin")){
			        									id_ob_user_info = ob_user_info.get("admin").getAsString();
			        								}
			        								// If an entry has both keys, the user value wins
			        								// because it is read last.
			        								if(ob_user_info.has("user")){
			        									id_ob_user_info = ob_user_info.get("user").getAsString();
			        								}
			        								
			        								// rs_user_relationship is keyed by user id, so a
			        								// user who appears in several relationships, the
			        								// caller included, is read only once.
			        								if(!id_ob_user_info.equals("") && !rs_user_relationship.has(id_ob_user_info)){
			        									// load infoUser
			        									String file_ob_user_info = libBasicAction.PersistData_read(context, this.context.infoSystem.getServerConfigPath()+"/chat/profile/"+id_ob_user_info+".json");
			        									if(!file_ob_user_info.equals("")){
			        										JsonObject json_ob_user_info = asP.parse(file_ob_user_info).getAsJsonObject();
			        										rs_user_relationship.add(id_ob_user_info, json_ob_user_info);
			        									}
			        								}
			        							}
			        						}
			        					}
			        					rs_list_relationship.add(id_relationship, json_relationship);
			        				}
			        			}
			        		}
		        		}
		        		context.BO.addPackFo("list_relationship", rs_list_relationship);
		        		context.BO.addPackFo("user_relationship", rs_user_relationship);
		        	}
		        }
		        
		        context.BO.addPackFo("profile", data_json);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Links the caller as admin and the input user_id as user. This happens only when the target's
	 * profile file reads non-empty; otherwise the method returns false.
	 */
	public boolean createChat(){
		JsonObject bo_input = this.context.BO.getBO_input();
		if(bo_input != null) {
			if(bo_input.has("user_id") && !libBasicAction.PersistData_read(context, this.context.infoSystem.getServerConfigPath()+"/chat/profile/"+libPath.inFolder(bo_input.get("user_id").getAsString()+".json")).equals("")){
				String id_relationship = libBasicAction.createID();
				String[] list_user_id = {context.infoUser.getUserId(), bo_input.get("user_id").getAsString()};
				
				JsonArray json_relationship = new JsonArray();
				JsonObject ob_admin = new JsonObject();
				ob_admin.addProperty("admin", list_user_id[0]);
				json_relationship.add(ob_admin);
				JsonObject ob_user = new JsonObject();
				ob_user.addProperty("user", list_user_id[1]);
				json_relationship.add(ob_user);
				// The relationship file is written before the profiles are updated; a profile that
				// reads empty just gets no link, and the file stays.
				libBasicAction.PersistData_create(context, this.context.infoSystem.getServerConfigPath()+"/chat/relationship/"+id_relationship+".json", json_relationship.toString());
				
				JsonParser asP = new JsonParser();
				for(String id_ob_user_info : list_user_id){
					String url_profile = this.context.infoSystem.getServerConfigPath()+"/chat/profile/"+id_ob_user_info+".json";
					String file_ob_user_info = libBasicAction.PersistData_read(context, url_profile);
					if(!file_ob_user_info.equals("")){
						JsonObject json_ob_user_info = asP.parse(file_ob_user_info).getAsJsonObject();
						// A profile without a relationship array gets one, so a user's first chat
						// starts it.
						if(!json_ob_user_info.has("relationship")){
							json_ob_user_info.add("relationship", new JsonArray());
						}
						JsonObject ob_relationship = new JsonObject();
						ob_relationship.addProperty("id", id_relationship);
						// Appends without checking for duplicates, so two chats created with the
						// same user get two separate relationship ids.
						json_ob_user_info.get("relationship").getAsJsonArray().add(ob_relationship);
						libBasicAction.PersistData_create(context, url_profile, json_ob_user_info.toString());
					}
				}
				return true;
			}
		}
		
		return false;
	}
	
	public void getContentChat(){
		JsonArray array_rs = new JsonArray();
		
		JsonObject bo_input = this.context.BO.getBO_input();
		if(bo_input != null) {
			if(bo_input.has("id_relationship")){
				String id_relationship = libPath.inFolder(bo_input.get("id_relationship").getAsString());
				String url_f = this.context.infoSystem.getServerConfigPath() + "/chat/content/"+id_relationship+"/";
				// findFolderChat gives the largest numeric subfolder name, or -1 when the content
				// folder is missing or empty.
				int folder_content = this.findFolderChat(url_f);
				// The caller must appear as admin or user in the relationship file; otherwise an
				// empty array is sent.
				if(folder_content != -1 && this.isInRelationship(id_relationship)){
					
					url_f = url_f +folder_content+"/";
					
					File directory = new File(url_f);
					JsonParser asP = new JsonParser();
					
					if(directory.exists()){
					    String[] files = directory.list();
					    // Messages are added in directory.list order, which File does not sort.
					    for(String s_ : files){
					    	array_rs.add(asP.parse(libBasicAction.PersistData_read(context, url_f+s_)));
					    }
					}
				}
			}
		}
		
		this.context.BO.addPackFo("content_chat", array_rs);
	}
	
	/**
	 * Builds {admin: id} and {user: id} and tests them with JsonArray.contains, which compares by
	 * JSON equality, so an entry with extra fields does not match.
	 */
	private boolean isInRelationship(String id_relationship){
		String file_relationship = libBasicAction.PersistData_read(context, this.context.infoSystem.getServerConfigPath()+"/chat/relationship/"+id_relationship+".json");
		if(file_relationship.equals("") || context.infoUser.getUserId().equals(""))
			return false;
		JsonArray json_relationship = new JsonParser().parse(file_relationship).getAsJsonArray();
		JsonObject ob_admin = new JsonObject();
		ob_admin.addProperty("admin", context.infoUser.getUserId());
		JsonObject ob_user = new JsonObject();
		ob_user.addProperty("user", context.infoUser.getUserId());
		return json_relationship.contains(ob_admin) || json_relationship.contains(ob_user);
	}
	
	/**
	 * Every subfolder name must be an integer, or parseInt throws NumberFormatException. e.g.
	 * folders 1, 2 and 10 sort numerically and give 10, where a string sort would pick 2.
	 */
	private int findFolderChat(String url_f){
		File directory = new File(url_f);
		if(directory.exists()){
		    String[] files = directory.list();
		    if(files.length == 0){
		    	return -1;
		    }else if(files.length == 1){
		    	return Integer.parseInt(files[0]);
		    }else{
		    	
		    	ArrayList<Integer> list_folder_content = new ArrayList<Integer>();
		    	for(String s_ : files){
		    		list_folder_content.add(Integer.parseInt(s_));
		    	}
		    	
		    	Collections.sort(list_folder_content);
		    	if(list_folder_content.size()>0){
		    		return list_folder_content.get(list_folder_content.size() -1 );
		    	}else{
		    		return -1;
		    	}
		    }
		}
		return -1;
	}
}
