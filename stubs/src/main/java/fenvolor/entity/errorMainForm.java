// Stand-in for the fenvolor platform (the host program, served by no registry): written from what the logic classes call.
package fenvolor.entity;

public enum errorMainForm {
	warning("warning");

	public final String t;

	errorMainForm(String t) {
		this.t = t;
	}
}
