/*
 * Wraps a native peer-to-peer connection whose handle is kept as an int, with zero meaning none.
 * connect releases any old handle before storing the new one, createTcpProxy and disconnect act
 * only on a nonzero handle, and onConnectResult passes results to the callback given at
 * construction, if one was set.
 */
package com.brimenex.p2p;

public class P2PClient {
	private int jniObj = 0;
	private P2PClientCallBack p2PClientCallBack;
	public static native int init();
    public static native void uninit();
    
	public P2PClient(P2PClientCallBack callback){
		this.p2PClientCallBack = callback;
	}

	public interface P2PClientCallBack{
	    void onConnectResult(int result);
	}
	//回调
    public void onConnectResult(int result){
      	if(p2PClientCallBack != null){
      		p2PClientCallBack.onConnectResult(result);
      	}
    }
    
    public int createTcpProxy(int remotePort){
    	if(jniObj != 0){
    		return createTcpProxy(jniObj,remotePort);
    	}
    	// Returns -1 when no handle is held.
    	return -1;
    }
    
    public native int createTcpProxy(int objNum,int remotePort);

    public void connect(String server, int port, String user, String password, String remoteUser){
    	// Releases the previous handle before it is overwritten.
    	disconnect();
    	jniObj = p2pConnect(server,port,user,password,remoteUser);
    }

    private native int p2pConnect(String server, int port, String user, String password,String remoteUser);

    public void disconnect(){
    	if(jniObj != 0){
    		p2pDisconnect(jniObj);
    		jniObj = 0;
    	}
    }

    private native void p2pDisconnect(int objNum);
}
