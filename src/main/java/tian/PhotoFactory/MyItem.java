/*
 * String-keyed map type that also defines message codes 200 to 204 for image show, text, save,
 * cancel and blur.
 */
package tian.PhotoFactory;

import java.util.HashMap;

public class MyItem extends HashMap<String, Object>
{
	private static final long serialVersionUID = 1L;
	public static final int MSG_IMAGE_SHOW = 200;
	public static final int MSG_ADD_TEXT = 201;
	public static final int MSG_IMAGE_SAVE = 202;
	public static final int MSG_IMAGE_CANCEL = 203;
	public static final int MSG_GOTO_BLUR = 204;
}
