/*
 * Contact screen where each of three rows copies the trimmed text of its matching TextView to the
 * clipboard and shows a toast naming what was copied. Rapid repeat taps are dropped by
 * Util.isFastDoubleClick.
 */
package com.zenririo.sixnineke.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenririo.sixnineke.R;
import com.zenririo.sixnineke.util.ToastUtils;
import com.zenririo.sixnineke.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 联系我们
 */
@ContentView(R.layout.activity_call_us)
public class CallUsActivity extends BaseActivity {
	
	@ViewInject(R.id.call_us_qq_id)
	private TextView mQqTv;
	
	@ViewInject(R.id.call_us_qq_qun_id)
	private TextView mQqQunTv;
	
	@ViewInject(R.id.call_us_weixin_id)
	private TextView mWeixinTv;
	
	private Context context;
	private String copyCodeStr = "";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		setData();
    }
    
    private void setData() {
		   // The toasts use context, so it must be set before any click.
		   context = this;
		   addTitleView(R.string.call_us_title);
	}
    
    @OnClick({R.id.call_us_qq,R.id.call_us_qq_qun,R.id.call_us_weixin})
    public void doClick(View view){
    	// A quick repeat tap returns early, so the clipboard is not rewritten and the toast does
    	// not show twice.
    	if (Util.isFastDoubleClick()) {
			return;
		}
    	switch (view.getId()) {
		case R.id.call_us_qq:
    		   // copyCodeStr must be set before getClipDoardData, which reads this field rather
    		   // than taking a parameter.
    		   copyCodeStr = mQqTv.getText().toString().trim();
    		   ClipboardManager clipboardManager =  getClipDoardData();
    		   if(clipboardManager.hasPrimaryClip()){
    			   ToastUtils.show(context, Util.getResString(R.string.qqhasbeencopyed));
    		   }
			break;
		case R.id.call_us_qq_qun:
  		       copyCodeStr = mQqQunTv.getText().toString().trim();
  		       ClipboardManager clipboardManager2 =  getClipDoardData();
   		       if(clipboardManager2.hasPrimaryClip()){
	  			   ToastUtils.show(context, Util.getResString(R.string.qqqunhasbeencopyed));
	  		   }  		
			break;
		case R.id.call_us_weixin:
 		        copyCodeStr = mWeixinTv.getText().toString().trim();
		        ClipboardManager clipboardManager3 =  getClipDoardData();
	   		    if(clipboardManager3.hasPrimaryClip()){
	   			   ToastUtils.show(context, Util.getResString(R.string.weixinhasbeencopyed));
	   		    }  
			break;
        default:break;	
		}
    }
    
    /**
     * 设置数据到剪切板
     * @return
     * ClipDoardData
     */
  	private ClipboardManager getClipDoardData(){
    	ClipboardManager clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
    	// Replaces whatever the clipboard held with an unlabeled plain-text clip.
    	clipboardManager.setPrimaryClip(ClipData.newPlainText(null, copyCodeStr));
        return clipboardManager;
    }
    
}
