/*
 * Read-only holder for result, langCode and a long milliseconds value, which is zero until filled.
 */
package pridaNia.utill.datamodel;

public class ServerTimeResponse {
	private String result;
	private String langCode;
	private long milliseconds;

	public String getResult() {
		return result;
	}

	public String getLangCode() {
		return langCode;
	}

	public long getMilliseconds() {
		return milliseconds;
	}
}
