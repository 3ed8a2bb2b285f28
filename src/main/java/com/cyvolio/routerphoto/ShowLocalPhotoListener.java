/*
 * Phone-photo menu handler. It closes the popup and refuses with a toast while a request is in
 * flight. When LoginManager reports a mode change, it rebuilds the title buttons and refreshes
 * data. The colors and title text are updated even if nothing changed.
 */
package com.cyvolio.routerphoto;

import android.view.View;

import com.cyvolio.routerphoto.common.LoginManager;

class ShowLocalPhotoListener
    implements android.view.View.OnClickListener
{

    final LocalOrRouterMenu owner;

    ShowLocalPhotoListener(LocalOrRouterMenu owner)
    {
        this.owner = owner;
    }

    public void onClick(View view)
    {
        owner.activity.titleBar.dismissPopup();
        if(owner.activity.requesting)
        {
            ToastUtils.showTimedToast(owner.activity, "\u8BF7\u7A0D\u540E ...", false);
            return;
        }
        if(LoginManager.getInstance().setBrowsingPhone(true))
        {
            owner.activity.titleBar.setButtons(owner.activity.getActionButtons());
            owner.activity.refreshData();
        }
        owner.updateTextColors();
        owner.activity.titleButton.setText(owner.localButton.getText());
    }
}
