/*
 * One page of the gift card slider. It shows the GiftCard under "giftCard" with its code, balance
 * and transactions list. Outside SingleGiftCardActivity, a tap on the card opens that activity
 * with the same arguments.
 */
package re.touchwa.saporedimare.fragment.sliderfragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.activity.extra.SingleGiftCardActivity;
import re.touchwa.saporedimare.adapter.TransactionsAdapter;
import re.touchwa.saporedimare.common.TWRMainFragment;
import re.touchwa.saporedimare.model.GiftCard;
import re.touchwa.saporedimare.util.Utils;

/**
 * The gift card of the "giftCard" argument; in the list of cards a tap opens it alone.
 */
public class SliderGiftCardFragment extends TWRMainFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_slider_gift_card, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The argument must be present; a null card fails on getCode below.
        GiftCard card = (GiftCard) getArguments().getSerializable("giftCard");
        Utils utils = Utils.getInstance(getActivity());
        View cardView = view.findViewById(R.id.giftCard);
        ((TextView) view.findViewById(R.id.giftCardCode)).setText(card.getCode());
        ((TextView) view.findViewById(R.id.giftCardBalance)).setText(String.format(getString(R.string.GIFT_balance), String.valueOf(card.getBalance())));
        utils.setButtonBackgroundColor(cardView, "button", "buttonText");
        ((ListView) view.findViewById(R.id.transactionsList)).setAdapter(new TransactionsAdapter(getActivity(), card.getTransactions(), utils, utils.getParsedColorByCode("text")));
        // Inside SingleGiftCardActivity the card already stands alone, so no tap handler is set
        // and a tap does nothing.
        if (!(getActivity() instanceof SingleGiftCardActivity)) {
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All arguments are forwarded as extras, so the new activity receives the same
                    // "giftCard" entry.
                    startActivity(new Intent(getActivity(), SingleGiftCardActivity.class).putExtras(getArguments()));
                }
            });
        }
    }
}
