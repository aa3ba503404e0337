package pay.winner.cn.payaslibrary.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import pay.winner.cn.payaslibrary.R;
import pay.winner.cn.payaslibrary.bean.PayParams;

public class PayCardAdapter extends BaseQuickAdapter<PayParams, BaseViewHolder> {
    public PayCardAdapter(Context context, List<PayParams> data) {
        super(R.layout.pay_dialog_add_card, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PayParams item) {
        helper.setText(R.id.payDCardName, item.getName());
        helper.setTextColor(R.id.payDCardName, mContext.getResources().getColor(R.color.pay_color_333333));

        // isSelected picks the yes or no circle image.
        helper.setImageResource(R.id.payDCardIVOne, item.isSelected() ? R.mipmap.pay_dialog_circle_yes : R.mipmap.pay_dialog_circle_no);
        helper.setGone(R.id.payDCardIVOne, true);
        helper.setGone(R.id.payDCardIV, false);

        // The flag is true only when the card name does not contain "支付". getName() must not return
        // null here.
        helper.setGone(R.id.payDCardUnbind, !item.getName().contains("支付"));
        helper.addOnClickListener(R.id.payDCardUnbind);
    }
}
