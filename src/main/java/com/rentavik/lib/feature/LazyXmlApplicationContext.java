package com.rentavik.lib.feature;

import android.content.Context;

import com.h2.org.springframework.beans.Bean;
import com.h2.org.springframework.beans.factory.IResourceManager;
import com.h2.org.springframework.beans.factory.SimpleBeanFactory;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Lazy bean loader. Lazy meaning that beans in configuration will not be
 * initialized until you start accessing to it in your application code. This
 * class hides spring related implementation to make this transparent to the
 * consuming code.
 * 
 */
final class LazyXmlApplicationContext extends ClassPathXmlApplicationContext {

    /**
     * Android resource manager.
     */
    private final ResourceManager mResManager;

    /**
     * Bean factory that is capable to lazy init beans.
     */
    private final SimpleBeanFactory mBeanFactory;

    /**
     * Creates an instance.
     * 
     * @param androidContext
     *            Android related application context
     * @param contextName
     *            context name inside assets, pass without leading "/"
     */
    LazyXmlApplicationContext(Context androidContext, String contextName) {
        // Resources are read from the app's assets through this manager.
        mResManager = new ResourceManager(androidContext.getAssets());
        mBeanFactory = new SimpleBeanFactory();
        // Intentionally overriding factory
        super.setBeanFactory(mBeanFactory);
        processContext(contextName);
    }

    @Override
    public IResourceManager getResorceManager() {
        return mResManager;
    }

    @Override
    public <T> T getBean(String name, Class<T> requiredType) throws BeansException {
        // A null result means the bean exists only as an unprocessed definition, or is not defined
        // at all.
        T result = super.getBean(name, requiredType);
        Map<String, Bean> beanPreProcess = getBeanPreProcess();
        /* Bean is not created yet, so process its definition lazily */
        if (result == null) {
            // An unknown name has no definition, so null is returned without any exception.
            Bean loadedBean = beanPreProcess.get(name);
            if (loadedBean != null) {
                /* Core process */
                processBean(mBeanFactory, loadedBean);
                /* Process child beans */
                processInnerBean(mBeanFactory, loadedBean);
                /* Get bean again when all needed inner beans are prepared */
                return getBean(name, requiredType);
            }
        }
        /* Need to remove already loaded beans, it is not required anymore */
        if (result != null && beanPreProcess.containsKey(name)) {
            // Removing the definition once the bean exists stops it from being processed a second
            // time.
            beanPreProcess.remove(name);
        }
        return result;
    }

}
