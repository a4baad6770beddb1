/*
 * Shows a share sheet in a title-less window anchored at the bottom of the screen through
 * Tools.setDialogAttributes. onCreate inflates share_dialog, then init finds the four share rows
 * and registers the dialog itself as their click listener, so every tap on a row reaches onClick.
 */
package com.dorrirex.huluer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.dorrirex.huluer.R;
import com.dorrirex.huluer.tools.Tools;

/**
 * 分享弹出框
 * 
 */
public class ShareDialog extends Dialog implements android.view.View.OnClickListener {

	private Context context;
	private RelativeLayout rl_weixin,rl_friend,rl_qq,rl_weibo;

	public ShareDialog(Context context) {
		super(context, R.style.mydialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features before setContentView; asking for one afterwards
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_dialog);
		Tools.setDialogAttributes((Activity) context, this, 1f, 0f,
				Gravity.BOTTOM);
		// init looks views up in the layout set above, so it has to come after setContentView.
		init();
	}

	private void init() {
		rl_weixin = (RelativeLayout)findViewById(R.id.rl_weixin);
		rl_friend = (RelativeLayout)findViewById(R.id.rl_friend);
		rl_qq = (RelativeLayout)findViewById(R.id.rl_qq);
		rl_weibo = (RelativeLayout)findViewById(R.id.rl_weibo);
		
		rl_weixin.setOnClickListener(this);
		rl_friend.setOnClickListener(this);
		rl_qq.setOnClickListener(this);
		rl_weibo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
	}

}
