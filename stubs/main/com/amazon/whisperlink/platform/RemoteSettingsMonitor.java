package com.amazon.whisperlink.platform;

/**
 * Stand-in of the WhisperLink library's remote settings monitor (not shipped with the SDK): only
 * its namespaces, the top-level keys of a remote configuration, are used.
 */
public class RemoteSettingsMonitor {
    public enum Namespace {
        WHISPERLINK
    }
}
