/*
 * Turns each app API call into a Gson-parsed Volley request on the shared AppManager queue and
 * reports the outcome to a BasicRequestListener. Each request method runs the same steps. It calls
 * onPreRequest, then wraps the listener in an HttpRequest callback that forwards success or
 * failure with the same operation code. Several methods then swap the user name, and sometimes the
 * password, for Util.getIMEI() when AppManager reports nobody logged in. Finally each builds the
 * body with the HttpRequestBuilder singleton, tags the request with the code and queues it. The
 * code tag is the only link between a call and cancelRequest.
 */
package com.zenririo.sixnineke.request;

import com.android.volley.Request;
import com.google.gson.reflect.TypeToken;
import com.zenririo.sixnineke.entity.AccoutInfo;
import com.zenririo.sixnineke.entity.AvailableCashEntity;
import com.zenririo.sixnineke.entity.FriendInfo;
import com.zenririo.sixnineke.entity.FriendSortInfo;
import com.zenririo.sixnineke.entity.MoneyInfo;
import com.zenririo.sixnineke.entity.Notification;
import com.zenririo.sixnineke.entity.SortInfo;
import com.zenririo.sixnineke.entity.TaskDetailInfo;
import com.zenririo.sixnineke.entity.TaskInfo;
import com.zenririo.sixnineke.entity.UserBean;
import com.zenririo.sixnineke.util.Util;
import com.lidroid.xutils.util.LogUtils;

/**
 * Has no fields, so one instance can be shared; every call reads the login flag and the request
 * queue from AppManager at the moment it runs.
 */
public class BasicRequestImpl implements BasicRequestDao {
    /**
     * Fetches tasks filtered by itemStatus and parses the reply as TaskInfo. Worked case: code 7,
     * logged out, itemStatus "1" gives a body built from the device id, an empty password and "1".
     * The request is tagged 7, and later the listener gets onRequestSuccess(7, info) or
     * onRequestFailure(7, response). When logged in, userName and password go into the body
     * unchanged.
     */
    @Override
    public void getTaskList(final int code, String userName, String password, String itemStatus,
                            final BasicRequestListener<TaskInfo> listener) {
        // listener may be null; every callback in this class is guarded, so the request still runs
        // and its result is simply dropped.
        if (listener != null) {
            // Runs synchronously on the calling thread before the request is even built, so
            // progress UI can start before anything is queued.
            listener.onPreRequest(code);
        }
        // The anonymous callback captures code and listener, hence both are final; it is the only
        // route by which a result reaches the caller, always paired with the code passed in.
        HttpRequest<TaskInfo> order = new HttpRequest<TaskInfo>(
                new HttpRequest.onResponseListener<TaskInfo>() {
                    @Override
                    public void onResponseSuccess(TaskInfo response) {
                        if (listener != null) {
                            // The parsed TaskInfo is handed over as it arrives, with no null or
                            // content check here.
                            listener.onRequestSuccess(code, response);
                        }

                    }

                    @Override
                    public void onResponseFailure(Response response) {
                        // Failures arrive as a Response object, not an exception, and are
                        // forwarded unchanged with the same code.
                        if (listener != null) {
                            listener.onRequestFailure(code, response);
                        }
                    }
                });
        // Users who are not logged in are identified by the device IMEI
        if (!AppManager.getInstance().isLogin()) {
            // Reassigns only this method's parameter; the caller's own variables keep their
            // values.
            userName = Util.getIMEI();
            // The password is cleared so the device id alone identifies the caller in the body.
            password = "";
        }
        // The body comes from the HttpRequestBuilder singleton, and the anonymous TypeToken
        // subclass keeps the generic TaskInfo type available at runtime so Gson can parse the
        // reply into it. The null second argument is passed the same way by every method here.
        Request<TaskInfo> orderRequst = order.createGsonPostRequest(
                "https://www.taskapp.example/External/GetItems",
                null,
                HttpRequestBuilder.getInstance()
                        .getTaskList(userName, password, itemStatus),
                new TypeToken<TaskInfo>() {
                });

        // Tagging with the operation code is what lets cancelRequest(code) find this request;
        // without the tag it could not be cancelled by code.
        orderRequst.setTag(code);

        // Adding to the queue only schedules the request; this method returns at once and the
        // callbacks fire later.
        AppManager.getInstance().getRequestQuene().add(orderRequst);
    }

