package com.star.item;

/**
 * One skin test finding as sent back to the server: its code and its text.
 */
public class ItemSymptom {

	public String symptomCode = "";
	public String symptom = "";

	public ItemSymptom() {
	}
}
