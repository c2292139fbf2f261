// Stands in for net.idik.lib.slimadapter.viewinjector.DefaultViewInjector (SlimAdapter library):
// the IViewInjector over one inflated item view.
package net.idik.lib.slimadapter.viewinjector;

import android.view.View;
import android.widget.TextView;

/**
 * Looks up each id under one root view, applies the change there, and returns itself so calls
 * chain.
 */
public class DefaultViewInjector implements IViewInjector<DefaultViewInjector> {
    private final View root;

    public DefaultViewInjector(View root) {
        this.root = root;
    }

    @Override
    public DefaultViewInjector text(int id, CharSequence text) {
        ((TextView) root.findViewById(id)).setText(text);
        return this;
    }

    @Override
    public DefaultViewInjector visibility(int id, int visibility) {
        root.findViewById(id).setVisibility(visibility);
        return this;
    }

    @Override
    public <V extends View> DefaultViewInjector with(int id, Action<V> action) {
        action.action(root.<V>findViewById(id));
        return this;
    }

    @Override
    public DefaultViewInjector clicked(int id, View.OnClickListener listener) {
        root.findViewById(id).setOnClickListener(listener);
        return this;
    }
}
