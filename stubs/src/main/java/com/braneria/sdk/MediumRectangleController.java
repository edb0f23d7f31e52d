// Stand-in for the Braneria SDK's com.braneria.sdk.MediumRectangleController: the AdController of GSMediumRectangleAdView (300x250).
package com.braneria.sdk;

import android.content.Context;

final class MediumRectangleController extends AdController {
	MediumRectangleController(Context context) {
		super(context, 300, 250);
	}
}
