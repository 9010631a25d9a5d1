/*
 * A command-line driver that sends registry requests through a port and prints each response.
 * doMain loads a properties file, stacks a TCP channel factory, a codec and a pooled port, and
 * wraps the factory and the port in DebugChannelFactory and DebugPort. It then runs either one
 * command given on the command line or a batch script read from a file or from standard input. The
 * batch parser turns the script into a tree of Command objects (single, repeated, sequential and
 * parallel sections), and every leaf goes through execute, which dispatches on the command word to
 * a test method. Each test method builds a request from string arguments, executes it on the
 * shared port and prints the result. While parsing, the instance fields batchReader and parsedArgs
 * hold the parser state, so they must be set up by parseBatchFile before parseBatchSection runs.
 */
package de.evdanor.rritoolkit.test;

import de.evdanor.rritoolkit.ChannelFactory;
import de.evdanor.rritoolkit.Codec;
import de.evdanor.rritoolkit.ContactData;
import de.evdanor.rritoolkit.DefaultResponseFactory;
import de.evdanor.rritoolkit.DomainData;
import de.evdanor.rritoolkit.PooledPort;
import de.evdanor.rritoolkit.Port;
import de.evdanor.rritoolkit.dns.DnsEntry;
import de.evdanor.rritoolkit.dns.DnsEntryA;
import de.evdanor.rritoolkit.dns.DnsEntryAAAA;
import de.evdanor.rritoolkit.dns.DnsEntryDNSKEY;
import de.evdanor.rritoolkit.dns.DnsEntryMX;
import de.evdanor.rritoolkit.dns.DnsEntryNS;
import de.evdanor.rritoolkit.message.Message;
import de.evdanor.rritoolkit.request.AuthInfo1CreateRequest;
import de.evdanor.rritoolkit.request.AuthInfo1DeleteRequest;
import de.evdanor.rritoolkit.request.AuthInfo2CreateRequest;
import de.evdanor.rritoolkit.request.ContactCheckRequest;
import de.evdanor.rritoolkit.request.ContactCreateRequest;
import de.evdanor.rritoolkit.request.ContactInfoRequest;
import de.evdanor.rritoolkit.request.ContactUpdateRequest;
import de.evdanor.rritoolkit.request.DomainChangeProvRequest;
import de.evdanor.rritoolkit.request.DomainCheckRequest;
import de.evdanor.rritoolkit.request.DomainCreateRequest;
import de.evdanor.rritoolkit.request.DomainDeleteRequest;
import de.evdanor.rritoolkit.request.DomainInfoRequest;
import de.evdanor.rritoolkit.request.DomainMigrateDescrRequest;
import de.evdanor.rritoolkit.request.DomainUpdateRequest;
import de.evdanor.rritoolkit.request.QueueDeleteRequest;
import de.evdanor.rritoolkit.request.QueueReadRequest;
import de.evdanor.rritoolkit.request.Request;
import de.evdanor.rritoolkit.response.DomainInfoResponse;
import de.evdanor.rritoolkit.response.DomainMigrateDescrResponse;
import de.evdanor.rritoolkit.response.DomainUpdateResponse;
import de.evdanor.rritoolkit.response.QueueReadResponse;
import de.evdanor.rritoolkit.response.Response;
import de.evdanor.rritoolkit.tcp.TcpChannelFactory;
import de.evdanor.rritoolkit.tcp.TcpParams;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Queue;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Test
{

    /**
     * Reads the arguments by position: handle, type token, name, then an organisation list and an
     * address list, postal code, city and country code, then lists of phone numbers, fax numbers,
     * e-mail addresses, SIP addresses and remarks. Each list ends at a lone "." token, so an empty
     * list is written as just ".", and the last list may also end at the end of the arguments. If
     * a field is missing, the method prints its name and returns null.
     */
    private static ContactData createContactData(String... args)
    {
        ContactData contact = new ContactData();
        // i is the cursor into args, and each field advances it. Before reading a field, the
        // method checks i against count to catch input that ends too early.
        int i = 0;
        int count = args.length;
        if (i >= count) {
            System.out.println("missing handle");
            return null;
        }
        contact.setHandle(args[i++]);
        if (i >= count) {
            System.out.println("missing type");
            return null;
        }
        contact.setType(ContactData.Type.fromToken(args[i++]));
        if (i >= count) {
            System.out.println("missing name");
            return null;
        }
        contact.setName(args[i++]);
        if (i >= count) {
            System.out.println("missing organization");
            return null;
        }
        List<String> list = new ArrayList<String>();
        // Collects list items up to the "." terminator. Running off the end also stops the loop.
        while (i < count && !args[i].equals(".")) {
            list.add(args[i++]);
        }
        // Steps past the "." terminator. If the list ran to the end of args, i now goes past
        // count, so the next check reports the following field as missing.
        i++;
        contact.setOrganisation(list);
        if (i >= count) {
            System.out.println("missing address");
            return null;
        }
        list = new ArrayList<String>();
        while (i < count && !args[i].equals(".")) {
            list.add(args[i++]);
        }
        i++;
        contact.setAddress(list);
        if (i >= count) {
            System.out.println("missing postal code");
            return null;
        }
        contact.setPostalCode(args[i++]);
        if (i >= count) {
            System.out.println("missing city");
            return null;
        }
        contact.setCity(args[i++]);
        if (i >= count) {
            System.out.println("missing country code");
            return null;
        }
        contact.setCountryCode(args[i++]);
        if (i >= count) {
            System.out.println("missing phone numbers");
            return null;
        }
        list = new ArrayList<String>();
        while (i < count && !args[i].equals(".")) {
            list.add(args[i++]);
        }
        i++;
        contact.setPhoneNumbers(list);
        if (i >= count) {
            System.out.println("missing fax numbers");
            return null;
        }
        list = new ArrayList<String>();
        while (i < count && !args[i].equals(".")) {
            list.add(args[i++]);
        }
        i++;
        contact.setFaxNumbers(list);
        if (i >= count) {
            System.out.println("missing e-mail addresses");
            return null;
        }
        list = new ArrayList<String>();
        while (i < count && !args[i].equals(".")) {
            list.add(args[i++]);
        }
        i++;
        contact.setEMailAddresses(list);
        if (i >= count) {
            System.out.println("missing sip addresses");
            return null;
        }
        list = new ArrayList<String>();
        while (i < count && !args[i].equals(".")) {
            list.add(args[i++]);
        }
        i++;
        contact.setSipAddresses(list);
        if (i >= count) {
            System.out.println("missing remarks");
            return null;
        }
        list = new ArrayList<String>();
        while (i < count && !args[i].equals(".")) {
            list.add(args[i++]);
        }
        i++;
        contact.setRemarks(list);
        return contact;
    }

    /**
     * Takes the same argument layout as createContactData. When parsing fails it returns quietly,
     * because the parser has already printed the reason.
     */
    private static void testContactCreate(Port port, String[] args) throws Exception
    {
        ContactData data = createContactData(args);
        if (data == null) {
            return;
        }
        ContactCreateRequest req = new ContactCreateRequest(data);
        Response resp = req.execute(port);
        System.out.println(resp);
    }

    /**
     * Uses the same parser as contact creation, so the whole contact record has to be given again,
     * not only the fields that change.
     */
    private static void testContactUpdate(Port port, String[] args) throws Exception
    {
        ContactData data = createContactData(args);
        if (data == null) {
            return;
        }
        ContactUpdateRequest req = new ContactUpdateRequest(data);
        Response resp = req.execute(port);
        System.out.println(resp);
    }

    /**
     * Only the first argument is used as the handle. Any further arguments are ignored.
     */
    private static void testContactCheck(Port port, String[] args) throws Exception
    {
        if (args.length < 1) {
            System.err.println("Handle required");
            return;
        }
        ContactCheckRequest req = new ContactCheckRequest(args[0]);
        Response resp = req.execute(port);
        System.out.println(resp);
    }

    private static void testContactInfo(Port port, String[] args) throws Exception
    {
        if (args.length < 1) {
            System.err.println("Handle required");
            return;
        }
        ContactInfoRequest req = new ContactInfoRequest(args[0]);
        Response resp = req.execute(port);
        System.out.println(resp);
    }

    /**
     * With one argument, only the plain domain name is set. With two or more, the first two go to
     * the two-argument setDomainName (the "<dn> <idn>" pair in the usage texts), and the rest are
     * ignored.
     */
    private static void testDomainCheck(Port port, String[] args) throws Exception
    {
        if (args.length < 1) {
            System.err.println("domain name required");
            return;
        }
        DomainCheckRequest req = new DomainCheckRequest();
        if (args.length == 1) {
            req.setDomainName(args[0]);
        }
        else {
            req.setDomainName(args[0], args[1]);
        }
        Response resp = req.execute(port);
        System.out.println(resp);
    }

    /**
     * Option words are read from index 2 onward, so the second name argument must be present
     * whenever options are used. For example, "example rec" would pass "rec" as the second name,
     * while "example xn rec prov" turns on both recursion and provider output.
     */
    private static void testDomainInfo(Port port, String[] args) throws Exception
    {
        if (args.length < 1) {
            System.err.println("domain name required");
            return;
        }
        DomainInfoRequest req = new DomainInfoRequest();
        if (args.length == 1) {
            req.setDomainName(args[0]);
        }
        else {
            req.setDomainName(args[0], args[1]);
        }
        for (int pos = 2; args.length > pos; pos++) {
            if (args[pos].equals("rec")) {
                req.setWithRecursion(true);
            }
            else if (args[pos].equals("prov")) {
                req.setWithProvider(true);
            }
            else {
                // An unknown option is reported, but the request is still sent with the options
                // that were recognised.
                System.err.println("unknown option \"" + args[pos] + "\"");
            }
        }
        Response resp = req.execute(port);
        System.out.println(resp);
    }

    /**
     * Expects 6 or 8 arguments (7 or 9 with auth info): both name forms, the holder, admin, tech
     * and zone handles, the optional auth info, and optionally two name servers. Each role gets a
     * ContactData that carries only a handle.
     */
    private static DomainData createDomainData(boolean withAuthInfo, String... args)
    {
        if (withAuthInfo) {
            // The count check guarantees that the index reads below cannot run past the array.
            if (args.length != 7 && args.length != 9) {
                System.err.println("<dn> <idn> <holder> <admin> <tech> <zone> ( <authinfo> | - ) [ <ns1> <ns2> ]");
                return null;
            }
        }
        else {
            if (args.length != 6 && args.length != 8) {
                System.err.println("<dn> <idn> <holder> <admin> <tech> <zone> [ <ns1> <ns2> ]");
                return null;
            }
        }
        int i = 0;
        DomainData ddata = new DomainData();
        ddata.setDomainName(args[i], args[i + 1]);
        i += 2;
        ContactData cdata = new ContactData();
        cdata.setHandle(args[i++]);
        ddata.addContact(DomainData.Role.Holder, cdata);
        cdata = new ContactData();
        cdata.setHandle(args[i++]);
        ddata.addContact(DomainData.Role.Admin, cdata);
        cdata = new ContactData();
        cdata.setHandle(args[i++]);
        ddata.addContact(DomainData.Role.Tech, cdata);
        cdata = new ContactData();
        cdata.setHandle(args[i++]);
        ddata.addContact(DomainData.Role.Zone, cdata);
        if (withAuthInfo) {
            String temp = args[i++];
            // "-" is the placeholder that leaves the change-of-provider auth info unset.
            if (!temp.equals("-")) {
                ddata.setChangeProvAuthInfo(temp);
            }
        }
        if (args.length > i) {
            ddata.addDnsEntry(new DnsEntryNS(args[i++]));
            ddata.addDnsEntry(new DnsEntryNS(args[i++]));
        }
        else {
            ddata.addDnsEntry(new DnsEntryA("www." + args[1], "203.0.113.10"));
            ddata.addDnsEntry(new DnsEntryAAAA("www." + args[1], "2001:db8::10"));
            ddata.addDnsEntry(new DnsEntryMX(args[1], 10, "mail.example"));
        }
        return ddata;
    }

    /**
     * Creates a domain from the short argument form, either with two name servers or with the
     * default address and mail records.
     */
    private static void testDomainCreate(Port port, String[] args) throws Exception
    {
        DomainData ddata = createDomainData(false, args);
        if (ddata == null) {
            return;
        }
        DomainCreateRequest req = new DomainCreateRequest(ddata);
        Response resp = req.execute(port);
        System.out.println(resp);
    }

    /**
     * Like createDomainData, but the count is only a minimum, and the name server part is
     * open-ended. Each group is a server name followed by its addresses and closed by ".". For
     * example, "ns1 a1 a2 . ns2" yields two NS entries, ns1 with two addresses and ns2 with none,
     * since the last group may end at the end of the arguments.
     */
    private static DomainData createDomainDataExt(
        boolean withAuthInfo, String... args)
    {
        if (withAuthInfo) {
            if (args.length < 9) {
                System.err.println("<dn> <idn> <holder> <admin> <tech> <zone> ( <authinfo> | - ) <ns> [<ip> ... '.'] ...");
                return null;
            }
        }
        else {
            // The minimum of 8 (9 with auth info) means at least one name server group always
            // follows the fixed fields.
            if (args.length < 8) {
                System.err.println("<dn> <idn> <holder> <admin> <tech> <zone> <ns> [<ip> ... '.'] ...");
                return null;
            }
        }
        int i = 0;
        DomainData ddata = new DomainData();
        ddata.setDomainName(args[i], args[i + 1]);
        i += 2;
        ContactData cdata = new ContactData();
        cdata.setHandle(args[i++]);
        ddata.addContact(DomainData.Role.Holder, cdata);
        cdata = new ContactData();
        cdata.setHandle(args[i++]);
        ddata.addContact(DomainData.Role.Admin, cdata);
        cdata = new ContactData();
        cdata.setHandle(args[i++]);
        ddata.addContact(DomainData.Role.Tech, cdata);
        cdata = new ContactData();
        cdata.setHandle(args[i++]);
        ddata.addContact(DomainData.Role.Zone, cdata);
        if (withAuthInfo) {
            String temp = args[i++];
            if (!temp.equals("-")) {
                ddata.setChangeProvAuthInfo(temp);
            }
        }
        while (i < args.length) {
            String name = args[i++];
            List<String> addrs = new ArrayList<String>();
            while (i < args.length && !args[i].equals(".")) {
                addrs.add(args[i++]);
            }
            // Skips the "." that closed the group. At the end of args this pushes i past the
            // length and ends the outer loop.
            i++;
            String[] array = new String[addrs.size()];
            addrs.toArray(array);
            ddata.addDnsEntry(new DnsEntryNS(name, array));
        }
        return ddata;
    }

    /**
     * Creates a domain from the extended form, where each name server can carry its own address
     * list.
     */
    private static void testDomainCreateExt(Port port, String[] args) throws Exception
    {
        DomainData ddata = createDomainDataExt(false, args);
        if (ddata == null) {
            return;
        }
        DomainCreateRequest req = new DomainCreateRequest(ddata);
        Response resp = req.execute(port);
        System.out.println(resp);
    }

    /**
     * Reuses the extended parser with auth info, so the argument after the zone handle is the auth
     * info or "-", and at least one name server group must follow.
     */
    private static void testDomainChangeProv(Port port, String[] args) throws Exception
    {
        DomainData ddata = createDomainDataExt(true, args);
        if (ddata == null) {
            return;
        }
        DomainChangeProvRequest req = new DomainChangeProvRequest(ddata);
        Response resp = req.execute(port);
        System.out.println(resp);
    }

    /**
     * The delete request is built from the domain data returned by a prior info request, not from
     * the arguments. The method stops if that lookup fails.
     */
    private static void testDomainDelete(Port port, String[] args) throws Exception
    {
        if (args.length < 1) {
            System.err.println("domain name required");
            return;
        }
        DomainInfoRequest ireq = new DomainInfoRequest();
        if (args.length == 1) {
            ireq.setDomainName(args[0]);
        }
        else {
            ireq.setDomainName(args[0], args[1]);
        }
        DomainInfoResponse iresp = ireq.execute(port);
        System.out.println(iresp);
        if (!iresp.isSuccess()) {
            System.out.println("could not retrieve domain information");
            return;
        }
        DomainData ddata = iresp.getDomain();
        List<ContactData> list = ddata.getContacts(DomainData.Role.Zone);
        // If there is no zone contact, or the first one has no handle, the zone role is cleared
        // from the data before it is sent in the delete request.
        if (list.isEmpty() || list.get(0).getHandle() == null) {
            ddata.clearContacts(DomainData.Role.Zone);
        }
        DomainDeleteRequest dreq = new DomainDeleteRequest(ddata);
        Response dresp = dreq.execute(port);
        System.out.println(dresp);
    }

    /**
     * Two arguments are the name and the holder handle. Three or more are the name, the second
     * name form and the handle, and anything after the third is ignored.
     */
    private static void testDomainMigrateDescr(Port port, String[] args) throws Exception
    {
        if (args.length < 2) {
            System.err.println("domainname [ idn ] handle");
            return;
        }
        DomainMigrateDescrRequest req = new DomainMigrateDescrRequest();
        if (args.length == 2) {
            req.setDomainName(args[0]);
            req.setHolderHandle(args[1]);
        }
        else {
            req.setDomainName(args[0], args[1]);
            req.setHolderHandle(args[2]);
        }
        DomainMigrateDescrResponse resp = req.execute(port);
        System.out.println(resp);
    }

    /**
     * With no argument, the type stays null and goes to the request as is. A token that fromToken
     * does not recognise aborts the command.
     */
    private static void testQueueRead(Port port, String[] args) throws Exception
    {
        Message.Type type = null;
        if (args.length > 0) {
            type = Message.Type.fromToken(args[0]);
            if (type == null) {
                System.err.println("unknown type \"" + args[0] + "\" specified");
                return;
            }
        }
        Request req = new QueueReadRequest(type);
        Response resp = req.execute(port);
        System.out.println(resp);
    }

    /**
     * Deletes one queue message, identified only by the ID from the first argument.
     */
    private static void testQueueDelete(Port port, String[] args) throws Exception
    {
        if (args.length < 1) {
            System.err.println("message ID required");
            return;
        }
        Request req = new QueueDeleteRequest(args[0]);
        Response resp = req.execute(port);
        System.out.println(resp);
    }

    /**
     * Repeats read-then-delete until a read returns no message or either request fails. Every
     * delete passes both the message ID and the message type from the read. The same optional type
     * filter argument is used for every read.
     */
    private static void testQueueClear(Port port, String[] args) throws Exception
    {
        Message.Type type = null;
        if (args.length > 0) {
            type = Message.Type.fromToken(args[0]);
            if (type == null) {
                System.err.println("unknown type \"" + args[0] + "\" specified");
                return;
            }
        }
        for (;;) {
            QueueReadRequest req = new QueueReadRequest(type);
            QueueReadResponse resp = req.execute(port);
            if (!resp.isSuccess()) {
                System.err.println("queue read failed:\n" + resp);
                return;
            }
            Message msg = resp.getMessage();
            if (msg == null) {
                return;
            }
            // The loop ends only through the returns above, so a read that keeps succeeding with a
            // message depends on this delete succeeding.
            Request req2 = new QueueDeleteRequest(msg.getMessageID(), msg.getType());
            Response resp2 = req2.execute(port);
            if (!resp2.isSuccess()) {
                System.err.println("delete failed:\n" + resp2);
                return;
            }
        }
    }

    /**
     * Takes exactly four arguments. The expiry date must match yyyyMMdd-HHmmss and is read as time
     * in the Europe/Berlin zone, whatever the JVM's default zone is.
     */
    private static void testAuthInfo1Create(Port port, String... args) throws Exception
    {
        if (args.length != 4) {
            System.err.println("<dn> <idn> <authinfo> <expire-date>");
            return;
        }
        DateFormat df = new SimpleDateFormat("yyyyMMdd-HHmmss");
        df.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
        Date date;
        try {
            date = df.parse(args[3]);
        }
        catch (ParseException e) {
            System.err.println("Invalid date, must be in format YYYYMMDD-HHMMSS");
            return;
        }
        Request req = new AuthInfo1CreateRequest(args[0], args[1], args[2], date);
        Response resp = req.execute(port);
        System.out.println(resp);
    }

    /**
     * Exactly two arguments, the two forms of the domain name, are required.
     */
    private static void testAuthInfo1Delete(Port port, String... args) throws Exception
    {
        if (args.length != 2) {
            System.err.println("<dn> <idn>");
            return;
        }
        Request req = new AuthInfo1DeleteRequest(args[0], args[1]);
        Response resp = req.execute(port);
        System.out.println(resp);
    }

    /**
     * Exactly two arguments, the two forms of the domain name, are required.
     */
    private static void testAuthInfo2Create(Port port, String... args) throws Exception
    {
        if (args.length != 2) {
            System.err.println("<dn> <idn>");
            return;
        }
        Request req = new AuthInfo2CreateRequest(args[0], args[1]);
        Response resp = req.execute(port);
        System.out.println(resp);
    }

    /**
     * Replaces every DNSKEY record of a domain with the keys given. The argument count must be 2
     * plus a multiple of 4: for example, 6 arguments give one key and 10 give two. With only the
     * two names, all DNSKEY records are removed.
     */
    private static void testDnsKeyUpdate(Port port, String... args) throws Exception
    {
        if (args.length % 4 != 2) {
            System.err.println("<dn> <idn> [ <flags> <proto> <alg> <pubkey> ] ...");
            return;
        }
        String name = args[0];
        String encodedName = args[1];
        List<DnsEntryDNSKEY> keys = new ArrayList<DnsEntryDNSKEY>();
        // Each key group is flags, protocol, algorithm and public key. The first three must parse
        // as integers, and the key text is passed through unchanged.
        for (int i = 2; i < args.length; i += 4) {
            int flags, proto, alg;
            try {
                flags = Integer.parseInt(args[i]);
                proto = Integer.parseInt(args[i + 1]);
                alg = Integer.parseInt(args[i + 2]);
            }
            catch (NumberFormatException e) {
                System.err.println("either flags, algorithm or protocol is invalid");
                e.printStackTrace(System.err);
                return;
            }
            keys.add(new DnsEntryDNSKEY(flags, proto, alg, args[i + 3]));
        }
        // The current domain state is fetched first, because the update request carries the full
        // record set and not only the keys.
        DomainInfoRequest infoReq = new DomainInfoRequest();
        infoReq.setDomainName(name, encodedName);
        DomainInfoResponse infoResp = infoReq.execute(port);
        System.out.println(infoResp);
        if (!infoResp.isSuccess()) {
            System.err.println("info request failed, aborting operation");
            return;
        }
        DomainData currentData = infoResp.getDomain();
        // Starts from a copy of the current data with its DNS entries cleared, then adds back
        // every entry that is not a DNSKEY. The new keys are appended after those.
        DomainData newData = new DomainData(currentData, true);
        newData.clearDnsEntries();
        for (DnsEntry entry : currentData.getDnsEntries()) {
            if (!(entry instanceof DnsEntryDNSKEY)) {
                newData.addDnsEntry(entry);
            }
        }
        newData.addDnsEntries(keys);
        DomainUpdateRequest updateReq = new DomainUpdateRequest(newData);
        DomainUpdateResponse updateResp = updateReq.execute(port);
        System.out.println(updateResp);
    }

    /**
     * Pauses the batch for the given number of milliseconds. An interrupt ends the pause early
     * without any message.
     */
    private static void wait(String[] args) throws Exception
    {
        if (args.length != 1) {
            System.err.println("<duration msecs>");
            return;
        }
        long waitTime;
        try {
            waitTime = Long.parseLong(args[0]);
        }
        catch (NumberFormatException e) {
            System.err.println("invalid duration");
            e.printStackTrace(System.err);
            return;
        }
        try {
            Thread.sleep(waitTime);
        }
        catch (InterruptedException e) {
        }
    }

    /**
     * args[offset] is the command word, and everything after it is copied into commandArgs for the
     * handler. offset is 1 for a command on the process command line (after the properties path)
     * and 0 for a batch line. The caller must make sure that args[offset] exists.
     */
    private static void execute(Port port, String[] args, int offset) throws Exception
    {
        String command = args[offset];
        String[] commandArgs = new String[args.length - offset - 1];
        System.arraycopy(args, offset + 1, commandArgs, 0, args.length - offset - 1);
        // Command words are matched case-sensitively. The command that empties the whole queue is
        // spelled in capitals.
        if (command.equals("queue-read"))
            testQueueRead(port, commandArgs);
        else if (command.equals("queue-delete"))
            testQueueDelete(port, commandArgs);
        else if (command.equals("QUEUE-CLEAR"))
            testQueueClear(port, commandArgs);
        else if (command.equals("domain-check"))
            testDomainCheck(port, commandArgs);
        else if (command.equals("domain-info"))
            testDomainInfo(port, commandArgs);
        else if (command.equals("domain-create"))
            testDomainCreate(port, commandArgs);
        else if (command.equals("domain-create-ext"))
            testDomainCreateExt(port, commandArgs);
        else if (command.equals("domain-change-prov"))
            testDomainChangeProv(port, commandArgs);
        else if (command.equals("domain-delete"))
            testDomainDelete(port, commandArgs);
        else if (command.equals("domain-migrate-descr"))
            testDomainMigrateDescr(port, commandArgs);
        else if (command.equals("contact-create"))
            testContactCreate(port, commandArgs);
        else if (command.equals("contact-update"))
            testContactUpdate(port, commandArgs);
        else if (command.equals("contact-check"))
            testContactCheck(port, commandArgs);
        else if (command.equals("contact-info"))
            testContactInfo(port, commandArgs);
        else if (command.equals("authinfo1-create"))
            testAuthInfo1Create(port, commandArgs);
        else if (command.equals("authinfo1-delete"))
            testAuthInfo1Delete(port, commandArgs);
        else if (command.equals("authinfo2-create"))
            testAuthInfo2Create(port, commandArgs);
        else if (command.equals("dnskey-update"))
            testDnsKeyUpdate(port, commandArgs);
        else if (command.equals("wait"))
            wait(commandArgs);
        else
            System.err.println("unknown command \"" + command + "\" specified");
    }

    /**
     * A node of the tree that the batch parser builds. Running a node runs all commands below it
     * on the given port.
     */
    private static interface Command
    {

        void execute(Port port) throws Exception;

    }

    /**
     * Leaf node holding the tokens of one batch line, with the command word at index 0.
     */
    private static class SingleCommand implements Command
    {

        private String[] command;

        public SingleCommand(String[] theCommand)
        {
            command = theCommand;
        }

        public void execute(Port port) throws Exception
        {
            Test.execute(port, command, 0);
        }

    }

    /**
     * Runs its child repeatCount times in a row. A count of zero or less runs nothing, and an
     * exception stops the remaining repetitions and propagates.
     */
    private static class RepeatCommand implements Command
    {

        private Command command;
        private int repeatCount;

        public RepeatCommand(Command theCommand, int theRepeatCount)
        {
            command = theCommand;
            repeatCount = theRepeatCount;
        }

        public void execute(Port port) throws Exception
        {
            for (int i = 0; i < repeatCount; i++) {
                command.execute(port);
            }
        }

    }

    /**
     * Runs the children in order. An exception from one child skips all the ones after it.
     */
    private static class SequentialCommand implements Command
    {

        private Command[] commands;

        public SequentialCommand(Command[] theCommands)
        {
            commands = theCommands;
        }

        public void execute(Port port) throws Exception
        {
            for (Command command: commands) {
                command.execute(port);
            }
        }

    }

    /**
     * Runs its branches concurrently on the same port. The branches go into a shared concurrent
     * queue, and each worker polls it until it is empty, so each branch runs once, on whichever
     * thread takes it first.
     */
    private static class ParallelCommand implements Command
    {

        private Command[] commands;
        private int threadCount;

        public ParallelCommand(Command[] theCommands, int theThreadCount)
        {
            commands = theCommands;
            threadCount = theThreadCount;
        }

        public void execute(final Port port) throws Exception
        {
            // With no branches there is nothing to run, and the thread count computed below would
            // otherwise still be 1.
            if (commands.length == 0) {
                return;
            }
            final Queue<Command> queue = new ConcurrentLinkedQueue<Command>();
            for (Command command: commands) {
                queue.add(command);
            }
            // No more threads than commands are used. With 5 commands and a thread count of 3, the
            // calling thread and 2 new threads drain the queue.
            // A thread count below 1 still runs the branches on the calling thread.
            int count = Math.max(1, Math.min(threadCount, commands.length));
            Runnable r = new Runnable() {

                public void run()
                {
                    Command command;
                    // Nothing is added to the queue after the workers start, so once poll returns
                    // null every worker can stop.
                    while ((command = queue.poll()) != null) {
                        try {
                            command.execute(port);
                        }
                        catch (Exception e) {
                            // A failing branch is printed here and not rethrown. Other branches
                            // keep running, and the enclosing command carries on.
                            e.printStackTrace(System.err);
                        }
                    }
                }

            };
            // the calling thread acts as one of the workers
            Thread[] threads = new Thread[count - 1];
            for (int i = 0; i < count - 1; i++) {
                threads[i] = new Thread(r);
            }
            for (Thread t: threads) {
                t.start();
            }
            // Running the worker on the calling thread as well, and then joining, means execute
            // returns only after every branch has finished.
            r.run();
            for (Thread t: threads) {
                t.join();
            }
        }

    }

    /**
     * The reader of the batch script currently being parsed. It is set only during parseBatchFile.
     */
    private BufferedReader batchReader;
    /**
     * Tokens of the current line that have not been handled yet, or null when the next line must
     * be read. A nested section returns with the stop-word line still here, so the caller can see
     * which stop word ended it.
     */
    private String[] parsedArgs;
    /**
     * A token is either a double-quoted string, captured without its quotes, or a run of non-space
     * characters, and surrounding whitespace is consumed with it. For example, `domain-info "a b"
     * rec` splits into domain-info, a b and rec.
     */
    private static Pattern argPattern = Pattern.compile("\\s*(?:\"([^\"]*)\"|(\\S+))\\s*");

    private String[] splitArgs(String line)
    {
        Matcher m = argPattern.matcher(line);
        List<String> args = new ArrayList<String>();
        // Each search starts where the previous match ended. An unclosed quote does not match the
        // quoted form, so `"abc` becomes a plain token with the quote kept.
        for (int pos = 0; m.find(pos); pos = m.end()) {
            String temp = m.group(1);
            // A quoted empty string "" yields an empty token, because group 1 matched with no text
            // rather than not matching.
            if (temp == null) {
                temp = m.group(2);
            }
            args.add(temp);
        }
        String[] argArray = new String[args.size()];
        args.toArray(argArray);
        return argArray;
    }

    /*
     * Reads batch lines until end of input or one of the stop words.
     * "[# n" ... "#]" repeats a section n times, "[| n" ... "|" ... "|]"
     * runs the sections in parallel with up to n threads.
     */
    private Command parseBatchSection(String... stopWords) throws IOException
    {
        // Returns null only if the input ends before any command was parsed. A section closed by a
        // stop word right away becomes an empty SequentialCommand.
        List<Command> commands = new ArrayList<Command>();
        for (;;) {
            if (parsedArgs == null) {
                String line = batchReader.readLine();
                if (line == null) {
                    if (commands.isEmpty()) {
                        return null;
                    }
                    break;
                }
                parsedArgs = splitArgs(line);
            }
            // Lines that are empty or hold only whitespace are skipped.
            if (parsedArgs.length == 0) {
                parsedArgs = null;
                continue;
            }
            String token = parsedArgs[0];
            boolean found = false;
            for (String temp: stopWords) {
                if (temp.equals(token)) {
                    found = true;
                    break;
                }
            }
            // The stop-word line stays in parsedArgs for the caller, and this section ends.
            if (found) {
                break;
            }
            // The repeat count defaults to 1, and a missing or non-numeric count keeps that
            // default.
            if (token.equals("[#")) {
                int repeatCount = 1;
                if (parsedArgs.length > 1) {
                    try {
                        repeatCount = Integer.parseInt(parsedArgs[1]);
                    }
                    catch (NumberFormatException e) {
                    }
                }
                parsedArgs = null;
                // The body runs until "#]". If the input ends first, the body is still wrapped as
                // a repeat.
                Command tempCommand = parseBatchSection("#]");
                if (tempCommand != null) {
                    commands.add(new RepeatCommand(tempCommand, repeatCount));
                }
                // Consumes the "#]" line that ended the nested section.
                parsedArgs = null;
            }
            else if (token.equals("[|")) {
                // The thread count defaults to 1, and a missing or non-numeric value keeps that
                // default.
                int threadCount = 1;
                if (parsedArgs.length > 1) {
                    try {
                        threadCount = Integer.parseInt(parsedArgs[1]);
                    }
                    catch (NumberFormatException e) {
                    }
                }
                List<Command> list = new ArrayList<Command>();
                // Each branch is parsed up to "|" or "|]", and the loop goes on while "|" was the
                // stop word. For example, "[| 2", "a", "|", "b", "|]" gives two branches, a and b,
                // run with up to two threads. An empty branch between two "|" lines still becomes
                // an empty sequence.
                do {
                    parsedArgs = null;
                    Command tempCommand = parseBatchSection("|", "|]");
                    // Null means the input ended with nothing parsed, so no further branches can
                    // follow.
                    if (tempCommand == null) {
                        break;
                    }
                    list.add(tempCommand);
                }
                while (parsedArgs != null && parsedArgs.length != 0 && parsedArgs[0].equals("|"));
                Command[] c = new Command[list.size()];
                list.toArray(c);
                // The parallel node is added even when no branch was parsed, and running it then
                // does nothing.
                commands.add(new ParallelCommand(c, threadCount));
            }
            else {
                // Every line is split into a new array, so the token array kept here is not
                // changed by later lines.
                commands.add(new SingleCommand(parsedArgs));
            }
            parsedArgs = null;
        }
        // A single command is returned as is, without a sequence around it.
        if (commands.size() == 1) {
            return commands.get(0);
        }
        Command[] c = new Command[commands.size()];
        commands.toArray(c);
        return new SequentialCommand(c);
    }

    /**
     * Parses the whole script as one top-level section with no stop words. The parser state is
     * cleared in finally, so it is reset even when reading fails.
     */
    private Command parseBatchFile(BufferedReader reader) throws IOException
    {
        batchReader = reader;
        parsedArgs = null;
        try {
            return parseBatchSection();
        }
        finally {
            batchReader = null;
            parsedArgs = null;
        }
    }

    /**
     * args[0] is the path of the properties file. args[1] is either a command word with its
     * arguments, or "@" followed by a batch file name, where "@-" reads the script from standard
     * input. Any exception is printed and not rethrown, and the pooled port is shut down in every
     * case.
     */
    private void doMain(String[] args)
    {
        if (args.length < 2) {
            System.err.println("arguments: <properties> <command> ...");
            return;
        }
        PooledPort pport = null;
        try {
            Properties props = new Properties();
            try (FileInputStream in = new FileInputStream(args[0])) {
                props.load(in);
            }
            TcpParams params;
            {
                params = new TcpParams();
                // TcpParams takes its settings from the properties whose keys begin with "tcp.".
                params.setupFromProperties(props, "tcp.");
            }
            ChannelFactory factory = new TcpChannelFactory(params);
            factory = new DebugChannelFactory(factory);
            Codec codec;
            String temp = props.getProperty("xml");
            // A missing "xml" property leaves useXml false. Only "yes" or "true", in any letter
            // case, turn it on.
            boolean useXml = "yes".equalsIgnoreCase(temp) || "true".equalsIgnoreCase(temp);
            String userName = props.getProperty("user");
            String password = props.getProperty("password");
            codec = new Codec(DefaultResponseFactory.getFactory(), useXml);
            pport = new PooledPort(factory, codec, userName, password, 1, 2, 100);
            Port port = new DebugPort(pport);

            String command = args[1];
            if (command.startsWith("@")) {
                String filename = command.substring(1);
                BufferedReader reader = null;
                if (filename.equals("-")) {
                    reader = new BufferedReader(new InputStreamReader(System.in));
                }
                else {
                    reader = new BufferedReader(new FileReader(filename));
                }
                Command c;
                try {
                    c = parseBatchFile(reader);
                }
                finally {
                    // The reader is closed once parsing is done, including standard input, before
                    // any command runs.
                    reader.close();
                }
                // The measured time covers only running the commands, not parsing. An empty script
                // still prints a time.
                long start = System.currentTimeMillis();
                if (c != null) {
                    c.execute(port);
                }
                long end = System.currentTimeMillis();
                System.err.println("execution time: " + (end - start) + "ms");
            }
            else {
                // Offset 1 skips the properties path, so args[1] is taken as the command word.
                execute(port, args, 1);
            }
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
        finally {
            if (pport != null) {
                pport.shutdown();
            }
        }
    }

    /**
     * Runs doMain on a new instance, because the batch parser keeps its state in instance fields.
     */
    public static void main(String[] args)
    {
        Test t = new Test();
        t.doMain(args);
    }

}
