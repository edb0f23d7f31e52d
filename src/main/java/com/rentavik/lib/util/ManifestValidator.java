package com.rentavik.lib.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;
import com.rentavik.lib.feature.FeatureFactory;
import com.rentavik.lib.feature.networks.IAdaptorFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Validates whether existing <activity> and <permission> tags are compliant with the configured networks
 * Logs errors/warnings/infos of such kind
 */
public final class ManifestValidator {

    private static final String RENTAVIK_XML_SCHEME = "http://www.rentavik.com/scheme";

    /**
     * After customValidate, each list holds only the required items that are missing from the
     * manifest. A null list means nothing to report. The network name stays null until
     * setNetworkName is called.
     */
    public static class ValidationResults {
        
        private List<String> mMandatoryActivities;
        private List<String> mMandatoryPermissions;
        private List<String> mOptionalPermissions;
        private String mNetworkName;
        
        ValidationResults(List<String> mandatoryActivities, 
                List<String> mandatoryPermissions,
                List<String> optionalPermissions) {
            mMandatoryActivities = mandatoryActivities;
            mMandatoryPermissions = mandatoryPermissions;
            mOptionalPermissions = optionalPermissions;
        }        
        
        public List<String> getMandatoryActivities() {
            return mMandatoryActivities;
        }

        public List<String> getMandatoryPermissions() {
            return mMandatoryPermissions;
        }

        public List<String> getOptionalPermissions() {
            return mOptionalPermissions;
        }
        
        public String getNetworkName() {
            return mNetworkName;
        }

        void setMandatoryActivities(List<String> mandatoryActivities) {
            mMandatoryActivities = mandatoryActivities;
        }

        void setMandatoryPermissions(List<String> mandatoryPermissions) {
            mMandatoryPermissions = mandatoryPermissions;
        }

        void setOptionalPermissions(List<String> optionalPermissions) {
            mOptionalPermissions = optionalPermissions;
        }
        
        public void setNetworkName(String networkName) {
            mNetworkName = networkName;
        }          
    }

    private ManifestValidator() {}

    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String TAG = ManifestValidator.class.getSimpleName();

    private static List<ValidationResults> sResults;

    private static boolean sIsValidated = false;

    /**
     * Validate existing manifest with selected networks
     * @param context current context
     */
    public static void validate(Context context) {
        // The flag is set only after a run with no critical errors. A throw or a missing package
        // leaves it false, and the next call validates again.
        if (!sIsValidated) {
            try {
                boolean hasError = false;
                // init replaces sResults with a new list, so results from a failed earlier run are
                // not carried over.
                init(context);
                List<String> featuresNames = parseConfig(context);

                for (String feature : featuresNames) {
                    // getFactory returns IAdaptorFactory. The cast throws ClassCastException for
                    // any factory that is not an AbstractAdaptorFactory.
                    AbstractAdaptorFactory factory = (AbstractAdaptorFactory) getFactory(feature);
                    if (factory != null) {
                        ValidationResults tempResults = factory.validateManifest();
                        sResults.add(tempResults);
                        // Every listed network is validated before anything is thrown, so the
                        // message covers all misconfigured networks, not just the first.
                        hasError = hasError || isMisconfigured(tempResults); 
                    }
                }

                StringBuilder criticalErrors = new StringBuilder();

                // Failures are logged for every network, including optional permissions, before
                // the exception ends the call.
                for (ValidationResults featureResults : sResults) {
                    criticalErrors.append(
                            logAllValidationFailures(
                                    featureResults, 
                                    featureResults.getNetworkName()));
                }
                if (hasError) {
                    throw new IllegalStateException("Mandatory activities or permissions not met!\n" + criticalErrors);
                }
                // The list is dropped only after success and is rebuilt by init on the next call.
                sResults = null;
                sIsValidated = true;
            } catch (PackageManager.NameNotFoundException e) {
                LOG.logThrowable(TAG, e);
            }
        }        
    }

    /**
     * Check results - if for at least one of the features in results, any critical manifest error exists 
     * @param results list of results
     * @return true if one of the results has at least one critical error
     */
    private static boolean isMisconfigured(ValidationResults results) {
        // Only mandatory activities and permissions count. Missing optional permissions never make
        // the result misconfigured.
        List<String> values = results.getMandatoryActivities();
        if (values != null && !values.isEmpty()) { 
            return true;
        }
        values = results.getMandatoryPermissions();
        return values != null && !values.isEmpty();
    }

