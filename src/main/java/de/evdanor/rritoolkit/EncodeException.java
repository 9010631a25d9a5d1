package de.evdanor.rritoolkit;

/**
 * Thrown when a request can not be encoded, for example because a
 * required field of the request is not set.
 *
 */
public class EncodeException extends Exception {
  public EncodeException(String message) {
    super(message);
  }
};
