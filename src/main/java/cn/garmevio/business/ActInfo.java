/*
 * Plain data record for one banner entry. FrontPageBanner.parseXml fills it field by field from an
 * opus element, and any field the feed leaves out keeps the default below.
 */
package cn.garmevio.business;

public class ActInfo{
	
	public boolean mustSendOneBlog = false;
	public boolean showShareIcon = true;
	public boolean justShowSecondPage = false;
	public int id;
	/**
	 * Stays 0 unless join_button parses as a number; canPlay only accepts 3 or 4.
	 */
	public int guideBtnFlag = 0;
	/**
	 * Kept at 50 when the probability element is empty.
	 */
	public int probability = 50;
	public String pic1;
	public String pic2;
	public String picLink;
	public String describle;
	public String thumb;
	public String name;
	public String shareDefaultText;
	public String infosHelpTitle;
	public String infosHelpContent;
	public String shareIcon;
	public String shareWaitIcon;
	public String shareFailIcon;
	public String shareSucIcon;
	public String channel;
	public String postUrl;
	public String gotoPage;
	public String endTime;
	public String tjUrlEnter;
	public String tjUrlJoin;
	public String tjUrlJoinConfirm;
	public String tjUrlTakePhoto;
	public String tjUrlSelectPhoto;
	public String tjUrlSaveAndShare;
	public String tjUrlShareSend;
	
	public int lensId = -1;
}
