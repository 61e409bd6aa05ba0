package pridaNia.utill.datamodel;

/**
 * An agent that a chat can be forwarded to. selected is set by the forward dialog, not by the
 * server.
 */
public class AgentData {

	private int id;
	private String name;
	/**
	 * Not filled from the reply, so it starts false.
	 */
	private boolean selected;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
