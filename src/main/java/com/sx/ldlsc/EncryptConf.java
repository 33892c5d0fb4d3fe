/*
 * Loads settings from the classpath resource /encrypt.properties once, in a static initializer
 * that runs when the class is first used, and exposes each value as a public static String field.
 * The SOAP helper classes read these fields directly. Every field starts as an empty string. After
 * a successful load, each field holds whatever getProperty returned, so a key absent from the file
 * leaves its field null.
 */
package com.sx.ldlsc;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

public class EncryptConf {

	public static String bfwsdl = "";
	public static String bfexArgs = "";
	public static String sxwsdl = "";
	public static String sysId = "";
	public static String sxexArgs = "";
	public static String SXww_dxwsdl = "";
	public static String SXnw_dxwsdl = "";
	public static String SXnw_dxid = "";
	public static String SXnw_dxtype = "";
	public static String SXnw_dxpwd = "";
	public static String ww_url = "";
	public static String ww_nameSpace = "";
	public static String ww_methodName = "";
	public static String ww_uri = "";
	public static String ww_opType = "";
	public static String ww_pwd = "";
	public static String ww_userid = "";
	public static String nw_url = "";
	public static String nw_nameSpace = "";
	public static String nw_methodName = "";
	public static String nw_keyId = "";
	public static String nw_uri = "";
	public static String nw_opType = "";
	public static String nw_userid = "";
	public static String nw_pwd = "";
	
	static {
		try {
			Properties p = new Properties();
			// The leading slash resolves the name from the classpath root rather than from this
			// class's package.
			URL u = EncryptConf.class.getResource("/encrypt.properties");
			// Every field is assigned only after load succeeds, so an IOException from openStream
			// or load leaves every field at its empty-string default.
			p.load(u.openStream());
			bfwsdl = p.getProperty("BF_WSDL");
			bfexArgs = p.getProperty("BF_exArgs");
			sxwsdl = p.getProperty("SX_WSDL");
			sysId = p.getProperty("SX_sysId");
			sxexArgs = p.getProperty("SX_exArgs");
			SXww_dxwsdl = p.getProperty("SXww_dxwsdl");
			SXnw_dxwsdl = p.getProperty("SXnw_dxwsdl");
			SXnw_dxid = p.getProperty("SXnw_dxid");
			SXnw_dxpwd = p.getProperty("SXnw_dxpwd");
			SXnw_dxtype = p.getProperty("SXnw_dxtype");
			ww_url = p.getProperty("ww_url");
			ww_nameSpace = p.getProperty("ww_nameSpace");
			ww_methodName = p.getProperty("ww_methodName");
			ww_uri = p.getProperty("ww_uri");
			ww_opType = p.getProperty("ww_opType");
			ww_pwd = p.getProperty("ww_pwd");
			ww_userid = p.getProperty("ww_userid");
			nw_url = p.getProperty("nw_url");
			nw_nameSpace = p.getProperty("nw_nameSpace");
			nw_methodName = p.getProperty("nw_methodName");
			nw_keyId = p.getProperty("nw_keyId");
			nw_uri = p.getProperty("nw_uri");
			nw_opType = p.getProperty("nw_opType");
			nw_userid = p.getProperty("nw_userid");
			nw_pwd = p.getProperty("nw_pwd");
		} catch (IOException e) {
			// Only IOException is handled; the class still finishes initializing, with empty
			// settings.
			e.printStackTrace();
		}

	}
}
