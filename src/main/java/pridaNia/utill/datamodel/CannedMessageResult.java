package pridaNia.utill.datamodel;

/**
 * Reply to saving a canned message, either as a new one or as an update.
 */
public class CannedMessageResult {

	private String result;
	private String error;

	public String getResult() {
		return result;
	}

	public String getError() {
		return error;
	}
}
