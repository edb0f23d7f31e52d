/*
 * Persists each UserAccount as a serialized Java object, one file per user/publisher pair, inside
 * an app-private directory, and keeps loaded accounts in a map keyed by user id followed by
 * publisher id. getAccount checks the map, then reads the file and can build an unsaved account;
 * saveAccount writes an account back and gives it its file name. initCacheDirectory must run
 * before any file access, because every file method resolves names against the static directory it
 * sets. One static lock serializes file reads, writes, deletes and listings, while the map is used
 * outside it.
 */
package com.rentavik.lib.currency;

import android.content.Context;

import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class UserAccountStorage {

    private static final int INITIAL_CACHE_CAPACITY = 4;

    private static final LoggerExt LOG = LoggerExt.getInstance();

    private static final String TAG = "CurrencyManager";

    /**
     * Reentrant and static, so the singleton's file methods share it and loadAccount can call
     * readFile while holding it.
     */
    private static final Lock LOCK = new ReentrantLock();

    private static final UserAccountStorage INSTANCE = new UserAccountStorage();
    
    /**
     * Holds the same UserAccount objects callers edit, so later getAccount calls see changes
     * before they are saved.
     */
    private final Map<String, UserAccount> mAccountCache;

    private static File sCacheDir;

    private UserAccountStorage() {
        mAccountCache = new HashMap<String, UserAccount>(INITIAL_CACHE_CAPACITY);
    }

    public static UserAccountStorage getInstance() {
        return INSTANCE;
    }

    /**
     * On a cache miss the file is read; with pCreateIfNew false and no file, null is stored under
     * the key, which the next call treats as a miss and retries. A created account reaches disk
     * only through saveAccount.
     */
    UserAccount getAccount(final AccountInfo pAccountInfo, boolean pCreateIfNew) {
        String userId = pAccountInfo.getUserId();
        String pubId = pAccountInfo.getPubId();
        String cacheKey = userId + pubId;
        UserAccount account = mAccountCache.get(cacheKey);
        if (account == null) {
            account = loadAccount(pAccountInfo);
            if (pCreateIfNew && account == null) {
                account = createAccount(pAccountInfo);
            }
            mAccountCache.put(cacheKey, account);
        }

        return account;
    }

    String[] getCachedFileList() {
        try {
            LOCK.lock();
            return sCacheDir.list();
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * Reads every file anew instead of using the map, and skips files that cannot be read.
     */
    List<UserAccount> getAllAccounts() {
        List<UserAccount> accounts = new ArrayList<UserAccount>();
        UserAccount account = null;
        try {
            LOCK.lock();
            // The lock is released in a finally, so an exception while listing does not leave it held.
            for (File cached : sCacheDir.listFiles()) {
                account = readFile(cached);
                if (account != null) {
                    accounts.add(account);
                }
            }
        } finally {
            LOCK.unlock();
        }

        return accounts;
    }

    /**
     * The new account has no cache file name, so isNew reports true until it is saved; it is
     * marked device-id based when the user id equals the current device id.
     */
    private static UserAccount createAccount(final AccountInfo pAccountInfo) {
        UserAccount newAccount = new UserAccount();
        newAccount.setPubId(pAccountInfo.getPubId());
        String fUserId = pAccountInfo.getUserId();
        newAccount.setUserId(fUserId);
        String deviceId = Utils.getDeviceId();
        newAccount.setDeviceId(deviceId);
        newAccount.setUserIdDeviceIdBased(deviceId.equals(fUserId));

        return newAccount;
    }

    /**
     * Deletes the given cache file from the account storage.
     */
    public void clearStorage(final String pCacheFileName) {
        try {
            LOCK.lock();
            File cache = new File(sCacheDir, pCacheFileName);
            // A missing file and a failed delete both only log a warning; nothing is thrown to the
            // caller.
            if (!cache.exists() || !cache.delete()) {
                LOG.logWarning(TAG, "Failed to delete user account data file {0}", cache.getName());
            }
        } finally {
            LOCK.unlock();
        }
    }

    boolean hasCachedFiles(final AccountInfo pAccountInfo) {
        // Uses the same name as loadAccount and saveAccount, so this tells whether an account for
        // the pair has been written.
        String cacheFileName = createFileName(pAccountInfo.getUserId(), pAccountInfo.getPubId());
        try {
            LOCK.lock();
            return new File(sCacheDir, cacheFileName).exists();
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * Loads account for given account info from its cache file.<br/>
     * Returns null if the file is missing or cannot be read.
     * 
     * @param pAccountInfo
     * @return the loaded account or null
     */
    private UserAccount loadAccount(final AccountInfo pAccountInfo) {

        String cacheFileName = createFileName(pAccountInfo.getUserId(),
                pAccountInfo.getPubId());
        try {
            LOCK.lock();
            File f = new File(sCacheDir, cacheFileName);
            return readFile(f);
        } finally {
            LOCK.unlock();
        }
    }

    private UserAccount readFile(final File pCachedAccount) {
        ObjectInputStream objis = null;
        try {
            InputStream cached = new BufferedInputStream(
                    new FileInputStream(pCachedAccount));
            objis = new ObjectInputStream(cached);
            Object userAccount = objis.readObject();
            LOG.logDebug(TAG, "User account: {0} has been loaded from file.", userAccount);
            UserAccount result = (UserAccount) userAccount;
            // The cache file name field is transient and not part of the serialized data;
            // restoring it from the file name makes isNew return false for loaded accounts and
            // lets saveAccount overwrite that same file.
            result.setCacheFilename(pCachedAccount.getName());

            return result;

        } catch (FileNotFoundException e) {
            // A missing file is the normal case for an account never saved, so null is returned
            // without a log.
            return null;
        } catch (IOException e) {
            LOG.logWarning(TAG, "Error occured while loading {0} user account!", pCachedAccount);
            return null;
        } catch (ClassNotFoundException e) {
            LOG.logWarning(TAG, "Could not load UserAccount class!");
            return null;
        } finally {
            Utils.closeStream(objis);
        }
    }

    private static String createFileName(final String pUserId, final String pPubId) {

        String userPub = pUserId + pPubId;
        // User id then publisher id are concatenated and passed to Utils.sha1 with the string's
        // hashCode as a second argument; the result is used directly as a file name in the cache
        // directory.
        return Utils.sha1(userPub, String.valueOf(userPub.hashCode()));
    }

    /**
     * Saves account in storage.
     * 
     * @param pAccount
     *            The account that has to be present in storage.
     */
    public void saveAccount(UserAccount pAccount) {
        ObjectOutputStream objoos = null;
        try {
            LOCK.lock();
            String cacheFileName = pAccount.getCacheFilename();
            // The first save assigns the derived name; accounts read from disk keep the name of
            // the file they came from.
            if (cacheFileName == null) {
                cacheFileName = createFileName(pAccount.getUserId(), pAccount.getPubId());
                pAccount.setCacheFilename(cacheFileName);
            }
            // FileOutputStream truncates an existing file, so the file holds only the latest
            // written object.
            OutputStream cached = new BufferedOutputStream(new FileOutputStream(
                    new File(sCacheDir, cacheFileName)));

            objoos = new ObjectOutputStream(cached);
            objoos.writeObject(pAccount);
            LOG.logDebug(TAG, "User account: {0} has been successfully written to file.", pAccount);
        } catch (IOException e) {
            // Write failures are logged, not thrown, so callers such as changeBalance carry on as
            // if the save happened.
            LOG.logError(TAG, "Error occured while saving response!");
        } finally {
            // The stream is closed while the lock is still held, so the whole write is flushed
            // before another thread can read the file.
            Utils.closeStream(objoos);
            LOCK.unlock();
        }
    }

    static void initCacheDirectory(final Context pContext) {

        // Context.getDir returns the app-private directory with this name, creating it if needed.
        sCacheDir = pContext.getDir("cm", Context.MODE_PRIVATE);
    }

}
