/*
 * Builds a full-width bar in the colorNetworkBar colour. It holds one centred white line of the
 * network_unavailable text and is laid out entirely in code, with no layout file.
 */
package one.widebox.umbus.components;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import one.widebox.umbus.R;

/**
 * The bar that says the network is unavailable.
 */
public class NetworkStatusLayout extends LinearLayout {

    public NetworkStatusLayout(Context context) {
        super(context);
        setBackgroundColor(context.getResources().getColor(R.color.colorNetworkBar));
        TextView textView = new TextView(context);
        textView.setText(R.string.network_unavailable);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        // 16 is in pixels rather than dp, so the bar's height changes with screen density.
        textView.setPadding(0, 16, 0, 16);
        // MATCH_PARENT width with CENTER gravity centres the text across the whole bar.
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
