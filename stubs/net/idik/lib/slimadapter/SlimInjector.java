// Stands in for net.idik.lib.slimadapter.SlimInjector (SlimAdapter library): binds one data item.
package net.idik.lib.slimadapter;

import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public interface SlimInjector<T> {
    void onInject(T data, IViewInjector injector);
}
