/*
 * Holds the signed-in agent in one of two forms: Gson fills it from the authentication reply, with
 * result, error, token, language and settings, or the constructor builds it from stored fields.
 * Only bgColor can change after creation, through setBgColor.
 */
package pridaNia.utill.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in agent: the authentication reply, or the remembered user read from the local
 * database. bgColor is chosen by the client, not sent by the server.
 */
public class UserData {

	private String result;
	private String error;
	private int id;

	@SerializedName("display_name")
	private String displayName;

	@SerializedName("profile_picture")
	private String profilePic;

	private String email;
	private String token;

	@SerializedName("language_version")
	private String langCode;

	private Settings settings;
	private String bgColor;

	/**
	 * Sets only the five stored values, so result, error, token, langCode and settings stay null,
	 * and getToken on an object built here returns null.
	 */
	public UserData(int id, String displayName, String profilePic, String email, String bgColor) {
		this.id = id;
		this.displayName = displayName;
		this.profilePic = profilePic;
		this.email = email;
		this.bgColor = bgColor;
	}

	public String getResult() {
		return result;
	}

	public String getError() {
		return error;
	}

	public int getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getProfilePic() {
		return profilePic;
	}

	public String getEmail() {
		return email;
	}

	public String getToken() {
		return token;
	}

	public String getLangCode() {
		return langCode;
	}

	public Settings getSettings() {
		return settings;
	}

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}
}
