package com.star.item;

/**
 * One answer option of a test step and whether it is checked.
 */
public class ProblemClass {

	private String symptom = "";
	private boolean flag = false;

	public ProblemClass() {
	}

	public String getSymptom() {
		return symptom;
	}

	public void setSymptom(String symptom) {
		this.symptom = symptom;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
