package pridaNia.utill.datamodel;

/**
 * A department that a chat can be forwarded to.
 */
public class DepartmentData {

	/**
	 * Gson fills it from the key id, and a missing id reads 0.
	 */
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
