// Stand-in for the fenvolor platform (the host program, served by no registry): written from what the logic classes call.
package fenvolor.objectContext;

import fenvolor.entity.infoUserLogin;

/** The user of the request's session: "" for every value when the request names no live session. */
public class infoUser {
	private final String userId;
	private final String email;
	private final infoUserLogin userLogin;
	private final String keyFeedback;

	public infoUser(String userId, String email, infoUserLogin userLogin, String keyFeedback) {
		this.userId = userId;
		this.email = email;
		this.userLogin = userLogin;
		this.keyFeedback = keyFeedback;
	}

	public String getUserId() {
		return userId;
	}

	public String getEmail() {
		return email;
	}

	public infoUserLogin getUserLogin() {
		return userLogin;
	}

	public String getKeyFeedback() {
		return keyFeedback;
	}
}
