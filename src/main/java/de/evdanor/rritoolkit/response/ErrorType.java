package de.evdanor.rritoolkit.response;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * ErrorType enumeration. Contains codified grouped error codes from DENIC.
 * 
 */

public enum ErrorType {
    /** 13000000011 Info: Test environment */
    InfoTestEnvironment("13000000011"),

    /** 13000000022 Info: %current/%maximum number of accesses used from access quota */ 
    InfoUsedAccessQuota("13000000022"),

    /** 13300062713 Info: Domain contact zone was replaced */ 
    InfoZoneContactReplaced("13300062713"),

    /** 13300088725 Info: AuthInfo deleted as communicated */ 
    InfoAuthInfoDeleted("13300088725"),

    /** 11300088726 Info: AuthInfo not delivered - letter delivery failed */
    InfoAuthInfoLetterNotDelivered("11300088726"),

    /** 13370080023 Info: Ch-Prov already forwarded to Denic */
    InfoChProvReceived("13370080023"),

    /** 13374080024 Info: Acknowledgement already sent by Db3 */
    InfoAckProcessed("13374080024"),

    /** 13391088704 Info: Existing domain AuthInfo2 taken over as AuthInfo1 (if AuthInfo2 provisioning notice is more than one month old, mark as "hit") */
    InfoExistingAuthInfo2("13391088704"),

    /** 13450023807 Info: Domain newly transferred to provider with the notice "confirmed"; however, the associated order is an old order with the indicator "withProviderReq=TRUE" */
    InfoAvailWithProviderReq("13450023807"),

    /** 13900080015 Info: Domain already HH migrated to %value */
    InfoDomainAlreadyHHMigrated("13900080015"),

    /** 1635000031 Info: Domain deleted according to request from legal department */
    InfoDomainDeleteByLegalDepartment("1635000031"),

    /** 33000000022 Warning: %current/%maximum number of accesses used from access quota */ 
    WarnUsedAccessQuota("33000000022"),

    /** 33300102900 Warning: Faulty NS entries found */ 
    WarnNSEntriesFaulty("33300102900"),

    /** 33300102912 Warning: Zone check not successful, but handled since role &quot;abuse&quot; */ 
    WarnZoneCheck("33300102912"),

    /** 36450023815 Warning: Unauthorized ordering of a domain transfer from the registrar-specific services.
     * The transfer is not performed, since it was only placed in the registrar-specific services and not DESKYOU. */
    WarnUnauthorizedWithProviderReq("36450023815"),

    /** 46000108827 Warning: Secure entry point should be set; */ 
    WarnSecureEntryPointShouldBeSet("46000108827"),

    // Errors:

    /** 53000000012 Error: Error regarding simultaneous write access to domain */ 
    ErrConcurrentWrite("53000000012"),
    /** 53000000008 Error: Access quota %0 exceeded */ 
    ErrAccessQuotaExceeded("53000000008"),
    /** 53000020002 Error: Unauthorized request */ 
    ErrUnauthorizedRequest("53000020002"),
    /** 53000020013 Error: Signature verification failed */ 
    ErrSignatureVerificationFailed("53000020013"),
    /** 53000020019 Error: Signature too old */ 
    ErrSignatureTooOld("53000020019"),