    /**
     * Cancels every request in the shared queue tagged with this code, whichever method created
     * it, since all of them use the code as tag. Two callers sharing one code therefore cancel
     * each other's requests, and an onPreRequest already delivered is not undone.
     */
    @Override
    public void cancelRequest(final int code) {
        AppManager.getInstance().getRequestQuene().cancelAll(code);
    }

    /**
     * Sends taskIds to the status-update endpoint and parses the reply as TaskInfo. It is the only
     * method here that uses createGsonRequest with an explicit Request.Method.POST, and it has no
     * password, so the logged-out branch swaps just the name.
     */
    @Override
    public void getSubTaskList(final int code, String userName, String taskIds, final BasicRequestListener<TaskInfo> listener) {
        if (listener != null) {
            listener.onPreRequest(code);
        }

        HttpRequest<TaskInfo> getTask = new HttpRequest<TaskInfo>(
                new HttpRequest.onResponseListener<TaskInfo>() {
                    @Override
                    public void onResponseSuccess(TaskInfo response) {
                        // The reply is parsed as TaskInfo, the same type as the task list, and
                        // forwarded unchanged.
                        if (listener != null) {
                            listener.onRequestSuccess(code, response);
                        }
                    }

                    @Override
                    public void onResponseFailure(Response response) {
                        if (listener != null) {
                            listener.onRequestFailure(code, response);
                        }
                    }
                });

        if (!AppManager.getInstance().isLogin()) {
            userName = Util.getIMEI();
        }
        // Runs after the swap, so when logged out it logs the device id rather than the given
        // name, and it logs at error level on every call, not only on failure.
        LogUtils.e("账号：" + userName + "任务id:" + taskIds);
        // taskIds goes into the body as one unchanged string, so any joining of several ids has to
        // happen before this call.
        Request<TaskInfo> getTaskRequest = getTask.createGsonRequest(
                Request.Method.POST,
                "https://www.taskapp.example/External/UpdateItemsStatus",
                null,
                HttpRequestBuilder.getInstance()
                        .getSubTaskList(userName, taskIds),
                new TypeToken<TaskInfo>() {
                });

        // Same code-as-tag rule as every other request, so cancelRequest reaches this one too.
        getTaskRequest.setTag(code);

        AppManager.getInstance().getRequestQuene().add(getTaskRequest);
    }

    /**
     * Sends name, password and channel and parses the reply as a UserBean. There is no logged-out
     * substitution: the given credentials are always sent, which separates the login call from the
     * task and money calls.
     */
    @Override
    public void login(final int code, String userName, String password, String channel, final BasicRequestListener<UserBean> listener) {

        // The debug log records the user name and channel but leaves the password out.
        LogUtils.d("登录——username：" + userName + ",channel:" + channel);

        if (listener != null) {
            listener.onPreRequest(code);
        }

        HttpRequest<UserBean> order = new HttpRequest<UserBean>(
                new HttpRequest.onResponseListener<UserBean>() {
                    @Override
                    public void onResponseSuccess(UserBean response) {
                        if (listener != null) {
                            listener.onRequestSuccess(code, response);
                        }

                    }

                    @Override
                    public void onResponseFailure(Response response) {
                        if (listener != null) {
                            listener.onRequestFailure(code, response);
                        }
                    }
                });
        // The reply type is UserBean here and in all three registration and password calls below.
        Request<UserBean> orderRequst = order.createGsonPostRequest(
                "https://www.taskapp.example/ForApp/Login",
                null,
                HttpRequestBuilder.getInstance()
                        .login(userName, password, channel),
                new TypeToken<UserBean>() {
                });

        // A login in flight shares the queue with everything else, so cancelRequest with this code
        // also stops it.
        orderRequst.setTag(code);

        AppManager.getInstance().getRequestQuene().add(orderRequst);
    }

