/*
 * Body of getDepartmentList: result and error plus the departments from departments_list, exposed
 * through getDepartmentList; the list is null when the key is missing.
 */
package pridaNia.utill.datamodel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DepartmentResponse {

	private String result;
	private String error;
	
	public String getResult() {
		return result;
	}
	
	public String getError() {
		return error;
	}
	
	@SerializedName("departments_list")
	private ArrayList<DepartmentData> departmentListData;

	public ArrayList<DepartmentData> getDepartmentList() {
		return departmentListData;
	}

}
