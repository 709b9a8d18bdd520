/*
 * Shows the user's invite code, friend count and earnings from invited friends, and lets the user
 * copy the code or share it. The code is first read from preferences. Request 109 then fetches the
 * friend details to fill in the counts. If no stored code was found, that reply also supplies the
 * code and saves it back to preferences. flag records whether the stored code was usable, and so
 * decides which of the two paths sets the displayed code.
 */
package com.zenririo.sixnineke.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.zenririo.sixnineke.R;
import com.zenririo.sixnineke.entity.FriendInfo;
import com.zenririo.sixnineke.request.AppManager;
import com.zenririo.sixnineke.request.BasicRequestDao;
import com.zenririo.sixnineke.request.BasicRequestImpl;
import com.zenririo.sixnineke.request.DefaultRequestListener;
import com.zenririo.sixnineke.request.Response;
import com.zenririo.sixnineke.util.PreferencesUtils;
import com.zenririo.sixnineke.util.ToastUtils;
import com.zenririo.sixnineke.util.Util;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 邀请好友界面
 */
@ContentView(R.layout.activity_invite_friend)
public class InviteFriendActivity extends BaseActivity {
    @ViewInject(R.id.tv_invite_code)   //邀请码
    private TextView mInviteCodeTv;
    @ViewInject(R.id.tv_friends)  //好友
    private TextView mFriendsTv;
    @ViewInject(R.id.tv_bonus)    //奖励
    private TextView mBalanceTv;
    /**
     * Set only from the server reply, so a copy made before the reply arrives puts an empty string
     * on the clipboard.
     */
    private String copyCodeStr = "";
    @ViewInject(R.id.tv_invite_info)  //邀请文字
    private TextView mInviteInfoTv;
    /**
     * Code read from preferences, replaced by the server's code when none was stored.
     */
    private String mInviteCodeStr = "";
    private BasicRequestDao getUserFriendsInfoImpl;
    private Context context;
    /**
     * Phone number from preferences, sent as the user key of the friend request.
     */
    private String username = "";
    /**
     * True once a non-empty code came from preferences; while true, the server reply does not
     * overwrite the displayed code.
     */
    private Boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        setData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /*初始化数据（用户直接跳转过来读取数据）*/
    private void setData() {
        context = this;
        addTitleView(R.string.sixnineke_invite_friend_title);
        // This class writes the "invite_code" key back itself in the reply handler, so both reads
        // and writes must keep the same key string.
        username = PreferencesUtils.getString(context, "phone_number");
        mInviteCodeStr = PreferencesUtils.getString(context, "invite_code");
        // Empty and null both leave flag false, so the code is then taken from the server reply
        // instead.
        if (!"".equals(mInviteCodeStr) && mInviteCodeStr != null) {
            mInviteCodeTv.setText(mInviteCodeStr);
            flag = true;
        }
        // Html.fromHtml renders the font and big tags, so the two amounts appear red and enlarged
        // inside one TextView.
        mInviteInfoTv.setText(Html.fromHtml("赶快把邀请码分享给小伙伴吧，通过您邀请码注册的用户只需完成新手引导，您将获得"
                + "<font color='#ff0000'><big><big>2元</big></big></font>" + "奖励，您还将获得您徒弟赚取任务总金额的" +
                "<font color='#ff0000'><big><big>10%</big></big></font>" + "奖励哦，机不可失，还不快快行动起来！轻松赚钱，尽在69客！"));
        // The request runs even when a stored code exists, because friend count and earnings come
        // only from the server.
        sendGetUserFriendsInfoRequest(username);

    }

    /*发送获取用户所有好友信息请求*/
    private void sendGetUserFriendsInfoRequest(String username) {
        if (getUserFriendsInfoImpl == null) {
            getUserFriendsInfoImpl = new BasicRequestImpl();
        }
        getUserFriendsInfoImpl.getUserFriendsDetails(109, username, new DefaultRequestListener<FriendInfo>() {
            @Override
            public void onRequestSuccess(int operationCode, FriendInfo object) {
                // Only a reply with non-null data reaches the display method; anything else is
                // logged, and failures do nothing.
                if (object != null && object.getData() != null) {
                    setData(object.getData());
                } else {
                    LogUtils.e("获取用户信息——返回数据为空");
                }
            }

            @Override
            public void onRequestFailure(int operationCode, Response object) {
            }
        });
    }

