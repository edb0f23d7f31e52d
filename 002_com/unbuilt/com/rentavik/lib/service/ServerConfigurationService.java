package com.rentavik.lib.service;

import android.content.Context;

import com.rentavik.lib.constants.UriConstants;
import com.rentavik.lib.persistance.ObjectSaveLoadHandler;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Server configuration service. Receive configuration JSON to offer suitable mechanism for service
 * modules that depends on server's administration.
 * 
 */
public class ServerConfigurationService {

    /**
     * Reference on common logger.
     */
    static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Current TAG name.
     */
    static final String TAG = ServerConfigurationService.class.getSimpleName();

    /**
     * Weak reference to a configuration recipient that is run as its configuration task.
     * 
     */
    private static class ConfigurationTaskWrapper extends WeakReference<IServerConfigurable> implements IServerConfigurable, Runnable {

        /**
         * Future of the configuration task submitted for this recipient.
         */
        private Future<?> mRunningTask;

        /**
         * Create new wrapper for a configuration recipient.
         * 
         * @param configurable An instance of a server configuration recipient class. Cannot be {@code null}.
         */
        ConfigurationTaskWrapper(IServerConfigurable configurable) {
            // Only a weak reference is held, so registering a recipient does not keep it alive.
            // Every method below first checks get() for null.
            super(configurable);
        }

        @Override
        public void configure(Map<String, Object> configurationData) {
            IServerConfigurable recep = get();
            if (recep != null) {
                recep.configure(configurationData);
            }
        }

        @Override
        public boolean isConstantRecepient() {
            IServerConfigurable recep = get();
            if (recep != null) {
                return recep.isConstantRecepient();
            }
            return false;
        }

        @Override
        public void run() {
            IServerConfigurable recep = get();
            if (recep != null) {
                // A Future cancelled before it starts never calls run. This check also covers
                // cancel being called between submission and the moment the task is picked up.
                boolean interrupted = mRunningTask != null ? mRunningTask.isCancelled() : false;
                if (!interrupted) {
                    safeApplyConfiguration(recep);
                } else {
                    LOG.logDebug(TAG, "Skipping config task for {0} due it was cancelled", recep);
                }
            }
        }

        /**
         * Returns a server configuration recipient instance.
         * 
         * @return a server configuration recipient instance;
         */
        IServerConfigurable getRecepient() {
            return get();
        }

        @Override
        public String toString() {
            IServerConfigurable recipient = get();
            return recipient != null ? recipient.toString() : "no recipient";
        }

        /**
         * Returns a reference to running system task.
         * 
         * @return a reference to running system task;
         */
        Future<?> getRunningTask() {
            return mRunningTask;
        }

        /**
         * Determines is running task scheduled.
         * 
         * @return whether task scheduled or not;
         */
        boolean isScheduledInExecutor() {
            return mRunningTask != null;
        }

        /**
         * Define a runned system task.
         * 
         * @param runningTask A runned system task. Can be {@code null}. If so then calling of the
         * method used as task execution clearance;
         */
        void setRunningTask(Future<?> runningTask) {
            mRunningTask = runningTask;
        }

        @Override
        public int hashCode() {
            IServerConfigurable recipient = get();
            // Hashes by the live recipient, so two wrappers around equal recipients fall into the
            // same bucket of RECIPIENTS. Once the referent is collected, it falls back to
            // identity.
            return recipient != null ? recipient.hashCode() : super.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            IServerConfigurable thisRecipient = get();
            // Casts without a type check, so comparing with a non-wrapper throws
            // ClassCastException. Only wrappers are ever placed in RECIPIENTS.
            IServerConfigurable thatRecipient = ((ConfigurationTaskWrapper) o).getRecepient();
            if (thisRecipient != null && thatRecipient != null) {
                return thisRecipient.equals(thatRecipient);
            }
            // If either referent has been collected, only the same wrapper instance is equal.
            return super.equals(o);
        }
    }

    /**
     * Configuration data. This data is passed to every configured interface. It updated after
     * fetching new configuration from the server. Then it is sent to all configurators.
     * <p>
     * This is shared object.
     */
    static final HashMap<String, Object> CONFIGURATION_DATA = new HashMap<String, Object>();

