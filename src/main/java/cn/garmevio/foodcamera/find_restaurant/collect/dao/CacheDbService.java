/*
 * Caches cities, dishes per city and saved restaurant records in the SQLite database that
 * CacheOpenHelper opens, and rebuilds City, Dish and Restaurant beans from its rows. Every method
 * gets a database from the shared helper, runs its statements, then closes its cursor and the
 * database, so no handle is kept between calls and each call opens it again. Saving cities
 * replaces the whole table, while saving dishes and restaurants only appends rows, so the count
 * methods are the way to see whether rows already exist before adding more. Restaurant fields are
 * all stored as text and the numeric ones are parsed back to int on read.
 */
package cn.garmevio.foodcamera.find_restaurant.collect.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.garmevio.foodcamera.find_restaurant.bean.City;
import cn.garmevio.foodcamera.find_restaurant.bean.Dish;
import cn.garmevio.foodcamera.find_restaurant.bean.Restaurant;

import java.util.ArrayList;
import java.util.List;

public class CacheDbService {
	/**
	 * Built once in the constructor; every method shares this helper and the single database file
	 * it manages.
	 */
	private CacheOpenHelper cacheopenhelper;
    public CacheDbService(Context context){
    	cacheopenhelper = new CacheOpenHelper(context);
    }
    
