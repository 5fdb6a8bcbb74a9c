package com.example.qwanapp.protocol;

public class BANNER
{
	public String image = "";
	public String linkAddress = "";
}
