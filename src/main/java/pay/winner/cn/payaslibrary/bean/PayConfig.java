/*
 * A mutable holder of dialog settings whose setters store values as given and return this, so a
 * configuration is built in one chain. Fields start at Java defaults except phoneEditable and
 * showCode, which start true. A fresh config thus hides the cancel button and close X, lets the
 * phone be edited, shows the code row, and has null title, texts, hint and phone.
 */
package pay.winner.cn.payaslibrary.bean;

/**
 * Settings of SmsInputDialog: the title, the cancel button (shown, and its text), the close X, the
 * OK text, the phone hint, the pre-filled phone, whether the phone can be edited, and whether the
 * code row is shown and required.
 */
public class PayConfig {
    private String title;
    /**
     * false until set, so the cancel button stays hidden unless a caller turns it on; cancelText
     * alone does not show it.
     */
    private boolean showCancel;
    private String cancelText;
    private boolean showClose;
    private String okText;
    private String phoneHint;
    private String phone;
    private boolean phoneEditable = true;
    /**
     * One flag covers both showing the code row and requiring it; there is no way to show it as
     * optional.
     */
    private boolean showCode = true;

    public String getTitle() {
        return title;
    }

    /**
     * No setter checks its argument, so null and empty strings are stored as given.
     */
    public PayConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public boolean isShowCancel() {
        return showCancel;
    }

    public PayConfig setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
        return this;
    }

    public String getCancelText() {
        return cancelText;
    }

    public PayConfig setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public boolean isShowClose() {
        return showClose;
    }

    public PayConfig setShowClose(boolean showClose) {
        this.showClose = showClose;
        return this;
    }

    public String getOkText() {
        return okText;
    }

    public PayConfig setOkText(String okText) {
        this.okText = okText;
        return this;
    }

    public String getPhoneHint() {
        return phoneHint;
    }

    public PayConfig setPhoneHint(String phoneHint) {
        this.phoneHint = phoneHint;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public PayConfig setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public boolean isPhoneEditable() {
        return phoneEditable;
    }

    public PayConfig setPhoneEditable(boolean phoneEditable) {
        this.phoneEditable = phoneEditable;
        return this;
    }

    public boolean isShowCode() {
        return showCode;
    }

    public PayConfig setShowCode(boolean showCode) {
        this.showCode = showCode;
        return this;
    }
}
