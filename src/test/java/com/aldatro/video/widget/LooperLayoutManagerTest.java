package com.aldatro.video.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LooperLayoutManagerTest {

    private static List<Integer> shown(RecyclerView list) {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            positions.add(list.getChildAdapterPosition(list.getChildAt(i)));
        }
        return positions;
    }

    @Test
    public void itemsRepeatInOrderBothWays() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LooperLayoutManager());
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(100, 50));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 250, 50);
        assertEquals("[0, 1, 2]", shown(list).toString());

        // Past the last item the first comes again.
        list.scrollBy(250, 0);
        assertEquals("[2, 0, 1]", shown(list).toString());
        assertEquals(-50, list.getChildAt(0).getLeft());

        // Backwards from the first item comes the last.
        list.scrollBy(-300, 0);
        assertEquals("[2, 0, 1]", shown(list).toString());
        assertEquals(-50, list.getChildAt(0).getLeft());
    }
}
