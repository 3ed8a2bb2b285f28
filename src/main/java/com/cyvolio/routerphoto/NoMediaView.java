/*
 * Empty-state view with an SSID label and an upload button. It inflates its layout into itself and
 * wires the button to a listener that either opens the folder picker or refuses in remote mode.
 */
package com.cyvolio.routerphoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NoMediaView extends LinearLayout
{

    /**
     * Used by the upload listener to start the picker, and cast to the browse activity for its
     * toast.
     */
    Context context;
    private TextView ssidText;
    private Button uploadButton;

    public NoMediaView(Context context)
    {
        super(context);
        this.context = context;
        initView();
    }

    private void initView()
    {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.no_media, this, true);
        ssidText = (TextView)findViewById(R.id.textViewSsid);
        uploadButton = (Button)findViewById(R.id.buttonUpload);
        uploadButton.setOnClickListener(new NoMediaUploadListener(this));
    }

    public void setSsidText(String s)
    {
        ssidText.setText(s);
    }
}
