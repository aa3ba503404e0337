/*
 * Shows a non-cancellable bottom sheet with the outcome of an order, parsed from the JSON string
 * given to the constructor. onCreate sizes the window, hides the switch-account link and relabels
 * the OK button. showOrderDetail then sets the title from the order status and builds four
 * label/value rows for PayOrderAdapter. Both buttons end in OrderDetailCallback.onConfirm; they
 * differ only in whether dismiss runs first.
 */
package pay.winner.cn.payaslibrary.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pay.winner.cn.payaslibrary.R;
import pay.winner.cn.payaslibrary.adapter.PayOrderAdapter;
import pay.winner.cn.payaslibrary.bean.PayParams;
import pay.winner.cn.payaslibrary.ui.RequestDialog;
import pay.winner.cn.payaslibrary.utils.SignUtils;

public class PayResultDialog extends RequestDialog {

    private List<PayParams> mOrderParams=new ArrayList<>();
    private RecyclerView mPayOrderDetailRV;
    private PayOrderAdapter mPayOrderAdapter;
    private OrderDetailCallback callback;
    private String orderJson;
    private TextView mTitle;
    private Button mOkButton;
    private TextView mSwitchAccount;

    public PayResultDialog(Context context, String orderJson, OrderDetailCallback callback) {
        super(context, R.style.payTranscuteStyle);
        this.callback=callback;
        this.orderJson=orderJson;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_dialog_order_detail_layout);
        WindowManager.LayoutParams lp=getWindow().getAttributes();
        lp.gravity= Gravity.BOTTOM;
        // Integer math applies: a 1280-pixel screen gives 1280/4*3 = 960.
        lp.height=SignUtils.getScreenHeight(getContext())/4*3;
        lp.width=SignUtils.getScreenWidth(getContext());
        getWindow().setAttributes(lp);
        // Together with onKeyDown, this leaves the two buttons as the way to close the sheet.
        setCancelable(false);
        findLoadingViews();
        initViews();
        bindButtons();
        hideExtra();
        showOrderDetail();
    }

    private void initViews() {
        mPayOrderDetailRV = (RecyclerView) findViewById(R.id.payOrderDetailRV);
        mSwitchAccount = (TextView) findViewById(R.id.PayDODSwitchAccount);
        mSwitchAccount.setVisibility(View.GONE);
        mTitle = (TextView) findViewById(R.id.PayDODtitle);
        mOkButton = (Button) findViewById(R.id.payOrderDetailOK);
        mOkButton.setText("\u5b8c\u6210");
    }

    private void bindButtons() {
        findViewById(R.id.payOrderDetailClose).setOnClickListener(clickListener);
        mOkButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.payOrderDetailClose){
                // Close dismisses before calling the callback, while OK calls the callback first
                // and then dismisses.
                dismiss();
                callback.onConfirm();
            }else if(v.getId()==R.id.payOrderDetailOK){
                callback.onConfirm();
                dismiss();
            }
        }
    };

    private void hideExtra(){

    }

    public void showOrderDetail(){
        try {
            findViewById(R.id.pdod_layout).setVisibility(View.VISIBLE);
            // Money and status are read from the nested data object, while orderDesc and mname
            // come from the top level. If data is absent, optJSONObject returns null and the next
            // call throws. The catch then leaves the list without an adapter, even though
            // pdod_layout is already visible.
            JSONObject json=new JSONObject(orderJson);
            mTitle.setText(json.optJSONObject("data").optString("orderStatus"));
            // Clearing first keeps the rows from doubling if showOrderDetail, which is public, is
            // called again.
            mOrderParams.clear();
            // Rows reuse PayParams: the label goes in name and the shown value in value. The
            // first row gets 20 and "#3095fb", the rest 15 and "#333333".
            mOrderParams.add(new PayParams().setName(getContext().getString(R.string.realityMoney)).setValue( "\uffe5 " +json.optJSONObject("data").optString("m")).setTextSize(20).setTextColor("#3095fb").setShowArrow(false));
            mOrderParams.add(new PayParams().setName(getContext().getString(R.string.originalMoney)).setValue( "\uffe5 " +json.optJSONObject("data").optString("om")).setTextSize(15).setTextColor("#333333").setShowArrow(false));
            mOrderParams.add(new PayParams().setName(getContext().getString(R.string.commodityName)).setValue( json.optString("orderDesc")).setTextSize(15).setTextColor("#333333").setShowArrow(false));
            mOrderParams.add(new PayParams().setName(getContext().getString(R.string.merchantName)).setValue( json.optString("mname")).setTextSize(15).setTextColor("#333333").setShowArrow(false));
            mPayOrderAdapter = new PayOrderAdapter(getContext(), mOrderParams);
            mPayOrderDetailRV.setLayoutManager(new LinearLayoutManager(getContext()));
            mPayOrderDetailRV.setAdapter(mPayOrderAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press is consumed and does nothing. Only repeated back events reach the
        // default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    public interface OrderDetailCallback {
        void onConfirm();
        void onCancel();
    }
}
