package pay.winner.cn.payaslibrary.bean;

/**
 * One row of the pay dialogs: an order row, a card or a coupon (OrderDetailDialog fills it). The
 * setters return this, so a row is built in one chain.
 */
public class PayParams {
    private String appId;
    private String title;
    private int rate;
    private String remark;
    private String body;
    private String subject;
    private String notifyUrl;
    private String mchId;
    private String channel;
    private String payType;
    private double amount;
    private int count;
    private boolean test;
    private boolean debug;

    public String getAppId() {
        return appId;
    }

    public PayParams setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public PayParams setTitle(String title) {
        this.title = title;
        return this;
    }

    public int getRate() {
        return rate;
    }

    public PayParams setRate(int rate) {
        this.rate = rate;
        return this;
    }

    public String getRemark() {
        return remark;
    }

    public PayParams setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public String getBody() {
        return body;
    }

    public PayParams setBody(String body) {
        this.body = body;
        return this;
    }

    public String getSubject() {
        return subject;
    }

    public PayParams setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public PayParams setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
        return this;
    }

    public String getMchId() {
        return mchId;
    }

    public PayParams setMchId(String mchId) {
        this.mchId = mchId;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    public PayParams setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public String getPayType() {
        return payType;
    }

    public PayParams setPayType(String payType) {
        this.payType = payType;
        return this;
    }

    public double getAmount() {
        return amount;
    }

    public PayParams setAmount(double amount) {
        this.amount = amount;
        return this;
    }

    public int getCount() {
        return count;
    }

    public PayParams setCount(int count) {
        this.count = count;
        return this;
    }

    public boolean isTest() {
        return test;
    }

    public PayParams setTest(boolean test) {
        this.test = test;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    public PayParams setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }
}