    /**
     * Registers an account from name, password, confirmation, channel and inviteId, replying with
     * a UserBean. Nothing is checked locally: password and confirmation are not compared here, and
     * a null inviteId is handed to the builder as is.
     */
    @Override
    public void register(final int code, String userName, String password, String confirmPassword,
                         String channel, String inviteId, final BasicRequestListener<UserBean> listener) {
        if (listener != null) {
            listener.onPreRequest(code);
        }
        HttpRequest<UserBean> order = new HttpRequest<UserBean>(
                new HttpRequest.onResponseListener<UserBean>() {
                    @Override
                    public void onResponseSuccess(UserBean response) {
                        if (listener != null) {
                            listener.onRequestSuccess(code, response);
                        }

                    }

                    @Override
                    public void onResponseFailure(Response response) {
                        if (listener != null) {
                            listener.onRequestFailure(code, response);
                        }
                    }
                });
        Request<UserBean> orderRequst = order.createGsonPostRequest(
                "https://www.taskapp.example/ForApp/Register",
                null,
                HttpRequestBuilder.getInstance()
                        .register(userName, password, confirmPassword, channel, inviteId),
                new TypeToken<UserBean>() {
                });

        orderRequst.setTag(code);

        AppManager.getInstance().getRequestQuene().add(orderRequst);
    }


    /**
     * Registers with only a user name and channel, again returning a UserBean; no password is
     * involved and no login state is checked.
     */
    @Override
    public void registerByIdfa(final int code, String userName, String channel, final BasicRequestListener<UserBean> listener) {
        if (listener != null) {
            listener.onPreRequest(code);
        }
        HttpRequest<UserBean> order = new HttpRequest<UserBean>(
                new HttpRequest.onResponseListener<UserBean>() {
                    @Override
                    public void onResponseSuccess(UserBean response) {
                        if (listener != null) {
                            listener.onRequestSuccess(code, response);
                        }

                    }

                    @Override
                    public void onResponseFailure(Response response) {
                        if (listener != null) {
                            listener.onRequestFailure(code, response);
                        }
                    }
                });
        // A null channel becomes an empty string before the body is built, so registerByIdfa(2,
        // id, null, l) sends an empty channel; userName gets no such default.
        if (channel==null){
            channel="";
        }
        Request<UserBean> orderRequst = order.createGsonPostRequest(
                "https://www.taskapp.example/ForApp/RegisterByIdfa",
                null,
                HttpRequestBuilder.getInstance()
                        .registerByIdfa(userName, channel),
                new TypeToken<UserBean>() {
                });

        orderRequst.setTag(code);

        AppManager.getInstance().getRequestQuene().add(orderRequst);
    }


    /**
     * Resets the password for userName from the new password, its confirmation and verifyString,
     * replying with a UserBean; none of the four values is checked or transformed before the
     * builder gets them.
     */
    @Override
    public void findPassword(final int code, String userName, String password, String confirmPassword,
                             String verifyString, final BasicRequestListener<UserBean> listener) {
        if (listener != null) {
            listener.onPreRequest(code);
        }
        HttpRequest<UserBean> order = new HttpRequest<UserBean>(
                new HttpRequest.onResponseListener<UserBean>() {
                    @Override
                    public void onResponseSuccess(UserBean response) {
                        if (listener != null) {
                            listener.onRequestSuccess(code, response);
                        }

                    }

                    @Override
                    public void onResponseFailure(Response response) {
                        if (listener != null) {
                            listener.onRequestFailure(code, response);
                        }
                    }
                });
        Request<UserBean> orderRequst = order.createGsonPostRequest(
                "https://www.taskapp.example/ForApp/ForgetPassword",
                null,
                HttpRequestBuilder.getInstance()
                        .findPassword(userName, password, confirmPassword, verifyString),
                new TypeToken<UserBean>() {
                });

        orderRequst.setTag(code);

        AppManager.getInstance().getRequestQuene().add(orderRequst);
    }

