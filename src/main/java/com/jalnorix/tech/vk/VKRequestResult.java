/*
 * Filled in for each request; the tests expect error to be DummyNull on success.
 */
package com.jalnorix.tech.vk;

public class VKRequestResult {

	public String data;
	public Object error;
}
