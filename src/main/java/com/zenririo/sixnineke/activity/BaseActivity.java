/*
 * Base for the app's screens. onCreate injects views, registers a connectivity receiver whose
 * callback keeps hasNet current, reads the channel from manifest metadata and, if a credentials
 * file exists in private storage, loads the saved phone number and password. Subclasses get a
 * shared title bar, progress-dialog helpers and a login flow. sendDefaultLoginRequest acts on the
 * server's return code: 1 stores phone credentials or marks a device login, and -10 starts device
 * registration, whose success calls login again with an empty password. Most outcomes end by
 * starting NavigationActivity with the incoming fragment index and finishing this screen, and a
 * network failure reaches the same navigation through mHander after one second.
 */
package com.zenririo.sixnineke.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenririo.sixnineke.R;
import com.zenririo.sixnineke.entity.FileHelper;
import com.zenririo.sixnineke.entity.UserBean;
import com.zenririo.sixnineke.receiver.NetworkChangeReceiver;
import com.zenririo.sixnineke.request.AppManager;
import com.zenririo.sixnineke.request.BasicRequestDao;
import com.zenririo.sixnineke.request.BasicRequestImpl;
import com.zenririo.sixnineke.request.DefaultRequestListener;
import com.zenririo.sixnineke.request.Response;
import com.zenririo.sixnineke.util.PreferencesUtils;
import com.zenririo.sixnineke.util.ToastUtils;
import com.zenririo.sixnineke.util.Util;
import com.zenririo.sixnineke.view.MyProgressDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

/**
 * 所有Activity的基类
 */
public class BaseActivity extends FragmentActivity implements Handler.Callback {
	
	//点击返回按钮
	public Button backBtn;
	
	//标题
	public TextView titleTv;
	
	//网络状态广播接收器
	private NetworkChangeReceiver mReceiver;
	
	/**
	 * Starts true and is changed only by the receiver callback set in onCreate, so it reflects the
	 * last broadcast seen rather than a fresh check.
	 */
	protected boolean hasNet = true;
	
	private View titleView;
	
	private Context context;
	
	public String channel;
	
	public String idfa;
	
	//用于传递过来的碎片类型
	private  int fragementType = 100;
	
	/**
	 * Holds the raw text of the credentials file in the form phone:password, as written after a
	 * phone login; it stays empty when the file is missing.
	 */
	protected String isPhoneBindIdfaStr = "";//绑定手机号码
	
	public FileHelper helper ;//文件操作类
	
	//设置私有目录中保存的手机号和密码
	protected String phonenumberBySdk = "";
	protected String passwordBySdk 	= "";
    public String isWriteBind = "0";
    private Boolean ishas = false;
    private  LayoutInflater mInflater;
    /**
     * Created in onCreate with this activity as its callback, so every message sent to it arrives
     * in handleMessage.
     */
    public Handler mHander;
    
    //登录请求接口
    protected BasicRequestDao loginRequstImpl = null;
    private BasicRequestDao  requestImpl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		registerReceiver();//注册广播接收者以实施监听网络变化
		// The title, dialog and login code all use context as this activity, so it must be set
		// before any of them run.
		context=this;
		mHander = new Handler(this);
		//获取渠道
		channel = getChannelId();
		idfa =  Util.getIMEI();
		
