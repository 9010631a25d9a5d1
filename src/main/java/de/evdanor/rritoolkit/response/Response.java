package de.evdanor.rritoolkit.response;

import de.evdanor.rritoolkit.DenicConstants;
import de.evdanor.rritoolkit.KVList;
import de.evdanor.rritoolkit.KVMultiList;
import de.evdanor.rritoolkit.ResponseParseException;
import de.evdanor.rritoolkit.XmlHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Response object. This is the "template" for all responses. All actual responses will be subclasses of this object.
 * 
 */

public class Response {

    /** The client transaction-id as returned by the server */
    private String clientTxnID;
    /** The server transaction-id */
    private String serverTxnID;
    /** The result of the transaction */
    private Result result;
    /** The list of messages responding with the result */
    private List<ResultMessage> resultMessages;

    /**
     * Messages are collected key by key in this order. In the text format, all info entries
     * therefore precede warnings, then errors, then fatal errors, whatever their order in the
     * input.
     */
    private static final String[] messageKeys = { "info",
        "warning",
        "error",
        "fatalerror" };

    /**
     * Convert XML response to response object. This method translates the incoming XML document into a Java response
     * object and places all additional information into the object.
     * 
     * @param doc
     *            The incoming DOM document
     * @throws DOMException
     *             If there are problems in the DOM tree
     * @throws ResponseParseException
     *             If there are problems in the document structure.
     */

    public void fromXml(final Document doc) throws DOMException, ResponseParseException {
        // Every lookup below uses the DENIC namespaces, so elements in another namespace are not
        // found.
        final Element response = XmlHelper.getFirstElement(doc, DenicConstants.NS_GLOBAL, "registry-response");
        if (response == null) {
            throw new ResponseParseException("not a registry response", doc.getDocumentElement());
        }

        final Element txn = XmlHelper.getFirstElement(response, DenicConstants.NS_TXN, "transaction");
        if (txn == null) {
            throw new ResponseParseException("transaction not found", response);
        }

        serverTxnID = XmlHelper.getFirstElementText(txn, DenicConstants.NS_TXN, "stid");
        clientTxnID = XmlHelper.getFirstElementText(txn, DenicConstants.NS_TXN, "ctid");
        final String resultText = XmlHelper.getFirstElementText(txn, DenicConstants.NS_TXN, "result");
        // The null check is needed because fromToken lowercases its argument. An unknown token
        // also yields null and is rejected below.
        result = resultText == null ? null : Result.fromToken(resultText);
        if (result == null) {
            throw new ResponseParseException("result not found or invalid", txn);
        }

        // No messages gives the shared immutable empty list, so callers must not add to it.
        final List<Element> msgs = XmlHelper.getElements(txn, DenicConstants.NS_TXN, "message");
        if (msgs.isEmpty()) {
            resultMessages = Collections.emptyList();
        } else {
            resultMessages = new ArrayList<>();
            for (Element el : msgs) {
                resultMessages.add(new ResultMessage(el));
            }
        }

        final Element data = XmlHelper.getFirstElement(txn, DenicConstants.NS_TXN, "data");
        // Runs after result and messages are set, so subclasses can call isSuccess. Data may be
        // null here.
        dataFromXml(data);
    }

    /**
     * Convert payload of data element. This method is called by fromXml and is to be overloaded by subclasses to parse
     * data items out of the XML response structure.
     * 
     * @param data
     *            The data element of the XML response. May be null.
     * @throws DOMException
     *             If there are problems in the DOM tree
     * @throws ResponseParseException
     *             The reponse object cannot be built due to parsing errors.
     */
    protected void dataFromXml(final Element data) throws DOMException, ResponseParseException {
        // empty
    }

    /**
     * Convert API response into response object. This method translates the incoming key/value list into a Java
     * response object and places all additional information into the object. All messages are placed into the
     * ResultMessage list and may be analyzed there.
     * 
     * @param list
     *            The incoming response list
     * @throws ResponseParseException
     *             If there are problems in the list's structure.
     */

