/*
 * Holds one parsed feed: the entry list that parseXml appends to in document order, plus
 * aliveTjUrl from ad_common, which is pinged after each successful load.
 */
package cn.garmevio.business;

import java.util.ArrayList;

public class ActTopInfo{
	
	public int size;
	public String logo;
	public String recommadLastUpdate;
	public String shareTopicTimestamp;
	public String materialMgrUpdate;
	public String bookLastUpdate;
	public String wapEntryName;
	public String wapEntryImg;
	public String wapEntryNotice;
	public String wapEntryUrl;
	public ArrayList<ActInfo> actInfos = new ArrayList<ActInfo>();
	public String aliveTjUrl;
	
}
