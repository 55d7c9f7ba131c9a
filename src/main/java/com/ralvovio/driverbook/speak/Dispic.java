/*
 * Shows the image file whose path is stored under "img" in the Image extra "key". Return sends
 * RESULT_OK and Delete sends result code 80, leaving any deletion to the caller.
 */
package com.ralvovio.driverbook.speak;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ralvovio.driverbook.R;

/**
 * 查看大图
 *@文件名：Dispic.java
 */
public class Dispic extends Activity {
	private ImageView imageView;
	private Button btnReturn;
	private Button btnDelete;
	
	private Intent intent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.dispic);
	    intent =this.getIntent();
	    initView();
	}
	private void initView(){
		imageView=(ImageView)findViewById(R.id.iamgeView01);
        btnReturn=(Button)findViewById(R.id.bt_return);
        btnDelete=(Button)findViewById(R.id.bt_delete);
        
        // The extra must be present and its map must hold "img". An unreadable path leaves the
        // view empty, because createFromPath then returns null.
        Image p = intent.getParcelableExtra("key");
        String path =p.map.get("img");
        Drawable db=Drawable.createFromPath(path);
        imageView.setImageDrawable(db);
        initOnClickListener();
		}
	private void initOnClickListener(){
		 btnReturn.setOnClickListener(new View.OnClickListener(){
   				public void onClick(View v){	
   		    setResult(RESULT_OK);		
   		    finish();
   				}
   		});
		 btnDelete.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){	
		    setResult(80);		
		    finish();
				}
		});
	}
}
