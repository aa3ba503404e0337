/*
 * Shows a bottom sheet that lists the given cards, with an add-card row as the list footer.
 * Tapping a card row reports it to CardSelectListener, unless that card is already selected.
 * Tapping the footer asks the listener to add a card. A child click inside a row sends a "remove"
 * request for that row's card id and stores the row position in selectedIndex. When request 16
 * comes back with res 1, onResponseParsed picks which card to report and closes the dialog.
 */
package pay.winner.cn.payaslibrary.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pay.winner.cn.payaslibrary.R;
import pay.winner.cn.payaslibrary.adapter.PayCardAdapter;
import pay.winner.cn.payaslibrary.bean.PayParams;
import pay.winner.cn.payaslibrary.net.RequestSender;
import pay.winner.cn.payaslibrary.ui.RequestDialog;
import pay.winner.cn.payaslibrary.utils.SignUtils;

public class CardListDialog extends RequestDialog {

    private RecyclerView recyclerView;
    /**
     * The constructor copies the caller's list into this private list, and the adapter is built on
     * this same list. The list is never changed after a remove, so every index reported to the
     * listener is a position in the original list.
     */
    private List<PayParams> cards = new ArrayList<>();
    private CardSelectListener listener;
    private PayCardAdapter cardAdapter;
    private View addCardView = null;
    /**
     * Holds the row position of the most recent unbind request, not the card shown as selected.
     * onResponseParsed skips that position when it looks for a card to report.
     */
    private int selectedIndex = 0;

    public CardListDialog(Context context, List<PayParams> list, CardSelectListener cardSelectListener) {
        super(context, R.style.payTranscuteStyle);
        this.cards.addAll(list);
        this.listener = cardSelectListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_dialog_card_layout);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        // Integer division runs before the multiply, so the result rounds down to a multiple of
        // three. A 1920 or 1921 pixel screen both give 480 * 3 = 1440.
        params.height = SignUtils.getScreenHeight(getContext()) / 4 * 3;
        params.width = SignUtils.getScreenWidth(getContext());
        getWindow().setAttributes(params);
        findLoadingViews();
        // The order matters: findViews must run before setupAdapter, which needs recyclerView.
        // setupAdapter must run before bindListeners, which uses addCardView and cardAdapter.
        findViews();
        setupAdapter();
        bindListeners();
    }

    private void findViews() {
        this.recyclerView = findViewById(R.id.payCardRV);
    }

    private void bindListeners() {
        findViewById(R.id.payCardBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        addCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddCard();
                dismiss();
            }
        });
        cardAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // The bounds check keeps the list lookup to real card positions. Tapping the card
                // that is already selected sends nothing and only closes the dialog.
                if (i < cards.size() && !cards.get(i).isSelected())
                    listener.onCardSelected(cards.get(i).getName(), i);
                dismiss();
            }
        });
    }

    private void setupAdapter() {
        this.addCardView = LayoutInflater.from(getContext()).inflate(R.layout.pay_dialog_add_card, null);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        cardAdapter = new PayCardAdapter(getContext(), cards);
        cardAdapter.addFooterView(this.addCardView);
        recyclerView.setAdapter(cardAdapter);
        cardAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public boolean onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // Records the row so the remove response can skip it when it looks for another
                // selected card.
                selectedIndex = i;
                unbindCard(cards.get(i).getId());
                return false;
            }
        });
    }

    /**
     * 解绑银行卡
     */
    private void unbindCard(String cardId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cid", cardId);
            RequestSender.sendRequest(16, getContext(), "remove", jsonObject, setOptions(true, true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponseParsed(JSONObject result, String msg, int requestId, int res) {
        super.onResponseParsed(result, msg, requestId, res);
        if (!isShowing()) return;
        if (16 == requestId) {
            if (1 == res) {
                int i;
                // Finds the first selected card other than the removed row. For example, with
                // cards 0 and 1 selected and row 1 removed, the loop stops at 0 and reports card
                // 0's name. If only the removed row was selected, i reaches cards.size() and the
                // fixed text with index 0 is reported instead.
                for (i = 0; i < cards.size(); i++)
                    if (cards.get(i).isSelected() && i != selectedIndex) break;
                if (i == cards.size())
                    listener.onCardSelected("解绑", 0);
                else
                    listener.onCardSelected(cards.get(i).getName(), i);
                dismiss();
            }
        }
    }

    public interface CardSelectListener {
        void onCardSelected(String cardName, int index);

        void onAddCard();
    }
}
