/*
 * Positions a list of image items on a stage by picking a preset arrangement for their count and
 * copying its position, scale and tilt onto each item. InitLayout reads the item count and calls
 * the matching Mode builder. Each builder constructs every candidate arrangement for that count
 * and passes the number of candidates to GetIndex. GetIndex picks one by advancing a static
 * counter shared by all instances and all counts. The chosen arrangement's fractional slots are
 * then mapped onto stage pixels in list order, so item i always takes slot i.
 */
package cn.garmevio.ActivityImage;

import java.util.ArrayList;

/**
 * Holds no per-instance state; its only state is the static rotation counter, so InitLayout calls
 * on different instances still step through the candidates in turn.
 */
public class ImagesLayout
{
	public ImagesLayout()
	{
	}
	
	/**
	 * Changes the items in place and returns nothing; stage_w and stage_h are the pixel sizes that
	 * the fractional slot values are multiplied by. Each non-empty call advances the shared
	 * counter once, so calling it twice with the same list can give a different arrangement.
	 */
	public void InitLayout(int stage_w, int stage_h, ArrayList<ImageItem> itemList)
	{
		int len = itemList.size();
		// An empty list skips everything: the counter is not advanced and no item changes.
		if(len > 0)
		{
			ItemLayout[] list = null;
			// Counts 1 to 8 each have their own builder; 9 and any larger count fall through to
			// Mode9, whose single arrangement has nine slots.
			switch(len)
			{
				case 1:
					list = Mode1();
					break;
				case 2:
					list = Mode2();
					break;
				case 3:
					list = Mode3();
					break;
				case 4:
					list = Mode4();
					break;
				case 5:
					list = Mode5();
					break;
				case 6:
					list = Mode6();
					break;
				case 7:
					list = Mode7();
					break;
				case 8:
					list = Mode8();
					break;
				case 9:
				default:
					list = Mode9();
					break;
			}
			// From here the loop runs over slots, not items. For 1 to 9 items the two counts
			// match, because every candidate in each builder has exactly as many slots as its
			// count. With 12 items only the first nine are placed, and items 9 to 11 are not
			// touched by this call.
			len = list.length;
			for(int i = 0; i < len; i++)
			{
				ImageItem item = itemList.get(i);
				// The slot centre is a fraction of the stage, and half of the item's own m_w (or
				// m_h) is subtracted to get its corner; the int cast truncates toward zero.
				// Example: stage_w 1000, m_cx 0.5 and item m_w 400 give m_x = (int)(500 - 200) =
				// 300.
				item.m_x = (int)(list[i].m_cx * stage_w - item.m_w / 2f);
				item.m_y = (int)(list[i].m_cy * stage_h - item.m_h / 2f);
				// Scale is the slot width in pixels divided by the item's own width, so the drawn
				// width becomes the slot's fraction of the stage whatever the source size.
				// Continuing the example, a slot m_w of 0.7 gives 700 / 400 = 1.75. Only the width
				// enters this factor, and stage_h plays no part. The numerator is a float, so the
				// division is floating point and a zero item width gives an infinite scale rather
				// than an exception.
				item.SetScale(list[i].m_w * stage_w / item.m_w);
				// The slot's tilt is added to the item's own m_info.m_rotate rather than replacing
				// it, so an item with m_rotate 90 in a -10 slot gets 80.
				item.SetDegree(list[i].m_degree + item.m_info.m_rotate);
				// m_matrix is cleared after the new position, scale and angle are set.
				item.m_matrix = null;
			}
		}
	}
	
	/**
	 * The single candidate is still wrapped in a list and passed through GetIndex, so the shared
	 * counter advances even though any count modulo 1 gives index 0.
	 */
	private ItemLayout[] Mode1()
	{
		ArrayList<ItemLayout[]> modeList = new ArrayList<ItemLayout[]>();
		ItemLayout[] list;
		
		
		// 0
		list = new ItemLayout[1];
		
		// One centred slot, 0.7 of the stage width, tilted -10.
		list[0] = new ItemLayout();
		list[0].m_cx = 0.5f;
		list[0].m_cy = 0.5f;
		list[0].m_w = 0.7f;
		list[0].m_degree = -10f;
		
		modeList.add(list);
		
		
		
		int index = GetIndex(modeList.size());
		return modeList.get(index);
	}
	
