/*
 * Asks the user to confirm deleting a photo and reports the answer to the caller through a
 * Handler. onCreate inflates the layout and wires both buttons to one listener, which posts a
 * fixed code and cancels the dialog. show then sizes the window according to the screen
 * orientation.
 */
package com.ixrovik.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.garraro.higo.R;

public class DeletePhotoDialog extends Dialog {

	private Context context;
	private RelativeLayout delete_photo_yes;
	private RelativeLayout delete_photo_cancel;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deletephoto_dialog);
		init();
	}
	public DeletePhotoDialog(Context context, Handler handler, int resource) {
		super(context, resource);
		this.context = context;
		this.handler = handler;
	}
	private void init(){
		delete_photo_yes = (RelativeLayout) findViewById(R.id.delete_photo_yes);
		delete_photo_cancel = (RelativeLayout) findViewById(R.id.delete_photo_cancel);
		// Both buttons share one listener, which already exists because field initializers run
		// during construction, before onCreate calls init.
		delete_photo_yes.setOnClickListener(listener);
		delete_photo_cancel.setOnClickListener(listener);
	}
	private View.OnClickListener listener  = new View.OnClickListener(){
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.delete_photo_cancel :
				// The Handler receives 16 here and 9 from the yes button as the message's what
				// value. cancel then closes the dialog.
				handler.sendEmptyMessage(16);
				cancel();
				break;
			case R.id.delete_photo_yes :
				handler.sendEmptyMessage(9);
				cancel();
				break;
			}
		}
	};
	/**
	* 重写dialog的show函数
	*/
	@Override
	public void show(){
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		int screenOri = context.getResources().getConfiguration().orientation; 
		Point windowSize = new Point();
		windowManager.getDefaultDisplay().getSize(windowSize);
		super.show();
		// Sizes are set after super.show(). In portrait, a 1080x1920 display gives width 960 (0.50
		// of its height) and height 496 (0.46 of its width, truncated).
		if(screenOri == Configuration.ORIENTATION_LANDSCAPE){
			//横屏
			getWindow().setLayout((int)(windowSize.x * 0.50), (int)(windowSize.y * 0.46));
		}
		else if(screenOri == Configuration.ORIENTATION_PORTRAIT){
			//竖屏
			getWindow().setLayout((int)(windowSize.y * 0.50), (int)(windowSize.x * 0.46));
		}
	}
}
