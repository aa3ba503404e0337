/*
 * A plain row model with fields for every kind of row the pay dialogs show. A given row sets only
 * the fields it uses and the rest keep Java defaults: null strings, 0 size, 0.0 amount and false
 * flags. PayResultDialog, for instance, fills name, value, textSize, textColor and showArrow for
 * its four order rows and leaves the card, phone, id, time, intro, money and selection fields
 * unset.
 */
package pay.winner.cn.payaslibrary.bean;

/**
 * One row of the pay dialogs: an order row, a card or a coupon (OrderDetailDialog fills it). The
 * setters return this, so a row is built in one chain.
 */
public class PayParams {
    private String name;
    private String value;
    /**
     * A plain int with no unit attached; PayResultDialog passes 20 for its first row and 15 for
     * the rest.
     */
    private int textSize;
    /**
     * Kept as color text such as "#333333" and not parsed here, so a bad value is only found by
     * whatever reads it.
     */
    private String textColor;
    private String cardNo;
    private String phone;
    private String id;
    private String time;
    private String intro;
    private String moneyText;
    /**
     * Held as a number apart from moneyText, which is the text form shown to the user.
     */
    private double amount;
    /**
     * preselected is an int while selected is a boolean; they are separate fields and no setter
     * changes one when the other is set.
     */
    private int preselected;
    private boolean selected;
    private boolean showArrow;

    public String getName() {
        return name;
    }

    /**
     * Setters store the value as given with no check, so null and empty are kept.
     */
    public PayParams setName(String name) {
        this.name = name;
        return this;
    }

    public String getValue() {
        return value;
    }

    public PayParams setValue(String value) {
        this.value = value;
        return this;
    }

    public int getTextSize() {
        return textSize;
    }

    public PayParams setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public String getTextColor() {
        return textColor;
    }

    public PayParams setTextColor(String textColor) {
        this.textColor = textColor;
        return this;
    }

    public String getCardNo() {
        return cardNo;
    }

    public PayParams setCardNo(String cardNo) {
        this.cardNo = cardNo;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public PayParams setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public String getId() {
        return id;
    }

    public PayParams setId(String id) {
        this.id = id;
        return this;
    }

    public String getTime() {
        return time;
    }

    public PayParams setTime(String time) {
        this.time = time;
        return this;
    }

    public String getIntro() {
        return intro;
    }

    public PayParams setIntro(String intro) {
        this.intro = intro;
        return this;
    }

    public String getMoneyText() {
        return moneyText;
    }

    public PayParams setMoneyText(String moneyText) {
        this.moneyText = moneyText;
        return this;
    }

    public double getAmount() {
        return amount;
    }

    public PayParams setAmount(double amount) {
        this.amount = amount;
        return this;
    }

    public int getPreselected() {
        return preselected;
    }

    public PayParams setPreselected(int preselected) {
        this.preselected = preselected;
        return this;
    }

    public boolean isSelected() {
        return selected;
    }

    public PayParams setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public boolean isShowArrow() {
        return showArrow;
    }

    public PayParams setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
        return this;
    }
}
