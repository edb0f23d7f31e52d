/*
 * Requests each given URL in turn as a background task and reads only one byte from each response.
 * A failure on one URL is logged, and the loop moves on to the next.
 */
package com.elmelia.client.android;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Follows a list of urls by reading from the connection. 
 */
class FollowUrlTask extends ThreadTask<String, Void, Void> 
{
	@Override
    public Void doInBackground(String... urls)
    {
        for (String urlStr : urls)
        {
            try
            {
                URLConnection connection;
                Elmelia.VLog.d(this,"FOLLOWING URL = "+urlStr);
                connection = new URL(urlStr).openConnection();
                InputStream i = connection.getInputStream();
                // Opening the stream and reading a byte makes the request go out; the rest of the
                // body is ignored.
                i.read();
            }
            catch (Exception e)
            {
                Elmelia.VLog.i(this, "Exception while following URL connection "+e+" - "+urlStr);
            }
        }
        return null;
    }
}
