/*
 * Holds one lab test result as four strings: name, reference value, measured result and unit. The
 * strings are filled from a JSON object or through public setters, and the class implements
 * Serializable.
 */
package com.star.item;

import java.io.Serializable;

import org.json.simple.JSONObject;

/**
 * 检验结果
 * 
 */
public class ItemExamResultList implements Serializable
{
	private static final long serialVersionUID = 234234L;
	private String examResultName;// "肿瘤标志物检查",
	private String testItemReference;// "检验项目参考值"
	private String examResult;// "检验结果"
	private String testUnit;// "检验单位"

	public ItemExamResultList()
	{
		examResultName = "";
		testItemReference = "";
		examResult = "";
		testUnit = "";
	}

	/**
	 * Each field is set only when its key is present and non-null, so absent keys keep whatever
	 * the object held before. When reusing an instance, call recycle() first so values from two
	 * results are not mixed; for example, a second JSON with only "examResult" would keep the
	 * previous unit. A non-String value makes the cast throw ClassCastException.
	 */
	public void setPropertys(JSONObject properties)
	{
		if (properties == null)
		{
			return;
		}
		if (properties.get("examResultName") != null)
		{
			setExamResultName((String) properties.get("examResultName"));
		}
		if (properties.get("testItemReference") != null)
		{
			setTestItemReference((String) properties.get("testItemReference"));
		}
		if (properties.get("examResult") != null)
		{
			setExamResult((String) properties.get("examResult"));
		}
		if (properties.get("testUnit") != null)
		{
			setTestUnit((String) properties.get("testUnit"));
		}
	}
	
	/**
	 * Resets all four fields to the same empty strings the constructor sets.
	 */
	public void recycle()
	{
		examResultName = "";
		testItemReference = "";
		examResult = "";
		testUnit = "";
	}

	public String getExamResultName()
	{
		return examResultName;
	}

	public void setExamResultName(String examResultName)
	{
		this.examResultName = examResultName;
	}

	public String getTestItemReference()
	{
		return testItemReference;
	}

	public void setTestItemReference(String testItemReference)
	{
		this.testItemReference = testItemReference;
	}

	public String getExamResult()
	{
		return examResult;
	}

	public void setExamResult(String examResult)
	{
		this.examResult = examResult;
	}

	public String getTestUnit()
	{
		return testUnit;
	}

	public void setTestUnit(String testUnit)
	{
		this.testUnit = testUnit;
	}

	@Override
	public String toString()
	{
		return "ItemExamResultList [examResultName=" + examResultName
				+ ", testItemReference=" + testItemReference + ", examResult="
				+ examResult + ", testUnit=" + testUnit + "]";
	}

}
