/*
 * Wraps an IAdaptorController and forwards each call to it unchanged, except start, which first
 * asks RequestManager.isOnline whether the component lifecycle may begin. When offline it logs a
 * warning and reports failure through the ad listener held by the wrapped controller instead of
 * starting. The wrapper keeps no state of its own beyond the wrapped controller, which the
 * constructor sets.
 */
package com.rentavik.lib.component.networkcomponent;

import android.util.AttributeSet;
import android.view.ViewGroup;

import com.rentavik.lib.component.IAdaptorController;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.network.beans.RequestData;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.ResponseBean.ResponseData;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.ui.IRentavikAdListener;
import com.rentavik.lib.util.LoggerExt;

import java.util.List;
import java.util.Map;

/**
 * Network-aware {@link IAdaptorController} wrapper.
 *
 */
public final class NetworkAwareControllerWrapper implements IAdaptorController
{
	static final String COMPONENT_NAME = "rentavik";
	private static final LoggerExt LOG = LoggerExt.getInstance();
	/**
	 * The wrapped controller; each method here delegates to it, so the wrapper behaves exactly
	 * like it apart from the offline branch of start.
	 */
	private IAdaptorController mController;

	public NetworkAwareControllerWrapper(final IAdaptorController component) {
		mController = component;
	}

	@Override
	public void addAdvertise(ResponseData newAd)
	{
		mController.addAdvertise(newAd);
	}

	@Override
	public void click()
	{
		mController.click();
	}

	@Override
	public ResponseData getCurrentAdData()
	{
		return mController.getCurrentAdData();
	}

	@Override
	public void hideComponent()
	{
		mController.hideComponent();
	}

	@Override
	public void setFullResponse(ResponseBean fullResponse)
	{
		mController.setFullResponse(fullResponse);
	}

	@Override
	public void setLifeCycleListener(IComponentQueueLifecycleListener lcListener)
	{
		mController.setLifeCycleListener(lcListener);
	}

	@Override
	public void setParent(ViewGroup parent)
	{
		mController.setParent(parent);
	}

	@Override
	public void setRequestData(RequestData requestData)
	{
		mController.setRequestData(requestData);
	}

	@Override
	public void setXMLAttributes(AttributeSet configAttributes)
	{
		mController.setXMLAttributes(configAttributes);	
	}

	@Override
	public void showComponent()
	{
		mController.showComponent();
	}

	/**
	 * Gate for the whole lifecycle: the wrapped controller's own start runs only while
	 * RequestManager reports a connection, and nothing is retried here when the network comes
	 * back.
	 */
	@Override
	public void start()
	{
		if (RequestManager.isOnline()) {
			mController.start();
		}else{
			//TODO: find out that it's banner or interstitial
			LOG.logWarning("Network-aware wrapper", "No network connection available. Can not start component lifecycle.");
			// The listener is read back from the wrapped controller; failedToDisplayAds is the
			// only signal it gets that the lifecycle never started, so no ad request is made in
			// this case.
			getBursltlyAdListener().failedToDisplayAds();
		}
		
	}

	@Override
	public void setBursltlyAdListener(IRentavikAdListener rentavikListener)
	{
		mController.setBursltlyAdListener(rentavikListener);
	}

	@Override
	public String toString()
	{
		return mController.toString();
	}
	
	@Override
	public boolean isPrefetchRequest(){
		return mController.isPrefetchRequest();
	}
	
	@Override
	public void setPrefetchedRequest(final boolean isPrefetched){
		mController.setPrefetchedRequest(isPrefetched);
	}

	
	@Override
	public void showPrecachedAd(){
		mController.showPrecachedAd();
	}


	@Override
	public void destroy() {
		mController.destroy();
		
	}

	@Override
	public List<ResponseData> getAdverts() {
		return mController.getAdverts();
	}

	
	@Override
	public String dump(){
		return mController.dump();
	}
	
	@Override
	public String getViewId() {
		return mController.getViewId();
	}

	@Override
	public String getNetworkName() {
		return mController.getNetworkName();
	}

	@Override
	public IRentavikAdaptor getAdaptor() {
		return mController.getAdaptor();
	}

	@Override
	public void pause() {
		mController.pause();
	}

	@Override
	public void resume() {
		mController.resume();
	}

	@Override
	public IRentavikAdListener getBursltlyAdListener() {
		return mController.getBursltlyAdListener();
	}

	@Override
	public void setClientTargetParams(Map<String, String> clientTargetParams)
	{
		mController.setClientTargetParams(clientTargetParams);
	}

}
