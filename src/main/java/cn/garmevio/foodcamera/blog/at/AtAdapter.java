package cn.garmevio.foodcamera.blog.at;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import cn.garmevio.foodcamera.R;
import cn.garmevio.foodcamera.blog.util.QUtil;

import java.util.ArrayList;

import my.PickImages.ImgAndPath;

/**
 * The rows of the @ list, as AtItemLayouts, with an A-Z section index over the index rows that
 * CacheAtUsers.sortByPinYin puts in. Head icons come from the icon cache, else they are queued
 * for AtActivity's loader, which hands them to AtLayout.refreshLayout.
 */
public class AtAdapter extends BaseAdapter implements SectionIndexer {

	private static final String[] SECTIONS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	public ArrayList<AtItemInfo> AllItems = new ArrayList<AtItemInfo>();
	private Context mContext;
	private int[] mSectionPositions = new int[SECTIONS.length];

	public AtAdapter(Context context) {
		mContext = context;
	}

	public void setAllItem(ArrayList<AtItemInfo> items) {
		AllItems = items;
	}

	/** Each letter goes to its index row, or to the next letter that has one, or to the end. */
	public void initSections() {
		int next = Math.max(AllItems.size() - 1, 0);
		for (int section = SECTIONS.length - 1; section >= 0; section--) {
			for (int position = 0; position < AllItems.size(); position++) {
				if (SECTIONS[section].equals(AllItems.get(position).getLetter())) {
					next = position;
					break;
				}
			}
			mSectionPositions[section] = next;
		}
	}

	public int getPositionForSection(int section) {
		if (section < 0) {
			return 0;
		}
		return mSectionPositions[Math.min(section, SECTIONS.length - 1)];
	}

	public int getSectionForPosition(int position) {
		for (int section = SECTIONS.length - 1; section >= 0; section--) {
			if (mSectionPositions[section] <= position) {
				return section;
			}
		}
		return 0;
	}

	public Object[] getSections() {
		return SECTIONS;
	}

	public int getCount() {
		return AllItems.size();
	}

	public Object getItem(int position) {
		return AllItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		AtItemLayout layout = convertView instanceof AtItemLayout ? (AtItemLayout) convertView
				: new AtItemLayout(mContext);
		AtItemInfo item = AllItems.get(position);
		layout.setItem(item);
		String url = item.getStrOfUserIcon();
		if (item.getLetter() == null) {
			ImgAndPath icon = url == null ? null : CacheAtUsers.getUserHeadIcon(url);
			if (icon != null) {
				layout.mImgUserProfileIcon.setImageBitmap(icon.getImg());
			} else {
				layout.mImgUserProfileIcon.setImageResource(R.drawable.poco);
				if (url != null && url.length() > 0 && AtActivity.mAtAct != null
						&& AtActivity.mAtAct.mAsynImageLoader != null) {
					CacheAtUsers.getCurQueue().addItem(new AsynImageInfo(QUtil.MD5_encode(url), url, null, null));
					AtActivity.mAtAct.mAsynImageLoader.loadImage(AsynImageLoader.MSG_RUN_HTTP);
				}
			}
		}
		return layout;
	}
}
