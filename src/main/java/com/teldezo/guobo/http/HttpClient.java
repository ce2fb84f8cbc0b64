/*
 * Issues GET requests over HttpURLConnection with retries and stores downloaded media in the app's
 * files directory. Each media URL maps to a file named by the hex MD5 of the URL, so getMedia and
 * isContain build the same path, and a file already present is returned without a request.
 * httpRequest is the single request path, and the Response it returns wraps the open connection.
 */
package com.teldezo.guobo.http;

import android.content.Context;
import android.util.Log;

import com.teldezo.guobo.entity.Configuration;
import com.teldezo.guobo.entity.Response;
import com.teldezo.guobo.entity.VersionInfo;
import com.teldezo.guobo.entity.WenboException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HttpClient
{

	private static final String TAG = "DownloadMedia";
    private static final int OK = HttpURLConnection.HTTP_OK;
    private static final int INTERNAL_SERVER_ERROR = HttpURLConnection.HTTP_INTERNAL_ERROR;
    private static final int CONNECTION_TIMEOUT = 3000;
    private static final int READ_TIMEOUT = 10000;
    /**
     * Number of retries after the first attempt, so httpRequest makes at most four attempts.
     */
    private int retryCount = 3;
    private Context mContext;
    private MessageDigest mDigest;
    public HttpClient(Context context)
    {
    	this.mContext = context;
    	try
    	{
    		mDigest = MessageDigest.getInstance("MD5");
    	}
    	catch(NoSuchAlgorithmException e)
    	{
    		
    	}
    }

    /**
     * Sends ctVersion as the raw query string to the configured client URL and builds a
     * VersionInfo from the JSON reply. Request failures are rethrown wrapped in a new
     * WenboException.
     */
    public VersionInfo getUpdateJson(String ctVersion) throws WenboException
    {
    	String url = Configuration.getClientUrl();
    	Response res;
    	try
    	{
    		res = get(url,ctVersion);
    	}
    	catch(WenboException e)
    	{
    		throw new WenboException(e);
    	}
    	return new VersionInfo(res.asJSONObject());
    }
    
    /**
     * A URL whose hashed file already exists is answered from disk; otherwise its body is
     * downloaded and written under that name.
     */
    public String getMedia(String url) throws WenboException
    {
    	String filename = getMd5(url);
    	String s;
    	if(isContain(url))
    	{
    		s = mContext.getFilesDir() + File.separator + filename;
    	}
    	else
    	{
			Response res = get(url);
			s = writeToFile(res.asStream(),filename);
    	}
    	return s;
    }
    
    public boolean isContain(String url)
    {
    	String filename = getMd5(url);
    	String path = mContext.getFilesDir() + File.separator + filename;
    	File f = new File(path);
    	return f.exists();
    }
    
    private String writeToFile(InputStream iStream,String filename) throws WenboException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try
        {
        	Log.d("LDS","new write to file");
            in = new BufferedInputStream(iStream);

            // Writes under the bare hashed name inside the files directory, replacing any earlier
            // file of that name.
            out =  new BufferedOutputStream(mContext.openFileOutput(filename,
        			Context.MODE_WORLD_READABLE));
            byte[] buff = new byte[1024];
            int read;
            while ((read = in.read(buff)) != -1) {
                out.write(buff, 0, read);
            }

        } catch (IOException e) {
        	
            Log.e("HttpClient", "writeToFile", e);
            // a partial file would pass for the cached media next time
            mContext.deleteFile(filename);
            throw new WenboException(e);
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e("HttpClient", "cannt close in.", e);
                }
            }
            if (null != out) {
                try {
                	Log.d("LDS","new write to file to -> " + filename);
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    Log.e("HttpClient", "cannt close out.", e);
                }
            }
        }
        // Returns the same path that isContain checks, so the next getMedia call for this URL
        // skips the download.
        return mContext.getFilesDir() + File.separator + filename;
    }

    public Response get(String url) throws WenboException
    {
        return httpRequest(url,null);
    }
    
    public Response get(String url,String requestData) throws WenboException
    {
        return httpRequest(url,requestData);

    }
    
    public Response httpRequest(String url,String requestData)throws WenboException
    {
    	HttpURLConnection con = null;
    	Response res = null;
    	int retry = retryCount + 1;
    	for (int i = 0; i < retry; i++)
    	{
    		int responseCode = -1;
    		try
    		{
    			String requestUrl = url;
    			if(requestData != null)
    			{
    				requestUrl = url + "?" + requestData;
    			}
    			con = (HttpURLConnection) new URL(requestUrl).openConnection();
    			con.setConnectTimeout(CONNECTION_TIMEOUT);
    			con.setReadTimeout(READ_TIMEOUT);
    			con.setDoInput(true);
    			con.setRequestMethod("GET");
    			res = new Response(con);
    			responseCode = con.getResponseCode();
    			// On success the connection stays open, because the finally block disconnects only
    			// on other codes, so the Response can still read the body.
    			if (responseCode == OK)
    			{
    				return res;
    			}
    			// client errors and the last attempt fail at once, server errors are retried
    			if (responseCode < INTERNAL_SERVER_ERROR || i == retryCount)
    			{
    				// For example, 404 throws on the first attempt, while 503 is retried and
    				// throws only when i reaches 3.
    				throw new WenboException(responseCode + "");
    			}
    			
    		}
    		catch (IOException ioe)
    		{
    			// Network errors are retried silently. Only the last one surfaces, as its message
    			// followed by the response code, which is still -1 if no response arrived.
    			if (i == retryCount)
    			{
    				throw new WenboException(ioe.getMessage() + responseCode);
    			}
    		} 
    		finally
    		{
    			if (responseCode != OK && con != null)
    			{
    				con.disconnect();
    			}
    		}
    		
    	}
    	return res;
     }
    
    private String getHashString(MessageDigest digest)
    {
    	StringBuilder builder = new StringBuilder();
    	for(byte b : digest.digest())
    	{
    		// Each byte becomes two lowercase hex digits, high nibble first: byte -1 gives b >> 4
    		// & 0xf = 15 and b & 0xf = 15, so "ff", and a 16-byte MD5 yields 32 characters.
    		builder.append(Integer.toHexString(b >> 4 & 0xf));
    		builder.append(Integer.toHexString(b & 0xf));
    	}
    	return builder.toString();
    }
    
    private String getMd5(String url)
    {
    	// digest() in getHashString also resets the shared digest, so each call hashes only this
    	// URL's bytes, encoded in the platform default charset.
    	mDigest.update(url.getBytes());
    	return getHashString(mDigest);
    }
    
}
