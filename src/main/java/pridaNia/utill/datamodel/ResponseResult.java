package pridaNia.utill.datamodel;

/**
 * Plain reply of calls that only report an outcome, with error carrying the server message when it
 * fails.
 */
public class ResponseResult {

	private String result;
	/**
	 * Holds the server's message to show when the call fails.
	 */
	private String error;

	public String getResult() {
		return result;
	}

	public String getError() {
		return error;
	}
}
