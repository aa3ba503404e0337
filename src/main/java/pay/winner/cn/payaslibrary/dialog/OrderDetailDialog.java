/*
 * Shows an order's payment sheet from the bottom of the screen. A list request (id 3) fills the
 * cards, the coupons and six display rows, and the user may switch card or coupons. The confirm
 * button then sends an order request (id 4), and its result code leads to a password prompt, a
 * reserved-phone prompt, an SMS code prompt, an HTML page, a token handed to the listener, or a
 * result query (id 12). Every response comes back through onResponseParsed, which branches on the
 * request id and returns early once the dialog is no longer showing. Row positions in displayItems
 * are fixed: 4 is the payment method and 5 is coupons. submitOrder, applyCoupon and the click
 * handler all read those rows by index, so a list response must have been handled before an order
 * is submitted.
 */
package pay.winner.cn.payaslibrary.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pay.winner.cn.payaslibrary.R;
import pay.winner.cn.payaslibrary.adapter.PayOrderAdapter;
import pay.winner.cn.payaslibrary.bean.PayConfig;
import pay.winner.cn.payaslibrary.bean.PayParams;
import pay.winner.cn.payaslibrary.net.RequestSender;
import pay.winner.cn.payaslibrary.ui.RequestDialog;
import pay.winner.cn.payaslibrary.utils.MoneyFormat;
import pay.winner.cn.payaslibrary.utils.SignUtils;

/**
 * Acts as the PasswordDialog callback so that a password set from any of the password prompts
 * comes back through onPasswordResult and resubmits the order.
 */
public class OrderDetailDialog extends RequestDialog implements PasswordDialog.PasswordCallback {
    private RecyclerView recyclerView;
    private LinearLayout detailLayout;
    private PayOrderAdapter adapter;
    private Button confirmButton;
    private String tradeNo;
    /**
     * orderAmount is read from the list response's "om" field, couponTotal is the sum of the
     * selected applicable coupons, and payableAmount is their difference, which can go negative
     * before it is clamped for display.
     */
    private double orderAmount, couponTotal, payableAmount;
    private SmsInputDialog confirmDialog;
    /**
     * Always holds six rows after a list load, in this order: payable amount, original amount,
     * commodity name, merchant name, payment method, coupon; other methods address them by these
     * indices.
     */
    private List<PayParams> displayItems = new ArrayList<>();// 订单详情数据源
    private List<PayParams> coupons = new ArrayList<>();// 优惠券数据源;
    /**
     * Rebuilt by applyCoupon on every list load from coupons, keeping only those whose card list
     * is empty or contains the selected card number, and replaced wholesale by the coupon picker's
     * result.
     */
    private List<PayParams> selectedCoupons = new ArrayList<>();// 当前支付方式适用的优惠券
    private List<PayParams> cards = new ArrayList<>();// 银行卡数据源
    /**
     * Read only after a successful order response, where it chooses which branch handleTokenStatus
     * takes.
     */
    private int tokenStatus = 0;
    /**
     * submitOrder sends "1" as "0" and any other value unchanged; an empty value is reset to "1"
     * on each list load.
     */
    private String payType = "1";
    private OrderDetailListener listener;
    /**
     * hash holds the last password returned by a password prompt, and phone holds a typed reserved
     * phone; each list load resets phone, and clearState resets hash together with the order
     * values.
     */
    private String deviceId = "", hash = "", htmlContent = "", orderId = "", tokenNumber = "", boundPhone = "", phone = "";

