/*
 * Popup menu for choosing between phone photos and router photos. It inflates two buttons, wires
 * each to its switch listener and highlights the active source. The browsing mode is read from
 * LoginManager on every call, so getCurrentText and updateTextColors reflect the current choice
 * only when called after a switch. The two listeners call updateTextColors themselves after each
 * click.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.cyvolio.routerphoto.common.LoginManager;

public class LocalOrRouterMenu extends RelativeLayout
{

    /**
     * Exposed to the listeners, which use its title bar, request flag, title button and
     * refreshData().
     */
    final BrowseActivityBase activity;
    Button localButton;
    Button routerButton;

    public LocalOrRouterMenu(BrowseActivityBase activity, Context context)
    {
        super(context);
        this.activity = activity;
        initView();
        updateTextColors();
    }

    private void initView()
    {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.popup_localorrouter_menu, this, true);
        localButton = (Button)findViewById(R.id.showLocalPhoto);
        routerButton = (Button)findViewById(R.id.showRouterPhoto);
        localButton.setOnClickListener(new ShowLocalPhotoListener(this));
        routerButton.setOnClickListener(new ShowRouterPhotoListener(this));
    }

    public String getCurrentText()
    {
        String s;
        if(LoginManager.getInstance().getIsBrowsingPhone())
            s = (String)localButton.getText();
        else
            s = (String)routerButton.getText();
        return s;
    }

    public void updateTextColors()
    {
        if(LoginManager.getInstance().getIsBrowsingPhone())
        {
            // The active source gets the focus color and the other button white.
            localButton.setTextColor(getResources().getColor(R.color.menu_text_focus));
            routerButton.setTextColor(getResources().getColor(R.color.white));
            return;
        } else
        {
            localButton.setTextColor(getResources().getColor(R.color.white));
            routerButton.setTextColor(getResources().getColor(R.color.menu_text_focus));
            return;
        }
    }
}
