/*
 * Collects banner settings from a server-supplied parameter map and applies them to a
 * BannerAdView, while keeping a bind to the Prisadex AdManagerService. The constructor starts the
 * bind. initConfigurator then reads targeting keywords, app id, slot settings and size, falling
 * back to the slot's resolved layout size when width or height is 0. configure only copies these
 * stored fields onto the view, so it should follow a successful initConfigurator. If the
 * connection has no service yet, initConfigurator asks for the bind again and throws so the caller
 * can retry.
 */
package com.rentavik.lib.component.networkcomponent.prisadex;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.rentavik.lib.component.LayoutParametersResolver;
import com.rentavik.lib.component.networkcomponent.AbstractNetworkConfigurator;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;
import com.prisadex.advertising.AdManagerService;
import com.prisadex.advertising.BannerAdView;

import java.util.Map;

class PrisadexConfigurator extends AbstractNetworkConfigurator<BannerAdView> {

    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static String sTag;
    private static final String WIDTH_KEY = "width";
    private static final String HEIGHT_KEY = "heigth";
    private static final String APP_ID_KEY = "appId";

    private String mSlotName;
    private String mApplicationId;
    private String mSlotKeywords;
    private String mBlockedKeywords;

    private Integer mWidth;
    private Integer mHeight;
    private boolean mConnected;

    private PrisadexAdaptor.MidialetsServiceConnection mConnection;
    private Context mContext;
    private LayoutParametersResolver mLayoutParametersResolver;

    /**
     * Binding starts here because bindService connects asynchronously, giving the service time to
     * arrive before initConfigurator checks it.
     */
    PrisadexConfigurator(String tag, Context context) {
        this.mConnection = new PrisadexAdaptor.MidialetsServiceConnection(tag);
        this.mContext = context;
        sTag = PrisadexConfigurator.class.getSimpleName();
        bindToPrisadexService();
    }

    @Override
    public void initConfigurator(Map<String, ?> paramsFromServer) throws IllegalArgumentException {

        // Unchecked cast: a value under this key that is not a map fails with ClassCastException.
        Map<String, String> clientTargetingParams = (Map<String, String>) paramsFromServer.get("clientTargetingParams");
        if (clientTargetingParams != null && clientTargetingParams.size() > 0) {
            applyClientTargetingParamsToNetwork(clientTargetingParams);
        }

        mApplicationId = (String) paramsFromServer.get(APP_ID_KEY);

        Utils.checkNotNull(mApplicationId, "appId can not be null");

        mBlockedKeywords = (String) paramsFromServer.get("blockedKeywords");
        mSlotName = (String) paramsFromServer.get("slotName");

        Object val = paramsFromServer.get("slotKeywords");
        // Targeting keyWords were stored first, so a server slotKeywords value overrides them only
        // when present; when absent, the earlier value is kept.
        mSlotKeywords = val != null ? (String) val : mSlotKeywords;

        // 0 marks a missing size and triggers the slot-size fallback below; without a resolver the
        // size stays 0.
        mWidth = Utils.getIntValue((String) paramsFromServer.get(WIDTH_KEY), 0);
        mHeight = Utils.getIntValue((String) paramsFromServer.get(HEIGHT_KEY), 0);

        if (mLayoutParametersResolver != null) {
            ViewGroup.LayoutParams slotParams = mLayoutParametersResolver.resolveParameters();

            // For example, if no width is sent, getIntValue yields 0 and a slot laid out 320 wide
            // gives mWidth = 320.
            if (mWidth == 0) {
                LOG.logInfo(sTag, "No 'width' in params. Using slot size by default.");
                mWidth = slotParams.width;
            }
            if (mHeight == 0) {
                LOG.logInfo(sTag, "No 'height' in params. Using slot size by default.");
                mHeight = slotParams.height;
            }
        }

        // The bind call is skipped inside when a previous bind already succeeded, so the exception
        // mainly signals that the caller should wait for the connection and call again.
        if (mConnection.getService() == null) {
            bindToPrisadexService();
            throw new IllegalArgumentException("Not connected to Prisadex service yet. Try later.");
        }
    }

    private void  applyClientTargetingParamsToNetwork(Map<String, String> paramsFromServer) {
        mSlotKeywords = paramsFromServer.get("keyWords");
    }

    @Override
    public void configure(BannerAdView objConfigure) {
        objConfigure.setSlotName(mSlotName);
        objConfigure.setSlotKeywords(mSlotKeywords);
        objConfigure.setBlockedKeywords(mBlockedKeywords);
        objConfigure.setWidth(mWidth);
        objConfigure.setHeight(mHeight);
    }

    /**
     * Binds to the Prisadex ad manager service unless already bound.
     */
    private void bindToPrisadexService() {
        // mConnected is set only after a successful bind, so a failed bind is retried on the next
        // call; nothing here clears it again.
        if (!mConnected) {
            final Intent connectIntent = new Intent(mContext, AdManagerService.class);
            final boolean bindingSuccess = mContext.bindService(connectIntent, mConnection, Context.BIND_AUTO_CREATE);
            if (!bindingSuccess) {
                LOG.logError(sTag, "Could not bind to AdManager service!");
            } else {
                mConnected = true;
            }
        }
    }

    void setLayoutParametersResolver(LayoutParametersResolver layoutParametersResolver) {
        mLayoutParametersResolver = layoutParametersResolver;
    }

    PrisadexAdaptor.MidialetsServiceConnection getConnection() {
        return mConnection;
    }

    /**
     * Replacing the connection does not rebind; bindToPrisadexService uses the new one only while
     * no bind has yet succeeded.
     */
    void setConnection(final PrisadexAdaptor.MidialetsServiceConnection connection) {
        this.mConnection = connection;
    }

    String getApplicationId() {
        return mApplicationId;
    }

}
