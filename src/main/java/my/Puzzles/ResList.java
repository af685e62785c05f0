/*
 * Builds a horizontal strip of selectable background thumbnails, each an ImgItem made from a
 * ResInfo, plus one extra item at the end that opens the album. The constructor fills m_resArr
 * with the built-in entries, creates one ImgItem per entry through Init and then appends the album
 * item through AddUserBk. A tap on a regular item only reports its index to the SelectItem
 * callback. The highlight changes only through SetSelect, which moves the one shared m_bk view
 * between items.
 */
package my.Puzzles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.beauty.PLog;

import java.util.ArrayList;

import tian.PhotoFactory.ShareData;

public class ResList extends LinearLayout
{
	private Context m_context;
	/**
	 * Parallel to m_resArr: the item at position i shows m_resArr entry i and has m_index i.
	 */
	public ArrayList<ImgItem> m_objArr;
	private int ITEM_W;
	private int ITEM_IMG_W;
	private int GAP_W;
	/**
	 * Index of the highlighted item, or -1 when nothing is highlighted.
	 */
	protected int m_currentSel;
	public ArrayList<ResInfo> m_resArr;
	protected ImageView m_bk;
	protected OnClickListener m_selListener;
	/**
	 * Receives the index of every tapped regular item.
	 */
	private SelectItem m_myIf;

