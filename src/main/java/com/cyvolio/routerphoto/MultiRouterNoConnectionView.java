/*
 * Offline view for the multi-router case. It inflates its layout, wires the refresh button to a
 * login retry and the LAN button to a data refresh, and exposes setters for the SSID label and the
 * LAN button area. The wiring crosses the names: buttonRefresh gets MultiRouterBrowseListener and
 * buttonConnectLan gets MultiRouterRefreshListener.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MultiRouterNoConnectionView extends LinearLayout
{

    private Button connectLanButton;
    /**
     * Read by both listeners, which cast it to the browse activity.
     */
    Context context;
    private LinearLayout dividerLayout;
    private Button refreshButton;
    private TextView ssidText;

    public MultiRouterNoConnectionView(Context context)
    {
        super(context);
        this.context = context;
        initView();
    }

    private void initView()
    {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.no_connection_multi_router, this, true);
        refreshButton = (Button)findViewById(R.id.buttonRefresh);
        refreshButton.setOnClickListener(new MultiRouterBrowseListener(this));
        connectLanButton = (Button)findViewById(R.id.buttonConnectLan);
        connectLanButton.setOnClickListener(new MultiRouterRefreshListener(this));
        dividerLayout = (LinearLayout)findViewById(R.id.hDirectionSpliterLayout);
        ssidText = (TextView)findViewById(R.id.textViewSSidName);
    }

    /**
     * The button and its divider are always shown or hidden together.
     */
    public void setBottomVisibility(boolean flag)
    {
        // Hiding uses GONE so the row collapses without leaving a gap.
        if(flag)
        {
            connectLanButton.setVisibility(View.VISIBLE);
            dividerLayout.setVisibility(View.VISIBLE);
            return;
        } else
        {
            connectLanButton.setVisibility(View.GONE);
            dividerLayout.setVisibility(View.GONE);
            return;
        }
    }

    public void setSsid(String s)
    {
        ssidText.setText(s);
    }
}
