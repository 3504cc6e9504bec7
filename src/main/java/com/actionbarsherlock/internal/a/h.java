package com.actionbarsherlock.internal.a;

import android.graphics.drawable.Drawable;
import android.support.v4.app.ActionBar;
import android.view.View;

/** Internal concrete implementation of {@link ActionBar.Tab}. */
final class h extends ActionBar.Tab {

    /**
     * The original ActionBar used to create this object.
     */
    final c actionBar;

    /**
     * The {@link ActionBar.TabListener} used to handle tab selection events.
     */
    ActionBar.TabListener listener;

    /**
     * Tab icon. Represents an {@link Drawable} to display as the icon.
     */
    Drawable icon;

    /**
     * Tab title.
     */
    CharSequence text;

    /**
     * Tab custom view. A {@link View} to display as the Tab. This can either
     * be set using {@link #setCustomView(int)} or {@link #setCustomView(View)}.
     */
    View customView;

    /**
     * Data set by the application.
     */
    Object tag;

    /**
     * Constructs a new empty {@link ActionBar.Tab}.
     *
     * @param actionBar parent action bar
     */
    h(c actionBar) {
        // The parent is fixed for the life of the tab and supplies the context used by the
        // resource-based setters.
        this.actionBar = actionBar;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final View getCustomView() {
        return customView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Drawable getIcon() {
        return icon;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getPosition() {
        // Scans the parent's tabs on every call, so the cost grows with the tab count; a tab never
        // added to the bar falls through to INVALID_POSITION.
        for (int i = 0, size = actionBar.getTabCount(); i < size; i++) {
            // Matching relies on equals, which this class does not override, so this is an
            // identity comparison against the parent's stored tab objects.
            if (actionBar.getTabAt(i).equals(this)) {
                return i;
            }
        }

        return INVALID_POSITION;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final ActionBar.TabListener getTabListener() {
        return listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Object getTag() {
        return tag;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final CharSequence getText() {
        return text;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void select() {
        actionBar.selectTab(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final ActionBar.Tab setCustomView(int layoutResId) {
        // Inflates with a null parent, so layout parameters from the resource's root element are
        // not applied; the view gets its size from whatever container later holds it.
        customView = actionBar.activity.getLayoutInflater().inflate(layoutResId, null);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final ActionBar.Tab setCustomView(View view) {
        customView = view;
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final ActionBar.Tab setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final ActionBar.Tab setIcon(int resId) {
        // Resolved immediately through the parent's context, so the drawable does not follow later
        // configuration changes.
        icon = actionBar.activity.getResources().getDrawable(resId);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final ActionBar.Tab setTabListener(ActionBar.TabListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final ActionBar.Tab setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final ActionBar.Tab setText(int resId) {
        // The string is looked up once here; changing the locale afterwards leaves the old text in
        // place.
        this.text = actionBar.activity.getResources().getString(resId);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final ActionBar.Tab setText(CharSequence text) {
        this.text = text;
        return this;
    }
}
