/*
 * Holds shared app state in a single lazily created instance: the Volley request queue, the title
 * bar view, the current account and the login and task flags. Every field is public, so callers
 * may use the accessors or the fields directly.
 */
package com.zenririo.sixnineke.request;

import android.view.View;

import com.android.volley.RequestQueue;
import com.zenririo.sixnineke.entity.AccoutInfo;

/**
 * 管理Volley的总类
 * 
 */
public class AppManager {
	public static AppManager INSTANCE;
	/**
	 * Lock object for getInstance.
	 */
	public static Object object = new Object();
	/**
	 * There is no getter, so readers use this field directly.
	 */
	public AccoutInfo.Account accountInfo;
	/**请求队列**/
	public RequestQueue requestQuene;
	/**标题栏**/
	public View titleView ;
	/**是否登录**/
	public boolean isLogin = false;
	/**是否通过idfa直接登录**/
	public boolean isLoginByIdfa = false;
	/**是否完成新手任务**/
	public boolean isNoobTaskFinished = false;
	/**用户是否更换账号**/
	public boolean isAccountChange = false;
	
	public void setAccountInfo(AccoutInfo.Account accountInfo){
		this.accountInfo = accountInfo;
	}
	
	public View getTitleView() {
		return titleView;
	}

	public void setTitleView(View titleView) {
		this.titleView = titleView;
	}

	public boolean isLoginByIdfa() {
		return isLoginByIdfa;
	}

	public void setLoginByIdfa(boolean isLoginByIdfa) {
		this.isLoginByIdfa = isLoginByIdfa;
	}

	public boolean isNoobTaskFinished() {
		return isNoobTaskFinished;
	}

	public void setNoobTaskFinished(boolean isNoobTaskFinished) {
		this.isNoobTaskFinished = isNoobTaskFinished;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	/**
	 * isAccountChange has no getter; it is read through the public field.
	 */
	public void setAccountChange(boolean isAccountChange){
		this.isAccountChange = isAccountChange;
	}

	public RequestQueue getRequestQuene() {
		return requestQuene;
	}

	public void setRequestQuene(RequestQueue requestQuene) {
		this.requestQuene = requestQuene;
	}

	public static AppManager getInstance(){
		// The null check runs again inside the lock, so two threads that both pass this first
		// check do not each create an instance; once INSTANCE is set, the lock is skipped.
		if(INSTANCE == null){
			synchronized (object) {
				if(INSTANCE == null){
					INSTANCE = new AppManager();
				}
			}
		}
		return INSTANCE;
	}
}
