// Stand-in for Calligraphy's CalligraphyContextWrapper: an activity's base context whose layout
// inflater gives every inflated TextView the font its fontPath attribute names, or else the
// default font of the CalligraphyConfig.
package uk.co.chrisjenx.calligraphy;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class CalligraphyContextWrapper extends ContextWrapper {

    private Inflater inflater;

    private CalligraphyContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context base) {
        return new CalligraphyContextWrapper(base);
    }

    @Override
    public Object getSystemService(String name) {
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            if (inflater == null) {
                inflater = new Inflater(this, null, null);
            }
            return inflater;
        }
        return super.getSystemService(name);
    }

    /** Creates each view itself (after any factory set on it) so that it can set the font. */
    static class Inflater extends LayoutInflater implements LayoutInflater.Factory2 {
        private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app."};

        private Factory factory;
        private Factory2 factory2;

        Inflater(Context context, Factory factory, Factory2 factory2) {
            super(context);
            this.factory = factory;
            this.factory2 = factory2;
            super.setFactory2(this);
        }

        @Override
        public LayoutInflater cloneInContext(Context newContext) {
            return new Inflater(newContext, factory, factory2);
        }

        @Override
        public void setFactory(Factory factory) {
            this.factory = factory;
        }

        @Override
        public void setFactory2(Factory2 factory2) {
            // Only stored here, so a second call just replaces it, while the framework's setter
            // throws once a factory is set, which the constructor already did.
            this.factory2 = factory2;
        }

        @Override
        protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
            for (String prefix : PREFIXES) {
                try {
                    return createView(name, prefix, attrs);
                } catch (ClassNotFoundException e) {
                    // try the next package
                }
            }
            return super.onCreateView(name, attrs);
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            View view = factory2 != null ? factory2.onCreateView(parent, name, context, attrs)
                    : factory != null ? factory.onCreateView(name, context, attrs) : null;
            if (view == null) {
                try {
                    view = name.indexOf('.') < 0 ? onCreateView(context, parent, name, attrs)
                            : createView(context, name, null, attrs);
                } catch (ClassNotFoundException e) {
                    return null; // e.g. <fragment>: the activity creates it
                }
            }
            if (view instanceof TextView) {
                CalligraphyConfig config = CalligraphyConfig.get();
                String path = null;
                // Only the view's own attribute is read; Calligraphy also looks in its style, text
                // appearance and theme, which this stub skips.
                if (config.attrId != 0) {
                    TypedArray values = context.obtainStyledAttributes(attrs, new int[]{config.attrId});
                    path = values.getString(0);
                    values.recycle();
                }
                if (path == null) {
                    path = config.fontPath;
                }
                Typeface typeface = path == null ? null : TypefaceUtils.load(context.getAssets(), path);
                if (typeface != null) {
                    ((TextView) view).setTypeface(typeface);
                }
            }
            return view;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return onCreateView(null, name, context, attrs);
        }
    }
}
