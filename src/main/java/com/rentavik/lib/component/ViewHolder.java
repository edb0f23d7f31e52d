package com.rentavik.lib.component;

import android.view.View;

/**
 * Holds two views of current adaptor maintains and operates
 * with them during updates.
 *
 */
final class ViewHolder {

		/**
		 * View which is currently shown to the user.
		 */
		private View mAdView;
		/**
		 * Previously precached view.
		 */
		private View mPrecachedAdView;

		/**
		 * @return view which is currently shown on the devince.
		 */
		View getAdView() {
            return mAdView;
        }

        void setAdView(View adView) {
            mAdView = adView;
        }
		/**
		 * @return the precached ad view, which is ready for showing.
		 */
		View getPrecachedAdView() {
            return mPrecachedAdView;
        }

        void setPrecachedAdView(View precachedAdView) {
            mPrecachedAdView = precachedAdView;
        }
	}
