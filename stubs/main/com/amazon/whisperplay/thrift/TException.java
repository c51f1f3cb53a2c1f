package com.amazon.whisperplay.thrift;

/**
 * Stand-in of the WhisperPlay Thrift runtime's exception (not shipped with the SDK).
 */
public class TException extends Exception {
    public TException(String message) {
        super(message);
    }
}
