/*
 * Binder interface in the form the aidl tool generates from IProxyServiceCallback.aidl.
 */
package com.valtavo.logic.core.aidl;

/**
 * Service to client: start results, VPN state changes, engine deal results and the time left.
 */
public interface IProxyServiceCallback extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.valtavo.logic.core.aidl.IProxyServiceCallback
  {
    /**
     * Interface token for every call: each Proxy method writes it first and onTransact checks it
     * with enforceInterface, so both processes must hold the same string. It is also the key under
     * which the constructor registers the stub for local lookup.
     */
    private static final java.lang.String DESCRIPTOR = "com.valtavo.logic.core.aidl.IProxyServiceCallback";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface returns it
      // directly when caller and stub share a process, and no parcel is used.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.valtavo.logic.core.aidl.IProxyServiceCallback interface,
     * generating a proxy if needed.
     */
    public static com.valtavo.logic.core.aidl.IProxyServiceCallback asInterface(android.os.IBinder obj)
    {
      // A null binder gives a null interface, so callers must check the result before use.
      if ((obj==null)) {
        return null;
      }
      // In the stub's own process this yields the stub itself and calls go straight to it. For a
      // binder from another process it yields null and a Proxy wraps the binder instead.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.valtavo.logic.core.aidl.IProxyServiceCallback))) {
        return ((com.valtavo.logic.core.aidl.IProxyServiceCallback)iin);
      }
      return new com.valtavo.logic.core.aidl.IProxyServiceCallback.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    /**
     * Runs in the receiving process on a binder thread. It picks the method by transaction code,
     * reads the arguments in the exact order the matching Proxy method wrote them, calls the
     * implementation and then writes an empty no-exception reply. Codes it does not know go to
     * Binder's own handling.
     */
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        // Answers a descriptor query with the interface name. It skips enforceInterface because
        // the caller may not know the interface yet.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_onStartProxyResult:
        {
          data.enforceInterface(descriptor);
          boolean _arg0;
          // Booleans travel as ints: the Proxy writes 1 or 0, and any non-zero value reads as true
          // here.
          _arg0 = (0!=data.readInt());
          boolean _arg1;
          _arg1 = (0!=data.readInt());
          java.lang.String _arg2;
          // The strings are read in the order the Proxy wrote them: update, result, linkInfo, then
          // errorDesc. Either string may arrive as null.
          _arg2 = data.readString();
          java.lang.String _arg3;
          _arg3 = data.readString();
          this.onStartProxyResult(_arg0, _arg1, _arg2, _arg3);
          // None of the methods returns a value, so the reply holds only this header, which the
          // Proxy's readException consumes.
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onStateChanged:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          boolean _arg1;
          _arg1 = (0!=data.readInt());
          this.onStateChanged(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onDealSucceed:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          this.onDealSucceed(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onDealFailed:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          this.onDealFailed(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onVPNTimerLeftChanged:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          _arg0 = data.readLong();
          this.onVPNTimerLeftChanged(_arg0);
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    /**
     * Caller-side implementation. Each method obtains two parcels, writes the token and arguments,
     * and transacts with flags 0, so the call is two-way and blocks until the receiving side's
     * method has returned. It then rethrows any error recorded in the reply and, in finally,
     * recycles both parcels even when the call throws.
     */
    private static class Proxy implements com.valtavo.logic.core.aidl.IProxyServiceCallback
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void onStartProxyResult(boolean update, boolean result, java.lang.String linkInfo, java.lang.String errorDesc) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(((update)?(1):(0)));
          _data.writeInt(((result)?(1):(0)));
          _data.writeString(linkInfo);
          _data.writeString(errorDesc);
          // transact throws a RemoteException if the receiving process is gone, and the finally
          // block below still runs.
          mRemote.transact(Stub.TRANSACTION_onStartProxyResult, _data, _reply, 0);
          // Rethrows an exception the receiving side wrote into the reply. It reads nothing when
          // the reply holds the no-exception header.
          _reply.readException();
        }
        finally {
          // Returns both parcels to the pool; this sits in finally so they are returned on the
          // failure paths too.
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onStateChanged(int newState, boolean isNotSupportCountry) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The state code is sent as a raw int; which values are valid is left to the two
          // implementations.
          _data.writeInt(newState);
          _data.writeInt(((isNotSupportCountry)?(1):(0)));
          mRemote.transact(Stub.TRANSACTION_onStateChanged, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onDealSucceed(java.lang.String status, java.lang.String jsonStr) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(status);
          _data.writeString(jsonStr);
          mRemote.transact(Stub.TRANSACTION_onDealSucceed, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onDealFailed(java.lang.String status, java.lang.String jsonStr) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(status);
          _data.writeString(jsonStr);
          mRemote.transact(Stub.TRANSACTION_onDealFailed, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onVPNTimerLeftChanged(long secondsLeft) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A full 64-bit write, matched by readLong in onTransact.
          _data.writeLong(secondsLeft);
          mRemote.transact(Stub.TRANSACTION_onVPNTimerLeftChanged, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    /**
     * Codes follow declaration order from FIRST_CALL_TRANSACTION upward. Stub and Proxy both use
     * these constants, so a peer built with different numbering would have its calls land on the
     * wrong method.
     */
    static final int TRANSACTION_onStartProxyResult = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onStateChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onDealSucceed = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_onDealFailed = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_onVPNTimerLeftChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
  }
  public void onStartProxyResult(boolean update, boolean result, java.lang.String linkInfo, java.lang.String errorDesc) throws android.os.RemoteException;
  public void onStateChanged(int newState, boolean isNotSupportCountry) throws android.os.RemoteException;
  public void onDealSucceed(java.lang.String status, java.lang.String jsonStr) throws android.os.RemoteException;
  public void onDealFailed(java.lang.String status, java.lang.String jsonStr) throws android.os.RemoteException;
  public void onVPNTimerLeftChanged(long secondsLeft) throws android.os.RemoteException;
}
