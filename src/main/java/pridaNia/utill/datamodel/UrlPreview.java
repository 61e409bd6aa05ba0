package pridaNia.utill.datamodel;

/**
 * Link preview card of a URL found in a message, as the preview service or the local database
 * gives it.
 */
public class UrlPreview {

	private String title;
	private String description;
	private String image;
	private String url;

	/**
	 * Used when a card is read back from the local database; Gson fills the fields of a service
	 * reply without this constructor.
	 */
	public UrlPreview(String title, String description, String image, String url) {
		this.title = title;
		this.description = description;
		this.image = image;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}

	public String getUrl() {
		return url;
	}
}
