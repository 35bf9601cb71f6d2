// Stand-in for the fenvolor platform (the host program, served by no registry): written from what the logic classes call.
package fenvolor.entity;

public enum errorType {
	errorForm("errorForm");

	public final String t;

	errorType(String t) {
		this.t = t;
	}
}
