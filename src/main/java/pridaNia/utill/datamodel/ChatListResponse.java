/*
 * Body of getChatHistoryList: result and error plus the closed chats, read from closed_chats into
 * ChatListData objects; missing keys leave null.
 */
package pridaNia.utill.datamodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChatListResponse {

	private String result;
	private String error;
	
	public String getError() {
		return error;
	}
	
	public String getResult() {
		return result;
	}
	
	@SerializedName("closed_chats")
	private ArrayList<ChatListData> chatListData;

	public ArrayList<ChatListData> getChatListData() {
		return chatListData;
	}
	
}
