package com.h2.org.springframework.beans;

/**
 * Common interface for property child implementation
 */
public interface IValueBean {
	
	void setName(String name);
	
	String getName();
	
	void setValue(String value);
	
	String getValue();

	/**
	 * @return ref
	 */
	String getRef();
    
	/**
	 * @param ref to be set
	 */
	void setRef(String ref);
	
	/**
     * @return inner bean of property
     */
	Bean getBean();
	
	/**
     * @param bean inner bean of property
     */
	void setBean(Bean bean);
	
}
