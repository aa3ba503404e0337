package pay.winner.cn.payaslibrary.bean;

/**
 * Settings of SmsInputDialog: title (returnUrl), cancel button shown (verified) and its text (token),
 * close X shown (agreed), OK text (bankName), phone hint (phone), pre-filled phone (cardNo), phone
 * editable (cancelable) and the code row shown and required (showLoading).
 */
public class PayConfig {
    private String returnUrl;
    private boolean verified;
    private String token;
    private boolean agreed;
    private String bankName;
    private String phone;
    private String cardNo;
    private boolean cancelable = true;
    private boolean showLoading = true;

    public String getReturnUrl() {
        return returnUrl;
    }

    public PayConfig setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
        return this;
    }

    public boolean isVerified() {
        return verified;
    }

    public PayConfig setVerified(boolean verified) {
        this.verified = verified;
        return this;
    }

    public String getToken() {
        return token;
    }

    public PayConfig setToken(String token) {
        this.token = token;
        return this;
    }

    public boolean isAgreed() {
        return agreed;
    }

    public PayConfig setAgreed(boolean agreed) {
        this.agreed = agreed;
        return this;
    }

    public String getBankName() {
        return bankName;
    }

    public PayConfig setBankName(String bankName) {
        this.bankName = bankName;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public PayConfig setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public String getCardNo() {
        return cardNo;
    }

    public PayConfig setCardNo(String cardNo) {
        this.cardNo = cardNo;
        return this;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public PayConfig setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public PayConfig setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }
}
