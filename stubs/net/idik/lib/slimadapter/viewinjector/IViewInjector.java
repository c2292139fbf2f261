// Stands in for net.idik.lib.slimadapter.viewinjector.IViewInjector (SlimAdapter library):
// binds the views of one item by id, each call returning the injector for chaining.
package net.idik.lib.slimadapter.viewinjector;

import android.view.View;

/**
 * Lacks the library's other binders, such as gone and image.
 */
public interface IViewInjector<T extends IViewInjector<?>> {
    T text(int id, CharSequence text);

    T visibility(int id, int visibility);

    <V extends View> T with(int id, Action<V> action);

    T clicked(int id, View.OnClickListener listener);

    interface Action<V extends View> {
        void action(V view);
    }
}
