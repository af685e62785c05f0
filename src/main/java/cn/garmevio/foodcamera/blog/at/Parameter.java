package cn.garmevio.foodcamera.blog.at;

/**
 * One request parameter of the friends APIs.
 */
public class Parameter {

	private String name;
	private String value;

	public Parameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