    /**
     * Single system thread that performs consistent entering of the configuration data.
     */
    static ThreadPoolExecutor sConfigurator;

    /**
     * Handler that saves and loads the configuration file.
     */
    static ObjectSaveLoadHandler<HashMap<String, Object>> sFileHandler;

    /**
     * Collection of weak references to objects that are waiting for configuration.
     */
    static final Set<ConfigurationTaskWrapper> RECIPIENTS = new HashSet<ConfigurationTaskWrapper>();

    /**
     * Test configuration. If it is not {@code null} then it will be applied instead of
     * configuration data that received from a server.
     */
    static String sTestConfiguration;

    /**
     * Holds a state of saved configuration loading.
     */
    static boolean sLoadConfig = true;

    /**
     * Life cycle operation. Initializes the service. Each configuration task that is added to queue
     * executes in the general configuration thread. So current method must schedule running of
     * configuration loading.
     * 
     * @param context An execution context. Cannot be <code>null</code>.
     * @param publisherId An ID of the current publisher.
     */
    public static synchronized void initService(Context context, String publisherId) {
        // Order matters. The executor runs one thread in FIFO order, so the load task queued below
        // runs before every recipient task queued at the end of this method, and recipients see
        // loaded data.
        createExecutor();
        createFileHandler(context, publisherId);
        final Runnable loadConfig = createLoadCfgRunnable(publisherId);
        final ThreadPoolExecutor configurator = sConfigurator;
        configurator.execute(new Runnable() {

            private final ObjectSaveLoadHandler<HashMap<String, Object>> mFileHandler = sFileHandler;

            @Override
            public void run() {
                Map<String, Object> saved = null;
                // The saved file is read only on the first init, or on the first init after a
                // shutdown.
                saved = sLoadConfig ? mFileHandler.load() : null;
                if (saved != null) {
                    LOG.logDebug(TAG, "Loaded saved configuration {0} from fs.", saved);
                    // Saved data is applied at once so that queued recipients are configured
                    // quickly. The fresh server fetch is then queued behind them instead of run
                    // inline.
                    CONFIGURATION_DATA.putAll(saved);
                    //we should load it just once
                    sLoadConfig = false;
                    configurator.execute(loadConfig);
                } else {
                    // With no saved data, the server fetch runs inline so that recipients queued
                    // after this task wait for it.
                    loadConfig.run();
                }
            }
        });
        // perform consistent entering of the configuration data.
        for (ConfigurationTaskWrapper recipient : getRecipientsSnapshot()) {
            enqueueConfiguration(recipient);
        }
    }

    /**
     * Create file handler.
     * 
     * @param context
     *            An execution context. Cannot be <code>null</code>.
     * @param pubId
     *            An ID of the current publisher.
     */
    private static void createFileHandler(Context context, String pubId) {
        // There is one file per publisher ID, so switching publishers never reuses another's
        // configuration.
        sFileHandler = new ObjectSaveLoadHandler<HashMap<String, Object>>(context, "server_cfg_" + pubId);
    }

    /**
     * Create load configuration task.
     * 
     * @param publisherId
     *            An ID of the current publisher.
     */
    private static Runnable createLoadCfgRunnable(final String publisherId) {
        return new Runnable() {

            /**
             * Reference on file handler to store configuration data.
             */
            private final ObjectSaveLoadHandler<HashMap<String, Object>> mFileHandler = sFileHandler;

            @Override
            public void run() {
                try {
                    String configuration;
                    Thread currentThread = Thread.currentThread();
                    // When a test configuration is set, no network request is made at all.
                    if (sTestConfiguration == null) {
                        // shutdownNow interrupts this thread. Checking here avoids starting a
                        // request after shutdown.
                        if (currentThread.isInterrupted()) {
                            LOG.logDebug(TAG, "Cancel configuration task");
                            return;
                        }
                        HttpHost host = new HttpHost(UriConstants.getInstance().getPrimaryHost());
                        String url = UriConstants.CONFIGURATION_URI
                                + "?pub=" + publisherId
                                + "&deviceId=" + Utils.getDeviceId();

                        HttpResponse response = Utils.makeRequest(host, new HttpGet(url));
                        configuration = EntityUtils.toString(response.getEntity());
                        LOG.logDebug(TAG, "Recieved configuration {0} from server.", configuration);
                    } else {
                        configuration = sTestConfiguration;
                        LOG.logDebug(TAG, "Test configuration {0} applied.", configuration);
                    }
                    // Checked again after the request so that a late shutdown does not overwrite
                    // the data or the file.
                    if (currentThread.isInterrupted()) {
                        return;
                    }
                    // Replaces rather than merges: keys missing from the new JSON are dropped. It is
                    // parsed first, so a body that fails to parse leaves the old data in place.
                    HashMap<String, Object> parsed = new HashMap<String, Object>(Utils.fromJson(configuration));
                    CONFIGURATION_DATA.clear();
                    CONFIGURATION_DATA.putAll(parsed);

                    // Persisted only after a successful fetch and parse, for the next first init.
                    mFileHandler.save(CONFIGURATION_DATA);
                } catch (Exception e) {
                    // failures of configuration loading are silently ignored
                }
            }
        };
    }

