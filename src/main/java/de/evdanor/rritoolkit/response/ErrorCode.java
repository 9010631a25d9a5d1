package de.evdanor.rritoolkit.response;

/**
 * Represents a response code of the DENIC RRI
 */
public class ErrorCode {
	/** the complete code */
	private String code;

	/** :01: : error class */
	private String errorClass;

	/** :02: : interface for accessing the DE-NIC's database */
	private String interfaceAccess;

	/** :03-05: : interface application */
	private String interfaceApplication;

	/** :06-07: : component */
	private String component;

	/** :08-11: : the actual error code */
	private String errorCode;


	/**
	 * create a new ErrorCode object from a code string
	 * @param theCode code string
	 */
	public ErrorCode(String theCode) {
		// Only the length is checked; the characters need not be digits. A null code throws
		// NullPointerException rather than IllegalArgumentException.
		if (theCode.length() != 11) {
			throw new IllegalArgumentException("invalid length of code");
		}

		code = theCode;

		// Fixed-width split of the eleven characters, e.g. "23210060001" gives class "2", access
		// "3", application "210", component "06" and error code "0001".
		errorClass = code.substring(0, 1);
		interfaceAccess = code.substring(1, 2);
		// The field comments count positions from 1; substring counts from 0 with an exclusive
		// end, so positions 3-5 are substring(2, 5).
		interfaceApplication = code.substring(2, 5);
		component = code.substring(5, 7);
		errorCode = code.substring(7, 11);
	}


	/**
	 * Returns the full code unchanged, so it can be passed back into the constructor.
	 */
	public String toString() {
		return code;
	}


	/**
	 * get the complete code
	 * @return code
	 */
	public String getCode() {
		return code;
	}


	/**
	 * get the error class
	 * @return error class
	 */
	public String getErrorClass() {
		return errorClass;
	}


	/**
	 * get the interface access
	 * @return interface access
	 */
	public String getInterfaceAccess() {
		return interfaceAccess;
	}


	/**
	 * get the interface application
	 * @return interface application
	 */
	public String getInterfaceApplication() {
		return interfaceApplication;
	}


	/**
	 * get the database component
	 * @return component
	 */
	public String getComponent() {
		return component;
	}


	/**
	 * get the error code
	 * @return error code
	 */
	public String getErrorCode() {
		// Only the last four characters; getCode() returns all eleven.
		return errorCode;
	}


	/**
	 * error class: 1 - information on successful action
	 */
	public static final String ECLASS_INFO_SUCCESS = "1";

	/**
	 * error class: 2 - information on failed action
	 */
	public static final String ECLASS_INFO_FAILED = "2";

	/**
	 * error class: 3 - warning for temporary error
	 */
	public static final String ECLASS_WARNING_TEMPORARY = "3";

	/**
	 * error class: 4 - warning for permanent error
	 */
	public static final String ECLASS_WARNING_PERMANENT = "4";

	/**
	 * error class: 5 - error, temporary cause
	 */
	public static final String ECLASS_ERROR_TEMPORARY = "5";

	/**
	 * error class: 6 - error, permanent cause
	 */
	public static final String ECLASS_ERROR_PERMANENT = "6";

	/**
	 * error class: 7 - fataler Fehler, prinzipiell behebbare Ursache
	 */
	public static final String ECLASS_FATAL_ERROR_TEMPORARY = "7";

	/**
	 * error class: 8 - fataler Fehler, prinzipiell nicht behebbare Ursache
	 */
	public static final String ECLASS_FATAL_ERROR_PERMANENT = "8";

	/**
	 * interface access: 3 - RRI
	 */
	public static final String IACCESS_RRI = "3";

	/**
	 * interface access: 6 - independent from interface access
	 */
	public static final String IACCESS_INDEPENDENT = "6";

	/**
	 * interface application: 000 - independent from interface application
	 */
	public static final String IAPP_INDEPENDENT = "000";

	/**
	 * interface application: 100 - login/logout
	 */
	public static final String IAPP_LOGIN = "100";

	/**
	 * interface application: 200 - contact management
	 */
	public static final String IAPP_CONTACT = "200";

	/**
	 * interface application: 210 - contact create
	 */
	public static final String IAPP_CONTACT_CREATE = "210";

	/**
	 * interface application: 220 - contact update
	 */
	public static final String IAPP_CONTACT_UPDATE = "220";

	/**
	 * interface application: 300 - domain management
	 */
	public static final String IAPP_DOMAIN = "300";

	/**
	 * interface application: 310 - domain create
	 */
	public static final String IAPP_DOMAIN_CREATE = "310";

	/**
	 * interface application: 320 - domain update
	 */
	public static final String IAPP_DOMAIN_UPDATE = "320";

	/**
	 * interface application: 330 - domain change holder
	 */
	public static final String IAPP_DOMAIN_CHANGE_HOLDER = "330";

	/**
	 * interface application: 348 - domain expiration date de
	 */
	public static final String IAPP_EXPIRE_DE = "348";

	/**
	 * interface application: 350 - domain delete
	 */
	public static final String IAPP_DOMAIN_DELETE = "350";

	/**
	 * interface application: 360 - domain transit
	 */
	public static final String IAPP_DOMAIN_TRANSIT = "360";

	/**
	 * interface application: 370 - domain change provider
	 */
	public static final String IAPP_DOMAIN_CHANGE_PROV = "370";

	/**
	 * interface application: 375 - domain ack
	 */
	public static final String IAPP_DOMAIN_ACK = "375";

	/**
	 * interface application: 376 - domain nack
	 */
	public static final String IAPP_DOMAIN_NACK = "376";

	/**
	 * interface application: 391 - authinfo1 create
	 */
	public static final String IAPP_AUTHINFO1_CREATE = "391";

	/**
	 * interface application: 392 - authinfo1 delete
	 */
	public static final String IAPP_AUTHINFO1_DELETE = "392";

	/**
	 * interface application: 393 - authinfo2 create
	 */
	public static final String IAPP_AUTHINFO2_CREATE = "393";

	/**
	 * interface application: 394 - authinfo expire
	 */
	public static final String IAPP_AUTHINFO_EXPIRE = "394";

	/**
	 * interface application: 400 - check
	 */
	public static final String IAPP_CHECK = "400";

	/**
	 * interface application: 450 - info
	 */
	public static final String IAPP_INFO = "450";

	/**
	 * interface application: 600 - queue
	 */
	public static final String IAPP_QUEUE = "600";

	/**
	 * interface application: 610 - queue read
	 */
	public static final String IAPP_QUEUE_READ = "610";

	/**
	 * interface application: 650 - queue delete
	 */
	public static final String IAPP_QUEUE_DELETE = "650";

	/**
	 * interface application: 900 - migrate descriptions
	 */
	public static final String IAPP_MIGRATE_DESCR = "900";

	/**
	 * component: 00 - independent from component
	 */
	public static final String COMP_INDEPENDENT = "00";

	/**
	 * component: 02 - authorisation
	 */
	public static final String COMP_AUTHORIZATION = "02";

	/**
	 * component: 04 - keyword
	 */
	public static final String COMP_KEYWORD = "04";

	/**
	 * component: 06 - value
	 */
	public static final String COMP_VALUE = "06";

	/**
	 * component: 08 - program logic
	 */
	public static final String COMP_PROGRAM_LOGIC = "08";

	/**
	 * component: 10 - NS-Host check
	 */
	public static final String COMP_NS_CHECK = "10";
}