    /**
     * Fetches cash details as MoneyInfo with the same logged-out swap as getTaskList. Example:
     * logged out, getMoneyDetails(4, "user01", "pw", l) sends the device id and an empty password
     * tagged 4; logged in, "user01" and "pw" are sent as given.
     */
    @Override
    public void getMoneyDetails(final int code, String userName, String password, final BasicRequestListener<MoneyInfo> listener) {
        if (listener != null) {
            listener.onPreRequest(code);
        }

        HttpRequest<MoneyInfo> moneyDetails = new HttpRequest<MoneyInfo>(
                new HttpRequest.onResponseListener<MoneyInfo>() {
                    @Override
                    public void onResponseSuccess(MoneyInfo response) {
                        if (listener != null) {
                            listener.onRequestSuccess(code, response);
                        }
                    }

                    @Override
                    public void onResponseFailure(Response response) {
                        if (listener != null) {
                            listener.onRequestFailure(code, response);
                        }
                    }
                });

        if (!AppManager.getInstance().isLogin()) {
            userName = Util.getIMEI();
            password = "";
        }
        Request<MoneyInfo> moneyDetailsRequest = moneyDetails.createGsonPostRequest(
                "https://www.taskapp.example/ForApp/CashDetails",
                null,
                HttpRequestBuilder.getInstance()
                        .getMoneyDetails(userName, password),
                new TypeToken<MoneyInfo>() {
                });

        moneyDetailsRequest.setTag(code);

        AppManager.getInstance().getRequestQuene().add(moneyDetailsRequest);
    }

    /**
     * Builds exactly the same body as getMoneyDetails, through the builder's getMoneyDetails, and
     * expects the same MoneyInfo reply; the endpoint is the only difference, so changes to that
     * builder method affect both calls.
     */
    @Override
    public void getCashOutDetails(final int code, String userName, String password, final BasicRequestListener<MoneyInfo> listener) {
        if (listener != null) {
            listener.onPreRequest(code);
        }

        HttpRequest<MoneyInfo> moneyDetails = new HttpRequest<MoneyInfo>(
                new HttpRequest.onResponseListener<MoneyInfo>() {
                    @Override
                    public void onResponseSuccess(MoneyInfo response) {
                        if (listener != null) {
                            listener.onRequestSuccess(code, response);
                        }
                    }

                    @Override
                    public void onResponseFailure(Response response) {
                        if (listener != null) {
                            listener.onRequestFailure(code, response);
                        }
                    }
                });

        if (!AppManager.getInstance().isLogin()) {
            userName = Util.getIMEI();
            password = "";
        }
        Request<MoneyInfo> moneyDetailsRequest = moneyDetails.createGsonPostRequest(
                "https://www.taskapp.example/ForApp/WithdrawDetails",
                null,
                HttpRequestBuilder.getInstance()
                        .getMoneyDetails(userName, password),
                new TypeToken<MoneyInfo>() {
                });

        moneyDetailsRequest.setTag(code);

        AppManager.getInstance().getRequestQuene().add(moneyDetailsRequest);
    }

