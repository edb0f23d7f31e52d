package com.rentavik.lib.service;

import android.content.Context;

import com.rentavik.lib.constants.UriConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Extension of the AbstractHostProvider for downloading IPs list for hosts
 */
final class AdHostProvider extends AbstractHostProvider {
    /**
     * File name for Hosts
     */
    private static final String FILE_NAME = "ServerIPsList";

    /**
     * Parametrized constructor
     * 
     * @param context - Context to initialize service with
     */
    AdHostProvider(final Context context) {
        // The ad side uses the primary host resolved at call time from the UriConstants singleton.
        super(context, FILE_NAME, UriConstants.AD_SERVER_URI);
    }

    @Override
    protected List<String> createLevelOneServers() {
        // Holds the three fallback hosts tried when the primary one is not used; their order is
        // kept.
        final List<String> result = new ArrayList<String>(4);
        result.add(UriConstants.SECONDARY_HOST1);
        result.add(UriConstants.SECONDARY_HOST2);
        result.add(UriConstants.SECONDARY_HOST3);

        return result;
    }

    @Override
    protected String getPrimaryHost() {
        return UriConstants.getInstance().getPrimaryHost();
    }

}
