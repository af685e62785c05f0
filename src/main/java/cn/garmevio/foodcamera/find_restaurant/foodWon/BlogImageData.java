/*
 * Pairs a title with an image URL, both plain strings stored by their setters without checks.
 */
package cn.garmevio.foodcamera.find_restaurant.foodWon;

/**
 * An image of a food blog post.
 */
public class BlogImageData {
	private String title;
	private String imageUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
