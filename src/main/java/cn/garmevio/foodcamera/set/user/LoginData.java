/*
 * Holds a login-style reply's result code, message and user id as strings; message can be set but
 * not read back.
 */
package cn.garmevio.foodcamera.set.user;

/**
 * The answer of a login.
 */
public class LoginData {
	private String result;
	private String message;
	private String pocoId;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPocoId() {
		return pocoId;
	}

	public void setPocoId(String pocoId) {
		this.pocoId = pocoId;
	}
}
