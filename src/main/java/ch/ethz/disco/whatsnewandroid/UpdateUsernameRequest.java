package ch.ethz.disco.whatsnewandroid;

//This class models a web request to update the username
public class UpdateUsernameRequest {
	public String username;
	public String deviceID;

	public UpdateUsernameRequest(String username, String deviceID) {
		this.username = username;
		this.deviceID = deviceID;
	}
}
