/*
 * Reads localized strings by numeric id from a resource named after the device locale, falling
 * back to /lang.xx, and fills in parameters. The resource starts with a table of two-byte offsets,
 * one per id, each pointing to a UTF string; the stream is opened once, marked, and reset after
 * each lookup so later calls reuse it.
 */
package com.nokia.mid.appl.gala;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Localizer
{
	private static Localizer instance=null;
	private static DataInputStream r=null;
	public static final String locale=System.getProperty("microedition.locale");
	
	private Localizer()
	{}
	
	public static String replace(String s,String a,String b)
	{
		int i=0;
		do
		{
			// Searches on from the end of the inserted text, so a match inside b is left alone.
			i=s.indexOf(a,i);
			if (i>=0)
			{
				s=new StringBuffer().append(s.substring(0, i)).append(b).append(s.substring(i+a.length())).toString();
				i+=b.length();
			}
		}while(i>=0);
		return s;
	}
	
	public static synchronized String getString(int id)
	{
		return getFormattedString(id,null);
	}
	
	public static synchronized String getFormattedString(int id,String[] params)
	{
		try
		{
			if (instance==null)
				instance=new Localizer();
			if (r==null)
			{
				InputStream in=instance.getClass().getResourceAsStream(new StringBuffer().append("/lang.").append(locale).toString());
				if (in==null)
					in=instance.getClass().getResourceAsStream("/lang.xx");
				if (in==null)
					return "X";
				r=new DataInputStream(in);
				r.mark(512);
			}
			r.skipBytes(id * 2);
			short offset=r.readShort();
			// Offsets count from the stream start and id*2+2 bytes are already read; e.g. id 3
			// with offset 100 skips 92 to land on byte 100.
			r.skipBytes(offset-id*2-2);
			String text=r.readUTF();
			if (!r.markSupported()) {
				r.close();
				r=null;
			}
			else
			{
				try
				{
					r.reset();
				}
				catch (IOException e)
				{
					r.close();
					r=null;
				}
			}
			if (params!=null) {
				// One parameter fills %U; several fill %0U, %1U and so on by position.
				if (params.length==1)
					text=replace(text,"%U", params[0]);
				else {
					for (int m=0;m<params.length;m++) {
						text=replace(text,new StringBuffer().append("%").append(m).append("U").toString(), params[m]);
					}
				}
			}
			return text;
		}
		catch (IOException e)
		{
			r=null;
		}
		return "E";
	}
}
