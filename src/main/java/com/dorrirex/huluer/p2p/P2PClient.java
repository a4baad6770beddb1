/*
 * Wraps a native P2P connection. The static init and uninit calls bracket use of the library.
 * connect stores the native handle that p2pConnect returns in jniObj. createTcpProxy and
 * disconnect act only while that handle is nonzero. onConnectResult forwards a connection result
 * to the callback given at construction, if there is one.
 */
package com.dorrirex.huluer.p2p;

public class P2PClient
{
       public static native int init();
       public static native void uninit();

       public interface P2PClientCallBack
       {
              void onConnectResult(int nResult);
       }
       
       private P2PClientCallBack p2PClientCallBack;
       /**
        * 0 means no native handle; in that state createTcpProxy returns -1 without calling native
        * code.
        */
       private int jniObj = 0;
       
       public P2PClient(P2PClientCallBack p2PClientCallBack)
       {
              this.p2PClientCallBack = p2PClientCallBack;
       }
       
       public void onConnectResult(int nResult)
       {
              if(p2PClientCallBack != null)
              {
                     p2PClientCallBack.onConnectResult(nResult);
              }
       }
       
       public int createTcpProxy(int nRemotePort)
       {
              if(jniObj != 0)
              {
                     return createTcpProxy(jniObj, nRemotePort);
              }
              return -1;
       }
       
       public void connect(String strServerIp, int nServerPort, String strUserId, String strPwdMd5, String strRemoteUserId)
       {
              // Replaces any earlier handle with the new one.
              jniObj = p2pConnect(strServerIp, nServerPort, strUserId, strPwdMd5, strRemoteUserId);
       }
       
       public void disconnect()
       {
              // jniObj keeps its value after this call.
              if(jniObj != 0)
              {
                     p2pDisconnect(jniObj);
              }
       }
       
       private native int p2pConnect(String strServerIp, int nServerPort, String strUserId, String strPwdMd5, String strRemoteUserId);
       private native void p2pDisconnect(int jniObj);
       private native int createTcpProxy(int jniObj, int nRemotePort);
}
