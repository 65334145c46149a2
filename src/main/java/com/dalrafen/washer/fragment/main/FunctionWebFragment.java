/*
 * Carries out commands from the page's JavaScript bridge. Each JsObject arrives on EventBus and is
 * acted on only while this fragment is resumed and the object's what is WEB_FRAGMENT_WHAT. Actions
 * include toasts, the wait dialog, windows, action bar buttons, the scanner, location, the
 * keyboard, the clipboard and payment. Alipay runs PayTask on a new thread and posts the result
 * back to the main thread through mWebview. WeChat payment records the trade number and success
 * URL and then waits for a WECHAT_PAY_NOTIFY event. Both routes end in queryOrder, where the
 * server's answer either loads the success URL or shows a failure. AppConfig's pay flag is false
 * while a payment is pending and true once it ends either way.
 */
package com.dalrafen.washer.fragment.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alipay.sdk.app.PayTask;
import com.dalrafen.washer.R;
import com.dalrafen.washer.activity.main.HomeActivity;
import com.dalrafen.washer.activity.other.FunctionActivity;
import com.dalrafen.washer.config.AppConfig;
import com.dalrafen.washer.dialog.WaitDialog;
import com.dalrafen.washer.jsapi.JsObject;
import com.dalrafen.washer.scan.CaptureActivity;
import com.dalrafen.washer.serializable.EventParam;
import com.dalrafen.washer.task.LocateTask;
import com.dalrafen.washer.task.OrderQueryTask;
import com.dalrafen.washer.task.openapi.Wechat.Wechat;
import com.dalrafen.washer.util.OSUtil;
import com.dalrafen.washer.view.Toast;

/**
 * The web page with the JavaScript bridge: carries out the commands that the page's interfaces
 * post, while this fragment is the one resumed, and the answer to the WeChat payment it started.
 */