    /**
     * Fetches account-centre data as AccoutInfo; when logged out, the device id replaces the name
     * and the password is emptied before the body is built.
     */
    @Override
    public void getUserAccountDetails(final int code, String userName, String password, final BasicRequestListener<AccoutInfo> listener) {
        if (listener != null) {
            listener.onPreRequest(code);
        }

        HttpRequest<AccoutInfo> accoutDetails = new HttpRequest<AccoutInfo>(
                new HttpRequest.onResponseListener<AccoutInfo>() {
                    @Override
                    public void onResponseSuccess(AccoutInfo response) {
                        if (listener != null) {
                            listener.onRequestSuccess(code, response);
                        }
                    }

                    @Override
                    public void onResponseFailure(Response response) {
                        if (listener != null) {
                            listener.onRequestFailure(code, response);
                        }
                    }
                });

        if (!AppManager.getInstance().isLogin()) {
            userName = Util.getIMEI();
            password = "";
        }
        Request<AccoutInfo> accoutDetailsRequest = accoutDetails.createGsonPostRequest(
                "https://www.taskapp.example/ForApp/AccountCenter",
                null,
                HttpRequestBuilder.getInstance()
                        .getUserAccountDetails(userName, password),
                new TypeToken<AccoutInfo>() {
                });

        accoutDetailsRequest.setTag(code);

        AppManager.getInstance().getRequestQuene().add(accoutDetailsRequest);
    }

    /**
     * Sends message to phoneNumber and uses the generic Response as reply type, so success and
     * failure hand the listener the same class. The phone number is sent as given, with no login
     * check.
     */
    @Override
    public void getMessageCode(final int code, String phoneNumber, String message, final BasicRequestListener<Response> listener) {
        if (listener != null) {
            listener.onPreRequest(code);
        }
        HttpRequest<Response> sendMessage = new HttpRequest<>(
                new HttpRequest.onResponseListener<Response>() {
                    @Override
                    public void onResponseSuccess(Response response) {
                        if (listener != null) {
                            listener.onRequestSuccess(code, response);
                        }

                    }

                    @Override
                    public void onResponseFailure(Response response) {
                        if (listener != null) {
                            listener.onRequestFailure(code, response);
                        }
                    }
                });

        // The builder receives the phone number first and the message second.
        Request<Response> sendMessageRequst = sendMessage.createGsonPostRequest(
                "https://www.taskapp.example/Home/getMessage",
                null,
                HttpRequestBuilder.getInstance()
                        .sendMessage(phoneNumber, message),
                new TypeToken<Response>() {
                });

        sendMessageRequst.setTag(code);

        AppManager.getInstance().getRequestQuene().add(sendMessageRequst);

    }

    /**
     * Loads friend data as FriendInfo for userName. The debug log runs before the swap and so
     * shows the caller's name, while the error-level log inside the branch shows the device id
     * used instead.
     */
    @Override
    public void getUserFriendsDetails(final int code, String userName, final BasicRequestListener<FriendInfo> listener) {
        LogUtils.d("getUserFriendsDetails——userName:" + userName);
        if (listener != null) {
            listener.onPreRequest(code);
        }

        HttpRequest<FriendInfo> getFriendsDetails = new HttpRequest<>(
                new HttpRequest.onResponseListener<FriendInfo>() {
                    @Override
                    public void onResponseSuccess(FriendInfo response) {
                        if (listener != null) {
                            listener.onRequestSuccess(code, response);
                        }

                    }

                    @Override
                    public void onResponseFailure(Response response) {
                        if (listener != null) {
                            listener.onRequestFailure(code, response);
                        }

                    }
                });
        if (!AppManager.getInstance().isLogin()) {
            userName = Util.getIMEI();
            LogUtils.e("获取好友信息——userName:" + userName);
        }

        Request<FriendInfo> getUserFriendDetailsRequst = getFriendsDetails.createGsonPostRequest(
                "https://www.taskapp.example/ForApp/Friends",
                null,
                HttpRequestBuilder.getInstance()
                        .getUserFriendsDetails(userName),
                new TypeToken<FriendInfo>() {
                });

        getUserFriendDetailsRequst.setTag(code);

        AppManager.getInstance().getRequestQuene().add(getUserFriendDetailsRequst);
    }

