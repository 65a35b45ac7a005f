/*
 * Stand-in for the petrov.kristiyan colour picker library, which no registry serves: only the
 * members MainActivity calls. It shows the given colours as a list of swatches; a choice reports
 * its position and colour and closes, a cancel calls onCancel.
 */
package petrov.kristiyan.colorpicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ColorPicker {

    public interface OnFastChooseColorListener {
        void setOnFastChooseColorListener(int position, int color);

        void onCancel();
    }

    private final Activity activity;
    private ArrayList<String> colors = new ArrayList<>();
    private OnFastChooseColorListener listener;

    public ColorPicker(Activity activity) {
        this.activity = activity;
    }

    public ColorPicker setColors(ArrayList<String> colors) {
        this.colors = colors;
        return this;
    }

    public ColorPicker setOnFastChooseColorListener(OnFastChooseColorListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        ArrayAdapter<String> swatches = new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_1, colors) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                int color = Color.parseColor(colors.get(position));
                view.setBackgroundColor(color);
                view.setTextColor(Color.luminance(color) > 0.5f ? Color.BLACK : Color.WHITE);
                return view;
            }
        };
        new AlertDialog.Builder(activity)
                .setAdapter(swatches, (dialog, position) ->
                        listener.setOnFastChooseColorListener(position, Color.parseColor(colors.get(position))))
                .setOnCancelListener(dialog -> listener.onCancel())
                .show();
    }
}
