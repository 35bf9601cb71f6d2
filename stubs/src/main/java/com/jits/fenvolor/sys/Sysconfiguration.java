// Stand-in for the fenvolor platform (the host program, served by no registry): written from what the logic classes call.
package com.jits.fenvolor.sys;

/** A configuration row: in the stand-in, one file of the server folder. */
public class Sysconfiguration {
	private final String fileName;
	private final String content;

	public Sysconfiguration(String fileName, String content) {
		this.fileName = fileName;
		this.content = content;
	}

	public String getFileName() {
		return fileName;
	}

	public String getContent() {
		return content;
	}
}
