/*
 * Shows a list of resource items, each an Item view built from one ResItemInfo, and reports taps
 * to a ControlCallback according to each item's download state. Init builds the main arrays
 * m_infoArr and m_itemArr, which must exist before selection, deletion or naming calls. Selection
 * moves one shared background view (m_bk) between items. Downloads use two stores: the parallel
 * lists m_downloadInfoArr and m_downloadItemArr, filled by AddDownloadItem, and the uri-keyed map
 * m_willDownloadItemArr, filled by Init with items that are not complete. DownloadStart and
 * DownloadComplete look up the uri first in the lists, then in the map.
 */
package tian.PhotoFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import my.FrameUpdate.FrameInfoEx;

public class ItemListEx extends MyList
{
	/**
	 * Static, so it is shared by every instance; the click listener sets it to true only while
	 * MainControl.mainPendantFlag is set, and nothing here resets it.
	 */
	public static boolean itemPendantFlag = false;//挂件点击标志位
	/**
	 * Static and written by SetSelect before the range check, so it can hold -1 or an index past
	 * the end.
	 */
	public static int lastIndex = 0;//用于挂件点击上一次选中的下标
	
	protected Context m_context;
	protected ControlCallback m_ctrlInterface;
	
	protected ArrayList<ResItemInfo> m_infoArr;
	protected ArrayList<Item> m_itemArr;
	protected int m_itemSize;
	protected int m_imgSize;
	protected int m_gap;
	protected boolean m_isShowTitle;
	
	protected LinearLayout m_extendLayout;//额外视图Layout

	protected ArrayList<ResItemInfo> m_downloadInfoArr;//等待下载的资源信息
	protected ArrayList<Item> m_downloadItemArr;//等待下载的item
	
	/**
	 * Keyed by ResItemInfo.GetUri(); if two infos share a uri, the later put replaces the earlier
	 * item, and DownloadComplete removes the entry once the download finishes.
	 */
	protected HashMap<Integer, Item> m_willDownloadItemArr;//等待下载的item
	
	/**
	 * A single view shared by all items: SetBk detaches it before attaching it, so at most one
	 * item shows it at a time.
	 */
	protected ImageView m_bk;
	
	protected OnClickListener m_selListener;
	protected OnTouchListener m_touchListener;
	public DownloadItem m_downloadBtn;//下载按钮
	
