// Stand-in for the Braneria SDK's com.braneria.sdk.LeaderboardController: the AdController of GSLeaderboardAdView (728x90).
package com.braneria.sdk;

import android.content.Context;

final class LeaderboardController extends AdController {
	LeaderboardController(Context context) {
		super(context, 728, 90);
	}
}
