/*
 * Body returned both by getChatDetail and by getVisitingUserMessage: the messages of one session
 * together with the same dashboard data that AgentDataResponse carries, namely recent chats,
 * anonymous visitors, new requests and both counters. Session-level fields give the last message
 * id and the online, typing and session status. Missing keys leave lists null and numbers 0.
 */
package pridaNia.utill.datamodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChatDetailResponse {

	private String result;
	private String error;

	/**
	 * getChatDetail sends a last_id query parameter of the same name, so a caller can pass this
	 * value back on the next poll.
	 */
	@SerializedName("last_id")
	private int lastId;

	@SerializedName("online_status")
	private String onlineStatus;

	/**
	 * An int here, matching the int is_typing parameter that getChatDetail sends.
	 */
	@SerializedName("typing_status")
	private int typingStatus;

	@SerializedName("recent_chats")
	private ArrayList<ChatListData> recentChatList;

	@SerializedName("new_requests_counter")
	private int newRequest;

	@SerializedName("offline_requests_counter")
	private int offlineRequestsCounter;

	@SerializedName("anonymous_users")
	private ArrayList<VisitingUserData> visitingUserList;

	/**
	 * Kept as a raw string; no values are checked here.
	 */
	@SerializedName("session_status")
	private String sessionStatus;

	@SerializedName("new_requests")
	private ArrayList<OnlineData> onlineRequest;

	/**
	 * Gson fills the list in the order of the JSON array; ChatMessageData orders by sortOrder, so
	 * Collections.sort can reorder it if that order is needed.
	 */
	@SerializedName("messages_list")
	private ArrayList<ChatMessageData> chatMessagesData;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public int getLastId() {
		return lastId;
	}

	public void setLastId(int lastId) {
		this.lastId = lastId;
	}

	public String getOnlineStatus() {
		return onlineStatus;
	}

	public void setOnlineStatus(String onlineStatus) {
		this.onlineStatus = onlineStatus;
	}

	public int getTypingStatus() {
		return typingStatus;
	}

	public void setTypingStatus(int typingStatus) {
		this.typingStatus = typingStatus;
	}

	public ArrayList<ChatListData> getRecentChatList() {
		return recentChatList;
	}

	public void setRecentChatList(ArrayList<ChatListData> recentChatList) {
		this.recentChatList = recentChatList;
	}

	public int getNewRequest() {
		return newRequest;
	}

	public void setNewRequest(int newRequest) {
		this.newRequest = newRequest;
	}

	public int getOfflineRequestsCounter() {
		return offlineRequestsCounter;
	}

	public void setOfflineRequestsCounter(int offlineRequestsCounter) {
		this.offlineRequestsCounter = offlineRequestsCounter;
	}

	public String getSessionStatus() {
		return sessionStatus;
	}

	public void setSessionStatus(String sessionStatus) {
		this.sessionStatus = sessionStatus;
	}

	public ArrayList<OnlineData> getOnlineRequest() {
		return onlineRequest;
	}

	public void setOnlineRequest(ArrayList<OnlineData> onlineRequest) {
		this.onlineRequest = onlineRequest;
	}

	public ArrayList<ChatMessageData> getChatMessagesData() {
		return chatMessagesData;
	}

	public void setChatMessagesData(ArrayList<ChatMessageData> chatMessagesData) {
		this.chatMessagesData = chatMessagesData;
	}

	public ArrayList<VisitingUserData> getVisitingUserList() {
		return visitingUserList;
	}

	public void setVisitingUserList(ArrayList<VisitingUserData> visitingUserList) {
		this.visitingUserList = visitingUserList;
	}
}
