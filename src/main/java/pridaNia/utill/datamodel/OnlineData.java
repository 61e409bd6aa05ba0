package pridaNia.utill.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * A pending online request: a visitor asking for a chat ("new"), or a chat another agent forwarded
 * ("forward", with that agent's name and colour). It carries the visitor's details; id is the
 * request, chatSessionId the chat it opens.
 */
public class OnlineData extends VisitingUserData {

	/**
	 * Holds "new" for a visitor asking for a chat, or "forward" for a chat another agent handed
	 * on.
	 */
	@SerializedName("request_type")
	private String requestType;

	private String message;

	@SerializedName("tag_name")
	private String tagName;

	/**
	 * The agent fields describe the agent who forwarded the chat, so they are read together with a
	 * "forward" requestType.
	 */
	@SerializedName("agent_name")
	private String agentName;

	@SerializedName("agent_profile_picture")
	private String agentProfilePic;

	@SerializedName("agent_profile_color")
	private String agentProfileColor;

	public String getRequestType() {
		return requestType;
	}

	public String getMessage() {
		return message;
	}

	public String getTagName() {
		return tagName;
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
