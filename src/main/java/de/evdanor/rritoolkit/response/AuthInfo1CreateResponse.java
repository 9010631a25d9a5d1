package de.evdanor.rritoolkit.response;

import de.evdanor.rritoolkit.DenicConstants;
import de.evdanor.rritoolkit.KVList;
import de.evdanor.rritoolkit.KVMultiList;
import de.evdanor.rritoolkit.ResponseParseException;
import de.evdanor.rritoolkit.Utils;
import de.evdanor.rritoolkit.XmlHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * Implements the response for the createAuthInfo1 action.
 * The only information difference from a regular response is the
 * expiration date.
 */
public class AuthInfo1CreateResponse extends Response {
	/** the expiration date of the generated auth info */
	private Date expirationDate;


	public AuthInfo1CreateResponse() {
		// NOP
	}


	@Override
	protected void dataFromList(KVMultiList list) throws ResponseParseException {
		// Only a successful response carries an expiration date; otherwise it stays null.
		if (isSuccess()) {
			KVList main = list.getMainSection();
			String temp = main.getFirst("authinfoexpire");

			// timestamp with explicit zone offset (e.g. 2000-01-01T00:00+01:00) is converted by hand
			if (temp.length() == 22) {
				// Exactly 22 characters fits yyyy-MM-ddTHH:mm followed by a signed hh:mm offset;
				// anything that does not match falls through to the general parser below.
				Pattern datePattern = Pattern.compile("(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2})([+\\-])(\\d{2}):(\\d{2})");
				Matcher m = datePattern.matcher(temp);
				if (m.matches()) {
					Calendar cal = new GregorianCalendar();
					// Clearing drops the current time, so seconds and milliseconds end up zero.
					cal.clear();
					// Calendar months are zero-based, hence the minus one.
					cal.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), 0);

					// Offset in milliseconds, e.g. "+01:30" gives 1*3600000 + 30*60000 = 5400000.
					int offset = Integer.parseInt(m.group(7))*1000*3600 + Integer.parseInt(m.group(8))*1000*60;
					if (m.group(6).equals("-")) {
						offset = -offset;
					}

					// The fields set above are then read as local time at this offset; with zero
					// DST the parsed offset alone decides the instant.
					cal.set(Calendar.ZONE_OFFSET, offset);
					cal.set(Calendar.DST_OFFSET, 0);
					expirationDate = cal.getTime();
					return;
				}
			}

			expirationDate = Utils.parseDateTime(temp);
		}
	}


	@Override
	protected void dataFromXml(Element data) throws DOMException, ResponseParseException {
		if ((data != null) && isSuccess()) {
			Element el = XmlHelper.getFirstElement(data, DenicConstants.NS_DOMAIN, "createAuthInfo1Data");
			if (el != null) {
				String temp = XmlHelper.getFirstElementText(el, DenicConstants.NS_DOMAIN, "expire");

				expirationDate = Utils.parseDateTime(temp);
			}
		}
	}


	public void accept(ResponseVisitor visitor) {
		visitor.visit(this);
	}


	public String toString() {
		return super.toString() + "  expiration date: " + expirationDate + '\n';
	}


	/**
	 * Get the expiration date of the created auth info
	 * @return expiration date
	 */
	public Date getExpirationDate() {
		return expirationDate;
	}
}
