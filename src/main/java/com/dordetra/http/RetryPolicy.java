package com.dordetra.http;

import com.android.volley.DefaultRetryPolicy;

/**
 * With multiplier 1, Volley doubles the timeout on each retry: 10000 ms, then 20000, then 40000.
 * The defaults allow a single attempt.
 */
public class RetryPolicy extends DefaultRetryPolicy
{
	/** The default socket timeout in milliseconds */
    public static final int DEFAULT_TIMEOUT_MS = 10000;

    /** The default number of retries */
    public static final int DEFAULT_MAX_RETRIES = 0;

    /** The default backoff multiplier */
    public static final float DEFAULT_BACKOFF_MULT = 1f;
	
	public RetryPolicy()
	{
		super(DEFAULT_TIMEOUT_MS,DEFAULT_MAX_RETRIES,DEFAULT_BACKOFF_MULT);
	}
	
	public RetryPolicy(int timeOut)
	{
		super(timeOut,DEFAULT_MAX_RETRIES,DEFAULT_BACKOFF_MULT);
	}
	
	public RetryPolicy(int timeOut,int times)
	{
		super(timeOut,times,DEFAULT_BACKOFF_MULT);
	}

}
