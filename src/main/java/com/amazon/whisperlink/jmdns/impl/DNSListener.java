/*
 * Callback receiving a DNS entry update along with its cache and the current time.
 */
package com.amazon.whisperlink.jmdns.impl;

public interface DNSListener {
    void updateRecord(DNSCache cache, long now, DNSEntry entry);
}
