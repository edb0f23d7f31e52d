package com.rentavik.lib.service;

import android.content.Context;

import com.rentavik.lib.constants.UriConstants;
import com.rentavik.lib.persistance.ObjectSaveLoadHandler;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * <pre>
 * Service to get some configurations data from server.
 * To configure object it should implement IServerConfigurable interface
 * and should be registered here.
 * Please mind that implementation of configure method should be light enough
 * to avoid blocking the single configuration thread.
 * </pre>
 *
 */
public class ServerConfigurationService {
    /** Interface for objects that needs some configoration data from server*/
    public interface IServerConfigurable {
        /** Returns is recepient constant or no */
        boolean isConstantRecepient();
        /** Runs configuration task */
        void configure(Map<String, Object> configuration);
    }
    
    static final LoggerExt LOG = LoggerExt.getInstance();
    static final String TAG = ServerConfigurationService.class.getSimpleName();
    /** Data recipients. We do not want to hold them hard. */
    static final Set<ConfigurationTaskWrapper> RECIPIENTS =
            new HashSet<ConfigurationTaskWrapper>();
    /** Service's executor */
    static ThreadPoolExecutor sConfigurator;
    /** Shared hashmap that holds configuration data. */
    static final HashMap<String, Object> CONFIGURATION_DATA = 
            new HashMap<String, Object>();
    /** Handler helped with configuration persisting */
    static ObjectSaveLoadHandler<HashMap<String, Object>> sFileHandler;
    /** Configuration loading indicator */
    static boolean sLoadConfig = true;
    /**
     * Configuration that is applied instead of the server response when set.
     */
    static String sTestConfiguration;
    
    private ServerConfigurationService() {
        // utility class
    }
    
    /**
     * Initializes service with given context and publisher id. 
     */
    public synchronized static void initService(Context context, String publisherId) {
        createExecutor();
        createFileHandler(context, publisherId);
        final Runnable loadConfig = createLoadCfgRunnable(context, publisherId);
        final ThreadPoolExecutor configurator = sConfigurator;
        
        // The loader runs on the single configurator thread, so every recipient task queued below
        // runs after the saved configuration, if any, has been loaded.
        configurator.execute(new Runnable() {
            private final ObjectSaveLoadHandler<HashMap<String, Object>> mFileHandler = sFileHandler;
            @Override
            public void run() {
                // The saved file is read only while sLoadConfig is set. It starts as true and
                // shutdown sets it back to true, so after a restart the saved file is read again.
                Map<String, Object> saved = sLoadConfig ? (HashMap<String, Object>)mFileHandler.load() : null;
                
                // When a saved configuration exists, recipients get it first and the server
                // request is queued behind them. Without a saved copy the request runs inline, and
                // recipients queued after this task see whatever it fetched.
                if (saved != null) {
                    LOG.logDebug(TAG, "Loaded saved configuration {0} from fs.", saved);
                    CONFIGURATION_DATA.putAll(saved);
                    sLoadConfig = false;
                    configurator.execute(loadConfig);
                } else {
                    loadConfig.run();
                }
            }
        });
        
        // A snapshot is iterated so recipients added or removed during the loop do not disturb it.
        // Recipients kept across a shutdown are queued again here.
        for (ConfigurationTaskWrapper recipient : getRecipientsSnapshot()) {
            enqueueConfiguration(recipient);
        }
    }
    
    private static void createFileHandler(Context context, String pubId) {
        // The file name includes the publisher id, so each publisher keeps its own saved
        // configuration.
        sFileHandler = new ObjectSaveLoadHandler<HashMap<String, Object>>(context, "server_cfg_" + pubId);
    }
    
