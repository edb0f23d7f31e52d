/*
 * Reads RentavikView settings from XML layout attributes in one custom namespace and applies each
 * through the view's setters. configure keeps the attribute set in a field only for the duration
 * of the call and runs one extract-and-apply step per setting, so those steps work only from
 * inside configure. Publisher id, zone id and max ad size are checked against regular expressions
 * and are logged and skipped when invalid. The other string settings are applied as found. The two
 * public verify methods also work on their own.
 */
package com.rentavik.lib.ui;

import android.util.AttributeSet;

import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.regex.Pattern;

/**
 * Configure rentavik view ad using XML layout attributes.
 */
public final class RentavikViewConfigurator {

  private static final String TAG = "RentavikViewConfigurator";

  private static final LoggerExt LOG = LoggerExt.getInstance();

  /**
   * Namespace URI the attributes must be declared under; attributes with the same names in other
   * namespaces are not read.
   */
  private static final String RENTAVIK_SCHEME =
    "http://rentavik.com/lib/ui/schema";

  private static final String RENTAVIK_VIEW_ID = "rentavikViewId";

  private static final String CR_PARAMS = "crParams";

  private static final String DEFAULT_SESSION_LIFE = "defaultSessionLife";

  private static final String PUBLISHER_ID = "publisherId";

  private static final String PUB_TARGETING_PARAMS = "pubTargetingParams";

  private static final String USE_CACHED_RESPONSE = "useCachedResponse";

  private static final String ZONE_ID = "zoneId";

  private static final String MAX_AD_SIZE = "maxAdSize";

  /**
   * Exactly 22 characters, each a letter, digit, underscore or hyphen, since matches() requires
   * the whole string to match.
   */
  private static final Pattern PUBLISHER_ID_PATTERN =
    Pattern.compile("[\\w-]{22}");

  /**
   * Exactly 19 digits; an 18- or 20-digit id fails because the whole string must match.
   */
  private static final Pattern ZONE_ID_PATTERN =
    Pattern.compile("[\\d]{19}");

  /**
   * Digits, a lowercase x, then digits, e.g. 320x50; an uppercase X or any spaces fail.
   */
  private static final Pattern MAX_AD_SIZE_PATTERN =
    Pattern.compile("[0-9]+x[0-9]+");

  private final RentavikView mRentavikView;
  private AttributeSet mAttributes;

  RentavikViewConfigurator(final RentavikView view) {
    mRentavikView = view;
  }

  void configure(final AttributeSet attributes) {
    if (null == attributes) {
      return;
    }
    // Held only while configure runs and reset afterwards, so the configurator does not keep a
    // reference to the attribute set.
    mAttributes = attributes;
    extractAndApplyRentavikViewId();
    extractAndApplyCrParams();
    extractAndApplyDefaultSessionLife();
    extractAndApplyPublisherId();
    extractAndApplyPubTargetingParams();
    extractAndApplyUseCachedResponse();
    extractAndApplyZoneId();
    extractAndApplyMaxAdSize();
    mAttributes = null;
  }

  private void extractAndApplyRentavikViewId() {
    final String viewIdId =
      mAttributes.getAttributeValue(RENTAVIK_SCHEME, RENTAVIK_VIEW_ID);
    if (viewIdId != null) {
      LOG.logDebug(TAG, "Setting rentavik view id to: {0}", viewIdId);
      mRentavikView.setRentavikViewId(viewIdId);
    }
  }

  private void extractAndApplyCrParams() {
    final String crParamsId =
      mAttributes.getAttributeValue(RENTAVIK_SCHEME, CR_PARAMS);
    if (crParamsId != null) {
      LOG.logDebug(TAG, "Setting CR params to: {0}", crParamsId);
      mRentavikView.setCrParms(crParamsId);
    }
  }

  private void extractAndApplyDefaultSessionLife() {
    final Integer sessionLife = mAttributes.getAttributeIntValue(RENTAVIK_SCHEME,
                                                                 DEFAULT_SESSION_LIFE,
                                                                 -1);
    // -1 stands for an absent attribute, so an explicit value of -1 in the layout is ignored as
    // well.
    if (sessionLife.intValue() != -1) {
      LOG.logDebug(TAG, "Setting default session life to: {0}", sessionLife);
      mRentavikView.setDefaultSessionLife(sessionLife);
    }
  }

