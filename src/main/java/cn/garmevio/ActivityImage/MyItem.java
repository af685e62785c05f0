/*
 * Pairs an integer type code with an untyped payload object.
 */
package cn.garmevio.ActivityImage;

public class MyItem {
	// variable
	public int m_type;
	public Object m_obj;
	public static final int SET_BK = 1;
	
	// function
	public MyItem()
	{
		
	}
}
