/*
 * Provides one host activity that shows a fragment chosen at launch time. A builder packs the
 * fragment class, theme, animation choice and arguments into the launch intent. The launcher
 * writes intent extras, and onCreate reads them back to theme the window and create the fragment.
 * finish reads the animation flag again, so opening and closing behave alike.
 */
package com.mivaria.operate.support.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hosts the android.app.Fragment named in its intent, with the intent's theme; the intent's extras
 * become the fragment's arguments. Start it through new Launcher(from, target).
 */
public abstract class AbsActivity extends Activity {

    public static final String EXTRA_FRAGMENT = "thee.operate.fragment";
    public static final String EXTRA_THEME = "thee.operate.theme";
    public static final String EXTRA_TRANSITION = "thee.operate.transition";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before any view is created, so it comes before super.onCreate. A
        // theme of 0 keeps the manifest theme.
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this,
                    getIntent().getStringExtra(EXTRA_FRAGMENT), getIntent().getExtras());
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish so the override replaces the closing animation. The flag
        // defaults to true when absent.
        if (!getIntent().getBooleanExtra(EXTRA_TRANSITION, true)) {
            overridePendingTransition(0, 0);
        }
    }

    public static class Launcher {
        public final Activity from;
        public final Intent intent;

        public Launcher(Activity from, Class<? extends AbsActivity> target) {
            this.from = from;
            this.intent = new Intent(from, target);
        }

        public Launcher fragment(Class<? extends Fragment> fragment) {
            intent.putExtra(EXTRA_FRAGMENT, fragment.getName());
            return this;
        }

        public Launcher theme(int theme) {
            intent.putExtra(EXTRA_THEME, theme);
            return this;
        }

        /** false: no window animation when the activity opens or closes. */
        public Launcher useTransition(boolean use) {
            intent.putExtra(EXTRA_TRANSITION, use);
            return this;
        }

        /** The fragment's arguments. */
        public Launcher arguments(Bundle args) {
            // The bundle is merged into the same extras as the launcher's own keys. All extras,
            // including those keys, reach the fragment.
            intent.putExtras(args);
            return this;
        }

        public void start() {
            from.startActivity(intent);
            // This must follow startActivity to suppress the opening animation.
            if (!intent.getBooleanExtra(EXTRA_TRANSITION, true)) {
                from.overridePendingTransition(0, 0);
            }
        }
    }
}
