/*
 * Body of getAgentList: result and error strings plus the agents under agents_list, which stays
 * null when that key is missing.
 */
package pridaNia.utill.datamodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AgentResponse {

	private String result;
	private String error;

	public String getResult() {
		return result;
	}

	public String getError() {
		return error;
	}

	@SerializedName("agents_list")
	private ArrayList<AgentData> agentListData;

	public ArrayList<AgentData> getAgentListData() {
		return agentListData;
	}
}
