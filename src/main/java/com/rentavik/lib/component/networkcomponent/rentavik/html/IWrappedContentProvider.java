package com.rentavik.lib.component.networkcomponent.rentavik.html;

/**
 * Wraps ad HTML with the scripts a rich media bridge needs.
 */
public interface IWrappedContentProvider {
    /**
     * @param html original ad HTML
     * @return HTML with the bridge scripts included
     */
    String prepareWrappedContent(String html);

    /**
     * Releases held resources.
     */
    void destroy();
}
