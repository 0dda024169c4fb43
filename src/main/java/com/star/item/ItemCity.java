package com.star.item;

/**
 * One row of tb_area (areaIdx, areaName, parentIdx) and its selection state in the city pickers.
 */
public class ItemCity {

	public long areaIdx = 0;
	public String areaName = "";
	public long parentIdx = 0;
	public boolean isSelected = false;

	public ItemCity() {
	}

	public long getAreaIdx() {
		return areaIdx;
	}

	public void setAreaIdx(long areaIdx) {
		this.areaIdx = areaIdx;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public long getParentIdx() {
		return parentIdx;
	}

	public void setParentIdx(long parentIdx) {
		this.parentIdx = parentIdx;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
