/*
 * Read-only holder whose error starts as an empty string and whose messageId and sortOrder start
 * at zero.
 */
package pridaNia.utill.datamodel;

public class SendChatResponse {

	private String error = "";
	private int messageId = 0;
	private long sortOrder = 0;

	public String getError() {
		return error;
	}

	public int getMessageId() {
		return messageId;
	}

	public long getSortOrder() {
		return sortOrder;
	}
}
