/*
 * Caches cities, dishes per city and a list of saved restaurants in the zuiji_res.db file opened
 * by CacheOpenHelper2, turning rows back into City, Dish and Restaurant beans. Each method takes a
 * database from the shared helper, runs its statements, then closes the cursor and database, so
 * nothing stays open between calls. Saving cities replaces the table, while saving dishes and
 * restaurants appends, so the count methods show whether rows already exist before more are added.
 * Restaurant rows live in t_review2 with every field as text, and reading them parses the numeric
 * fields back to int.
 */
package cn.garmevio.foodcamera.find_restaurant.collect.dao2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.garmevio.foodcamera.find_restaurant.bean.City;
import cn.garmevio.foodcamera.find_restaurant.bean.Dish;
import cn.garmevio.foodcamera.find_restaurant.bean.Restaurant;

import java.util.ArrayList;
import java.util.List;

public class CacheDbService2 {
	/**
	 * Created in the constructor and shared by all methods, so every call works on the same
	 * database file.
	 */
	private CacheOpenHelper2 cacheopenhelper;
    public CacheDbService2(Context context){
    	cacheopenhelper = new CacheOpenHelper2(context);
    }
    
    /**
     * 保存城市
     */
    public void saveCity(List<City> citys) {
		// Deleting first means the table ends up holding only the given cities; passing an empty
		// list clears it.
		SQLiteDatabase db = cacheopenhelper.getWritableDatabase();
		db.execSQL("delete from city");
		for (int i=0; i<citys.size(); i++) {
			db.execSQL("insert into city(city_code,name) values(?,?)", 
					new Object[]{citys.get(i).getKey(), citys.get(i).getName()});
		}
		db.close();
	}
    
	/**
	 * 查询城市
	 * @return
	 */
    public List<City> findCity() {
		SQLiteDatabase db = cacheopenhelper.getReadableDatabase();
		// An empty city table yields an empty list; each row's city_code becomes the City key.
		Cursor cursor = db.rawQuery("select * from city", null);
		List<City> citys = new ArrayList<City>();
		while (cursor.moveToNext()) {
			City city = new City();
			city.setKey(cursor.getString(cursor.getColumnIndex("city_code")));
			city.setName(cursor.getString(cursor.getColumnIndex("name")));
			citys.add(city);
		}
		cursor.close();
		db.close();
		return citys;
	}
    
    /**
     * 查询有多少条城市
     * @return
     */
    public Integer checkCity(){
   	    SQLiteDatabase db = cacheopenhelper.getReadableDatabase();
   	    // count(*) returns a single row even when the table is empty, so reading column 0 gives 0
   	    // there instead of failing.
   	    Cursor cursor = db.rawQuery("select count(*) from city" , null);
   	    cursor.moveToFirst();
   	    Long count =cursor.getLong(0);
   	    cursor.close();
   	    db.close();
   	    return count.intValue();
     }
    
    /**
     * 缓存菜式信息
     * @param dishs
     */
    public void saveDishs(ArrayList<Dish> dishs) {
		// Only appends: dishes saved twice are stored twice and counted twice by checkDish. The
		// long id ends up as text in the varchar dishid column.
		SQLiteDatabase db = cacheopenhelper.getWritableDatabase();
		for (int i=0; i<dishs.size(); i++) {
			Dish dish = dishs.get(i);
			db.execSQL("insert into dish(citycode,dishid,dishname) values(?,?,?)", 
					new Object[]{dish.getCitycode(), dish.getId(),dish.getName()});
		}
		db.close();
	}
    
    /**
     * 查询菜式
     * @param cityCode
     * @return
     */
    public List<Dish> getDishs(String cityCode) {
      SQLiteDatabase db = cacheopenhelper.getWritableDatabase();
      List<Dish> list=new ArrayList<Dish>();
      String sql = "select * from dish where citycode=?";
      // Only rows whose citycode equals the bound code are returned; an unknown code gives an
      // empty list.
      Cursor cursor = db.rawQuery(sql, new String[]{cityCode});
      while(cursor.moveToNext()){
    	  Dish dish = new Dish();
    	  dish.setCitycode(cursor.getString(cursor.getColumnIndex("citycode")));
    	  // The text id is parsed with Long.parseLong, so "7" becomes 7L, and a null or
    	  // non-numeric value throws NumberFormatException.
    	  dish.setId(Long.parseLong(cursor.getString(cursor.getColumnIndex("dishid"))));
    	  dish.setName(cursor.getString(cursor.getColumnIndex("dishname")));
    	  list.add(dish);
      }
      cursor.close();
      db.close();
    return list;
   }
    