    /**
     * 保存城市
     */
    public void saveCity(List<City> citys) {
		// Old rows are deleted first, so afterwards the table holds only the given list, and an
		// empty list leaves it empty. Each city is then inserted with its key in city_code and its
		// name in name.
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
		// Rows come back in the table's stored order, with the key read from city_code; an empty
		// table gives an empty list rather than null.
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
   	    // count(*) always yields exactly one row, even for an empty table, so moveToFirst succeeds
   	    // and getLong(0) gives 0 in that case; the long is then narrowed to int.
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
		// Rows are only appended, never replaced: saving the same dishes twice stores them twice,
		// and checkDish then counts both copies. The numeric id goes into the varchar dishid
		// column, which keeps it as text.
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
      // The city code is bound as a parameter, so only rows with that exact citycode match; a code
      // with no rows gives an empty list.
      Cursor cursor = db.rawQuery(sql, new String[]{cityCode});
      while(cursor.moveToNext()){
    	  Dish dish = new Dish();
    	  dish.setCitycode(cursor.getString(cursor.getColumnIndex("citycode")));
    	  // dishid is read as text and parsed with Long.parseLong, so a stored "42" becomes 42L; a
    	  // null or non-numeric value throws NumberFormatException.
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
    	// Runs the same query as getDishs, but reads dishid through the cursor's getLong instead
    	// of parsing a string.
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
    	// Counts with the cursor's getCount instead of a count(*) query, so the result equals the
    	// size of the list finnDish returns for the same code.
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
    public Integer checkReview(String res_code){
    	SQLiteDatabase db = cacheopenhelper.getReadableDatabase();
    	// 0 means this res_code is not stored yet. savereview inserts without checking, so a
    	// result above 1 means the same restaurant was saved more than once.
    	Cursor cursor = db.rawQuery("select * from t_review where res_code=?", new String[]{res_code});
    	int count = cursor.getCount();
    	cursor.close();
    	db.close();
    	return count;
    }
      
   /**
    * 保存到review缓存表
    */
   public void savereview(String res_code,String res_title,String res_star,String res_average,String res_dish,String res_circle,String res_address,
			String res_tel,String res_main_dish,String res_comments,String res_images,String res_intro,
			String res_location,String res_join,String res_pepsi,String res_discount,String res_card,
			String res_cardinfo,String res_traffic,String res_park,String res_opening,String res_seat){
		// The twenty-two arguments bind in order to the twenty-two listed columns, all kept as
		// text. SQLite fills the autoincrement id, so later saves get larger ids and are listed
		// first by getReviewRestaurant.
		SQLiteDatabase db = cacheopenhelper.getWritableDatabase();
		db.execSQL("insert into t_review (res_code,res_title,res_star,res_average,res_dish,res_circle,res_address,res_tel,res_main_dish,"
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
   public void removeReView(String resId){
    	 SQLiteDatabase db = cacheopenhelper.getWritableDatabase();
     	 // Removes every row with this res_code, including any duplicates left by repeated saves.
     	 db.execSQL("delete from t_review where res_code=?", new Object[]{resId});
     	 db.close();
    }
    
   /**
    * 从review表中删除列表中的餐馆
    */
   public void removeAllReView(ArrayList<Restaurant> ress){
	   SQLiteDatabase db = cacheopenhelper.getWritableDatabase();
	   for(int i=0;i<ress.size();i++){
  	        // The id is joined into the statement as a number literal; because res_code has text
  	        // affinity, SQLite turns it into text before comparing, so a restaurant with id 15
  	        // deletes rows whose res_code is "15".
  	        db.execSQL("delete from t_review where res_code="+ress.get(i).getId());
	   }
  	    db.close();
    }
    
   
   /**
    * 获取review中所有的餐厅
    * @return
    */
   	public ArrayList<Restaurant> getReviewRestaurant(){
 		SQLiteDatabase db = cacheopenhelper.getReadableDatabase();
 		// Descending id puts the most recently saved restaurant first.
 		Cursor cursor = db.rawQuery("select * from t_review order by id desc" , null);
 		ArrayList<Restaurant> resList=new ArrayList<Restaurant>();
 		while(cursor.moveToNext()){
 			Restaurant res=new Restaurant();
 			String id=cursor.getString(cursor.getColumnIndex("res_code"));
 			// Numeric fields are parsed only when the text is present and not empty; otherwise the
 			// Restaurant keeps whatever value its constructor gave it.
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
 			// res_circle is loaded into the area field.
 			res.setArea(res_circle);
 			
 			String address=cursor.getString(cursor.getColumnIndex("res_address"));
 			res.setAddress(address);
 			
 			String tel=cursor.getString(cursor.getColumnIndex("res_tel"));
 			res.setTel(tel);
 			
 			String maindish=cursor.getString(cursor.getColumnIndex("res_main_dish"));
 			res.setMaindish(maindish);
 			
 			
 			String comment=cursor.getString(cursor.getColumnIndex("res_comments"));
 			// res_comments fills the comment count and res_images fills the blog value, each
 			// parsed as an int.
 			if(comment!=null && !comment.equals("")){
 				res.setComment(Integer.parseInt(comment));
 			}
 			String images=cursor.getString(cursor.getColumnIndex("res_images"));
 			if(images!=null && !images.equals("")){
 				res.setBlog(Integer.parseInt(images));
 			}
 			
 			String intro=cursor.getString(cursor.getColumnIndex("res_intro"));
 			res.setIntro(intro);
 			
 			String res_location=cursor.getString(cursor.getColumnIndex("res_location"));
 			res.setLocation(res_location);
 			
 			// res_join is loaded into vouch; like pepsi below, it is parsed only when non-empty.
 			String vouch=cursor.getString(cursor.getColumnIndex("res_join"));
 			if(vouch!=null && !vouch.equals("")){
 				res.setVouch(Integer.parseInt(vouch));
 			}
 			
 			String pepsi=cursor.getString(cursor.getColumnIndex("res_pepsi"));
 			if(pepsi!=null && !pepsi.equals("")){
 				res.setPepsi(Integer.parseInt(pepsi));
 			}
 			
 			String discount=cursor.getString(cursor.getColumnIndex("res_discount"));
 			// The exact text "0.0" is skipped too, so a stored "0.0" leaves the discount unset,
 			// while "8" sets it to 8.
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
			
			System.out.println("1>>>>"+res.getCard()+"   "+res.getCardInfor());
 			// Every restored item starts hidden and unchecked, whatever state it was in when
 			// saved.
 			res.setVisibility(false);
 			res.setChecked(false);
 			resList.add(res);
 		}
 		cursor.close();
 		db.close();
 		return resList;
 	}
}
