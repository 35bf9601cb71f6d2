// Stand-in for the fenvolor platform (the host program, served by no registry): written from what the logic classes call.
package fenvolor.entity;

public enum tokenStatus {
	tokenActive("active"),
	tokenLock("lock");

	public final String t;

	tokenStatus(String t) {
		this.t = t;
	}
}
