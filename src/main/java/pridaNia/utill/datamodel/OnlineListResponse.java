/*
 * Read-only holder for an error string, empty by default, and a list of OnlineData.
 */
package pridaNia.utill.datamodel;

import java.util.ArrayList;

public class OnlineListResponse {

	private String error = "";
	private ArrayList<OnlineData> newRequests;

	public String getError() {
		return error;
	}

	public ArrayList<OnlineData> getNewRequests() {
		return newRequests;
	}

}