	/**
	 * Builds four two-slot candidates: stacked vertically, side by side, and two opposite
	 * diagonals.
	 */
	private ItemLayout[] Mode2()
	{
		ArrayList<ItemLayout[]> modeList = new ArrayList<ItemLayout[]>();
		ItemLayout[] list;
		
		
		// 0 上下排列
		list = new ItemLayout[2];
		
		// Both slots share centre x 0.5 and sit at a quarter and three quarters of the height,
		// each tilted 45.
		list[0] = new ItemLayout();
		list[0].m_cx = 0.5f;
		list[0].m_cy = 0.25f;
		list[0].m_w = 0.5f;
		list[0].m_degree = 45f;
		
		list[1] = new ItemLayout();
		list[1].m_cx = 0.5f;
		list[1].m_cy = 0.75f;
		list[1].m_w = 0.5f;
		list[1].m_degree = 45f;
		
		modeList.add(list);
		
		
		
		// 左右排列
		list = new ItemLayout[2];
		
		// At 0.4 these slots are narrower than the stacked ones, so the two items sit side by side
		// across the width, each with a small tilt of its own.
		list[0] = new ItemLayout();
		list[0].m_cx = 0.25f;
		list[0].m_cy = 0.5f;
		list[0].m_w = 0.4f;
		list[0].m_degree = 8f;
		
		list[1] = new ItemLayout();
		list[1].m_cx = 0.75f;
		list[1].m_cy = 0.5f;
		list[1].m_w = 0.4f;
		list[1].m_degree = -3f;
		
		modeList.add(list);
		
		
		
		// 中斜排列
		list = new ItemLayout[2];
		
		list[0] = new ItemLayout();
		list[0].m_cx = 0.25f;
		list[0].m_cy = 0.25f;
		list[0].m_w = 0.5f;
		list[0].m_degree = 5f;
		
		list[1] = new ItemLayout();
		list[1].m_cx = 0.75f;
		list[1].m_cy = 0.75f;
		list[1].m_w = 0.5f;
		list[1].m_degree = 3f;
		
		modeList.add(list);
		
		
		
		// 中斜排列
		list = new ItemLayout[2];
		
		// Mirror of the previous diagonal: the first item goes bottom left and the second top
		// right.
		list[0] = new ItemLayout();
		list[0].m_cx = 0.25f;
		list[0].m_cy = 0.75f;
		list[0].m_w = 0.5f;
		list[0].m_degree = -5f;
		
		list[1] = new ItemLayout();
		list[1].m_cx = 0.75f;
		list[1].m_cy = 0.25f;
		list[1].m_w = 0.5f;
		list[1].m_degree = -3f;
		
		modeList.add(list);
		
		
		
		
		// Example with only two-item calls and a fresh counter: successive calls get indices 0, 1,
		// 2, 3, then 0 again. A call for another count in between shifts this sequence, because
		// the counter is shared.
		int index = GetIndex(modeList.size());
		return modeList.get(index);
	}
	
	/**
	 * Builds three three-slot candidates: a vertical column, a triangle and a two-over-one layout.
	 */
	private ItemLayout[] Mode3()
	{
		ArrayList<ItemLayout[]> modeList = new ArrayList<ItemLayout[]>();
		ItemLayout[] list;
		
		
		// 0 从上到下
		list = new ItemLayout[3];
		
		list[0] = new ItemLayout();
		list[0].m_cx = 0.5f;
		list[0].m_cy = 0.18f;
		list[0].m_w = 0.4f;
		list[0].m_degree = -5f;
		
		list[1] = new ItemLayout();
		list[1].m_cx = 0.5f;
		list[1].m_cy = 0.5f;
		list[1].m_w = 0.4f;
		list[1].m_degree = 5f;
		
		list[2] = new ItemLayout();
		list[2].m_cx = 0.5f;
		list[2].m_cy = 0.82f;
		list[2].m_w = 0.4f;
		list[2].m_degree = -10f;
		
		modeList.add(list);
		
		
		// 1 三角形上放一张
		list = new ItemLayout[3];
		
		// Triangle: the first item takes the larger 0.6 slot on top and the other two sit below at
		// 0.4, all tilted 45.
		list[0] = new ItemLayout();
		list[0].m_cx = 0.5f;
		list[0].m_cy = 0.32f;
		list[0].m_w = 0.6f;
		list[0].m_degree = 45f;
		
		list[1] = new ItemLayout();
		list[1].m_cx = 0.25f;
		list[1].m_cy = 0.75f;
		list[1].m_w = 0.4f;
		list[1].m_degree = 45f;
		
		list[2] = new ItemLayout();
		list[2].m_cx = 0.75f;
		list[2].m_cy = 0.75f;
		list[2].m_w = 0.4f;
		list[2].m_degree = 45f;
		
		modeList.add(list);
		
		
		// 2 M放法
		list = new ItemLayout[3];
		
		list[0] = new ItemLayout();
		list[0].m_cx = 0.25f;
		list[0].m_cy = 0.2f;
		list[0].m_w = 0.4f;
		list[0].m_degree = 4f;
		
		list[1] = new ItemLayout();
		list[1].m_cx = 0.75f;
		list[1].m_cy = 0.2f;
		list[1].m_w = 0.4f;
		list[1].m_degree = -5f;
		
		// The third item gets the wide 0.6 slot under the two top ones, so list order decides
		// which image is shown large.
		list[2] = new ItemLayout();
		list[2].m_cx = 0.5f;
		list[2].m_cy = 0.65f;
		list[2].m_w = 0.6f;
		list[2].m_degree = -5f;
		
		modeList.add(list);
		
		
		
		int index = GetIndex(modeList.size());
		return modeList.get(index);
	}
	
