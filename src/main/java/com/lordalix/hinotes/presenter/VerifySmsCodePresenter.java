/*
 * Drives the verification-code screen: each public method shows a progress dialog, sends one
 * request through HiNoteNetService and reports the outcome to the VerifySmsCodeView. login and the
 * domestic code request use getLordalixAPI with NetResult replies. Email registration,
 * forgot-password verification and foreign code requests use getForeignApi with BaseForeignBeen
 * replies, and HiConfig.isForeign picks between the two APIs in getSmsCode. Each request is handed
 * to addDisposable with a BaseObserver whose onSuccess handles server replies and whose error
 * handles transport failures. The view and context fields come from BasePresenter.
 */
package com.lordalix.hinotes.presenter;

import com.lordalix.hinotes.HiConfig;
import com.lordalix.hinotes.R;
import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.been.netbeen.BaseForeignBeen;
import com.lordalix.hinotes.been.netbeen.EmailRegisterBeen;
import com.lordalix.hinotes.been.netbeen.Login;
import com.lordalix.hinotes.been.netbeen.NetResult;
import com.lordalix.hinotes.been.netbeen.Register;
import com.lordalix.hinotes.been.netbeen.RequestSmsCodeBeen;
import com.lordalix.hinotes.been.netbeen.VerifyForgetPwdBeen;
import com.lordalix.hinotes.util.net.BaseObserver;
import com.lordalix.hinotes.util.net.HiNoteNetService;
import com.lordalix.hinotes.view.VerifySmsCodeView;

/**
 * <p>
 * 描述：验证验证码界面的Presenter
 * </p>
 */

public class VerifySmsCodePresenter extends BasePresenter<VerifySmsCodeView> {

    /**
     * Passes the activity to BasePresenter, which supplies the view and context fields used by
     * every request below.
     */
    public VerifySmsCodePresenter(BaseActivity activity) {
        super(activity);
    }

    /**
     * 登录
     */
    public void login(String account, String deviceType, String smsCode) {
        // The dialog is shown before the branch, and both the register and login paths dismiss it
        // in their own callbacks.
        view.showProgressDialog(context.getString(R.string.logging_in));
        // deviceType must be non-null; the literal "register" sends a register request with the
        // code, and any other value sends a login request.
        if (deviceType.equals("register")) {
            addDisposable(HiNoteNetService.getLordalixAPI().register(new Register(account, smsCode)), new BaseObserver<NetResult>() {
                @Override
                public void onSuccess(NetResult netResult) {
                    if (netResult.isSuccess()) {
                        // Success carries no reason, so the view receives null as the message.
                        view.loginResult(true, null);
                    } else {
                        // On the register request, server error code 1005 is shown with the
                        // localized wrong-code text; every other failure passes the server's own
                        // message through unchanged.
                        if (netResult.getErrorCode() == 1005) {
                            view.loginResult(false, context.getString(R.string.wrong_verification_code));
                        } else {
                            view.loginResult(false, netResult.getMessage());
                        }
                    }
                    view.dismissProgressDialog();
                }

                @Override
                public void error(Throwable e) {
                    // Transport failures on registration are reported as a toast with the generic
                    // network error text.
                    view.showToast(context.getString(R.string.network_error));
                    view.dismissProgressDialog();
                }
            });
        } else {
            addDisposable(HiNoteNetService.getLordalixAPI().login(new Login(account, smsCode)), new BaseObserver<NetResult>() {
                @Override
                public void onSuccess(NetResult netResult) {
                    if (netResult.isSuccess()) {
                        view.loginResult(true, null);
                    } else {
                        // On the login request the wrong-code case is error code 1009 rather than
                        // 1005, so the two branches cannot share one check.
                        if (netResult.getErrorCode() == 1009) {
                            view.loginResult(false, context.getString(R.string.wrong_verification_code));
                        } else {
                            view.loginResult(false, netResult.getMessage());
                        }
                    }
                    view.dismissProgressDialog();
                }

                @Override
                public void error(Throwable e) {
                    // Reports a failed login with a null reason, then shows the network error
                    // toast and dismisses the dialog.
                    view.loginResult(false, null);
                    view.showToast(context.getString(R.string.network_error));
                    view.dismissProgressDialog();
                }
            });
        }
    }

