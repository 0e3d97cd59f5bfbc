// Stand-in for the jaychang SimpleRecyclerView library: asked by SimpleRecyclerView when the list nears its end.
package com.jaychang.srv;

public interface OnLoadMoreListener {

    boolean shouldLoadMore();

    void onLoadMore();
}
