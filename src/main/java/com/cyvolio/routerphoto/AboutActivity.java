/*
 * Shows the installed version name under a title bar and wires a button to
 * AboutCheckUpdateListener. showUpdateDialog, downloadUpdate and installApk are not called inside
 * this class. showUpdateDialog needs updateInfo set first. downloadUpdate hands a visible progress
 * dialog to FileSaveThread, and installApk opens a file with the system viewer. compareVersions
 * orders two version strings token by token.
 */
package com.cyvolio.routerphoto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.TextView;

import com.cyvolio.routerphoto.common.DialogBuilder;
import com.cyvolio.routerphoto.common.TitleBar;

import java.io.File;

public class AboutActivity extends Activity {

    private final int idleState = 0;
    private final int checkingState = 1;
    private final int downloadingState = 2;
    private final int doneState = 3;

    String versionName;
    ItemInfo updateInfo;
    private TextView versionText;
    Button aboutButton;
    
	@SuppressLint("HandlerLeak")
	Handler handler = new UpdateHandler(this);	

    /**
     * Splits both strings on runs of non-alphanumeric characters and compares the tokens in order;
     * null sorts before any string. Tokens that parse as int compare by number. Other tokens count
     * as Integer.MAX_VALUE and then fall back to string order. So "1.2" vs "1.10" gives 2 - 10 =
     * -8, and "1.2" vs "1.beta" is negative.
     */
    final int compareVersions(String versionA, String versionB) {
        if (versionA == null && versionB == null)
            return 0;
        if (versionA == null)
            return -1;
        if (versionB == null)
            return +1;
        String[] tokensA = versionA.split("[^a-zA-Z0-9]+");
        String[] tokensB = versionB.split("[^a-zA-Z0-9]+");
        // Runs one step past the shorter array so the length checks decide once all shared tokens
        // match: "1.2" vs "1.2.1" reaches i = 2 and returns -1.
        for (int i = 0, e = Math.min(tokensA.length, tokensB.length); i <= e; i++) {
            if (i == tokensA.length)
                return i == tokensB.length ? 0 : -1;
            if (i == tokensB.length)
                return +1;
            int intA = Integer.MAX_VALUE, intB = Integer.MAX_VALUE;
            try {
                intA = Integer.parseInt(tokensA[i]);
            } catch (Exception exception) {
            }
            try {
                intB = Integer.parseInt(tokensB[i]);
            } catch (Exception exception) {
            }
            // Tokens carry no sign, so both values lie in 0..MAX_VALUE and this subtraction cannot
            // overflow.
            if (intA != intB)
                return intA - intB;
            // Reached when both tokens parsed to the same number or both failed; string order then
            // separates cases like "01" and "1".
            int comparison = tokensA[i].compareTo(tokensB[i]);
            if (comparison != 0)
                return comparison;
        }
        return 0;
    }

    private String getVersionName() throws PackageManager.NameNotFoundException {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        return packInfo.versionName;
    }

    protected void showUpdateDialog() {
        DialogBuilder builder = new DialogBuilder(this);
        // updateInfo must be assigned before this call, or this line throws NullPointerException.
        builder.setMessage(this.updateInfo.getPath());
        builder.setPositiveButton("更新", new AboutDismissListener(this));
        builder.setNegativeButton("取消", new DismissClickListener(this));
        builder.setIconResource(R.drawable.icon_prompt);
        builder.createDialog().show();
    }
    
    protected void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }
    
    protected void downloadUpdate() {
		    ProgressDialog pd; 
		    pd = new ProgressDialog(this); 
		    pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		    pd.setMessage("正在下载更新"); 
		    // The dialog is shown before FileSaveThread starts, and the thread receives this same
		    // dialog.
		    pd.show();
		    FileSaveThread mFileSaveThread =  new FileSaveThread(this,pd);
			mFileSaveThread.start();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		// If the package lookup fails, versionName stays null and the label reads "Vnull".
		try {
			versionName = getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		TitleBar titleBar = new TitleBar(this, R.layout.bar_no_background_about,
				"关于", true, null, null, null, null);
		titleBar.showOnDecorView();
		
		versionText = (TextView) findViewById(R.id.appVersion_txt);
		versionText.setText("V" + versionName);

		 this.aboutButton = (Button)findViewById(R.id.txt_about_btn);
		 this.aboutButton.setOnClickListener(new AboutCheckUpdateListener(this));

	}

	@Override
    public void onPause() {
        super.onPause();
        com.umeng.a.f.a(this);
    }
    
	@Override
	public void onResume() {
		super.onResume();
		com.umeng.a.f.b(this);
	}
	

}
