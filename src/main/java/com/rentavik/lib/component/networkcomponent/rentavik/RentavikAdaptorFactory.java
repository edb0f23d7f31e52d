/*
 * Creates Rentavik ad adaptors and checks the manifest entries they need. createAdaptor picks one
 * of four adaptor classes from the "adaptorName" parameter and builds it from the "context" and
 * "viewId" parameters. A missing or unknown name yields null. validateManifest checks for one
 * mandatory activity, two mandatory permissions and two optional permissions, then tags the result
 * with the network name.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.component.networkcomponent.AbstractAdaptorFactory;
import com.rentavik.lib.component.networkcomponent.rentavik.html.RentavikScriptAdaptor;
import com.rentavik.lib.component.networkcomponent.rentavik.video.RentavikVideoAdaptor;
import com.rentavik.lib.constants.Constants;
import com.rentavik.lib.util.ManifestValidator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class RentavikAdaptorFactory extends AbstractAdaptorFactory {
    private static final String ADAPTOR_NAME = "adaptorName";
    private final static String FULL_CLASS_NAME = "com.rentavik.lib.component.networkcomponent.rentavik.RentavikAdaptorFactory";
    private final static String NETWORK_NAME = "rentavik";
    /**
     * The fullscreen activity every adaptor launches must be declared in the host manifest;
     * validateManifest reports it otherwise.
     */
    private final static List<String> RENTAVIK_MANDATORY_ACTIVITIES = Arrays.asList("com.rentavik.lib.component.networkcomponent."
            + "rentavik.RentavikFullscreenActivity");

    private final static List<String> RENTAVIK_MANDATORY_PERMISSIONS = Arrays.asList(
            Manifest.permission.INTERNET,
            Manifest.permission.WRITE_EXTERNAL_STORAGE);

    private final static List<String> RENTAVIK_OPTIONAL_PERMISSIONS = Arrays.asList(
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_WIFI_STATE);

    public RentavikAdaptorFactory() {
        // The factory registers itself under its fully qualified class name plus a short display
        // name.
        super(FULL_CLASS_NAME, "RentavikAdaptorFactory");
    }

    @Override
    public IRentavikAdaptor createAdaptor(Map<String, ?> params) {
        String adaptorName = (String)params.get(ADAPTOR_NAME);
       
        String imgString= "RENTAVIK_IMAGE";String txtString= "RENTAVIK_TEXT";
        
        String scriptString="RENTAVIK_SCRIPT";
        String videoString="RENTAVIK_VIDEO";
        
        
        Object viewId = params.get("viewId");
        // Both values are cast without checks, so parameters of the wrong type raise
        // ClassCastException when an adaptor is built.
        Object context = params.get("context");
        // Each matching branch returns at once, so at most one adaptor is created per call.
        if(adaptorName!=null){
        if (adaptorName.equals(imgString)) {
            return new RentavikImageAdaptor((Context)context, (String)viewId);
        }else if(adaptorName.equals(txtString))
        {
            return new RentavikTextAdaptor((Context)context, (String)viewId);
        }if(adaptorName.equals(scriptString)){

            return new RentavikScriptAdaptor((Context)context, (String)viewId);
        
		}
		else if(adaptorName.equals(videoString))
		 {

            return new RentavikVideoAdaptor((Context)context, (String)viewId);
		}
        
        
        }
        // This is reached for a null adaptor name and for any name other than the four constants.
        return null;
    }

    @Override
    protected IRentavikAdaptor createInstance(Context context, String viewId) {
        return null;
    }

    @Override
    public ManifestValidator.ValidationResults validateManifest() throws PackageManager.NameNotFoundException {
        ManifestValidator.ValidationResults validationResults = ManifestValidator.customValidate(RENTAVIK_MANDATORY_ACTIVITIES, 
                RENTAVIK_MANDATORY_PERMISSIONS,
                RENTAVIK_OPTIONAL_PERMISSIONS);
        // The shared validator knows nothing about the network, so the name is stamped on
        // afterwards.
        validationResults.setNetworkName(NETWORK_NAME);
        return validationResults;
    }

    @Override
    public String getAdaptorVersion() {
        return "1.0";
    }

    @Override
    public String getSdkVersion() {
        return Constants.SDK_VERSION;
    }
}
