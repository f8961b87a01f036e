package com.nokia.mid.ui;

/*
 * Stand-in for the phone's device API, which no registry serves: the backlight of the emulated
 * phone has nothing to set, so setLights does nothing.
 */
public class DeviceControl
{
	/**
	 * Empty, unlike Nokia's, which sets the backlight.
	 */
	public static void setLights(int num,int level)
	{}
}
