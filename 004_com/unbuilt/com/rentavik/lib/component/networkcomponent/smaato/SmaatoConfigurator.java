/*
 * Collects Smaato publisher, ad space and targeting settings from a server parameter map and
 * optional client targeting data, then applies them to a SOMABanner. initConfigurator must run
 * before configure; it takes age, gender and keywords from the client data first, then lets the
 * server keys replace them when present. configure sets the publisher and ad space ids
 * unconditionally and every other setting only when it is non-null, so absent values leave the
 * banner's own state. The lifecycle adaptor is stored by its setter and reaches the banner only if
 * set before configure.
 */
package com.rentavik.lib.component.networkcomponent.smaato;

import com.rentavik.lib.component.networkcomponent.AbstractNetworkConfigurator;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;
import com.smaato.SOMA.SOMABanner;

import java.util.Date;
import java.util.Map;

class SmaatoConfigurator extends AbstractNetworkConfigurator<SOMABanner> {
    private static final LoggerExt LOG = LoggerExt.getInstance();

    private String mTag ="SmaatoConfigurator";
    // params from server
    private String mPubId;
    private String mAdSpaceId;

    // network specific targeting params
    private Integer mAge;
    private String  mGender;
    private String  mKeywords;
    private String  mQuerySearch;
    private Boolean mIsAnimationEnabled;
    private SmaatoLifecycleAdaptor mSmaatoLifecycleAdaptor;

    @Override
    public void initConfigurator(Map<String, ?> paramsFromServer) throws IllegalArgumentException {
        // get client targeting params
        @SuppressWarnings("unchecked")
        Map<String,String> clientTargetingParams = (Map<String, String>) paramsFromServer.get("clientTargetingParams");
        if( clientTargetingParams != null && clientTargetingParams.size()>0) {
            applyClientTargetingParamsToNetwork(clientTargetingParams);
        }
        Object val = null;

        // get params from server
        mPubId = (String) paramsFromServer.get("pubID");
        Utils.checkNotNull(mPubId, "pubID can not be null");
        LOG.logInfo(mTag, "pubID for mSmaato: {0}", mPubId);

        mAdSpaceId=(String) paramsFromServer.get("adSpaceID");
        LOG.logInfo(mTag, "adSpaceId for mSmaato: {0}", mAdSpaceId);

        // Age arrives as a string here and is converted with null as the fallback; a null result
        // keeps the client-derived age.
        val = Utils.getIntValue((String) paramsFromServer.get("age"),null);
        mAge = ((val != null) ?(Integer)val:mAge);

        val = paramsFromServer.get("gender");
        mGender = ((val != null) ?(String)val:mGender);

        val = paramsFromServer.get("keywords");
        mKeywords = ((val != null) ?(String)val:mKeywords);

        mQuerySearch = (String) paramsFromServer.get("querySearch");
        val = paramsFromServer.get("isAnimationEnabled");
        // Three states: null when the key is missing, so configure skips setAnimationOn; true only
        // for the text "true" in any case; false for any other string.
        mIsAnimationEnabled = val != null ? Boolean.valueOf(Boolean.parseBoolean((String) val)):null;
    }

    private void applyClientTargetingParamsToNetwork(Map<String, String> clientTargetingParams) {
        String val = (String) clientTargetingParams.get("dateOfBitrh");
        Date dob = Utils.getDateFromString(val, "dd/MM/yyyy");
        // Age is optional for this network, so an IllegalArgumentException from getAge leaves mAge
        // as it was.
        try {
            mAge = getAge(dob);
        }
        catch ( IllegalArgumentException e) {
            // nop as here is no mandatory parameters
        }

        val = clientTargetingParams.get("gender");
        // Only male or female, in any case, replace the gender; any other value keeps the current
        // one.
        if(val != null && (val.equalsIgnoreCase("male") ||
                val.equalsIgnoreCase("female")))
            mGender = val;

        String keyWords =  clientTargetingParams.get("keyWords");
        // Assigned even when the key is absent, which leaves null.
        mKeywords = keyWords;
    }

    @Override
    public void configure(SOMABanner objConfigure) {
        objConfigure.setPubID(mPubId);
        objConfigure.setAdID(mAdSpaceId);
        if (mAge != null) {
            objConfigure.setAge(mAge);
        }
        if (mGender != null) {
            objConfigure.setGender(mGender);
        }
        if (mKeywords != null) {
            objConfigure.setKeywordSearch(mKeywords);
        }
        if (mQuerySearch != null) {
            objConfigure.setQuerySearch(mQuerySearch);
        }
        if (mIsAnimationEnabled != null) {
            objConfigure.setAnimationOn(mIsAnimationEnabled);
        }
        if (mSmaatoLifecycleAdaptor != null) {
            objConfigure.setListener(mSmaatoLifecycleAdaptor);
        }
    }

    void setSmaatoLifecycleAdaptor(SmaatoLifecycleAdaptor smaatoLifecycleAdaptor) {
        this.mSmaatoLifecycleAdaptor = smaatoLifecycleAdaptor;
    }

    SmaatoLifecycleAdaptor getSmaatoLifecycleAdaptor() {
        return mSmaatoLifecycleAdaptor;
    }
}
