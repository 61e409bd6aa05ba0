/*
 * Holds values that Gson reads from JSON keys differing from the field names, as the annotations
 * give them. The interval is an int; every other value, including the three enable_ flags, stays a
 * String, so callers compare or parse the text themselves. Every field has both a getter and a
 * setter.
 */
package pridaNia.utill.datamodel;

import com.google.gson.annotations.SerializedName;

public class Settings {

	@SerializedName("chat_mode")
	private String mode;

	/**
	 * Unlike the string interval in SettingData, this is an int, so a missing key leaves 0 and the
	 * JSON value must be readable as a number.
	 */
	@SerializedName("agent_time_interwal")
	private int timeDuaration;

	/**
	 * The size stays text; callers that need a number parse it themselves.
	 */
	@SerializedName("agent_file_upload_size")
	private String uploadSize;

	@SerializedName("agent_allowed_filetypes")
	private String extensions;
	
	/**
	 * These flags are strings, not booleans, so a check must compare against the exact text
	 * received.
	 */
	@SerializedName("enable_agent_initiate_chats")
    private String initiateChats;

    @SerializedName("enable_canned_messages")
    private String cannedMessages;
    
    @SerializedName("enable_agent_file_sharing")
    private String fileSharing;
    
	public int getTimeDuaration() {
		return timeDuaration;
	}

	public void setTimeDuaration(int timeDuaration) {
		this.timeDuaration = timeDuaration;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getUploadSize() {
		return uploadSize;
	}

	public void setUploadSize(String uploadSize) {
		this.uploadSize = uploadSize;
	}

	public String getExtensions() {
		return extensions;
	}

    public String getInitiateChats() {
        return initiateChats;
    }
    
    public void setInitiateChats(String initiateChats) {
        this.initiateChats = initiateChats;
    }

    public String getCannedMessages() {
        return cannedMessages;
    }
    
    public void setCannedMessages(String cannedMessages) {
        this.cannedMessages = cannedMessages;
    }

    public String getFileSharing() {
        return fileSharing;
    }
    
    public void setFileSharing(String fileSharing) {
        this.fileSharing = fileSharing;
    }
    
	public void setExtensions(String extensions) {
		this.extensions = extensions;
	}
}
