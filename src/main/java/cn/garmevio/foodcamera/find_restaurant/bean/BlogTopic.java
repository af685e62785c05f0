/*
 * Holds one blog topic event as plain data: each field is set through a setter and read back
 * through a matching getter. Being Serializable, a whole instance can be put into an Intent and
 * rebuilt on the receiving side.
 */
package cn.garmevio.foodcamera.find_restaurant.bean;

import java.io.Serializable;

/**
 * A blog topic event. It travels in intents (extra topic); end_time is "yyyy-MM-dd".
 */
public class BlogTopic implements Serializable {
	/**
	 * A fixed UID keeps serialized copies readable after compatible changes; when the UID differs,
	 * deserialization throws InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Every field is a String, id included, so numeric values keep whatever text form they were
	 * set with and must be parsed before any arithmetic.
	 */
	private String id;
	private String title;
	private String content;
	private String end_time;
	private String join;
	private String click;
	private String image;
	private String keyword;
	private String resid;
	private String restitle;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getJoin() {
		return join;
	}

	public void setJoin(String join) {
		this.join = join;
	}

	public String getClick() {
		return click;
	}

	public void setClick(String click) {
		this.click = click;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getResid() {
		return resid;
	}

	public void setResid(String resid) {
		this.resid = resid;
	}

	public String getRestitle() {
		return restitle;
	}

	public void setRestitle(String restitle) {
		this.restitle = restitle;
	}
}