    /**
     * 查询该城市下的所有菜式
     * @param citycode
     * @return
     */
    public List<Dish> finnDish(String citycode){
    	SQLiteDatabase finddb=cacheopenhelper.getReadableDatabase();
    	// Same filter as getDishs; here dishid is taken with the cursor's getLong rather than
    	// parsed from text.
    	Cursor cursor = finddb.rawQuery("select * from dish where citycode=?", new String[]{citycode});
    	List<Dish> dishs =new ArrayList<Dish>();
    	while(cursor.moveToNext()){
    		Dish dish=new Dish();
    		String code = cursor.getString(cursor.getColumnIndex("citycode"));
    		Long dishid = cursor.getLong(cursor.getColumnIndex("dishid"));
    		String dishname = cursor.getString(cursor.getColumnIndex("dishname"));
    		dish.setCitycode(code);
    		dish.setId(dishid);
    		dish.setName(dishname);
    		dishs.add(dish);
    	}
    	cursor.close();
    	finddb.close();
    	return dishs;
    }
    
    /**
     * 查询有多少条菜式
     * @param citycode
     * @return
     */
    public Integer checkDish(String citycode){
    	SQLiteDatabase finddb=cacheopenhelper.getReadableDatabase();
    	// getCount on the full row query gives the number of dishes finnDish would return for this
    	// code.
    	Cursor cursor = finddb.rawQuery("select * from dish where citycode=?", new String[]{citycode});
    	int count = cursor.getCount();
    	cursor.close();
    	finddb.close();
    	return count;
    }
    
    
    
    /**
     * 查询当前餐馆是否已经在review表里面存在了。
     * @return
     */
    public Integer checkReview2(String res_code){
    	SQLiteDatabase db = cacheopenhelper.getReadableDatabase();
    	// A result of 0 means the restaurant is not in t_review2; savereview2 does not check, so
    	// values above 1 mean duplicate saves.
    	Cursor cursor = db.rawQuery("select * from t_review2 where res_code=?", new String[]{res_code});
    	int count = cursor.getCount();
    	cursor.close();
    	db.close();
    	return count;
    }
      
   /**
    * 保存到review缓存表
    */
   public void savereview2(String res_code,String res_title,String res_star,String res_average,String res_dish,String res_circle,String res_address,
			String res_tel,String res_main_dish,String res_comments,String res_images,String res_intro,
			String res_location,String res_join,String res_pepsi,String res_discount,String res_card,
			String res_cardinfo,String res_traffic,String res_park,String res_opening,String res_seat){
		// The twenty-two values bind in order to the twenty-two named columns; the autoincrement
		// id makes later saves sort first in getReviewRestaurant2.
		SQLiteDatabase db = cacheopenhelper.getWritableDatabase();
		db.execSQL("insert into t_review2 (res_code,res_title,res_star,res_average,res_dish,res_circle,res_address,res_tel,res_main_dish,"
				+ "res_comments,res_images,res_intro,res_location,res_join,res_pepsi,res_discount,res_card,"
				+ "res_cardinfo,res_traffic,res_park,res_opening,res_seat) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", 
				new Object[]{res_code,res_title,res_star,res_average,res_dish,res_circle,res_address,res_tel,res_main_dish,res_comments,
			res_images,res_intro,res_location,res_join,res_pepsi,res_discount,res_card,
			res_cardinfo,res_traffic,res_park,res_opening,res_seat});
		db.close();
   }
   
   /**
    * 删除某个餐馆
    * @param resId
    */
   public void removeReView2(String resId){
    	 SQLiteDatabase db = cacheopenhelper.getWritableDatabase();
     	 // Removes all rows carrying this res_code, so duplicates go together.
     	 db.execSQL("delete from t_review2 where res_code=?", new Object[]{resId});
     	 db.close();
    }
    