    /**
     * Only stores the trade number and listener; nothing is requested until onCreate runs.
     */
    public OrderDetailDialog(Context context, String tradeNo, OrderDetailListener listener) {
        super(context, R.style.payTranscuteStyle);
        this.listener = listener;
        this.tradeNo = tradeNo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_dialog_order_detail_layout);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        // Integer division runs before the multiply, so a screen height of 1922 gives 1922 / 4 =
        // 480 and then 1440, dropping the remainder.
        params.height = SignUtils.getScreenHeight(getContext()) / 4 * 3;
        params.width = SignUtils.getScreenWidth(getContext());
        window.setAttributes(params);
        // The view lookups must run before initListeners, which attaches the click handler to
        // confirmButton, and the first list request is sent last, with no preferred card.
        bindViews();
        findLoadingViews();
        initViews();
        initListeners();
        initRecycler();
        queryCards("");
    }

    private void initViews() {
        recyclerView = findViewById(R.id.payOrderDetailRV);
        detailLayout = findViewById(R.id.pdod_layout);
        confirmButton = findViewById(R.id.payOrderDetailOK);
    }

    private void initListeners() {
        findViewById(R.id.payOrderDetailClose).setOnClickListener(clickListener);
        findViewById(R.id.PayDODSwitchAccount).setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
    }

    private void initRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Resolves the card by matching the payment method row's text against each card name. If the
     * row shows the add-card text, no card matches and an empty card number is sent.
     */
    private void submitOrder() {
        String cardNo = "";// 默认无卡号
        for (int i = 0; i < cards.size(); i++) {
            // Depends on row 4 existing, so it needs a handled list response; the first card whose
            // name matches wins.
            if (displayItems.get(4).getValue().equals(cards.get(i).getName())) {
                cardNo = cards.get(i).getCardNo();// 获取卡号
                // Each list load clears phone, so the selected card's reserved phone is sent unless
                // one was typed into the phone prompt since.
                if (SignUtils.isEmpty(phone)) {
                    phone = cards.get(i).getPhone();
                }
                break;
            }
        }

        // Example: two selected coupons with ids "a" and "b" give "a,b," and then "a,b" once
        // the trailing comma is removed. With none selected the string stays empty.
        String couponIds = "";
        // Only coupons still flagged as selected are joined, so a coupon that applies but was left
        // unselected in the picker is not sent.
        if (selectedCoupons.size() != 0) {// 优惠券编号集合
            for (int i = 0; i < selectedCoupons.size(); i++) {
                if (selectedCoupons.get(i).isSelected()) {
                    couponIds += selectedCoupons.get(i).getId() + ",";
                }
            }
        }
        if (!SignUtils.isEmpty(couponIds)) {// 去掉末尾的逗号
            couponIds = couponIds.substring(0, couponIds.length() - 1);
        }

        try {
            JSONObject params = new JSONObject();
            params.put("tn", tradeNo);
            params.put("card", cardNo);
            params.put("couponId", couponIds);
            // The same mapped value is written into the query string below, so both forms of the
            // request always agree.
            params.put("payType", payType.equals("1") ? "0" : payType);
            params.put("hash", hash);
            params.put("phone", phone);

            // Carries the same six values in the same order as the JSON object and is passed
            // alongside it; the response returns as request id 4.
            String encryptParams = "tn=" + tradeNo + "&card=" + cardNo + "&couponId=" + couponIds + "&payType=" + (payType.equals("1") ? "0" : payType)
                    + "&hash=" + hash + "&phone=" + phone;
            RequestSender.sendPayRequest(4, getContext(), "orderToken", params,
                    encryptParams, setOptions(true, true));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the request id: 3 is the card and coupon list, 4 is the order, 10 is the
     * skip-password call, and 12 is the payment result.
     */
    @Override
    public void onResponseParsed(JSONObject result, String msg, int what, int resCode) {
        super.onResponseParsed(result, msg, what, resCode);
        // A response that arrives after the dialog was dismissed is dropped here, before any view
        // or list is touched.
        if (!isShowing()) {
            return;
        }
        if (3 == what) {
            if (resCode == 1) {// 返回码1时跳转支付页面,否则留在当前页面.
                detailLayout.setVisibility(View.VISIBLE);
                failLoadLayout.setVisibility(View.GONE);
                // Every list load replaces the previous state rather than appending, including a
                // phone typed in earlier, so switching cards never mixes the old card's data in.
                displayItems.clear();
                cards.clear();
                coupons.clear();
                selectedCoupons.clear();
                phone = "";
                // deviceId is kept only to be passed to the listener when the user asks to add a
                // card.
                deviceId = result.optString("did");
                JSONArray cardsArray = result.optJSONArray("cards");
                for (int i = 0; i < cardsArray.length(); i++) {
                    JSONObject cardObj = cardsArray.optJSONObject(i);
                    cards.add(new PayParams()
                            .setName(cardObj.optString("detail"))
                            .setCardNo(cardObj.optString("cnoe"))// 卡号
                            .setPhone(cardObj.optString("phone"))// 手机号
                            .setSelected(cardObj.optBoolean("select", false))// 是否选中
                            .setId(cardObj.optString("cid"))// ID
                    );
                }

                JSONArray items = result.optJSONArray("item");
                // The first element of "item" carries both the order amount and the coupon array
                // read further down.
                JSONObject orderDetail = items.optJSONObject(0);
                orderAmount = orderDetail.optDouble("om");
                // Row 0 gets no value here; applyCoupon fills it with the payable amount once the
                // coupons are known.
                displayItems.add(new PayParams()
                        .setName(getContext().getString(R.string.realityMoney))
                        .setTextSize(20)
                        .setTextColor("#3095fb")
                        .setShowArrow(false)
                );
                displayItems.add(new PayParams()
                        .setName(getContext().getString(R.string.originalMoney))
                        .setValue("￥" + MoneyFormat.DECIMAL_FORMAT.format(orderAmount))
                        .setTextSize(15)
                        .setTextColor("#333333")
                        .setShowArrow(false)
                );
                displayItems.add(new PayParams()
                        .setName(getContext().getString(R.string.commodityName))
                        .setValue(result.optString("orderDesc"))
                        .setTextSize(15)
                        .setTextColor("#333333")
                        .setShowArrow(false)
                );
                displayItems.add(new PayParams()
                        .setName(getContext().getString(R.string.merchantName))
                        .setValue(result.optString("mname"))
                        .setTextSize(15)
                        .setTextColor("#333333")
                        .setShowArrow(false)
                );

                // If no card arrives flagged as selected, the first card is flagged and named in
                // the payment method row, so that one card is always selected.
                String selectedCardNo = "";
                if (cards.size() > 0) {
                    String selectedCardName = "";
                    for (int i = 0; i < cards.size(); i++) {
                        if (cards.get(i).isSelected()) {
                            selectedCardName = cards.get(i).getName();
                            selectedCardNo = cards.get(i).getCardNo();
                            break;
                        }
                    }
                    if (SignUtils.isEmpty(selectedCardName)) {
                        cards.get(0).setSelected(true);
                        selectedCardName = cards.get(0).getName();
                        selectedCardNo = cards.get(0).getCardNo();
                    }
                    // The payment method row and the coupon row are the only rows built with
                    // setShowArrow(true), and they are the rows the click handler acts on.
                    displayItems.add(new PayParams()
                            .setName(getContext().getString(R.string.paymentMethod))
                            .setValue(selectedCardName)
                            .setTextSize(15)
                            .setTextColor("#333333")
                            .setShowArrow(true)
                    );
                } else {
                    displayItems.add(new PayParams()
                            .setName(getContext().getString(R.string.paymentMethod))
                            .setValue(getContext().getString(R.string.addCard))
                            .setTextSize(15)
                            .setTextColor("#333333")
                            .setShowArrow(true)
                    );
                }

                // Coupons are built after rows 0 to 4 and before row 5, but applyCoupon only runs
                // once row 5 exists.
                JSONArray couponArr = orderDetail.optJSONArray("coupon");
                for (int i = 0; i < couponArr.length(); i++) {
                    JSONObject couponObj = couponArr.optJSONObject(i);
                    coupons.add(new PayParams()
                            .setName(couponObj.optString("name"))
                            .setMoneyText(MoneyFormat.DECIMAL_FORMAT.format(couponObj.optDouble("money")))
                            .setAmount(couponObj.optDouble("money"))
                            .setTime(couponObj.optString("time"))
                            .setIntro(couponObj.optString("intro"))// 优惠券简介
                            .setId(couponObj.optString("couponId"))// 优惠券ID
                            .setCardNo(couponObj.optString("cnoe"))// 适用的卡号,逗号分隔,空为全部适用
                            .setPreselected(couponObj.optInt("selected"))// 是否选中 0 未选中 1选中
                            .setSelected(couponObj.optInt("selected") == 1)
                    );
                }
                displayItems.add(new PayParams()
                        .setName(getContext().getString(R.string.couponMoney))
                        .setTextSize(15)
                        .setTextColor("#333333")
                        .setShowArrow(true)
                );

                if (SignUtils.isEmpty(payType)) {
                    payType = "1";
                }
                // This must run after the coupon row at index 5 has been added, because
                // applyCoupon writes the titles of rows 0 and 5. It passes the selected card's
                // number, and each coupon is matched on the comma-separated card numbers it
                // applies to.
                applyCoupon(selectedCardNo);

                // The adapter is created on the first successful load only; later loads refill
                // displayItems and notify the existing adapter.
                if (adapter == null) {
                    adapter = new PayOrderAdapter(getContext(), displayItems);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                // The click listener is set again on every load, and each new one replaces the
                // previous listener.
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                        switch (position) {
                            case 4://卡名和卡号
                                // The picker receives the live cards list. Choosing a card sends a
                                // fresh list request for that card number, so the rows and the
                                // applicable coupons are rebuilt from the server's reply rather
                                // than changed locally.
                                new CardListDialog(getContext(), cards, new CardListDialog.CardSelectListener() {
                                    @Override
                                    public void onCardSelected(String cardName, int position) {
                                        // For the literal name compared here, the list is reloaded
                                        // with no card; for any other name, it is reloaded with
                                        // the number of the card at the returned position.
                                        if ("解绑".equals(cardName)) {
                                            queryCards("");
                                        } else {
                                            queryCards(cards.get(position).getCardNo());
                                        }
                                    }

                                    @Override
                                    public void onAddCard() {
                                        // The HTML argument is always empty from this path; the
                                        // device id comes from the last list response.
                                        listener.onAddCard(deviceId, "");
                                    }
                                }).show();

                                break;
                            case 5:
                                // The coupon picker opens only when at least one coupon applies to
                                // the selected card.
                                if (selectedCoupons.size() > 0) {
                                    new CouponDialog(getContext(), orderAmount, selectedCoupons,
                                            new CouponDialog.CouponCallback() {
                                                @Override
                                                public void onConfirm(List<PayParams> list) {
                                                    // Example: orderAmount 100 with coupons of 30 and 20
                                                    // selected gives couponTotal 50 and payableAmount
                                                    // 50, so row 0 shows the formatted 50 and row 5
                                                    // shows minus the formatted 50.
                                                    selectedCoupons.clear();
                                                    selectedCoupons.addAll(list);

                                                    couponTotal = 0;
                                                    for (int i = 0; i < selectedCoupons.size(); i++) {
                                                        if (selectedCoupons.get(i).isSelected()) {
                                                            couponTotal += selectedCoupons.get(i).getAmount();
                                                        }
                                                    }
                                                    payableAmount = orderAmount - couponTotal;

                                                    if (couponTotal > 0) {
                                                        // Unlike applyCoupon, a payable amount of exactly 0
                                                        // falls to the else branch here; it still shows "￥
                                                        // 0.00" and the full order amount as the discount.
                                                        if (payableAmount > 0) {
                                                            displayItems.get(0).setValue("￥ " + MoneyFormat.DECIMAL_FORMAT.format(payableAmount));
                                                            displayItems.get(5).setValue("-￥ " + MoneyFormat.DECIMAL_FORMAT.format(couponTotal));
                                                        } else {
                                                            displayItems.get(0).setValue("￥ 0.00");
                                                            displayItems.get(5).setValue("-￥ " + MoneyFormat.DECIMAL_FORMAT.format(orderAmount));
                                                            // The warning appears only when the coupons exceed
                                                            // the order, for example 80 plus 30 against 100,
                                                            // which gives -10; an exact match gives 0 and no
                                                            // warning.
                                                            if (isShowing()&&payableAmount<0&&getContext()!=null) {
                                                                new AlertDialog.Builder(getContext(), R.style.MyAlertDialogStyle)
                                                                        .setMessage(getContext().getString(R.string.couponBeyond))
                                                                        .setCancelable(false)
                                                                        .setPositiveButton(getContext().getString(R.string.notarize), new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                            }
                                                                        }).create().show();
                                                            }
                                                        }
                                                    } else {
                                                        // When nothing is selected, row 5 shows the count of
                                                        // applicable coupons followed by the unit string,
                                                        // and row 0 returns to the full order amount.
                                                        displayItems.get(5).setValue(selectedCoupons.size() + getContext().getString(R.string.zhang));
                                                        displayItems.get(0).setValue("￥ " + MoneyFormat.DECIMAL_FORMAT.format(orderAmount));

                                                    }
                                                    adapter.notifyDataSetChanged();

                                                }
                                            })
                                            .show();
                                }

                                break;
                        }
                    }
                });

            } else if (resCode == 0 && detailLayout != null && failLoadLayout != null) {
                detailLayout.setVisibility(View.GONE);
                failLoadLayout.setVisibility(View.VISIBLE);
            }

        } else if (4 == what) {
            if (resCode == 0) {// 下单操作失败
                // A failed order drops the password hash and every value from the previous order
                // attempt, so the next submit starts without them.
                clearState();
            } else {
                // Every non-zero order result re-enables the button, because each branch below
                // either returns or may lead to a resubmit.
                confirmButton.setClickable(true);// 下单返回后可再提交
                if (resCode == 4 && isShowing()) {// 设置新支付密码
                    // Code 4 opens the password prompt in mode 1, and its result returns through
                    // onPasswordResult, which clears state and resubmits with the new hash.
                    new PasswordDialog(getContext(), 1, "", tradeNo, true, this)
                            .show();
                    return;
                }

                // Code 5 asks whether to set a password. Setting one resubmits through
                // onPasswordResult, while declining sends the skip-password request (id 10), whose
                // success resubmits the order.
                if (resCode == 5 && isShowing()) {

                    new AlertDialog.Builder(getContext(), R.style.MyAlertDialogStyle)
                            .setMessage("您正在使用优惠券进行支付\n是否设置支付密码")
                            .setCancelable(false)
                            .setPositiveButton("立即设置",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            if (isShowing()) {
                                                new PasswordDialog(getContext(), 5, "", tradeNo, true, OrderDetailDialog.this)
                                                        .show();
                                            }
                                        }
                                    })
                            .setNegativeButton("暂不设置",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            RequestSender.sendRequest(10, getContext(),
                                                    "ignoreHash", new JSONObject(),
                                                    setOptions(true, true));
                                        }
                                    }
                            ).create().show();
                    return;
                }
                // Code 6 asks for the card's reserved phone and resubmits with it; code 7 requires
                // a password to be set before continuing.
                if (resCode == 6 && isShowing()) {
                    showPhoneInputDialog();
                    return;
                }
                if (resCode == 7 && isShowing()) {
                    showSetPasswordDialog();
                    return;
                }

                // Stored before the code-specific handling below, because the result query, the
                // SMS prompt and queryOrderResult all send this order id.
                orderId = result.optString("orderId");// 下单成功的返回结果

                JSONObject data = result.optJSONObject("data");
                if (data != null) {
                    tokenStatus = data.optInt("tokenStatus");// 0跳转H5，1短信，2静默
                    // The token number is read only for the silent status; the other statuses read
                    // their own fields further down.
                    if (tokenStatus == 2) {
                        tokenNumber = data.optString("tn");
                    }
                }

                // Code 3 skips token handling and asks straight away for the payment result, which
                // arrives as request id 12.
                if (resCode == 3) {
                    try {
                        JSONObject params = new JSONObject();
                        params.put("orderId", orderId);
                        RequestSender.sendRequest(12,
                                OrderDetailDialog.this.getContext(),
                                "getRet", params, setOptions(true, true)
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return;
                }

                // For code 1, the HTML or bound phone is captured first, because handleTokenStatus
                // and showVerifyCodeDialog read those fields.
                if (resCode == 1) {
                    if (tokenStatus == 0 && isShowing()) {
                        htmlContent = data.optString("html");
                    } else if (tokenStatus == 1 && isShowing()) {
                        boundPhone = data.optString("phone");
                    }
                    handleTokenStatus();
                }
            }
        } else if (10 == what && isShowing()) {
            // The skip-password call only resubmits when it succeeds and carries a result object;
            // otherwise the order stays unsent.
            if (resCode == 1 && result != null) {
                submitOrder();
            }
        } else if (12 == what && isShowing()) {
            // Only a successful result query reports to the listener, passing on the response
            // message.
            if (resCode == 1) {
                listener.onPaySuccess(msg);
            }
        }
    }

    /**
     * For each status, it checks the value that the next step needs: the HTML for 0, the order id
     * for 1 and the token number for 2. When that value is empty, it submits the order again
     * instead of proceeding. Any other status does nothing.
     */
    private void handleTokenStatus() {
        if (tokenStatus == 0 && isShowing()) {
            if (SignUtils.isEmpty(htmlContent)) {
                submitOrder();
            } else {
                listener.onOpenUrl(htmlContent);
            }
        } else if (tokenStatus == 1 && isShowing()) {
            if (SignUtils.isEmpty(orderId)) {
                submitOrder();
            } else {
                showVerifyCodeDialog();
            }
        } else if (tokenStatus == 2 && isShowing()) {
            if (SignUtils.isEmpty(tokenNumber)) {
                submitOrder();
            } else {
                listener.onTokenReady(tokenNumber);
            }
        }
    }

    @Override
    public void onFailed(int what, Response response) {
        super.onFailed(what, response);

        // Only a failed list request switches to the failure layout; failures of the other
        // requests leave the screen unchanged.
        if (isShowing() && 3 == what) {
            detailLayout.setVisibility(View.GONE);
            failLoadLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFinish(int what) {
        super.onFinish(what);
        // Runs after every request, so the confirm button disabled on submit or on card binding is
        // re-enabled however the request ends.
        if (isShowing() && confirmButton != null) {
            confirmButton.setClickable(true);// 遮挡层提示完毕后可再次操作
        }
    }

    @Override
    public void onRetryClick(View view) {
        super.onRetryClick(view);
        // 加载失败后点击重试
        hideLoading();

        String cardNo = "";// 默认无卡号
        boolean isCard = false;

        // Keeps the current card across a retry when rows exist and row 4 names a known card;
        // before the first load, or when row 4 shows the add-card text, it falls back to an empty
        // card number.
        if (displayItems != null && displayItems.size() > 4 && cards != null) {
            for (int i = 0; i < cards.size(); i++) {
                if (displayItems.get(4).getValue().equals(cards.get(i).getName())) {
                    cardNo = cards.get(i).getCardNo();// 获取卡号
                    isCard = true;
                    break;
                }
            }
        }

        if (isCard) {
            queryCards(cardNo);
        } else {
            queryCards("");
        }

    }

    /**
     * An empty card number leaves the default choice to the response handling, which takes the
     * first card flagged as selected or otherwise the first card.
     */
    private void queryCards(String cardNo) {
        try {
            JSONObject params = new JSONObject();
            params.put("tn", tradeNo);
            params.put("card", cardNo);
            RequestSender.sendRequest(3, getContext(), "list", params, setOptions(true, true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPhoneInputDialog() {
        // The prompt is titled with the selected card's name and asks for a phone only, with no
        // code field and no cancel button.
        confirmDialog = new SmsInputDialog(getContext(), new PayConfig()
                .setTitle(displayItems.get(4).getValue()).setShowCancel(false).setCancelText(getContext().getString(R.string.cancel))
                .setShowClose(true).setOkText(getContext().getString(R.string.notarize))
                .setPhoneHint(getContext().getString(R.string.pleaseInput) + getContext().getString(R.string.reserved) + getContext().getString(R.string.phoneNum))
                .setShowCode(false),
                new SmsInputDialog.InputCallback() {
                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onCancel() {
                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                        }

                    }

                    @Override
                    public void onConfirm(String phone, String code) {
                        // Setting the field before submitOrder means the typed phone is sent in
                        // place of the card's stored phone, because submitOrder only fills phone
                        // while it is empty.
                        OrderDetailDialog.this.phone = phone;
                        submitOrder();
                        confirmDialog.dismiss();
                    }

                    @Override
                    public void onSendCode(String phone) {

                    }
                });
        confirmDialog.show();
    }

    /**
     * Cannot be cancelled and offers only the set-password button, so this order cannot continue
     * without a password; the result returns through onPasswordResult.
     */
    private void showSetPasswordDialog() {
        new AlertDialog.Builder(getContext(), R.style.MyAlertDialogStyle)
                .setMessage("为了保证您的账户安全\n请设置支付密码")
                .setCancelable(false)
                .setPositiveButton("立即设置",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (isShowing()) {
                                    new PasswordDialog(getContext(), 5, "", tradeNo, true, OrderDetailDialog.this)
                                            .show();
                                }
                            }
                        }
                ).create().show();
    }

    // 获取最新的优惠券
    private void applyCoupon(String cardNo) {

        // Example: a coupon limited to "111,222" is kept for card "222" and dropped for card
        // "333"; a coupon with no card list is always kept. A number repeated in a coupon's list
        // adds that coupon once per match.
        selectedCoupons.clear();// 优惠券集合清空
        for (int i = 0; i < coupons.size(); i++) {
            PayParams param = coupons.get(i);
            String str = param.getCardNo();
            if (SignUtils.isEmpty(str)) {// 空全部适用
                selectedCoupons.add(param);
            } else {
                String[] arr = str.split(",");
                for (int j = 0; j < arr.length; j++) {
                    if (cardNo.equals(arr[j])) {// 筛选当前卡适用的优惠券
                        selectedCoupons.add(param);
                    }
                }
            }
        }

        couponTotal = 0.0;// 适用优惠券总额
        payableAmount = 0.0;// 应付总额

        if (selectedCoupons.size() != 0) {
            for (int i = 0; i < selectedCoupons.size(); i++) {
                // Clears any selection left over from an earlier pass, for example the default
                // first coupon chosen for a previous card, unless the server preselected the
                // coupon.
                if (selectedCoupons.get(i).getPreselected() != 1) {
                    selectedCoupons.get(i).setSelected(false);
                }
                if (selectedCoupons.get(i).isSelected()) {
                    couponTotal += selectedCoupons.get(i).getAmount();
                }
            }
            // Example: applicable coupons of 10 and 5, neither preselected, sum to 0, so the first
            // is selected and the total becomes 10. Against an order of 8 the payable amount is
            // -2, so row 0 shows "￥ 0.00", row 5 shows minus the formatted 8, and the warning is
            // shown while the dialog is visible.
            if (couponTotal <= 0) {// 全部优惠券没选时，默认第一张优惠卷
                selectedCoupons.get(0).setSelected(true);
                couponTotal = selectedCoupons.get(0).getAmount();
            }
            payableAmount = orderAmount - couponTotal;
            if (payableAmount >= 0) {
                displayItems.get(0).setValue("￥ " + MoneyFormat.DECIMAL_FORMAT.format(payableAmount));
                displayItems.get(5).setValue("-￥ " + MoneyFormat.DECIMAL_FORMAT.format(couponTotal));
            } else {
                displayItems.get(0).setValue("￥ 0.00");
                displayItems.get(5).setValue("-￥ " + MoneyFormat.DECIMAL_FORMAT.format(orderAmount));
                if (isShowing()&&getContext()!=null) {
                    new AlertDialog.Builder(getContext(), R.style.MyAlertDialogStyle)
                            .setMessage(getContext().getString(R.string.couponBeyond))
                            .setCancelable(false)
                            .setPositiveButton(getContext().getString(R.string.notarize), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            }).create().show();
                }
            }

        } else {
            // With no applicable coupon, the payable amount equals the order amount, and
            // couponTotal keeps the 0 set above.
            payableAmount = orderAmount;
            displayItems.get(0).setValue("￥ " + MoneyFormat.DECIMAL_FORMAT.format(orderAmount));
            displayItems.get(5).setValue(getContext().getString(R.string.no_coupon));

        }

    }

    /**
     * Used for the SMS status after an order. Its requests pass options from the prompt's own
     * setOptions, so their responses are not handled by this dialog's onResponseParsed.
     */
    public void showVerifyCodeDialog() {
        confirmDialog = new SmsInputDialog(getContext(), new PayConfig()
                .setTitle(getContext().getString(R.string.pleaseInput)
                        + getContext().getString(R.string.verificationCode)).setShowCancel(true).setCancelText(getContext().getString(R.string.cancel))
                .setShowClose(true).setOkText(getContext().getString(R.string.notarize))
                .setPhone(boundPhone),
                new SmsInputDialog.InputCallback() {

                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onSuccess() {
                        // Reports completion by querying the payment result as request id 12, the
                        // same path that ends in onPaySuccess.
                        try {
                            JSONObject params = new JSONObject();
                            params.put("orderId", orderId);
                            RequestSender.sendRequest(12,
                                    getContext(), "getRet",
                                    params, setOptions(true, true)
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                        }
                    }

                    @Override
                    public void onConfirm(String phone, String code) {
                        try {
                            JSONObject params = new JSONObject();
                            // The phone is sent unencrypted here, while the send-code request
                            // below encrypts it with SignUtils.encryptAes.
                            params.put("phone", phone);
                            params.put("code", code);
                            params.put("orderId", orderId);// 下单时获取的值
                            RequestSender.sendRequest(11, getContext(), "tokenConsume",
                                    params, confirmDialog.setOptions(true, true));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSendCode(String phone) {
                        try {
                            JSONObject params = new JSONObject();
                            params.put("phone", SignUtils.encryptAes(phone));
                            params.put("orderId", orderId);// 下单时获取的
                            RequestSender.sendRequest(2, getContext(), "getSMSCode", params, confirmDialog.setOptions(true, true)
                            );
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        confirmDialog.show();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Switching account dismisses the sheet and sends the local broadcast, without calling
            // the listener.
            if (id == R.id.PayDODSwitchAccount) {//切换账号
                dismiss();
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("BASEACTIONEXIT"));
            } else if (id == R.id.payOrderDetailClose) {//关闭
                dismiss();
                listener.onClose();
            } else if (id == R.id.payOrderDetailOK) {
                // The button stays disabled until a request finishes or an order response arrives,
                // both of which re-enable it.
                confirmButton.setClickable(false);// 禁止快速重复点击
                submitOrder();// 即时下单
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the first back press of a key-down sequence, so Back never dismisses the sheet;
        // only repeated key events reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * 以下内容是对外开放API
     */

    public void queryOrderResult(int resCode, boolean showLoading, boolean showTip) {
        try {
            JSONObject params = new JSONObject();
            params.put("orderId", orderId);
            if (resCode != 0) {
                params.put("resCode", resCode);
            }
            RequestSender.sendRequest(12, getContext(), "getRet", params, setOptions(showLoading, showTip));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Reloads the list for the newly bound card and blocks the confirm button until that request
     * finishes.
     */
    public void onCardBound(String cardNo) {
        // 重新刷新卡片数据
        queryCards(cardNo);
        confirmButton.setClickable(false);
    }

    @Override
    public void onPasswordResult(String password) {
        // State is cleared before the new hash is stored, so an empty password, such as a
        // cancelled prompt, leaves no hash and submits nothing.
        clearState();
        if (!SignUtils.isEmpty(password)) {
            hash = password;
            submitOrder();
        }
    }

    /**
     * Leaves phone, payType, tokenStatus and the loaded lists untouched; only the values tied to
     * one order attempt are reset.
     */
    public void clearState() {
        htmlContent = "";
        orderId = "";
        tokenNumber = "";
        hash = "";// 支付密码

    }

    /**
     * @describe 根据外层页面回调
     */
    public interface OrderDetailListener {// 订单详情页回调
        /**
         * Called only from the close button, after the sheet has been dismissed.
         */
        void onClose();
        /**
         * Receives the token number from an order response with the silent status.
         */
        void onTokenReady(String token);
        /**
         * Receives the device id from the last list response and an empty second argument.
         */
        void onAddCard(String deviceId, String htmlData);
        /**
         * Receives the value of the order response's "html" field, not a link built by this class.
         */
        void onOpenUrl(String url);
        /**
         * Receives the message from a successful result query.
         */
        void onPaySuccess(String resMsg);

    }

}
