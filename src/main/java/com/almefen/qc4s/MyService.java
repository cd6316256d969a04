/*
 * Loads every outlet row of the local qc4sTab table into a static list, then listens for Baidu map
 * location fixes and publishes the position and the derived outlet data through static getters
 * that MainActivity polls. onCreate sets up in order: dbservice and db first, then initList, which
 * needs db, and only then the listener. The first fix, or the first after flag is set true again,
 * builds resultList and minDisMap. onDestroy removes the listener, shuts down the map manager and
 * closes the database.
 */
package com.almefen.qc4s;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.IBinder;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.almefen.service.DBService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *@ClassName MyService  服务,初始化提供存列表
 *@Description  服务(初始化dbservice)
 */
public class MyService extends Service {
	
	public static BMapManager mBMapMan = null;
	String mStrKey = "YOUR_BAIDU_MAP_KEY";//baidu地图appKey
	/**
	 * Passed to Util.getListFromList together with the current position when the candidate outlets
	 * are built.
	 */
	int distance = 5000;//优先显示的搜索距离

	static DBService dbservice;
    static SQLiteDatabase db;
    /**
     * MainActivity.onResume sets this back to true, so the next fix recomputes the outlet data.
     */
    static boolean flag = true;//是否第一次定位
    /**
     * Empty until the first fix; MainActivity compares these strings to detect movement.
     */
    private static String lat = "";
    private static String lon = "";
    private static ArrayList<Map<String, String>> resultList;//网点(按离我的距离从近到远)信息
    private static Map<String, String> minDisMap;//离我最近的网点信息
    LocationListener listener;
    static ArrayList<Map<String,String>> list;//所有网点列表

    public static String getLat(){
    	return lat;
    }
    public static String getLon(){
    	return lon;
    }
    public static ArrayList<Map<String, String>> getResultList() {
        return resultList;
    }
    public static Map<String, String> getMinDisMap() {
        return minDisMap;
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		
	    dbservice = new DBService(this);
	    dbservice.checkCreateTable();
	    
	    db = new DatabaseHelper(this).getWritableDatabase();
	    initList();
	    
		mBMapMan = new BMapManager(this);
		mBMapMan.init(mStrKey, null);
		mBMapMan.start();
		
		listener = new LocationListener(){
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					setLatLon(location);
                }
			}};
		mBMapMan.getLocationManager().requestLocationUpdates(listener);
	}
	
    //设置经纬度
	public synchronized void setLatLon(Location location){
    	lat = String.valueOf(location.getLatitude());
    	lon = String.valueOf(location.getLongitude());
    	if(flag){
            flag = false;
           //获取优先显示的网点(按离我的距离从近到远)信息
            resultList = Util.getSortList(Util.getListFromList(list, lat, lon, distance));
            //获取离我最近的网点信息
            minDisMap = Util.getMinDisMap();
    	}
    }
	
	/**
	 * Requires db to be opened first. Columns 1 to 9 are read by position, so the column order of
	 * qc4sTab matters. Null values become empty strings, so these keys never map to null.
	 */
	public static void initList(){
		list = new ArrayList<Map<String, String>>();
	    Cursor cursor = db.rawQuery("select * from qc4sTab",null);
	    while(cursor.moveToNext()){
	    	Map<String,String> map = new HashMap<String, String>();
	    	
	    	String id = cursor.getString(1);
        	if(id == null){
        		id = "";
        	}
        	map.put("id", id);
	    	
	    	String name = cursor.getString(2);
        	if(name == null){
        		name = "";
        	}
        	map.put("name", name);
	    	
	    	String type = cursor.getString(3);
        	if(type == null){
        		type = "";
        	}
        	map.put("type", type);
        	
        	String zypp = cursor.getString(4);
        	if(zypp == null){
        		zypp = "";
        	}
        	map.put("zypp", zypp);
        	
        	String add = cursor.getString(5);
        	if(add == null){
        		add = "";
        	}
        	map.put("add", add);
	    	
        	String tel = cursor.getString(6);
        	if(tel == null){
        		tel = "";
        	}
        	map.put("tel", tel);
	    	
        	String img = cursor.getString(7);
        	if(img == null){
        		img = "";
        	}else if(!"".equals(img) && !img.startsWith("http:")){
        		//照片完整Url拼接
        		img = Util.picBaseUrl + img;
        	}
        	// Relative image paths get Util.picBaseUrl prepended; empty values and values starting
        	// with http: are kept as they are.
        	map.put("img", img);
	
        	String slat = cursor.getString(8);
        	if(slat == null){
        		slat = "";
        	}
        	
        	String slon = cursor.getString(9);
        	if(slon == null){
        		slon = "";
        	}
        	// The shift is applied only when both coordinates are present; for example 39.1
        	// becomes about 39.10625 after the float addition. A non-numeric value makes
        	// Float.valueOf throw, and if either value is empty both are stored as read.
        	if(!("".equals(slat)||"".equals(slon))){
        		//地图百度平移
        		map.put("lat", (Float.valueOf(slat)+0.00625f)+"");
        		map.put("lon", (Float.valueOf(slon)+0.00625f)+"");
        	}else{
        		map.put("lat", slat);
        		map.put("lon", slon);
        	}
        	
        	list.add(map);
	    }
	    cursor.close();
	}
	public void onDestroy(){
		super.onDestroy();
		// The listener is removed while the manager is still running; the manager is then stopped,
		// destroyed and set to null.
		mBMapMan.getLocationManager().removeUpdates(listener);
		mBMapMan.stop();
        mBMapMan.destroy();
        mBMapMan = null;
        
        if(db!=null && db.isOpen()){
        	db.close();
        }
	}
	
    // 重写onUnbind方法
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
