// Stand-in for the Elmelia (iVdopia) SDK's com.elmelia.client.android.ThreadTask: the AsyncTask-like base
// of FollowUrlTask; execute runs doInBackground on a new thread.
package com.elmelia.client.android;

abstract class ThreadTask<Params, Progress, Result> {

	public abstract Result doInBackground(Params... params);

	@SafeVarargs
	final void execute(final Params... params) {
		new Thread(new Runnable() {
			public void run() {
				doInBackground(params);
			}
		}).start();
	}
}
