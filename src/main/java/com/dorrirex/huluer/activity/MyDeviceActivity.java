/*
 * Shows the signed-in user's devices as a list. onCreate builds the views with a loading dialog,
 * then starts MyModelHttp on a new thread with the user id and this activity's handler. The
 * handler runs on the main thread: on 101 it expands each returned Model into one row per bound
 * device and refreshes the adapter, and on 102 it only closes the dialog. Tapping a row opens
 * WebViewActivity when that row has a non-empty d2.
 */
package com.dorrirex.huluer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dorrirex.huluer.HuluApplication;
import com.dorrirex.huluer.R;
import com.dorrirex.huluer.adapter.ModelAdapter;
import com.dorrirex.huluer.entity.Model;
import com.dorrirex.huluer.https.MyModelHttp;

import java.util.ArrayList;
import java.util.List;

public class MyDeviceActivity extends Activity implements AdapterView.OnItemClickListener{

	private RelativeLayout back;
	private ListView lv;
	private Context context;
	
	/**
	 * This is the same list object given to the adapter in init, so the handler edits it in place
	 * and then notifies. Assigning a new list here would leave the adapter showing the old one.
	 */
	private List<Model> models = new ArrayList<Model>();
	private ModelAdapter modelAdapter;
	
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.mydevice);
		
		context = this;
		
		init();
		
		// The request starts only after init, because the handler's reply uses progressDialog and
		// modelAdapter. The handler field already exists, since field initializers run when the
		// activity is constructed.
		new Thread(new MyModelHttp(HuluApplication.userid,handler)).start();
	}

	private void init() {
		
		progressDialog = new ProgressDialog(context,0);
		progressDialog.setMessage(context.getResources().getString(R.string.loading));
		progressDialog.show();
		
		back = (RelativeLayout)findViewById(R.id.back);
		lv = (ListView)findViewById(R.id.listview);
		
		modelAdapter = new ModelAdapter(context,models);
		lv.setAdapter(modelAdapter);
		lv.setOnItemClickListener(this);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	/**
	 * Created on the main thread with no Looper argument, so replies posted from the request
	 * thread are handled on the UI thread, where views may be touched.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				progressDialog.dismiss();
				if(msg.obj!=null){
					// The list is cleared before rebuilding, so a repeated 101 reply does not
					// duplicate rows.
					models.clear();
					List<Model> mds = (List<Model>) msg.obj;
					
					// one list entry per bound device, named after the device when it has a name
					for(int i=0;i<mds.size();i++){
						// A model with no dids list, or an empty one, becomes a single row as it
						// is.
						if(mds.get(i).getDids()==null||mds.get(i).getDids().size()==0){
							models.add(mds.get(i));
						}else{
							for(int j=0;j<mds.get(i).getDids().size();j++){
								// Each did gets its own row that copies the parent's fields. For
								// example, a model with two dids gives two rows that share id and
								// img but have different did values, and each row is titled with
								// its did's name or, if that is blank, the model's mon.
								Model m = new Model();
								if(mds.get(i).getDids().get(j).getName()==null||mds.get(i).getDids().get(j).getName().equals("")){
									m.setMon(mds.get(i).getMon());
								}else{
									m.setMon(mds.get(i).getDids().get(j).getName());
								}
								m.setDid(mds.get(i).getDids().get(j).getDid());
								m.setId(mds.get(i).getId());
								m.setCpn(mds.get(i).getCpn());
								m.setImg(mds.get(i).getImg());
								m.setMo(mds.get(i).getMo());
								m.setTm(mds.get(i).getTm());
								m.setTy(mds.get(i).getTy());
								m.setVa(mds.get(i).getVa());
								m.setD1(mds.get(i).getD1());
								m.setD2(mds.get(i).getD2());
								m.setPids(mds.get(i).getPids());
								models.add(m);
							}
						}
							
						
					}
					
					modelAdapter.notifyDataSetChanged();
				}
				break;

			case 102:
				progressDialog.dismiss();
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Model model = modelAdapter.getItem(position);
		// Rows whose d2 is null or empty do nothing when tapped.
		if(model.getD2()!=null&&!model.getD2().equals("")){
			Intent intent = new Intent(this,WebViewActivity.class);
			intent.putExtra("where", 3);
			intent.putExtra("url", model.getD2());
			intent.putExtra("did", model.getDid());
			startActivity(intent);
		}
		
	}
}
