/*
 * Binder interface in the form the aidl tool generates from IProxyService.aidl.
 */
package com.valtavo.logic.core.aidl;

/**
 * Client to service: start and stop the VPN, register callbacks, read its state and link info,
 * and set the time left, the log level, the ad count and the account.
 */
public interface IProxyService extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.valtavo.logic.core.aidl.IProxyService
  {
    private static final java.lang.String DESCRIPTOR = "com.valtavo.logic.core.aidl.IProxyService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // attachInterface stores this object under DESCRIPTOR. As a result, asInterface called in
      // the same process gets this stub back from queryLocalInterface and calls it directly,
      // without parceling.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.valtavo.logic.core.aidl.IProxyService interface,
     * generating a proxy if needed.
     */
    public static com.valtavo.logic.core.aidl.IProxyService asInterface(android.os.IBinder obj)
    {
      // A null binder gives a null interface, so callers must check the result before making
      // calls.
      if ((obj==null)) {
        return null;
      }
      // queryLocalInterface finds an object here only when the binder lives in this process and
      // was attached with the same descriptor. Calls then run as plain Java calls on the caller's
      // thread.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.valtavo.logic.core.aidl.IProxyService))) {
        return ((com.valtavo.logic.core.aidl.IProxyService)iin);
      }
      // Otherwise the binder belongs to another process, and each call returns a new Proxy that
      // parcels every method call through that binder.
      return new com.valtavo.logic.core.aidl.IProxyService.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    /**
     * The code picks the method. Each case reads arguments in exactly the order the matching Proxy
     * method wrote them, calls the implementation, then writes the no-exception header before any
     * result. Returning true marks the transaction as handled.
     */
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        // The platform uses this code to ask for the interface name. It is answered without
        // enforceInterface because no interface token is sent with it.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_getIsBoost:
        {
          // enforceInterface consumes the token the Proxy wrote with writeInterfaceToken and
          // throws a SecurityException if it differs from DESCRIPTOR. It must run before any
          // argument is read.
          data.enforceInterface(descriptor);
          boolean _result = this.getIsBoost();
          reply.writeNoException();
          // A boolean travels as an int, 1 or 0. The Proxy turns any nonzero value back into true.
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_start:
        {
          // Eight values are read in sequence: a string, an int flag, three strings, a long, then
          // two int flags. If the Proxy's write order changes and this one does not, values shift
          // silently. For example, a string written where readLong expects 8 bytes would be
          // misread as the alive limit.
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          boolean _arg1;
          _arg1 = (0!=data.readInt());
          java.lang.String _arg2;
          _arg2 = data.readString();
          java.lang.String _arg3;
          _arg3 = data.readString();
          java.lang.String _arg4;
          _arg4 = data.readString();
          long _arg5;
          _arg5 = data.readLong();
          boolean _arg6;
          _arg6 = (0!=data.readInt());
          boolean _arg7;
          _arg7 = (0!=data.readInt());
          this.start(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_stop:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.stop(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_registerCallback:
        {
          data.enforceInterface(descriptor);
          com.valtavo.logic.core.aidl.IProxyServiceCallback _arg0;
          // The callback arrives as a raw binder and is turned back into an interface. A null
          // binder produces a null callback, which is passed to registerCallback unchanged.
          _arg0 = com.valtavo.logic.core.aidl.IProxyServiceCallback.Stub.asInterface(data.readStrongBinder());
          this.registerCallback(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_unregisterCallback:
        {
          data.enforceInterface(descriptor);
          com.valtavo.logic.core.aidl.IProxyServiceCallback _arg0;
          // The callback is rebuilt from the binder the client sent. The binder, not the Java
          // wrapper object, is what ties this call to an earlier registration.
          _arg0 = com.valtavo.logic.core.aidl.IProxyServiceCallback.Stub.asInterface(data.readStrongBinder());
          this.unregisterCallback(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getLinkInfo:
        {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getLinkInfo();
          reply.writeNoException();
          // writeString accepts null, so a null link info reaches the client as null from
          // readString rather than as an empty string.
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_getState:
        {
          data.enforceInterface(descriptor);
          int _result = this.getState();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_getVPNStartConfig:
        {
          data.enforceInterface(descriptor);
          java.lang.String _result = this.getVPNStartConfig();
          reply.writeNoException();
          reply.writeString(_result);
          return true;
        }
        case TRANSACTION_setLogLevel:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          // The level crosses as a 64-bit long with no range check, so any value reaches
          // setLogLevel unchanged.
          _arg0 = data.readLong();
          this.setLogLevel(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setADShowingNumber:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          // The number is passed through as is; zero and negative values are not filtered here.
          _arg0 = data.readInt();
          this.setADShowingNumber(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_updateAccount:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          // The first string read goes to gid and the second to rid, matching the Proxy's write
          // order.
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          this.updateAccount(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_addServiceAliveLimitInSeconds:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          // The seconds value is handed over unchecked, so zero or negative amounts reach the
          // implementation.
          _arg0 = data.readLong();
          this.addServiceAliveLimitInSeconds(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getServiceAliveLimitInSeconds:
        {
          data.enforceInterface(descriptor);
          long _result = this.getServiceAliveLimitInSeconds();
          reply.writeNoException();
          reply.writeLong(_result);
          return true;
        }
        default:
        {
          // Codes not listed here go to Binder.onTransact, which handles the platform's own codes
          // and returns false for any other code.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    /**
     * This is the client side. Each method obtains two parcels, writes the interface token and the
     * arguments, and transacts synchronously. It then lets readException rethrow any failure
     * reported by the service, reads the result, and recycles both parcels.
     */
    private static class Proxy implements com.valtavo.logic.core.aidl.IProxyService
    {
      /**
       * This is the binder handed to asInterface, and it is the only state the proxy keeps.
       */
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        // This returns the wrapped remote binder, not the proxy itself.
        return mRemote;
      }
      /**
       * This method is not part of IProxyService. It reports the same descriptor that every call
       * writes as its token.
       */
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public boolean getIsBoost() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Flags of 0 make this a two-way call. The calling thread blocks until the service's
          // onTransact returns and its reply is filled.
          mRemote.transact(Stub.TRANSACTION_getIsBoost, _data, _reply, 0);
          // readException must run before the result is read. It consumes the header that
          // writeNoException wrote, or throws the exception the service reported.
          _reply.readException();
          _result = (0!=_reply.readInt());
        }
        finally {
          // Recycling in finally returns both parcels to the pool even when transact throws, for
          // example a RemoteException because the service process has died.
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void start(java.lang.String startStyle, boolean isSmartStreamMode, java.lang.String sniHostName, java.lang.String path, java.lang.String selectCountry, long aliveLimit, boolean isBoost, boolean isUpdate) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          // These writes must mirror the read order in the TRANSACTION_start case. The three
          // booleans go out as 1 or 0 ints, and aliveLimit goes out as a long.
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(startStyle);
          _data.writeInt(((isSmartStreamMode)?(1):(0)));
          _data.writeString(sniHostName);
          _data.writeString(path);
          _data.writeString(selectCountry);
          _data.writeLong(aliveLimit);
          _data.writeInt(((isBoost)?(1):(0)));
          _data.writeInt(((isUpdate)?(1):(0)));
          mRemote.transact(Stub.TRANSACTION_start, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void stop(java.lang.String stopStyle) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(stopStyle);
          mRemote.transact(Stub.TRANSACTION_stop, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void registerCallback(com.valtavo.logic.core.aidl.IProxyServiceCallback cb) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // writeStrongInterface sends the callback's binder, or null. This lets the service call
          // back into this process through it.
          _data.writeStrongInterface(cb);
          mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void unregisterCallback(com.valtavo.logic.core.aidl.IProxyServiceCallback cb) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The same callback object must be passed here as at registration so that the same
          // binder is sent.
          _data.writeStrongInterface(cb);
          mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public java.lang.String getLinkInfo() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getLinkInfo, _data, _reply, 0);
          _reply.readException();
          // A null string sent by the service comes back as null here.
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int getState() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getState, _data, _reply, 0);
          _reply.readException();
          // The int is returned exactly as the service wrote it. No mapping or check happens on
          // this side.
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public java.lang.String getVPNStartConfig() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        java.lang.String _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getVPNStartConfig, _data, _reply, 0);
          _reply.readException();
          _result = _reply.readString();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void setLogLevel(long level) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(level);
          mRemote.transact(Stub.TRANSACTION_setLogLevel, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setADShowingNumber(int number) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(number);
          mRemote.transact(Stub.TRANSACTION_setADShowingNumber, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void updateAccount(java.lang.String gid, java.lang.String rid) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // gid is written before rid, matching the Stub's read order.
          _data.writeString(gid);
          _data.writeString(rid);
          mRemote.transact(Stub.TRANSACTION_updateAccount, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void addServiceAliveLimitInSeconds(long second) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The value is sent unchanged. The Proxy does not reject negative or zero seconds.
          _data.writeLong(second);
          mRemote.transact(Stub.TRANSACTION_addServiceAliveLimitInSeconds, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public long getServiceAliveLimitInSeconds() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        long _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getServiceAliveLimitInSeconds, _data, _reply, 0);
          _reply.readException();
          // The reply is read as a long because the Stub writes it with writeLong. Reading it as
          // an int would misread the reply.
          _result = _reply.readLong();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
    }
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION in declaration order, and both sides must be
     * built from the same list. If a method is inserted in the middle, every later code shifts, so
     * a client built earlier calling getState at offset 6 would reach whatever method now holds
     * offset 6.
     */
    static final int TRANSACTION_getIsBoost = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_start = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_stop = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_getLinkInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_getState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_getVPNStartConfig = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_setLogLevel = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_setADShowingNumber = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_updateAccount = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
    static final int TRANSACTION_addServiceAliveLimitInSeconds = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
    static final int TRANSACTION_getServiceAliveLimitInSeconds = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
  }
  public boolean getIsBoost() throws android.os.RemoteException;
  /**
   * The service receives the arguments in the order declared here. The Stub reads them with no
   * null or range checks.
   */
  public void start(java.lang.String startStyle, boolean isSmartStreamMode, java.lang.String sniHostName, java.lang.String path, java.lang.String selectCountry, long aliveLimit, boolean isBoost, boolean isUpdate) throws android.os.RemoteException;
  public void stop(java.lang.String stopStyle) throws android.os.RemoteException;
  public void registerCallback(com.valtavo.logic.core.aidl.IProxyServiceCallback cb) throws android.os.RemoteException;
  public void unregisterCallback(com.valtavo.logic.core.aidl.IProxyServiceCallback cb) throws android.os.RemoteException;
  public java.lang.String getLinkInfo() throws android.os.RemoteException;
  /**
   * The meaning of the returned int is defined by the implementation. This interface only carries
   * it as a plain int.
   */
  public int getState() throws android.os.RemoteException;
  public java.lang.String getVPNStartConfig() throws android.os.RemoteException;
  public void setLogLevel(long level) throws android.os.RemoteException;
  public void setADShowingNumber(int number) throws android.os.RemoteException;
  public void updateAccount(java.lang.String gid, java.lang.String rid) throws android.os.RemoteException;
  /**
   * This returns void, so the caller does not get the new total back and must call
   * getServiceAliveLimitInSeconds to read it.
   */
  public void addServiceAliveLimitInSeconds(long second) throws android.os.RemoteException;
  public long getServiceAliveLimitInSeconds() throws android.os.RemoteException;
}
