/*
 * Declares a service that also includes the HeartbeatService calls. Every method is oneway, so
 * senders never wait for or receive a result. It relays a StateEvent, sends four byte-array-pair
 * messages as fields 1 and 2, and has two invalidation notices with no parameters.
 */
package com.amazon.storm.lightning.services.v2;

import com.amazon.whisperplay.thrift.TException;
import com.amazon.whisperplay.thrift.TFunctionMetadata;

public abstract interface LightningStateEventServer extends HeartbeatService
{
  @TFunctionMetadata(oneway=true, ids={1})
  public abstract void relayStateEvent(StateEvent paramStateEvent)
    throws TException;

  @TFunctionMetadata(oneway=true, ids={1, 2})
  public abstract void patchClientText(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
    throws TException;

  @TFunctionMetadata(oneway=true, ids={1, 2})
  public abstract void shortcutsResponse(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
    throws TException;

  @TFunctionMetadata(oneway=true, ids={1, 2})
  public abstract void myAppsResponse(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
    throws TException;

  @TFunctionMetadata(oneway=true, ids={1, 2})
  public abstract void imageResponse(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
    throws TException;

  /**
   * Takes no parameters (ids={}), so the call itself is the whole message. invalidateAppsList
   * works the same way.
   */
  @TFunctionMetadata(oneway=true, ids={})
  public abstract void invalidateShortcutList()
    throws TException;

  @TFunctionMetadata(oneway=true, ids={})
  public abstract void invalidateAppsList()
    throws TException;
}
