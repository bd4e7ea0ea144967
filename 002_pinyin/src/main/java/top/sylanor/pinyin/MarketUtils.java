/*
 * Checks whether a package is installed and opens an app's details page through a market: link.
 * The link goes either to one named store package or to whichever activity can handle it. Calls go
 * through the single instance from getTools, which holds no state, and a missing handler only
 * produces a log line.
 */
package top.sylanor.pinyin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

/**
 * 应用商店工具
 * Finds installed apps and opens an app's page in a store.
 */
public class MarketUtils {

    /**
     * Created once when the class loads. With no fields, it can be shared by every caller.
     */
    private static final MarketUtils tools = new MarketUtils();

    public static MarketUtils getTools() {
        return tools;
    }

    public boolean checkApkExist(Context context, String packageName) {
        try {
            // A package that is not installed makes getPackageInfo throw NameNotFoundException,
            // the only case that returns false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void startMarket(Context context, String appPkg, String marketPkg) {
        Intent intent = marketIntent(appPkg);
        // Setting the package sends the link to that store alone; the overload without marketPkg
        // lets the system pick a handler.
        intent.setPackage(marketPkg);
        start(context, intent);
    }

    public void startMarket(Context context, String appPkg) {
        start(context, marketIntent(appPkg));
    }

    private Intent marketIntent(String appPkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
        // NEW_TASK is required when the context starting the page is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Covers both a device without any market: handler and a named store that is absent;
            // the caller is not told.
            Log.e("MarketUtils", "no store for " + intent.getData());
        }
    }
}