    /** 53000060009 Error: Requested contact(s) do not exist */ 
    ErrContactDoesNotExist("53000060009"),
    /** 53000080002 Error: Field is not empty or value cannot be deleted */ 
    ErrValueCannotBeDeleted("53000080002"),
    /** 53000080006 Error: Failed due to currently active Change Provider procedure */ 
    ErrFailedDueActiveChProv("53000080006"),
    /** 53000080011 Error: Failed due to currently active dispute */ 
    ErrFailedDueActiveDispute("53000080011"),
    /** 53000080012 Error: Delete not possible. Domain must be connected as Domain Admin-C for deletion. */ 
    ErrDomainMustBeConnected("53000080012"),
    /** 53100000019 Error: Connection timeout */ 
    ErrConnectionTimeout("53100000019"),
    /** 53300062003 Error: Value of field Domain has invalid format */ 
    ErrInvalidDomainValueFormat("53300062003"),
    /** 53300062506 Error: Holder has not been identified to authorize the action because specified Holder Handle and/or Holder Name does not match the database data */ 
    ErrHoldersDoNotMatchDatabase("53300062506"),
    /** 53300080000 Error: Holder and Admin-C must be reachable with a German address */ 
    ErrGermanAddressReqForHolderOrAdmin("53300080000"),
    /** 53300081400 Error: Phone number is missing for this holder or the admin-c */ 
    ErrPhoneMissingInContact("53300081400"),
    /** 53300081500 Error: Fax number is mandatory for .de contacts */ 
    ErrFaxMissingInContact("53300081500"),
    /** 53300081600 Error: An e-mail address is mandatory */ 
    ErrEMailMissingInContact("53300081600"),
    /** 53300102902 Error: Required glue record(s) missing, check failed */ 
    ErrRequiredGlueRecMissing("53300102902"),
    /** 53300102912 Error: Zone check not successful */ 
    ErrZoneCheck("53300102912"),
    /** 53300102920 Error: Illegal number of name servers */ 
    ErrIllegalNSNumber("53300102920"),
    /** 53300103022 Error: MX record without MX Preference */ 
    ErrMissingMXPref("53300103022"),
    /** 53350062506 Error: Authorization data does not match current holder data */ 
    ErrHolderDoesNotMatch("53350062506"),
    /** 53370080005 Error: Required field %field_name empty or non-existent */ 
    ErrRequiredChProvDataMissing("53370080005"),
    /** 56000020021 Error: Access control limit reached */ 
    ErrAccessControlLimitReached("56000020021"),
    /** 56300108812 Error: DNS data specified is inadmissible */ 
    ErrDnsDataIsNotAcceptable("56300108812"),
    /** 57000000022 Error: No order has been found */ 
    ErrNoOrderFound("57000000022"),
    
    // Client's error:
    /** 58000000002 Error: The text part is not encoded correctly */ 
    ErrTextPartNotProperlyEncoded("58000000002"),
    /** 58000000027 Error: The email header is incomplete. (list of missing X-headers: %sample_xheader) */ 
    ErrMailHeaderIsIncomplete("58000000027"),

    // Client's error:
    ErrSyntaxErrorInRequest("63000000006"),
    ErrSemanticErrorInRequest("63000000007"),
    ErrActionKeyUnrecognized("63000040110"),
    ErrVersionKeyUnrecognized("63000040410"),
    ErrDomainKeyUnrecognized("63000042010"),

    /** 63000060003 Error: Value of field ContactWithTypePerson is inadmissible */ 
    ErrInvalidContact("63000060003"),
    /** 63000060008 Error: Value contains invalid characters */ 
    ErrInvalidCharactersInValue("63000060008"),
    /** 63000060015 Error: Value of field %field_name is too long (maximum: %maximum) */ 
    ErrValueTooLong("63000060015"),
    /** 63000060102 Error: Value of field Action is inadmissible */ 
    ErrInadmissibleActionValue("63000060102"),
    /** 63000060402 Error: Value of field Version is inadmissible */ 
    ErrInadmissibleVersionValue("63000060402"),
    /** 63000060504 Error: Duplicate CTID */ 
    ErrDuplicateCtid("63000060504"),
    /** 63000060508 Error: CTID contains invalid characters */ 
    ErrInvalidCharactersInCtid("63000060508"),
    /** 63000080009 Error: Given action is not assignable to request type */ 
    ErrActionNotAssignableToRequestType("63000080009"),

    // Missing or invalid keys:
    /** 63100020005 Error: Login blocked due to %k failed attempts */ 
    ErrTooManyFailedLogins("63100020005"),

    /** 63100040202 Error: User should be specified exactly once */ 
    ErrMissingOrMultipleUserKeys("63100040202"),

    /** 63100040302 Error: Password should be specified exactly once */ 
    ErrMissingOrMultiplePasswordKeys("63100040302"),

    /** 63100064002 Error: Given username or password is wrong */ 
    ErrUserOrPasswordWrong("63100064002"),

    /** 63200020603 Error: Contact is maintained by a different provider */ 
    ErrContactMaintainedByDifferentProv("63200020603"),

    /** 63200040602 Error: There must be exactly one key for indicating the Handle */ 
    ErrMultipleHandleOrDomainKeys("63200040602"),

