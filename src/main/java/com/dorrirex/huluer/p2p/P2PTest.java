/*
 * Test screen that connects to a P2P server through com.brimenex.p2p.P2PClient and opens a TCP
 * proxy once a result arrives. onCreate initialises the native library, wires the two buttons and
 * builds a MAC-based suffix. The connect button validates the input fields and calls connect with
 * the user id plus that suffix. onConnectResult stores the result and posts a message. The handler
 * then reads the remote port, creates the proxy and appends the result and listen port to the
 * state box. onDestroy calls uninit.
 */
package com.dorrirex.huluer.p2p;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorrirex.huluer.R;
import com.dorrirex.huluer.tools.MD5Util;

/**
 * Suppresses the lint warning for toLowerCase being called without an explicit Locale on the
 * password hash.
 */
@SuppressLint("DefaultLocale")
public class P2PTest extends Activity implements com.brimenex.p2p.P2PClient.P2PClientCallBack
{
       private P2PMsgHandler p2pMsgHandler = null;
       /**
        * Created during field initialisation with this activity as its callback, so it exists
        * before onCreate runs.
        */
       private com.brimenex.p2p.P2PClient p2pClient = new com.brimenex.p2p.P2PClient(this);
       /**
        * Starts as null, and the MAC-joining loop in onCreate relies on that.
        */
       private String wifi_mac;
       /**
        * Written by onConnectResult and read by the handler when it reports the proxy result.
        */
       private int p2pResult = 0;
       
       /**
        * Built in onCreate with the no-argument Handler constructor, so it binds to the main
        * thread's Looper. That is how onConnectResult hands the view work over to the UI thread.
        */
       static class P2PMsgHandler extends Handler
	   {
               private P2PTest  mainActivity;

               public P2PMsgHandler(P2PTest activity)
               {
                       mainActivity = activity;
               }

               @Override
               public void handleMessage(Message msg)
               {
            	   super.handleMessage(msg);
            	   try
            	   {
            		   // The message contents are ignored, so any message triggers an attempt to
            		   // create the proxy.
            		   EditText edit = (EditText)mainActivity.findViewById(R.id.edtRemotePort);
            		   String strRemotePort = edit.getText().toString();
            		   if(strRemotePort != null && !strRemotePort.equals(""))
            		   {
                           // With remote port "8080", createTcpProxy(8080) runs and the line
                           // "result=<p2pResult> listen_port=<returned port>" is appended.
                           // Non-numeric text throws NumberFormatException, which the catch below
                           // absorbs.
                           int remote_port = Integer.parseInt(strRemotePort);
                           int listen_port = mainActivity.p2pClient.createTcpProxy(remote_port);
                           EditText edit1 = (EditText)mainActivity.findViewById(R.id.editState);
       					   String newText = edit1.getText().toString() + "result=" + mainActivity.p2pResult + " listen_port=" + listen_port + "\r\n";
       					   edit1.setText(newText);
            		   }
            	   }
                   catch (Exception e)
                   {
                          e.printStackTrace();
                   }
              }
       }
    
       static 
       {    
              // Runs once when the class loads, before any native P2PClient method can be called.
              System.loadLibrary("p2pJni");
       }

       @Override
       protected void onDestroy()
       {
              super.onDestroy();
              // Releases the native library without calling disconnect first.
              com.brimenex.p2p.P2PClient.uninit();
       }

       @Override
       protected void onCreate(Bundle savedInstanceState)
       {
              super.onCreate(savedInstanceState);
              setContentView(R.layout.p2ptest);
              
              try
              {
                     // A failure here is only printed, and the int it returns is not checked.
                     com.brimenex.p2p.P2PClient.init();
              }
              catch (Exception e)
              {
                     e.printStackTrace();
              }
              
              p2pMsgHandler = new P2PMsgHandler(P2PTest.this);
              EditText editState = (EditText)findViewById(R.id.editState);
              editState.setHorizontallyScrolling(true);
              
              Button btnP2pConnect = (Button)findViewById(R.id.p2p_connect);
              P2pConnectListener connectListener = new P2pConnectListener();
              btnP2pConnect.setOnClickListener(connectListener);

              Button btnP2pDisconnect = (Button)findViewById(R.id.p2p_disconnect);
              P2pDisconnectListener disconnectListener = new P2pDisconnectListener();
              btnP2pDisconnect.setOnClickListener(disconnectListener);
              
              //获取wifi mac地址
              WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
              WifiInfo wifiInfo = wifi.getConnectionInfo();
              // Splitting on ':' and re-joining strips the separators, so groups "ab" and "cd"
              // become "abcd" after the leading null text is cut.
              String[] macs = wifiInfo.getMacAddress().split("\\:");
              for (int i = 0; i < macs.length; i++) 
              {
            	  wifi_mac += macs[i];
              }
              // the field starts out null, so the joined string begins with "null"; drop it
              wifi_mac = wifi_mac.substring(4);
       }

