/*
 * Part of the stand-in backend for the app's HTTP API (stubs/server).
 * Thrown by a handler to end the request with code "2" and this msg.
 */
package com.example.qwanapp.server;

public class Fail extends RuntimeException
{
	public Fail(String msg)
	{
		super(msg);
	}
}
