package com.rentavik.lib.currency.secured;

import java.util.UUID;

/**
 * Builder class to initialize {@link SecuredServiceRequest} instances for
 * currency requests.<br>
 */
public class SecuredRequestBuilder {

	private static final String FIND_ACCOUNT_ACTION = "FindAccount";

	private static final String UPDATE_BALANCE_ACTION = "UpdateAccountBalance";

	/**
	 * Each builder wraps a single request, so both build methods return the same instance, and
	 * calling them again overwrites the command and key.
	 */
	private final SecuredServiceRequest mRequest = new SecuredServiceRequest();

	public SecuredRequestBuilder setData(Object data) {
		mRequest.setData(data);
		return this;
	}

	public SecuredRequestBuilder setRawResponse() {
		mRequest.setRawResponse(1);
		return this;
	}

	/**
	 * Prepares {@link SecuredServiceRequest} instance to request current
	 * balance info for the current account.
	 * 
	 * @return {@link SecuredServiceRequest}
	 */
	public SecuredServiceRequest buildFindAccountRequest() {
		mRequest.setCommand(FIND_ACCOUNT_ACTION);
		// A fresh random UUID is used as the security key on every build, so two builds never
		// share a key.
		mRequest.setSecurityKey(UUID.randomUUID().toString());
		return mRequest;
	}

	/**
	 * Prepares {@link SecuredServiceRequest} instance to update balance value
	 * for the current account.
	 * 
	 * @return {@link SecuredServiceRequest}
	 */
	public SecuredServiceRequest buildUpdateAccountRequest() {
		mRequest.setCommand(UPDATE_BALANCE_ACTION);
		mRequest.setSecurityKey(UUID.randomUUID().toString());
		return mRequest;
	}

}
