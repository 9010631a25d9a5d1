/*
 * Serves as the base of all message classes and as their factory. fromXml and fromList pick a Type
 * from the input, build the matching subclass through createMessage, and store ID, type and
 * creation date with setData. The subclass then parses its own fields through dataFromXml or
 * dataFromList. Either path throws ResponseParseException on an unknown type, a missing ID or
 * date, or a subclass data error. accept lets MessageVisitor implementations dispatch on the
 * concrete class.
 */
package de.evdanor.rritoolkit.message;

import de.evdanor.rritoolkit.KVList;
import de.evdanor.rritoolkit.ResponseParseException;
import de.evdanor.rritoolkit.Utils;
import de.evdanor.rritoolkit.XmlHelper;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

public abstract class Message implements Serializable {

    /**
     * Each constant holds the token used for its type in key/value messages; fromToken looks that
     * token up without regard to case.
     */
    public static enum Type {
        ChangeProvAuthInfo("chprovAuthInfo"),
        DomainExpire("expire"),
        DomainExpireWarning("expireWarning"),
        AuthInfoExpire("authInfoExpire"),
        AuthInfo2Notify("authInfo2Notify"),
        @Deprecated DeleteLegal("deleteLegal"),
        DomainDelete("domainDelete"),
        AuthInfo2Delete("authInfo2Delete");

        private String denicToken;

        Type(String token) {
            this.denicToken = token;
        }

        public String getDenicToken() {
            return this.denicToken;
        }

        /**
         * Keys are stored lower-cased and fromToken lower-cases its argument, so, for example,
         * EXPIRE and expire both give DomainExpire.
         */
        private static final Map<String, Type> tokenMap;
        static {
            tokenMap = new HashMap<>();
            for (Type t : Type.values()) {
                tokenMap.put(t.denicToken.toLowerCase(), t);
            }
        }

        /**
         * Returns null for an unknown token. The argument must not be null, because it is
         * lower-cased before the lookup.
         */
        public static Type fromToken(String denicToken) {
            return tokenMap.get(denicToken.toLowerCase());
        }
    }

    private String messageID;
    private Type type;
    private Date created;

    protected void setData(String theID, Type theType, Date theCreationDate) {
        this.messageID = theID;
        this.type = theType;
        this.created = theCreationDate;
    }

    /**
     * Maps each Type to a fresh subclass instance. A null type, which fromXml passes for an
     * unrecognised element, raises IllegalArgumentException; both callers turn that into
     * ResponseParseException.
     */
    protected static Message createMessage(Type type) {
        if (type == null) {
            throw new IllegalArgumentException("type is missing");
        }
        switch (type) {
            case ChangeProvAuthInfo:
                return new ChangeProvAuthInfoMessage();
            case DomainExpire:
                return new DomainExpireMessage();
            case DomainExpireWarning:
                return new DomainExpireWarningMessage();
            case AuthInfoExpire:
                return new AuthInfoExpireMessage();
            case AuthInfo2Notify:
                return new AuthInfo2NotifyMessage();
            case DeleteLegal:
                return new DeleteLegalMessage();
            case DomainDelete:
                return new DomainDeleteMessage();
            case AuthInfo2Delete:
                return new AuthInfo2DeleteMessage();
            default:
                throw new IllegalArgumentException("unknown/unsupported type " + type);
        }
    }

    /**
     * XML element names are matched case-sensitively here, unlike in fromToken; each name equals
     * its enum token.
     */
    private static final Map<String, Type> elementToTypeMap;
    static {
        elementToTypeMap = new HashMap<>();
        elementToTypeMap.put("expire", Type.DomainExpire);
        elementToTypeMap.put("expireWarning", Type.DomainExpireWarning);
        elementToTypeMap.put("authInfoExpire", Type.AuthInfoExpire);
        elementToTypeMap.put("authInfo2Notify", Type.AuthInfo2Notify);
        elementToTypeMap.put("chprovAuthInfo", Type.ChangeProvAuthInfo);
        elementToTypeMap.put("deleteLegal", Type.DeleteLegal);
        elementToTypeMap.put("domainDelete", Type.DomainDelete);
        elementToTypeMap.put("authInfo2Delete", Type.AuthInfo2Delete);
    }

    public static Message fromXml(Element el) throws DOMException,
                                             ResponseParseException {
        // The local name of the first child element selects the message type, and the same element
        // later carries the type-specific data.
        Element elMsg = XmlHelper.getFirstElement(el);
        if (elMsg == null) {
            throw new ResponseParseException("message specific child element expected", el);
        }

        String localName = elMsg.getLocalName();
        Type type = elementToTypeMap.get(localName);

        Message msg;
        // Type resolution runs before the ID and time checks, so an unknown element is reported
        // ahead of any missing attribute.
        try {
            msg = createMessage(type);
        } catch (IllegalArgumentException e) {
            throw new ResponseParseException("unknown or unsupported message element", el, e);
        }

        String messageID = el.getAttribute("msgid");
        if (messageID == null) {
            throw new ResponseParseException("message ID (msgid) is missing", el);
        }

        // ID and time are read from the msgid and msgtime attributes of the outer element, not of
        // the type-specific child.
        Date created = Utils.parseDateTime(el.getAttribute("msgtime"));
        if (created == null) {
            throw new ResponseParseException("message time (msgtime) is missing", el);
        }
        msg.setData(messageID, type, created);

        // The subclass receives only the type-specific child element, not the outer element el.
        msg.dataFromXml(elMsg);

        return msg;
    }

    protected abstract void dataFromXml(Element el) throws DOMException,
                                                   ResponseParseException;

    public static Message fromList(KVList list) throws ResponseParseException {
        String typeName = list.getFirst("msgtype");
        if(typeName == null) {
            throw new ResponseParseException("message type is missing", "msgtype", (String) null);
        }
        // Unknown tokens are rejected here, with the token text in the exception. The catch below
        // is reached only if createMessage lacks a case for a known Type.
        Type type = Type.fromToken(typeName);
        if(type == null) {
            throw new ResponseParseException("unknown message type", "msgtype", typeName);
        }

        Message msg;
        try {
            msg = createMessage(type);
        } catch(IllegalArgumentException e) {
            throw new ResponseParseException("unsupported message type", "msgtype", typeName);
        }

        String messageID = list.getFirst("msgid");
        if(messageID == null) {
            throw new ResponseParseException("message ID (msgid) is missing", "msgid", (String) null);
        }

        Date created = Utils.parseDateTime(list.getFirst("msgtime"));
        if(created == null) {
            throw new ResponseParseException("message time (msgtime) is missing", "msgtime", (String) null);
        }
        msg.setData(messageID, type, created);

        msg.dataFromList(list);

        return msg;
    }

    protected abstract void dataFromList(KVList list) throws ResponseParseException;

    public String getMessageID() {
        return this.messageID;
    }

    public Type getType() {
        return this.type;
    }

    public Date getCreationDate() {
        return this.created;
    }

    public abstract void accept(MessageVisitor visitor);

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Starts with Object's class-and-hash text, followed by the common fields on indented
        // lines. Subclasses append their own fields after the final newline.
        sb.append(super.toString());
        sb.append("\n  type: ").append(this.type);
        sb.append("\n  message ID: ").append(this.messageID);
        sb.append("\n  message date: ").append(this.created);
        sb.append("\n");

        return sb.toString();
    }

}
