package pridaNia.utill.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * A pending online request: a visitor asking for a chat ("new"), or a chat another agent forwarded
 * ("forward", with that agent's name and colour). id is the request, chatSessionId the chat it
 * opens.
 */
public class OnlineData {

	private int id;

	@SerializedName("chat_session_id")
	private int chatSessionId;

	@SerializedName("request_type")
	private String requestType;

	private String name;
	private String email;
	private String message;

	@SerializedName("ip_address")
	private String ipAddress;

	@SerializedName("page_title")
	private String panelName;

	@SerializedName("page_url")
	private String panelAddress;

	@SerializedName("profile_picture")
	private String profilePic;

	@SerializedName("tag_name")
	private String tagName;

	private String location;

	@SerializedName("profile_color")
	private String bgColor;

	@SerializedName("site_name")
	private String siteName;

	@SerializedName("site_url")
	private String siteUrl;

	@SerializedName("meta_data")
	private String metaData;

	@SerializedName("started_at")
	private String startTime;

	@SerializedName("agent_name")
	private String agentName;

	@SerializedName("agent_profile_picture")
	private String agentProfilePic;

	@SerializedName("agent_profile_color")
	private String agentProfileColor;

	public int getId() {
		return id;
	}

	public int getChatSessionId() {
		return chatSessionId;
	}

	public String getRequestType() {
		return requestType;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getMessage() {
		return message;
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

	public String getTagName() {
		return tagName;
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

	public String getAgentName() {
		return agentName;
	}

	public String getAgentProfilePic() {
		return agentProfilePic;
	}

	public String getAgentProfileColor() {
		return agentProfileColor;
	}
}
