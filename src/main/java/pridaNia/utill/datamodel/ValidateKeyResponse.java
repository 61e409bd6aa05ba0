/*
 * Holds an error string and a domain URL in package-private fields; only the URL has a setter.
 */
package pridaNia.utill.datamodel;

public class ValidateKeyResponse {
	String error;
	String domainUrl;

	public String getError() {
		return error;
	}

	public String getDomainUrl() {
		return domainUrl;
	}

	public void setDomainUrl(String domainUrl) {
		this.domainUrl = domainUrl;
	}
}