	/**
	 * Builds four four-slot candidates: four quarters, two mirrored three-plus-one layouts and
	 * four quarters all tilted 45.
	 */
	private ItemLayout[] Mode4()
	{
		ArrayList<ItemLayout[]> modeList = new ArrayList<ItemLayout[]>();
		ItemLayout[] list;
		
		
		// 0 四角放一张
		list = new ItemLayout[4];
		
		list[0] = new ItemLayout();
		list[0].m_cx = 0.25f;
		list[0].m_cy = 0.25f;
		list[0].m_w = 0.4f;
		list[0].m_degree = -5f;
		
		list[1] = new ItemLayout();
		list[1].m_cx = 0.75f;
		list[1].m_cy = 0.25f;
		list[1].m_w = 0.4f;
		list[1].m_degree = -5f;
		
		list[2] = new ItemLayout();
		list[2].m_cx = 0.25f;
		list[2].m_cy = 0.75f;
		list[2].m_w = 0.4f;
		list[2].m_degree = -5f;
		
		list[3] = new ItemLayout();
		list[3].m_cx = 0.75f;
		list[3].m_cy = 0.75f;
		list[3].m_w = 0.4f;
		list[3].m_degree = 2f;
		
		modeList.add(list);
		
		
		// 1 Z放法
		list = new ItemLayout[4];
		
		list[0] = new ItemLayout();
		list[0].m_cx = 0.16f;
		list[0].m_cy = 0.2f;
		list[0].m_w = 0.3f;
		list[0].m_degree = -5f;
		
		list[1] = new ItemLayout();
		list[1].m_cx = 0.5f;
		list[1].m_cy = 0.2f;
		list[1].m_w = 0.3f;
		list[1].m_degree = 4f;
		
		list[2] = new ItemLayout();
		list[2].m_cx = 0.84f;
		list[2].m_cy = 0.2f;
		list[2].m_w = 0.3f;
		list[2].m_degree = 3f;
		
		// Here the fourth item takes the wide 0.6 slot below three 0.3 slots across the top. The
		// next candidate flips this, putting the three small slots along the bottom and the wide
		// one above.
		list[3] = new ItemLayout();
		list[3].m_cx = 0.5f;
		list[3].m_cy = 0.65f;
		list[3].m_w = 0.6f;
		list[3].m_degree = 2f;
		
		modeList.add(list);
		
		
		// 2 倒Z放法
		list = new ItemLayout[4];
		
		list[0] = new ItemLayout();
		list[0].m_cx = 0.165f;
		list[0].m_cy = 0.8f;
		list[0].m_w = 0.3f;
		list[0].m_degree = -6f;
		
		list[1] = new ItemLayout();
		list[1].m_cx = 0.5f;
		list[1].m_cy = 0.8f;
		list[1].m_w = 0.3f;
		list[1].m_degree = -4f;
		
		list[2] = new ItemLayout();
		list[2].m_cx = 0.835f;
		list[2].m_cy = 0.8f;
		list[2].m_w = 0.3f;
		list[2].m_degree = -3f;
		
		list[3] = new ItemLayout();
		list[3].m_cx = 0.5f;
		list[3].m_cy = 0.35f;
		list[3].m_w = 0.6f;
		list[3].m_degree = -2f;
		
		modeList.add(list);
		
		
		// 3 大斜放法
		list = new ItemLayout[4];
		
		list[0] = new ItemLayout();
		list[0].m_cx = 0.25f;
		list[0].m_cy = 0.25f;
		list[0].m_w = 0.4f;
		list[0].m_degree = 45f;
		
		list[1] = new ItemLayout();
		list[1].m_cx = 0.75f;
		list[1].m_cy = 0.25f;
		list[1].m_w = 0.4f;
		list[1].m_degree = 45f;
		
		list[2] = new ItemLayout();
		list[2].m_cx = 0.25f;
		list[2].m_cy = 0.75f;
		list[2].m_w = 0.4f;
		list[2].m_degree = 45f;
		
		list[3] = new ItemLayout();
		list[3].m_cx = 0.75f;
		list[3].m_cy = 0.75f;
		list[3].m_w = 0.4f;
		list[3].m_degree = 45f;
		
		modeList.add(list);
		
		
		
		int index = GetIndex(modeList.size());
		return modeList.get(index);
	}
	
