/*
 * Holds the photo editor's resource lists and current choices. Instance fields carry per-screen
 * lists and layout sizes, while the static fields hold user choices shared by every instance, most
 * of which ResetData clears. The GetVariable methods build fresh one-entry lists, and GetResIndex
 * maps a stored uri back to a list position.
 */
package tian.PhotoFactory;

import android.graphics.Bitmap;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.FrameTextDrawer;

import java.util.ArrayList;

public class MainData
{
	public int m_mode;
	
	//界面元素
	public ArrayList<ResItemInfo> m_effect;
	public ArrayList<ResItemInfo> m_frame;
	public ArrayList<ResItemInfo> m_pendant;
	public ArrayList<LikeList.ItemInfo> m_likeArr;
	
	//界面布局相关
	public int m_layoutMode;
	
	//用户数据
	public static String m_text = "";
	public static String m_name = "";
	public static CoreItem m_imgData = null;
	public static int m_colorUri = 0;
	public static int m_decorateUri = 0;
	public static int m_frameUri = 0;
	public static int m_pendantUri = 0;
	public static int m_frameType = 0;
	
	public static ArrayList<CoreItem> m_pendantDataArr = null;
	
	//缩略图
	public Bitmap[] m_thumbs;
	public int DEF_IMG_SIZE;
	public int m_gapW;
	public int m_itemW;
	public int m_itemImgW;
	
	public static FrameTextDrawer m_textDrawer = new FrameTextDrawer();
	
	public MainData()
	{
		m_effect = new ArrayList<ResItemInfo>();
		m_frame = new ArrayList<ResItemInfo>();
		// m_pendant and m_thumbs are not created here and start null.
		m_likeArr = new ArrayList<LikeList.ItemInfo>();
	}
	
	public Object m_orgInfos;
	
	/**
	 * Leaves m_name, m_pendantUri and m_textDrawer unchanged, along with all instance fields.
	 */
	public void ResetData()
	{
		m_text = "";
		m_imgData = null;
		
		m_colorUri = 0;
		m_decorateUri = 0;
		m_frameUri = 0;
		m_frameType = 0;
		m_pendantDataArr = null;
	}
	
	//================================================================
	public ArrayList<ResItemInfo> GetVariableDecorateList()
	{
		ArrayList<ResItemInfo> re = new ArrayList<ResItemInfo>();
		re.add(new ResItemInfo("无特效", R.drawable.photofactory_sp_null, 0));
		return re;
	}
	
	public ArrayList<ResItemInfo> GetVariableFrameList()
	{
		ArrayList<ResItemInfo> re = new ArrayList<ResItemInfo>();
		ResItemInfo tempInfo = new ResItemInfo("无边框", R.drawable.photofactory_sp_null, 0);
		// Type 2 equals ResItemInfo.TYPE_IMAGE.
		tempInfo.put("type", 2);
		re.add(tempInfo);
		
		return re;
	}
	
	public ArrayList<ResItemInfo> GetVariableCardList()
	{
		ArrayList<ResItemInfo> re = new ArrayList<ResItemInfo>();
		ResItemInfo tempInfo = new ResItemInfo("无相框", R.drawable.photofactory_sp_null, 0);
		tempInfo.put("type", 2);
		re.add(tempInfo);
		
		return re;
	}
	
	/**
	 * Linear scan returning the first position whose uri matches, or -1. GetUri returns 0 for a
	 * missing uri, so searching for 0 also matches entries without one, as well as the uri-0
	 * entries built above. The list must not be null.
	 */
	public static int GetResIndex(ArrayList<ResItemInfo> list, int uri)
	{
		int index = -1;
		int len = list.size();
		for(int i = 0; i < len; i++)
		{
			if(list.get(i).GetUri() == uri)
			{
				index = i;
				break;
			}
		}
		
		return index;
	}
}
