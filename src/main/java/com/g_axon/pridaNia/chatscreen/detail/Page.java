package com.g_axon.pridaNia.chatscreen.detail;

/**
 * A page a visitor has viewed, as listed in a chat's meta_data.
 */
public class Page {

	/**
	 * Title and url are stored as passed, with no check for null or empty.
	 */
	private String title;
	private String url;

	public Page(String title, String url) {
		this.title = title;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
