// Stand-in for the Elmelia (iVdopia) SDK's com.elmelia.client.android.VDOParser: parses the ad data
// AdsFetchHelper fetched and reports it to the AdParseEventListener (VDOAdController). The stand-in
// hands the fetched data on unparsed as the ad markup.
package com.elmelia.client.android;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

final class VDOParser {

	interface AdParseEventListener {
		void adParseStatus(boolean status, FetchedAdInfo data);
	}

	void initParser(InputStream in, AdParseEventListener listener) {
		FetchedAdInfo info = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			info = new FetchedAdInfo();
			info.adDataString = out.toString("UTF-8");
		} catch (Exception e) {
			info = null;
		}
		if (listener != null) {
			listener.adParseStatus(info != null, info);
		}
	}
}
