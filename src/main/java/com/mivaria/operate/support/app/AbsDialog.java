/*
 * Gives dialogs a common construction path. A Builder collects layout, width, theme, title and a
 * positive button, and the dialog reads it in onCreate. Subclasses override setupViews to bind or
 * build views; it runs after the optional layout and width are applied. A subclass that builds its
 * views in code can leave layout at 0.
 */
package com.mivaria.operate.support.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog built from a Builder: theme at construction, owner activity set; in onCreate the
 * builder's layout becomes the content view, its width (a dimen id) is applied, then setupViews().
 */
public abstract class AbsDialog extends Dialog {

    public final Builder builder;

    public AbsDialog(Activity activity, Builder builder) {
        // The theme must reach the Dialog constructor because the window is styled at
        // construction. A theme of 0 selects the default dialog theme.
        super(activity, builder.theme);
        this.builder = builder;
        // Ties the dialog to the activity, so getOwnerActivity returns it.
        setOwnerActivity(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before any content view is set, as the window
        // requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (builder.layout != 0) {
            setContentView(builder.layout);
        }
        // A width of 0 keeps the theme's width. Otherwise the dimen resolves to whole pixels, and
        // the height wraps the content.
        if (builder.width != 0) {
            getWindow().setLayout(getContext().getResources().getDimensionPixelSize(builder.width),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setupViews();
    }

    /** Binds the views; runs once, after the content view is set. */
    public void setupViews() {
    }

    /**
     * A plain mutable holder. Unset fields stay 0 or null, and AbsDialog treats a layout or width
     * of 0 as not set.
     */
    public static class Builder {
        public int layout;
        public int width;
        public int theme;
        public String title;
        public String positiveText;
        public DialogInterface.OnClickListener positiveListener;

        public Builder layout(int layout) {
            this.layout = layout;
            return this;
        }

        /** A dimen resource id. */
        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder theme(int theme) {
            this.theme = theme;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder positiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }
    }
}