    /**
     * Submits a withdrawal with real name, payment account, amount and verifyString, replying with
     * the generic Response. The amount is a string passed on unparsed, so no format or range check
     * happens here, and userName is sent as given even when logged out.
     */
    @Override
    public void cashOut(final int code, String userName, String realName, String payAccount,
                        String cash, String verifyString, final BasicRequestListener<Response> listener) {
        if (listener != null) {
            listener.onPreRequest(code);
        }
        HttpRequest<Response> cashOut = new HttpRequest<>(
                new HttpRequest.onResponseListener<Response>() {
                    @Override
                    public void onResponseSuccess(Response response) {
                        if (listener != null) {
                            listener.onRequestSuccess(code, response);
                        }

                    }

                    @Override
                    public void onResponseFailure(Response response) {
                        if (listener != null) {
                            listener.onRequestFailure(code, response);
                        }
                    }
                });

        // All five builder arguments are Strings, so the compiler cannot catch them being passed
        // in the wrong order; keep this order in step with the builder's cashOut.
        Request<Response> cashOutRequst = cashOut.createGsonPostRequest(
                "https://www.taskapp.example/ForApp/GetCash",
                null,
                HttpRequestBuilder.getInstance()
                        .cashOut(userName, realName, payAccount, cash, verifyString),
                new TypeToken<Response>() {
                });

        cashOutRequst.setTag(code);

        AppManager.getInstance().getRequestQuene().add(cashOutRequst);

    }

    /**
     * Fetches news as Notification. It takes no user values and passes null as the body, so
     * nothing from the app is sent beyond the request itself.
     */
    @Override
    public void getNotification(final int code, final BasicRequestListener<Notification> listener) {
        if (listener != null) {
            listener.onPreRequest(code);
        }

        HttpRequest<Notification> getNotification = new HttpRequest<>(
                new HttpRequest.onResponseListener<Notification>() {
                    @Override
                    public void onResponseSuccess(Notification response) {
                        if (listener != null) {
                            listener.onRequestSuccess(code, response);
                        }
                    }

                    @Override
                    public void onResponseFailure(Response response) {
                        if (listener != null) {
                            listener.onRequestFailure(code, response);
                        }

                    }
                });

        Request<Notification> getNotificationRequest = getNotification.createGsonPostRequest(
                "https://www.taskapp.example/ForApp/News",
                null,
                null,
                new TypeToken<Notification>() {
                });

        getNotificationRequest.setTag(code);

        AppManager.getInstance().getRequestQuene().add(getNotificationRequest);
    }

    /**
     * Fetches server version information parsed into Version; like getNotification it sends a null
     * body and ignores login state.
     */
    @Override
    public void getVersion(final int code, final BasicRequestListener<Version> listener) {
        if (listener != null) {
            listener.onPreRequest(code);
        }

        HttpRequest<Version> getVersion = new HttpRequest<>(
                new HttpRequest.onResponseListener<Version>() {
                    @Override
                    public void onResponseSuccess(Version response) {
                        if (listener != null) {
                            listener.onRequestSuccess(code, response);
                        }
                    }

                    @Override
                    public void onResponseFailure(Response response) {
                        if (listener != null) {
                            listener.onRequestFailure(code, response);
                        }
                    }
                });

        Request<Version> getVersionRequest = getVersion.createGsonPostRequest(
                "https://www.taskapp.example/ForApp/GetVersion",
                null,
                null,
                new TypeToken<Version>() {
                });

        getVersionRequest.setTag(code);

        AppManager.getInstance().getRequestQuene().add(getVersionRequest);
    }