	/**
	 * Builds four five-slot candidates; in each of them the fifth item's slot is at least as wide
	 * as any other slot.
	 */
	private ItemLayout[] Mode5()
	{
		ArrayList<ItemLayout[]> modeList = new ArrayList<ItemLayout[]>();
		ItemLayout[] list;
		
		
		// 0 化四为一
		list = new ItemLayout[5];
		
		list[0] = new ItemLayout();
		list[0].m_cx = 0.25f;
		list[0].m_cy = 0.18f;
		list[0].m_w = 0.32f;
		list[0].m_degree = 1f;
		
		list[1] = new ItemLayout();
		list[1].m_cx = 0.75f;
		list[1].m_cy = 0.18f;
		list[1].m_w = 0.32f;
		list[1].m_degree = -1f;
		
		list[2] = new ItemLayout();
		list[2].m_cx = 0.25f;
		list[2].m_cy = 0.82f;
		list[2].m_w = 0.32f;
		list[2].m_degree = -3f;
		
		list[3] = new ItemLayout();
		list[3].m_cx = 0.75f;
		list[3].m_cy = 0.82f;
		list[3].m_w = 0.32f;
		list[3].m_degree = -2f;
		
		// Centre slot 0.5 wide on top of four 0.32 corner slots.
		list[4] = new ItemLayout();
		list[4].m_cx = 0.5f;
		list[4].m_cy = 0.5f;
		list[4].m_w = 0.5f;
		list[4].m_degree = 2f;
		
		modeList.add(list);
		
		
		// 1 Z放法
		list = new ItemLayout[5];
		
		list[0] = new ItemLayout();
		list[0].m_cx = 0.16f;
		list[0].m_cy = 0.2f;
		list[0].m_w = 0.3f;
		list[0].m_degree = 3f;
		
		list[1] = new ItemLayout();
		list[1].m_cx = 0.5f;
		list[1].m_cy = 0.2f;
		list[1].m_w = 0.3f;
		list[1].m_degree = -3f;
		
		list[2] = new ItemLayout();
		list[2].m_cx = 0.84f;
		list[2].m_cy = 0.2f;
		list[2].m_w = 0.3f;
		list[2].m_degree = -3f;
		
		list[3] = new ItemLayout();
		list[3].m_cx = 0.25f;
		list[3].m_cy = 0.65f;
		list[3].m_w = 0.5f;
		list[3].m_degree = -3f;
		
		list[4] = new ItemLayout();
		list[4].m_cx = 0.75f;
		list[4].m_cy = 0.65f;
		list[4].m_w = 0.5f;
		list[4].m_degree = 3f;
		
		modeList.add(list);
		
		
		// 2 一排
		list = new ItemLayout[5];
		
		// Four 0.23 slots a quarter of the width apart along y 0.8, with the wide fifth slot above
		// them.
		list[0] = new ItemLayout();
		list[0].m_cx = 0.125f;
		list[0].m_cy = 0.8f;
		list[0].m_w = 0.23f;
		list[0].m_degree = 3f;
		
		list[1] = new ItemLayout();
		list[1].m_cx = 0.375f;
		list[1].m_cy = 0.8f;
		list[1].m_w = 0.23f;
		list[1].m_degree = 3f;
		
		list[2] = new ItemLayout();
		list[2].m_cx = 0.625f;
		list[2].m_cy = 0.8f;
		list[2].m_w = 0.23f;
		list[2].m_degree = 3f;
		
		list[3] = new ItemLayout();
		list[3].m_cx = 0.875f;
		list[3].m_cy = 0.8f;
		list[3].m_w = 0.23f;
		list[3].m_degree = -3f;
		
		list[4] = new ItemLayout();
		list[4].m_cx = 0.5f;
		list[4].m_cy = 0.35f;
		list[4].m_w = 0.65f;
		list[4].m_degree = -3f;
		
		modeList.add(list);
		
		
		// 3 大斜
		list = new ItemLayout[5];
		
		list[0] = new ItemLayout();
		list[0].m_cx = 0.25f;
		list[0].m_cy = 0.17f;
		list[0].m_w = 0.32f;
		list[0].m_degree = 45f;
		
		list[1] = new ItemLayout();
		list[1].m_cx = 0.75f;
		list[1].m_cy = 0.17f;
		list[1].m_w = 0.32f;
		list[1].m_degree = 45f;
		
		list[2] = new ItemLayout();
		list[2].m_cx = 0.25f;
		list[2].m_cy = 0.83f;
		list[2].m_w = 0.32f;
		list[2].m_degree = 45f;
		
		list[3] = new ItemLayout();
		list[3].m_cx = 0.75f;
		list[3].m_cy = 0.83f;
		list[3].m_w = 0.32f;
		list[3].m_degree = 45f;
		
		list[4] = new ItemLayout();
		list[4].m_cx = 0.5f;
		list[4].m_cy = 0.5f;
		list[4].m_w = 0.6f;
		list[4].m_degree = 45f;
		
		modeList.add(list);
		
		
		int index = GetIndex(modeList.size());
		return modeList.get(index);
	}
	