       /**
        * Checks the fields in this order: server, port, user, password, then remote port only when
        * a remote user is given. The first empty field writes a message to the state box and
        * returns without connecting.
        */
       private class P2pConnectListener implements View.OnClickListener
       {
              @Override
              public void onClick(View v)
              {
                     EditText editState = (EditText)findViewById(R.id.editState);
                     editState.setText("");
                     
                     EditText edtTurnServer = (EditText)findViewById(R.id.edtTurnServer);
                     String strServerIp = edtTurnServer.getText().toString().trim();
                     if(strServerIp.length() == 0)
                     {
                           String newText = edtTurnServer.getText().toString() + "服务器地址不能为空!!" + "\r\n";
                           editState.setText(newText);
                           return;
                     }
                     
                     EditText edtTurnPort = (EditText)findViewById(R.id.edtTurnPort);
                     String strServerPort = edtTurnPort.getText().toString();
                     if(strServerPort.length() == 0)
                     {
                           String newText = edtTurnPort.getText().toString() + "服务器端口不能为空!!" + "\r\n";
                           editState.setText(newText);
                           return;
                     }
                     // The port is assumed to be numeric; NumberFormatException is not caught in
                     // this handler.
                     int nServerPort = Integer.parseInt(strServerPort);
                     
                     EditText edtUser = (EditText)findViewById(R.id.edtUser);
                     String strUserId = edtUser.getText().toString().trim();
                     if(strUserId.length() == 0)
                     {
                           String newText = edtUser.getText().toString() + "用户名不能为空!!" + "\r\n";
                           editState.setText(newText);
                           return;
                     }
                     
                     EditText edtPwd = (EditText)findViewById(R.id.edtPwd);
                     String strPwdMd5 = edtPwd.getText().toString().trim();
                     if(strPwdMd5.length() == 0)
                     {
                           String newText = edtPwd.getText().toString() + "密码不能为空!!" + "\r\n";
                           editState.setText(newText);
                           return;
                     }
                     
                     EditText edtRemoteUser = (EditText)findViewById(R.id.edtRemoteUser);
                     String strRemoteUserId = edtRemoteUser.getText().toString().trim();
                     
                     EditText edtRemotePort = (EditText)findViewById(R.id.edtRemotePort);
                     String strRemotePort = edtRemotePort.getText().toString();
                     // The remote user is optional, but once it is set a remote port is required.
                     if(strRemoteUserId.length() != 0 && strRemotePort.length() == 0)
                     {
                           String newText = edtRemotePort.getText().toString() + "远程端口不能为空!!" + "\r\n";
                           editState.setText(newText);
                           return;
                     }
                     System.out.println(strUserId + "___" + wifi_mac);
                     // The server sees the user id as the entered user plus "___" plus the MAC
                     // suffix. The password text is hashed with MD5Util and lower-cased before
                     // sending.
                     p2pClient.connect(strServerIp, nServerPort, strUserId + "___" + wifi_mac, MD5Util.getMD5String(strPwdMd5).toLowerCase(), strRemoteUserId);
              }
       }

       private class P2pDisconnectListener implements View.OnClickListener
       {
              @Override
              public void onClick(View v)
              {
                     // Has no effect until connect has produced a nonzero handle.
                     p2pClient.disconnect();
              }
       }

       @Override
       public void onConnectResult(int result)
       {
              // The result is stored before the message is posted so the handler reads the new
              // value.
              p2pResult = result;
              p2pMsgHandler.sendEmptyMessage(0);
       }
}