    /**
     * Creates service executor.
     */
    private static synchronized void createExecutor() {
        // Created lazily and reused across init calls until shutdown sets it to null.
        if (sConfigurator == null) {
            // A single thread keeps the load task and the recipient tasks strictly ordered, and
            // keeps CONFIGURATION_DATA from being touched by two tasks at once.
            sConfigurator = (ThreadPoolExecutor) Executors.newFixedThreadPool(1, new ThreadFactory() {

                /*
                 * (non-Javadoc)
                 * @see java.util.concurrent.ThreadFactory#newThread(java.lang.Runnable)
                 */
                @Override
                public Thread newThread(Runnable r) {
                    final Thread thread = new Thread(r);
                    thread.setName("Configurator's thread");
                    return thread;
                }
            });
            sConfigurator.setKeepAliveTime(300, TimeUnit.SECONDS);
        }
    }

    /**
     * Adds new configuration recipient.
     * 
     * @param recipient A server configuration recipient to add. Can be <code>null</code> then
     * objects skipped and adding operation is not executed; the previous collection of recipients
     * remains unchanged;
     */
    public static synchronized void addRecipient(IServerConfigurable recipient) {
        if (recipient != null) {
            ConfigurationTaskWrapper configurationTaskWrapper = new ConfigurationTaskWrapper(recipient);
            LOG.logDebug(TAG, "Adding new recipient {0}", recipient);
            // Wrappers are equal when their recipients are equal, so adding the same recipient
            // twice keeps only one set entry. Its configuration is still queued again.
            if (!RECIPIENTS.add(configurationTaskWrapper)) {
                LOG.logDebug(TAG, "This {0} recipient has already been added.", recipient);
            }
            // If the service has not been initialised or has been shut down, nothing is queued.
            // The recipient is configured at the next initService.
            enqueueConfiguration(configurationTaskWrapper);
        }
    }

    /**
     * Removes a recipient and cancels its scheduled configuration task, if any.
     * 
     * @param recipient A recipient of the server configuration object. Can be <code>null</code> then
     * removing operation will not executed.
     */
    public static synchronized void removeRecipient(IServerConfigurable recipient) {
        if (recipient != null && sConfigurator != null) {
            ConfigurationTaskWrapper wrp = getWrapperByRecepient(recipient);
            if (wrp != null) {
                LOG.logDebug(TAG, "Removing recipient {0}", recipient);
                RECIPIENTS.remove(wrp);
                if (wrp.isScheduledInExecutor()) {
                    BlockingQueue<Runnable> queue = sConfigurator.getQueue();
                    // Interrupts the task if it is already running, and stops it from starting if
                    // it is still queued. The removed recipient may still get one configure call
                    // if it has already begun.
                    wrp.getRunningTask().cancel(true);
                    LOG.logDebug(TAG, "Working queue size {0}", queue.size());
                }
            }
        }
    }

    /**
     * Safe configuration operation. Exceptions thrown by the recipient are logged.
     * 
     * @param recipient A recipient for server configuration data.
     */
    private static void safeApplyConfiguration(IServerConfigurable recipient) {
        if (recipient != null) {
            try {
                LOG.logInfo(TAG, "Running configuration for {0}", recipient);
                // Every recipient receives the same shared map, not a copy.
                recipient.configure(CONFIGURATION_DATA);
            } catch (Exception exception) {
                LOG.logThrowable(TAG, exception);
            }
        }
    }

