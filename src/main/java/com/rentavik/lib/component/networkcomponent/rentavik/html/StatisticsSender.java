package com.rentavik.lib.component.networkcomponent.rentavik.html;

import com.rentavik.lib.constants.UriConstants;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.util.Utils;

import java.text.MessageFormat;

/**
 * Utility class responsible for sending different rich media events to backend
 * to be able to fix statistics.
 * 
 */
public class StatisticsSender {

    // format is address == {0}, zone id == {1}, creative id == {2}, type of
    // event (ormma/mraid) == {3}
    // event type == {4}
    private static final String REQUEST_TEMPLATE = "http://{0}/Services/TrackStats.svc?zid={1}&crid={2}&geo=&pgt={3}&evt={4}";

    /** represents ORMMA event type */
    public static final String ORMMA_EVENT_TYPE = "ormma";
    /** represents MRAID event type */
    public static final String MRAID_EVENT_TYPE = "mraid";

    /**
     * mEventType is the ad kind (ormma or mraid) sent as pgt. The per-call event name passed to
     * sendEvent goes to evt.
     */
    private String mZoneId;
    private String mCreativeId;
    private String mEventType;
    private String mRentavikViewId;

    /**
     * Builder for StatisticsSender class.
     * 
     * 
     */
    public static class StatisticsSenderBuilder {
        private String mZoneId;
        private String mCreativeId;
        private String mEventType;
        private String mRentavikViewId;

        /**
         * Sets creative id.
         * 
         * @param creativeId
         *            creative id
         * @return current builder
         */
        public StatisticsSenderBuilder setCreativeId(final String creativeId) {
            mCreativeId = creativeId;
            return this;
        }

        /**
         * Sets zone id.
         * 
         * @param zoneId
         *            zone id
         * @return current builder
         */
        public StatisticsSenderBuilder setZoneId(final String zoneId) {
            mZoneId = zoneId;
            return this;
        }

        /**
         * Sets rentavik view id.
         * 
         * @param rentavikViewId
         *            rentavik view id
         * @return current builder
         */
        public StatisticsSenderBuilder setRentavikViewId(final String rentavikViewId) {
            mRentavikViewId = rentavikViewId;
            return this;
        }

        /**
         * Sets type of the event.
         * 
         * @param eventType
         *            is string that represents event type
         * @return current builder
         */
        public StatisticsSenderBuilder setEventType(final String eventType) {
            mEventType = eventType;
            return this;
        }

        /**
         * Creates sender instance.
         * 
         * @return instance of sender
         */
        public StatisticsSender build() {
            // All four values are required. A sender can only come from this builder, since the
            // constructor is private.
            Utils.checkNotNull(mEventType, "Event type can not be null");
            Utils.checkNotNull(mCreativeId, "Creative id can not be null");
            Utils.checkNotNull(mRentavikViewId, "Rentavik view id can not be null");
            Utils.checkNotNull(mZoneId, "Zone id can not be null");

            final StatisticsSender sender = new StatisticsSender();
            sender.mRentavikViewId = mRentavikViewId;
            sender.mCreativeId = mCreativeId;
            sender.mEventType = mEventType;
            sender.mZoneId = mZoneId;
            return sender;
        }
    }

    private StatisticsSender() {
    }

    /**
     * Sends event of provided type to backend.
     * 
     * @param eventType
     *            is type of particular event
     */
    public void sendEvent(final String eventType) {
        doSendEvent(eventType);
    }

    private void doSendEvent(final String eventType) {
        // Each call makes one tracking request, tagged with the view id.
        RequestManager.makeTrackEventRequest(createUrl(eventType), mRentavikViewId);
    }

    /**
     * Example: zone "12", creative "34", kind "mraid" and event "expand" give the query
     * zid=12&crid=34&geo=&pgt=mraid&evt=expand after the primary host. All arguments are strings,
     * so MessageFormat inserts them unchanged.
     */
    private String createUrl(final String eventType) {
        return MessageFormat.format(REQUEST_TEMPLATE, UriConstants.getInstance().getPrimaryHost(),
                mZoneId, mCreativeId, mEventType, eventType);
    }
}