		// getMedaData returns an empty string rather than null, so this block runs on every
		// create.
		if (channel != null) {
			if (mReceiver != null) {
				mReceiver.setOnNetworkChangeListener(new NetworkChangeReceiver.onNetworkChangeListener() {
					@Override
					public void onNetChange(boolean hasNetwork) {
						hasNet = hasNetwork;
					}
				});
			}
			//获取传递过来的碎片类型
			fragementType = getIntent().getIntExtra("fragment_index", 100);
			// helper must exist before init, because init checks it before reading the file.
			helper = new FileHelper(getApplicationContext());
			init();
		}
	}

	/**
	 * 初始化方法
	 */
	@SuppressLint("SdCardPath") 
	private void init() {
		mInflater = LayoutInflater.from(context);
		
		// Same relative path that the phone-login success branch writes, resolved under
		// getFilesDir().
		String path = getFilesDir().getPath()+"/"+"69ke/phonebindidfastatus.txt";
		File file = new File(path);
		if(helper!=null&&file.exists()){
		  isPhoneBindIdfaStr = helper.readFile("69ke/phonebindidfastatus.txt");
		  getUserInfo();
		}
	}
	
	private void getUserInfo(){
			if(!"".equals(isPhoneBindIdfaStr)){
				// Expects one colon between phone and password; for "123:abc" the fields become
				// "123" and "abc".
				String singleStr[] = isPhoneBindIdfaStr.split(":");
				phonenumberBySdk = singleStr[0];
				passwordBySdk = singleStr[1];
				LogUtils.d("获取私有目录中保存的手机号和密码——phonenumber2:"+phonenumberBySdk);
			}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * 添加titleview
	 */
	public void addTitleView(int titleId, boolean hasBtn) {
		addTitleView(Util.getResString(titleId), hasBtn);
	}

	/**
	 * 添加带按钮的标题
	 */
	public void addTitleView(int titleId) {
		addTitleView(titleId, true);
	}
	
    /**
	 * 添加titleview
	 */
	@SuppressLint("InflateParams")
    public void addTitleView(String titleStr, boolean hasBtn) {
		// The first call on this activity inflates the bar and adds it over the content at 60dp
		// tall; later calls keep the titleTv and backBtn from that first inflation and only change
		// text, visibility and listener.
		if (titleView == null) {
			titleView = LayoutInflater.from(context).inflate(R.layout.title_layout, null);
			titleTv = (TextView) titleView.findViewById(R.id.tv_title);
			backBtn = (Button) titleView.findViewById(R.id.btn_back);
			this.addContentView(titleView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dip2px(context, 60)));
			AppManager.getInstance().setTitleView(titleView);
		} else {
			titleView = AppManager.getInstance().getTitleView();
		}
		titleTv.setText(titleStr);
		backBtn.setVisibility(hasBtn ? View.VISIBLE : View.GONE);
		// Each call sets a new listener that simply finishes this activity.
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 动态获取渠道号
	 */
	public static String getChannelId() {
		String channelId = getMedaData("UMENG_CHANNEL");
		return channelId;
	}

	/**
	 * 动态获取渠道号（始终读取UMENG_CHANNEL）
	 * @param name
	 * @return
	 */
	public static String getMedaData(String name) {

		ApplicationInfo appInfo = null;
		String msg = "";
		try {
			appInfo = BaseApplication.appContext.getPackageManager().getApplicationInfo(
					BaseApplication.appContext.getPackageName(), PackageManager.GET_META_DATA);
			msg = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A numeric manifest value is stored as an int, so getString gives null and the int is
		// turned into text, e.g. 12 becomes "12"; a missing key yields "0", and a null metaData
		// leaves the empty string.
		if (msg == null || "".equals(msg)) {
			try {
				msg = "" + appInfo.metaData.getInt("UMENG_CHANNEL");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (msg == null) {
			msg = "";
		}
		return msg;
	}
	
	/**
	 * 添加网络接收监听者
	 */
	private void registerReceiver() {
		IntentFilter mFilter = new IntentFilter();
		mReceiver = new NetworkChangeReceiver();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered in every onCreate and unregistered in onDestroy, so the two must stay paired.
		this.registerReceiver(mReceiver, mFilter);
	}

	/**
	 * 进度条
	 */
	private MyProgressDialog mProgressDialog;
	
	/**
	 * 显示带内容的进度条
	 * @param message
	 * @param cancelable
	 */
    public void showProgressDialog(String message, boolean cancelable) {
		// Each call builds a new dialog and overwrites mProgressDialog, so only the latest one can
		// be dismissed by the helpers below.
		if (context != null) {
			mProgressDialog = MyProgressDialog.show(context, message, cancelable);
			mProgressDialog.show();
		}
	}
	
    /**
     * 显示带内容的进度条
     * @param resId
     * @param cancelable
     */
    public void showProgressDialog(int resId, boolean cancelable) {
		showProgressDialog(Util.getResString(resId), cancelable);
	}
	
    /**
     * 显示带内容的进度条
     * @param resId
     */
    public void showProgressDialog(int resId) {
		showProgressDialog(resId, true);
	}

	/**
	 * 清理进度条
	 */
	public void dismissProgressDialog() {
		if(context!=null&&!((Activity)context).isFinishing()){
			if(mProgressDialog!=null&&mProgressDialog.isShowing()){
			   mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * 执行默认登录
	 * @param phoneNumber 登录手机号或者设备号
	 * @param password 登录密码
	 * @param channel_ 渠道号
	 */
	protected void sendDefaultLoginRequest(final String phoneNumber,
			final String password, final String channel_) {
		// Created lazily once and reused for later logins on this activity.
		if (loginRequstImpl == null) {
			loginRequstImpl = new BasicRequestImpl();
		}

		// 100 is the operation code handed back to each callback.
		loginRequstImpl.login(100,phoneNumber, password,channel_,new DefaultRequestListener<UserBean>() {
			@Override
			public void onRequestSuccess(int operationCode, UserBean response) {

				Intent intent = new Intent();
				intent.setClass(context, NavigationActivity.class);
				intent.putExtra("fragment_index", fragementType);
				if(response!=null){

					// Concatenation turns the code into text for the string comparisons below; a
					// null code becomes "null" and falls into the failure branch.
					String returnCode = "" + response.getReturnCode();
					String reslutString = response.getResult();
					LogUtils.e("登录返回码为:"+returnCode+"，返回码对应信息:"+reslutString);
					if (returnCode.equals("1")) {
						LogUtils.d("登录账号为"+phoneNumber);
						// A null or empty device id shows a toast and returns before navigation,
						// leaving this screen open.
						if(Util.getIMEI()!=null&&!"".equals(Util.getIMEI())){
							
							// An account that differs from the device id counts as a phone login;
							// one equal to it, as sent after device registration, counts as a
							// device login.
							if(!Util.getIMEI().equals(phoneNumber)){//非设备登录判断
								
								LogUtils.d("服务器返回判断——手机号登录成功");
								
								//判断当前用户是否完成任务，如果没有则去掉新手绑定
								getFinishedTask(response);
								
								Util.toastMessage(R.string.user_binding_success);
								LogUtils.e("手机号登录,phoneNumber = " + phoneNumber);
								
								Bundle bundle = new Bundle();
								bundle.putString("phone_number", phoneNumber);
								bundle.putString("password", password);
								intent.putExtra("user_bundle", bundle);//app会跳回的Activity对应的Bundle对象
								// Marks the session logged in and saves the credentials both in
								// preferences and in the private file that init reads on the next
								// create.
								AppManager.getInstance().setLogin(true);
								PreferencesUtils.putString(context,"phone_number", phoneNumber);//保存登录帐号
								PreferencesUtils.putString(context,"password", password);//保存登录密码
								 String userLoginInfoMap = phoneNumber+":"+password;
								try {
									String path_bigImage_cache = getFilesDir().getPath()+"/"+"69ke";
									File file = new File(path_bigImage_cache);
									if (!file.exists()) {
										file.mkdirs();
									}
									// The directory is made first; the file is then created and
									// overwritten with phone:password.
									helper.createFile("69ke/phonebindidfastatus.txt").getAbsolutePath();
									helper.writeFile(userLoginInfoMap, "69ke/phonebindidfastatus.txt");
								} catch (IOException e) {
									e.printStackTrace();
								}
							}else{//设备登录
							   LogUtils.d("服务器返回判断——设备登录成功");
							   
								// With no data the callback returns here, so this device login
								// does not navigate.
								if(Util.isEmpty(response.data)){
									LogUtils.e("设备登录获取任务个数类为空");
									return;
								}
								//判断当前用户是否完成任务，如果没有则去掉新手绑定
								getFinishedTask(response);
								
								AppManager.getInstance().setLoginByIdfa(true);
							}
						}else{
							ToastUtils.show(context, "检测您的手机设备号(IMEI)异常");
							return;
						}
					} else if(returnCode.equals("-10")){//服务器检查到用户不存在,自动去执行注册
						LogUtils.e("执行设备号注册");
						// Uses the idfa field captured in onCreate; the code below still starts
						// NavigationActivity and finishes this screen without waiting for the
						// registration reply.
						sendRegisterByIdfaRequest(idfa,channel_);
					}else{//登录失败
						AppManager.getInstance().setLogin(false);
						Util.toastMessage(R.string.user_binding_failure);
						LogUtils.d("登录失败,原因：" + reslutString);
				    }
				}else{
					AppManager.getInstance().setLogin(false);
				}
				//启动主页面
				startActivity(intent);
				// Reached after success, -10, other codes and a null response; only the early
				// returns above skip it.
				finish();

			}
			@Override
			public void onRequestFailure(int operationCode, Response object) {
				LogUtils.e("登录请求失败");
				// Message 1 reaches handleMessage, which opens NavigationActivity once the
				// one-second delay has passed.
				mHander.sendEmptyMessageDelayed(1, 1000);
			}
			
			@Override
			public void onPreRequest(int operationCode) {
				super.onPreRequest(operationCode);
			}
		});
	}
	
	/**
	 * 判断当前用户是否完成任务，如果没有则去掉新手绑定
	 * @param response
	 */
	private void getFinishedTask(UserBean response) {
       if (response.getData() == null) {//没有返回任务数时不改新手状态
    	   return;
       }
       LogUtils.d("您已完成的任务数:"+response.getData().getComplateTask());
       // Zero completed tasks marks the beginner task unfinished; any other count, e.g. 3, marks
       // it finished.
       if(response.getData().getComplateTask()==0){//任务完成数为0时，新手任务未完成
    	   LogUtils.d("设备登录时检测你可以做新手任务");
    	   AppManager.getInstance().setNoobTaskFinished(false);
       }else{//用户完成任务不用显示绑定界面
    	   AppManager.getInstance().setNoobTaskFinished(true);
       }
	}

	/**
	 * 生命周期统计
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause below so each visible period of the screen is recorded.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Activity 关闭取消网络接收并关闭进度条
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting it to null keeps this block from unregistering the same receiver twice.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		// dismissProgressDialog() skips a finishing screen, so the dialog is dismissed here directly.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * 设备号注册请求
	 * @param idfa 设备号
	 * @param channel_ 渠道号
	 */
	private void sendRegisterByIdfaRequest(final String idfa, final String channel_) {
        // A separate request object from the login one, created lazily and reused across
        // registrations.
        if (requestImpl == null) {
        	requestImpl = new BasicRequestImpl();
        }
        LogUtils.e("设备号注册请求 ,设备号为"+idfa+",渠道号："+channel_);
        requestImpl.registerByIdfa(120, idfa, channel_,new DefaultRequestListener<UserBean>() {
			@Override
			public void onRequestSuccess(int operationCode, UserBean response) {
				dismissProgressDialog();
				LogUtils.d("response success" + System.currentTimeMillis());
				if(response!=null){
					if(response!=null){
                        String returnCode = ""+response.getReturnCode();
                        String reslutString = response.getResult();
                       
                        LogUtils.e("设备号注册返回码"+returnCode+",返回码对应信息："+reslutString);
                        
                        // Success logs in again with the device id as the account and an empty
                        // password, which the login callback then treats as a device login.
                        if(returnCode.equals("1")){
                        	
                        	sendDefaultLoginRequest(idfa , "" , channel_ );
                        	
                        }else if("-3".equals(response.getReturnCode())){
                           // Return code -3 opens LoginActivity, and this screen is left running.
                           startActivity(new Intent(BaseActivity.this, LoginActivity.class));
                        } else {//注册失败
                          LogUtils.d("设备号注册失败,原因：" + reslutString);
                        }
                  }
				}
			}
			@Override
			public void onRequestFailure(int operationCode, Response object) {
				LogUtils.e("注册请求失败");
				dismissProgressDialog();
			}
			
			@Override
			public void onPreRequest(int operationCode) {
				super.onPreRequest(operationCode);
				LogUtils.d("preRequestTime:" + System.currentTimeMillis());
			}
		});	
	}
	
	/**
	 * 处理返回键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes a showing progress dialog and consumes the key; otherwise it
			// finishes and still passes the key to super.
			if (mProgressDialog != null &&  mProgressDialog.isShowing()  ) {
				mProgressDialog.dismiss();
				return true;
			}else{
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean handleMessage(Message msg) {
    // Only message 1, sent after a failed login, is acted on; returning false lets the Handler run
    // its own handleMessage as well.
    if(msg.what==1){
		Intent intent = new Intent();
		intent.setClass(context, NavigationActivity.class);
		intent.putExtra("fragment_index", fragementType);
		startActivity(intent);
		finish();
        }
		return false;
	}

}