	public ResList(Context context, SelectItem myIf)
	{
		super(context);

		m_context = context;
		m_myIf = myIf;
		m_currentSel = -1;

		ITEM_W = (int)(58f * ShareData.m_scale);
		ITEM_IMG_W = (int)(52f * ShareData.m_scale);

		// Makes the gap between the frame and the image even, so the centred image has equal
		// borders. At scale 1.5 it gives 87 and 78, a gap of 9, so ITEM_W becomes 88 and each side
		// gets 5 pixels. At scale 1 the gap is 58 - 52 = 6 and nothing changes.
		ITEM_W += (ITEM_W - ITEM_IMG_W) % 2;
		GAP_W = (int)(5f * ShareData.m_scale);


		m_resArr = new ArrayList<ResInfo>();
		m_resArr.add(new ResInfo("酷黑", new Integer(0xffcccccc), new Integer(R.drawable.picturemerge_sp_f01), 3));
		m_resArr.add(new ResInfo("酷黑", new Integer(0xffeaeaea), new Integer(R.drawable.picturemerge_sp_f02), 3));
		m_resArr.add(new ResInfo("酷黑", new Integer(0xffbab8a9), new Integer(R.drawable.picturemerge_sp_f03), 3));
		m_resArr.add(new ResInfo("酷黑", new Integer(0xffaaa19c), new Integer(R.drawable.picturemerge_sp_f04), 3));
		m_resArr.add(new ResInfo("酷黑", new Integer(0xffb5b7c4), new Integer(R.drawable.picturemerge_sp_f05), 3));
		m_resArr.add(new ResInfo("布纹", new Integer(R.drawable.picturemerge_res_f6), new Integer(R.drawable.picturemerge_sp_f06), 1));
		m_resArr.add(new ResInfo("粉嫩", new Integer(R.drawable.picturemerge_res_f7), new Integer(R.drawable.picturemerge_sp_f07), 1));
		m_resArr.add(new ResInfo("灰色", new Integer(R.drawable.picturemerge_res_f8), new Integer(R.drawable.picturemerge_sp_f08), 1));
		m_resArr.add(new ResInfo("米白", new Integer(R.drawable.picturemerge_res_f9), new Integer(R.drawable.picturemerge_sp_f09), 1));
		m_resArr.add(new ResInfo("木色", new Integer(R.drawable.picturemerge_res_f10), new Integer(R.drawable.picturemerge_sp_f10), 1));
		m_resArr.add(new ResInfo("亚麻", new Integer(R.drawable.picturemerge_res_f11), new Integer(R.drawable.picturemerge_sp_f11), 1));
		m_resArr.add(new ResInfo("旧照质感", new Integer(R.drawable.picturemerge_res_9), new Integer(R.drawable.picturemerge_sp_9), 1));
		m_resArr.add(new ResInfo("酷黑", new Integer(0xffffffff), new Integer(R.drawable.picturemerge_sp_f13), 3));
		m_resArr.add(new ResInfo("酷黑", new Integer(0xff000000), new Integer(R.drawable.picturemerge_sp_15), 3));

		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		//选中背景
		FrameLayout.LayoutParams imgLP = new FrameLayout.LayoutParams(ITEM_W, ITEM_W);
		imgLP.gravity = Gravity.CENTER;
		m_bk = new ImageView(context);
		m_bk.setImageResource(R.drawable.photofactory_sp_bk);
		m_bk.setScaleType(ScaleType.FIT_XY);
		m_bk.setLayoutParams(imgLP);

		//item点击监听
		m_selListener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Reports the tap without changing the highlight; the receiver decides whether to
				// call SetSelect.
				m_myIf.SetSelItem(((ImgItem)v).m_index);
			}
		};



		// Regular items are added before the album item, so the album item is always the last
		// child of the strip.
		Init(m_resArr);

		AddUserBk();
	}

	/**
	 * Replaces the lists only for a non-null, non-empty array; otherwise it leaves them as they
	 * were. New items are appended after any existing children, which are not removed first.
	 */
	public void Init(ArrayList<ResInfo> arr)
	{
		if(arr != null)
		{
			int len = arr.size();
			PLog.out("tian", "[ResList-Init(...)] - len : " + len);
			if(len > 0)
			{
				m_resArr = arr;
				m_objArr = new ArrayList<ImgItem>();

				ImgItem temp;
				for (int i = 0; i < len; i++)
				{
					temp = new ImgItem(m_context, i);
					temp.InitItem(m_resArr.get(i));
					temp.setOnClickListener(m_selListener);
					m_objArr.add(temp);
					this.addView(temp);
				}
			}
		}
	}

	/**
	 * Out-of-range indices are ignored. The old highlight is removed first because m_bk can have
	 * only one parent, and Android throws when a view that already has a parent is added again.
	 */
	public void SetSelect(int index)
	{
		if(index >= 0 && m_objArr.size() > index)
		{
			CancelSelect();
			m_currentSel = index;
			m_objArr.get(m_currentSel).SetBK(m_bk, true);
		}
	}

	public void CancelSelect()
	{
		if(m_currentSel >= 0)
		{
			m_objArr.get(m_currentSel).SetBK(m_bk, false);
			m_currentSel = -1;
		}
	}

	/**
	 * Returns null while nothing is selected.
	 */
	public String GetCurrentSelName()
	{
		if(m_currentSel >= 0 && m_currentSel < m_resArr.size())
			return m_resArr.get(m_currentSel).m_name;
		return null;
	}

    /**
     * Only drops the references; the item views already added stay children of this layout.
     */
    public void ClearAll()
    {
    	m_resArr = null;
    	m_objArr = null;
    	m_bk = null;
    }

    private ImgItem m_userItem;

	public void AddUserBk()
	{
		// Never added to m_resArr or m_objArr, so SetSelect can never highlight this item and its
		// taps never reach m_myIf.
		ResInfo info = new ResInfo("自定义", 0x0000ffff, R.drawable.picturemerge_defined, 0);

		// Index 0xffff lies outside the range of m_objArr, which keeps it apart from the regular
		// indices.
		m_userItem = new ImgItem(m_context, 0xffff);
		m_userItem.InitItem(info);
		m_userItem.setOnClickListener(
			new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					((PuzzlesActivity)m_context).OpenAlbum();
				}
			}
		);
		this.addView(m_userItem);
	}


	/**
	 * A vertical cell holding a square frame of ITEM_W, with the thumbnail of ITEM_IMG_W centred
	 * inside it.
	 */
	public class ImgItem extends LinearLayout
	{
		private FrameLayout m_imgLayout;
		private ImageView m_img;
		private FrameLayout.LayoutParams m_imgLP;
		public int m_index;
		public ResInfo m_params;

		public ImgItem(Context context, int index)
		{
			super(context);

			m_index = index;

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Margins on both sides put 2 * GAP_W between neighbouring cells.
			lp.leftMargin = GAP_W;
			lp.rightMargin = GAP_W;
			this.setLayoutParams(lp);
			this.setOrientation(LinearLayout.VERTICAL);

			m_imgLayout = new FrameLayout(context);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ITEM_W, ITEM_W);
			lp1.bottomMargin = (int)(2f * ShareData.m_scale);
			lp1.topMargin = lp1.bottomMargin;
			m_imgLayout.setLayoutParams(lp1);
			this.addView(m_imgLayout);

			m_imgLP = new FrameLayout.LayoutParams(ITEM_IMG_W, ITEM_IMG_W);
			m_imgLP.gravity = Gravity.CENTER;
		}

		/**
		 * A String logo is decoded from a file path; any other logo is cast to Integer and used as
		 * a drawable id. RGB_565 uses half the memory of ARGB_8888 but drops alpha. Each call adds
		 * another ImageView to the frame.
		 */
		public void InitItem(ResInfo info)
		{
			m_params = info;

			m_img = new ImageView(m_context);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			if(info.m_logo.getClass().equals(String.class))
			{
				m_img.setImageBitmap(BitmapFactory.decodeFile((String)info.m_logo, opts));
			}
			else
			{
				m_img.setImageBitmap(BitmapFactory.decodeResource(getResources(), (Integer)info.m_logo, opts));
			}

			m_img.setScaleType(ScaleType.FIT_XY);
			m_img.setLayoutParams(m_imgLP);

			m_imgLayout.addView(m_img);
		}

		public void SetBK(ImageView bk, boolean flag)
		{
			if(flag)
			{
				// Inserting at index 0 puts the highlight under the thumbnail, because FrameLayout
				// draws earlier children first.
				m_imgLayout.addView(bk, 0);
			}
			else
			{
				m_imgLayout.removeView(bk);
			}
		}
	}

    public interface SelectItem
    {
    	void SetSelItem(int index);
    }
}