	/**
	 * Builds three six-slot candidates: a two-column grid, an L of small slots with one large
	 * slot, and an all-45 layout.
	 */
	private ItemLayout[] Mode6()
	{
		ArrayList<ItemLayout[]> modeList = new ArrayList<ItemLayout[]>();
		ItemLayout[] list;
		
		
		// 0 两排
		list = new ItemLayout[6];
		
		list[0] = new ItemLayout();
		list[0].m_cx = 0.25f;
		list[0].m_cy = 0.18f;
		list[0].m_w = 0.32f;
		list[0].m_degree = -2f;
		
		list[1] = new ItemLayout();
		list[1].m_cx = 0.75f;
		list[1].m_cy = 0.18f;
		list[1].m_w = 0.32f;
		list[1].m_degree = 0f;
		
		list[2] = new ItemLayout();
		list[2].m_cx = 0.25f;
		list[2].m_cy = 0.53f;
		list[2].m_w = 0.32f;
		list[2].m_degree = -1f;
		
		list[3] = new ItemLayout();
		list[3].m_cx = 0.75f;
		list[3].m_cy = 0.53f;
		list[3].m_w = 0.32f;
		list[3].m_degree = 2f;
		
		list[4] = new ItemLayout();
		list[4].m_cx = 0.25f;
		list[4].m_cy = 0.85f;
		list[4].m_w = 0.32f;
		list[4].m_degree = 3f;
		
		list[5] = new ItemLayout();
		list[5].m_cx = 0.75f;
		list[5].m_cy = 0.85f;
		list[5].m_w = 0.32f;
		list[5].m_degree = -3f;
		
		modeList.add(list);
		
		
		// Second candidate: three 0.33 slots down the left column and two more along the bottom
		// row, with the sixth item in a 0.64 slot filling the upper right.
		list = new ItemLayout[6];
		
		list[0] = new ItemLayout();
		list[0].m_cx = 0.17f;
		list[0].m_cy = 0.17f;
		list[0].m_w = 0.33f;
		list[0].m_degree = -2f;
		
		list[1] = new ItemLayout();
		list[1].m_cx = 0.17f;
		list[1].m_cy = 0.5f;
		list[1].m_w = 0.33f;
		list[1].m_degree = 0f;
		
		list[2] = new ItemLayout();
		list[2].m_cx = 0.17f;
		list[2].m_cy = 0.83f;
		list[2].m_w = 0.33f;
		list[2].m_degree = -1f;
		
		list[3] = new ItemLayout();
		list[3].m_cx = 0.5f;
		list[3].m_cy = 0.83f;
		list[3].m_w = 0.33f;
		list[3].m_degree = 2f;
		
		list[4] = new ItemLayout();
		list[4].m_cx = 0.83f;
		list[4].m_cy = 0.83f;
		list[4].m_w = 0.33f;
		list[4].m_degree = 3f;
		
		list[5] = new ItemLayout();
		list[5].m_cx = 0.67f;
		list[5].m_cy = 0.33f;
		list[5].m_w = 0.64f;
		list[5].m_degree = -3f;
		
		modeList.add(list);
		
		
		// Z放 大斜
		list = new ItemLayout[6];
		
		// All tilted 45: three 0.3 slots across the top, two 0.33 slots lower down, and the sixth
		// item in the centre at 0.6.
		list[0] = new ItemLayout();
		list[0].m_cx = 0.165f;
		list[0].m_cy = 0.2f;
		list[0].m_w = 0.3f;
		list[0].m_degree = 45f;
		
		list[1] = new ItemLayout();
		list[1].m_cx = 0.5f;
		list[1].m_cy = 0.2f;
		list[1].m_w = 0.3f;
		list[1].m_degree = 45f;
		
		list[2] = new ItemLayout();
		list[2].m_cx = 0.835f;
		list[2].m_cy = 0.2f;
		list[2].m_w = 0.3f;
		list[2].m_degree = 45f;
		
		list[3] = new ItemLayout();
		list[3].m_cx = 0.25f;
		list[3].m_cy = 0.8f;
		list[3].m_w = 0.33f;
		list[3].m_degree = 45f;
		
		list[4] = new ItemLayout();
		list[4].m_cx = 0.75f;
		list[4].m_cy = 0.8f;
		list[4].m_w = 0.33f;
		list[4].m_degree = 45f;
		
		list[5] = new ItemLayout();
		list[5].m_cx = 0.5f;
		list[5].m_cy = 0.5f;
		list[5].m_w = 0.6f;
		list[5].m_degree = 45f;
		
		modeList.add(list);
		
		
		int index = GetIndex(modeList.size());
		return modeList.get(index);
	}
	