    /**
     * 请求获取短信验证码
     * @param deviceType forgetPwd:忘记密码/registerEmail邮箱注册
     */
    public void getSmsCode(String account, String deviceType) {
        // Shown before the backend is chosen; the forgetPwd, registerEmail and domestic branches
        // each dismiss it in both their success and error callbacks.
        view.showProgressDialog(context.getString(R.string.sending));
        // When isForeign is set, codes are sent by email through the foreign API; otherwise a
        // phone code is requested from getLordalixAPI.
        if (HiConfig.isForeign) {
            // In the foreign path only "forgetPwd" and "registerEmail" issue a request.
            if (deviceType.equals("forgetPwd")) {
                addDisposable(HiNoteNetService.getForeignApi().sendForgetPwdCode(account), new BaseObserver<BaseForeignBeen>() {
                    @Override
                    public void onSuccess(BaseForeignBeen baseForeignBeen) {
                        // This branch dismisses the dialog before delivering the result, while the
                        // other two dismiss after it.
                        view.dismissProgressDialog();
                        if (baseForeignBeen.isSuccess()) {//发送成功
                            view.getMsmResult(true, null);
                        } else {
                            view.getMsmResult(false, context.getString(R.string.sending_failed));
                        }
                    }

                    @Override
                    public void error(Throwable e) {
                        view.dismissProgressDialog();
                        // On a transport error this branch shows only a toast, while the
                        // registerEmail and domestic branches report getMsmResult(false, network
                        // error text) instead.
                        view.showToast(context.getString(R.string.network_error));
                    }
                });
            } else if (deviceType.equals("registerEmail")) {
                addDisposable(HiNoteNetService.getForeignApi().sendRegisterCodeEmail(account), new BaseObserver<BaseForeignBeen>() {
                    @Override
                    public void onSuccess(BaseForeignBeen baseForeignBeen) {
                        if (baseForeignBeen.isSuccess()) {//发送成功
                            view.getMsmResult(true, null);
                            view.dismissProgressDialog();
                        } else {
                            view.getMsmResult(false, context.getString(R.string.sending_failed));
                            view.dismissProgressDialog();
                        }
                    }

                    @Override
                    public void error(Throwable e) {
                        view.getMsmResult(false, context.getString(R.string.network_error));
                        view.dismissProgressDialog();
                    }
                });
            }
        } else {
            // deviceType is forwarded unchanged with the account inside RequestSmsCodeBeen.
            addDisposable(HiNoteNetService.getLordalixAPI().sendPhoneVerificationCode(new RequestSmsCodeBeen(account, deviceType)), new BaseObserver<NetResult>() {
                @Override
                public void onSuccess(NetResult result) {
                    if (result.isSuccess()) {//发送成功
                        view.getMsmResult(true, null);
                        view.dismissProgressDialog();
                    } else {
                        view.getMsmResult(false, context.getString(R.string.sending_failed));
                        view.dismissProgressDialog();
                    }
                }

                @Override
                public void error(Throwable e) {
                    view.getMsmResult(false, context.getString(R.string.network_error));
                    view.dismissProgressDialog();
                }
            });
        }
    }

    /**
     * 邮箱注册
     */
    public void registerEmail(String account, String pwd, String smsCode) {
        // Email registration always uses the foreign API regardless of HiConfig.isForeign, with
        // "app_note" sent as the first argument alongside account, password and code.
        view.showProgressDialog(context.getString(R.string.registering));
        addDisposable(HiNoteNetService.getForeignApi().register("app_note", account, pwd, smsCode), new BaseObserver<BaseForeignBeen<EmailRegisterBeen>>() {
            @Override
            public void onSuccess(BaseForeignBeen<EmailRegisterBeen> baseForeignBeen) {
                // Dismissed first, so the toast and result in every success branch appear after
                // the dialog is gone.
                view.dismissProgressDialog();
                if (baseForeignBeen.isSuccess()) {
                    // A successful reply still counts as a failure unless its data reports
                    // isVerified; an unverified result shows the server message and reports false.
                    if (baseForeignBeen.getData().isVerified()) {//验证成功,注册成功
                        view.showToast(context.getString(R.string.registered));
                        view.registerResult(true);
                    } else {//验证失败
                        view.showToast(baseForeignBeen.getMessage());
                        view.registerResult(false);
                    }
                } else {
                    // The server code "CODE_NOT_EXIST" is mapped to the expired-code text, telling
                    // the user to request a new code; getCode must be non-null here since equals
                    // is called on it.
                    if (baseForeignBeen.getCode().equals("CODE_NOT_EXIST")) {//验证码不存在,请重新获取
                        view.showToast(context.getString(R.string.verification_code_expired));
                        view.registerResult(false);
                    } else {//其他错误
                        view.showToast(baseForeignBeen.getMessage());
                        view.registerResult(false);
                    }
                }
            }

            @Override
            public void error(Throwable e) {
                view.dismissProgressDialog();
                // Also reports registerResult(false), so every path of this call ends with exactly
                // one registerResult.
                view.showToast(context.getString(R.string.network_error));
                view.registerResult(false);
            }
        });
    }

    /**
     * 忘记密码
     */
    public void forgetPwd(String account, String verifyCode) {
        view.showProgressDialog(context.getString(R.string.verifying));
        addDisposable(HiNoteNetService.getForeignApi().verifyForgetPwdCode(account, verifyCode), new BaseObserver<BaseForeignBeen<VerifyForgetPwdBeen>>() {
            @Override
            public void onSuccess(BaseForeignBeen<VerifyForgetPwdBeen> baseForeignBeen) {
                view.dismissProgressDialog();
                if (baseForeignBeen.isSuccess()) {//验证成功
                    // On success the view receives the token from the reply data in the second
                    // parameter; failures pass the server message in that same parameter.
                    view.forgetPwdResult(true, baseForeignBeen.getData().getToken());
                } else {
                    // Same "CODE_NOT_EXIST" mapping as registration: the toast shows the
                    // expired-code text while forgetPwdResult still gets the raw server message.
                    if (baseForeignBeen.getCode().equals("CODE_NOT_EXIST")) {
                        view.showToast(context.getString(R.string.verification_code_expired));
                        view.forgetPwdResult(false, baseForeignBeen.getMessage());
                    } else {
                        view.showToast(baseForeignBeen.getMessage());
                        view.forgetPwdResult(false, baseForeignBeen.getMessage());
                    }
                }
            }

            @Override
            public void error(Throwable e) {
                view.dismissProgressDialog();
                // For transport errors the second parameter carries the network error text, and
                // the same text is also shown as a toast.
                view.forgetPwdResult(false, context.getString(R.string.network_error));
                view.showToast(context.getString(R.string.network_error));
            }
        });
    }
}
