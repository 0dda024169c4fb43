/*
 * Holds one exchange record read from a JSON object: goods id, order index, image, title, points
 * price, description, order time and state, plus the kCode, kCompany and nu strings. Every setter
 * is private, so fields change only through setPropertys, copyData and recycle. The constructor
 * and recycle put the same defaults (0 and "") in place.
 */
package com.star.item;

import org.json.simple.JSONObject;

/**
 * 兑换记录
 * 
 */
public class ItemDuiHuan
{
	public static final long serialVersionUID = 0L;

	// 兑换ID
	private long goodsID;

	// 订单号
	private long orderIdx;

	// 兑换的商品图片
	private String goodsImage;

	// 兑换的商品标题
	private String goodsTitle;

	// 兑换的商品积分
	private long goodsPrice;

	private String goodsDesc;

	// 兑换日期
	private long buyDate;

	private long buyState;

	private String kCode;

	private String kCompany;

	private String nu;

	public ItemDuiHuan()
	{
		goodsID = 0;
		orderIdx = 0;
		goodsImage = "";
		goodsTitle = "";
		goodsPrice = 0;
		goodsDesc = "";
		buyDate = 0;
		buyState = 0;
		kCode = "";
		kCompany = "";
		nu = "";
	}

	/**
	 * Overwrites every field on each call, so a missing or null key resets that field to 0 or "".
	 * Several JSON keys differ from the field names: goodsIdx→goodsID, image→goodsImage,
	 * title→goodsTitle, integral→goodsPrice, content→goodsDesc, orderTime→buyDate,
	 * orderState→buyState. Numbers are cast to Long, which matches how json-simple parses whole
	 * numbers; a decimal or quoted value throws ClassCastException. For example, {"goodsIdx":5}
	 * gives goodsID 5 and every other field its default.
	 */
	public void setPropertys(JSONObject properties)
	{
		if (properties == null)
		{
			return;
		}
		goodsID = properties.get("goodsIdx") == null ? 0
				: (Long) properties.get("goodsIdx");
		orderIdx = properties.get("orderIdx") == null ? 0
				: (Long) properties.get("orderIdx");
		goodsImage = properties.get("image") == null ? ""
				: (String) properties.get("image");
		goodsTitle = properties.get("title") == null ? ""
				: (String) properties.get("title");
		goodsPrice = properties.get("integral") == null ? 0
				: (Long) properties.get("integral");
		goodsDesc = properties.get("content") == null ? ""
				: (String) properties.get("content");
		buyDate = properties.get("orderTime") == null ? 0
				: (Long) properties.get("orderTime");
		buyState = properties.get("orderState") == null ? 0
				: (Long) properties.get("orderState");
		kCode = properties.get("kCode") == null ? "" : (String) properties
				.get("kCode");
		kCompany = properties.get("kCompany") == null ? "" : (String) properties
				.get("kCompany");
		nu = properties.get("nu") == null ? "" : (String) properties.get("nu");

	}

	/**
	 * Builds a new instance field by field instead of returning the argument, so changes to the
	 * copy leave the original untouched. It can reach the private setters because it is a member
	 * of the class. buyDate is read through the private getBuyDate. A null argument throws
	 * NullPointerException on the first getter call.
	 */
	public static ItemDuiHuan copyData(ItemDuiHuan info)
	{
		ItemDuiHuan tmp = new ItemDuiHuan();
		tmp.setGoodsID(info.getGoodsID());
		tmp.setOrderIdx(info.getOrderIdx());
		tmp.setBuyDate(info.getBuyDate());
		tmp.setBuyState(info.getBuyState());
		tmp.setGoodsDesc(info.getGoodsDesc());
		tmp.setGoodsImage(info.getGoodsImage());
		tmp.setGoodsPrice(info.getGoodsPrice());
		tmp.setGoodsTitle(info.getGoodsTitle());
		tmp.setkCode(info.getkCode());
		tmp.setkCompany(info.getkCompany());
		tmp.setNu(info.getNu());
		return tmp;
	}

	/**
	 * Restores the constructor's defaults so a pooled instance carries nothing over from its last
	 * record.
	 */
	public void recycle()
	{
		goodsID = 0;
		orderIdx = 0;
		goodsImage = "";
		goodsTitle = "";
		goodsPrice = 0;
		goodsDesc = "";
		buyDate = 0;
		buyState = 0;
		kCode = "";
		kCompany = "";
		nu = "";
	}

	public String getGoodsImage()
	{
		return goodsImage;
	}

	public String getkCode()
	{
		return kCode;
	}

	private void setkCode(String kCode)
	{
		this.kCode = kCode;
	}

	public String getkCompany()
	{
		return kCompany;
	}

	private void setkCompany(String kCompany)
	{
		this.kCompany = kCompany;
	}

	public String getNu()
	{
		return nu;
	}

	private void setNu(String nu)
	{
		this.nu = nu;
	}

	public long getGoodsID()
	{
		return goodsID;
	}

	private void setGoodsID(long goodsID)
	{
		this.goodsID = goodsID;
	}

	public long getOrderIdx()
	{
		return orderIdx;
	}

	private void setOrderIdx(long orderIdx)
	{
		this.orderIdx = orderIdx;
	}

	private void setGoodsImage(String goodsImage)
	{
		this.goodsImage = goodsImage;
	}

	public String getGoodsTitle()
	{
		return goodsTitle;
	}

	private void setGoodsTitle(String goodsTitle)
	{
		this.goodsTitle = goodsTitle;
	}

	public long getGoodsPrice()
	{
		return goodsPrice;
	}

	private void setGoodsPrice(long goodsPrice)
	{
		this.goodsPrice = goodsPrice;
	}

	public String getGoodsDesc()
	{
		return goodsDesc;
	}

	private void setGoodsDesc(String goodsDesc)
	{
		this.goodsDesc = goodsDesc;
	}

	private long getBuyDate()
	{
		return buyDate;
	}

	private void setBuyDate(long buyDate)
	{
		this.buyDate = buyDate;
	}

	public long getBuyState()
	{
		return buyState;
	}

	private void setBuyState(long buyState)
	{
		this.buyState = buyState;
	}
}
