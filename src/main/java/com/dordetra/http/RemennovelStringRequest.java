/*
 * A Volley string request that chooses GET or POST by whether form params are given, optionally
 * asks for gzip through an Accept-Encoding header, and carries its own priority and RetryPolicy.
 * Responses are caching-eligible in every convenience constructor. In parseNetworkResponse,
 * MultiInputStreamHelper picks a decoding stream from the response headers, and the body is read
 * as text in the header charset. Any failure there becomes a ParseError that reaches the error
 * listener.
 */
package com.dordetra.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class RemennovelStringRequest extends StringRequest
{
    /**
     * Returned by getPriority, which Volley uses to order queued requests; it is NORMAL unless the
     * full constructor sets another value.
     */
    private Priority priority = Priority.NORMAL;
    /**
     * Holds at most the Accept-Encoding entry. getHeaders returns this map itself.
     */
    private Map<String, String> headers = new HashMap<String, String>();
    
    private Map<String, String> params;
    
    
    /**
     * Response caching follows shouldCache, and every other constructor passes true. A null
     * encoding sends no Accept-Encoding header.
     */
    public RemennovelStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener
    		,boolean shouldCache,Priority priority,MultiInputStreamHelper.IEncoding encoding)
    {
        super(method, url, listener, errorListener);
        setShouldCache(shouldCache);
        this.priority = priority;
        
        if(encoding != null)
        {
        	headers.put("Accept-Encoding", encoding.encoding);
        }
    }
    
    /**
     * A null params map means GET; any non-null map, even an empty one, means POST. Uses the
     * default policy: 10000 ms timeout, 0 retries, backoff multiplier 1.
     */
    public RemennovelStringRequest(String url ,Map<String, String> params,Response.Listener<String> listener, Response.ErrorListener errorListener)
    {
    	this(params == null ? Method.GET : Method.POST ,url,listener,errorListener,true,Priority.NORMAL,MultiInputStreamHelper.IEncoding.ESENCGZIP);
    	this.params = params;
    	
    	setRetryPolicy(new RetryPolicy());
    }
    
    /**
     * Same as above but with a caller-chosen timeout; retries stay at 0.
     */
    public RemennovelStringRequest(String url ,Map<String, String> params,Response.Listener<String> listener, Response.ErrorListener errorListener , int timeOut)
    {
    	this(params == null ? Method.GET : Method.POST ,url,listener,errorListener,true,Priority.NORMAL,MultiInputStreamHelper.IEncoding.ESENCGZIP);
    	this.params = params;
    	
    	setRetryPolicy(new RetryPolicy(timeOut));
    }
    
    /**
     * isEZip false passes a null encoding, so no Accept-Encoding header is sent.
     */
    public RemennovelStringRequest(String url ,Map<String, String> params,Response.Listener<String> listener, Response.ErrorListener errorListener 
    		, int timeOut , int times ,boolean isEZip)
    {
    	this(params == null ? Method.GET : Method.POST ,url,listener,errorListener,true,Priority.NORMAL
    			,isEZip ? MultiInputStreamHelper.IEncoding.ESENCGZIP : null);
    	this.params = params;
    	
    	setRetryPolicy(new RetryPolicy(timeOut, times));
    }
    
    /**
     * For POST, StringRequest encodes these as the form body; a null map yields no body.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError
    {
    	return this.params;
    }
    
    @Override
    public Priority getPriority()
    {
        return priority;
    }
    
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
    	return headers;
    }
    
    @Override
    public com.android.volley.RetryPolicy getRetryPolicy() {
    	return super.getRetryPolicy();
    }
    
    @Override
    public String getCacheKey() {
    	return super.getCacheKey();
    }
    
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response)
    {
        InputStream resInputStream = null;
        try
        {
            // 使用自定义工具根据压缩算法返回对应的流
            resInputStream = new ByteArrayInputStream(response.data);
            resInputStream = MultiInputStreamHelper.getInputStream(response.headers,
                    resInputStream);
            // 统一解析返回结果
            String result = InputStreamUtils.getString(resInputStream,
                    HttpHeaderParser.parseCharset(response.headers));
            // The cache entry comes from the response's cache headers, so setShouldCache alone
            // does not decide how long a response stays fresh.
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e)
        {
            return Response.error(new ParseError(e));
        } catch (Exception e)
        {
            // Any other failure while decoding or reading is also reported as a ParseError rather
            // than thrown.
            return Response.error(new ParseError(e));
        }finally{
        	// Closes whichever stream was assigned last, which is the helper's wrapper when one
        	// was created. Errors on close are only printed.
        	if(resInputStream != null)
        		try
        		{
        			resInputStream.close();
        		} catch (Exception e)
        		{
        			e.printStackTrace();
        		}
        }
    }
}