    /*设置用户好友信息*/
    private void setData(FriendInfo.Friend friendInfo) {
        // When the stored code was missing and the server's code is empty or null, the activity
        // finishes; otherwise the new code is shown and stored.
        if (!Util.isEmpty(friendInfo)) {
            if (!flag) {
                mInviteCodeStr = friendInfo.getMyCode();
                if ("".equals(mInviteCodeStr) || mInviteCodeStr == null) {
                    LogUtils.e("邀请码获取异常，mInviteCodeStr ：" + mInviteCodeStr);
                    finish();
                } else {
                    mInviteCodeTv.setText(mInviteCodeStr);
                    PreferencesUtils.putString(context, "invite_code", friendInfo.getMyCode());
                }
            }
            // Counts and earnings are refreshed on every reply whatever flag is, and the copy
            // string always takes the server's code, even when a stored one is on screen.
            mFriendsTv.setText(friendInfo.getFriends() + "个");
            mBalanceTv.setText(friendInfo.getByFriendsMoney() + "元");
            copyCodeStr = friendInfo.getMyCode();
        }
    }

    @OnClick({R.id.btn_onekey_share, R.id.chengwei_jieguo, R.id.bt_copy_code})
    public void doClick(View v) {
        switch (v.getId()) {
            case R.id.btn_onekey_share:    //一键分享,先判断是否登录
                // Users who are not logged in are sent to registration instead of the share sheet.
                if (AppManager.getInstance().isLogin()) {
                    onekeyShare();
                } else {
                    Intent intent = new Intent(this, RegisterActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.bt_copy_code: // 复制邀请码
                // The clip is given a null label; hasPrimaryClip confirms a clip is present before
                // the toast is shown.
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText(null, copyCodeStr));
                if (cmb.hasPrimaryClip()) {
                    ToastUtils.show(context, Util.getResString(R.string.codehasbeencopyed));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 使用快捷分享功能
     */
    private void onekeyShare() {
        // Sharing reads the code from the label rather than a field, so it works from the stored
        // code before the server reply has arrived.
        String code = mInviteCodeTv.getText().toString();
        if (Util.isEmpty(code)) {
            ToastUtils.show(this, Util.getResString(R.string.friend_invite_code_empty));
        } else {
            // initSDK runs on each share, before the OnekeyShare is configured.
            ShareSDK.initSDK(this);
            OnekeyShare oks = new OnekeyShare();
            // 关闭sso授权
            oks.disableSSOWhenAuthorize();


            // 分享时通知栏的图标和文字
            oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
            // title标题，微信、QQ空间等使用
            oks.setTitle("动动手指,填写邀请码" + code + ",即送3元红包!");
            // The same download address is set as site URL, title URL, inside the text and as url,
            // so each platform finds it in whichever field it reads.
            oks.setSite(getString(R.string.app_name));
            oks.setSiteUrl("http://mp.weixin.qq.com/mp/redirect?url=http://www.app-site.example/wx/index.html?url=http://www.app-site.example/Downloads/Andriod/App.apk");
            oks.setImageUrl("http://www.app-site.example/Downloads/logo.png");
            oks.setTitleUrl("http://mp.weixin.qq.com/mp/redirect?url=http://www.app-site.example/wx/index.html?url=http://www.app-site.example/Downloads/Andriod/App.apk");
            // text是分享文本，所有平台都需要这个字段
            oks.setText("点击链接下载69客 http://mp.weixin.qq.com/mp/redirect?url=http://www.app-site.example/wx/index.html?url=http://www.app-site.example/Downloads/Andriod/App.apk");
            // url仅在微信（包括好友和朋友圈）中使用
            oks.setUrl("http://mp.weixin.qq.com/mp/redirect?url=http://www.app-site.example/wx/index.html?url=http://www.app-site.example/Downloads/Andriod/App.apk");
            // 启动分享GUI
            oks.show(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels by the same operation code 109 used when the request was sent.
        if (getUserFriendsInfoImpl != null) {
            getUserFriendsInfoImpl.cancelRequest(109);
        }
    }
}
