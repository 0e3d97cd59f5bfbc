// Stand-in for the jaychang SimpleRecyclerView library: supplies section header views for SimpleRecyclerView.
package com.jaychang.srv.decoration;

import android.view.View;

public abstract class SimpleSectionHeaderProvider<T> {

    public abstract View getSectionHeaderView(T item, int position);

    public abstract boolean isSameSection(T item, T nextItem);

    public boolean isSticky() {
        return false;
    }
}
