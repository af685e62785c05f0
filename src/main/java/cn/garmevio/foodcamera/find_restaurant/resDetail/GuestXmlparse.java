/*
 * Parses a guest-list XML stream into Guest beans with an Android pull parser. A Guest is created
 * at each <grade> start tag, filled from the child tags met before </grade>, and appended to the
 * list at that end tag. The list and the Guest being built live in static fields shared by every
 * call, and the list is recreated at the start of each document.
 */
package cn.garmevio.foodcamera.find_restaurant.resDetail;

import android.util.Xml;

import cn.garmevio.foodcamera.find_restaurant.bean.Guest;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/*
 * 解析得到的XML
 */

public class GuestXmlparse {
	/**
	 * Reassigned at START_DOCUMENT; the list returned to the caller is this same object.
	 */
	private static ArrayList<Guest> guests = null;

	/**
	 * Non-null only between <grade> and </grade>, so child tags outside a grade are ignored.
	 */
	private static Guest guestBean = null;

	/**
	 * Builds one Guest for each <grade> element, filled from its child tags. The stream is closed
	 * when parsing ends, whether or not it throws.
	 */
	public static ArrayList<Guest> getXml(InputStream inSteam) throws Exception {
		try {
		XmlPullParser xmpparse;
		xmpparse = Xml.newPullParser();
		xmpparse.setInput(inSteam, "UTF-8");

		int code = xmpparse.getEventType();

		while (code != XmlPullParser.END_DOCUMENT) {

			switch (code) {
			case XmlPullParser.START_DOCUMENT:
				guests = new ArrayList<Guest>();
				break;
			case XmlPullParser.START_TAG:
				if ("grade".equals(xmpparse.getName())) {
					guestBean = new Guest();
				}
				if (guestBean != null) {
					// 解析成员的值
					String key;
					if ("user-id".equals(xmpparse.getName())) {
						// nextText leaves the parser on the child's end tag, so the END_TAG case
						// never sees it and only </grade> reaches that branch.
						key = xmpparse.nextText();
						guestBean.setUseId(key);
					}
					if ("user-name".equals(xmpparse.getName())) {
						key = xmpparse.nextText();
						guestBean.setUseName(key);
					}

					if ("user-icon".equals(xmpparse.getName())) {
						key = xmpparse.nextText();
						guestBean.setUseIcon(key);
					}
					if ("res-id".equals(xmpparse.getName())) {
						key = xmpparse.nextText();

						guestBean.setResId(key);
					}
					if ("res-title".equals(xmpparse.getName())) {
						key = xmpparse.nextText();
						guestBean.setResTitle(key);
					}
					if ("grade-id".equals(xmpparse.getName())) {
						key = xmpparse.nextText();
						guestBean.setGradeId(key);
					}
					if ("add-time".equals(xmpparse.getName())) {
						key = xmpparse.nextText();
						guestBean.setAddTime(key);
					}
					if ("source-url".equals(xmpparse.getName())) {
						key = xmpparse.nextText();
						guestBean.setSourceUrl(key);
					}
					if ("image-url".equals(xmpparse.getName())) {
						key = xmpparse.nextText();
						guestBean.setImageUrl(key);
					}
					if ("image-id".equals(xmpparse.getName())) {
						key = xmpparse.nextText();
						// An empty image-id leaves the field unset; a non-numeric one throws
						// NumberFormatException, and the finally block still closes the stream.
						if (key != null && !key.equals(""))
							guestBean.setImageId(Integer.parseInt(key));
					}
					if ("grade-content".equals(xmpparse.getName())) {
						key = xmpparse.nextText();
						guestBean.setGradeContent(key);
					}
					if ("vote-cnt".equals(xmpparse.getName())) {
						key = xmpparse.nextText();
						// An empty vote count becomes "0", as does an empty average below.
						if (key == null || key.equals(""))
							key = "0";
						guestBean.setVoteCnt(key);
					}
					// ************************评分******************
					if ("service".equals(xmpparse.getName())) {
						key = xmpparse.nextText();
						if (key != null && !key.equals("")) {
							// Negative scores are kept whole and others are cut to their first
							// character: "4.5" gives "4", while "-1" stays "-1".
							if (key.startsWith("-"))
								guestBean.setService(key);
							else
								guestBean.setService(key.substring(0, 1));
						}
					}
					if ("produce".equals(xmpparse.getName())) {
						key = xmpparse.nextText();
						if (key != null && !key.equals("")) {
							if (key.startsWith("-"))
								guestBean.setProduce(key);
							else
								guestBean.setProduce(key.substring(0, 1));
						}
					}
					if ("average".equals(xmpparse.getName())) {
						key = xmpparse.nextText();
						if (key == null || key.equals(""))
							key = "0";
						guestBean.setAverage(key);
					}
					// Runs for every start tag inside a grade, including <grade> itself, so the
					// flag is always false when the Guest is added.
					guestBean.setVoteFalg(false);
				}
				break;
			case XmlPullParser.END_TAG:
				if ("grade".equals(xmpparse.getName())) {

					guests.add(guestBean);
					guestBean = null;
				}
				break;
			}
			code = xmpparse.next();
		}
		return guests;
		} finally {
			inSteam.close();
		}
	}

}
