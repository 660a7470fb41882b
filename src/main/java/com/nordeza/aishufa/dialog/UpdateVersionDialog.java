/*
 * Builds an update prompt that is 85% of the screen wide and fills its labels through chained
 * setters. Two panels swap in place: the button row with update and later, and the download panel
 * with its progress bar and text. The update button sends a tap to one of three listeners, chosen
 * by which listeners are set and by the force flag. Once an install listener is set, every later
 * tap installs. Force also hides the later button and makes the dialog not cancelable.
 */
package com.nordeza.aishufa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordeza.aishufa.R;

import java.util.Locale;

/**
 * Offers a new app version: what it is, then the download progress, then the install button. A
 * forced update has no "later" button and cannot be closed.
 */
public class UpdateVersionDialog extends Dialog
{
    private final TextView title, version, appSize, updateTime, content, update, next, progressText;
    private final View buttons, download;
    private final ProgressBar progress;
    /**
     * False until setForce runs; it is read only by the update button's click handler.
     */
    private boolean force;
    private onClickListenerForce listenerForce;
    private onClickListenerNoForce listenerNoForce;
    private onClickListenerInstall listenerInstall;

    public UpdateVersionDialog(Context context)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.own_dialog_update_version);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // For example, a 1080 px wide display gives a 918 px dialog; the height wraps the content.
        getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
        title = findViewById(R.id.own_update_title);
        version = findViewById(R.id.own_update_version);
        appSize = findViewById(R.id.own_update_size);
        updateTime = findViewById(R.id.own_update_time);
        content = findViewById(R.id.own_update_content);
        update = findViewById(R.id.own_update_button);
        next = findViewById(R.id.own_update_next);
        buttons = findViewById(R.id.own_update_buttons);
        download = findViewById(R.id.own_update_download);
        progress = findViewById(R.id.own_update_progress);
        progressText = findViewById(R.id.own_update_progress_text);
        // Once an install listener is set, the button installs instead of updating.
        update.setOnClickListener(v ->
        {
            // With no install listener, force picks the listener: a forced dialog ignores
            // listenerNoForce and an optional one ignores listenerForce, so a tap with only the
            // other listener set does nothing.
            if (listenerInstall != null)
                listenerInstall.install();
            else if (force && listenerForce != null)
                listenerForce.update();
            else if (!force && listenerNoForce != null)
                listenerNoForce.update();
        });
        // The later button only calls next(); nothing here dismisses the dialog, so the listener
        // has to close it.
        next.setOnClickListener(v ->
        {
            if (listenerNoForce != null)
                listenerNoForce.next();
        });
    }

    /**
     * Each of these setters puts the given text into a format string and returns this, so calls
     * can be chained.
     */
    public UpdateVersionDialog setVersionName(String versionName)
    {
        title.setText(getContext().getString(R.string.own_update_title, versionName));
        return this;
    }

    public UpdateVersionDialog setVersion(String version)
    {
        this.version.setText(getContext().getString(R.string.own_update_version, version));
        return this;
    }

    public UpdateVersionDialog setAppSize(String appSize)
    {
        this.appSize.setText(getContext().getString(R.string.own_update_size, appSize));
        return this;
    }

    public UpdateVersionDialog setUpdateTime(String updateTime)
    {
        this.updateTime.setText(getContext().getString(R.string.own_update_time, updateTime));
        return this;
    }

    /** The text telling what the version brings. */
    public UpdateVersionDialog setContext(String contentText)
    {
        content.setText(contentText);
        return this;
    }

    /**
     * Passing false shows the later button again and makes the dialog cancelable again.
     */
    public UpdateVersionDialog setForce(boolean force)
    {
        this.force = force;
        next.setVisibility(force ? View.GONE : View.VISIBLE);
        setCancelable(!force);
        return this;
    }

    public UpdateVersionDialog setOnClickListenerForce(onClickListenerForce listener)
    {
        listenerForce = listener;
        return this;
    }

    public UpdateVersionDialog setOnClickListenerNoForce(onClickListenerNoForce listener)
    {
        listenerNoForce = listener;
        return this;
    }

    /**
     * Returns nothing, unlike the setters above, so it ends a chain.
     */
    public void setOnClickListenerInstall(onClickListenerInstall listener)
    {
        listenerInstall = listener;
    }

    /**
     * Hides the button row and shows the progress panel; showInstallLayout undoes this.
     */
    public void showDownloadLayout()
    {
        buttons.setVisibility(View.GONE);
        download.setVisibility(View.VISIBLE);
    }

    /**
     * Pair it with setUpdateText and setOnClickListenerInstall so the restored button is labelled
     * for installing and acts that way.
     */
    public void showInstallLayout()
    {
        download.setVisibility(View.GONE);
        buttons.setVisibility(View.VISIBLE);
    }

    /** Labels the button for installing the package already downloaded. */
    public void setUpdateText()
    {
        update.setText(R.string.own_update_install);
    }

    /** progress is the percentage done. */
    public void setProgress(long currentSize, long totalSize, float progress)
    {
        // The bar gets the truncated percentage, so 42.9 shows as 42.
        this.progress.setProgress((int) progress);
        // Sizes are in units of 1048576 bytes: 5242880 of 20971520 bytes at 25.0 prints "5.0M /
        // 20.0M  25%". The decimal mark follows the device locale.
        progressText.setText(String.format(Locale.getDefault(), "%.1fM / %.1fM  %d%%",
                currentSize / 1048576f, totalSize / 1048576f, (int) progress));
    }

    public interface onClickListenerForce
    {
        void update();
    }

    /**
     * Used for an optional update: update() is called by the update button and next() by the later
     * button.
     */
    public interface onClickListenerNoForce
    {
        void update();

        void next();
    }

    public interface onClickListenerInstall
    {
        void install();
    }
}
