/*
 * Holds the namespace URIs and preferred prefixes for the registry's XML messages, each NS_
 * constant paired with a PREFIX_ constant of the same suffix. DefaultResponseFactory uses the
 * namespaces to locate elements and to key its XML mappings.
 */
package de.evdanor.rritoolkit;

/**
 * Collection of constants used for the Denic RRI Interface.
 */
public class DenicConstants {

	/**
	 * Denic API version string
	 */
	public static final String RRI_VERSION = "2.0";

	/**
	 * RRI namespace, default namespace 
	 */
	public static final String NS_GLOBAL = "http://registry.denic.de/global/1.0";
	public static final String PREFIX_GLOBAL = "";

	public static final String NS_DOMAIN = "http://registry.denic.de/domain/1.0";
	public static final String PREFIX_DOMAIN = "domain";

	public static final String NS_CONTACT = "http://registry.denic.de/contact/1.0";
	public static final String PREFIX_CONTACT = "contact";

	public static final String NS_TXN = "http://registry.denic.de/transaction/1.0";
	public static final String PREFIX_TXN = "tr";

	public static final String NS_DNS_ENTRY = "http://registry.denic.de/dnsentry/1.0";
	public static final String PREFIX_DNS_ENTRY = "dnsentry";

	public static final String NS_MESSAGE = "http://registry.denic.de/msg/1.0";
	public static final String PREFIX_MESSAGE = "msg";

	/**
	 * Unlike the others, this is the standard W3C namespace for schema-instance attributes such as
	 * xsi:type.
	 */
	public static final String NS_XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String PREFIX_XSI = "xsi";

	private DenicConstants() {
		// prevent instantiation
	}

}