    /**
     * Fetches the money ranking as SortInfo; when logged out, the ranking is requested for the
     * device id instead of userName.
     */
    @Override
    public void getSortList(final int code, String userName, final BasicRequestListener<SortInfo> listener) {

        if (listener != null) {
            listener.onPreRequest(code);
        }


        HttpRequest<SortInfo> getSortlist = new HttpRequest<SortInfo>(
                new HttpRequest.onResponseListener<SortInfo>() {
                    @Override
                    public void onResponseSuccess(SortInfo response) {
                        if (listener != null) {
                            listener.onRequestSuccess(code, response);
                        }
                    }

                    @Override
                    public void onResponseFailure(Response response) {
                        if (listener != null) {
                            listener.onRequestFailure(code, response);
                        }
                    }
                });

        // Only the name is swapped; this call carries no password to clear.
        if (!AppManager.getInstance().isLogin()) {
            userName = Util.getIMEI();
        }

        Request<SortInfo> getSortlstRequest = getSortlist.createGsonPostRequest(
                "https://www.taskapp.example/TaskCenter/GetUserMoneyRank",
                null,
                HttpRequestBuilder.getInstance()
                        .getSortList(userName),
                new TypeToken<SortInfo>() {
                });

        getSortlstRequest.setTag(code);

        AppManager.getInstance().getRequestQuene().add(getSortlstRequest);

    }

    /**
     * Sends feedback content with a qq contact value, both as given; there is no login check, and
     * the reply is the generic Response.
     */
    @Override
    public void submitFeedback(final int code, String qq, String content, final BasicRequestListener<Response> listener) {
        if (listener != null) {
            listener.onPreRequest(code);
        }
        HttpRequest<Response> submitFeeback = new HttpRequest<>(
                new HttpRequest.onResponseListener<Response>() {
                    @Override
                    public void onResponseSuccess(Response response) {
                        if (listener != null) {
                            listener.onRequestSuccess(code, response);
                        }

                    }

                    @Override
                    public void onResponseFailure(Response response) {
                        if (listener != null) {
                            listener.onRequestFailure(code, response);
                        }
                    }
                });

        Request<Response> submitFeebackRequest = submitFeeback.createGsonPostRequest(
                "https://www.taskapp.example/ForApp/ContactUs",
                null,
                HttpRequestBuilder.getInstance()
                        .submitFeedback(qq, content),
                new TypeToken<Response>() {
                });

        submitFeebackRequest.setTag(code);

        AppManager.getInstance().getRequestQuene().add(submitFeebackRequest);
    }

    /**
     * Fetches the friends ranking as FriendSortInfo, swapping userName for the device id when
     * logged out; unlike getUserFriendsDetails, nothing is logged.
     */
    @Override
    public void getFriendsSortList(final int code, String userName, final BasicRequestListener<FriendSortInfo> listener) {
        if (listener != null) {
            listener.onPreRequest(code);
        }

        HttpRequest<FriendSortInfo> getFriendsSortlist = new HttpRequest<FriendSortInfo>(
                new HttpRequest.onResponseListener<FriendSortInfo>() {
                    @Override
                    public void onResponseSuccess(FriendSortInfo response) {
                        if (listener != null) {
                            listener.onRequestSuccess(code, response);
                        }
                    }

                    @Override
                    public void onResponseFailure(Response response) {
                        if (listener != null) {
                            listener.onRequestFailure(code, response);
                        }
                    }
                });

        if (!AppManager.getInstance().isLogin()) {
            userName = Util.getIMEI();
        }
        Request<FriendSortInfo> getFriendsSortlstRequest = getFriendsSortlist.createGsonPostRequest(
                "https://www.taskapp.example/ForApp/FriendsRanking",
                null,
                HttpRequestBuilder.getInstance()
                        .getFriendsSortList(userName),
                new TypeToken<FriendSortInfo>() {
                });
        getFriendsSortlstRequest.setTag(code);

        AppManager.getInstance().getRequestQuene().add(getFriendsSortlstRequest);
    }

