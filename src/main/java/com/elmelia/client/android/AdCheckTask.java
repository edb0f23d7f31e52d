package com.elmelia.client.android;

/**
 * Adds delay to the shared elapsedMillis on each run and polls again until the total exceeds 2000
 * ms. At 300 ms steps that is the 7th run (2100 ms).
 */
final class AdCheckTask implements Runnable {

	private final long delay;
	private AdPlayer$1 owner;

	AdCheckTask(final AdPlayer$1 owner, final long delay) {
		this.owner = owner;
		this.delay = delay;
	}

	public final void run() {

		this.owner.adPlayer.elapsedMillis += delay;
		// stop waiting for the ad once more than two seconds have passed
		if (this.owner.adPlayer.elapsedMillis > 2000) {
			this.owner.adPlayer.controller.setState(7);
			this.owner.adPlayer.controller.showPage(5);
		}
		else {
			this.owner.adPlayer.scheduleAdCheck(delay);
		}
	}
}
