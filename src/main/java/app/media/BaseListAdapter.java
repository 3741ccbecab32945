/*
 * Keeps the shared, duplicate-free item list and the listener slots for this package's
 * RecyclerView adapters, leaving view creation and binding to subclasses. Items go in through
 * addAll or addItem, which both lock on a private object, and a null at the front of the list
 * marks a header row.
 */
package app.media;

import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.telraren.eitvplay.EitvApplication;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import ui.callbacks.MediaSliderListener;
import ui.callbacks.Refreshable;

public abstract class BaseListAdapter extends RecyclerView.Adapter implements Serializable {

    /**
     * Guards items; addAll holds it while calling addItem, which locks again, and Java monitors
     * are reentrant, so this does not block.
     */
    private final Object lock = new Object();

    LayoutInflater inflater;
    public LinkedList<Object> items;

    public Refreshable pagingListener;
    MediaSliderListener clickListener;

    BaseListAdapter() {
        this.inflater = LayoutInflater.from(EitvApplication.getApplication());
        this.items = new LinkedList<>();
    }

    public int getCount() {
        synchronized (lock) {
            return items.size();
        }
    }

    public void clear() {
        synchronized (lock) {
            this.items.clear();
        }
    }

    public void setPagingListener(Refreshable pagingListener) {
        this.pagingListener = pagingListener;
    }

    public void setClickListener(MediaSliderListener clickListener) {
        this.clickListener = clickListener;
    }

    public void addAll(List<?> list) {
        synchronized (lock) {
            for (Object item : list) {
                addItem(item);
            }
        }
    }

    public void addItem(Object item) {
        synchronized (lock) {
            if (!this.items.contains(item)) {
                this.items.add(item);
            }
        }
    }

    // A null first item stands for the header row.
    public void addHeader() {
        // Repeated calls add only one null, since it is inserted only when the list is empty or
        // its first item is not already null.
        if (this.items != null) {
            if (this.items.size() > 0) {
                if (this.items.getFirst() != null) {
                    this.items.add(0, null);
                }
            } else {
                this.items.add(0, null);
            }
        }
    }
}
