package com.zenririo.sixnineke.request;

import com.zenririo.sixnineke.entity.AccoutInfo;
import com.zenririo.sixnineke.entity.AvailableCashEntity;
import com.zenririo.sixnineke.entity.FriendInfo;
import com.zenririo.sixnineke.entity.FriendSortInfo;
import com.zenririo.sixnineke.entity.MoneyInfo;
import com.zenririo.sixnineke.entity.Notification;
import com.zenririo.sixnineke.entity.SortInfo;
import com.zenririo.sixnineke.entity.TaskInfo;
import com.zenririo.sixnineke.entity.UserBean;

/**
 * 请求接口，所有请求写在这里
 *
 */
public interface BasicRequestDao {

    /**
     * 登录接口,成功的时候请求成功，失败的时候请求失败
     *
     * @param requestTag
     */
    public void login(int requestTag, String userName, String password, String channel, BasicRequestListener<UserBean> listener);

    /**
     * 获取验证码
     *
     * @param requestTag
     * @param listener
     */
    public void getMessageCode(int requestTag, String phoneNumber, String message, BasicRequestListener<Response> listener);

    /**
     * 获取通告信息
     *
     * @param requestTag
     * @param listener
     */
    public void getNotification(int requestTag, BasicRequestListener<Notification> listener);

    /**
     * 获取任务列表
     *
     * @param requestTag
     * @param listener
     */
    public void getTaskList(int requestTag, String userName, String password, String itemStatus,
                            BasicRequestListener<TaskInfo> listener);

    /**
     * 获取子任务列表
     *
     * @param requestTag
     * @param taskIds
     * @param listener
     */
    public void getSubTaskList(int requestTag, String userName, String taskIds, BasicRequestListener<TaskInfo> listener);

    /**
     * 取消请求，当请求tag和传入值一致的时候取消
     */
    public void cancelRequest(int requestTag);

    /**
     * 注册接口
     *
     * @param requestTag
     * @param listener
     */
    public void register(int requestTag, String userName, String password, String confirmPassword, String channel, String inviteId, BasicRequestListener<UserBean> listener);

    /**
     * 找回密码
     *
     * @param requestTag
     * @param userName
     * @param password
     * @param confirmPassword
     * @param verifyString
     * @param listener
     */
    public void findPassword(int requestTag, String userName, String password, String confirmPassword, String verifyString, BasicRequestListener<UserBean> listener);

    /**
     * 获取版本号信息
     *
     * @param requestTag
     * @param listener
     */
    public void getVersion(int requestTag, BasicRequestListener<Version> listener);

    /**
     * 获取用户好友详情
     *
     * @param requestTag
     * @param userName
     * @param listener
     */
    public void getUserFriendsDetails(int requestTag, String userName, BasicRequestListener<FriendInfo> listener);

    /**
     * 获取金额详情
     *
     * @param requestTag
     * @param userName
     * @param password
     * @param listener
     */
    public void getMoneyDetails(int requestTag, String userName, String password, BasicRequestListener<MoneyInfo> listener);

    /**
     * 获取用户账号详情
     *
     * @param requestTag
     * @param userName
     * @param password
     * @param listener
     */
    public void getUserAccountDetails(int requestTag, String userName, String password, BasicRequestListener<AccoutInfo> listener);

    /**
     * 获取微信和支付宝的可提现金额
     *
     * @param requestTag
     * @param userName
     * @param listener
     */
    public void getAvailableCash(int requestTag, String userName, BasicRequestListener<AvailableCashEntity> listener);


    /**
     * 提现接口
     *
     * @param requestTag
     * @param userName
     * @param realName
     * @param payAccount
     * @param cash
     * @param verifyString
     * @param listener
     */
    public void cashOut(int requestTag, String userName, String realName, String payAccount, String cash,
                        String verifyString, BasicRequestListener<Response> listener);

    /**
     * 提现记录
     *
     * @param requestTag
     * @param userName
     * @param password
     * @param listener
     */
    public void getCashOutDetails(int requestTag, String userName, String password,
                                  BasicRequestListener<MoneyInfo> listener);

    /**
     * 提供反馈
     *
     * @param requestTag
     * @param qq
     * @param content
     * @param listener
     */
    public void submitFeedback(int requestTag, String qq, String content, BasicRequestListener<Response> listener);

    /**
     * 获取金币榜富豪榜
     *
     * @param requestTag
     * @param userName
     * @param listener
     */
    public void getSortList(int requestTag, String userName, BasicRequestListener<SortInfo> listener);

    /**
     * 获取邀请榜
     *
     * @param requestTag
     * @param userName
     * @param listener
     */
    public void getFriendsSortList(int requestTag, String userName, BasicRequestListener<FriendSortInfo> listener);

    /**
     * 通过idfa直接注册
     *
     * @param requestTag
     * @param userName
     * @param channel
     * @param listener
     */
    public void registerByIdfa(int requestTag, String userName, String channel,
                               BasicRequestListener<UserBean> listener);
}