    /**
     * Fetches detail for one taskId as TaskDetailInfo; when logged out, only the name is replaced
     * with the device id.
     */
    public void getTaskDetail(final int code, String userName, String taskId, final BasicRequestListener<TaskDetailInfo> listener) {
        if (listener != null) {
            listener.onPreRequest(code);
        }
        HttpRequest<TaskDetailInfo> order = new HttpRequest<TaskDetailInfo>(
                new HttpRequest.onResponseListener<TaskDetailInfo>() {
                    @Override
                    public void onResponseSuccess(TaskDetailInfo response) {
                        if (listener != null) {
                            listener.onRequestSuccess(code, response);
                        }

                    }

                    @Override
                    public void onResponseFailure(Response response) {
                        if (listener != null) {
                            listener.onRequestFailure(code, response);
                        }
                    }
                });
        if (!AppManager.getInstance().isLogin()) {
            userName = Util.getIMEI();
        }
        Request<TaskDetailInfo> getTaskDetail = order.createGsonPostRequest(
                "https://www.taskapp.example/External/GetTaskDetail",
                null,
                HttpRequestBuilder.getInstance()
                        .getTaskDetail(userName, taskId),
                new TypeToken<TaskDetailInfo>() {
                });
        // Tag and queue steps match the rest of the class, so the detail request can also be
        // cancelled by code.
        getTaskDetail.setTag(code);
        AppManager.getInstance().getRequestQuene().add(getTaskDetail);
    }

    /**
     * Reports a step for taskId and subTaskId with the given status string through the builder's
     * getDownloadOrOpen, replying with the generic Response.
     */
    public void updateTaskStatus(final int code, String userName, String taskId, String subTaskId,
                                 String status, final BasicRequestListener<Response> listener) {
        if (listener != null) {
            listener.onPreRequest(code);
        }
        // This log runs before the logged-out swap, so it shows the caller's user name, not the
        // device id actually sent.
        LogUtils.d("已经进入updateTaskStatus" + "   userName：" + userName + ",taskId:" + taskId + ",subTaskId:" + subTaskId + ",status:" + status);
        HttpRequest<Response> order = new HttpRequest<Response>(
                new HttpRequest.onResponseListener<Response>() {
                    @Override
                    public void onResponseSuccess(Response response) {
                        if (listener != null) {
                            listener.onRequestSuccess(code, response);
                        }
                    }

                    @Override
                    public void onResponseFailure(Response response) {
                        if (listener != null) {
                            listener.onRequestFailure(code, response);
                        }
                    }
                });
        if (!AppManager.getInstance().isLogin()) {
            userName = Util.getIMEI();
        }
        Request<Response> update = order.createGsonPostRequest(
                "https://www.taskapp.example/External/DonloadOrOpen",
                null,
                HttpRequestBuilder.getInstance()
                        .getDownloadOrOpen(userName, taskId, subTaskId, status),
                new TypeToken<Response>() {
                });
        update.setTag(code);
        AppManager.getInstance().getRequestQuene().add(update);
    }

    /**
     * Fetches available cash data as AvailableCashEntity; when logged out, the device id replaces
     * userName.
     */
    @Override
    public void getAvailableCash(final int code, String userName, final BasicRequestListener<AvailableCashEntity> listener) {
        if (listener != null) {
            listener.onPreRequest(code);
        }

        HttpRequest<AvailableCashEntity> getAvaiableCash = new HttpRequest<AvailableCashEntity>(
                new HttpRequest.onResponseListener<AvailableCashEntity>() {
                    @Override
                    public void onResponseSuccess(AvailableCashEntity response) {
                        if (listener != null) {
                            listener.onRequestSuccess(code, response);
                        }
                    }

                    @Override
                    public void onResponseFailure(Response response) {
                        if (listener != null) {
                            listener.onRequestFailure(code, response);
                        }
                    }
                });

        if (!AppManager.getInstance().isLogin()) {
            userName = Util.getIMEI();
        }

        Request<AvailableCashEntity> getAvaiableCashRequest = getAvaiableCash.createGsonPostRequest(
                "https://www.taskapp.example/ForApp/ActiveCashs",
                null,
                HttpRequestBuilder.getInstance()
                        .getAvailableCash(userName),
                new TypeToken<AvailableCashEntity>() {
                });

        // As everywhere else, the code is the tag, so cancelRequest(code) also reaches this call.
        getAvaiableCashRequest.setTag(code);

        AppManager.getInstance().getRequestQuene().add(getAvaiableCashRequest);

    }
}
