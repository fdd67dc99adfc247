/*
 * Shows a switch preference that uses a custom switch widget, inflated into the standard widget
 * frame, with empty on and off text. onBindView pushes the stored checked state into that widget.
 * Its listener passes each user toggle through the change listener before storing it.
 */
package tornevik.preference;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.dalvonix.commandlink.R;

public class HWSwitchPreference extends SwitchPreference {
    public HWSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HWSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HWSwitchPreference(Context context) {
        super(context);
    }

    private class Listener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A rejected change flips the widget back instead of storing the value; an accepted
            // one is saved through setChecked.
            if (!callChangeListener(isChecked)) {
                // Listener didn't like it, change it back.
                buttonView.setChecked(!isChecked);
                return;
            }

            setChecked(isChecked);
        }
    }

    private final Listener mListener = new Listener();

    @Override
    protected View onCreateView(ViewGroup parent) {
        final LayoutInflater layoutInflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View switchView = layoutInflater.inflate(getLayoutResource(), parent, false);

        // Layouts without a widget_frame get no custom switch widget.
        ViewGroup widgetFrame = (ViewGroup) switchView.findViewById(android.R.id.widget_frame);
        if (widgetFrame != null) {
            layoutInflater.inflate(R.layout.hw_common_preference_widget_switch, widgetFrame);
        }

        setSwitchTextOn("");
        setSwitchTextOff("");

        return switchView;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        View checkableView = view.findViewById(R.id.switchWidget);
        if (checkableView != null && checkableView instanceof Checkable) {
            // The listener is detached while the stored state is applied, so binding does not run
            // onCheckedChanged and call the change listener again; it is reattached afterwards.
            if (checkableView instanceof Switch) {
                ((Switch) checkableView).setOnCheckedChangeListener(null);
            }
            ((Checkable) checkableView).setChecked(isChecked());
            if (checkableView instanceof Switch) {
                ((Switch) checkableView).setOnCheckedChangeListener(mListener);
            }
        }
    }
}