public class FunctionWebFragment extends WebFragment {
    private WaitDialog mWaitDialog;
    /**
     * Set when a WeChat payment starts and cleared when its result arrives; a null value means
     * this fragment has no pending WeChat payment.
     */
    private String payTradeNo;
    private String paySuccessUrl;

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        super.onFragmentCreate(savedInstanceState);
        mWaitDialog = new WaitDialog(getActivity());
    }

    @Override
    public void onEventMainThread(JsObject jsObject) {
        // The isResumed check keeps background pages in the stack from acting on a command meant
        // for the visible one.
        if (!isResumed() || jsObject.what != JsObject.WEB_FRAGMENT_WHAT) {
            return;
        }
        switch (jsObject.cmd) {
            case MESSAGE:
                Toast.show(context, jsObject.message);
                break;
            case SHOWDIALOG:
                mWaitDialog.setText(jsObject.message);
                // The page decides whether the user may dismiss the dialog with back, which
                // overrides WaitDialog's non-cancelable default.
                mWaitDialog.setCancelable(jsObject.bool);
                mWaitDialog.show();
                break;
            case CLOSEDIALOG:
                mWaitDialog.dismiss();
                break;
            case OPENURLWINDOW:
                Intent intent = new Intent(context, FunctionActivity.class);
                intent.putExtra(FunctionActivity.FRAGMENT_FLAG, FunctionActivity.FRAGMENT_WEB);
                // The new FunctionActivity reads the page URL from this extra.
                intent.putExtra("BUNDER_WEB_URL", jsObject.message);
                startActivity(intent);
                break;
            case CLOSEWINDOW:
                // Only a FunctionActivity closes, so a page shown in another activity cannot
                // finish it this way.
                if (context instanceof FunctionActivity) {
                    context.finish();
                }
                break;
            case SETRIGHTBUTTON:
                addCloseButton(jsObject.message);
                break;
            case SHOWRIGHTOK:
                addCloseButton(getText(R.string.sure));
                break;
            case ISSHOWBACK:
                if (jsObject.bool) {
                    context.getActionBarCompat().showBack();
                } else {
                    context.getActionBarCompat().hideBack();
                }
                break;
            case SHOWQRCAMERA:
                // Started from the activity, so the scan result goes to the activity's
                // onActivityResult with HomeActivity.FORRESULT_FLAG.
                context.startActivityForResult(new Intent(context, CaptureActivity.class), HomeActivity.FORRESULT_FLAG);
                break;
            case LOCATE:
                LocateTask.getInstance().checkAndLocate(context);
                break;
            case SHOWKEYBOARD:
                // The web view takes focus first so the soft keyboard is bound to it.
                mWebview.requestFocus();
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(mWebview, InputMethodManager.SHOW_IMPLICIT);
                break;
            case CLOSEKEYBOARD:
                OSUtil.closeInputMethod(context);
                break;
            case COPY:
                ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                        .setPrimaryClip(ClipData.newPlainText("washer", jsObject.message));
                break;
            case PAY:
                payWithAlipay(jsObject.strings);
                break;
            case PAYWITHWECHAT:
                if (!Wechat.getInstance(context).isInstallWechat()) {
                    Toast.show(context, R.string.remind_not_install_wechat);
                    return;
                }
                // Entries 3 and 4 are the trade number and success URL, in the same layout as the
                // Alipay array.
                payTradeNo = jsObject.strings[3];
                paySuccessUrl = jsObject.strings[4];
                // Marks a payment as under way; payFailed or a confirmed order sets it back to
                // true.
                AppConfig.getInstance().setIsPAYok(false);
                Wechat.getInstance(context).pay(payTradeNo);
                break;
            default:
                break;
        }
    }

    /** A right button on the bar that closes the window. */
    private void addCloseButton(CharSequence text) {
        context.getActionBarCompat().addRightTextButton(R.id.acbar_right_button, text).getView()
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.finish();
                    }
                });
    }

    /** strings: name, body, price, trade number, success URL, signed order. */
    private void payWithAlipay(final String[] strings) {
        AppConfig.getInstance().setIsPAYok(false);
        new Thread() {
            @Override
            public void run() {
                // The pay call runs on this new thread, and its result is handled on the main
                // thread through mWebview.post.
                final String result = new PayTask(getActivity()).pay(strings[5], true);
                mWebview.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only a result containing this status goes on to the server check; any
                        // other result counts as failed.
                        if (result.contains("resultStatus={9000}")) {
                            queryOrder(strings[3], strings[4]);
                        } else {
                            payFailed(getString(R.string.pay_failed));
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * WXPayEntryActivity's answer to Wechat.pay, taken by the fragment that holds the pending trade
     * even while WeChat's screen keeps it paused.
     */
    public void onEventMainThread(EventParam eventParam) {
        // No isResumed check here, because WeChat's payment screen pauses this fragment; the
        // pending trade number picks the fragment that started the payment.
        if (payTradeNo == null || eventParam.getType() != EventParam.EventType.WECHAT_PAY_NOTIFY) {
            return;
        }
        String tradeNo = payTradeNo;
        // Cleared before handling, so a second notify for the same payment is ignored.
        payTradeNo = null;
        if (eventParam.isSuccess) {
            queryOrder(tradeNo, paySuccessUrl);
        } else {
            payFailed(getString(R.string.pay_failed));
        }
    }

    /** The server decides whether the trade is paid; then the page's success URL opens. */
    private void queryOrder(String tradeNo, final String successUrl) {
        OrderQueryTask.getInstance().queryOrder(tradeNo, new OrderQueryTask.QueryResult() {
            @Override
            public void orderPaySuccess() {
                // The flag is set back to true once the order is confirmed, so the payment counts
                // as finished.
                AppConfig.getInstance().setIsPAYok(true);
                loadUrl(successUrl);
            }

            @Override
            public void orderPayFailed(String err) {
                payFailed(err);
            }
        });
    }

    private void payFailed(String message) {
        // Failure also sets the flag to true, because the pending payment has ended.
        AppConfig.getInstance().setIsPAYok(true);
        Toast.show(context, message);
    }

    /** Posted by a FunctionActivity when it closes: the page below it reloads. */
    public void onEventMainThread(String event) {
        // Only the resumed page reloads, which is the one shown again after the FunctionActivity
        // above it closes.
        if (isResumed() && "Refresh URL".equals(event)) {
            refreshUrl();
        }
    }
}
