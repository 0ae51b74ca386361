/*
 * Hosts two tabs, each running a separate list activity, and adds an options menu whose items
 * either share a store link for this app through a system chooser or open the privacy page in a
 * viewer; any other item goes to the default handling.
 */
package com.velvenia.tabletennis.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import com.velvenia.tabletennis.R;

public class ChartTabActivity extends TabActivity {


    /**
     * Store page prefix; the package name is appended to it to form the shared address.
     */
    public static final String MARKET_HTTP = "https://play.google.com/store/apps/details?id=";
    public static final String PRIVACY_POLICY_HTTP = "https://privacy.example/policy";

    /**
     * Tab tags that identify each tab inside the TabHost; the visible indicator text is set
     * separately in onCreate.
     */
    static final String TAB_KOREA = "KOREA";
    static final String TAB_ENGLISH = "ENGLISH";

    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec(TAB_KOREA).setIndicator("동영상 강좌")
				.setContent(new Intent(this, Chart100Activity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_ENGLISH).setIndicator("경기 동영상")
                .setContent(new Intent(this, Chart100Activity2.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)));
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isReturn = true;
        switch (item.getItemId()) {
            case R.id.menu_recommend:
                // The shared text is the app name, a newline, then the store prefix immediately
                // followed by this app's package name.
                senMessage(getText(R.string.app_name).toString() + "\n" + MARKET_HTTP + getPackageName());
                break;
            case R.id.menu_privacy_policy:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_POLICY_HTTP)));
                break;
            default:
                isReturn = super.onOptionsItemSelected(item);
                break;
        }
        return isReturn;
    }

    /**
     * Sends the text as plain ACTION_SEND content and lets the user pick the receiving app from a
     * chooser titled with the share string.
     */
    private void senMessage(String info) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_TEXT, info);
        emailIntent.setType("text/plain");
        startActivity(Intent.createChooser(emailIntent, getText(R.string.share)));
    }

}
