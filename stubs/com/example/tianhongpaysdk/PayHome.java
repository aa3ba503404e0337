// Stand-in for the Tianhong pay plug-in's screen (a billing plug-in that can't be had here). It
// reads the "cardinfo" array (index 4 is the amount) and answers result code 1510 with "result"
// "fail" (unpaid) at once.
package com.example.tianhongpaysdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayHome extends Activity {
    public static final int RESULT_PAY = 1510;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] cardinfo = getIntent().getStringArrayExtra("cardinfo");
        Intent data = new Intent();
        data.putExtra("result", "fail");
        data.putExtra("payType", "card");
        data.putExtra("price", cardinfo != null && cardinfo.length > 4 ? cardinfo[4] : "");
        data.putExtra("logCode", "-1");
        data.putExtra("showMsg", "未支付");
        setResult(RESULT_PAY, data);
        finish();
    }
}
