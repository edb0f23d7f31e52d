package com.rentavik.lib.component.networkcomponent;

import com.rentavik.lib.util.LoggerExt;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

/**
 * Base class for all network configurator. It contains common methods/logic for all configurators.
 */
public abstract class AbstractNetworkConfigurator<T> implements INetworkConfigurator<T> {

    private final static LoggerExt LOG = LoggerExt.getInstance();

    /**
     * {@inheritDoc}
     */
    @Override
    public final void initConfigurator(final Map<String, ?> paramsFromServer) throws IllegalArgumentException {
        // Parameters must be read before logging, so the logged field values are the parsed ones.
        readParameters(paramsFromServer);
        logParameters();
    }

    @Override
    public abstract void configure(final T destObj);

    /**
     * Each subclass must implements reading required parameters from map download from
     * server.
     *
     * @param paramsFromServer is map which downloaded from server, it can contains
     *                         parameters which do not relate to configurator, also it can has not enough parameters.
     * @throws IllegalArgumentException if some required params absent in paramsFromServer
     */
    protected abstract void readParameters(final Map<String, ?> paramsFromServer) throws IllegalArgumentException;

    /**
     * Should be called if behaviour of target is client targeting alow and there is client targeting parameter
     * in map from server.
     * @param clientTargetingParams list of client targeting parameter
     */
    protected abstract void applyClientTargetingParamsToNetwork(
            final Map<String, String> clientTargetingParams);

    /**
     * This method check all required condition and apply client targeting params if it allowed.
     * @param paramsFromServer parameters downloaded from server
     */
    protected void applyClientTargetingIfAllowed(final Map<String, ?> paramsFromServer) {
        // Unchecked cast: a value of another map type is not detected here and fails only when
        // entries are read.
        @SuppressWarnings("unchecked")
        final Map<String, String> clientTargetingParams = (Map<String, String>) paramsFromServer
                .get("clientTargetingParams");
        // A non-String value under this key throws ClassCastException.
        final String rejectUserTargeting = (String) paramsFromServer
                .get("rejectUserTargeting");

        // Targeting is applied only for a non-empty map and when rejection is not "YES" in any
        // case; a missing flag allows it.
        if (clientTargetingParams != null && clientTargetingParams.size() > 0
                && !"YES".equalsIgnoreCase(rejectUserTargeting)) {
            applyClientTargetingParamsToNetwork(clientTargetingParams);
        } else if ("YES".equalsIgnoreCase(rejectUserTargeting)) {
            // Rejected client values must not be found by the nested look-up of the server reads either.
            paramsFromServer.remove("clientTargetingParams");
        }
    }

    /**
     * Log descendant parameters using Reflection.
     */
    private void logParameters() {
        try {
            // Only fields declared by the concrete subclass are logged, not those inherited from
            // intermediate classes.
            final Field[] fields = this.getClass().getDeclaredFields();
            final String tag = this.getClass().getSimpleName();
            LOG.logDebug(tag, "Parsed parameters:");
            for (Field field : fields) {
                field.setAccessible(true);
                Object fieldName = field.getName();
                Object value = field.get(this);
                // Static fields are skipped, but the value is still read above.
                if (!Modifier.isStatic(field.getModifiers())) {
                    LOG.logDebug(tag, "{0}={1}", fieldName, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * It check if birthDate is not null and return age in years
     * if birthDate is from future than IllegalArgumentException will be thrown.
     * @param birthDate date from birth
     * @return age in years
     */
    protected static Integer getAge(final Date birthDate) {
        // Null means an unknown birth date and is passed through as null, not zero.
        if(birthDate == null) {
            return null;
        } else {
            final GregorianCalendar birthDateCal = new GregorianCalendar();
            birthDateCal.setTime(birthDate);
            final int year = birthDateCal.get(Calendar.YEAR);
            final int month = birthDateCal.get(Calendar.MONTH) + 1;
            final int day = birthDateCal.get(Calendar.DAY_OF_MONTH);

            final GregorianCalendar curDate = new GregorianCalendar();
            curDate.setTime(new Date());
            final int curMonth = curDate.get(Calendar.MONTH) + 1;
            // The year difference is reduced by one when this year's birthday is still ahead, for
            // example born 15 June 1990 and today 1 March 2020 gives 30 - 1 = 29.
            int result = curDate.get(Calendar.YEAR) - year;
            if ((month > curMonth) || (month == curMonth
                    && day > curDate.get(Calendar.DAY_OF_MONTH))) {
                --result;
            }
            // A birth date later than today gives a negative result, which is rejected.
            if (result < 0) {
                throw new IllegalArgumentException("Age < 0");
            }
            return result;
        }
    }
}
