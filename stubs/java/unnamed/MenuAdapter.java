// Replacement for the duo navigation drawer sample's MenuAdapter (the sample is not served): one row
// per option, the selected one marked.
package unnamed;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {

    private final ArrayList<String> options;
    private int selected = -1;

    public MenuAdapter(ArrayList<String> options) {
        this.options = options;
    }

    // Only one option is selected at a time.
    public void setItemSelected(int position, boolean selected) {
        if (selected)
            this.selected = position;
        else if (this.selected == position)
            this.selected = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, parent.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setText(options.get(position));
        boolean isSelected = position == selected;
        row.setTextColor(isSelected ? Color.rgb(255, 152, 0) : Color.WHITE);
        row.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
        return row;
    }
}
