/*
 * Mutable holder for a command name, a security key, an arbitrary data payload and an integer
 * raw-response value, read and written only through plain getters and setters.
 */
package com.rentavik.lib.currency.secured;

public class SecuredServiceRequest {
	
	private String Command;
	private String SecurityKey;
	private Object Data;
	
	/**
	 * Starts at 0 and keeps that value until setRawResponse is called.
	 */
	private int RawResponse = 0;
	
	public String getCommand() {
		return Command;
	}
	public void setCommand(String command) {
		Command = command;
	}
	public String getSecurityKey() {
		return SecurityKey;
	}
	public void setSecurityKey(String securityKey) {
		SecurityKey = securityKey;
	}
	public Object getData() {
		return Data;
	}
	public void setData(Object data) {
		Data = data;
	}
	public int getRawResponse() {
		return RawResponse;
	}
	public void setRawResponse(int rawResponse) {
		RawResponse = rawResponse;
	}
	
	
}
