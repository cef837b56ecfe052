/*
 * A list preference whose dialog shows an image next to each entry. The constructor turns a string
 * array of drawable file names, referenced from the XML attributes, into drawable resource ids.
 * When the dialog opens, those ids and the entries are handed to an inner adapter that inflates
 * one row per item. Images are matched to entries by position, so both arrays must line up.
 */
package com.obnovia.utils.Views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnovia.R;

public class ImageListPreference extends ListPreference {

   public int[] drawableIds=null;

    public ImageListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

       TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageListPreference);
        int num=a.getIndexCount();
        String[] drawableNames = context.getResources().getStringArray(a.getResourceId(num-1,-1));

        this.drawableIds=new int[drawableNames.length];

        for(int i=0;i<drawableNames.length;i++) {
            // Keeps the text between the first '/' and the last '.', so "drawable/flag.png"
            // becomes "flag".
            String name=drawableNames[i].substring(drawableNames[i].indexOf('/')+1,drawableNames[i].lastIndexOf('.'));
            try {
                // getIdentifier returns 0 rather than throwing when no drawable has that name, so
                // such an entry ends up with id 0.
                this.drawableIds[i]= context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        a.recycle();
    }

    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // If no value is stored, the lookup uses "1". A value that is not among the entry values
        // gives an index of -1.
        int currentIndex=findIndexOfValue(getSharedPreferences().getString(getKey(),"1"));
        ImageArrayAdapter adapter=new ImageArrayAdapter(getContext(),R.layout.list_item_image_preference,getEntries(),drawableIds,currentIndex);
        builder.setAdapter(adapter, this);
        super.onPrepareDialogBuilder(builder);
    }

    public class ImageArrayAdapter extends ArrayAdapter<CharSequence> {

        public int selectedIndex=0;
        public int[] imageIds=null;

        public ImageArrayAdapter(Context context, int textViewId, CharSequence[] objects, int[] imageIds, int selectedIndex) {
            super(context, textViewId, objects);
            this.selectedIndex=selectedIndex;
            this.imageIds=imageIds;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The preference's context must be an Activity, or this cast throws. Each call
            // inflates a fresh row instead of reusing convertView.
            LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
            convertView = inflater.inflate(R.layout.list_item_image_preference, parent, false);
            ImageView imageView = (ImageView)convertView.findViewById(R.id.image);
            imageView.setImageResource(this.imageIds[position]);
            TextView textView = (TextView)convertView.findViewById(R.id.Marca);
            textView.setText(this.getItem(position));
            return convertView;
        }

    }
}