    private static Runnable createLoadCfgRunnable(final Context context, final String publisherId) {
        return new Runnable() {
            // The handler is captured when the runnable is built, so a later initService call with
            // another publisher does not redirect this task's save.
            private final ObjectSaveLoadHandler<HashMap<String, Object>> mFileHandler = sFileHandler;
            
            @Override
            public void run() {
                try {
                    Thread currentThread = Thread.currentThread();
                    String configuration;
                    // A test configuration skips the network request and the first interruption
                    // check entirely.
                    if(sTestConfiguration == null){
                      // The thread is interrupted by shutdownNow or cancel(true). Checking before
                      // the request avoids a network call for a cancelled service.
                      if (currentThread.isInterrupted()) {
                          LOG.logDebug(TAG, "Cancel configuration task");
                          return;
                      }
                      HttpHost host = new HttpHost(UriConstants.getInstance().getPrimaryHost());
                      
                      ServerRequestBean data = new ServerRequestBean();
                      data.setPublisher(publisherId);
                      Utils.configureServerRequestBean(context, data);
                      String dataToPost = Utils.toJson(data);
                      LOG.logDebug(TAG, "Data to post: {0}", dataToPost);
                      
                      HttpPost post = new HttpPost(UriConstants.CONFIGURATION_URI);
                      
                      post.setEntity(new StringEntity(dataToPost, "UTF-8"));
                      
                      HttpResponse response = Utils.makeRequest(host, post);
                      
                      
                      configuration = EntityUtils.toString(response.getEntity());
                      LOG.logDebug(TAG, "Recieved configuration {0} from server.", configuration);
                    }else{
                        configuration = sTestConfiguration;
                        LOG.logDebug(TAG, "Test configuration {0} applied.", configuration);
                    }
                  
                    // A second check after the blocking request drops a response that arrived
                    // after cancellation, leaving the stored data untouched.
                    if (currentThread.isInterrupted()) {
                        return;
                    }
                    // An empty body leaves the previous configuration in place and notifies
                    // nobody. A non-empty body replaces the whole map rather than merging into it.
                    if (!"".equals(configuration)) {
                        HashMap<String, Object> parsed = new HashMap<String, Object>(Utils.fromJson(configuration));
                        CONFIGURATION_DATA.clear();
                        CONFIGURATION_DATA.putAll(parsed);
                        // The configuration is persisted before recipients run, so a recipient
                        // that throws cannot keep the new data from being saved.
                        mFileHandler.save(CONFIGURATION_DATA);
                        Iterator<ConfigurationTaskWrapper> recIter = getRecipientsSnapshot().iterator();
                        while (recIter.hasNext()) {
                            // Each recipient is guarded separately, so one failing configure call
                            // does not stop the others.
                            safeApplyConfiguration(recIter.next());
                        }
                    }
                } catch (Exception ignore) {}
            }
        };
    }
  
