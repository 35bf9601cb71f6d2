// Stand-in for the fenvolor platform (the host program, served by no registry): written from what the logic classes call.
package fenvolor.objectContext;

public class infoApp {
	private final String domainAlias;
	private final String appCode;

	public infoApp(String domainAlias, String appCode) {
		this.domainAlias = domainAlias;
		this.appCode = appCode;
	}

	public String getDomainAlias() {
		return domainAlias;
	}

	public String getAppCode() {
		return appCode;
	}
}