    /** 63200040610 Error: ID Key is missing */ 
    ErrMissingHandleKey("63200040610"),
    /** 63200040702 Error: There must be exactly one Type key */ 
    ErrMultipleTypeKeys("63200040702"),
    /** 63200040710 Error: Type key is missing */ 
    ErrMissingTypeKey("63200040710"),
    /** 63200040802 Error: There must be exactly one Name key */ 
    ErrMultipleNameKeys("63200040802"),
    /** 63200040810 Error: Name key is missing */ 
    ErrMissingNameKey("63200040810"),
    /** 63200041010 Error: Address key is missing */ 
    ErrMissingAddressKey("63200041010"),
    /** 63200041102 Error: There must be exactly one PostalCode key */ 
    ErrMultiplePostalCodeKeys("63200041102"),
    /** 63200041110 Error: PostalCode key is missing */ 
    ErrMissingPostalCodeKey("63200041110"),
    /** 63200041202 Error: There must be exactly one City key */ 
    ErrMultipleCityKeys("63200041202"),
    /** 63200041210 Error: City key is missing */ 
    ErrMissingCityKey("63200041210"),
    /** 63200041302 Error: There must be exactly one CountryCode key */ 
    ErrMultipleCountryCodeKeys("63200041302"),
    /** 63200041310 Error: CountryCode key is missing */ 
    ErrMissingCountryCodeKey("63200041310"),
    /** 63200041802 Error: There must be exactly one Disclose key */ 
    ErrMultipleDiscloseKeys("63200041802"),

    // Incorrect values:
    /** 63200060702 Error: Value of Type key is not 'person' */ 
    ErrIncorrectTypeValue("63200060702"),
    /** 63200061302 Error: Value of CountryCode key is incorrect */ 
    ErrIncorrectCountryCodeValue("63200061302"),
    /** 63200061603 Error: Value of EMail key is incorrect */ 
    ErrIncorrectEMailValue("63200061603"),
    /** 63200061708 Error: Value of SIP key is incorrect */ 
    ErrIncorrectSipValue("63200061708"),
    /** 63200061802 Error: Value of Disclose key is incorrect */ 
    ErrIncorrectDiscloseValue("63200061802"),
    /** 63200064103 Error: Value of Phone or Fax key is incorrect */ 
    ErrIncorrectPhoneOrFaxValue("63200064103"),
    /** 63200080010 Error: Invalid or missing contact data */ 
    ErrMissingOrInvalidContactData("63200080010"),
    /** 63200080108 Error: Supplied value is not valid for the Action-Key */ 
    ErrInvalidActionValue("63200080108"),
    /** 63200080900 Error: Contact data must be provided for either &quot;person&quot; or &quot;role&quot; */ 
    ErrRoleMustBePersonOrRole("63200080900"),
    /** 63220080701 Error: Contact Type may not be changed (NOOP required) */ 
    ErrTypeMustNotBeChanged("63220080701"),
    /** 63220080801 Error: Contact Name may not be changed (NOOP required) */ 
    ErrNameMustNotBeChanged("63220080801"),

    /** 63300022003 Error: Domain is maintained by a different provider */ 
    ErrDomainMaintainedByDifferentProv("63300022003"),

    // Invalid or missing keys:
    /** 63300042102 Error: The Domain key may only occur once */ 
    ErrMultipleDomainACEKeys("63300042102"),
    /** 63300042610 Error: Admin-C key is missing */ 
    ErrMissingAdminCKey("63300042610"),
    /** 63300043003 Error: No more that five NServer keys are permitted */ 
    ErrMoreThanFiveNSEntryKeys("63300043003"),
    /** 63300043100 Error: In the case of the categories 01, 02, and 04 DNS-data must be provided */ 
    ErrMissingDNSInformation("63300043100"),
    /** 63300060005 Error: Duplicate role entry (%contact_id) is not allowed */ 
    ErrDuplicateRoleForContact("63300060005"),