    public void fromList(final KVMultiList list) throws ResponseParseException {
        KVList main = list.getMainSection();

        serverTxnID = main.getFirst("stid");
        clientTxnID = main.getFirst("ctid");
        String temp = main.getFirst("result");
        result = temp == null ? null : Result.fromToken(temp);
        if (result == null) {
            throw new ResponseParseException("result not found or invalid", "result", temp);
        }
        // Parse out the messages:
        resultMessages = null;
        for (String key : messageKeys) {
            String[] values = main.getAll(key);
            if (values != null) {
                for (String value : values) {
                    if (resultMessages == null) {
                        resultMessages = new ArrayList<>();
                    }
                    resultMessages.add(new ResultMessage(key, true, value));
                }
            }
        }
        if (resultMessages == null) {
            resultMessages = Collections.emptyList();
        }

        // Called after the result is known, since subclasses check isSuccess before reading data.
        dataFromList(list);
    }

    /**
     * Convert payload of data element from text. This method is called by fromList and is to be overloaded by subclasses
     * to parse data items out of the text response structure.
     * 
     * @param list
     *            The global response's list structure.
     * @throws ResponseParseException
     *             The reponse object cannot be built due to parsing errors.
     */
    protected void dataFromList(final KVMultiList list) throws ResponseParseException {
        // empty
    }

    /**
     * Internal method for Visitor pattern
     * 
     * @param visitor
     *            The visitor object
     */
    public void accept(final ResponseVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        // Object's class name and hash, followed by the fields.
        sb.append(super.toString());
        if (serverTxnID != null) {
            sb.append("\n  server txn ID: ");
            sb.append(serverTxnID);
        }
        if (clientTxnID != null) {
            sb.append("\n  client txn ID: ");
            sb.append(clientTxnID);
        }
        sb.append("\n  result: ");
        sb.append(result);
        // Requires a parsed response, because resultMessages is null until fromXml or fromList has
        // run.
        for (ResultMessage msg : resultMessages) {
            sb.append("\n    ");
            sb.append(msg);
        }
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Get overall result of request.
     * 
     * @return The result of the request.
     */
    public Result getResult() {
        return result;
    }

    /**
     * Check if the request was executed successfully. If the result is {@link Result#Success}, this function
     * returns true.
     * 
     * @return Returns true if the result is Success, false otherwise.
     */
    public boolean isSuccess() {
        // Failed, Exception and a null result all give false.
        return result == Result.Success;
    }

    /**
     * Get server transaction ID. This is a unique ID for the transaction as assigned by the server.
     * 
     * @return The globally unique ID for the transaction.
     */
    public String getServerTxnID() {
        return serverTxnID;
    }

    /**
     * Get client transaction ID. This returns the ID assigned by the client, if the client requested
     * one. If none was assigned or the ID was not echoed back, getClientTxnID returns null.
     * 
     * @return The locally unique ID for the transaction.
     */
    public String getClientTxnID() {
        return clientTxnID;
    }

    /**
     * Get list of associated messages. This list reflects additional informational messages about the transaction
     * itself. Note that this method returns an empty list if there are no messages.
     * 
     * @return List of result messages.
     */
    public List<ResultMessage> getResultMessages() {
        // The internal list is returned, not a copy. It may be the immutable empty list.
        return resultMessages;
    }

    /**
     * Transaction result type. This is the overall result as reported by the server.
     */
    public enum Result {
        /**
         * The transaction was completed successfully.
         */
        Success("success"),

        /**
         * The transaction failed with an application-level error.
         */
        Failed("failed"),

        /**
         * The transaction failed with a server/protocol exception error.
         */
        Exception("exception");

        private String denicToken;

        private static final Map<String, Result> tokenMap;

        static {
            tokenMap = new HashMap<>();
            for (final Result r : values()) {
                // Keys are stored lowercased, so lookup ignores case: "SUCCESS" and "Success" both
                // give Success.
                tokenMap.put(r.denicToken.toLowerCase(), r);
            }
        }

        Result(final String token) {
            denicToken = token;
        }

        /**
         * Get the DENIC-specific result token. This returns the DENIC-specific "success", "failed" or "exception" token,
         * if the result is Success, Failed or Exception.
         * 
         * @return The DENIC-specific result token.
         */
        public String getDenicToken() {
            return denicToken;
        }

        /**
         * Convert string token to enumeration instance.
         * 
         * @param denicToken
         *            The DENIC-specific result token
         * @return The actual enumeration to be used.
         */
        public static Result fromToken(final String denicToken) {
            // An unknown token returns null, and a null token throws.
            return tokenMap.get(denicToken.toLowerCase());
        }

    }
}