  private void extractAndApplyPublisherId() {
    final String publisherIdId =
      mAttributes.getAttributeValue(RENTAVIK_SCHEME, PUBLISHER_ID);
    if (publisherIdId != null) {
      if (verifyPublisherIdString(publisherIdId)) {
        LOG.logDebug(TAG, "Setting pub id to: {0}", publisherIdId);
        mRentavikView.setPublisherId(publisherIdId);
      } else {
        LOG.logError(TAG, "RentavikView: ''{0}'', publisher id ''{1}''," +
          " provided in xml layout is incorrect and omitted. Should be 22" +
          " long with alphanumeric and ''-'' and ''_''.",
          mRentavikView.getRentavikViewId(), publisherIdId);
      }
    }
  }

  private void extractAndApplyPubTargetingParams() {
    final String pubTargetingParamsId =
      mAttributes.getAttributeValue(RENTAVIK_SCHEME, PUB_TARGETING_PARAMS);
    if (pubTargetingParamsId != null) {
      LOG.logDebug(TAG, "Setting pub targeting to: {0}",
                   pubTargetingParamsId);
      mRentavikView.setPubTargetingParams(pubTargetingParamsId);
    }
  }

  private void extractAndApplyUseCachedResponse() {
    final boolean useCachedResponseId =
      mAttributes.getAttributeBooleanValue(RENTAVIK_SCHEME, USE_CACHED_RESPONSE,
                                           false);
    LOG.logDebug(TAG, "Setting use cached response to: {0}", useCachedResponseId);
    // Unlike the other settings, this one is always applied; an absent attribute sets false.
    mRentavikView.setUseCachedResponse(useCachedResponseId);
  }

  private void extractAndApplyZoneId() {
    final String zoneIdId =
      mAttributes.getAttributeValue(RENTAVIK_SCHEME, ZONE_ID);
    if (zoneIdId != null) {
      if (verifyZoneIdString(zoneIdId)) {
        LOG.logDebug(TAG, "Setting zone id to: {0}", zoneIdId);
        mRentavikView.setZoneId(zoneIdId);
      } else {
        LOG.logError(TAG, "RentavikView: ''{0}'', zone id ''{1}'', provided in" +
          " xml layout is incorrect and omitted. Should be 19 long all digits.",
          mRentavikView.getRentavikViewId(), zoneIdId);
      }
    }
  }

  private void extractAndApplyMaxAdSize() {
    final String maxAdSize =
      mAttributes.getAttributeValue(RENTAVIK_SCHEME, MAX_AD_SIZE);
    if (maxAdSize != null) {
      if (verifyAdMaxSizeString(maxAdSize)) {
        LOG.logDebug(TAG, "Setting max ad size to: {0}", maxAdSize);
        // The pattern allows exactly one x with digits on both sides, so the split yields two
        // parts; e.g. 320x50 gives w=320, h=50.
        final String[] dimentions = maxAdSize.split("x");
        final int w = Utils.getIntValue(dimentions[0], -1);
        final int h = Utils.getIntValue(dimentions[1], -1);
        // Zero dimensions such as 0x50 pass the pattern, so they are filtered here instead.
        if (w > 0 && h > 0) {
          mRentavikView.setMaxAdSize(w, h);
        } else {
          LOG.logInfo(TAG, "RentavikView: ''{0}'', maxAdSize ''{1}'', Zero or negative sized max size omitted.", mRentavikView.getRentavikViewId(), maxAdSize);
        }
      } else {
        LOG.logError(TAG, "RentavikView: ''{0}'', maxAdSize ''{1}'', provided in xml layout is incorrect and omitted. Should be WIDTHxHEIGHT in dp.", mRentavikView.getRentavikViewId(), maxAdSize);
      }
    }
  }


  /**
   * Verify string against publisher id regular expression.
   *
   * @param value to be verified
   * @return true if ``value'' is valid publisher id
   */
  public static boolean verifyPublisherIdString(final String value) {
    return matches(PUBLISHER_ID_PATTERN, value);
  }

  /**
   * Verify string against zone id regular expression.
   *
   * @param value to be verified
   * @return true if ``value'' is valid zone id
   */
  public static boolean verifyZoneIdString(final String value) {
    return matches(ZONE_ID_PATTERN, value);
  }

  private static boolean verifyAdMaxSizeString(final String value) {
    return matches(MAX_AD_SIZE_PATTERN, value);
  }

  /**
   * value must not be null, because matcher() would throw; the extract methods check for null
   * before calling.
   */
  private static boolean matches(final Pattern pattern,
                                 final String value) {
    return pattern.matcher(value).matches();
  }

}
