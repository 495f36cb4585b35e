/*
 * Checks the app manager page against packages that Host installs. The page loads in the
 * background, shows linear_1 and hides the progress bar, and then lists three rows: this app plus
 * the two installed ones. Each row has an icon, and its size is the sum of data, cache and code.
 * The uninstall button starts ACTION_DELETE for the row's package, and a PACKAGE_REMOVED broadcast
 * removes that row.
 */
package com.galrelio.booster.smart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrelio.booster.smart.activity.AppManagerActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

  /**
   * Reads one text for each attached child, so it sees only rows bound as children, in their
   * on-screen order.
   */
  private static List<String> rows(RecyclerView list, int textId) {
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
    }
    return texts;
  }

  @Test public void listsInstalledAppsWithSizesUninstallsAndDropsRemovedRows() throws Exception {
    // This app needs sizes too, because it is the third row in the list.
    Host.sizeThisApp(0, 0, 1000);
    Host.install("com.example.alpha", "Alpha", 4000, 1000, 20000);
    Host.install("com.example.beta", "Beta", 300, 200, 500);
    Host.provideCleanService();
    final AppManagerActivity page = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
    Host.idleUntil(() -> page.findViewById(R.id.linear_1).getVisibility() == View.VISIBLE);
    assertEquals(View.GONE, page.findViewById(R.id.pb_progress).getVisibility());
    final RecyclerView list = (RecyclerView) page.findViewById(R.id.rv_list);
    // Repeated idling is needed because the list fills from background work that posts back to the
    // main looper.
    Host.idleUntil(() -> list.getChildCount() == 3);
    List<String> names = rows(list, R.id.tv_app_name);
    // Row order isn't checked, so rows are looked up by their names.
    int alpha = names.indexOf("Alpha");
    assertNotNull(((ImageView) list.getChildAt(alpha).findViewById(R.id.iv_app_icon))
        .getDrawable());
    // Alpha's size is 4000 + 1000 + 20000 = 25000 bytes, and Beta's is 300 + 200 + 500 = 1000.
    assertEquals(Formatter.formatFileSize(page, 25000), rows(list, R.id.tv_app_size).get(alpha));
    assertEquals(Formatter.formatFileSize(page, 1000),
        rows(list, R.id.tv_app_size).get(names.indexOf("Beta")));

    list.getChildAt(alpha).findViewById(R.id.btn_uninstall).performClick();
    Intent delete = shadowOf(page).getNextStartedActivity();
    assertEquals(Intent.ACTION_DELETE, delete.getAction());
    assertEquals(Uri.parse("package:com.example.alpha"), delete.getData());

    // The package is still registered in the package manager, so the broadcast alone has to remove
    // the row.
    page.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED,
        Uri.parse("package:com.example.alpha")));
    Host.idleUntil(() -> list.getChildCount() == 2);
    assertEquals(-1, rows(list, R.id.tv_app_name).indexOf("Alpha"));
  }
}