   /**
    * 从review表中删除列表中的餐馆
    */
   public void removeAllReView2(ArrayList<Restaurant> ress){
	   SQLiteDatabase db = cacheopenhelper.getWritableDatabase();
	   for(int i=0;i<ress.size();i++){
  	        // The id is written into the SQL as a number; text affinity on res_code makes SQLite
  	        // compare it as text, so id 15 matches res_code "15".
  	        db.execSQL("delete from t_review2 where res_code="+ress.get(i).getId());
	   }
  	    db.close();
    }
    
   
   /**
    * 获取review中所有的餐厅
    * @return
    */
   	public ArrayList<Restaurant> getReviewRestaurant2(){
 		SQLiteDatabase db = cacheopenhelper.getReadableDatabase();
 		// Ordering by id descending lists the latest save first.
 		Cursor cursor = db.rawQuery("select * from t_review2 order by id desc" , null);
 		ArrayList<Restaurant> resList=new ArrayList<Restaurant>();
 		// The finally block closes the cursor and database even if a parse throws, for example
 		// Integer.parseInt on a non-numeric res_code.
 		try {
 		while(cursor.moveToNext()){
 			Restaurant res=new Restaurant();
 			String id=cursor.getString(cursor.getColumnIndex("res_code"));
 			// Fields parsed to int are set only when their text is non-null and non-empty;
 			// otherwise the Restaurant keeps its constructor value.
 			if(id!=null && !id.equals("")){
 				res.setId(Integer.parseInt(id));
 			}
 			String title=cursor.getString(cursor.getColumnIndex("res_title"));
 			res.setTitle(title);
 			
 			String star=cursor.getString(cursor.getColumnIndex("res_star"));
 			res.setStar(star);
 			
 			String average=cursor.getString(cursor.getColumnIndex("res_average"));
 			res.setAverage(average);
 			
 			String dish=cursor.getString(cursor.getColumnIndex("res_dish"));
 			res.setDish(dish);
 			
 			String res_circle=cursor.getString(cursor.getColumnIndex("res_circle"));
 			res.setArea(res_circle);
 			
 			String address=cursor.getString(cursor.getColumnIndex("res_address"));
 			res.setAddress(address);
 			
 			String tel=cursor.getString(cursor.getColumnIndex("res_tel"));
 			res.setTel(tel);
 			
 			String maindish=cursor.getString(cursor.getColumnIndex("res_main_dish"));
 			res.setMaindish(maindish);
 			
 			
 			String comment=cursor.getString(cursor.getColumnIndex("res_comments"));
 			// The literal text "null" is skipped as well as empty text, so a stored "null" leaves
 			// the comment count, and below the blog value, unset instead of reaching
 			// Integer.parseInt.
 			if(comment!=null && !comment.equals("") && !comment.equals("null")){
 				res.setComment(Integer.parseInt(comment));
 			}
 			String images=cursor.getString(cursor.getColumnIndex("res_images"));
 			if(images!=null && !images.equals("") && !images.equals("null")){
 				res.setBlog(Integer.parseInt(images));
 			}
 			
 			String intro=cursor.getString(cursor.getColumnIndex("res_intro"));
 			res.setIntro(intro);
 			
 			String res_location=cursor.getString(cursor.getColumnIndex("res_location"));
 			res.setLocation(res_location);
 			
 			String vouch=cursor.getString(cursor.getColumnIndex("res_join"));
 			// res_join maps to vouch and is parsed only when non-empty, like pepsi.
 			if(vouch!=null && !vouch.equals("")){
 				res.setVouch(Integer.parseInt(vouch));
 			}
 			
 			String pepsi=cursor.getString(cursor.getColumnIndex("res_pepsi"));
 			if(pepsi!=null && !pepsi.equals("")){
 				res.setPepsi(Integer.parseInt(pepsi));
 			}
 			
 			String discount=cursor.getString(cursor.getColumnIndex("res_discount"));
 			// A stored "0.0" is skipped along with empty text, leaving the discount unset; "5"
 			// would set it to 5.
 			if(discount!=null && !discount.equals("") && !discount.equals("0.0")){
 				res.setDiscount(Integer.parseInt(discount));
 			}
 			
 			String card=cursor.getString(cursor.getColumnIndex("res_card"));
			res.setCard(card);
			
			String cardinfo=cursor.getString(cursor.getColumnIndex("res_cardinfo"));
			res.setCardInfor(cardinfo);
			
			String res_traffic=cursor.getString(cursor.getColumnIndex("res_traffic"));
			res.setTraffic(res_traffic);
			
			String res_park=cursor.getString(cursor.getColumnIndex("res_park"));
			res.setPark(res_park);
			
			String res_opening=cursor.getString(cursor.getColumnIndex("res_opening"));
			res.setOpening(res_opening);
			
			String res_seat=cursor.getString(cursor.getColumnIndex("res_seat"));
			res.setSeat(res_seat);
			
 			// Restored items always start hidden and unchecked.
 			res.setVisibility(false);
 			res.setChecked(false);
 			resList.add(res);
 		}
 		} finally {
 			cursor.close();
 			db.close();
 		}
 		return resList;
 	}
}
