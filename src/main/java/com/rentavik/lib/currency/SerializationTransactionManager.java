/*
 * Keeps currency transactions on disk until the server confirms them, with one serialized file per
 * transaction in a private app directory. startTransaction wraps the data and writes its file, and
 * getPendingTransactions reads every file back and unwraps it. endTransaction deletes the file
 * whose name equals the data's transaction id. Entries that could not be confirmed therefore
 * survive restarts and are returned again as pending.
 */
package com.rentavik.lib.currency;

import android.content.Context;

import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

final class SerializationTransactionManager implements ITransactionManager {
	
	private static final String TAG = "SerializationTransactionManager";
	private static final LoggerExt LOG = LoggerExt.getInstance();
	private static final String CACHE_DIR = "transactions";

	private final Context mContext;

	SerializationTransactionManager(Context context) {
		// Only the application context is kept, so the manager does not hold on to an Activity.
		mContext = context.getApplicationContext();
	}

	private void saveTransaction(Transaction transaction) {
		OutputStream output = null;
		ObjectOutputStream objoos = null;
		try {
			output = new FileOutputStream(new File(getCacheDir(), transaction.getTransactionId()));
			objoos = new ObjectOutputStream(output);
			objoos.writeObject(transaction);
			LOG.logDebug(TAG, "Transaction: {0} has been successfully written to file.", Utils.toJson(transaction));
		} catch (IOException ioe) {
			// Write errors are only logged, so the caller cannot tell that the transaction was not
			// persisted.
			LOG.logError(TAG, "Error occured while saving response!");
		} finally {
			Utils.closeStream(output);
			Utils.closeStream(objoos);
		}
	}

	private Transaction loadTransaction(File toDesirialize) {
		ObjectInputStream objis = null;
		InputStream input = null;
		try {
			input = new FileInputStream(toDesirialize);
			objis = new ObjectInputStream(input);
			Object transaction = objis.readObject();
			LOG.logDebug(TAG, "Transaction: {0} has been loaded from file.", transaction );
			return (Transaction) transaction;
		} catch (IOException ioe) {
			LOG.logWarning(TAG, "Error occured while loading transaction!");
		} catch (ClassNotFoundException cnfe) {
			LOG.logWarning(TAG, "Could not load {0} class!", cnfe.getMessage());
			if (toDesirialize.delete()) {
				LOG.logWarning(TAG, "Corrupted file deleted.");
			}
		} finally {
			Utils.closeStream(objis);
			Utils.closeStream(input);
		}
		return null;
	}

	public void startTransaction(ITransactional transaction) {
		Transaction trans = new Transaction(transaction);
		saveTransaction(trans);
	}

	public List<ITransactional> getPendingTransactions() {
		File cacheDir = getCacheDir();
		List<ITransactional> transactions = new ArrayList<ITransactional>(10);
		Transaction tr = null;
		// Files that fail to load come back as null and are skipped, so the list holds only
		// readable transactions.
		for (File file : cacheDir.listFiles()) {
			tr = loadTransaction(file);
			if (tr != null) {
				transactions.add(tr.getTransaction());
			}
		}
		return transactions;
	}

	public void endTransaction(ITransactional transaction) {
		File cacheDir = getCacheDir();
		String fileName = transaction.getTransactioId();
		boolean closedTransaction = false;
		// The scan stops at the first file whose name matches. If none matches, nothing is deleted
		// and only an error is logged.
		for (File file : cacheDir.listFiles()) {
			if (file.getName().equals(fileName)) {
				file.delete();
				LOG.logDebug(TAG, "Transaction: {0} closed.", Utils.toJson(transaction));
				closedTransaction = true;
				break;
			}
		}
		if (!closedTransaction) {
			LOG.logError(TAG, "Transaction {0} could not be closed because file does not exist in {1}!", fileName,
					cacheDir.getAbsolutePath());
		}
	}

	private File getCacheDir() {
		return mContext.getDir(CACHE_DIR, Context.MODE_PRIVATE);

	}

}
