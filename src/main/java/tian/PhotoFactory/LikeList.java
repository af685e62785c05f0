/*
 * Builds a horizontal, selectable row of combination entries, each pairing up to three resources
 * (colour, decoration, frame) shown as thumbnail cells joined by connector icons. Init turns a
 * list of ItemInfo into Item views with separator images between them. Clicking an Item sends its
 * position and its three ResItemInfo values to the ControlCallback. m_currentSel from MyList holds
 * the selection: SetSelect and CancelSelect move the three shared background views onto or off the
 * selected Item's cells, and DeleteItem keeps the selection, item indexes and separators in step
 * after a removal.
 */
package tian.PhotoFactory;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.foodcamera.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LikeList extends MyList
{
	/**
	 * Any of the three may be null; Item.Init builds a cell only for the non-null ones, in colour,
	 * decoration, frame order.
	 */
	public static class ItemInfo
	{
		public ResItemInfo m_colorInfo;
		public ResItemInfo m_decorateInfo;
		public ResItemInfo m_frameInfo;
	}
	
	/**
	 * Called directly by the click listener, so it must be non-null whenever an item can be
	 * clicked.
	 */
	protected ControlCallback m_ctrlInterface;
	
	protected ArrayList<ItemInfo> m_infoArr;
	/**
	 * Item views in display order; DeleteItem renumbers each Item's m_index to match its position
	 * here.
	 */
	protected ArrayList<Item> m_itemArr;
	/**
	 * Separator images between adjacent items, so n items give n - 1 entries.
	 */
	public ArrayList<ImageView> m_spArr;
	
	protected int m_itemSize;
	protected int m_imgSize;
	protected int m_gap;
	
	/**
	 * Three highlight backgrounds, one per possible cell, shared by the whole list; SetBk moves
	 * them to the selected Item, so only one Item can show them at a time.
	 */
	protected ImageView[] m_bkArr;
	
	protected boolean m_isShowTitle;
	protected View.OnClickListener m_selListener;
	
	public LikeList(Context context, HashMap<String, Object> params, ControlCallback ctrlInterface)
	{
		super(context);
		m_ctrlInterface = ctrlInterface;
		
		// Each key must be present with the right boxed type; a missing key makes the unboxing
		// cast throw a NullPointerException.
		m_itemSize = (Integer)params.get("item_size");
		m_imgSize = (Integer)params.get("img_size");
		m_gap = (Integer)params.get("gap");
		m_isShowTitle = (Boolean)params.get("is_show_title");
		
		FrameLayout.LayoutParams imgLP = new FrameLayout.LayoutParams(m_itemSize, m_itemSize);
		imgLP.gravity = Gravity.CENTER;
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		m_bkArr = new ImageView[3];
		for(int i = 0; i < 3; i++)
		{
			m_bkArr[i] = new ImageView(getContext());
			m_bkArr[i].setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photofactory_sp_bk, opts));
			m_bkArr[i].setScaleType(ImageView.ScaleType.FIT_XY);
			m_bkArr[i].setLayoutParams(imgLP);
		}
		
		m_selListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The view is an Item because Init sets this listener only on Items; its m_index
				// is the current position even after deletions.
				m_ctrlInterface.SelItem(((Item)v).m_index, ((Item)v).m_info.m_colorInfo, ((Item)v).m_info.m_decorateInfo, ((Item)v).m_info.m_frameInfo);
			}
		};
	}

	public static interface ControlCallback
	{
		void SelItem(int index, ResItemInfo color, ResItemInfo decorate, ResItemInfo frame);
	}
	
	/**
	 * One entry's row: vertical columns (optional title above a fixed-size frame holding the
	 * thumbnail) laid out left to right with connector icons between them; m_cellLayouts keeps the
	 * inner frames, which is where SetBk puts backgrounds.
	 */
	public class Item extends LinearLayout
	{
		public int m_index;
		public ItemInfo m_info;
		private ArrayList<FrameLayout> m_cellLayouts;
		private ArrayList<ImageView> m_crossArr;
		private boolean m_isShowTitle;
		
		public Item(Context context, int index, boolean isShowTitle)
		{
			super(context);
			setOrientation(HORIZONTAL);
			
			m_index = index;
			m_isShowTitle = isShowTitle;
			m_cellLayouts = new ArrayList<FrameLayout>();
			m_crossArr = new ArrayList<ImageView>();
		}
		
		/**
		 * Appends cells and connectors, so it should be called once per Item.
		 */
		public void Init(ItemInfo info)
		{
			m_info = info;
			
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			
			LayoutParams ll = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
			
			if(m_info.m_colorInfo != null)
			{
				m_cellLayouts.add(MakeCellLayout(m_info.m_colorInfo, m_isShowTitle));
			}
			
			if(m_info.m_decorateInfo != null)
			{
				// A connector is added only when a cell already exists, so it lands between two
				// cells and never leads the row. Example: colour null, decoration and frame set
				// gives decoration cell, connector, frame cell.
				if(m_cellLayouts.size() > 0)
				{
					ImageView cross = new ImageView(getContext());
					cross.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					cross.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photofactory_and_def, opts));
					cross.setLayoutParams(ll);
					m_crossArr.add(cross);
					addView(cross);
				}
				
				m_cellLayouts.add(MakeCellLayout(m_info.m_decorateInfo, m_isShowTitle));
			}
			
			if(m_info.m_frameInfo != null)
			{
				if(m_cellLayouts.size() > 0)
				{
					ImageView cross = new ImageView(getContext());
					cross.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					cross.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photofactory_and_def, opts));
					cross.setLayoutParams(ll);
					m_crossArr.add(cross);
					addView(cross);
				}
				
				m_cellLayouts.add(MakeCellLayout(m_info.m_frameInfo, m_isShowTitle));
			}
		}
		
		/**
		 * Adds the column to this Item at once and returns only its inner frame, so the caller's
		 * frame list follows the same left-to-right order as the columns.
		 */
		private FrameLayout MakeCellLayout(ResItemInfo info, boolean isShowTitle)
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			
			LinearLayout llayout = new LinearLayout(getContext());
			llayout.setOrientation(LinearLayout.VERTICAL);
			LayoutParams ll = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			llayout.setLayoutParams(ll);
			addView(llayout);
			
			if(isShowTitle)
			{
				TextView name = new TextView(getContext());
				name.setGravity(Gravity.CENTER);
				name.setTextColor(Color.WHITE);
				name.setSingleLine();
				name.setPadding(0, 0, 0, (int)(1 * ShareData.m_scale));
				name.setTextSize(13.0f);
				name.setText((String)info.get("name"));
				
				ll = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				name.setLayoutParams(ll);
				llayout.addView(name);
			}
			
			FrameLayout cellLayout = new FrameLayout(getContext());
			ll = new LayoutParams(m_itemSize, m_itemSize);
			cellLayout.setLayoutParams(ll);
			llayout.addView(cellLayout);
			
			ImageView img = new ImageView(getContext());
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			// Local entries store the logo as a drawable resource id (Integer), others as a file
			// path (String), matching the two ResItemInfo constructors.
			if(info.GetOrigin() == ResItemInfo.ORIGIN_LOCAL)
			{
				img.setImageBitmap(BitmapFactory.decodeResource(getResources(), (Integer)info.get("logo"), opts));
			}
			else
			{
				img.setImageBitmap(BitmapFactory.decodeFile((String)info.get("logo"), opts));
			}
			FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(m_imgSize, m_imgSize);
			fl.gravity = Gravity.CENTER;
			img.setLayoutParams(fl);
			cellLayout.addView(img);
			
			return cellLayout;
		}
		
		/**
		 * Backgrounds are first detached from whatever parent holds them, because a view can have
		 * only one parent and adding it again would throw; this also strips them from a previously
		 * selected Item. bkArr needs at least as many entries as this Item has cells.
		 */
		public void SetBk(ImageView[] bkArr, boolean flag)
		{
			int len = bkArr.length;
			int i;
			for(i = 0; i < len; i++)
			{
				if(bkArr[i].getParent() != null)
				{
					((ViewGroup)bkArr[i].getParent()).removeView(bkArr[i]);
				}
			}
			
			len = m_cellLayouts.size();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			if(flag)
			{
				for(i = 0; i < len; i++)
				{
					// Index 0 places the background beneath the thumbnail in the frame's drawing
					// order.
					m_cellLayouts.get(i).addView(bkArr[i], 0);
				}
				
				if(m_crossArr != null)
				{
					len = m_crossArr.size();
					for(int j = 0; j < len; j++)
					{
						m_crossArr.get(j).setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photofactory_and_sel, opts));
					}
				}
			}
			else
			{
				// The loop above already removed the backgrounds, so deselecting only resets the
				// connectors to their default image.
				if(m_crossArr != null)
				{
					len = m_crossArr.size();
					for(int j = 0; j < len; j++)
					{
						m_crossArr.get(j).setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.photofactory_and_def, opts));
					}
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see tian.PhotoFactory.MyList#Init(java.util.ArrayList)
	 */
	@Override
	public void Init(ArrayList<?> arr)
	{
		// A null list leaves the previous state as it was; the unchecked cast means the elements
		// must be ItemInfo, or reading them throws ClassCastException.
		if(arr == null)return;
		
		m_infoArr = (ArrayList<ItemInfo>)arr;
		m_itemArr = new ArrayList<Item>();
		m_spArr = new ArrayList<ImageView>();
		
		int len = m_infoArr.size();
		if(len > 0)
		{
			Item item;
			ImageView spImg;
			int i;
			int padding = (int)(5 * ShareData.m_scale);
			// One params object, with the gap as left and right margin, is shared by every item
			// except the last.
			LayoutParams ll = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
			ll.leftMargin = m_gap;
			ll.rightMargin = m_gap;
			
			for(i = 0; i < len - 1; i++)
			{
				// The context must be an Activity, since it is cast to register each item for its
				// context menu.
				item = new Item(getContext(), i, m_isShowTitle);
				item.Init(m_infoArr.get(i));
				item.setOnClickListener(m_selListener);
				item.setLayoutParams(ll);
				((Activity)this.getContext()).registerForContextMenu(item);
				m_itemArr.add(item);
				addView(item);
				
				spImg = new ImageView(getContext());
				spImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				spImg.setImageResource(R.drawable.photofactory_like_separator);
				spImg.setPadding(padding, padding, padding, 0);
				m_spArr.add(spImg);
				addView(spImg);
			}
			// Here i equals len - 1; the last item gets no separator and no margin params. With a
			// single entry the loop never runs and i is 0.
			item = new Item(getContext(), i, m_isShowTitle);
			item.Init(m_infoArr.get(i));
			item.setOnClickListener(m_selListener);
			((Activity)this.getContext()).registerForContextMenu(item);
			m_itemArr.add(item);
			addView(item);
		}	
	}

	/* (non-Javadoc)
	 * @see tian.PhotoFactory.MyList#SetSelect(int)
	 */
	@Override
	public void SetSelect(int index)
	{
		// Clearing first removes the old highlight and resets its connectors before the new one is
		// applied.
		CancelSelect();
		
		// A negative index leaves no selection, with m_currentSel at -1.
		if(index >= 0 && m_itemArr.size() > 0)
		{
			m_currentSel = index;
			m_itemArr.get(m_currentSel).SetBk(m_bkArr, true);
		}
	}

	/* (non-Javadoc)
	 * @see tian.PhotoFactory.MyList#CancelSelect()
	 */
	@Override
	public void CancelSelect()
	{
		if(m_currentSel >= 0)
		{
			m_itemArr.get(m_currentSel).SetBk(m_bkArr, false);
		}
		
		m_currentSel = -1;
	}

	/* (non-Javadoc)
	 * @see tian.PhotoFactory.MyList#GetCurrentSelName()
	 */
	@Override
	public String GetCurrentSelName()
	{
		return "";
	}

	/* (non-Javadoc)
	 * @see tian.PhotoFactory.MyList#ClearAll()
	 */
	@Override
	public void ClearAll()
	{
		// Drops click listeners and forgets the lists and selection; the child views are not
		// removed here.
		int len;
		if(m_itemArr != null)
		{
			len = m_itemArr.size();
			for(int i = 0; i < len; i++)
			{
				m_itemArr.get(i).setOnClickListener(null);
			}
		}
		
		m_itemArr = null;
		m_infoArr = null;
		m_currentSel = -1;
		m_spArr = null;
	}
	
	public void DeleteItem(int index)
	{
		// Selection is fixed before removal: deleting the selected item clears it, and deleting an
		// earlier item shifts it down. Example: selected 3, delete 1, selection becomes 2.
		if(m_currentSel == index)
		{
			CancelSelect();
		}
		
		if(m_currentSel > index)
		{
			m_currentSel--;
		}
		Item item = m_itemArr.get(index);
		item.setOnClickListener(null);
		removeView(item);
		m_itemArr.remove(index);
		
		int len;
		int i;
		len = m_itemArr.size();
		// Keeps m_index equal to list position, so the click callback reports post-deletion
		// indexes.
		for(i = 0; i < len; i++)
		{
			m_itemArr.get(i).m_index = i;
		}
		
		if(m_spArr != null)
		{
			len = m_spArr.size();
			if(len > 0)
			{
				// The separator at the same index is the one after the deleted item; the last item
				// has none after it, so the index is clamped to the final separator, the one
				// before it. Example: three items, separators 0 and 1; deleting item 2 removes
				// separator 1.
				int sp_index = index;
				if(len <= sp_index)
				{
					sp_index = len - 1;
				}
				removeView(m_spArr.get(sp_index));
				m_spArr.remove(sp_index);
			}
		}
	}
	
	/**
	 * Finds the Item by identity, deletes it and returns its former index, or -1 when the view is
	 * null, not one of the items, or the list was cleared.
	 */
	public int DeleteItem(View v)
	{
		int index = -1;
		if(m_itemArr == null || v == null)return index;
		
		int len = m_itemArr.size();
		for(int i = 0; i < len; i++)
		{
			if(m_itemArr.get(i) == v)
			{
				index = i;
				break;
			}
		}
		
		if(index >= 0)
		{
			DeleteItem(index);
		}
		
		return index;
	}
}
