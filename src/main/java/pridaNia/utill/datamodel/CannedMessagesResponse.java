package pridaNia.utill.datamodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson model for getCannnedMessageListCall. The list is null when "canned_messages" is missing.
 */
public class CannedMessagesResponse {

	private String result;
	private String error;

	@SerializedName("canned_messages")
	private ArrayList<CannedMessage> cannedMessages;

	public String getResult() {
		return result;
	}

	public String getError() {
		return error;
	}

	/**
	 * Null when "canned_messages" is missing, so callers check before iterating.
	 */
	public ArrayList<CannedMessage> getCannedMessages() {
		return cannedMessages;
	}
}
