package sample;

/** Plain bean carrying a message. */
public class TruePojo {

	private String message;

	public String getMessage() {
		return this.message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
