/*
 * Holds two strings, a chat mode and an interval, which Gson maps from the chat_mode and
 * time_interwal keys.
 */
package pridaNia.utill.datamodel;

import com.google.gson.annotations.SerializedName;

public class SettingData {

	@SerializedName("chat_mode")
	private String chatMode;

	/**
	 * Kept as a String, so any numeric use needs parsing by the caller.
	 */
	@SerializedName("time_interwal")
	private String timeInterwal;

	public String getChatMode() {
		return chatMode;
	}

	public void setChatMode(String chatMode) {
		this.chatMode = chatMode;
	}

	public String getTimeInterwal() {
		return timeInterwal;
	}

	public void setTimeInterwal(String timeInterwal) {
		this.timeInterwal = timeInterwal;
	}
}
