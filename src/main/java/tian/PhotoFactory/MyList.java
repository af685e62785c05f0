/*
 * Base for horizontal selectable lists: subclasses implement building, selection, clearing and
 * deletion, while the shared m_currentSel starts at -1 for no selection and is read through
 * GetCurrentSelIndex.
 */
package tian.PhotoFactory;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;

public abstract class MyList extends LinearLayout
{
	protected int m_currentSel;
	
	public MyList(Context context)
	{
		super(context);
		setOrientation(HORIZONTAL);
		m_currentSel = -1;
	}
	
	public abstract void Init(ArrayList<?> arr);
	public abstract void SetSelect(int index);
	public abstract void CancelSelect();
	public abstract String GetCurrentSelName();
	public abstract void ClearAll();
	public abstract void DeleteItem(int index);
	
	public int GetCurrentSelIndex()
	{
		return m_currentSel;
	}
}
