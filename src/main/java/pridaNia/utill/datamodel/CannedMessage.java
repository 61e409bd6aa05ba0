package pridaNia.utill.datamodel;

/**
 * One canned message of the agent. The id is kept as text and stays null for a message not yet
 * saved on the server.
 */
public class CannedMessage {

	/**
	 * A String, so ids are compared with equals rather than as numbers.
	 */
	private String id;
	private String title;
	private String description;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
