/*
 * Holds the body returned by getAgentData: result and error strings, lists of recent chats,
 * anonymous visitors and new online requests, and counters for new and offline requests.
 * @SerializedName maps each snake_case JSON key to its field, while result and error match their
 * keys by name. A key absent from the JSON leaves its list null and its counter 0, so lists must
 * be checked before iterating.
 */
package pridaNia.utill.datamodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AgentDataResponse {

	private String result;
	private String error;

	@SerializedName("recent_chats")
	private ArrayList<ChatListData> recentChatList;

	@SerializedName("anonymous_users")
	private ArrayList<VisitingUserData> visitingUserList;

	/**
	 * This counter is read from its own key and is not derived from the size of onlineRequest.
	 */
	@SerializedName("new_requests_counter")
	private int newRequest;

	@SerializedName("new_requests")
	private ArrayList<OnlineData> onlineRequest;

	@SerializedName("offline_requests_counter")
	private int offlineRequestsCounter;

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

	public ArrayList<ChatListData> getRecentChatList() {
		return recentChatList;
	}

	public void setRecentChatList(ArrayList<ChatListData> recentChatList) {
		this.recentChatList = recentChatList;
	}

	public ArrayList<VisitingUserData> getVisitingUserList() {
		return visitingUserList;
	}

	public void setVisitingUserList(ArrayList<VisitingUserData> visitingUserList) {
		this.visitingUserList = visitingUserList;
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

	public ArrayList<OnlineData> getOnlineRequest() {
		return onlineRequest;
	}

	public void setOnlineRequest(ArrayList<OnlineData> onlineRequest) {
		this.onlineRequest = onlineRequest;
	}
}
