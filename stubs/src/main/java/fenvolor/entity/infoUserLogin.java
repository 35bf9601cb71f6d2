// Stand-in for the fenvolor platform (the host program, served by no registry): written from what the logic classes call.
package fenvolor.entity;

public class infoUserLogin {
	public String app;
	public String token;

	public infoUserLogin(String app, String token) {
		this.app = app;
		this.token = token;
	}
}