	/**
	 * Builds three seven-slot candidates; in each one the seventh item is centred at (0.5, 0.5).
	 */
	private ItemLayout[] Mode7()
	{
		ArrayList<ItemLayout[]> modeList = new ArrayList<ItemLayout[]>();
		ItemLayout[] list;
		
		
		// 0
		list = new ItemLayout[7];
		
		list[0] = new ItemLayout();
		list[0].m_cx = 0.165f;
		list[0].m_cy = 0.15f;
		list[0].m_w = 0.3f;
		list[0].m_degree = -2f;
		
		list[1] = new ItemLayout();
		list[1].m_cx = 0.5f;
		list[1].m_cy = 0.15f;
		list[1].m_w = 0.3f;
		list[1].m_degree = 0f;
		
		list[2] = new ItemLayout();
		list[2].m_cx = 0.835f;
		list[2].m_cy = 0.15f;
		list[2].m_w = 0.3f;
		list[2].m_degree = -1f;
		
		list[3] = new ItemLayout();
		list[3].m_cx = 0.165f;
		list[3].m_cy = 0.86f;
		list[3].m_w = 0.3f;
		list[3].m_degree = 3f;
		
		list[4] = new ItemLayout();
		list[4].m_cx = 0.5f;
		list[4].m_cy = 0.85f;
		list[4].m_w = 0.3f;
		list[4].m_degree = -3f;
		
		list[5] = new ItemLayout();
		list[5].m_cx = 0.835f;
		list[5].m_cy = 0.85f;
		list[5].m_w = 0.3f;
		list[5].m_degree = -3f;
		
		list[6] = new ItemLayout();
		list[6].m_cx = 0.5f;
		list[6].m_cy = 0.5f;
		list[6].m_w = 0.6f;
		list[6].m_degree = 2f;
		
		modeList.add(list);
		
		
		// 1 贴边
		list = new ItemLayout[7];
		
		// Six 0.29 slots along the left and right edges at x 0.165 and 0.825, with the seventh
		// item in a centre slot only slightly larger at 0.33.
		list[0] = new ItemLayout();
		list[0].m_cx = 0.165f;
		list[0].m_cy = 0.165f;
		list[0].m_w = 0.29f;
		list[0].m_degree = -2f;
		
		list[1] = new ItemLayout();
		list[1].m_cx = 0.825f;
		list[1].m_cy = 0.165f;
		list[1].m_w = 0.29f;
		list[1].m_degree = 0f;
		
		list[2] = new ItemLayout();
		list[2].m_cx = 0.165f;
		list[2].m_cy = 0.5f;
		list[2].m_w = 0.29f;
		list[2].m_degree = -1f;
		
		list[3] = new ItemLayout();
		list[3].m_cx = 0.825f;
		list[3].m_cy = 0.5f;
		list[3].m_w = 0.29f;
		list[3].m_degree = 3f;
		
		list[4] = new ItemLayout();
		list[4].m_cx = 0.165f;
		list[4].m_cy = 0.825f;
		list[4].m_w = 0.29f;
		list[4].m_degree = -3f;
		
		list[5] = new ItemLayout();
		list[5].m_cx = 0.825f;
		list[5].m_cy = 0.825f;
		list[5].m_w = 0.29f;
		list[5].m_degree = -3f;
		
		list[6] = new ItemLayout();
		list[6].m_cx = 0.5f;
		list[6].m_cy = 0.5f;
		list[6].m_w = 0.33f;
		list[6].m_degree = 2f;
		
		modeList.add(list);
		
		
		// 2 Y放法
		list = new ItemLayout[7];
		
		list[0] = new ItemLayout();
		list[0].m_cx = 0.165f;
		list[0].m_cy = 0.15f;
		list[0].m_w = 0.3f;
		list[0].m_degree = 45f;
		
		list[1] = new ItemLayout();
		list[1].m_cx = 0.5f;
		list[1].m_cy = 0.15f;
		list[1].m_w = 0.3f;
		list[1].m_degree = 45f;
		
		list[2] = new ItemLayout();
		list[2].m_cx = 0.835f;
		list[2].m_cy = 0.15f;
		list[2].m_w = 0.3f;
		list[2].m_degree = 45f;
		
		list[3] = new ItemLayout();
		list[3].m_cx = 0.165f;
		list[3].m_cy = 0.86f;
		list[3].m_w = 0.3f;
		list[3].m_degree = 45f;
		
		list[4] = new ItemLayout();
		list[4].m_cx = 0.5f;
		list[4].m_cy = 0.85f;
		list[4].m_w = 0.3f;
		list[4].m_degree = 45f;
		
		list[5] = new ItemLayout();
		list[5].m_cx = 0.835f;
		list[5].m_cy = 0.85f;
		list[5].m_w = 0.3f;
		list[5].m_degree = 45f;
		
		list[6] = new ItemLayout();
		list[6].m_cx = 0.5f;
		list[6].m_cy = 0.5f;
		list[6].m_w = 0.6f;
		list[6].m_degree = 45f;
		
		modeList.add(list);
		
		
		int index = GetIndex(modeList.size());
		return modeList.get(index);
	}
	
