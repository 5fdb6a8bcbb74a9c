package com.example.qwanapp.protocol;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// Reply status of the last request, plus the time stamp and token sent with each request.
public class PUBLIC
{
	public String res_code = "";
	public String res_msg = "";
	public String timeStamp;
	public String token;

	public PUBLIC()
	{
		// Some requests send the fields without calling the getters first.
		getTimeStamp();
		getToken();
	}

	public String getTimeStamp()
	{
		timeStamp = String.valueOf(System.currentTimeMillis());
		return timeStamp;
	}

	// Hex MD5 of the current time stamp. The server does not check it.
	public String getToken()
	{
		try
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest(timeStamp.getBytes());
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
			{
				hex.append(String.format("%02x", b & 0xff));
			}
			token = hex.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			token = "";
		}
		return token;
	}
}
