/*
 * Represents one chat message as Gson reads it from messages_list or as built by hand through the
 * constructor: sender, text, status, session, type, message metadata, colour and any URL previews.
 * Messages order naturally by sortOrder through compareTo, so a list of them can be put into
 * ascending sortOrder with Collections.sort.
 */
package pridaNia.utill.datamodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChatMessageData implements Comparable<ChatMessageData> {

	private int id;
	private String name;

	@SerializedName("profile_picture")
	private String profilePic;

	@SerializedName("chat_message")
	private String chatMessage;

	@SerializedName("message_status")
	private String messageStatus;

	@SerializedName("sender_id")
	private int senderId;

	@SerializedName("chat_session_id")
	private int chatSessionId;

	/**
	 * A long, like the sort_order form field that sendChatMessage and sendVisitingUserMessage
	 * post.
	 */
	@SerializedName("sort_order")
	private long sortOrder;

	@SerializedName("message_type")
	private String messageType;

	/**
	 * The message_meta key is held as a raw string in fileMimeData; it is not parsed here.
	 */
	@SerializedName("message_meta")
	private String fileMimeData;

	@SerializedName("profile_color")
	private String bgColor;

	private ArrayList<UrlPreview> urlPreviews = new ArrayList<>();


	public ChatMessageData(int id, long sortOrder, String name, String profilePic,
			String chatMessage, String messageStatus, int senderId, int chatSessionId,
			String messageType, String fileMimeData, String bgColor, ArrayList<UrlPreview> urlPreviews) {
		super();
		this.id = id;
		this.sortOrder = sortOrder;
		this.name = name;
		this.profilePic = profilePic;
		this.chatMessage = chatMessage;
		this.messageStatus = messageStatus;
		this.senderId = senderId;
		this.chatSessionId = chatSessionId;
		this.messageType = messageType;
		this.fileMimeData = fileMimeData;
		this.bgColor = bgColor;
		this.urlPreviews = urlPreviews;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(long sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProfilePic() {
		return profilePic;
	}

	public void setProfilePic(String profilePic) {
		this.profilePic = profilePic;
	}

	public String getChatMessage() {
		return chatMessage;
	}

	public void setChatMessage(String chatMessage) {
		this.chatMessage = chatMessage;
	}

	public String getMessageStatus() {
		return messageStatus;
	}

	public void setMessageStatus(String messageStatus) {
		this.messageStatus = messageStatus;
	}

	public int getSenderId() {
		return senderId;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public int getChatSessionId() {
		return chatSessionId;
	}

	public void setChatSessionId(int chatSessionId) {
		this.chatSessionId = chatSessionId;
	}

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getFileMimeData() {
		return fileMimeData;
	}

	public void setFileMimeData(String fileMimeData) {
		this.fileMimeData = fileMimeData;
	}

	public ArrayList<UrlPreview> getUrlPreviews() {
		return urlPreviews;
	}

	public void setUrlPreviews(ArrayList<UrlPreview> urlPreviews) {
		this.urlPreviews = urlPreviews;
	}

	/**
	 * Long.compare returns the sign of the difference without subtracting, so large or negative
	 * values cannot overflow an int cast; e.g. sortOrder 5 against 9 gives a negative result and 5
	 * sorts first. Equal sortOrder compares as 0, and a null argument throws NullPointerException.
	 */
	@Override
	public int compareTo(ChatMessageData arg1) {
		return Long.compare(sortOrder, arg1.sortOrder);
	}

}
