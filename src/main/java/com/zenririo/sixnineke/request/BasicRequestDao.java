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
    public void login(int requestTag, String phone, String password, String idfa, BasicRequestListener<UserBean> listener);

    /**
     * 获取验证码
     *
     * @param requestTag
     * @param listener
     */
    public void getMessageCode(int requestTag, String phone, String identify, BasicRequestListener<Response> listener);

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
    public void getTaskList(int requestTag, String userId, String page, String identity,
                            BasicRequestListener<TaskInfo> listener);

    /**
     * 获取子任务列表
     *
     * @param requestTag
     * @param taskId
     * @param listener
     */
    public void getSubTaskList(int requestTag, String userId, String taskId, BasicRequestListener<TaskInfo> listener);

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
    public void register(int requestTag, String account, String verifyCode, String password, String paypwd, String recommcode, BasicRequestListener<UserBean> listener);

    /**
     * 找回密码
     *
     * @param requestTag
     * @param mobile
     * @param verifyCode
     * @param newPwd
     * @param paypwd
     * @param listener
     */
    public void findPassword(int requestTag, String mobile, String verifyCode, String newPwd, String paypwd, BasicRequestListener<UserBean> listener);

    /**
     * 获取版本号信息
     *
     * @param reqestTag
     * @param listener
     */
    public void getVersion(int reqestTag, BasicRequestListener<Version> listener);

    /**
     * 获取用户好友详情
     *
     * @param requestTag
     * @param userId
     * @param listener
     */
    public void getUserFriendsDetails(int requestTag, String userId, BasicRequestListener<FriendInfo> listener);

    /**
     * 获取金额详情
     *
     * @param requestTag
     * @param userId
     * @param type
     * @param listener
     */
    public void getMoneyDetails(int requestTag, String userId, String type, BasicRequestListener<MoneyInfo> listener);

    /**
     * 获取用户账号详情
     *
     * @param requestTag
     * @param userId
     * @param appKey
     * @param listener
     */
    public void getUserAccountDetails(int requestTag, String userId, String appKey, BasicRequestListener<AccoutInfo> listener);

    /**
     * 获取微信和支付宝的可提现金额
     *
     * @param requestTag
     * @param userId
     * @param listener
     */
    public void getAvailableCash(int requestTag, String userId, BasicRequestListener<AvailableCashEntity> listener);


    /**
     * 提现接口
     *
     * @param requestTag
     * @param userId
     * @param amount
     * @param type
     * @param account
     * @param paypwd
     * @param listener
     */
    public void cashOut(int requestTag, String userId, String amount, String type, String account,
                        String paypwd, BasicRequestListener<Response> listener);

    /**
     * 提现记录
     *
     * @param requestTag
     * @param userId
     * @param type
     * @param listener
     */
    public void getCashOutDetails(int requestTag, String userId, String type,
                                  BasicRequestListener<MoneyInfo> listener);

    /**
     * 提供反馈
     *
     * @param requestTag
     * @param userId
     * @param content
     * @param listener
     */
    public void submitFeedback(int requestTag, String userId, String content, BasicRequestListener<Response> listener);

    /**
     * 获取金币榜富豪榜
     *
     * @param requestTag
     * @param type
     * @param listener
     */
    public void getSortList(int requestTag, String type, BasicRequestListener<SortInfo> listener);

    /**
     * 获取邀请榜
     *
     * @param requestTag
     * @param inviteCode
     * @param listener
     */
    public void getFriendsSortList(int requestTag, String inviteCode, BasicRequestListener<FriendSortInfo> listener);

    /**
     * 通过idfa直接注册
     *
     * @param requestTag
     * @param inviteCode
     * @param listener
     */
    public void registerByIdfa(int requestTag, String inviteCode, String idfa,
                               BasicRequestListener<UserBean> listener);
}
