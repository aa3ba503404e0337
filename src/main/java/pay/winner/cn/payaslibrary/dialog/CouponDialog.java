/*
 * Shows a bottom sheet listing coupons and lets the user toggle them against a spending cap, then
 * returns the list through CouponCallback. The constructor keeps the caller's coupon objects and
 * the cap. onCreate sizes the window, wires both buttons and totals the coupons that arrive
 * already selected into useMoney. It then builds the adapter, whose item clicks flip isSelected
 * and adjust useMoney. maxMoney and useMoney are the only state shared between the totalling pass
 * and the click handler, so the totalling must finish before any click is handled.
 */
package pay.winner.cn.payaslibrary.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import pay.winner.cn.payaslibrary.R;
import pay.winner.cn.payaslibrary.adapter.PayCouponAdapter;
import pay.winner.cn.payaslibrary.bean.PayParams;
import pay.winner.cn.payaslibrary.ui.RequestDialog;
import pay.winner.cn.payaslibrary.utils.SignUtils;
import pay.winner.cn.payaslibrary.utils.ToastUtils;

/**
 * Bottom sheet for picking coupons. Both buttons hand the list back through the callback,
 * including any isSelected flags changed here.
 */
public class CouponDialog extends RequestDialog {

    private RecyclerView mPayCouponRV;
    /**
     * Holds the caller's PayParams objects, not copies, so setSelected changes here are also seen
     * through the caller's own list.
     */
    private List<PayParams> coupons=new ArrayList<>();
    private PayCouponAdapter mPayCouponAdapter;
    private CouponCallback callback;
    private double maxMoney = 0; //优惠券可以抵用的最大金额
    private double useMoney = 0; //实际已使用的金额
    /**
     * total becomes the cap maxMoney. Coupons already flagged isSelected are summed into useMoney
     * later, in initData.
     */
    public CouponDialog(Context context, double total, List<PayParams> payParams, CouponCallback callback) {
        super(context, R.style.payTranscuteStyle);
        coupons.addAll(payParams);
        this.callback = callback;
        maxMoney = total;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_dialog_coupon_layout);
        WindowManager.LayoutParams lp=getWindow().getAttributes();
        lp.gravity= Gravity.BOTTOM;
        // Integer division happens first: a 1920-pixel screen gives 1920/4*3 = 1440, and a
        // 1921-pixel screen also gives 1440.
        lp.height=SignUtils.getScreenHeight(getContext())/4*3;
        lp.width=SignUtils.getScreenWidth(getContext());
        getWindow().setAttributes(lp);
        findLoadingViews();
        initViews();
        bindButtons();
        // initData has to follow initViews because it sets the layout manager on mPayCouponRV. It
        // has to precede initPayRV so useMoney already holds the preselected total when clicks
        // start.
        initData();
        initPayRV();

    }

    private void initViews() {
        mPayCouponRV = (RecyclerView) findViewById(R.id.payCouponRV);
    }

    private void bindButtons() {
        findViewById(R.id.payCouponBack).setOnClickListener(confirmListener);
        findViewById(R.id.payCouponOK).setOnClickListener(confirmListener);
    }

    private View.OnClickListener confirmListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The callback receives the same list the adapter shows, with each isSelected flag as
            // last toggled. dismiss runs afterwards, so the sheet is still open while the callback
            // executes.
            callback.onConfirm(coupons);
            dismiss();
        }
    };

    private void initData() {
        mPayCouponRV.setLayoutManager(new LinearLayoutManager(getContext()));
        for(int i = 0; i < coupons.size(); i++){
            if(coupons.get(i).isSelected()){
                // Example: coupons of 3 and 4 arrive selected and one of 5 does not, so useMoney
                // starts at 7.
                useMoney += coupons.get(i).getAmount();
            }
        }
    }

    public void initPayRV() {
        mPayCouponAdapter = new PayCouponAdapter(getContext(), coupons);
        mPayCouponRV.setAdapter(mPayCouponAdapter);
        mPayCouponAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter mAdapter, View view, int position) {
                PayParams data = coupons.get(position);
                if(data.isSelected()){ //之前已选择这张优惠券
                    // Items with getPreselected() == 1 cannot be unflagged; a toast is shown instead.
                    if(data.getPreselected()==1){
                        ToastUtils.showToast(getContext(),getContext().getString(R.string.couHint));
                    }else{
                        coupons.get(position).setSelected(false);
                        // Subtracting the same amount that was added on selection keeps useMoney
                        // equal to the sum of the selected amounts.
                        useMoney -= data.getAmount();
                    }
                }else{ //之前没有选择这张优惠券
                    // The cap is checked before adding, so one coupon can take useMoney past
                    // maxMoney. With a cap of 10, 8 used and a coupon of 5, useMoney becomes 13.
                    // Only later additions are refused.
                    if (useMoney >= maxMoney) {
                        // The alert only informs the user: its button does nothing beyond closing
                        // it, and setCancelable(false) makes that button the way out. The tapped
                        // coupon stays unselected.
                        new AlertDialog.Builder(getContext(),R.style.MyAlertDialogStyle)
                                .setMessage(getContext().getString(R.string.couponBeyond))
                                .setCancelable(false)
                                .setPositiveButton(getContext().getString(R.string.notarize), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                }).create().show();
                    }else{
                        coupons.get(position).setSelected(true);
                        useMoney += data.getAmount();
                    }
                }
                // Redraws every row so the list shows the flag just changed, or left unchanged
                // when the change was refused.
                mPayCouponAdapter.notifyDataSetChanged();
            }
        });
    }


   /**
    * 优惠券确定回调
    * */
    public interface CouponCallback {
        void onConfirm(List<PayParams> mPayParams);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is swallowed; repeated events, with getRepeatCount above 0,
        // fall through to the default handling. A single back press therefore does not close the
        // sheet.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
}
