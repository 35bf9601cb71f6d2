// Stand-in for the fenvolor platform (the host program, served by no registry): written from what the logic classes call.
package com.jits.fenvolor.sys;

public class SysuserconfigId {
	private final String userId;

	public SysuserconfigId(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
