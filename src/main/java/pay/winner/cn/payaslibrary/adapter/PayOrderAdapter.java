package pay.winner.cn.payaslibrary.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import pay.winner.cn.payaslibrary.R;
import pay.winner.cn.payaslibrary.bean.PayParams;

public class PayOrderAdapter extends BaseQuickAdapter<PayParams, BaseViewHolder> {
    public PayOrderAdapter(Context context, List<PayParams> data) {
        super(R.layout.pay_dialog_order_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PayParams item) {
        helper.setText(R.id.payDOItemName, item.getName());

        // payDOItemContent must be a TextView in pay_dialog_order_item, or this throws
        // ClassCastException.
        TextView textView = helper.getView(R.id.payDOItemContent);
        textView.setText(item.getValue());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTextSize());
        // getTextColor must be a colour string Color.parseColor accepts, such as "#333333". Otherwise
        // it throws IllegalArgumentException.
        textView.setTextColor(Color.parseColor(item.getTextColor()));

        helper.setGone(R.id.payDOItemIV, item.isShowArrow());
    }
}
