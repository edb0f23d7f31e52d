package com.rentavik.lib.service;

import android.content.Context;

import com.rentavik.lib.constants.UriConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Extension of the AbstractHostProvider for downloading IPs for Currency side
 */
final class CurrencyHostProvider extends AbstractHostProvider {
    /**
     * File name for Currency hosts
     */
    private static final String FILE_NAME = "CurrencyServerIPsList";

    /**
     * Parametrized constructor
     * 
     * @param context - instance of content which is used to save downloaded
     *                server ip list (@see IpDownloader)
     */
    CurrencyHostProvider(final Context context) {
        // Same base class as the ad provider but with its own cache file, so the two ip lists are
        // stored separately.
        super(context, FILE_NAME, UriConstants.CURRENCY_SERVER_LIST);
    }

    @Override
    protected List<String> createLevelOneServers() {
        // Three currency fallback hosts, in the order they are listed.
        final List<String> result = new ArrayList<String>(4);
        result.add(UriConstants.CURRENCY_SECONDARY_HOST1);
        result.add(UriConstants.CURRENCY_SECONDARY_HOST2);
        result.add(UriConstants.CURRENCY_SECONDARY_HOST3);

        return result;
    }

    @Override
    protected String getPrimaryHost() {
        // Unlike the ad provider, the currency primary host is a fixed constant.
        return UriConstants.CURRENCY_PRIMARY_HOST;
    }

}
