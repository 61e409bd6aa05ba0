/*
 * Read-only holder for an error string and a list of OfflineMessageData.
 */
package pridaNia.utill.datamodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OfflineChatResponse {

	private String result;
	private String error;

	/**
	 * Gson fills this from offline_requests; it stays null if that key is absent.
	 */
	@SerializedName("offline_requests")
	private ArrayList<OfflineMessageData> conversations;

	public String getError() {
		return error;
	}

	public ArrayList<OfflineMessageData> getConversations() {
		return conversations;
	}

}
