// Stand-in for the fenvolor platform (the host program, served by no registry): written from what the logic classes call.
package fenvolor.entity;

public enum errorStatusFenvoLor {
	noError(0),
	successLoadData(1),
	successUpdate(2),
	successDelete(3),
	successView(4),
	errorLoadData(101),
	errorSave(102),
	errorDuplicateData(103),
	errorUpdate(104),
	errorNotExistUpdate(105),
	errorDelete(106),
	errorNotExistDelete(107),
	errorView(108);

	private final int code;

	errorStatusFenvoLor(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
