package whty.app.netread.widget.recycleview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Space between the items of a horizontal list, and optionally before the first and after the
 * last item. Values are in pixels.
 */
public class LinearHorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final int edgeSpace;

    public LinearHorizontalSpaceItemDecoration(int space) {
        this(space, 0);
    }

    public LinearHorizontalSpaceItemDecoration(int space, int edgeSpace) {
        this.space = space;
        this.edgeSpace = edgeSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        outRect.left = position == 0 ? edgeSpace : 0;
        outRect.right = position == state.getItemCount() - 1 ? edgeSpace : space;
    }
}
