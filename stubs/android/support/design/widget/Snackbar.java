// Stand-in for the design library's Snackbar: its view is a TextView with the app's id
// snackbar_text, shown in the given layout.
package android.support.design.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Snackbar {
    public static final int LENGTH_LONG = 0;

    private final ViewGroup parent;
    private final TextView view;

    private Snackbar(ViewGroup parent, TextView view) {
        this.parent = parent;
        this.view = view;
    }

    /**
     * The duration is ignored and the view is added to the given view itself, unlike the library.
     */
    public static Snackbar make(View parent, CharSequence text, int duration) {
        Context context = parent.getContext();
        TextView view = new TextView(context);
        view.setId(context.getResources().getIdentifier("snackbar_text", "id", context.getPackageName()));
        view.setText(text);
        return new Snackbar((ViewGroup) parent, view);
    }

    public View getView() {
        return view;
    }

    public void show() {
        parent.addView(view);
    }
}