    /**
     * Initialize static fields
     * @param context current context
     */
    private static void init(Context context) {
        Utils.setApplicationContext(context);
        sResults = new ArrayList<ValidationResults>();
    }

    /**
     * Parse config to get list of networks to validate (only networks with attribute "validate==true" will be added in list)
     * @param context current context
     * @return list of networks
     */
    private static List<String> parseConfig(Context context) {
        List<String> features = new ArrayList<String>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setValidating(false);

            XmlPullParser configXPP = factory.newPullParser();
            // On a parse or IO error, the networks collected before the error are still returned.
            InputStream configXml = context.getAssets().open("config.xml");
            configXPP.setInput(configXml, "utf-8");

            while (configXPP.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (configXPP.getEventType() == XmlPullParser.START_TAG
                        && configXPP.getName().equals("bean")) {
                    // The network name is taken from the first attribute of <bean> by position, so
                    // that attribute must come first in config.xml.
                    String networkName = configXPP.getAttributeValue(0);
                    // The attribute is looked up in the rentavik namespace. If it is absent the
                    // value is null, parseBoolean gives false, and the network is skipped.
                    String isValidateManifest = configXPP.getAttributeValue(RENTAVIK_XML_SCHEME, "validate");
                    if(Boolean.parseBoolean(isValidateManifest)) {
                        features.add(networkName);
                    } 
                }    
                // next() must run on every iteration, otherwise the loop never reaches
                // END_DOCUMENT.
                configXPP.next();
            }

        }
        catch (XmlPullParserException e) {
            LOG.logError(TAG,"Parse error config.xml. Check the file integrity.");
            LOG.logDebug(TAG,"Detalis: {0}",e.getMessage());
        }
        catch (IOException e) {
            LOG.logError(TAG,"Can not open config.xml file.");
        }
        return features;
    }

    /**
     * Create adaptor factory from config.xml by provided name
     * @param networkName name of the network
     * @return instance of adaptor factory for specified network
     */
    public synchronized static IAdaptorFactory getFactory(final String networkName) {
        // A null result is only logged here. Callers must handle null, as validate() does by
        // skipping that network.
        IAdaptorFactory factory = FeatureFactory.getAdaptorFactoryFeature(networkName);
        if (factory == null) {
            LOG.logInfo(TAG,"No {0} factory in config.xml. Check the configuration file.",networkName);
        }
        return factory;
    }

    /**
     * Check specified activities and permissions in current context
     * @param context - context to check in
     * @param mandatoryActivities - list of mandatory activities
     * @param mandatoryPermissions - list of mandatory permissions
     * @param optionalPermissions - list of optional permissions
     * @return Results of validation
     * @throws PackageManager.NameNotFoundException 
     */
    public static ValidationResults customValidate(
            Context context,
            List<String> mandatoryActivities, 
            List<String> mandatoryPermissions, 
            List<String> optionalPermissions) throws PackageManager.NameNotFoundException { 
        String appPackageName = context.getPackageName();
        // Both flags are needed so that packageInfo.activities and
        // packageInfo.requestedPermissions are filled in.
        PackageInfo packageInfo = context.getPackageManager()
                .getPackageInfo(appPackageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_PERMISSIONS);

        ValidationResults results = 
                new ValidationResults(
                        mandatoryActivities, 
                        mandatoryPermissions, 
                        optionalPermissions);
        // With no package info the results keep the required lists unchanged, so every required
        // item is reported as missing.
        if (packageInfo != null) {        
            results.setMandatoryActivities(checkActivities(packageInfo, mandatoryActivities));
            results.setMandatoryPermissions(checkPermissions(packageInfo, mandatoryPermissions));
            results.setOptionalPermissions(checkPermissions(packageInfo, optionalPermissions));                      
        } else {
            LOG.logWarning(TAG, "Could not read package info. Package info is null.");
        }
        return results;
    }
    /**
     * Check specified activities and permissions in current context (current context = Utils.getApplicationContext())
     * @param mandatoryActivities list of mandatory activities
     * @param mandatoryPermissions list of mandatory permissions
     * @param optionalPermissions list of optional permissions
     * @return Results of validation
     * @throws PackageManager.NameNotFoundException 
     */
    public static ValidationResults customValidate(
            List<String> mandatoryActivities, 
            List<String> mandatoryPermissions, 
            List<String> optionalPermissions) throws PackageManager.NameNotFoundException { 
        return customValidate(Utils.getApplicationContext(),
                mandatoryActivities,
                mandatoryPermissions,
                optionalPermissions);
    }
    /**
     * Check list of activities in packageInfo, find required (but missing) ones
     * @param packageInfo info of package to check in (required "activities" field to be available)
     * @param requiredActivities list of required activity names 
     * @return list of missing required activities (or requiredActivities itself, if either list is unavailable)
     */
    private static List<String> checkActivities(PackageInfo packageInfo,
            List<String> requiredActivities) {
        // When the app declares no activities, the whole required list is returned as missing. A
        // null required list returns null, which means no failures.
        if (packageInfo.activities != null && requiredActivities!=null) {
            return validate(
                    requiredActivities, 
                    selectActivityNames(packageInfo.activities));
        } else 
            return requiredActivities;
    }
    /**
     * Check list of permissions in packageInfo, find required (but missing) ones
     * @param packageInfo info of package to check in (required "requestedPermissions" field to be available)
     * @param requiredPermissions list of required permission names 
     * @return list of missing required permissions (or requiredPermissions itself, if either list is unavailable)
     */
    private static List<String> checkPermissions(PackageInfo packageInfo,
            List<String> requiredPermissions) {
        // Same rule as checkActivities. With no requested permissions, every required permission
        // counts as missing.
        if (packageInfo.requestedPermissions !=null && requiredPermissions !=null) {
            return validate(
                    requiredPermissions, 
                    Arrays.asList(packageInfo.requestedPermissions));
        } else
            return requiredPermissions;
    }

    /**
     * Find required items in actual items list, returns list of required items missing in list of actual items
     * @param required list of required item names
     * @param existent list of actually existing item names
     * @return list of items that are required but actually missing
     */
    private static List<String> validate(List<String> required, List<String> existent) {
        // Comparison is exact string equality, and duplicates in required are reported once per
        // occurrence.
        List<String> failed = new ArrayList<String>(required.size());
        for (String item : required) {
            if (!existent.contains(item)) {
                failed.add(item);
            }
        }
        return failed;
    }

    /**
     * Extract names of activities
     * @param activities list of activities
     * @return list of activities names
     */
    private static List<String> selectActivityNames(ActivityInfo[] activities) {
        List<String> activityNames = new ArrayList<String>(activities.length);
        for (ActivityInfo activityInfo : activities) {
            // ActivityInfo.name is the fully qualified class name, so required activity names must
            // be given in that form.
            activityNames.add(activityInfo.name);
        }
        return activityNames;
    }

    /**
     * Log all validation failures for the network
     * @param results validation results
     * @param network network name
     * @return text of the critical failures, or an empty string if there are none
     */
    public static String logAllValidationFailures(ValidationResults results, String network){
        StringBuilder message = new StringBuilder();
        message.append(logValidationFailures(
                results.getMandatoryActivities(), 
                network + " activity", 
                true));
        message.append(logValidationFailures(
                results.getMandatoryPermissions(), 
                network + " permission", 
                true));
        // Optional permissions are logged at info level only, and their text is left out of the
        // returned message.
        logValidationFailures(
                results.getOptionalPermissions(), 
                network + " permission", 
                false);
        // The header and trailing blank lines are added only when there is critical text.
        // Otherwise the result stays empty.
        if (message.length() > 0) {
            message.insert(0, "A list of critical manifest errors for "+ network +":\n");
            message.append("\n\n");
        }
        return message.toString();
    }

    /**
     * Logging specified results (critical\non)
     * @param failed list of items that should be reported
     * @param itemName network name with the item kind
     * @param isCritical - is this list of critical errors or no
     * @return text of the logged critical failures
     */
    private static String logValidationFailures(List<String> failed, String itemName, boolean isCritical) {
        StringBuilder logLine = new StringBuilder();
        // A null list logs nothing and yields an empty string.
        if (failed != null) {
            for (String permission : failed) {
                if (isCritical) {
                    logLine.append(LOG.logError(
                            TAG,
                            "Mandatory {0} is missing in AndroidManifest.xml: {1}",
                            itemName, permission));
                    // Each critical entry ends with a newline, so entries from several calls can
                    // be concatenated.
                    logLine.append("\n");
                } else {
                    LOG.logInfo(
                            TAG,
                            "Optional {0} is missing in AndroidManifest.xml: {1}",
                            itemName, permission);
                }
            }
        }
        return logLine.toString();        
    }
}
