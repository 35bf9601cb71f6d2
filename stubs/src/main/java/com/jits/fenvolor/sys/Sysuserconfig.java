// Stand-in for the fenvolor platform (the host program, served by no registry): written from what the logic classes call.
package com.jits.fenvolor.sys;

/** A user's config in one app; its app status is null until the user is given or refused the app. */
public class Sysuserconfig {
	private final SysuserconfigId id;
	private final Boolean appStatus;

	public Sysuserconfig(SysuserconfigId id, Boolean appStatus) {
		this.id = id;
		this.appStatus = appStatus;
	}

	public SysuserconfigId getId() {
		return id;
	}

	public Boolean getAppStatus() {
		return appStatus;
	}
}
