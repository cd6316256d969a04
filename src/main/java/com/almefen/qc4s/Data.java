/*
 * Immutable record of one shop, serializable so that screens can pass it as the "data" intent
 * extra.
 */
package com.almefen.qc4s;

import java.io.Serializable;

/**
 *@ClassName Data  商户信息
 *@Description  界面间以"data"传递的商户
 */
public class Data implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The field order matches the constructor and the collect table columns that
	 * DBService.saveCollect writes, so the three must change together.
	 */
	private String id, name, type, zypp, add, tele, img, lat, lon;

	public Data(String id, String name, String type, String zypp, String add, String tele, String img, String lat, String lon) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.zypp = zypp;
		this.add = add;
		this.tele = tele;
		this.img = img;
		this.lat = lat;
		this.lon = lon;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getZypp() {
		return zypp;
	}

	public String getAdd() {
		return add;
	}

	public String getTele() {
		return tele;
	}

	public String getImg() {
		return img;
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}
}
