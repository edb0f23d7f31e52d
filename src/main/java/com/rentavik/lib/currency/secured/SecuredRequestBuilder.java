package com.rentavik.lib.currency.secured;

import java.util.UUID;

/**
 * Every build method configures and returns the same request instance, so calling two build
 * methods on one builder leaves the second command in place.
 */
public class SecuredRequestBuilder {

    private static final String FIND_ACCOUNT_ACTION = "FindAccount";

    private static final String LINK_ACCOUNTS_ACTION = "LinkAccounts";

    private static final String UPDATE_BALANCE_ACTION = "UpdateAccountBalance";

    @Deprecated
    private static final String SET_BALANCE_ACTION = "SetAccountBalance";
    
    private static final String RESET_BALANCE_ACTION = "ResetAccountBalance";
    
    private final SecuredServiceRequest mRequest = new SecuredServiceRequest();

    public SecuredRequestBuilder() {

    }

    public SecuredRequestBuilder setData(Object data) {
        mRequest.setData(data);
        return this;
    }
    
    /**
     * The value 1 is passed as given and has no other meaning here.
     */
    public SecuredRequestBuilder setRawResponse() {
        mRequest.setRawResponse(1);
        return this;
    }

    public SecuredServiceRequest buildFindAccountRequest() {
        setProprs(FIND_ACCOUNT_ACTION);
        return mRequest;
    }

    public SecuredServiceRequest buildLinkAccountRequest() {
        setProprs(LINK_ACCOUNTS_ACTION);
        return mRequest;
    }

    /**
     * This feature was deprecated, please use SecuredRequestBuilder#buildResetAccountRequest() instead.
     * 
     * @return instance of {@link SecuredServiceRequest} class
     **/
    @Deprecated
    public SecuredServiceRequest buildUpdateAccountRequest() {
        setProprs(UPDATE_BALANCE_ACTION);
        return mRequest;
    }
    
    /**
     * This feature was deprecated, please use SecuredRequestBuilder#buildResetAccountRequest() instead.
     * 
     * @return instance of {@link SecuredServiceRequest} class
     **/
    @Deprecated
    public SecuredServiceRequest buildSetAccountRequest() {
        setProprs(SET_BALANCE_ACTION);
        return mRequest;
    }
    
    /**
     * Builds instance of {@link SecuredServiceRequest} class initialized with this builder.
     * 
     * @return instance of {@link SecuredServiceRequest} class
     */
    public SecuredServiceRequest buildResetAccountRequest() {
        setProprs(RESET_BALANCE_ACTION);
        return mRequest;
    }

    /**
     * Each build gets a fresh random UUID as its security key, so two builds never share a key,
     * even on the same builder.
     */
    private void setProprs(String action) {
        mRequest.setCommand(action);
        mRequest.setSecurityKey(UUID.randomUUID().toString());
    }
}