    // Invalid values:
    /** 63300062007 Error: Invalid DNS name of domain */ 
    ErrInvalidDomainValue("63300062007"),
    /** 63300062009 Error: Requested domain does not exist */ 
    ErrDomainDoesNotExist("63300062009"),
    /** 63300062106 Error: Domain Holder and Domain AdminC do not match that in the database */ 
    ErrDomainACEMismatch("63300062106"),
    /** 63300062905 Error: Duplicate name server listing */ 
    ErrDuplicateNServerValue("63300062905"),
    /** 63300063002 Error: MX record with invalid MX Preference */ 
    ErrInvalidMXPrefValue("63300063002"),
    /** 63300063003 Error: name server entry has invalid format */ 
    ErrInvalidNSEntryType("63300063003"),
    /** 63300063005 Error: Duplicate name server entry */ 
    ErrDuplicateNSEntry("63300063005"),
    /** 63300063006 Error: You may not change name servers whose domain is not managed by DENIC */ 
    ErrInvalidNSEntryOwner("63300063006"),
    /** 63300063016 Error: MX preference is used more than once */ 
    ErrDuplicateMXPrefValue("63300063016"),
    /** 63300063102 Error: Unknown category (reported first if invalid values are provided for various fields) */ 
    ErrUnknownDNSType("63300063102"),
    /** 63300063103 Error: Value of field Category invalid (e.g., bulk role with online category) or incompatible with other fields: (e.g., no PrefAC) */ 
    ErrInvalidDNSType("63300063103"),
    /** 63300080010 Error: No or invalid contact data supplied */ 
    ErrInvalidOrMissingDomainData("63300080010"),
    /** 63300080013 Error: Domain contains too many contacts of the role %ROLE */ 
    ErrTooManyContactsForRole("63300080013"),
    /** 63300080700 Error: Contact connected to domain is not person but role */ 
    ErrWrongContactTypeForRole("63300080700"),
    /** 63300083005 Error: A-record needed for all name servers below domain to be switched to DENIC */ ErrARecordRequired("63300083005"),
    /** 63300102913 Error: Invalid glue IP address */ ErrInvalidGlueIPAddress("63300102913"),

    /** 63310062004 Error: Domain (%domain_name) already exists */ 
    ErrDomainExists("63310062004"),
    /** 63310062007 Error: Inadmissible domain value (e.g., because a host has been specified as a domain) */ 
    ErrInadmissibleDomainValue("63310062007"),

    /** 63350062009 Error: This domain does not exist as a domain that can be deleted */
    ErrDomainToDeleteDoesNotExist("63350062009"),

    // Invalid keys:

    /** 63360043403 Error: The Disconnect key occurs more than once */ 
    ErrMultipleDisconnectKeys("63360043403"),
    /** 63360063402 Error: Value of Disconnect key is incorrect (e.g. not NSEntries or DNSData) */ 
    ErrInadmissibleDisconnectValue("63360063402"),

    /** 63370088701 Error: AuthInfo1 does not match that in the database */ 
    ErrAuthInfoDoesNotMatch("63370088701"),

    /** 63391048502 Error: Domain-AuthInfo2-Hash missing or occurs more than once */ 
    ErrAuthInfoHashNotExactlyOnce("63391048502"),
    /** 63391048602 Error: Domain-AuthInfo2-Expire missing or occurs more than once */ 
    ErrAuthInfoExpireNotExactlyOnce("63391048602"),
    /** 63391068503 Error: Domain-AuthInfo2-Hash has invalid format (only: maxlen=64) */ 
    ErrInvalidAuthInfoHashValue("63391068503"),
    /** 63391068603 Error: Domain-AuthInfo2-Expire value has invalid format */ 
    ErrInvalidAuthInfoExpireFormat("63391068603"),
    /** 63391068618 Error: Domain-AuthInfo2-Expire value outside configured range (configuration 1-5 years) */ 
    ErrAuthInfoExpireValueOutOfRange("63391068618"),
    /** 63391068704 Error: Domain-AuthInfo1 already exists */ 
    ErrAuthInfo1AlreadyExists("63391068704"),
    /** 63391082031 Error: Domain already has a description of any method */ 
    ErrDomainHasDescription("63391082031"),
    /** 63392068709 Error: Domain-AuthInfo1 does not exist */ 
    ErrAuthInfo1DoesNotExist("63392068709"),
    /** 63393068074 Error: Domain already has an active description of the AuthInfo2 method */ 
    ErrAuthInfo2AlreadyExists("63393068074"),
    /** 63393080000 Error: Due to missing proof of domain holder being reachable (by creating an N2/N3 order) or identifiable, no AuthInfo2 can be generated */ 
    ErrRecipientIsUnascertainable("63393080000"),

