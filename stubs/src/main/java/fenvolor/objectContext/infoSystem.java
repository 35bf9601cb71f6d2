// Stand-in for the fenvolor platform (the host program, served by no registry): written from what the logic classes call.
package fenvolor.objectContext;

/** The server folder (no trailing slash); an app's files lie under <folder>/apps/<domain>/<app>/. */
public class infoSystem {
	public static final String server_apps = "/apps/";

	private final String serverConfigPath;

	public infoSystem(String serverConfigPath) {
		this.serverConfigPath = serverConfigPath;
	}

	public String getServerConfigPath() {
		return serverConfigPath;
	}

	public String getServerApps() {
		return server_apps;
	}
}
