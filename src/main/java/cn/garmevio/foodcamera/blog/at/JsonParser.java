package cn.garmevio.foodcamera.blog.at;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads one page of followed users from each friends API into CacheAtUsers.tempAtItemList, sets
 * that account's paging, then fires LoadingMore. A reply that cannot be read adds nothing, is
 * noted in ExceptionMsg and fires nothing.
 */
public class JsonParser {

	/**
	 * POCO get_user_follow.php: {"total":N,"list":[{"user_id":"..","nickname":"..","user_icon":".."}]},
	 * where total counts all followed users and list holds those from s on.
	 */
	public void getAtPocoUser(String json) {
		try {
			JSONObject object = new JSONObject(json);
			JSONArray list = object.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject user = list.getJSONObject(i);
				String name = user.getString("nickname");
				CacheAtUsers.getTempAtItemListInstanse().add(new AtItemInfo(name, name, user.optString("user_icon")));
			}
			CacheAtUsers.curIndexofPoco += list.length();
			CacheAtUsers.pocoHasnext = list.length() > 0 && CacheAtUsers.curIndexofPoco < object.optInt("total");
			if (!CacheAtUsers.pocoHasnext) {
				CacheAtUsers.curIndexofPoco = 0;
			}
			CacheAtUsers.setUpdated(CacheAtUsers.POCO);
		} catch (Exception e) {
			ExceptionMsg.addErrMsg("POCO: " + e);
			return;
		}
		LoadingMore.loadMore();
	}

	/**
	 * Sina friendships/friends.json:
	 * {"users":[{"id":..,"screen_name":"..","profile_image_url":".."}],"next_cursor":N}; a
	 * next_cursor of 0 means the last page.
	 */
	public void getAtSinaUser(String json) {
		try {
			JSONObject object = new JSONObject(json);
			JSONArray users = object.getJSONArray("users");
			for (int i = 0; i < users.length(); i++) {
				JSONObject user = users.getJSONObject(i);
				String name = user.getString("screen_name");
				CacheAtUsers.getTempAtItemListInstanse().add(new AtItemInfo(name, name, user.optString("profile_image_url")));
			}
			CacheAtUsers.sinaHasnext = object.optLong("next_cursor") != 0;
			CacheAtUsers.curPageOfSina = CacheAtUsers.sinaHasnext ? CacheAtUsers.curPageOfSina + 1 : 1;
			CacheAtUsers.setUpdated(CacheAtUsers.SINA);
		} catch (Exception e) {
			ExceptionMsg.addErrMsg("Sina: " + e);
			return;
		}
		LoadingMore.loadMore();
	}

	/**
	 * QQ weibo friends/idollist_s: {"ret":0,"data":{"hasnext":0,"info":[{"name":"..","nick":"..",
	 * "head":".."}]}}; data is null when there is no one, and hasnext 0 means more pages follow.
	 * The head URL takes the icon size, /50.
	 */
	public void getAtQQUser(String json) {
		try {
			JSONObject object = new JSONObject(json);
			if (object.getInt("ret") != 0) {
				throw new Exception("ret " + object.getInt("ret") + " " + object.optString("msg"));
			}
			JSONObject data = object.optJSONObject("data");
			JSONArray info = data == null ? new JSONArray() : data.getJSONArray("info");
			for (int i = 0; i < info.length(); i++) {
				JSONObject user = info.getJSONObject(i);
				String head = user.optString("head");
				CacheAtUsers.getTempAtItemListInstanse().add(new AtItemInfo(user.getString("nick"),
						user.getString("name"), head.length() == 0 ? head : head + "/50"));
			}
			CacheAtUsers.qqHasnext = info.length() > 0 && data.optInt("hasnext", 1) == 0;
			CacheAtUsers.curPageOfQQ = CacheAtUsers.qqHasnext ? CacheAtUsers.curPageOfQQ + 1 : 1;
			CacheAtUsers.setUpdated(CacheAtUsers.QQ);
		} catch (Exception e) {
			ExceptionMsg.addErrMsg("QQ: " + e);
			return;
		}
		LoadingMore.loadMore();
	}

	/**
	 * Renren friends.getFriends: [{"id":..,"name":"..","headurl":".."}], all friends at once; an
	 * error comes as {"error_code":..,"error_msg":".."}. The @ name is "name(id)".
	 */
	public void getAtRenrenUser(String json) {
		try {
			JSONArray friends = new JSONArray(json);
			for (int i = 0; i < friends.length(); i++) {
				JSONObject user = friends.getJSONObject(i);
				String name = user.getString("name");
				CacheAtUsers.getTempAtItemListInstanse().add(new AtItemInfo(name,
						name + "(" + user.getString("id") + ")", user.optString("headurl")));
			}
			CacheAtUsers.renrenHasnext = false;
			CacheAtUsers.setUpdated(CacheAtUsers.RENREN);
		} catch (Exception e) {
			ExceptionMsg.addErrMsg("Renren: " + e);
			return;
		}
		LoadingMore.loadMore();
	}
}
