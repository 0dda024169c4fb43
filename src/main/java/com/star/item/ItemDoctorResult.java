/*
 * Holds a diagnosis conclusion and a list of ItemPrescription entries. The conclusion can be
 * filled from a JSON object or copied from another instance, and recycle() clears both fields so
 * the object can be reused.
 */
package com.star.item;

import java.util.ArrayList;

import org.json.simple.JSONObject;

public class ItemDoctorResult
{
	public static final long serialVersionUID = 0L;
	private String conclusion ;								//疾病结论
	private ArrayList<ItemPrescription> prescription ;		//处方
	
	public ItemDoctorResult()
	{
		conclusion = "";
		prescription = new ArrayList<ItemPrescription>();
	}
	
	/**
	 * Reads only the "conclusion" key, and a missing key becomes "". The prescription list is left
	 * as it was. A non-String value makes the cast throw ClassCastException.
	 */
	public void setPropertys(JSONObject properties)
	{
		if(properties == null) return;
		
		conclusion = properties.get("conclusion")==null?"":(String)properties.get("conclusion");
	}
	
	public void copyDate(ItemDoctorResult info)
	{
		setConclusion(info.getConclusion());
		// The list is copied, not shared, so a later recycle() on either object leaves the other's
		// list intact.
		setPrescription(new ArrayList<ItemPrescription>(info.getPrescription()));
	}
	
	public void recycle()
	{
		conclusion = "";
		prescription.clear();
	}
	@Override
	public String toString()
	{
		return "ItemDoctorResult{" + "conclusion='" + conclusion + '\''
				+ ", prescription=" + prescription + '}';
	}


	public ArrayList<ItemPrescription> getPrescription()
	{
		return prescription;
	}


	public void setPrescription(ArrayList<ItemPrescription> prescription)
	{
		this.prescription = prescription;
	}


	public String getConclusion()
	{
		return conclusion;
	}

	private void setConclusion(String conclusion)
	{
		this.conclusion = conclusion;
	}
}
