/*
 * Lists installed apps with icon, size and an uninstall button, and drops rows when packages are
 * removed. initPage creates the PackageWatcher, binds the clean service with startScan as the
 * callback, and builds the RecyclerView adapter over the shared apps list. When the scan
 * completes, its results are appended to that list, the progress bar gives way to the list, and
 * the watcher starts. Removals reported by the watcher delete the matching entry from the same
 * list that bindItem reads rows from, then refresh the adapter.
 */
package com.galrelio.booster.smart.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.demo.cleanlib.bean.AppInstallBean;
import com.demo.cleanlib.scan.InstallScanner;
import com.demo.cleanlib.utils.AppUtils;
import com.demo.cleanlib.watcher.PackageWatcher;
import com.meltavik.smart.libs.grhty.ads.NativeAdManager2;
import com.galrelio.booster.smart.R;
import com.galrelio.booster.smart.base.BaseActivity;
import com.galrelio.booster.smart.base.BaseAdapter;
import com.galrelio.booster.smart.xcsad.BoosterStrings;

import java.util.ArrayList;
import java.util.List;

public class AppManagerActivity extends BaseActivity {
    @BindView(R.id.linear_1)
    LinearLayout mListContainer;
    @BindView(R.id.relative_ad_3)
    RelativeLayout mAdContainer;

    @BindView(R.id.rv_list)
    RecyclerView mList;
    @BindView(R.id.pb_progress)
    ProgressBar mProgress;

    private PackageWatcher packageWatcher;
    private BaseAdapter adapter;
    /**
     * Shared by the adapter, the scan callback and the removal listener; it stays empty until the
     * scan completes.
     */
    private List<AppInstallBean> apps = new ArrayList<>();

    @Override
    protected void initData() {
        initPage(BoosterStrings.Labels.getAppManagerLabel());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Assumes initPage ran, since packageWatcher is only assigned there.
        packageWatcher.stop();
    }

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_app_manager);
    }

    @Override
    protected void initPage() {
        packageWatcher = new PackageWatcher(getActivity());
        // startScan is handed over as the callback for binding the clean service instead of being
        // called directly, so it needs getCleanService to be usable by then.
        bindCleanService(new Runnable() {
            @Override
            public void run() {
                startScan();
            }
        });
        // Must run before the scan can complete, because showList and the removal
        // listener both use adapter.
        initList();
        NativeAdManager2.getInstance().showSmallNativeAd(this, mAdContainer);
    }

    private void showList() {
        mProgress.setVisibility(View.GONE);
        mListContainer.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }


    private void startScan() {
        getCleanService().start(new InstallScanner.InstallScanAdapter() {
            @Override
            public void onScanCompleted(List<AppInstallBean> apps) {
                // Results are appended to the existing list, which is not cleared first.
                AppManagerActivity.this.apps.addAll(apps);
                showList();
                // The watcher starts only after the scan has delivered its results, so this
                // listener does not track removals before that point.
                packageWatcher.start(new PackageWatcher.Listener() {
                    @Override
                    public void onPackageAdded(String packageName) {

                    }

                    @Override
                    public void onPackageRemoved(String packageName) {
                        // Only the first entry with a matching package name is removed. The break
                        // right after the removal also keeps the for-each loop from iterating on
                        // over a list it just changed, which would throw
                        // ConcurrentModificationException.
                        for (AppInstallBean appBean : AppManagerActivity.this.apps) {
                            if (packageName.equals(appBean.getAppInfo().getPackageName())) {
                                AppManagerActivity.this.apps.remove(appBean);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                });
            }
        }, 0L);
    }

    private void initList() {
        mList.setLayoutManager(new LinearLayoutManager(this));
        mList.setItemAnimator(new DefaultItemAnimator());
        adapter = new BaseAdapter(apps, R.layout.item_app_manager) {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindItem((ItemHolder) holder, position);
            }

            public void bindItem(ItemHolder holder, int position) {
                ImageView appIcon = (ImageView) holder.getView(R.id.iv_app_icon);
                TextView appSize = (TextView) holder.getView(R.id.tv_app_size);
                TextView appName = (TextView) holder.getView(R.id.tv_app_name);
                Button uninstall = (Button) holder.getView(R.id.btn_uninstall);
                // item is captured as final, so the click uninstalls the package of the row bound
                // here, not whatever later takes this position.
                final AppInstallBean item = apps.get(position);

                appIcon.setImageDrawable(item.getAppInfo().getIcon());
                appSize.setText(Formatter.formatFileSize(AppManagerActivity.this, item.getSize()));
                appName.setText(item.getAppInfo().getLabel());
                uninstall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This only requests the uninstall; the row disappears later, when the
                        // watcher reports the package removed.
                        AppUtils.uninstall(AppManagerActivity.this, item.getAppInfo().getPackageName());
                    }
                });
            }
        };
        mList.setAdapter(adapter);
    }
}
