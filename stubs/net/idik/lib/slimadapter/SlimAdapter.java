// Stands in for net.idik.lib.slimadapter.SlimAdapter (SlimAdapter library). The library adapts a
// RecyclerView, which android-all lacks, so this one is a BaseAdapter for a ListView or GridView:
// each item inflates the registered layout and the injector binds it.
package net.idik.lib.slimadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import java.util.ArrayList;
import java.util.List;
import net.idik.lib.slimadapter.viewinjector.DefaultViewInjector;

public class SlimAdapter extends BaseAdapter {
    private final List<Object> data = new ArrayList<>();
    private int layoutRes;
    private SlimInjector<Object> injector;

    public static SlimAdapter create() {
        return new SlimAdapter();
    }

    @SuppressWarnings("unchecked")
    public <T> SlimAdapter register(int layoutRes, SlimInjector<T> injector) {
        // Only one layout and injector are kept, so a second register replaces the first and binds
        // every item; the library keeps one per data class.
        this.layoutRes = layoutRes;
        this.injector = (SlimInjector<Object>) injector;
        return this;
    }

    public SlimAdapter attachTo(AbsListView view) {
        view.setAdapter(this);
        return this;
    }

    public SlimAdapter updateData(List<?> items) {
        data.clear();
        if (items != null) data.addAll(items);
        notifyDataSetChanged();
        return this;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        injector.onInject(data.get(position), new DefaultViewInjector(view));
        return view;
    }
}
