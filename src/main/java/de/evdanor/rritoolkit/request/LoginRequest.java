/*
 * Login request whose user name and password can only be set through setters, since the class has
 * no other constructor. The XML form is a "login" element in the global namespace with "user" and
 * "password" children. The KVList form sets "user" and "password" keys after the action, version
 * and ctid keys that Request.toList writes. Null values are passed to the builder and the list
 * without any check.
 */
package de.evdanor.rritoolkit.request;

import de.evdanor.rritoolkit.DenicConstants;
import de.evdanor.rritoolkit.EncodeException;
import de.evdanor.rritoolkit.KVList;
import de.evdanor.rritoolkit.Port;
import de.evdanor.rritoolkit.XmlBuilder;
import de.evdanor.rritoolkit.response.LoginResponse;

import org.w3c.dom.Node;

public class LoginRequest extends Request
{
        private String userName;
	private String password;

	public void setUser(String theUserName)
	{
		userName = theUserName;
	}

	public String getUser()
	{
		return userName;
	}

	public void setPassword(String thePassword)
	{
		password = thePassword;
	}

	public String getPassword()
	{
		return password;
	}

	public LoginResponse execute(Port thePort) throws java.io.IOException
	{
		// Throws ClassCastException if the port returns anything other than a LoginResponse.
		return (LoginResponse) super.execute(thePort);
	}

	protected void requestToXml(Node theCurrent)
	  throws org.w3c.dom.DOMException,
	  EncodeException
	{
		XmlBuilder xb = new XmlBuilder(theCurrent);
		xb.ns(DenicConstants.NS_GLOBAL)
		  .es("login")
		  .elt("user", userName)
		  .elt("password", password)
		  .ee();
	}

	protected String getActionCode()
	{
		return "login";
	}

	protected void requestToKVList(KVList theList) throws EncodeException
	{
		theList.set("user", userName);
		theList.set("password", password);
	}

	public String toString()
	{
		return super.toString()
		  + "  user name: " + userName + "\n"
		  + "  password: " + password + "\n";
	}
}
