/*
 * Describes one chat session as shown in a list: visitor identity and contact, the page and site
 * they were on, the latest message, department, unread count, location and a profile colour. Gson
 * fills it from the recent_chats and closed_chats arrays of the response classes, and the two
 * constructors build it by hand, one taking raw metaData and the other a list of Page objects.
 * getLocation combines the location fields into one display string.
 */
package pridaNia.utill.datamodel;

import com.g_axon.pridaNia.chatscreen.detail.Page;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization of an instance also writes the pages list, so each Page in it must be
 * Serializable as well.
 */
public class ChatListData implements Serializable {

	private int id;
	private String name;
	private String email;

	@SerializedName("ip_address")
	private String ipAddress;

	@SerializedName("page_title")
	private String panelName;

	@SerializedName("page_url")
	private String panelAddress;

	@SerializedName("profile_picture")
	private String profilePic;

	@SerializedName("chat_message")
	private String chatMessage;

	private String department;

	private int unread;

	private String city;

	private String state;

	private String country;

	private String location;

	@SerializedName("profile_color")
	private String bgColor;

	@SerializedName("site_name")
	private String siteName;

	@SerializedName("site_url")
	private String siteUrl;

	@SerializedName("meta_data")
	private String metaData;

	@SerializedName("started_at")
	private String startTime;

	ArrayList<Page> pages = new ArrayList<>();

	/**
	 * Builds from a single location string and raw metaData; pages keeps its empty-list
	 * initializer, and city, state and country stay null.
	 */
	public ChatListData(int id, String name, String email, String ipAddress, String panelName,
			String panelAddress, String profilePic, String chatMessage, String department,
			int unread, String userLocation, String bgColor, String siteName, String siteUrl,
			String metaData, String startTime) {
		super();
		this.id = id;
		this.name = name;
		this.email = email;
		this.ipAddress = ipAddress;
		this.panelName = panelName;
		this.panelAddress = panelAddress;
		this.profilePic = profilePic;
		this.chatMessage = chatMessage;
		this.department = department;
		this.unread = unread;
		// userLocation goes into location, the field getLocation returns first whenever it is
		// non-null.
		this.location = userLocation;
		this.bgColor = bgColor;
		this.siteName = siteName;
		this.siteUrl = siteUrl;
		this.metaData = metaData;
		this.startTime = startTime;
	}

	/**
	 * Same as the first constructor except that pages replaces metaData, which stays null; the
	 * list reference is stored as passed.
	 */
	public ChatListData(int id, String name, String email, String ipAddress, String panelName,
			String panelAddress, String profilePic, String chatMessage, String department,
			int unread, String userLocation, String bgColor, String siteName, String siteUrl,
			ArrayList<Page> pages, String startTime) {
		super();
		this.id = id;
		this.name = name;
		this.email = email;
		this.ipAddress = ipAddress;
		this.panelName = panelName;
		this.panelAddress = panelAddress;
		this.profilePic = profilePic;
		this.chatMessage = chatMessage;
		this.department = department;
		this.unread = unread;
		this.location = userLocation;
		this.bgColor = bgColor;
		this.siteName = siteName;
		this.siteUrl = siteUrl;
		this.pages = pages;
		this.startTime = startTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getPanelName() {
		return panelName;
	}

	public void setPanelName(String panelName) {
		this.panelName = panelName;
	}

	public String getPanelAddress() {
		return panelAddress;
	}

	public void setPanelAddress(String panelAddress) {
		this.panelAddress = panelAddress;
	}

	public String getProfilePic() {
		return profilePic;
	}

	public void setProfilePic(String profilePic) {
		this.profilePic = profilePic;
	}

	public String getChatMessage() {
		return chatMessage;
	}

	public void setChatMessage(String chatMessage) {
		this.chatMessage = chatMessage;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	/**
	 * A non-null location wins; otherwise a null city gives an empty string, and any other city is
	 * joined to country, e.g. city Lyon and country France give Lyon, France. state is never used,
	 * and when location is null the result is never null.
	 */
	public String getLocation() {
		return location == null ? city == null ? "" : city + ", " + country : location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getSiteUrl() {
		return siteUrl;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public String getMetaData() {
		return metaData;
	}

	public void setMetaData(String metaData) {
		this.metaData = metaData;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public ArrayList<Page> getPages() {
		return pages;
	}

	public void setPages(ArrayList<Page> pages) {
		this.pages = pages;
	}
}
