package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.SequentAsyncTask;
import com.rentavik.lib.util.Utils;

/**
 * Mraid event implementation for parsing parameters from raw string form of the
 * parameter.
 * 
 * @param <T>
 *            the target class type which will be filled with data from JSON
 *            string
 */
abstract class AbstractParseParamsEvent<T> extends MraidEvent implements
		IPropertiesParsedCallback<T> {
	/**
	 * Logger entity
	 */
	private static final LoggerExt LOG = LoggerExt.getInstance();
	/**
	 * Event TAG
	 */
	private static final String TAG = AbstractParseParamsEvent.class
			.getSimpleName();
	/**
	 * The target entity class instance
	 */
	final Class<T> mTargetClass;

	/**
	 * Constructor
	 * 
	 * @param targetClass
	 *            the class type that needs to parsed. Cannot be
	 *            <code>null</code>
	 */
	protected AbstractParseParamsEvent(Class<T> targetClass) {
		// A null class here only fails later, on the background parse thread.
		mTargetClass = targetClass;
	}

	@Override
	final void fireEvent(MraidView view, Object[] args) {
		// must have some arguments; the first one is a JSON string
		if (!checkArgs(args)) {
			// Invalid arguments are only logged here; no error event is sent to the creative.
			LOG.logError(TAG, "Attributes to parse are empty. Skipped.");
			return;
		}

		if (!setUpEvent(view, args)) {
			// some error occured
			LOG.logError(TAG, "Attributes are invalid for this view state. Skipped.");
			return;
		}

		// there are exactly one argument
		String properties = (String) args[0];

		parseProperties(properties, this);
	}

	/**
	 * Abstract method that whould be implemented at the concrete events
	 * 
	 * @param view
	 *            the target view
	 * @param args
	 *            the input arguments
	 * @return <code>true</code> if set up successfully. <code>false</code>
	 *         otherwise
	 */
	protected abstract boolean setUpEvent(MraidView view, Object[] args);

	/**
	 * Runs the parsing of the raw string parameters to bean instance
	 * 
	 * @param props
	 *            the raw properties
	 * @param callback
	 *            the callback that need to be notified
	 */
	private void parseProperties(final String props,
			final IPropertiesParsedCallback<T> callback) {
		// SequentAsyncTask queues the parse with other sequential tasks, so results arrive in
		// submission order; the callback runs in onPostExecute.
		new SequentAsyncTask<T>(10) {

			/**
			 * Parses the properties, treating single quotes as double quotes
			 *
			 * @return the parsed bean
			 */
			@Override
			protected T performInBackground() {
				// Single quotes become double quotes so JS-style JSON parses, e.g. {'a':'b'}
				// becomes {"a":"b"}; apostrophes inside values are changed too.
				return Utils.fromJson(props.replace("'", "\""), mTargetClass);
			}
			
			@Override
			protected void onPostExecute(T result) {
				// The result may be null when parsing fails; implementations of parsed must handle
				// that.
				callback.parsed(result);
			}
		}.executeSequentially();
	}
}
