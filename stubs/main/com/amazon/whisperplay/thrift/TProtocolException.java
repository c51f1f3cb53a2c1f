package com.amazon.whisperplay.thrift;

/**
 * Stand-in of the WhisperPlay Thrift runtime's protocol exception (not shipped with the SDK).
 */
public class TProtocolException extends TException {
    public TProtocolException(String message) {
        super(message);
    }
}
