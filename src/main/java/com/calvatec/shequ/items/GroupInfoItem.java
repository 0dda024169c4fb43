/*
 * Holds a group's index, name and creator as strings, filled from JSON or copied from another
 * instance, and passed between Android components as a Parcelable. writeToParcel and CREATOR write
 * and read the same three strings, and both must keep the same order.
 */
package com.calvatec.shequ.items;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.simple.JSONObject;

/**
 * 储存群信息的类
 *
 */
public class GroupInfoItem implements Parcelable 
{
	public String groupIdx = "";
	public String groupName = "";
	public String creater = "";

	/**
	 * These setters ignore null, so a field keeps its previous value.
	 */
	public void setGroupIdx(String groupIdx) {
		if(groupIdx != null) {
			this.groupIdx = groupIdx;
		}
	}

	public void setGroupName(String groupName) {
		if(groupName != null) {
			this.groupName = groupName;
		}
	}

	public void setCreater(String creater) {
		if(creater != null) {
			this.creater = creater;
		}
	}

	/**
	 * A missing or null key becomes ""; the creator is read from the createrIdx key.
	 */
	public void setPropertys(JSONObject jsonGroup)
	{
		if(jsonGroup == null) return;

		this.groupIdx = jsonGroup.get("groupIdx") == null ? "" : (String)jsonGroup.get("groupIdx");
		this.groupName = jsonGroup.get("groupName") == null ? "" : (String)jsonGroup.get("groupName");
		this.creater = jsonGroup.get("createrIdx") == null ? "" : (String)jsonGroup.get("createrIdx");
	}

	/**
	 * Builds a new instance through the null-ignoring setters; sourceItem must not be null.
	 */
	public static GroupInfoItem copyData(GroupInfoItem sourceItem)
	{
		GroupInfoItem retGroup = new GroupInfoItem();

		retGroup.setCreater(sourceItem.getCreater());
		retGroup.setGroupIdx(sourceItem.getGroupIdx());
		retGroup.setGroupName(sourceItem.getGroupName());

		return retGroup;
	}

	public void recycle()
	{
		this.groupIdx = "";
		this.groupName = "";
		this.creater = "";
	}

	public GroupInfoItem(){}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override 
	public void writeToParcel(Parcel dest, int arg1) {
		// The order groupIdx, groupName, creater must match createFromParcel; reordering only one
		// side swaps the values.
		dest.writeString(this.groupIdx);		
		dest.writeString(this.groupName);
		dest.writeString(this.creater);
	}

	public static final Parcelable.Creator<GroupInfoItem> CREATOR
	= new Parcelable.Creator<GroupInfoItem>() {
		@Override
		public GroupInfoItem createFromParcel(Parcel in) 
		{
			GroupInfoItem retGroup = new GroupInfoItem();
			// Assigns the fields directly, bypassing the null checks in the setters.
			retGroup.groupIdx = in.readString();
			retGroup.groupName = in.readString();
			retGroup.creater = in.readString();
			return retGroup;
		}

		@Override
		public GroupInfoItem[] newArray(int size) {
			return new GroupInfoItem[size];
		}
	};

	public String getGroupIdx() {
		return groupIdx;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getCreater() {
		return creater;
	}

}
