package pay.winner.cn.payaslibrary.utils;

import java.text.DecimalFormat;

/**
 * Description: 金额格式,两位小数(100 显示为 100.00)
 */
public class MoneyFormat {
    /**
     * Pattern "0.00" keeps a leading zero, so 0.5 shows as 0.50.
     */
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.00");
}
