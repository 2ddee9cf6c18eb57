/*
 * Turns a raw response body into a typed result for DataServiceNew.
 */
package com.dordetra.http;

public abstract class Parser<T>
{
	abstract T parserMethod(String response) throws Exception;
}
