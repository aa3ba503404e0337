package pay.winner.cn.payaslibrary.utils;

import android.content.Context;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.net.URLDecoder;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Description: 加密、签名与校验工具
 */
public class SignUtils {
    /** Key shared with the card gateway for the AES fields of a request (AES/ECB/PKCS5Padding). */
    public static final String AES_KEY = "payaslibrary.key";

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** AES with the gateway's key, as Base64 text. */
    public static String encryptAes(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes("UTF-8"), "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lower-case hex MD5 of the text, the signature of a request. */
    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /** URL-decodes UTF-8 text; text that is no valid encoding comes back as it was. */
    public static String urlDecode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * Checks a typed card number (spaces allowed) and encrypts its digits; an invalid number is
     * shown to the user and gives "".
     */
    public static String encryptCardNumber(Context context, String cardNumber) {
        String digits = cardNumber.replace(" ", "");
        if (!digits.matches("\\d{12,19}")) {
            ToastUtils.showToast(context, "银行卡号格式不正确");
            return "";
        }
        return encryptAes(digits);
    }

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    /** A 6-digit PIN that is not one digit repeated nor a run up or down (123456, 654321). */
    public static boolean isStrongPin(String pin) {
        boolean same = true, up = true, down = true;
        for (int i = 1; i < pin.length(); i++) {
            int step = pin.charAt(i) - pin.charAt(i - 1);
            same &= step == 0;
            up &= step == 1;
            down &= step == -1;
        }
        return pin.matches("\\d{6}") && !same && !up && !down;
    }
}