	@SuppressWarnings("unchecked")
	public ItemListEx(Context context, HashMap<String, Object> params, ControlCallback ctrlInterface) 
	{
		super(context);
		
		m_context = context;
		
		m_ctrlInterface = ctrlInterface;
		
		// params must hold all four keys with Integer or Boolean values, because a missing key
		// fails when the null is unboxed.
		m_itemSize = (Integer)params.get("item_size");
		m_imgSize = (Integer)params.get("img_size");
		m_gap = (Integer)params.get("gap");
		m_isShowTitle = (Boolean)params.get("is_show_title");
		
		m_extendLayout = new LinearLayout(m_context);
		m_extendLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Added before any Item, so the extra layout, and the download button that AddDownloadBtn
		// puts in it, comes first among the children.
		this.addView(m_extendLayout);
		
		//初始化下载数组
		m_downloadInfoArr = new ArrayList<ResItemInfo>();
		m_downloadItemArr = new ArrayList<ItemListEx.Item>();
		
		m_willDownloadItemArr = new HashMap<Integer, ItemListEx.Item>();
		
		// Sized to the whole item frame (m_itemSize), not the smaller image size, so the selection
		// background fills the cell behind the image.
		FrameLayout.LayoutParams imgLP = new FrameLayout.LayoutParams(m_itemSize, m_itemSize);
		imgLP.gravity = Gravity.CENTER;
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		
		m_bk = new ImageView(m_context);
		m_bk.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photofactory_sp_bk, opts));
		m_bk.setScaleType(ImageView.ScaleType.FIT_XY);
		m_bk.setLayoutParams(imgLP);
		
		m_selListener = new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if(MainControl.mainPendantFlag){
					itemPendantFlag = true;
				}
				
				Item item = (Item)v;
				
				//4 可选择  5 等待下载
				if(item.m_info.GetState() == ResItemInfo.STATE_COMPLETE)
				{
					m_ctrlInterface.OnItemClick(item);
				}
				else if(item.m_info.GetState() == ResItemInfo.STATE_READY)
				{
					m_ctrlInterface.DownloadItem(item);
				}
			}
		};

		m_touchListener = new OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Events with more than one pointer are ignored, and returning false leaves the
				// event unconsumed, so the click listener still runs.
				if(event.getPointerCount() == 1)
				{
					switch(event.getAction())
					{
					case MotionEvent.ACTION_DOWN:
						m_ctrlInterface.OnItemDown((Item)v, m_bk);
						break;
					case MotionEvent.ACTION_MOVE:
						
						break;
					// Every action except DOWN and MOVE, such as UP or CANCEL, ends the press.
					default:

						m_ctrlInterface.OnItemUp((Item)v, m_bk);
						break;
					}
				}
				return false;
			}
		};
	}

	@SuppressWarnings("unchecked")
	@Override
	public void Init(ArrayList<?> arr) 
	{
		// An unchecked cast: every element must be a ResItemInfo.
		m_infoArr = (ArrayList<ResItemInfo>)arr;
		m_itemArr = new ArrayList<Item>();
		
		int len = m_infoArr.size();
		
		if(len > 0)
		{
			Item temp;
			ResItemInfo tempInfo;
			
			// One LayoutParams object is shared by every item created in this call.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = m_gap;
			lp.rightMargin = m_gap;
			
			for(int i = 0;i < len;i++)
			{
				// The index i matches the item's position in both m_itemArr and m_infoArr.
				temp = new Item(m_context, i, m_isShowTitle);
				temp.setLayoutParams(lp);
				
				tempInfo = m_infoArr.get(i);
				temp.Init(tempInfo);
				
				temp.setOnClickListener(m_selListener);
				temp.setOnTouchListener(m_touchListener);
				
				m_itemArr.add(temp);
				
				this.addView(temp);
				
				int downloadState = tempInfo.GetState();
				// Items that are not yet complete are also registered by uri, so DownloadStart and
				// DownloadComplete can find them later.
				if (downloadState != ResItemInfo.STATE_COMPLETE) {
					m_willDownloadItemArr.put(tempInfo.GetUri(), temp);
				}
			}
		}
	}
	
	@Override
	public void SetSelect(int index)
	{
		lastIndex = index;
		
		System.out.println("select:"+index);
		
		CancelSelect();
		
		// CancelSelect has already run, so an index out of range, such as -1, leaves nothing
		// selected.
		if(index >= 0 && m_itemArr.size() > index)
		{
			m_currentSel = index;
			
			m_itemArr.get(m_currentSel).SetBk(m_bk, true);
		}
	}
	
	@Override
	public void DeleteItem(int index)
	{
		// The selection is adjusted before removal so it keeps pointing at the same item. For
		// example, with the selection at 3, deleting index 1 moves it to 2.
		if(index == m_currentSel)//删除的是当前选中的
		{
			CancelSelect();
		}
		else if(index < m_currentSel)//删除了前面的，让联动指针-1回到前一个，而不是让新的顶替上来当前项
		{
			m_currentSel--;
		}
		
		removeView(m_itemArr.get(index));
		
		m_itemArr.remove(index);
		
		int len = m_itemArr.size();
		// Each remaining item is renumbered to match its new position after the removal.
		for(int i = 0;i < len;i++)
		{
			m_itemArr.get(i).m_index = i;
		}
	}
	
	@Override
	public void CancelSelect()
	{
		// -1 means no selection; the background is detached before the index is cleared.
		if(m_currentSel >= 0)
		{
			m_itemArr.get(m_currentSel).SetBk(m_bk, false);
			
			m_currentSel = -1;
		}
	}
	
	@Override
	public String GetCurrentSelName()
	{
		// Returns null when nothing is selected or the index is past m_infoArr.
		return (m_currentSel >= 0 && m_currentSel < m_infoArr.size())?m_infoArr.get(m_currentSel).GetName():null;
	}
	
	@Override
	public void ClearAll()
	{
		// m_itemArr is null if Init never ran.
		if(m_itemArr != null)
		{
			int len = m_itemArr.size();
			
			Item temp;
			for(int i = 0;i < len;i++)
			{
				temp = m_itemArr.get(i);
				temp.setOnClickListener(null);
				temp.setOnTouchListener(null);
			}
		}
		
		if(m_downloadBtn != null)
		{
			m_downloadBtn.setOnClickListener(null);
		}
		
		// Methods that build views from m_context, such as AddDownloadBtn and AddDownloadItem,
		// need to run before this.
		m_context = null;
	}
	
	/**
	 * 添加下载按钮
	 */
	public void AddDownloadBtn()
	{
		// The button has no item index and is not in m_itemArr; its click opens the download
		// dialog instead of selecting.
		m_downloadBtn = new DownloadItem(m_context, m_isShowTitle);
		
		m_downloadBtn.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				m_ctrlInterface.OpenDownloadDlg();
			}
		});
		
		m_extendLayout.addView(m_downloadBtn);
	}
	
	/**
	 * 显示下载按钮
	 */
	public void ShowDownloadBtn( boolean isShow ) {
		if( m_downloadBtn != null ) {
			if( isShow ) {
				m_downloadBtn.setVisibility( VISIBLE );
			}
			else {
				m_downloadBtn.setVisibility( GONE );
			}
		}
	}
	
	public void AddDownloadItem(ResItemInfo info)
	{
		if(info != null)
		{
			m_downloadInfoArr.add(info);
			
			// Index 0 is a placeholder and no click listeners are set yet; DownloadComplete
			// assigns the real index and the listeners when the item moves into the main list.
			Item temp = new Item(m_context, 0, m_isShowTitle);
			temp.Init(info);
			
			m_downloadItemArr.add(temp);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = m_gap;
			lp.rightMargin = m_gap;
			temp.setLayoutParams(lp);
			
			// Added straight to this list after the existing items, but kept out of m_itemArr
			// until its download completes.
			addView(temp);
		}
	}
	
	public void DownloadStart(int uri)
	{
		// m_downloadInfoArr and m_downloadItemArr are parallel, so index i names the same entry in
		// both.
		int len = m_downloadInfoArr.size();
		
		for(int i = 0;i < len;i++)
		{
			ResItemInfo info = m_downloadInfoArr.get(i);
			if(info.GetUri() == uri)
			{
				m_downloadItemArr.get(i).UpdateUIState(ResItemInfo.STATE_LOADING);
				info.SetState(ResItemInfo.STATE_LOADING);
				
				return;
			}
		}
		
		// Runs only when no pending entry matched; the lookup by uri depends on each map key
		// equalling its item's info uri, as Init stores them.
		for(Map.Entry<Integer, ItemListEx.Item> entry : m_willDownloadItemArr.entrySet()) {
			if( entry.getValue().m_info.GetUri() == uri ) {
				m_willDownloadItemArr.get( uri ).UpdateUIState( ResItemInfo.STATE_LOADING );
				m_willDownloadItemArr.get( uri ).m_info.SetState( ResItemInfo.STATE_LOADING );
				return;
			}
		}
	}
	
	public void DownloadComplete(FrameInfoEx info)
	{
		int index = -1;
		
		int len = m_downloadInfoArr.size();
		for(int i = 0;i < len;i++)
		{
			if(m_downloadInfoArr.get(i).GetUri() == info.frameInfo.id)
			{
				index = i;
				break;
			}
		}
		
		// Moves a finished pending entry into the main arrays; the view stays where it is among
		// the children. With 5 items in m_itemArr, it gets index 5 and is appended as the sixth.
		if(index >= 0)//转移部分
		{
			
			ResItemInfo tempInfo = m_downloadInfoArr.get(index);
			
			tempInfo.SetState(ResItemInfo.STATE_COMPLETE);
			
			//设置资源信息
			switch ( info.frameInfo.res.style ) {
			case 1:
				tempInfo.SetRes( info.frameInfo.bkcolor,
						info.frameInfo.res.f1_1,
						info.frameInfo.res.f4_3,
						info.frameInfo.res.f16_9,
						info.frameInfo.res.f3_4,
						info.frameInfo.res.f9_16,
						ResItemInfo.TYPE_IMAGE );
				break;
			case 4:
				tempInfo.SetRes( info.frameInfo.bkcolor,
						info.frameInfo.res.f1_1,
						info.frameInfo.res.f4_3,
						info.frameInfo.res.f16_9,
						info.frameInfo.res.f3_4,
						info.frameInfo.res.f9_16,
						ResItemInfo.TYPE_SCENE );
				break;
			default:
				tempInfo.SetRes( info.frameInfo.bkcolor,
						info.frameInfo.res.f_bk,
						info.frameInfo.res.f_top,
						info.frameInfo.res.f_middle,
						info.frameInfo.res.f_bottom );
				break;
			}
			
			Item tempItem = m_downloadItemArr.get(index);
			tempItem.UpdateUIState(ResItemInfo.STATE_COMPLETE);
			tempItem.m_index = m_itemArr.size();
			
			tempItem.setOnClickListener(m_selListener);
			tempItem.setOnTouchListener(m_touchListener);
			
			m_infoArr.add(tempInfo);
			m_itemArr.add(tempItem);
			
			m_downloadInfoArr.remove(index);
			m_downloadItemArr.remove(index);
		}
		else {
			// A uri found in neither store leaves everything unchanged.
			Item tempItem = m_willDownloadItemArr.get( info.frameInfo.id );
			
			if( tempItem == null ) return;
			 
			tempItem.UpdateUIState(ResItemInfo.STATE_COMPLETE);
			
			ResItemInfo tempInfo = tempItem.m_info;
			
			tempInfo.SetState( ResItemInfo.STATE_COMPLETE );
			
			//设置资源信息
			switch ( info.frameInfo.res.style ) {
			case 1:
				tempInfo.SetRes( info.frameInfo.bkcolor,
						info.frameInfo.res.f1_1,
						info.frameInfo.res.f4_3,
						info.frameInfo.res.f16_9,
						info.frameInfo.res.f3_4,
						info.frameInfo.res.f9_16,
						ResItemInfo.TYPE_IMAGE );
				break;
			case 4:
				tempInfo.SetRes( info.frameInfo.bkcolor,
						info.frameInfo.res.f1_1,
						info.frameInfo.res.f4_3,
						info.frameInfo.res.f16_9,
						info.frameInfo.res.f3_4,
						info.frameInfo.res.f9_16,
						ResItemInfo.TYPE_SCENE );
				break;
			default:
				tempInfo.SetRes( info.frameInfo.bkcolor,
						info.frameInfo.res.f_bk,
						info.frameInfo.res.f_top,
						info.frameInfo.res.f_middle,
						info.frameInfo.res.f_bottom );
				break;
			}
			
			// Removing the entry stops IsExtendItem and GetExtendItem from reporting this item
			// afterwards.
			m_willDownloadItemArr.remove(info.frameInfo.id);
		}
	}
	
	public void ClearDownloadArray()
	{
		// Pending views are removed from the list; items already moved to the main arrays are
		// kept.
		int len = m_downloadItemArr.size();
		
		for(int i = 0;i < len;i++)
		{
			removeView(m_downloadItemArr.get(i));
		}
		
		m_downloadItemArr.clear();
		m_downloadInfoArr.clear();
		
		//未下载完成的项恢复为等待下载
		for(Map.Entry<Integer, ItemListEx.Item> entry : m_willDownloadItemArr.entrySet()) {
			entry.getValue().m_info.SetState( ResItemInfo.STATE_READY );
			entry.getValue().UpdateUIState( ResItemInfo.STATE_READY );
		}
	}
	
	/**
	 * True only while the uri still has an unfinished item from Init.
	 */
	public boolean IsExtendItem(int uri) {
		return m_willDownloadItemArr.get(uri) != null ;
	}
	
	public ItemListEx.Item GetExtendItem(int uri) {
		return m_willDownloadItemArr.get(uri);
	}
	
	/**
	 * A vertical cell: an optional title above a fixed m_itemSize frame that stacks the selection
	 * background, the image and a state overlay.
	 */
	public class Item extends LinearLayout
	{
		private FrameLayout m_imgLayout;
		private ImageView m_img;
		private ImageView m_stateImg;
		public TextView m_title;
		
		public ResItemInfo m_info;
		private FrameLayout.LayoutParams m_imgLP;
		
		public int m_index;
		
		public Item(Context context, int index, boolean isShowTitle) 
		{
			super(context);
			
			this.setOrientation(LinearLayout.VERTICAL);
			
			m_index = index;
			
			if(isShowTitle)//需要显示文字标签的
			{
				////////////////////Text
				m_title = new TextView(context);
				// The title width equals the frame width, so single-line text is centred over the
				// image.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(m_itemSize, LinearLayout.LayoutParams.WRAP_CONTENT);
				m_title.setLayoutParams(lp);
				
				m_title.setGravity(Gravity.CENTER);
				m_title.setTextColor(Color.rgb(0xb0, 0x3e, 0x00));
				m_title.setSingleLine();
				m_title.setTextSize(12);
				
				this.addView(m_title);
			}
			else {
				m_title = null;
			}
					
			/////////////////Img
			m_imgLayout = new FrameLayout(context);
			LinearLayout.LayoutParams llLP = new LinearLayout.LayoutParams(m_itemSize, m_itemSize);
			m_imgLayout.setLayoutParams(llLP);
			this.addView(m_imgLayout);
			
			// Shared by the image and the state overlay, both centred at m_imgSize inside the
			// larger frame.
			m_imgLP = new FrameLayout.LayoutParams(m_imgSize, m_imgSize);
			m_imgLP.gravity = Gravity.CENTER;
		}
		
		//从资源信息中取图片
		public void Init(ResItemInfo info)
		{
			m_info = info;
			
			if(m_title != null) m_title.setText(info.GetName());
			
			m_img = new ImageView(m_context);

			Bitmap tempBmp;
			
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			
			//1 为drawable资源，其他为文件路径
			if(m_info.GetOrigin() == ResItemInfo.ORIGIN_LOCAL)
			{
				tempBmp = BitmapFactory.decodeResource(getResources(), (Integer)m_info.get("logo"), opts);
			}
			else
			{
				tempBmp = BitmapFactory.decodeFile((String)m_info.get("logo"), opts);
			}
			
			m_img.setImageBitmap(tempBmp);
			m_img.setScaleType(ImageView.ScaleType.FIT_XY);
			m_img.setLayoutParams(m_imgLP);
			m_imgLayout.addView(m_img);
			
			// Applies the overlay and alpha for the info's current state once the image is in
			// place.
			UpdateUIState(m_info.GetState());
		}
		
		public void SetBk(ImageView bk, boolean flag)
		{
			// A view can have only one parent, so the shared background is detached from the
			// previous item first.
			if(bk.getParent() != null)
			{
				((ViewGroup)bk.getParent()).removeView(bk);
			}
			
			if(flag)
			{
				// Index 0 puts the background beneath the image and any overlay.
				m_imgLayout.addView(bk, 0);
			}
		}
		
		/**
		 * 更新视图状态<br>
		 * 1：下载中<br>
		 * 2：等待<br>
		 * 3：不改变<br>
		 * 5：等待下载<br>
		 * 其他：可选择<br>
		 */
		@SuppressWarnings("deprecation")
		public void UpdateUIState(int state)
		{
			// Only one overlay exists at a time; the old one is removed before the new state is
			// drawn.
			if(m_stateImg != null)
			{
				m_imgLayout.removeView(m_stateImg);
				m_stateImg = null;
			}
			
			switch(state)
			{
			// The fail state adds no overlay and leaves the image alpha as it was.
			case ResItemInfo.STATE_FAIL:
				
				break;
			case ResItemInfo.STATE_LOADING:
				m_stateImg = new ImageView(m_context);
				m_stateImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				m_stateImg.setImageResource(R.drawable.photofactory_item_loading);
				m_stateImg.setLayoutParams(m_imgLP);
				m_imgLayout.addView(m_stateImg);
				// Alpha 0x70 (112 of 255) dims the image under the overlay; the default branch
				// restores full opacity.
				m_img.setAlpha(0x70);
				break;
				
			case ResItemInfo.STATE_WAIT:
				m_stateImg = new ImageView(m_context);
				m_stateImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				m_stateImg.setImageResource(R.drawable.photofactory_item_wait);
				m_stateImg.setLayoutParams(m_imgLP);
				m_imgLayout.addView(m_stateImg);
				m_img.setAlpha(0x70);
				break;
				
			case ResItemInfo.STATE_READY:
				m_stateImg = new ImageView(m_context);
				m_stateImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				m_stateImg.setImageResource(R.drawable.frame_main_new);
				m_stateImg.setLayoutParams(m_imgLP);
				m_imgLayout.addView(m_stateImg);
				m_img.setAlpha(0x70);
				break;
				
			default:
				m_img.setAlpha(255);
				break;
			}
		}
	}
	
	/**
	 * The "download more" cell: the same layout as Item, with a fixed logo and a count badge in
	 * the top-right corner.
	 */
	public class DownloadItem extends LinearLayout
	{
		public TextView m_num;

		public DownloadItem(Context context, boolean isShowTitle) 
		{
			super(context);
			
			this.setOrientation(LinearLayout.VERTICAL);
			
			if(isShowTitle)//需要显示文字标签的
			{
				TextView title = new TextView(context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(m_itemSize, LinearLayout.LayoutParams.WRAP_CONTENT);
				title.setLayoutParams(lp);
				
				title.setGravity(Gravity.CENTER);
				title.setTextColor(Color.rgb(0xb0, 0x3e, 0x00));
				title.setSingleLine();
				title.setTextSize(12);
				
				title.setText("下载更多");
				
				this.addView(title);
			}
			
			FrameLayout imgLayout = new FrameLayout(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(m_itemSize, m_itemSize);
			imgLayout.setLayoutParams(lp);
			
			this.addView(imgLayout);
			
			ImageView img = new ImageView(m_context);
			img.setImageResource(R.drawable.photofactory_logo_loading);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			
			FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(m_imgSize, m_imgSize);
			fl.gravity = Gravity.CENTER;
			img.setLayoutParams(fl);
			
			imgLayout.addView(img);
			
			//数量角标
			m_num = new TextView(context);
			m_num.setBackgroundResource(R.drawable.photofactory_download_num_bk);
			m_num.setTextColor(Color.WHITE);
			m_num.setText("0");
			m_num.setGravity(Gravity.CENTER);
			
			FrameLayout.LayoutParams fl1 = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The margins scale with ShareData.m_resScale; for example, a scale of 2.0 gives 10 px
			// at the top and 4 px at the right.
			fl1.topMargin = (int)(5 * ShareData.m_resScale);
			fl1.rightMargin = (int)(2 * ShareData.m_resScale);
			fl1.gravity = Gravity.RIGHT|Gravity.TOP;
			m_num.setLayoutParams(fl1);
			imgLayout.addView(m_num);
		}
	}
	
	/**
	 * Implemented by the owner: taps, presses and releases pass the Item and the shared
	 * background, and a tap on the button opens the download dialog.
	 */
	public interface ControlCallback
	{
		public void OnItemClick(Item item);
		public void OnItemDown(Item item, ImageView bk);
		public void OnItemUp(Item item, ImageView bk);
		public void DownloadItem(Item item);
		public void OpenDownloadDlg();
	}
}