	/**
	 * Builds five eight-slot candidates, so eight-item calls cycle with period five when no other
	 * count interleaves.
	 */
	private ItemLayout[] Mode8()
	{
		ArrayList<ItemLayout[]> modeList = new ArrayList<ItemLayout[]>();
		ItemLayout[] list;
		
		
		// 0 直放
		list = new ItemLayout[8];
		
		// Two columns of four, with rows a quarter of the height apart, all the same 0.28 width.
		list[0] = new ItemLayout();
		list[0].m_cx = 0.25f;
		list[0].m_cy = 0.125f;
		list[0].m_w = 0.28f;
		list[0].m_degree = -2f;
		
		list[1] = new ItemLayout();
		list[1].m_cx = 0.75f;
		list[1].m_cy = 0.125f;
		list[1].m_w = 0.28f;
		list[1].m_degree = 0f;
		
		list[2] = new ItemLayout();
		list[2].m_cx = 0.25f;
		list[2].m_cy = 0.375f;
		list[2].m_w = 0.28f;
		list[2].m_degree = -1f;
		
		list[3] = new ItemLayout();
		list[3].m_cx = 0.75f;
		list[3].m_cy = 0.375f;
		list[3].m_w = 0.28f;
		list[3].m_degree = 2f;
		
		list[4] = new ItemLayout();
		list[4].m_cx = 0.25f;
		list[4].m_cy = 0.625f;
		list[4].m_w = 0.28f;
		list[4].m_degree = 3f;
		
		list[5] = new ItemLayout();
		list[5].m_cx = 0.75f;
		list[5].m_cy = 0.625f;
		list[5].m_w = 0.28f;
		list[5].m_degree = -3f;
		
		list[6] = new ItemLayout();
		list[6].m_cx = 0.25f;
		list[6].m_cy = 0.875f;
		list[6].m_w = 0.28f;
		list[6].m_degree = -3f;
		
		list[7] = new ItemLayout();
		list[7].m_cx = 0.75f;
		list[7].m_cy = 0.875f;
		list[7].m_w = 0.28f;
		list[7].m_degree = 2f;
		
		modeList.add(list);
		
		
		// 1 横放
		list = new ItemLayout[8];
		
		list[0] = new ItemLayout();
		list[0].m_cx = 0.165f;
		list[0].m_cy = 0.165f;
		list[0].m_w = 0.29f;
		list[0].m_degree = 2f;
		
		list[1] = new ItemLayout();
		list[1].m_cx = 0.5f;
		list[1].m_cy = 0.165f;
		list[1].m_w = 0.29f;
		list[1].m_degree = 0f;
		
		list[2] = new ItemLayout();
		list[2].m_cx = 0.825f;
		list[2].m_cy = 0.165f;
		list[2].m_w = 0.29f;
		list[2].m_degree = -1f;
		
		list[3] = new ItemLayout();
		list[3].m_cx = 0.165f;
		list[3].m_cy = 0.825f;
		list[3].m_w = 0.29f;
		list[3].m_degree = 2f;
		
		list[4] = new ItemLayout();
		list[4].m_cx = 0.5f;
		list[4].m_cy = 0.825f;
		list[4].m_w = 0.29f;
		list[4].m_degree = 3f;
		
		list[5] = new ItemLayout();
		list[5].m_cx = 0.825f;
		list[5].m_cy = 0.825f;
		list[5].m_w = 0.29f;
		list[5].m_degree = -3f;
		
		list[6] = new ItemLayout();
		list[6].m_cx = 0.25f;
		list[6].m_cy = 0.5f;
		list[6].m_w = 0.4f;
		list[6].m_degree = -3f;
		
		list[7] = new ItemLayout();
		list[7].m_cx = 0.75f;
		list[7].m_cy = 0.5f;
		list[7].m_w = 0.4f;
		list[7].m_degree = 2f;
		
		modeList.add(list);
		
		
		// 2 下面一排
		list = new ItemLayout[8];
		
		list[0] = new ItemLayout();
		list[0].m_cx = 0.17f;
		list[0].m_cy = 0.15f;
		list[0].m_w = 0.29f;
		list[0].m_degree = 2f;
		
		list[1] = new ItemLayout();
		list[1].m_cx = 0.5f;
		list[1].m_cy = 0.15f;
		list[1].m_w = 0.29f;
		list[1].m_degree = 0f;
		
		list[2] = new ItemLayout();
		list[2].m_cx = 0.83f;
		list[2].m_cy = 0.15f;
		list[2].m_w = 0.29f;
		list[2].m_degree = -1f;
		
		list[3] = new ItemLayout();
		list[3].m_cx = 0.125f;
		list[3].m_cy = 0.85f;
		list[3].m_w = 0.22f;
		list[3].m_degree = 2f;
		
		list[4] = new ItemLayout();
		list[4].m_cx = 0.375f;
		list[4].m_cy = 0.85f;
		list[4].m_w = 0.22f;
		list[4].m_degree = 3f;
		
		list[5] = new ItemLayout();
		list[5].m_cx = 0.625f;
		list[5].m_cy = 0.85f;
		list[5].m_w = 0.22f;
		list[5].m_degree = -3f;
		
		list[6] = new ItemLayout();
		list[6].m_cx = 0.875f;
		list[6].m_cy = 0.85f;
		list[6].m_w = 0.22f;
		list[6].m_degree = -3f;
		
		list[7] = new ItemLayout();
		list[7].m_cx = 0.5f;
		list[7].m_cy = 0.5f;
		list[7].m_w = 0.65f;
		list[7].m_degree = 2f;
		
		modeList.add(list);
		
		
		// 3 上面大图
		list = new ItemLayout[8];
		
		// A middle row of four 0.22 slots at y 0.5 with four 0.42 slots above and below it. The
		// larger slots come last, so items 4 to 7 are shown larger than items 0 to 3.
		list[0] = new ItemLayout();
		list[0].m_cx = 0.125f;
		list[0].m_cy = 0.5f;
		list[0].m_w = 0.22f;
		list[0].m_degree = 2f;
		
		list[1] = new ItemLayout();
		list[1].m_cx = 0.375f;
		list[1].m_cy = 0.5f;
		list[1].m_w = 0.22f;
		list[1].m_degree = 0f;
		
		list[2] = new ItemLayout();
		list[2].m_cx = 0.625f;
		list[2].m_cy = 0.5f;
		list[2].m_w = 0.22f;
		list[2].m_degree = -1f;
		
		list[3] = new ItemLayout();
		list[3].m_cx = 0.875f;
		list[3].m_cy = 0.5f;
		list[3].m_w = 0.22f;
		list[3].m_degree = 2f;
		
		list[4] = new ItemLayout();
		list[4].m_cx = 0.25f;
		list[4].m_cy = 0.2f;
		list[4].m_w = 0.42f;
		list[4].m_degree = 3f;
		
		list[5] = new ItemLayout();
		list[5].m_cx = 0.75f;
		list[5].m_cy = 0.2f;
		list[5].m_w = 0.42f;
		list[5].m_degree = 4f;
		
		list[6] = new ItemLayout();
		list[6].m_cx = 0.255f;
		list[6].m_cy = 0.8f;
		list[6].m_w = 0.42f;
		list[6].m_degree = -3f;
		
		list[7] = new ItemLayout();
		list[7].m_cx = 0.75f;
		list[7].m_cy = 0.8f;
		list[7].m_w = 0.42f;
		list[7].m_degree = 2f;
		
		modeList.add(list);
		
		
		
		// 4 斜放
		list = new ItemLayout[8];
		
		list[0] = new ItemLayout();
		list[0].m_cx = 0.125f;
		list[0].m_cy = 0.15f;
		list[0].m_w = 0.22f;
		list[0].m_degree = 45f;
		
		list[1] = new ItemLayout();
		list[1].m_cx = 0.375f;
		list[1].m_cy = 0.15f;
		list[1].m_w = 0.22f;
		list[1].m_degree = 45f;
		
		list[2] = new ItemLayout();
		list[2].m_cx = 0.625f;
		list[2].m_cy = 0.15f;
		list[2].m_w = 0.22f;
		list[2].m_degree = 45f;
		
		list[3] = new ItemLayout();
		list[3].m_cx = 0.875f;
		list[3].m_cy = 0.15f;
		list[3].m_w = 0.22f;
		list[3].m_degree = 45f;
		
		list[4] = new ItemLayout();
		list[4].m_cx = 0.165f;
		list[4].m_cy = 0.85f;
		list[4].m_w = 0.29f;
		list[4].m_degree = 45f;
		
		list[5] = new ItemLayout();
		list[5].m_cx = 0.5f;
		list[5].m_cy = 0.85f;
		list[5].m_w = 0.29f;
		list[5].m_degree = 45f;
		
		list[6] = new ItemLayout();
		list[6].m_cx = 0.835f;
		list[6].m_cy = 0.85f;
		list[6].m_w = 0.29f;
		list[6].m_degree = 45f;
		
		list[7] = new ItemLayout();
		list[7].m_cx = 0.5f;
		list[7].m_cy = 0.5f;
		list[7].m_w = 0.6f;
		list[7].m_degree = 45f;
		
		modeList.add(list);
		
		
		int index = GetIndex(modeList.size());
		return modeList.get(index);
	}
	
