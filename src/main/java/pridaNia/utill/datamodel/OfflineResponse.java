/*
 * Read-only holder for result and error strings plus a list of OfflineData.
 */
package pridaNia.utill.datamodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OfflineResponse {

	private String error;
	private String result;

	/**
	 * Gson reads this from the offline_requests key; an absent key leaves it null.
	 */
	@SerializedName("offline_requests")
	private ArrayList<OfflineData> offlineRequests;

	public String getError() {
		return error;
	}

	public String getResult() {
		return result;
	}

	public ArrayList<OfflineData> getOfflineRequests() {
		return offlineRequests;
	}

}
