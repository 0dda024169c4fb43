package com.star.dlg;

/**
 * One entry of the area picker in TransQuestionDialog: the code of the province it belongs to and
 * its name.
 */
public class CityItem {

	public String ProvinceNum = "";
	public String Name = "";

	public CityItem() {
	}
}
