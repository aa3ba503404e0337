/*
 * Fills one coupon row per PayParams item: money text, intro, name, time and a selection radio
 * image. The selection state comes from the item, so the list must be refreshed after isSelected
 * changes for the image to update.
 */
package pay.winner.cn.payaslibrary.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import pay.winner.cn.payaslibrary.R;
import pay.winner.cn.payaslibrary.bean.PayParams;

public class PayCouponAdapter extends BaseQuickAdapter<PayParams, BaseViewHolder> {
    public PayCouponAdapter(Context context, List<PayParams> data) {
        super(R.layout.pay_dialog_coupon_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PayParams item) {
        helper.setText(R.id.payDCouponMoney, item.getMoneyText());
        helper.setText(R.id.payDCouponSubheading, item.getIntro());
        helper.setText(R.id.payDCouponName, item.getName());
        helper.setText(R.id.payDCouponTime, item.getTime());
        // isSelected picks the yes or no radio image.
        helper.setImageResource(R.id.payDCouponIV, item.isSelected() ? R.mipmap.pay_bg_radio_yes : R.mipmap.pay_bg_radio_no);

        // This view's visibility depends only on whether the row is at layout position 0, so the
        // first row differs from all the others.
        helper.setGone(R.id.pay_coupon_line, helper.getLayoutPosition() == 0);
    }
}
