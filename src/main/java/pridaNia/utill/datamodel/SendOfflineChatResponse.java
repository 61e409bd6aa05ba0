/*
 * Read-only holder whose error starts empty and whose replyId and currentId start at zero.
 */
package pridaNia.utill.datamodel;

public class SendOfflineChatResponse {

	private String error = "";
	private int replyId = 0;
	private int currentId = 0;

	public String getError() {
		return error;
	}

	public int getReplyId() {
		return replyId;
	}

	public int getCurrentId() {
		return currentId;
	}
}
