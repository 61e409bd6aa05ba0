/*
 * Holds result and error strings, a nested Settings object and a language code; only settings and
 * langCode can be replaced after construction, and each value is null until filled.
 */
package pridaNia.utill.datamodel;

import com.google.gson.annotations.SerializedName;

public class RequestAcceptResponse {

	private String result;
	private String error;
	private Settings settings;

	// Json Object structure with element name not same as corresponding variable name
	@SerializedName("language_version")
    private String langCode;

	public String getResult() {
		return result;
	}

	public String getError() {
		return error;
	}

	public Settings getSettings() {
		return settings;
	}

	public void setSettings(Settings settings) {
		this.settings = settings;
	}

	public String getLangCode() {
		return langCode;
	}

	public void setLangCode(String langCode) {
		this.langCode = langCode;
	}
}