    /** 63450043802 Error: The WithProviderReq key occurs more than once */ 
    ErrMultipleWithProviderKeys("63450043802"),
    /** 63450043902 Error: The Recursive key has been specified more than once */ 
    ErrMultipleRecursiveKeys("63450043902"),
    /** 63450063802 Error: Value of WithProviderReq key is incorrect */ 
    ErrInadmissibleWithProviderValue("63450063802"),
    /** 63450063902 Error: Value of Recursive key is incorrect */ 
    ErrInadmissibleRecursiveValue("63450063902"),

    /** 63600063502 Error: Value of MsgType key is inadmissible */ 
    ErrInadmissibleMsgTypeValue("63600063502"),

    /** 63650063607 Error: The specified message type can only be queried on the oldest message in the queue */ 
    ErrNotOldestMessage("63650063607"),
    /** 63650063609 Error: No message to be read found in queue/no answer to query action */ 
    ErrMessageDoesNotExist("63650063609"),

    /** 63900042502 Error: The Targets key occurs more than once */ 
    ErrMultipleTargets("63900042502"),

    /** 66000108825 Error: Zone key flag must be set */ 
    ErrZoneKeyFlagMustBeSet("66000108825"),
    /** 66000108826 Error: Revoke flag must not be set */ 
    ErrRevokeFlagMustNotBeSet("66000108826"),
    /** 66000108828 Error: RSA Key modulus length must be in range 512 .. 4096 */ 
    ErrRsaKeyModulusOutOfRange("66000108828"),
    /** 66000108829 Error: RSA key exponent must have a maximum size of 256 bit */ 
    ErrRsaKeyExponentTooLarge("66000108829"),
    /** 66000108830 Error: DSA Key-Sizeparameter T must be in range 0 .. 8 */ 
    ErrDsaKeySizeParameterTOutOfRange("66000108830"),
    /** 66000108831 Error: DSA Public Key must be at least as long as P,Q and G */ 
    ErrDsaKeySizeInvalid("66000108831"),
    /** 66300048905 Error: Invalid DNS data */ 
    ErrInvalidDnsData("66300048905"),
    /** 66300063023 Error: AAAA record requires PrefAC and A-Record to be given */ 
    ErrAAAARequiresA("66300063023"),
    /** 66300068803 Error: Dnskey format is incorrect */ 
    ErrDnskeyWrongFormat("66300068803"),
    /** 66300068807 Error: Dnskey flags inadmissible */ 
    ErrDnskeyInvalid("66300068807"),

    // Fatals:

    /** 73100000005 Error: Too many failed login attempts - try again in %k minutes */ 
    FatalTooManyLogins("73100000005"),
    /** 83000000000 Error: The request could not be decoded, because it exceeds the permitted length */ 
    FatalRequestTooLong("83000000000"),
    /** 83000000002 Error: Encoding type of request is not supported */ 
    FatalUnsupportedEncoding("83000000002"),
    /** 83000000004 Error: Validation of the XML document turned up negative (Possible cause: violation of the schema) */ 
    FatalXMLValidationFailed("83000000004"),

    /** 83000000010 Error: Not logged in */ 
    FatalNotLoggedIn("83000000010"),

    // Other:
    /** Some other error */
    Other,

    /** No error. Used as a return-value for test if there are no messages in a response */ 
    None;

    /**
     * Null only for Other and None. Members without a pattern are never registered in the mapper,
     * so matching can never report them. Other comes only from the fallbacks in
     * getErrors(Response) and test, and None only from test.
     */
    private ErrorPattern pattern;

    /**
     * Filled in the static block rather than in the constructors. An enum constructor may not
     * refer to a non-constant static field, and this block runs only after every constant above
     * has been constructed.
     */
    private static final ErrorMapper<ErrorType> mapper;

    static {
        mapper = new ErrorMapper<ErrorType>();
        // Constants are initialised before this block, so each et.pattern is already set by its
        // constructor here.
        for (final ErrorType et : values()) {
            final ErrorPattern pattern = et.pattern;
            if (pattern != null) {
                // Each coded member is registered once. The result is an EnumSet, so one message
                // can add several members.
                mapper.add(pattern, et);
            }
        }
    }

    /** Constructor for the pattern-less member (used for "other" and "none") */
    ErrorType() {
        // leave pattern null
    }

