package pridaNia.utill.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * An offline request: a message a visitor left while no agent was online.
 */
public class OfflineData {

	/**
	 * A missing id reads 0.
	 */
	private int id;
	private String name;
	private String email;
	private String message;

	/**
	 * The JSON keys differ from the field names: profile_picture and profile_color.
	 */
	@SerializedName("profile_picture")
	private String profilePic;

	@SerializedName("profile_color")
	private String bgColor;

	public int getId() {
		return id;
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

	public String getProfilePic() {
		return profilePic;
	}

	public String getBgColor() {
		return bgColor;
	}
}
