/*
 * Shows each found device in the base adapter's row: getName() goes in the first configured view
 * and getAddress() in the second. The layout's id array must start with these two text views in
 * that order.
 */
package zenrivan.mb6.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/** The bands found: each one's name and address. */
public class DeviceAdapter extends BaseRecyclerAdapter<c.h.a.d_2> {

    public DeviceAdapter(Context context, List<c.h.a.d_2> devices, SparseArray<int[]> layoutViews) {
        super(context, devices, layoutViews);
    }

    @Override
    protected void bind(View[] views, c.h.a.d_2 device) {
        ((TextView) views[0]).setText(device.getName());
        ((TextView) views[1]).setText(device.getAddress());
    }
}