	/**
	 * Only one nine-slot grid exists, used for nine or more items; like Mode1, it still advances
	 * the shared counter.
	 */
	private ItemLayout[] Mode9()
	{
		ArrayList<ItemLayout[]> modeList = new ArrayList<ItemLayout[]>();
		ItemLayout[] list;
		
		
		// 0
		list = new ItemLayout[9];
		
		// Three-by-three grid of 0.29 slots, with columns at 0.165, 0.5 and 0.825 and rows at
		// roughly the same fractions.
		list[0] = new ItemLayout();
		list[0].m_cx = 0.165f;
		list[0].m_cy = 0.165f;
		list[0].m_w = 0.29f;
		list[0].m_degree = -2f;
		
		list[1] = new ItemLayout();
		list[1].m_cx = 0.5f;
		list[1].m_cy = 0.165f;
		list[1].m_w = 0.29f;
		list[1].m_degree = 0f;
		
		list[2] = new ItemLayout();
		list[2].m_cx = 0.825f;
		list[2].m_cy = 0.165f;
		list[2].m_w = 0.29f;
		list[2].m_degree = -1f;
		
		list[3] = new ItemLayout();
		list[3].m_cx = 0.165f;
		list[3].m_cy = 0.5f;
		list[3].m_w = 0.29f;
		list[3].m_degree = 2f;
		
		list[4] = new ItemLayout();
		list[4].m_cx = 0.5f;
		list[4].m_cy = 0.5f;
		list[4].m_w = 0.29f;
		list[4].m_degree = 3f;
		
		list[5] = new ItemLayout();
		list[5].m_cx = 0.825f;
		list[5].m_cy = 0.495f;
		list[5].m_w = 0.29f;
		list[5].m_degree = -3f;
		
		list[6] = new ItemLayout();
		list[6].m_cx = 0.165f;
		list[6].m_cy = 0.825f;
		list[6].m_w = 0.29f;
		list[6].m_degree = -3f;
		
		list[7] = new ItemLayout();
		list[7].m_cx = 0.5f;
		list[7].m_cy = 0.825f;
		list[7].m_w = 0.29f;
		list[7].m_degree = 2f;
		
		list[8] = new ItemLayout();
		list[8].m_cx = 0.825f;
		list[8].m_cy = 0.825f;
		list[8].m_w = 0.29f;
		list[8].m_degree = -2f;
		
		modeList.add(list);
		
		
		int index = GetIndex(modeList.size());
		return modeList.get(index);
	}
	

	/**
	 * Static, so one counter is shared by every instance and every builder; it starts at 0 and
	 * only GetIndex changes it.
	 */
	private static int m_currentIndex = 0;
	// 每次调用轮换到下一种布局
	private int GetIndex(int len)
	{
		// A len of 0 or less returns 0 without touching the counter.
		int index = 0;
		if(len > 0)
		{
			// Once the post-increment below passes Integer.MAX_VALUE, the counter wraps to a
			// negative value. This resets it to 0 before the modulo, which would otherwise give a
			// negative index.
			if(m_currentIndex < 0) m_currentIndex = 0;
			// Uses the current value, then advances it: a counter of 5 with len 3 returns 2 and
			// leaves the counter at 6.
			index = (m_currentIndex++) % len;
		}
		return index;
	}
	
	
	//////////////////////////////////////////////////
	private class ItemLayout
	{
		/**
		 * Slot centre x as a fraction of stage width.
		 */
		public float m_cx;
		/**
		 * Slot centre y as a fraction of stage height.
		 */
		public float m_cy;
		/**
		 * Target drawn width as a fraction of stage width; InitLayout divides it by the item's own
		 * width to get the scale.
		 */
		public float m_w;
		/**
		 * Tilt added to the item's own m_info.m_rotate before SetDegree is called.
		 */
		public float m_degree;
	}
}
