/*
 * Gson-filled record of one website visitor. SerializedName maps the reply's snake_case keys onto
 * the fields, and OnlineData extends the class to carry pending requests with the same visitor
 * details. Nothing changes a field after parsing; an absent key leaves a String null and an int 0.
 */
package pridaNia.utill.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * A website visitor who has no chat yet. chatSessionId stays 0 until the visitor answers the agent
 * and gets a chat session.
 */
public class VisitingUserData {

	private int id;

	@SerializedName("chat_session_id")
	private int chatSessionId;

	private String name;
	private String email;

	@SerializedName("ip_address")
	private String ipAddress;

	/**
	 * panelName and panelAddress hold the title and URL of the page the visitor is on, as sent
	 * under page_title and page_url.
	 */
	@SerializedName("page_title")
	private String panelName;

	@SerializedName("page_url")
	private String panelAddress;

	@SerializedName("profile_picture")
	private String profilePic;

	@SerializedName("chat_message")
	private String chatMessage;

	private String location;

	/**
	 * The visitor's colour comes from the reply's profile_color key, unlike UserData, where
	 * bgColor is given by the constructor or setBgColor.
	 */
	@SerializedName("profile_color")
	private String bgColor;

	@SerializedName("site_name")
	private String siteName;

	@SerializedName("site_url")
	private String siteUrl;

	@SerializedName("meta_data")
	private String metaData;

	/**
	 * Kept as the raw string the server sends; nothing here parses it into a time.
	 */
	@SerializedName("started_at")
	private String startTime;

	public int getId() {
		return id;
	}

	public int getChatSessionId() {
		return chatSessionId;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public String getPanelName() {
		return panelName;
	}

	public String getPanelAddress() {
		return panelAddress;
	}

	public String getProfilePic() {
		return profilePic;
	}

	public String getChatMessage() {
		return chatMessage;
	}

	public String getLocation() {
		return location;
	}

	public String getBgColor() {
		return bgColor;
	}

	public String getSiteName() {
		return siteName;
	}

	public String getSiteUrl() {
		return siteUrl;
	}

	public String getMetaData() {
		return metaData;
	}

	public String getStartTime() {
		return startTime;
	}
}
