/*
 * Describes one effect resource as a string-keyed map. Its constructors fill name, logo, uri,
 * origin and state, and the SetRes overloads add content entries. Getters read keys back with a 0
 * default when a key is absent, and clone copies all entries. LikeList branches on origin to
 * decide whether the logo is a resource id or a file path.
 */
package tian.PhotoFactory;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashMap;

/**
 * 特效资源信息类，主要wrapper了资源的名称、缩略图、状态等等
 *
 */
public class ResItemInfo extends HashMap<String, Object>
{
	private static final long serialVersionUID = 1L;
	
	public static final int STATE_LOADING = 1;
	public static final int STATE_WAIT = 2;
	public static final int STATE_FAIL = 3;
	public static final int STATE_COMPLETE = 4;
	public static final int STATE_READY = 5;

	public static final int TYPE_PIECE = 1;
	public static final int TYPE_IMAGE = 2;
	public static final int TYPE_SCENE = 3;

	public static final int ORIGIN_LOCAL = 1;
	public static final int ORIGIN_NET = 2;
	
	public ResItemInfo(){}
	
	/**
	 * An int logo is taken as a local resource id: origin ORIGIN_LOCAL, state STATE_COMPLETE; a
	 * null name is stored as an empty string.
	 */
	public ResItemInfo(String name, int logo, int uri)
	{
		put("name", name == null ? "" : name);
		put("logo", logo);
		put("uri", uri);
		put("origin", ORIGIN_LOCAL);
		put("state", STATE_COMPLETE);
	}
	
	/**
	 * A String logo is taken as a file path and marked ORIGIN_NET.
	 */
	public ResItemInfo(String name, String logo, int uri)
	{
		put("name", name == null ? "" : name);
		put("logo", logo);
		put("uri", uri);
		put("origin", ORIGIN_NET);
		put("state", STATE_COMPLETE);
	}
	
	/**
	 * A missing bk_color defaults to white, and blank aspect entries are stored as null, so
	 * readers need only test for null.
	 */
	public void SetRes(Integer bk_color,
			Object f_1_1, Object f_4_3, Object f_16_9, Object f_3_4, Object f_9_16,
			int type)
	{
		if(bk_color == null)bk_color = Color.WHITE;
		Object _f_1_1 = ArgumentSafe(f_1_1);
		Object _f_4_3 = ArgumentSafe(f_4_3);
		Object _f_16_9 = ArgumentSafe(f_16_9);
		Object _f_3_4 = ArgumentSafe(f_3_4);
		Object _f_9_16 = ArgumentSafe(f_9_16);
		
		put("bk_color", bk_color);
		put("1_1", _f_1_1);
		put("4_3", _f_4_3);
		put("16_9", _f_16_9);
		put("3_4", _f_3_4);
		put("9_16", _f_9_16);
		put("type", type);
	}
	
	public void SetRes(Integer bk_color, Object bk_img, Object top, Object middle, Object bottom)
	{
		if(bk_color == null)bk_color = Color.WHITE;
		bk_img = ArgumentSafe(bk_img);
		top = ArgumentSafe(top);
		middle = ArgumentSafe(middle);
		bottom = ArgumentSafe(bottom);
		
		put("bk_color", bk_color);
		put("bk_img", bk_img);
		put("top", top);
		put("middle", middle);
		put("bottom", bottom);
		put("type", TYPE_PIECE);
	}
	
	public void SetRes(int res)
	{
		put("res", res);
	}
	
	public void SetRes(String path)
	{
		put("path", path);
	}
	
	public void SetRes(Bitmap bmp)
	{
		put("bmp", bmp);
	}
	
	public int GetUri()
	{
		return get("uri") == null ? 0 : (Integer)get("uri");
	}
	
	public int GetState()
	{
		return get("state") == null ? 0 : (Integer)get("state");
	}
	
	public void SetState(int state)
	{
		put("state", state);
	}
	
	public String GetName()
	{
		return (String)get("name");
	}
	
	public int GetOrigin()
	{
		return get("origin") == null ? 0 : (Integer)get("origin");
	}
	
	public int GetType()
	{
		return get("type") == null ? 0 : (Integer)get("type");
	}
	
	/**
	 * Turns an empty String or an Integer equal to 0 into null; every other value, null included,
	 * passes through. Example: 0 becomes null, 5 stays 5.
	 */
	private Object ArgumentSafe(Object arg)
	{
		Object _arg = arg;
		if(_arg != null)
		{
			if(_arg.getClass().equals(String.class))
			{
				if(((String)_arg).length() <= 0)
				{
					_arg = null;
				}
			}
			else if(_arg.getClass().equals(Integer.class))
			{
				if(((Integer)_arg).intValue() == 0)
				{
					_arg = null;
				}
			}
		}
		
		return _arg;
	}
	
	@Override
	public ResItemInfo clone()
	{
		ResItemInfo out = new ResItemInfo();
		// The copy is shallow: the new map refers to the same value objects, such as bitmaps.
		out.putAll((HashMap)super.clone());
		
		return out;
	}
}