    /**
     * Enqueue current configuration task. Puts task to a queue.
     * 
     * @param recipient
     *            A configuration recipient instance. Cannot be {@code null};
     */
    private static void enqueueConfiguration(ConfigurationTaskWrapper recipient) {
        // A null or shut-down executor makes this a no-op, and the wrapper's task stays null.
        if (sConfigurator != null && !sConfigurator.isShutdown()) {
            recipient.setRunningTask(sConfigurator.submit(recipient));
            LOG.logDebug(TAG, "Working queue size {0}", sConfigurator.getQueue().size());
        }
    }

    /**
     * Returns the wrapped object by the given recipient.
     * 
     * @param recipient
     *            A server configuration recipient whose wrapper is looked for. Cannot be {@code null};
     * @return The wrapped object by the given recipient or <code>null</code> if not found.
     */
    private static ConfigurationTaskWrapper getWrapperByRecepient(IServerConfigurable recipient) {
        IServerConfigurable conf = null;
        for (ConfigurationTaskWrapper wrp : getRecipientsSnapshot()) {
            conf = wrp.getRecepient();
            if (conf != null && conf.equals(recipient)) {
                return wrp;
            }
        }
        return null;
    }

    /**
     * Shutting down the configuration service. Enqueue the task of handling this termination to the configuration service queue. This will help to shutdown the service in orderly way.
     */
    public static synchronized void shutdown() {
        if (sConfigurator != null) {
            // Nulling the field first makes later add, remove and enqueue calls no-ops while this
            // shutdown is still queued.
            final ExecutorService configurationService = sConfigurator;
            sConfigurator = null;
            // The shutdown is queued behind any pending tasks, but shutdownNow then drops whatever
            // is still queued after it and interrupts the current thread.
            configurationService.execute(new Runnable() {

                @Override
                public void run() {
                    Utils.lowerCurrentThreadPriority();
                    LOG.logDebug(TAG, "Shutting down configurator service...");
                    configurationService.shutdownNow();
                    // now we need to load configuration again
                    sLoadConfig = true;
                    IServerConfigurable recep = null;
                    synchronized (ServerConfigurationService.class) {
                        // A new init may have run before this task; its recipients are kept.
                        if (sConfigurator != null) {
                            return;
                        }
                        //we need to remove every recipient that is not constant
                        for (ConfigurationTaskWrapper wrp : getRecipientsSnapshot()) {
                            recep = wrp.getRecepient();
                            if (recep == null) {
                                RECIPIENTS.remove(wrp);
                                continue;
                            }
                            if (!recep.isConstantRecepient()) {
                                RECIPIENTS.remove(wrp);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns copy of the recipients set.
     * 
     * @return A copy of the recipients set;
     */
    static synchronized Set<ConfigurationTaskWrapper> getRecipientsSnapshot() {
        // A copy lets callers iterate while RECIPIENTS is changed under the class lock by other
        // threads.
        return new HashSet<ConfigurationTaskWrapper>(RECIPIENTS);
    }

    /**
     * Service constructor. The service is used only through its static methods.
     */
    private ServerConfigurationService() {
    }

    /**
     * For testing purposes.
     * 
     * @param configuration
     *            Test configuration. If it is not <code>null</code> then it will be applied instead
     *            of configuration data that received from a server.
     */
    static void enableTestConfiguration(String configuration) {
        // Takes effect for load tasks that run after this call. Set it to null to use the server
        // again.
        sTestConfiguration = configuration;
    }

    /**
     * Server configuration interface. Implemented by all configurable services.
     * <p>
     * The service holds recipients by weak references.
     * 
     */
    public interface IServerConfigurable {

        /**
         * Configure service module with new data. In this method recipient of configuration
         * data sets new service configuration. If this instance is garbage collected then this
         * method will not be called.
         * 
         * @param data
         *            A map with serial object that listed in configuration
         *            file on a server;
         */
        void configure(Map<String, Object> data);

        /**
         * Defines a recipient as a all time recipient.
         * 
         * @return Whether recipient is all time recipient or not.
         */
        boolean isConstantRecepient();
    }

}
