package com.rentavik.lib.component.networkcomponent;

/**
 * Callbacks for third party components lifecycle. Each third party component SDK should 
 * trigger one of following methods upon the success or fail of a call.
 *
 * @param <T> {@link Object} which is a container for lifecycle callbacks.
 */
public interface IThirdPartyLifecycle<T> {

    /**
     * Related to the fail of something what is happening with the component. Even if
     * it is not the fail but generating onDismiss/onComplete etc events for it.
     * 
     * @param args {@link T} - A caller information.
     * @param container Object varargs.
     */
    void fail(T args, Object ... container);

    /**
     * Related to the success of something what is happening with the component. Even if
     * it is not the success but showing the component, or generating onDismiss/onComplete etc events for it.
     * 
     * @param args {@link T} - A caller information.
     * @param container Object varargs.
     */
    public void success(T args, Object ... container);
    
    /**
     * Notifies {@link IThirdPartyLifecycle} that time to load third party ad has been expired.
     */
    public void requestTimeOut();
}
