package de.evdanor.rritoolkit;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The <code>Utils</code> class contains functions used throughout the
 * whole RRI toolkit.
 *
 */
public class Utils {
  /**
   * An explicit numeric offset is required; a bare "Z" does not match. Groups 1-6 hold the date
   * and time, 7 the sign, 8-9 the offset.
   */
  private static final Pattern datePattern = Pattern.compile("(\\d{4})-(\\d{2})-(\\d{2})T(\\d{2}):(\\d{2}):(\\d{2})([+\\-])(\\d{2}):(\\d{2})");
  private static final TimeZone denicTimeZone = TimeZone.getTimeZone("Europe/Berlin");

  private Utils() {
    // A private constructor in order to prohibit instantiation.
  }

  /**
   * Parse date information from the RRI data format. The data format is a subset of ISO8601
   * and is specified as
   * <pre>yyyy-mm-dd'T'hh:mm:ss+HH:MM</pre>
   * where the rightmost values are the offset of the local time to UTC. All parts
   * use 0-padded two digit integers, except the four digit year.
   * @param text The textual representation of the <code>Date</code>.
   * @return The <code>Date</code>.
   * @throws ResponseParseException if the string could not be parsed.
   */
  public static Date parseDateTime(String text) throws ResponseParseException {
    // Null passes through as null.
    if (text == null)
      return null;
    Matcher m = datePattern.matcher(text);
    if (!m.matches())
      throw new ResponseParseException("unable to parse date");
    Calendar cal = new GregorianCalendar();
    // Clearing zeroes milliseconds and any fields not set below. Months are 0-based, hence the -1.
    cal.clear();
    cal.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))-1,
        Integer.parseInt(m.group(3)),
        Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)),
        Integer.parseInt(m.group(6)));
    // Example: "+02:00" gives 7,200,000 ms and "-05:30" gives -19,800,000 ms.
    int offset = Integer.parseInt(m.group(8)) * 3600000 +
        Integer.parseInt(m.group(9)) * 60000;
    if (m.group(7).equals("-"))
      offset = -offset;
    // With an explicit zone offset and zero DST, the parsed offset alone decides the instant,
    // whatever the default zone is.
    cal.set(Calendar.ZONE_OFFSET, offset);
    cal.set(Calendar.DST_OFFSET, 0);
    return cal.getTime();
  }

  /**
   * Format date information for the RRI data format. See {@link #parseDateTime}
   * for details on the data format and additional information.
   * @param date The <code>Date</code> to be formatted.
   * @return The textual representation of the <code>Date</code> in the
   * data format specified above.
   */
  public static String formatDateTime(Date date) {
    if (date == null)
      return null;
    // Uses the JVM default time zone; the printed offset includes DST.
    Calendar cal = new GregorianCalendar();
    cal.setTime(date);
    int offset = cal.get(Calendar.ZONE_OFFSET)+cal.get(Calendar.DST_OFFSET);
    char sign;
    if (offset < 0) {
      sign = '-';
      offset = -offset;
    } else {
      sign = '+';
    }
    // Example: an offset of -5,400,000 ms prints "-01:30". Seconds in the offset are dropped.
    int offsetHour = offset/3600000;
    int offsetMinute = (offset/60000) % 60;
    Formatter f = new Formatter();
    return f.format("%04d-%02d-%02dT%02d:%02d:%02d%c%02d:%02d",
        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1,
        cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY),
        cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), sign,
        offsetHour, offsetMinute).toString();
  }

  /**
   * Print a date in the short format used for some fields in DENIC
   * responses (yyyymmdd).
   * @param date The date to format.
   * @return A string with the formatted date.
   */
  public static String formatDate(Date date) {
    if (date == null)
      return null;
    Calendar cal = new GregorianCalendar();
    // The day is taken in Europe/Berlin, not the default zone, so the same instant can print
    // another date than formatDateTime().
    cal.setTimeZone(denicTimeZone);
    cal.setTime(date);
    Formatter f = new Formatter();
    return f.format("%04d%02d%02d",
        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1,
        cal.get(Calendar.DAY_OF_MONTH)).toString();
  }

  private static final char[] hexDigits = {
    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
  };

  /**
   * Create a string representation of some data in the hexBinary
   * format (see XML schema for details). Digits are upper case,
   * thus representing chars 'A' to 'F' in upper case.
   * @param data The data to encode.
   * @return The hex representation of the data.
   */
  public static String toHex(byte[] data) {
    int length = data.length;
    char[] buffer = new char[length*2];
    int i = 0;
    for (byte value: data) {
      // The mask drops sign extension from the shift. Example: 0xAB gives "AB". An empty array
      // gives "".
      buffer[i++] = hexDigits[(value >> 4) & 0xf];
      buffer[i++] = hexDigits[value & 0xf];
    }
    return new String(buffer);
  }

  /**
   * Read a base64Binary encoded Strings (see XML schema) and return
   * the bytes of the encoded data.
   * @param text The encoded value to be decoded.
   * @return The decoded binary data.
   * @throws IllegalArgumentException Given string is not correct base64Binary data.
   */
  public static byte[] fromBase64Binary(String text) {
    if (text == null)
      return null;
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    // pos is the index within the current 4-digit group. accumulator holds the bits not yet
    // emitted.
    int pos = 0;
    int accumulator = 0;
    boolean end = false;

    for (char ch : text.toCharArray()) {
      if (Character.isWhitespace(ch))
        continue;

      // "=" is allowed only at group positions 2 or 3, and the leftover bits must be zero.
      // Example: "AAA=" gives two zero bytes.
      if (ch == '=') {
        if (pos < 2)
          throw new IllegalArgumentException(
              "Base64 end marker (\"=\") found at illegal position in \"" +
              text+"\"");
        if (accumulator != 0)
          throw new IllegalArgumentException(
              "last digit contains superfluous data in \"" +
              text+"\"");
        end = true;
      } else if (end) {
        throw new IllegalArgumentException(
            "invalid character \"" + ch +
            "\" after end marker (\"=\") found in \"" + text + "\"");
      } else {
        int digit;
        if (ch >= 'A' && ch <= 'Z')
          digit = ch - 'A';
        else if (ch >= 'a' && ch <= 'z')
          digit = ch - 'a' + 26;
        else if (ch >= '0' && ch <= '9')
          digit = ch - '0' + 52;
        else if (ch == '+')
          digit = 62;
        else if (ch == '/')
          digit = 63;
        else
          throw new IllegalArgumentException(
              "invalid Base64 digit \"" + ch + "\" found in \"" + text + "\"");
        accumulator = (accumulator << 6) | digit;
        // Digit 2 leaves 12 bits: emit 8, keep 4. Digit 3 leaves 10: emit 8, keep 2. Digit 4
        // leaves 8: emit all.
        switch (pos) {
        case 1:
          bos.write(accumulator >> 4);
          accumulator &= 0x0F;
          break;
        case 2:
          bos.write(accumulator >> 2);
          accumulator &= 0x03;
          break;
        case 3:
          bos.write(accumulator);
          accumulator = 0;
          break;
        default:
          break;
        }
      }
      // Padding advances pos too, so the non-whitespace length must be a multiple of 4. An empty
      // string gives an empty array.
      pos = (pos + 1) & 3;
    }
    if (pos != 0)
      throw new IllegalArgumentException(
          "unexpected end of data found in \"" + text + "\"");
    return bos.toByteArray();
  }

  /**
   * Encode binary data as a base64Binary String (see XML schema).
   * @param data The binary data to be encoded.
   * @return A base64Binary String representing the data.
   */
  public static String toBase64Binary(byte[] data) {
    if (data == null)
      return null;
    // groups rounds up. lastBits is 8, 16 or 24 for the final group. Example: 4 bytes give 2
    // groups, the last with 8 bits.
    int groups = (data.length + 2)/3;
    int lastBits = (data.length % 3) << 3;
    if (lastBits == 0)
      lastBits = 24;
    char[] text = new char[groups*4];
    int ipos = 0;
    int opos = 0;

    for (int i = 1; i <= groups; ++i) {
      int bits = (i < groups) ? 24 : lastBits;
      // Masking keeps negative bytes from sign-extending into the 24-bit value.
      int value = (data[ipos] & 0xFF) << 16;
      if (bits > 8)
        value |= (data[ipos+1] & 0xFF) << 8;
      if (bits > 16)
        value |= data[ipos+2] & 0xFF;
      // 8 bits emit 2 digits, 16 emit 3, 24 emit 4. The remaining slots are padded with "=". Empty
      // input gives "".
      while (bits > 0) {
        int digit = (value >> 18) & 0x3F;
        int ch;
        if (digit < 26)
          ch = 'A' + digit;
        else if (digit < 52)
          ch = 'a' + digit - 26;
        else if (digit < 62)
          ch = '0' + digit - 52;
        else if (digit == 62)
          ch = '+';
        else
          ch = '/';
        text[opos++] = (char)ch;
        value <<= 6;
        bits -= 6;
      }
      ipos += 3;
    }
    while (opos < text.length)
      text[opos++] = '=';
    return new String(text);
  }

  /**
   * Calculate the binary SHA-256 hash value for a given auth info
   * string. The String is encoded using UTF-8.
   * @param authInfo The auth info for which the hash needs to be calculated.
   * @return The binary hash value.
   */
  public static byte[] calcAuthInfoHash(String authInfo) {
    byte[] encoded;
    try {
      encoded = authInfo.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(
          "unexpected exception, UTF-8 should be supported on every Java platform",
          e);
    }
    MessageDigest md;
    try {
      md = MessageDigest.getInstance("SHA-256");
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(
          "unexpected exception, SHA-256 should be supported on every Java platform",
          e);
    }
    // The result is always 32 bytes. A null authInfo fails with NullPointerException at getBytes.
    return md.digest(encoded);
  }

}
