/*
 * Declares the remote calls of a service that also includes the HeartbeatService calls. Each
 * method's TFunctionMetadata sets whether it is oneway, which field id each parameter uses in
 * order, and which field ids carry declared exceptions. Oneway calls are all void, so the caller
 * gets no reply or error back from the far side. Two-way calls return a value or a
 * LightningException. Many calls pass a pair of byte arrays as fields 1 and 2.
 */
package com.amazon.storm.lightning.services.v2;

import com.amazon.whisperplay.ServiceEndpoint;
import com.amazon.whisperplay.thrift.TException;
import com.amazon.whisperplay.thrift.TFunctionMetadata;

public abstract interface Lightning extends HeartbeatService
{
  /**
   * Oneway with one parameter: the ControlEvent travels as field 1 and nothing comes back.
   */
  @TFunctionMetadata(oneway=true, ids={1})
  public abstract void relayControl(ControlEvent paramControlEvent)
    throws TException;

  @TFunctionMetadata(oneway=true, ids={1})
  public abstract void relayClientModeChange(InputMode paramInputMode)
    throws TException;

  @TFunctionMetadata(oneway=true, ids={1})
  public abstract void requestDedicatedInputConnection(EncryptedInputConnection paramEncryptedInputConnection)
    throws TException;

  /**
   * The two byte arrays travel as fields 1 and 2 in the order they are declared. The same layout
   * is used by every other byte-array-pair call here.
   */
  @TFunctionMetadata(oneway=true, ids={1, 2})
  public abstract void relayEncryptedInputEvent(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
    throws TException;

  /**
   * Two-way call. exceptionIds={1} lets a LightningException come back as field 1 of the reply.
   */
  @TFunctionMetadata(oneway=false, exceptionIds={1}, ids={1})
  public abstract FeatureSupportInfo requestFeatureAvailabilityList(int paramInt)
    throws LightningException, TException;

  /**
   * The string and the two byte arrays are fields 1, 2 and 3. The boolean result is returned to
   * the caller.
   */
  @TFunctionMetadata(oneway=false, ids={1, 2, 3})
  public abstract boolean checkKeyValidity(String paramString, byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
    throws TException;

  /**
   * Takes no parameters (ids={}) and returns a String, or raises LightningException.
   */
  @TFunctionMetadata(oneway=false, exceptionIds={1}, ids={})
  public abstract String startExchange()
    throws LightningException, TException;

  @TFunctionMetadata(oneway=false, exceptionIds={1}, ids={})
  public abstract void stopExchange()
    throws LightningException, TException;

  @TFunctionMetadata(oneway=false, ids={1})
  public abstract ProtocolVersion checkProtocolVersion(ProtocolVersion paramProtocolVersion)
    throws TException;

  /**
   * Two-way, so the caller waits until the endpoint is registered. removeListener works the same
   * way.
   */
  @TFunctionMetadata(oneway=false, ids={1})
  public abstract void addListener(ServiceEndpoint paramServiceEndpoint)
    throws TException;

  @TFunctionMetadata(oneway=false, ids={1})
  public abstract void removeListener(ServiceEndpoint paramServiceEndpoint)
    throws TException;

  /**
   * Takes no endpoint, unlike removeListener, and is oneway, so it gives no confirmation.
   */
  @TFunctionMetadata(oneway=true, ids={})
  public abstract void removeListenerOneWay()
    throws TException;

  /**
   * Two-way with no parameters; returns a StateEvent.
   */
  @TFunctionMetadata(oneway=false, ids={})
  public abstract StateEvent getCurrentServerState()
    throws TException;

  /**
   * The three ints are fields 1, 2 and 3.
   */
  @TFunctionMetadata(oneway=true, ids={1, 2, 3})
  public abstract void startVoiceSearch(int paramInt1, int paramInt2, int paramInt3)
    throws TException;

  @TFunctionMetadata(oneway=true, ids={})
  public abstract void stopVoiceSearch()
    throws TException;

  @TFunctionMetadata(oneway=true, ids={1})
  public abstract void relayVoiceData(byte[] paramArrayOfByte)
    throws TException;

  @TFunctionMetadata(oneway=true, ids={1, 2})
  public abstract void relayEncryptedVoiceData(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
    throws TException;

  @TFunctionMetadata(oneway=true, ids={1, 2})
  public abstract void patchServerText(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
    throws TException;

  @TFunctionMetadata(oneway=true, ids={})
  public abstract void requestShortcuts()
    throws TException;

  @TFunctionMetadata(oneway=true, ids={})
  public abstract void requestMyApps()
    throws TException;

  @TFunctionMetadata(oneway=true, ids={})
  public abstract void requestCurrentVolume()
    throws TException;

  @TFunctionMetadata(oneway=true, ids={1, 2})
  public abstract void requestImage(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
    throws TException;

  @TFunctionMetadata(oneway=true, ids={1, 2})
  public abstract void changeFavorites(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
    throws TException;

  @TFunctionMetadata(oneway=true, ids={1, 2})
  public abstract void openShortcut(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
    throws TException;

  @TFunctionMetadata(oneway=true, ids={1, 2})
  public abstract void changeMyApps(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
    throws TException;

  @TFunctionMetadata(oneway=true, ids={1, 2})
  public abstract void openMyApps(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
    throws TException;
}