    /** Creates threadpool executor */
    private synchronized static void createExecutor() {
        if (sConfigurator == null) {
            // The pool has exactly one thread, so configuration tasks never run concurrently and
            // apply in submission order.
            sConfigurator = (ThreadPoolExecutor)Executors.newFixedThreadPool(1, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r);
                    thread.setName("Configurator's thread");
                    return thread;
                }
            });
            // The keep-alive only affects threads above the core size. The core thread of this
            // fixed pool stays alive until shutdown.
            sConfigurator.setKeepAliveTime(300, TimeUnit.SECONDS);
        }
    }
    
    /** Sets new recipient and run configuration for its. */
    public synchronized static void addRecipient(IServerConfigurable recipient) {
        if (recipient != null) {
            final ConfigurationTaskWrapper configurationTaskWrapper = new ConfigurationTaskWrapper(recipient);
            LOG.logDebug(TAG, "Adding new recipient {0}", recipient);
            // A duplicate leaves the existing wrapper in the set, but the new wrapper is still
            // queued, so the recipient is configured again.
            if (!RECIPIENTS.add(configurationTaskWrapper)) {
                LOG.logDebug(TAG, "This {0} recipient has already been added.", recipient);
            }
            enqueueConfiguration(configurationTaskWrapper);
        }
    }
    
    /** It removes configuration recipient from here. We are using weak reference to avoid problem */
    public synchronized static void removeRecipient(IServerConfigurable recipient) {
        if (recipient != null && sConfigurator != null) {
            final ConfigurationTaskWrapper wrp = getWrapperByRecepient(recipient);
            if (wrp != null) {
                LOG.logDebug(TAG, "Removing recipient {0}", recipient);
                RECIPIENTS.remove(wrp);
                // cancel(true) stops a queued task from running and interrupts it if it is already
                // running. The wrapper's run also checks isCancelled as a second guard.
                if (wrp.isScheduledInExecutor()) {
                    final BlockingQueue<Runnable> queue = sConfigurator.getQueue();
                    wrp.getRunningTask().cancel(true);
                    LOG.logDebug(TAG, "Working queue size {0}", queue.size());
                }
            }
        }
    }
    
    /** Runs configuration for given recepient, hides all possible exceptions @param recipient */
    private static void safeApplyConfiguration(IServerConfigurable recipient) {
        if (recipient != null) {
            try {
                LOG.logInfo(TAG, "Running configuration for {0}", recipient);
                recipient.configure(CONFIGURATION_DATA);
            } catch (Exception e) {
                LOG.logThrowable(TAG, e);
            }
        }
    }

    /** Puts configuration task into executor */
    private static void enqueueConfiguration(ConfigurationTaskWrapper recipient) {
        // Before initService, or after shutdown, nothing is queued. The recipient is only stored
        // and is configured on the next initService call.
        if (sConfigurator != null) {
            if(sConfigurator.isShutdown()){
              return;
            }
            recipient.setRunningTask(sConfigurator.submit(recipient));
            LOG.logDebug(TAG, "Working queue size {0}", sConfigurator.getQueue().size());
        }
    }

    /** Enquires recepient wrapper and returns it if such exists */
    private static ConfigurationTaskWrapper getWrapperByRecepient(IServerConfigurable recipient) {
        IServerConfigurable conf = null;
        for (ConfigurationTaskWrapper wrp : getRecipientsSnapshot()) {
            // A wrapper whose referent was collected never matches.
            if ((conf = wrp.getRecepient()) != null && conf.equals(recipient)) {
                return wrp;
            }
        }
        return null;
    }
    
    /** Makes service shutted down. Restart is probable */
    public synchronized static void shutdown() {
        if (sConfigurator != null) {
            final ExecutorService configurationService = sConfigurator;
            // The field is cleared first, so later calls see no executor and enqueue nothing. The
            // final cleanup runs on the configurator thread, after every task already queued.
            sConfigurator = null;
            
            configurationService.execute(new Runnable() {
                @Override
                public void run() {
                    Utils.lowerCurrentThreadPriority();
                    LOG.logDebug(TAG, "Shutting down configurator service...");
                    // shutdownNow, called from inside a running task, interrupts this same thread.
                    // The cleanup that follows makes no blocking calls, so it still completes.
                    configurationService.shutdownNow();
                    sLoadConfig = true;
                    IServerConfigurable recep = null;
                    synchronized (ServerConfigurationService.class) {
                        // A new init may have run before this task; its recipients are kept.
                        if (sConfigurator != null) {
                            return;
                        }
                        // Collected and non-constant recipients are removed here, so only constant
                        // recipients remain for the next initService call.
                        for (ConfigurationTaskWrapper wrp : getRecipientsSnapshot()) {
                            if ((recep = wrp.getRecepient()) == null) {
                                RECIPIENTS.remove(wrp);
                                continue;
                            }
                            if(!recep.isConstantRecepient()) {
                                RECIPIENTS.remove(wrp);
                            }
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Thread safe snapshot that represents the state of Recipients collection.
     */
    static synchronized Set<ConfigurationTaskWrapper> getRecipientsSnapshot() {
        // The copy is taken under the class lock, which the public mutators and the removals in
        // shutdown also hold.
        return new HashSet<ConfigurationTaskWrapper>(RECIPIENTS);
    }
    
    /**
     * Wrapper class that helps us in case if we should call cancel.
     * If configuration job is queued - it will not be started, but if it is running we should take 
     * care of task canceling
     */
    private static class ConfigurationTaskWrapper extends WeakReference<IServerConfigurable> implements IServerConfigurable, Runnable {
        /** Reference to running task */
        private Future<?> mRunningTask;
        
        /** Simple constructor */
        ConfigurationTaskWrapper(IServerConfigurable recipient) {
            super(recipient);
        }
        /** Redirect method to hold object */
        public void configure(Map<String, Object> configuration) {
            final IServerConfigurable recep = get();
            if (recep != null) {
                recep.configure(configuration);
            }
        }
        /** Redirect method to check if recipient is constant or no */
        public boolean isConstantRecepient() {
            final IServerConfigurable recep = get();
            if (recep != null) {
                return recep.isConstantRecepient();
            }
            return false;
        }
        /** Redirect method to run configuration for given object */
        public void run() {
            IServerConfigurable recep = get();
            if (recep != null) {
                // A null future means the task was run before setRunningTask was called, and it is
                // treated as not cancelled.
                final boolean interrupted = mRunningTask != null ? mRunningTask.isCancelled() : false;
                if (!interrupted) {
                    safeApplyConfiguration(recep);
                } else {
                    LOG.logDebug(TAG, "Skipping config task for {0} due it was cancelled", recep);
                }
            }
        }
        /** redirects to weak reference to get recipient */
        IServerConfigurable getRecepient() {
            return get();
        }
        
        public String toString() {
            IServerConfigurable recipient = get();
            return recipient != null ? recipient.toString() : "no recipient";
        }
        
        Future<?> getRunningTask() {
            return mRunningTask;
        }
        
        /** Checks if it has been submitted to executor */
        boolean isScheduledInExecutor() {
            return mRunningTask != null;
        }
        /** sets given runnable to this task*/
        void setRunningTask(Future<?> runningTask) {
            mRunningTask = runningTask;
        }
        
        public int hashCode() {
            final IServerConfigurable recipient = get();
            // Once the referent is collected, the hash falls back to identity, so the wrapper may
            // no longer be found in the HashSet under its old hash.
            return recipient != null ? recipient.hashCode() : super.hashCode();
        }
        
        public boolean equals(Object o) {
            final IServerConfigurable thisRecipient = get();
            // This cast assumes the argument is always a ConfigurationTaskWrapper. Any other type
            // throws ClassCastException.
            final IServerConfigurable thatRecipient = ((ConfigurationTaskWrapper)o).getRecepient();
            if (thisRecipient != null && thatRecipient != null) {
                return thisRecipient.equals(thatRecipient);
            }
            // If either referent has been collected, equality falls back to identity.
            return super.equals(o);
        }
    }
    
    /**
     * Sets configuration to apply instead of requesting it from server.
     */
    public static void enableTestConfiguration(String configuration){
      // The field is read by the loader only when the loader runs. Setting it after initService
      // has no effect until the next load.
      sTestConfiguration = configuration;
    }
}
