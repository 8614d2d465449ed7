/*
 * Keeps one lazily created set of connection settings. Each setting starts at its field default
 * and is replaced by the matching key of a properties file when that file loads. Other classes
 * read and write these fields directly.
 */
package com.talroto.ndksocket;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Holds connection settings shared through getInstance, read from phone.properties.
 */
public class Global {
	public String phId="000000000000";
	public String psIp="192.168.0.100";
	public int psPort=5033;
	public String fsId="0A0A0A0A0A0A";
	public int fsStatus=0;
	
	private static Global singleton;
	public Global()
	{	
		Properties prop = new Properties();    
		try (InputStream fis = new FileInputStream("/data/data/com.example.testsssaa/files/phone.properties")) {
			prop.load(fis);
			phId=prop.getProperty("phId",phId);
			psIp=prop.getProperty("psIp",psIp);
			// A non-numeric psPort value throws NumberFormatException, which the IOException
			// handler does not catch.
			psPort=Integer.parseInt(prop.getProperty("psPort",""+psPort));
			fsId=prop.getProperty("fsId",fsId);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public static Global getInstance()
	{
		if (singleton == null)
		{
			singleton = new Global();
		}
		return singleton;	
	}
}
