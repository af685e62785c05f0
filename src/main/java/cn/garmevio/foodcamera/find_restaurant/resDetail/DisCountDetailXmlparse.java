/*
 * Parses one discount's XML into a single Discount bean using Android's pull parser. A discount
 * start tag creates the bean, and each recognised child tag then sets one field from its text,
 * with the numeric fields read through Integer.parseInt.
 */
package cn.garmevio.foodcamera.find_restaurant.resDetail;

import android.util.Xml;

import cn.garmevio.foodcamera.find_restaurant.bean.Discount;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class DisCountDetailXmlparse {

	private static Discount disCountBean = null;

	public static Discount getXml(InputStream inSteam) throws Exception {
		Discount disCountBean = null;
		XmlPullParser xmpparse = Xml.newPullParser();
		xmpparse.setInput(inSteam, "UTF-8");

		int code = xmpparse.getEventType();
		while (code != XmlPullParser.END_DOCUMENT) {
			switch (code) {
			case XmlPullParser.START_TAG:
				// Any failure while handling one start tag is caught here, such as non-numeric
				// text in an integer field. That one value is dropped, and the loop carries on
				// with the next event.
				try {
					// A later discount tag replaces the bean, so when several appear, only the
					// fields of the last one are returned.
					if ("discount".equals(xmpparse.getName())) {
						disCountBean = new Discount();
					}
					if (disCountBean != null) {
						if ("info-id".equals(xmpparse.getName())) {
							// nextText leaves the parser on this element's end tag, which has the
							// same name. The remaining name checks therefore don't match, and
							// next() then moves past that end tag.
							String key = xmpparse.nextText();
							disCountBean.setDisID(Integer.parseInt(key));
						}

						if ("title".equals(xmpparse.getName())) {
							String key = xmpparse.nextText();
							disCountBean.setDisTitle(key);
						}

						if ("content".equals(xmpparse.getName())) {
							String key = xmpparse.nextText();
							disCountBean.setDisContent(key);
						}
						if ("photo".equals(xmpparse.getName())) {
							String key = xmpparse.nextText();
							disCountBean.setDisPhoto(key);
						}
						if ("res-id".equals(xmpparse.getName())) {
							String key = xmpparse.nextText();
							disCountBean.setResID(key);
						}
						if ("res-title".equals(xmpparse.getName())) {
							String key = xmpparse.nextText();
							disCountBean.setResTitle(key);
						}
						if ("use-card".equals(xmpparse.getName())) {
							String key = xmpparse.nextText();
							disCountBean.setUseCard(Integer.parseInt(key));
						}
						if ("use-sms".equals(xmpparse.getName())) {
							String key = xmpparse.nextText();
							disCountBean.setUseSms(Integer.parseInt(key));
						}
						if ("is-pepsi".equals(xmpparse.getName())) {
							String key = xmpparse.nextText();
							disCountBean.setUserPepsi(Integer.parseInt(key));
						}
					}
				} catch (Exception e) {
					e.toString();
				}

				break;
			default:
				break;
			}

			code = xmpparse.next();
		}
		// The caller's stream is closed here, once the whole document has been read.
		inSteam.close();
		// Returns null if no discount element appeared.
		return disCountBean;
	}

}
