package com.amazon.whisperplay;

/**
 * Stand-in of the WhisperPlay library's service endpoint (not shipped with the SDK); the generated
 * services only pass it on.
 */
public class ServiceEndpoint {
}
