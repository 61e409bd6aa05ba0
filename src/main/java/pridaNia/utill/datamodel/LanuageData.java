package pridaNia.utill.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of getLangugeDetail: the labels of the server's language version.
 */
public class LanuageData {

	private String result;
	private String error;

	/**
	 * Null when the reply has no lang_labels key.
	 */
	@SerializedName("lang_labels")
	private LangLabels langLabels;

	public String getResult() {
		return result;
	}

	public String getError() {
		return error;
	}

	public LangLabels getLangLabels() {
		return langLabels;
	}
}
