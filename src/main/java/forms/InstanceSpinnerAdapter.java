/*
 * An ArrayAdapter of strings that themes each item view, in both the closed spinner and its
 * dropdown, with the instance's body font and body background colours. With no instance, or
 * colours it doesn't set, the views keep their layout's look.
 */
package forms;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telraren.eitvcloudapi.model.instance.Instance;

import java.util.List;

import utils.ThemeUtils;

/**
 * A spinner's items (TextView layout) in the instance's colours
 */
public class InstanceSpinnerAdapter extends ArrayAdapter<String> {

    private final Instance instance;

    public InstanceSpinnerAdapter(Context context, int layout, List<String> items, Instance instance) {
        super(context, layout, items);
        this.instance = instance;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return themed(super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return themed(super.getDropDownView(position, convertView, parent));
    }

    private View themed(View view) {
        // The cast needs a layout whose root is a TextView. Recycled views are themed again on
        // every call.
        ThemeUtils.applyTextColor((TextView) view, instance);
        ThemeUtils.styleLayout(view, instance);
        return view;
    }
}
