/*
 * Serializable holder for one grid cell's image string, text string and tag string, each starting
 * as an empty string until its setter is called.
 */
package com.star.item;

import java.io.Serializable;

public class ItemGridView implements Serializable{

	public static final long serialVersionUID = 6198154692095046839L;
	
	private String itemImg;
	private String itemTv;
	
	private String tag;


	public ItemGridView() {
		super();
		itemImg = "";
		itemTv = "";
		tag = "";
	}



	public String getItemImg() {
		return itemImg;
	}

	public void setItemImg(String itemImg) {
		this.itemImg = itemImg;
	}

	public String getItemTv() {
		return itemTv;
	}

	public void setItemTv(String itemTv) {
		this.itemTv = itemTv;
	}


	public String getTag() {
		return tag;
	}


	public void setTag(String tag) {
		this.tag = tag;
	}

	
	


}
