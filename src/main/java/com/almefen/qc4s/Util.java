/*
 * Works with shop records held as string maps keyed "id", "name", "type", "zypp", "add", "tel",
 * "img", "lat" and "lon". getDistance measures the great-circle distance between two coordinates
 * in meters. getListFromCursor and getListFromList use it to keep the records within a given
 * distance, each with a "dis" value added, and store the nearest record in minDisMap for
 * getMinDisMap to return. getSortList orders such lists by "dis". getAdd asks a web geocoder for
 * the address at a coordinate.
 */
package com.almefen.qc4s;

import android.database.Cursor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Util {
	/**
	 * The nearest record from the latest getListFromCursor or getListFromList call. It is null
	 * until one of them runs, or after getListFromCursor over no rows, and is shared by all callers.
	 */
	private static Map<String, String> minDisMap;
    // 赤道地区半径
	private static final double EARTH_RADIUS = 6378137;
	//算法url
	public static String url = "img.carsearch.example:8080/qc4sproject";
	//图片存放地址
	public static String picBaseUrl = "http://img.carsearch.example:8080/qc4sproject"+"/pic/";
	/**
	 * myAdapter treats an image value equal to this field as having no picture.
	 */
	public static String picUrl="";
	
    /**
     * 角度转化为弧度
     * 
     * @param d
     * @return
     */
    private static double rad(double d) {
	// Example: 180 gives π, and 90 gives π/2.
	return d * Math.PI / 180.0;
    }

    /**
     * 根据经纬度计算两点间的距离
     * @param lat1
     * @param lng1
     * @param lat2
     * @param lng2
     * @return
     */
    
    public static double getDistance(double lat1, double lng1, double lat2,
	    double lng2) {
    	// Haversine form: a and b are the latitude and longitude differences in radians. Example:
    	// two points one degree of latitude apart on the same meridian give s = a ≈ 0.0174533,
    	// about 111319.49 meters.
    	double radLat1 = rad(lat1);
    	double radLat2 = rad(lat2);
	double a = radLat1 - radLat2;
	double b = rad(lng1) - rad(lng2);
	double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
		+ Math.cos(radLat1) * Math.cos(radLat2)
		* Math.pow(Math.sin(b / 2), 2)));
	s = s * EARTH_RADIUS;
	// Rounds to four decimal places, e.g. 1234.567891 becomes 12345678.91, then 12345679, then
	// 1234.5679.
	s = Math.round(s * 10000) / 10000.0;
	return s;
    }
    
    /**
     * 根据距离求List
     * 并求出距离最近的
     * @param cursor
     * @param lat
     * @param lon
     * @return
     */
    public static ArrayList<Map<String, String>> getListFromCursor(Cursor cursor, String lat, String lon, int distance){
    	// lat and lon must parse as numbers, or parseDouble throws before any row is read.
    	Double dlat = Double.parseDouble(lat);
    	Double dlon = Double.parseDouble(lon);
    	ArrayList<Map<String, String>> list = new ArrayList<Map<String,String>>();
    	// The starting value is far above any distance on Earth, so the first row visited always
    	// becomes the nearest.
    	double minDis = 99999999;//默认极大
    	int index = 0;//最短距离索引
    	// i counts every row visited, whether inside distance or not. moveToPosition treats index
    	// as an absolute position, so the cursor must start before its first row.
    	int i = 0;
    	while(cursor.moveToNext()){
    		//计算距离
    		double curDis = getDistance(dlat, dlon, Double.parseDouble(cursor.getString(8)), Double.parseDouble(cursor.getString(9)));
    		if(minDis > curDis){
    			minDis = curDis;
    			index = i;
    		}
    		i++;
    		
    		// distance is in meters, the unit getDistance returns. "dis" is stored as text, e.g.
    		// "1234.5679".
    		if(curDis <= distance){
    			Map<String, String> map = new HashMap<String, String>();
    			map.put("id", cursor.getString(1));//ID
    			map.put("name", cursor.getString(2));//name
    			map.put("type", cursor.getString(3));//type
    			map.put("zypp", cursor.getString(4));//zypp
    			map.put("add", cursor.getString(5));//add
    			map.put("tel", cursor.getString(6));//tel
    			map.put("img", cursor.getString(7));//img
    			map.put("lat", cursor.getString(8));//lat
    			map.put("lon", cursor.getString(9));//lon
    			map.put("dis", curDis+"");//dis
    			
    			list.add(map);
    		}
    	}
    	//设置最小距离
    	if(!cursor.moveToPosition(index)){//没有记录
    		minDisMap = null;
    		return list;
    	}
    	minDisMap = new HashMap<String, String>();
    	minDisMap.put("id", cursor.getString(1));//ID
    	minDisMap.put("name", cursor.getString(2));//name
    	minDisMap.put("type", cursor.getString(3));//type
    	minDisMap.put("zypp", cursor.getString(4));//zypp
    	minDisMap.put("add", cursor.getString(5));//add
    	minDisMap.put("tel", cursor.getString(6));//tel
    	minDisMap.put("img", cursor.getString(7));//img
    	minDisMap.put("lat", cursor.getString(8));//lat
    	minDisMap.put("lon", cursor.getString(9));//lon
    	minDisMap.put("dis", minDis+"");//dis
    	return list;
    }
    
    /**
     * 根据距离从List求List
     * 并求出距离最近的
     * @param oldList
     * @param lat
     * @param lon
     * @return
     */
    public static ArrayList<Map<String, String>> getListFromList(
    		ArrayList<Map<String, String>>  oldList, String lat, String lon, int distance){
    	Double dlat = Double.parseDouble(lat);
    	Double dlon = Double.parseDouble(lon);
    	ArrayList<Map<String, String>> list = new ArrayList<Map<String,String>>();
    	double minDis = 99999999;//默认极大
    	double curDis = 0;
    	int index = 0;//最短距离索引
    	for (int i = 0; i < oldList.size(); i++) {
    		Map<String, String> curMap = oldList.get(i);
    		//剔除空坐标
    		if(!"".equals(curMap.get("lat"))){
    			//计算距离
    			try {
					curDis = getDistance(dlat, dlon, Double.parseDouble(curMap.get("lat")), Double.parseDouble(curMap.get("lon")));
				} catch (NumberFormatException e) {
					e.printStackTrace();
					System.out.println("lat==="+curMap.get("lat")+"   lon==="+curMap.get("lon"));
					continue;
				}
    			if(minDis > curDis){
    				minDis = curDis;//设置最小距离
    				index = i;//记录该最小距离对应索引
    			}
    			
    			//把距离放入List
    			if(curDis <= distance){
    				Map<String, String> map = new HashMap<String, String>();
    				map.put("id", curMap.get("id"));//ID
    				map.put("name", curMap.get("name"));//name
    				map.put("type", curMap.get("type"));//type
    				map.put("zypp", curMap.get("zypp"));//zypp
    				map.put("add", curMap.get("add"));//add
    				map.put("tel", curMap.get("tel"));//tel
    				map.put("img", curMap.get("img"));//img
    				map.put("lat", curMap.get("lat"));//lat
    				map.put("lon", curMap.get("lon"));//lon
    				map.put("dis", curDis+"");//dis
    				//添加入List
    				list.add(map);
    			}
    		}
		}
    	//设置最小距离
    	minDisMap = new HashMap<String, String>();
    	minDisMap.put("id", oldList.get(index).get("id"));//ID
    	minDisMap.put("name", oldList.get(index).get("name"));//name
    	minDisMap.put("type", oldList.get(index).get("type"));//type
    	minDisMap.put("zypp", oldList.get(index).get("zypp"));//zypp
    	minDisMap.put("add", oldList.get(index).get("add"));//add
    	minDisMap.put("tel", oldList.get(index).get("tel"));//tel
    	minDisMap.put("img", oldList.get(index).get("img"));//img
    	minDisMap.put("lat", oldList.get(index).get("lat"));//lat
    	minDisMap.put("lon", oldList.get(index).get("lon"));//lon
    	minDisMap.put("dis", minDis+"");//dis
    	return list;
    }
    /**
     * 返回距离当前位置最近的一家商家
     * 继上
     * @return
     */
	public static Map<String, String> getMinDisMap() {
		// Later calls replace this field; a map a caller already holds is left unchanged.
		return minDisMap;
	}
	
	/**
	 * 把ArrayList中的商家按距离排序
	 * @param old
	 * @return
	 */
	public static ArrayList<Map<String, String>> getSortList(ArrayList<Map<String, String>> old){
		// Bubble-sorts old in place by ascending "dis" and returns the same list. Only a strictly
		// greater value swaps, so equal distances keep their order. Every entry needs a parseable
		// "dis".
		if(null == old){
			return null;
		}
		Map<String, String> tempMap = null;
		if(old.size() >= 2){
			// Example: "dis" values 3, 1, 2 become 1, 3, 2 and then 1, 2, 3 during the first pass.
			for (int i = 1; i < old.size(); i++) {
				for (int j = 0; j < old.size()-i; j++) {
					if(Double.parseDouble(old.get(j).get("dis")) > Double.parseDouble(old.get(j+1).get("dis"))){
						tempMap = old.get(j+1);
						old.set(j+1, old.get(j));
						old.set(j, tempMap);
					}
				}
			}
		}
		return old;
	}
	
	/**
	 * 获取某坐标的地址
	 * 在子线程中使用
	 * @param lat
	 * @param lon
	 * @return
	 */
	public static String getAdd(String lat, String lon){
		// Returns "" when lat is empty and null when the URL, the connection or the status check
		// fails; otherwise it returns the parsed address. lon must parse whenever lat is
		// non-empty.
		String add = "";
		if(!"".equals(lat)){
			//googleGPS转火星坐标
			Double dlat = Double.parseDouble(lat) - 0.00625f;
			Double dlon = Double.parseDouble(lon) - 0.00625f;
			//请求URL 
			String url = String.format("http://ditu.google.cn/maps/geo?output=csv&key=abc&q=%s,%s", dlat, dlon);
			URL myURL = null;
			try {
				myURL = new URL(url);
			} catch (MalformedURLException e1) {
				return null;
			} 
			try {
				URLConnection conn = myURL.openConnection();
				if(conn != null){ 
					InputStreamReader insr = new InputStreamReader(conn.getInputStream(),"UTF-8");
					BufferedReader br = new BufferedReader(insr);
					String data = null; 
					// Only the first line of the response is read. It is split on commas: field 0
					// is the status and field 2 is the quoted address.
					if ((data = br.readLine()) != null){
						System.out.println(data); 
						String[] list = data.split(",");
						if(list.length > 2 && "200".equals(list[0])){
							// Example: a third field "XYMain St 5" loses its quotes, then its
							// first two characters, giving Main St 5. It is then cut at the first
							// space, leaving Main.
							add = list[2].replace("\"", "").substring(2);
							int a = add.indexOf(" ");
							// Requires a > 0 rather than a >= 0, so text that starts with a space
							// is kept whole.
							if(a>0){
								add = add.substring(0, a);//去掉门牌号
							}
						}else{
							add = null;
						}
					} 
					insr.close(); 
				}
			} catch (IOException e) {
				add = null;
			} 
		}
		return add;
	}
}
