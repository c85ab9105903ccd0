// Stands in for the support library's AppCompatActivity: a framework Activity whose toolbar becomes
// the framework action bar, with a fragment manager that also creates the layouts' <fragment> tags.
package android.support.v7.app;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class AppCompatActivity extends Activity {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private FragmentManager fragmentManager;

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** Null when the activity has no action bar. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        // A new wrapper comes back on every call here, whereas the library's activity hands out
        // the same action bar object each time.
        return bar == null ? null : new ActionBar(bar);
    }

    public FragmentManager getSupportFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = new FragmentManager(this);
        }
        return fragmentManager;
    }

    public void supportPostponeEnterTransition() {
        postponeEnterTransition();
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (!"fragment".equals(name)) {
            return super.onCreateView(parent, name, context, attrs);
        }
        String className = attrs.getAttributeValue(ANDROID, "name");
        try {
            Fragment fragment = (Fragment) Class.forName(className != null ? className : attrs.getAttributeValue(null, "class"))
                    .getConstructor().newInstance();
            // Only the class and android:id are read here; android:tag is ignored, unlike the
            // library's fragment inflation, which also records and finds fragments by tag.
            int id = attrs.getAttributeResourceValue(ANDROID, "id", View.NO_ID);
            View view = getSupportFragmentManager().createView(fragment, (ViewGroup) parent, id);
            if (view != null && view.getId() == View.NO_ID) {
                view.setId(id);
            }
            return view;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make fragment " + className, e);
        }
    }

    @Override
    protected void onDestroy() {
        if (fragmentManager != null) {
            fragmentManager.removeAll();
        }
        super.onDestroy();
    }
}
