/*
 * Stand-in for the HashtagView library (not served): shows one tag per data item, laid out in
 * wrapping rows. Tag texts come from a DataTransform; with a DataStateTransform a click toggles the
 * tag's selection and a selected tag shows prepareSelected's text in a filled look. setData's
 * DataSelector preselects tags; getSelectedItems returns the selected items in order.
 */
package com.greenfrvr.hashtagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HashtagView extends ViewGroup {

    public interface DataTransform<T> {
        CharSequence prepare(T item);
    }

    public interface DataStateTransform<T> extends DataTransform<T> {
        CharSequence prepareSelected(T item);
    }

    public interface DataSelector<T> {
        boolean preselect(T item);
    }

    public interface TagsClickListener {
        void onItemClicked(Object item);
    }

    private static final class Tag {
        final Object item;
        final TextView view;
        boolean selected;

        Tag(Object item, TextView view, boolean selected) {
            this.item = item;
            this.view = view;
            this.selected = selected;
        }
    }

    private final List<Tag> tags = new ArrayList<>();
    private final List<TagsClickListener> clickListeners = new ArrayList<>();
    private DataTransform<Object> transform;
    private final int spacing;
    private int generation;

    public HashtagView(Context context) {
        this(context, null);
    }

    /**
     * XML attributes reach only ViewGroup, and the library's own styling attributes, such as tag
     * background and text colour, are not read here; the 6dp spacing and the colours and padding
     * set in show are fixed.
     */
    public HashtagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (6 * getResources().getDisplayMetrics().density);
    }

    /** Replaces the tags with one per item of {@code list}. */
    @SuppressWarnings("unchecked")
    public <T> void setData(List<T> list, DataTransform<T> transform, DataSelector<T> selector) {
        int current = ++generation;
        removeAllViews();
        tags.clear();
        this.transform = (DataTransform<Object>) transform;
        for (T item : new ArrayList<>(list)) {
            TextView view = new TextView(getContext());
            Tag tag = new Tag(item, view, selector != null && selector.preselect(item));
            view.setOnClickListener(v -> onTagClicked(tag));
            tags.add(tag);
            addView(view);
            show(tag);
            if (generation != current) {
                return; // a transform replaced the data while it was being shown
            }
        }
    }

    public void addOnTagClickListener(TagsClickListener listener) {
        clickListeners.add(listener);
    }

    public void removeListeners() {
        clickListeners.clear();
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getSelectedItems() {
        List<T> selected = new ArrayList<>();
        for (Tag tag : tags) {
            if (tag.selected) {
                selected.add((T) tag.item);
            }
        }
        return selected;
    }

    private void onTagClicked(Tag tag) {
        for (TagsClickListener listener : new ArrayList<>(clickListeners)) {
            listener.onItemClicked(tag.item);
        }
        if (transform instanceof DataStateTransform && tags.contains(tag)) {
            tag.selected = !tag.selected;
            show(tag);
        }
    }

    /** Sets the tag's text and look from its state; the transform may replace the data meanwhile. */
    @SuppressWarnings("unchecked")
    private void show(Tag tag) {
        CharSequence text = tag.selected && transform instanceof DataStateTransform
                ? ((DataStateTransform<Object>) transform).prepareSelected(tag.item)
                : transform.prepare(tag.item);
        if (!tags.contains(tag)) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(14 * density);
        background.setColor(tag.selected ? Color.rgb(0, 122, 255) : Color.rgb(235, 235, 235));
        tag.view.setBackground(background);
        tag.view.setTextColor(tag.selected ? Color.WHITE : Color.DKGRAY);
        tag.view.setPadding((int) (12 * density), (int) (6 * density), (int) (12 * density), (int) (6 * density));
        tag.view.setText(text);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        for (int i = tags.size() - 1; i >= 0; i--) {
            if (tags.get(i).view == child) {
                tags.remove(i);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int maxRight = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : widthSize - getPaddingRight();
        int childWidthSpec = MeasureSpec.makeMeasureSpec(
                Math.max(0, widthSize - getPaddingLeft() - getPaddingRight()),
                maxRight == Integer.MAX_VALUE ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth();
            usedWidth = Math.max(usedWidth, x);
            x += spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int width = usedWidth + getPaddingRight();
        int height = y + rowHeight + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Tags are always packed from the left of each row here, while the library offers row gravity
     * and distribution settings that have no counterpart in this stub.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
