/*
 * CoreActivity queues these and sends each one once, on a background thread, at pause.
 */
package com.jalnorix.tech.core;

/**
 * A request sent once the activity goes to the background: a POST of postData to url, or a GET
 * when postData is null.
 */
public class BackgroundRequest {

	public String url;
	public byte[] postData;
}
