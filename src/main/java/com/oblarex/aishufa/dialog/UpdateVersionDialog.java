/*
 * Built through chained setters that each fill one text view and return the dialog. The caller
 * then moves it through three layouts: the button row, the download progress and the install
 * button. An update tap picks one listener in priority order: the install listener if set,
 * otherwise the force or no-force listener that matches the force flag.
 */
package com.oblarex.aishufa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblarex.aishufa.R;

import java.util.Locale;

/**
 * New-version dialog. It shows the version details with "later" and "update" buttons (a forced
 * update has no "later" and cannot be cancelled), then the download progress, then an install
 * button. Once an install listener is set, the update button installs instead.
 */
public class UpdateVersionDialog extends Dialog {

    private final TextView title, version, size, time, content, next, update, progressText, install;
    private final View buttons, download;
    private final ProgressBar progressBar;
    /**
     * Defaults to false, so without setForce the no-force listener handles update taps.
     */
    private boolean force;
    private onClickListenerForce forceListener;
    private onClickListenerNoForce noForceListener;
    private onClickListenerInstall installListener;

    public UpdateVersionDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        setContentView(R.layout.dialog_update_version);
        title = findViewById(R.id.tv_update_title);
        version = findViewById(R.id.tv_update_version);
        size = findViewById(R.id.tv_update_size);
        time = findViewById(R.id.tv_update_time);
        content = findViewById(R.id.tv_update_content);
        next = findViewById(R.id.tv_update_next);
        update = findViewById(R.id.tv_update_update);
        install = findViewById(R.id.tv_update_install);
        progressText = findViewById(R.id.tv_update_progress);
        progressBar = findViewById(R.id.pb_update);
        buttons = findViewById(R.id.ll_update_buttons);
        download = findViewById(R.id.ll_update_download);
        // Does nothing when no no-force listener is set.
        next.setOnClickListener(v -> {
            if (noForceListener != null) noForceListener.next();
        });
        // Example: force true with only forceListener set calls update; after
        // setOnClickListenerInstall, the same tap installs instead. With force true but
        // forceListener null, the tap does nothing and does not fall back to the no-force
        // listener.
        update.setOnClickListener(v -> {
            if (installListener != null) installListener.install();
            else if (force && forceListener != null) forceListener.update();
            else if (!force && noForceListener != null) noForceListener.update();
        });
        install.setOnClickListener(v -> {
            if (installListener != null) installListener.install();
        });
    }

    public UpdateVersionDialog setVersionName(String versionName) {
        // The prefix text is fixed here; only the version name varies.
        title.setText("发现新版本 " + versionName);
        return this;
    }

    public UpdateVersionDialog setVersion(String versionName) {
        version.setText("版本：" + versionName);
        return this;
    }

    public UpdateVersionDialog setAppSize(String appSize) {
        size.setText("大小：" + appSize);
        return this;
    }

    public UpdateVersionDialog setUpdateTime(String updateTime) {
        time.setText("更新时间：" + updateTime);
        return this;
    }

    /** Sets the release notes. */
    public UpdateVersionDialog setContext(String message) {
        content.setText(message);
        return this;
    }

    public UpdateVersionDialog setForce(boolean force) {
        this.force = force;
        next.setVisibility(force ? View.GONE : View.VISIBLE);
        // A non-cancelable dialog ignores Back and touches outside, so a forced update cannot be
        // dismissed that way.
        setCancelable(!force);
        return this;
    }

    public UpdateVersionDialog setOnClickListenerForce(onClickListenerForce listener) {
        forceListener = listener;
        return this;
    }

    public UpdateVersionDialog setOnClickListenerNoForce(onClickListenerNoForce listener) {
        noForceListener = listener;
        return this;
    }

    public UpdateVersionDialog setOnClickListenerInstall(onClickListenerInstall listener) {
        installListener = listener;
        return this;
    }

    /**
     * Hides the button row and the install button while the progress shows.
     */
    public void showDownloadLayout() {
        buttons.setVisibility(View.GONE);
        install.setVisibility(View.GONE);
        download.setVisibility(View.VISIBLE);
    }

    /** progress is in percent, 0 to 100. */
    public void setProgress(long currentSize, long totalSize, float progress) {
        // The cast truncates, so 99.9 percent shows as 99 on the bar.
        progressBar.setProgress((int) progress);
        // Bytes are divided by 1048576 and shown with one decimal: 5242880 of 10485760 bytes shows
        // 5.0M / 10.0M. Locale.US keeps a dot as the decimal mark.
        progressText.setText(String.format(Locale.US, "%.1fM / %.1fM", currentSize / 1048576f, totalSize / 1048576f));
    }

    /** Turns the update button into an install button. */
    public void setUpdateText() {
        // Only the label changes; the tap installs only once setOnClickListenerInstall has been
        // given a listener.
        update.setText("立即安装");
    }

    /**
     * The button row stays hidden if showDownloadLayout ran before.
     */
    public void showInstallLayout() {
        download.setVisibility(View.GONE);
        install.setVisibility(View.VISIBLE);
    }

    public interface onClickListenerForce {
        void update();
    }

    public interface onClickListenerNoForce {
        void next();

        void update();
    }

    public interface onClickListenerInstall {
        void install();
    }
}