    /** Constructor for error code valued errors */
    ErrorType(final String code) {
        // The full code string, such as "53000000012", becomes the member's pattern.
        pattern = new SimplePattern(code);
    }

    /** Constructor for ErrorPattern interface-valued errors */
    ErrorType(final ErrorPattern thePattern) {
        // Lets a member match by any ErrorPattern, such as a GroupPattern, instead of one exact
        // code.
        pattern = thePattern;
    }

    /**
     * Get list of matching errors from ErrorCode structure.
     * 
     * @param ec The error code (from ResultMessage.getErrorCode())
     * @return List of elements from this enum which match the given ErrorCode
     */
    public static EnumSet<ErrorType> getErrors(final ErrorCode ec) {
        final EnumSet<ErrorType> set = EnumSet.noneOf(ErrorType.class);
        // The boolean from findMatches is ignored here. An unmatched code gives an empty set,
        // never Other.
        mapper.findMatches(ec, set);
        return set;
    }

    /**
     * Get set of matching errors from Response structure.
     * 
     * @param resp The response
     * @return List of elements from this enum which match the errors in the response
     */
    public static EnumSet<ErrorType> getErrors(final Response resp) {
        // Requires a parsed response, because getResultMessages is only set by fromXml or
        // fromList.
        final EnumSet<ErrorType> set = EnumSet.noneOf(ErrorType.class);

        // Stays true only if every message matched at least one member.
        boolean allFound = true;
        for (final ResultMessage msg : resp.getResultMessages()) {
            // Uses &= rather than a short-circuit form, so findMatches still runs for every
            // message after the first miss. Otherwise the later messages' members would never be
            // added.
            allFound &= mapper.findMatches(msg, set);
        }

        // A response with no messages keeps allFound true and returns an empty set. None is never
        // added here.
        if (!allFound) {
            // we found some error coded which didn't map. Hence, add "Other":
            set.add(Other);
        }

        return set;
    }

    /**
     * Test a response for one of several error codes. All ResultMessages of the response are matched, then the
     * given error codes are checked in order and the first one that was found is returned. In case none of the
     * given error codes are found, but messages exist, then Other is returned. If the response has no messages,
     * None is returned.
     * 
     * @param resp
     *            The response object
     * @param codes
     *            One or more ErrorType codes to test for.
     * @return The triggering error code, Other, or None
     */
    public static ErrorType test(final Response resp, ErrorType ... codes) {
        // Requires a parsed response, because getResultMessages is only set by fromXml or
        // fromList.
        final List<ResultMessage> msgs = resp.getResultMessages();
        // No messages gives None whatever codes were asked for.
        if (msgs.isEmpty()) {
            return None;
        }

        // The whole response is matched first, so the result does not depend on message order.
        final EnumSet<ErrorType> set = EnumSet.noneOf(ErrorType.class);
        for (final ResultMessage msg : msgs) {
            mapper.findMatches(msg, set);
        }

        // The caller's argument order decides priority, not message order. With both matched,
        // test(resp, ErrZoneCheck, ErrIllegalNSNumber) returns ErrZoneCheck. Passing Other or None
        // never hits, since they are never in the set.
        for (ErrorType et : codes) {
            if (set.contains(et)) {
                return et;
            }
        }
        // Other here means none of the requested codes was found. That includes a response whose
        // messages all map to other members, which is unlike getErrors, where Other means an
        // unmapped message.
        return ErrorType.Other;
    }


    /**
     * Filter response for given error codes. This method finds response messages which match any of the given
     * error codes and returns them.
     * 
     * @param resp
     *            The response object
     * @param codes
     *            One or more ErrorType codes to test for.
     * @return List of matching result-messages
     */
    public static List<ResultMessage> filter(final Response resp, final ErrorType... codes) {
        // Other and None have no pattern and contribute nothing to the filter.
        final List<ErrorPattern> list = new ArrayList<>();
        for (final ErrorType et : codes) {
            if (et.pattern != null) {
                list.add(et.pattern);
            }
        }
        // Presized, so toArray fills this array rather than allocating another.
        ErrorPattern[] patterns = new ErrorPattern[list.size()];
        list.toArray(patterns);
        return ErrorMapper.filter(resp.getResultMessages(), patterns);
    }  
}
