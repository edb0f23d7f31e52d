/*
 * Bean subtype adding one string attribute, valueType, to the inherited bean data.
 */
package com.h2.org.springframework.beans;

public class UtilBean extends Bean {

	private String _valueType;

	public String getValueType() {
		return _valueType;
	}

	public void setValueType(String valueType) {
		this._valueType = valueType;
	}

}
